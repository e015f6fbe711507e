/*
 * An in-app browser configured entirely from intent extras. onCreate reads the url, title and
 * headers before super.onCreate, then sets up the WebView that populateViews finds, and only then
 * calls load. Subclasses hook in through getStartUrl, isSignedInPage, getWebViewClient and load,
 * and they share the url and headers fields. While the file chooser is open, one pending callback
 * is held from onShowFileChooser until onActivityResult answers it.
 */
package com.belravel.nba.mobile.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobileapp.R;

import java.util.HashMap;

/**
 * The in-app browser. Shows the page given by the url extra under the title extra; links to the
 * app (yc://) go through the url resolver, other schemes (tel:, mailto:, market:) to the apps that
 * handle them, and web pages stay in the view.
 */
public class WebActivity extends YinzMenuActivity {

    public static final String EXTRA_URL = "Web activity extra url";
    public static final String EXTRA_TITLE = "Web activity extra title";
    public static final String EXTRA_ANALYTICS_MAJOR_RES = "Web activity extra analytics major res";
    public static final String EXTRA_ANALYTICS_MINOR_RES = "Web activity extra analytics minor res";
    /**
     * The value must be a serializable HashMap<String, String>; any other type fails the cast in
     * onCreate.
     */
    public static final String EXTRA_HEADERS = "Web activity extra headers";
    public static final String EXTRA_IS_SSO = "Web activity extra is sso";
    public static final String EXTRA_OVERVIEW_MODE = "Web Activity extra overview mode";
    public static final String EXTRA_WIDE_VIEWPORT = "Web Activity extra wide viewport";
    public static final String EXTRA_BUILT_IN_ZOOM = "Web Activity extra enable built in zoom";
    public static final String EXTRA_DISABLE_IDLE_TIMER = "Web Activity extra disable idle timer";
    /**
     * Only when this extra is true is the file-chooser chrome client installed.
     */
    public static final String EXTRA_CAMERA_CAPTURE = "Web Activity extra enable camera capture";

    /**
     * The request code that onActivityResult matches to route chooser results back to the page.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 5150;

    protected WebView webView;
    protected String url;
    protected String title;
    /**
     * Sent with the first load. Subclasses may add entries in their load override before calling
     * super.
     */
    protected HashMap<String, String> headers;
    /**
     * Holds the page's chooser callback; it is non-null only while a chooser is open.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // getStartUrl runs before super.onCreate, so overrides may use only the intent, not views.
        url = getStartUrl();
        title = intent.getStringExtra(EXTRA_TITLE);
        // Without the extra, an empty map is used, so the put calls that follow never hit null.
        headers = intent.hasExtra(EXTRA_HEADERS) ? (HashMap<String, String>) intent.getSerializableExtra(EXTRA_HEADERS) : new HashMap<String, String>();
        // Signed-in pages carry the user's access ticket.
        if (isSignedInPage())
            headers.put("X-BelraVel-Ticket", BelravelAccountManager.getCachedAccessTicket());

        // Everything below uses webView, which populateViews sets; it is touched only after this
        // call.
        super.onCreate(savedInstanceState);

        if (!TextUtils.isEmpty(title))
            setTitle(title);
        // Keeps the screen on while this window is visible.
        if (intent.getBooleanExtra(EXTRA_DISABLE_IDLE_TIMER, false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Each of these three flags defaults to off when its extra is absent.
        settings.setLoadWithOverviewMode(intent.getBooleanExtra(EXTRA_OVERVIEW_MODE, false));
        settings.setUseWideViewPort(intent.getBooleanExtra(EXTRA_WIDE_VIEWPORT, false));
        settings.setBuiltInZoomControls(intent.getBooleanExtra(EXTRA_BUILT_IN_ZOOM, false));
        // Hides the on-screen zoom buttons even when pinch zoom is enabled.
        settings.setDisplayZoomControls(false);
        // The client is set before load, so the first navigation already goes through its
        // override.
        webView.setWebViewClient(getWebViewClient());
        if (intent.getBooleanExtra(EXTRA_CAMERA_CAPTURE, false))
            webView.setWebChromeClient(new FileChooserChromeClient());

        // Called last, so headers, settings and the client all apply to the first request.
        load();
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.web_activity);
        webView = (WebView) findViewById(R.id.web_activity_web_view);
    }

    /**
     * The page shown first; subclasses started with other extras override it.
     */
    protected String getStartUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    protected boolean isSignedInPage() {
        return getIntent().getBooleanExtra(EXTRA_IS_SSO, false);
    }

    protected WebViewClient getWebViewClient() {
        return new YinzWebViewClient();
    }

    protected void load() {
        // A null or empty url leaves the view blank.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url, headers);
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before the view exists. With no page history, the
        // activity closes as usual.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public String getAnalyticsMajorString() {
        String major = getIntent().getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
        // Falls back to the parent's value when the extra is missing or empty.
        return TextUtils.isEmpty(major) ? super.getAnalyticsMajorString() : major;
    }

    @Override
    public String getAnalyticsMinorString() {
        String minor = getIntent().getStringExtra(EXTRA_ANALYTICS_MINOR_RES);
        return TextUtils.isEmpty(minor) ? super.getAnalyticsMinorString() : minor;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback is answered once and then cleared, so the next chooser starts with nothing
        // pending.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && filePathCallback != null) {
            // parseResult gives null for a cancelled pick, which tells the page that no file was
            // chosen.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
            return;
        }
        // Other request codes go to the parent.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps web pages in the view and hands every other link on: app links to the url resolver,
     * other schemes to the app that handles them. Shows the spinner while a page loads.
     */
    protected class YinzWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            YCUrl ycUrl = new YCUrl(link);
            // App links go to the url resolver with PUSH_TOP; returning true keeps the WebView
            // from loading them.
            if (ycUrl.isYCLink()) {
                BaseApplication.urlResolver.intentForUrl(link, WebActivity.this, URLResolver.LaunchType.PUSH_TOP);
                return true;
            }
            String scheme = ycUrl.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                return false;
            try {
                // Any other scheme, such as tel: or mailto:, is handed to an external app, and
                // true is returned either way so the view never tries to load it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (ActivityNotFoundException e) {
                // When no app handles the link, it is only logged and the page stays as it was.
                DLog.v("WebActivity", "No app for link: " + link);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String link, Bitmap favicon) {
            super.onPageStarted(view, link, favicon);
            // Fires for each page start, paired with hideSpinner in onPageFinished.
            showSpinner();
        }

        @Override
        public void onPageFinished(WebView view, String link) {
            super.onPageFinished(view, link);
            hideSpinner();
        }
    }

    /**
     * Lets the page's file inputs take a photo or pick a file.
     */
    private class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // A chooser already pending is answered with null first, since each callback must get
            // exactly one answer.
            if (filePathCallback != null)
                filePathCallback.onReceiveValue(null);
            filePathCallback = callback;
            try {
                // createIntent builds the picker intent from the page's file input parameters.
                startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
            } catch (ActivityNotFoundException e) {
                // Returning false tells the WebView that this callback will not be invoked, so it
                // is cleared here.
                filePathCallback = null;
                return false;
            }
            return true;
        }
    }
}
