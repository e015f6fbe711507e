package com.zenritor.android;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.zenritor.android.activities.ExperienceWebViewActivity;
import com.zenritor.android.api.ExpApiClient;
import com.zenritor.android.model.ExpappConfig;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.requests.WebViewRequest;
import com.zenritor.android.utils.ExpRequestUtil;

import java.util.HashMap;

/**
 * The Experience SDK's shared entry: its config, API client and SSO signing key.
 */
public class ExperienceSDK {
    private static final String SDK_VERSION = "1.0";
    private static ExperienceSDK shared;
    private static String ssoSigningKey;

    private final ExpappConfig expappConfig;
    private final ExpApiClient expApiClient;

    /**
     * Each instance builds its own API client from the config it was given.
     */
    private ExperienceSDK(ExpappConfig expappConfig) {
        this.expappConfig = expappConfig;
        this.expApiClient = new ExpApiClient(expappConfig);
    }

    /**
     * Every call replaces both the shared instance and the signing key; anyone still holding the
     * older instance keeps its config and client.
     */
    public static synchronized ExperienceSDK initialize(ExpappConfig config, String signingKey) {
        shared = new ExperienceSDK(config);
        ssoSigningKey = signingKey;
        return shared;
    }

    /**
     * Returns null until initialize has run.
     */
    public static synchronized ExperienceSDK sharedExperienceSDK() {
        return shared;
    }

    public ExpappConfig getExpappConfig() {
        return expappConfig;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Null until initialize has run.
     */
    public static String getSsoSigningKey() {
        return ssoSigningKey;
    }

    /**
     * Returns null, rather than throwing, when initialize has not run yet.
     */
    public static synchronized ExpApiClient getExpApiClient() {
        return shared == null ? null : shared.expApiClient;
    }

    /**
     * Ends the Experience web session by dropping its cookies.
     */
    public static void logout() {
        // Clears every WebView cookie the app holds, not only the Experience site's. It runs
        // asynchronously, and with a null callback the caller cannot wait for it.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Builds the headers once. The same map is stored on the request before its URL is built, and
     * it also goes into the intent so the page load carries it.
     */
    public void launchExperienceActivity(Activity activity, UserInfo userInfo, WebViewRequest request) {
        HashMap<String, String> headers = ExpRequestUtil.buildHeaders(userInfo);
        request.headers = headers;
        Intent intent = new Intent(activity, ExperienceWebViewActivity.class);
        intent.putExtra(ExperienceWebViewActivity.EXTRA_URL, ExpRequestUtil.getUrl(request));
        // A HashMap is Serializable, so it travels as a Serializable extra; the activity reads it
        // back with getSerializableExtra.
        intent.putExtra(ExperienceWebViewActivity.EXTRA_HEADERS, headers);
        activity.startActivity(intent);
    }
}
