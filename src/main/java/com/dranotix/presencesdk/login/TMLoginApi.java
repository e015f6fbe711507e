/*
 * Signs a fan in to a backend through one instance per application. login posts the credentials as
 * a form to the token endpoint, stores the returned token through TokenManager, and records the
 * email as a federated account. It then reports the result and requests the member's account
 * details, whose outcome reaches the listener separately. isLoggedIn only checks that a stored
 * access token is non-empty, and logOut clears the token store, the user info and the federated
 * accounts.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the fan in and out of the account service's backends.
 */
public class TMLoginApi {
    public enum BackendName { HOST, ARCHTICS }

    public enum LoginMethod { EMAIL_PASSWORD }

    private static TMLoginApi instance;
    public final FederatedLoginAPI federatedLogin = new FederatedLoginAPI();
    private final Context context;

    private TMLoginApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The instance is rebuilt when the application context differs from the one it holds;
     * otherwise the same instance is returned. The method is synchronized, so concurrent first
     * calls build only one.
     */
    public static synchronized TMLoginApi getInstance(Context context) {
        // one per application (a new application, as under test, starts afresh)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TMLoginApi(context);
        }
        return instance;
    }

    /**
     * A stored token that is null or empty counts as logged out.
     */
    public boolean isLoggedIn(BackendName backendName) {
        return !TextUtils.isEmpty(TokenManager.getInstance(context).getAccessToken(backendName));
    }

    /**
     * Exchanges email and password for an access token at the sign-in service, then fetches the
     * member's account details.
     */
    public void login(final BackendName backendName, final String email, final String password,
                      @Nullable final PresenceLoginListener listener, final LoginCallback callback) {
        // Looked up once, so getParams and the member-info request use the same configuration.
        final TMLoginConfiguration configuration = ConfigManager.getLoginConfiguration(backendName);
        if (listener != null) {
            listener.onLoginMethodUsed(backendName, LoginMethod.EMAIL_PASSWORD);
        }
        // Volley sends the getParams map as a form body. The listener has already been told the
        // sign-in method before anything is sent.
        StringRequest request = new StringRequest(Request.Method.POST, ConfigManager.getServiceUrl() + "/oauth/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final JsonObject token;
                        final String accessToken;
                        // A body that is not a JSON object, lacks access_token, or holds a
                        // non-string there throws a RuntimeException. That is treated as a failed
                        // login, and the raw body goes to the listener.
                        try {
                            token = JsonParser.parseString(response).getAsJsonObject();
                            accessToken = token.get("access_token").getAsString();
                        } catch (RuntimeException e) {
                            if (listener != null) {
                                listener.onLoginFailed(backendName, String.valueOf(response));
                            }
                            callback.onLoginResult(false);
                            return;
                        }
                        // hmac_id is optional; when it is absent, null is stored in its place.
                        TokenManager.getInstance(context).storeTokens(backendName, accessToken,
                                token.has("hmac_id") ? token.get("hmac_id").getAsString() : null);
                        federatedLogin.addAccount(backendName, email);
                        if (listener != null) {
                            listener.onLoginSuccessful(backendName, accessToken);
                        }
                        // Success is reported before the member details are requested, so callers
                        // don't wait on that second call.
                        callback.onLoginResult(true);
                        requestMemberInfo(backendName, configuration, listener);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            // Prefers the server's error body. Without a network response the
                            // error message is used instead, which becomes the text "null" when
                            // there is none.
                            listener.onLoginFailed(backendName, error.networkResponse == null ? String.valueOf(error.getMessage())
                                    : new String(error.networkResponse.data));
                        }
                        callback.onLoginResult(false);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "password");
                params.put("username", email);
                params.put("password", password);
                // String.valueOf turns a null consumer key into the text "null" instead of
                // failing.
                params.put("client_id", String.valueOf(configuration.getConsumerKey()));
                return params;
            }
        };
        TmxNetworkRequestQueue.getInstance(context).addNewRequest(request);
    }

    private void requestMemberInfo(final BackendName backendName, TMLoginConfiguration configuration,
                                   @Nullable final PresenceLoginListener listener) {
        // The response and error listeners share this completion, so onMemberUpdated fires in
        // either case with whatever memberInfo they pass.
        UserInfoManager.UserInfoCompletionCallback completion = new UserInfoManager.UserInfoCompletionCallback() {
            @Override
            public void onCompletion(boolean success, String failureDetails, UserInfoManager.MemberInfo memberInfo) {
                if (listener != null) {
                    listener.onMemberUpdated(backendName, memberInfo);
                }
            }
        };
        TmxNetworkRequestQueue.getInstance(context).addNewRequest(TmxAccountDetailsVolleyRequest.newInstance(context, configuration,
                new TmxAccountDetailsVolleyRequest.TmxMemberVolleyResponseListener(context, backendName, completion),
                new TmxAccountDetailsVolleyRequest.TmxMemberVolleyErrorListener(context, backendName, completion)));
    }

    public interface LoginCallback {
        void onLoginResult(boolean success);
    }

    public void logOut() {
        TokenManager.getInstance(context).clear();
        UserInfoManager.getInstance(context).clear();
        federatedLogin.clear();
    }
}
