package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One entry of the venue calendar feed, e.g.
 * {@code <Event Id="E1" Type="EVENT" EventType="S" DetailType="WEB" Home="true">Spring Concert<Date Timestamp="2026-12-20T00:30:00Z"/>...</Event>}.
 * The node's text is its title. Games carry an Opponent child (Name, TriCode) and, once final,
 * Result and ShortResult.
 */
public class VenueEvent extends UtcEvent {

    /** What the calendar cell and detail show. */
    public enum Type { EVENT, SCHEDULED_GAME, FINAL_GAME }

    /** The filter group of the event: a league's games, other events (S), or all. */
    public enum EventType { NFL, MLS, NBA, NHL, S, ALL }

    /** Whether the detail opens in the app (NATIVE) or as a link (WEB). */
    public enum DetailType { NATIVE, WEB }

    /**
     * Always present, because the field initializer creates it. On events without an opponent, its
     * fields may be null.
     */
    public static class Opponent {
        public String name;
        public String tricode;
    }

    public String id;
    public Type type;
    public EventType event_type;
    public DetailType detail_type;
    public boolean is_home;
    public String title;
    public String heading;
    public String url;
    public String image_url;
    public String icon_url;
    public String subVenue;
    public String tickets_label;
    public String tickets_url;
    public String description;
    /** Day of the week and start time, e.g. "Sat 7:30 PM". */
    public String dow_time;
    /** Short month name, e.g. "Dec". */
    public String month_short;
    public String result;
    public String short_result;
    public Opponent opponent = new Opponent();

    /** Throws ParseException on a bad timestamp or an unknown type. */
    public VenueEvent(Node node) throws ParseException {
        super(node);
        id = node.getAttributeWithName("Id");
        // A missing Type gives EVENT, a missing EventType gives S, and a missing DetailType gives
        // WEB. An unrecognised value throws instead of falling back.
        type = parse(Type.class, node.getAttributeWithName("Type"), Type.EVENT);
        event_type = parse(EventType.class, node.getAttributeWithName("EventType"), EventType.S);
        detail_type = parse(DetailType.class, node.getAttributeWithName("DetailType"), DetailType.WEB);
        is_home = node.getBooleanAttributeWithName("Home");
        title = node.text == null ? "" : node.text.trim();
        // Without a Heading child, the title is shown as the heading.
        heading = node.hasChildWithName("Heading") ? node.getTextForChild("Heading") : title;
        url = node.getTextForChild("Url");
        image_url = node.getTextForChild("ImageUrl");
        icon_url = node.getTextForChild("IconUrl");
        subVenue = node.getTextForChild("SubVenue");
        // Without a TicketsLabel child, the label defaults to "Buy Tickets".
        tickets_label = node.hasChildWithName("TicketsLabel") ? node.getTextForChild("TicketsLabel") : "Buy Tickets";
        tickets_url = node.getTextForChild("TicketsUrl");
        description = node.getTextForChild("Description");
        // Locale.US keeps the day and month names in English, for example "Sat 7:30 PM" and "Dec".
        // The default zone is used, matching the parent's display strings.
        dow_time = new SimpleDateFormat("EEE h:mm a", Locale.US).format(date);
        month_short = new SimpleDateFormat("MMM", Locale.US).format(date);
        result = node.getTextForChild("Result");
        short_result = node.getTextForChild("ShortResult");
        Node opponentNode = node.getChildWithName("Opponent");
        opponent.name = opponentNode.getAttributeWithName("Name");
        opponent.tricode = opponentNode.getAttributeWithName("TriCode");
    }

    /**
     * A null or empty value returns the fallback. Otherwise the value is upper-cased, so "web"
     * reads as WEB. An unknown value throws a ParseException at offset 0, and VenueCalendarData
     * then logs the event and leaves it out.
     */
    private static <E extends Enum<E>> E parse(Class<E> type, String value, E fallback) throws ParseException {
        if (value == null || value.length() == 0) {
            return fallback;
        }
        try {
            return Enum.valueOf(type, value.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new ParseException("Unknown " + type.getSimpleName() + ": " + value, 0);
        }
    }
}
