/*
 * Shares one account server across the class; it serves copied feeds and a launcher home whose
 * card opens settings, and it holds one app user and two third-party accounts. Each test starts
 * signed out. Login screens are driven by hand: runLogin takes the login intent the host started,
 * fills it in, waits for it to finish and hands its result back to the host, as the platform
 * would.
 */
package com.belravel.nba.mobile.accounts;

import static com.belravel.nba.mobile.media.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.register.YCRegisterAccountActivity;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.accountserver.AccountServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Third-party accounts: a feature behind a third-party sign-in (its SSO_WEB link) whose account has
 * no app account behind it goes on to registration and links the account; the linked accounts
 * screen (MANAGE on the settings that the launcher's SETTINGS card opens) links a Ticketmaster
 * account, and refuses a wrong password.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LinkedAccountsTest
{
    private static AccountServer server;
    private Application app;

    @BeforeClass
    public static void serve() throws Exception
    {
        // The feeds are copied into a working directory that both the account server and the
        // launcher home serve from.
        File dir = HomeCards.copyOf("/media/feeds");
        server = new AccountServer(dir, 0);
        server.addUser("fan@example.org", "secret1");
        // Each third-party account has its own user name and password, which runLogin later types
        // into the login screen.
        server.addThirdPartyAccount("ONESPORT", "sporty", "os-pw", null);
        server.addThirdPartyAccount("TICKETMASTER", "tmfan", "tm-pw", null);
        HomeCards.serve(dir, server.baseUrl(), "yc://feature/SETTINGS");
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
        HomeCards.restore();
    }

    @Before
    public void setUp()
    {
        // Every test starts signed out, so linkedAccountsScreenLinksTicketmaster signs in by
        // itself.
        MediaTestSupport.startSignedOut();
        app = RuntimeEnvironment.getApplication();
    }

    private static void logIn(Activity login, String user, String password)
    {
        // Runs pending main-thread work so the login views are ready before typing into them.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.input_email)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Runs the login screen that host started, and hands its result back to host. */
    private static YCLoginActivity runLogin(Activity host, String user, String password) throws Exception
    {
        // The login screen must be the next activity the host started; any other activity fails
        // the test here.
        Intent loginIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(YCLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        final YCLoginActivity login = Robolectric.buildActivity(YCLoginActivity.class, loginIntent).setup().get();
        // Gives the login screen a calling activity, as it would have if started for a result.
        shadowOf(login).setCallingActivity(host.getComponentName()); // host started it for its result
        logIn(login, user, password);
        // The login finishes only once it has an answer, and only then are its result code and
        // intent final.
        await(() -> login.isFinishing());
        // Delivers the login's result to the host against the same intent, as if the host had
        // started it for a result.
        shadowOf(host).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return login;
    }

    @Test
    public void thirdPartySignInWithoutAccountRegistersAndLinks() throws Exception
    {
        String feature = "yc://feature/SSO_WEB?featureID=STH_EXCLUSIVES&title=Exclusives&url=http%3A%2F%2F127.0.0.1%3A9%2Fexclusives";
        // DO_NOT_LAUNCH returns the intent instead of starting it, so the test can build the
        // landing activity itself.
        Intent landingIntent = YCUrlResolver.get().intentForUrl(feature, app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(SSOLandingActivity.class.getName(), landingIntent.getComponent().getClassName());
        Activity landing = Robolectric.buildActivity(SSOLandingActivity.class, landingIntent).setup().get();

        // the OneSport account has no app account: the login hands the user on to registration
        runLogin(landing, "sporty", "os-pw");
        // The third-party sign-in has no app account behind it, so the landing screen goes on to
        // registration.
        Intent registerIntent = shadowOf(landing).getNextStartedActivity();
        assertEquals(YCRegisterAccountActivity.class.getName(), registerIntent.getComponent().getClassName());
        final YCRegisterAccountActivity register = Robolectric.buildActivity(YCRegisterAccountActivity.class, registerIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) register.findViewById(R.id.register_input_email)).setText("sporty@example.org");
        ((EditText) register.findViewById(R.id.register_input_password)).setText("pw2");
        // Registering with a new email and password must link the third-party account to that new
        // user on the server.
        register.findViewById(R.id.next_button).performClick();
        await(() -> register.isFinishing());
        assertTrue(server.isLinked("sporty@example.org", "ONESPORT"));

        // The result is handed back with no data; the landing screen then treats the feature as
        // authenticated, opens the web screen and finishes.
        shadowOf(landing).receiveResult(registerIntent, shadowOf(register).getResultCode(), null);
        assertTrue(BelravelAccountManager.isFeatureAuthenticated("STH_EXCLUSIVES"));
        Intent opened = shadowOf(landing).getNextStartedActivity();
        assertEquals(SSOWebActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void linkedAccountsScreenLinksTicketmaster() throws Exception
    {
        // The listener ignores the outcome; the test polls isSignedIn instead.
        BelravelAccountManager.AccountRequestListener signedIn = new BelravelAccountManager.AccountRequestListener() {
            public void onSuccess(com.belravel.nba.mobile.accounts.api.AccountRequestType type, Object data) {}
            public void onFailure(com.belravel.nba.mobile.accounts.api.AccountRequestType type, int status, com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse error) {}
        };
        com.belravel.nba.mobile.accounts.data.RegistrationData creds = new com.belravel.nba.mobile.accounts.data.RegistrationData();
        creds.setEmail("fan@example.org");
        creds.setPassword("secret1");
        BelravelAccountManager.authenticateUser(com.belravel.nba.mobile.accounts.api.AuthenticationType.BELRAVEL, signedIn, creds);
        await(() -> BelravelAccountManager.isSignedIn());

        // Settings are opened through the launcher card that carries the SETTINGS link.
        Activity settings = MediaTestSupport.openFromLauncher(ApplicationSettingsActivity.class, "yc://feature/SETTINGS");
        MediaTestSupport.assertShown(settings.getWindow().getDecorView(), "MANAGE").performClick();
        Intent linkIntent = shadowOf(settings).getNextStartedActivity();
        final LinkAccountActivity accounts = Robolectric.buildActivity(LinkAccountActivity.class, linkIntent).setup().get();
        final View row = accounts.findViewById(R.id.account_button);
        MediaTestSupport.assertShown(row, "TICKETMASTER");
        HomeCards.draw(accounts, "linked-accounts");
        // Before linking, the row's linked icon is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.linked_icon).getVisibility());

        // a wrong password links nothing
        row.performClick();
        // A wrong password must bring up the "Problem Linking Account" alert and leave the account
        // unlinked.
        runLogin(accounts, "tmfan", "wrong");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Problem Linking Account".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertFalse(BelravelAccountManager.isAccountLinked(com.belravel.nba.mobile.accounts.api.AuthenticationType.TICKETMASTER));

        // A second click starts a new login, which runLogin picks up as the next started activity.
        row.performClick();
        runLogin(accounts, "tmfan", "tm-pw");
        // The icon turns visible only after linking completes, which the server then records
        // against the app user.
        await(() -> row.findViewById(R.id.linked_icon).getVisibility() == View.VISIBLE);
        MediaTestSupport.assertShown(row.findViewById(R.id.linked_icon));
        assertTrue(server.isLinked("fan@example.org", "TICKETMASTER"));
        assertTrue(BelravelAccountManager.isAccountLinked(com.belravel.nba.mobile.accounts.api.AuthenticationType.TICKETMASTER));
    }
}
