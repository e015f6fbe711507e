/*
 * Lists venues in a RecyclerView inside a swipe-to-refresh layout. The venues come either from a
 * list already placed in AppUtil's extra store or from a REST call that sends the device's
 * coordinates when they are known. A fetch goes from initScreen or a refresh to the permission
 * check, then to getVenues(), then to MyLocation's callbacks, and finally to getVenues(lat, lon).
 * A successful response is passed to the host's UpdateVenueListListener. The fragment then opens
 * the first venue by itself or shows the list through innerSetItems, which applies an optional
 * VenueFilter. Tapping a row runs processVenueSettings, which picks one of three screens.
 * mUseLocationSettings is set true only by the first load, and it decides both auto-opening by
 * distance and whether the host activity finishes after a venue is opened.
 */
package com.valtetro.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.ClientBeaconManager;
import com.valtetro.android.CountersActivity;
import com.valtetro.android.EventVenueDetailActivity;
import com.valtetro.android.LevelActivity;
import com.valtetro.android.R;
import com.valtetro.android.data.CombineAuthStadium;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.MyLocation;
import com.valtetro.android.widget.MImageLoader;

import java.util.ArrayList;

import retrofit2.Response;

public class VenueFragment extends Fragment implements MyLocation.LocationResult {

    /**
     * Request code sent with the runtime location permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 43;
    /**
     * Argument key; when true, a response that would open its first venue automatically shows the
     * list instead.
     */
    public static final String BLOCK_USING_FIRST_VENUE_ON_THE_LIST = "block_using_first_venue_on_the_list";

    private VenueListAdapter mAdapter;
    private RecyclerView mList;
    /**
     * Unfiltered venues, from the extra store or the latest server response; null until one of
     * them supplies a list.
     */
    private ArrayList<Venue> mVenueList;
    /**
     * List the adapter displays; it is the same instance as mVenueList when no filter is set.
     */
    private ArrayList<Venue> mFilteredVenueList;
    private MyLocation mMyLocation;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Activity mActivity;
    private View mRoot;
    /**
     * True only while the current fetch comes from the initial location-based load; refresh or a
     * missing location clears it.
     */
    private boolean mUseLocationSettings;
    private UpdateVenueListListener mUpdateVenueListListener;
    private boolean mBlockUsingFirstVenueOnList = false;
    private VenueFilter mVenueFilter = null;

