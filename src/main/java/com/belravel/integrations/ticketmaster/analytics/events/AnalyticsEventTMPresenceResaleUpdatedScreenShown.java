/*
 * Carries an updated resale's figures as strings. These are the same fees, payout and face value
 * as the initiated event, plus the new price and the posting id.
 */
package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * A resale was updated in the presence SDK (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceResaleUpdatedScreenShown
{
    public final String eventId;
    public final String buyerFees;
    public final String sellerFees;
    public final String sellerPayout;
    public final String originalFaceValue;
    public final String price;
    public final String postingId;

    /**
     * Values are stored as given, null included; no amount is parsed or checked.
     */
    public AnalyticsEventTMPresenceResaleUpdatedScreenShown(String eventId, String buyerFees, String sellerFees, String sellerPayout, String originalFaceValue, String price, String postingId)
    {
        this.eventId = eventId;
        this.buyerFees = buyerFees;
        this.sellerFees = sellerFees;
        this.sellerPayout = sellerPayout;
        this.originalFaceValue = originalFaceValue;
        this.price = price;
        this.postingId = postingId;
    }
}
