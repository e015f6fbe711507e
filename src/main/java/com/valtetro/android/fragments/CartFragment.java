/*
 * Runs the cart drawer: it shows the items of the shared CartInfo in a ListView and lets the user
 * edit quantities in a temporary mode that is either committed or discarded. It also handles
 * picking a tip, applying or clearing a promo code, signing in or out, and starting checkout.
 * updateStateAndView reads the model objects from AppUtil's keyed store and builds the
 * CartCheckoutController, through which every cart change and amount goes; view work runs only
 * once onCreateView has set viewCreated. Checkout is a chain of dialogs, network callbacks and
 * onActivityResult branches: seat check, phone-number dialog, sign-in or guest signup by user
 * type, saved-card dialog or payment screen, then checkoutCart and the confirmation screen.
 * Completion is announced by a local broadcast that this fragment's own receiver turns into
 * clearing the cart, and the host activity is kept in step through CartFragmentCallbacks.
 */
package com.valtetro.android.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppUtil.enDataKey;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.CampusDeliveryOptionActivity;
import com.valtetro.android.CheckoutObserver;
import com.valtetro.android.ConfirmationActivity;
import com.valtetro.android.GuestPaymentActivity;
import com.valtetro.android.LevelActivity;
import com.valtetro.android.LoginActivity;
import com.valtetro.android.MenuBaseActivity;
import com.valtetro.android.OrderConfirmationActivity;
import com.valtetro.android.PaymentProfileActivity;
import com.valtetro.android.Preferences;
import com.valtetro.android.R;
import com.valtetro.android.SelectMultipleCardsActivity;
import com.valtetro.android.SharedPreferencesUtil;
import com.valtetro.android.configuration.AppetizeSettings;
import com.valtetro.android.controllers.CartCheckoutController;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CheckoutEventDescriptor;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.PaymentMethod;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.Money;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.PickupTimePickerDialog;
import com.valtetro.android.widget.ProgressDialog;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * OnRefreshItemsListener brings in onRefreshItems, which rebuilds the list for a new venue.
 * OnRequestPermissionListener lets the phone-number dialog opened in doCheckout ask this fragment
 * for the READ_PHONE_STATE permission.
 */
public class CartFragment extends Fragment implements OnRefreshItemsListener, DialogUtil.OnRequestPermissionListener {

    private static final String TAG = "CartFragment";

    /**
     * Request code passed with the READ_PHONE_STATE request; onRequestPermissionsResult acts only
     * on results carrying this code.
     */
    private static final int REQUEST_READ_PHONE_STATE = 77;

    /**
     * Request codes for activities started with startActivityForResult; onActivityResult picks its
     * branch by matching them, so each must differ from the others and from
     * MenuBaseActivity.LOGIN.
     */
    public static final int GUEST_PAYMENT_RESPONSE = 2002;
    public static final int ADD_PAYMENT_RESPONSE = 1001;
    public static final int RESULT_SEAT_CHECKOUT = 200;
    /**
     * Formats the convenience-fee percentage with at most one decimal and a literal percent sign:
     * 7.5 becomes "7.5%" and 8.0 becomes "8%".
     */
    private static final DecimalFormat FORMAT_PERCENT = new DecimalFormat("#.#'%'");

    /**
     * Request codes for the campus delivery-option and payment-method screens; onActivityResult
     * routes them before it checks whether result data is present.
     */
    private static final int REQUEST_CHOOSE_DELIVERY_OPTIONS = 56026;
    private static final int REQUEST_SELECT_PAYMENT_METHODS = 6682;

    /**
     * Implemented by the host activity to mirror cart, counter, seat, user and total changes and
     * to close its menus. onCreateView sets it only when the activity implements it, so it can be
     * null; several call sites check for that before use.
     */
    public interface CartFragmentCallbacks {
        void updateCounter(Counter counter);
        void updateSeatInfo(SeatInfo seatInfo);
        void updateCartInfo(CartInfo cartInfo);
        void updateCartInfoOnly(CartInfo cartInfo);
        void updateActionBarTotal(String value);
        void closeSlidingMenu();
        void closeCartDrawer();
        void updateUser(User user);
    }

    /**
     * Model state reloaded from AppUtil's keyed store on every updateStateAndView; mCounter or
     * mStadium can be null, and the amount rows and button logic branch on that.
     */
    private Counter mCounter;
    private Venue mStadium;
    private User mUser;
    private CartInfo mCartInfo;
    private SeatInfo mSeatInfo;
    private View mRoot;

    private ListView mCartList;
    private CartAdapter mCartAdapter;
    /**
     * Every change to mCartInfo (items, tip, promo, pickup time, order type) and every computed
     * amount goes through this controller; a new one wrapping the current mCartInfo is built on
     * each updateStateAndView.
     */
    private CartCheckoutController cartController;

    private Context mContext;
    /**
     * Progress dialog shared by sign-in, checkout and retry paths; each path creates it only when
     * it is null or not showing, so overlapping steps reuse one dialog, and the next callback in
     * the chain dismisses it.
     */
    private Dialog mPg;
    /**
     * True between pressing edit and pressing update or cancel; CartAdapter.getView reads it to
     * show or hide the per-row add and remove buttons.
     */
    private boolean mIsEditingCart = false;
    /**
     * Gates the view work in updateStateAndView: true from onCreateView until onDestroyView, so a
     * call while no view exists only reloads the model and controller.
     */
    private volatile boolean viewCreated = false;
    private CartFragmentCallbacks mCartFragmentCallbacks;
    /**
     * Host activity as an ItemsRefreshable, or null; asked to reload menu items after the user
     * switches counter from the seat screen.
     */
    private ItemsRefreshable mRefreshHandler;

    // order type chosen while editing the cart
    private String mSelectedDeliveryType;

