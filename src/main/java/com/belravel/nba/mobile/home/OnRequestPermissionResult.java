package com.belravel.nba.mobile.home;

import android.app.Activity;

/**
 * Takes the permission results of the home screens.
 */
public interface OnRequestPermissionResult
{
    /**
     * The usual permission result arguments, plus the activity that received them.
     */
    void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
