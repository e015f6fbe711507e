/*
 * Holds one news article parsed from an XML node, together with its formatted date and time and a
 * map of links to related articles. The constructor reads each child node's text, derives the
 * display date and time from the ISO 8601 timestamp, and parses the link map.
 * createLinkMapFromMediaItem can later replace that map with Previous and Next links built from a
 * MediaItem's neighbours. The object is Serializable, so it can be stored in a saved-state Bundle,
 * and it serves share data through its getters.
 */
package com.belravel.nba.mobile.media.news;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.model.ShareData;
import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.util.config.Config;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewsData implements Serializable, ShareData {

    /**
     * A fixed version id keeps instances saved in a Bundle readable after the class is reloaded.
     */
    private static final long serialVersionUID = -5238252246546280856L;

    private static final String NODE_ID = "Id";
    private static final String NODE_DATE = "Date";
    private static final String NODE_AUTH = "Author";
    private static final String NODE_HEAD = "Headline";
    private static final String NODE_DESCRIPTION = "Description";
    private static final String NODE_STORY = "Story";
    private static final String NODE_STORY_HTML = "StoryHtml";
    private static final String NODE_IMG = "ImageUrl";
    private static final String NODE_DISCLAIMER = "Disclaimer";
    private static final String NODE_URL = "Url";
    private static final String NODE_SOCIAL = "Social";
    private static final String NODE_SOCIAL_URL = "SocialUrl";

    public String id;
    public String date;
    public String storyUrl;
    public String headline;
    public String socialUrl;
    public SocialShareData social;
    public String subtitles;
    public String author;
    public String story;
    public String storyHtml;
    public String baseUrl;
    public String imageUrl;
    public String date_formatted;
    public String disclaimer;
    public String timestamp;
    public String time;
    public MediaItem prevMedia;
    public MediaItem nextMedia;

    /**
     * Both collections start empty rather than null. The constructor and
     * createLinkMapFromMediaItem replace linkMap.
     */
    public Map<String,Link> linkMap = new HashMap<>();
    public ArrayList<MediaItem> mediaItems = new ArrayList<>();

    public NewsData(Node root) {
        id = root.getTextForChild(NODE_ID);
        socialUrl = root.getTextForChild(NODE_SOCIAL_URL);
        social = new SocialShareData(root.getChildWithName(NODE_SOCIAL));
        date = root.getTextForChild(NODE_DATE);
        author = root.getTextForChild(NODE_AUTH);
        imageUrl = root.getTextForChild(NODE_IMG);
        storyUrl = root.getTextForChild(NODE_URL);
        headline = root.getTextForChild(NODE_HEAD);
        subtitles = root.getTextForChild(NODE_DESCRIPTION);
        story = root.getTextForChild(NODE_STORY);
        storyHtml = root.getTextForChild(NODE_STORY_HTML);
        baseUrl = root.getTextForChild("BaseUrl");
        disclaimer = root.getTextForChild(NODE_DISCLAIMER);
        timestamp = root.getTextForChild("Timestamp");
        // date_formatted keeps the raw Date text, because date is overwritten below with a display
        // form built from the timestamp.
        date_formatted = date;
        Date dateObj = null;
        try {
            dateObj = DateFormatter.parseIso8601(timestamp);
            time = DateFormatter.formatTime(dateObj, false);
            // The AFL and All Blacks apps use the AUS date format. All other apps use the default
            // one.
            if(Config.isAFLApp() || Config.isAllBlacksApp()) {
                date = DateFormatter.formatDate(dateObj, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR_AUS);
            }
            else {
                date = DateFormatter.formatDate(dateObj, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR);
            }
        } catch (ParseException x) {
            time = "";
            date = "";
        }

        linkMap = Link.parseLinkMap(root);
    }

    public void createLinkMapFromMediaItem(MediaItem item){
        //Previous Article
        linkMap = new HashMap<>();
        if(item!= null && item.prevItem != null){
            Link link = new Link();
            link.type = "Previous";
            link.id = item.prevItem.id;
            link.title = item.prevItem.title;
            link.timestamp = item.prevItem.dateObject;
            link.imageUrl = item.prevItem.getImageUrl();
            linkMap.put("Previous",link);
        }

        //Next Article
        if(item!= null && item.nextItem != null){
            Link link = new Link();
            link.type = "Next";
            link.id = item.nextItem.id;
            link.title = item.nextItem.title;
            link.timestamp = item.nextItem.dateObject;
            link.imageUrl = item.nextItem.getImageUrl();
            linkMap.put("Next",link);
        }
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public SocialShareData getSocial() {
        return social;
    }

    @Override
    public String getHeadline() {
        return headline;
    }

    @Override
    public String getId() {
        return id;
    }


    public String getShortDate()
    {
        // The trailing Z is matched as a literal, so the time is read in the device's default
        // zone, not as UTC. The output is an abbreviated month, the day, a comma and the
        // four-digit year.
        SimpleDateFormat incoming = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String date = "";
        SimpleDateFormat outgoing = new SimpleDateFormat("MMM d',' yyyy");
        try {
            date = outgoing.format(incoming.parse(timestamp));
        } catch (ParseException e) {
            DLog.e("Could not format timestamp", e);
            // Any text that does not match the incoming pattern gives an empty string.
            return "";
        }
        return date;
    }
}
