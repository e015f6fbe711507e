/*
 * Stores an access token per backend, plus one shared HMAC id, in the presence_sdk_tokens
 * preferences. Access goes through a single instance per application context.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps each backend's access token and the host HMAC id in private preferences.
 */
public class TokenManager {
    private static TokenManager instance;
    private final Context context;
    private final SharedPreferences preferences;

    private TokenManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = context.getApplicationContext().getSharedPreferences("presence_sdk_tokens", Context.MODE_PRIVATE);
    }

    public static synchronized TokenManager getInstance(Context context) {
        // one per application (a new application, as under test, starts afresh)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TokenManager(context);
        }
        return instance;
    }

    public String getAccessToken(TMLoginApi.BackendName backendName) {
        // Keys use the backend's name, so HOST's token is stored under access_token_HOST. Returns
        // null when none is stored.
        return preferences.getString("access_token_" + backendName, null);
    }

    public String getHmacId() {
        return preferences.getString("hmac_id", null);
    }

    void storeTokens(TMLoginApi.BackendName backendName, String accessToken, String hmacId) {
        // Both values go in one edit, so storing a token for any backend also overwrites the HMAC
        // id. apply updates memory at once and writes to disk later.
        preferences.edit().putString("access_token_" + backendName, accessToken).putString("hmac_id", hmacId).apply();
    }

    void clear() {
        // Removes every backend's token and the HMAC id together.
        preferences.edit().clear().apply();
    }
}
