/*
 * Shows a screen that offers to reuse a stored seat, pick a new seat or change venue, then sends
 * the user on to the next screen. onCreate reads the venue, event and seat from AppUtil's keyed
 * extra store. If neither a venue nor an event arrived and a default venue id is set, it fetches
 * that venue over REST before building the screen. initScreen styles the buttons, sets their
 * visibility from the venue's seat-required flag and the default-venue setting, and wires the
 * handlers. Using the seat goes on to counters. Changing seat opens the level picker for result
 * code 200, which onActivityResult turns into a launch of the items screen.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.android.AppUtil.enDataKey;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Event;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.widget.ProgressDialog;

import retrofit2.Call;
import retrofit2.Response;

public class StoredVenueVendorSeatActivity extends BaseActivity {
    /**
     * Seat handed in through the extra store; initScreen reads its level, section, row and seat
     * names without a null check to build the use-seat label.
     */
    private SeatInfo mSeatInfo = null;
    /**
     * Venue handed in, or the default venue fetched by getVenue; whether it is null decides the
     * venue label, button visibility and where change-venue leads.
     */
    private Venue mStadium = null;
    /**
     * Event handed in; used for the label and the change-venue target only when mStadium is null.
     */
    private Event mEvent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBehindContentView(R.layout.empty_layout);

        // Values come from AppUtil's keyed extra store, not from getIntent() extras, so the caller
        // must have put them there under these keys.
        mStadium = (Venue) AppUtil.getIntentExtraData(enDataKey.venue);
        mEvent = (Event) AppUtil.getIntentExtraData(enDataKey.event);
        mSeatInfo = (SeatInfo) AppUtil.getIntentExtraData(enDataKey.seatInfo);

        setContentView(R.layout.suggested_seat_chooser_screen);

        //Lock orientation
        if (Build.VERSION.SDK_INT < 26) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initActionBar();

        // The fetch runs only when nothing was handed in and the default id is positive; an id of
        // 0 or less means no default, so the screen is built straight away from whatever fields
        // are set.
        if (mStadium == null && mEvent == null && AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier() > 0) {
            getVenue();
        } else {
            initViews();
        }
    }


    private void initViews(){
        initScreen();
    }

    private void getVenue() {
        // Both callbacks dismiss this dialog before they do anything else.
        final Dialog pg = ProgressDialog.show(this, "Please wait");
        // Sends the configured default venue id as a string, along with the API token from
        // settings.
        Call<Venue> call = RestClient.getVenueApi(this).getVenue(String.valueOf(AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier()), AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken());
        call.enqueue(new RestCallback<Venue>() {
            @Override
            public void failure(String errorMessage, boolean isSessionExpired) {
                if (pg != null && pg.isShowing()) {
                    pg.dismiss();
                }

                // The error dialog's button retries the whole fetch, showing a fresh progress
                // dialog; cancelling the dialog closes this activity instead.
                DialogUtil.showErrorDialog(StoredVenueVendorSeatActivity.this, errorMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getVenue();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override
            public void success(Venue venue, Response response) {
                if (pg != null && pg.isShowing()) {
                    pg.dismiss();
                }

                // Keeps the venue in the field and also persists it, because the seat button
                // handlers read the venue back through AppUtil.getSavedVenue rather than from this
                // field.
                mStadium = venue;
                AppUtil.saveVenue(StoredVenueVendorSeatActivity.this, mStadium);

                initViews();
            }
        });
    }


    private void initScreen() {
        AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.btn_use_seat), this);
        ((Button) findViewById(R.id.btn_use_seat)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());
        AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.btn_change_seat), this);
        ((Button) findViewById(R.id.btn_change_seat)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());

        AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.btn_change_venue), this);
        ((Button) findViewById(R.id.btn_change_venue)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());

        findViewById(R.id.main_layout).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBackgroundColor());

        findViewById(R.id.you_are_at_label).setVisibility(View.GONE);
        findViewById(R.id.venue_info_label).setVisibility(View.GONE);

        findViewById(R.id.main_layout).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBackgroundColor());

        //Check first if we have default venue and then if we have seat required option enabled for the current venue.
        if (mStadium!=null && mStadium.getSeatRequired() == 0 && AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier() > 0 &&
                mStadium.getId() == AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier()) {
            // Goes straight to counters when the loaded venue is the configured default and needs
            // no seat. For example, default id 7 and a venue with id 7 and seat-required 0 takes
            // this path. finish() only schedules the close, so the rest of this method still runs.
            Intent intent = new Intent(this, CountersActivity.class);
            // Only the venue is stored for counters on this path; no seat info is passed.
            AppUtil.putIntentExtraData(enDataKey.venue, mStadium);
            startActivity(intent);
            finish();
        }

        ((TextView) findViewById(R.id.btn_use_seat)).setText("Use Seat:"+ mSeatInfo.getLevelName() + " " + mSeatInfo.getSectionName() + "/" + mSeatInfo.getRowName() + "/" + mSeatInfo.getSeatName());

        // The venue name takes priority; with only an event, the text reads "<event name> in
        // <venue name>".
        if (mStadium != null) {
            ((TextView) findViewById(R.id.venue_info_label)).setText(mStadium.getName());
        }else if(mEvent!=null){
            ((TextView) findViewById(R.id.venue_info_label)).setText(mEvent.getEventName() + " in " + mEvent.getVenueName());
        }

        //If there is default venue identifier set hide the change venue button.
        if(AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier()>0) {
            // A positive default venue id hides change-venue; 0 or less shows it.
            findViewById(R.id.btn_change_venue).setVisibility(View.GONE);
        }else {
            findViewById(R.id.btn_change_venue).setVisibility(View.VISIBLE);
        }

        // Seat-required 0 hides both seat buttons; a null venue (event only) keeps them visible.
        if(mStadium != null && mStadium.getSeatRequired() == 0) {
            findViewById(R.id.btn_use_seat).setVisibility(View.GONE);
            findViewById(R.id.btn_change_seat).setVisibility(View.GONE);

        } else {
            findViewById(R.id.btn_use_seat).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_change_seat).setVisibility(View.VISIBLE);
        }

        // Reads the saved venue and saved seat on a background thread, then starts counters and
        // closes this screen after the progress dialog is dismissed.
        View.OnClickListener useSeatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = ProgressDialog.show(StoredVenueVendorSeatActivity.this, "Please wait");
                new AsyncTask<Void, Void, Void>() {
                    // Set in doInBackground and read in onPostExecute; AsyncTask runs
                    // onPostExecute on the main thread after doInBackground returns, so the intent
                    // exists by then.
                    Intent mIntent = null;

                    @Override
                    protected Void doInBackground(Void... params) {
                        mIntent = new Intent(StoredVenueVendorSeatActivity.this, CountersActivity.class);

                        AppUtil.putIntentExtraData(enDataKey.venue, AppUtil.getSavedVenue(StoredVenueVendorSeatActivity.this));
                        AppUtil.putIntentExtraData(enDataKey.seatInfo, AppUtil.getSavedSeatInfo(StoredVenueVendorSeatActivity.this));

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        startActivity(mIntent);
                        finish();
                    }
                }.execute();

            }
        };

        // Opens the level picker with the saved venue and the checkout-in-process flag under
        // request code 200; this screen stays open so it can receive the result.
        View.OnClickListener changeSeatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = ProgressDialog.show(StoredVenueVendorSeatActivity.this, "Please wait");
                new AsyncTask<Void, Void, Void>() {
                    Intent mIntent = null;

                    @Override
                    protected Void doInBackground(Void... params) {
                        mIntent = new Intent(StoredVenueVendorSeatActivity.this, LevelActivity.class);

                        AppUtil.putIntentExtraData(enDataKey.venue, AppUtil.getSavedVenue(StoredVenueVendorSeatActivity.this));
                        mIntent.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", true);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        startActivityForResult(mIntent, 200);
                    }
                }.execute();

            }
        };



        findViewById(R.id.btn_use_seat).setOnClickListener(useSeatClickListener);

        findViewById(R.id.btn_change_seat).setOnClickListener(changeSeatClickListener);

        // Goes to the venue list when a venue is set, otherwise to the events list when an event
        // is set, each with a flag that blocks automatic use of the first entry; with neither set,
        // the tap does nothing.
        findViewById(R.id.btn_change_venue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mStadium != null) {
                    Intent intent = new Intent(StoredVenueVendorSeatActivity.this, VenuesActivity.class);
                    intent.putExtra("block_using_first_venue_on_the_list", true);
                    startActivity(intent);
                    finish();
                } else if (mEvent != null) {
                    Intent intent = new Intent(StoredVenueVendorSeatActivity.this, EventsActivity.class);
                    intent.putExtra("block_using_first_venue_on_the_list", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 200, which only the change-seat button uses, is
        // handled; other codes and cancellations leave this screen open as it is.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            //Pass the chosen seat, counter and saved venue on to the items screen
            SeatInfo savedSeat = (SeatInfo) AppUtil.getIntentExtraData(enDataKey.seatInfo);
            Counter selectedCounter = (Counter) AppUtil.getIntentExtraData(enDataKey.counter);
            Venue venue = AppUtil.getSavedVenue(this);

            Intent intent = new Intent(this, DummyGetItemsActivity.class);
            AppUtil.putIntentExtraData(enDataKey.counter, selectedCounter);
            AppUtil.putIntentExtraData(enDataKey.seatInfo, savedSeat);
            AppUtil.putIntentExtraData(enDataKey.venue, venue);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Shows back and a transparent bar, then applies BaseActivity's button colours once the bar is
     * configured.
     */
    private void initActionBar() {
        actionBarSetupHelper.showBack();

        actionBarSetupHelper.setActionBarTransparent();

        setupActionBarButtonColorsIfTheyExist();
    }


}
