/*
 * Runs the purchase screen under Robolectric against a stub ticketing server that serves event E1
 * and records analytics hits. openEvent resolves a feature link into an intent, starts the
 * activity and waits for the event to load. The tests then play the web pages' part: they load
 * checkout URLs, call the checkout web view's JavaScript bridge directly, and send URLs through
 * the web view clients. The effects are checked through the purchase events that AnalyticsBus
 * collects, the views, started intents and the hits the server received. The sign-in listener is a
 * singleton registration, so tearDown removes it.
 */
package com.dranotix.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.TMPurchaseUrlResolver;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPurchaseCheckoutComplete;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPurchaseCheckoutDismiss;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPurchaseCheckoutStart;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPurchaseSelectionStart;
import com.belravel.stubs.ticketing.TicketingServer;
import com.dranotix.purchase.internal.utils.TicketmasterUtils;
import com.dranotix.presencesdk.R;
import com.dranotix.testing.AnalyticsBus;
import com.dranotix.testing.Wait;
import com.dranotix.voltron.GoogleAnalytics;
import com.dranotix.voltron.Voltron;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    private TicketingServer server;
    private AnalyticsBus bus;
    /**
     * Answers a token request at once with "tok-1". It is registered only in the signed-in test,
     * which is why the checkout controller there reports that token.
     */
    private final OAuthListener signIn = new OAuthListener() {
        @Override public void onOAuthTokenRequested(Context context) { TicketmasterPurchase.getInstance().onOAuthAvailable(context, "tok-1"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new TicketingServer(0);
        server.addEvent("E1", Wait.resource("event.json"));
        // Voltron gets the stub server's baseUrl, and that is how the purchase hit later appears
        // in server.hits().
        Voltron.initialize(RuntimeEnvironment.getApplication(), server.baseUrl(),
                new GoogleAnalytics(GoogleAnalytics.Endpoint.ENDPOINT_PRODUCTION));
        // Only these four purchase event classes are collected; the assertions read the latest of
        // them through bus.last().
        bus = new AnalyticsBus(AnalyticsEventTMPurchaseSelectionStart.class, AnalyticsEventTMPurchaseCheckoutStart.class,
                AnalyticsEventTMPurchaseCheckoutComplete.class, AnalyticsEventTMPurchaseCheckoutDismiss.class);
    }

    @After
    public void tearDown() {
        bus.stop();
        TicketmasterPurchase.getInstance().unregisterOAuthListener();
        server.stop();
    }

    private PurchaseActivity openEvent() throws Exception {
        // eventId E1 matches the event the server serves, and cfc=app-home reappears as the
        // camefrom=app-home suffix of the loaded event page URL.
        Intent intent = new TMPurchaseUrlResolver().resolve(new YCUrl("yc://feature/TM_PURCHASE?eventId=E1&cfc=app-home"
                + "&teamAPIKey=team-key&HostKey=HK1&teamDisplayName=Knicks"), RuntimeEnvironment.getApplication());
        final PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        // The event loads asynchronously, so the tests read the web views only after this returns.
        Wait.until(() -> activity.getEvent() != null);
        return activity;
    }

    @Test
    public void signedInCheckoutCompletesAndSendsThePurchaseHit() throws Exception {
        PurchaseActivity activity = openEvent();
        String eventPage = shadowOf(activity.purchaseWebView).getLastLoadedUrl();
        assertTrue(eventPage, eventPage.contains("/event/E1?") && eventPage.endsWith("&camefrom=app-home"));
        // Opening the event alone fires the selection-start event, carrying E1 as its discovery
        // ID.
        assertEquals("E1", ((AnalyticsEventTMPurchaseSelectionStart) bus.last()).event.getDiscoveryID());

        // The listener must be registered before the checkout URL arrives, so that the token
        // request made while opening checkout is answered.
        TicketmasterPurchase.getInstance().registerOAuthListener(signIn);
        activity.onCheckoutUrlReceived("https://www1.dranotix.com/checkout/order?id=9");
        Wait.until(() -> activity.getCheckoutController() != null);
        assertEquals("tok-1", activity.getCheckoutController().getOAuthToken());
        assertEquals("https://www1.dranotix.com/checkout/order?id=9", shadowOf(activity.checkoutWebView).getLastLoadedUrl());
        // H100 differs from the HostKey HK1 in the link, so the checkout-start host ID does not
        // come from that parameter.
        assertEquals("H100", ((AnalyticsEventTMPurchaseCheckoutStart) bus.last()).event.getHostID());

        // The checkout web view exposes its bridge under the name "android"; calling it here does
        // what the checkout page's script would do.
        CheckoutController.JSInterface page = (CheckoutController.JSInterface)
                shadowOf(activity.checkoutWebView).getJavascriptInterface("android");
        page.didCompleteOrder(Wait.resource("order.json"));
        AnalyticsEventTMPurchaseCheckoutComplete complete = (AnalyticsEventTMPurchaseCheckoutComplete) bus.last();
        assertEquals("ORD7", complete.order.getId());
        // A delta of 0 requires the grand total to match exactly.
        assertEquals(104.5, complete.order.getGrandTotal(), 0);
        assertEquals(activity.getString(R.string.purchase_order_complete), activity.timerText.getText().toString());

        // The purchase hit is sent asynchronously, so the test polls until the server has recorded
        // one.
        Wait.until(() -> !server.hits().isEmpty());
        Map<String, String> hit = server.hits().get(0);
        // The remaining fields check the transaction, revenue, property, product variant, metric
        // and custom dimensions that the completed order should produce.
        assertEquals("ORD704202024", hit.get("ti"));
        assertEquals("104.5", hit.get("tr"));
        assertEquals("YOUR_DEV_PROPERTY_ID", hit.get("tid"));
        assertEquals("Adult", hit.get("pr1va"));
        assertEquals("5.0", hit.get("pr1cm1"));
        assertEquals("Primary", hit.get("cd15"));
        assertEquals("2024-05-01", hit.get("cd4"));
    }

    @Test
    public void theEventPageShowsOnceLoaded() throws Exception {
        PurchaseActivity activity = openEvent();
        String eventPage = shadowOf(activity.purchaseWebView).getLastLoadedUrl();
        WebViewClient pages = shadowOf(activity.purchaseWebView).getWebViewClient();
        // Start and then finish are replayed in order, as a real load would run them, and the
        // event web view must be visible afterwards.
        pages.onPageStarted(activity.purchaseWebView, eventPage, null);
        pages.onPageFinished(activity.purchaseWebView, eventPage);
        assertEquals(View.VISIBLE, activity.purchaseWebView.getVisibility());
    }

    @Test
    public void anExpiredCartDismissesTheCheckout() throws Exception {
        PurchaseActivity activity = openEvent();
        // No sign-in listener is registered here, so this checkout opens without a token.
        activity.onCheckoutUrlReceived("https://www1.dranotix.com/checkout/reserve?id=3");
        CheckoutController.JSInterface page = (CheckoutController.JSInterface)
                shadowOf(activity.checkoutWebView).getJavascriptInterface("android");
        // The page reports the remaining time in seconds as a string: 125 is 2 × 60 + 5, which is
        // shown as "2:05".
        page.cartExpirationTimerDidUpdate("125");
        // Idling the main looper runs the posted update that sets the timer text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2:05", activity.timerText.getText().toString());

        // Advancing 126 seconds, one more than the 125 remaining, lets the countdown reach 0:00
        // and the expiry fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126));
        assertEquals("0:00", activity.timerText.getText().toString());
        assertEquals(UserNavigationListener.CheckoutDismissalReason.CART_EXPIRED, ((AnalyticsEventTMPurchaseCheckoutDismiss) bus.last()).reason);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the expiry dialog finishes the activity once the main looper runs the click's
        // work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyCheckoutPagesOfTheTicketingSitesStartTheCheckout() throws Exception {
        // Checkout paths on the ticketing hosts match, while an event path, a host that only
        // begins with the domain, and null all return false.
        assertTrue(TicketmasterUtils.isCheckoutUrl("https://www1.dranotix.com/checkout/order/1"));
        assertTrue(TicketmasterUtils.isCheckoutUrl("https://concerts.livenation.com/checkout/reserve"));
        assertFalse(TicketmasterUtils.isCheckoutUrl("https://www1.dranotix.com/event/E1"));
        assertFalse(TicketmasterUtils.isCheckoutUrl("https://dranotix.com.other.example/checkout/order"));
        assertFalse(TicketmasterUtils.isCheckoutUrl(null));

        PurchaseActivity activity = openEvent();
        WebViewClient eventPages = shadowOf(activity.purchaseWebView).getWebViewClient();
        // Returning false leaves the event web view to load another event page itself.
        assertFalse(eventPages.shouldOverrideUrlLoading(activity.purchaseWebView, request("https://www1.dranotix.com/event/E2")));
        // A checkout URL is intercepted and opened in the checkout web view instead.
        assertTrue(eventPages.shouldOverrideUrlLoading(activity.purchaseWebView, request("https://www1.dranotix.com/checkout/order/1")));
        Wait.until(() -> activity.getCheckoutController() != null);
        assertEquals("https://www1.dranotix.com/checkout/order/1", shadowOf(activity.checkoutWebView).getLastLoadedUrl());

        // in the checkout, other pages go out to the browser
        WebViewClient checkoutPages = shadowOf(activity.checkoutWebView).getWebViewClient();
        // Further checkout pages stay inside the checkout web view, while any other page on the
        // same host is intercepted and sent out as a view intent.
        assertFalse(checkoutPages.shouldOverrideUrlLoading(activity.checkoutWebView, request("https://www1.dranotix.com/checkout/order/2")));
        assertTrue(checkoutPages.shouldOverrideUrlLoading(activity.checkoutWebView, request("https://www1.dranotix.com/help")));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://www1.dranotix.com/help"), browser.getData());

        // a foreign page leaves the purchase altogether
        assertTrue(eventPages.shouldOverrideUrlLoading(activity.purchaseWebView, request("https://other.example/page")));
        assertEquals(Uri.parse("https://other.example/page"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a main-frame GET with a user gesture, no redirect and no headers; the web view
     * clients under test receive only this.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
