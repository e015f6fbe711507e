/*
 * Robolectric test of the order ConfigLoader uses to find the static_app_modes config. It first
 * uses the raw resource, then a downloaded copy kept in the preferences, then the raw resource
 * again once the cached copy fails to parse. The batch ties a server base path to the config names
 * fetched from it, and the server serves files from the temporary folder.
 */
package com.belravel.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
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
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ContentServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	/** Shipped raw config until a download lands; a downloaded copy wins; a corrupt copy is dropped. */
	@Test
	public void configComesFromTheServerElseFromTheRawResource() throws Exception {
		File dir = folder.newFolder("cfg");
		server = new ContentServer(folder.getRoot(), 0);
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<ConfigLoader.Batch> batches = new ArrayList<ConfigLoader.Batch>();
		// Each config in the batch is fetched from the base URL plus /name.xml, which matches the
		// file later written into cfg.
		batches.add(new ConfigLoader.Batch(server.baseUrl() + "/cfg", new ArrayList<String>(Collections.singletonList("static_app_modes"))));
		ConfigLoader.init(context, batches);

		// nothing on the server (404): the raw resource that the app ships
		ConfigLoader.loadConfigs();
		// A fixed wait that lets the failed download finish before the config is read.
		Thread.sleep(1500);
		assertEquals("BCNTHR", ConfigLoader.retrieveConfig("static_app_modes").getChildWithName("Mode").getAttributeWithName("Id"));

		// downloaded into the preferences, then read from there
		Files.write(new File(dir, "static_app_modes.xml").toPath(),
				"<AppModes><Mode Id=\"LOCAL\" Name=\"Test venue\" /></AppModes>".getBytes(StandardCharsets.UTF_8));
		ConfigLoader.loadConfigs();
		String id = null;
		// Polls for up to about 10 seconds until the background download has replaced the raw
		// resource.
		for (int i = 0; i < 100 && !"LOCAL".equals(id); i++) {
			Thread.sleep(100);
			id = ConfigLoader.retrieveConfig("static_app_modes").getChildWithName("Mode").getAttributeWithName("Id");
		}
		assertEquals("LOCAL", id);

		// a cached copy that does not parse is dropped and the raw resource used again
		ReflectionHelpers.<SharedPreferences>callStaticMethod(ConfigLoader.class, "getPreferences").edit()
				.putString(server.baseUrl() + "/cfg/static_app_modes.xml", "<AppModes><Mode").commit();
		assertEquals("BCNTHR", ConfigLoader.retrieveConfig("static_app_modes").getChildWithName("Mode").getAttributeWithName("Id"));
	}
}
