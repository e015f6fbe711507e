/*
 * Checks the Application's start-up under Robolectric. Before the class runs, a ContentServer
 * serves a sonic config and an AppModes feed from a temporary folder, and BaseConfig is pointed at
 * that server's base URL. The test asserts the static setup done at launch, then polls until the
 * config and the BEL mode have arrived in the background. ModeManager's static fields are saved
 * first and put back afterwards, with the stored modes preference removed, so later tests keep the
 * modes they had.
 */
package com.belravel.nba.mobile.application;

import android.content.SharedPreferences;
import android.os.Looper;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.onboarding.OnboardingConfig;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch: the app's Application starts the framework against the content server that
 * its base-URL setting names (here one on localhost): the config batch and the app modes come
 * from it, and the frame of every screen gets the app's layout.
 */
@RunWith(RobolectricTestRunner.class)
public class NBAApplicationTest {

    private static ContentServer server;
    /**
     * Hold ModeManager's static fields as found, so stop can put them back after the class.
     */
    private static Object modes, mode;

    @BeforeClass
    public static void serveFeeds() throws Exception {
        File dir = Files.createTempDirectory("start-app").toFile();
        server = new ContentServer(dir, 0);
        new File(dir, "Config").mkdirs();
        Files.write(new File(dir, "Config/sonic_config.xml").toPath(), "<SonicConfig><Enabled>true</Enabled></SonicConfig>".getBytes("UTF-8"));
        // The AppModes feed points both the app server and the Cards URL at this same server,
        // which the final asserts check.
        Files.write(new File(dir, "Config/AppModes").toPath(), ("<Modes><Mode Id=\"BEL\" Name=\"Belravel Arena\" Default=\"true\">"
                + "<AppserverBaseUrl>" + server.baseUrl() + "</AppserverBaseUrl><CardsBaseUrl>" + server.baseUrl() + "/Cards</CardsBaseUrl>"
                + "</Mode></Modes>").getBytes("UTF-8"));
        // The setting that the environment settings screen writes, read by the Application
        BaseConfig.OVERRIDE_BASE_URL = true;
        // Set in @BeforeClass, so it is in place before Robolectric creates the Application for
        // the test.
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
        // the app modes as found: this BEL has no titlebar logo, which later launchers load
        modes = ReflectionHelpers.getStaticField(ModeManager.class, "modes");
        mode = ReflectionHelpers.getStaticField(ModeManager.class, "currentMode");
    }

    @AfterClass
    public static void stop() {
        server.stop();
        BaseConfig.OVERRIDE_BASE_URL = false;
        // Undoes the override so later test classes use the normal base URL again.
        BaseConfig.setOverridenBaseUrl(null);
        ReflectionHelpers.setStaticField(ModeManager.class, "modes", modes);
        ReflectionHelpers.setStaticField(ModeManager.class, "currentMode", mode);
        // the copy of this BEL that ModeManager saved stays in ConfigLoader's preferences, kept across tests
        ReflectionHelpers.<SharedPreferences>callStaticMethod(ConfigLoader.class, "getPreferences").edit().remove("static_app_modes").commit();
    }

    @Test
    public void startsTheFrameworkOnTheContentServer() throws Exception {
        // These checks need no network: they read values the Application set while being created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NBAApplication);
        assertEquals("NBA_BEL", Config.APP_ID);
        assertEquals(R.layout.app_frame, YinzMenuActivity.RESOURCE_LAYOUT);
        assertNotNull(Config.gameStatsCache);
        // links resolve through the app's resolver, made for the card home
        assertSame(YCUrlResolver.get(), BaseApplication.urlResolver);
        assertNotNull(OnboardingConfig.getInstance());

        // The config batch and the app modes arrive from the server in the background
        for (int i = 0; i < 100 && !("true".equals(ConfigLoader.retrieveConfig("sonic_config").getTextForChild("Enabled"))
                && "BEL".equals(ModeManager.getCurrentMode().getId())); i++) {
            // Up to 100 rounds of 100 ms, about ten seconds, idling the main looper each round so
            // callbacks from the background loads run; the loop ends early once both config and
            // mode are in.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("true", ConfigLoader.retrieveConfig("sonic_config").getTextForChild("Enabled"));
        assertEquals("BEL", ModeManager.getCurrentMode().getId());
        // Both URLs come from the AppModes feed written above, not from a built-in default.
        assertEquals(server.baseUrl() + "/Cards", Config.getCardsBaseUrl());
        assertEquals(server.baseUrl(), Config.getBaseUrl());
    }
}
