/*
 * Turns an EVENT_DETAIL link into the event-detail screen's Intent, built from the parsed id. When
 * the parsed title is non-empty, it is added under the extra key named for a blog article heading.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.calendar.events.EventDetailActivity;

public class EventDetailResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"EVENT_DETAIL"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first, before id and title are read.
        parseYCUrl(ycUrl);

        Intent intent = EventDetailActivity.createIntent(context, this.id);

        if(!TextUtils.isEmpty(this.title))
            intent.putExtra("blog article extra article heading", this.title);

        return intent;
    }
}
