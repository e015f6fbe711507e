// Stand-in for Google Play services Maps: the map fragment; hands its map over once its view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private MapView mapView;
    private OnMapReadyCallback pending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        if (pending != null) {
            OnMapReadyCallback c = pending;
            pending = null;
            mapView.getMapAsync(c);
        }
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            // Keeps only the latest callback, so an earlier one still waiting is dropped; the
            // library queues them all.
            pending = callback;
        }
    }
}
