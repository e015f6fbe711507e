/*
 * A ViewPager whose height is derived from its width by a stored h/w ratio, 700/1160 by default.
 * Its pages are measured at exactly that size.
 */
package com.belravel.nba.mobile.home.cards.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class RatioViewPager extends ViewPager {

	private float h = 700f;
	private float w = 1160f;

	public RatioViewPager(Context context) {
		super(context);
	}

	public RatioViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is truncated toward zero. For example, a width of 1160 gives a height of 700,
		// and 580 gives 350.
		int height = (int) (width * (h / w));
		setMeasuredDimension(width, height);
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * The new ratio takes effect at the next onMeasure; this method only requests a redraw.
	 */
	public void setWH(float h, float w) {
		this.h = h;
		this.w = w;
		invalidate();
	}

}
