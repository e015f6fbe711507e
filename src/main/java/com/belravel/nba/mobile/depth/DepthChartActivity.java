/*
 * Shows a team's depth chart, switching between offense, defense and special-team units through
 * three segmented titlebar buttons. The loading base class drives the lifecycle: getLoadingId and
 * getLoadingPath describe the request, loadWithNode parses the result into DepthChartData, and
 * populate then selects the offense unit. Choosing a unit rebuilds the FieldView, which calls
 * onPositionClick back for its default icon; that fills the player list with rows for the chosen
 * position. Player photos are requested through ImageCache, and onImageRetreived stores each
 * bitmap on its Player and refreshes every thumbnail currently shown.
 */
package com.belravel.nba.mobile.depth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.fonts.FontTextView;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.depth.data.DepthChartData;
import com.belravel.nba.mobile.depth.data.Player;
import com.belravel.nba.mobile.depth.data.Position;
import com.belravel.nba.mobile.depth.data.Team;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobileapp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Depth chart activity showing offense, defense and special teams positions
 */
public class DepthChartActivity extends LoadingActivity implements OnPositionClickListener, View.OnClickListener, ImageCache.ImageCacheListener
{

	// SAVE DATA	
	public static final String SAVE_DATA_DEPTH_CHART = "depth chart activity save depth chart data";
	// EXTRAS
	public static final String EXTRA_TEAM_ID = "depth chart activity extra team id";

	// TEAMS
	private enum SelectedTeam
	{
		Offense, Defense, Special;
	}	

	private String teamId;
	private DepthChartData data;
	private Team team;
	/**
	 * Starts null so the first selectTeam call always counts as a change and builds the field.
	 */
	private SelectedTeam selectedTeam = null;

	// UI
	private FieldView field;
	private LinearLayout player_frame;
	private FontTextView titlebarButtonLeft, titlebarButtonCenter, titlebarButtonRight;
	/**
	 * Maps each player row's clickable frame to that player's id; it is replaced whenever the list
	 * is rebuilt.
	 */
	private Map<View, String> player_stats_buttons;
	/**
	 * Holds the thumbnails in the visible list so that image callbacks can refresh them.
	 */
	private Map<Player, ImageView> player_thumb_views;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// When the extra is absent, getLoadingId falls back to an empty string.
		teamId = getIntent().getStringExtra(DepthChartActivity.EXTRA_TEAM_ID);

		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();

		// No title, only logo
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Center area with segmented buttons
		View segmentedButtons = inflate.inflate(R.layout.gamestats_activity_titlebar_segmented, null);
		titlebar.setCenterView(segmentedButtons);

		// Populate segmented button text and click events
		titlebarButtonLeft = (FontTextView) segmentedButtons.findViewById(R.id.gamestats_activity_titlebar_segmented_left);
		titlebarButtonLeft.setText("OFFENSE");
		titlebarButtonLeft.setOnClickListener(this);
		titlebarButtonCenter = (FontTextView) segmentedButtons.findViewById(R.id.gamestats_activity_titlebar_segmented_center);
		titlebarButtonCenter.setText("DEFENSE");
		titlebarButtonCenter.setOnClickListener(this);
		titlebarButtonRight = (FontTextView) segmentedButtons.findViewById(R.id.gamestats_activity_titlebar_segmented_right);
		titlebarButtonRight.setText("SPECIAL");
		titlebarButtonRight.setOnClickListener(this);

