/*
 * Builds a WebActivity intent for DOC_VIEWER and PDF links, wrapping the link's url in the Google
 * Docs viewer so the document shows in the in-app browser.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.web.WebActivity;

/**
 * Handles DOC_VIEWER links by showing the document at the link's url in the in-app browser, through the Google document viewer.
 */
public class DocViewerResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"DOC_VIEWER", "PDF"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        // With no url there is nothing to show, so null is returned.
        if (TextUtils.isEmpty(url))
            return null;
        if (!url.startsWith("https://docs.google.com"))
            url = "https://docs.google.com/gview?embedded=true&url=" + url;
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("Web activity extra url", url);
        intent.putExtra("Web activity extra title", title);
        intent.putExtra("Web activity extra analytics major res", majorResource);
        return intent;
    }
}
