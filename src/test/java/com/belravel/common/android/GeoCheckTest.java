/*
 * Robolectric tests of location handling. They cover YinzGeoDispatcher's single-fix requests
 * against a shadowed network provider, VenueCheckLocationThread's server check and node update,
 * and a full GeoFencedVenueActivity venue check against a server path with no file. A local
 * ContentServer serves answer files from a temporary folder. The static BaseConfig.VENUE_HAS_4G
 * flag is set for the venue tests and cleared at their end. The last test runs under
 * NBAApplication instead of the minimal App.
 */
package com.belravel.common.android;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.location.CheckLocationThread;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.YinzGeoDispatcher;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.application.NBAApplication;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = GeoCheckTest.App.class)
public class GeoCheckTest {

	/** The framework's location classes find the system services through the BaseApplication. */
	public static class App extends BaseApplication {
		/**
		 * Every hook is empty or returns false, so starting this application loads no config.
		 */
		@Override
		public void loadConfig() {
		}

		@Override
		public boolean hideHeadlineArea(int headlineType) {
			return false;
		}

		@Override
		public boolean hideTurnerVideos() {
			return false;
		}

		@Override
		public boolean includeScheduleDownloadOnCalendarActivity() {
			return false;
		}

		@Override
		public boolean useStandingsDivider() {
			return false;
		}

		@Override
		public void overrideTextColor(TextView textView) {
		}
	}

	/**
	 * The activity built in the last test; it adds nothing to GeoFencedVenueActivity.
	 */
	public static class Venue extends GeoFencedVenueActivity {
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ContentServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	private static Location location(long ageMillis, float accuracy) {
		// Always the same point, so only the age and the accuracy, in metres, differ between
		// cases.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(40.75);
		l.setLongitude(-73.99);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis() - ageMillis);
		return l;
	}

