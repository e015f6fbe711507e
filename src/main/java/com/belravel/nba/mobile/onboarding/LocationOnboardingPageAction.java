/*
 * Handles the location onboarding page. It initializes location state, records the pre-API-23
 * opt-in, and flags a pending permission request when fine location is not yet granted.
 * OnboardingActivity reads that flag after the callback to decide whether to wait. The granted and
 * denied methods set the LOCATION custom setting and reuse the stored callback, so they need
 * call() to have run first.
 */
package com.belravel.nba.mobile.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.belravel.common.android.onboarding.Action0;
import com.belravel.common.android.onboarding.OnboardingConfig;
import com.belravel.common.android.onboarding.OnboardingPageAction;
import com.belravel.nba.mobile.settings.application.CustomSettingsManager;
import com.belravel.nba.mobile.util.config.Config;

import java.lang.ref.WeakReference;

public class LocationOnboardingPageAction implements OnboardingPageAction, LocationPermissionRequestor {

    /**
     * Protected so subclasses can reach the activity; weak so a finished activity can be
     * collected, after which call() does nothing and never invokes the callback.
     */
    protected WeakReference<Activity> activity;
    private Action0 callback;
    private boolean locationPermissionRequested = false;

    public LocationOnboardingPageAction(@NonNull Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void call(@NonNull Action0 callback) {
        // Cleared at the start of every call, so a flag left by an earlier tap does not survive
        // once permission has been granted.
        locationPermissionRequested = false;
        this.callback = callback;
        if (activity != null && activity.get() != null) {
            // Unlike the beacon and Gimbal actions, an already granted permission leaves the
            // LOCATION custom setting unchanged here.
            if (ActivityCompat.checkSelfPermission(activity.get(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // User already has fine-location permission
                Config.initializeLocationState(activity.get());
            } else {
                // User did not already have permission.
                Config.initializeLocationState(activity.get());
                locationPermissionRequested = true;
            }

            // The opt-in is stored as true in both branches; DefaultOnboardingSettingsChecker
            // reads it on devices below API 23.
            OnboardingConfig.preSDK23OptInLocation(activity.get(), true);

            callback.call();
        }
    }

    @Override
    public boolean locationPermissionRequested() {
        return locationPermissionRequested;
    }

    @Override
    public void locationPermissionGranted() {
        CustomSettingsManager.enable("LOCATION");
        callback.call();
    }

    @Override
    public void locationPermissionDenied() {
        CustomSettingsManager.disable("LOCATION");
        callback.call();
    }
}
