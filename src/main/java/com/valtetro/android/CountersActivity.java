/*
 * Lists the vendor counters of one venue, fetched over REST, and sends the user on once a counter
 * is chosen. onCreate reads the venue, seat and preselected counter from AppUtil's shared extra
 * store, attaches a CountersFragment and calls getCounters. getCounters picks a seat-specific or a
 * venue-wide request and shows a progress dialog unless a swipe refresh is running. On success,
 * showDummyScreen keeps only counters whose status description is ACTIVE; a single one is opened
 * at once, and several go to showCounters, which splits them into delivery (fast pass lane 0 or 2)
 * and pickup groups and drives the Delivery/Pickup tabs. In checkout mode a choice is returned as
 * an activity result instead of opening the item screen.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.valtetro.android.AppUtil.enDataKey;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.CountersFragment;
import com.valtetro.android.rest.ActivityStateAwareRestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Response;

@SuppressWarnings("deprecation")
public class CountersActivity extends BaseActivity {

    /**
     * Counter handed in through the shared extra store, possibly null; passed to the fragment and
     * moved to the front of the filtered lists by vendorByDelivery and vendorByPickup.
     */
    private Counter mCounter;
    /**
     * Counters whose status description is ACTIVE, rebuilt on every successful load; null until
     * the first one. Both tab filters and the selection listener read it.
     */
    private ArrayList<Counter> mCounters;
    /**
     * Seat from the extras, or the saved seat when it belongs to the same venue; whether it is set
     * and selected decides which endpoint getCounters calls.
     */
    private SeatInfo mSeatInfo;
    private Venue mStadium;
    /**
     * True when the launching intent carries the checkout extra; a chosen counter is then returned
     * as a result instead of opening the item screen.
     */
    private boolean mCheckout;
    /**
     * Set by a swipe refresh so getCounters skips the progress dialog; each callback clears it
     * after stopping the refresh spinner.
     */
    private boolean isRefresh;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Progress dialog of the latest non-refresh load; dismissed on pause, on failure and at the
     * start of showDummyScreen.
     */
    private Dialog mPg;
    /**
     * Either "DELIVERY" or "PICKUP"; it is compared case-insensitively, and showDeliveryPickupTabs
     * overwrites it when only one vendor type exists.
     */
    private String mSelectedVendorType = "DELIVERY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.counter);

        // Below API 26 the screen is locked to portrait; on later versions the requested
        // orientation is left as it is.
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        actionBarSetupHelper.showBack();

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        // A pull-to-refresh reloads with isRefresh set, so the layout's own spinner shows instead
        // of the progress dialog.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                getCounters();
            }
        });

        // Sets the tab texts, default selection and click listeners; the listeners read mCounters
        // only when tapped.
        initActionBar();

        // Must run before the fragment is created and before getCounters, since both use mStadium
        // and mCounter.
        getExtras();

        // A fragment already held by the fragment manager, such as one restored after recreation,
        // is reused instead of adding a second one.
        CountersFragment fragment = (CountersFragment) getSupportFragmentManager().findFragmentById(R.id.counter_list);
        if (fragment == null) {
            fragment = CountersFragment.createInstance(mStadium, mCounter);
            getSupportFragmentManager().beginTransaction().add(R.id.counter_list, fragment).commit();
        }
        // The listener is attached to both a newly created and a reused fragment.
        fragment.setOnCounterSelectedListener(counterSelectedListener);

        // Use the counters already loaded, if any
        if (mCounters != null && mCounters.size() != 0) {
            // update if the user selected a new seat

            if (mSeatInfo != null && !mSeatInfo.equals(AppUtil.getSavedSeatInfo(CountersActivity.this))) {
                // A different saved seat replaces the current one and starts a reload;
                // showCounters still draws the already loaded list meanwhile, and the reload
                // replaces it when it returns.
                mSeatInfo = AppUtil.getSavedSeatInfo(CountersActivity.this);
                getCounters();
            }
            showCounters();
        } else {    // Fetch data from the api if there isn't anything loaded
            // Nothing loaded yet, so the list comes from the server.
            getCounters();

        }
    }

    @Override
    public void onPause() {
        // Dismissing here keeps the dialog from staying attached to the window once the activity
        // leaves the foreground.
        super.onPause();

        if (mPg != null && mPg.isShowing()) {
            mPg.dismiss();
        }
    }

    /**
     * Handles a tap in the list; a counter with status 0 is treated as closed and only raises a
     * toast with its name.
     */
    private CountersFragment.OnCounterSelectedListener counterSelectedListener = new CountersFragment.OnCounterSelectedListener() {

        @Override
        public void onCounterSelected(@NonNull Counter counter, @NonNull View view) {
            if (Preferences.DEBUG) {
                Log.d("CounterActivity", "Selected Counter:\n " + counter.toString());
            }

            if (!mCheckout) {
                if (counter.getStatus() != 0) {

                    // The counter, seat and venue travel through AppUtil's store, not the intent;
                    // only the "selected" flag, false for a tap, goes in the intent.
                    Intent intent = new Intent(CountersActivity.this, DummyGetItemsActivity.class);
                    AppUtil.putIntentExtraData(enDataKey.counter, counter);
                    AppUtil.putIntentExtraData(enDataKey.seatInfo, mSeatInfo);
                    AppUtil.putIntentExtraData(enDataKey.venue, mStadium);
                    intent.putExtra("selected",false);
                    startActivity(intent);
                    // The list screen closes itself when it held at most one counter, so only the
                    // item screen remains.
                    if (mCounters.size() <= 1) {
                        finish();
                    }
                    // Zero animation resources switch off the transition between the two screens.
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.closed, counter.getName()), Toast.LENGTH_LONG).show();
                }
            } else {
                if (counter.getStatus() != 0) {
                    // The result intent carries no extras; the caller gets the counter and seat
                    // from AppUtil's store, filled just before.
                    Intent intent = new Intent();
                    AppUtil.putIntentExtraData(enDataKey.counter, counter);
                    AppUtil.putIntentExtraData(enDataKey.seatInfo, mSeatInfo);
                    setResult(RESULT_OK, intent);

                    CountersActivity.this.finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.closed, counter.getName()), Toast.LENGTH_LONG).show();
                }
            }
        }
    };


    /**
     * Retrieves the objects from the bundle
     */
    private void getExtras() {
        // Both values come from AppUtil's store, which the starting screen fills before launching
        // this one.
        mSeatInfo = (SeatInfo) AppUtil.getIntentExtraData(enDataKey.seatInfo);
        mStadium = (Venue) AppUtil.getIntentExtraData(enDataKey.venue);

        // The saved seat is used only when its venue id matches; for example a saved seat at venue
        // 12 is taken for venue 12 but ignored for venue 13, leaving mSeatInfo null and sending
        // getCounters down the venue-wide request.
        if (mSeatInfo == null) {
            SeatInfo si = AppUtil.getSavedSeatInfo(CountersActivity.this);
            if (si != null && si.getVenueId() == mStadium.getId()) {
                mSeatInfo = si;
            }
        }

        mCounter = (Counter) AppUtil.getIntentExtraData(enDataKey.counter);
        // Absent extra means an ordinary browse, not a checkout.
        mCheckout = getIntent().getBooleanExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", false);
    }

    /**
     * Gets the list of counters for the given venue and seat
     */
    private void getCounters() {
        // A refresh already shows the swipe spinner, so a dialog appears only for other loads,
        // including retries from the error dialog.
        if (!isRefresh) {
            mPg = ProgressDialog.show(CountersActivity.this, getString(R.string.please_wait));
        }
        // Check if stadium requires seat
        if (mStadium.isSeatRequired() && mSeatInfo != null && mSeatInfo.isSeatSelected()) {
            // The seat-specific request runs only when the venue requires a seat and one is
            // selected; level, section and row ids are sent as strings with the API token.
            Call<ArrayList<Counter>> call = RestClient.getVenueApi(this).getVendorsWithSeat(String.valueOf(mStadium.getId()),
                    String.valueOf(mSeatInfo.getLevel_id()), String.valueOf(mSeatInfo.getSection_id()),
                    String.valueOf(mSeatInfo.getRow_id()),
                    AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken());

            call.enqueue(new ActivityStateAwareRestCallback<ArrayList<Counter>>(this) {
                @Override
                public void failure(String errorMessage, boolean isRetryable) {
                    // Both visible loading states are cleared before deciding how to react to the
                    // error.
                    if (mPg != null && mPg.isShowing()) {
                        mPg.dismiss();
                    }

                    if (isRefresh) {
                        isRefresh = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (AppetizeSession.getInstance(CountersActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {
                        Log.d("APPETIZE_SDK_LOG", "Get vendors failed");
                    }
                    // With offline items cached for this venue and seat, the offline main screen
                    // opens and this one closes; otherwise an error dialog offers a retry or
                    // closes the screen.
                    if (AppetizeSession.getInstance(CountersActivity.this).isOfflineItemsAvailable(mStadium.getId(), -1L, mSeatInfo.getSeatId())) {
                        AppetizeSession.getInstance(CountersActivity.this).launchMainActivityOffline();
                        finish();
                    } else {
                        AppUtil.showErrorDialog(errorMessage, CountersActivity.this, new AppUtil.DialogListener() {
                            @Override
                            public void onOkClick() {
                                // isRefresh is already false here, so the retry shows the progress
                                // dialog again.
                                getCounters();
                            }

                            @Override
                            public void onCancelClick() {
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void success(ArrayList<Counter> counterList, Response<ArrayList<Counter>> response) {
                    // The progress dialog is not dismissed here but at the start of
                    // showDummyScreen.
                    if (isRefresh) {
                        isRefresh = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (AppetizeSession.getInstance(CountersActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {
                        if (counterList != null && counterList.size() > 0) {
                            Log.d("APPETIZE_SDK_LOG", "Parsed " + counterList.size() + " Vendors");
                        } else {
                            Log.d("APPETIZE_SDK_LOG", "No Vendors Parsed");
                        }
                    }
                    // A null or empty list closes the screen with a short toast; any other list
                    // goes on to filtering.
                    if (counterList != null && counterList.size() > 0) {
                        showDummyScreen(counterList);
                    } else {
                        Toast.makeText(CountersActivity.this, "Vendors are currently closed!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        } else {
            // Venue-wide request, also used when a seat is required but none is selected yet; its
            // callbacks mirror the seat branch.
            Call<ArrayList<Counter>> call = RestClient.getVenueApi(this).getVendorsWithoutSeat(String.valueOf(mStadium.getId()),
                    AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken());

            call.enqueue(new ActivityStateAwareRestCallback<ArrayList<Counter>>(this) {
                @Override
                public void failure(String errorMessage, boolean isRetryable) {
                    if (mPg != null && mPg.isShowing()) {
                        mPg.dismiss();
                    }

                    if (isRefresh) {
                        isRefresh = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (AppetizeSession.getInstance(CountersActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {
                        Log.d("APPETIZE_SDK_LOG", "Get vendors failed");
                    }
                    // The offline check here uses only the venue id, since no seat is involved.
                    if (AppetizeSession.getInstance(CountersActivity.this).isOfflineItemsAvailable(mStadium.getId())) {
                        AppetizeSession.getInstance(CountersActivity.this).launchMainActivityOffline();
                        finish();
                    } else {
                        AppUtil.showErrorDialog(errorMessage, CountersActivity.this, new AppUtil.DialogListener() {
                            @Override
                            public void onOkClick() {
                                getCounters();
                            }

                            @Override
                            public void onCancelClick() {
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void success(ArrayList<Counter> counterList, Response<ArrayList<Counter>> response) {
                    if (isRefresh) {
                        isRefresh = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (AppetizeSession.getInstance(CountersActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {
                        if (counterList != null && counterList.size() > 0) {
                            Log.d("APPETIZE_SDK_LOG", "Parsed " + counterList.size() + " Vendors");
                        } else {
                            Log.d("APPETIZE_SDK_LOG", "No Vendors Parsed");
                        }
                    }
                    if (counterList != null && counterList.size() > 0) {
                        showDummyScreen(counterList);
                    } else {
                        Toast.makeText(CountersActivity.this, "Vendors are currently closed!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }
    }


    /**
     * Filters the loaded list to ACTIVE counters and either opens the only one or shows the list.
     * For example, three counters with one ACTIVE open that counter directly; with none ACTIVE,
     * mCounters is empty and showCounters either hands an empty list to the fragment (selector
     * off) or closes with a toast (selector on).
     */
    private void showDummyScreen(ArrayList<Counter> counterList) {
        boolean isOnlyOneVendor = false;
        // Dismissed first so neither branch leaves the dialog open.
        if (mPg != null && mPg.isShowing()) {
            mPg.dismiss();
        }
        Counter counter = null;
        // Both success handlers check size > 0 before calling, so from them this branch is always
        // taken.
        if (!counterList.isEmpty()) {
            // Any previously loaded list is replaced, not merged.
            mCounters = new ArrayList<Counter>();
            for (int i = 0; i < counterList.size(); i++) {
                // Calling equals on the constant means a null status description simply drops the
                // counter.
                if ("ACTIVE".equals(counterList.get(i).getStatus_description())) {
                    mCounters.add(counterList.get(i));
                }
            }
            // One counter available
            if (mCounters.size() == 1) {
                // Exactly one ACTIVE counter skips the list and opens that counter.
                isOnlyOneVendor = true;
                counter = mCounters.get(0);
            }
            if (!isOnlyOneVendor) {

                showCounters();
            } else {

                if (!mCheckout) {

                    Intent intent = new Intent(CountersActivity.this, DummyGetItemsActivity.class);
                    AppUtil.putIntentExtraData(enDataKey.counter, counter);
                    AppUtil.putIntentExtraData(enDataKey.seatInfo, mSeatInfo);
                    AppUtil.putIntentExtraData(enDataKey.venue, mStadium);
                    // True here, unlike the false sent when the user taps a counter in the list.
                    intent.putExtra("selected",isOnlyOneVendor);
                    startActivity(intent);
                    // mCounters holds exactly one counter in this branch, so the screen always
                    // finishes.
                    if (mCounters.size() <= 1) {
                        finish();
                    }
                    overridePendingTransition(0, 0);
                } else {

                    // Same result as a checkout tap in the list: empty intent, data in AppUtil's
                    // store.
                    Intent intent = new Intent();
                    AppUtil.putIntentExtraData(enDataKey.counter, counter);
                    AppUtil.putIntentExtraData(enDataKey.seatInfo, mSeatInfo);
                    setResult(RESULT_OK, intent);

                    CountersActivity.this.finish();
                }
            }
        } else {
            // The toast uses the application context, so it still shows after this activity
            // finishes.
            finish();
            Toast.makeText(getApplicationContext(), getString(R.string.mobile_ordering_close), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Show or hide the Delivery/Pickup tab based on delivery availability.
     */
    private void showDeliveryPickupTabs(boolean isPickup, boolean isDelivery) {
        // The tab bar shows only when the settings enable the vendor type selector. Each type's
        // tab is shown when that type exists; if only one type exists it is forced as the
        // selection and its separator hidden. For example, pickup only hides the Delivery tab,
        // sets "PICKUP", selects the second button and hides sep02.
        if (AppetizeSession.getInstance(this).getAppetizeSettings().getShowVendorTypeSelector()) {
            findViewById(R.id.actionbar_tabs_layout).setVisibility(View.VISIBLE);
            if (isDelivery) {
                findViewById(R.id.btn_first_layout).setVisibility(View.VISIBLE);
                if (!isPickup) {
                    mSelectedVendorType = "DELIVERY";
                    findViewById(R.id.btn_first).setSelected(true);
                    findViewById(R.id.btn_second).setSelected(false);
                    findViewById(R.id.sep01).setSelected(true);
                    findViewById(R.id.sep02).setSelected(false);
                    findViewById(R.id.sep01).setVisibility(View.GONE);
                }
            } else {

                findViewById(R.id.btn_first_layout).setVisibility(View.GONE);
            }
            if (isPickup) {
                findViewById(R.id.btn_second_layout).setVisibility(View.VISIBLE);
                if (!isDelivery) {
                    mSelectedVendorType = "PICKUP";
                    findViewById(R.id.btn_first).setSelected(false);
                    findViewById(R.id.btn_second).setSelected(true);
                    findViewById(R.id.sep01).setSelected(false);
                    findViewById(R.id.sep02).setSelected(true);
                    findViewById(R.id.sep02).setVisibility(View.GONE);
                }
            } else {

                findViewById(R.id.btn_second_layout).setVisibility(View.GONE);
            }

            // With both types present both separators come back and the current choice is kept,
            // falling back to "DELIVERY".
            if (isPickup && isDelivery) {
                findViewById(R.id.sep01).setVisibility(View.VISIBLE);
                findViewById(R.id.sep02).setVisibility(View.VISIBLE);
                if (mSelectedVendorType == null) {

                    mSelectedVendorType = "DELIVERY";
                }

                // Set selected vendor type
                if (mSelectedVendorType.equalsIgnoreCase("DELIVERY")) {
                    findViewById(R.id.btn_first).setSelected(true);
                    findViewById(R.id.btn_second).setSelected(false);
                    findViewById(R.id.sep01).setSelected(true);
                    findViewById(R.id.sep02).setSelected(false);
                } else {
                    findViewById(R.id.btn_first).setSelected(false);
                    findViewById(R.id.btn_second).setSelected(true);
                    findViewById(R.id.sep01).setSelected(false);
                    findViewById(R.id.sep02).setSelected(true);
                }
            }

        } else {
            // Selector off: the whole tab bar is hidden and showCounters uses the unfiltered list.
            findViewById(R.id.actionbar_tabs_layout).setVisibility(View.GONE);

        }

    }

    /**
     * Shows the loaded counters in the list, filtered by the selected
     * vendor type when the vendor type selector is enabled
     */
    private void showCounters() {
        // Counts delivery (fast pass lane 0 or 2) and pickup (any other lane) counters to decide
        // which tabs appear; for example lanes 0, 1 and 2 give two delivery and one pickup, so
        // both tabs show.
        if (mCounters != null) {
            int countPickup = 0;
            int countDelivery = 0;
            for (int i = 0; i < mCounters.size(); i++) {
                if (mCounters.get(i).getFast_pass_lane() == 0 ||
                        mCounters.get(i).getFast_pass_lane() == 2) {
                    countDelivery++;
                } else {
                    countPickup++;

                }
            }

            // Both branches pass countDelivery > 0, so this amounts to
            // showDeliveryPickupTabs(countPickup > 0, countDelivery > 0).
            if (countPickup > 0) {
                showDeliveryPickupTabs(true, countDelivery > 0);
            } else
                showDeliveryPickupTabs(false, countDelivery > 0);
            showActionBarLogo();
            CountersFragment fragment = (CountersFragment) getSupportFragmentManager().findFragmentById(R.id.counter_list);

            ArrayList<Counter> vendors = null;
            // The list matching the selected type is used only when non-empty. Because
            // showDeliveryPickupTabs forces the selection to the only existing type, vendors stays
            // null only when both groups are empty.
            if (AppetizeSession.getInstance(this).getAppetizeSettings().getShowVendorTypeSelector()) {
                if (mSelectedVendorType == null) {
                    mSelectedVendorType = "DELIVERY";
                }
                ArrayList<Counter> items1 = vendorByDelivery();
                ArrayList<Counter> items2 = vendorByPickup();
                if (items1 != null && items1.size() > 0 && mSelectedVendorType.equalsIgnoreCase("DELIVERY")) {
                    vendors = items1;
                } else if (items2 != null && items2.size() > 0 && mSelectedVendorType.equalsIgnoreCase("PICKUP")) {
                    vendors = items2;
                }
            } else {
                // Without the selector the whole list is used as loaded, without moving the
                // preselected counter to the front.
                vendors = mCounters;
            }
            // Without a fragment nothing is shown and the screen stays open.
            if (fragment != null) {
                if (vendors != null) {
                    fragment.setCounterList(vendors);
                } else {
                    // No vendors for the selected type, so the screen closes with a toast.
                    finish();
                    Toast.makeText(getApplicationContext(), getString(R.string.mobile_ordering_close), Toast.LENGTH_LONG).show();
                }


            }

        }
    }

    /**
     * Get list of delivery vendors
     *
     * @return Counter list
     */
    private ArrayList<Counter> vendorByDelivery() {
        // Keeps counters with fast pass lane 0 or 2, the same test showCounters counts as
        // delivery.
        ArrayList<Counter> filteredMenuItems = new ArrayList<>();
        for (int i = 0; i < mCounters.size(); i++) {
            if (mCounters.get(i).getFast_pass_lane() == 0 || mCounters.get(i).getFast_pass_lane() == 2) {
                filteredMenuItems.add(mCounters.get(i));
            }
        }
        // The preselected counter is swapped with the first entry, not shifted; for example [A, B,
        // C] with C preselected becomes [C, B, A]. When it is already first or missing the order
        // is unchanged.
        if (mCounter != null) {
            // if a certain vendor is provided then it should be first in list
            int itemIndex = -1;
            for (int i = 0; i < filteredMenuItems.size(); i++) {
                if (filteredMenuItems.get(i).getId() == mCounter.getId()) {
                    itemIndex = i;
                    break;
                }
            }
            if (itemIndex > 0) {
                Collections.swap(filteredMenuItems, 0, itemIndex);
            }
            return filteredMenuItems;
        } else {
            return filteredMenuItems;
        }
    }

    /**
     * Get list of Pickup vendors
     *
     * @return Counter list
     */
    private ArrayList<Counter> vendorByPickup() {
        ArrayList<Counter> filteredMenuItems = new ArrayList<>();
        for (int i = 0; i < mCounters.size(); i++) {
            // Exact complement of the delivery test, so every counter falls in exactly one of the
            // two lists.
            if (mCounters.get(i).getFast_pass_lane() != 0 && mCounters.get(i).getFast_pass_lane() != 2) {
                filteredMenuItems.add(mCounters.get(i));
            }
        }

        // Same front-swap of the preselected counter as in vendorByDelivery.
        if (mCounter != null) {
            // if a certain vendor is provided then it should be first in list
            int itemIndex = -1;
            for (int i = 0; i < filteredMenuItems.size(); i++) {
                if (filteredMenuItems.get(i).getId() == mCounter.getId()) {
                    itemIndex = i;
                    break;
                }
            }
            if (itemIndex > 0) {
                Collections.swap(filteredMenuItems, 0, itemIndex);
            }
            return filteredMenuItems;
        } else {
            return filteredMenuItems;
        }
    }

    private void initActionBar() {
        getSlidingMenu().setMode(1);
        getSlidingMenu().setTouchModeAbove(2);

        // Colors are applied before any selected state is set below.
        setViewColorsFromColorConfigurator();

        // Delivery starts selected, matching the initial value of mSelectedVendorType.
        findViewById(R.id.btn_first).setSelected(true);
        findViewById(R.id.sep01).setSelected(true);
        ((Button) findViewById(R.id.btn_first)).setText("Delivery");
        ((Button) findViewById(R.id.btn_second)).setText("Pickup");

        // A tab tap stores the type, updates selected states and refills the fragment from
        // mCounters; unlike showCounters it passes an empty group on instead of closing the
        // screen.
        findViewById(R.id.btn_first_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedVendorType = "DELIVERY";
                findViewById(R.id.btn_first).setSelected(true);
                findViewById(R.id.btn_second).setSelected(false);
                findViewById(R.id.sep01).setSelected(true);
                findViewById(R.id.sep02).setSelected(false);

                CountersFragment fragment = (CountersFragment) getSupportFragmentManager().findFragmentById(R.id.counter_list);
                fragment.setCounterList(vendorByDelivery());
            }
        });

        findViewById(R.id.btn_second_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedVendorType = "PICKUP";
                findViewById(R.id.btn_first).setSelected(false);
                findViewById(R.id.btn_second).setSelected(true);
                findViewById(R.id.sep01).setSelected(false);
                findViewById(R.id.sep02).setSelected(true);

                CountersFragment fragment = (CountersFragment) getSupportFragmentManager().findFragmentById(R.id.counter_list);
                fragment.setCounterList(vendorByPickup());
            }
        });

        setupActionBarButtonColorsIfTheyExist();
    }

    /**
     * The logo shows only when the vendor type selector is off. It is the built-in dark or light
     * logo, else a configured image loaded as the view's background at wrap-content size, else a
     * text button titled "Eat/Shop" or the alternate SDK title.
     */
    private void showActionBarLogo() {
        View logoButton = findViewById(R.id.blacklogo);
        if (!AppetizeSession.getInstance(this).getAppetizeSettings().getShowVendorTypeSelector()) {
            logoButton.setVisibility(View.VISIBLE);
            String colorLogoStr = AppetizeSession.getInstance(this).getColorConfigurator().getGeneral()
                    .getNavigationBarLogoImage();
            if (AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getShouldUseAppetizeNavigationBarLogo()) {
                if (AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getShouldNavigationBarLogoImageBeDark()) {
                    logoButton.setBackgroundResource(R.drawable.appetize_logo_black_small);
                } else {
                    logoButton.setBackgroundResource(R.drawable.appetize_logo_white_small);
                }
            } else if (!AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getShouldUseAppetizeNavigationBarLogo()
                    && colorLogoStr != null && colorLogoStr.length() > 0) {

                // Wrap-content size lets the loaded image set the view's dimensions.
                ViewGroup.LayoutParams params = logoButton.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                logoButton.setLayoutParams(params);

                MImageLoader.loadImage(this, colorLogoStr, 0,
                        new MImageLoader.ViewBackgroundTarget(logoButton));
            } else {

                ViewGroup.LayoutParams listParams2 = logoButton.getLayoutParams();
                listParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                listParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                logoButton.setLayoutParams(listParams2);

                logoButton.setBackgroundResource(android.R.color.transparent);
                ((Button) logoButton).setText("Eat/Shop");
                String alternateSdkTitle = AppetizeSession.getInstance(this).getAlternateSdkTitle();
                // The alternate title replaces the default text only when it is not empty.
                if (alternateSdkTitle.length() > 0) {
                    ((Button) logoButton).setText(alternateSdkTitle);
                }
                ((Button) logoButton).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral()
                        .getActionBarTextColor());
            }
        } else {
            logoButton.setVisibility(View.GONE);
        }
    }

    /**
     * The same selected and normal colors drive both the tab button texts and the separator
     * backgrounds, so a selected tab and its separator share one color.
     */
    private void setViewColorsFromColorConfigurator() {
        int textColorPressed = AppetizeSession.getInstance(this).getColorConfigurator().getSegmentedControl()
                .getMenuSectionSelectedColor();
        int textColorNormal = AppetizeSession.getInstance(this).getColorConfigurator().getSegmentedControl()
                .getMenuSectionNormalColor();
        AppUtil.setBtnTextColorDrawable((Button) findViewById(R.id.btn_first), textColorPressed, textColorNormal);
        AppUtil.setBtnTextColorDrawable((Button) findViewById(R.id.btn_second), textColorPressed, textColorNormal);

        int backgroundPressed = AppetizeSession.getInstance(this).getColorConfigurator().getSegmentedControl()
                .getMenuSectionSelectedColor();
        int backgroundNormal = AppetizeSession.getInstance(this).getColorConfigurator().getSegmentedControl()
                .getMenuSectionNormalColor();
        AppUtil.setBtnDrawableForView(findViewById(R.id.sep01), backgroundPressed, backgroundNormal);
        AppUtil.setBtnDrawableForView(findViewById(R.id.sep02), backgroundPressed, backgroundNormal);
    }
}
