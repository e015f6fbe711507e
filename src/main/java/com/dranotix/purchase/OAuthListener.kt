package com.dranotix.purchase

import android.content.Context

/**
 * Registered by the host app to sign the user in when checkout needs an OAuth token; the app
 * answers through TicketmasterPurchase.onOAuthAvailable or onOAuthUnavailable.
 */
interface OAuthListener {
    /**
     * Given the checkout activity as context, so a login screen can be started from it.
     */
    fun onOAuthTokenRequested(context: Context)
}
