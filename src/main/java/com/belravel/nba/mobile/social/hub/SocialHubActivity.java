/*
 * Screen titled "TWITTER" that hosts a SocialHubFragment and adds a compose button to the title
 * bar. The compose button opens the tweet composer prefilled with the loaded hashtag text.
 * populateViews inflates the layout and finds the fragment, which refresh, onClick and
 * childIsLoading then use. The refresh button asks the fragment to reload, and the LoadListener
 * callbacks show or hide the spinner. The refreshing flag suppresses the spinner during a user
 * refresh. A composer result of RESULT_OK is reported to analytics and to LoyaltyManager.
 */
package com.belravel.nba.mobile.social.hub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.fragment.support.SupportLoadingFragment;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobileapp.R;

public class SocialHubActivity extends LoadingActivity implements View.OnClickListener, SupportLoadingFragment.LoadListener  {

	/**
	 * Matched in onActivityResult to tell composer results apart from any other result.
	 */
	private static final int TWEET_COMPOSER_REQUEST_CODE = 100;

    private SocialHubFragment hubFragment;

	private View composeButton;
	
	/**
	 * Set by refresh() and cleared in onLoadComplete; while it is true, onLoadBegin shows no
	 * spinner.
	 */
	private boolean refreshing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		setTitle("TWITTER");
		// Kept so onClick can recognise this button by equality.
		composeButton = titlebar.setAdditionalRightIconButton(this, R.drawable.icon_compose, this, 1);
		composeButton.findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_compose_tweet));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void populateViews() {
		
        setContentView(R.layout.social_hub_activity);
        // Looked up in the layout just inflated; onClick returns early if it is null.
        hubFragment = (SocialHubFragment) getFragmentManager().findFragmentById(R.id.social_hub_fragment);

	}

	@Override
	protected boolean shouldRefreshOnResume() {
		// Nothing reloads on resume; new data comes through loadRequired and the refresh button.
		return false;
	}

	@Override
	public void onClick(View view) {
		// refreshButton is provided by the base class when usesRefreshButton returns true.
		if (view.equals(refreshButton)) {
			refresh(true);
		}
		else if (view.equals(composeButton)) {
			if (hubFragment == null)
				return;

            SocialHubData socialData = hubFragment.getSocialData();

			// Before the first load socialData is null, so the composer opens with empty text.
			Intent intent = new TweetComposer.Builder(this)
					.text(socialData == null ? "" : socialData.hashtag_append_string)
					.createIntent();
			startActivityForResult(intent,TWEET_COMPOSER_REQUEST_CODE);
		}
		
		// The base handler runs for every click, including the two handled above.
		super.onClick(view);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled composer or any other request code is ignored.
        if (requestCode == TWEET_COMPOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            AnalyticsManager.registerEvent(getAnalyticsMajorString(),
                    getAnalyticsMinorString(), 
                    getResources().getString(R.string.analytics_event_minor_tweet_submit));
            
            LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.TWEET));
        }
    }
	

	
	@Override
	protected boolean usesRefreshButton() {
		return true;
	}

	@Override
	protected void refresh(boolean forceRefresh) {
		// A load already in progress makes this a no-op, so repeated taps don't stack requests.
		if (hubFragment.isLoading()) return;
		refreshing = true;
		super.animateRefreshButton();
		hubFragment.dispatchLoadersRefresh(true);
	}

	@Override
	public void onLoadBegin() {
		// During a user refresh the animated button already shows progress, so the full spinner is
		// shown only for other loads.
		if (!refreshing)
			super.postShowSpinner();
		
	}
	
	@Override
	public void onLoadComplete() {
		super.postHideSpinner();
		// Reset after hiding the spinner so the next load that is not a refresh shows the spinner
		// again.
		refreshing = false;
	}

	@Override
	public boolean childIsLoading() {
		return hubFragment.isLoading();
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_MEDIA_LONG;
	}

	@Override
	protected boolean loadRequired() {
		return true; // always reload data in this activity
	}

	@Override
	protected void loadWithNode(Node n) {

	}
}
