/*
 * Hosts the keepsake flow as three fragments (result, pick and edit), swapped in one frame and
 * kept on the back stack under their tags. Fragments call requestFragmentForResult to open pick or
 * edit, and report back through onFragmentResult. That method selects the fragment to return to
 * and then forwards the result to that fragment's onResult. single_keepsake decides whether an
 * edit result goes straight to the result fragment or back to pick. The activity also owns a
 * titlebar submit button that fragments show or hide, and static helpers that build media file
 * paths on external storage.
 */
package com.belravel.nba.mobile.keepsake;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.ImageCache;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.File;

public class KeepsakeActivity extends YinzMenuActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = KeepsakeActivity.class.getSimpleName();

    public static final String EXTRA_TITLE = "Keepsake Activity title";
    public static final int REQUEST_PICK_KEEPSAKE = 1;
    public static final int REQUEST_EDIT_KEEPSAKE = 2;

    private static final String RESULT_FRAG_TAG = "RESULT_FRAG_TAG";
    private static final String EDIT_FRAG_TAG = "EDIT_FRAG_TAG";
    private static final String PICK_FRAG_TAG = "PICK_FRAG_TAG";

    private String title;

    private KeepsakeResultFragment resultFragment;
    private KeepsakeEditFragment editFragment;
    private KeepsakePickFragment pickFragment;
    private boolean single_keepsake;

    private static final String BUNDLE_CURRENT_FRAGMENT = "BUNDLE_CURRENT_FRAGMENT";
    private static final String BUNDLE_KEEPSAKE_STATE = "BUNDLE_KEEPSAKE_STATE";

    private View submitButton;

    public final static int TWEET_COMPOSER_REQUEST_CODE = 100;

    public static final int RESULT_MEMORY_ERROR = 0x00000123;
    public static final int RESULT_WRITE_ERROR = 0x00000124;

    /**
     * Tracks the fragment selected last. It is written by selectFragment and by the request and
     * result routers, saved in onSaveInstanceState and restored in onCreate.
     */
    private FragmentType currentFragType;

    public enum FragmentType {
        RESULT, EDIT, PICK;
    }

    /**
     * The trailing numbers are each constant's ordinal.
     */
    public enum State {
        NEED_PREVIEW, //0
        S0_NEED_PHOTO,  //1
        S1_EDIT,  //2
        S2_SUBMITTING,  //3
        S3_WAIT_SAVE,  //4
        S4_SAVING,  //5
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // On a fresh start the image cache is cleared and the result fragment is shown. On
        // recreation the fragment manager restores the fragments and back stack itself, so only
        // the type is read back.
        if (savedInstanceState == null) {
            ImageCache.clearCache();
            currentFragType = FragmentType.RESULT;
            selectFragment(currentFragType, null);
        } else {
            currentFragType = (FragmentType)savedInstanceState.getSerializable(BUNDLE_CURRENT_FRAGMENT);
        }

        // A title from the extra is only stored in the field; setTitle is called only with the
        // resource title.
        if(getIntent().hasExtra(EXTRA_TITLE)){
            this.title = getIntent().getStringExtra(EXTRA_TITLE);
        }else{
            this.title = getResources().getString(R.string.keepsake_titlebar_title);
            if (this.title != null) {
                this.setTitle(this.title);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_CURRENT_FRAGMENT, currentFragType);
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.keepsake_activity);
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        // The button starts hidden and is toggled through showSubmitButton; the pick fragment
        // hides it on resume.
        submitButton =  titlebar.setRightIconButton(R.drawable.icon_check, R.layout.button_icon_titlebar,
                R.id.view_button_titlebar_icon, null, Config.RESOURCE_VERSION);
        submitButton.findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_submit));
        submitButton.setVisibility(View.GONE);
    }


    /**
     * Does nothing when overrideLeague is null. Otherwise it adds the league to the fragment's
     * existing arguments, or to a new Bundle if there are none. It is called before the
     * transaction adds the fragment.
     */
    private void addLeagueToFragmentArgs(YinzFragment f){
        if (overrideLeague != null) {
            Bundle inArg = f.getArguments() == null ? new Bundle() : f.getArguments();
            inArg.putString("loading fragment league param", overrideLeague);
            f.setArguments(inArg);
        }
    }

    //Fragment Handling

    private void selectFragment(FragmentType f, Bundle bundle) {

        // Re-reads all three fragments by tag so the fields point at instances the fragment
        // manager already holds, including after recreation. For RESULT and PICK, an existing
        // instance is reached by popping the back stack, and the method returns without committing
        // the transaction. A new instance replaces the frame and pushes a back-stack entry named
        // with its tag.
        currentFragType = f;
        resultFragment = (KeepsakeResultFragment)getFragmentManager().findFragmentByTag(RESULT_FRAG_TAG);
        editFragment = (KeepsakeEditFragment)getFragmentManager().findFragmentByTag(EDIT_FRAG_TAG);
        pickFragment = (KeepsakePickFragment)getFragmentManager().findFragmentByTag(PICK_FRAG_TAG);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        String backStr = "";

        Log.d(TAG, "Selecting fragment type: " + currentFragType );

        switch (f) {
            case RESULT:
                // A plain popBackStack removes only the top entry. For example, with the stack
                // RESULT, EDIT, the pop uncovers the result fragment. The field already holds the
                // found instance, so a caller can call onResult on it right away.
                if (resultFragment == null) {
                    resultFragment = KeepsakeResultFragment.newInstance();
                    addLeagueToFragmentArgs(resultFragment);

                    transaction.replace(R.id.keepsake_activity_frame, resultFragment, RESULT_FRAG_TAG);
                    backStr = RESULT_FRAG_TAG;
                    Log.d(TAG, "Adding Fragment to back stack: " + backStr);
                } else {
                    Log.d(TAG, "Found frag already on back stack and popping to: " + RESULT_FRAG_TAG);
                    getFragmentManager().popBackStack();
                    // Only logs the back-stack count a second later, after the asynchronous pop
                    // has run.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Back stack count after popping: " + getFragmentManager().getBackStackEntryCount());
                        }
                    }, 1000);

                    return;

                }

                break;
            case PICK:
                if (pickFragment == null) {
                    Log.d(TAG, "Pick was null: " + PICK_FRAG_TAG);
                    pickFragment = KeepsakePickFragment.newInstance(bundle);
                    addLeagueToFragmentArgs(pickFragment);
                    transaction.replace(R.id.keepsake_activity_frame, pickFragment, PICK_FRAG_TAG);
                    backStr = PICK_FRAG_TAG;
                    Log.d(TAG, "Adding Fragment to back stack: " + backStr);
                } else {
                    Log.d(TAG, "Found frag already on back stack and popping to: " + PICK_FRAG_TAG);
                    // Flag 0 pops every entry above the one named PICK_FRAG_TAG but keeps that
                    // entry. For example, RESULT, PICK, EDIT becomes RESULT, PICK.
                    getFragmentManager().popBackStack(PICK_FRAG_TAG, 0);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Back stack count after popping: " + getFragmentManager().getBackStackEntryCount());
                        }
                    }, 1000);
                    return;
                }
                break;
            case EDIT:

                // An existing edit fragment is reused, and the new bundle is ignored because it
                // only reaches newInstance. A fresh back-stack entry is still pushed.
                if (editFragment == null) {
                    Log.d(TAG, "Added a new KeepsakeEditFragment.");
                    Thread.dumpStack();
                    editFragment = KeepsakeEditFragment.newInstance(bundle);
                    addLeagueToFragmentArgs(editFragment);

                }

                transaction.replace(R.id.keepsake_activity_frame, editFragment, EDIT_FRAG_TAG);
                backStr = EDIT_FRAG_TAG;
                Log.d(TAG, "Adding Fragment to back stack: " + backStr);
                break;
        }


        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The entry is named with the fragment's tag, which is what popBackStack(PICK_FRAG_TAG, 0)
        // looks up. commit is asynchronous, so the new fragment is not attached when this method
        // returns.
        transaction.addToBackStack(backStr);
        transaction.commit();
    }

    public void showSubmitButton(boolean show) {
        // submitButton is null until populateTitlebar has run, so earlier calls are ignored.
        if (submitButton != null) {
            submitButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public View getSubmitButton() {
        return submitButton;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "CALLING ON DESTROY IN RESULT ACTIVITY");
    }

    public void requestFragmentForResult(int fragment, Bundle args) {
        // Request codes other than pick and edit are ignored.
        switch (fragment) {
            case REQUEST_PICK_KEEPSAKE:
                currentFragType = FragmentType.PICK;
                selectFragment(currentFragType, args);
                break;
            case REQUEST_EDIT_KEEPSAKE:
                currentFragType = FragmentType.EDIT;
                selectFragment(currentFragType, args);
                break;
        }
    }

    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Calling on Fragment result: " + currentFragType);

        // In multi-keepsake mode an edit result takes two hops. It goes to the pick fragment,
        // whose onResult calls back here with REQUEST_PICK_KEEPSAKE, and then goes on to the
        // result fragment.
        switch (requestCode) {
            //Got this from pick fragment, go back to the result fragment
            case REQUEST_PICK_KEEPSAKE:
                currentFragType = FragmentType.RESULT;
                // Selecting the result fragment first sets resultFragment, found by tag or newly
                // created, before onResult is called on it.
                selectFragment(currentFragType, null);
                resultFragment.onResult(requestCode, resultCode, data);
                break;
            case REQUEST_EDIT_KEEPSAKE:
                // single_keepsake is false unless setSingleKeepsake(true) was called.
                if (single_keepsake) {
                    currentFragType = FragmentType.RESULT;
                    selectFragment(currentFragType, null);
                    resultFragment.onResult(requestCode, resultCode, data);
                    break;
                } else {
                    Log.d(TAG, "Calling PickFragment onResult for request code: " + requestCode+ " resultCOde: " + resultCode);
                    currentFragType = FragmentType.PICK;
                    selectFragment(currentFragType, null);
                    pickFragment.onResult(requestCode, resultCode, data);
                }
                break;
            case TWEET_COMPOSER_REQUEST_CODE:
                // This does not switch fragments; the result fragment is looked up by its tag.
                resultFragment = (KeepsakeResultFragment)getFragmentManager().findFragmentByTag(RESULT_FRAG_TAG);
                if (resultFragment != null) {
                    resultFragment.onResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    public static Uri getOutputMediaFileUri(Context context, String filename) {
        File file = getOutputMediaFile(context, filename);
        // Returns a file: URI, or null when the media directory could not be created.
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Returns null when the media directory cannot be created; getOutputMediaFileUri then returns
     * null. The file itself is not created here.
     */
    public static File getOutputMediaFile(Context context, String filename){
        // The directory name comes from the media_directory_name string resource under the
        // external storage root.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                context.getResources().getString(R.string.media_directory_name));

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        return new File(mediaStorageDir, filename);
    }

    /**
     * Chooses where onFragmentResult sends edit results: to the result fragment when true, back to
     * the pick fragment when false.
     */
    public void setSingleKeepsake(boolean single_keepsake) {
        this.single_keepsake = single_keepsake;
    }

    @Override
    public int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_keepsake;
    }
}
