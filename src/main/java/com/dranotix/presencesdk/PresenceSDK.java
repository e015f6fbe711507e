/*
 * Per-application singleton that stores the consumer key and team name from setConfig. Its start
 * loads that key's remote configuration, then puts either the event list or the sign-in view into
 * the host's container. Login state counts as signed in to either back end through TMLoginApi.
 * logOut clears both that state and ExperienceSDK, then tells the listener saved by start; start
 * passes whatever key setConfig last stored.
 */
package com.dranotix.presencesdk;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.dranotix.presencesdk.eventlist.TmxEventListView;
import com.dranotix.presencesdk.login.PresenceLoginListener;
import com.dranotix.presencesdk.login.PresenceSdkConfigListener;
import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TmxLoginView;
import com.dranotix.presencesdk.util.PresenceSdkBrandingColor;
import com.zenritor.android.ExperienceSDK;

/**
 * The presence SDK's entry: configured with a consumer key, it shows the sign-in screen or, once
 * signed in, the fan's tickets in the host's fragment container.
 */
public class PresenceSDK {
    private static PresenceSDK instance;
    private final Context context;
    private String consumerKey;
    private String teamName;
    private PresenceLoginListener loginListener;

    private PresenceSDK(Context context) {
        // Only the application context is kept, so holding the singleton does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized PresenceSDK getPresenceSDK(Context context) {
        // one per application (a new application, as under test, starts afresh)
        if (instance == null || instance.context != context.getApplicationContext()) {
            // A context from another application object replaces the instance, dropping the stored
            // key, team name and listener.
            instance = new PresenceSDK(context);
        }
        return instance;
    }

    public void setConfig(String consumerKey, String teamName, boolean useNewAccountManager) {
        this.consumerKey = consumerKey;
        this.teamName = teamName;
    }

    public String getTeamName() {
        return teamName;
    }

    public PresenceLoginListener getLoginListener() {
        return loginListener;
    }

    public void setBrandingColor(int color) {
        PresenceSdkBrandingColor.setBrandingColor(context, color);
    }

    public void setExperienceConfiguration(ExperienceConfiguration configuration) {
        ExperienceSDK.initialize(configuration.getExpappConfig(), configuration.getSsoSigningKey());
    }

    public boolean isLoggedIn() {
        TMLoginApi api = TMLoginApi.getInstance(context);
        // True when either the HOST or the ARCHTICS back end reports a session.
        return api.isLoggedIn(TMLoginApi.BackendName.HOST) || api.isLoggedIn(TMLoginApi.BackendName.ARCHTICS);
    }

    public void logOut() {
        TMLoginApi.getInstance(context).logOut();
        ExperienceSDK.logout();
        // The listener is the one from the last start call; before any start it is null and no
        // callback is made.
        if (loginListener != null) {
            loginListener.onLogoutAllSuccessful();
        }
    }

    /**
     * Loads the consumer key's configuration, then shows the tickets or the sign-in screen in the
     * container; a listener that is also a {@link PresenceSdkConfigListener} hears of the config.
     */
    public void start(final FragmentActivity activity, final int containerId, final PresenceLoginListener listener) {
        loginListener = listener;
        ConfigManager.loadConfig(activity, consumerKey, new PresenceSdkConfigListener() {
            @Override
            public void onPresenceSdkConfigSuccessful() {
                // The caller's listener hears of the config result before the fragment is swapped,
                // and even when the swap is skipped.
                if (listener instanceof PresenceSdkConfigListener) {
                    ((PresenceSdkConfigListener) listener).onPresenceSdkConfigSuccessful();
                }
                // Committing after the state is saved throws, and a finishing activity has no use
                // for the view, so in both cases nothing is shown.
                if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
                    return;
                }
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(containerId, isLoggedIn() ? new TmxEventListView() : TmxLoginView.newInstance(containerId))
                        .commit();
            }

            @Override
            public void onPresenceSdkConfigFailed(String error) {
                if (listener instanceof PresenceSdkConfigListener) {
                    ((PresenceSdkConfigListener) listener).onPresenceSdkConfigFailed(error);
                }
            }
        });
    }
}
