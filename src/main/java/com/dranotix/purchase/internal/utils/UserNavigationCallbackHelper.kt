/*
 * Forwards checkout and ticket-selection milestones to the listener registered on the
 * TicketmasterPurchase instance. Before each call it converts the event, and on completion also
 * the order, into analytics objects. Each fire function looks up the listener again through
 * getUserNavigationListener.
 */
package com.dranotix.purchase.internal.utils

import com.dranotix.purchase.TicketmasterPurchase
import com.dranotix.purchase.UserNavigationListener
import com.dranotix.purchase.internal.OrderData
import com.dranotix.voltron.datamodel.event.DiscoveryEventDetailsData

internal fun fireOnCheckoutStartCallback(event: DiscoveryEventDetailsData) {
    // With no listener available, the safe call skips onCheckoutStart. getEventForAnalytics is
    // then never evaluated, so its non-null assertions cannot throw.
    getUserNavigationListener()?.onCheckoutStart(getEventForAnalytics(event))
}

internal fun fireOnCheckoutCompleteCallback(event: DiscoveryEventDetailsData, orderData: OrderData) {
    getUserNavigationListener()?.onCheckoutComplete(getEventForAnalytics(event), getOrderForAnalytics(orderData))
}

internal fun fireOnCheckoutDismissCallback(
    event: DiscoveryEventDetailsData,
    reason: UserNavigationListener.CheckoutDismissalReason
) {
    getUserNavigationListener()?.onCheckoutDismiss(getEventForAnalytics(event), reason)
}

internal fun fireOnTicketSelectionStartCallback(event: DiscoveryEventDetailsData) {
    getUserNavigationListener()?.onTicketSelectionStart(getEventForAnalytics(event))
}

internal fun fireOnTicketSelectionDismissCallback(event: DiscoveryEventDetailsData) {
    getUserNavigationListener()?.onTicketSelectionDismiss(getEventForAnalytics(event))
}

/**
 * Null when the instance holds no listener reference or when get() on that reference returns null.
 */
private fun getUserNavigationListener() = TicketmasterPurchase.getInstance().userNavigationListener?.get()
