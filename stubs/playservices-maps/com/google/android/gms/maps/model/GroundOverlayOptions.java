// Stand-in for Google Play services Maps: the members that android-maps-utils calls.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLng location;
    float width, height;
    LatLngBounds bounds;
    float zIndex;
    boolean visible = true;

    public GroundOverlayOptions image(BitmapDescriptor image) { this.image = image; return this; }
    public GroundOverlayOptions position(LatLng location, float width, float height) { this.location = location; this.width = width; this.height = height; return this; }
    /**
     * Accepts a second placement, while the library throws IllegalStateException once position or
     * positionFromBounds has already been used.
     */
    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) { this.bounds = bounds; this.location = bounds.getCenter(); return this; }
    public GroundOverlayOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public GroundOverlayOptions visible(boolean visible) { this.visible = visible; return this; }
    public LatLng getLocation() { return location; }
    public LatLngBounds getBounds() { return bounds; }
    public float getZIndex() { return zIndex; }
    public boolean isVisible() { return visible; }
}
