/*
 * Reports the purchase SDK's navigation callbacks to analytics. Each of the five callbacks logs,
 * registers the event with AnalyticsManager under the ID from getYCEventID, and posts a matching
 * event object on the "ANALYTICS_BUS" RxBus. Only when MSGAdobeManager.ADOBE_ENABLED is set, it
 * also tracks the event through MSGAdobeManager, using the ID from getEventID plus the event's
 * name and date. The two ID helpers fall back differently when the host ID is empty, so
 * AnalyticsManager and Adobe can receive different IDs for the same event.
 */
package com.belravel.integrations.ticketmaster.analytics;

import android.text.TextUtils;

import com.dranotix.purchase.Event;
import com.dranotix.purchase.Order;
import com.dranotix.purchase.UserNavigationListener;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPurchaseCheckoutComplete;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPurchaseCheckoutDismiss;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPurchaseCheckoutStart;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPurchaseSelectionDismiss;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPurchaseSelectionStart;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no fields, so one instance can handle any number of callbacks in any order.
 */
public class TMPurchaseAnalyticsListener implements UserNavigationListener {

    @Override
    public void onCheckoutStart(@NotNull Event event) {
        DLog.v("TM_PURCHASE|Analytics", "Registering TM purchase checkout start event");
        AnalyticsManager.registerTMPurchaseCheckoutStart(getYCEventID(event));
        RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPurchaseCheckoutStart(event));
        if(MSGAdobeManager.ADOBE_ENABLED) {
            MSGAdobeManager.trackPurchaseCheckoutStart(getEventID(event.getHostID()), event.getName(), event.getDate());
        }
    }

    @Override
    public void onCheckoutComplete(@NotNull Event event, @NotNull Order order) {
        DLog.v("TM_PURCHASE|Analytics", "Registering TM purchase checkout completed event");
        AnalyticsManager.registerTMPurchaseCheckoutComplete(getYCEventID(event), order.getId());
        RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPurchaseCheckoutComplete(event, order));
        if(MSGAdobeManager.ADOBE_ENABLED) {
            MSGAdobeManager.trackPurchaseCheckoutComplete(getEventID(event.getHostID()), event.getName(), event.getDate(), order.getId());
        }
    }

    /**
     * The reason reaches AnalyticsManager and Adobe as the mapped label string, while the bus
     * event receives the raw reason object.
     */
    @Override
    public void onCheckoutDismiss(@NotNull Event event, @NotNull CheckoutDismissalReason reason) {
        DLog.v("TM_PURCHASE|Analytics", "Registering TM purchase checkout dismissal event");
        AnalyticsManager.registerTMPurchaseCheckoutDismiss(getYCEventID(event), checkoutDismissalString(reason));
        RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPurchaseCheckoutDismiss(event, reason));
        if(MSGAdobeManager.ADOBE_ENABLED) {
            MSGAdobeManager.trackPurchaseCheckoutDismiss(getEventID(event.getHostID()),event.getName(), event.getDate(), checkoutDismissalString(reason));
        }
    }

    @Override
    public void onTicketSelectionStart(@NotNull Event event) {
        DLog.v("TM_PURCHASE|Analytics", "Registering TM purchase ticket selection start event");
        AnalyticsManager.registerTMPurchaseTicketSelectionStart(getYCEventID(event));
        RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPurchaseSelectionStart(event));
        if(MSGAdobeManager.ADOBE_ENABLED) {
            MSGAdobeManager.trackPurchaseTicketSelectionStart(getEventID(event.getHostID()), event.getName(), event.getDate());
        }
    }

    @Override
    public void onTicketSelectionDismiss(@NotNull Event event) {
        DLog.v("TM_PURCHASE|Analytics", "Registering TM purchase ticket selection dismissal event");
        AnalyticsManager.registerTMPurchaseTicketSelectionDismiss(getYCEventID(event));
        RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPurchaseSelectionDismiss(event));
        if(MSGAdobeManager.ADOBE_ENABLED) {
            MSGAdobeManager.trackPurchaseTicketSelectionDismiss(getEventID(event.getHostID()),event.getName(), event.getDate());
        }
    }

    /**
     * Maps the three known reasons to fixed labels, for example CART_EXPIRED becomes
     * "cart-expired"; any other reason falls back to reason.toString().
     */
    private String checkoutDismissalString(CheckoutDismissalReason reason) {
        switch (reason) {
            case CANCELED:
                return "user-dismissed-checkout";
            case CART_EXPIRED:
                return "cart-expired";
            case COMPLETED:
                return "user-completed-purchase";
            default:
                return reason.toString();
        }
    }

    /**
     * Used only for the Adobe calls: a null or empty host ID becomes the literal
     * "hostID-unavailable", so the tracked ID is never blank.
     */
    private String getEventID(String hostId) {
        return TextUtils.isEmpty(hostId) ? "hostID-unavailable" : hostId;
    }

    /**
     * Used only for AnalyticsManager: prefers the host ID and falls back to the discovery ID. For
     * example, a host ID of "" with a discovery ID of "D1" yields "D1", while getEventID yields
     * "hostID-unavailable" for the same event.
     */
    private String getYCEventID(Event event) {
        return TextUtils.isEmpty(event.getHostID()) ? event.getDiscoveryID() : event.getHostID();
    }
}
