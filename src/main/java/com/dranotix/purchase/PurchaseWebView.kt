/*
 * Hosts an event page in a WebView and routes navigation away from it. Callers may set a country
 * code, then call loadEvent, which builds the page address from the country, the device language,
 * the configured brand name and an optional referrer, and loads it. The client installed in init
 * handles each navigation. Checkout addresses on allowed hosts go to the hosting PurchaseActivity,
 * other allowed hosts load in place, and any other address opens in a Custom Tab while the host
 * activity finishes.
 */
package com.dranotix.purchase

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.customtabs.CustomTabsIntent
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.Locale

/**
 * A container for the EventDetail Page loaded from ticketmaster.com.
 */
class PurchaseWebView : WebView {
    /**
     * Format strings for loadEvent: the first %s takes the event ID, the second takes the brand
     * name, and LANG_TAG plus a language code is appended after them.
     */
    companion object {
        const val CCP_HOST_US = "https://www1.dranotix.com/event/%s?f_display_landing_popup=false&f_appview=true&f_appview_version=1&f_monetate_tag=false&brand=%s"
        const val CCP_HOST_CA = "https://www1.ticketmaster.ca/event/%s?f_display_landing_popup=false&f_appview=true&f_appview_version=1&f_monetate_tag=false&brand=%s"
        const val LANG_TAG = "&lang="
        /**
         * When a page finishes loading and its address lacks this text, the back history is
         * cleared.
         */
        const val OFFER_CARD = "offer-card"

    }

    /**
     * Read through getCountryCode, which returns "US" when this is null or empty.
     */
    private var countryCode: String? = null
    /**
     * Holds the last address built by loadEvent.
     */
    private var edpUrl: String? = null

    constructor(context: Context): super(context) {
        init()
    }
    constructor(
        context: Context,
        attrs: AttributeSet
    ): super(context, attrs) {
        init()
    }
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ): super(context, attrs, defStyleAttr) {
        init()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ): super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    fun setCountryCode(countryCode: String?) {
        this.countryCode = countryCode
    }

    /**
     * Any value other than exactly "US", including "us", makes loadEvent use the second host
     * template.
     */
    fun getCountryCode(): String? {
        if (countryCode == null || countryCode.isNullOrEmpty()) {
            return "US"
        } else {
            return countryCode
        }
    }

    /**
     * Every constructor calls this, so each instance gets the same settings and navigation client.
     */
    private fun init() {
        this.settings.domStorageEnabled = true
        this.settings.javaScriptEnabled = true
        this.settings.setAppCacheEnabled(true)
        // Allows chrome WebView to access local files
        this.settings.allowFileAccessFromFileURLs = true
        // Allows chrome WebView to access local files
        this.settings.allowUniversalAccessFromFileURLs = true
        this.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
        }

        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // This overload routes only below API 24. On later versions it returns true
                // without routing, and the WebResourceRequest overload below makes the decision.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    if (isCheckoutUrl(url)) {
                        startCheckout(url)
                    } else if (isHostWithin(Uri.parse(url), "dranotix.com", "ticketmaster.ca", "livenation.com")) {
                        return false
                    } else {
                        openInChromeWebview(Uri.parse(url))
                        (context as Activity).finish()
                    }
                }
                return true
            }

            @SuppressLint("NewApi")
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Returning false lets the WebView load the address itself; returning true means
                // this client handled it.
                if (isCheckoutUrl(request.url.toString())) {
                    startCheckout(request.url.toString())
                } else if (isHostWithin(request.url, "dranotix.com", "ticketmaster.ca", "livenation.com")
                ) {
                    return false
                } else {
                    // The host activity is finished after the tab is launched, so the context must
                    // be an Activity or the cast throws.
                    openInChromeWebview(request.url)
                    (context as Activity).finish()
                }
                return true
            }

            override fun onPageStarted(
                view: WebView,
                url: String,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                // The view stays invisible from page start until onPageFinished shows it again.
                setVisibility(View.INVISIBLE)
            }

            override fun onPageFinished(view: WebView, url: String) {
                // History is cleared before the view is shown, so on any page outside the offer
                // card there are no earlier entries to go back to.
                clearHistoryIfEventListPage(url)
                super.onPageFinished(view, url)
                setVisibility(View.VISIBLE)
            }

            private fun clearHistoryIfEventListPage(url: String) {
                if (!url.contains(OFFER_CARD)) {
                    clearHistory()
                }
            }

        }
    }

    /**
     * Trigger the eventID load
     *
     * @param eventID The DiscoveryEventID to load.
     * @param cameFrom Value appended as the camefrom parameter, if not blank.
     */
    fun loadEvent(eventID: String, cameFrom: String?) {
        val instance = TicketmasterPurchase.getInstance()
        val brandName = instance.config.brandName

        // For example, on a device with locale en_US this is "&lang=en-us".
        val lang = LANG_TAG + getCurrentLanguage()
        // For example, with country code null, event ID "X1" and brand "B", the first template is
        // filled with X1 and B and the language tag is appended. Locale.US keeps the formatting
        // independent of the device locale.
        edpUrl = if ("US" == getCountryCode()) {
            String.format(Locale.US, CCP_HOST_US, eventID, brandName) + lang
        } else {
            String.format(Locale.US, CCP_HOST_CA, eventID, brandName) + lang
        }
        // A null, empty or whitespace-only cameFrom adds nothing.
        if (cameFrom?.isNotBlank() == true) {
            edpUrl += "&camefrom=$cameFrom"
        }
        loadUrl(edpUrl!!)
    }

    /**
     * For example, fr_FR becomes "fr-fr", contains "fr" and maps to "fr-ca". de_DE becomes
     * "de-de", matches no rule and falls back to "en-us".
     */
    fun getCurrentLanguage(): String {
        // Locale.toString() separates language and country with '_'
        val language: String = Locale.getDefault().toString().toLowerCase().replace('_', '-')
        // Already one of the supported languages
        return if ("en-us" == language || "fr-ca" == language || "en-ca" == language || "es-us" == language) {
            language
        } else if (language.contains("fr")) {
            // Francais Canadien
            "fr-ca"
        } else if (language.contains("es")) {
            "es-us"
        } else {
            //default is US English
            "en-us"
        }
    }

    /**
     * Checkout detection checks fewer hosts than navigation allows, so a checkout path on the
     * third allowed host loads in place. The path test looks for the text anywhere in the full
     * string.
     */
    private fun isCheckoutUrl(urlString: String?): Boolean {
        var url = urlString ?: return false
        val uri = Uri.parse(url)
        if (!isHostWithin(uri, "dranotix.com", "livenation.com")) {
            return false
        }
        return url.contains("checkout/order") || url.contains("checkout/reserve")
    }

    private fun isHostWithin(uri: Uri, vararg domains: String): Boolean {
        val host = uri.host?.toLowerCase(Locale.US) ?: return false
        return domains.any { host == it || host.endsWith(".$it") }
    }

    /**
     * Launches a default Custom Tabs intent with the view's context.
     */
    private fun openInChromeWebview(uri: Uri) {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent: CustomTabsIntent = builder.build()
        customTabsIntent.launchUrl(getContext(), uri)
    }

    /**
     * The cast requires the view to be hosted in a PurchaseActivity.
     */
    private fun openModalWebView(checkoutUrl: String) {
        (context as PurchaseActivity).onCheckoutUrlReceived(checkoutUrl)
    }

    fun startCheckout(checkoutUrl: String) {
        // post queues the hand-off on the view's UI thread, so it runs after the current
        // navigation callback has returned.
        post {
            openModalWebView(checkoutUrl)
        }
    }
}
