package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * The presence SDK's ticket details screen was shown (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceTicketDetailScreenShown
{
    /**
     * The id of the event whose ticket details were shown.
     */
    public final String eventId;

    public AnalyticsEventTMPresenceTicketDetailScreenShown(String eventId)
    {
        this.eventId = eventId;
    }
}
