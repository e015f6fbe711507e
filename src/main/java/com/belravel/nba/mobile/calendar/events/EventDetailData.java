/*
 * Turns one event XML node into a serializable value object that the detail screen renders and
 * shares. The constructor reads the id, date string, title, heading and description as attributes,
 * and the URLs, more-info text and detail HTML as child text. It then parses the date as ISO 8601
 * and precomputes the date and time strings. Implementing ShareData lets the share launcher take
 * the image URL, social block, title and id straight from it. Being Serializable lets the activity
 * keep it in saved instance state.
 */
package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.model.ShareData;
import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class EventDetailData implements Serializable, ShareData {
    private static final String NODE_DATE = "Date";
    private static final String NODE_ID = "Id";
    private static final String NODE_URL = "Url";
    private static final String NODE_HEAD = "Headline";
    private static final String NODE_IMG = "ImageUrl";
    private static final String NODE_SOCIAL = "Social";
    private static final String NODE_SOCIAL_URL = "SocialUrl";
    private static final String NODE_AUTH = "Author";
    private static final String NODE_STORY = "Story";
    private static final String NODE_DETAIL_HTML = "DetailHtml";

    /**
     * A fixed serialVersionUID keeps Java serialization from computing one from the class shape,
     * so restoring saved state checks only this value.
     */
    private static final long serialVersionUID = -5238252246546280856L;

    public String id;
    public Date date;
    public String utc_string;
    public String date_formatted;
    public String time_formatted;
    public boolean show_time;
    public String title;
    public String heading;
    public String description;
    public String iconUrl;
    public String imageUrl;
    public String infoUrl;
    public String info;
    public String ticketUrl;
    public SocialShareData social;
    public String cardsUrl;
    public String detailHTML;


    public EventDetailData(Node n) {
        id = n.getAttributeWithName("Id");

        utc_string = n.getAttributeWithName("Date");

        // The Social child node goes straight to SocialShareData; an event without one still gets
        // an object built from whatever that lookup returns.
        social = new SocialShareData(n.getChildWithName("Social"));

        this.title = n.getAttributeWithName("Title");
        this.heading = n.getAttributeWithName("Heading");
        this.description = n.getAttributeWithName("Description");
        this.iconUrl = n.getTextForChild("IconUrl");
        this.imageUrl = n.getTextForChild("ImageUrl");
        this.infoUrl = n.getTextForChild("Url");
        this.ticketUrl = n.getTextForChild("TicketUrl");
        this.cardsUrl = n.getTextForChild("CardsUrl");

        this.info = n.getTextForChild("MoreInfo");

        detailHTML = n.getTextForChild(NODE_DETAIL_HTML);

        // parse the date and generate the date and time formatted strings
        try {
            // If parsing fails, date stays null and both formatted strings become empty; the
            // activity hides the date widget when date is null.
            date = DateFormatter.parseIso8601(utc_string);
            date_formatted = DateFormatter.formatDate(date, true);
            time_formatted = DateFormatter.formatTime(date, true);
        } catch (ParseException e) {
            date_formatted = "";
            time_formatted = "";
        }

        // Read after the date fields; a separate attribute that says whether the time should be
        // shown.
        show_time = n.getBooleanAttributeWithName("ShowTime");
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
        // The share headline is the event title, not the heading shown in the toolbar.
        return title;
    }

    @Override
    public String getId() {
        return id;
    }
}
