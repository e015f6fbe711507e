package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.data.Event.EventDate;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * MSGVenueCalendarData extends HashMap<EventDate, ArrayList<VenueEvent>>,
 * Raw data used for populating the calendar and the events detail.
 * Raw scheduling data is parsed in the constructor method
 *
 */
public class MSGVenueCalendarData extends HashMap<EventDate, ArrayList<VenueEvent>> {

    private static final String NODE_EVENT = "Event";

    private static final long serialVersionUID = -3145214214915839170L;

    /**
     * Earliest, latest and next upcoming events, kept up to date by put.
     */
    private UtcEvent min = null;
    private UtcEvent max = null;
    private UtcEvent nextFuture = null;

    private boolean hasEventInCurrentMonth = false;

    public ArrayList<VenueEvent> venueEventList = new ArrayList<> ();
    public String venue;
    public HashMap<VenueEvent.EventType, ArrayList<VenueEvent>> eventTypeMap = new HashMap<>();
    /**
     * Current local date used as a start point
     */
    private EventDate today = new EventDate(new GregorianCalendar());

    /**
     * schedule download url
     */
    public String scheduleDownloadUrl;

    /**
     * Parse raw data and put data into this class.
     * @param node Raw data node
     */
    public MSGVenueCalendarData(Node node) {
        this.venue = "Gillette Stadium";
        this.scheduleDownloadUrl = node.getTextForChild("AndroidScheduleDownload");
        for (Node n : node.getChildrenWithName(NODE_EVENT)) {
            try {
                VenueEvent event = new VenueEvent(n);
                venueEventList.add(event);
                // The S list is created once, on the first event parsed.
                if (eventTypeMap.get(VenueEvent.EventType.S) == null)
                    eventTypeMap.put(VenueEvent.EventType.S,new ArrayList<>() );
                // Only types other than NFL, MLS, NBA and NHL go into the S list.
                if(!event.event_type.toString().equalsIgnoreCase("NFL") && !event.event_type.toString().equalsIgnoreCase("MLS")
                        && !event.event_type.toString().equalsIgnoreCase("NBA") && !event.event_type.toString().equalsIgnoreCase("NHL")){
                    eventTypeMap.get(VenueEvent.EventType.S).add(event);
                }else{
                    if(eventTypeMap.get(event.event_type)==null)
                        eventTypeMap.put(event.event_type, new ArrayList<VenueEvent>());
                    else
                        eventTypeMap.get(event.event_type).add(event);
                }
                // Events that fail to parse are logged and skipped, so they never reach any list
                // or date bucket.
                put(event.eventDate, event);
            } catch (ParseException e) {
                DLog.e("Error parsing game", e);
            }

        }
        // ALL is the same list object as venueEventList, not a copy.
        eventTypeMap.put(VenueEvent.EventType.ALL,venueEventList);
    }

    /**
     * put a event date and an event pair info to internal hashmap
     * @param eventDate date of the event
     * @param event event to add
     * @return the added event
     */
    public VenueEvent put(EventDate eventDate, VenueEvent event) {
        // Ties keep the first event seen as the earliest and latest.
        if (min == null || min.eventDate.compareTo(eventDate) > 0)
            min = event;
        if (max == null || max.eventDate.compareTo(eventDate) < 0)
            max = event;

        if (eventDate.monthEquals(today))
            hasEventInCurrentMonth = true;


        // Only events strictly after today count as next future; an event dated today does not.
        if (today.compareTo(eventDate) < 0 &&
                (nextFuture == null || eventDate.compareTo(nextFuture.eventDate) < 0))
            nextFuture = event;

        // Several events on the same date share one list under that date.
        if (!super.containsKey(eventDate)
                || super.get(eventDate) == null)
            super.put(eventDate, new ArrayList<VenueEvent>());
        super.get(eventDate).add(event);

        return event;
    }

    /**
     * get event by gregorianCalendar data
     * @param date date used event
     * @return arraylist
     */
    public ArrayList<VenueEvent> get(GregorianCalendar date) {
        // Builds a key from the calendar, so the lookup matches only by what EventDate compares.
        return super.get(new EventDate(date));
    }

    /**
     * return min date
     * @return min
     */
    public UtcEvent getEarliestEvent() {
        return min;
    }

    /**
     * return max date
     * @return max
     */
    public UtcEvent getLatestEvent() {
        return max;
    }

    /**
     * return first upcoming date
     * @return nextFuture
     */
    public UtcEvent getNextFutureEvent() {
        return nextFuture;
    }

    /**
     * return if there is events in current month
     * @return true if there are events in current month, otherwise return false
     */
    public boolean hasEventInCurrentMonth() {
        return hasEventInCurrentMonth;
    }

    /**
     * judge if there are events after current GregorianCalendar
     * @param month GrgorianCalendar
     * @return if max event is later than given calendar
     */
    public boolean hasEventAfterMonth(GregorianCalendar month) {
        EventDate date = new EventDate(month);
        // Compares year and month only; the day is ignored. With no event added, max is null and
        // this returns false.
        return max != null && (max.eventDate.year > date.year || max.eventDate.year == date.year && max.eventDate.month > date.month);
    }

    /**
     * judge if there are events before current GregorianCalendar
     * @param month GrgorianCalendar
     * @return if min event is earlier than given calendar
     */
    public boolean hasEventBeforeMonth(GregorianCalendar month) {
        EventDate date = new EventDate(month);
        // Same month-level comparison against the earliest event; false when no events exist.
        return min != null && (min.eventDate.year < date.year || min.eventDate.year == date.year && min.eventDate.month < date.month);
    }
}
