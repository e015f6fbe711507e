// Stand-in for Google Play services maps (com.google.android.gms.maps), which no registry serves: the members that the app and android-maps-utils call.
// A plain renderer: it keeps what is added to it and draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnPolygonClickListener { void onPolygonClick(Polygon polygon); }
    public interface OnPolylineClickListener { void onPolylineClick(Polyline polyline); }

    GoogleMap() {
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) { return new GroundOverlay(options); }
    public Marker addMarker(MarkerOptions options) { return new Marker(options); }
    public Polygon addPolygon(PolygonOptions options) { return new Polygon(options); }
    public Polyline addPolyline(PolylineOptions options) { return new Polyline(options); }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { }
    public void setOnPolygonClickListener(OnPolygonClickListener listener) { }
    public void setOnPolylineClickListener(OnPolylineClickListener listener) { }
}
