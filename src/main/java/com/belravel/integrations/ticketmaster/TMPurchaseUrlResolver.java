/*
 * Turns a YCUrl for the TM_PURCHASE feature into an intent for the purchase SDK's
 * PurchaseActivity. resolve reads the URL's query parameters and, when ADOBE_ENABLED is set,
 * records brand and cfc values in MSGAdobeManager. It feeds the same parameters to
 * YCTMPurchaseLoginAPIInitializer and TicketmasterPurchase, registers the shared analytics
 * listener and builds the intent for eventId.
 */
package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dranotix.purchase.PurchaseActivity;
import com.dranotix.purchase.TicketmasterConfig;
import com.dranotix.purchase.TicketmasterPurchase;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.integrations.IntegrationYCUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.analytics.TMPurchaseAnalyticsListener;

public class TMPurchaseUrlResolver extends IntegrationYCUrlResolver
{
    // held here because the purchase SDK keeps its listener only weakly
    private static final TMPurchaseAnalyticsListener ANALYTICS_LISTENER = new TMPurchaseAnalyticsListener();

    public Intent resolve(YCUrl ycUrl, Context context)
    {
        // extract feature parameters
        this.parseYCUrl(ycUrl);

        if (MSGAdobeManager.ADOBE_ENABLED)
        {
            // Missing or empty values fall back to MSG for the brand and not-set for cfc, so
            // analytics never receives a blank value on this path.
            if (!TextUtils.isEmpty(ycUrl.getQueryParameter("teamDisplayName")))
            {
                MSGAdobeManager.setPurchaseBrandName( ycUrl.getQueryParameter("teamDisplayName"));
            }
            else
            {
                MSGAdobeManager.setPurchaseBrandName("MSG");
            }

            if (!TextUtils.isEmpty(ycUrl.getQueryParameter("cfc")))
            {
                MSGAdobeManager.setPurchaseCfc(ycUrl.getQueryParameter("cfc"));
            }
            else
            {
                MSGAdobeManager.setPurchaseCfc("not-set");
            }
        }

        // The host key and secret come from HostKey and androidHostSecret. These names differ from
        // the hostKey and hostSecret that TicketMasterPresUrlResolver reads.
        YCTMPurchaseLoginAPIInitializer.initialize(new YCTMPurchaseLoginAPIInitializer.Builder()
                .clientId(ycUrl.getQueryParameter("clientID"))
                .clientSecret(ycUrl.getQueryParameter("clientSecret"))
                .apiKey(ycUrl.getQueryParameter("teamAPIKey"))
                .uwd(ycUrl.getQueryParameter("uwdKey"))
                .teamName(ycUrl.getQueryParameter("teamDisplayName"))
                .venue(ycUrl.getQueryParameter("teamVenueID"))
                .attraction(ycUrl.getQueryParameter("teamAttractionID"))
                .redirect(ycUrl.getQueryParameter("redirectURI"))
                .context(context)
                .hostKey(ycUrl.getQueryParameter("HostKey"))
                .cameFrom(ycUrl.getQueryParameter("cfc"))
                .hostSecret(ycUrl.getQueryParameter("androidHostSecret")));
        // Initialized again on every resolve with this URL's teamAPIKey, and then the same static
        // listener object is registered on the instance.
        TicketmasterPurchase.initialize(new TicketmasterConfig.Builder(ycUrl.getQueryParameter("teamAPIKey")).build());
        TicketmasterPurchase.getInstance().registerUserNavigationListener(ANALYTICS_LISTENER);
        // cfc is passed here exactly as read from the URL, without the not-set fallback used for
        // analytics.
        return PurchaseActivity.createIntent(context, ycUrl.getQueryParameter("eventId"), ycUrl.getQueryParameter("cfc"));
    }

    public String[] getFeatures()
    {
        return new String[] { "TM_PURCHASE" };
    }
}
