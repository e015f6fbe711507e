/*
 * Runs the loyalty code screen against a local AccountServer that knows one code, GAME42. Each
 * test starts a new server and points BaseConfig at it. A test types a code, presses submit, then
 * uses await to pump the main looper until the result of the network call shows. A valid code
 * finishes the screen with RESULT_OK and the server records the redemption. An unknown code brings
 * up an "Invalid Code" dialog, and its positive button finishes the screen with RESULT_CANCELED.
 */
package com.belravel.nba.mobile.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.accountserver.AccountServer;

import com.facebook.internal.FacebookInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;

/**
 * A reward code is checked by the loyalty API and redeemed; an unknown code is refused with the
 * API's message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCodeEntryTest
{
    /**
     * A new server is created per test and stopped in tearDown.
     */
    private AccountServer server;

    @Before
    public void setUp() throws Exception
    {
        // Robolectric starts a declared content provider only when asked: the Facebook SDK's initialiser
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        server = new AccountServer(new File(getClass().getResource("/media/feeds").toURI()), 0);
        // GAME42 is the only code registered, so "NOPE" in the second test is unknown to the
        // server.
        server.addLoyaltyCode("GAME42", "uuid-1", "spring", "fans");
        // Both the flag and the URL are set, so every base URL lookup goes to the stub server.
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /**
     * Makes up to 500 rounds of idling the main looper and then sleeping 10 ms, which is about 5
     * seconds. This lets work posted back from other threads run. The final assertion fails the
     * test if the condition never became true.
     */
    private static void await(Activity a, java.util.concurrent.Callable<Boolean> done) throws Exception
    {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void validCodeIsRedeemed() throws Exception
    {
        final LoyaltyCodeEntryActivity entry = Robolectric.buildActivity(LoyaltyCodeEntryActivity.class).setup().get();
        EditText value = (EditText) entry.findViewById(R.id.loyalty_code_entry_value);
        // The field is read back as "GAME42", so the typed lowercase text is uppercased to match
        // the stored code.
        value.setText("game42");
        assertEquals("GAME42", value.getText().toString());
        entry.findViewById(R.id.loyalty_code_entry_submit_btn).performClick();
        // Waits for the activity to finish before reading the result code.
        await(entry, new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return entry.isFinishing(); } });
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // The server's record of the redemption can arrive after the screen finishes, so it gets
        // its own wait.
        await(entry, new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return !server.redeemed().isEmpty(); } });
        assertEquals(Collections.singletonList("GAME42"), server.redeemed());
    }

    @Test
    public void unknownCodeIsRefused() throws Exception
    {
        final LoyaltyCodeEntryActivity entry = Robolectric.buildActivity(LoyaltyCodeEntryActivity.class).setup().get();
        ((EditText) entry.findViewById(R.id.loyalty_code_entry_value)).setText("NOPE");
        entry.findViewById(R.id.loyalty_code_entry_submit_btn).performClick();
        await(entry, new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null; } });
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid Code", shadowOf(refused).getTitle().toString());
        // The handler of the dialog's positive button runs only after the click and the looper
        // idle below.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
    }
}
