package com.belravel.nba.mobile.accounts;

import com.belravel.nba.mobile.web.WebActivity;

/**
 * The in-app browser for a page of a sign-in feature: the page always gets the user's access
 * ticket.
 */
public class SSOWebActivity extends WebActivity {

    /**
     * Returns true for every page this activity shows, whatever its URL.
     */
    @Override
    protected boolean isSignedInPage() {
        return true;
    }
}
