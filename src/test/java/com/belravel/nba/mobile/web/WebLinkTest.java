/*
 * Follows web feature links through LinksTestBase.follow, which hands a link to the app's router
 * and returns the first intent it starts. Each test checks that intent's target and extras and,
 * for in-app browser screens, builds the activity and drives its WebViewClient. When
 * shouldOverrideUrlLoading returns true, the page handed the URL off, and the started intent is
 * read from the activity's shadow. When it returns false, the web view loads the URL itself. The
 * blocking page is built straight from an intent rather than through a link.
 */
package com.belravel.nba.mobile.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.nba.mobile.standings.StandingsTabActivity;
import com.belravel.nba.mobile.util.urlresolver.LinksTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * A web link opens the in-app browser, which loads the page and hands app links back to the router.
 */
public class WebLinkTest extends LinksTestBase {

    @Test
    public void webLinkOpensPageAndRoutesAppLinks() {
        Intent started = follow("yc://feature/WEB?title=Arena&url=https%3A%2F%2Fexample.org%2Farena.pdf");
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Arena", started.getStringExtra(WebActivity.EXTRA_TITLE));
        // A .pdf address is wrapped in an embedded document viewer, with the decoded address
        // appended after url=.
        String docUrl = "https://docs.google.com/gview?embedded=true&url=https://example.org/arena.pdf";
        assertEquals(docUrl, started.getStringExtra(WebActivity.EXTRA_URL));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        ShadowWebView page = shadowOf(web.webView);
        // The browser loads the wrapped viewer address, not the PDF itself.
        assertEquals(docUrl, page.getLastLoadedUrl());

        // An app link inside the page goes back to the router, here STANDINGS opening
        // StandingsTabActivity.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web.webView, "yc://feature/STANDINGS"));
        assertEquals(StandingsTabActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // An ordinary https page stays in the web view.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web.webView, "https://example.org/next"));
    }

    @Test
    public void webFeaturesOpenTheBrowserTheyName() {
        Intent external = follow("yc://feature/EXTERNAL?url=https%3A%2F%2Fexample.org%2Fstore");
        // EXTERNAL leaves the app with an ACTION_VIEW intent carrying the decoded address.
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.org/store", external.getDataString());

        // a page that is no signed-in feature opens in the in-app browser
        Intent promo = follow("yc://feature/PROMOTIONS_WEB?title=Deals&url=https%3A%2F%2Fexample.org%2Fdeals&featureID=SHOP");
        assertEquals(WebActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("https://example.org/deals", promo.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals("Deals", promo.getStringExtra(WebActivity.EXTRA_TITLE));

        // STH_WEBSITE opens the in-app browser with the SSO flag set; the default of false passed
        // here makes a missing extra fail.
        Intent holder = follow("yc://feature/STH_WEBSITE?url=https%3A%2F%2Fexample.org%2Fsth");
        assertEquals(WebActivity.class.getName(), holder.getComponent().getClassName());
        assertTrue(holder.getBooleanExtra(WebActivity.EXTRA_IS_SSO, false));

        // a partner page gets the app's id under the link's header name; other sites leave for the browser
        Intent idPage = follow("yc://feature/THIRD_PARTY_ID_WEB?url=https%3A%2F%2Fexample.org%2Fid&IDType=INSTALL&header=X-Id"
                + "&restrictDomain=true&passingMethod=HEADER");
        // The partner route picks its own browser screen.
        assertEquals(ThirdPartyIdWebActivity.class.getName(), idPage.getComponent().getClassName());
        ThirdPartyIdWebActivity partner = Robolectric.buildActivity(ThirdPartyIdWebActivity.class, idPage).setup().get();
        ShadowWebView page = shadowOf(partner.webView);
        assertEquals("https://example.org/id", page.getLastLoadedUrl());
        // The header name comes from header=X-Id and its value is the install id (IDType=INSTALL),
        // sent with the load because passingMethod=HEADER.
        assertEquals(BaseApplication.getInstance().getInstallID(), page.getLastAdditionalHttpHeaders().get("X-Id"));
        // With restrictDomain=true, a page on the same host stays in the web view.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(partner.webView, "https://example.org/id/next"));
        // A page on another host is handed off instead.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(partner.webView, "https://other.example.com/"));
        // The hand-off is a view intent for that other address.
        assertEquals("https://other.example.com/", shadowOf(partner).getNextStartedActivity().getDataString());
    }

    @Test
    public void blockingPageClosesAtItsCallback() {
        // Built straight from an intent: the page to load and the URL that counts as its callback.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockingWebActivity.class)
                .putExtra(BlockingWebActivity.EXTRA_URL, "https://example.org/login")
                .putExtra(BlockingWebActivity.EXTRA_CALLBACK_URL, "https://example.org/done");
        BlockingWebActivity login = Robolectric.buildActivity(BlockingWebActivity.class, intent).setup().get();
        WebView view = login.webView;
        assertEquals("https://example.org/login", shadowOf(view).getLastLoadedUrl());

        // Back is swallowed; the page does not finish until its callback is reached.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        // The callback address with a query added still counts as the callback: it is intercepted
        // and the activity finishes.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/done?ok=1"));
        assertTrue(login.isFinishing());
    }
}
