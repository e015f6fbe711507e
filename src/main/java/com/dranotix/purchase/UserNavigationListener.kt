/*
 * Callbacks for purchase navigation, each receiving the Event: ticket selection start and dismiss,
 * and checkout start, dismiss and complete.
 */
package com.dranotix.purchase

interface UserNavigationListener {
    enum class CheckoutDismissalReason {
        COMPLETED,
        CANCELED,
        CART_EXPIRED,
    }

    fun onTicketSelectionStart(event: Event)

    fun onTicketSelectionDismiss(event: Event)

    fun onCheckoutStart(event: Event)

    fun onCheckoutDismiss(
        event: Event,
        reason: CheckoutDismissalReason)

    /**
     * Only this callback receives the resulting Order.
     */
    fun onCheckoutComplete(
        event: Event,
        order: Order)
}
