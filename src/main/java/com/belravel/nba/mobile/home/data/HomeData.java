/*
 * Parses the home-screen XML response into one object. The constructor reads the root's children
 * in a fixed order, filling alerts, game ids, state enums, offseason, draft and widget data,
 * filter-bar and card tabs with their default ids, game-day fields, a parsed game date, headline
 * items, venue events keyed by id, and headline links. When headline items exist, they take
 * priority over headline games for paging and for default-index lookups. The nested enums
 * translate the server's short codes, and ListType also maps back to those codes and to tab ids.
 * Two static helpers expand date tokens embedded in titles.
 */
package com.belravel.nba.mobile.home.data;

import android.text.TextUtils;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.draft.results.data.HomeDraftData;
import com.belravel.nba.mobile.widget.HomeWidgetData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeData
{
    //HOME Data
    private static final String
            NODE_STATE = "State",
            NODE_LIST = "List",
            NODE_CHECK = "Checkin",
            ATTR_TITLE = "Title",

    //ALERTS Data
    NODE_ALERT = "Alert",
            NODE_ALERTS = "Alerts",

    //GAMES Data (determines the games)
    NODE_GAMES = "Games",
            NODE_CURR = "Current",
            NODE_NEXT = "Right",
            NODE_PREV = "Left",

    //OFFSEASON Data
    NODE_OFF = "Offseason",

    //WIDGET Data
    NODE_BAR = "ScoreBar",
            NODE_STATS = "StatBox";

    /**
     * These come from the Current, Left and Right children of Games; leftGameId reads Left and
     * rightGameId reads Right.
     */
    public String currentGameId, leftGameId, rightGameId;
    public HomeState state;
    public ListState listState;
    public ArrayList<HomeAlert> alerts;
    public OffseasonData offseasonData;
    public HomeDraftData draftData;
    public HomeWidgetData widgetData;
    public boolean hasOffseasonDates;
    /**
     * Set from the HideTabs attribute of the CardTabs child.
     */
    public boolean isHideWaistband = false;

    /**
     * Raw GameTimestamp text, kept even when gameDate could not be parsed from it.
     */
    public String gameTimestamp;
    public Date gameDate; // gameTimestamp parsed into Date. See gameTimestamp for original
    public boolean isGameday; // IsGameDay
    public String gamedayUnavailableText; // UnavailableText
    public FilterBarTabType tabType;
    public ArrayList<FilterBarTab> tabs;
    /**
     * Holds the enum name of the Lists Default attribute, the first tab's id, or "MEDIA", in that
     * order of precedence.
     */
    public String defaultTabId;

    public ArrayList<FilterBarTab> cardTabs;
    public String defaultCardTabId;
    public ArrayList<HeadlineItem> headlineItems;
    /**
     * Keyed by VenueEvent id, so a later event with a duplicate id replaces the earlier one.
     */
    public HashMap<String, VenueEvent> events;
    /**
     * Both lists are final and filled only by the constructor, in document order.
     */
    private final List<HeadlineGame> headlineGames = new ArrayList<>();
    private final List<HeadlineLink> headlineLinks = new ArrayList<>();


    public HomeData(Node node)
    {
        initAlerts(node.getChildWithName(NODE_ALERTS));

        initGameIds(node.getChildWithName(NODE_GAMES));

        state = HomeState.fromString(node.getTextForChild(NODE_STATE));
        offseasonData = new OffseasonData(node.getChildWithName(NODE_OFF));
        // True when the offseason data holds at least one entry.
        hasOffseasonDates = offseasonData.size() > 0;
        listState = ListState.fromString(node.getTextForChild(NODE_LIST));
        draftData = new HomeDraftData(node.getChildWithName("Draft"));
        widgetData = new HomeWidgetData(node.getChildWithName("Widget"));

        tabs = new ArrayList<>();

        Node headlineGamesNode = node.getChildWithName("HeadlineGames");

        Node listNode = node.getChildWithName("Lists");

        // Games are kept in document order, which getDefaultHeadlineIndex uses when no headline
        // items exist.
        for (Node n : headlineGamesNode.getChildrenWithName("Game")) {
            headlineGames.add(new HeadlineGame(n));
        }

        for (Node tabNode : listNode.getChildrenWithName("List"))
        {
            ListType listType;
            // List nodes whose text maps to no ListType, such as "X", are skipped. FilterBarTab
            // then resolves the type again and prefers a Type attribute over this text, so a tab
            // can end up with a different type from the one checked here.
            listType = ListType.fromString(tabNode.text);
            if(listType != null)
            {
                FilterBarTab tab = new FilterBarTab(tabNode);
                tabs.add(tab);
            }
        }

        // The Default attribute is mapped through fromString before getId, so Default="REPLAYS"
        // gives "HIGHLIGHTS", even if no tab has that id.
        ListType defaultList = ListType.fromString(listNode.getAttributeWithName("Default"));
        if(defaultList != null)
        {
            defaultTabId = ListType.getId(defaultList);
        }
        else if(!tabs.isEmpty())
        {
            defaultTabId = tabs.get(0).id;
        }
        else
        {
            defaultTabId = ListType.MEDIA.name();
        }

        tabType = FilterBarTabType.fromString(listNode.getAttributeWithName("IconType"));

        cardTabs = new ArrayList<>();
        isHideWaistband = node.getChildWithName("CardTabs").getBooleanAttributeWithName("HideTabs");

        Node cardTabNode = node.getChildWithName("CardTabs");

        // Card tabs are built from the list type alone, so their id is the enum name; for example,
        // text "M" gives id "MEDIA". Title, path and league come from attributes, while MediaPath
        // and CardPath overwrite the null defaults only when present.
        for (Node tabNode : cardTabNode.getChildrenWithName("List"))
        {
            ListType listType;
            listType = ListType.fromString(tabNode.text);
            if(listType != null)
            {
                FilterBarTab tab = new FilterBarTab(listType);
                tab.title = tabNode.getAttributeWithName("Title");
                DLog.v("TABS", "added TAB: "+tabNode.getAttributeWithName("Title"));
                tab.path = tabNode.getAttributeWithName("Path");
                tab.league = tabNode.getAttributeWithName("League");
                if (tabNode.hasAttributeWithName("MediaPath")) {
                    tab.mediaPath = tabNode.getAttributeWithName("MediaPath");
                }
                if (tabNode.hasAttributeWithName("CardPath")) {
                    tab.card_path = tabNode.getAttributeWithName("CardPath");
                }
                cardTabs.add(tab);
            }
        }

        // This uses the same precedence as the filter-bar default, with "CARDS" as the last
        // fallback.
        ListType defaultCardList = ListType.fromString(cardTabNode.getAttributeWithName("Default"));
        if(defaultCardList != null)
        {
            defaultCardTabId = ListType.getId(defaultCardList);
        }
        else if(!cardTabs.isEmpty())
        {
            defaultCardTabId = cardTabs.get(0).id;
        }
        else
        {
            defaultCardTabId = ListType.CARDS.name();
        }

        isGameday = node.getChildWithName("GameDay").getBooleanAttributeWithName("IsGameDay");
        gamedayUnavailableText = node.getChildWithName("GameDay").getTextForChild("UnavailableText");

        // It's OK if gameTimestamp isn't parseable
        gameTimestamp = node.getTextForChild("GameTimestamp");
        // gameDate stays null for an empty or unparseable timestamp. The ParseException is logged
        // rather than thrown, so the remaining children are still parsed.
        try {
            if (!TextUtils.isEmpty(gameTimestamp)) {
                gameDate = DateFormatter.parseIso8601(gameTimestamp);
            }
        } catch (ParseException e) {
            DLog.e("Could not parse gameTimestamp", e);
        }

        // The list is presized to the number of Item children and then filled in document order.
        headlineItems = new ArrayList<>(node.getChildWithName("HeadlineItems").countChildrenWithName("Item"));
        for (Node itemNode : node.getChildWithName("HeadlineItems").getChildrenWithName("Item")) {
            headlineItems.add(new HeadlineItem(itemNode));
        }

        events = new HashMap<>(node.getChildWithName("Events").countChildrenWithName("Event"));
        for (Node eventNode : node.getChildWithName("Events").getChildrenWithName("Event")) {
            // An event whose constructor throws ParseException is skipped with a stack trace, and
            // the remaining events are still added.
            try {
                VenueEvent event = new VenueEvent(eventNode);
                events.put(event.id, event);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Node headlineLinksNode = node.getChildWithName("HeadlineLinks");

        for(Node h : headlineLinksNode.getChildrenWithName("HeadlineLink")) {
            headlineLinks.add(new HeadlineLink(h));
        }
    }

    public boolean containsHeadlineItems() {
        return !headlineItems.isEmpty();
    }

    /**
     * Returns true as soon as any headline item has type KEYDATES.
     */
    public boolean containsKeyDatesHeadlineItem() {
        if (!containsHeadlineItems()) {
            return false;
        }

        for (HeadlineItem hi : headlineItems) {
            if (hi.type == HeadlineItemType.KEYDATES) return true;
        }

        return false;
    }

    /**
     * Headline items win when present; for example, with 0 items and 3 games this returns 3.
     */
    public int getHeadlinePageCount() {
        return containsHeadlineItems() ? headlineItems.size() : headlineGames.size();
    }

    /**
     * Picks the list that paging uses, so index lookups and page counts refer to the same items.
     */
    private List<? extends Headline> getHeadlines() {
        return containsHeadlineItems() ? headlineItems : headlineGames;
    }

    /**
     * Starts at the middle index, size / 2 (5 items gives 2, 4 gives 2, none gives 0), and
     * switches to the first headline flagged default, if any.
     */
    public int getDefaultHeadlineIndex() {
        int defaultItem = getHeadlines().size() / 2;

        for (int i = 0; i < getHeadlines().size(); i++) {
            Headline h = getHeadlines().get(i);

            if (h.isDefault()) {
                defaultItem = i;
                break;
            }
        }

        return defaultItem;
    }

    private void initAlerts(Node node)
    {
        // The list is presized to the count of Alert children, with one HomeAlert per child, in
        // order.
        alerts = new ArrayList<>(node.countChildrenWithName(NODE_ALERT));

        for(Node n : node.getChildrenWithName(NODE_ALERT))
            alerts.add(new HomeAlert(n));
    }

    private void initGameIds(Node node)
    {
        this.currentGameId = node.getTextForChild(NODE_CURR);
        this.leftGameId = node.getTextForChild(NODE_PREV);
        this.rightGameId = node.getTextForChild(NODE_NEXT);
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this object.
     */
    public List<HeadlineGame> getHeadlineGames() {
        return headlineGames;
    }

    /**
     * There are 16 constants, but fromString never returns REPLAYS or CAMS_LIVE, because those
     * strings map to HIGHLIGHTS and LIVE.
     */
    public enum ListType
    {
        MEDIA, TWITTER, HIGHLIGHTS, SCHEDULE, PLAYS, SCORES, TEAM, SUBMENU, CARDS, EVENTS, LIVE, WEBSITE, REPLAYS, CAMS_LIVE, AGGREGATE, NGS_HIGHLIGHTS;

        /**
         * Matching is exact and case-sensitive. "M" and "MEDIA" both give MEDIA, and "MENU" and
         * "SUBMENU" both give SUBMENU. Unknown strings return null, and a null argument throws
         * NullPointerException in the switch.
         */
        public static ListType fromString(String s) {
            switch (s) {
                case "MEDIA":
                    return MEDIA;
                case "T":
                    return TWITTER;
                case "H":
                    return HIGHLIGHTS;
                case "REPLAYS":
                    return HIGHLIGHTS;
                case "G":
                    return SCHEDULE;
                case "P":
                    return PLAYS;
                case "S":
                    return SCORES;
                case "TEAM":
                    return TEAM;
                case "E":
                    return EVENTS;
                case "SUBMENU":
                    return SUBMENU;
                case "MENU":
                    return SUBMENU;
                case "CARDS":
                    return CARDS;
                case "M":
                    return MEDIA;
                case "LIVE":
                    return LIVE;
                case "CAMS_LIVE":
                    return LIVE;
                case "WEBSITE":
                    return WEBSITE;
                case "AGGREGATE":
                    return AGGREGATE;
                case "NGS_HIGHLIGHTS":
                    return NGS_HIGHLIGHTS;
            }
            return null;
        }

        /**
         * Tab ids are enum names rather than server codes; for example, TWITTER gives "TWITTER",
         * not "T".
         */
        public static String getId(ListType lt)
        {
            if (lt == null)
            {
                return "";
            }
            return lt.name();
        }

        /**
         * Each mapped constant round-trips through fromString; for example, SCHEDULE gives "G",
         * which maps back to SCHEDULE. PLAYS, REPLAYS, CAMS_LIVE and AGGREGATE fall through to the
         * empty string.
         */
        public static String getServerString(ListType listType)
        {
            switch (listType)
            {
                case MEDIA:
                    return "MEDIA";
                case SUBMENU:
                    return "SUBMENU";
                case TWITTER:
                    return "T";
                case LIVE:
                    return "LIVE";
                case SCHEDULE:
                    return "G";
                case HIGHLIGHTS:
                    return "H";
                case EVENTS:
                    return "E";
                case TEAM:
                    return "TEAM";
                case SCORES:
                    return "S";
                case CARDS:
                    return "CARDS";
                case WEBSITE:
                    return "WEBSITE";
                case NGS_HIGHLIGHTS:
                    return "NGS_HIGHLIGHTS";
                default:
                    return "";
            }
        }
    }

    /**
     * Finds each $d{...} token with a non-greedy match that ends at the first closing brace. Each
     * token is formatted through dateFormattedStringFromRaw, and every identical occurrence of
     * that token text is replaced at once; for example, "A $d{x|EEE} B" has its single token
     * replaced in place.
     */
    public static String dateFormattedStringFromRawList(String dateTokenTitle) {

        Pattern pattern = Pattern.compile("\\$d\\{(.*?)\\}");
        Matcher match = pattern.matcher(dateTokenTitle);
        String formattedStr = dateTokenTitle;

        while (match.find()) {
            String rawDateStr = dateTokenTitle.substring(match.start(), match.end());
            formattedStr = formattedStr.replace(rawDateStr, dateFormattedStringFromRaw("$d{" + match.group(1) + "}"));
        }
        return formattedStr;
    }

    /**
     * The greedy groups split a $d{...} token at its last bar. Everything through that bar goes to
     * DateFormatter.parseIso8601, and the result is formatted with the text after the bar as a
     * SimpleDateFormat pattern. If parsing fails, appendReplacement is skipped, so appendTail
     * copies the original token text unchanged.
     */
    public static String dateFormattedStringFromRaw(String dateTokenTitle)
    {
        Pattern pattern = Pattern.compile("\\$d\\{(.*\\|)(.*)\\}");
        Matcher match = pattern.matcher(dateTokenTitle);

        StringBuffer formattedSb = new StringBuffer();

        while (match.find()) {

            String inputFormat = match.group(2);
            String date = match.group(1);
            SimpleDateFormat inputFormatter = new SimpleDateFormat(inputFormat);
            try {
                match.appendReplacement(formattedSb, inputFormatter.format(DateFormatter.parseIso8601(date)));
            } catch (ParseException E) {
                E.printStackTrace();
            }

        }
        match.appendTail(formattedSb);
        return formattedSb.toString();

    }

    /**
     * Only "W" gives COUNTDOWN; every other non-null value gives NORMAL.
     */
    public enum ListState
    {
        NORMAL, COUNTDOWN;

        public static ListState fromString(String s)
        {
            return s.equals("W") ? COUNTDOWN: NORMAL;
        }
    }

    /**
     * "P", "R", "O", "N" and "D" select PREVIEW, RECAP, OFFSEASON, NEWS and DRAFT; any other
     * string gives CURRENT.
     */
    public enum HomeState
    {
        PREVIEW, RECAP, CURRENT, OFFSEASON, NEWS, DRAFT;

        public static HomeState fromString(String s)
        {
            HomeState hs = CURRENT;
            switch(s)
            {
                case "P":
                    hs = PREVIEW;
                    break;
                case "R":
                    hs = RECAP;
                    break;
                case "O":
                    hs = OFFSEASON;
                    break;
                case "N":
                    hs = NEWS;
                    break;
                case "D":
                    hs = DRAFT;
                    break;
                default:
                    break;
            }
            return hs;
        }
    }

    /**
     * A linear search returns the first link with an equal id, or null if none matches. The id
     * must be non-null, because equals is called on it.
     */
    public HeadlineLink getHeadlineLink(String id) {
        for(HeadlineLink link : headlineLinks) {
            if(id.equals(link.id)) return link;
        }

        return null;
    }
}
