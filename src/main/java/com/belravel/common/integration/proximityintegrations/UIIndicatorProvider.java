package com.belravel.common.integration.proximityintegrations;

import android.content.Context;
import android.view.View;

/**
 * An integration that shows an indicator view in the app's frame.
 */
public interface UIIndicatorProvider {
	boolean hasIndicatorView();

	/**
	 * Check hasIndicatorView first; the view is built with the given context.
	 */
	View getIndicatorView(Context context);
}
