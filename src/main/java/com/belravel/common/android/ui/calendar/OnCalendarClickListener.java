package com.belravel.common.android.ui.calendar;

import java.util.GregorianCalendar;

/**
 * Told when the user taps a day of a CalendarView.
 */
public interface OnCalendarClickListener {
	void onCalendarClick(CalendarView view, GregorianCalendar day);
}
