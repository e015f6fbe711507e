/*
 * Checks the analytics manager's session log and the naming of Adobe actions under Robolectric.
 * The first test drives the static manager through one session and compares the action names it
 * recorded; the second test swaps the Adobe SDK's trackAction for a shadow that only keeps names,
 * saves an Adobe page config, and checks the name built for a video start.
 */
package com.belravel.common.android;

import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.AnalyticsSession;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.NodeFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

	/**
	 * Lists a session's action names in the order they were recorded, so a whole sequence can be
	 * compared as one string.
	 */
	private static List<String> types(AnalyticsSession s) {
		List<String> t = new ArrayList<String>();
		for (AnalyticsAction a : s.actions) t.add(a.action);
		return t;
	}

	/** A session records events, timed page views and impressions once per screen, then closes. */
	@Test
	public void sessionRecordsEventsViewsAndImpressions() throws Exception {
		// Ending any session left over from another test gives a known starting point, and the
		// event registered while no session is open must leave no trace in the new one.
		AnalyticsManager.endSession();
		AnalyticsManager.registerEvent("HOME", null, "ignored");
		AnalyticsManager.startSession(RuntimeEnvironment.getApplication());
		assertTrue(AnalyticsManager.hasCurrentSession());
		AnalyticsSession session = AnalyticsManager.currentSession;

		AnalyticsManager.registerEvent("HOME", "TOP", "tap");
		String view = AnalyticsManager.startPageView("HOME", "TOP", "HOME/TOP/", null);
		// The 5 ms pause gives the page view a duration above zero.
		Thread.sleep(5);
		// Ending the same view twice records it once: only one PAGE_VIEW appears in the expected
		// list.
		AnalyticsManager.endPageView(view);
		AnalyticsManager.endPageView(view);
		AnalyticsManager.registerBannerImpressionEvent("HOME", "TOP", "ad1", null);
		AnalyticsManager.registerBannerImpressionEvent("HOME", "TOP", "ad1", null);
		// An impression counts once per visible set, so the repeat above is dropped, and after the
		// reset the same ad records again.
		AnalyticsManager.resetVisibleSet();
		AnalyticsManager.registerBannerImpressionEvent("HOME", "TOP", "ad1", null);

		// Session start, one tap event, one page view, then two impressions; the event sent before
		// the session began is absent.
		assertEquals("[SESSION_START, EVENT, PAGE_VIEW, BANNER_IMPRESSION, BANNER_IMPRESSION]", types(session).toString());
		// Index 2 is the page view, which comes after SESSION_START and EVENT.
		AnalyticsAction pageView = session.actions.get(2);
		assertEquals("HOME/TOP/", pageView.id);
		assertTrue(pageView.duration > 0);

		AnalyticsManager.endSession();
		assertFalse(AnalyticsManager.hasCurrentSession());
		assertTrue(AnalyticsManager.pastSessions.contains(session));
		assertEquals("SESSION_END", session.actions.get(session.actions.size() - 1).action);
		assertNotNull(session.id);
	}

	/** The Adobe SDK's analytics calls for tests: the actions' names are kept, nothing is sent. */
	@Implements(com.adobe.mobile.Analytics.class)
	public static class AdobeActions {
		/**
		 * The list is static, so the names from every call during the run collect in this one
		 * list.
		 */
		static final List<String> names = new ArrayList<String>();

		@Implementation
		protected static void trackAction(String action, Map<String, Object> data) {
			names.add(action);
		}
	}

	/** An Adobe action of a screen in the Adobe config is named site:section:page type. */
	@Test
	@Config(shadows = AdobeActions.class, instrumentedPackages = {"com.adobe.mobile"})
	public void adobeActionIsNamedWithThePageType() {
		ConfigLoader.init(RuntimeEnvironment.getApplication(), null);
		// One Adobe page entry for the NEWS screen, with site section news and page type article.
		ConfigLoader.saveConfig(NodeFactory.nodeFromString("<Pages><Page ResourceMajor=\"NEWS\" SiteSection=\"news\""
				+ " SubSection=\"\" PageType=\"article\" PageVenue=\"\" /></Pages>"), "adobe_config");
		// The site name given here appears in lower case as the first part of the expected action
		// name.
		AdobeManager.init(RuntimeEnvironment.getApplication(), "Belravel");
		AdobeManager.trackVideoBegin("NEWS", "Highlights", "c1");
		assertEquals("[belravel:news:article]", AdobeActions.names.toString());
	}
}
