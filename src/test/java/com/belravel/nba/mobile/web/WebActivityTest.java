package com.belravel.nba.mobile.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-app browser as the app opens it: the page loads under its title, a signed-in feature's
 * page with the user's ticket, and links to other apps leave the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void signedInPageLoadsWithTicketAndHandsOtherSchemesOn() {
        // the Facebook SDK's init provider does this in a built app (YinzActivity opens its share dialog)
        if (!FacebookSdk.isInitialized()) {
            // An application id is set before sdkInitialize; the isInitialized guard skips this
            // when the SDK is already up.
            FacebookSdk.setApplicationId("0");
            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.EXTRA_URL, "https://example.org/members")
                .putExtra(WebActivity.EXTRA_TITLE, "Members")
                .putExtra(WebActivity.EXTRA_IS_SSO, true);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView view = shadowOf(page.webView);
        assertEquals("https://example.org/members", view.getLastLoadedUrl());
        // EXTRA_IS_SSO makes the load carry the ticket header; only its presence is checked, not
        // its value.
        assertTrue(view.getLastAdditionalHttpHeaders().containsKey("X-BelraVel-Ticket"));

        WebViewClient client = view.getWebViewClient();
        // True means the WebView does not load tel: itself; the activity starts an ACTION_VIEW
        // intent with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:2125551234"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:2125551234", dial.getDataString());
        // Ordinary https links return false and stay in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://example.org/members/next"));
    }
}
