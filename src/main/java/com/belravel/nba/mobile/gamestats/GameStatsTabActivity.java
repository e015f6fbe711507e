/*
 * Shows one game's stats as tabs built from loaded data. The launching intent supplies the game id
 * and an optional preferred tab type. loadWithNode parses the loaded node into BoxScoreData, and
 * populate then turns each button of its "GT_BOX" resource into a Tab whose type string maps to a
 * Type constant, so populate needs data already set. The pager adapter builds one fragment per
 * Tab; on tablets the first button's fragment goes in a fixed left frame, shifting pager indices
 * down by one. Creation, back, configuration and activity-result events also reach the application
 * when it implements YinzLifecycleCallbacks.
 */
package com.belravel.nba.mobile.gamestats;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;

import com.belravel.common.android.fragment.LoadingSupportFragment;
import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.analytics.events.AnalyticsEventGameDetail;
import com.belravel.nba.mobile.application.YinzLifecycleCallbacks;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.drive.DriveFragment;
import com.belravel.nba.mobile.gamestats.fragment.BoxScoreFragmentFactory;
import com.belravel.nba.mobile.gamestats.fragment.BoxScoreTabFragment;
import com.belravel.nba.mobile.gamestats.fragment.InjuriesFragmentFactory;
import com.belravel.nba.mobile.gamestats.fragment.NewsFragment;
import com.belravel.nba.mobile.gamestats.fragment.OverviewFragmentFactory;
import com.belravel.nba.mobile.gamestats.fragment.PlayByPlayFragmentFactory;
import com.belravel.nba.mobile.gamestats.fragment.ShotTrackerFragment;
import com.belravel.nba.mobile.gamestats.fragment.TeamsFragmentFactory;
import com.belravel.nba.mobile.gamestats.icetracker.IceTrackerFragment;
import com.belravel.nba.mobile.gamestats.plays.MLSPlayByPlayFragment;
import com.belravel.nba.mobile.gamestats.plays.TabletPlayByPlayFragment;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.TabSegmentedLoadingActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A TabSegmentedLoadingActivity for displaying game stats
 * 
 */
public class GameStatsTabActivity extends TabSegmentedLoadingActivity  implements View.OnClickListener {

	public static final String EXTRA_GAME_ID  = "Game stats tab activity extra game id";
	public static final String EXTRA_SELECTED_TYPE = "Game stats tab activity extra selected type";

    private static final String BUNDLE_SELECTED_TYPE = "BUNDLE_SELECTED_TYPE";

	protected String gameId;
	/**
	 * Stays 0, which is Type.OVERVIEW, when the intent has no selected-type extra, because
	 * getIntExtra falls back to 0.
	 */
	private int selectedType;		// This will be one of the consts in the Type interface below

	/**
	 * Guards the loyalty report so populate reports VIEW_BOX_SCORE at most once per activity
	 * instance, even if it runs again.
	 */
	private boolean reported_box_score_view = false;

	/**
	 * One entry per pager page, rebuilt on every populate; the adapter's getItem and getPageTitle
	 * index into it by page position.
	 */
	private List<Tab> mTabs;
	private BoxScoreData data;
	private Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		this.savedInstanceState = savedInstanceState;

		// A missing game id becomes "", so getLoadingId and the analytics values always get a
		// non-null string.
		if (intent.hasExtra(EXTRA_GAME_ID))
			gameId = intent.getStringExtra(EXTRA_GAME_ID);
		else {
			gameId = "";
		}

        if (intent.hasExtra(EXTRA_SELECTED_TYPE))
        	selectedType = intent.getIntExtra(EXTRA_SELECTED_TYPE, 0);

		DLog.v("Game id passed into game stats activity: " + gameId);

        // Both extras are read before the base onCreate runs.
        super.onCreate(savedInstanceState);

