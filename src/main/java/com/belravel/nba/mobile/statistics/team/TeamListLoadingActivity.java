/*
 * Shows the team list through the LoadingActivity flow. loadWithNode parses the loaded root's
 * "Teams" child into data, populateViews sets up an empty list and attaches the click listener,
 * and populate turns each Team into a TeamRow for the adapter. The click listener comes from a
 * static, replaceable factory, so what a tap opens can be changed for every instance without
 * subclassing.
 */
package com.belravel.nba.mobile.statistics.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.scores.Team;
import com.belravel.nba.mobile.roster.SortRosterActivity;
import com.belravel.nba.mobile.statistics.team.data.TeamListData;
import com.belravel.nba.mobile.statistics.team.list.TeamListAdapter;
import com.belravel.nba.mobile.statistics.team.list.TeamRow;
import com.belravel.nba.mobile.ui.OnItemClickFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class TeamListLoadingActivity extends LoadingActivity implements
		View.OnClickListener {

	/**
	 * Written by loadWithNode and read by populate without a null check, so populate depends on
	 * loadWithNode having run first.
	 */
	TeamListData data;

	private ListView list;
	private TeamListAdapter listAdapter;
	
	/**
	 * The default factory opens SquadActivity for NRL, SortRosterActivity for Big East, and
	 * TeamActivity otherwise. The context it captures is the activity passed in from
	 * populateViews.
	 */
	private static OnItemClickFactory onItemClickFactory = new OnItemClickFactory() {
		
		@Override
		public AdapterView.OnItemClickListener createOnClickListener(final Context context) {
			return new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String teamId = (String) view.getTag();
					Intent i;
					if(Config.isNRLApp() ) {
						i = new Intent( context, SquadActivity.class );
					} else if (Config.isBigEastApp()) {
						i = new Intent( context, SortRosterActivity.class);
						i.putExtra("sort roster activity extra team id", teamId);
					} else {
						i = new Intent( context, TeamActivity.class );
					}
					i.putExtra(TeamActivity.EXTRA_ID, teamId);
					
					context.startActivity( i );
				}
			};
		}
	};
	
	/**
	 * Because the field is static, the new factory applies to every instance whose populateViews
	 * runs after this call; lists already built keep the listener they were given.
	 */
	public static void setOnItemClickFactory(OnItemClickFactory factory) {
		onItemClickFactory = factory;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		setTitle("TEAMS");
	}

	@Override
	protected void loadWithNode(Node n) {
		DLog.v("In loadWithNode");
		// The team list sits under a "Teams" child of the loaded root, whereas TeamListActivity
		// passes its config node straight to TeamListData.
		data = new TeamListData(n.getChildWithName("Teams"));
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.list_loading_activity);

		list = (ListView) findViewById(R.id.list);
		// No listener is passed here, unlike TeamListActivity, which passes itself.
		listAdapter = new TeamListAdapter(TeamListLoadingActivity.this, mainHandler, null);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(onItemClickFactory.createOnClickListener(this));
	}

	@Override
	protected void populate() {
		ArrayList<TeamRow> items = new ArrayList<TeamRow>();
		for (Team team : data) {
			items.add(new TeamRow(team));
		}
		listAdapter.setItems(items);
		list.invalidateViews();

	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_TEAM_LIST;
	}
	

}
