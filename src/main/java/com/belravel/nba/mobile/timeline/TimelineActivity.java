/*
 * Shows a game's scoring plays as a vertical timeline, with one row for each time unit from 0 to
 * the last play time. loadWithNode parses the node into playsData, and loadRequired asks for a
 * load only while playsData is null. populateViews inflates the layout hidden, and populate then
 * fills the team logos, names and rows before making the root visible. A team logo is taken from
 * ThumbnailCache directly, or, when it is not cached, arrives later through onImageRetreived.
 */
package com.belravel.nba.mobile.timeline;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.gamestats.plays.data.Play;
import com.belravel.nba.mobile.gamestats.plays.data.Plays;
import com.belravel.nba.mobile.gamestats.plays.data.PlaysData;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobileapp.R;

public class TimelineActivity extends GameStatsActivity implements ImageCache.ImageCacheListener
{
	private View rootView;
	private LinearLayout timelineFrame;
	
	@Override
	protected void loadWithNode(Node n)
	{
		// playsData is assigned before the superclass handles the same node, so it is already set
		// for anything that runs during that call.
		playsData = new PlaysData(n);		
		super.loadWithNode(n);
	}
	
	@Override
	protected GameStatsActivityType getType()
	{
		return GameStatsActivityType.PLAYS;
	}
	
	@Override
	protected boolean loadRequired()
	{
		if (playsData == null)
			return true;
		else
			return false;
	}
	
	@Override
	protected void populateViews()
	{
		setContentView(R.layout.timeline_activity);
		rootView = findViewById(R.id.timeline_root);
		timelineFrame = (LinearLayout) findViewById(R.id.timeline_frame);
		// The root stays hidden until populate has filled every view and sets it back to VISIBLE.
		rootView.setVisibility(View.GONE);
	}
	
