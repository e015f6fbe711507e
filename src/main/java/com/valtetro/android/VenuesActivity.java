/*
 * Shows the venue picker with a city filter in the action bar and a two-tab switch between
 * campuses and other venues, or skips the picker and loads one default venue directly. The venue
 * list starts in the AppUtil intent-extra store, is handed to a VenueFragment, and is reported
 * back through onVenueList. onVenueList rebuilds the city spinner. Spinner picks and tab clicks
 * update the shared selection fields and then call updateFilterInVenueFragment. That method greys
 * out empty tabs and installs a combined filter on the fragment. When one venue is fetched and is
 * open, the venue goes into the same store and the matching next screen is started.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.configuration.styles.SegmentedControlStyle;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.VenueFragment;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Response;

public class VenuesActivity extends HomeActivity implements VenueFragment.UpdateVenueListListener {
    /**
     * Bundle key under which onSaveInstanceState stores mSelectedTab so the chosen tab survives
     * recreation.
     */
    private static final String KEY_SELECTED_TAB = "com.valtetro.android.HomeActivity.SELECTED_TAB";
    private static final int TAB_VENUES = 0;
    private static final int TAB_CAMPUSES = 1;

    /**
     * A fresh start opens on campuses, but a restored state with no saved key falls back to
     * TAB_VENUES (see onCreate).
     */
    private int mSelectedTab = TAB_CAMPUSES;
    private VenueFragment mVenueFragment;
    /**
     * Latest list from the fragment callback; on creation it is read from the AppUtil store and
     * may be null.
     */
    private ArrayList<Venue> mVenueList;
    private Spinner mLocalizationsSpinner;
    private ArrayList<String> mLocalizationsList = new ArrayList<>();
    private LocalizationsSpinnerAdapter mPlacesAdapter;
    /**
     * "City, ST" text of the chosen spinner row, or null for the all-places row and for
     * current-location mode.
     */
    private String mSelectedCity = null;
    /**
     * True when at least one venue in the last list has a non-empty distance; this adds the
     * current-location row at position 0 of the spinner.
     */
    private boolean mUserLocationAvailable = false;
    /**
     * Set only by picking spinner row 0 while location is available; reset whenever a new list
     * arrives.
     */
    private boolean mSelectedCurrentLocation = false;

    /**
     * Matches by place: in current-location mode a venue needs a distance string whose value is at
     * most 1.0; otherwise it needs no city chosen or an exact "City, ST" match.
     */
    private final VenueFragment.VenueFilter selectedLocationFilter = new VenueFragment.VenueFilter() {
        @Override
        public boolean shouldShowVenueOnList(Venue venue) {
            // Fields are read at call time, so a spinner change takes effect on the next filtering
            // pass without replacing this object.
            return (mSelectedCurrentLocation && ! TextUtils.isEmpty(venue.getDistance()) && Double.valueOf(venue.getDistance())<=1.0 )
                    ||
                    (!mSelectedCurrentLocation && (mSelectedCity == null || mSelectedCity.equals( preparePlaceName(venue) ))) ;
        }
    };

    /**
     * Splits the list by venue type; venuesFilter below is its exact complement, so every venue
     * falls in one tab.
     */
    private final VenueFragment.VenueFilter campusesFilter = new VenueFragment.VenueFilter() {
        @Override
        public boolean shouldShowVenueOnList(Venue venue) {
            return Venue.CAMPUS_TYPE == venue.getType();
        }
    };

    private final VenueFragment.VenueFilter venuesFilter = new VenueFragment.VenueFilter() {
        @Override
        public boolean shouldShowVenueOnList(Venue venue) {
            return Venue.CAMPUS_TYPE != venue.getType();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Client apps, or a missing menu proxy, get the plain layout without the navigation
        // wrapper.
        if(!AppUtil.isClientApp(this) && mMenuProxy!=null){
          mMenuProxy.setContentViewWithNavigation(this, R.layout.activity_venues);
        }
        else{
          setContentView(R.layout.activity_venues);
        }
        // Portrait is forced only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initActionBar();

        // Pulls the list that the launching screen placed in the shared store; it is written back
        // in showVenueFragment.
        mVenueList = (ArrayList<Venue>) AppUtil.getIntentExtraData(AppUtil.enDataKey.venues);

        // On restore the saved tab wins; if the key is absent, TAB_VENUES replaces the field's
        // campus default.
        if(savedInstanceState!=null){
            mSelectedTab = savedInstanceState.getInt(KEY_SELECTED_TAB, TAB_VENUES);
        }

        // A positive default venue id in a non-client app bypasses the picker; getVenue finishes
        // this activity once the fetch completes.
        if (! AppUtil.isClientApp(this) &&  AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier() > 0) {
            getVenue(AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier());
        } else {
            showVenueFragment();
        }
    }

    /**
     * With permission, the fragment's no-argument getVenues runs; without it, the two-argument
     * overload is called with nulls.
     */
    @Override
    protected void onLocationPermissionResult(boolean granted) {
        if(granted) {
            mVenueFragment.getVenues();
        }else{
            mVenueFragment.getVenues(null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment receives the result first, then the base activity does.
        mVenueFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters here: the spinner and adapter must exist before onVenueList fills them, and
     * mVenueFragment must be assigned before the tab setup, because its performClick calls
     * updateFilterInVenueFragment at once.
     */
    protected void showVenueFragment(){
        findViewById(R.id.action_bar_spinner_layout).setVisibility(View.VISIBLE);
        mLocalizationsSpinner = (Spinner) findViewById(R.id.action_bar_spinner);
        mPlacesAdapter = new LocalizationsSpinnerAdapter(this);
        mLocalizationsSpinner.setAdapter(mPlacesAdapter);
        mLocalizationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With location available, row 0 is current location and row 1 is all places;
                // getItem returns null for both special rows, so picking all places leaves
                // mSelectedCity null.
                if (mUserLocationAvailable && position == 0) {
                    mSelectedCurrentLocation = true;
                    mSelectedCity = null;
                }else {
                    mSelectedCurrentLocation = false;
                    mSelectedCity = (String) parent.getAdapter().getItem(position);
                }
                updateFilterInVenueFragment();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Drop-down width equals the screen width in pixels; the call is skipped below Jelly Bean.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mLocalizationsSpinner.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        }
        // Runs after layout so the action-bar menu width is known; the spinner gets right padding
        // of that width plus the default margin.
        mLocalizationsSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLocalizationsSpinner.setPadding(0, 0, findViewById(R.id.actionbar_menu_layout).getWidth()
                        + getResources().getDimensionPixelOffset(R.dimen.ab_default_left_right_margin), 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener is removed after its first run on Jelly Bean and later; on
                    // older releases it stays and runs again on each layout pass.
                    mLocalizationsSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        ImageView spinnerArrow = (ImageView) findViewById(R.id.action_bar_spinner_arrow);
        spinnerArrow.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getActionBarTextColor()));

        // Fills the spinner from the stored list before the fragment exists; a null list yields an
        // empty place list, leaving only the special rows.
        onVenueList(mVenueList);
        mVenueFragment = new VenueFragment();

        findViewById(R.id.venues_tabs_layout).setVisibility(View.VISIBLE);
        setupVenuesCampusesTabsView();

        AppUtil.putIntentExtraData(AppUtil.enDataKey.venues, mVenueList);

        // The fragment is tagged with its class simple name when it replaces the container
        // content.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.simple_fragment, mVenueFragment, VenueFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Wires the two tab buttons and separators, colors them for selected, normal and disabled
     * states, then clicks the current tab. That click sets the selected state and installs the
     * first filter.
     */
    @SuppressWarnings("deprecation")
    private void setupVenuesCampusesTabsView() {
        final View venues_btn_top = findViewById(R.id.btn_venues);
        final View venues_btn_sep = findViewById(R.id.sep_venues);
        final View campuses_btn_top = findViewById(R.id.btn_campuses);
        final View campuses_btn_sep = findViewById(R.id.sep_campuses);

        // Each tab click updates mSelectedTab, flips the selected state of both buttons and
        // separators, and re-runs the filter update.
        findViewById(R.id.btn_venues_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedTab = TAB_VENUES;
                venues_btn_top.setSelected(true); //button selected state
                venues_btn_sep.setSelected(true); //button selected state
                campuses_btn_top.setSelected(false);
                campuses_btn_sep.setSelected(false);
                updateFilterInVenueFragment();
            }
        });

        findViewById(R.id.btn_campuses_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedTab = TAB_CAMPUSES;
                venues_btn_top.setSelected(false);
                venues_btn_sep.setSelected(false);
                campuses_btn_top.setSelected(true); //button selected state
                campuses_btn_sep.setSelected(true); //button selected state
                updateFilterInVenueFragment();
            }
        });

        // Disabled color is the normal color tinted with the venues_tab_disabled resource;
        // updateFilterInVenueFragment shows it by disabling a tab.
        SegmentedControlStyle segmentedControlStyle = AppetizeSession.getInstance(this).getColorConfigurator().getSegmentedControl();
        int selectedColor = segmentedControlStyle.getMenuSectionSelectedColor();
        int unSelectedColor = segmentedControlStyle.getMenuSectionNormalColor();
        int disabledColorSeg = AppUtil.applyTintToColor(unSelectedColor, getResources().getColor(R.color.venues_tab_disabled));

        Button btnVenues = (Button) venues_btn_top;
        AppUtil.setBtnTextColorDrawable(btnVenues, selectedColor,unSelectedColor,disabledColorSeg);

        Button btnCampuses = (Button) campuses_btn_top;
        AppUtil.setBtnTextColorDrawable(btnCampuses, selectedColor,unSelectedColor,disabledColorSeg);

        // Separators use the same selected and normal colors as the button text.
        int selectedColorSep = segmentedControlStyle.getMenuSectionSelectedColor();
        int unSelectedColorSep = segmentedControlStyle.getMenuSectionNormalColor();

        AppUtil.setBtnDrawableForView(venues_btn_sep, selectedColorSep, unSelectedColorSep,disabledColorSeg);
        AppUtil.setBtnDrawableForView(campuses_btn_sep, selectedColorSep, unSelectedColorSep,disabledColorSeg);

        // Tab icons are rebuilt from each icon's bitmap into a state drawable with the three
        // colors, so they track the button state like the text does.
        BitmapDrawable venuesDrawable = ((BitmapDrawable)getResources().getDrawable(R.drawable.venues_icon));

        Drawable venueStateDrawable = AppUtil.createStateDrawableWithColors(getResources(),
                venuesDrawable.getBitmap(), selectedColor, unSelectedColor,disabledColorSeg);
        btnVenues.setCompoundDrawablesWithIntrinsicBounds(venueStateDrawable, null, null, null);

        BitmapDrawable campusDrawable = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_campus));

        Drawable campusStateDrawable = AppUtil.createStateDrawableWithColors(getResources(),
                campusDrawable.getBitmap(), selectedColor, unSelectedColor,disabledColorSeg);
        btnCampuses.setCompoundDrawablesWithIntrinsicBounds(campusStateDrawable, null, null, null);

        findViewById(R.id.venues_tabs_layout).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getActionBarColor());

        // performClick runs the listener synchronously, so mSelectedTab and the fragment filter
        // are applied before this method returns.
        if (mSelectedTab == TAB_VENUES) {
            findViewById(R.id.btn_venues_layout).performClick();
        }else {
            findViewById(R.id.btn_campuses_layout).performClick();
        }
    }

    /**
     * Updates venue fragment's venue filter. Care for the host activity to check if any of the tabs has a content.
     */
    private void updateFilterInVenueFragment(){
        // Tab checks run only once the fragment holds a list; the filter at the end is set either
        // way.
        if(mVenueFragment != null && mVenueFragment.getVenueList() != null) {
            boolean hasCampuses = false;
            for(Venue venue : mVenueFragment.getVenueList()){
                if(campusesFilter.shouldShowVenueOnList(venue) && selectedLocationFilter.shouldShowVenueOnList(venue)){
                    hasCampuses = true;
                    break;
                }
            }
            boolean hasVenues = false;
            for (Venue venue : mVenueFragment.getVenueList()) {
                if (venuesFilter.shouldShowVenueOnList(venue) && selectedLocationFilter.shouldShowVenueOnList(venue)) {
                    hasVenues = true;
                    break;
                }
            }

            // Each check pairs the tab filter with the place filter, so "has campuses" means
            // campuses in the chosen place.
            if(!hasCampuses && !hasVenues){
                Toast.makeText(this, R.string.campuses_venues_no_data_found_message, Toast.LENGTH_SHORT).show();
            }

            View btnSelectView = findViewById(R.id.btn_campuses);
            View sepSelectview = findViewById(R.id.sep_campuses);

            // An empty campus tab is disabled. If it was selected and venues exist, a click on the
            // venues tab re-enters this method with TAB_VENUES. That nested call sets the filter,
            // and this call returns without setting a stale one.
            if (!hasCampuses) {
                btnSelectView.setEnabled(false);
                sepSelectview.setEnabled(false);

                // Example: the campus tab is selected, the chosen city has two venues and no
                // campus. The campus tab is disabled, the venues tab is clicked, and the nested
                // call installs the venues filter.
                if (hasVenues && mSelectedTab == TAB_CAMPUSES){
                    findViewById(R.id.btn_venues_layout).performClick();
                    return;
                }else if (hasVenues){
                    Toast.makeText(this, R.string.campuses_venues_no_campuses_found_message, Toast.LENGTH_SHORT).show();
                }
            }else {
                btnSelectView.setEnabled(true);
                sepSelectview.setEnabled(true);
            }

            btnSelectView = findViewById(R.id.btn_venues);
            sepSelectview = findViewById(R.id.sep_venues);

            // Mirrors the campus case; if both flags are false, both tabs are disabled, no click
            // happens, and the no-data toast has already been shown.
            if (!hasVenues) {
                btnSelectView.setEnabled(false);
                sepSelectview.setEnabled(false);

                if (hasCampuses && mSelectedTab == TAB_VENUES){
                    findViewById(R.id.btn_campuses_layout).performClick();;
                    return;
                }else if (hasCampuses){
                    Toast.makeText(this, R.string.campuses_venues_no_venues_found_message, Toast.LENGTH_SHORT).show();
                }
            }else {
                btnSelectView.setEnabled(true);
                sepSelectview.setEnabled(true);
            }

        }

        // The tab choice is captured when the filter is built, so every tab change must call this
        // method again; place fields are still read live through selectedLocationFilter.
        final VenueFragment.VenueFilter tabFilter = mSelectedTab == TAB_CAMPUSES ? campusesFilter :venuesFilter;
        mVenueFragment.setVenueFilter(new VenueFragment.VenueFilter() {
            @Override
            public boolean shouldShowVenueOnList(Venue venue) {
                return tabFilter.shouldShowVenueOnList(venue) && selectedLocationFilter.shouldShowVenueOnList(venue);
            }
        });
    }

    /**
     * Fetches one venue with the session API token behind a progress dialog, then routes to the
     * next screen or shows an error.
     */
    public void getVenue(final long venueId) {
        final Dialog mPg = ProgressDialog.show(this, getString(R.string.please_wait));
        // The venue id is sent as its decimal string.
        RestClient.getVenueApi(this).getVenue(String.valueOf(venueId), AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<Venue>() {
            @Override
            public void failure(String message, boolean networkProblem) {
                // On failure, stored offline items for this id start the offline main screen.
                // Otherwise an error dialog offers a retry, which calls getVenue again with a new
                // dialog, or a cancel, which closes this activity.
                if(mPg!=null && mPg.isShowing())
                    mPg.dismiss();
                // check offline data availability
                if(AppetizeSession.getInstance(VenuesActivity.this).isOfflineItemsAvailable(venueId)){
                    // offline data is there. launch main activity in offline mode
                    AppetizeSession.getInstance(VenuesActivity.this).launchMainActivityOffline();
                    finish();
                }else {
                    // just show an error dialog since offline data is not available
                    AppUtil.showErrorDialog(message, VenuesActivity.this, new AppUtil.DialogListener() {
                        @Override
                        public void onOkClick() {
                            getVenue(venueId);
                        }

                        @Override
                        public void onCancelClick() {
                            finish();
                        }
                    });
                }
            }
            @Override
            public void success(Venue venue, Response response) {
                if(mPg!=null && mPg.isShowing())
                    mPg.dismiss();
                // A venue is usable only when getIsOpen is 1 and it has at least one vendor; it is
                // saved before any navigation.
                if (venue != null) {
                    //open check
                    if (venue.getIsOpen() == 1 && venue.getVendorCount()>0) {
                        //Save venue
                        AppUtil.saveVenue(VenuesActivity.this, venue);

                        // Routing checks run in order: campus type, then beacon payment at counter
                        // when beacons are supported, then seat required equal to 1, then
                        // counters. So a campus never reaches the beacon branch. The venue travels
                        // through the AppUtil store, not the Intent, and transitions run without
                        // animation.
                        if (venue.getType() == Venue.CAMPUS_TYPE) {
                            Intent restaurantsListIntent = new Intent(VenuesActivity.this, RestaurantsActivity.class);
                            AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
                            startActivity(restaurantsListIntent);
                            overridePendingTransition(0, 0);
                        } else if (AppetizeSession.getInstance(VenuesActivity.this).getAppetizeSettings().getBeaconPaymentAtCounterEnabled()
                                && ClientBeaconManager.getBeaconManager(VenuesActivity.this).isBeaconSupported()
                        ) {
                            // jump direct into event selection for venues
                            Intent eventsListIntent = new Intent(VenuesActivity.this, EventVenueDetailActivity.class);
                            AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
                            startActivity(eventsListIntent);
                            overridePendingTransition(0, 0);
                        } else if (venue.getSeatRequired() == 1) {
                            Intent levelsListIntent = new Intent(VenuesActivity.this, LevelActivity.class);
                            AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
                            startActivity(levelsListIntent);
                            overridePendingTransition(0, 0);
                        } else {
                            Intent countersListIntent = new Intent(VenuesActivity.this, CountersActivity.class);
                            AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
                            startActivity(countersListIntent);
                            overridePendingTransition(0, 0);
                        }
                    }
                    else{
                        //venue is closed
                        Toast.makeText(VenuesActivity.this, getString(R.string.closed, venue.getName()), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AppUtil.showErrorDialog(getString(R.string.error_loading_data_message), VenuesActivity.this);
                }
                // Every success path, including a closed venue or a null body, ends this activity
                // after the toast or dialog is shown.
                finish();
            }
        });
    }

    /**
     * Called with each new list. It rebuilds the distinct sorted "City, ST" entries, recomputes
     * location availability, and reselects the previous city if it still exists, else all places.
     */
    @Override
    public void onVenueList(ArrayList<Venue> mVenueList) {
        this.mVenueList = mVenueList;

        Set<String> placeNames = new HashSet<>();
        // Both flags are reset, so a previous current-location choice is not restored when a list
        // arrives.
        mUserLocationAvailable = false;
        mSelectedCurrentLocation = false;

        if (mVenueList != null) {
            for (Venue venue : mVenueList) {
                // Venues without a city name add no entry; the set removes duplicate city and
                // state pairs.
                if(venue.getCity_name() != null)
                    placeNames.add(preparePlaceName(venue));

                if (!TextUtils.isEmpty(venue.getDistance()))
                    mUserLocationAvailable = true;
            }
        }

        mLocalizationsList = new ArrayList<>(placeNames);
        // Natural String order, which is case-sensitive.
        Collections.sort(mLocalizationsList);
        mPlacesAdapter.setPlaces(mLocalizationsList);
        if (mSelectedCity != null) {
            int indexInPlaces = mLocalizationsList.indexOf(mSelectedCity);
            if (indexInPlaces > -1) {
                // Positions shift by the special rows. Example: with location available and places
                // ["Austin, TX", "Dallas, TX"], "Dallas, TX" has index 1 and goes to position 1 +
                // 2 = 3.
                mLocalizationsSpinner.setSelection(indexInPlaces + specialFieldsCount());
                return;
            }
        }
        // All places sits at position 1 behind the current-location row, or at position 0 when
        // there is no such row.
        if (mUserLocationAvailable)
            mLocalizationsSpinner.setSelection(1); //Select AllPlaces
        else
            mLocalizationsSpinner.setSelection(0); //Select AllPlaces
    }

    /**
     * Builds the spinner label and match key, for example city "Austin" and short state "TX" give
     * "Austin, TX".
     */
    private static String preparePlaceName(Venue venue) {
        return venue.getCity_name() + ", " + venue.getShort_state();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab is saved after the base class writes its own state.
        outState.putInt(KEY_SELECTED_TAB, mSelectedTab);
    }

    /**
     * Spinner rows are laid out as the optional current-location row, then all places, then the
     * sorted place names.
     */
    private class LocalizationsSpinnerAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private ArrayList<String> mPlaces;
        /**
         * Scratch value overwritten by each resolveAttribute call and read right after it.
         */
        private final TypedValue tempTypedValue = new TypedValue();

        LocalizationsSpinnerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        void setPlaces(ArrayList<String> places) {
            mPlaces = places;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first setPlaces the count is 0. After it, count = places + 1 for all
            // places, + 1 when location exists; 2 places with location gives 4.
            int dynamicCount = mPlaces != null ? mPlaces.size() + 1 : 0;
            return dynamicCount + (mUserLocationAvailable ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Special rows have no place string; later positions are offset by specialFieldsCount.
            if (position < specialFieldsCount()) return null;
            return mPlaces.get(position - specialFieldsCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows the location prompt for either special row and the place
            // name otherwise, always in the action-bar text color.
            TextView view = (TextView) convertView;
            if (view == null)
                view = (TextView) mInflater.inflate(R.layout.places_spinner_item, parent, false);

            if (position < specialFieldsCount()) {
                // Special items show the location selection prompt
                    view.setText(R.string.places_select_location);
            }
            else {
                String place = (String) getItem(position);
                view.setText(place);
            }
            // Text uses the action bar text color
            view.setTextColor(AppetizeSession.getInstance(VenuesActivity.this).getColorConfigurator().getGeneral().getActionBarTextColor());

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Special item for the current location
            if (position == 0 && mUserLocationAvailable) {
                // The current-location row is inflated fresh every time and ignores convertView;
                // it is highlighted only in current-location mode.
                convertView = mInflater.inflate(R.layout.places_find_location_dropdown_item, parent, false);
                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                if (mSelectedCurrentLocation) {
                    textView.getContext().getTheme().resolveAttribute(R.attr.placesDropdownItemSelectedColor, tempTypedValue, true);
                    textView.setTextColor(tempTypedValue.data);
                }
                else {
                    textView.setTextColor(VenuesActivity.this.getResources().getColor(R.color.places_my_location_text_color));
                }


                return convertView;
            }

            // Only TextView roots are reused as city rows, so the cast below cannot fail on a
            // recycled view of another type.
            if (!(convertView instanceof TextView)) {
                convertView = null;
            }

            TextView view = (TextView) convertView;
            if (view == null)
                view = (TextView) mInflater.inflate(R.layout.places_city_and_state_dropdown_item, parent, false);

            String place = (String) getItem(position); // null for the "all places" item

            Resources.Theme theme = view.getContext().getTheme();
            // TextUtils.equals treats two nulls as equal, so the all-places row is highlighted
            // when no city is chosen and current location is off.
            if (TextUtils.equals(mSelectedCity, place) && !mSelectedCurrentLocation)
                theme.resolveAttribute(R.attr.placesDropdownItemSelectedColor, tempTypedValue, true);
            else
                theme.resolveAttribute(R.attr.placesDropdownItemDefaultColor, tempTypedValue, true);

            view.setTextColor(tempTypedValue.data);
            if (place == null)
                view.setText(R.string.places_all_places);
            else
                view.setText(place);

            return view;
        }
    }

    /**
     * Number of leading rows without a place string: all places always, plus current location when
     * any venue has a distance.
     */
    private int specialFieldsCount() {
        return mUserLocationAvailable ? 2 : 1;
    }
}
