package com.belravel.common.android.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A month as a grid of six weeks, Sunday first; the cells come from the CalendarAdapter. Tapping a
 * day selects it; a day of another month also moves the calendar to that month.
 */
public class CalendarView extends LinearLayout {
	private CalendarAdapter adapter;
	private OnCalendarChangeListener changeListener;
	private OnCalendarClickListener clickListener;
	private GregorianCalendar month = firstOfMonth(new GregorianCalendar());
	private GregorianCalendar selected;

	public CalendarView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	private static GregorianCalendar firstOfMonth(GregorianCalendar day) {
		return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
	}

	private static boolean sameDay(GregorianCalendar a, GregorianCalendar b) {
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public void setCalendarAdapter(CalendarAdapter adapter) {
		this.adapter = adapter;
		invalidateDays();
	}

	public void setOnCalendarChangeListener(OnCalendarChangeListener listener) {
		changeListener = listener;
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		clickListener = listener;
	}

	/** The first day of the month shown. */
	public GregorianCalendar getCurrentMonth() {
		return (GregorianCalendar) month.clone();
	}

	public void setMonth(GregorianCalendar day) {
		month = firstOfMonth(day);
		invalidateDays();
		if (changeListener != null) {
			changeListener.onMonthChanged(this, getCurrentMonth());
		}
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
		if (day.get(Calendar.YEAR) != month.get(Calendar.YEAR) || day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
			setMonth(day);
		} else {
			invalidateDays();
		}
		if (adapter != null) {
			adapter.selectDay(day);
		}
	}

	/** Builds the day cells again from the adapter. */
	public void invalidateDays() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		GregorianCalendar today = new GregorianCalendar();
		GregorianCalendar day = getCurrentMonth();
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (int week = 0; week < 6; week++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			for (int d = 0; d < 7; d++) {
				final GregorianCalendar cellDay = (GregorianCalendar) day.clone();
				boolean inMonth = cellDay.get(Calendar.MONTH) == month.get(Calendar.MONTH);
				View cell = adapter.getDay(cellDay, inMonth, sameDay(cellDay, selected), sameDay(cellDay, today));
				if (cell == null) {
					cell = new View(getContext());
				}
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onCalendarClick(CalendarView.this, cellDay);
						}
						selectDay(cellDay);
					}
				});
				row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			addView(row);
		}
	}
}
