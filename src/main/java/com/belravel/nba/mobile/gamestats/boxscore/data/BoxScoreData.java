/*
 * Turns one game's XML node into a serializable snapshot, filled in a single constructor pass.
 * Teams, the period score grid, stat sections, scoring and penalty periods, leaders, headline
 * buttons, events, recent games and tickets are each handed to their own node-based constructors.
 * The timestamp is parsed once and reformatted into several display strings. Config flags change
 * the mapping: Config.isNRLApp() and Config.isNBLApp() builds read home and away from the opposite
 * XML nodes and swap logo sides, and Config.isAFLApp() builds use Australian day-of-week formats.
 */
package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.LeaderGraphStatValue;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsData;
import com.belravel.nba.mobile.gamestats.plays.data.SoccerPlay;
import com.belravel.nba.mobile.util.config.Config;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*

 This class parses the box score xml and saves it as an object.

*/

public class BoxScoreData extends GameStatsData {

    private static final long serialVersionUID = -4721337836768728667L;

    private static final String NODE_STATS = "Stats";
    private static final String NODE_DETAIL = "GameDetail";
    private static final String NODE_ARENA = "Arena";
    private static final String NODE_CLOCK = "Clock";
    private static final String NODE_STATE = "State";
    private static final String NODE_SCORE = "Score";
    private static final String NODE_STAT = "Stat";
    private static final String NODE_EVENTS = "Events";
    private static final String NODE_HOME = "HomeTeam";
    private static final String NODE_AWAY = "AwayTeam";
    private static final String NODE_WEEK = "Week";
    private static final String NODE_PREVIEW = "Preview";
    private static final String NODE_TV = "TV";
    private static final String NODE_RADIO = "Radio";

    //Scoring data
    private static final String NODE_SCORES = "Scoring";
    private static final String NODE_SCORE_PER = "ScoringPeriod";

    //Penalties data
    private static final String NODE_PENALTIES = "Penalties";
    private static final String NODE_PENALTY_PER = "PenaltyPeriod";

    /**
     * Coarse state derived from the State child through BoxState.fromString; game_state keeps the
     * raw GameState text separately.
     */
    public BoxState box_state;
    public String game_state;

    public String detail;
    public String detail_label;
    public String detail_value;

    public String arena;

    public String result;

    public Preview preview;

    public ArrayList<Event> awayGoals;
    public ArrayList<Event> homeGoals;

    public String away_logo_url;
    public String home_logo_url;

    public String venue;
    public String venueShort;

    public String clock;
    public String quarter;
    public String sport;

    public String week;

    public String sport_label;
    public String timestamp;
    public String time_formatted;
    public String date_formatted;
    public String date_formatted_aus;

    public String date_formatted_dow;
    public String date_time_formatted_dow;

    /**
     * Parsed from Timestamp; it stays null when parsing throws.
     */
    public Date mGameDateTime;

    public ArrayList<Event> events;

    public BoxScoreTeam homeTeam;
    public BoxScoreTeam awayTeam;

    public boolean isHome;

    /**
     * Screen-side logo URLs: away goes left and home goes right, except in Config.isNRLApp() or
     * Config.isNBLApp() builds, where the XML home logo goes left.
     */
    public String left_logo_url;
    public String right_logo_url;

    public boolean hasTickets;
    public String ticketLabel;
    public String ticketUrl;
    public boolean isTBA;

    public boolean disableAutoRefresh;

    public List<BoxScoreStatList> statsSections = new ArrayList<BoxScoreStatList>();

    public BoxScoreBoxData boxData;

	public ArrayList<BoxScoreScoringPeriod> scoringPeriods;
    public ArrayList<BoxScoreScoringPeriod> penaltyPeriods;

    /**
     * Initialized here because the constructor only appends to it. Instance initializers run
     * before the constructor body, so the list already exists when RecentGame entries are added.
     */
    public List<RecentGame> recentGames = new ArrayList<>();

	public String tv;
    public String radio;
    public ArrayList<HeadlineButton> headlineButtons;

	public String down;
	public String downDistance;
    
    public String period;

    public boolean hideStats;
    public boolean hasXmlButtonSupport;
    public boolean showPregameCountdown;
    public MediaButton listenButton;
    public MediaButton watchButton;

    /**
     * Always exactly three entries after construction, in Category0, Category1, Category2 order.
     */
    public ArrayList<LeaderGraphStatValue> leaders;

    /**
     * Keyed by each Resource's Major attribute; a repeated Major replaces the earlier entry.
     */
    public HashMap<String, Resource> resources;

