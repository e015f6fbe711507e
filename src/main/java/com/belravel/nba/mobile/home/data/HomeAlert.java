package com.belravel.nba.mobile.home.data;

import android.text.TextUtils;

import com.belravel.common.android.xml.Node;

/**
 * A message shown above the home lists (an Alert node); a one-time alert is shown once.
 */
public class HomeAlert
{
    public String id;
    public String title;
    public String text;
    public String url;
    public boolean hasUrl;
    public boolean one_time;

    public HomeAlert(Node node)
    {
        id = node.getAttributeWithName("Id");
        title = node.getAttributeWithName("Title");
        // The Text attribute wins; otherwise the node's text body is used.
        text = node.hasAttributeWithName("Text") ? node.getAttributeWithName("Text") : node.text;
        url = node.getAttributeWithName("Url");
        // Computed once here; changing url later does not update hasUrl.
        hasUrl = !TextUtils.isEmpty(url);
        one_time = node.getBooleanAttributeWithName("OneTime");
    }
}
