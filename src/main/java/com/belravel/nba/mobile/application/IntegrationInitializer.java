package com.belravel.nba.mobile.application;

import android.app.Activity;

import com.belravel.integrations.appetize.AppetizeOrderHistoryUrlResolver;
import com.belravel.integrations.appetize.AppetizeUrlResolver;
import com.belravel.integrations.appetize.AppetizeVenuesUrlResolver;
import com.belravel.integrations.ticketmaster.TMPurchaseUrlResolver;
import com.belravel.integrations.ticketmaster.TicketMasterPresUrlResolver;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

/**
 * Joins the app's integrations (ordering, ticket purchase and ticket presence) to the link router,
 * so their links open them. Called by the home screens as they start.
 */
public class IntegrationInitializer
{
    public void init(Activity activity)
    {
        YCUrlResolver resolver = YCUrlResolver.get();
        resolver.addIntegrationResolver(new AppetizeUrlResolver(false, 0));
        resolver.addIntegrationResolver(new AppetizeVenuesUrlResolver(false, 0));
        resolver.addIntegrationResolver(new AppetizeOrderHistoryUrlResolver(false, 0));
        resolver.addIntegrationResolver(new TMPurchaseUrlResolver());
        resolver.addIntegrationResolver(new TicketMasterPresUrlResolver());
    }
}
