package com.belravel.common.android.ui.calendar;

import android.view.View;

import java.util.GregorianCalendar;

/**
 * Gives a CalendarView its day cells and hears which day the user chose.
 */
public interface CalendarAdapter {
	/** The cell of this day; inMonth is false for the days of the neighbouring months that fill the grid. Null leaves the cell empty. */
	View getDay(GregorianCalendar day, boolean inMonth, boolean isSelected, boolean isToday);

	void selectDay(GregorianCalendar day);
}
