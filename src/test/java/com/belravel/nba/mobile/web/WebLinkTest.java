package com.belravel.nba.mobile.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.standings.StandingsTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * A web link opens the in-app browser, which loads the page and hands app links back to the router.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {

    @Test
    public void webLinkOpensPageAndRoutesAppLinks() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.urlResolver.intentForUrl("yc://feature/WEB?title=Arena&url=https%3A%2F%2Fexample.org%2Farena.pdf",
                app, URLResolver.LaunchType.PUSH_TOP);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Arena", started.getStringExtra(WebActivity.EXTRA_TITLE));
        String docUrl = "https://docs.google.com/gview?embedded=true&url=https://example.org/arena.pdf";
        assertEquals(docUrl, started.getStringExtra(WebActivity.EXTRA_URL));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        ShadowWebView page = shadowOf(web.webView);
        assertEquals(docUrl, page.getLastLoadedUrl());

        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web.webView, "yc://feature/STANDINGS"));
        assertEquals(StandingsTabActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web.webView, "https://example.org/next"));
    }

    @Test
    public void blockingPageClosesAtItsCallback() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockingWebActivity.class)
                .putExtra(BlockingWebActivity.EXTRA_URL, "https://example.org/login")
                .putExtra(BlockingWebActivity.EXTRA_CALLBACK_URL, "https://example.org/done");
        BlockingWebActivity login = Robolectric.buildActivity(BlockingWebActivity.class, intent).setup().get();
        WebView view = login.webView;
        assertEquals("https://example.org/login", shadowOf(view).getLastLoadedUrl());

        login.onBackPressed();
        assertFalse(login.isFinishing());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/done?ok=1"));
        assertTrue(login.isFinishing());
    }
}
