/*
 * Callback for a Facebook login outcome: the token, user id and token source, or a failure reason.
 */
package com.valtetro.android.facebook;

public interface FacebookAuthenticationListener {
    void onSuccess(String accessToken, String userId, String tokenSource);

    void onFailure(String failReason);
}
