// Stand-in for Google Play services Maps: the members that android-maps-utils calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final PolygonOptions options;
    private boolean clickable, removed;

    public Polygon(PolygonOptions options) { this.options = options; }
    public List<LatLng> getPoints() { return options.points; }
    public int getFillColor() { return options.fillColor; }
    public void setClickable(boolean c) { clickable = c; }
    public boolean isClickable() { return clickable; }
    public void setVisible(boolean v) { options.visible = v; }
    public boolean isVisible() { return options.visible && !removed; }
    public void setZIndex(float z) { options.zIndex = z; }
    public void remove() { removed = true; }
}
