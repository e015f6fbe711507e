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

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reward actions reach the loyalty API and come back as updates; codes are checked there.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyManagerTest
{
    private AccountServer server;

    @Before
    public void setUp() throws Exception
    {
        server = new AccountServer(new File(getClass().getResource("/media/feeds").toURI()), 0);
        // Static configuration, so it is set again before every test.
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown()
    {
        // The listener is static; clearing it keeps updates out of later tests.
        LoyaltyManager.setActionListener(null);
        server.stop();
    }

    @Test
    public void reportedActionsEarnTheirPoints() throws Exception
    {
        // Only PLAY_VIDEO has points (25); TWEET has none, so it earns 0.
        server.setActionPoints("PLAY_VIDEO", 25);
        // One slot per reported action. add() throws IllegalStateException once both slots are
        // full.
        final BlockingQueue<Updates> updates = new ArrayBlockingQueue<Updates>(2);
        LoyaltyManager.setActionListener(new LoyaltyManager.ActionListener() {
            public void onUpdates(Updates u) { updates.add(u); }
        });
        LoyaltyManager.setGameday(true);
        LoyaltyManager.reportAction(RuntimeEnvironment.getApplication(), new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.PLAY_VIDEO, "Highlights", "v1"));
        // A timeout leaves earned null, and the next line then fails with a NullPointerException.
        Updates earned = updates.poll(10, TimeUnit.SECONDS);
        assertEquals(25, earned.totalPointsAwarded());
        assertEquals("PLAY_VIDEO", earned.getLatestAchievementName());
        // An award has sequence number 1; an update with no points has -1.
        assertEquals(1, earned.latestUpdateSequenceNumber());

        LoyaltyManager.reportAction(RuntimeEnvironment.getApplication(), new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.TWEET));
        Updates none = updates.poll(10, TimeUnit.SECONDS);
        assertEquals(0, none.totalPointsAwarded());
        assertEquals("", none.getLatestAchievementName());
        assertEquals(-1, none.latestUpdateSequenceNumber());
        // Both actions reach the server, even the one worth nothing. Each is recorded as
        // "TYPE:id", for example "PLAY_VIDEO:v1".
        assertEquals(2, server.actions().size());
        assertEquals("PLAY_VIDEO:v1", server.actions().get(0));
    }

    @Test
    public void codesAreCheckedByTheApi() throws Exception
    {
        server.addLoyaltyCode("GAME42", "uuid-1", "spring", "fans");
        // Each answer is {passed, node}.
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
        assertEquals("Invalid Code", ((Node) refused[1]).getChildWithName("UserMessage").getTextForChild("Title"));

        // with the API out of reach, the code entry still gets a message to show
        server.stop();
        LoyaltyManager.validateLoyaltyCode(RuntimeEnvironment.getApplication(), "GAME42", listener);
        // Allowed a longer wait than the other answers, because the API is out of reach.
        Object[] unreachable = answers.poll(15, TimeUnit.SECONDS);
        assertFalse((Boolean) unreachable[0]);
        // This title differs from the API's "Invalid Code" refusal.
        assertEquals("Code Not Accepted", ((Node) unreachable[1]).getChildWithName("UserMessage").getTextForChild("Title"));
    }
}
