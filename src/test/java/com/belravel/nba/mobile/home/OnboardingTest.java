/*
 * Drives the app's first-launch onboarding through Robolectric on the feeds of StartFeedsTestBase.
 * Each test writes or deletes the Config/Onboarding feed, relaunches the configuration and home
 * through launch(), then reads what the home started for a result. Robolectric only records
 * started activities, so the onboarding screen is started by hand from the recorded intent, and
 * its buttons are tapped through visible(). The feed is put back only once after all tests, so
 * between them the tests here share whatever feed they leave behind.
 */
package com.belravel.nba.mobile.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.onboarding.OnboardingConfig;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.onboarding.OnboardingActivity;
import com.belravel.nba.mobile.standings.StandingsTabActivity;
import com.belravel.nba.mobileapp.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Onboarding: on first launch the pages of the onboarding config open over the home once
 * its splash is gone; a page's action runs (an open-URL page opens its link), the last page closes
 * onboarding and the pages count as seen; with no onboarding config nothing opens.
 */
public class OnboardingTest extends StartFeedsTestBase {

    @AfterClass
    public static void restoreOnboarding() throws Exception {
        // Runs once after every test of the class, so later test classes read the feed as it was
        // before these tests wrote or deleted it.
        feeds.restore("Config/Onboarding");
    }

    /** The app's start-up again, as on a fresh launch (the onboarding config loads once per process). */
    private NBAHomeActivity launch() throws Exception {
        // The config is cached in the static field named instance; clearing it makes
        // loadConfiguration build it again from the feed the test just wrote, instead of keeping
        // one from an earlier test.
        ReflectionHelpers.setStaticField(OnboardingConfig.class, "instance", null);
        BaseApplication.loadConfiguration();
        StartFeeds.settle(1500);
        return launchHome(7000);
    }

    @Test
    public void firstLaunchShowsTheOnboardingPages() throws Exception {
        feeds.put("Config/Onboarding", "<OnboardingItems>"
                + "<Item Id=\"standings\"><Action>OPEN_URL</Action><ImageUrl>" + feeds.server.baseUrl() + "/img/card.png</ImageUrl><Title>Follow the table</Title><Description>Standings all season</Description>"
                + "<ActionButtonTitle>Show me</ActionButtonTitle><SkipButtonTitle>Later</SkipButtonTitle><URL>yc://feature/STANDINGS</URL></Item>"
                + "<Item Id=\"welcome\"><Action>DISPLAY_ONLY</Action><ImageUrl>" + feeds.server.baseUrl() + "/img/card.png</ImageUrl><Title>Welcome to the arena</Title><Description>Enjoy the game</Description>"
                + "<SkipButtonTitle>Done</SkipButtonTitle></Item>"
                + "</OnboardingItems>");
        NBAHomeActivity home = launch();

        // Robolectric records the home's startActivityForResult call instead of running it; the
        // record gives both the intent and its request code.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(OnboardingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(YinzMenuActivity.REQUEST_CODE_ONBOARDING, started.requestCode);

        // The recorded intent is started here by hand, so the onboarding screen gets exactly the
        // extras the home passed.
        OnboardingActivity onboarding = start(OnboardingActivity.class, started.intent, 1000);
        List<String> texts = texts(onboarding);
        assertTrue(texts.toString(), texts.contains("Follow the table"));

        // the page's action: its link opens, and the next page follows
        visible(onboarding, R.id.positive_action).performClick();
        // The first page's action is OPEN_URL with the standings link, so the tap is expected to
        // start the standings screen.
        Intent opened = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(StandingsTabActivity.class.getName(), opened.getComponent().getClassName());
        StartFeeds.settle(1000);
        texts = texts(onboarding);
        assertTrue(texts.toString(), texts.contains("Welcome to the arena"));

        // the last page closes onboarding; every page is seen
        visible(onboarding, R.id.cancel_action).performClick();
        assertTrue(onboarding.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
        // Null from getFirstNonViewedPage means both pages were marked viewed, so a later launch
        // would show none.
        assertNull(OnboardingConfig.getInstance().getFirstNonViewedPage(onboarding));
    }

    @Test
    public void noOnboardingConfigOpensNothing() throws Exception {
        // With the feed file gone the config finds no pages, which is checked before the home's
        // recorded starts are read.
        new java.io.File(feeds.dir, "Config/Onboarding").delete();
        NBAHomeActivity home = launch();
        assertFalse(OnboardingConfig.getInstance().hasOnBoardingPagesToShow());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    /** The view with this id in the text area on screen. */
    private static View visible(Activity activity, int id) {
        // Two text areas take turns; an area counts as on screen only if it is visible and has a
        // translationX of 0, so an area still slid sideways is passed over.
        for (int area : new int[] { R.id.first_text_area, R.id.second_text_area }) {
            View v = activity.findViewById(area);
            if (v.getVisibility() == View.VISIBLE && v.getTranslationX() == 0)
                return v.findViewById(id);
        }
        // Fails the test with a clear message instead of a NullPointerException when neither area
        // is at rest.
        throw new AssertionError("no text area on screen");
    }
}
