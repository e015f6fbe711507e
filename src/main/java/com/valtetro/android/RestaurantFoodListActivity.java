/*
 * Shows one counter's menu as a list grouped by food type, and lets the user add or remove items,
 * filter by food type, open item details and choose a pickup time. Items arrive through
 * AppUtil.getItems. A background task then drops mixers and unavailable items, inserts headers and
 * gathers the filter options, and the result becomes mAllItems, which cart updates, filtering and
 * the details result all read or change. Cart changes go to the list adapter and, when it is
 * attached, to the cart fragment. A timer runs from onResume to onPause and rebuilds the pickup
 * time spinner, while a location callback and a service connection together supply the travel time
 * shown in the restaurant header.
 */
package com.valtetro.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtetro.android.controllers.CartCheckoutController;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CartInfoUtils;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.FoodType;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.CartFragment;
import com.valtetro.android.fragments.FilterMenuItemTypeFragment;
import com.valtetro.android.fragments.ItemsListFragment;
import com.valtetro.android.fragments.RestaurantInfoFragment;
import com.valtetro.android.rest.util.FoodTypesLoadingHelper;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.ItemAvailabilityRuleProcessor;
import com.valtetro.android.util.MyLocation;
import com.valtetro.android.util.RestaurantInfoBinder;
import com.valtetro.android.util.RouteTravelTimeCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RestaurantFoodListActivity extends MenuBaseActivity
        implements FilterMenuItemTypeFragment.OnMenuItemTypeSelectedListener, FragmentManager.OnBackStackChangedListener, ServiceConnection {

    /**
     * Request code for the item details screen; onActivityResult handles a result only when this
     * code matches.
     */
    private static final int ITEM_DETAILS = 64208;
    public static final String EXTRA_RESTAURANT = "counter";
    /**
     * Tag that onBackStackChanged looks up in the fragment manager.
     */
    private static final String INFO_PANEL_TAG = "RESTAURANT_INFO";

    private SwipeRefreshLayout swipeRefreshLayout;
    private CartFragment cartFragment;
    private ItemsListFragment itemsListFragment;
    private RouteTravelTimeCalculator timeTravelCalculator;
    private Location userLocation;
    private MyLocation myLocation;

    /**
     * Used both as the fragment tag and as the back stack entry name, so onMenuItemTypeSelected
     * can find the filter menu and pop it inclusively.
     */
    private static final String FILTER_MENU_TAG = "FILTER_MENU";
    /**
     * Rebuilt on every successful refresh: onProgressUpdate appends one entry per header published
     * by the grouping task, so options follow list order; the filter menu receives whatever this
     * holds when its button is tapped.
     */
    private ArrayList<FoodType> filterOptions = new ArrayList<>();
    private TextView restaurantFoodTypeLabel;
    /**
     * Null means no filter. After a reload the selection is kept only if the new filterOptions
     * still contains it.
     */
    private FoodType currentFoodTypeSelected = null;

    //There is a timer to trigger the recalculation of pickup times whenever time slots disappear.
    //If some time slot is removed, we get a differently sized adapter, so the selection is being lost,
    // so we make sure here that new time slots are populated properly in this case.
    private Timer refreshTimer;
    /**
     * 15 × 3,600,000 ms = 54,000,000 ms, which fits in an int; onResume schedules with zero delay,
     * so the spinner is also rebuilt as soon as the activity resumes.
     */
    private final int refreshTimerInterval = 15 * (int) DateUtils.HOUR_IN_MILLIS;
    /**
     * Fills the restaurant header in initViews and later receives the travel time from
     * tryUpdateTimeTravelInfo.
     */
    private RestaurantInfoBinder mRestaurantDataBinder;

    /**
     * Resets every loaded item's count to 0, then copies each cart entry's count onto the loaded
     * item with the same id. Loaded items missing from the cart stay at 0, and cart entries with
     * no loaded match are ignored. Example: a cart holding id 7 with count 2 makes item 7 show 2.
     */
    @Override
    protected void onUpdateCartInfo(CartInfo cart) {
        for (Item item : mAllItems) {
            item.setInCart(0);
        }

        ArrayList<ItemCart> cartItems = cart.getCartItems();
        for (int i = 0, size = cartItems.size(); i < size; i++) {
            Item iCartItem = cartItems.get(i).item;
            for (Item item : mAllItems) {
                if (iCartItem.getId() == item.getId()) {
                    item.setInCart(cartItems.get(i).getInCart());
                    break;
                }
            }
        }
        // A full refresh is used because any row's count may have changed.
        itemsListFragment.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // more contents shown to the client like restaurant list are shown inside
        // mMenuProxy and not an AppetizeBaseActivity
        if (AppUtil.isClientApp(this) || mMenuProxy == null) {
            setContentView(R.layout.activity_restaurant_food_list);
        } else {
            // since we have nav drawer then set appropriate view for this activity
            mMenuProxy.setContentViewWithNavigation(this, R.layout.activity_restaurant_food_list);
        }

        // Request only portrait
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Counter, seat and venue come from AppUtil's shared extra store, not the intent; mStadium
        // is dereferenced on the next line and in initViews, so it has to be stored before this
        // activity starts.
        mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        mSeatInfo = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
        // Food types are loaded only when the venue lacks them; refreshItems applies no result
        // while getAvailableFoodTypes is still null.
        if (mStadium.getAvailableFoodTypes() == null) {
            FoodTypesLoadingHelper loadingWorker = new FoodTypesLoadingHelper(this, mStadium);
            loadingWorker.enhanceWithFoodTypes();
        }
        // The flag is consumed once, in the first successful grouping pass of refreshItems, which
        // then rebuilds the cart from the prefilled one.
        if (getIntent().hasExtra("com.valtetro.android.extra.PRE_FILLED_CART")) {
            mUpdatePrefilledCart = true;
        }

        // initViews has to run before forceRefreshItems, because that method posts to
        // swipeRefreshLayout, which initViews assigns.
        initViews();

        // After recreation the fragment manager already holds the list fragment, so a new one is
        // created only when none is found, avoiding a duplicate.
        itemsListFragment = (ItemsListFragment) getSupportFragmentManager().findFragmentById(R.id.itemsList);
        if (itemsListFragment == null) {
            itemsListFragment = new ItemsListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.itemsList, itemsListFragment).commit();
        }
        forceRefreshItems();
        itemsListFragment.setOnItemInteractionsListener(new ItemsListFragment.OnItemInteractionsListener() {
            @Override
            public void onAddItem(View view, final Item item, final int position) {
                // canPerformOrdering stays false until onPostCreate confirms mobile ordering, so
                // adds are ignored until then.
                if (!canPerformOrdering) {
                    return;
                }
                // Items of type MIXER_BUILT, or with the alcohol flag equal to 1, go through the
                // adult and drink limit checks before being added.
                boolean requireAgeCheck = ("MIXER_BUILT".equals(item.getType()) || item.getIs_alcohol() == 1);
                if (requireAgeCheck) {
                    if (AppUtil.isAdult(RestaurantFoodListActivity.this)) {
                        if (AppUtil.isDrinkLimitReached(RestaurantFoodListActivity.this, mCounter, mCartInfo)) {
                            DialogUtil.showDrinkLimitDialog(RestaurantFoodListActivity.this, mCounter, mCartInfo);
                        } else {
                            incrementItemInCart(item, position);
                        }
                    } else {
                        DialogUtil.showAlcoholRestrictionDialog(RestaurantFoodListActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is added only when saving the consent returns true;
                                // otherwise the dialog closes without changing the cart.
                                if (AppUtil.saveConsent(RestaurantFoodListActivity.this)) {
                                    incrementItemInCart(item, position);
                                }
                            }
                        });
                    }

                } else {
                    incrementItemInCart(item, position);
                }
            }


            // Raises the list count by one and redraws just that row with the item as payload; the
            // cart fragment, when attached, receives a one-unit ItemCart. Without the fragment
            // only the list count changes.
            private void incrementItemInCart(Item item, int position) {
                item.setInCart(item.getInCart() + 1);
                itemsListFragment.getAdapter().notifyItemChanged(position, item);
                if (cartFragment != null) {
                    cartFragment.onAddItemToCart(new ItemCart(item, 1.0, null, null, null));
                }
            }

            @Override
            public void onRemoveItem(View view, Item item, int position) {
                // The guard keeps the count from going below zero and sends nothing to the cart
                // for an item not in it.
                if (item.getInCart() > 0) {
                    item.setInCart(item.getInCart() - 1);
                    itemsListFragment.getAdapter().notifyItemChanged(position, item);
                    if (cartFragment != null) {
                        cartFragment.onRemoveItemFromCart(new ItemCart(item, 1.0, null, null, null));
                    }
                }
            }

            @Override
            public void onSelectItem(View view, Item item, int position) {
                if (item.canShowDetails()) {
                    showItemDetailsView(item, view);
                }
            }
        });

        initActionBar();

        // Travel time needs both the user location and the calculator service; whichever of this
        // callback and onServiceConnected arrives second triggers tryUpdateTimeTravelInfo.
        myLocation = new MyLocation(this, new MyLocation.LocationResult() {
            @Override
            public void onServiceConnectionFinished(boolean success) {
            }

            @Override
            public void gotLocation(Location location) {
                userLocation = location;
                tryUpdateTimeTravelInfo();
            }
        });
        myLocation.initLocationServices();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The cart fragment is found by its class simple name as tag and may be null, which is why
        // every cart call checks it first.
        cartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        //checking if mobile ordering is available
        if (mStadium != null && mCounter != null) {
            // Ordering stays disabled unless the venue and counter are present and the venue
            // confirms mobile ordering for this counter.
            canPerformOrdering = mStadium.checkMobileOrderingIsAvailable(this, mCounter);
        }
    }

    private void initViews() {
        mRestaurantDataBinder = new RestaurantInfoBinder(findViewById(R.id.restaurant_data));
        mRestaurantDataBinder.bindRestaurantData(mCounter, mStadium.getImageUrl());
        restaurantFoodTypeLabel = (TextView) findViewById(R.id.restaurants_food_type_label);
        findViewById(R.id.restaurants_food_type_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the filter menu into content_frame with the current filterOptions and
                // adds it to the back stack, so back or a selection removes it.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_top, 0, 0, R.anim.slide_out_top)
                        .replace(R.id.content_frame, FilterMenuItemTypeFragment.newInstance(filterOptions), FILTER_MENU_TAG)
                        .addToBackStack(FILTER_MENU_TAG)
                        .commit();
            }
        });

        // The same view id is used for the list fragment container and for the swipe-to-refresh
        // layout; pulling to refresh reloads items without the forced indicator.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.itemsList);
        swipeRefreshLayout.setColorSchemeColors(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getActionBarColor());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        RestaurantInfoFragment.OpenHoursParser parser = new RestaurantInfoFragment.OpenHoursParser(this);
        parser.parseOpenHours(this.mCounter.getCampus_info().getOpenHours());
    }

    /**
     * Finishes right away when there is no cart or it is empty. Otherwise it asks first: OK clears
     * the cart-related shared extras and finishes, and cancel leaves everything as it is.
     */
    private void checkItemsAreInCart() {
        if (mCartInfo == null || mCartInfo.getCartItems().size() <= 0) {
            finish();
            return;
        }

        AppUtil.showAlertDialog(getString(R.string.items_in_the_cart), this, new AppUtil.DialogListener() {
            @Override
            public void onOkClick() {
                AppUtil.clearCartRelatedIntentExtraData();
                finish();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    private Spinner mPickupTimeSpinner;

    /**
     * Builds the spinner from pickup times later than now, keeping the formatted labels and the
     * Calendar values in parallel lists. Example: times 12:00, 12:30 and 13:00 with the clock at
     * 12:10 give labels 12:30PM and 1:00PM; if the cart's pickup time equals 13:00, valueFound
     * becomes 1.
     */
    private void setupPickupTimeSpinner() {

        // The layout is hidden when pickup selection is disabled, but the spinner is still filled
        // and its listener still set.
        if (!mCounter.isPickupTimeSelectionEnabled()) {
            findViewById(R.id.pickup_time_layout).setVisibility(View.GONE);
        }
        mPickupTimeSpinner = (Spinner) findViewById(R.id.pickup_time_spinner);
        Log.d("Pickup", "here");
        pickupTimes = mCounter.getPickupTimes(this);
        List<CharSequence> pickupTimesFormatted = new ArrayList<>();
        final List<Calendar> futurePickupTimes = new ArrayList<>();
        Calendar currentCalendar = Calendar.getInstance();
        int valueFound = -1;
        if (pickupTimes != null && pickupTimes.size() > 0) {
            // Pattern h:mma gives labels such as 1:00PM, with no leading zero on the hour.
            SimpleDateFormat time_format_30min = new SimpleDateFormat("h:mma");
            Calendar c;
            int index = 0;
            // index counts every entry in pickupTimes, including past ones that are skipped below,
            // so valueFound is taken from the formatted entries instead, matching the adapter.
            for (Iterator<Calendar> itr = pickupTimes.iterator(); itr.hasNext(); index++) {
                c = itr.next();
                if (c.after(currentCalendar)) {
                    pickupTimesFormatted.add(time_format_30min.format(c.getTime()));
                    futurePickupTimes.add(c);
                    // Preselection needs exact Date equality with the cart's pickup time;
                    // mCartInfo has to be non-null when this runs.
                    if ((c.getTime()).equals(mCartInfo.getPickupTime())) {
                        valueFound = pickupTimesFormatted.size() - 1;
                    }
                }

            }
        } else {
            // With no pickup times at all, the closed message is shown and OK finishes the
            // activity; the spinner still gets an empty adapter below.
            AppUtil.showAlertWithOkButton(getResources().getString(R.string.vendors_closed_message), this, new AppUtil.DialogOKListener() {
                @Override
                public void onOkClick() {
                    finish();
                }
            });
        }

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, pickupTimesFormatted);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPickupTimeSpinner.setAdapter(adapter);
        if (valueFound != -1) {
            mPickupTimeSpinner.setSelection(valueFound);
        }
        mPickupTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // colorizing the selected spinner text
                ((TextView) parent.getChildAt(0)).setTextColor(AppetizeSession.getInstance(RestaurantFoodListActivity.this).getColorConfigurator().getGeneral().getActionBarColor());
                ((TextView) parent.getChildAt(0)).setTextSize(25);
                // position is used directly as an index into futurePickupTimes, which lines up
                // with the adapter entries.
                mCartInfo.setPickupTime(futurePickupTimes.get(position).getTime());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Joins the counter's food types with ", ". Example: Pizza and Drinks give "Pizza, Drinks"; an
     * empty list gives an empty string.
     */
    private CharSequence buildMenuTypesText(Counter counter) {
        StringBuilder typesText = new StringBuilder();
        for (String type : counter.getFoodTypes()) {
            if (typesText.length() != 0) {
                typesText.append(", ");
            }
            typesText.append(type);
        }
        return typesText.toString();
    }

    /**
     * Shows the cart button and the counter name as title. Client apps get the hamburger icon
     * here, while other apps configure the left button through initActionBarBasedOnProxy.
     */
    private void initActionBar() {
        actionBarSetupHelper.showCart();
        actionBarSetupHelper.setActionBarTitle(mCounter.getName());
        // since there is nav drawer present, enable left hamburger icon to open it
        if (AppUtil.isClientApp(this)) {
            actionBarSetupHelper.showHamburgerMenu();

        }
        //color buttons before listener onClick for predictable results
        setupActionBarButtonColorsIfTheyExist();
        if (!AppUtil.isClientApp(this)) {
            initActionBarBasedOnProxy();
        }
    }

    /**
     * Exactly one of three setups applies: a menu proxy gives a hamburger that opens the drawer;
     * otherwise a back proxy gives a close button that runs checkItemsAreInCart; with neither, the
     * toolbar is hidden.
     */
    private void initActionBarBasedOnProxy() {
        if (mMenuProxy != null) {
            actionBarSetupHelper.showHamburgerMenu();
            actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMenuProxy.handleNavigationDrawer(RestaurantFoodListActivity.this);
                }
            });
        } else if (mOnBackProxy != null) {
            actionBarSetupHelper.showClose();
            mOnBackProxy.setupActionBar(actionBarSetupHelper);
            actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkItemsAreInCart();
                }
            });
        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
