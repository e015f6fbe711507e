/*
 * Tests the two ways into the settings screen's version row. A long press opens the environment
 * screen, where the base URL is chosen, and seven taps open the password-locked hidden settings.
 * Before each test, setUp starts a feed server and clears any BaseConfig override, and tearDown
 * stops the server. The helper enter chains versionRow, a long press, building the started
 * environment activity, typing a URL and pressing the base button. The first test checks three
 * outcomes: a typed server URL serves the next news feed, an empty URL turns the override off, and
 * spinner entry 1 selects the test server. The second test checks that six taps start nothing, the
 * seventh opens the hidden settings, a wrong password leaves the panel hidden and the right one
 * reveals it.
 */
package com.belravel.nba.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nba.mobile.settings.application.EnvironmentSettingsActivity;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SettingsResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * Seven taps on the settings' version row open the hidden settings, which unlock only with their
 * password; a long press on it opens the environment screen, which points the app at another server: a typed base URL is used by the next
 * feed, an empty one goes back to the mode's server, the Test entry picks the test server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * A new feed server is started per test and stopped in tearDown.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception
    {
        server = MediaTestSupport.serveFeeds();
        // Both fields are reset so a URL chosen in one test does not carry into the next.
        BaseConfig.OVERRIDE_BASE_URL = false;
        BaseConfig.setOverridenBaseUrl(null);
    }

    @After
    public void tearDown()
    {
        MediaTestSupport.stop(server);
    }

    /** The settings screen as the SETTINGS link opens it, and its version row (the last). */
    private static View versionRow()
    {
        // Builds the activity from the Intent that SettingsResolver makes for the SETTINGS link,
        // which is the same path the app's router takes.
        ApplicationSettingsActivity settings = Robolectric.buildActivity(ApplicationSettingsActivity.class,
                new SettingsResolver().resolve(new YCUrl("yc://feature/SETTINGS"), RuntimeEnvironment.getApplication())).setup().get();
        LinearLayout list = (LinearLayout) settings.findViewById(R.id.settings_list);
        // The version row is the last child of the settings list.
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static EnvironmentSettingsActivity enter(String baseUrl)
    {
        View version = versionRow();
        version.performLongClick();
        // Reads the started Intent from the application's shadow and checks that it targets the
        // environment screen before building that screen.
        Intent environment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EnvironmentSettingsActivity.class.getName(), environment.getComponent().getClassName());
        // Builds the captured Intent into a real activity, so its views exist for typing and
        // clicking.
        EnvironmentSettingsActivity screen = Robolectric.buildActivity(EnvironmentSettingsActivity.class, environment).setup().get();
        ((EditText) screen.findViewById(R.id.custom_baseurl)).setText(baseUrl);
        // The base button applies the typed text. Passing "" goes through the same path as a URL.
        screen.findViewById(R.id.base_button).performClick();
        return screen;
    }

    @Test
    public void typedBaseUrlServesTheNextFeed() throws Exception
    {
        // With the server's URL, the environment screen finishes, and getBaseUrl returns that URL.
        assertTrue(enter(server.baseUrl()).isFinishing());
        assertEquals(server.baseUrl(), BaseConfig.getBaseUrl());
        // Article a2 is fetched through the new base URL. Its title "Preseason wrap" can appear
        // only if the request reached the local server.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, NewsActivity.getIntent(RuntimeEnvironment.getApplication(), "a2")).setup().get();
        final TextView title = (TextView) news.findViewById(R.id.news_title);
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return "Preseason wrap".equals(title.getText().toString()); } });

        // An empty URL turns OVERRIDE_BASE_URL off, which sends the app back to the mode's server.
        enter("");
        assertFalse(BaseConfig.OVERRIDE_BASE_URL);

        // Built without an Intent, so the screen opens in its default state.
        EnvironmentSettingsActivity screen = Robolectric.buildActivity(EnvironmentSettingsActivity.class).setup().get();
        Spinner environments = (Spinner) screen.findViewById(R.id.environment_spinner);
        // the first selection callback only reports the initial entry
        environments.getOnItemSelectedListener().onItemSelected(environments, null, 0, 0);
        // Position 1 is expected to pick the test server, and the check compares against the
        // test_base_url string resource.
        environments.getOnItemSelectedListener().onItemSelected(environments, null, 1, 1);
        assertEquals(screen.getString(R.string.test_base_url), BaseConfig.getBaseUrl());
    }

    @Test
    public void hiddenSettingsBehindVersionTapsAndPassword() throws Exception
    {
        View version = versionRow();
        // the ON/OFF boxes of the settings rows show
        MediaTestSupport.assertShown(version.getRootView(), "ON");
        MediaTestSupport.assertShown(version.getRootView(), "OFF");
        // Six taps are one short of the threshold, so no activity may have been started yet.
        for (int i = 0; i < 6; i++) version.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The seventh tap starts the hidden settings.
        version.performClick();
        Intent hidden = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HiddenSettingsActivity.class.getName(), hidden.getComponent().getClassName());

        // push is set up, as the Application does when notifications are on: the screen lists its tags
        BetterC2DMManager.init(RuntimeEnvironment.getApplication());
        HiddenSettingsActivity screen = Robolectric.buildActivity(HiddenSettingsActivity.class, hidden).setup().get();
        // The panel that the correct password reveals. It must stay GONE after a wrong attempt.
        View panel = screen.findViewById(R.id.hidden_settings);
        ((EditText) screen.findViewById(R.id.hidden_settings_password)).setText("guess");
        screen.findViewById(R.id.hidden_settings_login_button).performClick();
        // A wrong password raises a dialog titled "Incorrect Password".
        assertEquals("Incorrect Password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.GONE, panel.getVisibility());
        ((EditText) screen.findViewById(R.id.hidden_settings_password)).setText("HIDDEN_SETTINGS_PASSWORD");
        screen.findViewById(R.id.hidden_settings_login_button).performClick();
        // The accepted password shows the panel and hides the login group.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.hidden_settings_login_group).getVisibility());
    }
}
