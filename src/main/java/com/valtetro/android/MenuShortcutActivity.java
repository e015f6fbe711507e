package com.valtetro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.FoodType;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.rest.api.VenueApi;
import com.valtetro.android.rest.util.FoodTypesLoadingHelper;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.widget.ProgressDialog;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Opens menu activity with venue already chosen
 */
public class MenuShortcutActivity extends Activity {

    /*Extra name to pass venue id*/
    public static final String EXTRA_VENUE_ID = "com.valtetro.android.menushortcut.extra.VENUE_ID";
    /*Extra name to pass vendor id*/
    public static final String EXTRA_VENDOR_ID = "com.valtetro.android.menushortcut.extra.VENDOR_ID";

    /**
     * Collects the back stack (counters screen when applicable, then the target screen and its
     * parents) so that it can be launched as one unit once both loads finish.
     */
    private TaskStackBuilder taskStackBuilder;
    /**
     * Target screen class is chosen in the venue callback; the intent stays empty until that
     * callback runs.
     */
    private Intent menuActivityIntent;
    /**
     * Stays null when the initial loading dialog is not requested; it is only dismissed under the
     * same session check.
     */
    private Dialog progressDialog;
    /**
     * Venue and counter loaded by this screen's own requests; stay null until each request
     * succeeds.
     */
    private Venue loadedVenue;
    private Counter loadedCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //lock portrait orientation only below Android 8.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //get extras
        Intent intent = getIntent();

        //check whether venue and vendor ids are provided for shortcut
        if(!intent.hasExtra(EXTRA_VENUE_ID)
                || !intent.hasExtra(EXTRA_VENDOR_ID)){
            //in case not provided - just finish activity.
            finish();
            // Both ids are required; without either one no request is sent and nothing further is
            // opened.
            return;
        }

        //show progress dialog if needed
        if (AppetizeSession.shouldShowInitialLoadingProgressDialog()) {
            progressDialog = ProgressDialog.show(this, getString(R.string.loading));
        }

        // Created before either request is enqueued so both callbacks can refer to it, whichever
        // completes first.
        menuActivityIntent = new Intent();
        //create task stack builder
        taskStackBuilder = TaskStackBuilder.create(this);

        //get api token for app
        String apiToken = AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken();

        //get venue API service
        VenueApi venueApi = RestClient.getVenueApi(this);
        //get extras from intent
        final String venueId = intent.getStringExtra(EXTRA_VENUE_ID);
        final String vendorId = intent.getStringExtra(EXTRA_VENDOR_ID);