		// Select left button
		setSegButtons(Titlebar.Position.LEFT);
	}

	/**
	 * Marks exactly one of the three buttons as selected; any other position leaves all three as
	 * they are.
	 */
	private void setSegButtons(Titlebar.Position position)
	{
		switch (position)
		{
			case LEFT:
				titlebarButtonLeft.setSelected(true);
				titlebarButtonCenter.setSelected(false);
				titlebarButtonRight.setSelected(false);
				break;
			case CENTER:
				titlebarButtonLeft.setSelected(false);
				titlebarButtonCenter.setSelected(true);
				titlebarButtonRight.setSelected(false);
				break;
			case RIGHT:
				titlebarButtonLeft.setSelected(false);
				titlebarButtonCenter.setSelected(false);
				titlebarButtonRight.setSelected(true);
				break;
		}
	}

	@Override
	protected int getAnalyticsMajorResource()
	{
		return R.string.analytics_res_major_depth;
	}
	
	@Override
	protected int getLoadingPath()
	{
		return R.string.LOADING_PATH_DEPTH;
	}

	@Override
	protected void populateViews()
	{
		// Populate content and load
		setContentView(R.layout.depth_chart_activity);
		player_frame = (LinearLayout) findViewById(R.id.depth_chart_activity_flinger);
		field = (FieldView) findViewById(R.id.depth_chart_activity_field);
		// Registering the listener makes FieldView report its current selection at once. No team
		// is selected yet at that point, so onPositionClick returns early.
		field.setOnPositionClickListener(this);
		player_thumb_views = new HashMap<Player, ImageView>();
	}

	@Override
	protected String getLoadingId()
	{
		// A missing team id is sent as an empty string rather than null.
		return teamId == null ? "" : teamId;
	}

	@Override
	protected void loadWithNode(Node loadingNode)
	{
		this.data = new DepthChartData(loadingNode);
	}

	@Override
	protected boolean loadRequired()
	{
		// Loading is requested only while no DepthChartData has been parsed.
		return this.data == null;
	}

	@Override
	public void populate()
	{
		
		// Offense is chosen before the image downloads begin, so the first player list is built
		// while photos are still arriving and shows placeholders until the callbacks refresh it.
		selectTeam(SelectedTeam.Offense);
		// Download player images
		downloadPlayerImages(data.offense);
		downloadPlayerImages(data.defense);
		downloadPlayerImages(data.special);

		// Set up listener for button clicks
		titlebarButtonLeft.setOnClickListener(this);
		titlebarButtonRight.setOnClickListener(this);
		titlebarButtonCenter.setOnClickListener(this);
		
		handleOverlay();
		
	}
	
	private void handleOverlay() 
	{
		// When the feed marks the feature unavailable, the overlay shows the feed's text and
		// routes its clicks to onClick, which passes them on to super.onClick.
		if (data.unavailable)
		{
			overlayView.setVisibility(View.VISIBLE);
			if(data != null)
				overlayLabel.setText(data.unavailable_text);
			else 
				overlayLabel.setText("This feature is not currently available.");
			overlayView.setOnClickListener(this);
		}
		else 
		{
			overlayView.setVisibility(View.GONE);
		}
	}

	// Used to set value of team based on SelectedTeam
	private void selectTeam(SelectedTeam newSelectedTeam)
	{
		// This is recorded before the duplicate check, so tapping the current tab again still
		// registers a tab change but does not rebuild the field.
		registerTabChange(newSelectedTeam.name());
		// If selected team is same as last selection, don't do anything
		if (newSelectedTeam.equals(selectedTeam))
			return;
		else
			this.selectedTeam = newSelectedTeam;
		
		// Set values of field based on team
		switch (selectedTeam){
			case Defense:
			{
				// The team must be assigned before field.init, because init selects the default
				// icon and calls onPositionClick, which reads this.team. For defense, the icon
				// whose label matches the "LDE" position label becomes the default.
				this.team = data.defense;
				field.init(team.getIds(), team.labels, team.getPositionLabel("LDE"));
				setSegButtons(Titlebar.Position.CENTER);
				break;
			}
			case Offense:
			{
				this.team = data.offense;
				// Offense opens on the position labelled for "QB", so its players are listed
				// first.
				field.init(team.getIds(), team.labels, team.getPositionLabel("QB"));
				setSegButtons(Titlebar.Position.LEFT);
				break;
			}
			case Special:
			{
				this.team = data.special;
				field.init(team.getIds(), team.labels, team.getPositionLabel("KR"));
				setSegButtons(Titlebar.Position.RIGHT);
				break;
			}
		}
	}

	@Override
	public void onPositionClick(String position)
	{
		DLog.v("Calling onPositionClick for pos: "+position);
		// The team is null when FieldView reports its selection during populateViews, before any
		// unit is chosen.
		if (team == null)
		{
			return;
		}
		// Positions are keyed by icon id. An id with no entry leaves the current player list
		// unchanged.
		final Position dcPosition = team.positions.get(position);

		if(dcPosition != null)
		{
			populatePlayers(dcPosition, dcPosition.name);
		}

	}

	private void populatePlayers(Position position, String positionLabel)
	{
		// A fresh map and a cleared thumbnail map stop rows from an earlier position from
		// resolving clicks or taking image updates.
		player_stats_buttons = new HashMap<View, String>();
		player_frame.removeAllViews();
		player_thumb_views.clear();

		// Because the list is cleared before this check, a null position leaves the list empty.
		if(position == null)
		{
			DLog.v("Positoin is null in populatePlayers()");
			return;
		}

		for(Player p : position.players)
		{

			View playerRow = getPlayerView(p, positionLabel);
			player_frame.addView(playerRow);

			// pull out the clickable frame of this row and register a listener for it
			View pframe = playerRow.findViewById(R.id.roster_player_frame);
			// Only rows whose layout contains the clickable frame can open player stats.
			if(pframe != null)

			{
				pframe.setOnClickListener(this);
				player_stats_buttons.put(pframe, p.id);
			}

		}
	}

	private View getPlayerView(Player player, String positionLabel)
	{
		// inflate the player row
		View v = inflate.inflate(R.layout.roster_player_nfl, null);

		// populate player data
		TextView number = (TextView) v.findViewById(R.id.roster_player_number);
		// For example, player number 12 at QB shows as "12  QB", with two spaces between.
		number.setText(player.number+"  "+positionLabel);
		TextView name = (TextView) v.findViewById(R.id.roster_player_name);
		name.setText(player.name);

		DLog.v("stat1 = "+player.stat1);

		// populate first stat
		format.formatTextView(v, R.id.roster_player_stat1, player.stat1, true);

		// populate second stat
		format.formatTextView(v, R.id.roster_player_stat2, player.stat2, true);

		// populate image
		ImageView pic_view = (ImageView) v.findViewById(R.id.roster_player_thumb);
		if (player.image != null) {
			pic_view.setImageBitmap(player.image);
		}
		else
		{
			// A stock placeholder is shown until the photo arrives.
			pic_view.setImageResource(R.drawable.stats_player_missing);
		}
		
		player_thumb_views.put(player, pic_view);
		// The image is requested even when the Player already holds one; the callback then
		// refreshes all visible thumbnails.
		ImageCache.retreiveImage(mainHandler, player.image_url, this, player);

		return v;
	}

	/**
	 * Forwards the tab index to onSelectedChildChanged, which does nothing.
	 */
	public void onChildCountChanged(int childCount, int tabIndex) 
	{
		onSelectedChildChanged(tabIndex);
	}

	public void onSelectedChildChanged(int selectedIndex) 
	{
	}

	@Override
	public void onClick(View v)
	{
		// Titlebar buttons choose a unit and player frames open stats; super.onClick runs
		// afterwards for every click, including overlay clicks.
		if (v.equals(titlebarButtonCenter))
		{
			selectTeam(SelectedTeam.Defense);
		}
		else if (v.equals(titlebarButtonLeft))
		{
			selectTeam(SelectedTeam.Offense);
		}
		else if (v.equals(titlebarButtonRight))
		{
			selectTeam(SelectedTeam.Special);
		}
		else if (player_stats_buttons != null && player_stats_buttons.containsKey(v))
		{
			// Opens the player screen for the id stored when the row was built.
			startActivity(TabletPlayerActivity.getIntent(this, player_stats_buttons.get(v)));
		}
		super.onClick(v);
	}

	private void downloadPlayerImages(Team team)
	{
		// Requests photos for every player at every position of the unit, so later rows can use a
		// bitmap already stored on the Player.
		for(String position : team.positions.keySet())
		{
			for(Player p : team.positions.get(position).players)
			{
				ImageCache.retreiveImage(mainHandler, p.image_url, this, p);
			}
		}
	}

	@Override
	public void onImageRetreived(String url, Bitmap image, Object tag)
	{
		// The tag is the Player passed to retreiveImage. Storing the bitmap on it lets rows built
		// later show the photo at once.
		Player tagged = (Player) tag;
		tagged.image = image;

		// Thumbnails are updated on the UI thread. Each visible player that has an image is
		// refreshed, not only the tagged one.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				for (Player player : player_thumb_views.keySet())
				{
					if (player.image != null)
					{
						ImageView view = player_thumb_views.get(player);
						view.setImageBitmap(player.image);
					}
				}
			}
		});
	}

}
