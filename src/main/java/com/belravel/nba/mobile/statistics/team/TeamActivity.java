/*
 * Shows one team's page. The team id from the intent keys the load, and loadWithNode parses the
 * node into TeamData. populate then writes the name and description and appends a header plus text
 * lines for each stat section and for recent games into one linear frame.
 */
package com.belravel.nba.mobile.statistics.team;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.statistics.team.data.TeamData;
import com.belravel.nba.mobileapp.R;

/**
 * One team's page: name and description, its stat sections (each stat's short name, value and
 * rank) and its last games.
 */
public class TeamActivity extends LoadingActivity {

	public static final String EXTRA_ID = "Team activity extra team id";

	private String teamId;
	private TeamData data;
	private LinearLayout frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which may start loading and ask for the id.
		teamId = getIntent().getStringExtra(EXTRA_ID);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.team_activity);
		frame = (LinearLayout) findViewById(R.id.team_activity_frame);
	}

	@Override
	protected String getLoadingId() {
		// A missing id is sent as an empty string rather than null.
		return teamId == null ? "" : teamId;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_TEAM;
	}

	@Override
	protected boolean loadRequired() {
		// Once data has been parsed it is kept, so later checks ask for no new load.
		return data == null;
	}

	@Override
	protected void loadWithNode(Node node) {
		data = new TeamData(node);
	}

	@Override
	protected void populate() {
		setTitle(data.name);
		View root = findViewById(R.id.root);
		format.formatTextView(root, R.id.team_activity_name, data.name);
		format.formatTextView(root, R.id.team_activity_description, data.description);
		// Clears earlier rows so that a repeated populate does not duplicate them.
		frame.removeAllViews();
		for (TeamData.NamedValueStatArray section : data.stats) {
			addHeader(section.header);
			// Each line reads short name, value, then rank in parentheses, e.g. "PTS  112.4  (3)";
			// an empty rank drops the parentheses.
			for (NamedValueStat stat : section)
				addLine(stat.shortName + "  " + stat.value + (stat.rank.length() > 0 ? "  (" + stat.rank + ")" : ""));
		}
		// The games heading appears only when there is at least one game. Each game line is the
		// date, "vs " for home or "@ " away, the opponent name, then the result.
		if (!data.lastGames.isEmpty()) {
			addHeader(data.lastGamesHeading);
			for (ScheduleGame game : data.lastGames)
				addLine(game.date_formatted + "  " + (game.home ? "vs " : "@ ") + game.opponent.name + "  " + game.result);
		}
	}

	private void addHeader(String text) {
		View header = inflate.inflate(R.layout.header_in_page, frame, false);
		((TextView) header.findViewById(R.id.header_in_page_text)).setText(text);
		frame.addView(header);
	}

	private void addLine(String text) {
		TextView line = new TextView(this);
		line.setText(text);
		// These padding values are in pixels.
		line.setPadding(16, 4, 16, 4);
		frame.addView(line);
	}

	@Override
	public String getAnalyticsMinorString() {
		return teamId;
	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_teams;
	}
}
