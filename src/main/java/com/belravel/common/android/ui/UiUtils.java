package com.belravel.common.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unit conversions and sizing for views.
 */
public class UiUtils {

	public static int pixelsFromDips(float dips, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
	}

	public static int dpToPixels(int dp) {
		// Truncates: 3 dp at density 1.5 gives 4 px, not 4.5.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** Sets the view's height to 9/16 of its width (the screen width until the view is laid out). */
	public static void resizeTo16x9(View view) {
		int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Without layout params, for example before the view is added, nothing is resized.
		if (lp == null) return;
		// Integer division: a width of 1080 gives a height of 607.
		lp.height = width * 9 / 16;
		view.setLayoutParams(lp);
	}
}
