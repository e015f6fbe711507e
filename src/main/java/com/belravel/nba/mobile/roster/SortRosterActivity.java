/*
 * Shows a team's statistics feed as one sortable table per section, loaded by team id through the
 * loading base class. loadWithNode turns the feed node into StatisticsData, and populate rebuilds
 * the frame from it. The data field both holds that result and tells the base class whether a load
 * is still needed. Clicks from the table rows come back to this activity, which opens the player
 * page for a row.
 */
package com.belravel.nba.mobile.roster;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView;
import com.belravel.nba.mobile.statistics.data.StatisticsData;
import com.belravel.nba.mobile.statistics.data.StatisticsSection;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobileapp.R;

/**
 * A team's roster as tables the user sorts by tapping a column header; a player row opens the
 * player page.
 */
public class SortRosterActivity extends LoadingActivity {

	public static final String EXTRA_TEAM_ID = "sort roster activity extra team id";

	private String teamId;
	private StatisticsData data;
	private LinearLayout frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so getLoadingId has the id however early the base class asks
		// for it.
		teamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.team_statistics_activity);
		frame = (LinearLayout) findViewById(R.id.stats_frame);
	}

	@Override
	protected String getLoadingId() {
		// A missing extra gives an empty id rather than null.
		return teamId == null ? "" : teamId;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_ROSTER;
	}

	@Override
	protected boolean loadRequired() {
		// Once a feed has been parsed, data stays set, so later checks skip the load.
		return data == null;
	}

	@Override
	protected void loadWithNode(Node node) {
		data = new StatisticsData(node);
	}

	@Override
	protected void populate() {
		// Cleared first so a second populate replaces the tables instead of adding copies of them.
		frame.removeAllViews();
		for (StatisticsSection section : data.sections) {
			StatsGroupView view = new StatsGroupView(this);
			view.setRowClickListener(this);
			view.setData(StatsGroupStatRow.StatType.NUMBER_POS, section, section.players, true, true);
			frame.addView(view);
		}
	}

	@Override
	public void onClick(View view) {
		// Only a stat row whose tag is a StatRow opens the player page; super.onClick still runs
		// for every view, row clicks included.
		if (view instanceof StatsGroupStatRow && view.getTag() instanceof StatsGroupView.StatRow)
			startActivity(TabletPlayerActivity.getIntent(this, ((StatsGroupView.StatRow) view.getTag()).tag));
		super.onClick(view);
	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_roster;
	}
}