    /**
     * Non-static inner class, so each Resource holds a reference to its enclosing BoxScoreData.
     * Its button list is presized to the number of Button children and keeps their XML order.
     */
    public class Resource implements Serializable {
    	public class Button implements Serializable {
    		public String Title;
    		public String URL;
    		public boolean Selected;
    		public String Type;
    		
    		public Button(Node node) {
    			Title    = node.getAttributeWithName("Title");
    			URL      = node.getAttributeWithName("URL");
    			Selected = node.getBooleanAttributeWithName("Selected");
    			Type     = node.getAttributeWithName("Type");
    		}

			private static final long serialVersionUID = 3360825948108853252L;
    	}
    	
    	public String Major;
    	public ArrayList<Button> buttons;
    	
    	public Resource(Node node) {
    		Major = node.getAttributeWithName("Major");
    		
    		buttons = new ArrayList<Button>(node.countChildrenWithName("Button"));
    		
    		for (Node buttonNode : node.getChildrenWithName("Button"))
    			buttons.add(new Button(buttonNode));
    		
    	}

		private static final long serialVersionUID = 9132124456259547395L;
    }

	 public static class Event implements Serializable {

			private static final long serialVersionUID = -8804416898818302127L;

			public Event(Node node){
	    		time = node.getAttributeWithName("Time");
	    		typeDescription = node.getAttributeWithName("TypeDescription");
	    		description = node.getAttributeWithName("Description");

	            String typeString = node.getAttributeWithName("Type");
	            // Enum.valueOf throws IllegalArgumentException for a name that matches no constant
	            // and NullPointerException for a null name. Catching both turns an unknown or
	            // absent type into null instead of failing the whole parse.
	            try {
	                type = SoccerPlay.PlayType.valueOf(typeString);
	            } catch (IllegalArgumentException | NullPointerException e) {
	                type = null;
	            }
	    	}

	    	String typeDescription;
	    	String time;
	    	String description;
            SoccerPlay.PlayType type;
	    }

    /**
     * Built from child element text rather than attributes: Type, Title, URL or Url, and ImageURL.
     */
    public static class HeadlineButton implements Serializable {

        private static final long serialVersionUID = -48789401940601039L;

        public String title;
        public String ImageURL;
        public YCUrl ycUrl;
        public enum Type {
            DEFAULT, RADIO, IMAGE;

            /**
             * Case-insensitive match, so "radio" and "Radio" both give RADIO; any other text falls
             * back to DEFAULT.
             */
            public static Type fromString(String text) {
                if (text.equalsIgnoreCase("DEFAULT")) {
                    return DEFAULT;
                } else if (text.equalsIgnoreCase("RADIO")) {
                    return RADIO;
                } else if (text.equalsIgnoreCase("IMAGE")){
                    return IMAGE;
                } else {
                    //DEFAULT
                    return DEFAULT;
                }
            }
        }
        public Type type;


        public HeadlineButton(Node node) {

            //unknown types fall back to DEFAULT
            type = Type.fromString(node.getTextForChild("Type"));
            title = node.getTextForChild("Title");
            // Accepts either URL or Url as the child name and prefers URL when both exist; with
            // neither, ycUrl stays null.
            if (node.hasChildWithName("URL")) {
                ycUrl = new YCUrl(node.getTextForChild("URL"));
            } else if (node.hasChildWithName("Url")) {
                ycUrl = new YCUrl(node.getTextForChild("Url"));
            }
            ImageURL = node.getTextForChild("ImageURL");
        }
    }

    public enum BoxState implements Serializable {
    	PREVIEW,
        CURRENT,
        FINAL;

        /**
         * Only an exact "P" or "F" is recognised. Because equals is called on the literal, null is
         * handled too and yields CURRENT, as does any other text; for example "f" gives CURRENT.
         */
        public static BoxState fromString(String str) {
            if ("P".equals(str)) {
                return PREVIEW;
            }
            else if ("F".equals(str)) {
                return FINAL;
            }
            else
            {
                return CURRENT;
            }

        }
    }

    /**
     * Takes the game id from the Id child's text and passes it to the full constructor.
     */
    public BoxScoreData(Node node) {
        this(node, node.getTextForChild("Id"));
    }

