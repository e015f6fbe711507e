/*
 * Supplies the device location to the web-view activity by listening to the network and GPS
 * providers and falling back to their last known fixes. The constructor either requests updates
 * from whichever of the two providers exist or asks the activity for permission. The first update
 * is stored in lastLocation and unregisters the listener. getLocation prefers that stored update,
 * then the GPS fix, then the network fix, and also stops updates once it has a result. A lifecycle
 * callback removes any updates still registered when the owning activity is destroyed.
 */
package com.zenritor.android.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenritor.android.activities.ExperienceWebViewActivity;

public class LocationModule implements LocationListener {

    Context context;
    private ExperienceWebViewActivity activity;
    LocationManager locationManager;
    private Location lastLocation;

    public LocationModule(Context context) {
        this.context = context;
        // The context must be an ExperienceWebViewActivity; any other type fails this cast.
        this.activity = (ExperienceWebViewActivity)context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (activity.hasLocationPermission()) {
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                // Zero minimum time and distance ask for updates as often as the provider sends
                // them, but onLocationChanged unregisters after the first one.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            // Updates still pending when the activity is destroyed are removed then.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle b) { }
                @Override public void onActivityStarted(Activity a) { }
                @Override public void onActivityResumed(Activity a) { }
                @Override public void onActivityPaused(Activity a) { }
                @Override public void onActivityStopped(Activity a) { }
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        locationManager.removeUpdates(LocationModule.this);
                        a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
        else{
            // No updates are requested here, even if permission is granted later; getLocation can
            // still return last known fixes once permission exists.
            activity.requestLocationPermission();
        }
    }

    public Location getLocation() {
        Location bestLocation = null;
        if ( activity.hasLocationPermission() ) {
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // A received update wins over both stored fixes. Example: with no update yet, a null
            // GPS fix and a non-null network fix, the network fix is returned.
            bestLocation = lastLocation != null ? lastLocation : gpsLocation == null ? networkLocation : gpsLocation;
            if (bestLocation != null) {
                // Stops listening once any location is known. Later calls then rely on
                // lastLocation or the providers' stored fixes.
                locationManager.removeUpdates(this);
            }
        }
        return bestLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before the permission check, so the value is kept even when permission is missing
        // and updates are not removed.
        lastLocation = location;
        if ( activity.hasLocationPermission() ) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderEnabled(String s) { }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) { }

    @Override
    public void onProviderDisabled(String s) { }
}
