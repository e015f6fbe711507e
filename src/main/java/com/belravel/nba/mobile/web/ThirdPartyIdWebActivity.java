package com.belravel.nba.mobile.web;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;

/**
 * A web page that is told who the user is: the id named by the id type extra (the push device id,
 * or else the app's install id) goes to the page in a header of the given name, or as a query
 * parameter of that name when the passing method is not "HEADER". With restrict domain set, links
 * off the page's host leave the in-app browser.
 */
public class ThirdPartyIdWebActivity extends WebActivity {

    public static final String EXTRA_ID_TYPE = "third party web activity id type extra";
    public static final String EXTRA_HEADER = "third party web activity header string extra";
    public static final String EXTRA_RESTRICT_DOMAIN = "third party web activity restrict domain extra";
    public static final String EXTRA_PASSING_METHOD = "third party web activity value passing method";

    @Override
    protected String getStartUrl() {
        String start = super.getStartUrl();
        String name = getIntent().getStringExtra(EXTRA_HEADER);
        // The id goes on the url only when there is a start url and a name, and the id isn't sent
        // as a header.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(name) || isHeaderPassing())
            return start;
        // For example, a start of /p?a=1 with name uid gives /p?a=1&uid= followed by the id.
        return Uri.parse(start).buildUpon().appendQueryParameter(name, getThirdPartyId()).build().toString();
    }

    @Override
    protected void load() {
        String name = getIntent().getStringExtra(EXTRA_HEADER);
        // This runs before super.load(), so the very first request carries the id header.
        if (isHeaderPassing() && !TextUtils.isEmpty(name))
            headers.put(name, getThirdPartyId());
        super.load();
    }

    private boolean isHeaderPassing() {
        return "HEADER".equalsIgnoreCase(getIntent().getStringExtra(EXTRA_PASSING_METHOD));
    }

    private String getThirdPartyId() {
        // Any id type other than DEVICE_ID, or no push device id yet, falls back to the install
        // id.
        String deviceId = "DEVICE_ID".equalsIgnoreCase(getIntent().getStringExtra(EXTRA_ID_TYPE)) ? BetterC2DMManager.getDeviceId() : null;
        if (deviceId != null)
            return deviceId;
        return BaseApplication.getInstance().getInstallID();
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new YinzWebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Only http(s) links to another host leave the app. The host is compared against
                // the start url, not the page currently shown.
                if (getIntent().getBooleanExtra(EXTRA_RESTRICT_DOMAIN, false) && link.startsWith("http")
                        && !TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, link);
            }
        };
    }
}
