/*
 * A base activity that gives every screen a sliding menu and a cart drawer on the right. In the
 * client app it inflates and wires a left navigation menu; otherwise it takes a menu proxy and a
 * back proxy from the session singleton and leaves the left side empty. On creation it reads the
 * venue, counter, seat, items and cart from the shared AppUtil store, makes sure a cart exists,
 * publishes that state back to the store and shows or refreshes the CartFragment. Local broadcasts
 * drive login, logout, user refresh and beacon status, which update the fields, the left menu, the
 * cart fragment and the empty hooks that subclasses override.
 */
package com.valtetro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtetro.android.controllers.CartCheckoutController;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.PromoItem;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.CartFragment;
import com.valtetro.android.proxy.CustomNavigationProxy;
import com.valtetro.android.proxy.MenuProxy;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.Money;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.math.BigDecimal;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * Implements the CartFragment callbacks so that the cart drawer can push cart, seat, user, counter
 * and total changes back into this activity's fields and action bar.
 */
public abstract class MenuBaseActivity extends BaseActivity implements CartFragment.CartFragmentCallbacks {

    public static final int LOGIN = 3001;
    public static final int SIGN_UP = 1002;

    /**
     * Replaced with a fresh User built from this context in onCreate, after login and on a user
     * update broadcast; logout clears it in place instead.
     */
    protected User mUser = null;
    /**
     * Non-null after onCreate, because initializeCartInfo fills it, unless a later updateCartInfo
     * call passes null.
     */
    protected CartInfo mCartInfo = null;
    /**
     * These four fields are read from the shared AppUtil store in onCreate and may be null when
     * the launching screen did not store them.
     */
    protected Counter mCounter;
    protected Venue mStadium;
    protected SeatInfo mSeatInfo;
    protected ArrayList<Item> mAllItems;

    /**
     * Set only outside the client app, so the broadcast receiver checks for null before forwarding
     * login and logout.
     */
    protected MenuProxy mMenuProxy;
    /**
     * Rebuilt on each updateCartInfo so that its totals always match the current cart.
     */
    protected CartCheckoutController cartController;
    protected CustomNavigationProxy mOnBackProxy;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client app gets the real left menu layout with its listeners; other builds show an
        // empty layout behind and rely on the session's proxies.
        if (AppUtil.isClientApp(this)) {
            setBehindContentView(R.layout.left_menu);
            initLeftMenu();
        } else {
            this.mMenuProxy = AppetizeSession.getInstance(this).getMenuProxy();
            this.mOnBackProxy = AppetizeSession.getInstance(this).getOnBackProxy();
            setBehindContentView(R.layout.empty_layout);
        }
        // Lets a swipe anywhere on the screen open a drawer, not just a swipe from the edge.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        getSlidingMenu().setBehindOffsetRes(R.dimen.sliding_menu_behind_offset);
        getSlidingMenu().setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
        // When a drawer closes, the cart fragment is told, if it is attached, so it can react to
        // its drawer closing.
        getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                Fragment f = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
                if (f != null) {
                    CartFragment cf = (CartFragment) f;
                    cf.onCloseCartFragment();
                }
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The right drawer layout holds the R.id.right_drawer_layout container, so it must be the
        // secondary menu before showCartFragmentInRightDrawer replaces the fragment inside it.
        final View menuLayout = inflater.inflate(R.layout.right_drawer_layout, null);
        getSlidingMenu().setSecondaryMenu(menuLayout);

        mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
        mSeatInfo = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
        mAllItems = (ArrayList<Item>) AppUtil.getIntentExtraData(AppUtil.enDataKey.items);
        mCartInfo = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.cart);
        
        mUser = new User(this);

        // A stored cart that lacks a venue or counter is rebuilt from the current venue, counter
        // and seat, keeping only its tip type and tip value, and is written back so that later
        // readers of the store see the full cart.
        if (mCartInfo != null) {
            if (mCartInfo.getStadium() == null || mCartInfo.getCounter() == null) {
                mCartInfo = new CartInfo(mCartInfo.getEnumTip(), mCartInfo.getTipValue(), this.mStadium, this.mCounter, mSeatInfo);
                AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
            }
        }

        // Runs after the stored cart is loaded, so a new empty cart is made only when none was
        // stored; the controller below needs a non-null cart.
        initializeCartInfo();

        cartController = new CartCheckoutController(this, mCartInfo);

        // register to the login/logout, user update and beacon broadcasts
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);

        // One filter covers all five actions; the receiver tells them apart by action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.appetizeapp.android.login");
        filter.addAction("com.appetizeapp.android.logout");
        filter.addAction("com.appetizeapp.android.user_updated");
        filter.addAction("com.appetizeapp.android.stop_advertise");
        filter.addAction("com.appetizeapp.android.start_advertise");

        // Registered here and removed in onDestroy; the two must stay paired or the receiver would
        // outlive the activity.
        manager.registerReceiver(mBroadcastReceiver, filter);


        // The returned manager is discarded; the call is made only for whatever setup getting it
        // performs.
        ClientBeaconManager.getBeaconManager(this);
        // Must come last, after every field is loaded, because it publishes those fields to the
        // store that the cart fragment reads.
        showCartFragmentInRightDrawer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister for login/logout broadcast
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        // Called after unregistering; subclasses override this empty hook to stop their own
        // advertising.
        stopAdavertisingBeacon();
    }

    /**
     * Empty hooks that subclasses override; they run after the base class has handled login,
     * logout, a cart change or a seat change.
     */
    protected void onLogin() {

    };

    protected void onLogout() {

    };

    protected void onUpdateCartInfo(CartInfo cartInfo) {

    };

    protected void onUpdateSeatInfo(SeatInfo seatInfo) {

    };

    protected void stopAdavertisingBeacon() {};
    
    /**
     * Assumes the current layout contains btn_actionbar_cart; if it does not, findViewById returns
     * null and setText throws.
     */
    @Override
    public void updateActionBarTotal(String total){
        TextView btnActionBarCart = (TextView) findViewById(R.id.btn_actionbar_cart);
        btnActionBarCart.setText(total);
    }

    private void initializeCartInfo() {
        if (mCartInfo == null) {
            // A new cart starts with the tip type NOT_SELECTED and a tip value of 0.0, bound to
            // the current venue, counter and seat.
            mCartInfo = new CartInfo(CartInfo.Tip.NOT_SELECTED, 0d, this.mStadium, this.mCounter, this.mSeatInfo);
        }
    }
    
    @Override
    public void updateCartInfo(CartInfo cartInfo) {
        this.mCartInfo = cartInfo;
        // The controller is rebuilt from the new cart so that getTotal sums that cart; the total
        // is then run through Money.FORMAT_PRICE before it goes on the action bar button.
        this.cartController = new CartCheckoutController(this, cartInfo);
        BigDecimal total = cartController.getTotal();

        String tempPrice = Money.FORMAT_PRICE.format(total);
        TextView btnActionBarCart = (TextView) findViewById(R.id.btn_actionbar_cart);
        btnActionBarCart.setText(tempPrice);

        // The subclass hook runs last, after the field and the label already show the new cart.
        onUpdateCartInfo(cartInfo);
    }

    @Override
    public void updateSeatInfo(SeatInfo seatInfo) {
        this.mSeatInfo = seatInfo;

        onUpdateSeatInfo(seatInfo);

        // Logging appears only in debug builds.
        if (Preferences.DEBUG) {
            Log.d("BaseActivity", "" + mSeatInfo);
        }
    }
    
    @Override
    public void updateUser(User newUser){
        mUser = newUser;
    }


    @Override
    public void updateCounter(Counter counter) {
        this.mCounter = counter;
    }
    
    @Override
    public void closeCartDrawer(){
        // Only closes the drawer when the right drawer is showing; without the guard the toggle
        // could open a drawer instead.
        if(getSlidingMenu().isSecondaryMenuShowing()){
            getSlidingMenu().toggle(true);            
        }
    }
    
    /**
     * Writes all six fields to the shared store before the fragment is created or refreshed, so
     * the fragment reads this activity's current state. The tag is the class's simple name, which
     * every lookup in this class also uses.
     */
    @SuppressWarnings("deprecation")
    protected final void showCartFragmentInRightDrawer() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());

        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, this.mCartInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, this.mCounter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.items, this.mAllItems);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, this.mSeatInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.user, this.mUser);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, this.mStadium);

        if (f == null) {
            // Add a new cart fragment to the right drawer.
            CartFragment cartFragment = new CartFragment();
            // The fragment is added by replace with a tag; the commit runs later, so a lookup made
            // at once may still return null.
            getSupportFragmentManager().beginTransaction().replace(R.id.right_drawer_layout, cartFragment, CartFragment.class.getSimpleName()).commit();
        } else {
            CartFragment cartFragment = (CartFragment) f;
            // An existing fragment re-reads the store that was just refreshed above.
            cartFragment.updateStateAndView();
        }
    }


    /**
     * Runs again after login and logout, so it sets the visibility of the login-only items both
     * ways and sets every click listener again. toggle_beacons is hidden in both branches, and
     * view099 is touched only in the logged-out branch.
     */
    protected void initLeftMenu() {
        if (User.isUserLoggedIn(this)) {
            findViewById(R.id.recent_orders).setVisibility(View.VISIBLE);
            findViewById(R.id.view01).setVisibility(View.VISIBLE);
            findViewById(R.id.view02).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
            findViewById(R.id.toggle_beacons).setVisibility(View.GONE);
        } else {
            findViewById(R.id.recent_orders).setVisibility(View.GONE);
            findViewById(R.id.view01).setVisibility(View.GONE);
            findViewById(R.id.view02).setVisibility(View.GONE);
            findViewById(R.id.btn_logout).setVisibility(View.GONE);
            findViewById(R.id.toggle_beacons).setVisibility(View.GONE);
            findViewById(R.id.view099).setVisibility(View.GONE);
        }

        findViewById(R.id.events_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When the user is already on the target screen, the menu just closes instead of
                // starting a new activity.
                if (!(MenuBaseActivity.this instanceof EventsActivity)) {
                    Intent intentEvents = new Intent(MenuBaseActivity.this, EventsActivity.class);
                    // With these flags an existing instance lower in the stack is brought forward
                    // and the activities above it are cleared, so no duplicate opens.
                    intentEvents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intentEvents);
                } else {
                    getSlidingMenu().toggle();
                }
            }
        });
        findViewById(R.id.venues_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!(MenuBaseActivity.this instanceof VenuesActivity)) {
                    Intent intentVenues = new Intent(MenuBaseActivity.this, VenuesActivity.class);
                    intentVenues.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intentVenues);
                } else {
                    getSlidingMenu().toggle();
                }

            }
        });
        findViewById(R.id.recent_orders).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!(MenuBaseActivity.this instanceof RecentOrdersActivity)) {
                    Intent intentRecentOrders = new Intent(MenuBaseActivity.this, RecentOrdersActivity.class);
                    // Publishes the current venue to the shared store for the recent orders screen
                    // to read.
                    AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
                    startActivity(intentRecentOrders);
                    overridePendingTransition(0, 0);
                } else {
                    getSlidingMenu().toggle();
                }
            }
        });
        findViewById(R.id.account_settings).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Logged-in users go to account info; others go to login with the venue id as
                // text, or "0" when no venue is set.
                if (User.isUserLoggedIn(MenuBaseActivity.this)) {
                    if (!(MenuBaseActivity.this instanceof AccountInfoActivity)) {
                        Intent intentAccountInfo = new Intent(MenuBaseActivity.this, AccountInfoActivity.class);
                        startActivity(intentAccountInfo);
                        overridePendingTransition(0, 0);
                    } else {
                        getSlidingMenu().toggle();
                    }
                } else {
                    Intent intentLogin = new Intent(MenuBaseActivity.this, LoginActivity.class);
                    intentLogin.putExtra("venue_id", (mStadium != null) ? String.valueOf(mStadium.getId()) : "0");
                    startActivity(intentLogin);
                }
            }
        });
        findViewById(R.id.billing).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
        findViewById(R.id.support).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showSupportScreen();
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                logout();
            }
        });
        // The persisted "is_beacon_advertising" flag decides whether this tap stops or starts
        // advertising.
        findViewById(R.id.toggle_beacons).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean isAdvertising = SharedPreferencesUtil.getSharedPreferencesBoolean(MenuBaseActivity.this,
                        "is_beacon_advertising", false);
                if (isAdvertising) {
                    // Stopping clears the flag right away, sets the label to OFF and broadcasts so
                    // that every registered menu activity updates its own label too.
                    ClientBeaconManager.getBeaconManager(MenuBaseActivity.this).stopBeacon();
                    SharedPreferencesUtil.putSharedPreferencesBoolean(MenuBaseActivity.this, "is_beacon_advertising", false);
                    if (Preferences.DEBUG) {
                        Log.d("MenuBase", "*****on toggle of: stop advertising");
                    }
                    ((TextView) findViewById(R.id.beacons_status)).setText("OFF");

                    sendStopBeaconBroadCast();

                } else {
                    // Starting needs Bluetooth to be enabled; if it is off nothing starts, but the
                    // menu still closes. The flag is set later by the listener in startBeacon.
                    if (ClientBeaconManager.getBeaconManager(MenuBaseActivity.this).isBlueToothEnabled()) {
                        if (!isAdvertising) {
                            startBeacon();
                            sendStartBeaconBroadCast();
                        }
                    } 

                }
                getSlidingMenu().toggle();
            }
        });
    }
    

    /**
     * Advertising starts asynchronously; the listener stores the result in the flag and the label,
     * so a failure leaves both showing off.
     */
    private void startBeacon() {
        ClientBeaconManager.getBeaconManager(this).startBeacon(new ClientBeaconManager.BeaconListener() {

            @Override
            public void onFailedToAdverise(int errorCode) {
                if (Preferences.DEBUG) {
                    Log.d("MenuBase", "*****failed to advertised");
                }
                ((TextView) findViewById(R.id.beacons_status)).setText("OFF");
                SharedPreferencesUtil.putSharedPreferencesBoolean(MenuBaseActivity.this, "is_beacon_advertising", false);
            }

            @Override
            public void onBeaconStartedAdveritising() {
                if (Preferences.DEBUG) {
                    Log.d("MenuBase", "*****started advertising");
                }
                // A successful start also sets "first_time" to false.
                SharedPreferencesUtil.putSharedPreferencesBoolean(MenuBaseActivity.this, "first_time", false);
                SharedPreferencesUtil.putSharedPreferencesBoolean(MenuBaseActivity.this, "is_beacon_advertising", true);
                ((TextView) findViewById(R.id.beacons_status)).setText("ON");
            }
        });

    }

    /**
     * Copies the current intent's extras so that the signup screen gets the same context this
     * activity was started with.
     */
    private void showSignupScreen() {
        Intent intent = new Intent(MenuBaseActivity.this, SignupActivity.class);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Passes this intent's extras on, the same way the signup and login screens are started.
     */
    private void showSupportScreen() {
        Intent intent = new Intent(MenuBaseActivity.this, SupportActivity.class);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }

        startActivity(intent);
        overridePendingTransition(0, 0);
    }


    /**
     * Forwards the current extras to the login screen.
     */
    protected void showLogin() {
        Intent intent = new Intent(MenuBaseActivity.this, LoginActivity.class);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Only broadcasts; the clean-up happens in afterLogout when the receiver gets the broadcast,
     * so every registered menu activity, this one included, handles the logout.
     */
    protected void logout() {
        sendLogoutBroadcast();
    }

    /**
     * Rebuilds the user first so that the left menu, the hook, the cart fragment and the promo
     * request all see the logged-in user.
     */
    private void afterLogin() {
        mUser = new User(this);

        if (AppUtil.isClientApp(this)) {
            initLeftMenu();
        }
        onLogin();
        Fragment f = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
        if (f != null) {
            CartFragment cartFragment = (CartFragment) f;
            cartFragment.onLogin();
        }
       
        // Runs after every login, so the stored promo code follows the latest user.
        fetchActivePromoForCurrentUser();
        
    }
    /**
     * Asks for the active promos of mUser's id with the API token from the session settings; a
     * failure shows an error dialog.
     */
    @SuppressWarnings("deprecation")
    protected void fetchActivePromoForCurrentUser(){
        RestClient.getUserApi(this)
                .getActivePromoList(mUser.getId(), false, AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken())
                .enqueue(new RestCallback<ArrayList<PromoItem>>() {
            @Override
            public void failure(String errorMessage, boolean isConnectivityProblem) {
                DialogUtil.showErrorDialog(MenuBaseActivity.this, errorMessage);
            }

            @Override
            public void success(ArrayList<PromoItem> t, Response<ArrayList<PromoItem>> response) {
                // Only the first promo's code is stored; a null or empty list leaves any earlier
                // "promo_code" value as it was.
                if (t != null && t.size() > 0) {
                    if (Preferences.DEBUG) {
                        Log.d("*********", "PromoCode for this user: " +t.get(0).getPromo_code());
                    }
                    SharedPreferencesUtil.putSharedPreferencesString(MenuBaseActivity.this, "promo_code", t.get(0).getPromo_code());
                }
            }
        });
    }

    /**
     * Clears the user in place, then refreshes the menu, the hook and the cart fragment, and
     * finally closes the right drawer if it is open.
     */
    private void afterLogout() {
        Log.d("***", "" + mUser);
        mUser.clear(getApplicationContext());
        if (AppUtil.isClientApp(this)) {
            initLeftMenu();
        }
        onLogout();
        Fragment f = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
        if (f != null) {
            CartFragment cf = (CartFragment) f;
            cf.onLogout();
        }
        if (getSlidingMenu().isSecondaryMenuShowing()) {
            getSlidingMenu().toggle();
        }
    }

    /**
     * Field-level receiver, so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.appetizeapp.android.login".equals(action)) {
                afterLogin();
                // The proxy is told only after the base class and the subclass hook have handled
                // the login.
                if (mMenuProxy != null) {
                    mMenuProxy.onLogin(MenuBaseActivity.this);
                }
            } else if ("com.appetizeapp.android.logout".equals(action)) {
                afterLogout();
                if (mMenuProxy != null) {
                    mMenuProxy.onLogout(MenuBaseActivity.this);
                }
            } else if ("com.appetizeapp.android.user_updated".equals(action)) {
                // Reloads the user from this context and asks the cart fragment, if attached, to
                // refresh its user.
                mUser = new User(MenuBaseActivity.this);
                //Find the CartFragment Instance if exists and invoke a update User call on it
                Fragment f = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
                if (f != null) {
                    CartFragment cf = (CartFragment) f;
                    cf.updateUser();
                }
            } else if ("com.appetizeapp.android.stop_advertise".equals(action)) {
                ((TextView) findViewById(R.id.beacons_status)).setText("OFF");
            } else if ("com.appetizeapp.android.start_advertise".equals(action)) {
                ((TextView) findViewById(R.id.beacons_status)).setText("ON");
            }
        }
    };

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get the action.
     */
    private void sendLogoutBroadcast() {
        Intent intent = new Intent("com.appetizeapp.android.logout");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendStopBeaconBroadCast() {
        Intent intent = new Intent("com.appetizeapp.android.stop_advertise");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendStartBeaconBroadCast() {
        Intent intent = new Intent("com.appetizeapp.android.start_advertise");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
