/*
 * Shows one web page in a WebView built in code. newInstance puts the address into the fragment
 * arguments, and onCreateView reads it back from there.
 */
package com.belravel.nba.mobile.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A home tab showing a web page, the tab's path being its address.
 */
public class HomeWebsiteFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreateView reads; the address only arrives if both
     * use it.
     */
    private static final String ARG_URL = "home website fragment url";

    public static HomeWebsiteFragment newInstance(String url) {
        HomeWebsiteFragment fragment = new HomeWebsiteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(getContext());
        web.getSettings().setJavaScriptEnabled(true);
        // Links stay inside the tab
        web.setWebViewClient(new WebViewClient());
        // With no arguments or no address, the WebView is returned blank rather than failing.
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        if (url != null)
            web.loadUrl(url);
        return web;
    }
}
