package com.belravel.nba.mobile.tickets;

import com.belravel.nba.mobile.web.WebActivity;

/**
 * The native ticket purchase screen: the ticket page at the config url (the home config's
 * TicketPurchase WebConfig, or a TICKETS link's url) in the app frame.
 */
public class TicketsActivity extends WebActivity {

    /**
     * Intent extra key; callers put the ticket page url under it.
     */
    public static final String EXTRA_CONFIG_URL = "Extra tickets config url";

    @Override
    protected String getStartUrl() {
        // Null when the intent lacks the extra.
        return getIntent().getStringExtra(EXTRA_CONFIG_URL);
    }
}
