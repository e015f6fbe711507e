/*
 * Base screen for one game's views. onCreate reads the game id, the starting game state and any
 * cached data objects from the launching Intent. populateTitlebar builds a three-button segmented
 * bar whose labels depend on Config app checks and the shared static sport. A click on a segment
 * replaces this activity with a sibling view, and writeState packs the cached data into that
 * Intent so the next screen can skip a reload. The subclass's getType decides which segment is
 * shown as selected, which clicks are ignored, and which cached object loadRequired checks.
 */
package com.belravel.nba.mobile.gamestats;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.gamestats.boxscore.NCAABoxScoreActivity;
import com.belravel.nba.mobile.gamestats.boxscore.NHLBoxScoreActivity;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData.BoxState;
import com.belravel.nba.mobile.gamestats.drive.DriveActivity;
import com.belravel.nba.mobile.gamestats.drive.data.DriveStatsData;
import com.belravel.nba.mobile.gamestats.icetracker.IcetrackerActivity;
import com.belravel.nba.mobile.gamestats.icetracker.data.IcetrackerData;
import com.belravel.nba.mobile.gamestats.player.GamePlayerFragmentActivity;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerData;
import com.belravel.nba.mobile.gamestats.plays.NCAAPlayByPlayActivity;
import com.belravel.nba.mobile.gamestats.plays.data.PlaysData;
import com.belravel.nba.mobile.gamestats.preview.PreviewActivity;
import com.belravel.nba.mobile.gamestats.preview.PreviewData;
import com.belravel.nba.mobile.gamestats.recap.RecapActivity;
import com.belravel.nba.mobile.gamestats.recap.RecapData;
import com.belravel.nba.mobile.gamestats.shottracker.ShotTrackerActivity;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData;
import com.belravel.nba.mobile.timeline.TimelineActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Game Stats activity is the abstract base class for all Gametracker-based activities.  It
 * abstractly handles titlebar button switching between the different gametracker views
 */
public abstract class GameStatsActivity extends LoadingActivity {

	/**
	 * Set to the empty string when the Intent has no game id extra; it serves as the loading id
	 * and as the key each cached data object must match.
	 */
	protected String gameId;

    /**
     * Used by the different children of GameStatsActivity to determine which state the titlebar buttons
     * should be in
     */
    public enum GameStatsActivityType {
		/**
		 * Picks the selected segment and the data that loadRequired checks; TRACKER is also used
		 * when the NCAA basketball play-by-play screen is opened from the right button.
		 */
		TRACKER, 
		PLAYER,
		BOX,
		RECAP,
		PREVIEW,
		DRIVE,
		PLAYS
	}	
	
	public static final int INDEX_PLAYERS = 2;
	public static final int INDEX_BOX = 0;
	public static final int INDEX_DRIVE = 1;
	
	/**
	 * Shared by every instance; compared with "Football" and searched for "Basketball", so when it
	 * is null neither sport-specific label nor sport-specific target applies.
	 */
	protected static String sport;
	
	public static Map< String, ArrayList< Integer >> canned_resources;
	
	/**
	 * Assigned in populateTitlebar; only the center button is null-checked wherever the three are
	 * used.
	 */
	public TextView titlebarButtonLeft;
	public TextView titlebarButtonCenter;
	public TextView titlebarButtonRight;
	

	/**
	 * Cached data for each view; a field is filled in onCreate only when the passed object's
	 * gameId equals this activity's gameId.
	 */
	protected GamePlayerData dataPlayer;
	protected BoxScoreData dataBoxScore;
	protected PreviewData dataPreview;
	protected RecapData dataRecap;
	protected ShotTrackerData dataTracker;
	protected IcetrackerData dataIcetracker;
	protected DriveStatsData dataDrive;
	protected PlaysData playsData;
	
	/**
	 * Fallback for getGameState until a box score object is cached.
	 */
	private BoxState initialGameState;
	/**
	 * The same keys name the Intent extras read in onCreate, the extras written by writeState, and
	 * the entries saved in onSaveInstanceState.
	 */
	public static final String EXTRA_DATA_PLAYER = "Gametracker activity extra player data";
	public static final String EXTRA_DATA_BOXSCORE = "Gametracker activity extra box score data";
	public static final String EXTRA_DATA_TRACKER = "Gametracker activity extra shot tracker data";

