// Stand-in for Google Play services Maps: a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private String title;
    private String snippet;
    private float zIndex;
    private boolean removed;
    private BitmapDescriptor icon;
    private boolean visible = true;

    /**
     * Copies only four options, so visible(false) or a zIndex set in the options is lost, unlike
     * the library.
     */
    public Marker(MarkerOptions o) {
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icon = o.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor d) {
        icon = d;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setSnippet(String s) {
        snippet = s;
    }

    public void setZIndex(float z) {
        zIndex = z;
    }

    public void remove() {
        removed = true;
    }

    public boolean isVisible() {
        return visible && !removed;
    }

    public void setVisible(boolean v) {
        visible = v;
    }
}
