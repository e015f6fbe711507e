/*
 * Onboarding page action that opens the page's configured url through YCUrlResolver in the
 * activity it was built for, then lets the onboarding flow continue.
 */
package com.belravel.nba.mobile.onboarding;

import android.app.Activity;
import android.util.Log;

import com.belravel.common.android.onboarding.Action0;
import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.onboarding.OnboardingPageAction;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.lang.ref.WeakReference;

class OpenUrlAction implements OnboardingPageAction {
        private static final String TAG = OpenUrlAction.class.getSimpleName();
        private OnboardingPage page;
        private WeakReference<Activity> mContext;

        public OpenUrlAction(Activity activity, OnboardingPage page) {
            this.page = page;
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void call(Action0 callback) {
            Log.v(TAG, "Url: " + page.url);
            // The url is resolved only when the page, a non-empty url and a still-live activity
            // are all present; otherwise nothing opens.
            if (page != null && page.url != null && !page.url.isEmpty() && mContext != null && mContext.get() != null) {
                YCUrlResolver.get().resolveUrl(new YCUrl(page.url), mContext.get());
            }
            // The callback runs in every case, and since this action is no
            // LocationPermissionRequestor, OnboardingActivity advances even when no url was
            // opened.
            callback.call();
        }
    }
