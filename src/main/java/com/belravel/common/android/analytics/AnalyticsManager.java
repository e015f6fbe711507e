/*
 * Collects analytics actions into in-memory sessions. Every recording path ends in add, which logs
 * the action and appends it to whatever session is current at that moment. Timed views are
 * AnalyticsAction objects parked in openViews under a random key until endView, or endSession,
 * stamps their duration and adds them. Impressions pass through visibleSet and gallery tile clicks
 * through galleryTileAdsSeen, and each set drops repeats until it is cleared. Session and view
 * state is guarded by the class monitor, while the two dedupe sets use their own locks.
 */
package com.belravel.common.android.analytics;

import android.content.Context;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Records the app's analytics: sessions, timed views (page, tab, full-page ad, request, page load,
 * each opened with a key and closed with it) and events. Impressions count once per screen: the
 * visible set is reset when a new screen opens. Ended sessions are kept in pastSessions; nothing
 * is recorded while no session is open.
 */
public class AnalyticsManager {

	/**
	 * Read by startView and add. When false, startView returns a null key and add drops
	 * everything, so a later endView finds nothing for that key.
	 */
	public static boolean ANALYTICS_ENABLED = true;
	/**
	 * Filled at most once, by the first startSession given a context whose application is a
	 * BaseApplication; it stays null otherwise.
	 */
	public static String yinzId;
	public static String advertisingId;

	/**
	 * Null between sessions. It is replaced only under the class lock, by startSession and
	 * endSession, and add reads it to decide where an action goes.
	 */
	public static AnalyticsSession currentSession;
	/**
	 * Appended to by endSession; the shown code never removes from it.
	 */
	public static final List<AnalyticsSession> pastSessions = new ArrayList<AnalyticsSession>();

	/**
	 * Open timed views, keyed by the UUID handed to the caller. An entry leaves either through
	 * endView or when endSession flushes all of them.
	 */
	private static final Map<String, AnalyticsAction> openViews = new HashMap<String, AnalyticsAction>();
	/**
	 * Keys of impressions already counted, built as type|major|minor|id. It is guarded by its own
	 * lock rather than the class lock.
	 */
	private static final Set<String> visibleSet = new HashSet<String>();
	/**
	 * Ad ids whose gallery tile click was already recorded, guarded by its own lock.
	 */
	private static final Set<String> galleryTileAdsSeen = new HashSet<String>();

	/////////////// sessions ///////////////

	public static synchronized boolean hasCurrentSession() {
		return currentSession != null;
	}

	public static void startSession(Context context) {
		startSession(context, false);
	}

	/** Opens a session unless one is open (or force is set, which replaces it). */
	public static synchronized void startSession(Context context, boolean force) {
		// Without force an open session is kept and the call does nothing, so repeated calls from
		// several screens start only one session.
		if (currentSession != null && !force) return;
		// Ending first moves the old session, with its open views flushed, to pastSessions before
		// it is replaced.
		if (currentSession != null) endSession();
		currentSession = new AnalyticsSession();
		if (yinzId == null && context != null) yinzId = getUserId(context);
		// Recorded after currentSession is set, so SESSION_START lands in the new session and
		// carries that session's id as its id.
		record(AnalyticsAction.ActionType.SESSION_START.name(), null, null, currentSession.id, null);
	}

	public static synchronized void endSession() {
		if (currentSession == null) return;
		long now = System.currentTimeMillis();
		// Views still open are closed with a duration up to now and added to this session. This
		// happens before SESSION_END, so they precede it in the action list.
		for (AnalyticsAction open : openViews.values()) {
			open.duration = now - open.timestamp;
			add(open);
		}
		openViews.clear();
		// Must run before currentSession is cleared, or add would drop SESSION_END.
		record(AnalyticsAction.ActionType.SESSION_END.name(), null, null, currentSession.id, null);
		currentSession.endTime = now;
		pastSessions.add(currentSession);
		currentSession = null;
	}

