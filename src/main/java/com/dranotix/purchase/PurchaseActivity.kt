/*
 * Shows an event page in a PurchaseWebView and, once a checkout URL arrives, a checkout web view
 * driven by a CheckoutController. Event details are fetched on a worker thread and handed back on
 * the main thread. Checkout starts only once the details and the checkout URL have arrived, plus a
 * login broadcast when the host app supplies an OAuth listener. Back first closes an open checkout
 * and reports whether the order completed, then closes the page itself; the host's navigation
 * callbacks fire at each step.
 */
package com.dranotix.purchase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.customtabs.CustomTabsIntent
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dranotix.presencesdk.R
import com.dranotix.purchase.internal.utils.fireOnCheckoutDismissCallback
import com.dranotix.purchase.internal.utils.fireOnCheckoutStartCallback
import com.dranotix.purchase.internal.utils.fireOnTicketSelectionDismissCallback
import com.dranotix.purchase.internal.utils.fireOnTicketSelectionStartCallback
import com.dranotix.voltron.GoogleAnalytics
import com.dranotix.voltron.Voltron
import com.dranotix.voltron.datamodel.event.DiscoveryEventDetailsData
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Shows an event's page, then its checkout, for one event id. The event's details come from the
 * discovery service at Voltron's base URL.
 */
class PurchaseActivity : AppCompatActivity(), CheckoutController.Listener {
    companion object {
        const val EXTRA_EVENT_ID = "com.dranotix.purchase.EVENT_ID"
        const val EXTRA_CAME_FROM = "com.dranotix.purchase.CAME_FROM"
        /**
         * The host app must send these through LocalBroadcastManager, because the receiver is
         * registered there; success carries the token under EXTRA_OAUTH_TOKEN.
         */
        const val ACTION_LOGIN_SUCCESS = "com.dranotix.purchase.LOGIN_SUCCESS"
        const val ACTION_LOGIN_CANCELLED = "com.dranotix.purchase.LOGIN_CANCELLED"
        const val EXTRA_OAUTH_TOKEN = "com.dranotix.purchase.OAUTH_TOKEN"

        @JvmStatic
        fun createIntent(context: Context, eventId: String?): Intent =
            Intent(context, PurchaseActivity::class.java).putExtra(EXTRA_EVENT_ID, eventId)

        @JvmStatic
        fun createIntent(context: Context, eventId: String?, cameFrom: String?): Intent =
            createIntent(context, eventId).putExtra(EXTRA_CAME_FROM, cameFrom)

        @JvmStatic
        fun createLoginSuccessBroadcastIntent(oAuthToken: String?): Intent =
            Intent(ACTION_LOGIN_SUCCESS).putExtra(EXTRA_OAUTH_TOKEN, oAuthToken)

        @JvmStatic
        fun createLoginCancelledBroadcastIntent(): Intent = Intent(ACTION_LOGIN_CANCELLED)
    }

    lateinit var purchaseWebView: PurchaseWebView
    lateinit var checkoutWebView: WebView
    lateinit var timerText: TextView
    var event: DiscoveryEventDetailsData? = null
    var checkoutController: CheckoutController? = null
    private var checkoutUrl: String? = null
    private var oAuthToken: String? = null
    private var orderCompleted = false

