/*
 * Runs the onboarding step that enables the LOCATION custom setting when fine-location permission
 * is already held, and otherwise flags that a permission prompt is pending. OnboardingActivity
 * passes a continuation to call() and then reads locationPermissionRequested() to decide whether
 * to advance. The granted and denied methods switch the setting and invoke the callback stored by
 * call(), so call() must run before them.
 */
package com.belravel.nba.mobile.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.belravel.common.android.onboarding.Action0;
import com.belravel.common.android.onboarding.OnboardingPageAction;
import com.belravel.nba.mobile.settings.application.CustomSettingsManager;
import com.belravel.nba.mobile.util.config.Config;

import java.lang.ref.WeakReference;

public class BeaconOnboardingPageAction
        implements OnboardingPageAction, LocationPermissionRequestor {

    /**
     * Held weakly so this action does not keep a finished activity alive; once it has been
     * collected, call() does nothing and never invokes the callback.
     */
    private WeakReference<Activity> activity;
    private Action0 callback;
    /**
     * Set when call() finds the permission missing and never cleared on this instance, so later
     * calls keep reporting a pending request.
     */
    private boolean locationPermissionRequested;

    BeaconOnboardingPageAction(@NonNull Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void call(@NonNull Action0 callback) {
        this.callback = callback;
        if (activity != null && activity.get() != null) {
            if (ActivityCompat.checkSelfPermission(activity.get(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Config.initializeLocationState(activity.get());
                CustomSettingsManager.enable("LOCATION");
            } else {
                Config.initializeLocationState(activity.get());
                locationPermissionRequested = true;
            }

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
