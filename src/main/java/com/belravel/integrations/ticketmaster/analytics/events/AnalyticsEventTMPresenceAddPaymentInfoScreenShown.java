package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * The presence SDK's add-payment-info screen was shown (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceAddPaymentInfoScreenShown
{
    /**
     * The event's id, as a string, is the only data this carries.
     */
    public final String eventId;

    public AnalyticsEventTMPresenceAddPaymentInfoScreenShown(String eventId)
    {
        this.eventId = eventId;
    }
}
