/*
 * Answers feature links for CHASE_EXCLUSIVES with an intent that opens ChaseExclusivesActivity.
 */
package com.belravel.nba.mobile.custom.msg;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * Maps the CHASE_EXCLUSIVES feature to the card members' exclusives page.
 */
public class ChaseExclusivesResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] { "CHASE_EXCLUSIVES" };
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        // The parsed link adds no extras, so every link for this feature opens the same screen.
        parseYCUrl(url);
        return new Intent(context, ChaseExclusivesActivity.class);
    }
}
