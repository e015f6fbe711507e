/*
 * Builds its WebView in code as the whole content view, takes the title from the extra
 * "simple_webView_TITLE" and loads the page named by "simple_webView_URL".
 */
package com.dranotix.presencesdk.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows one page, with the title and URL given as extras.
 */
public class SimpleWebView extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("simple_webView_TITLE"));
        String url = getIntent().getStringExtra("simple_webView_URL");
        // Without the URL extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
