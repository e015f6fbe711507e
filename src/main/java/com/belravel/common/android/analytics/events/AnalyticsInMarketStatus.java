package com.belravel.common.android.analytics.events;

import com.belravel.common.android.util.config.BaseConfig;

/** The market check's answer, for analytics listeners. */
public class AnalyticsInMarketStatus {
	/**
	 * Final, so listeners on any thread see the constructed value.
	 */
	public final BaseConfig.MarketMode marketMode;

	public AnalyticsInMarketStatus(BaseConfig.MarketMode marketMode) {
		this.marketMode = marketMode;
	}
}
