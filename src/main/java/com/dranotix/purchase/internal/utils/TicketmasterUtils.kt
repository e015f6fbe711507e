package com.dranotix.purchase.internal.utils

import android.net.Uri
import java.util.Locale

object TicketmasterUtils {
    private val CHECKOUT_DOMAINS = arrayOf("dranotix.com", "livenation.com")

    /**
     * A checkout page is a checkout/order or checkout/reserve path on one of the ticketing domains.
     */
    @JvmStatic
    fun isCheckoutUrl(url: String?): Boolean {
        // Null URLs and URLs without a host, such as relative ones, are never checkout pages.
        val host = Uri.parse(url ?: return false).host?.toLowerCase(Locale.US) ?: return false
        // Exact domain or a subdomain of it; "notdranotix.com" does not match.
        if (CHECKOUT_DOMAINS.none { host == it || host.endsWith(".$it") }) {
            return false
        }
        // A matching host alone is not enough; one of the two checkout paths must also appear.
        return url.contains("checkout/order") || url.contains("checkout/reserve")
    }
}
