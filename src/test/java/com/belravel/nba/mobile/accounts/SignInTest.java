/*
 * Drives the account screens under Robolectric against a local account server: sign-in reached
 * through a feature's landing page, login errors, recreation of the login screen, password
 * recovery by PIN, and the registration steps. Tests type into the forms and click buttons, then
 * use await until the activity finishes or a dialog with the expected title appears. They check
 * the outcome on the server or in the account manager's cached access ticket.
 */
package com.belravel.nba.mobile.accounts;

import static com.belravel.nba.mobile.media.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.register.EmailFragment;
import com.belravel.nba.mobile.accounts.register.YCRegisterAccountActivity;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.accountserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * The account screens: sign-in through the landing screen of a feature behind a sign-in, registration
 * and password recovery, against the account API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    private AccountServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        server = MediaTestSupport.serveAccounts();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown()
    {
        MediaTestSupport.stop(server);
    }

    private YCLoginActivity openLogin()
    {
        // The landing intent for STH_HUB must lead the landing activity to start the login
        // activity next, and the login screen is built from that started intent.
        Intent landing = BelravelAccountManager.initLandingPage(app, "STH_HUB", new YCUrl("yc://feature/STH_HUB"), false);
        Activity landingActivity = Robolectric.buildActivity(SSOLandingActivity.class, landing).setup().get();
        Intent login = shadowOf(landingActivity).getNextStartedActivity();
        assertEquals(YCLoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(YCLoginActivity.class, login).setup().get();
    }

    private static void logIn(Activity login, String email, String password)
    {
        // Idling first lets pending main-thread work run, so the form's fields can be found before
        // they are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void featureBehindSignInOpensAfterLogin() throws Exception
    {
        // STH_HUB is a feature behind sign-in, and it starts out unauthenticated.
        assertTrue(BelravelAccountManager.isSSOFeature("STH_HUB"));
        assertFalse(BelravelAccountManager.isFeatureAuthenticated("STH_HUB"));

        final YCLoginActivity login = openLogin();
        logIn(login, "fan@example.org", "secret1");
        // The login activity finishing marks a completed sign-in; the result code and the cached
        // ticket are checked after it.
        await(new Callable<Boolean>() { public Boolean call() { return login.isFinishing(); } });

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(BelravelAccountManager.getCachedAccessTicket());
        assertTrue(BelravelAccountManager.isFeatureAuthenticated("STH_HUB"));
    }

    @Test
    public void wrongPasswordOrEmptyFieldKeepsLoginOpen() throws Exception
    {
        final YCLoginActivity login = openLogin();
        // An empty password brings the Missing Information dialog without any wait, so it is
        // checked straight after the click.
        logIn(login, "fan@example.org", "");
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Missing Information", shadowOf(missing).getTitle().toString());

        logIn(login, "fan@example.org", "wrong");
        // A wrong password needs the server's answer, so the test waits until the latest dialog is
        // titled Login Failed.
        await(new Callable<Boolean>() {
            public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Login Failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())); }
        });
        assertFalse(login.isFinishing());
        // A failed login leaves no access ticket cached.
        assertNull(BelravelAccountManager.getCachedAccessTicket());
    }

    @Test
    public void recreatedLoginShowsOneForm() throws Exception
    {
        // the screen is built anew, as after a rotation: it keeps one login form
        ActivityController<YCLoginActivity> controller = Robolectric.buildActivity(YCLoginActivity.class, openLogin().getIntent()).setup();
        // Idling before and after recreate lets both the old screen and the new one add their
        // form; a single child in content_frame shows it was not added twice.
        shadowOf(Looper.getMainLooper()).idle();
        final YCLoginActivity login = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) login.findViewById(R.id.content_frame)).getChildCount());
    }

    @Test
    public void passwordRecoveryWithEmailedPin() throws Exception
    {
        final YCForgotPasswordActivity recovery = Robolectric.buildActivity(YCForgotPasswordActivity.class).setup().get();
        ((EditText) recovery.findViewById(R.id.input_email)).setText("fan@example.org");
        ((EditText) recovery.findViewById(R.id.input_password)).setText("secret2");
        // Sending the PIN goes to the server; the PIN field appears only after that request has
        // returned.
        recovery.findViewById(R.id.send_pin_button).performClick();
        await(new Callable<Boolean>() { public Boolean call() { return recovery.findViewById(R.id.input_pin) != null; } });
        // The server keeps the PIN it sent, so the test can read it back as the emailed one.
        String pin = server.pinFor("fan@example.org");
        assertNotNull(pin);

        ((EditText) recovery.findViewById(R.id.input_pin)).setText("000000".equals(pin) ? "111111" : "000000");
        recovery.findViewById(R.id.request_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Invalid PIN".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())); }
        });
        // The rejected PIN left the password at secret1.
        assertTrue(server.passwordIs("fan@example.org", "secret1"));

        ((EditText) recovery.findViewById(R.id.input_pin)).setText(pin);
        recovery.findViewById(R.id.request_button).performClick();
        await(new Callable<Boolean>() { public Boolean call() { return recovery.isFinishing(); } });
        // The right PIN sets the new password typed earlier and closes the recovery screen.
        assertTrue(server.passwordIs("fan@example.org", "secret2"));
    }

    @Test
    public void registrationCreatesTheAccount() throws Exception
    {
        final YCRegisterAccountActivity register = Robolectric.buildActivity(YCRegisterAccountActivity.class).setup().get();
        // Idling lets the email step's form be put in place before its fields are found.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) register.findViewById(R.id.register_input_email)).setText("new@example.org");
        ((EditText) register.findViewById(R.id.register_input_fName)).setText("Ada");
        ((EditText) register.findViewById(R.id.register_input_LName)).setText("Fan");
        ((EditText) register.findViewById(R.id.register_input_password)).setText("pw");
        register.findViewById(R.id.next_button).performClick();
        await(new Callable<Boolean>() { public Boolean call() { return register.isFinishing(); } });
        // The account exists on the server with the given password and a ticket is cached, so
        // registering also signs the user in.
        assertTrue(server.passwordIs("new@example.org", "pw"));
        assertNotNull(BelravelAccountManager.getCachedAccessTicket());
    }

    /** The email step made by the factory without a step config still shows its form. */
    @Test
    public void emailStepWithoutConfigShowsItsForm() throws Exception
    {
        YCRegisterAccountActivity register = Robolectric.buildActivity(YCRegisterAccountActivity.class).setup().get();
        // Replaces the step the activity set up with a bare EmailFragment from newInstance, under
        // the same Email tag the next test looks up.
        register.getFragmentManager().beginTransaction().replace(R.id.content_frame, EmailFragment.newInstance(), "Email").commit();
        shadowOf(Looper.getMainLooper()).idle();
        MediaTestSupport.assertShown(register.findViewById(R.id.register_input_email));
    }

    /** The email step's tooltip shows its text on the form and hides again. */
    @Test
    public void registrationTooltipShowsAndHides() throws Exception
    {
        YCRegisterAccountActivity register = Robolectric.buildActivity(YCRegisterAccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EmailFragment email = (EmailFragment) register.getFragmentManager().findFragmentByTag("Email");
        View form = register.findViewById(R.id.content_frame);
        // The tooltip text is looked for anywhere within the form's frame.
        email.showTooltip("Your tickets go to this address");
        MediaTestSupport.assertShown(form, "Your tickets go to this address");
        assertTrue(email.isTooltipShowing());

        email.hideTooltip();
        // Idling lets any hide work posted to the main thread run before the tooltip's visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(register.findViewById(R.id.register_tooltip_text).isShown());
        assertFalse(email.isTooltipShowing());
    }
}
