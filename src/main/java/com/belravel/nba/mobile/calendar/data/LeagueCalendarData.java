package com.belravel.nba.mobile.calendar.data;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.data.Event.EventDate;
import com.belravel.nba.mobile.gamestats.scores.ScoresGame;
import com.belravel.nba.mobile.gamestats.scores.Team;
import com.belravel.nba.mobile.util.config.Config;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * The same concept as GameCalendarData, but for entire leagues. Maps each date to the games played on it
 *
 */
@SuppressWarnings("serial")
public class LeagueCalendarData extends HashMap<EventDate, List<ScoresGame>> implements CalendarData
{
	//xml data consts (must match server)
	private static final String NODE_GAME = "Game";
	private static final String NODE_DAY = "Day";
	private static final long serialVersionUID = -3145214214915839170L;
	
	private Event min = null;
	private Event max = null;
	private Event nextFuture = null;
	
	private boolean hasEventInCurrentMonth = false;
	private EventDate today;
		
	public LeagueCalendarData(Node root) 
	{
		// today must be set before any put below, because put compares against it.
		DLog.v("In constructor of LeagueCalendarData");
		today = new EventDate(new GregorianCalendar());
		// Big East feeds list Game nodes directly under the root. Other feeds nest them inside Day
		// nodes.
		if (Config.isBigEastApp())
		{
			//games are listed directly under the root
			List<Node> games = root.getChildrenWithName(NODE_GAME);
    		for(Node node : games)
    		{
    			ScoresGame game = new ScoresGame(node);
				// The key comes from the game's own timestamp, not from its Day node, so games are
				// grouped by their calendar day in the device time zone.
				EventDate gameEventDate = new EventDate(game.timestamp_cal.get(GregorianCalendar.YEAR),
					game.timestamp_cal.get(GregorianCalendar.MONTH),
					game.timestamp_cal.get(GregorianCalendar.DATE));
				this.put(gameEventDate, game);
    		}
		}
		else
		{
			//games are grouped by day
			List<Node> days = root.getChildrenWithName(NODE_DAY);
			for(Node day : days)
			{
				List<Node> games = day.getChildrenWithName(NODE_GAME);
	    		for(Node node : games)
	    		{
	    			ScoresGame game = new ScoresGame(node);
	    			//swap home and away teams for NRL and NBL
	    			if (Config.isNRLApp() || Config.isNBLApp())
	    			{
	    				// The teams are swapped before the game is stored, so every later reader
	    				// sees the exchanged sides.
	    				Team temp_team = game.away_team;
	    				game.away_team = game.home_team;
	    				game.home_team = temp_team;
	    			}
					EventDate gameEventDate = new EventDate(game.timestamp_cal.get(GregorianCalendar.YEAR),
						game.timestamp_cal.get(GregorianCalendar.MONTH),
						game.timestamp_cal.get(GregorianCalendar.DATE));
					this.put(gameEventDate, game);
	    		}
			}
		}
	}

	/**
	 * Unlike the per-team calendar, every game is kept: a date maps to a list in insertion order.
	 * Each put also builds a fresh Event from the game's timestamp for the min, max and
	 * next-future tracking.
	 */
	public ScoresGame put(EventDate key, ScoresGame value) 
	{
		DLog.v("Putting date" + key.toString());
		Event my_event = new Event(value.timestamp_cal);
		//if this is the first call, or if the min is later than the current call, put earliest as this key
		if(this.min == null || this.min.date.compareTo(key) > 0)
			this.min = my_event;
		
		//if this is the first call, or if the max is earlier than the current call, put latest as this key
		if(this.max == null || this.max.date.compareTo(key) < 0)
			this.max = my_event;
		
		//flag that the current month has an event
		if(key.monthEquals(today))
		{
			this.hasEventInCurrentMonth = true;
		}
		
		//the closest event on or after today
		if(today.compareTo(key) <= 0 && (this.nextFuture == null || key.compareTo(this.nextFuture.date) <= 0))
		{
			this.nextFuture = my_event;
		}
		List<ScoresGame> dates_list;
		if(super.containsKey(key))
			dates_list = super.get(key);
		else
			dates_list = new ArrayList<ScoresGame>();
		dates_list.add(value);
		// Putting the list back is harmless when it already exists, because it is the same list
		// object.
		super.put(key,dates_list);

		return value;
	}	

	public List<ScoresGame> get(GregorianCalendar key) 
	{
		return this.get(new EventDate(key)); 
	}
	
	public Event getEarliestEvent()
	{
		return min;
	}
	
	public Event getLatestEvent()
	{
		return max;
	}
	
	public Event getNextFutureEvent()
	{
		return nextFuture;
	}
	
	public boolean hasEventInCurrentMonth()
	{
		return this.hasEventInCurrentMonth;
	}
	
	/**
	 * A calendar with no games has no max, so this returns false.
	 */
	public boolean hasEventAfterMonth(GregorianCalendar after) 
	{
		if (this.max == null)
			return false;
		EventDate afterDate = new EventDate(after);
		//return true if the latest event is in a later month
		return (this.max.date.year > afterDate.year || (this.max.date.year == afterDate.year && this.max.date.month > afterDate.month));
	}

	/**
	 * A calendar with no games has no min, so this returns false.
	 */
	public boolean hasEventBeforeMonth(GregorianCalendar after) 
	{
		if (this.min == null)
			return false;
		EventDate afterDate = new EventDate(after);
		//return true if the earliest event is in an earlier month
		return (this.min.date.year < afterDate.year || (this.min.date.year == afterDate.year && this.min.date.month < afterDate.month));
	}
}
