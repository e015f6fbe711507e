package com.belravel.integrations.ticketmaster;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTicketScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTransferInitiatedScreenShown;
import com.belravel.stubs.ticketing.TicketingServer;
import com.facebook.internal.FacebookInitProvider;
import com.dranotix.pres.sdk.v1.R;
import com.dranotix.presencesdk.PresenceSDK;
import com.dranotix.presencesdk.eventlist.TmxEventListView;
import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TmxLoginView;
import com.dranotix.presencesdk.util.PresenceSdkBrandingColor;
import com.dranotix.testing.AnalyticsBus;
import com.dranotix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TicketMasterPresenceTest {
    private static final String LINK = "yc://feature/TM_PRESENCE?hostKey=HK1&teamDisplayName=Knicks"
            + "&expSubDomain=knicks&expAppID=app-1&expAppName=Knicks&expAppSource=nba&newAccountManager=true";
    private TicketingServer server;
    private Application app;
    private AnalyticsBus bus;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric starts a declared content provider only when asked: the Facebook SDK's initialiser
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        server = new TicketingServer(0);
        server.addAccount("fan@example.org", "secret", "M-77", "Ann", "Fan");
        server.addConfig("HK1", "{\"hostConsumerKey\":\"HK1\",\"uwdKey\":\"uwd-1\"}");
        ConfigManager.setServiceUrl(server.baseUrl());
        bus = new AnalyticsBus(AnalyticsEventTMPresenceTicketScreenShown.class, AnalyticsEventTMPresenceTransferInitiatedScreenShown.class);
    }

    @After
    public void tearDown() {
        bus.stop();
        server.stop();
    }

    private TicketMasterPresLauncherActivity open(String link) {
        Intent intent = new TicketMasterPresUrlResolver(Color.YELLOW).resolve(new YCUrl(link), app);
        return Robolectric.buildActivity(TicketMasterPresLauncherActivity.class, intent).setup().get();
    }

    private static View child(Fragment signIn, int index) {
        return ((ViewGroup) signIn.getView()).getChildAt(index);
    }

    private Fragment shown(TicketMasterPresLauncherActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ticketmaster_fragment_container);
    }

    @Test
    public void signInShowsMyTicketsAndRelaysTheSdkAnalytics() throws Exception {
        final TicketMasterPresLauncherActivity activity = open(LINK);
        assertEquals(Color.YELLOW, PresenceSdkBrandingColor.getBrandingColor(app));
        Wait.until(() -> shown(activity) instanceof TmxLoginView);
        TmxLoginView login = (TmxLoginView) shown(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.signOutButtonPresence).getVisibility());

        ((EditText) child(login, 0)).setText("fan@example.org");
        ((EditText) child(login, 1)).setText("secret");
        child(login, 2).performClick();
        // the member's account details are fetched and kept
        Wait.until(() -> shown(activity) instanceof TmxEventListView && new File(app.getFilesDir(), "host_member_info.ser").exists());
        assertTrue(PresenceSDK.getPresenceSDK(app).isLoggedIn());
        assertEquals(app.getString(com.dranotix.presencesdk.R.string.presence_sdk_my_tickets, "fan@example.org"),
                ((TextView) shown(activity).getView()).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signOutButtonPresence).getVisibility());
        Wait.until(() -> bus.last() != null);
        assertTrue(bus.last() instanceof AnalyticsEventTMPresenceTicketScreenShown);

        Intent transfer = new Intent("com.dranotix.presencesdk.eventanalytic.action.TRANSFERINITIATED")
                .putExtra("event_id", "EV1").putExtra("initiate_transfer_ticket_count", 2)
                .putExtra("initiate_transfer_ticket_facevalue", 45.5f);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(transfer);
        Wait.until(() -> bus.last() instanceof AnalyticsEventTMPresenceTransferInitiatedScreenShown);
        AnalyticsEventTMPresenceTransferInitiatedScreenShown relayed =
                (AnalyticsEventTMPresenceTransferInitiatedScreenShown) bus.last();
        assertEquals("EV1", relayed.eventId);
        assertEquals("2", relayed.ticketCount);
        assertEquals("45.5", relayed.ticketFaceValue);

        // signing out starts the SDK again at its sign-in screen
        activity.findViewById(R.id.signOutButtonPresence).performClick();
        assertFalse(PresenceSDK.getPresenceSDK(app).isLoggedIn());
        Wait.until(() -> shown(activity) instanceof TmxLoginView);
    }

    @Test
    public void aWrongPasswordKeepsTheSignInScreen() throws Exception {
        final TicketMasterPresLauncherActivity activity = open(LINK);
        Wait.until(() -> shown(activity) instanceof TmxLoginView);
        TmxLoginView login = (TmxLoginView) shown(activity);
        ((EditText) child(login, 0)).setText("fan@example.org");
        ((EditText) child(login, 1)).setText("wrong");
        child(login, 2).performClick();
        final TextView error = (TextView) child(login, 3);
        Wait.until(() -> error.getText().length() > 0);
        assertEquals(app.getString(com.dranotix.presencesdk.R.string.presence_sdk_sign_in_failed), error.getText().toString());
        assertFalse(PresenceSDK.getPresenceSDK(app).isLoggedIn());
        assertTrue(shown(activity) instanceof TmxLoginView);
    }

    private void signIn() throws Exception {
        final AtomicReference<Boolean> done = new AtomicReference<>();
        TMLoginApi.getInstance(app).login(TMLoginApi.BackendName.HOST, "fan@example.org", "secret", null,
                new TMLoginApi.LoginCallback() {
                    @Override public void onLoginResult(boolean success) { done.set(success); }
                });
        Wait.until(() -> done.get() != null);
    }

    @Test
    public void anUpgradeSignsOutOnlyOnce() throws Exception {
        signIn();
        PsdkLogOutUtil.logOutPSDKForUpgrade(app);
        assertFalse(PresenceSDK.getPresenceSDK(app).isLoggedIn());
        signIn();
        PsdkLogOutUtil.logOutPSDKForUpgrade(app);
        assertTrue(PresenceSDK.getPresenceSDK(app).isLoggedIn());
    }

    @Test
    public void withoutAHostKeyTheSdkIsNotStarted() throws Exception {
        TicketMasterPresLauncherActivity activity = open("yc://feature/TM_PRESENCE?teamDisplayName=Knicks&hostKey=");
        Thread.sleep(300);
        Wait.until(() -> true);
        assertNull(shown(activity));
        assertEquals("Knicks", activity.getAnalyticsMinorString());
    }
}
