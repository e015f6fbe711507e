/*
 * Carries the figures of a started resale as strings, unparsed, for analytics subscribers.
 */
package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * A resale was initiated in the presence SDK (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceResaleInitiatedScreenShown
{
    public final String eventId;
    public final String buyerFees;
    public final String sellerFees;
    public final String sellerPayout;
    public final String originalFaceValue;

    /**
     * Each value is stored exactly as given, null included; amounts are not converted or checked.
     */
    public AnalyticsEventTMPresenceResaleInitiatedScreenShown(String eventId, String buyerFees, String sellerFees, String sellerPayout, String originalFaceValue)
    {
        this.eventId = eventId;
        this.buyerFees = buyerFees;
        this.sellerFees = sellerFees;
        this.sellerPayout = sellerPayout;
        this.originalFaceValue = originalFaceValue;
    }
}
