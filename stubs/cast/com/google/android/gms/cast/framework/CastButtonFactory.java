// Stand-in for Google Play services Cast framework (com.google.android.gms:play-services-cast-framework), not served at a usable version.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/** Sets up the Cast button of a menu: with no Cast device here, the item stays hidden. */
public class CastButtonFactory {
	/**
	 * Only hides the item here; the Cast framework sets up a route button on it.
	 */
	public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
		MenuItem item = menu.findItem(menuResourceId);
		if (item != null) item.setVisible(false);
		return item;
	}
}
