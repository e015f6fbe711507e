/*
 * Drives a venue seat picker: the user chooses a level, then a section, row and seat, and the
 * chosen seat is handed to CountersActivity. onCreate reads the counter, venue and checkout flag,
 * fills the header and requests the venue's levels. With more than one level a PickLevelFragment
 * is shown; with exactly one, seat data is loaded at once through the same path a level selection
 * takes. Only one REST call is tracked at a time, in currentRequest and currentCallback; onStop
 * cancels it and onStart re-sends it. Results coming back from CountersActivity either finish this
 * screen or bring the wheels in line with the saved seat.
 */
package com.valtetro.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Level;
import com.valtetro.android.data.LevelParent;
import com.valtetro.android.data.RowNew;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.SeatNew;
import com.valtetro.android.data.SectionNew;
import com.valtetro.android.data.SectionSeatRowParent;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.PickLevelFragment;
import com.valtetro.android.fragments.PickSeatFragment;
import com.valtetro.android.fragments.ProgressFragment;
import com.valtetro.android.rest.ActivityStateAwareRestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.widget.MImageLoader;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class LevelActivity extends BaseActivity implements PickLevelFragment.OnLevelSelectedListener, PickSeatFragment.OnSeatSelectedListener{

    private ProgressFragment mPg;
    private Level mLevel;
    /**
     * The most recently enqueued call; each new request overwrites it, so onStart can only resend
     * the latest one.
     */
    private Call currentRequest;
    /**
     * Callback paired with currentRequest, reused when the call is cloned and re-enqueued in
     * onStart.
     */
    private retrofit2.Callback currentCallback;

    public static final int CHECKOUT_REQUEST_CODE = 0;
    public static final int REGULAR_REQUEST_CODE = 1;
    public static final String TAG_LEVELS_FRAGMENT = "levelsFragment";
    private static final String TAG_SEATS_FRAGMENT = "seatsFragment";

    private PickLevelFragment pickLevelFragment;
    private PickSeatFragment pickSeatFragment;
    private Venue mStadium;

    private boolean mCheckout = false;
    private SeatInfo seatInfo;
    private Counter mCounter;
    /**
     * Set only when the levels request succeeds and null before that; it is used for the
     * single-level check and for looking up levels by id in onActivityResult.
     */
    ArrayList<Level> levels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_screen);
        if(Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The counter is only forwarded to CountersActivity on the checkout path.
        mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
        // This flag decides which request code and extras onSeatSelected uses.
        mCheckout = getIntent().getBooleanExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", false);
        initScreen();
        setViewColorsFromColorConfigurator();
        initActionBar();

        // getLevels dereferences mStadium, so a venue must be present in the extra data here even
        // though initScreen tolerates null.
        getLevels();

        // Reads the venue from the extra store again rather than using mStadium; the gradient
        // overlay is hidden when the venue turns gradients off.
        if(!((Venue)AppUtil.getIntentExtraData(AppUtil.enDataKey.venue)).useGradients()){
            findViewById(R.id.overlay_layout).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The general background colour goes to the root, the level title colour to the three header
     * texts, and the wheel background to the frame that hosts the fragments.
     */
    private void setViewColorsFromColorConfigurator() {
        findViewById(R.id.rootLevel).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBackgroundColor());
        ((TextView)findViewById(R.id.date)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getLevelTitleTextColor());
        ((TextView)findViewById(R.id.event_name)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getLevelTitleTextColor());
        ((TextView)findViewById(R.id.stadium_name)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getLevelTitleTextColor());
        findViewById(R.id.fragment_content_frame).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getWheelBackgroundColor());
    }

    @Override
    public void onLevelSelected(int position, Level level) {
        // Kept because the section request and the SeatInfo built in onSeatSelected both read the
        // level's id and name.
        mLevel = level;

        // False means a fresh selection, so no saved seat is reapplied to the wheels.
        getSectionSeatRow(false);

    }

    @Override
    public void onSeatSelected(SectionNew sectionNew, RowNew rowNew, SeatNew seatNew) {
        // Holds both display names and ids for level, section, row and seat, together with the
        // objects themselves.
        seatInfo = new SeatInfo(seatNew.getSeatId(), mLevel.getName(), sectionNew.getSectionName(), rowNew.getRowName(), seatNew.getSeatName(), null, null, null, null, mLevel, sectionNew, rowNew, seatNew, mLevel.getId(), sectionNew.getSectionId(), rowNew.getRowId());
        seatInfo.setVenueId((mStadium.getId()));

        // The regular path saves the seat before leaving, which onActivityResult later reads back.
        // The checkout path does not save it, and passes the counter and the flag instead.
        if (!mCheckout) {
            AppUtil.saveSeatInfo(this, seatInfo);

            Intent in = new Intent(this, CountersActivity.class);
            AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
            AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, seatInfo);
            // REGULAR_REQUEST_CODE sends the result to the branch that resyncs the selection.
            startActivityForResult(in, REGULAR_REQUEST_CODE);
        } else {
            Intent in = new Intent(this, CountersActivity.class);
            AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
            AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, seatInfo);
            AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
            in.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", mCheckout);
            startActivityForResult(in, CHECKOUT_REQUEST_CODE);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initActionBar() {
        actionBarSetupHelper.showBack();
        actionBarSetupHelper.setActionBarTransparent();
        setupActionBarButtonColorsIfTheyExist();
    }

    private void initScreen() {

        if (mStadium != null) {
            if(mStadium.getImageUrl() != null){
                MImageLoader.displayImage(this, mStadium.getImageUrl(), (ImageView)findViewById(R.id.event_image), R.drawable.event_stub);
            } else{
                MImageLoader.displayImage(this, null, (ImageView)findViewById(R.id.event_image), R.drawable.event_stub);
            }
            ((TextView)findViewById(R.id.stadium_name)).setText(mStadium.getName());
            if(mStadium.getEvent() != null){
                findViewById(R.id.event_name).setVisibility(View.VISIBLE);
                findViewById(R.id.date).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.event_name)).setText(mStadium.getEvent());
                ((TextView)findViewById(R.id.date)).setText(mStadium.getDate());
            }else{
                findViewById(R.id.event_name).setVisibility(View.GONE);
                findViewById(R.id.date).setVisibility(View.GONE);
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Checkout success with data republishes the seat in the extra store and forwards
        // CountersActivity's data to this activity's caller. Any other outcome returns
        // RESULT_CANCELED. Both branches finish.
        if (requestCode == CHECKOUT_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, seatInfo);
                setResult(RESULT_OK, data);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == REGULAR_REQUEST_CODE) {
            // A result code of 1 is passed unchanged to this activity's caller.
            if (resultCode == 1) {
                setResult(1);
                finish();
            } else {
                // Synchronize the current selection with the saved seat info
                SeatInfo seatInfo = AppUtil.getSavedSeatInfo(this);

                // The levels fragment exists only when there was more than one level, so this
                // lookup can return null.
                PickLevelFragment levelsFragment = (PickLevelFragment) getSupportFragmentManager().findFragmentByTag(TAG_LEVELS_FRAGMENT);
                if(levelsFragment != null){
                    levelsFragment.selectLevel(seatInfo.getLevel_id());
                }

                // This needs mLevel, levels and a saved seat to be present. Example: mLevel has id
                // 3 and the saved seat has level id 5, so mLevel becomes the level with id 5 and
                // its sections are loaded with reload true, which reapplies the saved section, row
                // and seat. If no level matches, mLevel keeps its old value.
                if (mLevel.getId() != seatInfo.getLevel_id()) {
                    for (Level level : levels) {
                        if (level.getId() == seatInfo.getLevel_id()) {
                            mLevel = level;
                            break;
                        }
                    }
                    getSectionSeatRow(true);
                } else {
                    // On the same level, the wheels are moved only when the saved section, row or
                    // seat id differs from the one picked on this screen. this.seatInfo is the
                    // field; seatInfo is the saved copy.
                    if(this.seatInfo != null &&
                            (this.seatInfo.getSection_id() != seatInfo.getSection_id()
                            || this.seatInfo.getRow_id() != seatInfo.getRow_id()
                            || this.seatInfo.getSeatId() != seatInfo.getSeatId())) {
                        PickSeatFragment seatFragment = (PickSeatFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEATS_FRAGMENT);

                        if (seatFragment != null) {
                            seatFragment.selectSectionRowAndSeat(seatInfo.getSection_id(), seatInfo.getRow_id(), seatInfo.getSeatId());
                        }
                    }
                }
            }
        }
    }

    private void getLevels() {
        // Each request adds a new progress fragment over the fragment frame; it is removed in both
        // success and failure.
        showProgressFragment();

        currentRequest = RestClient.getVenueApi(this).getLevels(String.valueOf(mStadium.getId()), AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken());

        currentCallback = new ActivityStateAwareRestCallback<LevelParent>(this) {
            @Override
            public void failure(String message, boolean publicMessage) {
                hideProgressFragment();

                // If offline items are cached for this venue, the offline main activity is
                // launched instead of showing an error. Otherwise OK retries the whole request and
                // Cancel closes the screen.
                if(AppetizeSession.getInstance(LevelActivity.this).isOfflineItemsAvailable(mStadium.getId())){
                    AppetizeSession.getInstance(LevelActivity.this).launchMainActivityOffline();
                    finish();
                }else {
                    AppUtil.showErrorDialog(message, LevelActivity.this, new AppUtil.DialogListener() {
                        @Override
                        public void onOkClick() {
                            getLevels();
                        }

                        @Override
                        public void onCancelClick() {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void success(LevelParent levelParent, Response response) {
                hideProgressFragment();

                levels = levelParent.getLevels();

                // A null list and an empty list both count as 0.
                int size = (levels != null && !levels.isEmpty()) ? levels.size() : 0;

                // More than one level shows the picker. Exactly one skips the picker and loads
                // seats directly. Zero shows an alert that closes the screen.
                if (size > 1) {
                    pickLevelFragment = PickLevelFragment.newInstance(levels, levelParent.getLevel_title());
                    pickLevelFragment.setOnLevelChosenListener(LevelActivity.this);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content_frame, pickLevelFragment, TAG_LEVELS_FRAGMENT).commit();
                }else if(size == 1){
                    Level level = levels.get(0);
                    onLevelSelected(0, level);
                }else{
                    AppUtil.showAlertWithOkButton("There are no levels for this venue!",
                            LevelActivity.this, new AppUtil.DialogOKListener() {
                                @Override
                                public void onOkClick() {
                                    finish();
                                }
                            });
                }
            }
        };

        currentRequest.enqueue(currentCallback);
    }

    /**
     * mPg is overwritten on each call, so hideProgressFragment can only remove the latest one.
     */
    private void showProgressFragment(){
        mPg = new ProgressFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content_frame, mPg).commit();
    }

    private void hideProgressFragment(){
        // The fragment is removed only while visible, but mPg is cleared either way.
        if(mPg != null && mPg.isVisible())
            getSupportFragmentManager().beginTransaction().remove(mPg).commit();
        mPg = null;
    }

    /**
     * reloadAdaptersFromSeatInfo is true only when onActivityResult changes the level, so the
     * saved seat is selected once the new sections arrive.
     */
    private void getSectionSeatRow(final boolean reloadAdaptersFromSeatInfo) {

        showProgressFragment();

        currentRequest = RestClient.getVenueApi(this).getSectionSeatRow(
                String.valueOf(mStadium.getId()), String.valueOf(mLevel.getId()), AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken());

        currentCallback = new ActivityStateAwareRestCallback<SectionSeatRowParent>(this) {
            @Override
            public void failure(String message, boolean publicMessage) {
                hideProgressFragment();

                if (AppetizeSession.getInstance(LevelActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {
                    Log.d("APPETIZE_SDK_LOG", "Get sections, row, seat failed");
                }

                if(AppetizeSession.getInstance(LevelActivity.this).isOfflineItemsAvailable(mStadium.getId())){
                    AppetizeSession.getInstance(LevelActivity.this).launchMainActivityOffline();
                    finish();
                }else {
                    AppUtil.showErrorDialog(message, LevelActivity.this, new AppUtil.DialogListener() {
                        @Override
                        public void onOkClick() {
                            // A retry keeps the same reload flag, so after a failed level change
                            // the saved seat is still reapplied.
                            getSectionSeatRow(reloadAdaptersFromSeatInfo);
                        }

                        @Override
                        public void onCancelClick() {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void success(SectionSeatRowParent sectionSeatRowParent, Response response) {

                hideProgressFragment();

                ArrayList<SectionNew> sections = sectionSeatRowParent.getSections();

                if (AppetizeSession.getInstance(LevelActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {
                    if (sections != null && sections.size() > 0) {
                        Log.d("APPETIZE_SDK_LOG", "Parsed " + sections.size() + " Sections");
                    } else {
                        Log.d("APPETIZE_SDK_LOG", "No Sections Parsed");
                    }
                }

                // With no sections, only a toast is shown and the current fragment stays in place.
                if (sections == null || sections.isEmpty()) {
                    Toast.makeText(LevelActivity.this, "There are no seats available for this level. ", Toast.LENGTH_LONG).show();
                    return;
                }

                // An existing seat fragment is reused, for example when the level changes after
                // returning from CountersActivity, so a new one is created only the first time.
                pickSeatFragment = (PickSeatFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEATS_FRAGMENT);

                if(pickSeatFragment == null) {
                    pickSeatFragment = PickSeatFragment.newInstance(sections, sectionSeatRowParent.getSection_title(), sectionSeatRowParent.getRow_title(), sectionSeatRowParent.getSeat_title());
                    pickSeatFragment.setOnSeatSelectedListener(LevelActivity.this);
                    // Computed the same way as in getLevels. With a single level no level picker
                    // was shown, so the seat picker replaces the frame without a back stack entry.
                    int size = (levels != null && !levels.isEmpty()) ? levels.size() : 0;
                    if(size == 1)//if we had only 1 level we should not allow back navigation to the level activity
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right).replace(R.id.fragment_content_frame, pickSeatFragment, TAG_SEATS_FRAGMENT).commit();
                    else
                        getSupportFragmentManager().beginTransaction().addToBackStack(null).setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right).replace(R.id.fragment_content_frame, pickSeatFragment, TAG_SEATS_FRAGMENT).commit();
                }

                // On reload, the new sections are pushed into the fragment before the saved
                // section, row and seat ids are selected.
                if (reloadAdaptersFromSeatInfo) {
                    SeatInfo seatInfo = AppUtil.getSavedSeatInfo(LevelActivity.this);

                    pickSeatFragment.setSections(sections);
                    pickSeatFragment.selectSectionRowAndSeat(seatInfo.getSection_id(), seatInfo.getRow_id(), seatInfo.getSeatId());
                }
            }
        };

        currentRequest.enqueue(currentCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A Retrofit Call can be executed only once, so a call cancelled in onStop is cloned and
        // re-enqueued with the same callback.
        if(currentRequest != null && currentRequest.isCanceled()){
            currentRequest = currentRequest.clone();
            currentRequest.enqueue(currentCallback);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels the tracked call while the activity is stopped; isCanceled then lets onStart
        // know to resend it.
        if(currentRequest != null && !currentRequest.isCanceled()){
            currentRequest.cancel();
        }

    }



}
