package com.belravel.common.android.ui.calendar;

import java.util.GregorianCalendar;

/**
 * Told when the calendar shows another month (monthDay is a day of it).
 */
public interface OnCalendarChangeListener {
	void onMonthChanged(CalendarView calendarView, GregorianCalendar monthDay);
}
