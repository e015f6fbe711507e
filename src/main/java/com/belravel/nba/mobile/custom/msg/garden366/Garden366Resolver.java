/*
 * Maps the HISTORIC_EVENTS feature to an intent for Garden366Activity, carrying the title and
 * analytics resource parsed from the URL.
 */
package com.belravel.nba.mobile.custom.msg.garden366;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class Garden366Resolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] {
				"HISTORIC_EVENTS"
		};
	}

	@Override
	public Intent resolve(YCUrl url, Context context)
	{
		// Must run first, since it sets the title and majorResource fields read below.
		parseYCUrl(url);

		Intent intent = new Intent(context, Garden366Activity.class);
		intent.putExtra(Garden366Activity.EXTRA_TITLE, title);
		intent.putExtra(Garden366Activity.EXTRA_ANALYTICS_MAJOR_RES, majorResource);
		return intent;
	}
}
