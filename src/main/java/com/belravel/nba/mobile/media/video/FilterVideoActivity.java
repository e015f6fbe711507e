package com.belravel.nba.mobile.media.video;

import android.os.Bundle;
import android.text.TextUtils;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.media.filter.FilterMediaDisplayFragment;
import com.belravel.nba.mobileapp.R;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The tagged video list: the filter media fragment searching the media tagged with the link's
 * preset bucket, under the link's title.
 */
public class FilterVideoActivity extends YinzMenuActivity implements FilterMediaDisplayFragment.VideoDisplayInterface
{
    public static final String EXTRA_PRESET_BUCKET = "Filter video activity extra preset bucket";
    /**
     * Used both as the screen title and as the title handed to the fragment with the search.
     */
    public static final String EXTRA_TITLE = "Filter video activity extra title";
    /** The filter (query parameter) the preset bucket is searched by. */
    private static final String FILTER_PRESET_BUCKET = "presetBucket";

    private FilterMediaDisplayFragment fragment;

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // "VIDEO" is shown when the extra is missing or empty.
        setTitle(TextUtils.isEmpty(title) ? "VIDEO" : title);
    }

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.filter_video_activity);
        fragment = FilterMediaDisplayFragment.getInstance();
        // commitNow attaches the fragment synchronously, so it exists by the time onPostCreate
        // calls onRefresh.
        getSupportFragmentManager().beginTransaction().replace(R.id.filter_video_fragment, fragment).commitNow();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // the fragment's views exist once the screen has started
        onRefresh();
    }

    /** Searches the link's preset bucket (the whole display of this screen). */
    @Override
    public void onRefresh()
    {
        String bucket = getIntent().getStringExtra(EXTRA_PRESET_BUCKET);
        // Without a bucket nothing is searched. The fragment is null until populateViews has run.
        if (TextUtils.isEmpty(bucket) || fragment == null)
            return;
        // The search has a single filter with a single value: {"presetBucket": [bucket]}.
        HashMap<String, LinkedList<String>> filter = new HashMap<>();
        LinkedList<String> values = new LinkedList<>();
        values.add(bucket);
        filter.put(FILTER_PRESET_BUCKET, values);
        fragment.setData(filter, getIntent().getStringExtra(EXTRA_TITLE));
    }

    @Override
    public String getQueryParamForName(String name)
    {
        // Filter names are used unchanged as query parameter names, so "presetBucket" is sent as
        // is.
        return name;
    }
}