    public BoxScoreData(Node node, String gameId){
    	super(gameId);

        Node resourcesNode = node.getChildWithName("Resources");
        resources = new HashMap<String, BoxScoreData.Resource>(resourcesNode.countChildrenWithName("Resource"));

        for (Node resourceNode : resourcesNode.getChildrenWithName("Resource")) {
            resources.put(resourceNode.getAttributeWithName("Major"), new Resource(resourceNode));
        }

        disableAutoRefresh = node.getBooleanChildWithName("DisableAutoRefresh");

        isTBA = node.getBooleanChildWithName("IsTBA");

        homeTeam = new BoxScoreTeam(node.getChildWithName(NODE_HOME));
        awayTeam = new BoxScoreTeam(node.getChildWithName(NODE_AWAY));

        // Config.isNRLApp() and Config.isNBLApp() builds fill homeTeam from the AwayTeam node and
        // awayTeam from HomeTeam; other builds keep the XML sides. The assignments just above are
        // replaced either way, so this branch decides the final teams.
        if (Config.isNRLApp() || Config.isNBLApp()) {
            awayTeam = new BoxScoreTeam(node.getChildWithName(NODE_HOME));
            homeTeam = new BoxScoreTeam(node.getChildWithName(NODE_AWAY));
        } else {
            awayTeam = new BoxScoreTeam(node.getChildWithName(NODE_AWAY));
            homeTeam = new BoxScoreTeam(node.getChildWithName(NODE_HOME));
        }

        // These two always follow the XML nodes, whatever the side swap above did to homeTeam and
        // awayTeam.
        home_logo_url = node.getChildWithName(NODE_HOME).getAttributeWithName("LogoUrl");
        away_logo_url = node.getChildWithName(NODE_AWAY).getAttributeWithName("LogoUrl");

        isHome = node.getBooleanChildWithName("IsHome");

        if (Config.isNRLApp() || Config.isNBLApp()) {
            left_logo_url = node.getChildWithName(NODE_HOME).getAttributeWithName("LogoUrl");
            right_logo_url = node.getChildWithName(NODE_AWAY).getAttributeWithName("LogoUrl");
        } else {
            left_logo_url = node.getChildWithName(NODE_AWAY).getAttributeWithName("LogoUrl");
            right_logo_url = node.getChildWithName(NODE_HOME).getAttributeWithName("LogoUrl");
        }

        arena = node.getTextForChild(NODE_ARENA);

        // NBL builds overwrite the Arena text with the Venue text.
        if (Config.isNBLApp()) {
            arena = node.getTextForChild("Venue");
        }

        clock = node.getTextForChild(NODE_CLOCK);

        period = node.getTextForChild("Period");
        
        sport_label = sport = node.getTextForChild("Sport");

        detail = node.getTextForChild(NODE_DETAIL);
        detail_label = node.getChildWithName(NODE_DETAIL).getAttributeWithName("Label");
        detail_value = node.getChildWithName(NODE_DETAIL).getAttributeWithName("Value");

        quarter = node.getTextForChild("Quarter");

        venue = node.getTextForChild("Venue");
        venueShort = node.getTextForChild("VenueShort");
        // week stays null when there is no Week child.
        if (node.hasChildWithName(NODE_WEEK)) {
            week = node.getTextForChild(NODE_WEEK);
        }
        
        box_state = BoxState.fromString(node.getTextForChild(NODE_STATE));
        game_state = node.getTextForChild("GameState");

        result = node.getTextForChild("Result");

        preview = new Preview(node.getChildWithName(NODE_PREVIEW));

        tv = node.getTextForChild(NODE_TV);
        radio = node.getTextForChild(NODE_RADIO);

        down = node.getTextForChild("Down");
		downDistance = node.getTextForChild("DownDistance");
        
        // Must come after box_state and both teams are set, because it takes their values. In
        // swapped builds, the name and tricode passed as home come from the AwayTeam node.
        boxData = new BoxScoreBoxData(node.getChildWithName(NODE_SCORE), homeTeam.name, awayTeam.name, box_state, homeTeam.triCode, awayTeam.triCode);

        statsSections = new ArrayList<>();
        for (Node statsNode : node.getChildrenWithName(NODE_STATS)) {
            statsSections.add(new BoxScoreStatList(statsNode));
        }

        Node scoreNode = node.getChildWithName(NODE_SCORES);

        // Scoring and Penalties periods share the BoxScoreScoringPeriod type, and each list keeps
        // XML order.
        scoringPeriods = new ArrayList<BoxScoreScoringPeriod>();
        for (Node periodNode : scoreNode.getChildrenWithName(NODE_SCORE_PER)) {
            scoringPeriods.add(new BoxScoreScoringPeriod(periodNode));
        }

        Node pennNode = node.getChildWithName(NODE_PENALTIES);

        penaltyPeriods = new ArrayList<>();
        for (Node periodNode : pennNode.getChildrenWithName(NODE_PENALTY_PER)) {
            penaltyPeriods.add(new BoxScoreScoringPeriod(periodNode));
        }

        // Leader categories are read by the fixed names Category0 to Category2 and added to
        // leaders in that order below.
        Node leadersNode = node.getChildWithName("Leaders");

        Node cat1 = leadersNode.getChildWithName("Category0");
        Node cat2 = leadersNode.getChildWithName("Category1");
        Node cat3 = leadersNode.getChildWithName("Category2");

        if (node.hasChildWithName("WatchButton")) {
            watchButton = new MediaButton(node.getChildWithName("WatchButton"));
        }

        if (node.hasChildWithName("ListenButton")) {
            listenButton = new MediaButton(node.getChildWithName("ListenButton"));
        }

        leaders = new ArrayList<LeaderGraphStatValue>();

        leaders.add(new LeaderGraphStatValue(cat1));
        leaders.add(new LeaderGraphStatValue(cat2));
        leaders.add(new LeaderGraphStatValue(cat3));
        
        timestamp = node.getTextForChild("Timestamp");
        DLog.v("NBATablet", "Timestamp: " + timestamp);

        // On a parse failure, only time_formatted and date_formatted are reset to empty strings;
        // mGameDateTime, date_formatted_aus and both day-of-week strings stay null.
        try {

            mGameDateTime = DateFormatter.parseIso8601(timestamp);

            time_formatted = DateFormatter.formatTime(mGameDateTime,Config.SHOW_TIMEZONE);
            date_formatted = DateFormatter.formatDate(mGameDateTime, DateFormatter.DATE_FORMATTER_MONTH_SHORT_NO_YEAR);
            date_formatted_aus = DateFormatter.formatDate(mGameDateTime, DateFormatter.DATE_FORMATTER_MONTH_SHORT_NO_YEAR_AUS);

            // AFL builds use the Australian day-of-week formats and rewrite the "a.m." and "p.m."
            // markers, so text containing "7:40 p.m." becomes "7:40 PM".
            if (Config.isAFLApp()) {
            	date_formatted_dow = DateFormatter.formatDate(mGameDateTime, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR_AUS);
            	date_time_formatted_dow = DateFormatter.formatDate(mGameDateTime, DateFormatter.DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR_AUS);
            	date_time_formatted_dow = date_time_formatted_dow.replace("a.m.", "AM");
            	date_time_formatted_dow = date_time_formatted_dow.replace("p.m.", "PM");
            } else {
            	date_time_formatted_dow = DateFormatter.formatDate(mGameDateTime, DateFormatter.DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR);
            	date_formatted_dow = DateFormatter.formatDate(mGameDateTime, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR);

           }
        }
        catch (ParseException ex) {
            time_formatted = "";
            date_formatted = "";
        }

        // Runs after date formatting, so a TBA game shows "TBA" as its time even when the
        // timestamp parsed.
        if (isTBA) {
            time_formatted = "TBA";
        }

        headlineButtons = new ArrayList<>();

        // Records whether a HeadlineButtons child exists, before the loop below reads its Button
        // children.
        hasXmlButtonSupport = node.hasChildWithName("HeadlineButtons");

        DLog.v("Radio", "Box scores have headline button xml: " + hasXmlButtonSupport);

        for (Node buttonNode : node.getChildWithName("HeadlineButtons").getChildrenWithName("Button"))
            headlineButtons.add(new HeadlineButton(buttonNode));
        
    	// events stays null when there is no Events child; otherwise it holds one Event per Event
    	// node, in XML order.
    	if (node.hasChildWithName(NODE_EVENTS)) {
    		Node eventsNode = node.getChildWithName(NODE_EVENTS);
    		events = new ArrayList<Event>(eventsNode.countChildrenWithName("Event"));
    		Iterator<Node> i = eventsNode.getChildrenWithName("Event").iterator();
    		while (i.hasNext()) {
    			Node event_node = i.next();
    			events.add(new Event(event_node));
    		}
    	}

        Node recentGamesNode = node.getChildWithName("RecentGames");

        for (Node gameNode : recentGamesNode.getChildrenWithName("RecentGame"))
            recentGames.add(new RecentGame(gameNode));

        showPregameCountdown = node.getBooleanChildWithName("ShowPregameCountdown");

        // Without a Tickets child, hasTickets stays false and ticketLabel and ticketUrl stay null.
        // The link comes from the YCUrl child's text, not from an attribute.
        if (node.hasChildWithName("Tickets")) {
            Node ticketsNode = node.getChildWithName("Tickets");
            hasTickets = ticketsNode.getBooleanAttributeWithName("HasLink");
            ticketLabel = ticketsNode.getAttributeWithName("Label");
            ticketUrl = ticketsNode.getTextForChild("YCUrl");
        }

        hideStats = node.getBooleanChildWithName("HideStats");
    }
}
