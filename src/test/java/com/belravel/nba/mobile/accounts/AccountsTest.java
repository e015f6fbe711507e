/*
 * Signs in through BelravelAccountManager against a local account server, first with a wrong
 * password and then the right one, and checks the error returned and which features count as
 * authenticated. It also checks AccountUtils' session-expiry helpers, using values relative to the
 * current clock.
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
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.register.YCRegisterAccountActivity;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.accountserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * Registration, password recovery and the session kept by the account manager, against the account
 * API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest
{
    private AccountServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        // A new server for each test, stopped in tearDown.
        server = MediaTestSupport.serveAccounts();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown()
    {
        MediaTestSupport.stop(server);
    }

    @Test
    public void signInKeepsTheTicketOfTheAccount() throws Exception
    {
        // One holder for either outcome: "ok" on success, or the error response on failure; null
        // means the asynchronous call has not answered yet, which is what await polls for.
        final java.util.concurrent.atomic.AtomicReference<Object> outcome = new java.util.concurrent.atomic.AtomicReference<Object>();
        BelravelAccountManager.AccountRequestListener listener = new BelravelAccountManager.AccountRequestListener() {
            public void onSuccess(com.belravel.nba.mobile.accounts.api.AccountRequestType type, Object data) { outcome.set("ok"); }
            public void onFailure(com.belravel.nba.mobile.accounts.api.AccountRequestType type, int status, com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse error) { outcome.set(error); }
        };
        com.belravel.nba.mobile.accounts.data.RegistrationData creds = new com.belravel.nba.mobile.accounts.data.RegistrationData();
        creds.setEmail("fan@example.org");
        creds.setPassword("wrong");
        // A wrong password must come back as INVALID_CREDS titled "Login Failed" and leave STH_HUB
        // unauthenticated.
        BelravelAccountManager.authenticateUser(com.belravel.nba.mobile.accounts.api.AuthenticationType.BELRAVEL, listener, creds);
        await(new Callable<Boolean>() { public Boolean call() { return outcome.get() != null; } });
        com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse refused = (com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse) outcome.get();
        assertEquals(com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse.APIErrorCode.INVALID_CREDS, refused.errorCode);
        assertEquals("Login Failed", refused.errorTitle);
        assertFalse(BelravelAccountManager.isFeatureAuthenticated("STH_HUB"));

        // Cleared so the second await waits for the new answer rather than seeing the earlier
        // error.
        outcome.set(null);
        creds.setPassword("secret1");
        BelravelAccountManager.authenticateUser(com.belravel.nba.mobile.accounts.api.AuthenticationType.BELRAVEL, listener, creds);
        await(new Callable<Boolean>() { public Boolean call() { return outcome.get() != null; } });
        assertEquals("ok", outcome.get());
        // A successful sign-in caches an access ticket and authenticates STH_HUB.
        assertNotNull(BelravelAccountManager.getCachedAccessTicket());
        assertTrue(BelravelAccountManager.isFeatureAuthenticated("STH_HUB"));
        // a feature behind a third-party workflow also needs that account linked
        assertFalse(BelravelAccountManager.isFeatureAuthenticated("STH_EXCLUSIVES"));
    }

    @Test
    public void sessionExpiry()
    {
        // Expiry values are millisecond timestamps: one minute ahead is valid, while one minute
        // past, a non-numeric value and an empty token are all invalid.
        long now = System.currentTimeMillis();
        assertTrue(AccountUtils.isSessionValid("t", String.valueOf(now + 60000)));
        assertFalse(AccountUtils.isSessionValid("t", String.valueOf(now - 60000)));
        assertFalse(AccountUtils.isSessionValid("t", "soon"));
        assertFalse(AccountUtils.isSessionValid("", String.valueOf(now + 60000)));
        // A relative 3600000 ms becomes a timestamp about one hour after now; the upper bound of
        // 3700000 leaves 100 seconds for the test to run, and a non-numeric input gives "".
        long abs = Long.parseLong(AccountUtils.absoluteExpiration("3600000", true));
        assertTrue(abs >= now + 3600000 && abs < now + 3700000);
        assertEquals("", AccountUtils.absoluteExpiration("x", true));
    }
}
