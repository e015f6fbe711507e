package com.belravel.nba.mobile.calendar.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.data.Event.EventDate;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.schedule.data.Team;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * The calendar for a team. Consists of a map between an Event.EventDate and its corresponding game details, 
 * and the URL to download the data for this team
 */
@SuppressWarnings("serial")
public class GameCalendarData extends HashMap<EventDate, ScheduleGame> implements CalendarData
{
	//xml data consts (must match server)
	private static final String NODE_TEAM = "Team";
	private static final String NODE_GAME = "Game";
	private static final long serialVersionUID = -3145214214915839170L;
	
	/**
	 * min, max and nextFuture are kept up to date by put, and they stay null while the map is
	 * empty.
	 */
	private Event min = null;
	private Event max = null;
	private Event nextFuture = null;
		
	public Team team;
	public String scheduleDownloadUrl;
	private boolean hasEventInCurrentMonth = false;
	/**
	 * today is fixed when the object is created. Month and future checks keep that day even if the
	 * data lives past midnight.
	 */
	private EventDate today = new EventDate(new GregorianCalendar());
	
	public GameCalendarData(Node root) 
	{
		//add event data
		this.team = new Team(root.getChildWithName(NODE_TEAM));
		this.scheduleDownloadUrl = root.getTextForChild("AndroidScheduleDownload");
		List<Node> events = root.getChildrenWithName(NODE_GAME);
    	for(Node node : events)
    	{
			ScheduleGame gameEvent = new ScheduleGame(node);
			// Keyed by the game's day, so a second game on the same date does not replace the
			// first.
			this.put(((Event) gameEvent).date, gameEvent);
    	}
	}

	/**
	 * Every put, including a rejected duplicate, still updates min, max, nextFuture and the
	 * current-month flag.
	 */
	@Override
	public ScheduleGame put(EventDate key, ScheduleGame value) 
	{
		//if this is the first call, or if the min is later than the current call, put earliest as this key
		if(this.min == null || this.min.date.compareTo(key) > 0)
			this.min = value;
		
		//if this is the first call, or if the max is earlier than the current call, put latest as this key
		if(this.max == null || this.max.date.compareTo(key) < 0)
			this.max = value;
		
		//flag that the current month has an event
		if(key.monthEquals(this.today))
		{
			this.hasEventInCurrentMonth = true;
		}
		
		//the closest event on or after today
		if(this.today.compareTo(key) <= 0 && (this.nextFuture == null || key.compareTo(this.nextFuture.date) <= 0))
		{
			this.nextFuture = value;
		}
		
		//the first game stored for a date is kept
		if(!super.containsKey(key))
			super.put(key, value);

		return value;
	}	

	public ScheduleGame get(GregorianCalendar key) 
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
	 * Only year and month are compared. For example, a latest game on 2 Nov is after October but
	 * not after November. An empty map returns false.
	 */
	public boolean hasEventAfterMonth(GregorianCalendar after) 
	{
		EventDate afterDate = new EventDate(after);
		if(this.max == null || this.max.date == null || afterDate == null)
			return false;
		//return true if the latest event is in a later month
		return (this.max.date.year > afterDate.year || (this.max.date.year == afterDate.year && this.max.date.month > afterDate.month));
	}

	/**
	 * Returns true only when the earliest game falls in a month strictly before the given month's
	 * month.
	 */
	public boolean hasEventBeforeMonth(GregorianCalendar after) 
	{
		EventDate afterDate = new EventDate(after);
		if(this.min == null || this.min.date == null || afterDate == null)
			return false;
		//return true if the earliest event is in an earlier month
		return (this.min.date.year < afterDate.year || (this.min.date.year == afterDate.year && this.min.date.month < afterDate.month));
	}
}
