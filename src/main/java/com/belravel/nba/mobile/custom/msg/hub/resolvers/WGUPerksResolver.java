/*
 * Maps a MEMBER_PERKS URL to an Intent for STMHubPerksActivity, adding the title as an extra only
 * when it is non-empty.
 */
package com.belravel.nba.mobile.custom.msg.hub.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.custom.msg.hub.activity.STMHubPerksActivity;

public class WGUPerksResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] { "MEMBER_PERKS" };
	}

	@Override
	public Intent resolve(YCUrl ycUrl, Context context) {
		// Called before title is read, in the same order the other resolvers here use.
		parseYCUrl(ycUrl);
		
		Intent intent = new Intent(context, STMHubPerksActivity.class);		
        if (!TextUtils.isEmpty(title)){
        	intent.putExtra("WGU perks title intent extra", title);
        }
        
		return intent;
	}

}
