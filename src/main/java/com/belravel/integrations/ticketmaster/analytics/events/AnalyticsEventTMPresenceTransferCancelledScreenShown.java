package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * A ticket transfer was cancelled in the presence SDK (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceTransferCancelledScreenShown
{
    /**
     * Carries order and transfer ids rather than an event id, unlike most events here.
     */
    public final String orderId;
    public final String transferId;

    public AnalyticsEventTMPresenceTransferCancelledScreenShown(String orderId, String transferId)
    {
        this.orderId = orderId;
        this.transferId = transferId;
    }
}