	/**
	 * Returns null for a context whose application is not a BaseApplication.
	 */
	public static String getUserId(Context context) {
		Context app = context.getApplicationContext();
		if (app instanceof BaseApplication) return ((BaseApplication) app).getInstallID();
		return null;
	}

	public static void sendAppInstallId(String installId) {
		record(AnalyticsAction.ActionType.INSTALL_ID.name(), null, null, installId, null);
	}

	public static void registerAppLaunch() {
		record(AnalyticsAction.ActionType.APP_LAUNCH.name(), null, null, null, null);
	}

	public static void registerAppInstall() {
		record(AnalyticsAction.ActionType.APP_INSTALL.name(), null, null, null, null);
	}

	public static void registerAppUpdate() {
		record(AnalyticsAction.ActionType.APP_UPDATE.name(), null, null, null, null);
	}

	public static void registerAppForeground() {
		record(AnalyticsAction.ActionType.APP_FOREGROUND.name(), null, null, null, null);
	}

	/////////////// timed views ///////////////

	public static String startPageView(String major, String minor, String gan, String teamId) {
		// Returns the key that endPageView needs, or null when analytics are off; gan is stored as
		// the action's id.
		return startView(AnalyticsAction.ActionType.PAGE_VIEW.name(), major, minor, gan, teamId);
	}

	public static void endPageView(String key) {
		endView(key);
	}

	public static String startTabView(String major, String minor, String tab) {
		return startView(AnalyticsAction.ActionType.TAB_VIEW.name(), major, minor, tab, null);
	}

	public static void endTabView(String key) {
		endView(key);
	}

	public static String startFullPageAdView(String major, String minor, String adId, String teamId) {
		return startView(AnalyticsAction.ActionType.FULL_PAGE_AD_VIEW.name(), major, minor, adId, teamId);
	}

	public static void endFullPageAdView(String key) {
		endView(key);
	}

	public static String startRequest(String major, String minor, String label) {
		return startView(AnalyticsAction.ActionType.REQUEST.name(), major, minor, label, null);
	}

	/** Closes a page load that loaded; inVenue is kept as its id. */
	public static void loadedPageLoad(String key, boolean inVenue) {
		// A successful load thus yields two actions: first the closed view with its duration (a
		// REQUEST when it came from startRequest), then PAGE_LOAD with the view's major, minor and
		// teamId. An unknown or already closed key records neither.
		AnalyticsAction a = endView(key);
		if (a != null) record(AnalyticsAction.ActionType.PAGE_LOAD.name(), a.major, a.minor, String.valueOf(inVenue), a.teamId);
	}

	public static void errorPageLoad(String key, String errorCode) {
		// Unlike loadedPageLoad, PAGE_LOAD_ERROR is recorded even when the key is unknown or null,
		// in which case major and minor are null. teamId is never passed on.
		AnalyticsAction a = endView(key);
		record(AnalyticsAction.ActionType.PAGE_LOAD_ERROR.name(), a == null ? null : a.major, a == null ? null : a.minor, errorCode, null);
	}

	private static synchronized String startView(String type, String major, String minor, String id, String teamId) {
		if (!ANALYTICS_ENABLED) return null;
		// A random UUID keeps concurrent views with the same type and labels apart.
		String key = UUID.randomUUID().toString();
		// Views are not tied to a session: one opened between sessions is still recorded if a
		// session is open when it ends.
		openViews.put(key, new AnalyticsAction(type, major, minor, id, teamId));
		return key;
	}

	private static synchronized AnalyticsAction endView(String key) {
		// A null key, as returned while analytics were off, closes nothing.
		if (key == null) return null;
		AnalyticsAction a = openViews.remove(key);
		if (a != null) {
			// The duration is in milliseconds, from the action's timestamp to now.
			a.duration = System.currentTimeMillis() - a.timestamp;
			add(a);
		}
		return a;
	}

