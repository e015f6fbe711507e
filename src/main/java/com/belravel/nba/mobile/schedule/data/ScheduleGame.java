/*
 * Builds one schedule game from an XML game node. It reads the opponent, an optional per-game
 * team, and the game's attributes. It then derives display strings for time and date from the
 * "Date" child's ISO 8601 timestamp, falling back to the raw attributes when that timestamp cannot
 * be parsed. It ends by reading the "Tickets" child for the tickets button's link, URL and label.
 */
package com.belravel.nba.mobile.schedule.data;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.data.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class ScheduleGame extends Event {
	
	private static final String NODE_OPPONENT = "Opponent";
	
	private static final String ATTR_HOME = "Home";
	private static final String ATTR_TYPE = "Type";
	private static final String ATTR_ID = "Id";
	private static final String ATTR_DATE = "Date";
	private static final String ATTR_TIME = "Time";
	private static final String ATTR_NET = "Network";
	private static final String ATTR_RESULT = "Result";
	
	private static final String ATTR_NAME = "Name";
	private static final String ATTR_TRI = "TriCode";
	
	public Opponent opponent;
	public Team team;
	public boolean home;
	public Type type;
	public String id;
	public String date;
	public String time;
	public String network;
	public String tv;
	public String result;
	public String home_score;
	public String away_score;
	public String week;
	public String weekLabel;
	public String timestamp;
	public String venue;

	public String time_formatted;
	public String date_formatted;
	
	// Ticket button properties.
	public String tickets_url;
	public String tickets_label;
	public boolean has_tickets_link;
	
	public String state;
	
	public enum Type{
		SCHEDULED, FINAL, BYE;
		
		/**
		 * Only "S" and "B" are recognised; any other code, including an empty one, is treated as
		 * FINAL.
		 */
		public static Type fromString(String s){
			if(s.equals("S"))
				return SCHEDULED;
			else if(s.equals("B"))
				return BYE;
			else
				return FINAL;
		}
	}
	
	public ScheduleGame(Node game) {
		super(game);
		final Node opp = game.getChildWithName(NODE_OPPONENT);
		opponent = new Opponent(opp);

		// The team is set only when the game node has its own "Team" child; otherwise it stays
		// null, and the list adapter then falls back to its own team.
		if (game.hasChildWithName("Team"))
			team = new Team(game.getChildWithName("Team"));

		home = game.getBooleanAttributeWithName(ATTR_HOME);
		type = Type.fromString(game.getAttributeWithName(ATTR_TYPE));
		id = game.getAttributeWithName(ATTR_ID);
		date = game.getAttributeWithName(ATTR_DATE);		
		time = game.getAttributeWithName(ATTR_TIME);
		network = game.getAttributeWithName(ATTR_NET);
		tv = game.getAttributeWithName("TV");
		result = game.getAttributeWithName(ATTR_RESULT);
		home_score = game.getAttributeWithName("HomeScore");
		away_score = game.getAttributeWithName("AwayScore");
		state = game.getAttributeWithName("GameState");
		// The field called week holds the "Label" attribute and weekLabel holds the "Week"
		// attribute.
		week = game.getAttributeWithName("Label");
		weekLabel = game.getAttributeWithName("Week");
		venue = game.getTextForChild("Venue");
		// The timestamp comes from the "Date" child node, not from the Date attribute read above.
		timestamp = game.getChildWithName(ATTR_DATE).getAttributeWithName("Timestamp");
		
		// On a good parse, time and date are reformatted from one instant; the date uses a
		// US-locale pattern, so a Tuesday, March 4 reads "Tue, Mar 4".
		try {
			Date d = DateFormatter.parseIso8601(timestamp);
			
			time_formatted = DateFormatter.formatTime(d, false);
			date_formatted = DateFormatter.formatDate(d, new SimpleDateFormat("EEE',' MMM d", Locale.US));
		
		} catch (ParseException pe) {
			// If the timestamp cannot be parsed, the raw Time and Date attributes are shown
			// unchanged instead.
			time_formatted = time;
			date_formatted = date;
		}

		final Node ticketsNode = game.getChildWithName("Tickets");
		has_tickets_link = ticketsNode.getBooleanAttributeWithName("HasLink");
		tickets_url = ticketsNode.getTextForChild("Link");
		tickets_label = ticketsNode.getAttributeWithName("Label");
		
		
		// An empty label falls back to "BUY TICKETS", so the button never shows blank text.
		if (tickets_label.length() == 0) tickets_label = "BUY TICKETS";
		
		
	}

}
