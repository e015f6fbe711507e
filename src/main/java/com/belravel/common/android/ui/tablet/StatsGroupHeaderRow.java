package com.belravel.common.android.ui.tablet;

public class StatsGroupHeaderRow extends android.widget.LinearLayout {
	public StatsGroupHeaderRow(android.content.Context context) {
		super(context);
	}

	public StatsGroupHeaderRow(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}


}
