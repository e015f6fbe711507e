/*
 * Maps an EXTERNAL_URL link to a system VIEW Intent on the link's url field, labelled with a
 * default button text from string resources.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobileapp.R;

public class ExternalUrlActionResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[] {"EXTERNAL_URL"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        // Uri.parse does no validation, so a malformed url still yields an Intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
        intent.putExtra("Extra default button link label", context.getString(R.string.external_url_link_label));

        return intent;
    }
}
