package com.belravel.nba.mobile.media.news;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A link from an article to a neighbouring one ("Previous" or "Next").
 */
public class Link implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String type;
    public String id;
    public String title;
    public Date timestamp;
    public String imageUrl;

    /**
     * The Link children of the article's Links node, keyed by their Type; a Timestamp that is not
     * ISO 8601 leaves timestamp null.
     */
    public static Map<String, Link> parseLinkMap(Node root)
    {
        Map<String, Link> links = new HashMap<String, Link>();
        // Expects a Links child under root. Link order is not kept, because the links go into a
        // HashMap.
        for (Node n : root.getChildWithName("Links").getChildrenWithName("Link"))
        {
            Link link = new Link();
            link.type = n.getAttributeWithName("Type");
            link.id = n.getTextForChild("Id");
            link.title = n.getTextForChild("Title");
            link.imageUrl = n.getTextForChild("ImageUrl");
            String ts = n.getTextForChild("Timestamp");
            // A missing or empty Timestamp leaves timestamp null without trying to parse it.
            if (ts != null && ts.length() > 0)
            {
                try {
                    link.timestamp = DateFormatter.parseIso8601(ts);
                } catch (ParseException e) {
                    link.timestamp = null;
                }
            }
            // Links without a Type are dropped. When two links share a Type, the later one
            // replaces the earlier.
            if (link.type != null)
                links.put(link.type, link);
        }
        return links;
    }
}
