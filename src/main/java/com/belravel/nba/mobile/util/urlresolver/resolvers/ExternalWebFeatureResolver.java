/*
 * Answers three feature names, EXTERNAL, BROWSER and EXTERNAL_URL, with a system VIEW Intent on
 * the parsed url. It logs the url at verbose level and attaches its own default button label.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobileapp.R;

public class ExternalWebFeatureResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[]{"EXTERNAL", "BROWSER", "EXTERNAL_URL"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        DLog.v("YCUrlResolver", "Found web url: " + this.url);

        // The Intent names no component, so the system chooses the app that handles the url's
        // scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
        intent.putExtra("Extra default button link label", context.getString(R.string.external_web_feature_link_label));

        return intent;
    }
}
