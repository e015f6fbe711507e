package com.belravel.common.android.ui.calendar;

import android.view.View;

import java.util.GregorianCalendar;

/**
 * Supplies the calendar's day cells and shows the details of the selected day.
 */
public interface CalendarAdapter {
	View getDay(GregorianCalendar day, boolean inMonth, boolean isSelected, boolean isToday);

	void selectDay(GregorianCalendar day);
}
