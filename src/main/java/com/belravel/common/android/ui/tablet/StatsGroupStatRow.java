package com.belravel.common.android.ui.tablet;

public class StatsGroupStatRow extends android.widget.LinearLayout {
	public StatsGroupStatRow(android.content.Context context) {
		super(context);
	}

	public StatsGroupStatRow(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}

public enum StatType {A}
}
