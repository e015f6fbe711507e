package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * A ticket transfer was initiated in the presence SDK (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceTransferInitiatedScreenShown
{
    public final String eventId;
    /**
     * ticketCount is a string, not an int; parse it before doing arithmetic on it.
     */
    public final String ticketCount;
    public final String ticketFaceValue;

    public AnalyticsEventTMPresenceTransferInitiatedScreenShown(String eventId, String ticketCount, String ticketFaceValue)
    {
        this.eventId = eventId;
        this.ticketCount = ticketCount;
        this.ticketFaceValue = ticketFaceValue;
    }
}
