/*
 * Turns a TAGGED_MEDIA_LIST URL into an Intent for FilterVideoActivity. It copies the presetBucket
 * query value and the title, read after parseYCUrl runs, into extras, each only when it is
 * non-empty.
 */
package com.belravel.nba.mobile.custom.msg.hub.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.video.FilterVideoActivity;

public class FilterVideoResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] { "TAGGED_MEDIA_LIST" };
	}

	@Override
	public Intent resolve(YCUrl ycUrl, Context context) {
		parseYCUrl(ycUrl);

		Intent intent = new Intent(context, FilterVideoActivity.class);
		// An absent or empty presetBucket adds no extra, so the activity never receives an empty
		// preset string.
		if (!TextUtils.isEmpty(ycUrl.getQueryParameter("presetBucket"))){
        	intent.putExtra(FilterVideoActivity.EXTRA_PRESET_BUCKET, ycUrl.getQueryParameter("presetBucket"));
        }
        if (!TextUtils.isEmpty(title)){
        	intent.putExtra(FilterVideoActivity.EXTRA_TITLE, title);
        }
        
		return intent;
	}

}
