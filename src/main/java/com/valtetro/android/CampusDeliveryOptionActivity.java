/*
 * Lets the user choose campus pickup or dorm delivery for an order and returns that choice to the
 * caller as an activity result. onCreate wires the listeners, restores the last choice from the
 * cart and starts location lookup. onStart fetches the venue's dorms while the spinner is empty,
 * and a successful fetch fills the spinner and reapplies any saved dorm and room. Every input
 * change runs validateData to enable or disable the save button. The travel time to the campus is
 * requested whenever a location fix or the calculator binder arrives and the other is already
 * present, and the shared stopped flag drops dorm results that arrive while the activity is
 * stopped.
 */
package com.valtetro.android;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valtetro.android.configuration.styles.GeneralStyle;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Dorm;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.MyLocation;
import com.valtetro.android.util.RegexpPatternInputFilter;
import com.valtetro.android.util.RestaurantInfoBinder;
import com.valtetro.android.util.RouteTravelTimeCalculator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Also acts as the ServiceConnection for the travel-time calculator: the binder arrives in
 * onServiceConnected and is released in onDestroy.
 */
public class CampusDeliveryOptionActivity extends BaseActivity implements ServiceConnection {

    /**
     * Result extra holding the string PICKUP or DELIVERY, set by the save listener.
     */
    public static final String EXTRA_DELIVERY_TYPE = "CampusDeliveryOptionActivity.EXTRA_DELIVERY_TYPE";
    /**
     * Result extra holding a Bundle with dorm id, dorm name and room for delivery, or a null
     * Bundle for pickup.
     */
    public static final String EXTRA_DELIVERY_ADDRESS = "CampusDeliveryOptionActivity.EXTRA_DELIVERY_ADDRESS";
    private View mDeliveryAddressFrame;
    private Spinner mDormSpinner;
    private EditText mRoomEditText;
    private ProgressBar mProgressBar;
    private RestaurantInfoBinder restaurantInfoBinder;
    private View mSaveButton;
    private RadioGroup mDeliveryOptionsGroup;
    private MyLocation myLocation;
    private RouteTravelTimeCalculator timeTravelCalculator;
    /**
     * Cart taken from AppUtil in onCreate; supplies the previous order type and address there, and
     * the campus coordinates in tryUpdateTimeTravelInfo.
     */
    private CartInfo cartInfo;
    /**
     * Latest fix from MyLocation; stays null until the first gotLocation callback, and while it is
     * null tryUpdateTimeTravelInfo does nothing.
     */
    private Location userLocation;

