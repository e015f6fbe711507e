/*
 * Loads the counters of the venue passed in by intent, then narrows and orders them for the list
 * fragment. A REST call fetches the counters. No result closes the screen, a single result opens
 * it directly, and two or more rebuild the food-type choices from the counters' own types. The two
 * label buttons open an OptionsChooserFragment over the screen, and its answer comes back through
 * onOptionsSelected. That method updates the parallel arrays restaurantTypes and
 * selectedRestaurantTypes, or selectedSortingOptions. Every change ends in runRestaurantsFilter,
 * whose AsyncTask sorts and filters a copy of mRestaurants and hands it to the list fragment,
 * cancelling any earlier run.
 */
package com.valtetro.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.configuration.styles.GeneralStyle;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.OptionsChooserFragment;
import com.valtetro.android.fragments.RestaurantsListFragment;
import com.valtetro.android.fragments.RestaurantsMapFragment;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.rest.util.FoodTypesLoadingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Response;

public class RestaurantsActivity extends MenuBaseActivity implements TabLayout.OnTabSelectedListener, OptionsChooserFragment.OnOptionsSelectedListener {

    /**
     * Fragment tag for the food-type chooser; onOptionsSelected switches on the returned
     * fragment's tag to tell the two choosers apart.
     */
    private static final String RESTAURANT_TYPES_TAG = "restaurantTypes";
    public static final String ORDER_TYPE_TAG = "orderType";
    /**
     * Back-stack name shared by both choosers, so popping it inclusively removes whichever chooser
     * is open before a new one is added.
     */
    private static final String OPTIONS_CHOOSER_BACK_STACK = "optionsChooser";

    private Venue mCampus;
    private TabLayout mTabLayout;
    private RestaurantsMapFragment mMapFragment;
    private RestaurantsListFragment mListFragment;
    private FrameLayout mMapFrame;
    private FrameLayout mListFrame;
    /**
     * Pixel height the list frame shrinks to while the map tab is shown.
     */
    private int mMinListHeight;

    private View progressBar;

    private TextView restaurantFoodTypesButton;
    /**
     * Parallel to selectedRestaurantTypes; index 0 is the "all" entry, and after a load the rest
     * are the counters' food types in sorted order.
     */
    private String[] restaurantTypes;
    private boolean[] selectedRestaurantTypes;

    private String[] filterTypes;
    private TextView restaurantFilterTypeButton;
    /**
     * Only the first true index counts: 0 distance, 1 rating, 2 votes, 3 name ascending, 4 name
     * descending, as mapped in FilterRestaurantsTask.
     */
    private boolean[] selectedSortingOptions;

    private FloatingActionButton refreshButton;

