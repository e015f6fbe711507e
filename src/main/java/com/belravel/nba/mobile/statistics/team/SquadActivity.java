package com.belravel.nba.mobile.statistics.team;

import android.os.Bundle;

import com.belravel.nba.mobile.statistics.TeamStatisticsActivity;

/**
 * A team's squad (NRL): the team statistics screen of the team passed under TeamActivity's id
 * extra, as the team lists open it.
 */
public class SquadActivity extends TeamStatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Copied before super.onCreate so the parent finds the team under EXTRA_TEAM_ID from the
		// start; without TeamActivity's extra, the intent is left unchanged.
		if (getIntent().hasExtra(TeamActivity.EXTRA_ID))
			getIntent().putExtra(EXTRA_TEAM_ID, getIntent().getStringExtra(TeamActivity.EXTRA_ID));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		setTitle("SQUAD");
	}
}
