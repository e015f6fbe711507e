// Stand-in for Google Play services maps (com.google.android.gms.maps), which no registry serves: the members that the app and android-maps-utils call.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private float zIndex;
    private boolean removed;

    public Marker(MarkerOptions options) { this.options = options; }
    public LatLng getPosition() { return options.position; }
    public String getTitle() { return options.title; }
    public void setTitle(String title) { options.title = title; }
    public String getSnippet() { return options.snippet; }
    public void setSnippet(String snippet) { options.snippet = snippet; }
    public void setVisible(boolean visible) { options.visible = visible; }
    public boolean isVisible() { return options.visible && !removed; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public void remove() { removed = true; }
}
