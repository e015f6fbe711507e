/*
 * Shows the pickup counter on a map and, once the user's position is known, fits the camera around
 * both points; it also offers a hand-off to an external navigation app and a back button. onCreate
 * reads the counter from AppUtil's shared extra data, requests the map asynchronously and looks up
 * the user's location. The map-ready callback and gotLocation both call trySetupBounds, which acts
 * only when both googleMap and userLocation are set, so either may arrive first. Action bar
 * colours come from the session's ColorConfigurator.
 */
package com.valtetro.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.configuration.ColorConfigurator;
import com.valtetro.android.data.Counter;
import com.valtetro.android.util.MyLocation;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.MapMarkerImageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Transformation;

import java.util.Arrays;
import java.util.Locale;

public class OrderConfirmationMapActivity extends BaseActivity implements MyLocation.LocationResult {

    //region fields
    private LatLng userLocation;
    /**
     * Null until onMapReady runs and again after onDestroy; trySetupBounds treats null as "map not
     * ready".
     */
    private GoogleMap googleMap;
    private MapFragment mapFragment;
    private Counter restaurant;
    private LatLng restaurantLocation;
    /**
     * Loads the counter image into the map marker through a circle transformation; it is released
     * in onDestroy.
     */
    private MapMarkerImageLoader mMapMarkerImageLoader;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation_map);

        //lock portrait orientation only below Android 8.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initActionBar();

        // get location
        MyLocation myLocation = new MyLocation(this, this);
        // A cached fix is used at once; without one, location services are started and the result
        // arrives later through gotLocation.
        Location loc = myLocation.getLastKnownLocation();
        if(loc != null){
            userLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
        } else {
            myLocation.initLocationServices();
        }

        mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map_view);

        // onMapReady reads restaurantLocation, restaurant and mMapMarkerImageLoader, so all three
        // must be assigned before the callback runs.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                OrderConfirmationMapActivity.this.googleMap = googleMap;

                // Top padding is a third of the marker size (a 60 px marker gives 20 px) and
                // bottom padding is the action bar height; the camera fit in trySetupBounds uses
                // only the area inside this padding.
                int topPadding = getResources().getDimensionPixelOffset(R.dimen.restaurant_marker_size);
                int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.ab_default_height);
                googleMap.setPadding(0, topPadding / 3, 0, bottomPadding);

                // The marker starts with the white pin resource; setupMarkerIcon then receives the
                // marker, the counter image URL and the same pin resource.
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(restaurantLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_white)));

                mMapMarkerImageLoader.setupMarkerIcon(marker, restaurant.getImage_url(), R.drawable.ic_pin_white);

                // Frames the camera only if the user's location is already known; otherwise
                // gotLocation makes this call later.
                trySetupBounds();
            }
        });

        // A null or missing counter here would fail on the next line, where its campus coordinates
        // are read.
        restaurant = (Counter)AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);

        restaurantLocation = new LatLng(restaurant.getCampus_info().getLatitude(),
                restaurant.getCampus_info().getLongitude());

        MImageLoader.CircleTransformation circleTransformation = new MImageLoader.CircleTransformation();
        mMapMarkerImageLoader = new MapMarkerImageLoader(OrderConfirmationMapActivity.this, Arrays.asList((Transformation)circleTransformation));

        findViewById(R.id.order_pickup_navigate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Locale.US keeps a dot as the decimal separator, so 40.5 is never written as 40,5
                // on devices that use a comma.
                Uri navigationAppUri =
                        Uri.parse(String.format(Locale.US,
                                getString(R.string.navigation_app_uri_pattern),
                                restaurant.getCampus_info().getLatitude(),
                                restaurant.getCampus_info().getLongitude()));

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationAppUri);
                // Limits the intent to one navigation package; resolveActivity returns null when
                // that app is not installed, and a toast is shown instead.
                mapIntent.setPackage(getString(R.string.navigation_app_package));

                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    Toast.makeText(OrderConfirmationMapActivity.this,
                            R.string.cannot_open_external_navigation_message,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        View btnBack = findViewById(R.id.order_pickup_back);
        // The back button is looked up with a null check because this layout may not contain it.
        if(btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderConfirmationMapActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userLocation = null;
        googleMap = null;

        // Releases the image loader's pending work for the marker.
        mMapMarkerImageLoader.onDestroyView();
    }

    @Override
    public void gotLocation(Location location){
        // A null result is ignored, so the camera keeps waiting for a real fix.
        if(location!=null){
            userLocation = new LatLng(location.getLatitude(), location.getLongitude());
            trySetupBounds();
        }
    }

    private void trySetupBounds() {
        if (userLocation != null && googleMap != null) {

            // newLatLngBounds with only a padding value needs a laid-out map view; before layout
            // nothing is done.
            if(ViewCompat.isLaidOut(mapFragment.getView())) {

                final int restaurantMarkerSize = getResources().getDimensionPixelOffset(R.dimen.restaurant_marker_size);

                LatLngBounds bounds = LatLngBounds.builder()
                        .include(userLocation)
                        .include(restaurantLocation)
                        .build();

                // The marker size is used as padding in pixels around the bounds, so both pins sit
                // fully inside the view.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, restaurantMarkerSize));

                // The user's pin is added each time this branch runs.
                googleMap.addMarker(new MarkerOptions()
                        .position(userLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup_my_location)));
            }
        }
    }

    /**
     * Connection results are not used on this screen.
     */
    @Override
    public void onServiceConnectionFinished(boolean isConnected) {

    }

    //region implementation for Action bar
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(toolbar);
        // Custom view display is enabled and the home icon hidden so the toolbar's own title label
        // is used.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().show();

        // The login button is hidden and the title label shown with the order confirmation text.
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
        TextView textTitle = (TextView) findViewById(R.id.label_title);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(R.string.title_order_confirmation);

        // The root view takes the configured action bar colour.
        View view = findViewById(R.id.main_root);
        view.setBackgroundColor(
                AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getActionBarColor());

        setupActionBarButtonColorsIfTheyExist();
    }

    @Override
    public void setupActionBarButtonColorsIfTheyExist() {
        // The base class tints its buttons first; this override adds the cart icons, the title
        // text and the menu button.
        super.setupActionBarButtonColorsIfTheyExist();

        ColorConfigurator colorConfigurator = AppetizeSession.getInstance(this).getColorConfigurator();

        TextView cartBtn = (TextView) findViewById(R.id.btn_actionbar_cart);
        // The array always has four slots (start, top, end, bottom), with null where no drawable
        // is set, hence the null check.
        Drawable[] drawables = cartBtn.getCompoundDrawables();
        ColorFilter filter = AppUtil.getColorFilterWithColor(colorConfigurator.getGeneral().getCartButtonColor());
        for (Drawable drawable : drawables) {
            if(drawable != null){
                drawable.setColorFilter(filter);
            }
        }

        TextView titleTextView = (TextView) findViewById(R.id.label_title);
        titleTextView.setTextColor(colorConfigurator.getGeneral().getActionBarTextColor());

        // The main menu button is tinted only in the client app build.
        if (AppUtil.isClientApp(this)) {
            final View mainMenuButton = findViewById(R.id.btn_actionbar_menu);
            mainMenuButton.getBackground().setColorFilter(
                    AppUtil.getColorFilterWithColor(colorConfigurator.getGeneral().getCartButtonColor()));
        }
    }
    //endregion
}
