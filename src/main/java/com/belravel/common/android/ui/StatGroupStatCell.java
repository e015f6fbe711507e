package com.belravel.common.android.ui;

public class StatGroupStatCell extends android.widget.LinearLayout {
	public StatGroupStatCell(android.content.Context context) {
		super(context);
	}

	public StatGroupStatCell(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}


}
