/*
 * Creates one Volley queue per application context, whose HTTP stack rewrites each URL before
 * sending. A URL starting with a listed service host followed by a slash has that host swapped for
 * ConfigManager's current service URL. Other URLs pass through unchanged.
 */
package com.dranotix.presencesdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dranotix.presencesdk.login.ConfigManager;

/**
 * The SDK's one Volley queue. Requests to the account service's hosts go to the service URL
 * setting ({@link ConfigManager#getServiceUrl()}).
 */
public class TmxNetworkRequestQueue {
    private static final String[] SERVICE_HOSTS = {"https://uapi.dranotix.com", "https://api.vendor.example"};
    private static TmxNetworkRequestQueue instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private TmxNetworkRequestQueue(Context context) {
        this.context = context.getApplicationContext();
        // The rewriter runs as each request is sent, so a service URL changed later also applies
        // to requests still waiting.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        }));
    }

    public static synchronized TmxNetworkRequestQueue getInstance(Context context) {
        // one per application (a new application, as under test, starts afresh)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TmxNetworkRequestQueue(context);
        }
        return instance;
    }

    static String rewrite(String url) {
        for (String host : SERVICE_HOSTS) {
            // The added slash stops a host that merely begins with a listed one from matching.
            // With service URL S, a listed host followed by /tmx/v1/events.json becomes
            // S/tmx/v1/events.json.
            if (url.startsWith(host + "/")) {
                return ConfigManager.getServiceUrl() + url.substring(host.length());
            }
        }
        return url;
    }

    public void addNewRequest(Request<?> request) {
        requestQueue.add(request);
    }
}
