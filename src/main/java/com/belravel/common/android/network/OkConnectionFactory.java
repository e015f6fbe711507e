/*
 * Lazily builds one shared OkHttpClient that follows plain and SSL redirects, and returns that
 * same instance to every caller.
 */
package com.belravel.common.android.network;

import okhttp3.OkHttpClient;

public class OkConnectionFactory {

    private static volatile OkHttpClient sInstance;

    public static OkHttpClient getOkHttpClient() {
        // The volatile field plus the locked recheck keep two racing threads from each building a
        // client.
        if (sInstance == null) { // first check
            synchronized (OkConnectionFactory.class) {
                if (sInstance == null) { // second check
                    sInstance = new OkHttpClient.Builder()
                            .followRedirects(true)
                            .followSslRedirects(true)
                            .build();
                }
            }
        }
        return sInstance;
    }
}
