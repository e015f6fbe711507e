/*
 * Holds one filter-bar tab. The XML constructor resolves its list type from a Type attribute or
 * from the node text, and derives the id from that type when no Id attribute is given. The two
 * other constructors build a tab from a list type alone, with an empty title, icon URL, URL and
 * path.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

public class FilterBarTab
{
    public HomeData.ListType list_type;
    public String title,icon_url,url,path, card_path, league, list_type_string;
    public String id;
    public String mediaPath;


    public FilterBarTab(Node listNode)
    {
        // The Type attribute wins over the node text; for example, text "H" with no Type attribute
        // gives HIGHLIGHTS.
        list_type_string = listNode.hasAttributeWithName("Type") ? listNode.getAttributeWithName("Type") : listNode.text;
        list_type = HomeData.ListType.fromString(list_type_string);

        if(listNode.hasAttributeWithName("Id"))
        {
            id = listNode.getAttributeWithName("Id");
        }
        else
        {
            // An unknown type string leaves list_type null, and getId then yields an empty id.
            id = HomeData.ListType.getId(list_type);
        }

        // A Title attribute takes precedence over a Title child element.
        title = listNode.hasAttributeWithName("Title") ? listNode.getAttributeWithName("Title"): listNode.getTextForChild("Title");
        icon_url = listNode.getTextForChild("IconUrl");
        url = listNode.getTextForChild("Url");
        path = listNode.getAttributeWithName("Path");
        card_path = listNode.getAttributeWithName("CardPath");
        mediaPath = listNode.getAttributeWithName("MediaPath");
    }

    /**
     * card_path, league and mediaPath are left null here, and HomeData fills them afterwards for
     * card tabs.
     */
    public FilterBarTab(HomeData.ListType list_type)
    {
        this.list_type = list_type;
        this.id = HomeData.ListType.getId(list_type);
        this.title = "";
        icon_url = "";
        url = "";
        path = "";
    }

    /**
     * The id is used as given rather than derived from the type.
     */
    public FilterBarTab(HomeData.ListType staticHomeFilterTab, String id)
    {
        this.list_type = staticHomeFilterTab;
        this.id = id;
        this.title = "";
        icon_url = "";
        url = "";
        path = "";
    }



}