    /**
     * Listener from the phone-number dialog, held between onRequestPermission and
     * onRequestPermissionsResult and cleared after one answer.
     */
    private DialogUtil.OnRequestPhoneNumberPermissionResultListener mOnRequestPhoneNumberPermissionResultListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: mContext and the callbacks must be set before
        // setViewColorsFromColorConfigurator and updateStateAndView use them.
        mRoot = inflater.inflate(R.layout.cart_fragment, container, false);
        mContext = getActivity();
        if (getActivity() instanceof CartFragmentCallbacks)
            mCartFragmentCallbacks = (CartFragmentCallbacks) getActivity();
        if (getActivity() instanceof ItemsRefreshable)
            mRefreshHandler = (ItemsRefreshable) getActivity();
        setViewColorsFromColorConfigurator();
        // Set before updateStateAndView so that call also builds the screen; without it initScreen
        // and the amount views would be skipped.
        viewCreated = true;
        updateStateAndView();
        return mRoot;
    }

    /**
     * Update value for pickup time according to mCartInfo.getPickupTime()
     */
    private void updatePickupTimeValue(){
        // Shows the stored pickup time in the locale's short time format, or the ASAP label when
        // no time is set (null).
        TextView btn_pickup_time_picker_time_text = (TextView) mRoot.findViewById(R.id.btn_pickup_time_picker_time_text);
        Date pickupTime = mCartInfo.getPickupTime();
        if (pickupTime != null){
            btn_pickup_time_picker_time_text.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(pickupTime));
        } else {
            btn_pickup_time_picker_time_text.setText(R.string.label_pickup_time_asap);
        }
    }

    private void showPickupTimePicker(){
        // Builds the allowed pickup window: the earliest time is now or the next opening, plus the
        // counter's wait; the latest is midnight or the nearest closing time.
        Calendar minPickupTime = Calendar.getInstance(); // Today
        Calendar maxPickupTime = Calendar.getInstance();
        // Setting HOUR_OF_DAY to 24 on the lenient Calendar rolls it to midnight at the start of
        // the next day, so without campus info any time later today is allowed.
        maxPickupTime.set(Calendar.HOUR_OF_DAY, 24);
        maxPickupTime.set(Calendar.MINUTE, 0);
        // With campus info, open hours replace the defaults: if the restaurant is closed now the
        // window starts at its next opening, and it always ends at the nearest closing time.
        if (mCounter.getCampus_info() != null) {
            RestaurantInfoFragment.OpenHoursParser openHourParser = new RestaurantInfoFragment.OpenHoursParser(getContext());
            openHourParser.parseOpenHours(mCounter.getCampus_info().getOpenHours());
            if (!openHourParser.isNowOpen()){
                minPickupTime = openHourParser.getNearestOpenHour();
            }
            maxPickupTime = openHourParser.getNearestCloseHour();
        }
        // Wait time pushes the earliest time forward: now 18:10 with a wait of 0 h 20 m gives
        // 18:30 as the first allowed pickup.
        minPickupTime.add(Calendar.HOUR_OF_DAY, mCounter.getWait_h());
        minPickupTime.add(Calendar.MINUTE, mCounter.getWait_m());

        final PickupTimePickerDialog pickupTimePickerDialog =
                new PickupTimePickerDialog(getActivity(), new PickupTimePickerDialog.OnPickupTimeSetListener() {
            @Override
            public void onPickupASAPSelected() {
                // Choosing ASAP stores null, which updatePickupTimeValue renders as the ASAP
                // label.
                cartController.setPickupTime(null);
                updatePickupTimeValue();
            }

            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Builds today's date with the picked hour and minute; seconds and milliseconds
                // keep the current time's values.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE,minute);
                cartController.setPickupTime(cal);
                updatePickupTimeValue();
            }
        }, minPickupTime.get(Calendar.HOUR_OF_DAY),minPickupTime.get(Calendar.MINUTE),true);

        // Final copies so the anonymous listener below can capture the bounds.
        final Calendar finalMinPickupTime = minPickupTime;
        final Calendar finalMaxPickupTime = maxPickupTime;
        pickupTimePickerDialog.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            // One Calendar, created with the listener, is reused for every change; only its hour
            // and minute are overwritten, so its date stays today's.
            Calendar today = Calendar.getInstance();
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i1) {
                Button setButton = pickupTimePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                today.set(Calendar.HOUR_OF_DAY,i);
                today.set(Calendar.MINUTE,i1);
                // Both bounds are strict: with a window from 18:30 to 22:00, picking 18:00 or
                // 22:30 disables the Set button, and 19:15 enables it.
                setButton.setEnabled(today.after(finalMinPickupTime) && today.before(finalMaxPickupTime));
            }
        });

        pickupTimePickerDialog.show();
    }

    public void updateStateAndView(){
        // Each model object is read back from AppUtil's keyed store; the controller built
        // afterwards wraps whatever cart is there now.
        mCounter = (Counter)AppUtil.getIntentExtraData(enDataKey.counter);
        mStadium = (Venue)AppUtil.getIntentExtraData(enDataKey.venue);
        mCartInfo = (CartInfo) AppUtil.getIntentExtraData(enDataKey.cart);
        mSeatInfo = (SeatInfo) AppUtil.getIntentExtraData(enDataKey.seatInfo);
        mUser = (User) AppUtil.getIntentExtraData(enDataKey.user);
        cartController = new CartCheckoutController(getActivity(), mCartInfo);
        if (viewCreated) {
            initScreen();
            updateAmountViews();
            updateFeeCovenienceView();

            if(mStadium!=null){
                // INVISIBLE rather than GONE keeps the logo's space in the layout when the promo
                // is off.
                ImageView cartFragmentLogo=(ImageView) mRoot.findViewById(R.id.cartFragmentLogo);
                cartFragmentLogo.setVisibility(mStadium.canShowLiveNationPromo()?ImageView.VISIBLE:ImageView.INVISIBLE);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The checkout-complete receiver is registered here and unregistered in onDestroy, so it
        // lives as long as the fragment instance and also hears the broadcast this fragment sends
        // itself.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(getActivity());

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.appetizeapp.android.checkout_complete");
        localBroadcastManager.registerReceiver(mBroadcastReceiver, localIntentFilter);
    }

    private void setViewColorsFromColorConfigurator(){
        ((EditText) mRoot.findViewById(R.id.promo_edit_text)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getCart().getPromoCodeTextColor());
        ((EditText) mRoot.findViewById(R.id.promo_edit_text)).setHintTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getCart().getPromoCodeTextColor());
        AppUtil.setBtnBackgroundProgramatically(mRoot.findViewById(R.id.apply_promo_btn), mContext);
        ((Button)mRoot.findViewById(R.id.apply_promo_btn)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getGeneral().getBasicButtonTextColor());
        AppUtil.setBtnBackgroundProgramatically(mRoot.findViewById(R.id.btn_login),mContext);
        ((Button)mRoot.findViewById(R.id.btn_login)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getGeneral().getBasicButtonTextColor());

        // Checkout button background is built in code so its fill follows the configured checkout
        // color, with the default corner radius.
        GradientDrawable checkoutButtonDrawable = new GradientDrawable();
        checkoutButtonDrawable.setColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getCart().getCheckoutButtonColor());
        checkoutButtonDrawable.setCornerRadius(getResources().getDimension(R.dimen.bg_drawable_corner_radius_default));

        mRoot.findViewById(R.id.btn_checkout).setBackgroundDrawable(checkoutButtonDrawable);

        ((TextView)mRoot.findViewById(R.id.checkout_label)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getGeneral().getBasicButtonTextColor());
        ((TextView)mRoot.findViewById(R.id.checkout_email_label)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getGeneral().getBasicButtonTextColor());
    }

    @Override
    public void onResume() {
        // Tip selection, promo field and seat text are refreshed on every resume so changes made
        // on other screens while paused are shown.
        super.onResume();
        updateTipView();
        updatePromos();
        updateSeatText();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so later updateStateAndView calls from the host do not touch the destroyed
        // views.
        viewCreated = false;
    }

    @Override
    public void onDestroy(){
        // Matches the registration in onCreate.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Wires every listener and sets initial visibility and colors; runs on each updateStateAndView
     * while a view exists. initList comes last and creates mCartList, which the edit, update and
     * cancel handlers use.
     */
    private void initScreen() {

        mRoot.findViewById(R.id.edit_cart_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before notifyDataSetChanged below, because getView reads it
                // to show the row controls.
                mIsEditingCart = true;

                // From here until update or cancel the rows show getTempInCart, and the edit total
                // comes from the controller.
                cartController.turnOnTempEditMode();

                mRoot.findViewById(R.id.edit_cart_row_layout).setVisibility(View.GONE);
                mRoot.findViewById(R.id.rule).setVisibility(View.GONE);
                mRoot.findViewById(R.id.promo_layout).setVisibility(View.GONE);
                mRoot.findViewById(R.id.before_editing_cart).setVisibility(View.GONE);
                mRoot.findViewById(R.id.on_editing_cart).setVisibility(View.VISIBLE);

                // The edit panel has its own total view; the row add and remove handlers update it
                // as counts change.
                String totalText = retrieveTotalValueText();
                ((TextView)mRoot.findViewById(R.id.total_on_edit)).setText(totalText);

                // A 6px divider separates rows while editing; closeEditCartView puts it back to
                // 1px.
                mCartList.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.light_gray)));
                mCartList.setDividerHeight(6);

                // Redraws the rows so they pick up the add and remove buttons.
                mCartAdapter.notifyDataSetChanged();

                // campus ordering: if no campus info, don't bother
                if (mCounter == null || mCounter.getCampus_info() == null) {
                    return;
                }
                mRoot.findViewById(R.id.order_option_frame).setVisibility(View.VISIBLE);
                // A cart that is not for delivery gets no pickup-or-delivery choice. Otherwise a
                // saved type of "PICKUP" checks the pickup button and any other saved value checks
                // delivery; with no saved type neither is checked.
                if (!mCartInfo.isDelivery()) {
                    mRoot.findViewById(R.id.order_option_choose).setVisibility(View.GONE);
                } else if (mCartInfo.getCampusSelectedOrderType() != null) {
                    if ("PICKUP".equals(mCartInfo.getCampusSelectedOrderType())) {
                        ((RadioButton)mRoot.findViewById(R.id.order_option_pickup)).setChecked(true);
                    } else {
                        ((RadioButton)mRoot.findViewById(R.id.order_option_delivery)).setChecked(true);
                    }
                }
                ((TextView)mRoot.findViewById(R.id.order_option_restaurant_name)).setText(mCounter.getName());
                ((TextView) mRoot.findViewById(R.id.order_option_restaurant_address)).setText(mCounter.getCampus_info().getAddress());
            }
        });
        // Edit, update and cancel buttons share the configured button background and text color.
        AppUtil.setBtnBackgroundProgramatically(mRoot.findViewById(R.id.update_cart_layout),getActivity());
        AppUtil.setBtnBackgroundProgramatically(mRoot.findViewById(R.id.cancel_cart_layout),getActivity());
        AppUtil.setBtnBackgroundProgramatically(mRoot.findViewById(R.id.edit_cart_layout),getActivity());
        int basicButtonTextColor = AppetizeSession.getInstance(getActivity()).getColorConfigurator().getGeneral().getBasicButtonTextColor();
        ((TextView)mRoot.findViewById(R.id.btn_cancel)).setTextColor(basicButtonTextColor);
        ((TextView)mRoot.findViewById(R.id.btn_update)).setTextColor(basicButtonTextColor);
        ((TextView)mRoot.findViewById(R.id.btn_edit_cart)).setTextColor(basicButtonTextColor);
        // The gray settings bitmap becomes a state drawable tinted with the button text color for
        // both of its states.
        BitmapDrawable grayImage = (BitmapDrawable)getResources().getDrawable(R.drawable.settings_gray);
        ((ImageView)mRoot.findViewById(R.id.btn_edit_cart_icon)).setImageDrawable(AppUtil.createStateDrawableWithColors(getResources(),grayImage.getBitmap(),basicButtonTextColor,basicButtonTextColor));

        AppUtil.setBtnBackgroundProgramatically(mRoot.findViewById(R.id.btn_pickup_time_picker),getActivity());
        ((TextView)mRoot.findViewById(R.id.btn_pickup_time_picker_label)).setTextColor(basicButtonTextColor);
        ((TextView)mRoot.findViewById(R.id.btn_pickup_time_picker_time_text)).setTextColor(basicButtonTextColor);
        // Vector icon is created against the activity's theme and tinted with the button text
        // color.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_pickup_time_24dp, getActivity().getTheme());
        vectorDrawableCompat.setTint(basicButtonTextColor);
        ((ImageView)mRoot.findViewById(R.id.btn_pickup_time_picker_icon)).setImageDrawable(vectorDrawableCompat);

        Drawable initialButtonDrawable;

        // On API 22 and above the theme-aware getDrawable overload is used; older versions fall
        // back to the single-argument form.
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= 22) {
            initialButtonDrawable = getResources().getDrawable(R.drawable.checkmark, null);
        } else {
            initialButtonDrawable = getResources().getDrawable(R.drawable.checkmark);
        }
        // A color filter tints the checkmark to the button text color before it is set as the
        // update button's left drawable; the same local variable is then reused for the cancel
        // icon.
        initialButtonDrawable.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getGeneral().getBasicButtonTextColor()));
        ((TextView)mRoot.findViewById(R.id.btn_update)).setCompoundDrawablesWithIntrinsicBounds( initialButtonDrawable, null, null, null );

        if (apiVersion >= 22) {
            initialButtonDrawable = getResources().getDrawable(R.drawable.cancel, null);
        } else {
            initialButtonDrawable = getResources().getDrawable(R.drawable.cancel);
        }
        initialButtonDrawable.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getGeneral().getBasicButtonTextColor()));
        ((TextView)mRoot.findViewById(R.id.btn_cancel)).setCompoundDrawablesWithIntrinsicBounds( initialButtonDrawable, null, null, null );

        // Hide delivery building info and seat info for venue type 4
        if (mStadium != null && Venue.CAMPUS_TYPE == mStadium.getType()) {
            // Campus venues hide the whole delivery and seat block; other venues show it with the
            // configured seat text color.
            mRoot.findViewById(R.id.order_delivery_frame).setVisibility(View.GONE);
        } else {
            mRoot.findViewById(R.id.order_delivery_frame).setVisibility(View.VISIBLE);
            ((TextView)mRoot.findViewById(R.id.label_order_delivery)).setTextColor(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getCart().getCartDeliveryPickupSeatTextColor());
            ((TextView)mRoot.findViewById(R.id.seat)).setTextColor(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getCart().getCartDeliveryPickupSeatTextColor());
        }

        // Update commits the temporary counts (turnOffTempEditMode(true)) and then closes the
        // panel and refreshes amounts and the host.
        mRoot.findViewById(R.id.update_cart_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsEditingCart = false;
                cartController.turnOffTempEditMode(true);
                onEditCartDoneAndUpdate();
            }
        });

        // Cancel discards the temporary counts (false) and only restores the layout; amounts are
        // left as they were.
        mRoot.findViewById(R.id.cancel_cart_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsEditingCart = false;
                cartController.turnOffTempEditMode(false);
                closeEditCartView();
            }
        });

        // An empty cart shows an error; otherwise the checkout chain starts with the seat check.
        mRoot.findViewById(R.id.btn_checkout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mCartInfo.isCartEmpty()) {
                    checkSeatBeforeCheckout();
                } else {
                    DialogUtil.showErrorDialog(mContext, getString(R.string.error_cart_empty));
                }
            }
        });

        // One button both signs in and signs out. Signed-in users are signed out and the buttons
        // and totals are redrawn in place. Otherwise LoginActivity opens, and its RESULT_OK in
        // onActivityResult continues into checkout when the cart is not empty.
        mRoot.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (User.isUserLoggedIn(getActivity())) {
                    AppetizeSession.getInstance(getActivity()).signoutCurrentUser();
                    // Reflect new login state of current user
                    updateLoginCheckoutButtons();
                    updateThanksUsingAmexLabel();
                    updateAmountViews();
                } else {
                    Intent intent_login = new Intent(mContext, LoginActivity.class);
                    // The venue id is sent as a string; mStadium must be non-null on this path.
                    intent_login.putExtra("venue_id", String.valueOf(mStadium.getId()));
                    intent_login.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", true);
                    startActivityForResult(intent_login, MenuBaseActivity.LOGIN);
                }
            }
        });

        ((RadioGroup) mRoot.findViewById(R.id.order_option_choose)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than the delivery button maps to "PICKUP". The value is
                // held until update is pressed; if the user never touches the group it stays null.
                mSelectedDeliveryType = (i == R.id.order_option_delivery) ? "DELIVERY" : "PICKUP";
            }
        });

        // The pickup time button is hidden when the screen is built.
        mRoot.findViewById(R.id.btn_pickup_time_picker).setVisibility(View.GONE);

        updateEditCartButtonsView();

        updateLoginCheckoutButtons();
        updateThanksUsingAmexLabel();

        // Promo and tip layouts are set up before the list; initTipLayout may change the tip and
        // refresh the tip views before any row is drawn.
        initPromoLayout();
        initTipLayout();
        initList();
    }

    public void onCloseCartFragment() {
        // Host call when the drawer closes: uncommitted quantity edits are discarded exactly as
        // the cancel button does.
        mIsEditingCart = false;
        cartController.turnOffTempEditMode(false);
        closeEditCartView();
    }

    public void onLogin() {
        // The user is reloaded from stored data, then buttons, label and amounts are redrawn for
        // the new login state; onLogout does the same.
        mUser = new User(mContext);
        updateLoginCheckoutButtons();
        updateThanksUsingAmexLabel();
        updateAmountViews();
    }

    public void onLogout() {
        mUser = new User(mContext);
        updateLoginCheckoutButtons();
        updateThanksUsingAmexLabel();
        updateAmountViews();
    }

    private boolean shouldAmexThanksLabel() {
        // Session setting that decides whether the card-fee thanks label is shown.
        return AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getShouldAmexCardReduceFee();
    }

    public void updateThanksUsingAmexLabel() {
        if (shouldAmexThanksLabel()) {
            mRoot.findViewById(R.id.amex_thanks_label).setVisibility(View.VISIBLE);
        } else {
            mRoot.findViewById(R.id.amex_thanks_label).setVisibility(View.GONE);
        }
    }

    /**
     * Entry point of checkout. It sends the user to LevelActivity when a seat is required and none
     * is picked, blocks checkout when the counter needs login and nobody is signed in, and
     * otherwise asks for seat confirmation or goes straight to doCheckout.
     */
    private void checkSeatBeforeCheckout() {

        // Passes when the venue's seat requirement is not 2, or when it is 2 and a seat is
        // selected. With requirement 2 and no seat, the else branch opens the seat screen.
        if ((mSeatInfo != null && mSeatInfo.isSeatSelected() && mStadium.getSeatRequired() == 2) ||
                mStadium.getSeatRequired() != 2) {
            if (mCounter.getLogin_required() == 1 && !User.isUserLoggedIn(getActivity())) {
                DialogUtil.showErrorDialog(getActivity(), "No user logged in. Please log in.");
            } else if (mStadium.getSeatRequired() != 0 && (mCounter.getSeat_confirmation() != 0 || mStadium.getSeatRequired() == 0)) {
                DialogUtil.showSeatConfirmationDialog(mContext, mSeatInfo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doCheckout();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Change seat: counter and venue go through AppUtil's store for
                        // LevelActivity, and the RESULT_SEAT_CHECKOUT branch of onActivityResult
                        // reads seat and counter back from the same store.
                        Intent intent = new Intent(mContext, LevelActivity.class);
                        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
                        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
                        intent.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", true);
                        startActivityForResult(intent, RESULT_SEAT_CHECKOUT);
                    }
                });
            } else {
                doCheckout();
            }
        } else {
            Intent intent = new Intent(mContext, LevelActivity.class);
            AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
            AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
            intent.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", true);
            startActivityForResult(intent, RESULT_SEAT_CHECKOUT);
        }
    }

    private void doCheckout() {

        // The network callback below reaches the context through this WeakReference, not through
        // the fragment.
        final WeakReference<Context> context = new WeakReference<>(getContext());

        if(mCartInfo!=null){
            // Nothing happens when mCartInfo is null. The phone dialog gets this fragment as its
            // permission requester, which leads to onRequestPermission.
            DialogUtil.showPhoneNumberStoringDialog(getActivity(), new DialogUtil.CustomerPhoneNumberDialogHandler() {
                @Override
                public void onDialogClosed(String phoneNumber) {
                    // A non-empty number is stored as the user's mobile; checkoutCart later copies
                    // it onto mUser.
                    if(phoneNumber!=null && phoneNumber.length()>0) {
                        AppetizeSession.getInstance(mContext);
                        AppetizeSession.setUserInfoStoringType(mContext, AppetizeSession.UserInfoStoringTypes.UserMobileStoringType, phoneNumber);
                    }
                    // Venues whose settings report isVenutizeVenue stop here; all others continue
                    // by user type.
                    if(!AppetizeSession.getInstance(context.get()).getAppetizeSettings().isVenutizeVenue()){
                        checkoutBasedOnUserType();
                    }
                }
            }, this);
        }
    }

    private void checkoutBasedOnUserType(){
        // User types 0 and 1 try sign-in with stored credentials first; type 2 goes straight to
        // the card check; any other value ends the chain with nothing shown.
        switch (mUser.getUserType()) {
            case 0:
                tryToSignInAndCheckoutWithStoredEmailAndPassword();
                break;
            case 1:
                tryToSignInAndCheckoutWithStoredEmailAndPassword();
                break;
            case 2:
                checkCreditCard();
                break;
        }
    }

    private void tryToSignInAndCheckoutWithStoredEmailAndPassword(){
        // Login and password saved at signup. When both are present the user is signed in or
        // registered before payment; otherwise the guest payment screen handles the order.
        String currentLogin = User.storedLoginForSignup(mContext);
        String currentPassword = User.storedPasswordForSignup(mContext);
        if (!TextUtils.isEmpty(currentLogin) && !TextUtils.isEmpty(currentPassword)) {
            // Progress stays up through the call; checkCreditCard dismisses it on success, and
            // guestSignupAndCheckout dismisses it on failure.
            if (mPg==null || !mPg.isShowing()) {
                mPg = ProgressDialog.show(mContext, getResources().getString(R.string.please_wait));
            }

            // The stored login and password are read again for the call; the literal "name" and
            // true are passed as they stand.
            AppetizeSession.loginOrRegisterUserWithEmail(String.valueOf(mStadium.getId()), User.storedLoginForSignup(mContext), User.storedPasswordForSignup(mContext), null, "name", true, mContext, new User.UserLoginResponseHandler() {
                @Override
                public void onSuccess(User user) {
                    mUser = user;
                    if (mCartFragmentCallbacks != null)
                        mCartFragmentCallbacks.updateUser(user);
                    checkCreditCard();
                }

                @Override
                public void onFailure(Throwable throwable, String errorMessage) {
                    // A failed sign-in falls back to guest signup with the same stored
                    // credentials.
                    guestSignupAndCheckout();
                }
            });
        } else {
            // The result comes back as GUEST_PAYMENT_RESPONSE, whose branch opens the confirmation
            // screen.
            Intent intent = new Intent(mContext, GuestPaymentActivity.class);
            AppUtil.putIntentExtraData(enDataKey.cart, mCartInfo);
            AppUtil.putIntentExtraData(enDataKey.venue, mStadium);
            startActivityForResult(intent, GUEST_PAYMENT_RESPONSE);
        }
    }

    private void sendEditCartBroadcast(){
        // Local broadcast sent after a committed cart edit; it carries no data, so listeners must
        // read the cart themselves.
        Intent intent = new Intent("com.appetizeapp.android.edit_cart");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void closeEditCartView() {
        // Undoes the edit-mode layout. The promo row is shown again through
        // updatePromoLayoutVisibility rather than forced visible, so a disabled promo stays
        // hidden; the divider returns to 1px.
        mRoot.findViewById(R.id.edit_cart_row_layout).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.rule).setVisibility(View.VISIBLE);
        updatePromoLayoutVisibility();
        mRoot.findViewById(R.id.before_editing_cart).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.on_editing_cart).setVisibility(View.GONE);
        mCartList.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.light_gray)));
        mCartList.setDividerHeight(1);
        mRoot.findViewById(R.id.order_option_frame).setVisibility(View.GONE);
    }

    private void onEditCartDoneAndUpdate() {

        // The order type chosen in the radio group is committed first; if the group was never
        // touched this passes null.
        cartController.setCampusSelectedOrderType(mSelectedDeliveryType);

        closeEditCartView();
        sendEditCartBroadcast();

        // Normally the adapter exists and is just notified; rows redraw without edit buttons
        // because mIsEditingCart is already false.
        if (mCartAdapter == null) {
            mCartAdapter = new CartAdapter(mContext, mCartInfo.getCartItems());
            mCartList.setAdapter(mCartAdapter);
        } else {
            mCartAdapter.notifyDataSetChanged();
        }

        updateEditCartButtonsView();
        updateAmountViews();

        if (mCartFragmentCallbacks !=  null) {
            mCartFragmentCallbacks.updateCartInfo(mCartInfo);
        }
    }

    private void initList() {
        // The adapter is built on the list returned by getCartItems; later refreshes either notify
        // it or build a fresh adapter from getCartItems again.
        mCartList = (ListView) mRoot.findViewById(R.id.cart_list);
        mCartAdapter = new CartAdapter(mContext, mCartInfo.getCartItems());
        mCartList.setAdapter(mCartAdapter);
    }

    private void updateSeatText() {

        if (mCounter != null) {
            // A fast_pass_lane of 0 shows the delivery label with the seat description, or "-"
            // when there is no seat info. Any other value clears the label and shows the counter's
            // pickup location, falling back to the generic pickup string when that is empty.
            if (mCounter.getFast_pass_lane() == 0) {
                ((TextView)mRoot.findViewById(R.id.label_order_delivery)).setText(mContext.getResources().getString(R.string.label_order_delivery));
                if (mSeatInfo != null) {
                    String s = mSeatInfo.describeSeatingInfo(getActivity());
                    ((TextView)mRoot.findViewById(R.id.seat)).setText(s);
                } else {
                    ((TextView)mRoot.findViewById(R.id.seat)).setText("-");
                }
            } else {
                String s = mCounter.getPickup_location();
                if (s == null || s.length() == 0) {
                    s = mContext.getResources().getString(R.string.label_pickup);
                }
                ((TextView)mRoot.findViewById(R.id.label_order_delivery)).setText("");
                ((TextView)mRoot.findViewById(R.id.seat)).setText(s);
            }
        }
    }

    private void updatePromoLayoutVisibility(){
        // The counter's promo flag wins when a counter exists; without one the venue's flag
        // decides, and with neither the promo row is hidden.
        if (mCounter != null) {
            if (mCounter.getPromo_enabled() == 1) {
                mRoot.findViewById(R.id.promo_layout).setVisibility(View.VISIBLE);
            } else {
                mRoot.findViewById(R.id.promo_layout).setVisibility(View.GONE);
            }
        } else {
            if(mStadium != null && mStadium.getPromo_enabled() == 1)
                mRoot.findViewById(R.id.promo_layout).setVisibility(View.VISIBLE);
            else
                mRoot.findViewById(R.id.promo_layout).setVisibility(View.GONE);
        }
    }

    private void initPromoLayout() {

        updatePromoLayoutVisibility();

        ((EditText)mRoot.findViewById(R.id.promo_edit_text)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The apply button is visible only while the field has text. Programmatic setText
                // in updatePromos fires this too, so a prefilled code also shows the button.
                if (s.toString().length() > 0)
                    mRoot.findViewById(R.id.apply_promo_btn).setVisibility(View.VISIBLE);
                else
                    mRoot.findViewById(R.id.apply_promo_btn).setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mRoot.findViewById(R.id.apply_promo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null cart, null item list or empty list blocks the promo request with an
                // error.
                if (mCartInfo == null || mCartInfo.getCartItems() == null ||
                        mCartInfo.getCartItems().size()<=0) {
                    DialogUtil.showErrorDialog(getActivity(), "There are no items in cart. Please add some items to use promo code");
                } else {
                    applyOrResetPromoCode();
                }
            }
        });
    }

    private void initTipLayoutColors(){
        // Two stroked rounded rectangles, one active and one inactive, are shared by all three tip
        // buttons' state lists: selected shows the active stroke, anything else the inactive one.
        GradientDrawable firstButton =new GradientDrawable();
        GradientDrawable secondButton =new GradientDrawable();
        Resources resources=getResources();
        int rectangleStrokeDimension = resources.getDimensionPixelSize(R.dimen.btn_image_rectangle_stroke_default);
        float mRadius = resources.getDimension(R.dimen.bg_drawable_corner_radius_default);
        firstButton.setStroke(rectangleStrokeDimension, AppetizeSession.getInstance(getActivity()).getColorConfigurator().getCart().getTipButtonActiveColor());
        firstButton.setCornerRadius(mRadius);
        secondButton.setStroke(rectangleStrokeDimension, AppetizeSession.getInstance(getActivity()).getColorConfigurator().getCart().getTipButtonInactiveColor());
        secondButton.setCornerRadius(mRadius);
        StateListDrawable firstButtonDrawable=new StateListDrawable();
        firstButtonDrawable.addState(new int[]{android.R.attr.state_selected},firstButton);
        firstButtonDrawable.addState(new int[]{-android.R.attr.state_selected},secondButton);
        StateListDrawable secondButtonDrawable=new StateListDrawable();
        secondButtonDrawable.addState(new int[]{android.R.attr.state_selected},firstButton);
        secondButtonDrawable.addState(new int[]{-android.R.attr.state_selected},secondButton);
        StateListDrawable thirdButtonDrawable=new StateListDrawable();
        thirdButtonDrawable.addState(new int[]{android.R.attr.state_selected},firstButton);
        thirdButtonDrawable.addState(new int[]{-android.R.attr.state_selected},secondButton);
        mRoot.findViewById(R.id.layout_btn_tip_10).setBackgroundDrawable(firstButtonDrawable);
        mRoot.findViewById(R.id.layout_btn_tip_15).setBackgroundDrawable(secondButtonDrawable);
        mRoot.findViewById(R.id.layout_btn_tip_20).setBackgroundDrawable(thirdButtonDrawable);
        // Order matters in a ColorStateList: the first matching state wins, and the empty set
        // matches everything, so the selected entry must come first.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected}, // selected
                new int[] {}, // default
        };
        int[] colors = new int[] {
                AppetizeSession.getInstance(getActivity()).getColorConfigurator().getCart().getTipButtonSelectedTextColor(),
                AppetizeSession.getInstance(getActivity()).getColorConfigurator().getCart().getTipButtonTextColor(),
        };
        ColorStateList myList = new ColorStateList(states, colors);
        ((TextView)mRoot.findViewById(R.id.btn_tip_10)).setTextColor(myList);
        ((TextView)mRoot.findViewById(R.id.actual_tip_1)).setTextColor(myList);
        ((TextView)mRoot.findViewById(R.id.btn_tip_15)).setTextColor(myList);
        ((TextView)mRoot.findViewById(R.id.actual_tip_2)).setTextColor(myList);
        ((TextView)mRoot.findViewById(R.id.btn_tip_20)).setTextColor(myList);
        ((TextView)mRoot.findViewById(R.id.actual_tip_3)).setTextColor(myList);
    }

    private void initTipLayout() {
        // Tips are on when the counter's tip flag is 1, or when there is no counter and the
        // venue's tip status is not "DISABLE". A counter with a flag of 0 disables tips whatever
        // the venue says.
        boolean tip_enabled = (mCounter != null && mCounter.getTip_enabled() == 1) || (mCounter == null && mStadium != null && !mStadium.getTipStatus().equals("DISABLE"));
        if (tip_enabled) {
            mRoot.findViewById(R.id.tip_btn_layout).setVisibility(View.VISIBLE);
            initTipLayoutColors();
            // This runs on every screen rebuild, so with the setting on each rebuild sets the tip
            // back to TEN.
            if(AppetizeSession.getInstance(mContext).getAppetizeSettings().getShouldPreSelectDefaultTip()) {
                cartController.setEnumTip(CartInfo.Tip.TEN);
            }
            mRoot.findViewById(R.id.layout_btn_tip_10).setOnClickListener(new TipButtonOnClickListener(CartInfo.Tip.TEN));
            mRoot.findViewById(R.id.layout_btn_tip_15).setOnClickListener(new TipButtonOnClickListener(CartInfo.Tip.FIFTEEN));
            mRoot.findViewById(R.id.layout_btn_tip_20).setOnClickListener(new TipButtonOnClickListener(CartInfo.Tip.TWENTY));
            updateTipView();
        } else {
            mRoot.findViewById(R.id.tip_btn_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Toggles one tip option: tapping an unselected option selects it, and tapping the selected
     * one clears it. With TEN selected, tapping TEN gives NOT_SELECTED, and tapping FIFTEEN gives
     * FIFTEEN.
     */
    private class TipButtonOnClickListener implements View.OnClickListener {

        private final CartInfo.Tip expectedTip;

        public TipButtonOnClickListener(CartInfo.Tip expectedTip) {
            this.expectedTip = expectedTip;
        }

        @Override
        public void onClick(View v) {
            if (!mCartInfo.getEnumTip().equals(expectedTip)) {
                cartController.setEnumTip(expectedTip);
            } else {
                cartController.setEnumTip(CartInfo.Tip.NOT_SELECTED);
            }
            // The selection view is refreshed before the amounts, then other listeners and the
            // host are told; updateCartInfoOnly carries the changed tip.
            updateTipView();
            updateAmountViews();
            sendUpdateTipViewBroadcast();
            if (mCartFragmentCallbacks !=  null) {
                mCartFragmentCallbacks.updateCartInfoOnly(mCartInfo);
            }
        }
    }

    private void updateTipView() {
        // Each option sets the selected state on its frame, label and amount view so their
        // state-list drawables and text colors follow; NOT_SELECTED leaves all three options
        // unselected.
        boolean tipSelected = mCartInfo.getEnumTip().equals(CartInfo.Tip.TEN);
        mRoot.findViewById(R.id.layout_btn_tip_10).setSelected(tipSelected);
        mRoot.findViewById(R.id.btn_tip_10).setSelected(tipSelected);
        mRoot.findViewById(R.id.actual_tip_1).setSelected(tipSelected);
        tipSelected = mCartInfo.getEnumTip().equals(CartInfo.Tip.FIFTEEN);
        mRoot.findViewById(R.id.layout_btn_tip_15).setSelected(tipSelected);
        mRoot.findViewById(R.id.btn_tip_15).setSelected(tipSelected);
        mRoot.findViewById(R.id.actual_tip_2).setSelected(tipSelected);
        tipSelected = mCartInfo.getEnumTip().equals(CartInfo.Tip.TWENTY);
        mRoot.findViewById(R.id.layout_btn_tip_20).setSelected(tipSelected);
        mRoot.findViewById(R.id.btn_tip_20).setSelected(tipSelected);
        mRoot.findViewById(R.id.actual_tip_3).setSelected(tipSelected);
    }

    private void sendCartUpdateBroadcast(){
        // Local broadcasts with no extras, sent after promo changes, a seat change and a tip
        // change; this fragment itself only listens for checkout_complete.
        Intent intent = new Intent("com.appetizeapp.android.update_cart");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void sendUpdateSeatInfoBroadcast(){
        Intent intent = new Intent("com.appetizeapp.android.update_seat_info");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void sendUpdateTipViewBroadcast(){
        Intent intent = new Intent("com.appetizeapp.android.tip_view");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void updateCheckoutButtonVisibility(boolean visible){
        // When shown, the checkout button takes weight 1 and an 8dp left margin, except that the
        // margin is 0 when the login-on-checkout setting is off and the counter requires login or
        // is missing. When hidden, it has weight 0 and margin 0, and the params are applied again.
        if(visible){
            LinearLayout checkoutButtonLayout=(LinearLayout)mRoot.findViewById(R.id.btn_checkout);
            LinearLayout.LayoutParams checkoutButtonLayoutParams=(LinearLayout.LayoutParams)checkoutButtonLayout.getLayoutParams();
            checkoutButtonLayout.setVisibility(View.VISIBLE);
            checkoutButtonLayoutParams.weight=1;
            if(!AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getShouldUseAppetizeLoginOnCheckout() && (mCounter == null || mCounter.getLogin_required() != 0)) {
                checkoutButtonLayoutParams.leftMargin=0;
            } else {
                checkoutButtonLayoutParams.leftMargin=AppUtil.getPxValue(8,getActivity());
            }
        } else {
            LinearLayout checkoutButtonLayout=(LinearLayout)mRoot.findViewById(R.id.btn_checkout);
            LinearLayout.LayoutParams checkoutButtonLayoutParams=(LinearLayout.LayoutParams)checkoutButtonLayout.getLayoutParams();
            checkoutButtonLayout.setVisibility(View.GONE);
            checkoutButtonLayoutParams.weight=0;
            checkoutButtonLayoutParams.leftMargin=0;
            checkoutButtonLayout.setLayoutParams(checkoutButtonLayoutParams);
        }
    }

    private void updateLogoutButtonVisibility(boolean visible){
        updateButtonVisibilityWithText(R.id.btn_login, visible, R.string.signout);
    }

    private void updateLoginButtonVisibility(boolean visible){
        updateButtonVisibilityWithText(R.id.btn_login, visible, R.string.signin);
    }

    private void updateButtonVisibilityWithText(int buttonId, boolean visible, int resourceId){
        // The text is set even when hiding, so the sign-in and sign-out wrappers leave the shared
        // button with their own label.
        Button button=(Button)mRoot.findViewById(buttonId);
        button.setText(resourceId);
        if(visible){
            button.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams buttonParams=(LinearLayout.LayoutParams)button.getLayoutParams();
            buttonParams.weight=1;
            button.setLayoutParams(buttonParams);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    public void updateLoginCheckoutButtons(){
        // Decides which of checkout, sign-in and sign-out to show. A missing counter counts as
        // requiring login. Counter needs login with nobody signed in: sign-in only. Login not
        // needed: checkout, plus sign-out if someone is signed in and the setting allows it.
        AppetizeSettings appetizeSettings = AppetizeSession.getInstance(getActivity()).getAppetizeSettings();

        boolean hasActiveUser = User.isUserLoggedIn(getActivity());
        // With a signed-in user and the setting on, the label reads "checkout as" with mUser's
        // email, so mUser must be non-null here.
        boolean shouldDisplayUserEmailOnCheckout = hasActiveUser && appetizeSettings.getShouldShowUserNameOnCheckoutButton();
        boolean shouldDisplayLogoutButton = hasActiveUser && appetizeSettings.getShouldShowLogoutButtonAtCheckout();
        boolean isCounterRequireLogin = mCounter != null ? mCounter.isLoginRequired() : true;
        boolean shouldShowCheckout = !isCounterRequireLogin || hasActiveUser;

        if(shouldDisplayUserEmailOnCheckout){
            ((TextView)mRoot.findViewById(R.id.checkout_label)).setText(R.string.label_checkout_as);
            mRoot.findViewById(R.id.checkout_email_label).setVisibility(View.VISIBLE);
            ((TextView)mRoot.findViewById(R.id.checkout_email_label)).setText(mUser.getEmail());
        } else {
            ((TextView)mRoot.findViewById(R.id.checkout_label)).setText(R.string.label_checkout);
            mRoot.findViewById(R.id.checkout_email_label).setVisibility(View.GONE);
        }

        boolean shouldShowLoginButton = !shouldShowCheckout;

        updateCheckoutButtonVisibility(shouldShowCheckout);
        if(shouldShowLoginButton){
            updateLoginButtonVisibility(true);
        } else {
            // The signed-in check is repeated here although shouldDisplayLogoutButton already
            // includes it; the sign-out button shows only when both hold.
            updateLogoutButtonVisibility((shouldDisplayLogoutButton && hasActiveUser));
        }
    }

    private void checkCreditCard() {
        // Backend call complete, remove progress bar
        if (mPg != null) {
            mPg.dismiss();
        }
        // We are already a member
        if (!TextUtils.isEmpty(mUser.getCreditCard())) {
            if (Preferences.DEBUG) Log.i(TAG, "User is a member with saved CC. Showing dialog...");
            showSavedCreditCardDialog(mUser.getCreditCard());
        } else {
            if (Preferences.DEBUG) Log.i(TAG, "User is member. Opening Edit Payment...");
            editPayment();
        }
    }

    private void editPayment() {
        // Cart, counter, seat and venue go through AppUtil's store; the ADD_PAYMENT_RESPONSE
        // branch reads the card, expiry and opt-in from the result and calls checkoutCart.
        Intent intent = new Intent(mContext, PaymentProfileActivity.class);
        AppUtil.putIntentExtraData(enDataKey.cart, mCartInfo);
        AppUtil.putIntentExtraData(enDataKey.counter, mCounter);
        AppUtil.putIntentExtraData(enDataKey.seatInfo, mSeatInfo);
        AppUtil.putIntentExtraData(enDataKey.venue, mStadium);
        intent.putExtra("com.appetizeapp.android.intent_get_card", false);
        intent.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", true);
        startActivityForResult(intent, ADD_PAYMENT_RESPONSE);
    }

    private void showSavedCreditCardDialog(String savedCard) {
        DialogUtil.showSavedCreditCardDialog(mContext, savedCard, new DialogUtil.SavedCreditCardDialogHandler() {

            @Override
            public void onYes() {
                // Yes checks out with the saved card by passing no card details; No opens the
                // payment screen to enter another card.
                checkoutCart();
            }

            @Override
            public void onNo() {
                editPayment();
            }
        });
    }

    /**
     * Final checkout. It refuses when mobile ordering is closed or the chosen pickup time is no
     * longer offered, then shows progress, sets the opt-in and sends the order through the
     * controller. Success stores card and contact details on mUser and opens ConfirmationActivity;
     * a failure offers a retry.
     */
    private void checkoutCart(final String card, final String expiry, final Boolean optInToOffers) {

        // short-circuit attempt to checkout if venue closed
        if (!mStadium.checkMobileOrderingIsAvailable(getActivity(), mCounter)) {
            DialogUtil.showErrorDialog(getActivity(), getString(R.string.closed, mCounter.getName()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
            return;
        }

        // short-circuit if the selected pickup time is no longer offered
        if (mCounter.isPickupTimeSelectionEnabled()) {
            List<Calendar> times = mCounter.getPickupTimes(getActivity());
            if (times != null && times.size() > 0) {
                // Verify mCartInfo.getPickupTime() in allowed valid times; if not alert user return
                Date pickupTime = mCartInfo.getPickupTime();
                boolean valid = false;
                if (pickupTime != null) {
                    // Convert the Date to a Calendar instance
                    Calendar inCal = Calendar.getInstance();
                    inCal.setTime(pickupTime);
                    // Check the calendar times against those returned by mCounter.getPickupTimes(this);
                    for (Calendar cal : times) {
                        if (cal.compareTo(inCal) == 0) {
                            valid = true;
                            break;
                        }
                    }
                }
                if (!valid) {
                    // The OK handler casts the host to SlidingActivity and toggles it, so this
                    // path requires that host type.
                    AppUtil.showAlertWithOkButton(getString(R.string.alert_pickup_time_past), getActivity(), new AppUtil.DialogOKListener() {
                        @Override
                        public void onOkClick() {
                            ((SlidingActivity) getActivity()).toggle();
                        }
                    });
                    return;
                }
            }
        }

        if (mPg==null || !mPg.isShowing()) {
            mPg = ProgressDialog.show(mContext, getString(R.string.please_wait));
        }

        String cardType = null;
        // The type is derived only for a non-empty card that AppUtil recognises; otherwise null is
        // sent.
        if(card!=null && card.length()>0 && AppUtil.CreditCardType.getCardType(card)!=null){
            cardType = AppUtil.CreditCardType.getCardType(card).toString();
        }

        // Opt-in is unboxed here; every caller passes false or a value from getBooleanExtra, so it
        // is never null.
        cartController.setUserOptedIn(optInToOffers ? 1L : 0L);

        cartController.checkout(mContext, card, expiry, cardType, new CartInfo.ExtendedCartResponseHandler() {
            @Override
            public void onSuccess() {
                // Backend call complete, remove progress bar
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }

                notifyCheckoutObserver();

                // Clears the saved promo code so updatePromos does not prefill it for the next
                // order.
                SharedPreferencesUtil.putSharedPreferencesString(mContext, "promo_code", "");

                // Show Confirmation Screen
                Intent intent = new Intent(mContext, ConfirmationActivity.class);
                if(card!=null && card.length()>0) {
                    if (AppUtil.CreditCardType.getCardType(card) != null) {
                        mUser.setCard_type(AppUtil.CreditCardType.getCardType(card).toString());
                    }
                    // Only the last four digits are kept: a card ending in 1234 is stored as
                    // "XXXX1234". The card must have at least four characters.
                    mUser.setCreditCard("XXXX" + card.substring(card.length() - 4));
                }
                if(expiry!=null && expiry.length()>0) {
                    mUser.setExpiration_date(expiry);
                }
                // Email and phone saved by the session (the phone from doCheckout's dialog) are
                // copied onto the user before it is saved.
                String emailAddress = AppetizeSession.getInstance(mContext)
                        .getUserInfoStoringType(mContext, AppetizeSession.UserInfoStoringTypes.UserEmailStoringType);
                String phoneNumber = AppetizeSession.getInstance(mContext)
                        .getUserInfoStoringType(mContext, AppetizeSession.UserInfoStoringTypes.UserMobileStoringType);
                if(emailAddress!=null && emailAddress.length()>0){
                    mUser.setSecondaryEmail(emailAddress);
                }
                if(phoneNumber!=null && phoneNumber.length()>0){
                    mUser.setMobile(phoneNumber);
                }
                mUser.save(getActivity());
                // ConfirmationActivity reads these entries from AppUtil's store, including the
                // controller's order summary.
                AppUtil.putIntentExtraData(enDataKey.cart, mCartInfo);
                AppUtil.putIntentExtraData(enDataKey.counter, mCounter);
                AppUtil.putIntentExtraData(enDataKey.orderCheckoutSummary, cartController.getOrderSummary());
                AppUtil.putIntentExtraData(enDataKey.seatInfo, mSeatInfo);
                AppUtil.putIntentExtraData(enDataKey.user, mUser);
                AppUtil.putIntentExtraData(enDataKey.venue, mStadium);
                startActivity(intent);
                // The checkout-complete broadcast goes out after the confirmation screen is
                // started; LocalBroadcastManager delivers it on the main thread later, where the
                // receiver clears the cart.
                sendCheckoutCompleteBroadcast();
                mCartFragmentCallbacks.closeCartDrawer();
            }

            // On this failure the retry button shows progress again and enqueues the call and
            // callback handed to this method, without running the closed-venue and pickup-time
            // checks again; cancelling closes the sliding menu.
            @Override
            public void onFailure(Throwable throwable, String errorMessage,
                                  final Call<ResponseBody> checkoutCall,
                                  final RestCallback<ResponseBody> checkoutCallback) {
                // Backend call complete, remove progress bar
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                DialogUtil.showErrorDialog(mContext, errorMessage, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPg==null || !mPg.isShowing()) {
                            mPg = ProgressDialog.show(mContext, getString(R.string.please_wait));
                        }
                        checkoutCall.enqueue(checkoutCallback);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mCartFragmentCallbacks.closeSlidingMenu();
                    }
                });
            }

            // The Bundle variant does nothing in this flow; doMiniCheckout is where it opens a
            // screen.
            @Override
            public void onSuccess(Bundle metaData) {
            }

            // On this failure the retry button runs checkoutCart again with the same arguments, so
            // the venue and pickup-time checks repeat.
            @Override
            public void onFailure(Throwable throwable, String errorMessage) {
                // Backend call complete, remove progress bar
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                DialogUtil.showErrorDialog(mContext, errorMessage, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkoutCart(card, expiry, optInToOffers);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mCartFragmentCallbacks.closeSlidingMenu();
                    }
                });
            }
        });
    }

    private void notifyCheckoutObserver() {
        // Reports the order to an optional observer set on the session: the controller's total as
        // a double, the user and counter ids, and the current time formatted in UTC with a literal
        // Z.
        CheckoutObserver observer = AppetizeSession.getInstance(mContext).getCheckoutObserver();
        if (observer != null) {
            CheckoutEventDescriptor descriptor = new CheckoutEventDescriptor();
            descriptor.setTotalAmount(cartController.getTotal().doubleValue());
            descriptor.setUserId(Long.valueOf(mUser.getId()));
            descriptor.setVendorId(mCounter.getId());
            Date now = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            descriptor.setTimestamp(formatter.format(now));
            observer.appetizeCheckoutDidOccur(descriptor);
        }
    }

    private void checkoutCart() {
        // Saved-card checkout: no card or expiry, and opt-in false.
        checkoutCart(null, null, false);
    }

    /**
     * A guest user is cleared before the completion broadcast, so that user's stored data does
     * not carry over to the next order.
     */
    private void sendCheckoutCompleteBroadcast() {
        if (mUser != null && mUser.getUserType() == User.GUEST) {
            mUser.clear(mContext);
        }
        Intent intent = new Intent("com.appetizeapp.android.checkout_complete");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for this fragment's own broadcasts as well as others'. It clears the cart
            // through the controller and rebuilds the list and amounts.
            if("com.appetizeapp.android.checkout_complete".equals(intent.getAction())) {
                cartController.clearCart();
                updateEditCartButtonsView();
                onCheckoutComplete();
            }

        }
    };

    private void onCheckoutComplete() {
        // A new adapter is built from the cleared cart's items rather than reusing the old one.
        mCartAdapter = new CartAdapter(getActivity(), mCartInfo.getCartItems());
        mCartList.setAdapter(mCartAdapter);
        mCartAdapter.notifyDataSetChanged();
        updateAmountViews();
        if (mCartFragmentCallbacks !=  null) {
            mCartFragmentCallbacks.updateCartInfo(mCartInfo);
        }
    }

    private void guestSignupAndCheckout() {
        // Guest signup with the stored credentials. On success the user is saved and the payment
        // screen opens directly, without offering a saved card. On failure the server message goes
        // into a formatted error whose OK does nothing. Without credentials the guest payment
        // screen opens instead.
        String login = User.storedLoginForSignup(mContext);
        String password = User.storedPasswordForSignup(mContext);
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            AppetizeSession.guestSignupWithParameters(mContext, login, password, null, String.valueOf
                    (mStadium.getId()), new User.UserLoginResponseHandler() {
                @Override
                public void onSuccess(User user) {
                    // Backend call complete, remove progress bar
                    if (mPg != null && mPg.isShowing()) {
                        mPg.dismiss();
                    }
                    mUser = user;
                    if (mCartFragmentCallbacks != null)
                        mCartFragmentCallbacks.updateUser(user);
                    editPayment();
                }

                @Override
                public void onFailure(Throwable throwable, final String s) {
                    // Backend call complete, remove progress bar
                    if (mPg != null && mPg.isShowing()) {
                        mPg.dismiss();
                    }

                    // The error string's format placeholder is filled with the server's message.
                    String message = String.format(mContext.getResources().getString(R.string.appetize_quest_login_failed_at_checkout_message_format),
                            s);
                    DialogUtil.showErrorDialog(mContext, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null);
                }
            });
        } else {
            // Unlike the earlier guest fallback, this one also stores the counter and seat info.
            Intent intent = new Intent(mContext, GuestPaymentActivity.class);
            AppUtil.putIntentExtraData(enDataKey.cart, mCartInfo);
            AppUtil.putIntentExtraData(enDataKey.counter, mCounter);
            AppUtil.putIntentExtraData(enDataKey.seatInfo, mSeatInfo);
            AppUtil.putIntentExtraData(enDataKey.venue, mStadium);
            startActivityForResult(intent, GUEST_PAYMENT_RESPONSE);
        }
    }

    public void onAddItemToCart(ItemCart itemCart) {
        // An applied promo is cleared before the cart changes, so the user must apply it again for
        // the new contents; removing and adding mixers follow the same rule.
        if (mCartInfo.hasAppliedPromoCode()) {
            cartController.clearPromoCodeInfo();
            updatePromos();
        }
        cartController.addCartItem(itemCart);
        mCartAdapter.notifyDataSetChanged();
        updateEditCartButtonsView();
        updateAmountViews();
    }

    public void onRemoveItemFromCart(ItemCart itemCart) {

        if (mCartInfo.hasAppliedPromoCode()) {
            cartController.clearPromoCodeInfo();
            updatePromos();
        }

        cartController.removeCartItem(itemCart);

        mCartAdapter.notifyDataSetChanged();
        updateEditCartButtonsView();
        updateAmountViews();
    }

    public void onAddMixerItemtoCart(ItemCart itemCart) {

        if (mCartInfo.hasAppliedPromoCode()) {
            cartController.clearPromoCodeInfo();
            updatePromos();
        }

        cartController.addMixerCartItem(itemCart);

        mCartAdapter.notifyDataSetChanged();
        updateEditCartButtonsView();
        updateAmountViews();
    }

    /**
     * Binds each ItemCart to a row_cart_item row, using a ViewHolder kept in the view tag. In edit
     * mode the rows show add and remove buttons that change counts through the controller.
     */
    private class CartAdapter extends BaseAdapter {

        /**
         * Looks up a row's views once, when the row is first inflated.
         */
        private class ViewHolder {
            public final TextView item_name;
            public final TextView additional_item_info;
            public final TextView item_cost;
            public final TextView item_count;
            public final ImageView item_image;

            public final View view11;
            public final LinearLayout add_remove_btns;
            public final ImageButton list_btn_add;
            public final ImageButton list_btn_remove;
            public final TextView label_count;

            public ViewHolder(View view) {
                item_name = (TextView) view.findViewById(R.id.item_name);
                item_cost = (TextView) view.findViewById(R.id.item_cost);
                item_count = (TextView) view.findViewById(R.id.item_count);
                additional_item_info = (TextView) view.findViewById(R.id.additional_items);

                item_image = (ImageView) view.findViewById(R.id.item_image);

                view11 = view.findViewById(R.id.view11);
                add_remove_btns = (LinearLayout) view.findViewById(R.id.add_remove_btns);
                list_btn_add = (ImageButton) view.findViewById(R.id.list_btn_add);
                list_btn_remove = (ImageButton) view.findViewById(R.id.list_btn_remove);
                label_count = (TextView) view.findViewById(R.id.label_count);
            }
        }

        private final LayoutInflater mInflater;
        private final Context context;
        private final ArrayList<ItemCart> cartItems;

        public CartAdapter(Context context, ArrayList<ItemCart> cartItems) {
            super();

            this.context = context;
            this.cartItems = cartItems;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null item list shows an empty cart rather than failing.
            return cartItems != null ? cartItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return cartItems != null ? cartItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;

            // Recycled rows reuse their holder; every field is reset below, because a recycled row
            // may hold another item's values.
            if (view == null) {
                view = mInflater.inflate(R.layout.row_cart_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.item_name.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getItems().getRowItemTextColor());

            final ItemCart itemCart = cartItems.get(position);
            final Item item = itemCart.item;

            holder.item_name.setText(CartFragment.buildCartItemMainTitle(itemCart));
            String addItemsOrMixers = CartFragment.buildCartItemSubtitle(itemCart);
            if (TextUtils.isEmpty(addItemsOrMixers))
                holder.additional_item_info.setVisibility(View.GONE);
            else {
                holder.additional_item_info.setVisibility(View.VISIBLE);
                holder.additional_item_info.setText(addItemsOrMixers);
            }

            // Line cost is the unit cost times the committed count: 4.50 × 3 gives 13.50.
            double itemCost = itemCart.getCartItemCost() * itemCart.getInCart();
            holder.item_cost.setText(Money.FORMAT_PRICE.format(itemCost));
            holder.item_cost.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getItems().getItemMultipleTextColor());
            // The count view shows the committed getInCart, while label_count shows getTempInCart,
            // the value being edited.
            holder.item_count.setText("" + itemCart.getInCart());
            holder.item_count.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getCart().getCartItemCountColor());
            holder.label_count.setText("" + itemCart.getTempInCart());

            // display image depending on type of item.
            MImageLoader.displayIconForItem(context, holder.item_image, item);

            // Edit controls follow the fragment-wide mIsEditingCart flag.
            if (mIsEditingCart) {
                holder.view11.setVisibility(View.VISIBLE);
                holder.add_remove_btns.setVisibility(View.VISIBLE);
            } else {
                holder.view11.setVisibility(View.GONE);
                holder.add_remove_btns.setVisibility(View.GONE);
            }

            final TextView edit_count = holder.label_count;

            holder.list_btn_add.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {

                    // Mixer-built items and items flagged is_alcohol 1 count as alcohol; if the
                    // counter's drink limit is reached, a dialog is shown and no item is added.
                    boolean itemContainsAlcohol =
                            "MIXER_BUILT".equals(item.getType()) ||
                            (item.getIs_alcohol() == 1);

                    if (itemContainsAlcohol &&
                            AppUtil.isDrinkLimitReached(context, mCounter, cartItems, true)) {
                        DialogUtil.showDrinkLimitDialog(context, mCounter, cartItems, true);
                        return;
                    }

                    // After adding, the row's edit count and the edit-panel total are read back
                    // from the item and the controller.
                    cartController.addCartItem(itemCart);
                    edit_count.setText("" + itemCart.getTempInCart());
                    String totalText = retrieveTotalValueText();
                    ((TextView)mRoot.findViewById(R.id.total_on_edit)).setText(totalText);
                }
            });
            holder.list_btn_remove.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // Removing has no limit check; the row and the edit total are refreshed the
                    // same way as for adding.
                    cartController.removeCartItem(itemCart);
                    edit_count.setText("" + itemCart.getTempInCart());
                    String totalText = retrieveTotalValueText();
                    ((TextView)mRoot.findViewById(R.id.total_on_edit)).setText(totalText);
                }
            });

            return view;
        }

    }

    /**
     * Item name followed by its mixers: "Rum" with mixers "Cola" and "Lime" gives "Rum and Cola,
     * Lime"; with no mixers only the name is returned.
     */
    private static String buildCartItemMainTitle(ItemCart itemCart) {

        StringBuilder title = new StringBuilder();

        // Item name
        title.append(itemCart.item.getName());

        // append mixer(s) name(s)
        int mixerItemsCount = (itemCart.selectedMixerItems != null) ? itemCart.selectedMixerItems.size() : 0;
        if (mixerItemsCount > 0) {
            title.append(" and ");
            for (int i = 0; i < mixerItemsCount; i++) {
                title.append(itemCart.selectedMixerItems.get(i).getName());
                if (i < mixerItemsCount - 1) {
                    title.append(", ");
                }
            }
        }

        return title.toString();
    }

    private static String buildCartItemSubtitle(ItemCart itemCart) {
        // Additional items become "with Ice, Lemon". With none, it returns null, and getView hides
        // the subtitle.
        if (itemCart.selectedAdditionalItem != null && itemCart.selectedAdditionalItem.size() > 0) {
            StringBuilder builder = new StringBuilder("with ");
            for (int i = 0; i < itemCart.selectedAdditionalItem.size(); i++) {
                builder.append(itemCart.selectedAdditionalItem.get(i).getName());
                if (i < itemCart.selectedAdditionalItem.size() - 1) {
                    builder.append(", ");
                }
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    private void updateAmountViews() {

        // Each row decides its own visibility first, then the grand total is written and the tip
        // previews are refreshed; the same total text also goes to the host's action bar.
        updateTaxValueTextView();
        updateTipValueTextView();
        updateFeeValueTextView();
        updateSubtotalValueTextView();

        String totalValueText = retrieveTotalValueText();
        ((TextView)mRoot.findViewById(R.id.total)).setText(totalValueText);

        updateTipValuesTextViews();

        if (mCartFragmentCallbacks != null) {
            mCartFragmentCallbacks.updateActionBarTotal(totalValueText);
        }

    }

    private void updateTipValuesTextViews() {

        ((TextView) mRoot.findViewById(R.id.actual_tip_1)).setText(Money.FORMAT_PRICE.format(cartController.getTipForTen()));
        ((TextView) mRoot.findViewById(R.id.actual_tip_2)).setText(Money.FORMAT_PRICE.format(cartController.getTipForFifteen()));
        ((TextView) mRoot.findViewById(R.id.actual_tip_3)).setText(Money.FORMAT_PRICE.format(cartController.getTipForTwenty()));

    }

    private String retrieveTotalValueText() {
        // The grand total comes from the controller and is formatted with the shared price format.
        BigDecimal total = cartController.getTotal();
        return Money.FORMAT_PRICE.format(total);
    }

    private void updateTaxValueTextView(){
        // The tax row is shown only for a counter with a collected tax rate above zero.
        if (mCounter != null && mCounter.getCollected_tax_rate() > 0) {
            mRoot.findViewById(R.id.tax_layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.tax)).setText(Money.FORMAT_PRICE.format(cartController.getTax()));
        } else {
            mRoot.findViewById(R.id.tax_layout).setVisibility(View.GONE);
        }
    }

    private void updateTipValueTextView(){
        // The tip row needs a counter with tips enabled; without a counter it stays hidden even
        // when venue-level tips show the buttons.
        if (mCounter != null && mCounter.getTip_enabled() > 0) {
            mRoot.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.tip)).setText(Money.FORMAT_PRICE.format(cartController.getTip()));
        } else {
            mRoot.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        }
    }

    private void updateFeeValueTextView() {
        // The fee row is shown only when the counter charges a fee (flag 1) with a convenience fee
        // above zero.
        if (mCounter != null && mCounter.getFee() == 1 && mCounter.getConvince_fee() > 0) {
            mRoot.findViewById(R.id.fee_layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.fee)).setText(Money.FORMAT_PRICE.format(cartController.getFees()));
        } else {
            mRoot.findViewById(R.id.fee_layout).setVisibility(View.GONE);
        }
    }

    private void updateSubtotalValueTextView() {
        if (mCounter != null) {
            mRoot.findViewById(R.id.subtotal_layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.subtotal)).setText(Money.FORMAT_PRICE.format(cartController.getSubtotal()));
        } else {
            mRoot.findViewById(R.id.subtotal_layout).setVisibility(View.GONE);
        }
    }

    private void updateFeeCovenienceView() {
        // Fee label text picks, in order: the counter's own fee text; else a percentage (2.5 →
        // "2.5%") when fee_in_percent is 1; else the raw amount via String.valueOf (1.5 → "1.5").
        // With fee flag 1 but a zero fee the label is shown with its layout text.
        if (mCounter != null) {
            TextView fee = (TextView) mRoot.findViewById(R.id.convenience);
            if (mCounter.getFee() == 1) {
                fee.setVisibility(View.VISIBLE);
                if (mCounter.getConvince_fee() > 0) {
                    if (mCounter.getFee_text() != null && mCounter.getFee_text().length() > 0) {
                        fee.setText(mCounter.getFee_text());
                    } else {
                        if (mCounter.getFee_in_percent() == 1) {
                            fee.setText(mContext.getString(R.string.convenience_percent, FORMAT_PERCENT.format(mCounter.getConvince_fee())));
                            if(Preferences.DEBUG) {
                                Log.d(TAG, "Convenience: " + mCounter.getConvince_fee());
                                Log.d(TAG, "*****FeeText: " + mCounter.getFee_text());
                            }
                        } else {
                            fee.setText(mContext.getString(R.string.convenience_dollar, String.valueOf(mCounter.getConvince_fee())));
                        }
                    }
                }
            } else {
                fee.setVisibility(View.GONE);
            }
        }
    }

    private void applyOrResetPromoCode() {
        // The same button applies or clears. With a code applied it clears it and refreshes the
        // views. Otherwise it sends the typed code. Success and failure refresh the same views;
        // failure also shows an error whose OK calls this method again, which applies or clears
        // depending on the cart's state at that moment.
        if (hasAppliedPromoCode()) {
            cartController.clearPromoCodeInfo();
            sendCartUpdateBroadcast();
            updatePromos();
            updateEditCartButtonsView();
            updateCart();
            return;
        }

        CharSequence promoTextCharSequence = ((EditText)mRoot.findViewById(R.id.promo_edit_text)).getText();
        if (promoTextCharSequence.length() == 0 ) {
            // An empty field only warns; no request is sent.
            Toast.makeText(mContext, R.string.promo_code_applying_empty_warning, Toast.LENGTH_LONG).show();
        } else {
            // api call to apply promo code
            mRoot.findViewById(R.id.loading).setVisibility(View.VISIBLE);

            cartController.applyPromoCode(
                    ((EditText)mRoot.findViewById(R.id.promo_edit_text)).getText().toString(),
                    new CartInfo.CartResponseHandler() {
                @Override
                public void onSuccess() {
                    mRoot.findViewById(R.id.loading).setVisibility(View.GONE);

                    sendCartUpdateBroadcast();
                    updatePromos();
                    updateEditCartButtonsView();
                    updateCart();
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    mRoot.findViewById(R.id.loading).setVisibility(View.GONE);

                    sendCartUpdateBroadcast();
                    updatePromos();
                    updateEditCartButtonsView();
                    updateCart();

                    DialogUtil.showErrorDialog(mContext, s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applyOrResetPromoCode();
                        }
                    }, null);
                }
            });
        }
    }

    private boolean hasAppliedPromoCode() {
        return mCartInfo != null && mCartInfo.hasAppliedPromoCode();
    }

    private void updatePromos() {

        TextView promoEdit = (EditText)mRoot.findViewById(R.id.promo_edit_text);

        // The field is first filled with the cart's code; when no code is applied, a stored code
        // may replace that text below.
        promoEdit.setText(mCartInfo.getPromoCode());

        if (hasAppliedPromoCode()) {
            // With a code applied the field is locked, the button turns into Clear, and the
            // discount row shows the amount.
            promoEdit.setEnabled(false);
            Button applyPromoBtn = ((Button)mRoot.findViewById(R.id.apply_promo_btn));
            applyPromoBtn.setText(R.string.promo_code_clear_button_text);
            mRoot.findViewById(R.id.discount).setVisibility(View.VISIBLE);
            updateDiscountValue();
        } else {
            promoEdit.setEnabled(true);
            // Signed-in users get the saved "promo_code" preference first and the session promo id
            // second; signed-out users only get the session promo id. With neither, the cart's
            // code set above stays.
            if (User.isUserLoggedIn(mContext)) {
                String promo = SharedPreferencesUtil.getSharedPreferencesString(mContext, "promo_code", "");
                if (promo != null && promo.length() > 0) {
                    promoEdit.setText(promo);
                } else if (AppetizeSession.getInstance(mContext).getPromoId() != null &&
                        AppetizeSession.getInstance(mContext).getPromoId().length() > 0) {
                    promoEdit.setText(AppetizeSession.getInstance(mContext).getPromoId());
                }
            } else if (AppetizeSession.getInstance(mContext).getPromoId() != null &&
                    AppetizeSession.getInstance(mContext).getPromoId().length() > 0) {
                promoEdit.setText(AppetizeSession.getInstance(mContext).getPromoId());
            }

            Button applyPromoBtn = ((Button)mRoot.findViewById(R.id.apply_promo_btn));
            applyPromoBtn.setText(R.string.promo_code_apply_button_text);
            mRoot.findViewById(R.id.discount).setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateDiscountValue() {

        // The discount is shown with a leading minus, e.g. "-2.00"; a null discount leaves just
        // "-".
        BigDecimal discountBigDecimal = cartController.getDiscount();

        String discountValueText;
        if (discountBigDecimal != null) {
            discountValueText = Money.FORMAT_PRICE.format(discountBigDecimal);
        } else {
            discountValueText = "";
        }

        ((TextView)mRoot.findViewById(R.id.discount)).setText("-" + discountValueText);
    }

    private void updateCart() {
        // Pushes the cart to the host, then redraws the amounts.
        if (mCartFragmentCallbacks != null) {
            mCartFragmentCallbacks.updateCartInfo(mCartInfo);
        }
        updateAmountViews();
    }

    public void updateUser() {
        // Reloads the user from stored data without redrawing any views.
        mUser = new User(mContext);
    }

    private void updateEditCartButtonsView() {
    }

    /**
     * Dispatches results from every activity this fragment starts. The delivery-option and
     * payment-method requests are routed first, whatever their data. Every other branch reads
     * extras from data, so it runs only when data is non-null. The login request (MenuBaseActivity.LOGIN) is let
     * through with null data because its branch never touches data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_DELIVERY_OPTIONS) {
            // These two processors read data only on RESULT_OK, so they are routed before the null
            // check below.
            processOrderTypeSelection(resultCode, data);
        } else if (requestCode == REQUEST_SELECT_PAYMENT_METHODS) {
            processPaymentMethodsSelection(resultCode, data);
        } else if (data != null || requestCode == MenuBaseActivity.LOGIN) {
            // without result data only the login result is handled

            if (requestCode == ADD_PAYMENT_RESPONSE && resultCode == Activity.RESULT_OK) {
                // A RESULT_OK from the payment profile screen carries the new card, expiry and
                // opt-in; the login state is redrawn first, because that screen may have signed
                // the user in, and then checkout proceeds.
                String card = data.getStringExtra("creditCard");
                String expiry = data.getStringExtra("expiration_date");
                Boolean optInToOffers = data.getBooleanExtra("emailOptInEnabled", false);
                // Reflect new login state of current user
                updateLoginCheckoutButtons();
                updateThanksUsingAmexLabel();
                updateAmountViews();
                checkoutCart(card, expiry, optInToOffers);
            } else if (requestCode == RESULT_SEAT_CHECKOUT && resultCode == Activity.RESULT_OK) {
                // The seat screen returns its choice through AppUtil's store. A different counter
                // id asks whether to switch counters; confirming updates the model, controller,
                // host and menu items but does not continue checkout. With the same counter the
                // seat is saved and checkout continues.
                final SeatInfo seatInfo = (SeatInfo) AppUtil.getIntentExtraData(enDataKey.seatInfo);
                final Counter counter = (Counter) AppUtil.getIntentExtraData(enDataKey.counter);
                if (counter != null && counter.getId() != mCounter.getId()) {
                    DialogUtil.showChangeCounterDialog(getActivity(),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mCounter = counter;
                                    mSeatInfo = seatInfo;
                                    AppUtil.saveSeatInfo(getActivity(), mSeatInfo);
                                    sendUpdateSeatInfoBroadcast();
                                    cartController.setCounter(mCounter);
                                    cartController.setSeatInfo(mSeatInfo);
                                    updateSeatText();
                                    mCartFragmentCallbacks.updateCounter(mCounter);
                                    mCartFragmentCallbacks.updateSeatInfo(seatInfo);
                                    if (mRefreshHandler != null) {
                                        mRefreshHandler.refreshItems();
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                } else {
                    mSeatInfo = seatInfo;
                    AppUtil.saveSeatInfo(getActivity(), mSeatInfo);
                    sendUpdateSeatInfoBroadcast();
                    processSeatSelection();
                }
            } else if (requestCode == GUEST_PAYMENT_RESPONSE && resultCode == Activity.RESULT_OK) {
                // The guest payment screen places the user and the finished cart in the store, and
                // the card type in the result; they are forwarded to ConfirmationActivity before
                // checkout completion is broadcast.
                mUser = (User) AppUtil.getIntentExtraData(enDataKey.user);
                String card_type = data.getStringExtra("card_type");
                CartInfo localCartInfo = (CartInfo) AppUtil.getIntentExtraData(enDataKey.cart);
                // Show Confirmation Screen
                Intent intent = new Intent(mContext, ConfirmationActivity.class);

                AppUtil.putIntentExtraData(enDataKey.cart, localCartInfo);
                AppUtil.putIntentExtraData(enDataKey.counter, mCounter);
                AppUtil.putIntentExtraData(enDataKey.seatInfo, mSeatInfo);
                AppUtil.putIntentExtraData(enDataKey.user, mUser);
                AppUtil.putIntentExtraData(enDataKey.venue, mStadium);
                intent.putExtra("card_type", card_type);
                startActivity(intent);
                sendCheckoutCompleteBroadcast();
                mCartFragmentCallbacks.closeSlidingMenu();
            } else if (requestCode == MenuBaseActivity.LOGIN && resultCode == Activity.RESULT_OK) {
                // After login the buttons and amounts are redrawn, and checkout restarts from the
                // seat check when the cart has items.
                updateLoginCheckoutButtons();
                updateThanksUsingAmexLabel();
                updateAmountViews();
                if (mCartInfo != null && !mCartInfo.isCartEmpty()) {
                    checkSeatBeforeCheckout();
                }
            }
        }
        // The superclass gets every result after this fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefreshItems(Venue venue, ArrayList<Item> items) {
        // A new venue replaces mStadium, and the list is rebuilt from the current cart before the
        // host and amounts are updated.
        mStadium = venue;
        mCartAdapter = new CartAdapter(getActivity(), mCartInfo.getCartItems());
        mCartList.setAdapter(mCartAdapter);
        mCartFragmentCallbacks.updateCartInfo(mCartInfo);
        updateAmountViews();
    }

    private void processSeatSelection() {
        // Seat selection continues into doCheckout, so the phone dialog and user-type steps run
        // again.
        doCheckout();
    }

    private void showSelectDeliveryOptionsActivity() {

        // First step of the campus flow: delivery options, then payment methods, then
        // doMiniCheckout, each step started from the previous one's result.
        Intent intent = new Intent(getActivity(), CampusDeliveryOptionActivity.class);

        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);

        startActivityForResult(intent, REQUEST_CHOOSE_DELIVERY_OPTIONS);
    }

    private void showSelectPaymentMethods(){
        Intent paymentMethodsIntent = new Intent(getActivity(), SelectMultipleCardsActivity.class);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);

        paymentMethodsIntent.putExtra("com.valtetro.android.SelectMultipleCardsActivity.EXTRA_REQUEST_SINGLE_METHOD", true);

        startActivityForResult(paymentMethodsIntent, REQUEST_SELECT_PAYMENT_METHODS);
    }

    private void processOrderTypeSelection(int resultCode, Intent data) {
        // On RESULT_OK the chosen order type and delivery-address bundle go to the controller
        // before the payment-method picker opens; any other result ends the flow.
        if (Activity.RESULT_OK == resultCode) {

            // Set opt type
            cartController.setCampusSelectedOrderType(data.getStringExtra("CampusDeliveryOptionActivity.EXTRA_DELIVERY_TYPE"));
            cartController.setCampusSelectedDeliveryAddressData(data.getBundleExtra("CampusDeliveryOptionActivity.EXTRA_DELIVERY_ADDRESS"));

            showSelectPaymentMethods();

        }
    }

    private void processPaymentMethodsSelection(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // The chosen payment methods come from AppUtil's store, not from the result Intent.
            ArrayList<PaymentMethod> selected =
                    (ArrayList<PaymentMethod>) AppUtil.getIntentExtraData(AppUtil.enDataKey.paymentMethods);
            doMiniCheckout(selected);
        } else {
            Log.i(TAG, "processPaymentMethodsSelection: selection canceled");
        }
    }

    /**
     * Sends the campus order with the chosen payment methods. The Bundle success callback opens
     * OrderConfirmationActivity with the fragment arguments plus the result. The plain success
     * callback notifies the observer and broadcasts completion. Failures offer a retry.
     */
    private void doMiniCheckout(final ArrayList<PaymentMethod> selectedPaymentMethods) {
        Log.d(TAG, "doMiniCheckout: selected: " + selectedPaymentMethods);

        if (mPg==null || !mPg.isShowing()) {
            mPg = ProgressDialog.show(mContext, getString(R.string.please_wait));
        }

        CartInfo.ExtendedCartResponseHandler callback = new CartInfo.ExtendedCartResponseHandler() {

            @Override
            public void onSuccess(Bundle result) {
                // Extras from the fragment arguments are added first, so result keys with the same
                // names overwrite them.
                Intent intent = new Intent(mContext, OrderConfirmationActivity.class);
                intent.putExtras(getArguments());
                intent.putExtras(result);
                mContext.startActivity(intent);
            }

            @Override
            public void onFailure(Throwable throwable, String errorMessage,
                                  final Call<ResponseBody> miniCheckoutCall,
                                  final RestCallback<ResponseBody> miniCheckoutCallback) {
                // Backend call complete, remove progress bar
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                DialogUtil.showErrorDialog(mContext, errorMessage,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mPg==null || !mPg.isShowing()) {
                                mPg = ProgressDialog.show(mContext, getString(R.string.please_wait));
                            }
                            // Retry re-enqueues the call and callback handed to this method after
                            // showing progress again.
                            miniCheckoutCall.enqueue(miniCheckoutCallback);
                        }
                    }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mCartFragmentCallbacks.closeSlidingMenu();
                    }
                });
            }

            @Override
            public void onSuccess() {

                // Backend call complete, remove progress bar
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }

                notifyCheckoutObserver();

                sendCheckoutCompleteBroadcast();
                mCartFragmentCallbacks.closeCartDrawer();

            }

            @Override
            public void onFailure(Throwable throwable, String errorMessage) {
                // Backend call complete, remove progress bar
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                DialogUtil.showErrorDialog(mContext, errorMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry runs doMiniCheckout again with the same selection.
                        doMiniCheckout(selectedPaymentMethods);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mCartFragmentCallbacks.closeSlidingMenu();
                    }
                });
            }
        };
        cartController.miniCheckout(selectedPaymentMethods, callback);
    }

    @Override
    public void onRequestPermission(DialogUtil.OnRequestPhoneNumberPermissionResultListener onRequestPermissionResultListener) {
        // Keeps the dialog's listener until the answer arrives, then asks the activity for
        // READ_PHONE_STATE with this fragment's request code.
        mOnRequestPhoneNumberPermissionResultListener = onRequestPermissionResultListener;
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_PHONE_STATE},
                REQUEST_READ_PHONE_STATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_READ_PHONE_STATE && mOnRequestPhoneNumberPermissionResultListener!=null){
            // The answer is taken from checkSelfPermission, not from grantResults. When granted,
            // the device's line-1 number is passed as reported, which may be empty; when denied,
            // "" is passed. The listener is cleared afterwards, so it gets one answer per request.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager phoneManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String deviceNumber = phoneManager.getLine1Number();
                mOnRequestPhoneNumberPermissionResultListener.onRequestPhoneNumber(deviceNumber);
            } else {
                mOnRequestPhoneNumberPermissionResultListener.onRequestPhoneNumber("");
            }
            mOnRequestPhoneNumberPermissionResultListener = null;
        }
    }

}
