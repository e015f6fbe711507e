/*
 * Runs a checkout page inside a WebView and turns what the page reports into listener calls. On
 * construction it configures the WebView, stores the OAuth cookie and asks the listener to load
 * the page. The page script then calls the object named android. Loading calls hide or show the
 * WebView, and timer updates restart a local countdown. Completion JSON is parsed into OrderData,
 * sent to the checkout-complete callback and analytics, and then shown as a finished purchase.
 * cartTimer is the only mutable state. Each timer update replaces it, and completion clears it.
 */
package com.dranotix.purchase

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.gson.GsonBuilder
import com.dranotix.purchase.internal.OrderData
import com.dranotix.purchase.internal.utils.fireOnCheckoutCompleteCallback
import com.dranotix.purchase.internal.utils.fireOnCheckoutDismissCallback
import com.dranotix.voltron.GoogleAnalytics
import com.dranotix.voltron.NetworkCallback
import com.dranotix.voltron.NetworkFailure
import com.dranotix.voltron.datamodel.event.DiscoveryEventDetailsData
import com.dranotix.voltron.datamodel.query.GoogleAnalyticsQuery

/**
 * Constructing this already configures the WebView and calls hideWebView and loadCheckout, so the
 * listener must be ready to handle those calls during construction.
 */
open class CheckoutController(webView: WebView,
                              val oAuthToken: String?,
                              val listener: Listener,
                              val event: DiscoveryEventDetailsData
) : CheckoutWebViewClient.Listener {

    interface Listener {
        fun loadCheckout()
        fun hideWebView()
        fun showWebView()
        fun openInChromeWebView(url: Uri)

        /**
         * Gets minutes, a colon and two-digit seconds, e.g. 2:05.
         */
        fun updateTimerText(time: String)
        fun updateUIToShowPurchaseCompletion()
        fun showExpiredTimerDialog()
        fun showErrorDialog()
    }

    /**
     * At most one countdown is kept. startTimer cancels the previous one before replacing it, and
     * clearCartTimer cancels it and sets it to null.
     */
    internal var cartTimer: CountDownTimer? = null

    init {
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.setAppCacheEnabled(true)
        // This is registered before any load, so the page script can reach it as window.android
        // from the first page.
        webView.addJavascriptInterface(JSInterface(), "android")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // This is set before setOAuthCookie starts the load, so start and finish events of the
        // first page already reach this controller.
        webView.webViewClient = CheckoutWebViewClient(this)
        setOAuthCookie()
    }

    /**
     * Stores the cookie before loadCheckout is requested, so the checkout request can carry it.
     * The WebView stays hidden until onPageFinished shows it again.
     */
    @Suppress("DEPRECATION")
    internal fun setOAuthCookie() {
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setCookie(".dranotix.com", "SOTC=$oAuthToken")
            // flush exists only from API 21, so the older branch skips it.
            cookieManager.flush()
            listener.hideWebView()
            listener.loadCheckout()
        } else {
            cookieManager.setCookie(".dranotix.com", "SOTC=$oAuthToken;")
            listener.hideWebView()
            listener.loadCheckout()
        }
    }

    internal fun startTimer(seconds: Int) {
        // Zero or negative values leave any running countdown as it is.
        if (seconds > 0) {
            cartTimer?.cancel()
            // Counts down seconds*1000 ms with a tick each second, e.g. 90 gives 90000 ms.
            cartTimer = object : CountDownTimer(seconds.toLong() * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Example: 125000 ms left gives 125000/60000 = 2 minutes and 125000%60000/1000
                    // = 5 seconds, shown as 2:05.
                    val minutes = millisUntilFinished / 60000
                    val seconds = millisUntilFinished % 60000 / 1000
                    listener.updateTimerText("$minutes:${"%02d".format(seconds)}")
                }

                override fun onFinish() {
                    listener.updateTimerText("0:00")
                    // Reports cart expiry as the dismissal reason before showing the expired
                    // dialog.
                    fireOnCheckoutDismissCallback(event, UserNavigationListener.CheckoutDismissalReason.CART_EXPIRED)
                    listener.showExpiredTimerDialog()
                }
            }
            cartTimer!!.start()
        }
    }

    /**
     * The timer is cancelled first, so an expiry can't report a dismissal or show its dialog after
     * a completed purchase. The UI switches to completion only after the callback and analytics
     * calls have been issued.
     */
    internal fun onOrderComplete(orderJson: String) {
        clearCartTimer()
        val order = parseOrder(orderJson)
        sendAnalyticCallback(order)

        logDataInGA(order)
        listener.updateUIToShowPurchaseCompletion()
    }

    internal fun logDataInGA(order: OrderData) {

        // Fire-and-forget: both callbacks are empty, so an analytics failure is never seen by the
        // user or the listener.
        GoogleAnalytics.getInstance().trackData(buildQueryMap(order)).execute(object: NetworkCallback<Any> {
            override fun onSuccess(result: Any) {}
            override fun onFail(error: NetworkFailure?) {}
        })
    }

    internal fun buildQueryMap(order: OrderData): Map<String, String> {
        // The date is everything before the first 'T' of orderDateTime. A null orderDateTime makes
        // both the date and the split null.
        val orderDate = order.orderDateTime?.substring(0, order.orderDateTime!!.indexOf('T'))
        // Example: order 123 dated YYYY-MM-DD gives 123MMDDYYYY, and a resale order gives
        // cop-order-123. An isResale of null counts as non-resale.
        val splitDate = orderDate?.split("-") //String[] = [YYYY, MM, DD]
        // Non-resale transaction IDs are the order ID followed by the order date as month, day, year
        val transactionID: String = if (order.isResale == true) {
            "cop-order-${order.orderID}"
        } else {
            "${order.orderID}${splitDate?.get(1)}${splitDate?.get(2)}${splitDate?.get(0)}"
        }
        // The test flag comes from the event, not the order. The same transactionID fills both the
        // transaction field and the custom dimension map.
        val eventQueryData = GoogleAnalyticsQuery.builder()
                .setIsTestEvent(event.test())
                .setCurrencyCode(order.currencyCode)
                .setTransactionRevenue(order.grandTotal)
                .setBaseProductTax(order.taxTotal)
                .setBaseProductShippingFee(order.shippingTotal)
                .setProducts(buildProductList(order))
                .setCustomDimensionsMap(buildCustomDimensionMap(order, transactionID))
                .setTransactionID(transactionID)
                .build()
        return eventQueryData.queryMap()
    }

    private fun buildProductList(order: OrderData): List<GoogleAnalyticsQuery.Product> {
        val productList = mutableListOf<GoogleAnalyticsQuery.Product>()
        // Builds one product per order item. Name, ID and category come from the order, so they
        // are the same for all items. Null fees count as 0.0, e.g. facility 2.5 and convenience
        // null give fees 2.5. Null items give an empty list.
        order.items?.forEach { item ->
            val product = GoogleAnalyticsQuery.Product.builder()
                    .setProductName(order.eventName)
                    .setProductID(order.eventID)
                    .setQuantity(item.quantity)
                    .setTicketType(item.ticketTypeName)
                    .setUnitPrice(item.basePrice)
                    .setMajorCategory(order.majorCategoryName)
                    .setFees((item.facilityFee ?: (0.0)) + (item.convenienceFee ?: 0.0))
                    .build()
            productList.add(product)
        }
        return productList
    }

    private fun buildCustomDimensionMap(order: OrderData, transactionID: String): Map<Int, String?> {
        val eventDate = event.dates()?.eventStartData()?.dateTime()

        // Uses the first venue of the event, and a missing country code becomes an empty string.
        val venue = event.venueDataList()?.get(0)
        val splitDate = eventDate?.substring(0, eventDate.indexOf('T'))
        val countryCode = venue?.countryCode() ?: ""
        val resaleValue = if (order.isResale == true) "Resale" else "Primary"

        val orderDateTime = order.orderDateTime
        val orderDate = orderDateTime?.substring(0, order.orderDateTime!!.indexOf('T'))

        // Keys are fixed integer slots. Values other than the country code and resale flag may be
        // null.
        return mapOf(Pair(1, order.eventID), Pair(2, order.venueName),
                Pair(4, splitDate), Pair(6, order.artistName),
                Pair(7, order.artistID), Pair(12, countryCode),
                Pair(13, order.majorCategoryName), Pair(14, order.minorCategoryName),
                Pair(15, resaleValue), Pair(17, orderDate),
                Pair(19, order.venueID), Pair(22, order.items?.get(0)?.ticketTypeName),
                Pair(23, order.eventName), Pair(42, transactionID)
        )
    }

    internal fun sendAnalyticCallback(order: OrderData) {
        fireOnCheckoutCompleteCallback(event, order)
    }

    /**
     * Creates a new Gson each call. Malformed JSON makes fromJson throw, which stops
     * onOrderComplete after the timer has already been cleared.
     */
    internal fun parseOrder(orderJson: String): OrderData {
        val gson = GsonBuilder().create()
        return gson.fromJson(orderJson, OrderData::class.java)
    }

    internal fun clearCartTimer() {
        cartTimer?.cancel()
        cartTimer = null
    }

    /**
     * Page loads from the WebViewClient and calls from the page script both route here. Loading
     * only hides or shows the WebView.
     */
    internal fun startAnimating() {
        listener.hideWebView()
    }

    internal fun stopAnimating() {
        listener.showWebView()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        startAnimating()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        stopAnimating()
    }

    override fun openInChromeWebView(url: Uri) {
        listener.openInChromeWebView(url)
    }

    /**
     * WebView calls these methods from its own background thread, not the main thread. So the
     * listener calls made from here come on that thread too.
     */
    inner class JSInterface {
        @JavascriptInterface fun startAnimating() {
            this@CheckoutController.startAnimating()
        }
        @JavascriptInterface fun stopAnimating() {
            this@CheckoutController.stopAnimating()
        }
        @JavascriptInterface fun presentError(error: String) {
            this@CheckoutController.listener.showErrorDialog()
        }
        @JavascriptInterface fun cartExpirationTimerDidUpdate(timeRemaining: String) {
            // Each update restarts the countdown from the page's value in seconds. Text that is
            // not an integer makes toInt throw.
            this@CheckoutController.startTimer(timeRemaining.toInt())
        }
        @JavascriptInterface fun didCompleteOrder(json: String) {
            this@CheckoutController.onOrderComplete(json)
        }
    }
}
