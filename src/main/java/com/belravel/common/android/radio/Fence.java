package com.belravel.common.android.radio;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

/**
 * The market fence of a watch/listen item: whether it is fenced, the server's market answer and
 * the alert shown outside it.
 */
public class Fence {
	public boolean enabled;
	public BaseConfig.MarketMode marketStatus = BaseConfig.MarketMode.UNKNOWN;
	public String alertTitle;
	public String alertDescription;

	public Fence(Node node) {
		// The fence flag is read apart from the market answer.
		enabled = node.getBooleanAttributeWithName("Enabled");
		String market = node.getAttributeWithName("InHomeMarket");
		// Only "I" and "O" set a status; any other or missing value leaves UNKNOWN.
		if ("I".equals(market)) marketStatus = BaseConfig.MarketMode.IN_MARKET;
		else if ("O".equals(market)) marketStatus = BaseConfig.MarketMode.OUT_OF_MARKET;
		alertTitle = node.getTextForChild("AlertTitle");
		alertDescription = node.getTextForChild("AlertDescription");
	}
}
