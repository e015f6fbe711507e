/*
 * Handles the Gimbal onboarding page. It enables the LOCATION custom setting at once when
 * fine-location permission is held, and otherwise marks a prompt as pending for OnboardingActivity
 * to read after the callback. The granted and denied handlers write that setting and invoke the
 * callback saved by call(), so they depend on call() having run first.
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

public class GimbalOnboardingPageAction
        implements OnboardingPageAction, LocationPermissionRequestor {

    /**
     * Weak reference, so when the activity has been collected call() skips all work, including the
     * callback.
     */
    private WeakReference<Activity> activity;
    private Action0 callback;
    /**
     * Raised only by call() when the permission is missing; nothing on this instance lowers it
     * again.
     */
    private boolean locationPermissionRequested;

    GimbalOnboardingPageAction(@NonNull Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void call(@NonNull Action0 callback) {
        this.callback = callback;
        if (activity != null && activity.get() != null) {
            if (ActivityCompat.checkSelfPermission(activity.get(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Config.initializeLocationState(activity.get());
                CustomSettingsManager.enable("LOCATION");
            } else {
                Config.initializeLocationState(activity.get());
                locationPermissionRequested = true;
            }

            // The callback fires in both branches; OnboardingActivity then checks the flag above
            // to decide whether to wait for the permission result.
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
