/*
 * Carries out the four share actions of the Shareable interface for one screen, using the
 * ShareData set on it. Each action logs an analytics event under the fixed major and the current
 * minor. Each action also reads the social texts and link from the share data, and returns quietly
 * when there are none. Twitter is the only action started for a result, so the screen must forward
 * its onActivityResult here. There, a sent tweet logs a second event and reports two loyalty
 * actions.
 */
package com.belravel.nba.mobile.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.ShareData;
import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.social.twitter.Shareable;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shares an item (its social texts and link) from a screen by Facebook, Twitter, email or text
 * message, for the share popup; a tweet sent counts as a loyalty action.
 */
public class ShareLauncher implements Shareable {

    private static final int TWEET_COMPOSER_REQUEST_CODE = 101;

    private final YinzActivity activity;
    private final String analyticsMajor;
    /**
     * Not final: setAnalyticsMinor changes it, and each event uses the value current at the moment
     * it is logged.
     */
    private String analyticsMinor;
    private ShareData shareData;

    public ShareLauncher(YinzActivity activity, String analyticsMajor, String analyticsMinor) {
        this.activity = activity;
        this.analyticsMajor = analyticsMajor;
        this.analyticsMinor = analyticsMinor;
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    public void setAnalyticsMinor(String analyticsMinor) {
        this.analyticsMinor = analyticsMinor;
    }

    private SocialShareData social() {
        // Null when no share data is set or it has no social part; every share action stops on
        // null.
        return shareData == null ? null : shareData.getSocial();
    }

    private void registerEvent(int minorResource) {
        AnalyticsManager.registerEvent(analyticsMajor, analyticsMinor, activity.getString(minorResource));
    }

    @Override
    public void shareOnFacebook() {
        SocialShareData social = social();
        if (social == null)
            return;
        // With Config.CANNED set, the method only shows a confirmation popup and returns, before
        // any event is logged.
        if (Config.CANNED) {
            Popup.popup(activity, "Posted to Facebook", "Thanks for sharing on Facebook!");
            return;
        }
        // The event is logged before the canShow check, so it counts even when no dialog can be
        // shown.
        registerEvent(R.string.analytics_event_minor_facebook_submit);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // When the share data has no image URL, the default image string resource is used.
            String image = shareData.getImageUrl() != null ? shareData.getImageUrl()
                    : activity.getString(R.string.facebook_url_default_image);
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(shareData.getHeadline())
                    .setContentDescription(social.facebook)
                    .setImageUrl(Uri.parse(image))
                    .setContentUrl(Uri.parse(social.url))
                    .build();
            activity.shareDialog.show(content);
        }
    }

    @Override
    public void shareOnTwitter() {
        SocialShareData social = social();
        if (social == null)
            return;
        // Logged when the composer opens; a tweet that is actually sent logs the same event again
        // in onActivityResult.
        registerEvent(R.string.analytics_event_minor_tweet_submit);
        TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(social.twitter);
        try {
            builder.url(new URL(social.url));
        } catch (MalformedURLException mue) {
            // the tweet is sent with its text only
        }
        // The request code lets onActivityResult tell the composer's result apart from other
        // results.
        activity.startActivityForResult(builder.createIntent(), TWEET_COMPOSER_REQUEST_CODE);
    }

    @Override
    public void shareInEmail() {
        SocialShareData social = social();
        if (social == null)
            return;
        registerEvent(R.string.analytics_event_minor_email_share);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareData.getHeadline());
        // The body is the share text, then a space, then the link.
        emailIntent.putExtra(Intent.EXTRA_TEXT, social.text + " " + social.url);
        activity.startActivity(Intent.createChooser(emailIntent, "Send email via"));
    }

    @Override
    public void shareInTextMessage() {
        SocialShareData social = social();
        if (social == null)
            return;
        registerEvent(R.string.analytics_event_minor_sms_share);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("address", "");
        sendIntent.putExtra("sms_body", social.text + " " + social.url);
        sendIntent.setType("vnd.android-dir/mms-sms");
        activity.startActivity(sendIntent);
    }

    /** To be called from the screen's onActivityResult: a tweet sent counts for loyalty. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for the composer's request code counts; a cancelled composer reports
        // nothing.
        if (requestCode == TWEET_COMPOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            registerEvent(R.string.analytics_event_minor_tweet_submit);
            // A sent tweet reports both a TWEET and a SHARE_CONTENT action.
            LoyaltyManager.reportAction(activity, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.TWEET));
            LoyaltyManager.reportAction(activity, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.SHARE_CONTENT));
        }
    }
}