	/////////////// events ///////////////

	public static void registerAction(AnalyticsAction action) {
		// Added as given, with no dedupe.
		add(action);
	}

	/**
	 * The argument order differs here: id comes before major and minor, while record takes major,
	 * minor, id.
	 */
	public static void registerAction(String action, String id, String major, String minor) {
		record(action, major, minor, id, null);
	}

	public static void registerEvent(String major, String minor, String event) {
		registerEvent(major, minor, event, null);
	}

	public static void registerEvent(String major, String minor, String event, String teamId) {
		record(AnalyticsAction.ActionType.EVENT.name(), major, minor, event, teamId);
	}

	public static void registerMenuOpened() {
		record("MENU_OPENED", null, null, null, null);
	}

	public static void registerYcUrlLaunch(String major, String minor, String url, String teamId) {
		record("YC_URL_LAUNCH", major, minor, url, teamId);
	}

	public static void registerMediaItemClickEvent(String major, String minor, String id, String teamId) {
		record("MEDIA_ITEM_CLICK", major, minor, id, teamId);
	}

	public static void registerCardViewClickEvent(String major, String minor, String id, String teamId) {
		record("CARD_VIEW_CLICK", major, minor, id, teamId);
	}

	public static void registerCardButtonClickEvent(String major, String minor, String id, String teamId) {
		record("CARD_BUTTON_CLICK", major, minor, id, teamId);
	}

	public static void registerCardIconClickEvent(String major, String minor, String id, String teamId) {
		record("CARD_ICON_CLICK", major, minor, id, teamId);
	}

	public static void registerPlayerFavorite(String major, String minor, String playerId) {
		record("PLAYER_FAVORITE", major, minor, playerId, null);
	}

	public static void registerPlayerUnFavorite(String major, String minor, String playerId) {
		record("PLAYER_UNFAVORITE", major, minor, playerId, null);
	}

	public static void registerOnboardingPageView(String page) {
		record("ONBOARDING_PAGE_VIEW", null, null, page, null);
	}

	public static void registerOnboardingOptIn(String page) {
		record("ONBOARDING_OPT_IN", null, null, page, null);
	}

	public static void registerOnboardingSkip(String page) {
		record("ONBOARDING_SKIP", null, null, page, null);
	}

	public static void registerPushViewEvent(String major, String minor, String pushId, String appId) {
		record("PUSH_VIEW", major, minor, pushId, appId);
	}

	public static void registerPushClickEvent(String major, String minor, String pushId, String appId) {
		record("PUSH_CLICK", major, minor, pushId, appId);
	}

	public static void registerPushOpenedAppEvent(String major, String minor, String pushId, String appId) {
		record("PUSH_OPENED_APP", major, minor, pushId, appId);
	}

	public static void registerGeofenceNotificationViewEvent(String major, String minor, String pushId, String appId) {
		record("GEOFENCE_NOTIFICATION_VIEW", major, minor, pushId, appId);
	}

	public static void registerGeofenceNotificationClickEvent(String major, String minor, String pushId, String appId) {
		record("GEOFENCE_NOTIFICATION_CLICK", major, minor, pushId, appId);
	}

	public static void registerGeofenceNotificationOpenedAppEvent(String major, String minor, String pushId, String appId) {
		record("GEOFENCE_NOTIFICATION_OPENED_APP", major, minor, pushId, appId);
	}

	public static void registerGeofencePlaceEnterEvent(Context context, String placeId, String placeName) {
		// The place name goes into minor and the place id into id; major stays null.
		record("GEOFENCE_PLACE_ENTER", null, placeName, placeId, null);
	}

	public static void registerGeofencePlaceExitEvent(Context context, String placeId, String placeName) {
		record("GEOFENCE_PLACE_EXIT", null, placeName, placeId, null);
	}

	/////////////// ads ///////////////

	public static void registerBannerImpressionEvent(String major, String minor, String adId, String teamId) {
		impression("BANNER_IMPRESSION", major, minor, adId, teamId);
	}

