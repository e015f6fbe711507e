/*
 * Resolves the STH_HUB, TM_HUB and STH_EXCLUSIVES URLs into an Intent. It reads featureID and
 * checks sign-on state for it, then returns either the account landing page or a barcode,
 * exclusives or hub activity. The chosen activity gets title, url and feature id extras, each only
 * when non-empty.
 */
package com.belravel.nba.mobile.custom.msg.hub.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.custom.msg.hub.activity.STMHubActivity;
import com.belravel.nba.mobile.tickets.hub.ExclusiveContentHomeActivity;
import com.belravel.nba.mobile.tickets.hub.STHBarcodeActivity;

public class MSGSTMHubResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] { "STH_HUB", "TM_HUB", "STH_EXCLUSIVES" };
	}

	@Override
	public Intent resolve(YCUrl ycUrl, Context context) {
		Intent intent;
		String featureID = ycUrl.getQueryParameter("featureID");
		// A missing or empty featureID falls back to STH_HUB, so the sign-on checks below always
		// get a feature id.
		if (TextUtils.isEmpty(featureID))
			featureID = "STH_HUB";

        parseYCUrl(ycUrl);

        boolean isSSOFeature = BelravelAccountManager.isSSOFeature(featureID);
		boolean isAuthenticatedForFeature = BelravelAccountManager.isFeatureAuthenticated(featureID);
		
		String launchBarCode = ycUrl.getQueryParameter("shouldLaunchBarCode");
		// The value is compared after upper-casing, so "true", "True" and "TRUE" all launch the
		// barcode screen, while any other value or a missing parameter does not.
		boolean shouldLaunchBarCode = launchBarCode != null && launchBarCode.toUpperCase().equals("TRUE");
		
		DLog.v("SSO", "Loading sth hub from yc url, isSSOFeature?: " + isSSOFeature + " is authed: " + isAuthenticatedForFeature );
		// Only a sign-on feature the user has not yet authenticated goes to the landing page, and
		// that Intent gets none of the extras added below.
		if (isSSOFeature && !isAuthenticatedForFeature)
        {
            intent = BelravelAccountManager.initLandingPage(context,featureID,ycUrl,false);
        }
        else
        {
           // The barcode flag is checked before the exclusives test, and that test reads the
           // inherited feature field rather than featureID.
           if (shouldLaunchBarCode)
        	   intent = new Intent(context, STHBarcodeActivity.class);
           else if (feature.equals("STH_EXCLUSIVES"))
           {
			   intent = new Intent(context, ExclusiveContentHomeActivity.class);
           }
           else
        	   intent = new Intent(context, STMHubActivity.class);
            
            if (!TextUtils.isEmpty(title)){
            	intent.putExtra("Ticket hub home activity title", title);
            }
            
            if (!TextUtils.isEmpty(url)) {
            	intent.putExtra("Ticket hub home url", url);
            }
            if (!TextUtils.isEmpty(featureID)) {
            	intent.putExtra("Ticket hub home feature id", featureID);
            }
        }
        
		return intent;
	}

}
