/*
 * Lists a game's drives, one text row per drive. populateViews finds the list, loadWithNode parses
 * the node into the inherited dataDrive, and populate builds the rows, so populate needs both
 * earlier steps to have run.
 */
package com.belravel.nba.mobile.gamestats.drive;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.gamestats.drive.data.Drive;
import com.belravel.nba.mobile.gamestats.drive.data.DriveStatsData;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * The right segment of a college football game's screens: its drives (team, start to end, how it
 * ended).
 */
public class DriveActivity extends GameStatsActivity {

	private ListView list;

	@Override
	protected GameStatsActivityType getType() {
		return GameStatsActivityType.DRIVE;
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.list_loading_activity);
		list = (ListView) findViewById(R.id.list);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GAMESTATS_DRIVE_INFO;
	}

	@Override
	protected void loadWithNode(Node n) {
		dataDrive = new DriveStatsData(n);
	}

	@Override
	protected void populate() {
		ArrayList<String> rows = new ArrayList<>();
		for (Drive d : dataDrive.drives)
			rows.add(d.team + "  " + d.from + " - " + d.to + "  " + d.final_play);
		// A new adapter on each populate replaces the previous rows.
		list.setAdapter(new ArrayAdapter<>(this, R.layout.settings_spinner_item, rows));
		enableTitlebarButtons();
	}
}
