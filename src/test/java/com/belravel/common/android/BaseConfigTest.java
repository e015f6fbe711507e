/*
 * Robolectric tests of how the base URL and app modes come from a modes XML served by a local
 * ContentServer. ModeManager and BaseConfig hold static state, so the fixtures save and restore it
 * by reflection. copyModes snapshots the contents of the modes list before each test. The tests
 * record the modes and currentMode fields right after ConfigLoader.init. The After methods put
 * both back and delete the modes copy saved in ConfigLoader's preferences. Modes load
 * asynchronously, so the tests poll the current mode while idling the main looper.
 */
package com.belravel.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseConfigTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ContentServer server;
	private Object modes, mode;

	/** The app's Application points the override at this machine as it starts; cleared here. */
	@Before
	@After
	public void reset() {
		// Runs both before and after each test, since either value left set would make getBaseUrl
		// return the override.
		BaseConfig.OVERRIDE_BASE_URL = false;
		BaseConfig.setOverridenBaseUrl(null);
		if (server != null) server.stop();
	}

	/** The app modes as found: LOCAL has no titlebar logo, which later launchers load. */
	@After
	public void restoreModes() {
		// Restores the field values a test recorded after ConfigLoader.init, undoing the list
		// replacements the tests make.
		ReflectionHelpers.setStaticField(ModeManager.class, "modes", modes);
		ReflectionHelpers.setStaticField(ModeManager.class, "currentMode", mode);
	}

	private List<Object> foundModes, foundModesCopy;

	@Before
	public void copyModes() {
		// This is the list object the field holds. Clearing and refilling it in dropSavedModes
		// restores its contents for any code that still holds a reference to it.
		foundModes = ReflectionHelpers.getStaticField(ModeManager.class, "modes");
		foundModesCopy = new ArrayList<>(foundModes);
	}

	/**
	 * The modes copy that a fetch here saves stays in ConfigLoader's preferences, kept across tests, and
	 * the app's own failed fetch may add it to the modes found: both go.
	 */
	@After
	public void dropSavedModes() {
		// commit writes synchronously, so the next test starts with no saved copy.
		ReflectionHelpers.<SharedPreferences>callStaticMethod(ConfigLoader.class, "getPreferences").edit().remove("static_app_modes").commit();
		foundModes.clear();
		foundModes.addAll(foundModesCopy);
	}

	/** Feeds come from the current mode's app server, unless the base-URL override is set. */
	@Test
	public void baseUrlFollowsTheModeUnlessOverridden() throws Exception {
		server = new ContentServer(folder.getRoot(), 0);
		Files.write(new File(folder.getRoot(), "modes.xml").toPath(), ("<AppModes><Mode Id=\"LOCAL\" Name=\"Local\" Default=\"true\">"
				+ "<AppserverBaseUrl>" + server.baseUrl() + "/app</AppserverBaseUrl></Mode></AppModes>").getBytes(StandardCharsets.UTF_8));
		Context context = RuntimeEnvironment.getApplication();
		ConfigLoader.init(context, null);
		modes = ReflectionHelpers.getStaticField(ModeManager.class, "modes");
		mode = ReflectionHelpers.getStaticField(ModeManager.class, "currentMode");
		ModeManager.init(server.baseUrl() + "/modes.xml", context);
		// Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper each round so
		// posted mode updates run.
		for (int i = 0; i < 100 && !"LOCAL".equals(ModeManager.getCurrentMode().getId()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("LOCAL", ModeManager.getCurrentMode().getId());
		assertEquals(server.baseUrl() + "/app", BaseConfig.getBaseUrl());

		// The override applies only while the flag is true and a URL is set. An empty URL falls
		// back to the mode's server, as the last assertion shows.
		BaseConfig.OVERRIDE_BASE_URL = true;
		BaseConfig.setOverridenBaseUrl("http://127.0.0.1:9/override");
		assertEquals("http://127.0.0.1:9/override", BaseConfig.getBaseUrl());
		BaseConfig.setOverridenBaseUrl("");
		assertEquals(server.baseUrl() + "/app", BaseConfig.getBaseUrl());
	}

	/** A start whose modes fetch fails takes the modes of the last fetch, not the shipped ones. */
	@Test
	public void failedModesFetchKeepsTheModesLastFetched() throws Exception {
		server = new ContentServer(folder.getRoot(), 0);
		File modesFile = new File(folder.getRoot(), "modes.xml");
		// The ampersands in the attribute are written as &amp; so the document parses as XML.
		Files.write(modesFile.toPath(), ("<AppModes ModeSwitchUrl=\"yc://feature/CARDS?path=/Card/ModeSelect&amp;majorResource=CHANGE_VENUE&amp;title=CHANGE VENUE\">"
				+ "<Mode Id=\"LOCAL\" Name=\"Local\" Default=\"true\"><AppserverBaseUrl>" + server.baseUrl() + "/app</AppserverBaseUrl></Mode></AppModes>").getBytes(StandardCharsets.UTF_8));
		Context context = RuntimeEnvironment.getApplication();
		ConfigLoader.init(context, null);
		modes = ReflectionHelpers.getStaticField(ModeManager.class, "modes");
		mode = ReflectionHelpers.getStaticField(ModeManager.class, "currentMode");
		// Empties the modes list so that the mode found must come from this fetch.
		ReflectionHelpers.setStaticField(ModeManager.class, "modes", new ArrayList<>());
		ModeManager.init(server.baseUrl() + "/modes.xml", context);
		awaitMode("LOCAL");
		assertEquals("LOCAL", ModeManager.getCurrentMode().getId());

		// the next start, with the modes feed gone
		modesFile.delete();
		ReflectionHelpers.setStaticField(ModeManager.class, "modes", new ArrayList<>());
		ModeManager.init(server.baseUrl() + "/modes.xml", context);
		awaitMode("LOCAL");
		assertEquals("LOCAL", ModeManager.getCurrentMode().getId());
	}

	/**
	 * Polls for up to about 5 seconds and returns without failing, leaving the caller's assertion
	 * to report the outcome.
	 */
	private static void awaitMode(String id) throws InterruptedException {
		for (int i = 0; i < 100 && !id.equals(ModeManager.getCurrentMode().getId()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
