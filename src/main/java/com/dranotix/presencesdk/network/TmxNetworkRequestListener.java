/*
 * Receives a request's body text on success, or its status code and error text on failure.
 */
package com.dranotix.presencesdk.network;

public interface TmxNetworkRequestListener {
    void onResponse(String response);

    void onError(int statusCode, String error);
}
