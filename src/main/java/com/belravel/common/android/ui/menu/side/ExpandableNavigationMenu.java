/*
 * Builds a side navigation menu as an expandable list and reports taps to a
 * NavigationMenuListener. loadEntries parses menu XML, from a saved preference string or a raw
 * resource, into NavigationSideMenuEntry objects and static style settings. populateEntries turns
 * those entries into ExpandableMenuRow groups for the nested ExpandableListAdapter, and it needs
 * both the entries from loadEntries and the list view created in loadViews. A favorite team is
 * read from default shared preferences and updated through RxBus messages; it lives in static
 * fields that change team item labels, icons and click URLs. Images load asynchronously and come
 * back through onImageRetreived, which finds the target row again by its view tag.
 */
package com.belravel.common.android.ui.menu.side;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.menu.NavigationMenu;
import com.belravel.common.android.ui.menu.NavigationMenuEntry;
import com.belravel.common.android.ui.menu.NavigationSideMenuCardsEntry;
import com.belravel.common.android.ui.menu.NavigationSideMenuEntry;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Pair;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The menu is its own group, child, click and image-cache listener, so every callback below reads
 * and writes the same fields: rows, the adapter, the list and the current position inherited from
 * SideNavigationMenu.
 */
public class ExpandableNavigationMenu extends SideNavigationMenu implements View.OnClickListener, ImageCache.ImageCacheListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    // HashMap containing Menu Data
    private static HashMap<String, String> data;

    /**
     * Set from the Style node's HeaderImage text and reset to empty when that child is absent;
     * popEntries inserts an image entry for it only when it is non-empty.
     */
    public static String headerImageUrl = "";
    public static String menuBackground3d = "";

    /**
     * Both flags stay false until a config with a Style node loads; if Style exists but lacks the
     * matching child, the flag becomes true rather than false.
     */
    public static boolean enableBottomNavBar = false;
    public static boolean enable3dMenu = false;
    /**
     * Stays null until a config containing a Style node has been loaded; getBackgroundImageUrl
     * returns it only while no Data map exists.
     */
    public static String backgroundImageUrl3d;

    /**
     * Static, so the id survives across menu instances; it holds the id of the last loaded entry
     * flagged as default launch, or the previous value if none is flagged.
     */
    private static String default_launch_id = "";

    /**
     * These static resource ids default to 0, so they must be assigned before the adapter inflates
     * or styles any row.
     */
    public static int RESOURCE_ID_ITEM_CHILD_BG_STATE;
    public static int RESOURCE_ID_ITEM_PARENT_BG_STATE;
    public static int RESOURCE_ID_ITEM_PARENT_BG_EXPANDED;
    public static int RESOURCE_ID_ITEM_EXPAND_ICON;

    public static int RESOURCE_ID_RADIO_CHILD_ICON;

    public static int RESOURCE_ID_EXPAND_ICON_EXPANDED;
    public static int RESOURCE_ID_EXPAND_ICON_COLLAPSED;

    /**
     * Layout and view ids for HEADING rows, which loadEntries creates from titled cards and
     * populateEntries renders with getHeadingView.
     */
    public static int RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_HEADING;
    public static int RESOURCE_ID_MENU_LIST_ITEM_HEADING_LABEL;
    public static int RESOURCE_ID_MENU_LIST_ITEM_HEADING_ICON;
    public static int RESOURCE_ID_MENU_LIST_ITEM_HEADING_INDICATOR;

    /**
     * Layouts inflated for PARENT groups, ordinary children and RADIO children.
     */
    public static int RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_PARENT;
    public static int RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_CHILD;
    public static int RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_RADIO_CHILD;
    
    /**
     * Passed to String.format with the favorite team's tricode, lowercased, as its only argument
     * to build the team icon URL.
     */
    public static String teamIconUrlFormatString = "";

    /**
     * Receives navigationItemClicked for taps and navigationViewProvided for radio rows; every use
     * checks it for null first.
     */
    private NavigationMenu.NavigationMenuListener listener;

    // ROOT_ID is the root id of a stack root entry. When pushing to the stack, this will be pushed to the stack
    private static String ROOT_ID = "0";

    /**
     * onClick handles only views in this list; link_map maps each button's String tag to a list
     * position used for scrolling.
     */
    private ArrayList<View> link_buttons;
    private HashMap<String, Integer> link_map;

    /**
     * Static group index re-expanded by populateEntries, so the expansion outlives a rebuild and
     * even a new menu instance; -1 means no group is expanded.
     */
    private static int expandedMenuPos = -1;
    private View menu;
    /**
     * Replaced with a new adapter on each populateEntries call; onChildClick, onGroupClick and
     * getChildType all read this field rather than the list's adapter.
     */
    private ExpandableListAdapter listAdapter;
    private ExpandableListView list;
    /**
     * One row per visible group, in display order; the adapter's group position is the index into
     * this list.
     */
    private ArrayList<ExpandableMenuRow> rows;

    /**
     * Flat entry list in XML order, including the extra heading entries made for titled cards;
     * popEntries removes from its front.
     */
    public ArrayList<NavigationSideMenuEntry> entries;
    /**
     * Text of the Links node's Link1 and Link2 children, read at the end of loadEntries.
     */
    private String link1;
    private String link2;
    /**
     * Flags read from the config root; the sponsor URL comes from a Url attribute on the same
     * SponsorLogoEnabled node.
     */
    private boolean teamLogoEnabled;
    private boolean sponsorLogoEnabled;
    private String sponsorLogoUrl;
    private ViewFormatter format;
    private LayoutInflater inflater;
    /**
     * Handles for the two RxBus registrations; cleanUp disposes them and setPosition replaces
     * them.
     */
    private Subscription subscription;
    private Subscription removeSubscription;

    /**
     * These keys serve both as default shared preference keys and as the keys RxBus Pair messages
     * must carry to update the favorite team.
     */
    public static final String PREFS_FAVORITE_TEAM_ID = "Home activity shared prefs favorite team id";
    public static final String PREFS_FAVORITE_TEAM_NAME = "Home activity shared prefs favorite team name";
    public static final String PREFS_FAVORITE_TEAM_TRICODE = "Home activity shared prefs favorite team tricode";
    /**
     * URL of the team-list entry before onGroupClick rewrote it to a single team, kept so it can
     * be restored after the favorite is removed.
     */
    private static String teamOriginalUrl;
    /**
     * Static favorite-team fields shared by all instances; null or empty means the user has no
     * favorite.
     */
    private static String teamId;
    private static String teamName;
    private static String teamTriCode;
    /**
     * The entry whose URL was last rewritten for the favorite team; onGroupClick compares by
     * reference to know when to restore it.
     */
    private NavigationSideMenuEntry teamRewrittenEntry;


    /**
     * State sets for groups, indexed 0 for the empty state and 1 for expanded and selected.
     */
    private static final int[] EMPTY_STATE_SET = {android.R.attr.state_empty};
    private static final int[] GROUP_EXPANDED_STATE_SET = {android.R.attr.state_expanded, android.R.attr.state_selected};
    private static final int[][] GROUP_STATE_SETS = {
            EMPTY_STATE_SET, // 0
            GROUP_EXPANDED_STATE_SET, // 1
    };

    /**
     * Delegates to the three-argument constructor with no attributes and default style 0.
     */
    public ExpandableNavigationMenu(Context context) {
        this(context, null, 0);
    }

    /**
     * Delegates with default style 0.
     */
    public ExpandableNavigationMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Prepares inflater and formatter, loads the saved favorite team and registers RxBus handlers
     * that change it; the handlers call list.invalidateViews so item views redraw with the new
     * team.
     */
    public ExpandableNavigationMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DLog.v("Menu", "Expandable constructor");

        // The inflater and formatter are used by every adapter view method below.
        inflater = LayoutInflater.from(getContext());
        format = new ViewFormatter();

        // Each read returns null when the key was never saved, which the views treat as having no
        // favorite.
        teamId = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_FAVORITE_TEAM_ID, null);
        teamTriCode = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_FAVORITE_TEAM_TRICODE, null);
        teamName = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_FAVORITE_TEAM_NAME, null);

        //Updates the favorite team based on passed in Pair[]
        subscription = RxBus.getInstance().register(Pair[].class, new Action1<Pair[]>() {
            @Override
            public void call(Pair[] pairs) {
                // Each pair is matched against the three preference keys; unknown keys and
                // non-String values are ignored, and a later pair with the same key overwrites an
                // earlier one.
                for (Pair pair : pairs) {
                    if(pair.getKey().equals(PREFS_FAVORITE_TEAM_ID) && pair.getValue() instanceof String){
                        teamId = (String) pair.getValue();
                    } else if(pair.getKey().equals(PREFS_FAVORITE_TEAM_NAME) && pair.getValue() instanceof String){
                        teamName = (String) pair.getValue();
                    } else if(pair.getKey().equals(PREFS_FAVORITE_TEAM_TRICODE) && pair.getValue() instanceof String){
                        teamTriCode = (String) pair.getValue();
                    }
                }
                // refresh menu
                list.invalidateViews();

            }
        });

        // A String message clears the favorite only when it equals the exact text below; any other
        // string on the bus is ignored.
        removeSubscription = RxBus.getInstance().register(String.class, new Action1<String>() {
            @Override
            public void call(String s) {
                if (s.equals("remove favorite team")) {
                    teamId = null;
                    teamName = null;
                    teamTriCode = null;
                    // refresh menu
                    list.invalidateViews();
                }
            }
        });
    }

    /**
     * Disposes both RxBus registrations; the isUnsubscribed checks make a second call do nothing,
     * which setPosition relies on before registering again.
     */
    @Override
    public void cleanUp() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            DLog.v("RXBUS", "subscription.unsubscribe()");
        }

        if (removeSubscription != null && !removeSubscription.isUnsubscribed()) {
            removeSubscription.unsubscribe();
            DLog.v("RXBUS", "removeSubscription.unsubscribe()");
        }
    }

    /**
     * Empty until a loaded entry is marked as default launch.
     */
    public static String getDefaultLaunchId(){
        return default_launch_id;
    }

    /**
     * Parses the menu config into fields and entries: the sponsor and team flags, the Data map,
     * Style settings, the item list and the two links. Each call replaces entries but leaves
     * static values from earlier loads in place where a node is absent.
     */
    @Override
    public void loadEntries() {
        {
            Node entry_root;
            // With network config enabled, a menu XML string saved in preferences wins; the
            // bundled raw resource is used when nothing is saved or network config is off.
            if (YinzMenuActivity.NETWORK_MENU_CONFIG) {
                SharedPreferences pref = getContext().getSharedPreferences("Navigation Menu Prefs File", 0);
                String menu_str = pref.getString("Navigation Menu Prefs Menu Config", null);

                if (menu_str == null) {
                    entry_root = NodeFactory.nodeFromRawXmlResource(getContext(), RESOURCE_ID_CONFIG_FILE);
                } else {
                    entry_root = NodeFactory.nodeFromString(menu_str);
                }
            } else {
                entry_root = NodeFactory.nodeFromRawXmlResource(getContext(), RESOURCE_ID_CONFIG_FILE);
            }

            // The boolean and the Url attribute both come from the SponsorLogoEnabled node.
            sponsorLogoEnabled = entry_root.getBooleanChildWithName("SponsorLogoEnabled");
            Node sponsor = entry_root.getChildWithName("SponsorLogoEnabled");
            sponsorLogoUrl = sponsor.getAttributeWithName("Url");
            teamLogoEnabled = entry_root.getBooleanChildWithName("TeamLogoEnabled");

            // Entries are rebuilt from scratch, so repeated loads do not duplicate items.
            entries = new ArrayList<>();

            // The static Data map is rebuilt only when a Data node exists. An entry with
            // FormFactors stores its value under Key plus an underscore and that attribute, so Key
            // BackgroundImage with FormFactors t is stored as BackgroundImage_t.
            if (entry_root.hasChildWithName("Data")) {
                data = new HashMap<>();
                Node data_node = entry_root.getChildWithName("Data");
                ArrayList<Node> data_children = data_node.getChildrenWithName("Entry");
                for (Node child : data_children) {
                    if (child.hasAttributeWithName("FormFactors")) {

                        data.put(child.getAttributeWithName("Key") + "_" + child.getAttributeWithName("FormFactors"), child.getAttributeWithName("Value"));
                    } else {
                        data.put(child.getAttributeWithName("Key"), child.getAttributeWithName("Value"));
                    }
                }
            }

            // Style defaults differ by child: a Style node with no OpenAnimation sets enable3dMenu
            // to true, while OpenAnimation with any text other than 3dOpen sets it to false.
            if (entry_root.hasChildWithName("Style")) {
                final Node styleNode = entry_root.getChildWithName("Style");

                if (styleNode.hasChildWithName("OpenAnimation")) {
                    String animationType = styleNode.getTextForChild("OpenAnimation");
                    enable3dMenu = animationType.equals("3dOpen");
                } else {
                    enable3dMenu = true;
                }

                if (styleNode.hasChildWithName("UseBottomNavigation")) {
                    enableBottomNavBar = styleNode.getBooleanChildWithName("UseBottomNavigation");
                } else {
                    enableBottomNavBar = true;
                }

                // A missing BackgroundImage falls back to a fixed default URL.
                if (styleNode.hasChildWithName("BackgroundImage")) {
                    backgroundImageUrl3d = styleNode.getTextForChild("BackgroundImage");
                } else {
                    backgroundImageUrl3d = "http://app-resources.example/images/more-bg-ipad.jpg";
                }

                if (styleNode.hasChildWithName("HeaderImage")) {
                    headerImageUrl = styleNode.getTextForChild("HeaderImage");
                } else {
                    headerImageUrl = "";
                }
            }

            ArrayList<Node> item_children;
            boolean is_cards;
            // Cards take priority over Items, and Items over bare Item children of the root; only
            // cards can produce heading entries.
            if (entry_root.hasChildWithName("Cards")) {
                item_children = entry_root.getChildWithName("Cards").getChildrenWithName("Card");
                is_cards = true;
            } else if (entry_root.hasChildWithName("Items")) {
                item_children = entry_root.getChildWithName("Items").getChildrenWithName("Item");
                is_cards = false;
            } else {
                item_children = entry_root.getChildrenWithName("Item");
                is_cards = false;
            }

            NavigationSideMenuEntry menu_entry;
            // Ids are sequential strings, and a titled card uses two of them, one for its heading
            // and one for its entry. For example, a titled first card gives heading 0 and entry 1,
            // and an untitled next card gets id 2. If a card's entry fails validation, the heading
            // stays and the id is reused by the next card.
            int idCount = 0;
            for (Node item : item_children) {
                if (is_cards) {
                    NavigationSideMenuCardsEntry card = new NavigationSideMenuCardsEntry(item, String.valueOf(idCount));
                    // A card gets a separate heading entry only when its header title is non-null
                    // and non-empty.
                    if (card.header.title != null && !card.header.title.isEmpty() && !card.header.title.equals(""))
                    {
                        NavigationSideMenuEntry header = new NavigationSideMenuEntry(card, String.valueOf(idCount), true);
                        this.entries.add(header);
                        idCount++;
                        menu_entry = new NavigationSideMenuEntry(card, String.valueOf(idCount), false);
                    }
                        else
                    {
                        menu_entry = new NavigationSideMenuEntry(card, String.valueOf(idCount), false);
                    }
                } else {
                    menu_entry = new NavigationSideMenuEntry(item, String.valueOf(idCount));
                }

                // Check form factor validation
                if (!NavigationSideMenuEntry.validateFormFactorAndPlatform(menu_entry)) {
                    continue;
                }

                // When several entries are flagged, the last one loaded wins.
                if (menu_entry.is_default_launch) {
                    default_launch_id = menu_entry.id;
                }

                // ROOT_ID is static; it keeps its previous value, initially 0, when no loaded
                // entry is a stack root.
                if (menu_entry.is_stack_root) {
                    ROOT_ID = menu_entry.id;
                }

                this.entries.add(menu_entry);
                idCount++;
            }

            // Reads the Links node's Link1 and Link2 texts into the two link fields.
            Node links = entry_root.getChildWithName("Links");
            link1 = links.getTextForChild("Link1");
            link2 = links.getTextForChild("Link2");
        }
    }

    /**
     * Once any config with a Data node has loaded, the Data map decides: a missing
     * AndroidBottomNav key gives false even if Style enabled the bottom bar. Without a Data map,
     * the Style-derived flag is returned.
     */
    public static boolean isBottomNav(){
        if (data != null) {
            String bottom = data.get("AndroidBottomNav");
            // Only a case-insensitive true enables it, so TRUE counts but yes does not.
            return bottom != null ? bottom.equalsIgnoreCase("true") : false;
        } else {
            return enableBottomNavBar;
        }
    }

    /**
     * Returns a background image URL from the Data map if one exists, otherwise the URL set from
     * Style.
     */
    public static String getBackgroundImageUrl(){
        if(data != null){
            // The plain key wins; otherwise the suffixed key is chosen by form factor, _t for
            // tablet builds and _m otherwise, and the result is null when neither exists.
            return data.containsKey("BackgroundImage") ? data.get("BackgroundImage") : BaseConfig.isTabletApp? data.get("BackgroundImage_t") : data.get("BackgroundImage_m");

        } else {
            return backgroundImageUrl3d;
        }

    }

    /**
     * Like isBottomNav, the Data map's Animation value overrides the Style flag once the map
     * exists, and a missing key means false.
     */
    public static boolean is3dMoreMenu(){
        if(data != null) {
            String format = data.get("Animation");
            return format != null ? format.equalsIgnoreCase("3dOpen") : false;
        } else {
            return enable3dMenu;
        }
    }

    @Override
    public void setListener(NavigationMenu.NavigationMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the id of the last loaded stack-root entry, or 0 if none was marked.
     */
    public static String getNavigationRootId() {
        return ROOT_ID;
    }

    /**
     * Inflates the menu layout, adds it to this view, and finds the ExpandableListView that
     * populateEntries later fills; it must run before populateEntries and before any RxBus message
     * arrives.
     */
    @Override
    protected void loadViews() {
        menu = inflate(getContext(), RESOURCE_ID_LAYOUT_MENU, null);
        super.addView(menu);

        DLog.v("MENU", "Setting up expandable navigation menu list");
        list = (ExpandableListView) menu.findViewById(RESOURCE_ID_LIST);
        list.setOnItemClickListener(this);

        // Fresh, empty link collections that onClick reads.
        link_buttons = new ArrayList<>();
        link_map = new HashMap<>();
    }


    /**
     * Rebuilds rows from entries and installs a new adapter. The row type is chosen in a fixed
     * order: the entry type DIVIDER, TEAM_LOGO, IMAGE or RADIO first, then HEADING or ITEM for an
     * entry without children, else PARENT. For example, a RADIO entry that has children still
     * becomes a RADIO row.
     */
    @Override
    protected void populateEntries() {
        rows = new ArrayList<>();

        // Ye olde starter logo
        if (teamLogoEnabled && SideNavigationMenu.MENU_XML_VERSION == 0) {
            rows.add(new ExpandableMenuRow(ExpandableMenuRow.ExpandableRowType.TEAM_LOGO));
        }

        // add entries
        NavigationSideMenuEntry entry;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);

            DLog.v("Menu","Entry populating: " + entry.name + " id: " + entry.id + " url: " + entry.url);

            // Entries are validated again because popEntries can insert an image entry that
            // loadEntries never checked.
            if (!NavigationSideMenuEntry.validateFormFactorAndPlatform(entry)) {
                continue;
            }

            if (entry.type == NavigationSideMenuEntry.EntryType.DIVIDER) {
                rows.add(new ExpandableMenuRow(entry, ExpandableMenuRow.ExpandableRowType.DIVIDER));
            } else if (entry.type == NavigationSideMenuEntry.EntryType.TEAM_LOGO) {
                rows.add(new ExpandableMenuRow(entry, ExpandableMenuRow.ExpandableRowType.TEAM_LOGO));
            } else if (entry.type == NavigationSideMenuEntry.EntryType.IMAGE) {
                rows.add(new ExpandableMenuRow(entry, ExpandableMenuRow.ExpandableRowType.IMAGE));
            } else if (entry.type == NavigationSideMenuEntry.EntryType.RADIO) {
                rows.add(new ExpandableMenuRow(entry, ExpandableMenuRow.ExpandableRowType.RADIO));
            } else if(!entry.has_children) { //If entry has no children
                if (entry.is_header) {
                    rows.add(new ExpandableMenuRow(entry, ExpandableMenuRow.ExpandableRowType.HEADING));
                } else {
                    rows.add(new ExpandableMenuRow(entry, ExpandableMenuRow.ExpandableRowType.ITEM));
                }
            } else{  //If entry does have children
                rows.add(new ExpandableMenuRow(entry, ExpandableMenuRow.ExpandableRowType.PARENT));
            }
        }

        // Final element logo
        if (SideNavigationMenu.MENU_XML_VERSION == 0 && sponsorLogoEnabled) {
            if (!BaseConfig.IN_MARKET_SPONSOR || YinzMenuActivity.inMarket()) {
                DLog.v("IMAGE","Adding sponsor row");
                rows.add(new ExpandableMenuRow(ExpandableMenuRow.ExpandableRowType.IMAGE));
            }
        }

        // Listeners are set before the adapter so the first clicks on the new rows reach this
        // class.
        listAdapter = new ExpandableListAdapter(getContext(), rows);

        list.setOnChildClickListener(this);
        list.setOnGroupClickListener(this);
        list.setAdapter(listAdapter);

        // Restores the group the user last expanded; the index must still be valid in the rebuilt
        // rows.
        if(expandedMenuPos != -1){
            list.expandGroup(expandedMenuPos);
        }

        list.invalidateViews();
    }

    /**
     * Removes the first numEntries entries, returns them in a new list and rebuilds rows from what
     * is left. If there are too few, the entries list itself is returned and nothing changes.
     */
    public List<NavigationSideMenuEntry> popEntries(int numEntries){
        if (entries.size() < numEntries) {
            DLog.v("WARNING: Attempting to pop " + numEntries + " entries but entries only has " + entries.size() + " entries");
            DLog.v("Entries list: " + entries);
            return entries;
        }
        // When there are more entries than bottom bar slots, a header image entry is inserted at
        // the last slot before the split. With 5 slots, 8 entries and numEntries 5, the image goes
        // to index 4, so entries 0 to 3 plus the image are returned and original entry 4 stays in
        // the menu.
        if (entries.size() > getResources().getInteger(YinzMenuActivity.RESOURCE_BOTTOM_BAR_ITEMS)) {
            int indexToAddHeader = getResources().getInteger(YinzMenuActivity.RESOURCE_BOTTOM_BAR_ITEMS) - 1;
            if (!TextUtils.isEmpty(headerImageUrl)) {
                // The new entry's id is the list size before insertion, 8 in the example above.
                NavigationSideMenuEntry image = new NavigationSideMenuEntry(String.valueOf(entries.size()), headerImageUrl, false);
                entries.add(indexToAddHeader, image);
            }
        }
        // The returned entries are copied first, because clearing the subList view removes them
        // from entries.
        List<NavigationSideMenuEntry> overflowEntries = new ArrayList<>(entries.subList(0, numEntries));
        entries.subList(0, numEntries).clear();
        populateEntries();
        return overflowEntries;
    }

    /**
     * Uses the entry's equals; returns false before loadEntries has run.
     */
    public boolean containsEntry(NavigationMenuEntry entry) {
        return entries != null && entries.contains(entry);
    }

    /**
     * This functions allows the caller notify the menu whether or not the user is an active subscriber. DigitalPass
     * Menu Entries will have them display differently depending on whether or not the user is a subscriber
     * @param is_subscriber True if the user is subscribed, False otherwise
     */
    public void setSubscriber(boolean is_subscriber) {

        // Only entries of the DIGITALPASS type are considered, and only the first one is changed.
        for (NavigationMenuEntry entry : entries) {

            if (entry.type != NavigationMenuEntry.EntryType.DIGITALPASS) {
                continue;
            }

            // A subscriber entry without LoggedInTitle falls through to NotLoggedInTitle; if
            // neither key exists, the name is left unchanged.
            if (is_subscriber && entry.data.containsKey("LoggedInTitle")) {
                entry.name = entry.data.get("LoggedInTitle");
            } else if (entry.data.containsKey("NotLoggedInTitle")) {
                entry.name = entry.data.get("NotLoggedInTitle");
            }

            // Only the first digital pass entry is updated
            populateEntries();

            // Rows have already been rebuilt once for the first matching entry, so the loop stops.
            break;

        }
    }

    /**
     * Marks a new current position, redraws, and replaces the RxBus handlers so that a single pair
     * of handlers stays active and the old ones stop firing.
     */
    @Override
    public void setPosition(int position) {

        DLog.v("RXBUS", "in setPosition");

        // currentMenuItemPos is inherited; row views compare each entry's position with it to
        // choose the selected background and indicator.
        currentMenuItemPos = position;
        list.invalidateViews();

        // drop any previous subscriptions before registering new ones
        cleanUp();

        // Same favorite-team update as in the constructor: known String keys overwrite the static
        // team fields, then the list redraws.
        subscription = RxBus.getInstance().register(Pair[].class, new Action1<Pair[]>() {
            @Override
            public void call(Pair[] pairs) {
                DLog.v("RXBUS", "subscription called with pairs");
                for (Pair pair : pairs) {
                    if(pair.getKey().equals(PREFS_FAVORITE_TEAM_ID) && pair.getValue() instanceof String){
                        teamId = (String) pair.getValue();
                    } else if(pair.getKey().equals(PREFS_FAVORITE_TEAM_NAME) && pair.getValue() instanceof String){
                        teamName = (String) pair.getValue();
                    } else if(pair.getKey().equals(PREFS_FAVORITE_TEAM_TRICODE) && pair.getValue() instanceof String){
                        teamTriCode = (String) pair.getValue();
                    }
                }
                // refresh menu
                list.invalidateViews();
            }
        });

        // Clears all three team fields only for the exact remove message, then redraws.
        removeSubscription = RxBus.getInstance().register(String.class, new Action1<String>() {
            @Override
            public void call(String s) {

                DLog.v("RXBUS", "remove subscription called with string");
                if (s.equals("remove favorite team")) {
                    teamId = null;
                    teamName = null;
                    teamTriCode = null;
                    // refresh menu
                    list.invalidateViews();
                }
            }
        });


    }

    /**
     * Returns the inherited current position that setPosition and the click handlers set.
     */
    @Override
    public int getPosition() {
        return currentMenuItemPos;
    }

    /**
     * The stored flag is applied when a sponsor image arrives in onImageRetreived and when views
     * redraw.
     */
    @Override
    public void updateSponsorLogo(boolean value) {
        showSponsorLogo = value;
        list.invalidateViews();
    }


    /**
     * Called by the image caches when a download finishes. The tag tells it how to find the
     * target: a String names a view tag, an entry gives its id tag and the icon view, and a row
     * object is itself the tag set in getImageView. The bitmap is applied on the view's handler
     * thread.
     */
    @Override
    public void onImageRetreived(String url, final Bitmap bitmap, Object tag) {
        View view = null;
        // View.getHandler is null while this view is not attached to a window, and then no image
        // is applied.
        Handler handler = getHandler();
        boolean hasHandler = (handler != null);
        if (list == null) {
            return;
        }

        int resourceId = 0;
        // A String tag yields a view but a non-zero resource only for the IMAGE row name; any
        // other string leaves the resource at 0, so nothing is posted.
        if (tag instanceof String) {
            String tagString = (String) tag;
            if (tagString == null || tagString.length() == 0)
                return;

            try {
                view = list.findViewWithTag(tagString);
                if(tagString.equals(MenuRow.RowType.IMAGE.name())) {
                    resourceId = RESOURCE_ID_IMAGE_VIEW;
                }

            } catch (NullPointerException e) {
                DLog.e("Error retrieving image: " + url, e);
                return;
            }
        }
        else if (tag instanceof NavigationMenuEntry) {
            // Matches the tag that getRadioView sets to the entry id, so thumbnail results reach
            // the row's icon.
            try {
                NavigationMenuEntry entry = (NavigationMenuEntry) tag;
                if (entry.id != null) {
                    view = list.findViewWithTag(entry.id);
                    resourceId = RESOURCE_ID_MENU_LIST_ITEM_ICON;
                }
            } catch (NullPointerException e) {
                DLog.e("NPE while setting menu resource ID",e);
            }
        }
        else if (tag instanceof ExpandableMenuRow) {
            // Finds the view that getImageView tagged with this exact row object.
            try {
                // all things retrieved for menu will have valid view with saved tag
                view = list.findViewWithTag(tag);
                resourceId = RESOURCE_ID_IMAGE_VIEW;
            } catch (NullPointerException e) {
                // view lookup failed; nothing to update
            }
        }

        // All four must hold; a view that scrolled away and was recycled with another tag simply
        // is not found.
        if (view != null && bitmap != null && resourceId != 0 && hasHandler) {
            final View row = view;
            final int res = resourceId;
            // Posted so the image view is changed on the thread that owns the view hierarchy.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only image-view results follow the sponsor visibility flag; icon results
                    // keep their visibility.
                    View v = format.formatImageView(row, res, bitmap, true);
                    if (v != null && res == RESOURCE_ID_IMAGE_VIEW) {
                        DLog.v("Market","SHOWING MENU TEAM_LOGO in onImageRetrieved: " + showSponsorLogo);
                        v.setVisibility(showSponsorLogo ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }

    }

    /**
     * Resolves the tapped child from the group row's child entries, marks it current, redraws and
     * notifies the listener; returning true marks the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        DLog.v("Menu","Calling on onChildClick");
        // The group row must have a non-null entry whose childEntries contains childPosition.
        final ExpandableMenuRow child = (ExpandableMenuRow) listAdapter.getGroup(groupPosition);
        final NavigationSideMenuEntry entry = child.entry.childEntries.get(childPosition);
                    DLog.v("Setting current menu position to: " + entry.position);
                    // Storing the entry's position makes getChildView and the other row views draw
                    // it as selected on redraw.
                    currentMenuItemPos = entry.position;
                    view.setBackgroundResource(RESOURCE_ID_ITEM_BG_SELECTED);

                    list.invalidateViews();

                    if (listener != null) {
                        listener.navigationItemClicked(entry);
                    }

        return true;
    }

    /**
     * Handles a group tap. It first rewrites team URLs from the favorite team, then ignores
     * dividers, sends ITEM and RADIO rows to singleItemClick, and lets other rows expand or
     * collapse. Rows built without an entry, such as the logo and sponsor rows, are consumed right
     * away.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        DLog.v("Menu","Calling on onGroupClick");
        ExpandableMenuRow child = (ExpandableMenuRow) listAdapter.getGroup(groupPosition);
        final NavigationSideMenuEntry entry = child.entry;
        // Returning true consumes the tap, so entryless rows neither expand nor navigate.
        if (entry == null) {
            return true;
        }

        //Special case for teams entry if the entry has a favorite team
        if (entry.url.contains("TEAM_LIST") && !entry.url.contains("TEAM_LISTS")) {
            if (!TextUtils.isEmpty(teamId)) {
                teamOriginalUrl = entry.url;
                teamRewrittenEntry = entry;
                entry.url = "yc://feature/TEAM?id=" + teamId + "&tricode=" + teamTriCode;
            }
        }
        // After the favorite is removed, the previously rewritten entry gets its saved URL back.
        if (entry == teamRewrittenEntry && TextUtils.isEmpty(teamId)) {

            if (!TextUtils.isEmpty(teamOriginalUrl)) {
                entry.url = teamOriginalUrl;
            }
        }

        if (entry == null) {
            return true;
        }

        // FAVORITE TEAM
        if (entry.Type == NavigationSideMenuEntry.FAVORITE) { // default team
            // FAVORITE entries always get a fresh URL on tap: the team feature URL when a favorite
            // exists, else the entry's NoFavURL data value.
            if (!TextUtils.isEmpty(teamId)) { // if favorite team exists for user
                String newUrl = "yc://feature/TEAM?id=" + teamId + "&tricode=" + teamTriCode;
                entry.url = newUrl;
            } else {
                entry.url = entry.data.get("NoFavURL");
            }
        }
        // Dividers consume the tap without navigating or expanding.
        if (child.row_type == ExpandableMenuRow.ExpandableRowType.DIVIDER) {
            return true;
        }

        DLog.v("Menu","Calling on onGroupClick for entry: " + entry.name);

        // ITEM and RADIO rows navigate instead of expanding.
        if (child.row_type == ExpandableMenuRow.ExpandableRowType.ITEM || child.row_type == ExpandableMenuRow.ExpandableRowType.RADIO){
            DLog.v("Menu", "Found single item, calling singleItemClick and returning");
            singleItemClick(v, entry);
            return true; //indicates that the click was handled
        }

        // The group's state here is from before the toggle, so a collapsed group is recorded as
        // the one that will be expanded.
        if (!parent.isGroupExpanded(groupPosition)){
            expandedMenuPos = groupPosition;
        }
        else{
            expandedMenuPos = -1;
        }
        // Returning false lets ExpandableListView run its default expand or collapse for HEADING,
        // PARENT, IMAGE and TEAM_LOGO rows.
        return false;

    }


    /**
     * Selects a leaf entry: stores its position, highlights the view, updates its selected state,
     * redraws and notifies the listener. Null entries and entries with children are ignored.
     */
    public void singleItemClick(View view, NavigationSideMenuEntry entry) {
        DLog.v("Menu","Single item click");
        if(entry == null || entry.has_children) {
            return;
        }
        DLog.v("Menu","Setting current menu position to: " + entry.position);
        currentMenuItemPos = entry.position;
        view.setBackgroundResource(RESOURCE_ID_ITEM_BG_SELECTED);
        setSelectedItemState(this.getContext(), true, view);
        list.invalidateViews();

        if (listener != null) {
            listener.navigationItemClicked(entry);
        }

    }

    /**
     * Scrolls the list for a registered link button, looking the target position up by the
     * button's String tag.
     */
    @Override
    public void onClick(View view) {
        DLog.v("Menu","OnClick in expandable menu");
        if (link_buttons.contains(view)) {
            String id = (String) view.getTag();
            Integer link_position = link_map.get(id);

            // The list scrolls to one past the stored position; when smooth scrolling is not
            // available at run time, the NoSuchMethodError branch jumps there without animation.
            try {
                list.smoothScrollToPosition(link_position + 1);
            } catch (java.lang.NoSuchMethodError e) {
                list.setSelection(link_position + 1);
            }
        }
    }


    /**
     * Each group is an ExpandableMenuRow from rows, and each child is an entry in that row's
     * childEntries. The group type is the row type's ordinal and the child type is 1 for radio
     * entries and 0 otherwise, so a recycled convertView always comes from the same layout.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private List<ExpandableMenuRow> items;


        /**
         * The list is kept by reference; populateEntries builds a new adapter around a new list
         * rather than changing this one.
         */
        public ExpandableListAdapter(Context context, List<ExpandableMenuRow> items) {
            this.items = items;

        }

        /**
         * Requires the group's row to have an entry; children come straight from that entry's
         * childEntries.
         */
        public Object getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).entry.childEntries.get(childPosition);
        }


        /**
         * Ids are plain positions, which matches hasStableIds returning false.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition; }

        /**
         * Radio children get their own layout; others use the child layout with a selected
         * background when their position is the current one.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            NavigationSideMenuEntry entry = (NavigationSideMenuEntry) getChild(groupPosition, childPosition);

            if(entry.type == NavigationSideMenuEntry.EntryType.RADIO) {
                return getRadioView(convertView, entry);
            }
            View row = convertView;
            if (row == null) {
                row = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_CHILD, null);
            }

            if (entry.position == SideNavigationMenu.currentMenuItemPos) {
                row.setBackgroundResource(RESOURCE_ID_ITEM_BG_SELECTED);
            }
            else {
                row.setBackgroundResource(RESOURCE_ID_ITEM_CHILD_BG_STATE);
            }

            format.formatTextView(row, RESOURCE_ID_MENU_LIST_ITEM_LABEL, entry.name);
            return row;
        }

        /**
         * Builds a radio child row; the tag is the entry id so image callbacks can find it, and
         * the listener is handed the view.
         */
        private View getRadioView(View convertView, NavigationSideMenuEntry entry) {
            DLog.v("RADIO","In getRadioView");
            View row = convertView;
            if (row == null) {
                row = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_RADIO_CHILD, null);
            }
            // Low-memory mode uses a flat background color instead of the state drawable.
            if (USE_LOW_MEMORY) {
                row.setBackgroundColor(getContext().getResources().getColor(RESOURCE_ID_ITEM_BG_COLOR));
            } else {
                row.setBackgroundResource(RESOURCE_ID_ITEM_BG_STATE);
            }
            format.formatTextView(row, RESOURCE_ID_MENU_LIST_ITEM_LABEL, entry.name);
            row.setTag(entry.id);
            if (listener != null) {
                listener.navigationViewProvided(entry, row);
            }
            return row;
        }


        /**
         * Rows built without an entry cannot answer this, so only rows with entries belong in the
         * list.
         */
        public int getChildrenCount(int groupPosition) {
            return items.get(groupPosition).entry.childEntries.size();
        }


        public Object getGroup(int groupPosition) {
            return items.get(groupPosition);
        }


        public int getGroupCount() {
            return items.size();
        }


        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        /**
         * Ids are positions, so they change whenever rows are rebuilt.
         */
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Must equal the number of values getChildType can return, which are 0 and 1.
         */
        @Override
        public int getChildTypeCount() {
            return 2;
        }

        /**
         * One view type per row type, matching getGroupType's use of the enum ordinal; adding an
         * enum constant keeps the two in step.
         */
        @Override
        public int getGroupTypeCount() {
            return ExpandableMenuRow.ExpandableRowType.values().length;
        }

        /**
         * Reads through the outer listAdapter field, which populateEntries sets to this adapter
         * before the list uses it.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            NavigationSideMenuEntry entry = (NavigationSideMenuEntry) listAdapter.getChild(groupPosition, childPosition);
            if (entry.type == NavigationSideMenuEntry.EntryType.RADIO) {
                return 1;
            }
            return 0;
        }

        /**
         * The ordinal lies in the range 0 to getGroupTypeCount minus 1, as the view recycler
         * requires.
         */
        @Override
        public int getGroupType(int groupPosition) {
            ExpandableMenuRow row = items.get(groupPosition);
            return row.row_type.ordinal();
        }


        /**
         * Dispatches on row type; each view method inflates its layout only when convertView is
         * null, relying on getGroupType so a recycled view always matches.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ExpandableMenuRow row = (ExpandableMenuRow) getGroup(groupPosition);

            switch (row.row_type) {
                case  DIVIDER:
                    return getDividerView(convertView, row);
                case  TEAM_LOGO:
                    return getTeamLogoView(convertView, row);
                case  IMAGE:
                    return getImageView(convertView, row);
                case  ITEM:
                    return getItemView(convertView, row, groupPosition);
                case  HEADING:
                    return getHeadingView(convertView, row, groupPosition);
                case  PARENT:
                    return getParentView(convertView, row, groupPosition, isExpanded);
                case RADIO:
                    return getRadioView(convertView, row);
                default:
                    return null;
            }
        }

        /**
         * Draws a heading with selected background, indicator and state; the icon loads through
         * Picasso unless the layout hid it or the entry has no icon URL.
         */
        private View getHeadingView(View convertView, ExpandableMenuRow row, int groupPosition) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_HEADING, null);
            }
            // The selected drawable marks the heading whose position equals the current one; all
            // others get the normal state drawable.
            if (row.entry.position == SideNavigationMenu.currentMenuItemPos) {
                view.setBackgroundResource(RESOURCE_ID_ITEM_BG_SELECTED);
            }
            else {
                view.setBackgroundResource(RESOURCE_ID_ITEM_BG_STATE);
            }

            // An optional indicator view is shown only for the selected heading and otherwise
            // keeps its space.
            ImageView iconView = (ImageView) view.findViewById(RESOURCE_ID_MENU_LIST_ITEM_HEADING_ICON);
            TextView labelView = format.formatTextView(view, RESOURCE_ID_MENU_LIST_ITEM_HEADING_LABEL, row.entry.name);
            View indicator = view.findViewById(RESOURCE_ID_MENU_LIST_ITEM_HEADING_INDICATOR);
            boolean selected = (row.entry.position == currentMenuItemPos);
            if (indicator != null) {
                indicator.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }

            // Applies selected styling to the label, icon and view together.
            setSelectedItemState(getContext(), selected, labelView, iconView, view);

            // Check if icon visibility is set to GONE, if it isn't, display it, and fill in icon_uri
            if(iconView.getVisibility() != View.GONE) {
                // If url string not empty...
                if (row.entry.icon_uri.length() > 0) {
                    // Picasso loads the entry's icon URL into the view and keeps the image when
                    // the view is reused.
                    Picasso.with(getContext()).load(row.entry.icon_uri).into(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }

            view.setTag(row.entry.id);
            return view;
        }

        /**
         * Shows an image row. The sponsor URL from config wins over the row entry's url, and if
         * neither is set the layout's own image is used. Cached bitmaps apply at once; otherwise a
         * download is started with the row as tag, and onImageRetreived finds this view through
         * the row tag set below.
         */
        private View getImageView(View convertView, ExpandableMenuRow row) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_IMAGE, null);
            }

            // Sponsor logo URL path defined in the global config
            if (sponsorLogoUrl != null && sponsorLogoUrl.length() > 0) {
                DLog.v("Sponsor logo url = " + sponsorLogoUrl);
                ImageView imageView = (ImageView) view.findViewById(RESOURCE_ID_IMAGE_VIEW);
                // A cache hit shows the image right away and makes it visible.
                if (ImageCache.containsImageForUrl(sponsorLogoUrl)) {
                    DLog.v("ImageCache contains sponsorLogoUrl");
                    format.formatImageView(imageView, ImageCache.cachedImageForUrl(sponsorLogoUrl));
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    DLog.v("Downloading sponsorLogoUrl");
                    // A miss starts a download whose callback uses the row tag to find this view.
                    ImageCache.retreiveImage(null, sponsorLogoUrl, ExpandableNavigationMenu.this, row);
                }
            }
            // Image URL path defined in the row's entry
            else if (row.entry != null && row.entry.url != null && row.entry.url.length() > 0) {
                DLog.v("Menu", "Sponsor logo url = " + row.entry.url);
                ImageView imageView = (ImageView) view.findViewById(RESOURCE_ID_IMAGE_VIEW);
                if (ImageCache.containsImageForUrl(row.entry.url)) {
                    format.formatImageView(imageView, ImageCache.cachedImageForUrl(row.entry.url));
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    // Same download path for an image URL that comes from the entry.
                    ImageCache.retreiveImage(null, row.entry.url, ExpandableNavigationMenu.this, row);
                }
            }
            // Logo defined in layout file
            else {
                DLog.v("logo built into layout file");
            }

            // Tagging with the row object lets onImageRetreived find this view by that tag.
            view.setTag(row);
            return view;
        }

        /**
         * The team logo row is fully defined by its layout, so no data is bound.
         */
        private View getTeamLogoView(View convertView, ExpandableMenuRow row) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_TEAM_LOGO, null);
            }
            return view;
        }

        /**
         * Dividers show the entry name as their label.
         */
        private View getDividerView(View convertView, ExpandableMenuRow row) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_DIVIDER, null);
            }
            // Dividers come only from entries, so row.entry is set here.
            format.formatTextView(view, RESOURCE_ID_MENU_LIST_HEADER_LABEL, row.entry.name);
            return view;
        }

        /**
         * Draws an item row and applies favorite-team overrides. A team-list URL, another TEAM URL
         * (TEAM_LISTS excluded) or a FAVORITE entry shows the team name and team icon when both
         * exist. useImageLoader stays true only when a team icon was loaded, which leaves the icon
         * untinted.
         */
        private View getItemView(View convertView, ExpandableMenuRow row, int groupPosition) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM, null);
            }

            if (row.entry.position == SideNavigationMenu.currentMenuItemPos) {
                view.setBackgroundResource(RESOURCE_ID_ITEM_BG_SELECTED);
            }
            else {
                view.setBackgroundResource(RESOURCE_ID_ITEM_BG_STATE);
            }

            ImageView iconView = (ImageView) view.findViewById(RESOURCE_ID_MENU_LIST_ITEM_ICON);
            TextView labelView = format.formatTextView(view, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.name);
            View indicator = view.findViewById(RESOURCE_ID_MENU_LIST_ITEM_INDICATOR);
            boolean selected = (row.entry.position == currentMenuItemPos);

            if (indicator != null) {
                indicator.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }

            // For example, a TEAM_LIST URL with tricode XYZ and a team name shows that name and
            // the icon URL formatted with xyz.
            boolean useImageLoader = true;
            // handles displaying a favorite team (modifies icons)
            // Check scenarios for team favorites
            if (row.entry.url.contains("TEAM_LIST") && !row.entry.url.contains("TEAM_LISTS") && !TextUtils.isEmpty(teamTriCode)) {
                // With a tricode but no team name, the entry's own label stays and tinting is
                // decided below.
                if (!TextUtils.isEmpty(teamName)) {
                    labelView.setText(teamName);
                    Picasso.with(getContext())
                            .load(String.format(Locale.getDefault(), ExpandableNavigationMenu.teamIconUrlFormatString, teamTriCode.toLowerCase(Locale.getDefault())))
                            .into(iconView);
                } else {
                    useImageLoader = false;
                }
            } else if (row.entry.url.contains("TEAM") && !row.entry.url.contains("TEAM_LISTS") && !TextUtils.isEmpty(teamTriCode)) { // TEAM=id and TEAMTF stuff
                // This branch covers URLs containing TEAM that the previous branch did not match,
                // with the same name-and-icon handling.
                if (!TextUtils.isEmpty(teamName)) {
                    labelView.setText(teamName);
                    Picasso.with(getContext())
                            .load(String.format(Locale.getDefault(), ExpandableNavigationMenu.teamIconUrlFormatString, teamTriCode.toLowerCase(Locale.getDefault())))
                            .into(iconView);
                } else {
                    useImageLoader = false;
                }
            } else if (row.entry.Type == NavigationSideMenuEntry.FAVORITE) { //type default team
                // With no favorite, FAVORITE entries show their NoFavTitle data value and their
                // own icon.
                if (TextUtils.isEmpty(teamId) || TextUtils.isEmpty(teamName)) {
                    labelView.setText(row.entry.data.get("NoFavTitle"));
                    Picasso.with(getContext()).load(row.entry.icon_uri).into(iconView);
                    useImageLoader = false;
                } else {
                    labelView.setText(teamName);
                    Picasso
                            .with(getContext())
                            .load(String.format(Locale.getDefault(), ExpandableNavigationMenu.teamIconUrlFormatString, teamTriCode.toLowerCase(Locale.getDefault())))
                            .into(iconView);
                }
            } else {
                // Check if icon visibility is set to GONE, if it isn't, display it, and fill in icon_uri
                if (iconView.getVisibility() != View.GONE) {
                    // If url string not empty...
                    if (row.entry.icon_uri.length() > 0) {
                        // Plain items load their icon if the layout did not hide it; an empty icon
                        // URL hides the icon but keeps its space.
                        Picasso.with(getContext()).load(row.entry.icon_uri).into(iconView);
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                }
                // Plain items are tinted unless the icon URL check below says otherwise.
                useImageLoader = false;
            }


            // Team icons and icons flagged as untinted skip icon styling: only the label and view
            // get the selected state, and old color filters and tints are cleared so a recycled
            // row does not keep them.
            if (useImageLoader || imageTintCheck.imageIsNotTinted(row.entry.icon_uri)) {
                // Leave the icon untinted
                setSelectedItemState(getContext(), selected, labelView, null, view);
                if (iconView != null) {
                    iconView.setColorFilter(null);
                    // setImageTintList exists only from Lollipop on, so older devices clear only
                    // the color filter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iconView.setImageTintList(null);
                    }
                }
            } else {
                // Other icons receive the selected-state tint together with the label and view.
                setSelectedItemState(getContext(), selected, labelView, iconView, view);
            }

            // The entry id tag lets onImageRetreived find this row by entry id.
            view.setTag(row.entry.id);
            return view;
        }


        /**
         * Draws a radio group row; its icon comes from ThumbnailCache, and a cache miss downloads
         * with the entry as tag so onImageRetreived finds this view by the entry id set below.
         */
        private View getRadioView(View convertView, ExpandableMenuRow row) {
            DLog.v("RADIO","In getRadioView");

            View view = convertView;
            if (view == null) {
                view = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_RADIO, null);
            }
            // Low-memory mode uses a flat background color instead of the state drawable.
            if (USE_LOW_MEMORY) {
                view.setBackgroundColor(getContext().getResources().getColor(RESOURCE_ID_ITEM_BG_COLOR));
            } else {
                view.setBackgroundResource(RESOURCE_ID_ITEM_BG_STATE);
            }
            format.formatTextView(view, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.name);
            ImageView icon = (ImageView) view.findViewById(RESOURCE_ID_MENU_LIST_ITEM_ICON);
            // An empty icon URL hides the icon but keeps its space.
            if (row.entry.icon_uri.length() > 0) {
                if (ThumbnailCache.containsImageForUrl(row.entry.icon_uri)) {
                    format.formatImageView(icon, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri));
                } else {
                    // Passing the entry makes the callback look the view up by entry id and set
                    // the item icon.
                    ThumbnailCache.retreiveImage(null, row.entry.icon_uri, ExpandableNavigationMenu.this, row.entry);
                }
            } else {
                icon.setVisibility(View.INVISIBLE);
            }

            // Set on every call so a recycled view carries the id of the row it now shows.
            view.setTag(row.entry.id);
            if (listener != null) {
                listener.navigationViewProvided(row.entry, view);
            }
            return view;
        }


        /**
         * Draws a group that has children; the expand arrow and background follow isExpanded,
         * which the list passes after each toggle.
         */
        private View getParentView(View convertView, ExpandableMenuRow row, int groupPosition, boolean isExpanded) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_PARENT, null);
            }

            ImageView expandIcon = (ImageView) view.findViewById(RESOURCE_ID_ITEM_EXPAND_ICON);

            // Expanded and collapsed states each set both the arrow image and the background
            // drawable.
            if (isExpanded) {
                expandIcon.setImageResource(RESOURCE_ID_EXPAND_ICON_EXPANDED);
                view.setBackgroundResource(RESOURCE_ID_ITEM_PARENT_BG_EXPANDED);
            }
            else {
                expandIcon.setImageResource(RESOURCE_ID_EXPAND_ICON_COLLAPSED);
                view.setBackgroundResource(RESOURCE_ID_ITEM_PARENT_BG_STATE);
            }

            format.formatTextView(view, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.name);
            ImageView icon = (ImageView) view.findViewById(RESOURCE_ID_MENU_LIST_ITEM_ICON);
            // An empty icon URL hides the icon; otherwise Picasso loads it.
            if (row.entry.icon_uri.length() > 0) {
                Picasso.with(getContext()).load(row.entry.icon_uri).into(icon);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }

            view.setTag(row.entry.id);
            return view;
        }

        /**
         * Returning true keeps every child enabled, so ExpandableListView delivers taps on
         * children to onChildClick.
         */
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    } // ListAdapter class

    /**
     * One group row: a type plus the entry it renders. Rows built with only a type have a null
     * entry and are used for the logo and sponsor rows.
     */
    public static class ExpandableMenuRow {

        /**
         * The ordinal of each constant is used as the adapter's group view type, so the order sets
         * the view type ids.
         */
        public enum ExpandableRowType {
            ITEM,
            PARENT,
            DIVIDER,
            TEAM_LOGO,
            IMAGE,
            RADIO,
            HEADING
        }

        /**
         * Null for type-only rows; the click and view code either checks for that or is reached
         * only for rows with entries.
         */
        public NavigationSideMenuEntry entry;
        public ExpandableRowType row_type;
        public String heading;

        /**
         * Builds a row bound to an entry, used for every config-driven row.
         */
        public ExpandableMenuRow(NavigationSideMenuEntry entry, ExpandableRowType type) {
            this.entry = entry;
            row_type = type;
        }

        /**
         * Builds a row with no entry for the fixed team logo and sponsor image rows.
         */
        public ExpandableMenuRow(ExpandableRowType type) {
            row_type = type;
        }

    }
}
