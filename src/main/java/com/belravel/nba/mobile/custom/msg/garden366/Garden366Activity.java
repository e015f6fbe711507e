/*
 * Shows a scrolling list of day-by-day events loaded from an XML node, with thumbnails fetched in
 * the background. The loading base class calls loadWithNode to build a Garden366Data list.
 * populate then hands that list to the Garden366Adapter and scrolls to a row worked out from the
 * feed's current day. The adapter starts thumbnail downloads with this activity as listener, and
 * onImageRetreived finds the matching row by its day-of-year tag and swaps the image in. The
 * shared ThumbnailCache is emptied on create and on destroy, so thumbnails do not carry over from
 * one visit to the next.
 */
package com.belravel.nba.mobile.custom.msg.garden366;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * Activity for displaying historic events, one per day of the year
 */

public class Garden366Activity extends ListLoadingActivity<Garden366Day> implements ImageCache.ImageCacheListener {

    /**
     * Intent extra keys read in onCreate; Garden366Resolver fills both when it builds the intent.
     */
    public final static String EXTRA_TITLE = "Garden366 activity title";
    private String title;
    public final static String EXTRA_ANALYTICS_MAJOR_RES = "Garden366 activity analytics res major";
    private String analyticsMajorRes;
    private Garden366Data data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate, so title and analyticsMajorRes are already
        // set when any base-class setup runs.
        Intent i = getIntent();
        title = i.getStringExtra(EXTRA_TITLE);
        analyticsMajorRes = i.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);

        // Emptying the cache first means rows bound on this visit never show a thumbnail left over
        // from an earlier one.
        ThumbnailCache.clearCache();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        ThumbnailCache.clearCache();
        super.onDestroy();
    }

    /**
     * Loads the subclass' data.
     */
    @Override
    protected void loadWithNode(Node node) {
        // data is replaced on every load, and populate reads it, so populate must run after
        // loadWithNode.
        data = new Garden366Data(node);
    }

    @Override
    protected void populate() {
        listAdapter.setItems(data);
        list.invalidateViews();

        // Scrolls to position 366 minus the current day. For currentDayOfYear 40 that is position
        // 326, and the default of 1 gives 365.
        list.setSelection(366 - data.currentDayOfYear);
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        // Returning to the activity does not reload the list.
        return false;
    }
    /**
     * Return an ArrayListAdapter<T> of type T where T is your data type.
     */
    @Override
    protected ArrayListAdapter<Garden366Day> getAdapter() {
        // The adapter starts with an empty list that populate fills. mainHandler delivers cache
        // results, and this activity receives them as listener.
        return new Garden366Adapter(this, new ArrayList<Garden366Day>(), mainHandler, this);
    }

    /**
     * Enter titlebar text
     */
    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        setTitle(title);
    }

    /**
     * Handle a list item click
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onImageRetreived(final String url, final Bitmap image, final Object tag) {
        // The adapter passes the Garden366Day itself as the tag, so other tags are ignored.
        if (tag instanceof Garden366Day) {
            Garden366Day day = (Garden366Day) tag;

            // Rows are tagged with dayOfYear on each bind. A null view means no visible row shows
            // this day any more, so the image is dropped; it stays cached for the next bind.
            View view = list.findViewWithTag(day.dayOfYear);

            if (view != null && image != null) {
                format.formatImageView(view, R.id.g366_item_image, image);
                format.setViewVisibility(view, R.id.g366_item_image, View.VISIBLE);
            }
        }
    }

    /**
     * Returns an intent to use for the webview activity.
     */
    protected Intent getIntentForWebActivity() {
        return new Intent(this, WebActivity.class);
    }

    @Override
    public String getAnalyticsMajorString() {
        return analyticsMajorRes;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_HISTORIC_EVENTS;
    }

    /**
     * Extra keys for a WebActivity intent. The intent itself comes from getIntentForWebActivity.
     */
    protected String getIntentExtraResourceMajorKeyForWebActivity() {
        return "Web activity extra analytics major res";
    }

    protected String getIntentExtraResourceMinorKeyForWebActivity() {
        return "Web activity extra analytics minor res";
    }
    /**
     * Pass as the title resource string to WebActivity's intent extra.  See WebActivity for more info.
     */
    protected String getIntentExtraTitleKeyForWebActivity() {
        return "Web activity extra title";
    }

    /**
     * Pass as the URL string to WebActivity's intent extra.  See WebActivity for more info.
     */
    protected String getIntentExtraUrlKeyForWebActivity() {
        return "Web activity extra url";
    }

}
