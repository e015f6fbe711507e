package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * The presence SDK's ticket barcode screen was shown (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceTicketBarcodeScreenShown
{
    /**
     * The id of the event whose barcode was shown.
     */
    public final String eventId;

    public AnalyticsEventTMPresenceTicketBarcodeScreenShown(String eventId)
    {
        this.eventId = eventId;
    }
}
