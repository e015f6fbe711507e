/*
 * Callbacks through which the login code reports each backend's sign-in steps, token refreshes,
 * sign-out and member updates. Every per-backend callback names the backend it concerns.
 */
package com.dranotix.presencesdk.login;

import android.support.annotation.Nullable;

/**
 * Told of sign-in, sign-out and member changes of the presence SDK's backends.
 */
public interface PresenceLoginListener {
    void onLoginCancelled(TMLoginApi.BackendName backendName);

    void onLoginSuccessful(TMLoginApi.BackendName backendName, String accessToken);

    void onLoginFailed(TMLoginApi.BackendName backendName, String errorMessage);

    void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName);

    void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName);

    void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod);

    void onLogoutSuccessful(TMLoginApi.BackendName backendName);

    void onRefreshTokenFailed(TMLoginApi.BackendName backendName);

    void onTokenRefreshed(TMLoginApi.BackendName backendName, String accessToken);

    /**
     * memberInfo may be null.
     */
    void onMemberUpdated(TMLoginApi.BackendName backendName, @Nullable UserInfoManager.MemberInfo memberInfo);

    /**
     * This callback and the next concern all backends, so neither takes a backend name.
     */
    void onCacheCleared();

    void onLogoutAllSuccessful();
}
