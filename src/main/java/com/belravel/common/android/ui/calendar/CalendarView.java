package com.belravel.common.android.ui.calendar;

public class CalendarView extends android.widget.LinearLayout {
	public CalendarView(android.content.Context context) {
		super(context);
	}

	public CalendarView(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}


}