	public static void registerBannerClickEvent(String major, String minor, String adId, String teamId) {
		record("BANNER_CLICK", major, minor, adId, teamId);
	}

	public static void registerSponsorBarImpressionEvent(String major, String minor, String adId, String teamId) {
		impression("SPONSOR_BAR_IMPRESSION", major, minor, adId, teamId);
	}

	public static void registerFullPageAdClickEvent(String major, String minor, String adId, String teamId) {
		record("FULL_PAGE_AD_CLICK", major, minor, adId, teamId);
	}

	/**
	 * countAgain records directly and never touches visibleSet, so it neither checks nor marks the
	 * key. A later call without countAgain still counts once.
	 */
	public static void registerInlineImpressionEvent(String major, String minor, String adId, String teamId, boolean countAgain) {
		if (countAgain) record("INLINE_IMPRESSION", major, minor, adId, teamId);
		else impression("INLINE_IMPRESSION", major, minor, adId, teamId);
	}

	public static void registerInlineClickEvent(String major, String minor, String adId, String teamId) {
		record("INLINE_CLICK", major, minor, adId, teamId);
	}

	public static void registerSlideshowAdImpressionEvent(String major, String minor, String adId, String teamId) {
		impression("SLIDESHOW_AD_IMPRESSION", major, minor, adId, teamId);
	}

	public static void registerSlideshowAdClickEvent(String major, String minor, String adId, String teamId) {
		record("SLIDESHOW_AD_CLICK", major, minor, adId, teamId);
	}

	/** A gallery tile ad is clicked at most once until resetGalleryTileAds. */
	public static void registerGalleryTileAdClickEvent(String major, String minor, String adId, String teamId) {
		synchronized (galleryTileAdsSeen) {
			// Set.add returns false for an id already present, so later clicks on that tile return
			// early. Only the set's lock is held for the check; recording happens after it is
			// released, under the class lock in add.
			if (!galleryTileAdsSeen.add(adId)) return;
		}
		record("GALLERY_TILE_AD_CLICK", major, minor, adId, teamId);
	}

	public static void resetGalleryTileAds() {
		synchronized (galleryTileAdsSeen) {
			galleryTileAdsSeen.clear();
		}
	}

	public static void registerSponsoredMediaImpressionEvent(String major, String minor, String id, String teamId) {
		impression("SPONSORED_MEDIA_IMPRESSION", major, minor, id, teamId);
	}

	public static void registerWatermarkImpressionEvent(String major, String minor, String adId, String teamId) {
		impression("WATERMARK_IMPRESSION", major, minor, adId, teamId);
	}

	public static void resetVisibleSet() {
		synchronized (visibleSet) {
			visibleSet.clear();
		}
	}

	/**
	 * Dedupes through visibleSet. For example, BANNER_IMPRESSION with major Home, minor 0 and id
	 * a1 gives the key BANNER_IMPRESSION|Home|0|a1, and a second identical call returns early.
	 * teamId is not part of the key, so the same ad under two teams counts once; null parts appear
	 * in the key as the text null.
	 */
	private static void impression(String type, String major, String minor, String id, String teamId) {
		synchronized (visibleSet) {
			if (!visibleSet.add(type + "|" + major + "|" + minor + "|" + id)) return;
		}
		record(type, major, minor, id, teamId);
	}

	/////////////// ticketing ///////////////

	public static void registerTMPurchaseTicketSelectionStart(String eventId) {
		record("TM_PURCHASE_SELECTION_START", null, null, eventId, null);
	}

	public static void registerTMPurchaseTicketSelectionDismiss(String eventId) {
		record("TM_PURCHASE_SELECTION_DISMISS", null, null, eventId, null);
	}

	public static void registerTMPurchaseCheckoutStart(String eventId) {
		record("TM_PURCHASE_CHECKOUT_START", null, null, eventId, null);
	}

