package com.belravel.nba.mobile.widget;

import com.belravel.common.android.xml.Node;

/**
 * The Widget node of the home feed, for the home screen widget; kept as given.
 */
public class HomeWidgetData
{
    public final Node node;

    public HomeWidgetData(Node node)
    {
        // The node is kept unparsed; readers take what they need from it.
        this.node = node;
    }
}
