/*
 * Drives the main ordering screen: it takes the item list for the current venue, counter and seat,
 * counts the items by type, and from what is present builds a bar of up to three tabs (food menu,
 * build-drink, merch), each of which replaces the fragment in the simple_fragment container. The
 * inherited fields mAllItems, mCartInfo, mCounter, mSeatInfo and mStadium are shared state.
 * Methods here rewrite them and hand them to fragments by putting them under AppUtil.enDataKey
 * keys just before each fragment transaction. Fragments call back through the implemented listener
 * interfaces, and the activity forwards those calls to the cart, mixer or tab fragment it finds by
 * its class-name tag. After a stop, items are reloaded on the next resume unless onActivityResult
 * clears the flag first. A nested presenter flips through featured item images above the tabs.
 */
package com.valtetro.android;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.android.data.AdditionalItem;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.fragments.BuildDrinkFragment;
import com.valtetro.android.fragments.CartFragment;
import com.valtetro.android.fragments.ItemsRefreshable;
import com.valtetro.android.fragments.MenuFragment;
import com.valtetro.android.fragments.MerchFragment;
import com.valtetro.android.fragments.OnRefreshItemsListener;
import com.valtetro.android.fragments.PickGarnishFragment;
import com.valtetro.android.fragments.PickMixerFragment;
import com.valtetro.android.fragments.SelectMixerFragment;
import com.valtetro.android.graphics.drawable.CircularProgressIndicatorDrawable;
import com.valtetro.android.graphics.drawable.RoundRectangularProgressIndicatorDrawable;
import com.valtetro.android.proxy.ActionBarSettings;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.ItemAvailabilityRuleProcessor;
import com.valtetro.android.widget.MImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments reach the activity only through the listener interfaces listed here, so every callback
 * below either changes the shared item and cart state or forwards the call to another fragment
 * looked up by tag.
 */
