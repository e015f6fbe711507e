/*
 * Turns a NOTIFICATION link into an Intent for StatusNotificationDialogActivity carrying the
 * link's title and its message query value.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.c2dm.StatusNotificationDialogActivity;

/**
 * Handles NOTIFICATION links by showing the link's title and message in the notification dialog.
 */
public class NotificationResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"NOTIFICATION"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first so title holds this link's value.
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, StatusNotificationDialogActivity.class);
        intent.putExtra(StatusNotificationDialogActivity.EXTRA_TITLE, title);
        // Unlike title, the message is read directly from the query parameter named message rather
        // than from the parsed fields.
        intent.putExtra(StatusNotificationDialogActivity.EXTRA_MESSAGE, ycUrl.getQueryParameter("message"));
        return intent;
    }
}
