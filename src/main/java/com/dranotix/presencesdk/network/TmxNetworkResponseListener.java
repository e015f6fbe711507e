/*
 * Passes each successful response string unchanged to the wrapped TmxNetworkRequestListener.
 * TmxNetworkResponseErrorListener reports the failures.
 */
package com.dranotix.presencesdk.network;

import com.android.volley.Response;

public class TmxNetworkResponseListener implements Response.Listener<String> {
    private final TmxNetworkRequestListener listener;

    public TmxNetworkResponseListener(TmxNetworkRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        listener.onResponse(response);
    }
}