//        start the refresh timer
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the spinner rebuild is handed to
                // the UI thread via runOnUiThread.
                refreshPickupTimesSpinnerTimerMethod();
            }
        }, 0, refreshTimerInterval);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops further rebuilds while paused; clearing the field lets onResume start a
        // fresh timer.
        refreshTimer.cancel();
        refreshTimer = null;
    }

    private void refreshPickupTimesSpinnerTimerMethod() {
        Runnable pikupTimesRefreshAction = new Runnable() {
            @Override
            public void run() {
                setupPickupTimeSpinner();
            }
        };
        runOnUiThread(pikupTimesRefreshAction);
    }

    /**
     * Replaced with the counter's current pickup times on every spinner rebuild.
     */
    private List<Calendar> pickupTimes = new ArrayList<>();
    private boolean canPerformOrdering = false;

    @Override
    public void onDestroy() {
        // The service is unbound only when onServiceConnected has set timeTravelCalculator;
        // location updates are disconnected in every case.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        myLocation.disconnect();
        if (timeTravelCalculator != null) {
            unbindService(this);
        }
        timeTravelCalculator = null;
        userLocation = null;
        super.onDestroy();
    }

    private boolean mUpdatePrefilledCart = false;

    protected void forceRefreshItems() {
        // Posting waits until the layout can show the spinning indicator before the load starts;
        // onPostExecute or onFailure turns it off again.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                refreshItems();
            }
        });
    }

    protected void refreshItems() {
        // On success the grouping task runs only when the venue's food types are known; on failure
        // the user can retry, which forces a new refresh, or cancel, which finishes the activity.
        AppUtil.getItems(this, true, mStadium, mCounter, mSeatInfo, new AppUtil.OnItemsGetListener() {
            @Override
            public void onSuccess(final ArrayList<Item> items) {
                // Cleared before the task starts, so onProgressUpdate rebuilds the options from
                // scratch.
                filterOptions = new ArrayList<>();
                final ArrayList<FoodType> availableTypes = mStadium.getAvailableFoodTypes();
                if (availableTypes != null) {
                    new AsyncTask<List<Item>, FoodType, ArrayList<Item>>() {
                        @Override
                        protected ArrayList<Item> doInBackground(List<Item>... args) {
                            List<Item> items = args[0];
                            List<Item> itemsCopy = new ArrayList<Item>(items.size());
                            // we'll check type of each item and filter out mixers
                            for (int i = 0, size = items.size(); i < size; i++) {
                                Item item = items.get(i);
                                // Only items whose type equals MIXER, ignoring case, are dropped;
                                // MIXER_BUILT items stay in the list.
                                if (!"MIXER".equalsIgnoreCase(item.getType())) {
                                    itemsCopy.add(item);
                                }
                            }
                            // now keep only items allowed by the availability rules
                            ItemAvailabilityRuleProcessor processor = new ItemAvailabilityRuleProcessor.Builder(RestaurantFoodListActivity.this).create();
                            List<Item> availableItems = processor.filterAvailableItems(mStadium.getId(), itemsCopy);

                            // A header is inserted whenever an item's food type differs from the
                            // previous item's. Items with no type that follow typed items get one
                            // Others header, while untyped items at the start get none. Example:
                            // types A, A, none, B give header A, two items, Others header, one
                            // item, header B, one item. A type that appears again later gets
                            // another header and another filter option.
                            ArrayList<Item> itemsSorted = new ArrayList<>();
                            FoodType currentType = null;
                            for (Item item : availableItems) {
                                FoodType itemFoodType = item.getFoodType();
                                if (itemFoodType == null) {
                                    if (currentType != null) {
                                        itemsSorted.add(new ItemsListFragment.HeaderItem(null, getString(R.string.food_type_others)));
                                        currentType = null;
                                    }
                                } else if (!itemFoodType.equals(currentType)) {
                                    currentType = itemFoodType;
                                    // The venue's matching instance replaces the item's type, so
                                    // header and filter option share that object; when none
                                    // matches, the item's own type is used.
                                    for (FoodType availableFoodType : availableTypes) {
                                        if (availableFoodType.equals(itemFoodType)) {
                                            currentType = availableFoodType;
                                            break;
                                        }
                                    }
                                    itemsSorted.add(new ItemsListFragment.HeaderItem(currentType, currentType.getName()));
                                    // onProgressUpdate receives this on the UI thread and appends
                                    // it to filterOptions, so the options appear in header order.
                                    publishProgress(currentType);
                                }
                                itemsSorted.add(item);
                            }

                            return itemsSorted;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<Item> items) {
                            super.onPostExecute(items);
                            // mAllItems holds the header entries as well as the items.
                            mAllItems = items;
                            // if we have part of items pre-filled,
                            // remove items that does not exist on current screen
                            if (mUpdatePrefilledCart) {
                                mUpdatePrefilledCart = false;
                                CartInfo prefilledCart = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.prefilledCart);
                                // The copy keeps only the prefilled cart items that exist among
                                // the items just loaded.
                                mCartInfo = CartInfoUtils.createCopyWithAvailableItems(items, prefilledCart);
                                // also check if we need to show alcohol warning dialog instead of SM;
                                if (AppUtil.isDrinkLimitExceeded(RestaurantFoodListActivity.this, mCounter, mCartInfo)) {
                                    DialogUtil.showDrinkLimitExceededDialog(
                                            RestaurantFoodListActivity.this,
                                            mCounter,
                                            mCartInfo.getCartItems());
                                } else {
                                    onUpdateCartInfo(mCartInfo);
                                    cartController = new CartCheckoutController(RestaurantFoodListActivity.this, mCartInfo);
                                    showCartFragmentInRightDrawer();
                                    if (!mCartInfo.isCartEmpty()) {
                                        // Posting to the decor view opens the cart drawer only
                                        // after the window has laid out.
                                        getWindow().getDecorView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getSlidingMenu().showSecondaryMenu();
                                            }
                                        });
                                    }
                                    // The difference of cart sizes before and after filtering
                                    // picks the plural message. Example: sizes 5 and 3 give 2, so
                                    // the warning reports 2 missing items; equal sizes show no
                                    // warning.
                                    int itemsMissing = prefilledCart.getCartSize() - mCartInfo.getCartSize();
                                    if (itemsMissing != 0) {
                                        DialogUtil.showErrorDialogWithTitle(RestaurantFoodListActivity.this, getString(R.string.warning),
                                                getResources().getQuantityString(R.plurals.message_reorder_missing_items_warning, itemsMissing, itemsMissing));
                                    }
                                }
                            }
                            // The previous filter is reapplied only if it is still among the new
                            // options; otherwise the filter is dropped and the full list is shown.
                            if (currentFoodTypeSelected != null && filterOptions.contains(currentFoodTypeSelected)) {
                                FoodTypeFilteringTask filteringTask = new FoodTypeFilteringTask();
                                filteringTask.execute(currentFoodTypeSelected);
                            } else {
                                currentFoodTypeSelected = null;
                                itemsListFragment.setItemsList(items);
                            }
                            if (currentFoodTypeSelected != null) {
                                restaurantFoodTypeLabel.setText(currentFoodTypeSelected.getName());
                            } else {
                                restaurantFoodTypeLabel.setText(R.string.label_select_food_type);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        protected void onProgressUpdate(FoodType... values) {
                            super.onProgressUpdate(values);
                            filterOptions.add(values[0]);
                        }
                    }.execute(items);
                }
            }

            @Override
            public void onFailure(String message) {
                swipeRefreshLayout.setRefreshing(false);
                AppUtil.showErrorDialog(message, RestaurantFoodListActivity.this, new AppUtil.DialogListener() {
                    @Override
                    public void onOkClick() {
                        forceRefreshItems();
                    }

                    @Override
                    public void onCancelClick() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Pops the filter menu, including its own entry, when it is present, then filters in the
     * background; a null type restores the full list and the default label.
     */
    @Override
    public void onMenuItemTypeSelected(FoodType foodType) {
        //here we should pop up the frame layout
        if (getSupportFragmentManager().findFragmentByTag(FILTER_MENU_TAG) != null) {
            getSupportFragmentManager().popBackStack(FILTER_MENU_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FoodTypeFilteringTask filteringTask = new FoodTypeFilteringTask();
        filteringTask.execute(foodType);
        currentFoodTypeSelected = foodType;
        if (currentFoodTypeSelected != null) {
            restaurantFoodTypeLabel.setText(currentFoodTypeSelected.getName());
        } else {
            restaurantFoodTypeLabel.setText(R.string.label_select_food_type);
        }
    }


    @Override
    public void updateCartInfoOnly(CartInfo cart) {
        // does nothing
    }

    @Override
    public void onBackStackChanged() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(INFO_PANEL_TAG);
        if (f == null || !f.isAdded() || f.isRemoving()) {
            return;
        }
    }

    @Override
    public void closeSlidingMenu() {
    }

    /**
     * Passes the cart, counter, item, all items, seat and venue through AppUtil's shared store;
     * the intent itself carries only the custom animation flag. The restaurant image and the row's
     * list_icon become shared transition views, so sourceView has to contain that icon.
     */
    private void showItemDetailsView(Item item, View sourceView) {
        Intent intent = new Intent(this, ItemDetailsActivity.class);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.item, item);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.items, mAllItems);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, mSeatInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
        intent.putExtra("com.valtetro.android.ItemDetailsActivity.EXTRA_CUSTOM_ANIMATIONS", true);
        Pair<View, String> pairs[] = new Pair[2];
        Pair p = new Pair<View, String>(findViewById(R.id.restaurant_image), "restaurantImage");
        pairs[0] = p;
        p = new Pair<View, String>(sourceView.findViewById(R.id.list_icon), "itemImage");
        pairs[1] = p;
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs);
        ActivityCompat.startActivityForResult(this, intent, ITEM_DETAILS, options.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is used only when data is non-null, the result is OK and ordering is enabled.
        // The item with the returned id is replaced in mAllItems, the list is reset to mAllItems,
        // and the returned ItemCart goes to the cart fragment when it is attached.
        if (requestCode == ITEM_DETAILS) {
            if (data == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && canPerformOrdering) {
                // we have an item from details screen which includes all toppings and extra info (eg amount to increase by)
                Item item = (Item) AppUtil.getIntentExtraData(AppUtil.enDataKey.item);
                ItemCart itemCart = (ItemCart) AppUtil.getIntentExtraData(AppUtil.enDataKey.itemCart);
                for (int i = 0; i < mAllItems.size(); i++) {
                    if (mAllItems.get(i).getId() == item.getId()) {
                        // replace item
                        mAllItems.set(i, item);
                        break;
                    }
                }
                // now notify change,
                itemsListFragment.setItemsList(mAllItems);
                if (cartFragment != null) {
                    cartFragment.onAddItemToCart(itemCart);
                }
            }
        }
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast straight to the calculator, then tryUpdateTimeTravelInfo runs in case
        // the location is already known.
        timeTravelCalculator = (RouteTravelTimeCalculator) service;
        tryUpdateTimeTravelInfo();
    }

    private void tryUpdateTimeTravelInfo() {
        if (userLocation != null && timeTravelCalculator != null) {
            // The user location is copied and then given the counter's latitude and longitude, so
            // the restaurant point keeps the copied location's other fields.
            Location restaurantLocation = new Location(userLocation);
            restaurantLocation.setLatitude(mCounter.getCampus_info().getLatitude());
            restaurantLocation.setLongitude(mCounter.getCampus_info().getLongitude());
            timeTravelCalculator.requestTimeTravel(userLocation, restaurantLocation, new RouteTravelTimeCalculator.Callback() {
                @Override
                public void onTimeTravelObtained(CharSequence travelTime) {
                    mRestaurantDataBinder.setTravelTime(travelTime);
                }
            });
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Filters mAllItems in the background by food type equality. A null type returns mAllItems
     * itself rather than a copy; otherwise a new list holds the matching items, and onPostExecute
     * hands the result to the list fragment.
     */
    private class FoodTypeFilteringTask extends AsyncTask<FoodType, Void, ArrayList<Item>> {

        @Override
        protected ArrayList<Item> doInBackground(FoodType... params) {
            FoodType targetType = params[0];
            if (targetType == null) {
                return mAllItems;

            } else {
                ArrayList<Item> result = new ArrayList<>();
                for (Item item : mAllItems) {
                    if (targetType.equals(item.getFoodType())) {
                        result.add(item);
                    }
                }
                return result;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Item> items) {
            super.onPostExecute(items);
            itemsListFragment.setItemsList(items);
        }

    }
}
