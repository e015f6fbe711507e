/*
 * Models one circle of a geofence read from a parsed XML node. It tests whether a device location
 * falls inside the circle after allowing for the location's reported accuracy.
 */
package com.belravel.nba.mobile.geofence.model;

import android.location.Location;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class CircularRegion implements Serializable {

    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public float radius = 0.0f;
    public String id;

    /**
     * Reads Center/Latitude and Center/Longitude as floats and widens them to double, then reads
     * Radius and ID from this node, passing 0 as the default for each number.
     */
    public CircularRegion(Node node) {
        Node centerNode = node.getChildWithName("Center");
        latitude = centerNode.getFloatChildWithName("Latitude", 0f);
        longitude = centerNode.getFloatChildWithName("Longitude", 0f);
        radius = node.getFloatChildWithName("Radius", 0f);
        id = node.getTextForChild("ID");
    }

    public boolean contains(Location userLocation) {
        float[] result = new float[2];
        // distanceBetween writes the distance in metres into result[0]; the bearing slot is never
        // read.
        android.location.Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), latitude, longitude, result);

        float distMinusAccuracy = result[0] - userLocation.getAccuracy();
        // Example: a point 150 m away with 30 m accuracy gives 90, so it counts as inside a 100 m
        // radius. Only this value decides the result; the other two comparisons are only logged.
        float distMinusAccuracyDouble = result[0] - userLocation.getAccuracy() * 2;

        DLog.v("GEOFENCE",  "Distance = " + result[0] + (result[0] < radius ? " less than" : " more than")   + " radius: " + radius);
        DLog.v("GEOFENCE",  "Distance - accuracy = " + distMinusAccuracy + (distMinusAccuracy < radius ? " less than" : " more than")  + " radius: " +  radius);
        DLog.v("GEOFENCE",  "Distance - accuracy*2 = " + distMinusAccuracyDouble + (distMinusAccuracyDouble < radius ? " less than" : " more than")  + " radius: " + radius);

        // Inside if the distance minus twice the accuracy is within the radius.
        return distMinusAccuracyDouble < radius;
    }
}
