package com.belravel.common.android.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A month calendar: six weeks of seven day cells (from the adapter), starting on the week of the
 * month's first day. Tapping a day selects it; the month can be stepped or set.
 */
public class CalendarView extends LinearLayout {

	private CalendarAdapter adapter;
	private OnCalendarChangeListener changeListener;
	private OnCalendarClickListener clickListener;
	private GregorianCalendar month;
	private GregorianCalendar selected;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Starts on the current month, held as its first day.
		month = firstOfMonth(new GregorianCalendar());
	}

	public void setCalendarAdapter(CalendarAdapter adapter) {
		this.adapter = adapter;
		invalidateDays();
	}

	public void setOnCalendarChangeListener(OnCalendarChangeListener listener) {
		this.changeListener = listener;
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		this.clickListener = listener;
	}

	/** The first day of the month shown. */
	public GregorianCalendar getCurrentMonth() {
		// A copy, so callers cannot move the month shown.
		return (GregorianCalendar) month.clone();
	}

	public void setMonth(GregorianCalendar day) {
		month = firstOfMonth(day);
		invalidateDays();
		if (changeListener != null) changeListener.onMonthChanged(this, getCurrentMonth());
	}

	public void incrementMonth() {
		GregorianCalendar next = getCurrentMonth();
		next.add(Calendar.MONTH, 1);
		setMonth(next);
	}

	public void decrementMonth() {
		GregorianCalendar previous = getCurrentMonth();
		previous.add(Calendar.MONTH, -1);
		setMonth(previous);
	}

	public void selectDay(GregorianCalendar day) {
		selected = (GregorianCalendar) day.clone();
		// A day in another month switches to that month; setMonth rebuilds the cells and tells the
		// change listener.
		if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH) || day.get(Calendar.YEAR) != month.get(Calendar.YEAR)) {
			setMonth(day);
		} else {
			invalidateDays();
		}
		// The adapter is told only after the cells are rebuilt.
		if (adapter != null) adapter.selectDay(day);
	}

	/** Builds the day cells again from the adapter. */
	public void invalidateDays() {
		removeAllViews();
		if (adapter == null) return;
		GregorianCalendar day = getCurrentMonth();
		// Back to the Sunday of the first week: for a month starting on a Wednesday, 1 - 4 = -3
		// days.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		GregorianCalendar today = new GregorianCalendar();
		// Always 42 cells, so days of the next month fill the last rows.
		for (int week = 0; week < 6; week++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			for (int d = 0; d < 7; d++) {
				// Each cell gets its own copy, so its click handler keeps that day while day moves
				// on.
				final GregorianCalendar cellDay = (GregorianCalendar) day.clone();
				View cell = adapter.getDay(cellDay, cellDay.get(Calendar.MONTH) == month.get(Calendar.MONTH),
						sameDay(cellDay, selected), sameDay(cellDay, today));
				// the adapter gives no cell before its data has loaded: the month stays empty until then
				if (cell == null) return;
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectDay(cellDay);
						if (clickListener != null) clickListener.onCalendarClick(CalendarView.this, cellDay);
					}
				});
				// the cell keeps the size its adapter gave it
				row.addView(cell);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Compares year and day of year, so the time of day is ignored.
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static GregorianCalendar firstOfMonth(Calendar day) {
		// Midnight of day one, in the default time zone.
		return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
	}
}