    /**
     * Success stores the token and cancel does not, but both start checkout, so a cancelled login
     * proceeds without a token.
     */
    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION_LOGIN_SUCCESS) {
                oAuthToken = intent.getStringExtra(EXTRA_OAUTH_TOKEN)
            }
            startCheckout()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!Voltron.isInitialized()) {
            Voltron.initialize(this, Voltron.DEFAULT_BASE_URL, GoogleAnalytics(GoogleAnalytics.Endpoint.ENDPOINT_PRODUCTION))
        }
        purchaseWebView = PurchaseWebView(this)
        checkoutWebView = WebView(this)
        checkoutWebView.visibility = View.GONE
        timerText = TextView(this)
        timerText.gravity = Gravity.CENTER
        timerText.visibility = View.GONE
        val pages = FrameLayout(this)
        pages.addView(purchaseWebView)
        pages.addView(checkoutWebView)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(timerText)
        root.addView(pages, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(loginReceiver,
            IntentFilter(ACTION_LOGIN_SUCCESS).apply { addAction(ACTION_LOGIN_CANCELLED) })

        // Without an event id the activity finishes at once; the receiver registered just above is
        // still removed in onDestroy.
        val eventId = intent.getStringExtra(EXTRA_EVENT_ID) ?: return finish()
        purchaseWebView.loadEvent(eventId, intent.getStringExtra(EXTRA_CAME_FROM))
        loadEventDetails(eventId)
    }

    override fun onDestroy() {
        checkoutController?.clearCartTimer()
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(loginReceiver)
        super.onDestroy()
    }

    private fun loadEventDetails(eventId: String) {
        // The base URL must end with a slash. The id and API key are URL-encoded, so an id "A B"
        // becomes "A%20B", and a missing key is sent as an empty value.
        val url = Voltron.getBaseUrl() + "discovery/v2/events/" + Uri.encode(eventId) +
                "?apikey=" + Uri.encode(TicketmasterPurchase.getInstance().config.apiKey ?: "")
        val main = Handler(Looper.getMainLooper())
        Thread {
            val details = try {
                // use closes the response. Any exception or non-success status yields null, which
                // the main thread turns into the error dialog.
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                    if (it.isSuccessful) DiscoveryEventDetailsData.fromJson(it.body()!!.string()) else null
                }
            } catch (e: Exception) {
                null
            }
            main.post { onEventDetailsLoaded(details) }
        }.start()
    }

    private fun onEventDetailsLoaded(details: DiscoveryEventDetailsData?) {
        // Results that arrive while the activity is finishing are dropped.
        if (isFinishing) {
            return
        }
        if (details == null) {
            showErrorDialog()
            return
        }
        event = details
        fireOnTicketSelectionStartCallback(details)
    }

    /**
     * Called by PurchaseWebView with a checkout page; asks the host app's OAuth listener for a
     * token first when there is none.
     */
    fun onCheckoutUrlReceived(url: String) {
        checkoutUrl = url
        val oAuthListener = TicketmasterPurchase.getInstance().oAuthListener?.get()
        // With no token but a listener, the host app is asked for a token and checkout waits for
        // its broadcast. With no listener, or with a token already held, checkout starts at once.
        if (oAuthToken == null && oAuthListener != null) {
            oAuthListener.onOAuthTokenRequested(this)
        } else {
            startCheckout()
        }
    }

    private fun startCheckout() {
        // Returns silently until both the event and the checkout URL exist, and also while a
        // controller exists, so repeated URLs or broadcasts start checkout only once.
        val details = event ?: return
        if (checkoutUrl == null || checkoutController != null) {
            return
        }
        // Reset per checkout, because updateUIToShowPurchaseCompletion sets it and back press
        // reads it to choose COMPLETED or CANCELED.
        orderCompleted = false
        checkoutWebView.visibility = View.VISIBLE
        timerText.visibility = View.VISIBLE
        fireOnCheckoutStartCallback(details)
        checkoutController = CheckoutController(checkoutWebView, oAuthToken, this, details)
    }

    override fun onBackPressed() {
        val controller = checkoutController
        val details = event
        if (controller != null && details != null) {
            // Stops the cart timer and drops the controller, so a later checkout URL can start a
            // new one.
            controller.clearCartTimer()
            checkoutController = null
            checkoutWebView.visibility = View.GONE
            timerText.visibility = View.GONE
            fireOnCheckoutDismissCallback(details, if (orderCompleted)
                UserNavigationListener.CheckoutDismissalReason.COMPLETED else UserNavigationListener.CheckoutDismissalReason.CANCELED)
            return
        }
        if (details != null) {
            fireOnTicketSelectionDismissCallback(details)
        }
        super.onBackPressed()
    }

    override fun loadCheckout() {
        checkoutWebView.loadUrl(checkoutUrl ?: return)
    }

    override fun hideWebView() {
        // INVISIBLE hides the page but keeps its space, unlike the GONE used when checkout closes.
        checkoutWebView.visibility = View.INVISIBLE
    }

    override fun showWebView() {
        checkoutWebView.visibility = View.VISIBLE
    }

    override fun openInChromeWebView(url: Uri) {
        CustomTabsIntent.Builder().build().launchUrl(this, url)
    }

    override fun updateTimerText(time: String) {
        // Posted to the UI thread, so the controller may call this from any thread.
        runOnUiThread { timerText.text = time }
    }

    override fun updateUIToShowPurchaseCompletion() {
        runOnUiThread {
            orderCompleted = true
            timerText.setText(R.string.purchase_order_complete)
        }
    }

    override fun showExpiredTimerDialog() {
        // The controller is dropped. The dialog can't be cancelled, and OK finishes the activity.
        checkoutController = null
        AlertDialog.Builder(this).setMessage(R.string.purchase_cart_expired)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            .setCancelable(false).show()
    }

    override fun showErrorDialog() {
        // Also used when event details fail to load. It is posted to the UI thread, and OK closes
        // only the dialog, leaving the page open.
        runOnUiThread {
            AlertDialog.Builder(this).setMessage(R.string.purchase_error)
                .setPositiveButton(android.R.string.ok, null).show()
        }
    }
}
