/*
 * Hosts the Presence SDK's ticket screens inside R.id.ticketmaster_fragment_container, using the
 * parameters that TicketMasterPresUrlResolver stored in YCTMPresenceLoginAPIInitializer.instance.
 * onCreate builds and sets the experience configuration and runs the one-time upgrade log-out.
 * Only when a host key is present does it apply the host config and optional branding colour and
 * start the SDK with this activity as login listener. Login callbacks show or hide the sign-out
 * button on the UI thread, and the button logs out and restarts the SDK with the same settings. A
 * local analytics receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.belravel.integrations.ticketmaster;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dranotix.pres.sdk.v1.R;
import com.dranotix.presencesdk.ExperienceConfiguration;
import com.dranotix.presencesdk.PresenceSDK;
import com.dranotix.presencesdk.login.PresenceLoginListener;
import com.dranotix.presencesdk.login.PresenceSdkConfigListener;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.UserInfoManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.integrations.ticketmaster.analytics.TMPresenceAnalyticsBroadcastReceiver;

public class TicketMasterPresLauncherActivity extends YinzMenuActivity implements PresenceLoginListener, PresenceSdkConfigListener
{
    /**
     * Intent extra key under which TicketMasterPresUrlResolver sends the branding colour.
     */
    public static final String BRANDINGCOLOR="TM PRESENCE BRANDING COLOR";
    private ImageView signOut;
    /**
     * -1 means no branding colour is applied. Because -1 is the int form of 0xFFFFFFFF, opaque
     * white is treated the same as no colour.
     */
    private int branding_color=-1;
    private LocalBroadcastManager localBroadcastManager = null;
    private TMPresenceAnalyticsBroadcastReceiver localBroadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketmaster_launcher);
        this.signOut=(ImageView) findViewById(R.id.signOutButtonPresence);

        // The receiver is created here but registered only in configureAnalyticsReceiver at the
        // end of onCreate. onDestroy removes it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastReceiver = new TMPresenceAnalyticsBroadcastReceiver();

        if(getIntent().hasExtra(BRANDINGCOLOR)){

            this.branding_color=getIntent().getIntExtra(BRANDINGCOLOR,-1);
            DLog.v("checkLogout", "Found Branding Color C : "+ branding_color);
        }

        signOut.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Taps while no session is logged in do nothing.
                if(PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn())
                {

                    PresenceSDK.getPresenceSDK(TicketMasterPresLauncherActivity.this).logOut();
                    //Reset Call
                    if(!TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.getHostKey()))
                    {


                        PresenceSDK.getPresenceSDK(getApplicationContext()).setConfig(
                                YCTMPresenceLoginAPIInitializer.instance.params.getHostKey(),
                                YCTMPresenceLoginAPIInitializer.instance.params.getTeamName(),
                                YCTMPresenceLoginAPIInitializer.instance.params.shouldUseNewAccountManager()
                        );

                        if(branding_color!=-1){
                            PresenceSDK.getPresenceSDK(getApplicationContext()).setBrandingColor(branding_color);
                        }
                        PresenceSDK.getPresenceSDK(TicketMasterPresLauncherActivity.this)
                                .start(TicketMasterPresLauncherActivity.this, R.id.ticketmaster_fragment_container, TicketMasterPresLauncherActivity.this);
                    }
                    else{
                        // Without a host key onCreate never started the SDK, so there is nothing
                        // to restart and the activity closes.
                        finish();
                    }
                }


            }
        });


        // Reads YCTMPresenceLoginAPIInitializer.instance without a null check.
        // TicketMasterPresUrlResolver.resolve must therefore have called initialize before this
        // activity starts, or this line throws NullPointerException.
        ExperienceConfiguration exConfig = new ExperienceConfiguration.Builder
                (
                        YCTMPresenceLoginAPIInitializer.instance.params.expSubDomain,
                        YCTMPresenceLoginAPIInitializer.instance.params.expAppID,
                        YCTMPresenceLoginAPIInitializer.instance.params.expAppName,
                        YCTMPresenceLoginAPIInitializer.instance.params.expAppSource
                )
                .setApiKey(YCTMPresenceLoginAPIInitializer.instance.params.expAPIKey)
                .setSsoSigningKey(YCTMPresenceLoginAPIInitializer.instance.params.expSSOSigningKey)
                .setApiVersion(YCTMPresenceLoginAPIInitializer.instance.params.expAPIVersion)
                .build();

        // Runs before any configuration or start. On the first launch with the flag unset, the SDK
        // is therefore already logged out when it starts.
        PsdkLogOutUtil.logOutPSDKForUpgrade(getApplicationContext());

        // The experience configuration is set whether or not a host key is present.
        PresenceSDK.getPresenceSDK(getApplicationContext()).setExperienceConfiguration(exConfig);

        // With a null or empty host key the SDK is never configured or started here, and the
        // container stays empty.
        if(!TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.getHostKey()))
        {

            PresenceSDK.getPresenceSDK(getApplicationContext()).setConfig(
                    YCTMPresenceLoginAPIInitializer.instance.params.getHostKey(),
                    YCTMPresenceLoginAPIInitializer.instance.params.getTeamName(),
                    YCTMPresenceLoginAPIInitializer.instance.params.shouldUseNewAccountManager()
            );


            if(branding_color!=-1){
                PresenceSDK.getPresenceSDK(getApplicationContext()).setBrandingColor(branding_color);
            }

            // Sets the initial button state from the current session. onLoginSuccessful and
            // onLogoutAllSuccessful keep it up to date afterwards.
            if(PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn())
            {
                signOut.setVisibility(View.VISIBLE);
            }
            else{
                signOut.setVisibility(View.GONE);
            }
            // Passing this as the listener routes the login callbacks below back to this activity.
            PresenceSDK.getPresenceSDK(this).start(this, R.id.ticketmaster_fragment_container, this);

        }

        // Configure analytics receiver object and start receiving events
        configureAnalyticsReceiver();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unregister the analytics receiver
        DLog.v("TM_Presence|Analytics","Destroyed Analytics receiver");

        // Uses the same null checks as registration, so only a receiver that could have been
        // registered is removed.
        if (localBroadcastReceiver != null)
        {
            if (localBroadcastManager != null)
            {
                localBroadcastManager.unregisterReceiver(localBroadcastReceiver);
            }
        }

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Of the login and config callbacks, only onLoginSuccessful and onLogoutAllSuccessful change
     * the UI. The rest are left empty.
     */
    @Override public void onLoginCancelled(TMLoginApi.BackendName backendName) { }
    @Override public void onLoginSuccessful(TMLoginApi.BackendName backendName, String s)
    {

        Log.i("checkLogout","Inside onLoginSuccessful");
        // runOnUiThread posts the change to the main thread, which Android requires for view
        // updates, whatever thread the SDK calls back on.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                signOut.setVisibility(View.VISIBLE);

            }
        });
    }
    @Override public void onLoginFailed(TMLoginApi.BackendName backendName, String s) { }
    @Override public void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName) { }
    @Override public void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName) { }
    @Override public void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod) { }
    @Override public void onLogoutSuccessful(TMLoginApi.BackendName backendName) { }
    @Override public void onRefreshTokenFailed(TMLoginApi.BackendName backendName) { }
    @Override public void onTokenRefreshed(TMLoginApi.BackendName backendName, String s) { }
    @Override public void onMemberUpdated(TMLoginApi.BackendName backendName, @Nullable UserInfoManager.MemberInfo memberInfo) { }

    @Override
    public void onCacheCleared() {

    }

    @Override
    public void onLogoutAllSuccessful() {

        Log.i("checkLogout","Inside onLogoutAllSuccessful");
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {

                // Hides the button once every session is logged out, matching the isLoggedIn check
                // in the click listener.
                signOut.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public void onPresenceSdkConfigSuccessful() {

    }

    @Override
    public void onPresenceSdkConfigFailed(String s) {

    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app's process. Only the
     * twelve actions added here reach TMPresenceAnalyticsBroadcastReceiver, so a new SDK event
     * needs its action added to the filter.
     */
    private void configureAnalyticsReceiver() {
        // Register the analytics receiver for the Presence SDK analytics broadcasts
        DLog.v("TM_Presence|Analytics","Configure Analytics receiver");

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.MYTICKETSCREENSHOWED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.MANAGETICKETSCREENSHOWED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.ADDPAYMENTINFOSCREENSHOWED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.MYTICKETBARCODESCREENSHOWED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.TICKETDETAILSSCREENSHOWED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.TRANSFERINITIATED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.TRANSFERACCEPTED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.TRANSFERCANCELLED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.RESALEINITIATED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.RESALECANCELLED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.RESALEEDITED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.ACTION_ADD_TO_WALLET_INITIATE");

        if (localBroadcastReceiver != null)
        {
            if (localBroadcastManager != null)
            {
                DLog.v("TM_Presence|Analytics","Register Analytics receiver");
                localBroadcastManager.registerReceiver(localBroadcastReceiver, filter);
            }
        }




    }

    @Override
    public String getAnalyticsMinorString() {
        // Reads teamName straight from the shared parameters and returns an empty string when it
        // is null or empty. Like onCreate, this needs instance to be set.
        if(!TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.teamName))
        {
            return YCTMPresenceLoginAPIInitializer.instance.params.teamName;
        }
        else
        {
            return "";
        }

    }

    @Override
    public String getAnalyticsMajorString () {
        // Fixed major string for this screen, paired with the team name returned above.
        return "TM_PRESENCE";
    }

}
