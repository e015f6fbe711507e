/*
 * Maps the TURNER_WHERE_TO_WATCH feature URL to an intent for WhereToWatchActivity, passing the
 * URL's title and analytics resource as extras.
 */
package com.belravel.nba.mobile.custom.msg;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class WhereToWatchResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] { "TURNER_WHERE_TO_WATCH" } ;
	}

	@Override
	public Intent resolve(YCUrl url, Context context) {
		// Fills the inherited title and majorResource fields read below.
		parseYCUrl(url);
		Intent intent = new Intent(context, WhereToWatchActivity.class);
		intent.putExtra(WhereToWatchActivity.EXTRA_TITLE, this.title);
		intent.putExtra(WhereToWatchActivity.EXTRA_ANALYTICS_MAJOR_RES, this.majorResource);
		return intent;
	}

}
