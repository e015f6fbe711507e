package com.belravel.nba.mobile.calendar.data;

import java.util.GregorianCalendar;

/**
 * What a calendar screen asks of its data, whatever the events are: the earliest, latest and next
 * upcoming event, and whether there are events in, after or before a month.
 */
public interface CalendarData {
    Event getEarliestEvent();

    Event getLatestEvent();

    Event getNextFutureEvent();

    boolean hasEventInCurrentMonth();

    /**
     * The month to compare against is passed in. The current-month check takes no argument.
     */
    boolean hasEventAfterMonth(GregorianCalendar month);

    boolean hasEventBeforeMonth(GregorianCalendar month);
}
