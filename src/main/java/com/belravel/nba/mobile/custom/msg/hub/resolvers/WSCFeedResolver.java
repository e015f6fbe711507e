/*
 * Claims the WSC_FEED feature but builds no Intent: resolve returns null for every URL without
 * reading it.
 */
package com.belravel.nba.mobile.custom.msg.hub.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class WSCFeedResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] { "WSC_FEED" };
	}

	@Override
	public Intent resolve(YCUrl ycUrl, Context context) {
		return null;
	}

}
