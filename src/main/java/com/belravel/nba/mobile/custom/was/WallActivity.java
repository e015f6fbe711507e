/*
 * Shows assists as a wall of icons, with away, home and total counts, a game header for current or
 * final games, and a season list before a game. loadWithNode turns a Node into WallData, and
 * populate copies that data into the views found by populateViews. populate also switches sections
 * by game state. Auto-update stays on only while the game is current.
 */
package com.belravel.nba.mobile.custom.was;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.statistics.player.data.PlayerRecentGameStats;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class WallActivity extends LoadingActivity implements View.OnClickListener {
	private static final int TOTAL_PADDING = 5;
	
	private View game_header, season_header, totals_row;
	
	private TextView away_assists, home_assists, total_assists, game_minutes, game_assists, game_opponent, game_info;
	private ListView seasonList;
	private ArrayListAdapter<SeasonRow> seasonAdapter;
	private WallData data;
	private LinearLayout assistFrame;

	/**
	 * Wraps one PlayerRecentGameStats so the season list adapter has a row type.
	 */
	public static class SeasonRow {
		public SeasonRow(PlayerRecentGameStats g) {
			game = g;
		}
		public PlayerRecentGameStats game;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init builds seasonAdapter before super.onCreate, so the adapter already exists if
		// populateViews runs from the superclass and hands it to seasonList.
		init();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		titlebar.setCenterTitle("Great Wall of Assists");
	}
	

	
	@Override
	public boolean shouldAutoupdate() {
		// With no data yet there is no auto-update; after a load it is on only in the CURRENT
		// state.
		if (data == null) return false;
		return (data.state == WallData.GameState.CURRENT);
	}
	
	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_tickets_feature;
	}	
	

	@Override
	protected void loadWithNode(Node node) {
		data = new WallData(node);
	}

	@Override
	protected boolean usesRefreshButton() {
		return true;
	}
	
	@Override
	public void populateViews() {
		setContentView(R.layout.wall_activity);
		
		game_header = findViewById(R.id.wall_header_game);
		// The header and totals stay hidden until populate has data. totals_row uses INVISIBLE, so
		// it keeps its space in the layout.
		game_header.setVisibility(View.GONE);
		
		season_header = findViewById(R.id.wall_season_header);
		
		totals_row = findViewById(R.id.wall_activity_totals_row);
		totals_row.setVisibility(View.INVISIBLE);
		
		away_assists = (TextView) findViewById(R.id.wall_activity_away_total);
		home_assists = (TextView) findViewById(R.id.wall_activity_home_total);
		total_assists = (TextView) findViewById(R.id.wall_activity_total);
		
		game_minutes = (TextView) findViewById(R.id.wall_header_minutes);
		game_assists = (TextView) findViewById(R.id.wall_header_assists);
		game_info = (TextView) findViewById(R.id.wall_header_state);
		game_opponent = (TextView) findViewById(R.id.wall_header_opponent);
		
		assistFrame = (LinearLayout) findViewById(R.id.wall_assist_frame);
		
		seasonList = (ListView) findViewById(R.id.wall_season_list);
		seasonList.setAdapter(seasonAdapter);
		
	}

	@Override
	protected void populate() {
		away_assists.setText(data.away);
		home_assists.setText(data.home);
		total_assists.setText(data.total);
		
		totals_row.setVisibility(View.VISIBLE);
		
		game_minutes.setText(data.game_minutes);
		game_assists.setText(data.game_assists);
		game_opponent.setText(data.game_opponent);
		game_info.setText(data.game_info);
		
		// CURRENT and FINAL show the game header and the icon wall; PREVIEW shows the season
		// header and list instead.
		switch (data.state) {
		case CURRENT:
		case FINAL:
			game_header.setVisibility(View.VISIBLE);
			season_header.setVisibility(View.GONE);
			seasonList.setVisibility(View.GONE);
			assistFrame.setVisibility(View.VISIBLE);
			break;
		case PREVIEW:
			game_header.setVisibility(View.GONE);
			season_header.setVisibility(View.VISIBLE);
			seasonList.setVisibility(View.VISIBLE);
			assistFrame.setVisibility(View.GONE);
			break;
		}
		
		populateWall(data.game_assists_int);
		
		// The season list is rebuilt from data.gameStats.games on every populate, and
		// invalidateViews redraws the rows already on screen.
		ArrayList<SeasonRow> list = new ArrayList<SeasonRow>();
		for (PlayerRecentGameStats i : data.gameStats.games) {
			list.add(new SeasonRow(i));
		}
		seasonAdapter.setItems(list);
		seasonList.invalidateViews();
		
		
	}
	
	/**
	 * Lays out one icon per assist, in rows as wide as the display allows. With a display width of
	 * 480 and a 48-pixel icon, assistWidth is 10. For 23 assists, rows close at i = 9 and 19, and
	 * the last row at i = 22 has col 2, so 7 invisible icons are added. The icon must be no wider
	 * than the display, or assistWidth is 0 and i % assistWidth throws.
	 */
	private void populateWall(int assists) {
		Drawable icon = getResources().getDrawable(R.drawable.wall_assist);
		int ICON_WIDTH = icon.getIntrinsicWidth();
		
		int assistWidth = BaseConfig.DISPLAY_WIDTH / ICON_WIDTH;
		LinearLayout row = null;
		
		// Zero or negative assists add no rows. The frame is cleared first, so a refresh replaces
		// the rows already in it.
		assistFrame.removeAllViews();
		for (int i = 0; i < assists; i++) {
			int col = i % assistWidth;
			// A new row starts at each multiple of assistWidth. Because i = 0 always gives col 0,
			// row is set before any icon is added.
			if (col == 0) {
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
			ImageView icv = new ImageView(this);
			icv.setImageDrawable(icon);
			if (row != null) {
				row.addView(icv);
			}
			
			// fill the last row with invisible icons so it keeps the same width
			if (i == (assists - 1)){
				int paddingRem = 0;
				
				while (paddingRem < (assistWidth - col - 1)) {
					 icv = new ImageView(this);
					 icv.setImageDrawable(icon);
					icv.setVisibility(View.INVISIBLE);
					if (row != null) {
						row.addView(icv);
					}
					paddingRem++;
				}
			}
			
			// A row is attached when it fills or at the last assist, so a partly filled final row
			// is attached once.
			if ((col == (assistWidth - 1)) || (i == (assists - 1))) {
				assistFrame.addView(row);
			}
			
		}
	}
	
	private void init() {
		
		// Rows show the date and the opponent, prefixed "vs. " at home and "@ " away. isEnabled
		// returning false makes rows non-clickable, and the single view type lets any recycled
		// view be reused as a cell.
		seasonAdapter = new ArrayListAdapter<SeasonRow>(this) {

			@Override
			protected View getView(View v, SeasonRow i, int pos) {
				if (v == null) v = inflate.inflate(R.layout.wall_season_list_cell, null);
				
				format.formatTextView(v, R.id.wall_season_list_cell_date, i.game.date);
				format.formatTextView(v, R.id.wall_season_list_cell_name, (i.game.is_home ? "vs. " : "@ ") + i.game.opponent);
				
				return v;
			}

			@Override
			public int getItemViewType(SeasonRow obj) {
				return 0;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}
			
			@Override
			public boolean isEnabled(int position)
			{
				return false;
			}

		};
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_WALL;
	}
	
}
