/*
 * Event carrying an enable flag and a geofence state, both set once at construction.
 */
package com.belravel.common.android.location.events;

public class GeofenceStateChangeEvent {

    public boolean enable;
    public YCGeofenceState state;

    public GeofenceStateChangeEvent(boolean enable, YCGeofenceState state) {
        this.enable = enable;
        this.state = state;
    }

}
