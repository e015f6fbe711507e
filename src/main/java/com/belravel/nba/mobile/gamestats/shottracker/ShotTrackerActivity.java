/*
 * Shows a basketball court with a make or miss icon for each shot, plus a stats table, both
 * filtered by team, by the quarters chosen and optionally by one player. populateViews builds the
 * layout with every filter button disabled and the content hidden. loadWithNode turns a parsed
 * node into ShotTrackerData, and populate then fills the team names and the player spinner, places
 * the icons and enables the buttons. The selection fields (teamSelection, selectedQuarters,
 * filterType, selectedPlayer) are shared by all methods. Button taps go through
 * toggleButtonClicked and updateSelections, and spinner picks go through onPlayerSelected; both
 * paths end by hiding icons that fail the filters and recomputing the made/attempted totals for
 * the table.
 */
package com.belravel.nba.mobile.gamestats.shottracker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.belravel.common.android.ui.AbsoluteIconView;
import com.belravel.common.android.ui.fonts.FontButton;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ImageFormatter;
import com.belravel.common.android.util.KeyValuePair;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotBreakdown;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotRegion;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerPlayer;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerShot;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerTeam;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * The activity for the NBA Shot Tracker screen.
 */
public class ShotTrackerActivity extends GameStatsActivity implements View.OnClickListener,
                                                                      ImageCache.ImageCacheListener,
                                                                      PlayerPopup.PlayerSelectionListener {
	
	/**
	 * FREE_THROWS makes setHeatForState treat the selection as free throws, but selectedShot is
	 * only ever set to FIELD_GOALS here.
	 */
	private enum ShotSelection { FIELD_GOALS, FREE_THROWS; }
	/**
	 * ALL shows the whole team, and PLAYER limits icons to selectedPlayer's shots;
	 * onPlayerSelected switches between the two.
	 */
	public enum FilterType { ALL, PLAYER; }
	/**
	 * SHOTS keeps the court view visible in populateState, and any other value hides it with GONE.
	 */
	public enum ChartType { SHOTS, HEAT; }
    private enum TeamSelection {
        
        AWAY,
        HOME;

        /**
         * Only AWAY maps to AWAY. Every other value, null included, maps to HOME, and
         * restrictIcons relies on this to match each shot's team against the current selection.
         */
        public static TeamSelection fromShotTrackerTeam(ShotTrackerTeam.Team team) {
            if (team == ShotTrackerTeam.Team.AWAY) {
                return AWAY;
            } else {
                return HOME;
            }
        }
    }

	
	/**
	 * Looked up in populate rather than populateViews, so it is null until the first populate.
	 * resetFilter uses it, so that method must not run before populate.
	 */
	private Spinner spinnerFilter;
	
	
	/**
	 * Display width / undistorted height.
	 */
	public static final float COURT_AR = 1.4705882f;
	
    /**
     * The string that tells us which game we're getting the data for.
     */
    public static final String EXTRA_GAME_ID = "play by play activity game id";
    
    /**
     * Tells regionFromBreakdown's callers, through setHeatForState, whether free throws are meant;
     * onCreate sets it to FIELD_GOALS.
     */
    private ShotSelection selectedShot;
    private ChartType chartType;
    private ChartType fgChartType;
    
    /**
     * Holds the player whose shots and stats are shown while filterType is PLAYER, and is null for
     * the whole-team view. onPlayerSelected and resetFilter keep it in step with filterType.
     */
    private ShotTrackerPlayer selectedPlayer;
    private FilterType filterType;
    /**
     * Null until the first populate picks a default. After that it is never null, and both the
     * spinner contents and icon visibility depend on it.
     */
    private TeamSelection teamSelection;
    /**
     * Holds the quarters whose shots are counted and shown. updateSelections rebuilds it from the
     * quarter buttons' selected state, so the buttons and this set must agree.
     */
    private Set<ShotTrackerShot.Quarter> selectedQuarters;
    
    private FontButton buttonAway;
    private FontButton buttonHome;
    private FontButton button1st;
    private FontButton button2nd;
    private FontButton button3rd;
    private FontButton button4th;
    private FontButton buttonOT;
    
    private ShotTrackerTable table;
    private View rootView;
    
    private AbsoluteIconView shotCourt;
    
    /**
     * Maps each shot to the icon placed for it on the court, so restrictIcons can toggle
     * visibility without re-adding icons. It stays null until populateIcons runs.
     */
    private HashMap<ShotTrackerShot, AbsoluteIconView.Icon> icons;

    /**
     * Index 0 is always the "All <team>" entry with value "0"; the player entries follow with
     * their team keys as values.
     */
    private ArrayList<KeyValuePair<String>> homeSpinnerArray;
    private ArrayList<KeyValuePair<String>> awaySpinnerArray;

    
    
    
    /**
     * All selection state is set before super.onCreate, so it is already filled in if anything
     * that call triggers reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Set the ID.
        gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
        // All four quarters and OT start selected. populate later drops OT when the game has none,
        // so the set always matches the quarter buttons shown.
        selectedQuarters = new HashSet<ShotTrackerShot.Quarter>();

        // Show all the quarters and OT by default.
        selectedQuarters.add(ShotTrackerShot.Quarter.Q1);
        selectedQuarters.add(ShotTrackerShot.Quarter.Q2);
        selectedQuarters.add(ShotTrackerShot.Quarter.Q3);
        selectedQuarters.add(ShotTrackerShot.Quarter.Q4);
        selectedQuarters.add(ShotTrackerShot.Quarter.OT);

        selectedShot = ShotSelection.FIELD_GOALS;
        chartType = ChartType.SHOTS;

        // No players selected.
        filterType = FilterType.ALL;

        // Called last so gameId and the default filters exist before the base activity starts its
        // own setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected GameStatsActivityType getType()
    {
        return GameStatsActivityType.TRACKER;
    }

    
    /** 
     * Populate the interface elements.
     */
    @Override
    protected void populateViews() {

        // The filter buttons below start disabled, and the root is hidden, so nothing can be
        // tapped before populate has data to apply the filters to.
        setContentView(R.layout.shot_tracker_activity);

        rootView = findViewById(R.id.root);
        
        // Hide the content until there's data.
        rootView.setVisibility(View.INVISIBLE);
        
        buttonAway = (FontButton) findViewById(R.id.st_button_team_away);
        buttonAway.setOnClickListener(this);
        buttonAway.setEnabled(false);

        buttonHome = (FontButton) findViewById(R.id.st_button_team_home);
        buttonHome.setOnClickListener(this);
        buttonHome.setEnabled(false);

        button1st = (FontButton) findViewById(R.id.st_button_1st);
        // The tag ties each quarter button to the Quarter value it stands for; the text is set in
        // code, not in the layout.
        button1st.setText("1ST");
        button1st.setTag(ShotTrackerShot.Quarter.Q1);
        button1st.setOnClickListener(this);
        button1st.setEnabled(false);

        button2nd = (FontButton) findViewById(R.id.st_button_2nd);
        button2nd.setText("2ND");
        button2nd.setTag(ShotTrackerShot.Quarter.Q2);
        button2nd.setOnClickListener(this);
        button2nd.setEnabled(false);

        button3rd = (FontButton) findViewById(R.id.st_button_3rd);
        button3rd.setText("3RD");
        button3rd.setTag(ShotTrackerShot.Quarter.Q3);
        button3rd.setOnClickListener(this);
        button3rd.setEnabled(false);
        
        button4th = (FontButton) findViewById(R.id.st_button_4th);
        button4th.setText("4TH");
        button4th.setTag(ShotTrackerShot.Quarter.Q4);
        button4th.setOnClickListener(this);
        button4th.setEnabled(false);

        buttonOT = (FontButton) findViewById(R.id.st_button_ot);
        buttonOT.setText("OT");
        buttonOT.setTag(ShotTrackerShot.Quarter.OT);
        buttonOT.setOnClickListener(this);
        buttonOT.setEnabled(false);

        shotCourt = (AbsoluteIconView) findViewById(R.id.st_shot_court);

        int displayW = BaseConfig.DISPLAY_WIDTH;
        int borderW = 0;

        // borderW is 0, so the height is width / COURT_AR. For example, a width of 1080 gives 1080
        // / 1.4705882 ≈ 734.4, truncated to 734 px.
        shotCourt.setLayoutParams(new LinearLayout.LayoutParams(displayW, (int) ((float) (displayW - 2 * borderW) / COURT_AR)));
        ImageFormatter.setFullWidthViewBackgroundDrawable(R.drawable.tracker_court_mob, shotCourt, this);

        table = (ShotTrackerTable) findViewById(R.id.st_stat_table);
    }
    
    
    /** 
     * Parse the shot tracker data from the given node.
     */
    @Override
    protected void loadWithNode(Node n) {
        // The result is stored in dataTracker, which every other method reads; populate returns
        // early while it is still null.
        dataTracker = new ShotTrackerData(n, gameId);
    }
    
    /**
     * Fill the UI with the loaded data.
     */
    @Override
    protected void populate() {
        // With no data yet, nothing is filled in and the buttons stay disabled.
        if(dataTracker == null)
        	return;
        buttonAway.setText(dataTracker.awayTeam.name);
        buttonHome.setText(dataTracker.homeTeam.name);
        
        // A default team is chosen only when none is set yet, so a later call of populate keeps
        // the team the user picked.
        if (this.teamSelection == null) {
        
        	if (Config.isNBLApp()) //NBL always defaults to AWAY
                this.teamSelection = TeamSelection.AWAY;
        	else // otherwise the client team from the shot data
        		this.teamSelection = TeamSelection.fromShotTrackerTeam(dataTracker.clientTeam);
        }
        
        //remove OT if game doesn't have OT
        if (!dataTracker.hasOT) {
        	// Removing OT here, together with disabling its button further down, keeps games
        	// without overtime from counting or showing OT shots.
        	selectedQuarters.remove(ShotTrackerShot.Quarter.OT);
        }

        //Player filter spinner
        spinnerFilter = (Spinner) findViewById(R.id.filter_spinner);
        // The spinner is rebuilt on each populate from the current team's players.
        spinnerFilter.setPrompt("Select Player");

        AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener()
        {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        	{
        		// The selected entry's value is either "0" for the "All" row or a player key from
        		// setupSpinnerArrays.
        		KeyValuePair<String> selected = (KeyValuePair<String>) ShotTrackerActivity.this.spinnerFilter.getSelectedItem();
        		DLog.v("Called Spinner onItemSelected: seelcted item: pair key: " + selected.getKey() + " value: " + selected.getValue());

				if (selected == null || selected.getValue() == "0") {
					//user selected none, so set selected player to null
					ShotTrackerActivity.this.onPlayerSelected(null);
				} else {
					// The key is looked up in whichever team is selected at the time of the pick,
					// which matches the list the spinner currently shows.
					ShotTrackerTeam team = (teamSelection == TeamSelection.AWAY ? dataTracker.awayTeam : dataTracker.homeTeam);
					ShotTrackerPlayer player = team.get(selected.getValue());
					ShotTrackerActivity.this.onPlayerSelected(player);
				}
        	}

        	@Override
        	public void onNothingSelected(AdapterView<?> arg0)
        	{
        	}
        };

        //setup away and home spinner arrays with "all" option and players
        setupSpinnerArrays();

        //depending on team selection, set the corresponding spinner's datasource, determine selection position and reset the listener
        ArrayList<KeyValuePair<String>> spinnerDataSource = null;
        if (teamSelection == TeamSelection.AWAY) {
        	spinnerDataSource = awaySpinnerArray;
        } else {
        	spinnerDataSource = homeSpinnerArray;
        }
        setAdapterArray(spinnerDataSource, spinnerFilter);
        // A previously chosen player is found again by id. If the id is missing from the new list,
        // positionOfValue falls back to 0, the "All" row.
        int position = (selectedPlayer == null) ? 0 : positionOfValue(selectedPlayer.id, spinnerDataSource);
        spinnerFilter.setSelection(position);

        //then populate views as normal
        populateState();
        // Icons must exist before the listener is attached, because onPlayerSelected calls
        // restrictIcons on the icons map.
        populateIcons();
        updateTableData();

        //then register for listener
        spinnerFilter.setOnItemSelectedListener(spinnerListener);

    	// Every filter button is enabled only now that dataTracker is filled in.
    	buttonAway.setEnabled(true);
        buttonHome.setEnabled(true);
        button1st.setEnabled(true);
        button2nd.setEnabled(true);
        button3rd.setEnabled(true);
        button4th.setEnabled(true);
        buttonOT.setEnabled(true);

        //disable the OT if the game doesn't contain OT
        buttonOT.setEnabled(dataTracker.hasOT);
        
        // The titlebar buttons are enabled together with the filters, once data is shown.
        enableTitlebarButtons();
        
        // Show the layout that was originally hidden when loading data.
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * The same layouts are used for both teams' lists; each call replaces the spinner's adapter,
     * so the old list is no longer shown.
     */
    private <T> void setAdapterArray(ArrayList<T> spinnerArray, Spinner spinner)
    {
    	ArrayAdapter<T> dataAdapter = new ArrayAdapter<T>(this, R.layout.settings_spinner, spinnerArray);
    	dataAdapter.setDropDownViewResource(R.layout.settings_spinner_item);
    	spinner.setAdapter(dataAdapter);
    }

    /**
     * Both lists are rebuilt from scratch on every call. Player order follows each team's keySet
     * iteration, and the spinner position of a player depends on it.
     */
    private void setupSpinnerArrays()
    {
    	//setup away array list
    	awaySpinnerArray = new ArrayList<KeyValuePair<String>>();
    	// upperCaseToInitialCase turns, for example, "NEW YORK" into "All New York".
    	awaySpinnerArray.add(new KeyValuePair<String>("All " + upperCaseToInitialCase(dataTracker.awayTeam.name), "0"));
    	Iterator<String> iterator = dataTracker.awayTeam.keySet().iterator();
    	while (iterator.hasNext()) {
    		String key = iterator.next();
    		ShotTrackerPlayer player = dataTracker.awayTeam.get(key);
    		KeyValuePair<String> p = new KeyValuePair<String>(player.name, key);
    		awaySpinnerArray.add(p);
    	}

    	//setup home array list
    	homeSpinnerArray = new ArrayList<KeyValuePair<String>>();
    	homeSpinnerArray.add(new KeyValuePair<String>("All " + upperCaseToInitialCase(dataTracker.homeTeam.name), "0"));
     	iterator = dataTracker.homeTeam.keySet().iterator();
    	while (iterator.hasNext()) {
    		String key = iterator.next();
    		ShotTrackerPlayer player = dataTracker.homeTeam.get(key);
    		KeyValuePair<String> p = new KeyValuePair<String>(player.name, key);
    		homeSpinnerArray.add(p);
    	}
    }

    /**
     * Compares values rather than labels. For example, value "201" in [All, "101", "201"] returns
     * 2, and a value that is not found returns 0, the "All" row.
     */
    private int positionOfValue(String value, ArrayList<KeyValuePair<String>> spinnerArray)
    {
    	for (int i = 0; i < spinnerArray.size(); i++) {
    		if (TextUtils.equals(spinnerArray.get(i).getValue(), value)) {
    			return i;
    		}
    	}
    	return 0;
    }

    /** 
     * Make the appropriate elements visible and disable the others.
     */
    private void populateState() {
        
        // Only one team button is marked selected. updateSelections reads these flags back, so
        // they must reflect teamSelection.
        buttonAway.setSelected(teamSelection == TeamSelection.AWAY);
        buttonHome.setSelected(teamSelection == TeamSelection.HOME);
        
        button1st.setSelected(selectedQuarters.contains(ShotTrackerShot.Quarter.Q1));
        button2nd.setSelected(selectedQuarters.contains(ShotTrackerShot.Quarter.Q2));
        button3rd.setSelected(selectedQuarters.contains(ShotTrackerShot.Quarter.Q3));
        button4th.setSelected(selectedQuarters.contains(ShotTrackerShot.Quarter.Q4));
        buttonOT.setSelected(selectedQuarters.contains(ShotTrackerShot.Quarter.OT));
        
    	// Any chart type other than SHOTS hides the court icons; the table stays visible in every
    	// case.
    	boolean isShot = (chartType == ChartType.SHOTS);

        shotCourt.setVisibility(isShot ? View.VISIBLE : View.GONE);

        table.setVisibility(View.VISIBLE);
    }

    /**
     * Compute the shot regions for the selected team or player.
     */
    private void setHeatForState() {
        
        // Each call below builds a ShotRegion for one shot zone of the selected team, or of
        // selectedPlayer when filterType is PLAYER.
        boolean freeThrow = (selectedShot == ShotSelection.FREE_THROWS);
        
        ShotTrackerTeam st = getSelectedTeam(teamSelection);
        
        // Regions for the whole team.
        if (filterType == FilterType.ALL) {
            
            regionFromBreakdown(st.freeThrowBreakdown);
            regionFromBreakdown(st.paintBreakdown);
            regionFromBreakdown(st.twoBreakdown);
            regionFromBreakdown(st.threeBreakdown);
        }
        
        // Just the shots for the selected player.
        else {
            // Reaching this branch requires selectedPlayer to be non-null, which onPlayerSelected
            // guarantees whenever it sets PLAYER.
            regionFromBreakdown(selectedPlayer.freeThrowBreakdown);
            regionFromBreakdown(selectedPlayer.paintBreakdown);
            regionFromBreakdown(selectedPlayer.twoBreakdown);
            regionFromBreakdown(selectedPlayer.threeBreakdown);
        }
    }
    
    /**
     * Return the region text and percent for the given breakdown.
     * @param sb
     */
    private ShotRegion regionFromBreakdown(ShotBreakdown sb) {
        
        // Sums made (index 0) and attempted (index 1) across only the selected quarters, then
        // builds display text. For example, 3 made of 4 gives "3/4", "75%" and 0.75; 2 of 3 gives
        // "2/3", "66.7%" and 0.667.
        float percentage = 0, made = 0, attempted = 0;

        for (ShotTrackerShot.Quarter quarter : selectedQuarters) {
            made += sb.getQuarter(quarter)[0];
            attempted += sb.getQuarter(quarter)[1];
        }
        
        // With no attempts the percentage stays 0, which avoids dividing by zero, so an empty zone
        // shows "0/0" and "0%".
        if (attempted != 0) {
            percentage = made / attempted;
        }
        
        // Round one decimal point and convert to a string.
        DecimalFormat df1 = new DecimalFormat( "#.#" );
        // Locale.US forces a dot as the decimal separator, so Float.valueOf can parse the rounded
        // three-decimal text whatever the device locale is.
        DecimalFormat df2 = new DecimalFormat( ".###", new DecimalFormatSymbols(Locale.US) );
        DecimalFormat df3 = new DecimalFormat( "#" );
        String messageSub = df1.format(percentage * 100);
        String madeText = df3.format(made);
        String attemptedText = df3.format(attempted);
        
        // For the heat map opacity.
        percentage = Float.valueOf(df2.format(percentage));
        
        return new ShotRegion(madeText + "/" + attemptedText, messageSub + "%", percentage);
    }
        
    /**
     * Return the region text and percent for the two given breakdowns combined.
     * @param sb1
     * @param sb2
     */
    private ShotRegion regionFromBreakdown(ShotBreakdown sb1, ShotBreakdown sb2) {
        
        // Same as the one-breakdown version, but both breakdowns are summed before dividing. For
        // example, 2/4 paint plus 1/2 other twos gives "3/6" and "50%", not an average of the two
        // percentages.
        float percentage = 0, made = 0, attempted = 0;

        for (ShotTrackerShot.Quarter quarter : selectedQuarters) {
            made += sb1.getQuarter(quarter)[0];
            attempted += sb1.getQuarter(quarter)[1];
        }

        for (ShotTrackerShot.Quarter quarter : selectedQuarters) {
            made += sb2.getQuarter(quarter)[0];
            attempted += sb2.getQuarter(quarter)[1];
        }
        
        if (attempted != 0) {
            percentage = made / attempted;
        }
        
        // Round one decimal point and convert to a string.
        DecimalFormat df1 = new DecimalFormat( "#.#" );
        DecimalFormat df2 = new DecimalFormat( ".###", new DecimalFormatSymbols(Locale.US) );
        DecimalFormat df3 = new DecimalFormat( "#" );
        String messageSub = df1.format(percentage * 100);
        String madeText = df3.format(made);
        String attemptedText = df3.format(attempted);
        
        // For the heat map opacity.
        percentage = Float.valueOf(df2.format(percentage));
        
        return new ShotRegion(madeText + "/" + attemptedText, messageSub + "%", percentage);
    }

    /**
     * Takes the selection as a parameter, but reads the same dataTracker as the other methods.
     */
    private ShotTrackerTeam getSelectedTeam(TeamSelection teamSelection) {
        return teamSelection == TeamSelection.AWAY ? dataTracker.awayTeam : dataTracker.homeTeam;
    }

    /**
     * Add the icon for each shot.
     */
    private void populateIcons() {
        
        // Old icons are cleared first so that a repeated populate does not stack duplicate icons
        // for the same shots.
        shotCourt.clearIcons();
        
        icons = new HashMap<ShotTrackerShot, AbsoluteIconView.Icon>();
        
        // Icons for both teams are always added. Switching teams only changes visibility in
        // restrictIcons, so shots are never re-added.
        for (ShotTrackerShot shot : dataTracker.homeTeam.shots) {
            int iconId = shot.type == ShotTrackerShot.Type.MAKE ? R.drawable.tracker_make_mob : R.drawable.tracker_miss_mob;
            AbsoluteIconView.Icon icon = shotCourt.addIcon(iconId, shot.x, shot.y);
            icons.put(shot, icon);
        }

        for (ShotTrackerShot shot : dataTracker.awayTeam.shots) {
            int iconId = shot.type == ShotTrackerShot.Type.MAKE ? R.drawable.tracker_make_mob : R.drawable.tracker_miss_mob;
            AbsoluteIconView.Icon icon = shotCourt.addIcon(iconId, shot.x, shot.y);
            icons.put(shot, icon);
        }
        
        // Visibility is applied right after creation, so new icons honor the current team, quarter
        // and player filters.
        restrictIcons();
    }
    
    /**
     * Hide the icons based on settings.
     */
    private void restrictIcons() {
        
        if (icons == null) {
            return;
        }
        
        for (ShotTrackerShot shot : icons.keySet()) {
            AbsoluteIconView.Icon icon = icons.get(shot);
            // An icon is visible only when its shot belongs to the selected team, falls in a
            // selected quarter and, in PLAYER mode, was taken by selectedPlayer. For example, with
            // AWAY and Q1 selected, a Q1 away shot shows, while a Q1 home shot or a Q2 away shot
            // does not.
            icon.visible = (teamSelection == TeamSelection.fromShotTrackerTeam(shot.team) && selectedQuarters.contains(shot.quarter));
            icon.visible &= (filterType == FilterType.ALL || (selectedPlayer != null && selectedPlayer.id.equals(shot.player_id)));
        }
        
        // Requests a redraw, since changing the visible flags alone does not refresh the view.
        shotCourt.postInvalidate();
    }
    
    
    /** 
     * Handle a tap on the buttons.
     */
    @Override
    public void onClick(View view) {

        DLog.v("Calling onClick()");
        // Register a tap change on the restrict options.
        if (isRestrictButton(view)) {
            // Filter state is updated before the base activity sees the tap.
            toggleButtonClicked(view);
        }
        
        // Let the base activity handle the tap as well.
        super.onClick(view);
    }
    
    /**
     * Determine whether the view is a restrict button.
     * @param view
     */
    private boolean isRestrictButton(View view) {
        return 
            view.equals(buttonAway) ||
            view.equals(buttonHome) ||
            view.equals(button1st) ||
            view.equals(button2nd) ||
            view.equals(button3rd) ||
            view.equals(button4th) ||
            view.equals(buttonOT);
    }
    
    /**
     * Handle the toggling of buttons.
     * @param view
     */
    private void toggleButtonClicked(View view) {
        
        // Tapping the team that is already selected returns before updateSelections, so nothing is
        // recomputed.
        if (view.equals(buttonHome)) {

            // Don't do anything if this is already the selected team.
            if (teamSelection == TeamSelection.HOME) { return; }
            // Update the selected state of this.
            teamSelection = TeamSelection.HOME;
            buttonHome.setSelected(true);
            buttonAway.setSelected(false);
            // Switching team always drops any player filter and rebuilds the spinner, because a
            // player from the other team cannot be looked up in the new team's list.
            resetFilter(TeamSelection.HOME);
        }
        
        else if (view.equals(buttonAway)) {

            // Don't do anything if this is already the selected team.
            if (teamSelection == TeamSelection.AWAY) { return; }
            // Update the selected state of this.
            teamSelection = TeamSelection.AWAY;
            buttonHome.setSelected(false);
            buttonAway.setSelected(true);
            resetFilter(TeamSelection.AWAY);
        }      
        
        // Toggle the times.
        else if (view.equals(button1st) ||
                 view.equals(button2nd) ||
                 view.equals(button3rd) ||
                 view.equals(button4th) ||
                 view.equals(buttonOT)) {

            // Only the button's selected flag changes here; updateSelections then copies it into
            // selectedQuarters.
            view.setSelected(!view.isSelected());
        }

        updateSelections();
    }
    
    /**
     * Treats the buttons' selected flags as the source of truth. It rebuilds teamSelection and
     * selectedQuarters from them, then refreshes icons, button states and the table, in that
     * order.
     */
    private void updateSelections() {
        
        if (buttonAway.isSelected()) {
            teamSelection = TeamSelection.AWAY;
        } else if (buttonHome.isSelected()) {
            teamSelection = TeamSelection.HOME;
        }
        
        if (button1st.isSelected()) {
            selectedQuarters.add(ShotTrackerShot.Quarter.Q1);
        } else {
            selectedQuarters.remove(ShotTrackerShot.Quarter.Q1);
        }
        
        if (button2nd.isSelected()) {
            selectedQuarters.add(ShotTrackerShot.Quarter.Q2);
        } else {
            selectedQuarters.remove(ShotTrackerShot.Quarter.Q2);
        }
        
        if (button3rd.isSelected()) {
            selectedQuarters.add(ShotTrackerShot.Quarter.Q3);
        } else {
            selectedQuarters.remove(ShotTrackerShot.Quarter.Q3);
        }
        
        if (button4th.isSelected()) {
            selectedQuarters.add(ShotTrackerShot.Quarter.Q4);
        } else {
            selectedQuarters.remove(ShotTrackerShot.Quarter.Q4);
        }
        
        if (buttonOT.isSelected()) {
            selectedQuarters.add(ShotTrackerShot.Quarter.OT);
        } else {
            selectedQuarters.remove(ShotTrackerShot.Quarter.OT);
        }

        restrictIcons();
        populateState();
        updateTableData();
    }

    @Override
    public void onPlayerSelected(ShotTrackerPlayer player) {
        
        // A null player, which the spinner's "All" row sends, returns to the whole-team view.
        if (player == null) {
            
            filterType = FilterType.ALL;
            selectedPlayer = null;
        } 
        
        else {
            filterType = FilterType.PLAYER;
            selectedPlayer = player;
        }
        
        // Runs the same refresh steps as updateSelections, so both filter paths leave icons and
        // the table in the same state.
        restrictIcons();
        populateState();
        updateTableData();
    }
    
    /**
     * Sync table stats for the selected team and player.
     */
    private void updateTableData() {

    	// Both teams are always recomputed, not just the selected one, so the table has current
    	// totals for each side under the chosen quarters.
    	ShotRegion freeThrowRegionAway, paintRegionAway, threeRegionAway, freeThrowRegionHome, paintRegionHome, threeRegionHome;
    	
        freeThrowRegionAway = regionFromBreakdown (dataTracker.awayTeam.freeThrowBreakdown);
        // Paint and other two-point shots are combined into one two-point figure by the
        // two-breakdown overload.
        paintRegionAway = regionFromBreakdown (dataTracker.awayTeam.paintBreakdown, dataTracker.awayTeam.twoBreakdown);
        threeRegionAway = regionFromBreakdown (dataTracker.awayTeam.threeBreakdown);
        
        freeThrowRegionHome = regionFromBreakdown (dataTracker.homeTeam.freeThrowBreakdown);
        paintRegionHome = regionFromBreakdown (dataTracker.homeTeam.paintBreakdown, dataTracker.homeTeam.twoBreakdown);
        threeRegionHome = regionFromBreakdown (dataTracker.homeTeam.threeBreakdown);
        

        // Only each region's line1 text is stored on the team; the percent text and the opacity
        // value are not used here.
        dataTracker.awayTeam.setStatsForFilters(freeThrowRegionAway.line1, paintRegionAway.line1, threeRegionAway.line1);
        dataTracker.homeTeam.setStatsForFilters(freeThrowRegionHome.line1, paintRegionHome.line1, threeRegionHome.line1);
                

        // Player stats are recomputed only when a player is selected, using the same quarter
        // filter as the team totals.
        if (selectedPlayer != null) {
        	
        	ShotRegion freeThrowRegionPlayer = regionFromBreakdown (selectedPlayer.freeThrowBreakdown);
        	ShotRegion paintRegionPlayer = regionFromBreakdown (selectedPlayer.paintBreakdown, selectedPlayer.twoBreakdown);
        	ShotRegion threeRegionPlayer = regionFromBreakdown (selectedPlayer.threeBreakdown);
        	
        	selectedPlayer.setStatsForFilters(freeThrowRegionPlayer.line1, paintRegionPlayer.line1, threeRegionPlayer.line1);
        }        
    	
        if (table != null){
        	DLog.v("Passing player stats to table");
        	table.setData(dataTracker,selectedPlayer);
        }
    }
    
    /**
     * reset the filter whenever user clicks a team bar button
     * @param team
     */
    private void resetFilter(TeamSelection team)
    {
    	//reset team & filter, then rebuild the spinner for that team
    	teamSelection = team;
    	// Setting the filter directly, not through onPlayerSelected, means icons and the table are
    	// refreshed by the updateSelections call that follows in toggleButtonClicked.
    	filterType = FilterType.ALL;
    	selectedPlayer = null;
    	setupSpinnerArrays();
    	setAdapterArray((teamSelection == TeamSelection.AWAY ? awaySpinnerArray : homeSpinnerArray), spinnerFilter);
    	// Position 0 is the "All" row, so the spinner matches the cleared filter.
    	spinnerFilter.setSelection(0);
    }

    /**
     * Capitalizes only the first letter of the first two words. For example, "NEW YORK" becomes
     * "New York", "BULLS" becomes "Bulls", and "GOLDEN STATE WARRIORS" becomes "Golden State
     * warriors"; null or empty input returns "".
     */
    public static String upperCaseToInitialCase(String s) {

		String newString = "";
		int index = -1;
		if (!TextUtils.isEmpty(s))
		{
			if (s.indexOf(' ') != -1)
			{
			index = s.indexOf(' ');
			Log.i("jjhdebug", "s = " + s + "index of space is " + index + "len = " + s.length());
			
			newString += s.substring(0, 1).toUpperCase();
			// The substring runs through the space (index + 1), so the space is kept, lowercased
			// with the rest of the first word.
			newString += s.substring(1, index + 1).toLowerCase();
			Log.i("jjhdebug", "first chunk = " + newString);
			// The single character right after the first space is uppercased; everything after it
			// is lowercased.
			newString += s.substring(index + 1, index + 2).toUpperCase();
			Log.i("jjhdebug", "after fist space chunk = " + newString);
			newString += s.substring(index + 2).toLowerCase();
			}
			else
			{
				newString += s.substring(0, 1).toUpperCase();
				newString += s.substring(1).toLowerCase();
			}
		}

		return newString;
	}
    
	@Override
    public void onImageRetreived(String url, Bitmap bmp, Object tag) {

        runOnUiThread(new Runnable() { public void run() { 
        }});
    }
	
	@Override
	public String getAnalyticsMinorString()
	{
		// Analytics are tagged with the game id taken from the launching intent.
		return this.gameId;
	}
    
    /**
     * Return 0 to 255 for the given opacity.
     * @param opacity
     */
    private int shootingAlpha(float opacity) {
        // Scales a 0 to 1 value to 0 to 255 by truncating. For example, 0.5 gives 127 and 1.0
        // gives 255.
        return (int) (opacity * 0xff);
    }


    @Override
    protected int getAnalyticsMajorResource()
    {
        return R.string.analytics_res_major_gt_shottracker;
    }
    
    @Override
    protected int getLoadingPath()
    { 
    	return R.string.LOADING_PATH_GAMESTATS_TRACKER;
    }
    
    @Override
    public boolean shouldAutoupdate()
    {
    	// Returning true opts this screen into the base activity's auto-update.
    	return true;
    }

	@Override
	protected boolean usesRefreshButton() {
		// Returning true tells the base activity that this screen uses a refresh button.
		return true;
	}

}
