package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.data.Event.EventDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A calendar entry whose start comes as a UTC ISO 8601 timestamp (the Timestamp attribute of its
 * Date child); the day key and display strings are in the device's time zone.
 */
public class UtcEvent {
    /**
     * Built once with the default locale and the time zone in effect when the class loads. For
     * example, 2026-12-20T00:30:00Z in a UTC-5 zone shows as "Saturday, December 19, 2026" and
     * "7:30 PM".
     */
    private static final SimpleDateFormat DATE_FORMATTED = new SimpleDateFormat("EEEE, MMMM d, yyyy");
    private static final SimpleDateFormat TIME_FORMATTED = new SimpleDateFormat("h:mm a");

    public Date date;
    public GregorianCalendar date_cal;
    public EventDate eventDate;
    public String date_formatted;
    public String time_formatted;
    /** Day of the month, e.g. "15". */
    public String day;

    /** Throws ParseException when the timestamp is missing or malformed. */
    public UtcEvent(Node node) throws ParseException {
        date = DateFormatter.parseIso8601(node.getChildWithName("Date").getAttributeWithName("Timestamp"));
        // The calendar takes the device's default zone, so an event at 00:30 UTC falls on the
        // previous day west of UTC, and that is the day it is keyed under.
        date_cal = new GregorianCalendar();
        date_cal.setTime(date);
        eventDate = new EventDate(date_cal);
        date_formatted = DATE_FORMATTED.format(date);
        time_formatted = TIME_FORMATTED.format(date);
        // Day of the month, 1 to 31, without a leading zero.
        day = String.valueOf(date_cal.get(GregorianCalendar.DATE));
    }
}
