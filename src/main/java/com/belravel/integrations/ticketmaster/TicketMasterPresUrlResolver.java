/*
 * Turns a YCUrl for the TM_PRESENCE feature into an intent for TicketMasterPresLauncherActivity.
 * resolve copies the query parameters into a YCTMPresenceLoginAPIInitializer.Builder and hands it
 * to initialize, and the launcher later reads them back through the static instance. The branding
 * colour given to the constructor travels as an intent extra.
 */
package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.integrations.IntegrationYCUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;

public class TicketMasterPresUrlResolver extends IntegrationYCUrlResolver
{
    /**
     * -1 means no colour. The extra is then left off and the launcher keeps its own -1 default.
     */
    int brandingColor=-1;

    public TicketMasterPresUrlResolver(){
        brandingColor=-1;
    }

    public TicketMasterPresUrlResolver(int color){
        brandingColor=color;
    }
    @Override
    public String[] getFeatures()
    {
        return new String[] { "TM_PRESENCE" };
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context)
    {
        // extract feature parameters
        this.parseYCUrl(ycUrl);



        // initialize keeps the current instance unless hostKey differs. A later URL with the same
        // hostKey but other changed values therefore leaves the earlier parameters in place.
        YCTMPresenceLoginAPIInitializer.initialize(new YCTMPresenceLoginAPIInitializer.Builder()
                .clientId(ycUrl.getQueryParameter("clientID"))
                .clientSecret(ycUrl.getQueryParameter("clientSecret"))
                .apiKey(ycUrl.getQueryParameter("teamAPIKey"))
                .uwd(ycUrl.getQueryParameter("uwdKey"))
                .teamName(ycUrl.getQueryParameter("teamDisplayName"))
                .venue(ycUrl.getQueryParameter("teamVenueID"))
                .attraction(ycUrl.getQueryParameter("teamAttractionID"))
                .redirect(ycUrl.getQueryParameter("redirectURI"))
                .context(context)
                .useNewAccountManager(ycUrl.getQueryParameter("newAccountManager"))
                .hostKey(ycUrl.getQueryParameter("hostKey"))
                .hostSecret(ycUrl.getQueryParameter("hostSecret"))
                .expSubDomain(ycUrl.getQueryParameter("expSubDomain"))
                .expAppID(ycUrl.getQueryParameter("expAppID"))
                .expAppName(ycUrl.getQueryParameter("expAppName"))
                .expAppSource(ycUrl.getQueryParameter("expAppSource"))
                .expAPIKey(ycUrl.getQueryParameter("expAPIKey"))
                .expSSOSigningKey(ycUrl.getQueryParameter("expSSOSigningKey"))
                .expAPIVersion(ycUrl.getQueryParameter("expAPIVersion")));


        Intent intent = new Intent(context, TicketMasterPresLauncherActivity.class);


        // Only a colour other than -1 is sent, so the launcher applies a colour only when the
        // constructor was given one.
        if(brandingColor!=-1){
            DLog.v("checkLogout", "Found in resolver Color C : "+ brandingColor);
            intent.putExtra(TicketMasterPresLauncherActivity.BRANDINGCOLOR,brandingColor);
        }

       return  intent;

    }
}
