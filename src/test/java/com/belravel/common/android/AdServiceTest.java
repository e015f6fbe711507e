/*
 * Exercises the ad service against local HTTP servers. Each test writes or serves a JSON ad reply,
 * loads the service, points its static base URL at the server, and reads inline ads, sponsor and
 * pre-roll settings through blocking observables. The service keeps ad data between calls, so each
 * test clears it afterwards and stops any content server it started.
 */
package com.belravel.common.android;

import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.stubs.contentserver.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ContentServer server;

	/**
	 * Cached ad data outlives a test, so clearing it here keeps one test's replies from answering
	 * the next test's requests; server stays null in a test that starts no content server.
	 */
	@After
	public void stop() {
		AdService.clearAdsData();
		if (server != null) server.stop();
	}

	/** The ad server's JSON for a screen gives its sponsor, inline ads and pre-roll settings; no answer gives none. */
	@Test
	public void adConfigIsReadFromTheAdServer() throws Exception {
		// Port 0 lets the server take any free port, and the file named ads in the served folder
		// is the reply these checks expect at the /ads path.
		server = new ContentServer(folder.getRoot(), 0);
		Files.write(new File(folder.getRoot(), "ads").toPath(), ("{\"expiration\":\"60000\","
				+ "\"sponsor\":{\"id\":\"s1\",\"image_url\":\"http://127.0.0.1:9/s.png\",\"sponsor_bar_position\":\"top\"},"
				+ "\"inline_ads\":{\"ads\":[{\"id\":\"i1\",\"image_url\":\"http://127.0.0.1:9/i.png\"}],\"frequency\":4,\"starting_index\":2},"
				+ "\"config\":{\"preroll\":{\"default_interval\":3,\"persistCounter\":true}}}").getBytes(StandardCharsets.UTF_8));
		AdService.loadService(RuntimeEnvironment.getApplication(), 0);
		// The requests made through the observables below go to this local URL.
		AdService.AD_SERVER_BASE_URL = server.baseUrl() + "/ads";

		// A frequency of 4 and a starting_index of 2 come straight from the inline_ads object in
		// the JSON written above.
		AdsData.InlineAds inline = AdService.getInlineAdsObservable("HOME", "").toBlocking().first();
		assertEquals(4, inline.frequency);
		assertEquals(2, inline.starting_index);
		assertEquals("i1", inline.ads[0].id);
		AdsData data = AdService.getAdsDataObservable("HOME", "").toBlocking().first();
		// The sponsor_bar_position of top in the reply is what makes isSponsorBarOnTop true.
		assertTrue(data.sponsor.isSponsorBarOnTop());
		PrerollConfig preroll = AdService.getPrerollConfigObservable().toBlocking().first();
		assertEquals(3, preroll.default_interval);
		assertTrue(preroll.persistCounter);

		// nothing on the server for another screen's request: no ads
		AdService.clearAdsData();
		// Clearing first keeps the HOME reply from answering this request; /none has no file
		// behind it, so no inline ads come back and firstOrDefault gives null.
		AdService.AD_SERVER_BASE_URL = server.baseUrl() + "/none";
		assertNull(AdService.getInlineAdsObservable("SCORES", "").toBlocking().firstOrDefault(null));
	}

	/** Ad data the server gave a short lifetime is asked for again once that lifetime is over. */
	@Test
	public void adDataIsFetchedAgainAfterItExpires() throws Exception {
		server = new ContentServer(folder.getRoot(), 0);
		File ads = new File(folder.getRoot(), "ads");
		// An expiration of 200 against the 60000 of the first test; the 400 ms sleep below passes
		// that lifetime, so the next read fetches again.
		Files.write(ads.toPath(), "{\"expiration\":\"200\",\"inline_ads\":{\"ads\":[{\"id\":\"i1\"}]}}".getBytes(StandardCharsets.UTF_8));
		AdService.loadService(RuntimeEnvironment.getApplication(), 0);
		AdService.AD_SERVER_BASE_URL = server.baseUrl() + "/ads";

		assertEquals("i1", AdService.getInlineAdsObservable("SCORES", "").toBlocking().first().ads[0].id);
		// The file is rewritten while the first reply is still held, so i2 can only be seen if the
		// service asks the server a second time.
		Files.write(ads.toPath(), "{\"expiration\":\"200\",\"inline_ads\":{\"ads\":[{\"id\":\"i2\"}]}}".getBytes(StandardCharsets.UTF_8));
		Thread.sleep(400);
		assertEquals("i2", AdService.getInlineAdsObservable("SCORES", "").toBlocking().first().ads[0].id);
	}

	/** The ad request names the app by its package (its version goes as app_version). */
	@Test
	public void adRequestNamesTheAppByItsPackage() throws Exception {
		final List<String> queries = new ArrayList<String>();
		// A JDK HttpServer is used here, not the content server, so that the handler can record
		// the query string of each request.
		HttpServer ads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ads.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] body = "{\"expiration\":\"60000\",\"inline_ads\":{\"ads\":[{\"id\":\"i1\"}]}}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		ads.start();
		try {
			AdService.loadService(RuntimeEnvironment.getApplication(), 0);
			AdService.AD_SERVER_BASE_URL = "http://127.0.0.1:" + ads.getAddress().getPort() + "/ads";
			assertEquals("i1", AdService.getInlineAdsObservable("NEWS", "").toBlocking().first().ads[0].id);
			// Splitting the query on & makes the check match a whole application= parameter rather
			// than a substring; the query itself is the failure message.
			assertTrue(queries.get(0), Arrays.asList(queries.get(0).split("&")).contains("application=" + RuntimeEnvironment.getApplication().getPackageName()));
		} finally {
			// stop(0) shuts the server down at once, and being in finally it runs even when an
			// assertion fails.
			ads.stop(0);
		}
	}
}
