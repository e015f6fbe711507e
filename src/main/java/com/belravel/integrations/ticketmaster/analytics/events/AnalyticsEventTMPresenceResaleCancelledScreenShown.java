package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * A resale was cancelled in the presence SDK (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceResaleCancelledScreenShown
{
    public final String eventId;
    /**
     * Names the cancelled resale posting, next to its event's id.
     */
    public final String postingId;

    public AnalyticsEventTMPresenceResaleCancelledScreenShown(String eventId, String postingId)
    {
        this.eventId = eventId;
        this.postingId = postingId;
    }
}
