/*
 * Loads the menu items for the chosen counter, keeps only those currently available, tallies them
 * by type onto the venue, and then opens either the fast-order screen or the main menu. The
 * counter, seat and venue come from AppUtil's shared extra-data store, and the same store carries
 * the results forward. A progress dialog stays up from onCreate until the list is shown, the
 * activity pauses, or a retry replaces it. A prefilled cart, if one is stored, is trimmed to the
 * available items and checked against the counter's drink limit before the next screen starts.
 */
package com.valtetro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CartInfoUtils;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.ItemAvailabilityRuleProcessor;
import com.valtetro.android.widget.ProgressDialog;

import java.util.ArrayList;

public class DummyGetItemsActivity extends Activity {

    private static final String TAG = "DummyGetItemsActivity";

    private Counter mCounter;
    private Venue mStadium;
    private SeatInfo mSeatInfo;
    private Dialog mPg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API level O the activity is locked to portrait; on O and later no orientation is
        // requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Values are read from AppUtil's store rather than from getIntent(), and the casts assume
        // each key holds the matching type.
        mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        mSeatInfo = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);

        AppUtil.saveCounter(DummyGetItemsActivity.this, mCounter);

        // This dialog is dismissed in onPause or showMenuScreen; the retry path in onFailure
        // assigns a new one to mPg.
        mPg = ProgressDialog.show(DummyGetItemsActivity.this, getString(R.string.please_wait));
        getMenuList();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPg != null && mPg.isShowing()) {
            mPg.dismiss();
        }
    }

    private void getMenuList() {
        // The false flag and the venue, counter and seat are passed straight to AppUtil.getItems,
        // and the result comes back through the listener.
        AppUtil.getItems(this, false, mStadium, mCounter, mSeatInfo, new AppUtil.OnItemsGetListener() {
            @Override
            public void onSuccess(final ArrayList<Item> items) {
                // Availability filtering runs in doInBackground off the main thread, and
                // onPostExecute hands the result to showMenuScreen on the main thread.
                new AsyncTask<ArrayList<Item>, Void, ArrayList<Item>>() {

                    @SafeVarargs
                    @Override
                    protected final ArrayList<Item> doInBackground(ArrayList<Item>... params) {
                        return new ItemAvailabilityRuleProcessor.Builder(DummyGetItemsActivity.this).create().filterAvailableItems(mStadium.getId(), params[0]);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Item> available) {
                        super.onPostExecute(available);
                        showMenuScreen(available);
                    }
                }.execute(items);
            }

            @Override
            public void onFailure(String msg) {
                AppUtil.showErrorDialog(msg, DummyGetItemsActivity.this, new AppUtil.DialogListener() {
                    @Override
                    public void onOkClick() {
                        // OK retries the whole load with a fresh progress dialog. Cancel closes
                        // the activity instead.
                        mPg = ProgressDialog.show(DummyGetItemsActivity.this, getString(R.string.please_wait));
                        getMenuList();
                    }

                    @Override
                    public void onCancelClick() {
                        finish();
                    }
                });
            }
        });
    }

    private void showMenuScreen(final ArrayList<Item> items) {
        // An empty list after filtering means nothing can be ordered, so the activity shows a
        // toast and closes without opening a menu.
        if (items.size() == 0) {
            Toast.makeText(this, getString(R.string.mobile_ordering_close), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Example: two FOOD items, one alcoholic DRINK and one non-alcoholic DRINK give foodCount
        // 2, drinkCount 1 and alcohol_drink_count 1. An alcoholic DRINK is counted only in
        // alcohol_drink_count, never in drinkCount.
        int mixerCount = 0, foodCount = 0, drinkCount = 0, alcohol_drink_count = 0, merchCount = 0, bundle_count = 0, additonal_required_items_count = 0;
        for (int i = 0, len = items.size(); i < len; i++) {
            Item item = items.get(i);

            // A null additional-items list is recorded as a count of zero.
            if (item.getAdditional_items() != null)
                item.setAdditionalItemCount(item.getAdditional_items().size());
            else
                item.setAdditionalItemCount(0);
            if (item.getIs_alcohol() == 1 && item.getType().equalsIgnoreCase("DRINK")) {
                alcohol_drink_count++;
            }

            if ("MIXER".equals(item.getType())) {
                mixerCount++;
            } else if ("FOOD".equals(item.getType())) {
                foodCount++;
            } else if ("DRINK".equals(item.getType()) && item.getIs_alcohol() != 1) {
                drinkCount++;
            } else if ("MERCH".equals(item.getType())) {
                merchCount++;
            } else if ("BUNDLE".equals(item.getType())) {
                bundle_count++;
            }
            if (item.getRequire_additional() == 1)
                additonal_required_items_count++;
        }

        // Only five of the tallies are stored on the venue. The alcohol and required-additional
        // counts are used only in the routing check below.
        mStadium.setMixerCount(mixerCount);
        mStadium.setFoodCount(foodCount);
        mStadium.setDrinkCount(drinkCount);
        mStadium.setMerchCount(merchCount);
        mStadium.setBundle_count(bundle_count);

        if (mPg != null && mPg.isShowing()) {
            mPg.dismiss();
        }
        Intent intent = null;
        // Fast ordering needs both counter flags set to 1. It also needs at least one alcoholic
        // drink and at least one item that does not require additions. For example, with three
        // items that all require additions, 3 < 3 fails, so the error dialog appears and intent
        // stays null.
        if (mCounter.getQuick_order_view() == 1 && mCounter.getFast_pass_lane() == 1) {
            if (alcohol_drink_count > 0 && additonal_required_items_count < items.size()) {
                intent = new Intent(this, FastOrderActivity.class);
            } else {
                DialogUtil.showErrorDialog(this, getString(R.string.error_no_alcohol_for_quick_order), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // When intent is null, only the error dialog remains, and its button closes the activity.
        if (intent != null) {
            AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
            AppUtil.putIntentExtraData(AppUtil.enDataKey.items, items);
            AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, mSeatInfo);
            AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
            CartInfo prefilledCart = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.prefilledCart);
            // A prefilled cart is carried over, keeping only items that are still available.
            if (prefilledCart != null) {
                // The new cart takes its tip from the prefilled cart, starts from 0.0, and is
                // bound to the current venue, counter and seat before its items are copied in.
                CartInfo cartInfo = new CartInfo(prefilledCart.getEnumTip(), 0.0, mStadium, mCounter, mSeatInfo);
                cartInfo.getCartItems().addAll(prefilledCart.getCartItems());
                CartInfo newCartInfo = CartInfoUtils.createCopyWithAvailableItems(items, cartInfo);
                // If the trimmed cart is over the counter's drink limit, a dialog is shown first.
                // Its button starts the next screen without storing newCartInfo under the cart
                // key.
                if (AppUtil.isDrinkLimitExceeded(this, mCounter, newCartInfo)) {
                    final Intent finalIntent = intent;
                    DialogUtil.showDrinkLimitExceededDialog(this, mCounter, newCartInfo.getCartItems(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(finalIntent);
                                    finish();
                                    // Passing 0 for both animations suppresses the transition, so
                                    // the hand-off from this loading screen is not animated.
                                    overridePendingTransition(0, 0);
                                }
                            });
                } else {
                    AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, newCartInfo);
                    AppUtil.putIntentExtraData(AppUtil.enDataKey.prefilledCart, prefilledCart);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            } else {
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }
}
