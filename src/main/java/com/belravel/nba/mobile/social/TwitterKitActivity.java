/*
 * Shows the tweets of one feed in a list. populateViews reads the serialized TwitterKitData from
 * the intent, takes its default item and builds a Twitter Kit timeline for it. A search item uses
 * its query as the search text, and a collection item uses it as the collection id. The list gets
 * a timeline adapter in the light style with actions.
 */
package com.belravel.nba.mobile.social;

import android.widget.ListView;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.social.hub.TwitterKitData;
import com.belravel.nba.mobileapp.R;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.CollectionTimeline;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

/**
 * The tweets of a Twitter Kit feed (the default item of the data in the intent: a search or a
 * collection).
 */
public class TwitterKitActivity extends YinzMenuActivity
{
    public static final String EXTRA_DATA = "twitter kit data extra data";

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        setTitle("TWITTER");
    }

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.live_list_activity);
        TwitterKitData data = (TwitterKitData) getIntent().getSerializableExtra(EXTRA_DATA);
        TwitterKitData.Item item = data == null ? null : data.getDefault();
        // With no data, no default item or no type, the layout is shown with an empty list.
        if (item == null || item.type == null)
            return;
        Timeline<Tweet> timeline = null;
        switch (item.type)
        {
            case SEARCH:
                timeline = new SearchTimeline.Builder().query(item.getQuery()).build();
                break;
            case COLLECTION:
                // For a collection, the query must be a decimal number, because Long.valueOf
                // throws NumberFormatException otherwise.
                timeline = new CollectionTimeline.Builder().id(Long.valueOf(item.getQuery())).build();
                break;
            default:
                break;
        }
        // Item types other than SEARCH and COLLECTION leave the timeline null, so no adapter is
        // set.
        if (timeline != null)
            ((ListView) findViewById(R.id.live_list)).setAdapter(new TweetTimelineListAdapter.Builder(this)
                    .setTimeline(timeline)
                    .setViewStyle(com.twitter.sdk.android.R.style.tw__TweetLightWithActionsStyle)
                    .build());
    }
}
