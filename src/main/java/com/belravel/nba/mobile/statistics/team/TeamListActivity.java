/*
 * Shows the list of teams, built from a config node fetched through ConfigLoader during
 * populateViews instead of from a network load. The config key depends on which app variant is
 * running. Each Team read by TeamListData becomes a TeamRow, and the rows are handed to
 * TeamListAdapter. A tap on a row opens a squad or team screen, using the id held in the row's
 * view tag. Image callbacks use that same tag to find the row and show its logo.
 */
package com.belravel.nba.mobile.statistics.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.scores.Team;
import com.belravel.nba.mobile.statistics.team.data.TeamListData;
import com.belravel.nba.mobile.statistics.team.list.TeamListAdapter;
import com.belravel.nba.mobile.statistics.team.list.TeamRow;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class TeamListActivity extends YinzMenuActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ImageCache.ImageCacheListener
{
	/**
	 * Both fields are set in populateViews, and onImageRetreived reads list, so logos can only be
	 * placed after populateViews has run.
	 */
	private ListView list;
	private TeamListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);  
	}


	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();
		setTitle("TEAMS");
	}


	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_teams;
	}
	
	@Override
	protected void populateViews()
	{
		setContentView(R.layout.list_loading_activity);

		list = (ListView) findViewById( R.id.list );
		// This activity is passed as the third argument and implements both the click and
		// image-cache listener interfaces; TeamListLoadingActivity passes null in that slot.
		listAdapter = new TeamListAdapter(TeamListActivity.this, mainHandler, this);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);

		Node teamsNode;
		// The D-League check comes first, so if both flags were true "teams_d" would win; every
		// other app falls back to "teams".
		if (Config.isNBADLeagueApp()) {
			teamsNode = ConfigLoader.retrieveConfig("teams_d");
		} else if (Config.isNRLApp()) {
			teamsNode = ConfigLoader.retrieveConfig("team_list_teams_a9");
		} else {
			teamsNode = ConfigLoader.retrieveConfig("teams");
		}
		
		TeamListData teamList = new TeamListData(teamsNode);
		ArrayList<TeamRow> items = new ArrayList<TeamRow>();
		for(Team team : teamList)
		{
			items.add(new TeamRow(team));
		}
		listAdapter.setItems(items);
		// Rows already on screen are redrawn so they show the new items.
		list.invalidateViews();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The adapter tags each row view with its team id, which onImageRetreived also looks up.
		String teamId = (String) view.getTag();
		
		Intent i;
		
		// Both branches store the id under TeamActivity.EXTRA_ID, so SquadActivity and
		// TeamActivity read it with the same key.
		if(Config.isNRLApp() )
		{
			i = new Intent( this, SquadActivity.class );
			i.putExtra(TeamActivity.EXTRA_ID, teamId);
		}
		else
		{
			i = new Intent( this, TeamActivity.class );
			i.putExtra(TeamActivity.EXTRA_ID, teamId);
		}
		
		startActivity( i );
	}


	@Override
	public void onImageRetreived(String urlKey, Bitmap bmp,
			Object additionalData) {
		// additionalData has to be the Team that was attached to the image request, or the cast
		// throws ClassCastException. When no visible row carries that id, for example because it
		// has scrolled away, v is null and the bitmap is dropped.
		Team team = (Team) additionalData;
		View v = list.findViewWithTag(team.id);

		if (v != null) {
			format.formatImageView(v, R.id.schedule_team_row_logo, bmp).setVisibility(View.VISIBLE);
		}
	}


}
