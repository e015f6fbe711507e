package com.belravel.integrations.ticketmaster.analytics.events;

import com.dranotix.purchase.Event;

/**
 * The ticket selection of an event was left (posted on the RxBus).
 */
public class AnalyticsEventTMPurchaseSelectionDismiss
{
    /**
     * The event whose ticket selection was left.
     */
    public final Event event;

    public AnalyticsEventTMPurchaseSelectionDismiss(Event event)
    {
        this.event = event;
    }
}
