package com.belravel.common.android.loading;

import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.xml.Node;

import java.util.List;

/**
 * Applies the YinzNode that feeds carry (the server's venue status, home market and ad source
 * for this device) and tells the listeners what changed.
 */
public class YinzNodeHandler {

	public static void updateNode(Node yinzNode, List<YinzNodeListener> listeners) {
		if (yinzNode == null) return;
		// Either attribute counts as a venue update.
		boolean venue = yinzNode.hasAttributeWithName("VenueStatus") || yinzNode.hasAttributeWithName("InVenue");
		boolean market = yinzNode.hasAttributeWithName("InHomeMarket");
		// When both venue and market attributes are present, only the venue status is applied
		// here, though listeners hear of both.
		if (venue) {
			GeoFencedVenueActivity.updateNode(yinzNode);
		} else if (market) {
			YinzMenuActivity.setMarket(yinzNode.getAttributeWithName("InHomeMarket"));
		}
		for (YinzNodeListener l : listeners) {
			if (venue) l.onVenueStatusUpdate();
			if (market) l.onMarketStatusUpdate();
			// The ad source is handed to each listener, not stored here.
			if (yinzNode.hasAttributeWithName("AdSource")) {
				l.setAdSource(YinzMenuActivity.AdSource.fromString(yinzNode.getAttributeWithName("AdSource")));
			}
		}
	}
}
