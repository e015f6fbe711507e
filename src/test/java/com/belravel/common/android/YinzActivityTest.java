/*
 * Drives a YinzActivity subclass through Robolectric's lifecycle. It checks that creating the
 * screen puts it on top of the static NavigationManager stack and starts an analytics session
 * whose first action is SESSION_START, and that back presses go to the registered listener before
 * the screen is popped.
 */
package com.belravel.common.android;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.OnBackPressedListener;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = GeoCheckTest.App.class)
public class YinzActivityTest {

	/**
	 * Empty, so only YinzActivity's own behaviour runs, inside a concrete class that Robolectric
	 * can build.
	 */
	public static class Screen extends YinzActivity {
	}

	/** A screen joins the navigation stack and the analytics session; back goes through the listener, then pops it. */
	@Test
	public void screenStartsSessionAndBackPopsIt() {
		// Robolectric starts a declared content provider only when asked: the Facebook SDK's initialiser
		Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
		// Ends any session left over from earlier tests in the same JVM, so that the first
		// recorded action belongs to a new session.
		AnalyticsManager.endSession();
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		assertSame(screen, NavigationManager.getTopActivity());
		assertTrue(AnalyticsManager.hasCurrentSession());
		AnalyticsAction first = AnalyticsManager.currentSession.actions.get(0);
		assertEquals("SESSION_START", first.action);

		// A one-element array lets the anonymous listener read a value the test changes later;
		// true consumes the press and keeps the screen open.
		final boolean[] consumed = {true};
		screen.setOnBackButtonListener(new OnBackPressedListener() {
			@Override
			public boolean onBackPressed() {
				return consumed[0];
			}
		});
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		consumed[0] = false;
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
