package com.belravel.integrations.ticketmaster.analytics.events;

import com.dranotix.purchase.Event;
import com.dranotix.purchase.Order;

/**
 * A purchase checkout completed with an order (posted on the RxBus).
 */
public class AnalyticsEventTMPurchaseCheckoutComplete
{
    /**
     * The purchase library's Event and Order are held as given, not copied into fields.
     */
    public final Event event;
    public final Order order;

    public AnalyticsEventTMPurchaseCheckoutComplete(Event event, Order order)
    {
        this.event = event;
        this.order = order;
    }
}
