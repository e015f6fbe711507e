package com.belravel.common.android.ui;

public class AbsoluteIconView extends android.view.View {
	public AbsoluteIconView(android.content.Context context) {
		super(context);
	}

	public AbsoluteIconView(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}

public static class Icon {}
}
