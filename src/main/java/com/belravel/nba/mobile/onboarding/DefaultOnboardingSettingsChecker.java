/*
 * Answers whether the user has opted in to an onboarding page's feature, chosen by the page's
 * action type. LOCATION is judged by the fine-location permission or, before API 23, a stored
 * opt-in; PUSH by push registration; GIMBAL by the LOCATION custom setting that the page actions
 * switch. A null type, or any other type, counts as not opted in.
 */
package com.belravel.nba.mobile.onboarding;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.belravel.common.android.onboarding.OnboardingConfig;
import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.onboarding.OnboardingSettingsChecker;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.settings.application.CustomSettingsManager;

import java.lang.ref.WeakReference;

public class DefaultOnboardingSettingsChecker implements OnboardingSettingsChecker {

    public static final String TAG = "DefaultOnboardingSettingsChecker";
    /**
     * Weak so the checker does not keep its context alive; once the context is collected,
     * isLocationEnabled returns false.
     */
    private WeakReference<? extends Context> mContextRef;

    public DefaultOnboardingSettingsChecker(Context context) {
        this.mContextRef = new WeakReference<Context>(context);
    }

    @Override
    public boolean hasOptedIn(OnboardingPage.PageActionType pageActionType) {

        if (pageActionType == null) {
            return false;
        }

        switch (pageActionType) {
            case LOCATION:
                return isLocationEnabled();
            case PUSH:
                return isPushEnabled();
            case GIMBAL:
                // GIMBAL pages read the LOCATION custom setting rather than the permission itself,
                // so the answer follows what enable and disable last stored.
                return isLocationCustomSettingEnabled();
            default:
                return false;
        }
    }

    /**
     * On API < 23 the stored onboarding opt-in is used; on API 23+ the fine-location
     * permission state is checked.
     *
     * @return true if location is enabled, false if not or if the context is gone
     */
    protected boolean isLocationEnabled() {

        boolean isEnabled = false;

        if (mContextRef.get() != null) {
            if (Build.VERSION.SDK_INT < 23) {
                // Before API 23 Android grants permissions at install time, so the opt-in flag
                // that LocationOnboardingPageAction stores is read instead.
                isEnabled = OnboardingConfig.preSDK23IsLocationOptedIn(mContextRef.get());
            }
            else {
                int permissionState = ActivityCompat.checkSelfPermission(mContextRef.get(), Manifest.permission.ACCESS_FINE_LOCATION);
                isEnabled = permissionState == PackageManager.PERMISSION_GRANTED;
            }
        }

        return isEnabled;
    }

    /**
     * Push counts as opted in exactly when BetterC2DMManager reports a registration.
     */
    protected boolean isPushEnabled() {
        return BetterC2DMManager.isRegistered();
    }

    /**
     * Reads the same LOCATION custom setting that the page actions and OnboardingActivity switch
     * with enable and disable, loading it before the isEnabled check.
     */
    private boolean isLocationCustomSettingEnabled() {
        CustomSettingsManager.loadSetting("LOCATION");
        return CustomSettingsManager.isEnabled("LOCATION");
    }
}
