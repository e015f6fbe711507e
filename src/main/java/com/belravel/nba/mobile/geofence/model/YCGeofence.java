/*
 * Represents one named geofence made of circular regions parsed from XML. It tests a location
 * against those regions and converts them to Google Play services geofences. Identity is the id
 * alone, which lets GeofenceConfig's entered set and maps treat separately parsed copies as one
 * fence.
 */
package com.belravel.nba.mobile.geofence.model;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YCGeofence implements Serializable {
    public String id;
    public String name;

    public ArrayList<CircularRegion> regions;

    public YCGeofence(Node node) {
        id = node.getTextForChild("ID");
        name = node.getTextForChild("Name");
        // Pre-sized to the number of CircularRegion children; regions keep document order.
        regions = new ArrayList<>(node.countChildrenWithName("CircularRegion"));

        if (node.hasChildWithName("CircularRegion")) {
            List<Node> circleNodeList = node.getChildrenWithName("CircularRegion");
            for (Node childNode : circleNodeList) {
                regions.add(new CircularRegion(childNode));
            }
        }
    }

    /**
     * True as soon as any region contains the location; with no regions the result is false.
     */
    public boolean contains(Location userLocation) {
        if (regions == null || regions.size() == 0) {
            return false;
        }

        for (CircularRegion region : regions) {
            DLog.v("GEOFENCE", "Checking region with lat: " + region.latitude + " lon: " + region.longitude + " radius: " + region.radius);
            if (region.contains(userLocation)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds one Android geofence per region and uses the region id as request id, so events
     * resolve back through GeofenceConfig.getGeofenceForRegionId. Every region gets the same
     * duration, both enter and exit transitions, and the two-minute responsiveness.
     */
    public List<Geofence> toAndroidGeofences(long duration) {

        List<Geofence> regionList = new ArrayList<>();

        for (CircularRegion yincamRegion : regions) {
            Geofence.Builder regionBuilder = new Geofence.Builder()
                    .setCircularRegion(yincamRegion.latitude, yincamRegion.longitude, yincamRegion.radius)
                    .setExpirationDuration(duration) // expire them on end
                    .setNotificationResponsiveness(GeofenceConfig.GEOFENCE_NOTIFICATION_RESPONSE_TIME)
                    .setRequestId(yincamRegion.id)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);

            regionList.add(regionBuilder.build());
        }

        return regionList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YCGeofence that = (YCGeofence) o;

        // Compares ids only, ignoring name and regions; two null ids count as equal.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("YCGeofence{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