	public static final String EXTRA_GAME_ID = "Gametracker activity extra game id";
	public static final String EXTRA_GAME_STATE = "Gametracker activity extra game state";
	public static final String EXTRA_DATA_RECAP = "Gametracker activity extra recap data";
	public static final String EXTRA_DATA_PREVIEW = "Gametracker activity extra preview data";
	public static final String EXTRA_DATA_PLAYS = "Gametracker activity extra plays data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
         gameId = i.hasExtra(EXTRA_GAME_ID) ? i.getStringExtra(EXTRA_GAME_ID) : "";
         DLog.v("In GameStatsActivity gameId = " + gameId);
         // Defaults to FINAL when no state is passed, so on NHL/AHL the left button reads RECAP
         // and leads to RecapActivity.
         initialGameState = i.hasExtra(EXTRA_GAME_STATE) ? (BoxState) i.getSerializableExtra(EXTRA_GAME_STATE) : BoxState.FINAL;
         DLog.v("Game id passed into game stats activity: "+gameId);
         // Each cached object is kept only when it belongs to this game; for example, box score
         // data for game "A" opened with game id "B" is dropped, so loadRequired stays true and
         // the data is loaded again.
         if (i.hasExtra(EXTRA_DATA_PLAYER)) {
        	 GamePlayerData tempData = (GamePlayerData) i.getSerializableExtra(EXTRA_DATA_PLAYER);
        	 if (tempData.gameId.equals(gameId)) {
        		 dataPlayer = tempData;
        	 }
         }
         if (i.hasExtra(EXTRA_DATA_BOXSCORE)) {
        	 BoxScoreData tempData = (BoxScoreData) i.getSerializableExtra(EXTRA_DATA_BOXSCORE);
        	 if (tempData.gameId.equals(gameId)) {
        		 dataBoxScore = tempData;
        	 } 
         }
         if (i.hasExtra(EXTRA_DATA_TRACKER)) {
        	 ShotTrackerData tempData = (ShotTrackerData) i.getSerializableExtra(EXTRA_DATA_TRACKER);
        	 if (tempData.gameId.equals(gameId)) {
	        	 dataTracker = tempData;
        	 }
         }		
         
         if (i.hasExtra(EXTRA_DATA_PREVIEW)) {
        	 PreviewData tempData = (PreviewData) i.getSerializableExtra(EXTRA_DATA_PREVIEW);
        	 if (tempData.gameId.equals(gameId)) {
	        	 dataPreview = tempData;
        	 }
         }   		
         
         if (i.hasExtra(EXTRA_DATA_RECAP)) {
        	 RecapData tempData = (RecapData) i.getSerializableExtra(EXTRA_DATA_RECAP);
        	 if (tempData.gameId.equals(gameId)) {
	        	 dataRecap = tempData;
        	 }
         }    		
  
         // The fields are assigned before super.onCreate runs, so any overridden hook the base
         // class calls during creation already sees gameId and the cached data.
         super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-null cached objects are written, each under the same key used for Intent
		// extras.
		if (dataPlayer != null) {
			outState.putSerializable(EXTRA_DATA_PLAYER, dataPlayer);
		}
		if (dataBoxScore != null) {
			outState.putSerializable(EXTRA_DATA_BOXSCORE, dataBoxScore);
		}
		if (dataTracker != null) {
			outState.putSerializable(EXTRA_DATA_TRACKER, dataTracker);
		}
		if (dataPreview != null) {
			outState.putSerializable(EXTRA_DATA_PREVIEW, dataPreview);
		}
		if (dataRecap != null) {
			outState.putSerializable(EXTRA_DATA_RECAP, dataRecap);
		}
		if (playsData != null) {
			outState.putSerializable(EXTRA_DATA_PLAYS, playsData);
		}
		
