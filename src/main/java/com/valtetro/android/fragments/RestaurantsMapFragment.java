/*
 * Shows restaurants as pins on a Google map and reports which restaurant the user taps to a
 * listener. The restaurant list and the map can arrive in either order: setRestaurants stores the
 * list, and onMapReady draws it if the list came first. Each marker's title holds the restaurant
 * id as text and its snippet holds the image URL; the click handlers read both back. The selected
 * pin gets a black icon and all others a white one, with icons drawn through the marker image
 * loader. onDestroyView clears the ready flag, so a new view waits for a fresh map callback.
 */
package com.valtetro.android.fragments;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.valtetro.android.IRestaurantsPresenter;
import com.valtetro.android.R;
import com.valtetro.android.data.Counter;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.MapMarkerImageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A fragment containing a map with the restaurants markers.
 * <p/>
 * Use this fragment to access the Google Maps interface.
 */
public class RestaurantsMapFragment extends MapFragment implements
		IRestaurantsPresenter, OnMapReadyCallback {

	/**
	 * Guards setRestaurants from drawing before mMap has been assigned.
	 */
	private boolean                            mMapReady                   = false;
	/**
	 * Keeps the camera from jumping to the user's location more than once per view; onViewCreated
	 * resets it.
	 */
	private boolean                            movedToCurrentLocation      = false;
	private ArrayList<Counter>                 mRestaurants                = null;
	private GoogleMap                          mMap;
	private Marker                             mSelectedMarker;
	private MapMarkerImageLoader               mapMarkerImageLoader;
	/**
	 * Never null, because the setter swaps null for dummyListener, so callbacks need no null
	 * checks.
	 */
	private OnRestaurantSelectedListener   mOnRestaurantSelectedListener
			    = dummyListener;
	private static final OnRestaurantSelectedListener dummyListener = new
			                                                                OnRestaurantSelectedListener() {
				@Override public void onRestaurantSelected (long restaurantId) { }

				@Override public void onNothingSelected () { }
			};

	public RestaurantsMapFragment() { /* Required empty public constructor */ }


	@Override
	public void onViewCreated (View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// onMapReady is called later, once the map exists.
		getMapAsync(this);
		movedToCurrentLocation = false;
		// The loader is created for each view and released in onDestroyView.
		MImageLoader.CircleTransformation ct = new MImageLoader.CircleTransformation();
		mapMarkerImageLoader = new MapMarkerImageLoader(getActivity(),
				Arrays.asList(new Transformation[]{ct}));
	}

	@Override
	public void onDestroyView () {
		mMapReady = false;
		mSelectedMarker = null;
		mapMarkerImageLoader.onDestroyView();
		if ( mMap != null ) mMap.clear();
		super.onDestroyView();
	}

	@Override
	public void setRestaurants (ArrayList<Counter> restaurants) {
		mRestaurants = restaurants;
		// Otherwise the stored list is drawn when onMapReady runs.
		if ( mMapReady ) placeMarkersForRestaurantsAndMoveCamera(mRestaurants);
	}

	@Override
	public void onMapReady (GoogleMap googleMap) {
		mMapReady = true;
		mMap = googleMap;
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		boolean enabled = true;
		// Before Android M, location permissions are granted at install, so the location layer
		// stays enabled.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			int fineL = ActivityCompat.checkSelfPermission(getContext(),
					android.Manifest.permission.ACCESS_FINE_LOCATION);
			int crsL = ActivityCompat.checkSelfPermission(getContext(),
					android.Manifest.permission.ACCESS_COARSE_LOCATION);
			// The location layer is turned off only when both fine and coarse location are denied.
			if ( fineL != PackageManager.PERMISSION_GRANTED &&
					     crsL != PackageManager.PERMISSION_GRANTED ) {
				enabled = false;
			}
			mMap.setMyLocationEnabled(enabled);
		} else mMap.setMyLocationEnabled(enabled);

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick (Marker marker) {
				final Marker previousMarker = mSelectedMarker;
				// Tapping the already selected marker skips the icon swap and the listener, but
				// the camera still animates below.
				if ( !marker.equals(previousMarker) ) {
					mSelectedMarker = marker;
					if ( previousMarker != null ) {
						mapMarkerImageLoader.setupMarkerIcon(previousMarker, previousMarker
								.getSnippet(), R.drawable.ic_pin_white);
					}

					mapMarkerImageLoader.setupMarkerIcon(mSelectedMarker,
							mSelectedMarker.getSnippet(), R.drawable.ic_pin_black);
					// The title was set from Long.toString of the restaurant id when the marker
					// was added.
					mOnRestaurantSelectedListener.onRestaurantSelected(
							Long.valueOf(marker.getTitle()));
				}
				CameraPosition cp = mMap.getCameraPosition();
				// The camera centres on the marker and zooms to 16 if the current zoom is below
				// 13; for example, zoom 11 becomes 16 and zoom 14 stays 14. Tilt and bearing are
				// kept.
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new
						                                                         CameraPosition(mSelectedMarker
						                                                                                .getPosition(),
						cp.zoom < 13 ? 16 : cp.zoom, cp.tilt, cp.bearing)));
				// Returning true consumes the click, so the map's default marker handling does not
				// run.
				return true;
			}
		});
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick (LatLng latLng) {
				if ( mSelectedMarker != null ) {
					Marker previousMarker = mSelectedMarker;
					mSelectedMarker = null;
					mapMarkerImageLoader.setupMarkerIcon(previousMarker, previousMarker
							.getSnippet(), R.drawable.ic_pin_white);
				}
				// Fires on every map tap, even when nothing was selected.
				mOnRestaurantSelectedListener.onNothingSelected();
			}
		});
		// Draws a list that arrived before the map was ready.
		if ( mRestaurants != null ) placeMarkersForRestaurantsAndMoveCamera(mRestaurants);
	}

	private void moveToCurrentLocation (Location currentLocation) {
		// The current location may not be known yet
		if ( !movedToCurrentLocation && mMap != null && currentLocation != null ) {
			LatLng curr = new LatLng(currentLocation.getLatitude(),
					currentLocation.getLongitude());
			// Zoom level 11 around the user's position.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curr, 11));
			movedToCurrentLocation = true;
		}
	}

	private void placeMarkersForRestaurantsAndMoveCamera (ArrayList<Counter> restaurants) {
		// Old markers, their icon targets and the selection are discarded before redrawing;
		// mSelectedMarker would otherwise refer to a removed marker.
		mapMarkerImageLoader.clearTargets();
		mMap.clear();
		mSelectedMarker = null;

		LatLngBounds.Builder builder = LatLngBounds.builder();
		if ( restaurants == null || restaurants.isEmpty() ) {
			// With no restaurants, the camera falls back to the user's location; getMyLocation may
			// return null, which moveToCurrentLocation ignores.
			if ( mMap.isMyLocationEnabled() ) moveToCurrentLocation(mMap.getMyLocation());
		} else {
			boolean hasPositions = false;
			Marker m;
			LatLng target;
			for ( Counter r : restaurants ) {
				// A latitude or longitude of exactly zero counts as no position, and that
				// restaurant gets no marker.
				if ( r.getCampus_info().getLatitude() == 0 ||
						     r.getCampus_info().getLongitude() == 0 ) {
					continue;
				}
				hasPositions = true;
				target = new LatLng(r.getCampus_info().getLatitude(), r.getCampus_info()
						.getLongitude());
				m = mMap.addMarker(new MarkerOptions()
						.position(target)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_pin_white))
						.snippet(r.getImage_url())
						.title(Long.toString(r.getId())));
				mapMarkerImageLoader.setupMarkerIcon(m, r.getImage_url(), R.drawable
						.ic_pin_white);
				builder.include(target);
			}
			// Building bounds from no points would fail, so the camera moves only if at least one
			// marker was placed.
			if ( hasPositions ) {
				// Padding is the marker image size plus the horizontal margin in pixels, so pins
				// at the edge of the bounds stay fully visible.
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getResources
						().getDimensionPixelSize(R.dimen.restaurant_marker_image_size) + getResources
						().getDimensionPixelOffset(R.dimen.activity_horizontal_margin)));
			}
		}
	}

	public void setOnRestaurantSelectedListener (OnRestaurantSelectedListener mOnRestaurantSelectedListener) {
		if ( mOnRestaurantSelectedListener == null ) this.mOnRestaurantSelectedListener = dummyListener;
		else this.mOnRestaurantSelectedListener = mOnRestaurantSelectedListener;
	}

	/**
	 * Receives the id parsed from a tapped marker's title, or onNothingSelected when the map
	 * itself is tapped.
	 */
	public interface OnRestaurantSelectedListener {
		void onRestaurantSelected (long restaurantId);

		void onNothingSelected ();
	}

}
