/*
 * Shows the keepsakes passed in its arguments as a grid of thumbnails, two per row. When one is
 * tapped it asks whether to pick or take a photo, then has the host KeepsakeActivity open the edit
 * fragment with that keepsake and mode. The list comes from the arguments on first creation and
 * from saved state after recreation. thumbMap and buttonMap link each keepsake to its ImageView
 * and back; populateViews rebuilds them, onPause drops them, and the asynchronous thumbnail
 * callbacks check for that. Edit results come back through onResult and are passed to the activity
 * as a pick result.
 */
package com.belravel.nba.mobile.keepsake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.WallpaperCache;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class KeepsakePickFragment extends YinzFragment  implements View.OnClickListener {
    private static final String TAG = KeepsakePickFragment.class.getSimpleName();

    public static final String ARG_KEEPSAKE_DATA = "Keepsake Pick Activity extra keepsake data";
    public static final String ARG_KEEPSAKE_SELECTED = "Keepsake Pick Activity extra selected keepsake";

    private ArrayList<Keepsake> keepsakes;
    private LinearLayout frame;
    /**
     * Keepsake does not override equals or hashCode, so keys match by identity. The keepsake
     * handed back by the image callback must be the same instance held in keepsakes.
     */
    private HashMap<Keepsake, ImageView> thumbMap = new HashMap<Keepsake, ImageView>();
    private HashMap<View, Keepsake> buttonMap = new HashMap<View, Keepsake>();
    private View rootView;

    /**
     * paused tells onResume to rebuild the views that onPause dropped; loading is reported by
     * isLoading.
     */
    private boolean resumed;
    private boolean paused;
    private boolean loading;

    private Keepsake selectedKeepsake;


    @Override
    protected int getLayoutId() {
        return R.layout.keepsake_pick_fragment;
    }



    public static KeepsakePickFragment newInstance(Bundle bundle) {
        // With a null bundle no arguments are set, so onCreate finds no keepsakes and
        // populateViews returns early.
        KeepsakePickFragment f = new KeepsakePickFragment();
        if (bundle != null)
            f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments. The list is read before super.onCreate.
        if (savedInstanceState != null) {
            keepsakes = (ArrayList<Keepsake>) savedInstanceState.getSerializable(KeepsakePickFragment.ARG_KEEPSAKE_DATA);
        } else {
            Bundle intentData = getArguments();

            if (intentData != null) {
                keepsakes = (ArrayList<Keepsake>) intentData.getSerializable(KeepsakePickFragment.ARG_KEEPSAKE_DATA);
            }
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null list is not saved, so after recreation the fragment falls back to nothing and
        // shows no rows.
        if (keepsakes != null) {
            outState.putSerializable(ARG_KEEPSAKE_DATA, keepsakes);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the root view so that populateViews can find the row container.
        rootView = inflater.inflate(R.layout.keepsake_pick_fragment, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        KeepsakeActivity actitvity = (KeepsakeActivity) getActivity();
        if (actitvity != null) {
            // The titlebar submit button is hidden while the user is picking.
            actitvity.showSubmitButton(false);
        }

        // Rebuilds only after a pause, because onPause discarded the maps and the frame. The first
        // resume does not call populateViews here.
        if (paused) {
            populateViews();
        }

        resumed = true;
        paused = false;

    }

    @Override
    public void onPause() {

        super.onPause();
        // Drops the maps and the frame so that late image callbacks see a null thumbMap and
        // return. System.gc is only a hint.
        thumbMap = null;
        buttonMap = null;
        frame = null;
        System.gc();

        resumed = false;
        paused = true;

    }

    @Override
    protected void populateViews() {
        // An empty list still clears the frame and simply adds no rows.
        if (keepsakes == null)
            return;

        thumbMap = new HashMap<Keepsake, ImageView>();
        buttonMap = new HashMap<View, Keepsake>();

        frame = (LinearLayout)rootView.findViewById(R.id.keepsake_pick_activity_frame);
        // Clearing first stops a second population from duplicating the rows.
        frame.removeAllViews();

        // Two keepsake thumbnails per row
        for (int i = 0; i < keepsakes.size(); i+=2) {

            View row = this.inflate.inflate(R.layout.keepsake_selection_row, null);
            frame.addView(row);

            Keepsake k = keepsakes.get(i);
            ImageView thumb = (ImageView)row.findViewById(R.id.keepsake_selection_row_thumb_left);
            thumbMap.put(k, thumb);
            thumb.setOnClickListener(this);
            buttonMap.put(thumb, k);

            if (i+1 < keepsakes.size()) {
                Keepsake k_right = keepsakes.get(i+1);
                ImageView thumb_right = (ImageView) row.findViewById(R.id.keepsake_selection_row_thumb_right);
                thumbMap.put(k_right, thumb_right);
                thumb_right.setOnClickListener(this);
                buttonMap.put(thumb_right, k_right);
            }
        }

        loadImages();
    }


    private void loadImages() {
        for (Keepsake k : keepsakes) {

            // Each keepsake is passed as the callback bundle and comes back cast, which is how the
            // callback finds its ImageView.
            ThumbnailCache.retreiveImage(handler, k.thumb_url, new ImageCache.ImageCacheListener() {
                @Override
                public void onImageRetreived(String url, Bitmap bitmap, Object bundle) {
                    final Keepsake k = (Keepsake)bundle;
                    // The callback can arrive after onPause has nulled the map, and then it is
                    // dropped. Resuming repopulates the views and requests the images again.
                    if (thumbMap == null) return;
                    final ImageView thumb = thumbMap.get(k);

                    // The bitmap is applied through postOnUiThread rather than directly, and only
                    // when it is non-null.
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (bitmap != null) {
                                format.formatImageView(thumb, bitmap);
                            }
                        }
                    });

                }
            }, k);
        }

        postHideSpinner();
    }

    public void refresh() {
        // loading is true only while this method runs. The spinner show is posted, and a hide is
        // posted twice: once inside loadImages and once here.
        loading = true;
        postShowSpinner();
        loadImages();
        postHideSpinner();
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onClick(View v) {
        // Views not in buttonMap are only logged.
        if (buttonMap.containsKey(v)) {

            selectedKeepsake = buttonMap.get(v);

            DLog.v("Keepsake", "Selected keepsake: " + selectedKeepsake.type.name());

            final Activity activity = getActivity();
            if (activity != null) {
                getUserPhoto(activity, selectedKeepsake);
            }

        } else {

            DLog.v("Keepsake", "View not in thumb map.  Thumb map size: " + thumbMap.size());
        }

    }

    /**
     * Shows a three-choice popup. The pick and take actions build the same arguments, which differ
     * only in the SelectMode name. Both ask the activity for the edit fragment, while Cancel does
     * nothing. The activity must be a KeepsakeActivity for the cast to succeed.
     */
    public static void getUserPhoto(Activity activity, final Keepsake selected_keepsake) {
        Popup.actionPopup(activity, "Choose an image", "Would you like to take a new picture or select one from your photo library?", new Runnable() {
            @Override
            public void run() {
                //Open the edit fragment in pick-photo mode
                Bundle edit_args = new Bundle();
                edit_args.putSerializable("Keepsake Edit Activity extra selected keepsake", selected_keepsake);
                Log.d(TAG, "Saving keepsake: + " + String.valueOf(selected_keepsake));
                edit_args.putString("Keepsake Edit Activity extra photo mode", KeepsakeEditFragment.SelectMode.PICK_PHOTO.name());
                ((KeepsakeActivity)activity).requestFragmentForResult(KeepsakeActivity.REQUEST_EDIT_KEEPSAKE, edit_args);
            }
        }, "Pick Image", new Runnable() {
            @Override
            public void run() {
                //Open the edit fragment in take-photo mode

                Bundle edit_args = new Bundle();
                edit_args.putSerializable("Keepsake Edit Activity extra selected keepsake", selected_keepsake);
                Log.d(TAG, "Saving keepsake: + " + String.valueOf(selected_keepsake));
                edit_args.putString("Keepsake Edit Activity extra photo mode", KeepsakeEditFragment.SelectMode.TAKE_PHOTO.name());
                ((KeepsakeActivity)activity).requestFragmentForResult(KeepsakeActivity.REQUEST_EDIT_KEEPSAKE, edit_args);

            }
        }, "Take image", new Runnable() {
            @Override
            public void run() {

            }
        }, "Cancel");
    }


    protected void onResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case KeepsakeActivity.REQUEST_EDIT_KEEPSAKE:

                //After edit completed, pass the result on to the activity as a pick result
                WallpaperCache.clearCache();

                KeepsakeActivity activity = (KeepsakeActivity)getActivity();
                if (activity != null) {
                    DLog.v("Keepsake", "found activity for PickFragment and calling onFragmentResult");
                    // The request code is rewritten to REQUEST_PICK_KEEPSAKE and resultCode and
                    // data are kept, so the activity routes this on to the result fragment.
                    activity.onFragmentResult(KeepsakeActivity.REQUEST_PICK_KEEPSAKE, resultCode, data);
                }
                break;
            // Any other request code is ignored.
            default:
                break;
        }
    }

    /**
     * Runs immediately, so it must be called on the UI thread, unlike the posting variants below.
     */
    private void showSpinner(){
        YinzMenuActivity yma = (YinzMenuActivity)getActivity();
        if (yma != null)
            yma.showSpinner();
    }

    private void hideSpinner(){
        YinzMenuActivity yma = (YinzMenuActivity)getActivity();
        if (yma != null)
            yma.hideSpinner();
    }

    private void postShowSpinner(){
        // The activity is captured when posting, so the Runnable uses it even if the fragment
        // detaches first. The null check covers the case where there was no activity at posting
        // time.
        final YinzMenuActivity activity = (YinzMenuActivity)getActivity();

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null)
                    activity.showSpinner();
            }
        });
    }

    private void postHideSpinner(){
        final YinzMenuActivity activity = (YinzMenuActivity)getActivity();

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null)
                    activity.hideSpinner();
            }
        });
    }

}
