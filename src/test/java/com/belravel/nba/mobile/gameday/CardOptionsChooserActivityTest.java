/*
 * Opens the gameday experience chooser through a CARD_OPTIONS link whose config URL points at
 * options.xml on a per-test content server. open waits for the list's adapter, then measures and
 * lays out the RecyclerView so rows exist to click. Confirming a row stores its path in default
 * shared preferences under GAMEDAY_TYPE_ID and starts the card list; after that, resolving the
 * same link goes straight to the card list. Confirming with no row chosen shows an error dialog,
 * saves nothing and starts nothing.
 */
package com.belravel.nba.mobile.gameday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.gameday.activity.CardOptionsChooserActivity;
import com.belravel.nba.mobile.home.CardOptionsCardListActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The gameday experience chooser, opened by its CARD_OPTIONS link with the experiences served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class CardOptionsChooserActivityTest {
    private ContentServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Port 0 leaves the port to the server; the link is built from baseUrl, so it follows
        // whatever port was taken.
        server = new ContentServer(new File(getClass().getResource("/venue/gameday").toURI()), 0);
        app = RuntimeEnvironment.getApplication();
        // the Facebook SDK's init provider does this in a built app (YinzActivity opens its share dialog)
        if (!com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.FacebookSdk.setApplicationId("0");
            com.facebook.FacebookSdk.sdkInitialize(app);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent link() {
        // Rebuilt on every call because the server's base URL can change from test to test.
        return YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/CARD_OPTIONS?config=" + server.baseUrl() + "/gameday/options.xml"), app, URLResolver.LaunchType.DO_NOT_LAUNCH);
    }

    private CardOptionsChooserActivity open(Intent intent) throws InterruptedException {
        CardOptionsChooserActivity activity = Robolectric.buildActivity(CardOptionsChooserActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gameday_exp_recycler_View);
        // Polls for up to about 5 s (200 rounds of 25 ms), running posted main-thread work each
        // round.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric does no layout on its own. Without measure and a 480x800 layout the
        // RecyclerView creates no child rows, and getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return activity;
    }

    @Test
    public void savesTheChosenExperienceAndOpensItsCards() throws Exception {
        Intent intent = link();
        assertEquals(CardOptionsChooserActivity.class.getName(), intent.getComponent().getClassName());
        CardOptionsChooserActivity activity = open(intent);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gameday_exp_recycler_View);
        assertEquals(2, list.getAdapter().getItemCount());

        // The second row holds the diehard experience, the path checked below.
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.gameday_confirm_button).performClick();
        assertEquals("/cards/diehard.xml", PreferenceManager.getDefaultSharedPreferences(app).getString(CardOptionsChooserActivity.GAMEDAY_TYPE_ID, null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardOptionsCardListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/cards/diehard.xml", next.getStringExtra("loading path"));
        // The chooser closes itself once the card list is started.
        assertTrue(activity.isFinishing());

        // with an experience saved, the link goes straight to its cards
        Intent again = link();
        assertEquals(CardOptionsCardListActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("/cards/diehard.xml", again.getStringExtra("loading path"));
    }

    @Test
    public void confirmingWithoutAChoiceShowsAnError() throws Exception {
        CardOptionsChooserActivity activity = open(link());
        // Confirm is pressed with no row clicked first.
        activity.findViewById(R.id.gameday_confirm_button).performClick();
        // the screen's error dialog is the support library's (a Dialog, not an android.app.AlertDialog)
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Checked by type because this dialog is not an android.app.AlertDialog.
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString(CardOptionsChooserActivity.GAMEDAY_TYPE_ID, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