		super.onSaveInstanceState(outState);
	}


	@Override
	protected String getLoadingId() {
		// The game id identifies what to load; it is the empty string when no id was passed.
		return gameId;
	}

	@Override
	public boolean shouldAutoupdate() {
		return true;
	}

    /**
     * GameStats activities will always have the option to refresh the data
     */
    @Override
    protected boolean usesRefreshButton() {
        return true;
    }

	/**
	 * The loaded node is ignored at this level.
	 */
	@Override
	protected void loadWithNode(Node n) {
		
	}
	
    @Override
    protected boolean loadRequired() {
    	// Returns false only when the object for this subclass's type is already cached, e.g. a
    	// BOX activity with a matching dataBoxScore; DRIVE and PLAYS always report that a load is
    	// needed.
    	switch (getType()) {
    	case BOX:
    		return dataBoxScore == null;
    	case TRACKER:
    		return dataTracker == null;
    	case PLAYER:
    		return dataPlayer == null;
    	case RECAP:    		
    		return dataRecap == null;
    	case PREVIEW:
    		return dataPreview == null;
    	default:
    		return true;    		
    	}    	
    }
	
    /**
     * Defines the type of Gametracker activity that will represent a particular activity
     * @return the type of gametracker activity of this activity
     */
	protected abstract GameStatsActivityType getType();
	
	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
        
        // The default title is hidden because the segmented view takes the center of the bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

		DLog.v("IN GameStatsActivity populateTitlebar");
		
        //Setup the titlebar
		View titlebarView = inflate.inflate(R.layout.gamestats_activity_titlebar_segmented, null);

		titlebar.setCenterView(titlebarView);

		titlebarButtonLeft =  (TextView)titlebarView.findViewById(R.id.gamestats_activity_titlebar_segmented_left);
		
		// Titlebar button left
		if ( Config.isNHLApp() || Config.isAHLApp()) {
			// On NHL/AHL any state other than FINAL labels the left segment PREVIEW; the click
			// handler uses the same test to choose between PreviewActivity and RecapActivity.
			if (getGameState() != BoxState.FINAL) {
				titlebarButtonLeft.setText("PREVIEW");
			}
			else {
				titlebarButtonLeft.setText("RECAP");
			}
		} else {
            titlebarButtonLeft.setText( getResources().getString(R.string.overview) );
		}
		
        titlebarButtonLeft.setOnClickListener(this);
        // All three buttons start disabled until enableTitlebarButtons is called.
        titlebarButtonLeft.setEnabled(false);

        //The button in the middle of the triple action bar
        titlebarButtonCenter = (TextView)titlebarView.findViewById(R.id.gamestats_activity_titlebar_segmented_center);

        //Setting the title that is in the middle of the titlebar buttons
        if(titlebarButtonCenter!=null) {
            // On NRL the center segment reads as a timeline, matching its click target
            // TimelineActivity.
            if (!Config.isNRLApp()){
                titlebarButtonCenter.setText(getResources().getString(R.string.play_by_play));
            }
            else {
                titlebarButtonCenter.setText(getResources().getString(R.string.timelineheader));
            }

            titlebarButtonCenter.setOnClickListener(this);
            titlebarButtonCenter.setEnabled(false);
        }
		// Titlebar button right
        titlebarButtonRight =  (TextView)titlebarView.findViewById(R.id.gamestats_activity_titlebar_segmented_right);
        
        // Checked in order: Football gets DRIVES in any app; NCAA with another non-null sport
        // shows a box score label for basketball and hides the button otherwise; NRL shows lineup;
        // every other case shows box score.
        if ("Football".equals(sport)) {
	        titlebarButtonRight.setText("DRIVES");
		} else if (Config.isNCAAApp() && sport!=null) {
			 if (sport.contains("Basketball"))
			        titlebarButtonRight.setText(getResources().getString(R.string.box_score));
				else {
					titlebarButtonRight.setVisibility(View.GONE);
				}
		} else if (Config.isNRLApp()) {
			titlebarButtonRight.setText(getResources().getString(R.string.lineup));
		} else {
			titlebarButtonRight.setText(getResources().getString(R.string.box_score));
		}
        
        titlebarButtonRight.setOnClickListener(this);
        titlebarButtonRight.setEnabled(false);

        // Big East hides the right button after its label and listener have been set.
        if (Config.isBigEastApp()) {
        	titlebarButtonRight.setVisibility(View.GONE);
        }
        // Runs last, once all three buttons exist, to mark the segment for this activity's own
        // type.
        setSegButtons( getType() );
	}
	
	/**
	 * The center button is optional in the layout, so only it is null-checked here.
	 */
	protected void enableTitlebarButtons() {
		titlebarButtonLeft.setEnabled(true);
		if(titlebarButtonCenter!=null)
			titlebarButtonCenter.setEnabled(true);
		titlebarButtonRight.setEnabled(true);
	}
	
	/**
	 * Marks the segment that belongs to type t; the NHL/AHL BOX case sets only the left and right
	 * buttons and leaves the center button as it was.
	 */
	protected void setSegButtons( GameStatsActivityType t ) {
		switch (t) {
		case BOX:
			if ( Config.isNHLApp() || Config.isAHLApp()) {
				titlebarButtonLeft.setSelected(true);
				titlebarButtonRight.setSelected(false);
			} else {
				titlebarButtonLeft.setSelected(true);
				if ( titlebarButtonCenter != null  )
					titlebarButtonCenter.setSelected(false);
				titlebarButtonRight.setSelected(false);
			}
			break;
		case PLAYER:
			// On NRL the player view is reached from the right (lineup) segment, so PLAYER selects
			// right there and center elsewhere.
			if ( !Config.isNRLApp() ) {
				titlebarButtonLeft.setSelected(false);
				if ( titlebarButtonCenter != null  )
					titlebarButtonCenter.setSelected(true);
				titlebarButtonRight.setSelected(false);
			}
			else {
				titlebarButtonLeft.setSelected(false);
				if ( titlebarButtonCenter != null  )
					titlebarButtonCenter.setSelected(false);
				titlebarButtonRight.setSelected(true);
			}
			break;
		case RECAP:
		// Preview and recap share the left segment.
		case PREVIEW:
			{
				titlebarButtonLeft.setSelected(true);
				if ( titlebarButtonCenter != null  )
					titlebarButtonCenter.setSelected(false);
				titlebarButtonRight.setSelected(false);
			}
			break;
		case TRACKER:
			titlebarButtonLeft.setSelected(false);
			if ( titlebarButtonCenter != null  )
				titlebarButtonCenter.setSelected(false);
			titlebarButtonRight.setSelected(true);
			break;
		// PLAYS selects the center segment and DRIVE selects the right one, the same slots their
		// labels use.
		case PLAYS:
			titlebarButtonLeft.setSelected(false);
			if ( titlebarButtonCenter != null  )
				titlebarButtonCenter.setSelected(true);
			titlebarButtonRight.setSelected(false);								
			break;
		case DRIVE:
			titlebarButtonLeft.setSelected(false);
			if ( titlebarButtonCenter != null  )
				titlebarButtonCenter.setSelected(false);
			titlebarButtonRight.setSelected(true);								
			break;
		}
	}
	
	/**
	 * Replaces the whole layout with the plain no-content view.
	 */
	public void setNoContentView() {
		setContentView( R.layout.no_content_plain );
	}
	
	/**
	 * A cached box score takes precedence over the Intent value, so once one is present its
	 * box_state drives the left label and the preview/recap choice.
	 */
	private BoxState getGameState() {
		if (dataBoxScore != null) {
			return dataBoxScore.box_state;
		}
		return initialGameState;
	}
	
	@Override
	public void onClick(View v) {
		
		// Every branch skips the segment whose type matches this activity, so tapping the current
		// view starts nothing; the selection is updated before the new activity is launched.
		GameStatsActivityType t = getType();

		DLog.v("In onClick");
		
		if ( Config.isNHLApp() || Config.isAHLApp()) {
			
			// NHL/AHL mapping: left opens preview or recap by game state, center opens the NHL box
			// score, right opens the ice tracker.
			if (v.equals(titlebarButtonLeft) && 
					t != GameStatsActivityType.PREVIEW &&
					t != GameStatsActivityType.RECAP) {
				
				Intent i;
				if (getGameState() != BoxState.FINAL) {
					setSegButtons(GameStatsActivityType.PREVIEW);
					i = new Intent(this, PreviewActivity.class);
				} else {
					setSegButtons(GameStatsActivityType.RECAP);
					i = new Intent(this, RecapActivity.class);
				}
				writeState(i);
				// The new activity takes this one's place through
				// NavigationManager.replaceTopActivity, carrying the state written just above.
				NavigationManager.replaceTopActivity(this, i);
			} else if (v.equals(titlebarButtonCenter) && t!=GameStatsActivityType.BOX) {
				setSegButtons(GameStatsActivityType.BOX);
				Intent i = new Intent(this, NHLBoxScoreActivity.class);
				writeState(i);
				NavigationManager.replaceTopActivity(this, i);
			} else if (v.equals(titlebarButtonRight) && t!=GameStatsActivityType.TRACKER) {
				setSegButtons(GameStatsActivityType.TRACKER);
				Intent i = new Intent(this, IcetrackerActivity.class);
				writeState(i);
				NavigationManager.replaceTopActivity(this, i);
			} 
			
		} else {
		
			// Outside NHL/AHL the left segment opens a box score, using the NCAA variant in NCAA
			// apps.
			if (v.equals(titlebarButtonLeft) && t!=GameStatsActivityType.BOX) {
				setSegButtons( GameStatsActivityType.BOX );
                Intent i;
                if (Config.isNCAAApp() ){
                    i = new Intent(this, NCAABoxScoreActivity.class);
                }
                else {
                    i = new Intent(this, BoxScoreActivity.class);
                }
				writeState(i);
				NavigationManager.replaceTopActivity(this, i);
			} else if (v.equals(titlebarButtonCenter) && t!=GameStatsActivityType.PLAYER){
				// Non-NRL apps open the player view; NRL opens the timeline, while its selection
				// still uses PLAYER.
				if(!Config.isNRLApp()){
							setSegButtons(GameStatsActivityType.PLAYER);
							Intent i = new Intent(this, GamePlayerFragmentActivity.class);

							// The flag is true only when the right button's text is exactly
							// "PLAY-BY-PLAY".
							i.putExtra(GamePlayerFragmentActivity.EXTRA_IS_NCAA_BASKETBALL, titlebarButtonRight.getText().equals(
									"PLAY-BY-PLAY"));
							writeState(i);
							NavigationManager.replaceTopActivity(this, i);

				} else { //NRL
					setSegButtons(GameStatsActivityType.PLAYER);
					Intent i = new Intent(this, TimelineActivity.class);
					writeState(i);
					NavigationManager.replaceTopActivity(this, i);
				}	
			}
			else if (Config.isNCAAApp()) {
				if (v.equals(titlebarButtonRight) && t!=GameStatsActivityType.DRIVE && "Football".equals(sport)) {
					setSegButtons(GameStatsActivityType.DRIVE);
					Intent i = new Intent(this, DriveActivity.class);
					
					// Passes this activity's loading group to DriveActivity under a literal key.
					i.putExtra("Extra string group id parameter value", super.getLoadingGroup());
					
					writeState(i);
					NavigationManager.replaceTopActivity(this, i);
				} else if (v.equals(titlebarButtonRight) && t!=GameStatsActivityType.TRACKER && sport != null && sport.contains("Basketball")) {
							setSegButtons(GameStatsActivityType.TRACKER);
							// The game id is set here and set again by writeState just below.
							Intent i = new Intent(this, NCAAPlayByPlayActivity.class);
							i.putExtra(EXTRA_GAME_ID, gameId);
							writeState(i);
							NavigationManager.replaceTopActivity(this, i);			
				}
			}
			else if (v.equals(titlebarButtonRight)  && t!=GameStatsActivityType.TRACKER){
				if(Config.isNRLApp()){
					setSegButtons(GameStatsActivityType.PLAYER);
					Intent i = new Intent(this, GamePlayerFragmentActivity.class);
					writeState(i);
					NavigationManager.replaceTopActivity(this, i);
				}else{
					setSegButtons( GameStatsActivityType.TRACKER );

					Intent i;
					i = new Intent(this, ShotTrackerActivity.class);
					writeState(i);
					NavigationManager.replaceTopActivity(this, i);
				}
			}
		}
		// Runs for every click, including views outside the titlebar and clicks that started no
		// activity.
		super.onClick(v);
	}
	
	/**
	 * Copies the cached box score, player and tracker objects into the outgoing Intent; preview
	 * and recap data are not written, so the receiving screen's loadRequired is true for them.
	 */
	protected void writeState(Intent i) {
		if (dataBoxScore != null) {
			i.putExtra(EXTRA_DATA_BOXSCORE, dataBoxScore);
		}
		if (dataPlayer != null) {
			i.putExtra(EXTRA_DATA_PLAYER, dataPlayer);
		}
		if (dataTracker != null) {
			// On NHL/AHL, when dataTracker is non-null, dataIcetracker is written under the
			// tracker key instead.
			if ( Config.isNHLApp() || Config.isAHLApp()) {
				i.putExtra(EXTRA_DATA_TRACKER, dataIcetracker);
			} else {
				i.putExtra(EXTRA_DATA_TRACKER, dataTracker);
			}
		}
		
		// The game id is always written, so the receiving onCreate can match the cached objects
		// against it.
		i.putExtra(EXTRA_GAME_ID, gameId);
	}
	
}
