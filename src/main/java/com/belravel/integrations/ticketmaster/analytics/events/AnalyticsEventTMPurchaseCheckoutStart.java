package com.belravel.integrations.ticketmaster.analytics.events;

import com.dranotix.purchase.Event;

/**
 * The purchase checkout started (posted on the RxBus).
 */
public class AnalyticsEventTMPurchaseCheckoutStart
{
    /**
     * The event whose checkout started, as the purchase library's object.
     */
    public final Event event;

    public AnalyticsEventTMPurchaseCheckoutStart(Event event)
    {
        this.event = event;
    }
}
