/*
 * Robolectric test of TmxTransferDetailsPresenter against a local TicketingServer holding one
 * account and one transfer between two other addresses. It first asks for details while signed out
 * and expects error 401. It then signs in through TMLoginApi as that account and expects an empty
 * result for the transfer's order id. tearDown logs out so that the sign-in does not carry into
 * other tests.
 */
package com.dranotix.presencesdk.transfer;

import android.app.Application;

import com.belravel.stubs.ticketing.TicketingServer;
import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private TicketingServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new TicketingServer(0);
        server.addAccount("other@example.org", "pw", "M-3", "Oli", "Other");
        server.addTransfer("T1", "EV1", "cop-order-9", "sender@example.org", "fan@example.org");
        ConfigManager.setServiceUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        TMLoginApi.getInstance(app).logOut();
        server.stop();
    }

    /**
     * Blocks until the login callback runs and fails the test if the sign-in was refused. The
     * account added in setUp uses the password pw.
     */
    private void signIn(String email) throws Exception {
        final AtomicReference<Boolean> done = new AtomicReference<>();
        TMLoginApi.getInstance(app).login(TMLoginApi.BackendName.HOST, email, "pw", null, new TMLoginApi.LoginCallback() {
            @Override public void onLoginResult(boolean success) { done.set(success); }
        });
        Wait.until(() -> done.get() != null);
        assertTrue(done.get());
    }

    @Test
    public void transferDetailsNeedASignInAndMatchTheOrders() throws Exception {
        final TmxTransferDetailsPresenter details = new TmxTransferDetailsPresenter(app);
        details.getTransferDetails("EV1", false, null);
        // mErrorCode stays 0 until a request fails, so 0 means no answer yet.
        Wait.until(() -> details.mErrorCode != 0);
        assertEquals(401, details.mErrorCode);

        signIn("other@example.org");
        details.getTransferDetails(null, true, Collections.singletonList("cop-order-9"));
        Wait.until(() -> details.mTransferDetails != null);
        assertTrue(details.mTransferDetails.isEmpty());
    }
}
