/*
 * Each token getter asks TokenManager on every call instead of caching, so a request carries
 * whatever token is stored at that moment.
 */
package com.dranotix.presencesdk.transfer;

import android.content.Context;

import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TokenManager;

/**
 * The signed-in backends' access tokens, which the transfer requests carry.
 */
abstract class TmxTransferPresenterBase {
    final Context mContext;

    TmxTransferPresenterBase(Context context) {
        // Keeping only the application context means the presenter never holds the context it was
        // built with.
        mContext = context.getApplicationContext();
    }

    String getHostAccessToken() {
        return TokenManager.getInstance(mContext).getAccessToken(TMLoginApi.BackendName.HOST);
    }

    String getArchticsAccessToken() {
        return TokenManager.getInstance(mContext).getAccessToken(TMLoginApi.BackendName.ARCHTICS);
    }
}
