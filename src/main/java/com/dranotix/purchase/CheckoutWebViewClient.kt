/*
 * Decides which links stay inside the checkout WebView and reports page start and finish to a
 * listener. Links for which isCheckoutUrl is true load normally. Any other link is handed to
 * openInChromeWebView, and the WebView does not load it.
 */
package com.dranotix.purchase

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dranotix.purchase.internal.utils.TicketmasterUtils

class CheckoutWebViewClient(private val listener: Listener) : WebViewClient() {

    interface Listener {
        fun openInChromeWebView(url: Uri)

        fun onPageFinished(view: WebView?, url: String?)
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    }

    //This is for Android version less than 7.0
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // The platform calls this String overload below API 24 and the request overload from API
        // 24 on. So the check runs here only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return if (TicketmasterUtils.isCheckoutUrl(url)) {
                return super.shouldOverrideUrlLoading(view, url)
            } else {
                listener.openInChromeWebView(Uri.parse(url))
                true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }


    /**
     * WebResourceRequest needs API 21 or newer. Returning true stops the WebView from loading the
     * link.
     */
    @SuppressLint("NewApi")
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return if (TicketmasterUtils.isCheckoutUrl(request.url.toString())) {
            return super.shouldOverrideUrlLoading(view, request)
        } else {
            listener.openInChromeWebView(request.url)
            true
        }
    }

    /**
     * The super call runs first, then the listener is told.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        listener.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        listener.onPageFinished(view, url)
    }

}
