package com.valtetro.android.rest;

import android.app.Activity;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

/**
 * RestCallback base class that takes rquestor's activity into account so that
 * any failure or success callbacks received after that activity finishes are
 * ignored.
 */
public abstract class ActivityStateAwareRestCallback<T> extends RestCallback<T> {
    /**
     * A weak reference so a pending call does not keep a finished activity alive.
     */
    private final WeakReference<Activity> activity;

    public ActivityStateAwareRestCallback(Activity requestorActivity) {
        activity = new WeakReference<>(requestorActivity);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Activity currentActivity = activity.get();
        // Cancelled calls are dropped as well, so a cancel is never reported as a failure.
        if (!call.isCanceled() && currentActivity != null && !currentActivity.isFinishing()) {
            super.onFailure(call, t);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Activity currentActivity = activity.get();
        // The cancel state is not checked here. Responses are ignored only when the activity is
        // gone or finishing.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            super.onResponse(call, response);
        }
    }
}
