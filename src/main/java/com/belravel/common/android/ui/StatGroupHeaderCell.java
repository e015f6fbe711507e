package com.belravel.common.android.ui;

public class StatGroupHeaderCell extends android.widget.LinearLayout {
	public StatGroupHeaderCell(android.content.Context context) {
		super(context);
	}

	public StatGroupHeaderCell(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}

public interface StatsGroupHeaderCellListener {}
}
