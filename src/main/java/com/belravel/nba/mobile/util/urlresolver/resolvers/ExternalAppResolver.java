/*
 * Resolves EXTERNAL_APP links to an intent for another app: the launcher intent of the named
 * package when the package manager has one, otherwise a view intent for the link's url, otherwise
 * the store page for the package.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * Opens another installed app by its package name; when it is not installed, its store page (or
 * the link's url, when given) opens instead.
 */
public class ExternalAppResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"EXTERNAL_APP"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        // androidPackage is preferred; package is read only when androidPackage is empty or
        // absent.
        String appPackage = ycUrl.getQueryParameter("androidPackage");
        if (TextUtils.isEmpty(appPackage))
            appPackage = ycUrl.getQueryParameter("package");
        Intent intent = TextUtils.isEmpty(appPackage) ? null : context.getPackageManager().getLaunchIntentForPackage(appPackage);
        if (intent == null) {
            // The url from parseYCUrl beats the store page; with neither a url nor a package name
            // the result stays null.
            if (!TextUtils.isEmpty(url))
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            else if (!TextUtils.isEmpty(appPackage))
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YinzMenuActivity.GOOGLE_PLAY_APP_URL + appPackage));
        }
        return intent;
    }
}