        //load venue
        venueApi.getVenue(venueId, apiToken).enqueue(new RestCallback<Venue>() {
            @Override
            public void failure(String errorMessage, boolean shouldFinishActivity) {
                showErrorMessageToast(errorMessage);
            }

            // Any venue or food type failure ends this screen, so the later screens are never
            // opened with partial data.
            private void showErrorMessageToast(String errorMessage) {
                Toast.makeText(MenuShortcutActivity.this, errorMessage, Toast.LENGTH_SHORT)
                        .show();
                MenuShortcutActivity.this.finish();
            }

            @Override
            public void success(final Venue venue, Response<Venue> response) {
                //venue type 4 shows the restaurant food list
                if(Venue.CAMPUS_TYPE == venue.getType()){
                    // Type 4 skips the counters and seat screens and goes straight to the food
                    // list.
                    menuActivityIntent.setClass(MenuShortcutActivity.this, RestaurantFoodListActivity.class);
                    //for this venue type we need to load food types. otherwise menu screen won't show up at all.
                    FoodTypesLoadingHelper foodTypesLoadingHelper = new FoodTypesLoadingHelper(MenuShortcutActivity.this, venue){
                        //for error handling from parent class just override it here
                        @Override
                        public void failure(String errorMessage, boolean shouldFinishActivity) {
                            showErrorMessageToast(errorMessage);
                        }

                        // The venue is stored only after the food types succeed, so
                        // tryOpenMenuActivity cannot open the food list before they are loaded.
                        @Override
                        public void success(ArrayList<FoodType> foodTypes, Response<ArrayList<FoodType>> response) {
                            //call super at first to check result
                            super.success(foodTypes, response);
                            //save venue to extra
                            AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
                            loadedVenue = venue;
                            //try to open food list activity
                            tryOpenMenuActivity();
                        }
                    };
                    //call food types loader
                    foodTypesLoadingHelper.enhanceWithFoodTypes();
                } else {

                    //check seat
                    SeatInfo chosenSeat = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);

                    // Counters screen followed by DummyGetItemsActivity when no seat is needed or
                    // one is already chosen; otherwise the seat selection path starts at
                    // LevelActivity.
                    if(!venue.isSeatRequired() || chosenSeat != null){
                        //add counters screen when no seat has to be chosen
                        taskStackBuilder.addNextIntent(new Intent(MenuShortcutActivity.this, CountersActivity.class));
                        //set dummy activity that extracts item id from intent extra and redirect to item screen.
                        //this dummy is needed to put necessary screens to stack in exact order or finally go to item detail screen
                        menuActivityIntent.setClass(MenuShortcutActivity.this, DummyGetItemsActivity.class);
                    } else {
                        //set appropriate activity for seat case
                        menuActivityIntent.setClass(MenuShortcutActivity.this, LevelActivity.class);
                    }

                    //put venue to extra
                    AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
                    loadedVenue = venue;

                    //try to open next activity
                    tryOpenMenuActivity();
                }
            }
        });

        //load counter info
        venueApi.getVendorWithoutSeats(venueId, vendorId, apiToken).enqueue(new RestCallback<Counter>() {
            // A vendor failure finishes the activity the same way, even while the venue request is
            // still pending.
            @Override
            public void failure(String errorMessage, boolean shouldFinishActivity) {
                Toast.makeText(MenuShortcutActivity.this, errorMessage, Toast.LENGTH_SHORT)
                        .show();
                MenuShortcutActivity.this.finish();
            }

            @Override
            public void success(Counter counter, Response<Counter> response) {
                // Second of the two stored data sets; the navigation below only continues once the
                // venue is stored as well.
                AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, counter);
                loadedCounter = counter;

                //try to open next activity
                tryOpenMenuActivity();
            }
        });
    }

    //This method tries to open calculated menu activity
    private void tryOpenMenuActivity(){
        //check that both needed data is available - venue and counter
        final Venue venue = loadedVenue;
        // Both values come only from this screen's own requests, so values left from an earlier
        // flow do not satisfy this check.
        Counter counter = loadedCounter;

        //one of data sets is no available - it means that not all needed loaders have job done. so exit.
        if(venue == null || counter == null){ return; }

        //dismiss progress dialog if needed
        if (AppetizeSession.shouldShowInitialLoadingProgressDialog()) {
            // Depends on the session check returning the same answer as in onCreate; otherwise
            // progressDialog is null here.
            progressDialog.dismiss();
        }

        //check if it is possible to order
        if(venue.checkMobileOrderingIsAvailable(MenuShortcutActivity.this, counter)){
            // Adds the chosen screen together with its declared parent stack after any counters
            // screen already added.
            taskStackBuilder.addNextIntentWithParentStack(menuActivityIntent);
            //in case we have pre-chosen food items - pass them as well
            CartInfo prefilledCartInfo = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.prefilledCart);
            if(prefilledCartInfo != null){
                // The prefilled cart is rebuilt around the venue, counter and seat just loaded,
                // keeping its tip settings and items.
                ArrayList<ItemCart> tempItemCarts = prefilledCartInfo.getCartItems();
                prefilledCartInfo = new CartInfo(
                        prefilledCartInfo.getEnumTip(),
                        prefilledCartInfo.getTipValue(),
                        venue,
                        counter,
                        (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo)
                );
                // The items are copied into the new cart's list so earlier picks survive the
                // rebuild.
                prefilledCartInfo.getCartItems().addAll(tempItemCarts);
                //immediately save loaded information to extra
                AppUtil.putIntentExtraData(AppUtil.enDataKey.prefilledCart, prefilledCartInfo);
            }
            // Index 0 always exists because at least menuActivityIntent was added above.
            Intent[] intents = taskStackBuilder.getIntents();
            //drop the new task flags that the builder sets on the root intent
            intents[0].setFlags(intents[0].getFlags()
                    & ~(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME));
            //start activities
            ContextCompat.startActivities(MenuShortcutActivity.this, intents);
            //finish activity
            finish();
            //save venue and counter
            AppUtil.saveVenue(this, venue);
            // Saved only on the ordering path; a closed venue shows the dialog and saves nothing.
            AppUtil.saveCounter(this, counter);
        } else {
            //error dialog
            DialogUtil.showErrorDialog(MenuShortcutActivity.this,
                    getString(R.string.closed, counter.getName()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the error dialog ends the shortcut, so the user goes back to
                            // the previous screen.
                            MenuShortcutActivity.this.finish();
                        }
                    });
        }
    }
}
