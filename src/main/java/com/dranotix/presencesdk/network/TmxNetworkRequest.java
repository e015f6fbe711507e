/*
 * A Volley request whose answer is the raw response body as UTF-8 text, handed to a
 * TmxNetworkResponseListener, with errors going to the TmxNetworkResponseErrorListener. The
 * headers always include Accept and X-Tmx-Backends, the latter built from the two enable flags,
 * which must be set before the request is queued. newHostGet returns an anonymous subclass that
 * also sends the stored host access token.
 */
package com.dranotix.presencesdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TokenManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request to the account service; subclasses add the backends' access tokens as headers.
 */
public class TmxNetworkRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final String body;
    private boolean hostRequest;
    private boolean archticsRequest;

    public TmxNetworkRequest(Context context, int method, String url, String body,
                             TmxNetworkResponseListener listener, TmxNetworkResponseErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
        // Responses are never cached, so every call reaches the service.
        setShouldCache(false);
    }

    /**
     * A GET of the signed-in host member's data, carrying the host access token.
     */
    public static TmxNetworkRequest newHostGet(final Context context, String url, TmxNetworkRequestListener listener) {
        TmxNetworkRequest request = new TmxNetworkRequest(context, Method.GET, url, "",
                new TmxNetworkResponseListener(listener), new TmxNetworkResponseErrorListener(listener)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                // The token is read when Volley asks for headers, so a token refreshed after the
                // request was built is still used. No header is added when none is stored.
                String token = TokenManager.getInstance(context).getAccessToken(TMLoginApi.BackendName.HOST);
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Access-Token-Host", token);
                }
                return headers;
            }
        };
        // The flag reflects sign-in state at the moment the request is created.
        request.enableHostRequest(TMLoginApi.getInstance(context).isLoggedIn(TMLoginApi.BackendName.HOST));
        return request;
    }

    public void enableHostRequest(boolean enable) {
        hostRequest = enable;
    }

    public void enableArchticsRequest(boolean enable) {
        archticsRequest = enable;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // Both flags give "host,archtics", one flag gives just its own name, and neither gives an
        // empty value, which is still sent.
        headers.put("X-Tmx-Backends", (hostRequest ? "host" : "") + (hostRequest && archticsRequest ? "," : "")
                + (archticsRequest ? "archtics" : ""));
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // An empty or null body sends no body at all, as with the GETs from newHostGet.
        return TextUtils.isEmpty(body) ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded as UTF-8 whatever charset the response declares.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
