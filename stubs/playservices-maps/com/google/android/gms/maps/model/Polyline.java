// Stand-in for Google Play services Maps: the members that android-maps-utils calls.
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions options;
    private boolean removed;

    public Polyline(PolylineOptions options) { this.options = options; }
    public void setClickable(boolean c) { options.clickable = c; }
    public void setVisible(boolean v) { options.visible = v; }
    public boolean isVisible() { return options.visible && !removed; }
    public void setZIndex(float z) { options.zIndex = z; }
    /**
     * Only sets a flag; the real one takes the line off its map.
     */
    public void remove() { removed = true; }
}
