package com.belravel.common.android.ui.flinger;

public class HeadlineScrollView extends android.widget.HorizontalScrollView {
	public HeadlineScrollView(android.content.Context context) {
		super(context);
	}

	public HeadlineScrollView(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}

public interface ScrollUpdateListener {}
}
