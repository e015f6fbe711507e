// Stand-in for Google Play services Maps: the members that android-maps-utils calls.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final GroundOverlayOptions options;
    private boolean removed;

    public GroundOverlay(GroundOverlayOptions options) { this.options = options; }
    public LatLng getPosition() { return options.location; }
    /**
     * Null when placed with position(), while the library returns bounds it works out from the
     * size.
     */
    public LatLngBounds getBounds() { return options.bounds; }
    public void setVisible(boolean visible) { options.visible = visible; }
    public boolean isVisible() { return options.visible && !removed; }
    public void setZIndex(float zIndex) { options.zIndex = zIndex; }
    public float getZIndex() { return options.zIndex; }
    public void remove() { removed = true; }
}
