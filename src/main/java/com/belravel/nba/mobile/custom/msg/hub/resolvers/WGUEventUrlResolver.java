/*
 * Maps a MEMBER_EVENTS URL to an Intent for STMHubEventsActivity, adding the title as an extra
 * only when it is non-empty.
 */
package com.belravel.nba.mobile.custom.msg.hub.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.custom.msg.hub.activity.STMHubEventsActivity;

public class WGUEventUrlResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] { "MEMBER_EVENTS" };
	}

	@Override
	public Intent resolve(YCUrl ycUrl, Context context) {
		// Called before title is read, in the same order the other resolvers here use.
		parseYCUrl(ycUrl);

		Intent intent = new Intent(context, STMHubEventsActivity.class);
        if (!TextUtils.isEmpty(title)){
        	intent.putExtra("WGU events title intent extra", title);
        }
        
		return intent;
	}

}
