/*
 * Builds side-menu entries from a parsed XML node, from a cards entry, or from a bare id. The XML
 * constructor copies attributes and child text into public fields, gathers Data key/value pairs
 * into a map, and builds child entries from Item nodes. Only children that match the current form
 * factor (tablet or mobile) and are Android entries are kept; each child inherits the parent's
 * group id and gets a tag derived from the parent's tag.
 */
package com.belravel.common.android.ui.menu;

import android.graphics.Color;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigationSideMenuEntry extends NavigationMenuEntry {

    /**
     * Marks int fields that hold NORMAL or FAVORITE.
     */
    @interface Type {}
    public static final int NORMAL = 0;
    public static final int FAVORITE = 1;
    public ArrayList<NavigationSideMenuEntry> childEntries;
    public String bg_uri = "";
    public String group_id = "";
    public String link_id = "";
    public int bg_color = Color.WHITE;
    @Type
    public int Type = NORMAL;
    public boolean has_children;
    public boolean has_links;
    public boolean is_stack_root;
    public boolean is_header;
    public boolean is_default_launch;
    public HashMap<String, String> data;

    public NavigationSideMenuEntry(Node e, String tag) {
        super(e, tag);

        data = new HashMap<String, String>();

        group_id = e.getAttributeWithName("GroupId");
        // An empty GroupId attribute falls back to the text of the Team child.
        if("".equals(group_id))
        {
            group_id = e.getTextForChild("Team");
        }

        has_links = e.getBooleanAttributeWithName("HasLinks");
        is_stack_root = e.getBooleanAttributeWithName("IsRoot");
        is_header = e.getBooleanAttributeWithName("IsHeader");
        is_default_launch = e.getBooleanAttributeWithName("IsDefaultLaunch");
        bg_uri = e.getTextForChild("Background");
        link_id = e.getAttributeWithName("LinkId");

        // If the color string cannot be parsed, the exception is caught and bg_color keeps its
        // white default.
        if(e.hasAttributeWithName("BackgroundColor")) {
            try {
                String colorString = e.getAttributeWithName("BackgroundColor");
                bg_color= Color.parseColor(colorString);

            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        this.Type = NORMAL;
        // Only the exact value "FavoriteTeam" gives FAVORITE; an absent or different Type stays
        // NORMAL.
        if(e.hasAttributeWithName("Type") && e.getAttributeWithName("Type").equals("FavoriteTeam")) {
           this.Type = FAVORITE;
        }

        if(e.hasChildWithName("Data"))
        {
            ArrayList<Node> dataEntries = e.getChildWithName("Data").getChildrenWithName("Entry");

            for(Node dataEntry : dataEntries)
            {
                // A repeated Key overwrites the earlier value, so the last Entry wins.
                data.put(dataEntry.getAttributeWithName("Key"), dataEntry.getAttributeWithName("Value"));
            }
        }

        // Counts only accepted children, so tags stay consecutive: parent tag "3" gives "301",
        // "302", and the tenth child gives "3010".
        int index = 1;

        childEntries = new ArrayList<NavigationSideMenuEntry>();

        if(e.hasChildWithName("Item") || e.hasChildWithName("Items"))
        {
            has_children = true;
            ArrayList<Node> itemNodes = e.getChildrenWithName("Item");

            for(Node itemNode : itemNodes) {
                // The three-argument constructor runs only the base constructor and sets group_id,
                // so a child's own items, data and flags are not read here, and its childEntries
                // and data stay null.
                NavigationSideMenuEntry entry = new NavigationSideMenuEntry(itemNode, tag + "0" + index, group_id);
                // Because && binds tighter than ||, tablet builds keep tablet entries and other
                // builds keep mobile entries.
                if(BaseConfig.isTABLET && entry.isTabletEntry() || !BaseConfig.isTABLET && entry.isMobileEntry())
                {
                    if(entry.isAndroidEntry()) {
                        childEntries.add(entry);
                        index++;
                    }
                }
            }

            // Items under an Items wrapper are added after the direct Item children and continue
            // the same index.
            itemNodes = e.getChildWithName("Items").getChildrenWithName("Item");

            for(Node itemNode : itemNodes) {
                NavigationSideMenuEntry entry = new NavigationSideMenuEntry(itemNode, tag + "0" + index, group_id);
                if(BaseConfig.isTABLET && entry.isTabletEntry() || !BaseConfig.isTABLET && entry.isMobileEntry())
                {
                    if(entry.isAndroidEntry()) {
                        childEntries.add(entry);
                        index++;
                    }
                }
            }

        }
    }

    public NavigationSideMenuEntry(Node e, String tag, String group_id)
    {
        super(e, tag);
        this.group_id = group_id;
    }

    /**
     * Becomes a header when is_parent is true, and shares the card entry's data map by reference.
     */
    public NavigationSideMenuEntry(NavigationSideMenuCardsEntry e, String tag, boolean is_parent)
    {
        super(e, tag, is_parent);
        this.is_header = is_parent;

        childEntries = new ArrayList<NavigationSideMenuEntry>();
        Type = NORMAL;
        has_links = false;
        is_stack_root = false;
        is_default_launch = false;
        link_id = "";
        data = e.data;

        if(e.isFavourite){
            Type = FAVORITE;
        }
    }

    /**
     * Builds an entry from an id alone; data is left null.
     */
    public NavigationSideMenuEntry(String id, String tag, boolean is_parent)
    {
        super(id,tag, is_parent);

        this.is_header = is_parent;
        this.id = id;

        childEntries = new ArrayList<NavigationSideMenuEntry>();
        Type = NORMAL;
        has_links = false;
        is_stack_root = false;
        is_default_launch = false;
        link_id = "";
    }
}
