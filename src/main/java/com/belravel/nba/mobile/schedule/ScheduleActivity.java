/*
 * Lists a team's schedule as one flat list built from the parsed feed. The team id from the intent
 * picks both the load path and the id sent with it, and loadWithNode keeps the parsed ScheduleData
 * for populate. populate flattens it into heading, game and bye rows and hands them to the adapter
 * together with the team. The adapter's subscriptions are removed when the activity is destroyed.
 */
package com.belravel.nba.mobile.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.schedule.data.GameSection;
import com.belravel.nba.mobile.schedule.data.ScheduleData;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.schedule.list.ScheduleListAdapter;
import com.belravel.nba.mobile.schedule.list.ScheduleRow;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * A team's schedule (SCHEDULE and SCHEDULE_LIST links): each section's heading, then its games and
 * bye weeks; a game row opens the game centre. Without a team id the app's own team list is loaded.
 */
public class ScheduleActivity extends ListLoadingActivity<ScheduleRow> {

	public static final String EXTRA_TEAM_ID = "schedule activity extra team id";
	public static final String EXTRA_TITLE = "schedule activity extra title";

	private String teamId;
	private ScheduleData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which starts the load and asks for getLoadingId.
		teamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.schedule_activity;
	}

	@Override
	protected ArrayListAdapter<ScheduleRow> getAdapter() {
		return new ScheduleListAdapter(this, new ArrayList<ScheduleRow>(), mainHandler, getString(getAnalyticsMajorResource()));
	}

	@Override
	protected int getLoadingPath() {
		// A null or empty team id loads the team game list path; any other id loads that team's
		// schedule.
		return TextUtils.isEmpty(teamId) ? R.string.LOADING_PATH_TEAM_GAME_LIST : R.string.LOADING_PATH_SCHEDULE;
	}

	@Override
	protected String getLoadingId() {
		// Returned as is, null included, unlike the path check, which treats null and empty alike.
		return teamId;
	}

	@Override
	protected void loadWithNode(Node root) {
		data = new ScheduleData(root);
	}

	@Override
	protected void populate() {
		// Each section adds its heading row, then one row per game, so sections of 3 and 2 games
		// give 7 rows; ScheduleRow turns a BYE game into a bye row.
		ArrayList<ScheduleRow> rows = new ArrayList<ScheduleRow>();
		for (GameSection section : data) {
			rows.add(new ScheduleRow(section));
			for (ScheduleGame game : section)
				rows.add(new ScheduleRow(game));
		}
		((ScheduleListAdapter) listAdapter).setTeam(data.team);
		listAdapter.setItems(rows);
		list.invalidateViews();
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		// Falls back to SCHEDULE when the intent gives no title or an empty one.
		setTitle(TextUtils.isEmpty(title) ? "SCHEDULE" : title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScheduleRow row = listAdapter.itemAtIndex(position);
		// Heading rows, bye rows and a position with no row do nothing.
		if (row == null || row.type != ScheduleRow.Type.GAME) return;
		Intent intent = new Intent(this, GameStatsTabActivity.class);
		intent.putExtra(GameStatsTabActivity.EXTRA_GAME_ID, row.game.id);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		((ScheduleListAdapter) listAdapter).removeSubscriptions();
		super.onDestroy();
	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_schedule;
	}
}