		if (this.getApplicationContext() instanceof YinzLifecycleCallbacks) {
			((YinzLifecycleCallbacks)getApplicationContext()).onCreate(this, savedInstanceState);
		}

	}

	public void onDestroy() {
		super.onDestroy();
		// Posts the analytics event with whatever data holds at destruction, which is null if no
		// load finished.
		RxBus.getInstance().post(new AnalyticsEventGameDetail(data));
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's current page index, not a Type constant, under BUNDLE_SELECTED_TYPE.
        outState.putInt(BUNDLE_SELECTED_TYPE, currentPosition);
    }

	@Override
	public void setTitle(CharSequence title) {
		// Empty titles are ignored
		if (!TextUtils.isEmpty(title)) {
			super.setTitle(title);
		}
	}

	@Override
	protected String getLoadingId() {
		return gameId;
	}

	@Override
	protected void loadWithNode(Node node) {
		// Later steps read data.resources and data.box_state from this object.
		data = new BoxScoreData(node);
	}

	@Override
	protected void populate() {
		if (BaseConfig.isTabletApp) {
			populateTablet();
		} else {
			// Phone layout: every button becomes a pager tab, so tab index equals button index.
			mTabs = new ArrayList<>();
			BoxScoreData.Resource resource = data.resources.get("GT_BOX");
			for(int i = 0; i < resource.buttons.size(); i++) {
				Tab tab = new Tab(resource.buttons.get(i));
				// Because unknown type strings also map to OVERVIEW, several tabs can match; the
				// last match wins. Example: buttons GT_BOX, GT_PBP, GT_SHOT with selectedType 4
				// (PLAYBYPLAY) give startingPosition 1.
				if(tab.mType == selectedType) {
					startingPosition = i;
				}

				mTabs.add(tab);
			}

			// mTabs and startingPosition are set before the base populate runs.
			super.populate();
		}

        if (!reported_box_score_view) {
            reported_box_score_view = true;

            LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.VIEW_BOX_SCORE));
        }
	}

	private void populateTablet() {
		mTabs = new ArrayList<>();
		BoxScoreData.Resource resource = data.resources.get("GT_BOX");
		for(int i = 0; i < resource.buttons.size(); i++) {
			Tab tab = new Tab(resource.buttons.get(i));
			if(tab.mType == selectedType) {
				// Example: buttons GT_BOX, GT_PBP, GT_SHOT with selectedType 4 match at i = 1, so
				// startingPosition becomes 0 and mTabs ends as [PBP, SHOT]; a match at i = 0 also
				// gives 0.
				startingPosition = i > 0 ? i - 1 : i;
			}

			// Index 0 goes to the fixed left frame and every later button becomes a pager tab.
			// mTabs index i-1 therefore matches button i, and startingPosition stores i-1.
			if(i > 0) {
				mTabs.add(tab);
			} else {
				populateLeftFrameForTab(tab);
			}
		}

		super.populate();

		// By the time this runs the flag is set, so the check in populate that follows
		// populateTablet does not report a second time.
		if (!reported_box_score_view) {
			reported_box_score_view = true;

			LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.VIEW_BOX_SCORE));
		}
	}

	private void populateLeftFrameForTab(Tab tab) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// An existing fragment in the left frame is kept rather than rebuilt, so a restored
		// fragment survives; a new one is created only when the frame is empty.
		Fragment fragment = fragmentManager.findFragmentById(R.id.tab_segmented_left_frame);
		if(fragment == null) {
			fragment = getFragmentForTab(tab);
		}

		// The replace runs even when the fragment was found in the frame, re-committing that same
		// instance.
		fragmentManager.beginTransaction().replace(R.id.tab_segmented_left_frame, fragment).commit();
	}

	private Fragment getFragmentForTab(Tab tab) {

		// Mirrors the adapter's getItem for the left frame. PLAYER and BOX_SCORE share the box
		// score fragment; types without a case, such as SCORE or TRACKER, yield null.
		switch(tab.mType) {
			case Type.OVERVIEW:
				return OverviewFragmentFactory.createFragment(gameId);
			case Type.PLAYER:
			case Type.BOX_SCORE:
				return BoxScoreFragmentFactory.createFragment(gameId);
			case Type.PLAYBYPLAY:
				// The checks run in order: MLS wins first, then a non-AFL tablet, and every other
				// case gets the generic factory, which is given the whole parsed data rather than
				// the game id.
				if (Config.isMLSApp())
					return MLSPlayByPlayFragment.newInstance(gameId);
				else if (Config.isTABLET && !Config.isAFLApp())
					return TabletPlayByPlayFragment.newInstance(gameId);
				else
					return PlayByPlayFragmentFactory.createFragment(data);
			case Type.SHOT_TRACKER:
				return ShotTrackerFragment.newInstance(gameId);
			case Type.TEAM_STATS:
				return BoxScoreTabFragment.newInstance(gameId);
			case Type.DRIVES:
				return DriveFragment.newInstance(gameId);
			case Type.TEAMS:
			return TeamsFragmentFactory.createFragment(gameId, data.box_state);
			case Type.NEWS:
				return NewsFragment.newInstance(gameId, data.box_state);
			case Type.INJURIES:
				return InjuriesFragmentFactory.createFragment(gameId);
		}

		return null;
	}

	@Override
	protected FragmentStatePagerAdapter getFragmentPagerAdapter() {
		return new GameStatsFragmentPagerAdapter(getSupportFragmentManager());
	}

    @Override
    public void onClick(View v) {
        if (v.equals(refreshButton)) {
            // Refresh acts only when the page index is inside 0 to getCount() - 1; otherwise the
            // click is silently ignored.
            if (adapter != null && currentPosition >= 0 && currentPosition <= adapter.getCount() - 1) {
                // instantiateItem returns the fragment already attached for the visible page, or
                // creates one, so refresh acts on what the user sees.
                Object currentObject = adapter.instantiateItem(viewPager, viewPager.getCurrentItem());

                if (currentObject == null)
                    DLog.v("Couldn't call refresh because current fragment is null");
                else {
                    // Fragments of neither loading type get no animation and no reload.
                    if (currentObject instanceof LoadingSupportFragment) {
                        LoadingSupportFragment currentFragment = (LoadingSupportFragment) currentObject;
                        animateRefreshButton();
                        currentFragment.refresh();

                    } else if (currentObject instanceof RxLoadingFragment) {
                        RxLoadingFragment currentFragment = ((RxLoadingFragment) currentObject);
                        animateRefreshButton();
                        // The spinner is shown before loadData starts.
                        currentFragment.showSpinner();
                        currentFragment.loadData();
                    }
                }
            }
        } else
            super.onClick(v);
    }

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_gs_container;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;
	}

	@Override
	protected boolean createsTabsFromWebCall() {
		// Returning true means the tabs come from the loaded data, which populate reads from the
		// "GT_BOX" resource.
		return true;
	}

	protected boolean usesSimpleAnalytics() {
		return true;
	}

	protected boolean loadRequired() {
		return true;
	}

	public boolean shouldAutoupdate() {
		return false;
	}

	protected boolean shouldRefreshOnResume() {
		return false;
	}

	public boolean getLockToPortrait() {
		// Portrait lock applies to every app except AFL.
		return !Config.isAFLApp();
	}

	public HashMap<String, Object> getLoadedAdobeExtraVars() {

		HashMap<String, Object> vars = new HashMap<String, Object>();
		// The key is "gameID"; the value may be "" when the intent had no game id.
		vars.put("gameID", gameId);
		return vars;
	}

	@Override
	public void onBackPressed() {

		if (this.getApplicationContext() instanceof YinzLifecycleCallbacks) {
			// A true return means the application consumed the back press, so the default handling
			// is skipped.
			if (!(((YinzLifecycleCallbacks)getApplicationContext()).onBackPressed(this))) {
				super.onBackPressed();
			}
		}
		else {
			super.onBackPressed();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


		if (this.getApplicationContext() instanceof YinzLifecycleCallbacks) {
			((YinzLifecycleCallbacks)getApplicationContext()).onConfigurationChanged(newConfig);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (this.getApplicationContext() instanceof YinzLifecycleCallbacks) {
			((YinzLifecycleCallbacks)getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
		}
	}

    private static class Tab {

        public final int mType;
        public final String mTitle;

        public Tab(int type, String title) {
           mType = type;
           mTitle = title;
        }

        public Tab(BoxScoreData.Resource.Button button) {
            mTitle = button.Title;
            // Title and type come straight from the loaded button; only the type string is
            // translated.
            mType = getTypeForString(button.Type);
        }

        int getTypeForString(String type) {
            // Literal-first equals tolerates a null type, which falls through to OVERVIEW like any
            // other unknown string.
            if("GT_BOX".equals(type)) {
                return Type.OVERVIEW;
            } else if("AFL_TEAMS".equals(type)) {
                return Type.TEAMS;
            } else if("MEDIA".equals(type)) {
                return Type.NEWS;
            } else if("GT_PBP".equals(type)) {
                return Type.PLAYBYPLAY;
            } else if("INJ".equals(type)) {
                return Type.INJURIES;
            } else if("GT_DRIVE".equals(type)) {
                return Type.DRIVES;
            } else if("GT_PLAYER".equals(type)) {
                return Type.PLAYER;
            } else if("GT_ICE".equals(type)) {
                return Type.ICE_TRACKER;
            } else if("GT_SHOT".equals(type)) {
                // The same "GT_SHOT" string opens the ice tracker in the NHL app and the shot
                // tracker elsewhere.
                return Config.isNHLApp() ? Type.ICE_TRACKER : Type.SHOT_TRACKER;
            } else {
                return Type.OVERVIEW;
            }
        }
    }

	@Override
	public String getAnalyticsMinorString() {
		return gameId;
	}

	protected class GameStatsFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public GameStatsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Before any data is parsed the pager reports 3 pages.
			if(data == null || data.resources == null)
				return 3;
			else if(BaseConfig.isTabletApp) {
				// On tablets the first button lives in the left frame, so 4 buttons give 3 pages;
				// both counts match the size of mTabs as populate builds it.
				return data.resources.get("GT_BOX").buttons.size() - 1;
			}

			return data.resources.get("GT_BOX").buttons.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Same mapping as getFragmentForTab, plus ICE_TRACKER; SCORE, TRACKER, GAME_BLOG and
			// GAME_HIGHLIGHTS have no case and return null.
			switch(mTabs.get(position).mType) {
				case Type.OVERVIEW:
					return OverviewFragmentFactory.createFragment(gameId);
				case Type.PLAYER:
				case Type.BOX_SCORE:
					return BoxScoreFragmentFactory.createFragment(gameId);
				case Type.PLAYBYPLAY:
					if (Config.isMLSApp())
						return MLSPlayByPlayFragment.newInstance(gameId);
					else if (Config.isTABLET && !Config.isAFLApp())
						return TabletPlayByPlayFragment.newInstance(gameId);
					else
						return PlayByPlayFragmentFactory.createFragment(data);
				case Type.SHOT_TRACKER:
					return ShotTrackerFragment.newInstance(gameId);
				case Type.TEAM_STATS:
					return BoxScoreTabFragment.newInstance(gameId);
				case Type.DRIVES:
					return DriveFragment.newInstance(gameId);
				case Type.TEAMS:
					return TeamsFragmentFactory.createFragment(gameId, data.box_state);
				case Type.NEWS:
					return NewsFragment.newInstance(gameId, data.box_state);
				case Type.INJURIES:
					return InjuriesFragmentFactory.createFragment(gameId);
				case Type.ICE_TRACKER:
					return IceTrackerFragment.newInstance(gameId);
			}

			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past the end of mTabs get an empty title instead of an index error.
			return (mTabs.size() > position) ? mTabs.get(position).mTitle : "";
		}
	}


	/**
	 * Source-retained IntDef: the constants are plain ints at runtime, and the annotation only
	 * lets tools check that an int is one of them.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({Type.OVERVIEW, Type.PLAYER, Type.SCORE, Type.BOX_SCORE, Type.PLAYBYPLAY, Type.TRACKER, Type.SHOT_TRACKER,
			Type.TEAM_STATS, Type.DRIVES, Type.TEAMS, Type.NEWS, Type.INJURIES, Type.GAME_BLOG, Type.GAME_HIGHLIGHTS, Type.ICE_TRACKER})
	public @interface Type {
		int OVERVIEW = 0;
		int PLAYER = 1;
		int SCORE = 2;
		int BOX_SCORE = 3;
		int PLAYBYPLAY = 4;
		// The values are not in declaration order: SHOT_TRACKER is 5 and TRACKER is 6, and no two
		// constants share a value.
		int TRACKER = 6;
		int SHOT_TRACKER = 5;
		int TEAM_STATS = 7;
		int DRIVES = 8;
		int TEAMS = 9;
		int NEWS = 10;
		int INJURIES = 11;
		int ICE_TRACKER = 12;
		int GAME_BLOG = 13;
		int GAME_HIGHLIGHTS = 14;
	}
}
