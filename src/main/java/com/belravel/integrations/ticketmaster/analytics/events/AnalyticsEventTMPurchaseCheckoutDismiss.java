/*
 * Records which event's checkout was left and the dismissal reason the purchase library reported.
 */
package com.belravel.integrations.ticketmaster.analytics.events;

import com.dranotix.purchase.Event;
import com.dranotix.purchase.UserNavigationListener;

/**
 * The purchase checkout was left (posted on the RxBus).
 */
public class AnalyticsEventTMPurchaseCheckoutDismiss
{
    public final Event event;
    public final UserNavigationListener.CheckoutDismissalReason reason;

    /**
     * Both references are stored as given, with no null check.
     */
    public AnalyticsEventTMPurchaseCheckoutDismiss(Event event, UserNavigationListener.CheckoutDismissalReason reason)
    {
        this.event = event;
        this.reason = reason;
    }
}