	@Override
	protected void populate()
	{
		String homeLogoUrl = LogoFactory.logoUrl(playsData.homeTeam.triCode, LogoFactory.BackgroundType.LIGHT);
		// A cached logo is set at once. Otherwise the view is cleared so an earlier bitmap is not
		// left showing, and the ImageView is passed as the tag that onImageRetreived uses to set
		// the downloaded bitmap.
		if (ThumbnailCache.containsImageForUrl(homeLogoUrl))
		{
			format.formatImageView(rootView, R.id.timeline_home_logo, ThumbnailCache.cachedImageForUrl(homeLogoUrl));
		}
		else
		{
			ImageView homeLogoImageView = (ImageView)rootView.findViewById(R.id.timeline_home_logo);
			homeLogoImageView.setImageBitmap(null);
			
			ThumbnailCache.retreiveImage(mainHandler, homeLogoUrl, this, homeLogoImageView);
		}
		
		String awayLogoUrl = LogoFactory.logoUrl(playsData.awayTeam.triCode, LogoFactory.BackgroundType.LIGHT);
		if (ThumbnailCache.containsImageForUrl(awayLogoUrl))
		{
			format.formatImageView(rootView, R.id.timeline_away_logo, ThumbnailCache.cachedImageForUrl(awayLogoUrl));
		}
		else
		{
			ImageView awayLogoImageView = (ImageView)rootView.findViewById(R.id.timeline_away_logo);
			awayLogoImageView.setImageBitmap(null);
			
			ThumbnailCache.retreiveImage(mainHandler, awayLogoUrl, this, awayLogoImageView);
		}
		
		format.formatTextView(rootView, R.id.timeline_away_team_name, playsData.awayTeam.name);
		format.formatTextView(rootView, R.id.timeline_home_team_name, playsData.homeTeam.name);
		
		timelineFrame.removeAllViews();
		
		// Only the first Plays set is drawn; a null or empty set shows the unavailable message
		// instead.
		Plays plays = playsData.get(0);
		
		if (plays != null && !plays.isEmpty())
		{
			
			Play nextPlay = plays.get(0);
			// Play times must be integer strings, because Integer.parseInt throws on anything
			// else. Plays must also be sorted by ascending time: a play whose time is already
			// behind t is never matched, and neither are the plays after it.
			int nextPlayTime = Integer.parseInt(nextPlay.time);
			int nextPlayIndex = 0;
			
    		
    		// Each t with no play gets a spacer row, and each play at t gets a spacer plus its own
    		// row. With times 2, 2, 5 and lastPlayTime 5: t 0 and 1 add spacers; t 2 adds spacer,
    		// play, spacer, play; t 3 and 4 add spacers; t 5 adds spacer and play, then breaks on
    		// the last play.
    		for (int t = 0; t <= plays.lastPlayTime; t++)
    		{
    			if (t == nextPlayTime)
    			{
    				/*
    				 * A single play time may have multiple plays,
    				 * so this insertion should loop
    				 */
    				while (t == nextPlayTime)
    				{
						timelineFrame.addView(inflate.inflate(R.layout.timeline_no_play, null));
	    				
	    				/* For the given time, add all plays here */
	    				View v;
	    				int teamTriCodeColorInt;
	    				if (nextPlay.type == Play.PlayType.AWAY)
	    				{
	    					v = inflate.inflate(R.layout.timeline_scoring_play_away, null);
	    					teamTriCodeColorInt = LogoFactory.primaryColorIntForTriCode(playsData.awayTeam.triCode);
	    				}
	    				else
	    				{
	    					v = inflate.inflate(R.layout.timeline_scoring_play_home, null);
	    					teamTriCodeColorInt = LogoFactory.primaryColorIntForTriCode(playsData.homeTeam.triCode);
	    				}
	    				
	    	    		format.formatTextView(v, R.id.timeline_scoring_play_time, nextPlay.time);
	    	    		format.formatTextView(v, R.id.timeline_scoring_play_score, nextPlay.game_score);
	    	    		format.formatTextView(v, R.id.timeline_scoring_play_player, nextPlay.playerName);
	    	    		format.formatTextView(v, R.id.timeline_scoring_play_type, " " + nextPlay.playType + " ");
	    	    		
	    	    		// The play type text view doubles as the team colour marker, tinted with
	    	    		// the scoring team's primary colour; any type other than AWAY uses the
	    	    		// home team.
	    	    		View teamColorIndicator = v.findViewById(R.id.timeline_scoring_play_type);
	    	    		teamColorIndicator.setBackgroundColor(teamTriCodeColorInt);
	    	    		
	    				timelineFrame.addView(v);
	    				
	    				// On the last play the loop breaks and nextPlayTime is left unchanged; the
	    				// for loop then moves t past it, so that play is not drawn twice.
	    				if (plays.size() > (nextPlayIndex + 1))
	    				{
	    					nextPlay = plays.get(++nextPlayIndex);
	    					nextPlayTime = Integer.parseInt(nextPlay.time);
	    				}
	    				else
	    					break;
    				}
    			}
    			else
    			{
    				/* No plays for this time */
    				timelineFrame.addView(inflate.inflate(R.layout.timeline_no_play, null));
    			}
    		}
		}
		else
		{
			View messageView = inflate.inflate(R.layout.timeline_plays_unavailable, null);
			format.formatTextView(messageView, R.id.timeline_plays_unavailable_message, playsData.unavailable);
			timelineFrame.addView(messageView);
		}
		timelineFrame.postInvalidate();
		
		enableTitlebarButtons();
		rootView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public String getAnalyticsMinorString() {
		return gameId;
	}

	@Override
	public void onImageRetreived(String url, Bitmap bitmap, Object tag) {
		if (tag instanceof ImageView)
		{
			ImageView imageView = (ImageView)tag;
			if (imageView != null)
			{
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_gt_pbp;
	}
	
	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_HOME_PLAYS;
	}
}
