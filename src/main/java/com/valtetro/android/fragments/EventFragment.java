/*
 * Shows a pull-to-refresh list of events and can jump straight into one event's venue. The list
 * comes from the shared extra-data store when the fragment has arguments; otherwise it is fetched
 * over REST. The fetch sends the device's last known coordinates when location permission and
 * service allow it, and no coordinates otherwise. After a successful load the list is handed to
 * the host and may be auto-selected. The first event is opened automatically when it is very close
 * and starting soon, or when it is the only one. Otherwise a tapped row loads the event detail,
 * and the venue's flags choose the level or counters screen.
 */
package com.valtetro.android.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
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
import com.valtetro.android.data.Event;
import com.valtetro.android.data.EventDetail;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.MyLocation;
import com.valtetro.android.widget.MImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class EventFragment extends Fragment implements MyLocation.LocationResult {

    /**
     * Argument key; when true, the first event of a fresh load is never auto-selected, even when
     * it is the only one.
     */
    public static final String BLOCK_USING_FIRST_VENUE_ON_THE_LIST = "block_using_first_venue_on_the_list";

    private RecyclerView mEventListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EventListAdapter mAdapter;
    /**
     * The same list instance is held by the adapter. It is refilled in place on reload, so
     * notifying the adapter is enough to redraw.
     */
    private ArrayList<Event> mEventList;
    private View mRoot;
    private MyLocation mMyLocation;
    private boolean mUseLocationSettings; // use coordinates (if true) or not (if false)

    /**
     * Stays null unless the hosting activity implements the interface.
     */
    private UpdateEventListListener mUpdateEventListListener;
    private boolean mBlockUsingFirstVenueOnTheList = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = (ViewGroup) inflater.inflate(R.layout.event_fragment,
                container, false);
        context = getActivity();
        if (getActivity() instanceof UpdateEventListListener) {
            mUpdateEventListListener = (UpdateEventListListener) getActivity();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Any arguments bundle makes the list come from AppUtil's shared store rather than
            // from the bundle. A null result there still triggers a network load in initScreen.
            mEventList = (ArrayList<Event>) AppUtil.getIntentExtraData(AppUtil.enDataKey.events);
            mBlockUsingFirstVenueOnTheList = bundle.getBoolean(BLOCK_USING_FIRST_VENUE_ON_THE_LIST, false);
        }
        initScreen();
        return mRoot;
    }

    private void getEventsWithActualLocationSettings(){
        // Both location permissions are requested when either is missing. Nothing is loaded on
        // this path; the request result goes to the hosting activity, not to this fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !areLocationServicesPermissionsGranted()) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MyLocation.LOCATION_PERMISSION_GRANT_REQUEST_CODE);
        } else {
            getEvents();
        }
    }

    /**
     * Both fine and coarse location must be granted; one alone counts as not granted.
     */
    private boolean areLocationServicesPermissionsGranted(){ // need to check for dangerous permission on Android 6.0+
        int permissionCheckFineLocation = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheckCoarseLocation = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionCheckFineLocation == PackageManager.PERMISSION_GRANTED &&
                permissionCheckCoarseLocation == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gets a location and then loads the events. If location services are not available,
     * MyLocation is initialised and its callbacks load the events later. If no last known location
     * exists, the events load without coordinates.
     */
    public void getEvents(){

        if (mMyLocation == null){
            // Created lazily and reused across refreshes; onDestroyView disconnects it.
            mMyLocation = new MyLocation(getActivity(), this, !AppUtil.isClientApp(getActivity()));
        }
        if (!mMyLocation.isLocationServiceAvailable()){
            mMyLocation.initLocationServices();
        } else {
            Location lastLocation = mMyLocation.getLastKnownLocation();
            // A null last-known location loads the events without coordinates.
            gotLocation(lastLocation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume: it rebinds the refresh listener and tells an existing
        // adapter to redraw.
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMyLocation != null) {
            mMyLocation.disconnect();
        }
    }

    /**
     * Forwards activity results to the MyLocation class
     * **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mMyLocation.onActivityResult(requestCode, resultCode, data);
    }

    private void initScreen() {
        mEventListView = (RecyclerView) mRoot.findViewById(R.id.event_list);
        initViews();
        // A list passed in through the arguments is shown as is, with no spinner and no network
        // call.
        if (mEventList == null) {
            toggleSpinner(View.VISIBLE);
            getEventsWithActualLocationSettings();
        }
    }

    @Override
    public void gotLocation(Location location) {
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();

            mUseLocationSettings = true;
            // Note the argument order: longitude comes before latitude.
            getEvents(longitude, latitude);
        } else {
            // no location: load events without coordinates; mUseLocationSettings set to false disables automatic selection of the nearest event
            mUseLocationSettings = false;
            getEvents(null, null);
        }
    }

    @Override
    public void onServiceConnectionFinished(boolean isConnected) {
        // Only a failed connection is handled here; a successful one leaves loading to the
        // location callbacks.
        if (!isConnected){
            // location service unavailable: load events without coordinates
            mUseLocationSettings = false;
            getEvents(null, null);
        }
    }

    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getEventsWithActualLocationSettings();
                    }

                });
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setColorSchemeColors(AppetizeSession.getInstance(
                getActivity()).getColorConfigurator().getGeneral()
                .getActionBarColor());
        // The adapter is created once, and only for a non-empty list. After that it is just
        // notified, because it shares mEventList.
        if (mEventList != null && mEventList.size() > 0){
            if (mAdapter == null){
                mAdapter = new EventListAdapter(context, mEventList);
                mEventListView.setAdapter(mAdapter);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Coordinates are sent only when both are present, as decimal strings; for example, 40.75
     * becomes "40.75". The default venue id is sent only when it is greater than zero, and null
     * otherwise.
     */
    public void getEvents(Double longitude, Double latitude) {
        String serverLatitude = null;
        String serverLongitude = null;
        if (longitude != null && latitude != null){
            serverLongitude = String.valueOf(longitude);
            serverLatitude = String.valueOf(latitude);
        }
        String defaultVenueIdentifier = null;
        if (AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getDefaultVenueIdentifier() > 0)
            defaultVenueIdentifier = String.valueOf(AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getDefaultVenueIdentifier());
        Call<ArrayList<Event>> call = RestClient.getVenueApi(context)
                .getEvents(defaultVenueIdentifier, AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getAPIToken(), serverLatitude, serverLongitude)
                ;

        call.enqueue(new RestCallback<ArrayList<Event>>() {
            @Override
            public void failure(String reason, boolean runnableNull) {
                if (AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getAppetizeLogEnabled()){
                    Log.d("APPETIZE_SDK_LOG", "Get events list failed.");
                }
                mSwipeRefreshLayout.setRefreshing(false);
                toggleSpinner(View.GONE);
                // With a reason, the first listener retries the whole load, including the
                // permission check; the second listener and cancelling close the activity. Without
                // a reason, a fixed message is shown and its single listener closes the activity.
                if (reason != null && reason.length() > 0) {
                    DialogUtil.showErrorDialog(getActivity(), reason, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getEventsWithActualLocationSettings();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            },
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    getActivity().finish();
                                }
                            }
                    );
                } else {
                    DialogUtil.showErrorDialog(getActivity(),
                            "No events available right now. Please try again later.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            });
                }
            }

            @Override
            public void success(ArrayList<Event> response,
                                Response<ArrayList<Event>> r) {
                mSwipeRefreshLayout.setRefreshing(false);
                toggleSpinner(View.GONE);
                // The list is cleared and refilled rather than replaced, so an adapter built
                // earlier keeps seeing the current data.
                if (mEventList != null) {
                    mEventList.clear();
                    mEventList.addAll(response);
                    mUpdateEventListListener.onEventList(mEventList);
                } else {
                    mEventList = new ArrayList<>();
                    mEventList.addAll(response);
                    mUpdateEventListListener.onEventList(mEventList);
                }
                if (mAdapter == null) {
                    mAdapter = new EventListAdapter(getActivity(),
                            mEventList);
                    mEventListView.setAdapter(mAdapter);
                }
                // Example: location is known and the first event is 0.1 miles away and starts in 2
                // hours, so it is auto-selected. A single-event response is auto-selected even
                // without location. The argument flag suppresses both cases.
                if (shouldUseFirstEventOnTheList(response) && !mBlockUsingFirstVenueOnTheList) {
                    AppUtil.saveEvent(getActivity(), response.get(0));
                    // With beacon payment at the counter enabled and beacons supported, the event
                    // detail screen opens directly and the venue fetch is skipped. The event
                    // travels through AppUtil's extra-data store, not the intent.
                    if (AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getBeaconPaymentAtCounterEnabled() && ClientBeaconManager.getBeaconManager(getActivity()).isBeaconSupported()){
                        Intent intent = new Intent(context, EventVenueDetailActivity.class);
                        AppUtil.putIntentExtraData(AppUtil.enDataKey.event, response.get(0));
                        startActivity(intent);
                        // Zero animations make the hand-off look immediate.
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        getEventDetail(response.get(0));
                    }
                } else {
                    if (AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getAppetizeLogEnabled()){
                        if (mEventList != null && mEventList.size() > 0) {
                            Log.d("APPETIZE_SDK_LOG", "Parsed " + mEventList.size() + " Events");
                        } else {
                            Log.d("APPETIZE_SDK_LOG", "No Events Parsed");
                        }
                    }
                    // Only the non-auto-selected path refreshes the list views here.
                    initViews();
                }
            }
        });

    }

    /**
     * Fetches the event's detail and routes by its venue. Used both for auto-selection and for row
     * taps.
     */
    private void getEventDetail(Event event) {
        toggleSpinner(View.VISIBLE);
        RestClient.getVenueApi(getActivity())
                .getEventDetail(event.getEventId(), AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getAPIToken())
                .enqueue(new RestCallback<EventDetail>() {
                    @Override
                    public void success(EventDetail response, Response r) {
                        toggleSpinner(View.GONE);
                        // An event with no venue is treated as closed for ordering: a short
                        // message is shown and the activity is closed.
                        if (response.getVenue() != null) {
                            proccessVenueSettings(response.getVenue());
                        } else {
                            Toast.makeText(context, getString(R.string.mobile_ordering_close), Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }


                    }

                    @Override
                    public void failure(String msg, boolean isCancel) {
                        toggleSpinner(View.GONE);
                        AppUtil.showErrorDialog(msg, getActivity());
                    }
                });
    }

    /**
     * A venue must be open (flag 1) and have at least one vendor. A seat requirement of 1 leads to
     * the level screen; any other value leads to the counters screen. The venue is saved and put
     * in the extra-data store before either screen starts.
     */
    private void proccessVenueSettings(final Venue value) {
        if (value.getIsOpen() == 1 && value.getVendorCount() > 0) {
            if (value.getSeatRequired() == 1) {
                /* save the response*/
                AppUtil.saveVenue(getActivity(), value);

                Intent intent = new Intent(context, LevelActivity.class);
                AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, value);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);

            } else {
                /* save the response*/
                AppUtil.saveVenue(getActivity(), value);

                Intent intent = new Intent(context, CountersActivity.class);
                AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, value);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);

            }

            // When events were loaded without coordinates, outside the client app, this activity
            // is closed so Back does not return to it. Otherwise the list stays visible behind the
            // new screen.
            if (!mUseLocationSettings && !AppUtil.isClientApp(getActivity())){
                getActivity().finish();
            } else {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // A closed venue, or one with no vendors, only shows a message and stays on the list.
            Toast.makeText(EventFragment.this.context, getString(R.string.closed, value.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    public interface UpdateEventListListener {
        public void onEventList(ArrayList<Event> events);
    }

    private class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ViewHolder> {
        private final ArrayList<Event> events;
        private final LayoutInflater mInflater;

        public EventListAdapter(Context context,
                                ArrayList<Event> events) {
            this.events = events;
            // Inflates through the fragment's context field; the constructor's own context
            // argument is not used.
            mInflater = (LayoutInflater) EventFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView event_name, stadium_name, distance, date;
            public final ImageView event_image;
            private final View spinner;

            public ViewHolder(View view){
                super(view);
                event_name = (TextView) view
                        .findViewById(R.id.event_name);
                stadium_name = (TextView) view
                        .findViewById(R.id.stadium_name);
                event_image = (ImageView) view
                        .findViewById(R.id.event_image);
                distance = (TextView) view
                        .findViewById(R.id.distance);
                date = (TextView) view
                        .findViewById(R.id.date);
                spinner = view.findViewById(R.id.spinner2);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return events == null ? 0 : events.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mInflater.inflate(R.layout.row_event_list, parent, false));
        }

        @Override
        public void onBindViewHolder(final EventListAdapter.ViewHolder holder, final int position) {
            final Event event = events.get(position);
            holder.event_name.setText(event.getEventName());
            holder.stadium_name.setText(event.getVenueName());

            // format event date and time
            String eventDate = event.getDate();
            String eventTime = eventDate + " "+ event.getTime();

            String outputDate = "";
            // The date part is expected as "yyyy-MM-dd"; for example, "2017-05-01" prints as "May
            // 01, 2017".
            SimpleDateFormat printFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);;

            try {
                Date date = printFormat.parse(eventDate);
                printFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
                outputDate = printFormat.format(date);
            } catch (ParseException e1) {
                Log.w("ERR", "Exception occured: "+e1.getClass().getSimpleName(), e1);
            }

            String outputTime = "";
            // "HH" is the 24-hour pattern. For example, "2017-05-01 14:30:00" prints as
            // "02:30 PM" and "2017-05-01 12:30:00" as "12:30 PM". A part that fails to parse is
            // left empty in the text.
            printFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);;
            try {
                Date date = printFormat.parse(eventTime);
                printFormat= new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                outputTime = printFormat.format(date);
            } catch (ParseException e) {
                Log.w("ERR", "Exception occured: "+e.getClass().getSimpleName(), e);
            }

            // The label puts time before date, for example "02:30 PM, May 01, 2017"; a part that
            // failed to parse leaves its side of the comma empty.
            holder.date.setText(outputTime+", "+outputDate);
            // Only the first image URL is used. The row spinner is passed to the loader callback;
            // rows without images get the stub drawable.
            if (event.getImageUrl() != null && event.getImageUrl().size() > 0) {
                holder.spinner.setVisibility(View.VISIBLE);
                MImageLoader.displayImage(context, event.getImageUrl().get(0).getImage(), holder.event_image, R.drawable.event_stub, new MImageLoader.HideOnFinishCallback(holder.spinner));

            } else {
                MImageLoader.displayImage(context, null, holder.event_image, R.drawable.event_stub);
            }
            // A null or negative distance hides the label with INVISIBLE, so the row keeps its
            // layout space. Above 1 the label reads, for example, "2.5 miles"; from 0 to 1
            // inclusive it reads "You are here".
            if (event.getDistance() != null && event.getDistance() >= 0) {
                holder.distance.setVisibility(View.VISIBLE);
                String distance = String.valueOf(event.getDistance());
                if (event.getDistance() > 1){
                    holder.distance.setText(event.getDistance() + " miles");
                } else {
                    holder.distance.setText("You are here");
                }
            } else {
                holder.distance.setVisibility(View.INVISIBLE);
            }

            // Each bind installs a listener capturing this row's event, so recycled rows act on
            // their current event. Without a network, only a message is shown and nothing is
            // saved.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isNetworkAvailable(context)) {
                        AppUtil.saveEvent(getActivity(), event);
                        getEventDetail(event);
                    } else {
                        Toast.makeText(context, "Network not available!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * The first branch needs location-based loading and a qualifying first event; the second needs
     * exactly one event. Null or empty responses give false.
     */
    private boolean shouldUseFirstEventOnTheList(ArrayList<Event> response){
        return (mUseLocationSettings && response != null && response.size() > 0 && shouldUseNearestEvent(response.get(0))) || (response != null && response.size() == 1);
    }

    /**
     * Date and time are joined and parsed in the device's default time zone. A missing part or a
     * parse error leaves the date null, which gives false.
     */
    private boolean shouldUseNearestEvent(Event event){
        Double eventDistanceInMiles = event.getDistance();
        Date now = new Date();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date eventDate = null;
        if (event.getDate() != null && event.getTime() != null) {
            String eventDateTime = event.getDate() + " " + event.getTime();
            try {
                eventDate = simpleDateFormat.parse(eventDateTime);
            } catch (ParseException e1) {
                Log.w("ERR", "Exception occured: "+e1.getClass().getSimpleName(), e1);
            }
        }
        boolean isEventNearby = false;
        if (eventDate != null) {
            // event starts within the next 5 hours
            long difference = eventDate.getTime() - now.getTime();
            isEventNearby = difference <= 18000000L && difference > 0;
        }
        // Both rules must hold: at most 0.2 miles away and starting within the window.
        return eventDistanceInMiles != null && eventDistanceInMiles <= 0.2 && eventDate != null && isEventNearby;
    }

    /**
     * Set to the hosting activity in onCreateView; the adapter and REST calls read it.
     */
    private Context context;

    /**
     * Method to control Spinner visibility
     * <p/>
     * 0 - Spinner visible
     * <p/>
     * 8- Spinner GONE
     */

    private void toggleSpinner(int visibilityIndex) {


        // The spinner is looked up on each call. Any value other than VISIBLE, including
        // INVISIBLE, hides it as GONE.
        ProgressBar spinner = (ProgressBar) mRoot.findViewById(R.id.spinner);
        if (visibilityIndex == View.VISIBLE) {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }

    }

}