    /**
     * Stays null until a load returns at least two counters; the filter task sorts a copy and
     * never reorders this list.
     */
    private ArrayList<Counter> mRestaurants;
    private long mSelectedRestaurantId;
    /**
     * Latest background filter run; replaced on each runRestaurantsFilter and cancelled in onStop.
     */
    private FilterRestaurantsTask filterTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!AppUtil.isClientApp(this) && mMenuProxy != null)
            mMenuProxy.setContentViewWithNavigation(this, R.layout.activity_restaurants);
        else
            setContentView(R.layout.activity_restaurants);

        if (Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run first: the load callbacks started below use progressBar and the label views
        // that initViews looks up.
        initViews();

        // mCampus must be set before the list fragment, loadRestaurants (its id) and initActionBar
        // (its name) use it.
        mCampus = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);

        mListFragment = RestaurantsListFragment.createInstance(mCampus);
        mListFragment.setOnRestaurantSelectedListener(mOnListRestaurantSelectedListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.restaurants_list_frame, mListFragment).commit();

        mListFrame = (FrameLayout) findViewById(R.id.restaurants_list_frame);
        mMapFrame = (FrameLayout) findViewById(R.id.restaurants_map_frame);

        // The map frame starts registered as ignored, matching the map tab that initViews marks as
        // selected; onTabSelected adds and removes it as the map is shown and hidden.
        getSlidingMenu().addIgnoredView(mMapFrame);

        mMinListHeight = getResources().getDimensionPixelSize(R.dimen.row_restaurant_list_height);

        // This first load does not set the progress bar visible; both callbacks still hide it when
        // the response arrives.
        loadRestaurants();

        FoodTypesLoadingHelper foodTypesLoadingHelper = new FoodTypesLoadingHelper(this, mCampus);
        foodTypesLoadingHelper.enhanceWithFoodTypes();

        initActionBar();
    }

    @Override
    public void closeSlidingMenu() {
        // toggle() is only called while the secondary menu shows, so the call closes the menu and
        // never opens it.
        if(getSlidingMenu().isSecondaryMenuShowing())
            getSlidingMenu().toggle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling keeps a finished run from pushing results after the screen stops, and
        // clearing the field lets the next run start without one.
        if (filterTask != null) {
            filterTask.cancel(true);
            filterTask = null;
        }
    }

    private void initActionBar() {
        actionBarSetupHelper.setActionBarTitle(mCampus.getName());

        if(AppUtil.isClientApp(this)) {
            actionBarSetupHelper.showHamburgerMenu();
            getSlidingMenu().setMode(0);
            getSlidingMenu().setTouchModeAbove(1);
        }

        setupActionBarButtonColorsIfTheyExist();

        if(!AppUtil.isClientApp(this))
            initActionBarBasedOnProxy();
    }

    private void initActionBarBasedOnProxy() {
        // Precedence is the menu proxy, then the back proxy; with neither, the action bar is
        // hidden entirely.
        if(mMenuProxy != null){
            actionBarSetupHelper.showHamburgerMenu();
            actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuProxy.handleNavigationDrawer(RestaurantsActivity.this);
                }
            });
        }else if(mOnBackProxy != null){
            actionBarSetupHelper.showClose();
            mOnBackProxy.setupActionBar(actionBarSetupHelper);
            actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnBackProxy.onNavigationPress(RestaurantsActivity.this);
                }
            });
        }else{
            findViewById(R.id.actionBar).setVisibility(View.GONE);
        }
    }

    private void initViews() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The list tab is position 0 and the map tab is position 1, the positions onTabSelected
        // switches on.
        mTabLayout.addTab(mTabLayout.newTab().setIcon(R.drawable.ic_tab_list_selector).setText(R.string.tab_title_list), false);
        mTabLayout.addTab(mTabLayout.newTab().setIcon(R.drawable.ic_tab_map_selector).setText(R.string.tab_title_map), true);
        // The listener is attached after the tabs are added, so the initial map selection does not
        // call onTabSelected.
        mTabLayout.setOnTabSelectedListener(this);

        restaurantTypes = getResources().getStringArray(R.array.restaurant_types);
        selectedRestaurantTypes = new boolean[restaurantTypes.length];
        // Starts with only the "all" entry chosen, which the filter task reads as no food-type
        // filter.
        selectedRestaurantTypes[0] = true;

        restaurantFoodTypesButton = (TextView) findViewById(R.id.restaurants_food_type_label);
        findViewById(R.id.restaurants_food_type_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsChooserFragment restaurantTypesFragment = OptionsChooserFragment.createInstance(restaurantTypes,
                        selectedRestaurantTypes, 2, true);
                // Removing any open chooser first keeps at most one chooser on the back stack.
                getSupportFragmentManager().popBackStack(OPTIONS_CHOOSER_BACK_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.grow_from_topleft_to_bottomright, R.anim.shrink_from_bottom)
                        .add(R.id.restaurants_main_frame, restaurantTypesFragment, RESTAURANT_TYPES_TAG)
                        .addToBackStack(OPTIONS_CHOOSER_BACK_STACK)
                        .commit();
            }
        });

        filterTypes = getResources().getStringArray(R.array.restaurant_orderings);
        selectedSortingOptions = new boolean[filterTypes.length];
        // Distance ordering is the default.
        selectedSortingOptions[0] = true;

        restaurantFilterTypeButton = (TextView) findViewById(R.id.restaurants_filter_type_label);
        findViewById(R.id.restaurants_filter_type_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsChooserFragment orderTypeFragment = OptionsChooserFragment.createInstance(filterTypes,
                        selectedSortingOptions, 1, false);
                getSupportFragmentManager().popBackStack(OPTIONS_CHOOSER_BACK_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.grow_from_topright_to_bottomleft, R.anim.shrink_from_bottom)
                        .add(R.id.restaurants_main_frame, orderTypeFragment, ORDER_TYPE_TAG)
                        .addToBackStack(OPTIONS_CHOOSER_BACK_STACK)
                        .commit();
            }
        });

        GeneralStyle general = AppetizeSession.getInstance(this).getColorConfigurator().getGeneral();
        refreshButton = (FloatingActionButton) findViewById(R.id.refresh);
        refreshButton.setBackgroundTintList(ColorStateList.valueOf(general.getActionBarColor()));
        refreshButton.getDrawable().setColorFilter(AppUtil.getColorFilterWithColor(general.getActionBarTextColor()));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRestaurantsAndShowProgress();
            }
        });
        // The refresh button is hidden whenever any back-stack entry exists, that is, while a
        // chooser is open over the list.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    refreshButton.setVisibility(View.VISIBLE);
                else
                    refreshButton.setVisibility(View.GONE);
            }
        });

        progressBar = findViewById(R.id.progressBar);
    }

    private void loadRestaurantsAndShowProgress() {
        loadRestaurants();

        // The progress bar is shown after the call is enqueued; success and failure both hide it
        // again.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void loadRestaurants() {
        final String apiToken = AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken();
        // The venue id is sent as a string along with the session's API token; enqueue returns at
        // once and one of the callbacks below handles the response.
        Call<ArrayList<Counter>> countersResponseCall = RestClient.getVenueApi(this).getVendorsWithoutSeat(
                String.valueOf(mCampus.getId()), apiToken);
        countersResponseCall.enqueue(new RestCallback<ArrayList<Counter>>() {
            @Override
            public void failure(String string, boolean retry) {
                progressBar.setVisibility(View.GONE);
                if( AppetizeSession.getInstance(RestaurantsActivity.this).getAppetizeSettings().getAppetizeLogEnabled() ) {
                    Log.d("APPETIZE_SDK_LOG", "Get vendors failed");
                }
                // OK retries with loadRestaurants, which does not show the progress bar again;
                // cancel finishes the screen.
                AppUtil.showErrorDialog(string, RestaurantsActivity.this, new AppUtil.DialogListener() {
                    @Override
                    public void onOkClick() {
                        loadRestaurants();
                    }

                    @Override
                    public void onCancelClick() {
                        finish();
                    }
                });
            }

            @Override
            public void success(ArrayList<Counter> counters, Response<ArrayList<Counter>> response) {
                progressBar.setVisibility(View.GONE);
                if( AppetizeSession.getInstance(RestaurantsActivity.this).getAppetizeSettings().getAppetizeLogEnabled() ) {
                    // A null list is logged the same way as an empty one.
                    if (counters!=null && counters.size() > 0) {
                        Log.d("APPETIZE_SDK_LOG", "Parsed " + counters.size() + " Vendors");
                    } else {
                        Log.d("APPETIZE_SDK_LOG", "No Vendors Parsed");
                    }
                }

                // Zero counters shows the closed message and leaves. Exactly one counter is
                // opened directly and this screen finishes. Only two or more fill the list and filters.
                int size = counters != null ? counters.size() : 0;
                if (size == 0) {
                    Toast.makeText(RestaurantsActivity.this, R.string.vendors_closed_message, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (size == 1) {
                    Intent intent = new Intent(RestaurantsActivity.this, RestaurantFoodListActivity.class);
                    // Copies this screen's extras so the food list gets the same inputs, while the
                    // counter itself travels through AppUtil's data store.
                    intent.putExtras(getIntent());
                    AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, counters.get(0));
                    startActivity(intent);
                    finish();
                } else {
                    mRestaurants = counters;

                    // The TreeSet sorts and removes duplicates: counters with {Pizza, Burgers} and
                    // {Burgers} give Burgers, Pizza, so restaurantTypes becomes ["all" label,
                    // Burgers, Pizza].
                    SortedSet<String> foodTypes = new TreeSet<>();
                    for (Counter counter : mRestaurants)
                        foodTypes.addAll(counter.getFoodTypes());

                    String[] oldTypes = restaurantTypes;
                    boolean[] oldSelectedItems = selectedRestaurantTypes;
                    restaurantTypes = new String[foodTypes.size() + 1];
                    restaurantTypes[0] = getString(R.string.restaurant_types_all);
                    int i = 1;
                    for (String foodType : foodTypes) {
                        restaurantTypes[i] = foodType;
                        i++;
                    }

                    selectedRestaurantTypes = new boolean[restaurantTypes.length];

                    // Keep the previous selection for types that still exist
                    for (int j = 0; j < oldSelectedItems.length; j++) {
                        if (oldSelectedItems[j]) {
                            String type = oldTypes[j];
                            for (int k = 0; k < restaurantTypes.length; k++) {
                                if (type.equals(restaurantTypes[k])) {
                                    selectedRestaurantTypes[k] = true;
                                    break;
                                }
                            }
                        }
                    }

                    updateSelectedFoodTypesLabel();

                    // The label is updated before the filter runs, so it already shows the types
                    // that this run will use.
                    runRestaurantsFilter();
                }
            }
        });
    }

    /**
     * Holds the last closed-counter toast so each new tap cancels it, instead of toasts queuing
     * one after another.
     */
    private final RestaurantsListFragment.OnRestaurantSelectedListener mOnListRestaurantSelectedListener = new RestaurantsListFragment.OnRestaurantSelectedListener() {
        private Toast currentToast = null;

        @Override
        public void onRestaurantSelected(View sharedElement, Counter counter) {
            Log.d("PICKUP", "srsly");
            // Counters with status 0 only get a toast with their name and are not opened.
            if (counter.getStatus() == 0) {
                // Display Closed Message
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(getApplicationContext(), getString(R.string.closed, counter.getName()), Toast.LENGTH_LONG);
                currentToast.show();

                return;
            }

            // The tapped row view is animated into the next screen under the transition name
            // restaurantInfo.
            final ActivityOptionsCompat activityOptions = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(RestaurantsActivity.this, sharedElement, "restaurantInfo");

            Intent intent = new Intent(RestaurantsActivity.this, RestaurantFoodListActivity.class);
            intent.putExtras(getIntent());
            AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, counter);
            ActivityCompat.startActivity(RestaurantsActivity.this, intent, activityOptions.toBundle());
        }
    };

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Reads the position from the layout rather than the tab argument; 0 and 1 match the order
        // of the tabs added in initViews.
        switch (mTabLayout.getSelectedTabPosition()) {
            case 0:
                if (mSelectedRestaurantId > 0) {
                    runRestaurantsFilter();
                }
                // List tab: hide the map, let the sliding menu take touches over that area again,
                // and give the list the full height.
                mMapFrame.setVisibility(View.GONE);
                getSlidingMenu().removeIgnoredView(mMapFrame);
                mListFrame.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            case 1:
                // Map tab: show the map, keep the sliding menu off it, and shrink the list to the
                // row height read in onCreate.
                mMapFrame.setVisibility(View.VISIBLE);
                getSlidingMenu().addIgnoredView(mMapFrame);
                mListFrame.getLayoutParams().height = mMinListHeight;
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onOptionsSelected(OptionsChooserFragment fragment, boolean[] selectedItems) {
        String tag = fragment.getTag();
        // Reads the option labels the chooser was built with, by its argument key. Matching them
        // to restaurantTypes by text keeps the update right even if a load rebuilt restaurantTypes
        // while the chooser was open.
        CharSequence[] options = fragment.getArguments().getCharSequenceArray("OptionsChooserFragment.OPTIONS");
        switch (tag) {
            case RESTAURANT_TYPES_TAG:
                boolean anyTypesSelected = false;

                // Skips index 0, so the loop ends true only at the first real type chosen: [true,
                // false, false] leaves it false and resets the choice to "all" only.
                for (int i = 1; i < selectedItems.length; i++) {
                    anyTypesSelected = selectedItems[i];
                    if (anyTypesSelected)
                        break;
                }

                if (!anyTypesSelected) {
                    // The reset keeps the current length, so the array stays parallel to
                    // restaurantTypes.
                    selectedRestaurantTypes = new boolean[selectedRestaurantTypes.length];
                    selectedRestaurantTypes[0] = true;
                } else {
                    // Copies every flag, index 0 included; if "all" stays chosen alongside types,
                    // the task ignores the types, because it only builds a filter when index 0 is
                    // false.
                    for (int i = 0; i < selectedItems.length; i++) {
                        CharSequence selectedType = options[i];
                        for (int j = 0; j < restaurantTypes.length; j++) {
                            if (selectedType.equals(restaurantTypes[j])) {
                                selectedRestaurantTypes[j] = selectedItems[i];
                                break;
                            }
                        }
                    }
                }

                updateSelectedFoodTypesLabel();

                break;
            case ORDER_TYPE_TAG:
                // Takes the chooser's array as is; the label shows the first chosen option, which
                // is also the ordering the task uses.
                selectedSortingOptions = selectedItems;
                for (int i = 0; i < selectedSortingOptions.length; i++) {
                    if (selectedSortingOptions[i]) {
                        restaurantFilterTypeButton.setText(options[i]);
                        break;
                    }
                }
                break;
        }
        // Both choosers end here: the filter reruns with the new choices, then popBackStack closes
        // the chooser.
        runRestaurantsFilter();

        getSupportFragmentManager().popBackStack();
    }

    private void updateSelectedFoodTypesLabel() {
        // Joins the chosen labels with commas: Burgers and Pizza give "Burgers, Pizza"; with
        // nothing chosen the label is empty.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedRestaurantTypes.length; i++) {
            if (selectedRestaurantTypes[i]) {
                if (sb.length() != 0)
                    sb.append(", ");
                sb.append(restaurantTypes[i]);
            }
        }
        restaurantFoodTypesButton.setText(sb.toString());
    }

    private void runRestaurantsFilter() {
        // A cancelled run does not reach onPostExecute, so only the newest run updates the list.
        if (filterTask != null && !filterTask.isCancelled()) {
            filterTask.cancel(true);
        }
        filterTask = new FilterRestaurantsTask();
        // Index 0 holds the food-type flags and index 1 the ordering flags, as doInBackground
        // reads them.
        filterTask.execute(selectedRestaurantTypes, selectedSortingOptions);
    }

    @Override
    public void updateCartInfoOnly(CartInfo cartInfo) {
    }

    /**
     * Sorts nearest first. The one-element arrays are reused as the output buffers that
     * Location.distanceBetween fills in metres. A counter at (0, 0) counts as Float.MAX_VALUE, so
     * a counter 1000 m away sorts before it.
     */
    private static final class DistanceComparator implements Comparator<Counter> {
        private final Location userLocation;
        private final float lDistance[];
        private final float rDistance[];

        private DistanceComparator(Location userLocation) {
            this.userLocation = userLocation;
            this.lDistance = new float[1];
            this.rDistance = new float[1];
        }

        @Override
        public int compare(Counter lhs, Counter rhs) {
            // With no user location or missing campus info the pair counts as equal, so a null
            // location leaves the stable sort's order unchanged.
            if (userLocation == null || lhs.getCampus_info() == null || rhs.getCampus_info() == null)
                return 0;

            // Two counters both at (0, 0) are equal, so no distances are computed for them.
            if (lhs.getCampus_info().getLatitude() == 0 && lhs.getCampus_info().getLongitude() == 0
                    && (rhs.getCampus_info().getLatitude() == 0 && rhs.getCampus_info().getLongitude() == 0)) {
                return 0;
            } else if (lhs.getCampus_info().getLatitude() == 0 && lhs.getCampus_info().getLongitude() == 0)
                lDistance[0] = Float.MAX_VALUE;
            else
                Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), lhs.getCampus_info().getLatitude(), lhs.getCampus_info().getLongitude(), lDistance);

            if (rhs.getCampus_info().getLatitude() == 0 && rhs.getCampus_info().getLongitude() == 0)
                rDistance[0] = Float.MAX_VALUE;
            else
                Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), rhs.getCampus_info().getLatitude(), rhs.getCampus_info().getLongitude(), rDistance);

            return Float.compare(lDistance[0], rDistance[0]);
        }
    }

    /**
     * The negated comparison puts higher rankings first, so 4.5 comes before 3.0. A left counter
     * without campus info compares equal; a right one without it sorts after the left.
     */
    private static class RatingComparator implements Comparator<Counter> {
        @Override
        public int compare(Counter lhs, Counter rhs) {
            if (lhs.getCampus_info() == null)
                return 0;

            return rhs.getCampus_info() == null ? -1 : -Float.valueOf(lhs.getCampus_info().getRanking()).compareTo(rhs.getCampus_info().getRanking());
        }
    }

    /**
     * Same rules as RatingComparator but on vote counts, so 120 votes come before 80.
     */
    private static class VotesComparator implements Comparator<Counter> {
        @Override
        public int compare(Counter lhs, Counter rhs) {
            if (lhs.getCampus_info() == null)
                return 0;

            return rhs.getCampus_info() == null ? -1 : -Integer.valueOf(lhs.getCampus_info().getVotes()).compareTo(rhs.getCampus_info().getVotes());
        }
    }

    /**
     * Compares names with String.compareTo, which is case-sensitive; descending order multiplies
     * the result by -1.
     */
    private static class NameComparator implements Comparator<Counter> {
        private final boolean ascending;

        public NameComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Counter lhs, Counter rhs) {
            return lhs.getName().compareTo(rhs.getName()) * (ascending ? 1 : -1);
        }
    }

    private class FilterRestaurantsTask extends AsyncTask<boolean[], Void, ArrayList<Counter>> {
        @Override
        protected ArrayList<Counter> doInBackground(boolean[]... params) {
            // The first element is the food-type flags parallel to restaurantTypes, the second the
            // ordering flags.
            boolean[] foodTypes = params[0];
            boolean[] orderings = params[1];
            // With no counters loaded it returns an empty list, which makes onPostExecute show the
            // no-results toast.
            if (mRestaurants == null || mRestaurants.isEmpty())
                return new ArrayList<>();
            // Cancelled runs return null early; AsyncTask does not deliver a cancelled result to
            // onPostExecute.
            if (isCancelled())
                return null;
            // Stays -1 when no ordering is chosen, which matches no case and leaves the comparator
            // null.
            int index = -1;
            for (int i = 0; i < orderings.length; i++) {
                if (orderings[i]) {
                    index = i;
                    break;
                }
            }

            Comparator<Counter> comparator = null;
            switch (index) {
                case 0:
                    // Without location permission the list stays unsorted
                    if (ActivityCompat.checkSelfPermission(RestaurantsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(RestaurantsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // The passive provider's last known fix can be null, in which case
                        // DistanceComparator treats all counters as equal.
                        Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        comparator = new DistanceComparator(location);
                    }
                    break;
                case 1:
                    comparator = new RatingComparator();
                    break;
                case 2:
                    comparator = new VotesComparator();
                    break;
                case 3:
                    comparator = new NameComparator(true);
                    break;
                case 4:
                    comparator = new NameComparator(false);
                    break;
            }
            if (isCancelled())
                return null;
            // Sorting a copy keeps mRestaurants in server order for later runs.
            ArrayList<Counter> filteredRestaurants = new ArrayList<>(mRestaurants);
            if (comparator != null)
                Collections.sort(filteredRestaurants, comparator);
            if (isCancelled())
                return null;
            Set<String> foodTypesFilter = new HashSet<>();

            // The set is only filled when "all" is not chosen; type names are taken from
            // restaurantTypes at the chosen indexes.
            if (!foodTypes[0]) {
                for (int i = 1; i < foodTypes.length; i++) {
                    if (foodTypes[i])
                        foodTypesFilter.add(restaurantTypes[i]);
                }
            }

            // No chosen types means no filtering, so the sorted copy is returned whole.
            if (foodTypesFilter.isEmpty())
                return filteredRestaurants;
            if (isCancelled())
                return null;
            Set<Counter> filteredOut = new HashSet<>();
            // Drops counters sharing no type with the filter: with {Pizza}, a counter of {Burgers}
            // is removed and one of {Pizza, Salad} is kept.
            for (int i = 0; i < filteredRestaurants.size(); i++) {
                if (Collections.disjoint(foodTypesFilter, filteredRestaurants.get(i).getFoodTypes()))
                    filteredOut.add(filteredRestaurants.get(i));
            }
            filteredRestaurants.removeAll(filteredOut);
            return filteredRestaurants;
        }

        @Override
        protected void onPostExecute(ArrayList<Counter> filteredRestaurants) {
            super.onPostExecute(filteredRestaurants);
            // Runs on the main thread; the list fragment gets the result even when it is empty,
            // and the toast uses the fragment's activity as its context.
            if (!isCancelled()) {
                mListFragment.setRestaurants(filteredRestaurants);
                if (filteredRestaurants.isEmpty())
                    Toast.makeText(mListFragment.getActivity(), R.string.message_no_restaurants_for_filter, Toast.LENGTH_LONG).show();
            }
        }
    }
}