    /**
     * Keeps the host as mActivity, and as mUpdateVenueListListener only when it implements the
     * interface; otherwise the listener stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            try {
                mActivity = (Activity) context;
                if (mActivity != null && mActivity instanceof UpdateVenueListListener) {
                    mUpdateVenueListListener = (UpdateVenueListListener) getActivity();
                }
            } catch (ClassCastException e) {
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.venue_fragment, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The venues are read from AppUtil's shared extra store, not from the Bundle; the
            // arguments only gate this read and supply the block flag. Without arguments
            // mVenueList stays null and a fetch follows.
            mVenueList = (ArrayList<Venue>) AppUtil.getIntentExtraData(AppUtil.enDataKey.venues);
            mBlockUsingFirstVenueOnList = arguments.getBoolean(BLOCK_USING_FIRST_VENUE_ON_THE_LIST, false);
        }

        initScreen();

        return mRoot;
    }


    private void initScreen() {
        mList = (RecyclerView) mRoot.findViewById(R.id.venue_list);

        initViews();

        // A network fetch happens only when no list was supplied; a supplied list is shown by
        // initViews.
        if (mVenueList == null) {

            toggleSpinner(View.VISIBLE);
            mUseLocationSettings = true;
            getVenuesWithActualLocationSettings();

        }

    }

    /**
     * Re-runs initViews so the adapter is reattached and the current mVenueList is shown again
     * after returning to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }

    @Override
    public void onDestroyView() {
        // Releases the location client created by getVenues(), if any.
        super.onDestroyView();
        if (mMyLocation != null) {
            mMyLocation.disconnect();
        }
    }

    /**
     * Both fine and coarse location must be granted; either one alone counts as not granted.
     */
    private boolean areLocationServicesPermissionsGranted() {
        int result1 = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        int result2 = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * On API 23 and up, missing permissions trigger a request and no fetch is started here. Older
     * versions grant permissions at install, so they fetch at once.
     */
    private void getVenuesWithActualLocationSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!areLocationServicesPermissionsGranted()) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);

            } else {
                getVenues();
            }
        } else {
            getVenues();
        }
    }

    /**
     * MyLocation is created once and reused, with this fragment as its LocationResult callback;
     * the third argument is true when the app is not the client app. When the service is not yet
     * available, initLocationServices is called, and the fetch continues through gotLocation or
     * onServiceConnectionFinished.
     */
    public void getVenues() {
        if (mMyLocation == null) {

            mMyLocation = new MyLocation(mActivity, this, !AppUtil.isClientApp(getActivity()));
        }
        if (!mMyLocation.isLocationServiceAvailable()) {
            mMyLocation.initLocationServices();
        } else {
            Location lastKnownLocation = mMyLocation.getLastKnownLocation();
            // A null last-known location requests venues without coordinates.
            gotLocation(lastKnownLocation);
        }
    }

    /**
     * A null location also clears mUseLocationSettings, so a multi-venue response is never
     * auto-opened by distance.
     */
    @Override
    public void gotLocation(Location location) {


        if (location != null) {
            double longitude = location.getLongitude();
            getVenues(location.getLatitude(), longitude);
        } else {
            mUseLocationSettings = false;
            getVenues(null, null);
        }

    }

    /**
     * A successful connection does nothing here; a failed one fetches venues without coordinates.
     */
    @Override
    public void onServiceConnectionFinished(boolean isConnected) {
        if (!isConnected) {
            mUseLocationSettings = false;
            getVenues(null, null);
        }
    }


    /**
     * Called from initScreen, onResume and after a response that does not open a venue. It
     * re-registers the refresh listener each time, keeps one adapter for the fragment's life and
     * sets it on the list only when not already attached.
     */
    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag means a refresh never opens a venue by distance; a
                // single-venue response still opens automatically.
                mUseLocationSettings = false;
                getVenuesWithActualLocationSettings();
            }
        });
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setColorSchemeColors(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getGeneral().getActionBarColor());
        if (mAdapter == null) {
            mAdapter = new VenueListAdapter(mActivity, new ArrayList<Venue>());
        }
        if (mList.getAdapter() != mAdapter) {
            mList.setAdapter(mAdapter);
        }

        // A null or empty list leaves whatever items the adapter already holds.
        if (mVenueList != null && mVenueList.size() > 0) {
            innerSetItems(mVenueList);
        }

    }


    public void getVenues(Double latitude, Double longitude) {


        String lon = null;
        String lat = null;
        //Pass latitude and longitude only if both are known
        if (longitude != null && latitude != null) {
            lon = String.valueOf(longitude);
            lat = String.valueOf(latitude);
        }

        // Sends the session's API token with lat and lon, which are both null unless both were
        // given; for example latitude 40.0 with no longitude sends neither.
        RestClient.getVenueApi(mActivity)
                .getVenues(AppetizeSession.getInstance(mActivity).getAppetizeSettings().getAPIToken(), lat, lon)
                .enqueue(new RestCallback<CombineAuthStadium>() {
                    @Override
                    public void failure(String error, boolean showToBeaconMessage) {
                        // On failure the refresh indicator and spinner are stopped and the error
                        // text is shown in a dialog.
                        if (AppetizeSession.getInstance(mActivity).getAppetizeSettings().getAppetizeLogEnabled()) {
                            Log.d("APPETIZE_SDK_LOG", "Get venue list failed.");
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        toggleSpinner(View.GONE);
                        AppUtil.showErrorDialog(error, mActivity);
                    }

                    @Override
                    public void success(CombineAuthStadium result, Response response) {

                        mSwipeRefreshLayout.setRefreshing(false);
                        toggleSpinner(View.GONE);
                        // The response list replaces mVenueList, and the listener receives that
                        // same list object.
                        mVenueList = result.getVenues();
                        mUpdateVenueListListener.onVenueList(mVenueList);

                        if (AppetizeSession.getInstance(mActivity).getAppetizeSettings().getAppetizeLogEnabled()) {
                            if (mVenueList != null && mVenueList.size() > 0) {
                                Log.d("APPETIZE_SDK_LOG", "Parsed " + mVenueList.size() + " Venues");
                            } else {
                                Log.w("APPETIZE_SDK_LOG", "No Venues Parsed");
                            }
                        }
                        // Beacon mode opens EventVenueDetailActivity directly with the first
                        // venue, skipping the open and vendor checks and the saveVenue call that
                        // processVenueSettings performs. isAdded guards both paths because
                        // starting an activity from a detached fragment fails.
                        if (shouldUseFirstVenueOnTheList() && !mBlockUsingFirstVenueOnList) {

                            if (AppetizeSession.getInstance(mActivity).getAppetizeSettings().getBeaconPaymentAtCounterEnabled()
                                    && ClientBeaconManager.getBeaconManager(mActivity).isBeaconSupported()) {

                                if (isAdded()) {
                                    Intent intent = new Intent(mActivity, EventVenueDetailActivity.class);
                                    AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mVenueList.get(0));
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(0, 0);
                                }
                            } else if (isAdded()) {
                                processVenueSettings(mVenueList.get(0));
                            }
                        } else {
                            // Not auto-opening: the list is rebuilt through initViews, which
                            // filters and shows mVenueList.
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            initViews();
                        }
                    }
                });
    }

    /**
     * Null or empty lists never auto-open. A single venue always does. With several venues, the
     * first one opens only when coordinates came from the initial load and its distance is at most
     * 0.2. For example, with two venues, a first distance of "0.15" gives true and "0.3" gives
     * false.
     */
    private boolean shouldUseFirstVenueOnTheList() {
        if (mVenueList == null) {
            return false;
        }

        if (mVenueList.size() < 1) {
            return false;
        }

        if (mVenueList.size() == 1) {
            return true;
        }

        return mUseLocationSettings && shouldUseNearestVenue(mVenueList.get(0));
    }


    /**
     * Distance text that is null or not a number leaves distance null, which yields false.
     */
    private boolean shouldUseNearestVenue(Venue venue) {

        String distanceText = venue.getDistance();

        Double distance = null;
        try {
            distance = Double.parseDouble(distanceText);
        } catch (NumberFormatException nfe) {

        } catch (NullPointerException npe) {

        }

        return distance != null && distance <= 0.2;


    }


    /**
     * Any value other than VISIBLE hides the spinner with GONE, so INVISIBLE is also treated as
     * GONE.
     */
    private void toggleSpinner(int pToggle) {
        ProgressBar spinner = (ProgressBar) mRoot.findViewById(R.id.spinner);

        if (pToggle == View.VISIBLE) {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Holds a reference to whatever list it is given; setItems does not notify, so callers must
     * call notifyDataSetChanged, as innerSetItems does.
     */
    private class VenueListAdapter extends RecyclerView.Adapter<VenueListAdapter.ViewHolder> {

        private final LayoutInflater mInflater;
        private ArrayList<Venue> mVenues;

        public void setItems(ArrayList<Venue> venues) {
            mVenues = venues;
        }

        public VenueListAdapter(Context context, ArrayList<Venue> venues) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mVenues = venues;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new ViewHolder(mInflater.inflate(R.layout.row_venue_list, parent, false));
        }


        /**
         * Fills one row from the venue at this position and wires the tap to processVenueSettings
         * for that venue.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Venue venue = mVenues.get(position);

            holder.venue_name.setText(venue.getName());

            String eventName = venue.getEvent();
            // An empty or null event name hides both event and date with INVISIBLE, so the row
            // keeps its layout space.
            if (eventName == null || eventName.length() <= 0) {
                holder.event_name.setVisibility(View.INVISIBLE);
                holder.date.setVisibility(View.INVISIBLE);

            } else {
                holder.event_name.setVisibility(View.VISIBLE);
                holder.date.setVisibility(View.VISIBLE);
                holder.event_name.setText(venue.getEvent());
                holder.date.setText(venue.getDate());
            }
            if (venue.getDistance() != null) {
                holder.distance.setVisibility(View.VISIBLE);
                // Distance is parsed as a float. Above 1, the raw text is formatted into the
                // distance label, so "2.5" shows that label with "2.5", while "0.8" or "1" shows
                // the nearby label.
                if (Float.parseFloat(venue.getDistance()) > 1) {
                    holder.distance.setText(
                            String.format(getString(R.string.label_venue_distance), venue.getDistance())
                    );
                } else {
                    holder.distance.setText(R.string.label_venue_nearby);
                }
            } else {
                holder.distance.setVisibility(View.INVISIBLE);
            }
            // Only an open value of exactly 0 shows the closed label; any other value hides it.
            if (venue.getIsOpen() == 0) {
                holder.closed.setVisibility(View.VISIBLE);
            } else {
                holder.closed.setVisibility(View.INVISIBLE);
            }

            // Venues without an image URL get the stub drawable; otherwise the row spinner is
            // shown and handed to the loader's HideOnFinishCallback.
            if (venue.getImageUrl() == null || venue.getImageUrl().length() <= 0) {
                MImageLoader.displayImage(mActivity, null, holder.venue_image, R.drawable.event_stub);
            } else {
                holder.spinner.setVisibility(View.VISIBLE);
                MImageLoader.displayImage(mActivity,
                        venue.getImageUrl(),
                        holder.venue_image,
                        R.drawable.event_stub,
                        new MImageLoader.HideOnFinishCallback(holder.spinner)
                );
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processVenueSettings(venue);
                }
            });
        }

        @Override
        public int getItemCount() {
            if (mVenues != null) {
                return mVenues.size();
            } else {
                return 0;
            }
        }

        /**
         * Item IDs are simply positions, so they change when the list is filtered or replaced.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null when the adapter has no list.
         */
        public Object getItem(int position) {
            if (mVenues != null) {
                return mVenues.get(position);
            } else {
                return null;
            }
        }

        /**
         * Looks up each row's child views once when the row is inflated, so binding does not
         * search the view tree again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView venue_name;
            public final TextView event_name;
            public final ImageView venue_image;
            public final TextView date;
            public final TextView distance;
            public final TextView closed;
            private final View spinner;

            public ViewHolder(View view) {
                super(view);
                venue_name = (TextView) view.findViewById(R.id.venue_name);
                event_name = (TextView) view.findViewById(R.id.event_name);
                venue_image = (ImageView) view.findViewById(R.id.venue_image);
                date = (TextView) view.findViewById(R.id.date);
                distance = (TextView) view.findViewById(R.id.distance);
                closed = (TextView) view.findViewById(R.id.closed);
                spinner = view.findViewById(R.id.spinner2);
            }
        }
    }


    /**
     * Proceeds only when the open value is exactly 1 and the vendor count is above zero; otherwise
     * a toast names the closed venue. For example, open 1 with 0 vendors shows the toast. Note
     * that a row shows its closed label only for 0, so other values look open yet still toast
     * here.
     */
    private void processVenueSettings(Venue venue) {
        int numberOfVendors = venue.getVendorCount();

        if (venue.getIsOpen() == 1 && numberOfVendors > 0) {
            AppUtil.saveVenue(mActivity, venue);
            Intent intent;
            // Screen choice order: beacon payment enabled and supported opens
            // EventVenueDetailActivity; otherwise a seat-required value of 1 opens LevelActivity;
            // anything else opens CountersActivity. Each one first puts the venue in the extra
            // store and disables the transition animation.
            if (AppetizeSession.getInstance(mActivity).getAppetizeSettings().getBeaconPaymentAtCounterEnabled()
                    && ClientBeaconManager.getBeaconManager(mActivity).isBeaconSupported()) {

                intent = new Intent(mActivity, EventVenueDetailActivity.class);
                AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
                startActivity(intent);
                mActivity.overridePendingTransition(0, 0);

            } else if (venue.getSeatRequired() == 1) {

                intent = new Intent(mActivity, LevelActivity.class);
                AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
                startActivity(intent);
                mActivity.overridePendingTransition(0, 0);

            } else {
                intent = new Intent(mActivity, CountersActivity.class);
                AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
                startActivity(intent);
                mActivity.overridePendingTransition(0, 0);
            }

            // Keeps this screen when venues came from the location load or in the client app;
            // otherwise the host activity finishes, removing the list from the back stack.
            if (mUseLocationSettings || AppUtil.isClientApp(mActivity)) {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            } else {
                mActivity.finish();
            }

        } else {

            Toast toast = Toast.makeText(mActivity, getString(R.string.closed, venue.getName()), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * A new filter is applied at once when both the adapter and a list exist; otherwise it takes
     * effect on the next innerSetItems. A null filter shows every venue.
     */
    public void setVenueFilter(VenueFilter venueFilter) {
        mVenueFilter = venueFilter;
        if (mAdapter != null && mVenueList != null) {
            innerSetItems(mVenueList);
        }
    }

    /**
     * Without a filter, the adapter shares the mVenueList instance. With one, a new list keeps
     * matching venues in their original order.
     */
    private void innerSetItems(ArrayList<Venue> venues) {

        mFilteredVenueList = venues;
        if (mVenueFilter != null) {
            mFilteredVenueList = new ArrayList<>();
            for (Venue venue : venues) {
                if (mVenueFilter.shouldShowVenueOnList(venue)) {
                    mFilteredVenueList.add(venue);
                }
            }
        }
        mAdapter.setItems(mFilteredVenueList);
        mAdapter.notifyDataSetChanged();
    }

    public interface VenueFilter {
        boolean shouldShowVenueOnList(Venue venue);
    }

    /**
     * Returns the unfiltered list, which is null before any list is supplied or loaded.
     */
    public ArrayList<Venue> getVenueList() {
        return mVenueList;
    }

    public interface UpdateVenueListListener {

        public void onVenueList(ArrayList<Venue> venues);

    }

    /**
     * Forwards every activity result to the MyLocation instance created by getVenues().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mMyLocation.onActivityResult(requestCode, resultCode, data);
    }
}