    /**
     * Shows the dorm and room inputs only for delivery, then rechecks the save button because the
     * rule for enabling it differs between the two options.
     */
    private final RadioGroup.OnCheckedChangeListener mOnDeliveryOptionChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.order_option_delivery) {
                mDeliveryAddressFrame.setVisibility(View.VISIBLE);
            } else {
                mDeliveryAddressFrame.setVisibility(View.GONE);
            }
            validateData();
        }
    };

    private final TextWatcher mRoomEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change to the room text, including the setText in updateDeliveryAddressFields,
            // rechecks whether saving is allowed.
            validateData();
        }
    };

    /**
     * Dorm selection changes re-run the save check; onNothingSelected covers the spinner losing
     * its selection, when getSelectedItemPosition returns -1 and delivery cannot be saved.
     */
    private final AdapterView.OnItemSelectedListener mDormSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            validateData();
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            validateData();
        }
    };

    private final View.OnClickListener mSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Any state other than the pickup button being checked counts as delivery, so the type
            // is DELIVERY whenever pickup is not checked.
            boolean isPickup = mDeliveryOptionsGroup.getCheckedRadioButtonId() == R.id.order_option_pickup;
            Intent dataIntent = new Intent();

            dataIntent.putExtra(EXTRA_DELIVERY_TYPE, isPickup ? "PICKUP" : "DELIVERY");

            if (isPickup) {
                // The address key is still written, with a null Bundle, so the result carries the
                // same two extras for pickup as for delivery.
                dataIntent.putExtra(EXTRA_DELIVERY_ADDRESS, (Bundle) null);
            } else {
                Bundle address = new Bundle();
                SharedPreferences sharedPreferences;
                // The cast and getId rely on a selected dorm; validateData enables the button for
                // delivery only when the spinner position is above -1.
                Dorm dorm = (Dorm) mDormSpinner.getSelectedItem();
                String room = mRoomEditText.getText().toString();

                // These keys are the same ones updateDeliveryAddressFields reads from the cart's
                // address Bundle and from the preferences.
                address.putLong("CartInfo.CampusDeliveryAddress.DORM_ID", dorm.getId());
                address.putString("CartInfo.CampusDeliveryAddress.DORM_NAME", dorm.getName());
                address.putString("CartInfo.CampusDeliveryAddress.DORM_ROOM", room);
                dataIntent.putExtra(EXTRA_DELIVERY_ADDRESS, address);

                // Save to SharedPreferences the dorm and room.
                sharedPreferences = getPreferences(MODE_PRIVATE);
                // Only dorm id and room are persisted, not the name; when the cart has no address,
                // updateDeliveryAddressFields reads these back and finds the dorm again by id in
                // the loaded list.
                sharedPreferences.edit()
                                 .putLong("CartInfo.CampusDeliveryAddress.DORM_ID", dorm.getId())
                                 .putString("CartInfo.CampusDeliveryAddress.DORM_ROOM", room)
                                 .apply();
            }
            setResult(RESULT_OK, dataIntent);
            finish();
        }
    };

    /**
     * Starts true and is toggled by onStart and onStop; the dorm request callbacks check it so
     * they leave the views alone while the activity is stopped.
     */
    private boolean stopped = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_delivery_option);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
            // Below Android 8.0, lock to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mDeliveryOptionsGroup = (RadioGroup) findViewById(R.id.order_option_choose);
        mDeliveryAddressFrame = findViewById(R.id.delivery_address_data_frame);
        mDormSpinner = (Spinner) findViewById(R.id.delivery_address_dorm);
        mRoomEditText = (EditText) findViewById(R.id.delivery_address_room_number);
        mSaveButton = findViewById(R.id.btn_save);

        // Registered before the restored option is checked below, so that check calls this
        // listener and sets the address frame's visibility.
        mDeliveryOptionsGroup.setOnCheckedChangeListener(mOnDeliveryOptionChangeListener);

        mRoomEditText.setFilters(new InputFilter[] { new DigitsKeyListener() } );
        mRoomEditText.addTextChangedListener(mRoomEditTextWatcher);
        mRoomEditText.setFilters(new InputFilter[] { new RegexpPatternInputFilter(getString(R.string.regular_expression_dorm_room_number)) });
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The adapter starts with an empty list; dorms are added only by loadDorms, which onStart
        // calls.
        DormsAdapter spinnerAdapter = new DormsAdapter(this.getResources().getColor(R.color.darker_gray));
        mDormSpinner.setAdapter(spinnerAdapter);
        mDormSpinner.setOnItemSelectedListener(mDormSelectedListener);
        mSaveButton.setOnClickListener(mSaveListener);

        // We get the cart to get the information we left the last time we navigated to this Activity. For example, for the last time the user
        // went for pickup of delivery.
        cartInfo = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.cart);

        Counter counter = (Counter)AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        Venue venue = (Venue)AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
        restaurantInfoBinder = new RestaurantInfoBinder(findViewById(R.id.restaurant_data));
        restaurantInfoBinder.bindRestaurantData(counter, venue.getImageUrl());

        // If the user had selected for pickup, we restore that information to the user.
        if (cartInfo.getCampusSelectedOrderType() != null && "PICKUP".equals(cartInfo.getCampusSelectedOrderType())) {
            mDeliveryOptionsGroup.check(R.id.order_option_pickup);
        } else { // default or previous order type selected by the user was delivery.
            // The dorm adapter is still empty here, so the restore below finds no match; the dorm
            // and room are actually restored when loadDorms succeeds.
            mDeliveryOptionsGroup.check(R.id.order_option_delivery);
            // Restore delivery address fields information if these were saved previously.
            updateDeliveryAddressFields();
        }
        // Called directly because RadioGroup.check does not notify the listener when the button is
        // already checked, so the button state would otherwise not be set.
        validateData();

        GeneralStyle generalConfiguration = AppetizeSession.getInstance(this).getColorConfigurator().getGeneral();
        // The first state set that matches wins, so the empty set, which matches every state, must
        // come last: selected or pressed views get the enabled button color, all others the action
        // bar color.
        ColorStateList colorStateList = new ColorStateList(new int[][] {{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}},
                new int[] {generalConfiguration.getDefaultButtonEnabledColor(),
                           generalConfiguration.getDefaultButtonEnabledColor(),
                           generalConfiguration.getActionBarColor()});
        ViewCompat.setBackgroundTintList(mDormSpinner, colorStateList);
        ViewCompat.setBackgroundTintList(mRoomEditText, colorStateList);

        initActionBar();

        // Start services to get user location. Used to calculate time to get to the campus.
        myLocation = new MyLocation(this, new MyLocation.LocationResult() {
            // Each fix replaces the stored location and retries the travel-time request, which
            // only runs once the calculator binder has also arrived.
            @Override
            public void gotLocation(final Location location) {
                userLocation = location;
                tryUpdateTimeTravelInfo();
            }

            @Override
            public void onServiceConnectionFinished(final boolean success) {

            }
        });

        // The location callback reads cartInfo and restaurantInfoBinder, both of which are
        // assigned above before this starts.
        myLocation.initLocationServices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when onServiceConnected has delivered a binder; clearing the field makes
        // any later tryUpdateTimeTravelInfo call skip the request.
        if (timeTravelCalculator != null) {
            // Release it.
            unbindService(this);
            timeTravelCalculator = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;

        // Load the list of dorms only if not already loaded.
        if (mDormSpinner.getAdapter().getCount() == 0) {
            // The count is zero on first start and also after a failed load or one whose result
            // arrived while stopped, so those cases retry here.
            Venue venue = (Venue)AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
            loadDorms(venue.getId());
        }
    }

    /**
     * Selects the saved dorm and fills the room, taking the address from the cart or, when the
     * cart has none, from this activity's preferences; it has an effect only after the dorms are
     * loaded.
     */
    private void updateDeliveryAddressFields() {
        int i;
        // Check if a campus delivery address was set previously.
        Bundle deliveryAddress = cartInfo.getCampusSelectedDeliveryAddressData();
        if (deliveryAddress == null) {
            deliveryAddress = new Bundle();
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);

            // Check if we have data in SharedPreferences.
            if (sharedPreferences.contains("CartInfo.CampusDeliveryAddress.DORM_ID")) {
                // The contains check guarantees the id key, so the -1 default is not used; the
                // room may still be null if none was stored.
                deliveryAddress.putLong("CartInfo.CampusDeliveryAddress.DORM_ID", sharedPreferences.getLong("CartInfo.CampusDeliveryAddress.DORM_ID", -1));
                deliveryAddress.putString("CartInfo.CampusDeliveryAddress.DORM_ROOM", sharedPreferences.getString("CartInfo.CampusDeliveryAddress.DORM_ROOM", null));
            }
        }

        // An empty Bundle means neither the cart nor the preferences held an address, and the
        // fields are left as they are.
        if (!deliveryAddress.isEmpty()) {
            // Example: for stored id 7 and loaded dorms with ids 3, 7 and 9, the loop selects
            // index 1 and sets the room; if no dorm has id 7, for instance because it was filtered
            // out as inactive, nothing changes.
            long dormId = deliveryAddress.getLong("CartInfo.CampusDeliveryAddress.DORM_ID");
            SpinnerAdapter dormsAdapter = mDormSpinner.getAdapter();
            for (i = 0; i < dormsAdapter.getCount(); ++i) {
                if (((Dorm) dormsAdapter.getItem(i)).getId() == dormId) {
                    mDormSpinner.setSelection(i);
                    mRoomEditText.setText(deliveryAddress.getString("CartInfo.CampusDeliveryAddress.DORM_ROOM"));
                    break;
                }
            }
        }
    }

    /**
     * Shows the progress bar and disables both inputs while the request is pending; only the
     * success branch enables them again, so after a failure they stay disabled until a later
     * onStart reloads.
     */
    private void loadDorms(final long venueId) {
        mProgressBar.setVisibility(View.VISIBLE);
        mRoomEditText.setEnabled(false);
        mDormSpinner.setEnabled(false);

        RestClient.getVenueApi(this).getDormitoriesForCampus(String.valueOf(venueId),
                AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken())
                .enqueue(new RestCallback<ArrayList<Dorm>>() {
            @Override
            public void success(final ArrayList<Dorm> dorms, final Response<ArrayList<Dorm>> response) {

                if (!stopped) {
                    mProgressBar.setVisibility(View.GONE);
                    DormsAdapter adapter = (DormsAdapter) mDormSpinner.getAdapter();
                    // Add only those that are active.
                    adapter.dorms = new ArrayList<>(dorms.size());
                    for (Dorm dorm : dorms) {
                        if (dorm.getIsActive() != 0) {
                            adapter.dorms.add(dorm);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The restore works at this point because the adapter now holds items to match
                    // the saved id against.
                    updateDeliveryAddressFields();
                    mRoomEditText.setEnabled(true);
                    mDormSpinner.setEnabled(true);
                }
            }

            @Override
            public void failure(final String errorMessage, final boolean expired) {
                // On failure only the progress bar is hidden and an error dialog is shown; the
                // empty adapter makes the next onStart try again.
                if (!stopped) {
                    mProgressBar.setVisibility(View.GONE);
                    AppUtil.showErrorDialog(errorMessage, CampusDeliveryOptionActivity.this);
                }
            }
        });
    }

    /**
     * Example: with pickup checked the button is enabled regardless of the inputs; with delivery,
     * a selected dorm and room "12" enable it, and an empty room or no selection (position -1)
     * disables it.
     */
    private void validateData() {
        // Enable if pickup or if dorm selected and room number defined.
        mSaveButton.setEnabled((mDeliveryOptionsGroup.getCheckedRadioButtonId() == R.id.order_option_pickup) ||
                (mDormSpinner.getSelectedItemPosition() > -1 && !TextUtils.isEmpty(mRoomEditText.getText())));
    }

    private void initActionBar() {
        actionBarSetupHelper.showBack();
        actionBarSetupHelper.setActionBarTitle(R.string.title_checkout_select_delivery_option);
        setupActionBarButtonColorsIfTheyExist();
    }

    /**
     * Spinner adapter over the active dorms set by loadDorms; it is an inner class so it can use
     * the activity's layout inflater.
     */
    private class DormsAdapter extends BaseAdapter {
        private final LayoutInflater inflater = getLayoutInflater();
        private final int textColor;
        private List<Dorm> dorms = new ArrayList<>();

        private DormsAdapter(final int textColor) {
            this.textColor = textColor;
        }

        @Override
        public int getCount() {
            return dorms.size();
        }

        @Override
        public Object getItem(final int position) {
            return dorms.get(position);
        }

        /**
         * Ids are list positions, not dorm ids; code that needs the dorm id reads it from getItem.
         */
        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled views are reused as they are, so the text color is applied only when a view
            // is first inflated; drop-down rows keep the layout's own color.
            TextView vi = (TextView) convertView;
            if (vi == null) {
                vi = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                vi.setTextColor(textColor);
            }
            vi.setText(dorms.get(position).getName());
            return vi;
        }

        @Override
        public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
            TextView vi = (TextView) convertView;
            if (vi == null) {
                vi = (TextView) inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            vi.setText(dorms.get(position).getName());
            return vi;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder itself is the calculator, so requests go straight to it.
        timeTravelCalculator = (RouteTravelTimeCalculator) iBinder;

        tryUpdateTimeTravelInfo();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    /**
     * Requests the travel time only when both the user location and the calculator are present;
     * each of the two callbacks calls this, so whichever arrives second triggers the request.
     */
    private void tryUpdateTimeTravelInfo() {
        if (userLocation != null && timeTravelCalculator != null) {
            // Copying keeps the other fields of the user's fix, while latitude and longitude are
            // replaced with the campus coordinates from the cart's counter.
            Location destination = new Location(userLocation);
            destination.setLatitude(cartInfo.getCounter().getCampus_info().getLatitude());
            destination.setLongitude(cartInfo.getCounter().getCampus_info().getLongitude());

            timeTravelCalculator.requestTimeTravel(userLocation, destination, new RouteTravelTimeCalculator.Callback() {

                @Override
                public void onTimeTravelObtained(CharSequence timeTravel) {
                    // The travel time text returned by the calculator is shown in the restaurant
                    // header bound in onCreate.
                    restaurantInfoBinder.setTravelTime(timeTravel);
                }
            });
        }
    }
}
