/*
 * Turns a CARD_OPTIONS link into an Intent. With no gameday path saved in the default shared
 * preferences it opens the chooser, passing the link's config URL when there is one; with a saved
 * path it opens that card list with its options shown and the config URL as its config file.
 * Either way the title and analytics values are added only when not empty.
 */
package com.belravel.nba.mobile.gameday;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.gameday.activity.CardOptionsChooserActivity;
import com.belravel.nba.mobile.home.CardOptionsCardListActivity;

/**
 * Handles CARD_OPTIONS links (config=the experiences config URL): once a gameday experience has
 * been chosen, its card list opens; until then, the chooser.
 */
public class CardOptionsListResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"CARD_OPTIONS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        String config = ycUrl.getQueryParameter("config");
        // The path saved under GAMEDAY_TYPE_ID; null when no experience has been chosen yet.
        String chosenPath = PreferenceManager.getDefaultSharedPreferences(context).getString(CardOptionsChooserActivity.GAMEDAY_TYPE_ID, null);

        Intent intent;
        // TextUtils.isEmpty treats null and "" alike, so an empty saved value also leads to the
        // chooser.
        if (TextUtils.isEmpty(chosenPath)) {
            intent = new Intent(context, CardOptionsChooserActivity.class);
            if (!TextUtils.isEmpty(config))
                intent.putExtra(CardOptionsChooserActivity.GAMEDAY_CONFIG_URL, config);
        } else {
            intent = new Intent(context, CardOptionsCardListActivity.class);
            // The saved path becomes the card list's loading path, under the plain "loading path"
            // key.
            intent.putExtra("loading path", chosenPath);
            intent.putExtra(CardOptionsCardListActivity.SHOW_OPTIONS, true);
            if (!TextUtils.isEmpty(config))
                intent.putExtra(CardOptionsCardListActivity.CONFIG_FILE_LOCATION, config);
        }
        // Empty values are left out entirely rather than passed as empty extras.
        if (!TextUtils.isEmpty(this.title))
            intent.putExtra("activity title", title);
        if (!TextUtils.isEmpty(this.majorResource))
            intent.putExtra("analytics major", majorResource);
        if (!TextUtils.isEmpty(this.minorResource))
            intent.putExtra("analytics minor", minorResource);
        return intent;
    }
}
