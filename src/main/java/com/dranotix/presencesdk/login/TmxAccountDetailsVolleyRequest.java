/*
 * Builds the authenticated GET request that fetches member account details, and supplies the
 * listeners that turn its outcome into a call on a UserInfoManager completion callback. Volley
 * calls the overridden getHeaders when it performs the request, so tokens, member id and mock
 * account emails are read at that point rather than when newInstance runs. The configured backend
 * (ARCHTICS or HOST) decides which credential headers are sent, and the mock build flavor swaps or
 * adds headers. The response listener parses the body, takes the member-info section for its
 * backend, saves it to a local file and reports success with a new MemberInfo. Every failure path,
 * in either listener, reports false with a text reason through onCompleted.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranotix.presencesdk.util.Log;
import com.dranotix.presencesdk.util.PsdkFlavorHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A wrapper class for filling out a StringRequest for account details info.
 */

class TmxAccountDetailsVolleyRequest {
    /**
     * Produce a new StringRequest for getting account details info.
     *
     * @param context     The application's Context
     * @param onResp      The Listener to execute upon successful response.
     * @param onErr       The ErrorListener to execute upon an error response.
     * @return A StringRequest ready-to-go into a RequestQueue.
     */
    static StringRequest newInstance(final Context context, final TMLoginConfiguration loginConfiguration,
                                     Response.Listener<String> onResp, Response.ErrorListener onErr) {
        Log.d("FederatedLoginAPI", "account details for host requested (TmxAccountDetailsVolleyRequest)");
        final String url = getAccountDetailsUrl(loginConfiguration.getUwdApiKey());
        // Anonymous subclass so the headers can depend on the captured context and configuration,
        // while the caller's listeners are handed straight to Volley.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, onResp, onErr) {
            @Override
            public Map<String, String> getHeaders() {
                // Only read by the mock-flavor branches below, which dereference the found account
                // directly, so findAccount must return an account for the backend there.
                FederatedLoginAPI federatedLogin = TMLoginApi.getInstance(context).federatedLogin;
                // pull from storage
                TokenManager tokenManager = TokenManager.getInstance(context);
                final Map<String, String> headers = new HashMap<>();
                // These four headers are sent for every backend; a backend other than ARCHTICS or
                // HOST gets only these.
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/vnd.amgr.v1.2+json");
                headers.put("Accept-Language", "en-us");
                headers.put("X-SSL-CERT-UID", loginConfiguration.getUwdApiKey());
                if (loginConfiguration.getBackendName() == TMLoginApi.BackendName.ARCHTICS) {
                    // The token is read from storage on every header build, so a refreshed token
                    // is used if Volley performs the request again.
                    headers.put("Access-Token-Archtics", tokenManager.getAccessToken(loginConfiguration.getBackendName()));
                    headers.put("Client-Id", loginConfiguration.getConsumerKey());
                    headers.put("Member-Id", UserInfoManager.getInstance(context).getMemberId());
                    headers.put("Api-Key-Archtics", loginConfiguration.getArchticsApiKey());
                    if (PsdkFlavorHelper.isMockFlavor()) {
                        headers.put("x-tmx-email-archtics", federatedLogin.findAccount(TMLoginApi.BackendName.ARCHTICS).username);
                    }
                } else if (loginConfiguration.getBackendName() == TMLoginApi.BackendName.HOST) {
                    headers.put("Access-Token-Host", tokenManager.getAccessToken(loginConfiguration.getBackendName()));
                    headers.put("Api-Key-Uwd", loginConfiguration.getUwdApiKey());
                    headers.put("Session-Id-Host", TmxLoginConstants.AccountDetails.HEADER_VALUE_SESSION_ID_VALUE);
                    // Outside the mock flavor the HOST token is sent twice, as Access-Token-Host
                    // and as a Bearer Authorization value; in the mock flavor the Authorization
                    // header is left out and an email header is added instead.
                    if (!PsdkFlavorHelper.isMockFlavor()) {
                        headers.put("Authorization", String.format("Bearer %s", TokenManager.getInstance(context).getAccessToken(TMLoginApi.BackendName.HOST)));
                    }
                    if (PsdkFlavorHelper.isMockFlavor()) {
                        headers.put("x-tmx-email-host", federatedLogin.findAccount(TMLoginApi.BackendName.HOST).username);
                    }
                }
                return headers;
            }
        };
        return request;
    }

    /**
     * Fill in the account details URL.
     *
     * @return The TMX URL for getting member info.
     */
    private static String getAccountDetailsUrl(String uwdApiKey) {
        String baseUrl = "https://api.vendor.example";
        // Joins the base address and the fixed path with no separator, so the path must start with
        // a slash.
        return String.format("%s%s", baseUrl, "/tmx/v1/member/account/details.json");
    }

    /* Helper for when we are done */
    private static void onCompleted(UserInfoManager.UserInfoCompletionCallback completionCallback, boolean success, String failureDetails, UserInfoManager.MemberInfo userInfo) {
        if (completionCallback != null) {
            completionCallback.onCompletion(success, failureDetails, userInfo);
        }
    }

    /**
     * Error listener for Volley requests.
     */
    static class TmxMemberVolleyErrorListener implements Response.ErrorListener {
        private static final String TAG = "TmxAccountDetailsVolleyRequest$TmxMemberVolleyErrorListener";

        /**
         * Holds the callback that receives the failure; the context and backend are stored
         * alongside it.
         */
        TmxMemberVolleyErrorListener(Context ctx, TMLoginApi.BackendName backendName, UserInfoManager.UserInfoCompletionCallback completionCallback) {
            mContext = ctx;
            mBackendName = backendName;
            mCompletion = completionCallback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A null error still reaches the callback, with a fixed message in place of details.
            if (null == error) {
                onCompleted(mCompletion, false, "Empty error message", null);
                return;
            }

            NetworkResponse networkResponse = error.networkResponse;
            // When the server answered, its body is the failure text, decoded with the platform
            // default charset; without a response (for example a timeout or no connection) the
            // error's own toString is used.
            if (null != networkResponse && null != networkResponse.data) {
                String errorBody = new String(networkResponse.data);
                Log.d(TAG, errorBody);
                onCompleted(mCompletion, false, errorBody, null);
            } else {
                onCompleted(mCompletion, false, error.toString(), null);
            }
        }

        Context mContext;
        TMLoginApi.BackendName mBackendName;
        UserInfoManager.UserInfoCompletionCallback mCompletion;
    }

    /**
     * Response listener for Volley requests.
     */
    static class TmxMemberVolleyResponseListener implements Response.Listener<String> {
        private static final String TAG = "TmxAccountDetailsVolleyRequest$TmxMemberVolleyResponseListener";

        /**
         * The backend given here must match the one the request was built for, since it picks
         * which section of the response is read.
         */
        TmxMemberVolleyResponseListener(Context ctx, TMLoginApi.BackendName backendName, UserInfoManager.UserInfoCompletionCallback completionCallback) {
            mContext = ctx;
            mBackendName = backendName;
            mCompletion = completionCallback;
        }

        @Override
        public void onResponse(String response) {
            Log.d("FederatedLoginAPI", "account details host RESPONSE (TmxAccountDetailsVolleyRequest):" + response);
            // Null or empty bodies fail before any parsing is attempted.
            if (TextUtils.isEmpty(response)) {
                onCompleted(mCompletion, false, "Empty Response", null);
                return;
            }

            final TmxAccountDetailsResponseBody rspBody = TmxAccountDetailsResponseBody.fromJson(response);
            // A null parse result is reported as a deserialization failure.
            if (null == rspBody) {
                Log.d(TAG, "failed to deserialize json object");
                onCompleted(mCompletion, false, "Failed to deserialize member object", null);
                return;
            }

            // Only ARCHTICS and HOST are handled; for any other backend value the method returns
            // without calling the callback.
            if (TMLoginApi.BackendName.ARCHTICS == mBackendName) {
                TmxAccountDetailsResponseBody.TmxArchticsMemberInfo memberInfo = rspBody.getArchticsMemberInfo();
                if (null == memberInfo) {
                    Log.d(TAG, "Null or empty archtics member info response.");
                    onCompleted(mCompletion, false, "Null or empty archtics member info response", null);
                    return;
                }

                Log.d(TAG, "ArchticsMemberID is set to:" + memberInfo.mArchticsMemberId);
                // The member id is stored before the file write, so it stays updated even when
                // saving fails and the callback reports false.
                UserInfoManager.getInstance(mContext).setMemberId(memberInfo.mArchticsMemberId);

                // serialize for later
                final TmxLoginSdkDataStore<TmxAccountDetailsResponseBody.TmxArchticsMemberInfo> sdkDataStorage = new TmxLoginSdkDataStore<>(mContext);
                // Each backend writes its own file name, so the ARCHTICS and HOST copies are kept
                // side by side.
                boolean success = sdkDataStorage.storeLatestDataToLocalFile(memberInfo, "archtics_member_info.ser");
                if (!success) {
                    Log.d(TAG, "Failed to serialize archtics member info object.");
                    onCompleted(mCompletion, false, "Failed to serialize archtics member info object", null);
                } else {
                    UserInfoManager.MemberInfo newMemberInfo = new UserInfoManager.MemberInfo(memberInfo);
                    onCompleted(mCompletion, true, "", newMemberInfo);
                }
            } else if (TMLoginApi.BackendName.HOST == mBackendName) {
                final TmxAccountDetailsResponseBody.TmxHostMemberInfo memberInfo = rspBody.getHostMemberInfo();
                if (null == memberInfo) {
                    Log.d(TAG, "Null or empty host member info response.");
                    onCompleted(mCompletion, false, "Null or empty host member info response", null);
                    return;
                }

                // add the hmacid from the token manager to the object.
                memberInfo.setHmacId(TokenManager.getInstance(mContext).getHmacId());
                // serialize for later
                TmxLoginSdkDataStore<TmxAccountDetailsResponseBody.TmxHostMemberInfo> sdkDataStorage = new TmxLoginSdkDataStore<>(mContext);
                boolean success = sdkDataStorage.storeLatestDataToLocalFile(memberInfo, "host_member_info.ser");
                if (!success) {
                    Log.d(TAG, "Failed to serialize host member info object.");
                    onCompleted(mCompletion, false, "Failed to serialize host member info object", null);
                } else {
                    UserInfoManager.MemberInfo newMemberInfo = new UserInfoManager.MemberInfo(memberInfo);
                    onCompleted(mCompletion, true, "", newMemberInfo);
                }
            }
        }

        Context mContext;
        TMLoginApi.BackendName mBackendName;
        UserInfoManager.UserInfoCompletionCallback mCompletion;
    }
}
