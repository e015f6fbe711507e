/*
 * Wraps a Google Play services location client for one Activity. initLocationServices checks
 * permission and connects. onConnected then checks the device location settings asynchronously
 * and, if they are satisfied, asks for a single high-accuracy fix. Fixes reach the LocationResult
 * callback and a local broadcast with action "get_location". When the settings need user action, a
 * resolution screen may be started, and the host Activity must pass its onActivityResult to this
 * object to finish the flow. The connected flag is the shared state the public queries read.
 */
package com.valtetro.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.valtetro.android.AppUtil;
import com.valtetro.android.LocationServicesActivity;
import com.valtetro.android.SharedPreferencesUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class MyLocation implements LocationListener, GoogleApiClient.ConnectionCallbacks,
                                                       GoogleApiClient.OnConnectionFailedListener {
    private final Activity mContext;
    private final LocalBroadcastManager mBroadcastManager;
    /**
     * The same Intent instance is reused for every broadcast this object sends.
     */
    private final Intent mBroadcast;
    private final LocationResult mLocationResult;
    private final boolean mShowResolutionRequest;
    /**
     * Set true in onConnected and false in disconnect and onConnectionFailed;
     * onConnectionSuspended leaves it unchanged.
     */
    private boolean connected = false;
    private GoogleApiClient mGoogleApiClient;

    public MyLocation(Activity context, LocationResult locationResult) {
        this(context, locationResult, false);
    }

    public MyLocation(Activity context, LocationResult locationResult, boolean showResolutionRequests) {
        mContext = context;
        mBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mBroadcast = new Intent();
        mBroadcast.setAction("get_location");
        mLocationResult = locationResult;
        mShowResolutionRequest = showResolutionRequests;
    }

    private boolean arePermissionsForLocationServicesGranted() {
        // Either the fine or the coarse location permission is enough.
        return (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED)
                ||
               (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                       PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Below API 23 no permission is checked, and the result is just the connected flag.
     */
    public final boolean isLocationServiceAvailable() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            //After API 23 there is an additional permissions check for location services
            if (!arePermissionsForLocationServicesGranted()) {
                return false;
            }
        }
        return connected;
    }

    public final boolean isLocationServiceConnecting() {
        // False when the client was never built, for example when initLocationServices returned
        // early for lack of permission.
        return mGoogleApiClient != null ? mGoogleApiClient.isConnecting() : false;
    }

    /**
     * The outcome arrives later through onConnected or onConnectionFailed. An existing client is
     * reused, so calling this after disconnect reconnects the same client.
     */
    public final void initLocationServices() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            //After API 23 there is an additional permissions check for location services
            if (!arePermissionsForLocationServicesGranted()) {
                return;
            }
        }

        if (connected) {
            return;
        }

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        mGoogleApiClient.connect();
    }

    public Location getLastKnownLocation() {
        // Null when not connected or when the permission check throws SecurityException.
        if (connected && mGoogleApiClient != null) {
            try {
                return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            } catch (SecurityException se) {
                Log.e("Appetize", se.getLocalizedMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    private void sendBroadcast(Location location) {
        if (location != null) {
            mBroadcast.putExtra("location", location);
        }
        mBroadcastManager.sendBroadcast(mBroadcast);
    }

    /**
     * Both this code and 53, used for LocationServicesActivity, are recognised by
     * onActivityResult.
     */
    public static final int RESOLUTION_REQUEST_CODE = 1840;
    public static final int LOCATION_PERMISSION_GRANT_REQUEST_CODE = 43;

    /**
     * The location request is built with setNumUpdates(1), so each request delivers at most one
     * fix here.
     */
    @Override
    public final void onLocationChanged(Location location) {
        if (mLocationResult != null) {
            mLocationResult.gotLocation(location);
        }
        sendBroadcast(location);
    }

    public void disconnect() {
        if (mGoogleApiClient != null) {
            // The client is kept, so initLocationServices can connect it again.
            mGoogleApiClient.disconnect();
            connected = false;
        }
    }

    @Override
    public final void onConnected(@Nullable Bundle bundle) {
        connected = true;

        final LocationRequest locationRequest = buildLocationRequest();

        // Checks whether the device settings can satisfy the request before asking for updates;
        // the answer comes back in the callback below.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Reports success once updates are requested; a SecurityException is only logged
                // and still reports true.
                if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                    try {
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                                locationRequest, MyLocation.this);
                    } catch (SecurityException se) {
                        Log.e("Appetize", se.getLocalizedMessage());
                    }
                    notifyConnectionFinished(true);
                    return;
                }
                if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    if (mShowResolutionRequest) {
                        try {
                            // The custom screen is shown only for the client app while the stored
                            // flag is false. showScreenForLocationServices sets the flag, so later
                            // requests use the system resolution dialog.
                            if (!SharedPreferencesUtil.getSharedPreferencesBoolean(mContext,
                                                                                   "asked_for_location_client_app",
                                                                                   false)
                                    && AppUtil.isClientApp(mContext)) {
                                showScreenForLocationServices();
                            } else {
                                status.startResolutionForResult(mContext, RESOLUTION_REQUEST_CODE);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            notifyConnectionFinished(false);
                        }
                    } else {
                        notifyConnectionFinished(false);
                    }
                } else {
                    // Any other status, such as settings that cannot be changed, reports failure.
                    notifyConnectionFinished(false);
                }
            }
        });
    }

    private void notifyConnectionFinished(boolean result) {
        if (mLocationResult != null) {
            mLocationResult.onServiceConnectionFinished(result);
        }
    }

    private void showScreenForLocationServices() {
        Intent intent = new Intent(mContext, LocationServicesActivity.class);
        mContext.startActivityForResult(intent, 53);
        SharedPreferencesUtil.putSharedPreferencesBoolean(mContext,
                                                          "asked_for_location_client_app",
                                                          true);
    }

    private LocationRequest buildLocationRequest() {
        // One high-accuracy fix, expiring after 30 seconds, with delivery batched for at most 10
        // seconds.
        return LocationRequest.create()
                .setExpirationDuration(30000) //milliseconds
                .setNumUpdates(1)
                .setMaxWaitTime(10000) //milliseconds
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        connected = false;
        notifyConnectionFinished(false);
    }

    /**
     * Returns true when the request code is one of the two resolution codes this class starts, so
     * the caller knows the result was handled. On RESULT_OK it requests updates directly without
     * repeating the settings check.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RESOLUTION_REQUEST_CODE || requestCode == 53) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    try {
                        final LocationRequest locationRequest = buildLocationRequest();
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                                locationRequest, this);
                    } catch (SecurityException se) {
                        Log.e("Appetize", se.getLocalizedMessage());
                    }
                    notifyConnectionFinished(true);
                    break;
                default:
                    notifyConnectionFinished(false);
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * gotLocation receives each delivered fix. onServiceConnectionFinished reports whether
     * location updates were requested.
     */
    public interface LocationResult{
        public void gotLocation(Location location);
        public void onServiceConnectionFinished(boolean result);
    }
}
