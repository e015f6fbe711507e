package com.belravel.nba.mobile.onboarding;

/**
 * An onboarding action that may ask for the location permission; the host activity settles the
 * request through locationPermissionGranted/Denied.
 */
public interface LocationPermissionRequestor
{
    /**
     * Whether this action has asked for the location permission.
     */
    boolean locationPermissionRequested();

    void locationPermissionGranted();

    void locationPermissionDenied();
}
