/*
 * Shows one game's shot chart and shooting splits for one team at a time, filtered by quarter and
 * optionally by one player. The loaded XML node becomes ShotTrackerData in loadWithNode, and
 * populate then fills the team buttons, builds a player spinner per team and draws an icon for
 * every shot of both teams. Filter state lives in teamSelection, selectedQuarters, selectedPlayer
 * and filterType. Each change, whether a team button, a quarter toggle or a player pick, ends in
 * restrictIcons, populateState and updateTableData, which hide non-matching icons and recompute
 * made/attempted totals for the table.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belravel.common.android.ui.AbsoluteIconView;
import com.belravel.common.android.ui.fonts.FontButton;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.KeyValuePair;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.shottracker.PlayerPopup;
import com.belravel.nba.mobile.gamestats.shottracker.ShotTrackerActivity;
import com.belravel.nba.mobile.gamestats.shottracker.ShotTrackerTable;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotBreakdown;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotRegion;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerPlayer;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerShot;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerShot.Quarter;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerTeam;
import com.belravel.nba.mobileapp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ShotTrackerFragment extends GameLoadingFragment<ShotTrackerData> 
		implements PlayerPopup.PlayerSelectionListener{
	/**
	 * Passed to the parent fragment's onLoadingComplete so it can tell which child finished
	 * loading.
	 */
	public static final String TAG = "ShotTrackerFragment";
	
	public static final String EXTRA_GAME_ID = "play by play activity game id";
	/**
	 * Handed to the base class constructor as this fragment's loader type.
	 */
	private static final int LOADER_TYPE_BOX_TRACKER = 3;
	
	private Spinner spinnerFilter;
	private View rootView;
	private Unbinder unbinder;
	
	@BindView(R.id.st_shot_court_image) ImageView shotCourtImage;
	@BindView(R.id.st_shot_court) AbsoluteIconView shotCourt;
	@BindView(R.id.st_button_team_away) FontButton buttonAway;
	@BindView(R.id.st_button_team_home) FontButton buttonHome;
	@BindView(R.id.st_button_1st) FontButton button1st;
	@BindView(R.id.st_button_2nd) FontButton button2nd;
	@BindView(R.id.st_button_3rd) FontButton button3rd;
	@BindView(R.id.st_button_4th) FontButton button4th;
	@BindView(R.id.st_button_ot) FontButton buttonOT;
	@BindView(R.id.flow_preview_text) TextView flowPreviewText;
	@BindView(R.id.st_stat_table) ShotTrackerTable table;

	private TeamSelection teamSelection;
	private ShotTrackerPlayer selectedPlayer;
	/**
	 * Quarters whose shots and stats are counted. It starts with all five in onCreate, and
	 * populate drops OT when the game has none. updateSelections keeps it in step with the quarter
	 * buttons' selected flags.
	 */
	private Set<Quarter> selectedQuarters;
	/**
	 * Maps each shot to the icon drawn for it, so restrictIcons can flip visibility without
	 * re-adding icons. It is rebuilt by populateIcons and is null before the first populate, which
	 * restrictIcons checks.
	 */
	private HashMap<ShotTrackerShot, AbsoluteIconView.Icon> icons;
	
	/**
	 * Spinner entries for each team. The first is "All <team>" with value "0", followed by one
	 * entry per player whose value is that player's key in the team.
	 */
	private ArrayList<KeyValuePair<String>> awaySpinnerArray;
	private ArrayList<KeyValuePair<String>> homeSpinnerArray;
	
	/**
	 * PLAYER only while selectedPlayer is non-null, since onPlayerSelected and resetFilter set
	 * both together.
	 */
	private FilterType filterType;

	/**
	 * Stores the game id in the arguments bundle under "ARG_GAME_ID".
	 */
	public static Fragment newInstance(String gameId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("ARG_GAME_ID", gameId);
		Fragment fragment = new ShotTrackerFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public ShotTrackerFragment(){
		super(LOADER_TYPE_BOX_TRACKER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Filter defaults are set here rather than in onCreateView, so the choices persist on the
		// fragment instance when only its view is recreated.
		selectedQuarters = new HashSet<Quarter>();
		selectedQuarters.add(Quarter.Q1);
		selectedQuarters.add(Quarter.Q2);
		selectedQuarters.add(Quarter.Q3);
		selectedQuarters.add(Quarter.Q4);
		selectedQuarters.add(Quarter.OT);
		filterType = FilterType.ALL;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.shot_tracker_activity, container, false);
		// The view stays hidden and every filter button disabled until populate runs, so no click
		// handler can read getData() before data exists.
		rootView.setVisibility(View.INVISIBLE);
		unbinder = ButterKnife.bind(this, rootView);
		buttonAway.setEnabled(false);
		buttonHome.setEnabled(false);
		button1st.setEnabled(false);
		button2nd.setEnabled(false);
		button3rd.setEnabled(false);
		button4th.setEnabled(false);
		buttonOT.setEnabled(false);
		
		ImageView shotTrackerIcon = ButterKnife.findById(rootView, R.id.shot_tracker_icon);
		shotTrackerIcon.setColorFilter(getResources().getColor(R.color.team_primary),
				PorterDuff.Mode.SRC_IN);
		
		// Posting defers this until after layout, when the court image has measured sizes. The
		// icon view is then given the same width and height so shot coordinates line up with the
		// image. The isAdded check covers the fragment being detached before the runnable runs.
		rootView.post(new Runnable(){

			@Override
			public void run() {
				if(!ShotTrackerFragment.this.isAdded()) return;
				int width = shotCourtImage.getMeasuredWidth();
				int height = shotCourtImage.getMeasuredHeight();
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				shotCourt.setLayoutParams(params);
			}
			
		});
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the ButterKnife bindings made in onCreateView, since the views die with the
		// view hierarchy.
		unbinder.unbind();
	}
	
	@Override
	protected void loadWithNode(int loader_id, Node node) {
		// Wraps the node and game id into the data object; the base class then drives populate.
		setData(new ShotTrackerData(node, mGameId));
	}
	
	@Override
	protected void populate(int id) {
		if(getData() == null) return;
		if(!this.isAdded()) return;
		
		// When data is unavailable, the message is replaced only if the data supplies non-empty
		// text; otherwise the layout's existing text is shown.
		if(getData().isAvailable()){
	 		flowPreviewText.setVisibility(View.GONE);
		}
		else {
			if (!TextUtils.isEmpty(getData().unavailable)) {
				flowPreviewText.setText(getData().unavailable);
			}
			flowPreviewText.setVisibility(View.VISIBLE);

		}
		
		buttonAway.setText(getData().awayTeam.name);
		buttonHome.setText(getData().homeTeam.name);
		
		// Default to the client team's side on first load.
		if(teamSelection == null){
			teamSelection = TeamSelection.fromShotTrackerTeam(getData().clientTeam);
		}
		
		if(!getData().hasOT){
			selectedQuarters.remove(Quarter.OT);
		}
		
		// Get the pointer to the spinner
		spinnerFilter = (Spinner) rootView.findViewById(R.id.filter_spinner);
		spinnerFilter.setPrompt("Select Player");
				
		// Create an onItemSelectedListener
		AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	
		    	@SuppressWarnings("unchecked")
				KeyValuePair<String> selectedPair = (KeyValuePair<String>) spinnerFilter.getSelectedItem();
		    	DLog.v("Called Spinner onItemSelected: selected item: pair key: " + selectedPair.getKey() + " value: " + selectedPair.getValue() ) ;
		    
		    	if("0".equals(selectedPair.getValue()))
		    		onPlayerSelected(null);
		    	else
		    		onPlayerSelected((teamSelection == TeamSelection.AWAY ? getData().awayTeam : getData().homeTeam).get(selectedPair.getValue()));
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {}

		};
		
		// The arrays are rebuilt on every populate, so a refreshed roster is reflected in the
		// spinner.
		setupSpinnerArrays();
		
		ArrayList<KeyValuePair<String>> spinnerArray = (teamSelection == TeamSelection.AWAY ? awaySpinnerArray : homeSpinnerArray);
		
		setAdapterArray(spinnerArray, spinnerFilter);		
		// Restores the previously chosen player's row. positionOfValue falls back to row 0, the
		// "All" entry, when that id is not in the list.
		spinnerFilter.setSelection(selectedPlayer == null ? 0 : positionOfValue(selectedPlayer.id,spinnerArray));
		populateState();
		populateIcons();
		updateTableData();
		// The listener reads getData() and teamSelection, both of which are set by this point.
		spinnerFilter.setOnItemSelectedListener(onItemSelectedListener);
	
		buttonAway.setEnabled(true);
		buttonHome.setEnabled(true);
		button1st.setEnabled(true);
		button2nd.setEnabled(true);
		button3rd.setEnabled(true);
		button4th.setEnabled(true);
		buttonOT.setEnabled(true);
		// This overrides the enable just above, so OT stays disabled for games without overtime.
		buttonOT.setEnabled(getData().hasOT);
	    rootView.setVisibility(View.VISIBLE);
		
		// The parent is told only if it implements LoadingCompleteListener.
		Fragment parentFragment = getParentFragment();
		if(parentFragment != null && parentFragment instanceof LoadingCompleteListener)
			((LoadingCompleteListener) parentFragment).onLoadingComplete(TAG);
				
	}
	
	/**
	 * With no context, for example when detached, this returns without setting an adapter, and the
	 * spinner keeps whatever adapter it had.
	 */
	private <T> void setAdapterArray(ArrayList<T> spinnerArray, final Spinner spinnerFilter) {
		Context context = getContext();
		if(context == null) return;
		
	    final ArrayAdapter<T> spinnerArrayAdapter = new ArrayAdapter<>(context,
	    		R.layout.settings_spinner, spinnerArray);
	    
	    spinnerArrayAdapter.setDropDownViewResource(R.layout.settings_spinner_item);
	    spinnerFilter.setAdapter(spinnerArrayAdapter);
	    
	    
	}
	
	private void setupSpinnerArrays() {
		/*
		NB: set the string value to the player id. It's a string, so for the All, set it to an invalid value
		Also note the 'key' in the array element is the initial case displayed in the spinner. Not the original key retrieved in the data structure.
		*/
		awaySpinnerArray = new ArrayList<>();
		awaySpinnerArray.add(new KeyValuePair<String>("All " + ShotTrackerActivity.upperCaseToInitialCase(getData().awayTeam.name), "0"));
		for(String key: getData().awayTeam.keySet()){
			awaySpinnerArray.add(new KeyValuePair<String>(getData().awayTeam.get(key).name, key));
		}

		homeSpinnerArray = new ArrayList<KeyValuePair<String>>();
		homeSpinnerArray.add(new KeyValuePair<String>("All " + ShotTrackerActivity.upperCaseToInitialCase(getData().homeTeam.name), "0"));
		for(String key: getData().homeTeam.keySet()){
			homeSpinnerArray.add(new KeyValuePair<String>(getData().homeTeam.get(key).name, key));
		}
		
		
	}
	
	/**
	 * A linear search on the value, meaning the player key, not the display text. A missing value
	 * yields 0, which selects the "All" entry.
	 */
	private int positionOfValue(String value, ArrayList<KeyValuePair<String>> list) {
		
		for(int i = 0; i < list.size(); i++ ){
			KeyValuePair<String> currentPair = list.get(i);
			if(currentPair.getValue().equals(value)){
				return i;
			}
		}
		
		return 0;
		
	}

	/**
	 * Pushes the current filter state onto the buttons' selected flags; it is the reverse of
	 * updateSelections.
	 */
	private void populateState(){
		buttonAway.setSelected(teamSelection == TeamSelection.AWAY);
		buttonHome.setSelected(teamSelection == TeamSelection.HOME);
		button1st.setSelected(selectedQuarters.contains(Quarter.Q1));
		button2nd.setSelected(selectedQuarters.contains(Quarter.Q2));
		button3rd.setSelected(selectedQuarters.contains(Quarter.Q3));
		button4th.setSelected(selectedQuarters.contains(Quarter.Q4));
		buttonOT.setSelected(selectedQuarters.contains(Quarter.OT));
		table.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sums index 0 (made) and index 1 (attempted) of each selected quarter. For example, with Q1
	 * {3,5} and Q2 {2,5} selected, made is 5 and attempted is 10, giving 0.5, "5/10" and "50%".
	 * Zero attempts, including when no quarter is selected, yield 0 and "0%" instead of dividing
	 * by zero. Floats keep the division from truncating.
	 */
	private ShotRegion regionFromBreakdown(ShotBreakdown breakdown) {
		float made = 0;
		float attempted = 0;

		for(Quarter quarter: selectedQuarters){
			final int[] stats = breakdown.getQuarter(quarter);
			made += stats[0];
			attempted += stats[1];
		}
		
		float percentage = (attempted == 0) ? 0 : made / attempted;
		DecimalFormat oneDecimalPlaceFormat = new DecimalFormat("#.#");
		DecimalFormat noDecimalPlaceFormat = new DecimalFormat("#");
		
		// Percentage must be scaled up to show the proper number.
		String percentageStr = oneDecimalPlaceFormat.format(percentage * 100);
		String madeStr = noDecimalPlaceFormat.format(made);
		String attemptedStr = noDecimalPlaceFormat.format(attempted);
		
		return new ShotRegion(madeStr + "/" + attemptedStr, percentageStr + "%", percentage);
	}
	
	/**
	 * Pools two breakdowns into one region, quarter by quarter, and is used to merge paint and
	 * two-point shots. For example, paint {4,6} plus two {1,4} in the selected quarters gives
	 * "5/10" and "50%".
	 */
	private ShotRegion regionFromBreakdown(ShotBreakdown breakdown, ShotBreakdown otherBreakdown) {
		float made = 0;
		float attempted = 0;
		for(Quarter quarter: selectedQuarters){
			final int[] stats = breakdown.getQuarter(quarter);
			made += stats[0];
			attempted += stats[1];
		}
		for(Quarter quarter: selectedQuarters){
			final int[] stats = otherBreakdown.getQuarter(quarter);
			made += stats[0];
			attempted += stats[1];
		}
		
		float percentage = (attempted == 0) ? 0 : made / attempted;
		DecimalFormat oneDecimalPlaceFormat = new DecimalFormat("#.#");
		DecimalFormat noDecimalPlaceFormat = new DecimalFormat("#");
		
		// Percentage must be scaled up to show the proper number.
		String percentageStr = oneDecimalPlaceFormat.format(percentage * 100);
		String madeStr = noDecimalPlaceFormat.format(made);
		String attemptedStr = noDecimalPlaceFormat.format(attempted);
		
		return new ShotRegion(madeStr + "/" + attemptedStr, percentageStr + "%", percentage);
	}

	private void populateIcons(){
		// Every shot of both teams gets an icon, with the make or miss drawable chosen by shot
		// type. Which icons show is decided afterwards by restrictIcons.
		shotCourt.clearIcons();
		icons = new HashMap<ShotTrackerShot, AbsoluteIconView.Icon>();
		
		AbsoluteIconView.Icon icon;
		for(ShotTrackerShot shot: getData().homeTeam.shots){
			final int drawable = (shot.type == ShotTrackerShot.Type.MAKE) ? 
					R.drawable.tracker_make_mob : R.drawable.tracker_miss_mob;
			 
			icon = shotCourt.addIcon(drawable, shot.x, shot.y);
			icons.put(shot, icon);
		}
		
		for(ShotTrackerShot shot: getData().awayTeam.shots){
			final int drawable = (shot.type == ShotTrackerShot.Type.MAKE) ? 
					R.drawable.tracker_make_mob : R.drawable.tracker_miss_mob;
			 
			icon = shotCourt.addIcon(drawable, shot.x, shot.y);
			icons.put(shot, icon);
		}
		
		restrictIcons();
	}
	
	private void restrictIcons(){
		if(icons == null) return;
		
		for(ShotTrackerShot shot: icons.keySet()){
			// An icon is visible only when its shot's team matches the selected team, its quarter
			// is selected, and either no player filter is active or the shot is by the selected
			// player.
			icons.get(shot).visible = (teamSelection == TeamSelection.fromShotTrackerTeam(shot.team)) &&
					selectedQuarters.contains(shot.quarter) &&
					((filterType == FilterType.ALL) || 
							(selectedPlayer != null && selectedPlayer.id.equals(shot.player_id)));
		}
		// postInvalidate requests a redraw so the visibility changes appear.
		shotCourt.postInvalidate();
	}
		
	@Override
	public void onClick(View v) {
		DLog.v("Calling onClick()");
		// Team and quarter buttons are toggled here before the click is passed on to the base
		// class.
		if(isRestrictButton(v)){
			toggleButtonClicked(v);			
		}
		super.onClick(v);
	}
	
	private boolean isRestrictButton(View v) {
		
		return (v.equals(buttonAway) || v.equals(buttonHome) || v.equals(button1st) || 
				v.equals(button2nd) || v.equals(button3rd) || v.equals(button4th) || v.equals(buttonOT)) ;
	}

	/**
	 * This acts only on an actual change. resetFilter clears the player filter and swaps the
	 * spinner to the home roster, and updateSelections then re-reads all button flags.
	 */
	@OnClick(R.id.st_button_team_home) void onClickHomeTeam(){
		if(teamSelection != TeamSelection.HOME){
			teamSelection = TeamSelection.HOME;
			buttonHome.setSelected(true);
			buttonAway.setSelected(false);
			resetFilter(TeamSelection.HOME);
			updateSelections();
		}
	}

	@OnClick(R.id.st_button_team_away) void onClickAwayTeam(){
		if(teamSelection != TeamSelection.AWAY){
			teamSelection = TeamSelection.AWAY;
			buttonHome.setSelected(false);
			buttonAway.setSelected(true);
			resetFilter(TeamSelection.AWAY);
			updateSelections();
		}
	}

	
	@OnClick({ R.id.st_button_1st, R.id.st_button_2nd, R.id.st_button_3rd, R.id.st_button_4th, R.id.st_button_ot })
	void toggleButtonClicked(View v){
		v.setSelected(!v.isSelected());
		updateSelections();
	}
	
	private void updateSelections(){
		// The buttons' selected flags are treated as the source of truth. If neither team button
		// is selected, teamSelection is left unchanged.
		if(buttonAway.isSelected()) teamSelection = TeamSelection.AWAY;
		else if(buttonHome.isSelected()) teamSelection = TeamSelection.HOME;
		
		if(button1st.isSelected()) selectedQuarters.add(Quarter.Q1);
		else selectedQuarters.remove(Quarter.Q1);
		
		if(button2nd.isSelected()) selectedQuarters.add(Quarter.Q2);
		else selectedQuarters.remove(Quarter.Q2);
		
		if(button3rd.isSelected()) selectedQuarters.add(Quarter.Q3);
		else selectedQuarters.remove(Quarter.Q3);
		
		if(button4th.isSelected()) selectedQuarters.add(Quarter.Q4);
		else selectedQuarters.remove(Quarter.Q4);
		
		if(buttonOT.isSelected()) selectedQuarters.add(Quarter.OT);
		else selectedQuarters.remove(Quarter.OT);
		
		restrictIcons();
		populateState();
		updateTableData();
	}

	@Override
	public void onPlayerSelected(ShotTrackerPlayer player) {
		if(player == null){
			filterType = FilterType.ALL;
			selectedPlayer = null;
		}else{
			filterType = FilterType.PLAYER;
			selectedPlayer = player;
		}
		
		restrictIcons();
		populateState();
		updateTableData();
	}
	
	private void updateTableData() {
		// Both teams' totals are recomputed for the current quarters. The paint figure combines
		// the paint and two-point breakdowns, and only each region's made/attempted string is
		// handed to setStatsForFilters.
		ShotRegion freeThrowRegionAway = regionFromBreakdown(getData().awayTeam.freeThrowBreakdown);
		ShotRegion paintRegionAway = regionFromBreakdown(getData().awayTeam.paintBreakdown, getData().awayTeam.twoBreakdown);
		ShotRegion threeRegionAway = regionFromBreakdown(getData().awayTeam.threeBreakdown);
		ShotRegion freeThrowRegionHome = regionFromBreakdown(getData().homeTeam.freeThrowBreakdown);
		ShotRegion paintRegionHome = regionFromBreakdown(getData().homeTeam.paintBreakdown, getData().homeTeam.twoBreakdown);
		ShotRegion threeRegionHome = regionFromBreakdown(getData().homeTeam.threeBreakdown);
		
		getData().awayTeam.setStatsForFilters(freeThrowRegionAway.line1, paintRegionAway.line1, threeRegionAway.line1);
		getData().homeTeam.setStatsForFilters(freeThrowRegionHome.line1, paintRegionHome.line1, 
			threeRegionHome.line1);
		// Player figures are computed only when a player is selected, using the same quarter
		// filter as the team figures.
		if(selectedPlayer != null){
			ShotRegion freeThrowRegionPlayer = regionFromBreakdown(selectedPlayer.freeThrowBreakdown);
			ShotRegion paintRegionPlayer = regionFromBreakdown(selectedPlayer.paintBreakdown, selectedPlayer.twoBreakdown);
			ShotRegion threeRegionPlayer = regionFromBreakdown(selectedPlayer.threeBreakdown);
			selectedPlayer.setStatsForFilters(freeThrowRegionPlayer.line1, paintRegionPlayer.line1, threeRegionPlayer.line1);
		}	
		if(table != null){
			DLog.v("Passing player stats to table");
			table.setData(getData(), selectedPlayer);
		}
	}

	/**
	 * Switching teams always drops any player filter, because the old player belongs to the other
	 * roster. The spinner is then reloaded with the new team's list and set to "All".
	 */
	private void resetFilter(TeamSelection teamSelection){
		// Reset filter selections
		this.teamSelection = teamSelection;
		filterType = FilterType.ALL;
		
		selectedPlayer = null;
		
		setupSpinnerArrays();
		
		ArrayList<KeyValuePair<String>> spinnerArray = this.teamSelection == TeamSelection.AWAY ? awaySpinnerArray : homeSpinnerArray;
		
		setAdapterArray(spinnerArray, spinnerFilter);		
		spinnerFilter.setSelection(0);
	}
	
	
	private enum TeamSelection {
		AWAY,
		HOME;

		/**
		 * Anything other than AWAY, including null, maps to HOME.
		 */
		public static TeamSelection fromShotTrackerTeam(ShotTrackerTeam.Team team) {
			if(team == ShotTrackerTeam.Team.AWAY) return AWAY;
			else return HOME;
		}
	}
	
	
	public enum FilterType{ALL, PLAYER};
	
	@Override
	public String getAnalyticsMinorString(){
	 	// The game id serves as the analytics minor string.
	 	return mGameId;
	}
	
	@Override
	public int getAnalyticsMajorResource(){
		return R.string.analytics_res_major_gt_shottracker;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GAMESTATS_TRACKER;
	}

	@Override
	public boolean shouldAutoupdate() {
		return true;
	}

	@Override
	protected boolean shouldRefreshOnResume() {
		return true;
	}
}
