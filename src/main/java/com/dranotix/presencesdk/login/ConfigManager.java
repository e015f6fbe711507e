/*
 * Holds the account service's base URL and the configuration last loaded for a consumer key, both
 * as static state guarded by the class lock. loadConfig must succeed before getLoginConfiguration
 * and getBarcodeV2HowToURL return loaded values. Until then they fall back to the bare consumer
 * key or to null. The service URL is read each time a request URL is built, both here and in the
 * queue's URL rewriting, so changing it affects only later requests.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;

/**
 * The account service's URL (a setting, pointed at this machine) and the SDK configuration it
 * serves for a consumer key.
 */
public final class ConfigManager {
    public static final String DEFAULT_SERVICE_URL = "http://127.0.0.1:8090";
    private static String serviceUrl = DEFAULT_SERVICE_URL;
    private static String consumerKey;
    private static TmxGetApigeeResponseBody config;

    private ConfigManager() {
    }

    public static synchronized void setServiceUrl(String url) {
        // Drops one trailing slash, so "base/" becomes "base" and appended paths that begin with
        // "/" don't double it. "base//" still keeps one slash.
        serviceUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static synchronized String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Fetches the configuration of the consumer key; the listener hears of the outcome.
     */
    public static void loadConfig(Context context, final String key, final PresenceSdkConfigListener listener) {
        // The URL uses the service URL as it stands when loadConfig is called.
        String url = getServiceUrl() + "/tmx/v1/config/" + key + ".json";
        TmxNetworkRequestQueue.getInstance(context).addNewRequest(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmxGetApigeeResponseBody body = null;
                        try {
                            body = TmxGetApigeeResponseBody.fromJson(response);
                        } catch (RuntimeException ignored) {
                            // reported below as a failed config
                        }
                        if (body == null) {
                            listener.onPresenceSdkConfigFailed("Malformed configuration");
                            return;
                        }
                        // Key and body are set together under the class lock, so
                        // getLoginConfiguration never pairs a new key with an old body.
                        synchronized (ConfigManager.class) {
                            consumerKey = key;
                            config = body;
                        }
                        listener.onPresenceSdkConfigSuccessful();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Without an HTTP response the error's message is used, and it reads
                        // "null" if there is none. With a response only the status shows, e.g.
                        // "Configuration request failed: 404".
                        listener.onPresenceSdkConfigFailed(error.networkResponse == null ? String.valueOf(error.getMessage())
                                : "Configuration request failed: " + error.networkResponse.statusCode);
                    }
                }));
    }

    /**
     * HOST uses the configuration's host consumer key when that key is non-empty, and the key
     * given to loadConfig otherwise. Any other backend uses the team consumer key. Example: HOST
     * with an empty host key gets the loadConfig key, plus the configuration's UWD and team API
     * keys. Before any load, every key is the bare consumer key, which may itself be null.
     */
    static synchronized TMLoginConfiguration getLoginConfiguration(TMLoginApi.BackendName backendName) {
        if (config == null) {
            return new TMLoginConfiguration(backendName, consumerKey, null, null);
        }
        String key = backendName == TMLoginApi.BackendName.HOST && !TextUtils.isEmpty(config.mHostConsumerKey)
                ? config.mHostConsumerKey : backendName == TMLoginApi.BackendName.HOST ? consumerKey : config.mTeamConsumerKey;
        return new TMLoginConfiguration(backendName, key, config.mUwdKey, config.mTeamApiKey);
    }

    /**
     * Returns null until a configuration has loaded.
     */
    public static synchronized String getBarcodeV2HowToURL() {
        return config == null ? null : config.barcodeV2HowToURL;
    }
}
