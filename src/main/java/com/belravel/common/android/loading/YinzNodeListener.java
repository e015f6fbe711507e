package com.belravel.common.android.loading;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * Told when a feed's YinzNode changed the venue or market status or the ad source.
 */
public interface YinzNodeListener {
	/**
	 * From LoadingActivity, these calls come on its loading worker thread.
	 */
	void onVenueStatusUpdate();

	void onMarketStatusUpdate();

	void setAdSource(YinzMenuActivity.AdSource adSource);
}
