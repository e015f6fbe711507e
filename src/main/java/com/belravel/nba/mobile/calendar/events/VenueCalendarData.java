/*
 * Each parsed Event node goes through put, which files it under its day and updates the earliest,
 * latest and next-upcoming trackers as it goes, so those getters never scan the map. The month
 * queries compare only against the earliest and latest events. Today is fixed when the object is
 * built, so the next-upcoming and current-month answers reflect that moment.
 */
package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.data.Event.EventDate;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * The venue calendar feed's events grouped by day, with the earliest, latest and next upcoming
 * event; an event that fails to parse is logged and left out.
 */
public class VenueCalendarData extends HashMap<EventDate, ArrayList<VenueEvent>> {

    private static final long serialVersionUID = 1L;

    private UtcEvent min = null;
    private UtcEvent max = null;
    private UtcEvent nextFuture = null;
    private boolean hasEventInCurrentMonth = false;
    /**
     * Captured once at construction; put compares every event against this day, not against the
     * time of a later call.
     */
    private EventDate today = new EventDate(new GregorianCalendar());

    public String scheduleDownloadUrl;

    public VenueCalendarData(Node node) {
        this.scheduleDownloadUrl = node.getTextForChild("AndroidScheduleDownload");
        for (Node n : node.getChildrenWithName("Event")) {
            try {
                VenueEvent event = new VenueEvent(n);
                put(event.eventDate, event);
            } catch (ParseException e) {
                DLog.e("Error parsing event", e);
            }
        }
    }

    /**
     * An overload taking one event, not Map.put: it appends to that day's list and returns the
     * event itself. Ties keep the first event seen, since min and max change only on a strictly
     * earlier or later day.
     */
    public VenueEvent put(EventDate eventDate, VenueEvent event) {
        if (min == null || min.eventDate.compareTo(eventDate) > 0)
            min = event;
        if (max == null || max.eventDate.compareTo(eventDate) < 0)
            max = event;
        if (eventDate.monthEquals(today))
            hasEventInCurrentMonth = true;
        // Only days strictly after today count, so an event later today is never the next future
        // event.
        if (today.compareTo(eventDate) < 0 && (nextFuture == null || eventDate.compareTo(nextFuture.eventDate) < 0))
            nextFuture = event;
        if (super.get(eventDate) == null)
            super.put(eventDate, new ArrayList<VenueEvent>());
        super.get(eventDate).add(event);
        return event;
    }

    /**
     * Looks up by the calendar's day through EventDate; gives null for a day with no events.
     */
    public ArrayList<VenueEvent> get(GregorianCalendar date) {
        return super.get(new EventDate(date));
    }

    public UtcEvent getEarliestEvent() {
        return min;
    }

    public UtcEvent getLatestEvent() {
        return max;
    }

    public UtcEvent getNextFutureEvent() {
        return nextFuture;
    }

    public boolean hasEventInCurrentMonth() {
        return hasEventInCurrentMonth;
    }

    public boolean hasEventAfterMonth(GregorianCalendar month) {
        EventDate date = new EventDate(month);
        // Year is compared first, then month: a latest event in January 2027 against December 2026
        // counts as after because its year is greater. With no events max is null and the answer
        // is false.
        return max != null && (max.eventDate.year > date.year || max.eventDate.year == date.year && max.eventDate.month > date.month);
    }

    public boolean hasEventBeforeMonth(GregorianCalendar month) {
        EventDate date = new EventDate(month);
        return min != null && (min.eventDate.year < date.year || min.eventDate.year == date.year && min.eventDate.month < date.month);
    }
}