public class MainActivity extends MenuBaseActivity implements BuildDrinkFragment.BuildDrinkDetailListner,
        SelectMixerFragment.SwitchDrinkScreenListner,
        MenuFragment.AddRemoveItemListener, ActionBarSettings, DialogUtil.OnRequestPermissionListener, ItemsRefreshable {

    private static final String TAG = "MainActivity";
    private boolean isSelected;
    /**
     * Written only by selectBtnMenuLayout and read by refreshItemsTabs, which tries to reopen the
     * same tab after a reload.
     */
    private MenuScreenType currentMenuScreenType;
    /**
     * Request code passed to startActivityForResult in showItemDetailsView; onActivityResult acts
     * on a result only when the code matches.
     */
    public static final int ITEM_DETAILS = 0x000003FF;
    /**
     * Request code for the READ_PHONE_STATE request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int REQUEST_READ_PHONE_STATE = 0x20;
    /**
     * OnRequestPhoneNumberPermissionResultListener is not NULL when ready to get permissions for phone number
     */
    private DialogUtil.OnRequestPhoneNumberPermissionResultListener mOnRequestPhoneNumberPermissionResultListener;
    /**
     * Top-button icons in normal and selected form, built and tinted by the
     * setColorsFromColorConfigurator methods that initActionBar calls. selectBtnMenuLayout swaps
     * them in, so initActionBar has to run before any tab is selected, which is why onCreate calls
     * it before showFoodScreen.
     */
    private Drawable mMenuIconNormalMenu, mMenuIconSelectedMenu, mMenuIconNormalDrink, mMenuIconSelectedDrink, mMenuIconNormalMerch, mMenuIconSelectedMerch;
    /**
     * Stays null until initRevolvingImage finds at least one featured item, and is replaced each
     * time that method runs again, so every use is null-checked.
     */
    private ItemPresenter itemPresenter;

    private boolean forceRefreshItems;

    /**
     * Starts true and is cleared after the first reorder check, so the missing-items warning in
     * onCreate is shown at most once for this activity instance.
     */
    private boolean mUpdatePrefilledCart = true;

    /**
     * Registered in onStart and unregistered in onStop, so a checkout-complete broadcast is acted
     * on only while the screen is visible.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.appetizeapp.android.checkout_complete".equals(intent.getAction())) {
                // The cart panel is closed before the first screen is reselected, so the user
                // lands on the menu rather than on the emptied cart.
                if (getSlidingMenu().isSecondaryMenuShowing()) {
                    getSlidingMenu().toggle(true);
                }
                selectFirstScreen();
            }
        }
    };
    private Dialog mPg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onStop sets this flag so the next onResume reloads the items. It starts false so the
        // first resume after creation does not reload the items again.
        forceRefreshItems = false;
        // Disable orientation changing
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Compares the cart that was asked for with the cart actually built, so mCartInfo has to
        // be set before this point. For example, a prefilled cart of 5 items against a current
        // cart of 3 gives 2, and the plural warning is shown with the count 2. Equal sizes show
        // nothing.
        CartInfo prefilledCart = (CartInfo)AppUtil.getIntentExtraData(AppUtil.enDataKey.prefilledCart);
        if (mUpdatePrefilledCart && prefilledCart != null) {
            int numberOfMissingItems = prefilledCart.getCartSize() - mCartInfo.getCartSize();
            if (numberOfMissingItems != 0) {
                String message = getResources().getQuantityString(R.plurals.message_reorder_missing_items_warning, numberOfMissingItems, numberOfMissingItems);
                DialogUtil.showErrorDialogWithTitle(this, getString(R.string.warning), message);
            }
            mUpdatePrefilledCart = false;
        }

        // The navigation-aware content view is used only outside the client app and only when a
        // menu proxy exists; every other case falls back to the plain layout.
        if (!AppUtil.isClientApp(this) && mMenuProxy != null) {
            mMenuProxy.setContentViewWithNavigation(this, R.layout.main);
        } else {
            setContentView(R.layout.main);
        }

        if (User.isUserLoggedIn(this)) {
            fetchActivePromoForCurrentUser();
        }

        // Order matters: initActionBar builds the tab icons that selectBtnMenuLayout needs, and
        // initRevolvingImage creates the presenter that onStart later starts.
        initActionBar();
        initRevolvingImage();
        // The screen actually shown is chosen by selectFirstScreen, so it may be the merch or
        // build-drink tab rather than the food menu.
        showFoodScreen();

        if (!mCartInfo.isCartEmpty()) {
            // Opening the cart panel is posted to the decor view so it runs after onCreate has
            // returned and the window is set up, rather than while the layout is still being
            // created.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    getSlidingMenu().showSecondaryMenu();
                }
            });
        }

        String alternateSdkTitle = AppetizeSession.getInstance(this).getAlternateSdkTitle();
        // An empty alternate title keeps the default title.
        if (alternateSdkTitle.length() > 0) {
            setTitle(alternateSdkTitle);
        }
    }

    /**
     * Tabs must be built before a screen is picked, because selectFirstScreen and the tab buttons
     * rely on the visibility and click listeners that initializeTabs sets.
     */
    private void showFoodScreen() {
        initializeTabs();
        selectFirstScreen();
    }

    @Override
    public void onStart() {
        super.onStart();

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.appetizeapp.android.checkout_complete");
        bm.registerReceiver(mBroadcastReceiver, iFilter);

        // Restarts the flip sequence stopped in onStop; the presenter is null when there were no
        // featured items.
        if (itemPresenter != null) {
            itemPresenter.startPresentation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onActivityResult, so a return from item details can clear the flag first.
        if (forceRefreshItems) {
            forceRefreshItems = false;
            refreshItems();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors the registration in onStart; a checkout completed while the screen is stopped is
        // not seen by this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

        if (itemPresenter != null) {
            // Stopping only blocks new image loads. A flip already triggered by a finishing image
            // load or progress sweep can still run once, after which loadHiddenImage does nothing
            // until startPresentation is called again.
            itemPresenter.stopPresentation();
        }

        forceRefreshItems = true;
    }

    /**
     * Rebuilds the tab bar and reopens the tab the user was on, but only if the new list still has
     * items of that kind. For example, a user on the merch tab whose reloaded list has no MERCH
     * items falls through to selectFirstScreen.
     */
    private void refreshItemsTabs() {
        initializeTabs();

        // Always show proper tab after refresh items request
        if (MenuScreenType.MERCH_MENU == currentMenuScreenType && AppUtil.isMerchOnItemList(mAllItems)) {
            selectBtnMenuLayout(MenuScreenType.MERCH_MENU);
            showMerchFragment();
        } else if (MenuScreenType.FOOD_MENU == currentMenuScreenType && AppUtil
                .isFoodOrDrinkOrAlcoholOrMealsOnTheList(mAllItems)) {
            selectBtnMenuLayout(MenuScreenType.FOOD_MENU);
            showMenuFragment();
        } else if (MenuScreenType.BUILD_DRINK_MENU == currentMenuScreenType && AppUtil
                .isMixerOrMixerBuiltOnItemList(mAllItems)) {
            selectBtnMenuLayout(MenuScreenType.BUILD_DRINK_MENU);
            showBuildDrinkFragment();
        } else {
            selectFirstScreen();
        }
    }

    /**
     * The error dialog drives a retry loop: OK calls refreshItems again, which reaches this method
     * again on another failure, and Cancel just closes the cart panel and leaves the old items in
     * place.
     */
    private void refreshItemsFailure(String error) {
        if (AppetizeSession.getInstance(this).getAppetizeSettings().getAppetizeLogEnabled()) {
            Log.d("APPETIZE_SDK_LOG", "Get items failed");
        }

        AppUtil.showErrorDialog(error, MainActivity.this, new AppUtil.DialogListener() {
            @Override
            public void onOkClick() {
                refreshItems();
            }

            @Override
            public void onCancelClick() {
                if (getSlidingMenu().isSecondaryMenuShowing()) {
                    getSlidingMenu().toggle(true);
                }
            }
        });
    }

    /**
     * Takes the filtered list as the new mAllItems, stores per-type counts on mStadium, optionally
     * saves the list for offline use, and then pushes the list to every attached fragment that
     * listens for refreshes. The counts are what selectFirstScreenWithConditions later reads.
     */
    private void refreshItemsSuccess(ArrayList<Item> items, boolean initTabs) {
        this.mAllItems = items;
        if (AppetizeSession.getInstance(this).getAppetizeSettings().getAppetizeLogEnabled()) {
            if (mAllItems != null && mAllItems.size() > 0) {
                Log.d("APPETIZE_SDK_LOG", "Parsed " + mAllItems.size() + " Items");
                showItemsPerTypeLogs(items);
            } else {
                Log.d("APPETIZE_SDK_LOG", "No Items Parsed");
            }
        }

        // The cart panel is closed before the lists underneath are changed.
        if (getSlidingMenu().isSecondaryMenuShowing()) {
            getSlidingMenu().toggle(true);
        }

        int foodCount = 0;
        int drinkCount = 0;

        int alcoholDrinks = 0;
        int mixerCount = 0;
        int merchCount = 0;
        int meals = 0;

        // items and mAllItems are the same list here, so index i refers to the same Item in both.
        // An item counts as alcohol whenever its flag is 1, whatever its type, while a DRINK
        // counts as a drink only when the flag is not 1. For example, FOOD, alcoholic DRINK, DRINK
        // and MIXER give food 1, drink 1, alcohol 1 and mixer 1. The alcohol count is only logged.
        for (int i = 0; i < mAllItems.size(); i++) {
            if (mAllItems.get(i).getAdditional_items() != null) {
                mAllItems.get(i).setAdditionalItemCount(items.get(i).getAdditional_items().size());
            } else {
                mAllItems.get(i).setAdditionalItemCount(0);
            }

            if (mAllItems.get(i).getIs_alcohol() == 1) {
                alcoholDrinks++;
            }

            if ("MIXER".equals(mAllItems.get(i).getType())) {
                mixerCount++;
            }

            if ("FOOD".equals(mAllItems.get(i).getType())) {
                foodCount++;
            }

            if ("DRINK".equals(mAllItems.get(i).getType()) && items.get(i).getIs_alcohol() != 1) {
                drinkCount++;
            }

            if ("MERCH".equals(mAllItems.get(i).getType())) {
                merchCount++;
            }

            if ("BUNDLE".equals(mAllItems.get(i).getType())) {
                meals++;
            }
        }

        if (Preferences.DEBUG) {
            Log.d(TAG, "Alcoholic Drinks: " + alcoholDrinks);
        }

        mStadium.setMixerCount(mixerCount);
        mStadium.setFoodCount(foodCount);
        mStadium.setDrinkCount(drinkCount);
        mStadium.setMerchCount(merchCount);
        mStadium.setBundle_count(meals);

        if (AppetizeSession.getInstance(this).getAppetizeSettings().getItemsOfflineModeEnabled()) {
            // The offline copy is keyed by venue id, counter id and seat id, with -1 standing in
            // for the seat id when there is no seat.
            AppUtil.saveItemsList(this, mAllItems, mStadium.getId(), mCounter.getId(), mSeatInfo == null ? -1 : mSeatInfo.getSeatId());

            //Downloading image to cache if settings is enabled
            if (AppetizeSession.getInstance(this).getAppetizeSettings().getItemsImagesOfflinePreDownloadEnabled()) {
                Item[] itemsArray = new Item[items.size()];
                itemsArray = items.toArray(itemsArray);
                new BackgroundImageDownloader(this).execute(itemsArray);
            }
        }

        if (initTabs) {
            refreshItemsTabs();
        }

        // Every added fragment that implements OnRefreshItemsListener gets the new venue and list.
        // Fragments that do not implement it keep whatever data they were created with.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded() && fragment instanceof OnRefreshItemsListener) {
                    ((OnRefreshItemsListener) fragment).onRefreshItems(mStadium, mAllItems);
                }
            }
        }

        // Rebuilding the revolving image stops the old presenter and creates a new one that starts
        // stopped, which is why it is started right after.
        initRevolvingImage();

        if (itemPresenter != null) {
            itemPresenter.startPresentation();
        }
    }

    @Override
    public void refreshItems() {
        // Fetches items for the current venue, counter and seat. On success, an AsyncTask runs the
        // availability rules off the main thread, and onPostExecute hands the filtered list to
        // refreshItemsSuccess on the main thread with initTabs false. Because of that flag, the
        // tab bar is not rebuilt and only listening fragments see the new items. Failures go to
        // refreshItemsFailure.
        AppUtil.getItems(this, true, mStadium, mCounter, mSeatInfo, new AppUtil.OnItemsGetListener() {
            @Override
            public void onSuccess(final ArrayList<Item> items) {
                new AsyncTask<ArrayList<Item>, Void, ArrayList<Item>>() {
                    @Override
                    protected ArrayList<Item> doInBackground(ArrayList<Item>... params) {
                        ItemAvailabilityRuleProcessor itemAvailabilityRuleProcessor = new ItemAvailabilityRuleProcessor.Builder(MainActivity.this).create();
                        return itemAvailabilityRuleProcessor.filterAvailableItems(mStadium.getId(), params[0]);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Item> filteredItems) {
                        super.onPostExecute(filteredItems);
                        refreshItemsSuccess(filteredItems, false);
                    }
                }.execute(items);
            }

            @Override
            public void onFailure(String error) {
                refreshItemsFailure(error);
            }
        });
    }

    /**
     * This methods is called from the requester that needs permission and OnRequestPhoneNumberPermissionResultListener will be called back by system
     */
    @Override
    public void onRequestPermission(DialogUtil.OnRequestPhoneNumberPermissionResultListener onRequestPhoneNumberPermissionResultListener) {
        // Only one requester is remembered: a second call before the system answers replaces the
        // stored listener, and only the latest requester hears back.
        mOnRequestPhoneNumberPermissionResultListener = onRequestPhoneNumberPermissionResultListener;
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is ignored unless it carries this screen's request code and a requester is
        // waiting.
        if (requestCode == REQUEST_READ_PHONE_STATE && mOnRequestPhoneNumberPermissionResultListener != null) {
            String userPhoneNumber = "";

            // The actual permission state is checked rather than grantResults. The requester gets
            // the device line number when permission is held and an empty string otherwise.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telemamanger = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                userPhoneNumber = telemamanger.getLine1Number();
                mOnRequestPhoneNumberPermissionResultListener.onRequestPhoneNumber(userPhoneNumber);
            } else {
                mOnRequestPhoneNumberPermissionResultListener.onRequestPhoneNumber("");
            }
            // Cleared so a single permission result answers a single request.
            mOnRequestPhoneNumberPermissionResultListener = null;
        }
    }

    /**
     * Repeats the type counting of refreshItemsSuccess only to write one log line per type. It is
     * reached only when logging is enabled and the list is non-empty, and the additional-item
     * counts it sets equal the ones already set there.
     */
    private void showItemsPerTypeLogs(ArrayList<Item> items) {
        int foodCount = 0;
        int drinkCount = 0;
        int alcoholDrinks = 0;
        int mixerCount = 0;
        int merchCount = 0;
        int meals = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAdditional_items() != null) {
                items.get(i).setAdditionalItemCount(items.get(i).getAdditional_items().size());
            } else {
                items.get(i).setAdditionalItemCount(0);
            }

            if (items.get(i).getIs_alcohol() == 1) {
                alcoholDrinks++;
            }

            if ("MIXER".equals(items.get(i).getType())) {
                mixerCount++;
            }

            if ("FOOD".equals(items.get(i).getType())) {
                foodCount++;
            }

            if ("DRINK".equals(items.get(i).getType()) && items.get(i).getIs_alcohol() != 1) {
                drinkCount++;
            }

            if ("MERCH".equals(items.get(i).getType())) {
                merchCount++;
            }

            if ("BUNDLE".equals(items.get(i).getType())) {
                meals++;
            }
        }
        Log.d("APPETIZE_SDK_LOG", "Parsed " + foodCount + " Food Items");
        Log.d("APPETIZE_SDK_LOG", "Parsed " + drinkCount + " Drink Items");
        Log.d("APPETIZE_SDK_LOG", "Parsed " + alcoholDrinks + " Alcohol Items");
        Log.d("APPETIZE_SDK_LOG", "Parsed " + mixerCount + " Mixer Items");
        Log.d("APPETIZE_SDK_LOG", "Parsed " + merchCount + " Merch Items");
        Log.d("APPETIZE_SDK_LOG", "Parsed " + meals + " Meals Items");
    }

    /**
     * Picks the starting tab. A merchandise-type counter shows merch if any MERCH item exists and
     * otherwise shows an alert whose OK finishes the activity. With no first_screen configured,
     * the decision moves to the per-type counts. MERCH or MIXER (any letter case) is honoured only
     * when matching items exist. Any other non-empty value with no food, drink or bundle items
     * alerts and finishes, and everything else opens the food menu.
     */
    private void selectFirstScreen() {

        if (mCounter != null && mCounter.getVendor_type() == Counter.COUNTER_MERCHANDISE_TYPE) {
            if (mAllItems != null && mAllItems.size() > 0 && isMerchOnTheList()) {
                selectBtnMenuLayout(MenuScreenType.MERCH_MENU);
                showMerchFragment();
            } else {
                AppUtil.showAlertWithOkButton(getString(R.string.appetize_vendor_type_server_no_vendors_error_text),
                        this, new AppUtil.DialogOKListener() {
                            @Override
                            public void onOkClick() {
                                finish();
                            }
                        });
            }
        } else if (mCounter.getFirst_screen() == null) {
            selectFirstScreenWithConditions(mAllItems);
        } else if ("MERCH".equalsIgnoreCase(mCounter.getFirst_screen()) && AppUtil.isMerchOnItemList(mAllItems)) {
            selectBtnMenuLayout(MenuScreenType.MERCH_MENU);
            showMerchFragment();
        } else if ("MIXER".equalsIgnoreCase(mCounter.getFirst_screen())
                && AppUtil.isMixerOrMixerBuiltOnItemList(mAllItems)) {
            selectBtnMenuLayout(MenuScreenType.BUILD_DRINK_MENU);
            showBuildDrinkFragment();
        } else if (mCounter.getFirst_screen().length() != 0 && !AppUtil.isFoodOrDrinkOrAlcoholOrMealsOnTheList(mAllItems)) {
            AppUtil.showAlertWithOkButton(getString(R.string.appetize_vendor_type_server_no_vendors_error_text),
                    MainActivity.this, new AppUtil.DialogOKListener() {
                        @Override
                        public void onOkClick() {
                            finish();
                        }
                    });
        } else {
            selectBtnMenuLayout(MenuScreenType.FOOD_MENU);
            showMenuFragment();
        }
    }

    /**
     * Reads the counts stored on mStadium rather than the list it is given. Food or drink comes
     * first, then merch, then mixers. When all counts are zero, no tab is selected and no fragment
     * is shown.
     */
    private void selectFirstScreenWithConditions(ArrayList<Item> items2) {
        if (mStadium.getFoodCount() > 0 || mStadium.getDrinkCount() > 0) {
            selectBtnMenuLayout(MenuScreenType.FOOD_MENU);
            showMenuFragment();
        } else if (mStadium.getMerchCount() > 0) {
            selectBtnMenuLayout(MenuScreenType.MERCH_MENU);
            showMerchFragment();
        } else if (mStadium.getMixerCount() > 0) {
            selectBtnMenuLayout(MenuScreenType.BUILD_DRINK_MENU);
            showBuildDrinkFragment();
        }
    }

    /**
     * Shows one button per item kind present and sets the bar's weight sum to the number shown.
     * For example, food and merch without mixers gives 3 − 1 = 2 visible tabs, each half the
     * width. A count of 1 or 0 hides the whole bar, since a single tab offers no choice. Nothing
     * changes when mStadium is null, and a null item list hides the bar.
     */
    private void initializeTabs() {
        if (mStadium != null) {
            if (mAllItems != null) {
                boolean isFoodOrDrink = isFoodOrDrinkOrAlcoholOrMealsOnTheList();
                boolean isMerch = isMerchOnTheList();
                boolean isMixer = isMixerOrMixerBuiltOnTheList();

                float viewCount = 3.0f;

                View btnMenu = findViewById(R.id.btn_menu_layout);
                if (isFoodOrDrink) {
                    btnMenu.setVisibility(View.VISIBLE);
                    btnMenu.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectBtnMenuLayout(MenuScreenType.FOOD_MENU);
                            showMenuFragment();
                        }
                    });
                } else {
                    viewCount--;
                    btnMenu.setVisibility(View.GONE);
                }

                View btnBuildDrink = findViewById(R.id.btn_drink_layout);
                if (isMixer) {
                    btnBuildDrink.setVisibility(View.VISIBLE);
                    btnBuildDrink.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectBtnMenuLayout(MenuScreenType.BUILD_DRINK_MENU);
                            showBuildDrinkFragment();
                        }
                    });
                } else {
                    viewCount--;
                    btnBuildDrink.setVisibility(View.GONE);
                }

                View btnMerch = findViewById(R.id.btn_merch);
                if (isMerch) {
                    btnMerch.setVisibility(View.VISIBLE);
                    btnMerch.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectBtnMenuLayout(MenuScreenType.MERCH_MENU);
                            showMerchFragment();
                        }
                    });
                } else {
                    viewCount--;
                    btnMerch.setVisibility(View.GONE);
                }

                ((LinearLayout) findViewById(R.id.btn_layout)).setWeightSum(viewCount);

                // The float count only ever holds whole numbers from 3 down to 0, so the int cast
                // is exact.
                if ((int) viewCount <= 1) {
                    findViewById(R.id.btn_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.btn_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bundles count as food here, so a counter that sells only bundles still gets the food menu
     * tab.
     */
    private boolean isFoodOrDrinkOrAlcoholOrMealsOnTheList() {
        for (Item item : mAllItems) {
            if (item.getType().equals("FOOD") || item.getType().equals("DRINK") || item.getType().equals("BUNDLE")) {
                return true;
            }
        }
        return false;
    }

    private boolean isMerchOnTheList() {
        for (Item item : mAllItems) {
            if (item.getType().equals("MERCH")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A MIXER item counts only when its alcohol flag is 1, while any MIXER_BUILT item counts on
     * its own.
     */
    private boolean isMixerOrMixerBuiltOnTheList() {
        for (Item item : mAllItems) {
            if ((item.getType().equals("MIXER") && item.getIs_alcohol() == 1) || item.getType().equals("MIXER_BUILT")) {
                return true;
            }
        }
        return false;
    }

    private void initRevolvingImage() {
        // The background prefers the counter image, then the venue image, and otherwise passes a
        // null URL so only the event_stub placeholder shows.
        if (mCounter != null && mCounter.getImage_url() != null && mCounter.getImage_url().length() > 0) {
            MImageLoader.displayImage(this, mCounter.getImage_url(), (ImageView) findViewById(R.id.venue_image),
                    R.drawable.event_stub);
        } else if (mStadium != null && mStadium.getImageUrl() != null && mStadium.getImageUrl().length() > 0) {
            MImageLoader.displayImage(this, mStadium.getImageUrl(), (ImageView) findViewById(R.id.venue_image),
                    R.drawable.event_stub);
        } else {
            MImageLoader.displayImage(this, null, (ImageView) findViewById(R.id.venue_image), R.drawable.event_stub);
        }

        View progressView = findViewById(R.id.revolving_imageview);
        if (progressView != null) {
            // Only items flagged for browsing that have at least one image take part in the
            // rotation.
            final List<Item> featuredItems = featuredItems2(mAllItems);

            if (Preferences.DEBUG) {
                Log.d("********", "***********InitViews: " + featuredItems.size());
            }

            if (featuredItems != null && featuredItems.size() > 0) {
                progressView.setVisibility(View.VISIBLE);

                // One listener serves both image views. The presenter sets each view's tag to the
                // item it shows, so a tap opens details for whichever item is on screen.
                OnClickListener itemClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Item item = (Item) v.getTag();
                        showItemDetailsView(item);
                    }
                };

                ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
                ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);

                imageView1.setOnClickListener(itemClickListener);
                imageView2.setOnClickListener(itemClickListener);

                // The old presenter is stopped before it is dropped, so its pending callbacks do
                // not keep loading images into views the new presenter now owns.
                if (itemPresenter != null) {
                    itemPresenter.stopPresentation();
                }

                itemPresenter = new ItemPresenter(this, featuredItems, imageView1, imageView2, (ImageView) findViewById(R.id.progressBar));
            } else {
                // INVISIBLE rather than GONE keeps the space the rotation area takes in the
                // layout.
                progressView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The item details screen gets its data through the enDataKey keys rather than through the
     * intent, so the keys are filled before the activity starts. The result comes back to
     * onActivityResult under ITEM_DETAILS, and the transition animation is turned off with zero
     * resource ids.
     */
    private void showItemDetailsView(Item item) {
        Intent itemDetailsIntent = new Intent(this, ItemDetailsActivity.class);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.item, item);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.items, mAllItems);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, mSeatInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
        startActivityForResult(itemDetailsIntent, ITEM_DETAILS);
        overridePendingTransition(0, 0);
    }

    /**
     * Data is put under the enDataKey keys before the commit so the new fragment can read it. The
     * fragment is tagged with its simple class name, which every findFragmentByTag lookup below
     * relies on. commitAllowingStateLoss lets the swap happen even after state has been saved, at
     * the cost of the change not surviving a state restore. Of the three tab swaps, only this one
     * catches and logs exceptions.
     */
    private void showMenuFragment() {
        MenuFragment menuFragment = new MenuFragment();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.items, mAllItems);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, mSeatInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.simple_fragment, menuFragment, MenuFragment.class.getSimpleName()).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    private void showBuildDrinkFragment() {
        BuildDrinkFragment buildDrinkFragment = new BuildDrinkFragment();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.items, mAllItems);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, mSeatInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
        // Same data handoff and tagging as the food menu swap, replacing whatever tab fragment was
        // in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.simple_fragment, buildDrinkFragment, BuildDrinkFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    private void showMerchFragment() {
        MerchFragment merchFragment = new MerchFragment();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.items, mAllItems);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, mSeatInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
        // Same data handoff and tagging as the other tab swaps; the tag is what onActivityResult
        // and the cart callbacks use to find the merch fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.simple_fragment, merchFragment, MerchFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * For each of the three buttons, sets its selected state, swaps in the selected or normal top
     * icon and marks its separator to match. Exactly one button ends up selected for a tab type,
     * and NONE leaves all three unselected.
     */
    public void selectBtnMenuLayout(MenuScreenType screen) {
        currentMenuScreenType = screen;

        boolean selected = screen == MenuScreenType.FOOD_MENU;
        findViewById(R.id.btn_menu).setSelected(selected);
        ((Button) findViewById(R.id.btn_menu)).setCompoundDrawablesWithIntrinsicBounds(null, selected ? mMenuIconSelectedMenu : mMenuIconNormalMenu, null, null);
        findViewById(R.id.sep11).setSelected(selected);

        selected = screen == MenuScreenType.BUILD_DRINK_MENU;
        findViewById(R.id.btn_drink).setSelected(selected);
        ((Button) findViewById(R.id.btn_drink)).setCompoundDrawablesWithIntrinsicBounds(null, selected ? mMenuIconSelectedDrink : mMenuIconNormalDrink, null, null);
        findViewById(R.id.sep12).setSelected(selected);

        selected = screen == MenuScreenType.MERCH_MENU;
        findViewById(R.id.btn_merch).setSelected(selected);
        ((Button) findViewById(R.id.btn_merch)).setCompoundDrawablesWithIntrinsicBounds(null, selected ? mMenuIconSelectedMerch : mMenuIconNormalMerch, null, null);
        findViewById(R.id.sep13).setSelected(selected);
    }

    private void initActionBar() {
        getSlidingMenu().setTouchModeAbove(1);
        actionBarSetupHelper.showAppLogo();
        actionBarSetupHelper.showHamburgerMenu();
        actionBarSetupHelper.showCart();

        // Before opening the cart panel, an existing cart fragment refreshes its login and
        // checkout buttons and its label, so they reflect the current user state.
        findViewById(R.id.btn_actionbar_cart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
                if (fragment != null) {
                    CartFragment cartFragment = (CartFragment) fragment;
                    cartFragment.updateLoginCheckoutButtons();
                    cartFragment.updateThanksUsingAmexLabel();
                }
                getSlidingMenu().showSecondaryMenu(true);
            }
        });

        // Proxy-based toolbar setup applies only outside the client app.
        if (!AppUtil.isClientApp(this)) {
            initActionBarBasedOnProxy();
        }

        // Builds the icon drawables that selectBtnMenuLayout swaps in, so it must run before the
        // first tab is selected.
        setColorFromColorConfigurator();
        setupActionBarButtonColorsIfTheyExist();
    }

    private void setColorFromColorConfigurator() {
        setColorsFromColorConfiguratorForTopButtons();
    }

    private void setColorsFromColorConfiguratorForTopButtons() {
        setColorsFromColorConfiguratorForMenuButton();
        setColorsFromColorConfiguratorForBuildDrinkButton();
        setColorsFromColorConfiguratorForMerchButton();
    }

    /**
     * getDrawable with a theme argument is used from API 22 up, and the one-argument form below
     * that. The unselected merch icon is tinted with a multiply filter, while the other icons go
     * through AppUtil's color filter.
     */
    private void setColorsFromColorConfiguratorForMerchButton() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            mMenuIconNormalMerch = getResources().getDrawable(R.drawable.merch, null);
        } else {
            mMenuIconNormalMerch = getResources().getDrawable(R.drawable.merch);
        }

        mMenuIconNormalMerch.setColorFilter(AppetizeSession.getInstance(this).getColorConfigurator().getItems()
                .getMenuTypeIconUnselectedColor(), PorterDuff.Mode.MULTIPLY);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            mMenuIconSelectedMerch = getResources().getDrawable(R.drawable.merch_selected, null);
        } else {
            mMenuIconSelectedMerch = getResources().getDrawable(R.drawable.merch_selected);
        }

        mMenuIconSelectedMerch.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconSelectedColor()));

        // The separator and the button text receive both the selected and the unselected color so
        // they can follow the selected state set in selectBtnMenuLayout.
        AppUtil.setBtnDrawableForView(findViewById(R.id.sep13), AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconSelectedColor(), AppetizeSession.getInstance
                (this).getColorConfigurator().getItems().getMenuTypeIconUnselectedColor());

        AppUtil.setBtnTextColorDrawable((Button) findViewById(R.id.btn_merch), AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconSelectedColor(), AppetizeSession.getInstance
                (this).getColorConfigurator().getItems().getMenuTypeIconUnselectedColor());
    }

    /**
     * Same pattern for the food menu button: normal and selected icons are tinted from the color
     * configurator, then the sep11 separator and button text get both colors.
     */
    private void setColorsFromColorConfiguratorForMenuButton() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            mMenuIconNormalMenu = getResources().getDrawable(R.drawable.menu_icon, null);
        } else {
            mMenuIconNormalMenu = getResources().getDrawable(R.drawable.menu_icon);
        }

        mMenuIconNormalMenu.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconUnselectedColor()));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            mMenuIconSelectedMenu = getResources().getDrawable(R.drawable.menu_icon_selected, null);
        } else {
            mMenuIconSelectedMenu = getResources().getDrawable(R.drawable.menu_icon_selected);
        }

        mMenuIconSelectedMenu.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconSelectedColor()));

        AppUtil.setBtnDrawableForView(findViewById(R.id.sep11), AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconSelectedColor(), AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconUnselectedColor());

        AppUtil.setBtnTextColorDrawable((Button) findViewById(R.id.btn_menu), AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconSelectedColor(), AppetizeSession.getInstance(this).getColorConfigurator().getItems()
                .getMenuTypeIconUnselectedColor());
    }

    /**
     * Same pattern for the build-drink button and its sep12 separator.
     */
    private void setColorsFromColorConfiguratorForBuildDrinkButton() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            mMenuIconNormalDrink = getResources().getDrawable(R.drawable.build_icon, null);
        } else {
            mMenuIconNormalDrink = getResources().getDrawable(R.drawable.build_icon);
        }

        mMenuIconNormalDrink.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconUnselectedColor()));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            mMenuIconSelectedDrink = getResources().getDrawable(R.drawable.build_icon_selected, null);
        } else {
            mMenuIconSelectedDrink = getResources().getDrawable(R.drawable.build_icon_selected);
        }

        mMenuIconSelectedDrink.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconSelectedColor()));

        AppUtil.setBtnDrawableForView(findViewById(R.id.sep12), AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconSelectedColor(), AppetizeSession.getInstance(this).getColorConfigurator().getItems()
                .getMenuTypeIconUnselectedColor());

        AppUtil.setBtnTextColorDrawable((Button) findViewById(R.id.btn_drink), AppetizeSession.getInstance(this)
                .getColorConfigurator().getItems().getMenuTypeIconSelectedColor(), AppetizeSession.getInstance(this).getColorConfigurator().getItems()
                .getMenuTypeIconUnselectedColor());
    }

    /**
     * A menu proxy gets a hamburger button that opens its navigation drawer. A back proxy gets a
     * close button that first checks for a non-empty cart. With neither proxy, the toolbar is
     * hidden.
     */
    private void initActionBarBasedOnProxy() {
        if (mMenuProxy != null) {
            actionBarSetupHelper.showHamburgerMenu();
            actionBarSetupHelper.setLeftMenuClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuProxy.handleNavigationDrawer(MainActivity.this);
                }
            });
        } else if (mOnBackProxy != null) {
            actionBarSetupHelper.showClose();
            mOnBackProxy.setupActionBar(actionBarSetupHelper);
            actionBarSetupHelper.setLeftMenuClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkItemsAreInCart();
                }
            });
        } else {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty cart asks for confirmation: OK drops the cart-related data and finishes, and
     * Cancel leaves everything as it was. An empty cart goes straight to the back proxy, which is
     * set whenever this method can be reached from the close button.
     */
    private void checkItemsAreInCart() {
        if (mCartInfo != null && mCartInfo.getCartItems().size() > 0) {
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
        } else {
            mOnBackProxy.onNavigationPress(this);
        }
    }

    /**
     * Keeps the original order and never returns null: a null or empty input gives an empty list.
     */
    private ArrayList<Item> featuredItems2(ArrayList<Item> mItems) {
        ArrayList<Item> newItems = new ArrayList<>();

        if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).isShow_in_browse() && mItems.get(i).getImages() != null
                        && mItems.get(i).getImages().size() > 0) {
                    newItems.add(mItems.get(i));
                }
            }
        }

        return newItems;
    }

    /* BuildDrinkDetailListner */
    @Override
    public void showBuildDrinkListener(Item item, ArrayList<Item> mixers) {
        // The mixer picker is added on top of the current tab rather than replacing it, and is
        // pushed on the back stack, so Back pops it and the tab underneath reappears. Its tag is
        // what showSelectedMixer and onBackPressed look up.
        SelectMixerFragment selectMixerFragment = new SelectMixerFragment();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.item, item);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.items, mAllItems);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.mixerItems, mixers);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.simple_fragment, selectMixerFragment, SelectMixerFragment.class.getSimpleName());
        transaction.addToBackStack(SelectMixerFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void pickMixerScreen(ArrayList<Item> mixers) {
        // Opens in the full_fragment container over the whole screen and receives only the counter
        // and the mixer list.
        PickMixerFragment pickMixerFragment = new PickMixerFragment();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.items, mixers);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.full_fragment, pickMixerFragment, PickMixerFragment.class.getSimpleName());
        transaction.addToBackStack(PickMixerFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void pickGarnishScreen(ArrayList<AdditionalItem> items, ArrayList<AdditionalItem> mGarmishItemsAdded) {
        // Garnishes not yet chosen travel in the fragment arguments, while those already added go
        // through the enDataKey store.
        PickGarnishFragment pickGarnishFragment = new PickGarnishFragment();
        // the garnishes not chosen yet, which the picker lists
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("unselected_items", items);
        pickGarnishFragment.setArguments(arguments);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.additionalItems, mGarmishItemsAdded);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.full_fragment, pickGarnishFragment, PickGarnishFragment.class.getSimpleName());
        transaction.addToBackStack(PickGarnishFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showSelectedMixer(Item item) {
        // The chosen mixer reaches the mixer screen only if it is still attached; otherwise the
        // call is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SelectMixerFragment.class.getSimpleName());
        if (fragment != null) {
            ((SelectMixerFragment) fragment).showSelectedMixer(item);
        }
    }

    @Override
    public void showSelectedGarnishes(AdditionalItem item, ArrayList<AdditionalItem> items,
            ArrayList<AdditionalItem> garnishItemsAdded) {
        // Like showSelectedMixer, garnish choices are forwarded only while the mixer screen is
        // attached.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SelectMixerFragment.class.getSimpleName());
        if (fragment != null) {
            ((SelectMixerFragment) fragment).showSelectedGarnishes(item, items, garnishItemsAdded);
        }
    }

    /* AddRemoveItemListener */
    @Override
    public void onAddItem(ItemCart itemCart) {
        // Cart changes are forwarded to the cart fragment when one exists; without it, the call
        // has no effect here.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
        if (fragment != null) {
            ((CartFragment) fragment).onAddItemToCart(itemCart);
        }
    }

    @Override
    public void onRemoveItem(ItemCart itemCart) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
        if (fragment != null) {
            ((CartFragment) fragment).onRemoveItemFromCart(itemCart);
        }
    }

    @Override
    public void onAddMixerItem(ItemCart itemCart) {
        // Built mixer drinks go to the cart fragment through a separate entry point from plain
        // items.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
        if (fragment != null) {
            ((CartFragment) fragment).onAddMixerItemtoCart(itemCart);
        }
    }

    /**
     * Returning from item details must not trigger the reload onResume would otherwise do, because
     * it would throw away the updated item. The updated item replaces the entry with the same id,
     * is added to the cart, and the visible tab is refreshed. Only one tab fragment is expected at
     * a time, so the first one found is updated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cleared for every result, not only item details, so onResume, which runs after this,
        // does not reload the list.
        forceRefreshItems = false;
        if (requestCode == ITEM_DETAILS && intent != null && resultCode == RESULT_OK) {
            Item item = (Item) AppUtil.getIntentExtraData(AppUtil.enDataKey.item);
            ItemCart itemCart = (ItemCart) AppUtil.getIntentExtraData(AppUtil.enDataKey.itemCart);

            // An item with no matching id leaves the list unchanged, but its cart entry is still
            // added below.
            for (int i = 0; i < mAllItems.size(); i++) {
                if (mAllItems.get(i).getId() == item.getId()) {
                    mAllItems.set(i, item);
                    break;
                }
            }
            onAddItem(itemCart);

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
            if (fragment != null) {
                ((MenuFragment) fragment).updateValues(mCartInfo, mAllItems);
            } else {
                fragment = getSupportFragmentManager().findFragmentByTag(MerchFragment.class.getSimpleName());
                if (fragment != null) {
                    ((MerchFragment) fragment).updateValues(mCartInfo, mAllItems);
                } else {
                    fragment = getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName());
                    if (fragment != null) {
                        ((BuildDrinkFragment) fragment).updateValues(mCartInfo, mAllItems);
                    }
                }
            }
        }
        // The superclass is called after this screen's own handling, whatever the request code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // While the mixer picker is attached, it first handles Back itself, and then the
        // superclass pops it off the back stack.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SelectMixerFragment.class.getSimpleName());
        if (fragment != null) {
            ((SelectMixerFragment) fragment).onBackPressed();
            super.onBackPressed();
        } else {
            if (this instanceof MainActivity) {
                boolean isPreviousPageVisible =
                        getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName()) != null
                                || getSupportFragmentManager().findFragmentByTag(MerchFragment.class
                                .getSimpleName()) != null || getSupportFragmentManager()
                                .findFragmentByTag(BuildDrinkFragment.class.getSimpleName()) != null;

                // When no tab fragment is present, Back behaves normally. When a tab is showing
                // and the cart has items, the user must confirm leaving, and OK drops the
                // cart-related data before finishing.
                if (!isPreviousPageVisible) {
                    super.onBackPressed();
                } else if (mCartInfo != null && mCartInfo.getCartItems().size() > 0) {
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
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void updateActionBarTotal(String total) {
        ((TextView) findViewById(R.id.btn_actionbar_cart)).setText("" + total);
    }

    @Override
    public void setActionBarImageResource(int rId) {
    }

    @Override
    public void setActionBarTitle(String title) {

    }

    @Override
    public void setActionBarTitleFontFromAssets(String s) {

    }

    @Override
    public void setActionBarTitleFontSize(float fontSize) {

    }

    @Override
    public void onUpdateCartInfo(CartInfo cartInfo) {
        // Rebuilds each item's in-cart quantity from mCartInfo rather than from the argument. For
        // example, a cart line for item id 7 with quantity 2 sets that item to 2, and every item
        // not in the cart is reset to 0. Only the first tab fragment found, in the order menu,
        // merch, build-drink, receives the new values.
        for (int i = 0; i < mAllItems.size(); i++) {
            mAllItems.get(i).setInCart(0);
        }

        if (mCartInfo.getCartItems() != null && mCartInfo.getCartItems().size() > 0) {
            for (int i = 0; i < mAllItems.size(); i++) {
                for (int j = 0; j < mCartInfo.getCartItems().size(); j++) {
                    if (mAllItems.get(i).getId() == mCartInfo.getCartItems().get(j).item.getId()) {
                        mAllItems.get(i).setInCart(mCartInfo.getCartItems().get(j).getInCart());
                        break;
                    }
                }
            }
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
        if (fragment != null) {
            ((MenuFragment) fragment).updateValues(mCartInfo, mAllItems);
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(MerchFragment.class.getSimpleName());
            if (fragment != null) {
                ((MerchFragment) fragment).updateValues(mCartInfo, mAllItems);
            } else {
                fragment = getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName());
                if (fragment != null) {
                    ((BuildDrinkFragment) fragment).updateValues(mCartInfo, mAllItems);
                }
            }
        }
    }

    @Override
    public void updateCartInfoOnly(CartInfo cartInfo) {
        // Passes only the cart, leaving the per-item quantities in mAllItems untouched; the same
        // lookup order picks the one tab fragment to update.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
        if (fragment != null) {
            ((MenuFragment) fragment).updateCartInfo(mCartInfo);
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(MerchFragment.class.getSimpleName());
            if (fragment != null) {
                ((MerchFragment) fragment).updateCartInfo(mCartInfo);
            } else {
                fragment = getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName());
                if (fragment != null) {
                    ((BuildDrinkFragment) fragment).updateCartInfo(mCartInfo);
                }
            }
        }
    }

    @Override
    protected void onUpdateSeatInfo(SeatInfo seatInfo) {
        // The new seat goes to whichever tab fragment is found first, in the same order as the
        // cart updates.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
        if (fragment != null) {
            ((MenuFragment) fragment).updateSeat(seatInfo);
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(MerchFragment.class.getSimpleName());
            if (fragment != null) {
                ((MerchFragment) fragment).updateSeat(seatInfo);
            } else {
                fragment = getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName());
                if (fragment != null) {
                    ((BuildDrinkFragment) fragment).updateSeat(seatInfo);
                }
            }
        }
    }

    @Override
    public void updateUser(User user) {
        this.mUser = user;
    }

    @Override
    public void closeSlidingMenu() {
        // Only closes the cart panel; a panel that is already hidden stays hidden.
        if (getSlidingMenu().isSecondaryMenuShowing()) {
            getSlidingMenu().toggle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The stored promo_code value is reset to an empty string whenever this activity is
        // destroyed.
        SharedPreferencesUtil.putSharedPreferencesString(this, "promo_code", "");
    }

    /**
     * Identifies the tab that selectBtnMenuLayout last selected.
     */
    public enum MenuScreenType {
        FOOD_MENU, BUILD_DRINK_MENU, MERCH_MENU, NONE
    }

    /**
     * Rotates featured items between two stacked image views: one visible, one hidden. The next
     * image loads into the hidden view while a progress sweep runs, a flip animation then swaps
     * them, and the cycle repeats. The presenter listens to its own flip AnimatorSet, so the end
     * of each flip starts the next load.
     */
    private static class ItemPresenter extends AnimatorListenerAdapter {
        private final Context context;
        private final List<Item> items;
        /**
         * Position of the next item to show; getNextItem wraps it back to 0.
         */
        private int currentIndex = 0;

        /**
         * A flip may start only when loadingImage and inProgress are both false, so whichever of
         * the image load and the progress sweep finishes second starts the flip.
         */
        private boolean loadingImage;
        private boolean inProgress = false;
        /**
         * Starts true, so a new presenter stays idle until startPresentation is called.
         */
        private boolean stopped = true;

        private final ImageView imageView1;
        private final ImageView imageView2;

        private ImageView visibleView;
        private ImageView hiddenView;

        private final Callback showNextCallback;

        private final Animator flipIn;
        private final Animator flipOut;

        private final ObjectAnimator progressAnimator;

        private final Transformation imageTransformation;

        public ItemPresenter(final Context context, List<Item> items, ImageView imageView1, ImageView imageView2,
                ImageView progressView) {
            this.context = context;
            this.items = items;

            this.imageView1 = imageView1;
            this.imageView2 = imageView2;

            // On a load error, the next item is loaded straight into the hidden view while
            // loadingImage stays true, so an item whose image fails is skipped without a flip.
            showNextCallback = new Callback() {
                @Override
                public void onSuccess() {
                    loadingImage = false;
                    startShowNextAnimation();
                }

                @Override
                public void onError() {
                    loadNextHiddenImage();
                }
            };

            flipIn = AnimatorInflater.loadAnimator(context, R.animator.flip_left_in);
            flipOut = AnimatorInflater.loadAnimator(context, R.animator.flip_left_out);

            Resources res = context.getResources();
            // The image level runs from 0 to 10000, the full Drawable level range, at a constant
            // rate over progress_duration. The end of the sweep tries to start the flip.
            progressAnimator = ObjectAnimator.ofInt(progressView, "imageLevel", 0, 10000);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.setDuration(res.getInteger(R.integer.progress_duration));
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    inProgress = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    inProgress = false;
                    startShowNextAnimation();
                }
            });

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                progressView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            AppetizeSession appetizeSession = AppetizeSession.getInstance(context);
            // The setting picks both the progress frame drawable and the matching image
            // transformation, so the images and their frame have the same shape.
            if (appetizeSession.getAppetizeSettings().getCircularRevolvingImage()) {
                progressView.setImageDrawable(new CircularProgressIndicatorDrawable(
                        appetizeSession.getColorConfigurator().getItems().getRevolvingImageTimeColor(),
                        res.getDimensionPixelOffset(R.dimen.item_presentation_frame_offset), appetizeSession.getColorConfigurator().getItems()
                        .getRevolvingImageTimeElapsedColor()));
                imageTransformation = new MImageLoader.CircleTransformation();
            } else {
                progressView.setImageDrawable(new RoundRectangularProgressIndicatorDrawable(
                        appetizeSession.getColorConfigurator().getItems().getRevolvingImageTimeColor(),
                        res.getDimensionPixelOffset(R.dimen.item_presentation_frame_offset),
                        res.getDimensionPixelOffset(R.dimen.item_presentation_frame_corner_radius),
                        appetizeSession.getColorConfigurator().getItems().getRevolvingImageTimeElapsedColor()));
                imageTransformation = new MImageLoader.RoundRectTransformation(
                        res.getDimensionPixelOffset(R.dimen.item_presentation_frame_corner_radius));
            }
        }

        /**
         * Called both when the image finishes loading and when the sweep ends. The guard lets only
         * the later of the two start the flip, and flipIn and flipOut are retargeted on each run
         * because the two views swap roles.
         */
        private void startShowNextAnimation() {
            if (!loadingImage && !inProgress) {
                flipIn.setTarget(hiddenView);
                flipOut.setTarget(visibleView);
                AnimatorSet set = new AnimatorSet();
                set.addListener(this);
                set.playTogether(flipIn, flipOut);
                set.start();
            }
        }

        /**
         * Resets imageView1 to a fully shown, unrotated state, undoing any flip that was
         * interrupted. The first item's image appears at once: the null-URL call puts up the
         * placeholder first, so an item without images does not keep the previous picture. The
         * items list must be non-empty, which initRevolvingImage ensures. currentIndex is not
         * reset, so a restart continues from where the rotation stopped.
         */
        public void startPresentation() {
            stopped = false;

            visibleView = imageView1;
            visibleView.setVisibility(View.VISIBLE);
            visibleView.setAlpha(1.0f);
            visibleView.setRotationY(0.0f);

            hiddenView = imageView2;
            hiddenView.setVisibility(View.INVISIBLE);

            Item item = getNextItem();
            visibleView.setTag(item);
            MImageLoader.displayImage(context,
                    null,
                    visibleView, R.drawable.progress_circle, null, imageTransformation);
            if (item.getImages() != null && item.getImages().size() > 0) {
                MImageLoader.displayImage(context,
                        item.getImages().get(0).getImage(),
                        visibleView, R.drawable.progress_circle, null, imageTransformation);
            }

            loadHiddenImage();
        }

        private void loadHiddenImage() {
            if (!stopped) {
                // The sweep and the image load start together, so each item stays on screen at
                // least for the sweep duration.
                progressAnimator.start();

                loadingImage = true;
                loadNextHiddenImage();
            }
        }

        private void loadNextHiddenImage() {
            if (!stopped) {
                Item item = getNextItem();
                hiddenView.setTag(item);
                // An item without images still loads, with a null URL, so that showNextCallback
                // fires and the rotation continues.
                if (item.getImages() != null && item.getImages().size() > 0) {
                    MImageLoader.displayImage(context,
                            item.getImages().get(0).getImage(),
                            hiddenView, R.drawable.progress_circle, showNextCallback, imageTransformation);
                } else {
                    MImageLoader.displayImage(context, null,
                            hiddenView, R.drawable.progress_circle, showNextCallback, imageTransformation);
                }
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // The hidden view is made visible at the start so the flip-in animation can be seen.
            hiddenView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // Swaps the roles of the two views and hides the one that just flipped out, then
            // begins loading the next item into it.
            ImageView tmp = visibleView;
            visibleView = hiddenView;
            hiddenView = tmp;
            hiddenView.setVisibility(View.INVISIBLE);

            loadHiddenImage();
        }

        /**
         * Returns items in a cycle. For example, with 3 items the calls return indexes 0, 1, 2, 0,
         * and with a single item every call returns that item.
         */
        private Item getNextItem() {
            Item item = items.get(currentIndex);
            ++currentIndex;

            if (currentIndex >= items.size()) {
                currentIndex = 0;
            }

            return item;
        }

        /**
         * Only sets the flag checked by loadHiddenImage and loadNextHiddenImage.
         */
        public void stopPresentation() {
            stopped = true;
        }
    }

    /**
     * Single-method test on a value of type T.
     */
    public interface Predicate<T> {
        boolean apply(T t);
    }
}
