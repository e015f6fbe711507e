/*
 * Shows a single tweet with its date, user, text and image, plus Reply and Retweet buttons.
 * onCreate copies the TweetData and hashtags from the launching intent, and populateViews and
 * populateTitlebar then read those fields. Each button opens a prefilled TweetComposer intent. A
 * RESULT_OK result is recorded as an analytics event and a loyalty action, as on the tweet list.
 */
package com.belravel.nba.mobile.twitter.tweet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.ImageCacheSetter;
import com.belravel.nba.mobileapp.R;

/**
 * This is the Tweet Activity for Presenting a Selected Tweet
 */
public class TweetActivity extends YinzMenuActivity implements View.OnClickListener
{
    /**
     * These extra keys are shared with TwitterActivity.openTweet, which supplies both.
     */
    public static final String EXTRA_TWEET = "Tweet activity extra tweet";
    public static final String EXTRA_HASHTAGS = "Tweet activity extra hashtags";

    private static final int TWEET_COMPOSER_REQUEST_CODE = 100;

	private TweetData tweet;
    private String hashtags;

	private Bitmap image;
    private View buttonReply;
    private View buttonRetweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so the fields are set before base setup runs.
        // Without EXTRA_TWEET, tweet stays null, and populateViews and populateTitlebar would
        // throw when they dereference it.
        Intent i = super.getIntent();
        if (i.hasExtra(EXTRA_TWEET))
            tweet = (TweetData) i.getSerializableExtra(EXTRA_TWEET);

        if (i.hasExtra(EXTRA_HASHTAGS))
            hashtags = i.getStringExtra(EXTRA_HASHTAGS);

		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void populateViews() {
		setContentView(R.layout.tweet_activity);
		View tweetDetailView = findViewById(R.id.tweet_detail_view);

		format.formatTextView(tweetDetailView, R.id.twitter_item_date, tweet.time);
		format.formatTextView(tweetDetailView, R.id.twitter_item_name, "@"+tweet.user);
		format.formatTextView(tweetDetailView, R.id.twitter_item_text, tweet.content);

        /*
         * Process the actual Image
         */
		ImageView iv = (ImageView)tweetDetailView.findViewById(R.id.social_item_thumb);
		// The image loads asynchronously: ImageCacheSetter(iv) is the listener for the result, and
		// iv is also passed as the tag.
		ThumbnailCache.retreiveImage(mainHandler, tweet.imageUrl, new ImageCacheSetter(iv), iv);

        /*
         * Setup the Reply Button
         */
        buttonReply = tweetDetailView.findViewById(R.id.button_reply);
        TextView btext = (TextView) buttonReply.findViewById(R.id.button_reply_text);
        btext.setText("REPLY");
        buttonReply.setOnClickListener(this);

        /*
         * Setup the Retweet Button
         */
        buttonRetweet = tweetDetailView.findViewById(R.id.button_retweet);
        btext = (TextView) buttonRetweet.findViewById(R.id.button_retweet_text);
        btext.setText("RETWEET");
        buttonRetweet.setOnClickListener(this);
	}

	@Override
	protected void populateTitlebar() {
		
		super.populateTitlebar();
		
		setTitle(tweet.user);
	}

    @Override
    public void onClick(View v)
    {
        if (v.equals(buttonReply))
        {
            // For user "nba" and hashtags "#Finals" the reply text is "@nba #Finals"; null
            // hashtags leave a trailing space after the handle.
            Intent intent = new TweetComposer.Builder(this)
                    .text('@' + tweet.user + " " + (hashtags == null ? "" : hashtags))
                    .createIntent();

            startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);
        }
        else if (v.equals(buttonRetweet))
        {
            // Retweet text quotes the whole tweet, for example "RT @nba <content> #Finals".
            Intent intent = new TweetComposer.Builder(this)
                    .text("RT @" + tweet.user + " " + tweet.content + " " + (hashtags == null ? "" : hashtags))
                    .createIntent();

            startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);
        }
        // Reached for every click, including after either composer launch.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handled the same way as on the tweet list: only RESULT_OK records the tweet event and
        // the loyalty action.
        if (requestCode == TWEET_COMPOSER_REQUEST_CODE)
        {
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
       return R.string.analytics_res_major_tweet;
    }
}
