package com.belravel.nba.mobile.application;

import android.content.Context;

import com.belravel.integrations.appetize.AppetizeOrderHistoryUrlResolver;
import com.belravel.integrations.appetize.AppetizeUrlResolver;
import com.belravel.integrations.ticketmaster.TMPurchaseUrlResolver;
import com.belravel.integrations.ticketmaster.TicketMasterPresUrlResolver;
import com.belravel.nba.mobile.custom.msg.ChaseExclusivesResolver;
import com.belravel.nba.mobile.custom.msg.GettingToTheGardenResolver;
import com.belravel.nba.mobile.custom.msg.WhereToWatchResolver;
import com.belravel.nba.mobile.custom.msg.garden366.Garden366Resolver;
import com.belravel.nba.mobile.custom.msg.hub.resolvers.DiscountCardResolver;
import com.belravel.nba.mobile.custom.msg.hub.resolvers.FilterVideoResolver;
import com.belravel.nba.mobile.custom.msg.hub.resolvers.MSGSTMHubResolver;
import com.belravel.nba.mobile.custom.msg.hub.resolvers.WGUEventUrlResolver;
import com.belravel.nba.mobile.custom.msg.hub.resolvers.WGUPerksResolver;
import com.belravel.nba.mobile.custom.msg.hub.resolvers.WSCFeedResolver;
import com.belravel.nba.mobile.custom.was.WallResolver;
import com.belravel.nba.mobile.fish.FishResolver;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

/**
 * Joins the integrations to the url resolver when the home screen starts: the ordering (Appetize)
 * and ticketing (Ticketmaster) launchers take their feature links, the fan-scan links go to the
 * fish screens, and in the MSG app its own screens take over the features they share with the
 * standard resolvers.
 */
public class IntegrationInitializer {

    /**
     * The resolver must already exist. NBAApplication.loadConfig creates it through
     * YCUrlResolver.init before any screen starts.
     */
    public void init(Context context) {
        YCUrlResolver resolver = YCUrlResolver.get();
        // APPETIZE is also claimed by AppetizeVenuesUrlResolver; this resolver also passes the
        // link's venue, so it is the one that takes the feature.
        resolver.addIntegrationResolver(new AppetizeUrlResolver(false, 0));
        // Takes the same arguments as the ordering resolver above.
        resolver.addIntegrationResolver(new AppetizeOrderHistoryUrlResolver(false, 0));
        resolver.addIntegrationResolver(new TicketMasterPresUrlResolver());
        resolver.addIntegrationResolver(new TMPurchaseUrlResolver());
        // The fish server, scan endpoint and token come with each link.
        resolver.addFeatureResolver(new FishResolver("", "", ""));
        resolver.addFeatureResolver(new WallResolver());

        // This block runs after the standard resolvers are added. That way, for a feature both
        // sides claim, the MSG screen is the one left registered. Moving it earlier would give the
        // standard resolver that feature.
        if (Config.isMSGApp()) {
            resolver.addOrOverrideFeatureResolver(new MSGSTMHubResolver());
            resolver.addOrOverrideFeatureResolver(new FilterVideoResolver());
            resolver.addOrOverrideFeatureResolver(new DiscountCardResolver());
            resolver.addOrOverrideFeatureResolver(new WGUPerksResolver());
            resolver.addOrOverrideFeatureResolver(new WGUEventUrlResolver());
            resolver.addOrOverrideFeatureResolver(new WSCFeedResolver());
            resolver.addOrOverrideFeatureResolver(new WhereToWatchResolver());
            resolver.addOrOverrideFeatureResolver(new GettingToTheGardenResolver());
            resolver.addOrOverrideFeatureResolver(new Garden366Resolver());
            resolver.addOrOverrideFeatureResolver(new ChaseExclusivesResolver());
        }
    }
}