	public static void registerTMPurchaseCheckoutDismiss(String eventId, String reason) {
		// The reason goes into minor and the event id into id, the same slots the other ticketing
		// calls use.
		record("TM_PURCHASE_CHECKOUT_DISMISS", null, reason, eventId, null);
	}

	public static void registerTMPurchaseCheckoutComplete(String eventId, String orderId) {
		record("TM_PURCHASE_CHECKOUT_COMPLETE", null, orderId, eventId, null);
	}

	public static void registerTMPresenceTicketScreenShown() {
		record("TM_PRESENCE_TICKETS", null, null, null, null);
	}

	public static void registerTMPresenceTicketDetailScreenShown(String eventId) {
		record("TM_PRESENCE_TICKET_DETAIL", null, null, eventId, null);
	}

	public static void registerTMPresenceTicketBarcodeScreenShown(String eventId) {
		record("TM_PRESENCE_TICKET_BARCODE", null, null, eventId, null);
	}

	public static void registerTMPresenceManageTicketScreenShown(String eventId) {
		record("TM_PRESENCE_MANAGE_TICKET", null, null, eventId, null);
	}

	public static void registerTMPresenceAddPaymentInfoScreenShown(String eventId) {
		record("TM_PRESENCE_ADD_PAYMENT_INFO", null, null, eventId, null);
	}

	public static void registerTMPresenceAddToWalletInitiatedScreenShown(String eventId) {
		record("TM_PRESENCE_ADD_TO_WALLET", null, null, eventId, null);
	}

	public static void registerTMPresenceTransferInitatedScreenShown(String eventId, String ticketCount, String seats) {
		// The ticket count goes into major and the seats into minor.
		record("TM_PRESENCE_TRANSFER_INITIATED", ticketCount, seats, eventId, null);
	}

	public static void registerTMPresenceTransferCancelledScreenShown(String eventId, String transferId) {
		record("TM_PRESENCE_TRANSFER_CANCELLED", null, transferId, eventId, null);
	}

	public static void registerTMPresenceTransferAcceptedScreenShown() {
		record("TM_PRESENCE_TRANSFER_ACCEPTED", null, null, null, null);
	}

	public static void registerTMPresenceResaleInitiatedScreenShown(String eventId, String a, String b, String c, String d) {
		// The four values are joined into minor with | between them.
		record("TM_PRESENCE_RESALE_INITIATED", null, join(a, b, c, d), eventId, null);
	}

	public static void registerTMPresenceResaleUpdatedScreenShown(String eventId, String a, String b, String c, String d, String e, String f) {
		record("TM_PRESENCE_RESALE_UPDATED", null, join(a, b, c, d, e, f), eventId, null);
	}

	public static void registerTMPresenceResaleCancelledScreenShown(String eventId, String resaleId) {
		record("TM_PRESENCE_RESALE_CANCELLED", null, resaleId, eventId, null);
	}

	/**
	 * Joins the parts with | between them; a null part is appended as the text null, so join("a",
	 * null) gives a|null.
	 */
	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (sb.length() > 0) sb.append('|');
			sb.append(p);
		}
		return sb.toString();
	}

	/////////////// recording ///////////////

	private static void record(String type, String major, String minor, String id, String teamId) {
		// Every named event funnels through here. The type is free text, so events with no
		// ActionType entry use literal names.
		add(new AnalyticsAction(type, major, minor, id, teamId));
	}

	/**
	 * Synchronized on the class like the session methods, so an action cannot land in a session
	 * while endSession is archiving it.
	 */
	private static synchronized void add(AnalyticsAction action) {
		if (!ANALYTICS_ENABLED || action == null) return;
		// Logged before the session check, so actions dropped for lack of a session still show in
		// the log.
		DLog.v("Analytics", action.toString());
		// actions outside a session (app in the background) are not recorded
		if (currentSession != null) currentSession.actions.add(action);
	}
}
