package com.belravel.nba.mobile.home;

import android.app.Activity;

/**
 * Told when the home screen's splash is gone, with the id of the frame the home content is in.
 */
public interface OnSplashGoneInterface
{
    /**
     * containerId is the id of a view inside activity.
     */
    void onSplashGone(Activity activity, int containerId);
}
