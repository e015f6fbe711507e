/*
 * Turns each Volley error into exactly one onError call on the SDK listener.
 */
package com.dranotix.presencesdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands a failed request on as its HTTP status (-1 without a response) and the error body.
 */
public class TmxNetworkResponseErrorListener implements Response.ErrorListener {
    private final TmxNetworkRequestListener listener;

    public TmxNetworkResponseErrorListener(TmxNetworkRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null) {
            // The body is decoded with the platform's default charset, and a missing body gives
            // null.
            listener.onError(error.networkResponse.statusCode,
                    error.networkResponse.data == null ? null : new String(error.networkResponse.data));
        } else {
            // With no response, as with a timeout or no connection, the status is -1 and the text
            // is the message, or the error's own text when there is no message.
            listener.onError(-1, error.getMessage() != null ? error.getMessage() : error.toString());
        }
    }
}