	/** A fix is handed over at once when the last one will do, else when the provider reports one. */
	@Test
	public void dispatcherHandsOverAcceptableFixes() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertTrue(YinzLocationManager.networkEnabled());
		final List<Location> fixes = new ArrayList<Location>();
		YinzLocationManager.GeoPositionFixClientListener listener = new YinzLocationManager.GeoPositionFixClientListener() {
			@Override
			public void onAcceptiblePositionFix(Location location, YinzLocationManager.GeoFixRequest request) {
				fixes.add(location);
			}
		};
		// The cases below fall on either side of these limits. A fix 1 s old at 50 m is accepted,
		// one 10 minutes old is not, a 500 m fix is ignored and a 30 m fix is accepted.
		YinzLocationManager.Params params = new YinzLocationManager.Params(60000, 150f);

		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(1000, 50));
		// The last known fix is acceptable, so the listener is called within requestSingleFix
		// itself.
		String id = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.LIVE_VIDEO, params, listener, YinzLocationManager.Provider.NETWORK, false);
		assertEquals(1, fixes.size());
		// A request that was answered at once leaves nothing to cancel, so cancel reports false.
		assertFalse(YinzGeoDispatcher.getInstance().cancelSingleFixRequest(id));

		// a stale last fix is not used: the request waits for the provider
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(10 * 60000, 50));
		id = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.LIVE_VIDEO, params, listener, YinzLocationManager.Provider.NETWORK, false);
		assertEquals(1, fixes.size());
		// Provider updates are delivered through the main looper, which is why it is idled after
		// each one.
		lm.simulateLocation(location(0, 500));
		shadowOf(Looper.getMainLooper()).idle();
		// The 500 m fix is ignored, and the request keeps waiting.
		assertEquals(1, fixes.size());
		lm.simulateLocation(location(0, 30));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, fixes.size());
		// The 30 m fix completed the request, so again there is nothing to cancel.
		assertFalse(YinzGeoDispatcher.getInstance().cancelSingleFixRequest(id));

		// location turned off: the screens see the provider as disabled
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(YinzLocationManager.networkEnabled());
	}

	/** The location check sends a/b/error and applies the server's YinzNode; failures reach the callback. */
	@Test
	public void venueCheckAppliesTheServersAnswer() throws Exception {
		server = new ContentServer(folder.getRoot(), 0);
		Files.write(new File(folder.getRoot(), "check").toPath(),
				"<Response><YinzNode VenueStatus=\"I\" InVenue=\"true\" InHomeMarket=\"I\"/></Response>".getBytes(StandardCharsets.UTF_8));
		// Static, so it is set only for this check and cleared at the end.
		BaseConfig.VENUE_HAS_4G = true;
		final Object[] answer = new Object[2];
		GeoFencedVenueActivity.CheckLocationCallback callback = new GeoFencedVenueActivity.CheckLocationCallback() {
			@Override
			public void onCheckLocationComplete(int code, Node node, double lat, double lon, double accuracy, Calendar time) {
				answer[0] = code;
				answer[1] = node;
			}
		};

		// run is called directly, so the check runs on the test thread and the callback has
		// already fired when it returns.
		new GeoFencedVenueActivity.VenueCheckLocationThread(server.baseUrl() + "/check", location(0, 20), callback).run();
		assertEquals(200, answer[0]);
		// The callback returns the whole response; updateNode takes only its YinzNode child.
		GeoFencedVenueActivity.updateNode(((Node) answer[1]).getChildWithName("YinzNode"));
		assertTrue(GeoFencedVenueActivity.userIsInVenue());
		assertTrue(GeoFencedVenueActivity.venueStatusKnown());

		// no answer from the server: no node, the HTTP code
		new GeoFencedVenueActivity.VenueCheckLocationThread(server.baseUrl() + "/missing", location(0, 20), callback).run();
		// With no file to serve, the callback gets the HTTP code and no node.
		assertEquals(404, answer[0]);
		assertNull(answer[1]);

		// no location at all: nothing is sent
		new GeoFencedVenueActivity.VenueCheckLocationThread(server.baseUrl() + "/check", null, callback).run();
		// With a null location the callback still fires, carrying RESPONSE_CODE_NULL_LOCATION.
		assertEquals(CheckLocationThread.RESPONSE_CODE_NULL_LOCATION, answer[0]);

		// An empty YinzNode has no VenueStatus, so the status becomes unknown again, which also
		// resets the venue state for later tests.
		GeoFencedVenueActivity.updateNode(new Node("YinzNode"));
		assertFalse(GeoFencedVenueActivity.venueStatusKnown());
		BaseConfig.VENUE_HAS_4G = false;
	}

	/** A venue check whose server check gets no answer ends as a failure; the screen is told at once. */
	@Test
	@Config(application = NBAApplication.class)
	public void venueCheckWithoutServerAnswerReportsFailure() throws Exception {
		server = new ContentServer(folder.getRoot(), 0);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(1000, 50));
		BaseConfig.VENUE_HAS_4G = true;
		// No file named missing exists, so the server check gets no answer it can use.
		GeoFencedVenueActivity.LOC_CHECK_URL = server.baseUrl() + "/missing";
		// the Facebook SDK's init provider does this in a built app (YinzActivity opens its share dialog)
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.setApplicationId("0");
			FacebookSdk.sdkInitialize(app);
		}
		ActivityController<Venue> screen = Robolectric.buildActivity(Venue.class);
		// The theme is set before setup, because setup is what creates the activity.
		screen.get().setTheme(R.style.WebScreenTheme);
		Venue venue = screen.setup().get();
		final CountDownLatch told = new CountDownLatch(1);
		final boolean[] success = {true};

		// The result is passed through the latch because the listener may be called later or from
		// another thread. A count of 1 waits for the single report.
		venue.venueCheck(false, new GeoFencedVenueActivity.LocationUpdateListener() {
			@Override
			public void onLocationUpdated(boolean resolved, boolean ok) {
				success[0] = ok;
				told.countDown();
			}
		}, true);
		// Waits up to 10 seconds. await returns false on timeout, which fails the test.
		assertTrue(told.await(10, TimeUnit.SECONDS));
		assertFalse(success[0]);
		BaseConfig.VENUE_HAS_4G = false;
	}
}
