/*
 * Lists tweets parsed from a loaded XML node and lets the user open one or compose a new tweet.
 * loadWithNode builds TwitterData, and populate wraps each Tweet in a TwitterRow for the list
 * adapter. A click on a row hands the tweet and the data's hashtags to TweetActivity through
 * openTweet. The titlebar compose button opens a TweetComposer intent; when that returns
 * RESULT_OK, onActivityResult records an analytics event and a loyalty action.
 */
package com.belravel.nba.mobile.twitter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.twitter.data.Tweet;
import com.belravel.nba.mobile.twitter.data.TwitterData;
import com.belravel.nba.mobile.twitter.list.TwitterAdapter;
import com.belravel.nba.mobile.twitter.list.TwitterRow;
import com.belravel.nba.mobile.twitter.tweet.TweetActivity;
import com.belravel.nba.mobile.twitter.tweet.TweetData;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * Activity for Presenting the Tweet List
 *
 */
public class TwitterActivity extends ListLoadingActivity<TwitterRow> implements View.OnClickListener
{

    /**
     * Tags the composer launch so onActivityResult can tell its result apart from others.
     */
    private static final int TWEET_COMPOSER_REQUEST_CODE = 100;

    private TwitterData data;

    private View tweetButton;

    @Override
    protected void loadWithNode(Node n) {
        data = new TwitterData(n);
    }

    @Override
    protected void populate() {
        ArrayList<TwitterRow> rows = new ArrayList<>();

        for (Tweet tweet : data) {
            rows.add(new TwitterRow(tweet));
        }
        listAdapter.setItems(rows);
        // invalidateViews redraws the rows already on screen with the new items.
        list.invalidateViews();

    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        setTitle("Twitter");

        tweetButton = titlebar.setRightIconButton(R.drawable.icon_compose, this);
        tweetButton.findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_compose_tweet));
    }

    @Override
    protected ArrayListAdapter<TwitterRow> getAdapter()
    {
        return new TwitterAdapter(this, mainHandler);
    }

    @Override
    protected boolean usesRefreshButton() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int index, long id) {
        // Hashtags fall back to "" while data is not yet loaded.
        TwitterActivity.openTweet(this, listAdapter.itemAtIndex(index).tweet, data == null ? "" : data.hashtags);
    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(tweetButton))
        {
            // The composer is prefilled with the feed's hashtags, or left empty before data is
            // loaded.
            Intent intent = new TweetComposer.Builder(this)
                    .text((data == null ? "" : data.hashtags))
                    .createIntent();

            startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);

        }
        // The base handler still runs for every click, including the compose button.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == TWEET_COMPOSER_REQUEST_CODE)
        {
            // Any result other than RESULT_OK, such as a cancelled composer, records nothing.
            if (resultCode == RESULT_OK)
            {
                // Log tweet submit
                AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), getResources().getString(R.string.analytics_event_minor_tweet_submit));

                // Log this for loyalty points.
                LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.TWEET));
            }
        }

    }

    @Override
    protected int getAnalyticsMajorResource()
    {
        return R.string.analytics_res_major_twitter;
    }

    @Override
    protected int getCannedLoadingId()
    {
        return R.raw.twitter;
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_TWITTER;
    }


    /**
     * Builds the intent TweetActivity expects: the tweet wrapped in a TweetData under EXTRA_TWEET,
     * and hashtags under EXTRA_HASHTAGS with null replaced by "". Because it is static, it needs
     * only a Context, not a TwitterActivity.
     */
    public static void openTweet(Context context, Tweet tweet, String hashtags)
    {
        Intent intent = new Intent(context, TweetActivity.class);
        intent.putExtra(TweetActivity.EXTRA_TWEET, new TweetData(tweet));
        intent.putExtra(TweetActivity.EXTRA_HASHTAGS, hashtags == null ? "" : hashtags);
        context.startActivity(intent);
    }

}
