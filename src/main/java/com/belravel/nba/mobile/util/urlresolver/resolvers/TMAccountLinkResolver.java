package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.YCLoginActivity;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;

/**
 * Handles TM_ACCOUNT_LINK links by opening the Ticketmaster account-link form, as the linked accounts
 * screen does for its Ticketmaster row (the SSO config's TICKETMASTER workflow). Until that config
 * holds the workflow the link is handed on to the home screen.
 */
public class TMAccountLinkResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"TM_ACCOUNT_LINK"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // The config can be null; that case and a config without the TICKETMASTER workflow both
        // end on the home screen.
        SSOConfigData config = BelravelAccountManager.getConfig();
        SSOConfigData.Workflow workflow = config == null ? null
                : config.workflows.get(SSOConfigData.WorkflowType.toString(SSOConfigData.WorkflowType.TICKETMASTER));
        // With the workflow, the login screen opens in account-link mode rather than as a plain
        // sign-in.
        if (workflow != null)
            return new Intent(context, YCLoginActivity.class).putExtra(YCLoginActivity.EXTRA_WORKFLOW_CONFIG, workflow)
                    .putExtra(YCLoginActivity.EXTRA_LINK_ACCOUNT, true);
        // Same fallback as the resolvers that send a link home.
        Intent intent = new Intent(context, YCUrlResolver.get().getHomeActivityClass());
        intent.putExtra(YCUrlResolver.EXTRA_LINK_LABEL, context.getString(R.string.home_link_label));
        return intent;
    }
}
