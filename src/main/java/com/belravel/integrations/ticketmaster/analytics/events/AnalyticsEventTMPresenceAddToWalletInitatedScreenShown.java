package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * Adding a ticket to the wallet was initiated in the presence SDK (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceAddToWalletInitatedScreenShown
{
    /**
     * Only the event's id is posted with this event, as a string.
     */
    public final String eventId;

    public AnalyticsEventTMPresenceAddToWalletInitatedScreenShown(String eventId)
    {
        this.eventId = eventId;
    }
}
