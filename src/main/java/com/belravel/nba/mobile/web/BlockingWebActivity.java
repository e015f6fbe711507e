package com.belravel.nba.mobile.web;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.nba.mobile.home.HomeActivity;

/**
 * A sign-in page that stands in front of the home screen until the page reaches its callback url;
 * then the sign-in is remembered and the page closes. Back only steps back through the page's own
 * history, so the page can't be left without signing in.
 */
public class BlockingWebActivity extends WebActivity {

    public static final String EXTRA_URL = "Blocking Web activity extra url";
    public static final String EXTRA_CALLBACK_URL = "Blocking Web activity extra callback url";
    public static final String EXTRA_ANALYTICS_MAJOR_RES = "Blocking Web activity extra analytics major res";
    public static final String EXTRA_ANALYTICS_MINOR_RES = "Blocking Web activity extra analytics minor res";

    @Override
    protected String getStartUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new YinzWebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                String callback = getIntent().getStringExtra(EXTRA_CALLBACK_URL);
                // Any link that starts with the callback url counts as signed in, so a query
                // string on the callback still matches. With no callback extra, the page never
                // closes by itself.
                if (!TextUtils.isEmpty(callback) && link.startsWith(callback)) {
                    HomeActivity.setLoggedIn(BlockingWebActivity.this, true);
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, link);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Never falls back to super, so Back can't close this screen before sign-in.
        if (webView.canGoBack())
            webView.goBack();
    }

    @Override
    public String getAnalyticsMajorString() {
        // There is no fallback to the parent's default name, so a missing extra gives null.
        return getIntent().getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
    }

    @Override
    public String getAnalyticsMinorString() {
        return getIntent().getStringExtra(EXTRA_ANALYTICS_MINOR_RES);
    }
}
