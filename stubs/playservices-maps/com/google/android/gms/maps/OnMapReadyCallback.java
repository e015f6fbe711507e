// Stand-in for Google Play services maps (com.google.android.gms.maps), which no registry serves: the members that the app and android-maps-utils call.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
