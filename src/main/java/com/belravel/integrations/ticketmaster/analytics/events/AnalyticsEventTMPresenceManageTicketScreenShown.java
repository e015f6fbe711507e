package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * The presence SDK's manage-ticket screen was shown (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceManageTicketScreenShown
{
    /**
     * The id of the event whose ticket is being managed.
     */
    public final String eventId;

    public AnalyticsEventTMPresenceManageTicketScreenShown(String eventId)
    {
        this.eventId = eventId;
    }
}
