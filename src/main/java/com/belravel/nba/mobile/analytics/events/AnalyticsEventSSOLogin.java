package com.belravel.nba.mobile.analytics.events;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;

/**
 * The user signed in through single sign-on (posted on the RxBus).
 */
public class AnalyticsEventSSOLogin
{
    public final AuthenticationType authenticationType;

    /**
     * Stored as given. Nothing here checks the type for null.
     */
    public AnalyticsEventSSOLogin(AuthenticationType authenticationType)
    {
        this.authenticationType = authenticationType;
    }
}
