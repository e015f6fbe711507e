package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The tab bar config of the older home: its tabs (List nodes of a known type, in order) and the
 * name of a custom tab button layout (Layout attribute, empty for the built-in ones).
 */
public class FilterBarConfigData
{
    public ArrayList<FilterBarTab> tabs = new ArrayList<>();
    public String layout;

    public FilterBarConfigData(Node node)
    {
        layout = node.getAttributeWithName("Layout");
        for (Node tab : node.getChildrenWithName("List"))
            if (HomeData.ListType.fromString(tab.hasAttributeWithName("Type") ? tab.getAttributeWithName("Type") : tab.text) != null)
                tabs.add(new FilterBarTab(tab));
    }
}
