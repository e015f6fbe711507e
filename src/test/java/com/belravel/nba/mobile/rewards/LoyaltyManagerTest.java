/*
 * Robolectric tests of the loyalty and rewards clients against local servers. Before each test, an
 * AccountServer over the media feed resources becomes the app's base URL; afterwards the listener
 * is cleared and the server stopped. Answers arrive through listeners, so each test passes them to
 * a blocking queue and polls it with a timeout; poll returns null on timeout, so a missing answer
 * fails at the next use. The last test sends all HTTP through a local proxy that answers 502, and
 * restores the default ProxySelector afterwards.
 */
package com.belravel.nba.mobile.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.stubs.accountserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reward actions reach the loyalty API and come back as updates; codes are checked there; a failed
 * rewards request keeps the linked rewards user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyManagerTest
{
    private AccountServer server;

    @Before
    public void setUp() throws Exception
    {
        // Serves from the media feeds folder in the test resources.
        server = new AccountServer(new File(getClass().getResource("/media/feeds").toURI()), 0);
        BaseConfig.OVERRIDE_BASE_URL = true;
        // Points the app's base URL at this server for the test.
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown()
    {
        // Clears the static listener so a later test's updates don't land in this test's queue.
        LoyaltyManager.setActionListener(null);
        server.stop();
    }

    @Test
    public void reportedActionsEarnTheirPoints() throws Exception
    {
        // PLAY_VIDEO is worth 25 points on the server; TWEET gets no points set.
        server.setActionPoints("PLAY_VIDEO", 25);
        // Capacity 2 matches the two reported actions; add throws IllegalStateException if a third
        // update arrives.
        final BlockingQueue<Updates> updates = new ArrayBlockingQueue<Updates>(2);
        LoyaltyManager.setActionListener(new LoyaltyManager.ActionListener() {
            public void onUpdates(Updates u) { updates.add(u); }
        });
        LoyaltyManager.setGameday(true);
        LoyaltyManager.reportAction(RuntimeEnvironment.getApplication(), new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.PLAY_VIDEO, "Highlights", "v1"));
        // Waits up to 10 s; null on timeout.
        Updates earned = updates.poll(10, TimeUnit.SECONDS);
        assertEquals(25, earned.totalPointsAwarded());
        assertEquals("PLAY_VIDEO", earned.getLatestAchievementName());
        // The first awarded update carries sequence number 1.
        assertEquals(1, earned.latestUpdateSequenceNumber());

        LoyaltyManager.reportAction(RuntimeEnvironment.getApplication(), new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.TWEET));
        Updates none = updates.poll(10, TimeUnit.SECONDS);
        // An action worth nothing still yields an Updates: zero points, an empty achievement name
        // and sequence -1.
        assertEquals(0, none.totalPointsAwarded());
        assertEquals("", none.getLatestAchievementName());
        assertEquals(-1, none.latestUpdateSequenceNumber());
        // The server records both actions, the first as type:id.
        assertEquals(2, server.actions().size());
        assertEquals("PLAY_VIDEO:v1", server.actions().get(0));
    }

    @Test
    public void codesAreCheckedByTheApi() throws Exception
    {
        // Registers GAME42 with uuid-1, which the success node must carry as its UUID child.
        server.addLoyaltyCode("GAME42", "uuid-1", "spring", "fans");
        final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(2);
        LoyaltyManager.ValidateLoyaltyCodeListener listener = new LoyaltyManager.ValidateLoyaltyCodeListener() {
            public void success(Node entry) { answers.add(new Object[] {true, entry}); }
            public void failure(Node entry) { answers.add(new Object[] {false, entry}); }
        };
        LoyaltyManager.validateLoyaltyCode(RuntimeEnvironment.getApplication(), "GAME42", listener);
        Object[] ok = answers.poll(10, TimeUnit.SECONDS);
        assertTrue((Boolean) ok[0]);
        assertEquals("uuid-1", ((Node) ok[1]).getTextForChild("UUID"));

        LoyaltyManager.validateLoyaltyCode(RuntimeEnvironment.getApplication(), "NOPE", listener);
        Object[] refused = answers.poll(10, TimeUnit.SECONDS);
        assertFalse((Boolean) refused[0]);
        // A refused code fails with the server's UserMessage titled Invalid Code.
        assertEquals("Invalid Code", ((Node) refused[1]).getChildWithName("UserMessage").getTextForChild("Title"));

        // with the API out of reach, the code entry still gets a message to show
        server.stop();
        LoyaltyManager.validateLoyaltyCode(RuntimeEnvironment.getApplication(), "GAME42", listener);
        // A longer wait, as the request to the stopped server must fail before the listener is
        // called.
        Object[] unreachable = answers.poll(15, TimeUnit.SECONDS);
        assertFalse((Boolean) unreachable[0]);
        // The failure then carries a UserMessage titled Code Not Accepted, distinct from the
        // server's Invalid Code.
        assertEquals("Code Not Accepted", ((Node) unreachable[1]).getChildWithName("UserMessage").getTextForChild("Title"));
    }

    /**
     * A rewards request that fails on the way (the proxy can't reach the rewards server) leaves the
     * linked rewards user linked, also for the next start.
     */
    @Test
    public void failedRewardRequestKeepsTheLinkedUser() throws Exception
    {
        // Loopback-only socket on a free port (0) with a backlog of 50, serving as the HTTP proxy.
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Answers every connection 502 until proxy.close() in finally makes accept throw; the
        // outer catch swallows that IOException, ending the thread.
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = proxy.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                        // Reads request headers up to the blank line; any body is left unread
                        // before the socket is closed.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                        // An empty 502 response; try-with-resources closes the socket after each
                        // answer.
                        s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    }
                }
            } catch (IOException closed) {
            }
        }).start();
        // Saved so finally can put the default selector back for later tests.
        ProxySelector was = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            // Every URI, whatever its host, is routed through the local proxy.
            public List<Proxy> select(URI uri) { return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress())); }
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        try {
            Row27Manager.init(RuntimeEnvironment.getApplication());
            Row27Manager.VENDOR_ID = "vendor";
            Row27Manager.SITE_ID = "site";
            Row27Manager.SECRET_KEY = "secret";
            // Links the user whose id must survive the failed request.
            Row27Manager.setUserId("fan@example.org");
            final BlockingQueue<Integer> responses = new ArrayBlockingQueue<Integer>(1);
            Row27Manager.requestReward(Row27Manager.RewardedAction.OPEN_APP, responses::add);
            // The 502 reaches the listener as LISTENER_RESPONSE_UNKNOWN_PROBLEM; a timed-out poll
            // would throw a NullPointerException on unboxing instead.
            assertEquals(Row27Manager.LISTENER_RESPONSE_UNKNOWN_PROBLEM, (int) responses.poll(15, TimeUnit.SECONDS));
            // A second init, as on the next start, must still read back the linked user id.
            Row27Manager.init(RuntimeEnvironment.getApplication());
            assertEquals("fan@example.org", Row27Manager.getUserId());
        } finally {
            // The selector is restored before the proxy socket is closed.
            ProxySelector.setDefault(was);
            proxy.close();
        }
    }
}
