package com.belravel.integrations.ticketmaster.analytics.events;

import com.dranotix.purchase.Event;

/**
 * The ticket selection of an event started (posted on the RxBus).
 */
public class AnalyticsEventTMPurchaseSelectionStart
{
    /**
     * The event whose ticket selection started.
     */
    public final Event event;

    public AnalyticsEventTMPurchaseSelectionStart(Event event)
    {
        this.event = event;
    }
}
