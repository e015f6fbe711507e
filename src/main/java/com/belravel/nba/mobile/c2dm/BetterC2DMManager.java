/*
 * Registers the device for push with Firebase Instance ID, keeps the push settings in static
 * fields backed by one SharedPreferences file, and shows incoming pushes as system notifications.
 * init(Context) must run first: it stores the Context and NotificationManager, builds the tag
 * lists from raw XML and saved preferences, adds interceptors and may start a re-registration.
 * Opting in fetches a token, then onRegistrationComplete derives a device id and starts a
 * TokenUploadAsyncTask, whose submitSync posts the id, token and joined tag string to the push
 * server. Tag and favorite changes re-send through the same path, guarded by the shared submitting
 * flag, and results reach whichever RegistrationListener was stored last. Incoming payloads pass
 * through handleIncomingMessage, the registered PushInterceptors and prepareMessage before a text
 * or picture notification is built.
 */
package com.belravel.nba.mobile.c2dm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.bus.Bus;
import com.belravel.common.android.bus.events.PushNotificationRegistrationEvent;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.geofence.GeofenceManager;
import com.belravel.nba.mobile.personalization.data.FavoritePlayer;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Holds only static state, so every caller shares one registration, one tag set and one listener
 * slot; methods that touch context, manager or tag_data rely on init having set them.
 */
public class BetterC2DMManager {
	
	/**
	 * Given to the tag built by getTestTag, which is flagged isTest so getAllTags never sends it
	 * to the server.
	 */
	public static final String TEST_TAG_ID = "YC_TEST_4";

	/**
	 * Keys inside the preferences file named by PREFERENCES_FILE_NAME; the same file also holds
	 * one boolean per tag under its pref_string and one comma-joined string per team under the
	 * team Id.
	 */
	public final static String PREF_REGISTRATION_KEY = "Pref Registration Key";
	public final static String PREF_REGISTRATION_DEVICE_ID = "Pref Registration Device Id";
	public final static String PREF_HAS_ACKED = "Pref Has Acked";
	public final static String PREF_HAS_OPTED_IN = "Pref Has Opted In";
	public final static String PREF_HAS_GCM_UPGRADE = "Pref Has Upgraded to GCM";
	public final static String PREF_GEOFENCED_PUSH_TAGS = "Pref Geofenced Push Tags";
	public final static String PREF_EVENT_PUSH_TAGS = "Pref Event Push Tags";

	/**
	 * Used both when creating the channel in init on API 26+ and by every
	 * NotificationCompat.Builder, so the two must name the same channel.
	 */
	public final static String NOTIFICATION_CHANNEL_ID = "YC NOTIFICATION_CHANNEL";
	

	/**
	 * Status values passed to RegistrationListener; REGISTRATION_ERROR_DEVICE_ID is reported from
	 * notifyUserBadId when getDeviceId cannot produce an id.
	 */
	public enum C2DMCode {
		REGISTRATION_SUCCESS, 
		UNREGISTRATION_SUCCESS, 
		REGISTRATION_ERROR_GENERAL, 
		UNREGISTRATION_ERROR_GENERAL, 
		REGISTRATION_ERROR_DEVICE_ID
	}

	/**
	 * Each notification's content intent gets this prefix plus the current msg_id as its action,
	 * so their PendingIntents differ; with request code 0 and FLAG_UPDATE_CURRENT, equal actions
	 * would make a new notification overwrite the extras of an older one.
	 */
	public final static String MESSAGE_INTENT_ACTION_STRING = "com.acme.push_";
	public final static String PREFERENCES_FILE_NAME = "C2DM Preferences File Name";

	/**
	 * Read in init and getAllTags: while false, init leaves event_push_tags null unless a saved
	 * event tag string exists, and getAllTags never sends event tags; it must be set before init
	 * to take effect there.
	 */
	static public boolean EVENT_NOTIFICATION_ENABLED = false;

	// App Push Notification Preferences
	public static String REGISTRATION_KEY;
	/**
	 * Together with REGISTRATION_KEY, loaded from preferences in init; a non-empty
	 * REGISTRATION_KEY is what isRegistered and handleIncomingMessage test before doing anything.
	 */
	public static String REGISTRATION_DEVICE_ID;
	public static boolean HAS_ACKED;
	public static boolean HAS_OPTED_IN;
	public static boolean HAS_GCM_UPGRADE;
	/**
	 * When true, getAllTags adds one "P_" + playerID tag per entry in favoritePlayers;
	 * favoritePlayers is not created in this class, so callers must assign it before the favorite
	 * methods or getAllTags use it.
	 */
	public static boolean playerPushEnabled;
	public static String icon;
	public static int icon_id;
	private static String ticker_text;
	/**
	 * Used both as the notification id and as the suffix of the content intent action; it starts
	 * at 100 and is incremented after each notify, so each push gets a new id and none replaces an
	 * earlier one.
	 */
	public static int msg_id = 100;
	private static Context context;
	private static NotificationManager manager;
	/**
	 * Filled lazily by getPreferences; the local prefs in init and the other methods refer to the
	 * same cached object.
	 */
	private static SharedPreferences prefs;

	/**
	 * Global tag list from notifications_config, plus the geofenced tag and any tags from
	 * addIntegrationPushTag.
	 */
	private static NotificationTags tag_data;
	/**
	 * Per-team tag lists keyed by tri-code, and also by team id once the two-argument
	 * getTeamTagData has created an entry.
	 */
	private static HashMap<String, NotificationTags> teamTagMap;

	/**
	 * One shared slot: each call that takes a listener replaces it, so asynchronous results go to
	 * the most recently stored listener, which may be null.
	 */
	private static RegistrationListener listener;

	//players added from My Team tab 
	public static ArrayList<FavoritePlayer> favoritePlayers;

	/**
	 * Set in submitToPushServer and cleared in submitSync after the register request returns;
	 * submissions requested meanwhile are dropped, not queued.
	 */
	private static boolean submitting;

	/**
	 * Extra keys read from the incoming push intent by prepareMessage and the interceptors.
	 */
	public static final String PUSH_ID = "push_id";
	public static final String FIELD_MESSAGE = "message";
	public static final String FIELD_GAME_ID = "id";
	public static final String FIELD_SOUND = "sound";
	public static final String FIELD_TAG = "tag";
	public static final String FIELD_ACTION = "action";
	public static final String FIELD_TYPE = "ycType";
	public static final String VALUE_ATTACHMENT = "ycAttachmentUrl";
	public static final String FIELD_YC_ALERT = "ycAlert";
	public static final String FIELD_YC_SOUND = "ycSound";
	public static final String VALUE_DEFAULT = "default";
	public static final String COLLAPSE_KEY = "collapse_key";

	/**
	 * The two characters backslash and n as they appear in payload text, not a newline character;
	 * getLines splits on this pair.
	 */
	final public static String NOTIFICATION_LINE_SEPARATOR = "\\n";

	/**
	 * event_push_tags is public and replaced in init, while geofence_tags stays private and
	 * getGeofenceTags hands out a copy.
	 */
	public static Set<String> event_push_tags;
	private static Set<String> geofence_tags;

	public final static String PREF_GEOFENCED_PUSH = "Pref Geofenced Push Enabled";
	public final static String GEOFENCED_PUSH_TAG = "GEOFENCED_PUSH";

	/**
	 * Consulted by isPushIntercepted for every incoming push; registerPushInterceptor keeps at
	 * most one interceptor per name.
	 */
	private static ArrayList<PushInterceptor> pushInterceptors = new ArrayList<BetterC2DMManager.PushInterceptor>();

	// Holds image targets until their load completes, since Picasso keeps them only weakly.
	private static final Set<Target> pendingTargets = new HashSet<Target>();

	/**
	 * Element and attribute names under the IntegrationIgnoreExtras node of notifications_config:
	 * each Item names an extra through ExtraName and may list Value children.
	 */
	private static final String INTEGRATION_IGNORE_NODE = "IntegrationIgnoreExtras";
	private static final String INTEGRATION_IGNORE_ITEM_NODE = "Item";
	private static final String INTEGRATION_IGNORE_EXTRA_VALUE_NODE = "Value";
	private static final String INTEGRATION_IGNORE_EXTRA_ATTR_NAME = "ExtraName";
	private static final String INTEGRATION_IGNORE_EXTRA_ATTR_INTEGRATION = "Integration";
	
	public static final String FIELD_GEOFENCE_ID = "ycGeofenceId";

	/**
	 * Set in init when Config.APP_ID equals RU_NZL_APP_ID; it selects the team config file and
	 * whether team tag ids are prefixed with the team Id instead of the tri-code.
	 */
	private static boolean isRUNZL = false;
	private static final String RU_NZL_APP_ID = "RU_NZL";

	/**
	 * Order matters here: config and tag lists are built before preferences are read, because the
	 * restore loop and the team map depend on them; the Context c is kept in a static field and
	 * used by nearly every later call.
	 */
	public static void init(Context c) {

		DLog.v(Config.APP_ID);
		if (Config.APP_ID.equals(RU_NZL_APP_ID)) {
			isRUNZL = true;
			DLog.v("PushSettings", "APP_ID "+Config.APP_ID+" value now is "+isRUNZL);
		}
		context = c;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Parses the raw push config once; the icon name, ticker text, tag list and interceptor
		// flags below all come from this node.
		Node pushNode = NodeFactory.nodeFromRawXmlResource(context, R.raw.notifications_config);
		icon = pushNode.getTextForChild("Icon");
		icon_id = R.drawable.app_push;
		ticker_text = pushNode.getTextForChild("TickerText");

		tag_data = new NotificationTags(pushNode); 
		geofence_tags = new HashSet<String>(); 
		if(EVENT_NOTIFICATION_ENABLED) {
			event_push_tags = new HashSet<String>(); 
		}

		// registerPushInterceptor compares interceptors by name, so calling init again does not
		// add a second default or config interceptor.
		if(pushNode.getBooleanChildWithName("AddDefaultInterceptor")) {
			registerPushInterceptor(new DefaultPushInterceptor());
		}

		if(pushNode.hasChildWithName(INTEGRATION_IGNORE_NODE)) {
			registerPushInterceptor(new NotificationConfigInterceptor(pushNode.getChildWithName(INTEGRATION_IGNORE_NODE)));
		}

		// The geofenced tag is appended before the restore loop below, so its saved enabled state
		// is read with the rest.
		if(Config.GEOFENCED_APP_EVENTS_ENABLED) { 

			tag_data.add(getGeofencedTag());
		}

		//restore the saved preferences

		SharedPreferences prefs = getPreferences(c);

		REGISTRATION_KEY = prefs.getString(PREF_REGISTRATION_KEY, null);
		REGISTRATION_DEVICE_ID = prefs.getString(PREF_REGISTRATION_DEVICE_ID, null);
		
		// Posting only when both values exist lets subscribers on either bus learn of an existing
		// registration at startup without waiting for a new one.
		if (REGISTRATION_KEY != null && REGISTRATION_DEVICE_ID != null)
		{
			// Post a message to the legacy event bus
			Bus.getBus(true).post(new PushNotificationRegistrationEvent(REGISTRATION_KEY, REGISTRATION_DEVICE_ID));
			// Post a message to the new event bus
			RxBus.getInstance().post(new PushNotificationRegistrationEvent(REGISTRATION_KEY, REGISTRATION_DEVICE_ID));
		}

		HAS_ACKED = prefs.getBoolean(PREF_HAS_ACKED, false);
		HAS_OPTED_IN = prefs.getBoolean(PREF_HAS_OPTED_IN, false);
		HAS_GCM_UPGRADE = prefs.getBoolean(PREF_HAS_GCM_UPGRADE, false);

		for (NotificationTag tag: tag_data) {
			// Worked case: a tag whose pref_string was never saved and whose hidden flag is true
			// starts enabled; once the user toggles it, the stored boolean wins.
			tag.enabled = prefs.getBoolean(tag.pref_string, tag.hidden); //use hidden as the default pref if pref is not yet set
		}

		// Builds team tag lists only for teams that already have a saved tag string.
		teamTagMap = getTeamTagMap(context);

		if(prefs.contains(PREF_GEOFENCED_PUSH_TAGS)) {

			// Saved as one comma-joined string; tokens are trimmed, so "A, B" restores as {"A",
			// "B"}.
			StringTokenizer st = new StringTokenizer(prefs.getString(PREF_GEOFENCED_PUSH_TAGS, ""), ",");
			while(st.hasMoreTokens()) {
				geofence_tags.add(st.nextToken().trim());
			}
		}

		if(prefs.contains(PREF_EVENT_PUSH_TAGS)) {
			StringTokenizer st = new StringTokenizer(prefs.getString(PREF_EVENT_PUSH_TAGS, ""), ",");

			// Restored whenever the pref exists, even if EVENT_NOTIFICATION_ENABLED is false;
			// unlike geofence tags, tokens are not trimmed.
			event_push_tags =  new HashSet<String>();
			while(st.hasMoreTokens()) {
				event_push_tags.add(st.nextToken());
			}
		}

		teamTagMap = getTeamTagMap(context);

		//for devices who have already opted in via GCM, the expected behavior is that we should re-register them 
		//with FCM. for devices who have never actually opted in, we obviously should not do this
		if(REGISTRATION_KEY != null && !HAS_GCM_UPGRADE) {
			DLog.v("ACME C2DM Manager", "Detected a  C2DM device, REGISTERING FOR GCM");
			// Re-registers with no listener; submitSync then stores PREF_HAS_GCM_UPGRADE after a
			// 200 response, so this branch stops running once one upgrade has succeeded.
			optIn(true, null);
		} else {
			DLog.v("ACME C2DM Manager", "Device either already GCM upgraded or not enabled for push");
		}
		
		//create notification channels for android O and up
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //android O
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			CharSequence name = context.getString(R.string.notification_channel_name);
			String description = context.getString(R.string.notification_channel_description);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			// Creating a channel whose id already exists is allowed, so this runs on every init;
			// the system keeps the user's importance choice for an existing channel.
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "App notifications", importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			manager.createNotificationChannel(channel);
		}
	}

	/**
	 * Returns tag lists for teams whose Id already has a saved string. Worked case outside RU_NZL:
	 * TriCode "abc", base tag "SCORE", saved "ABC_SCORE" gives a tag with id "ABC_SCORE" and
	 * enabled true, stored under "abc"; in RU_NZL mode the prefix is the team Id instead, but the
	 * map key stays the tri-code.
	 */
	private static HashMap<String, NotificationTags> getTeamTagMap(Context context) {
		HashMap<String, NotificationTags> map = new HashMap<String, NotificationTags>();
		SharedPreferences prefs = getPreferences(context);
		Node teamConfig = null;
		DLog.v("PushSettings", "Came in getTeamTagMap");
		if (isRUNZL) {
			// RU_NZL reads a different team config; both configs must provide Team children with
			// Id, TriCode and FullName attributes.
			teamConfig = ConfigLoader.retrieveConfig("teams_for_pushsettings");

		} else {

			teamConfig = ConfigLoader.retrieveConfig("teams_d");
		}
		for (Node childNode : teamConfig.getChildrenWithName("Team")) {
			DLog.v("PushSettings", "teamnode object for "+ childNode.getAttributeWithName("Id"));
			if(prefs.contains(childNode.getAttributeWithName("Id"))) {
				DLog.v("PushSettings", "Found tags for: "+childNode.getAttributeWithName("FullName"));
				// Splitting an empty saved string gives one empty element, so no tag matches and
				// all tags for that team start disabled.
				List<String> tags = Arrays.asList(prefs.getString(childNode.getAttributeWithName("Id"), "").split(","));
				// The XML is parsed again for every team so each team gets its own NotificationTag
				// objects; a shared list would have its ids prefixed once per team.
				NotificationTags notificationsConfig = new NotificationTags(NodeFactory.nodeFromRawXmlResource(context, R.raw.team_notifications_config));
				//create team specific tags
				String triCode = childNode.getAttributeWithName("TriCode");
				for(NotificationTag tag: notificationsConfig) {

					if (!isRUNZL) {
						tag.tag_id = triCode.toUpperCase(Locale.ENGLISH) + "_" + tag.tag_id;
					} else {
						tag.tag_id = childNode.getAttributeWithName("Id") + "_" + tag.tag_id;
					}

					tag.enabled = tags.contains(tag.tag_id);
					DLog.v("ACME C2DM Manager", "Tag " + tag.tag_id + " enabled? " + tag.enabled);
				}

				map.put(triCode, notificationsConfig);
			}
		}

		return map;
	}

	/**
	 * Caches the preferences from the first Context passed in; later calls reuse that object
	 * whatever Context they pass.
	 */
	private static SharedPreferences getPreferences(Context c) {
		if(prefs == null) {
			prefs = c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		}

		return prefs;
	}

	/**
	 * Called with true after a token is stored and with false after the instance id is deleted.
	 * The token is re-read from preferences, so callers must save it there first.
	 */
	public static void onRegistrationComplete(boolean result) {
		SharedPreferences prefs = getPreferences(context);
		REGISTRATION_KEY = prefs.getString(PREF_REGISTRATION_KEY, null);

		if (result) {
			//- here they should have a valid gcm registration id (token) they can send up

			if (REGISTRATION_DEVICE_ID == null) 
				REGISTRATION_DEVICE_ID = getDeviceId();

			if (REGISTRATION_DEVICE_ID == null)
				return;

			// Sent as a registration, so a 200 response marks the GCM upgrade; the bus events
			// below are posted whether or not this submission is dropped or fails.
			submitToPushServer(true);
			
			// Post a message to the legacy event bus
			Bus.getBus(true).post(new PushNotificationRegistrationEvent(REGISTRATION_KEY, REGISTRATION_DEVICE_ID));
			// Post a message to the new event bus
			RxBus.getInstance().post(new PushNotificationRegistrationEvent(REGISTRATION_KEY, REGISTRATION_DEVICE_ID));
			AnalyticsManager.registerAction("PUSH_OPT_IN", "", "", "");
			
		} else {
			//this marks the true unregister
			if(listener != null)
				listener.onRegistrationSuccess(C2DMCode.UNREGISTRATION_SUCCESS);

			//notify the server as well
			//post to server to opt out
			new TokenUploadAsyncTask(context, false).execute(false);
			AnalyticsManager.registerAction("PUSH_OPT_OUT", "", "", "");
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. Builds the same JSON as submitSync but without tags and
	 * posts it to the opt-out path; the response is not examined.
	 */
	private static void registerOptOut() {
		//------------------
		//notify the push notification server that this device opted out
		//------------------

		String id = REGISTRATION_DEVICE_ID;
		String appId = context.getString(R.string.app_id);
		String version = context.getString(R.string.app_push_server_version);
		String token = REGISTRATION_KEY;

		DLog.v("ACME C2DM Manager","calling getTagString()");

		JSONObject data = new JSONObject();
		// Each field has its own try so one failure does not drop the rest; Android's
		// JSONObject.put with a null value removes the key, so a missing id or token is simply
		// omitted.
		try { data.put("id", id); }  catch (JSONException e) { }
		try { data.put("platform", "ANDROID"); }  catch (JSONException e) { }
		try { data.put("app_id", appId); }  catch (JSONException e) { }
		try { data.put("version", version); }  catch (JSONException e) { }
		try { 
			DLog.v("ACME C2DM Manager","token being added: "+token);
			data.put("token", token);
		}  catch (JSONException e) {  
			DLog.v("Caught exception putting token: "+e.getMessage());
		}
		try { if (context!=null) data.put("install_id", AnalyticsManager.getUserId(context));} catch (JSONException e) {
			DLog.v("Caught exception adding install_id" + e.getMessage());
		}
		try { data.put("vendor_id", AnalyticsManager.advertisingId);} catch (JSONException e) {
			DLog.v("Caught exception adding vendor_id" + e.getMessage());
		}
		try { data.put("YID", AnalyticsManager.yinzId);} catch (JSONException e) {
			DLog.v("Caught exception adding YID " + e.getMessage());
		}

		DLog.v("ACME C2DM Manager", "JSON object: " + data.toString());

		String pushServerUrl = context.getResources().getString(R.string.push_server_url) + context.getResources().getString(R.string.PUSH_PATH_OPTOUT);

		ConnectionFactory.getConnection(pushServerUrl, ConnectionFactory.RequestMethod.POST, data.toString().getBytes(), null, null, true, false, false);

	}

	/**
	 * optIn writes the new flag before registering, so this restores the opposite value. Worked
	 * case: opting in sets HAS_OPTED_IN true, Firebase fails, the flag goes back to false and the
	 * listener gets REGISTRATION_ERROR_GENERAL; a failed opt-out sets it back to true with
	 * UNREGISTRATION_ERROR_GENERAL.
	 */
	public static void onRegistrationError() {

		if (HAS_OPTED_IN) 
		{
			setOptIn(false); //setting opt in fails, let's go back to our last stable state
			if (listener != null)
				listener.onRegistrationError(C2DMCode.REGISTRATION_ERROR_GENERAL);
		}
		else {
			setOptIn(true);
			if (listener != null)
				listener.onRegistrationError(C2DMCode.UNREGISTRATION_ERROR_GENERAL);
		}

	}

	/**
	 * Null and empty tokens both count as unregistered.
	 */
	public static boolean isRegistered() {
		return (REGISTRATION_KEY != null && REGISTRATION_KEY.length() > 0);
	}

	/**
	 * Pushes are ignored while there is no token; otherwise every interceptor is checked first and
	 * any one returning true suppresses display.
	 */
	public static void handleIncomingMessage(Context context, Intent intent) {
		DLog.v("Received message: " + "tag: " + intent.getStringExtra(FIELD_TAG));

		if (REGISTRATION_KEY != null && REGISTRATION_KEY.length() != 0) {
			if(isPushIntercepted(intent)) {
				return;
			}
			prepareMessage(context, intent);
		} else {
			DLog.v("Received message, but registration key is null, so do not display message.");
		}
	}

	public static void optIn(final boolean optIn, RegistrationListener listener) {

		// Writing the flag before starting registration is what lets onRegistrationError and
		// submitSync restore the previous state on failure.
		setOptIn(optIn);

		if (optIn) {
			DLog.v("ACME C2DM Manager", "Registering with google push server");
			register(context, listener);
		} else {
			DLog.v("ACME C2DM Manager", "UNregistering with google push server");
			unregister(context, listener);
		}
	}

	public static NotificationTags getTagData() {
		return tag_data;
	}

	/**
	 * Creates and caches a tag list for a team that had no saved string; both branches prefix with
	 * the upper-cased tri-code, so "abc" and "SCORE" give "ABC_SCORE". A cached list is returned
	 * unchanged.
	 */
	public static NotificationTags getTeamTagData(String triCode) {
		DLog.v("PushSettings", "Inside getTeamTagData");
		NotificationTags tags = teamTagMap.get(triCode);
		if(tags == null) {
			//create team specific tags
			tags = new NotificationTags(NodeFactory.nodeFromRawXmlResource(context, R.raw.team_notifications_config));
			for(NotificationTag tag: tags) {
				if (!isRUNZL) {
					tag.tag_id =  triCode.toUpperCase(Locale.ENGLISH) + "_" +  tag.tag_id;
				} else {
					tag.tag_id =  triCode.toUpperCase(Locale.ENGLISH) + "_" +  tag.tag_id;
				}

				DLog.v("PushSettings", "Inside getTeamTagData, made tag_id as "+tag.tag_id);
			}

			teamTagMap.put(triCode, tags);
		}

		return tags;
	}


	/**
	 * Same as the one-argument form, but in RU_NZL mode the prefix is teamid, and a new list is
	 * stored under both triCode and teamid so a later lookup by either key returns the same
	 * objects.
	 */
	public static NotificationTags getTeamTagData(String triCode, String teamid) {
		DLog.v("PushSettings", "Inside getTeamTagData");
		NotificationTags tags = teamTagMap.get(triCode);
		if(tags == null) {
			//create team specific tags
			tags = new NotificationTags(NodeFactory.nodeFromRawXmlResource(context, R.raw.team_notifications_config));
			for(NotificationTag tag: tags) {
				if (!isRUNZL) {
					tag.tag_id =  triCode.toUpperCase(Locale.ENGLISH) + "_" +  tag.tag_id;
				} else {
					tag.tag_id =  teamid + "_" +  tag.tag_id;
				}
				DLog.v("PushSettings", "Inside getTeamTagData, made tag_id as "+tag.tag_id);
			}

			teamTagMap.put(triCode, tags);
			teamTagMap.put(teamid, tags);
		}

		return tags;
	}


	/**
	 * Looks only in the global list; team tags are reached through getTeamTagData.
	 */
	public static NotificationTag getTag(String tag_id) {
		return tag_data.getTag(tag_id);
	}

	/**
	 * Synchronized on the class, like the other tag-set methods, so set changes and their
	 * persisted copy stay in step. The server is updated only when a token exists, and the
	 * submission is dropped if one is already running.
	 */
	public synchronized static void addGeofenceTag(String tag) {		

		if(geofence_tags != null) {
			if(!geofence_tags.contains(tag)) {
				geofence_tags.add(tag.trim());

				//persist the set of tags
				SharedPreferences.Editor editor = getPreferences(context).edit();
				// Persists the whole set as one comma-joined string, the format init splits on
				// restore.
				editor.putString(PREF_GEOFENCED_PUSH_TAGS, TextUtils.join(",", geofence_tags));
				editor.apply();

				GeofenceManager.addEvent(context, "Add geopush tag: " + tag + ".  Is registered? " + isRegistered());
				GeofenceManager.addEvent(context, "Updated geofence tag string: " + TextUtils.join(",", geofence_tags));

				if(isRegistered()) submitToPushServer(false);
			}
		}
	}

	/**
	 * Mirrors addGeofenceTag: saves the remaining set and re-submits only when registered.
	 */
	public synchronized static void removeGeofenceTag(String tag) {
		if(geofence_tags!= null) {
			if(geofence_tags.contains(tag)) {
				geofence_tags.remove(tag.trim());

				//persist the set of tags
				SharedPreferences.Editor editor = getPreferences(context).edit();
				editor.putString(PREF_GEOFENCED_PUSH_TAGS, TextUtils.join(",", geofence_tags));
				editor.apply();

				GeofenceManager.addEvent(context, "Remove geopush tag: " + tag + ".  Is registered? " + isRegistered());
				GeofenceManager.addEvent(context, "Updated geofence tag string: " + TextUtils.join(",", geofence_tags));

				if(isRegistered())submitToPushServer(false);

			}
		}
	}

	/**
	 * Returns a copy so callers cannot change the internal set; geofence_tags is created in init,
	 * so this needs init first.
	 */
	public static Set<String> getGeofenceTags() {
		return new HashSet<String>(geofence_tags);
	}

	/**
	 * Does nothing while event_push_tags is null; unlike the geofence methods it submits without
	 * checking isRegistered, relying on submitToPushServer's device id check.
	 */
	public synchronized static void addEventTag(String tag) {		

		if(event_push_tags != null) {
			if(!event_push_tags.contains(tag)) {
				event_push_tags.add(tag);

				//persist the set of tags
				SharedPreferences.Editor editor = getPreferences(context).edit();
				editor.putString(PREF_EVENT_PUSH_TAGS, TextUtils.join(",", event_push_tags));
				editor.apply();
				submitToPushServer(false);
			}
		}
	}

	public synchronized static void removeEventTag(String tag) {
		if(event_push_tags!= null) {
			if(event_push_tags.contains(tag)) {
				event_push_tags.remove(tag);

				//persist the set of tags
				SharedPreferences.Editor editor = getPreferences(context).edit();
				editor.putString(PREF_EVENT_PUSH_TAGS, TextUtils.join(",", event_push_tags));
				editor.apply();
				submitToPushServer(false);

			}
		}
	}

	/**
	 * tag_id must name a tag in tag_data, since the lookup result is used directly. The new state
	 * is saved under the tag's pref_string, a change to the geofenced tag asks GeofenceManager to
	 * refresh, then all tags are re-sent.
	 */
	public static void updateSetting(final String tag_id, final boolean enable, RegistrationListener listener) {
		NotificationTag tag = tag_data.getTag(tag_id);
		tag.enabled = enable;

		BetterC2DMManager.listener = listener;

		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(tag.pref_string, enable);
		editor.apply();

		if(GEOFENCED_PUSH_TAG.equalsIgnoreCase(tag_id))
			GeofenceManager.postUpdateGeofences(context);

		submitToPushServer(false);
	}

	/**
	 * Flips one tag in the team list found or created by the two-argument getTeamTagData, then
	 * saves all of that team's enabled ids under the key id, the format getTeamTagMap reads on the
	 * next init. Worked case: ABC_SCORE and ABC_FINAL enabled are saved as "ABC_SCORE,ABC_FINAL".
	 */
	public static void updateTeamSetting(String triId, String id, String tag_id, boolean enable, RegistrationListener aListener) {
		DLog.v("ACME C2DM Manager", "updateSetting for id : " +  id + " tag: " + tag_id + " enable: " + enable);

		NotificationTag tag = getTeamTagData(triId, id).getTag(tag_id);
		tag.enabled = enable;
		listener = aListener;
		@SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = getPreferences(context).edit();

		String tags = getTagStringForTeam(triId);
		DLog.v("ACME C2DM Manager", "Tags for " + triId + ": " + tags);

		editor.putString(id, tags);
		// commit writes synchronously, so the saved string is on disk before the submission
		// starts.
		editor.commit();

		submitToPushServer(false);

	}

	/**
	 * Adding always changes the local list, but the server is only told while the user is opted
	 * in.
	 */
	public static void addFavoritePlayer(final FavoritePlayer player, RegistrationListener listener) {
		favoritePlayers.add(player);
		BetterC2DMManager.listener = listener;

		if(HAS_OPTED_IN) {
			submitToPushServer(false);
		}
	}

	public static void removeFavoritePlayer(final FavoritePlayer player, RegistrationListener listener) {
		favoritePlayers.remove(player);
		BetterC2DMManager.listener = listener;

		if(HAS_OPTED_IN) {
			submitToPushServer(false);
		}
	}

	//this should be run after the player toggle is altered in the notification settings UI
	public static void addRemovePlayerPush() {
		if(HAS_OPTED_IN) {
			submitToPushServer(false);
		}
	}

	/**
	 * Joins the enabled ids of the list stored under id in list order; id must be a key already in
	 * teamTagMap.
	 */
	private static String getTagStringForTeam(String id) {
		List<String> teamTags = new ArrayList<>();
		NotificationTags tags = teamTagMap.get(id);
		for(NotificationTag tag : tags) {
			if(tag.enabled) {
				teamTags.add(tag.tag_id);
			}
		}

		return TextUtils.join(",", teamTags);
	}

	/**
	 * tag_ids and enable are parallel arrays and enable must be at least as long as tag_ids; all
	 * changes share one apply and one server submission.
	 */
	public static void updateSetting(String[] tag_ids, boolean[] enable, RegistrationListener listener) {
		BetterC2DMManager.listener = listener;

		SharedPreferences.Editor editor = getPreferences(context).edit();
		for (int i = 0; i<tag_ids.length; i++) {
			NotificationTag tag = tag_data.getTag(tag_ids[i]);

			tag.enabled = enable[i];
			editor.putBoolean(tag.pref_string, enable[i]);

			if (GEOFENCED_PUSH_TAG.equalsIgnoreCase(tag.tag_id))
				GeofenceManager.postUpdateGeofences(context);
		}

		editor.apply();

		submitToPushServer(false);
	}

	/**
	 * Applies parallel arrays to tags looked up in tag_data, stores each under its pref_string,
	 * writes synchronously with commit and then submits once.
	 */
	public static void updateTeamSetting(String id,  String[] tag_ids, boolean[] enable, RegistrationListener listener) {

		BetterC2DMManager.listener = listener;
		@SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = getPreferences(context).edit();

		for (int i = 0; i<tag_ids.length; i++) {
			NotificationTag tag = tag_data.getTag(tag_ids[i]);
			tag.enabled = enable[i];
			editor.putBoolean(tag.pref_string, enable[i]);
		}

		editor.commit();

		submitToPushServer(false);
	}

	/**
	 * Requests the Firebase instance id asynchronously; success and failure callbacks lead to
	 * onRegistrationComplete or onRegistrationError, and a synchronous exception takes the failure
	 * path directly.
	 */
	private static void register(Context context, RegistrationListener aListener) {

		DLog.v("ACME C2DM Manager", "Initilaizing intent for google push service");
		BetterC2DMManager.listener = aListener;
		
		// Retrieve the FCM Token and send it to Push Server
		try {
	        FirebaseInstanceId.getInstance().getInstanceId()
	    	.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
	    		@Override
	    		public void onSuccess(InstanceIdResult instanceIdResult) {
	    			String mToken = instanceIdResult.getToken();
	    			DLog.v("PUSH", "FCM Registration Token: " + mToken);

	    			SharedPreferences.Editor editor = getPreferences(BetterC2DMManager.context).edit();
	    			// Saved before onRegistrationComplete because that method re-reads the token
	    			// from preferences; apply updates the in-memory preferences at once, so the
	    			// re-read sees the new value.
	    			editor.putString(PREF_REGISTRATION_KEY, mToken);
	    			editor.apply();

	    			REGISTRATION_KEY = mToken;
	    			onRegistrationComplete(true);
	    			
	        	}
	    	})
	    	.addOnFailureListener(new OnFailureListener() {
	    		@Override
	    		public void onFailure(Exception e) {
	    			DLog.v("PUSH", e.toString());
	    			onRegistrationError();
	    		}
	    	});
	    } catch (Exception e) {
	        DLog.v("PUSH", e.toString());
	        onRegistrationError();
	    }

	}

	/**
	 * Disables every global tag in memory only, then deletes the Firebase instance id; an
	 * IOException leads to onRegistrationError, which restores opt-in to true.
	 */
	private static void unregister(Context context, RegistrationListener aListener) {

		listener = aListener;

		Iterator<NotificationTag> iter = tag_data.iterator();
		while (iter.hasNext()) 
			iter.next().enabled = false;

		try {
			FirebaseInstanceId.getInstance().deleteInstanceId();
			onRegistrationComplete(false);
		}
		catch (IOException e) {
			DLog.v("PUSH", "Unregistration error");
			e.printStackTrace();
			onRegistrationError();
		}
	}

	/**
	 * Derives a name-based UUID from the ANDROID_ID bytes, so the same ANDROID_ID always yields
	 * the same id, and saves it with commit. One specific ANDROID_ID value is rejected: the
	 * listener gets REGISTRATION_ERROR_DEVICE_ID and null is returned.
	 */
	public static String getDeviceId() {
		android.content.ContentResolver cr = context.getContentResolver();
		String android_id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

		// for devices with a known device id "bug"
		if ("9774d56d682e549c".equals(android_id))
		{
			notifyUserBadId();
			return null;
		}

		try {
			// this creates a uuid from the bytes of the android device id
			UUID uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
			if (uuid == null)
				return null;

			getPreferences(context).edit().putString(PREF_REGISTRATION_DEVICE_ID, uuid.toString()).commit();

			return uuid.toString();
		}

		catch (UnsupportedEncodingException e) {
			notifyUserBadId();
			return null;
		}
	}

	/**
	 * Updates the static flag and its stored copy together so init restores the same value.
	 */
	private static void setOptIn(boolean optIn) {
		HAS_OPTED_IN = optIn;

		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(PREF_HAS_OPTED_IN, optIn);
		editor.apply();
	}

	/**
	 * Only reports to the current listener; with no listener the failure is silent apart from the
	 * null id.
	 */
	private static void notifyUserBadId() {
		if (listener != null)
			listener.onRegistrationError(C2DMCode.REGISTRATION_ERROR_DEVICE_ID);
	}

	// Sends the device ID, registration key and tags to the push server on a background thread
	private static void submitToPushServer(final boolean isGCMRegister) {

		//------------------
		//prevent against rapid submission from user action
		//------------------
		if (submitting) {
			DLog.v("ACME C2DM Manager", "Found to be Submitting and returning");
			return;
		}

		//------------------
		//validate that device ID is not null
		//------------------
		if (TextUtils.isEmpty(REGISTRATION_DEVICE_ID)) {
			DLog.v("ACME C2DM Manager", "Found device ID to be null or empty so returning.");
			return;
		}


		// Set before the task starts and cleared in submitSync; tags are read on the worker
		// thread, so the server receives the tags present when submitSync builds its JSON.
		submitting = true;
		// send to server
		new TokenUploadAsyncTask(context, true).execute(isGCMRegister); 
	}


	/**
	 * Runs on the AsyncTask worker thread, so listener callbacks and GeofenceManager events here
	 * happen off the main thread. The same JSON body is posted to the opt-in path and then the
	 * register path, and only the register response decides success.
	 */
	@SuppressLint("CommitPrefEdits")
	private static void submitSync(Context context, boolean isGCMRegister) {
		//------------------
		//register this device id and GCM id (push token) with the push notification server
		//------------------

		String id = REGISTRATION_DEVICE_ID;
		String appId = context.getString(R.string.app_id);
		String version = context.getString(R.string.app_push_server_version);
		String token = REGISTRATION_KEY;


		DLog.v("ACME C2DM Manager","calling getTagString()");
		// Read at send time, so changes made between scheduling and running this task are
		// included.
		String tags = getTagString();

		JSONObject data = new JSONObject();
		try { data.put("id", id); }  catch (JSONException e) { DLog.e("C2DM -- error adding id field", e);}
		try { data.put("platform", "ANDROID"); }  catch (JSONException e) { }
		try { data.put("app_id", appId); }  catch (JSONException e) { }
		try { data.put("version", version); }  catch (JSONException e) { }
		try { 
			DLog.v("ACME C2DM Manager","token being added: "+token);
			data.put("token", token);
		}  catch (JSONException e) {  
			DLog.v("Caught exception putting token: "+e.getMessage());
		}
		try { data.put("tags", tags); }  catch (JSONException e) { }
		try { data.put("install_id", AnalyticsManager.getUserId(context));} catch (JSONException e) {
			DLog.v("Caught exception adding install_id" + e.getMessage());
		}
		try { data.put("vendor_id", AnalyticsManager.advertisingId);} catch (JSONException e) {
			DLog.v("Caught exception adding vendor_id" + e.getMessage());
		}
		try { data.put("YID", AnalyticsManager.yinzId);} catch (JSONException e) {
			DLog.v("Caught exception adding YID " + e.getMessage());
		}

		DLog.v("ACME C2DM Manager", "JSON object: " + data.toString());

		String pushServerUrl;

		//post to the opt in endpoint before registering
		pushServerUrl = context.getResources().getString(R.string.push_server_url) + context.getResources().getString(R.string.PUSH_PATH_OPTIN);
		// The opt-in response is not examined; a failure there does not stop the register request.
		ConnectionFactory.getConnection(pushServerUrl, ConnectionFactory.RequestMethod.POST, data.toString().getBytes(), null, null, true, false, false);

		pushServerUrl = context.getResources().getString(R.string.push_server_url) + context.getResources().getString(R.string.PUSH_PATH_REGISTER);

		Connection c = ConnectionFactory.getConnection(pushServerUrl, ConnectionFactory.RequestMethod.POST, data.toString().getBytes(), null, null, false);

		DLog.v("ACME C2DM Manager", "Sent to server, returned code: [ " + c.code + " ]");

		// Cleared before handling the result, so a new submission can start while the callbacks
		// below run.
		submitting = false;

		// Any status other than 200, including other 2xx codes, takes the failure branch.
		if(c.code == 200)
		{

			if (isGCMRegister) 
			{
				DLog.v("ACME C2DM Manager", "Successful GCM registration");
				SharedPreferences.Editor editor = getPreferences(context).edit();
				// Marks the upgrade so init does not re-register this device again.
				editor.putBoolean(PREF_HAS_GCM_UPGRADE, true);
				editor.apply();

				// the registration with the push server is complete
				if (listener != null)
					listener.onRegistrationSuccess(C2DMCode.REGISTRATION_SUCCESS);

				GeofenceManager.addEvent(context, "Push registration succeeded");
				
			}

			//this is a normal tag selection update
			else {
				if(listener != null)
					listener.onSettingsUpdateSuccess();

				GeofenceManager.addEvent(context, "Push settings update succeeded");
			}

		}
		else 
		{
			int errorCode = c.code;
			DLog.v("ACME C2DM Manager", "Error submitting to server: code: [ " + errorCode + " ]");

			GeofenceManager.addEvent(context, "Push settings update failed with code " + errorCode 
					+ ", message: " + (c.errorResponseHasData() ? c.data.toString() : " none"));

			if (isGCMRegister) {

				// A failed server registration undoes the opt-in flag that optIn wrote earlier.
				setOptIn(false); //setting opt in fails, let's go back to our last stable state

				// the registration with the push server failed
				if (listener != null)
					listener.onRegistrationError(C2DMCode.REGISTRATION_ERROR_GENERAL);

			}

			//this is a normal tag selection update
			else {
				if(listener != null)
					listener.onSettingsUpdateError();				
			}
		}
	}

	/**
	 * Built with isTest true, so getAllTags leaves it out of the server tag string.
	 */
	private static NotificationTag getTestTag() {
		NotificationTag tmp_tag = new NotificationTag();
		tmp_tag.pref_string = "Pref Test";
		tmp_tag.description = "Test";
		tmp_tag.tag_id = TEST_TAG_ID;
		tmp_tag.enabled_by_default = true;
		tmp_tag.exclusive_id = "";
		tmp_tag.hidden = false;
		tmp_tag.isTest = true;
		return tmp_tag;
	}

	/**
	 * When enabled, getAllTags sends the geofence_tags set in place of this tag's own id; its
	 * enabled state is restored from PREF_GEOFENCED_PUSH like any other tag.
	 */
	private static NotificationTag getGeofencedTag() {
		NotificationTag tmp_tag = new NotificationTag();
		tmp_tag.pref_string = PREF_GEOFENCED_PUSH;
		tmp_tag.description = context.getString(R.string.geopush_notification_category_name);
		tmp_tag.tag_id = GEOFENCED_PUSH_TAG;
		tmp_tag.enabled_by_default = true;
		tmp_tag.exclusive_id = "";
		tmp_tag.hidden = false;
		return tmp_tag;
	}

	/**
	 * False before registration or init, and when the geofenced tag is missing or disabled.
	 */
	public static boolean geofencedPushEnabled() {

		if(isRegistered() && tag_data != null) {
			NotificationTag tag = tag_data.getTag(GEOFENCED_PUSH_TAG);
			return (tag != null && tag.enabled);
		}

		return false;
	}

	/**
	 * LinkedHashSet removes duplicates and keeps order: global tags, team tags, player tags, then
	 * event tags. Worked case: enabled "NEWS", enabled GEOFENCED_PUSH with geofence_tags {"G1"}
	 * and event tags {"E1"} give "NEWS", "G1", "E1".
	 */
	public static Set<String> getAllTags() {
		Set<String> tags = new LinkedHashSet<String>();

		//add enabled public tags
		for (NotificationTag tag : tag_data) {
			if (tag.enabled && !tag.isTest) {

				if(GEOFENCED_PUSH_TAG.equals(tag.tag_id)) {
					if(geofence_tags != null) {
						tags.addAll(geofence_tags);
					}
				}
				else {

					tags.add(tag.tag_id);
				}
			}
		}
		// add enabled team tags
		if (Config.isNBADLeagueApp()) {

			// Team and player tags are sent only when Config.isNBADLeagueApp() returns true;
			// otherwise teamTagMap entries stay local.
			for (NotificationTags teamTags : teamTagMap.values()) {
				for (NotificationTag tag : teamTags) {
					if (tag.enabled)
						tags.add(tag.tag_id);
				}
			}

			if (playerPushEnabled) {
				for (FavoritePlayer p : favoritePlayers) {
					tags.add("P_" + p.playerID);
				}
			}

		}
		if(EVENT_NOTIFICATION_ENABLED) {
			if(event_push_tags != null && event_push_tags.size() > 0) {
				tags.addAll(event_push_tags);
			}
		}
		return tags;
	}

	/**
	 * Joins getAllTags with commas; an empty set gives an empty string.
	 */
	private static String getTagString() { //returns the enabled tags joined with "," into a single string

		final String tag_delimiter = ",";

		//build comma-separated list of tags
		String tags = TextUtils.join(tag_delimiter, getAllTags());

		DLog.v("ACME C2DM Manager", "Set tags to be: " + tags);
		return tags;
	}

	/**
	 * Collects the payload fields, drops pushes of type GEO-1, and picks the picture notification
	 * only when the attachment is a valid URL whose extension maps to an image MIME type. Worked
	 * case: ".../a.jpg" gives "jpg", then "image/jpeg", so the picture path is used.
	 */
	private static void prepareMessage(Context context, Intent intent) {

		String tmpMessage = intent.getStringExtra(FIELD_MESSAGE);
		// A missing message becomes empty, so the display code can split it; getLines then yields
		// one empty line and the app name is shown.
		if (tmpMessage == null) tmpMessage = "";

		String gameId = intent.getStringExtra(FIELD_GAME_ID);
		String tmpSound = intent.getStringExtra(FIELD_SOUND);
		String tmpTag = intent.getStringExtra(FIELD_TAG);
		String action = intent.getStringExtra(FIELD_ACTION);
		String pushId = intent.getStringExtra(PUSH_ID);
		String attachment = intent.getStringExtra(VALUE_ATTACHMENT);
		String type = intent.getStringExtra(FIELD_TYPE);
		if(!TextUtils.isEmpty(type) && "GEO-1".equals(type)) {
			DLog.v("ACME C2DM Manager", "suppressing push with ID: " + pushId 
					+ " because old the geofence push type GEO-1 is no longer supported");
			return;//old geofence messages - consume 
		}

		boolean isPicture = false;
		if (!TextUtils.isEmpty(attachment) && URLUtil.isValidUrl(attachment)) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(attachment);
			if (!TextUtils.isEmpty(extension)) {
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				if (mimeType != null && mimeType.contains("image")) {
					isPicture = true;
				}
			}
		} 

		if (isPicture) {
			displayMessage(context, false, tmpMessage, gameId, tmpSound, tmpTag, action, pushId, attachment);
		} else {
			displayMessage(context, tmpMessage, gameId, tmpSound, tmpTag, action, pushId);
		}
	}
	/**
	 * Builds the same notification as the text path, then loads imageUrl with Picasso; nothing is
	 * shown until the load ends. Success uses BigPictureStyle with the first line as summary,
	 * failure falls back to BigTextStyle.
	 */
	private static void displayMessage(Context context, boolean isGeofencePush, String message, String game_id, String sound, String tag, String action, String pushId, String imageUrl) {


		DLog.v("Message info: message: " + message + " gameId: " + game_id + " sound: " + sound + " tag: " + tag + " action: " + action);

		int icon = ResourceCache.retrieveDrawableResourceId(context, BetterC2DMManager.icon);
		long when = System.currentTimeMillis();

		int accentColor = ContextCompat.getColor(BetterC2DMManager.context, R.color.team_primary);

		DLog.v("Message to be tokenized: " + message);
		int newLine = message.indexOf(NOTIFICATION_LINE_SEPARATOR);

		DLog.v("Index of new line" + newLine);

		int carriageReturn = message.indexOf("\\r");

		DLog.v("Index of carriage return" + carriageReturn);

		// getLines always returns at least one element, so lines[0] exists; an empty first line is
		// replaced by the app name.
		String[] lines = NotificationUtils.getLines(message);

		String shortMessage = "";

		if (lines.length > 0)
			shortMessage = (lines[0].length() > 0) ? lines[0] : context.getResources().getString(R.string.push_app_name);

		// STATUS BAR
		// ----------
		// 1. Clicking on the info in the status bar takes the user to the View
		Intent notifyintent = (new Intent(BetterC2DMManager.context, StatusNotificationDialogActivity.class));
		// Full message, action and push id travel to StatusNotificationDialogActivity when the
		// notification is tapped.
		notifyintent.putExtra("notification dialog extra message", message);
		notifyintent.putExtra("notification dialog extra action", action);
		notifyintent.putExtra("notification dialog extra push id", pushId);

		if(isGeofencePush) notifyintent.putExtra("notification dialog extra from geofence", true);

		// The action is fixed from msg_id now, while the id given to notify is taken later in the
		// image callback.
		notifyintent.setAction(MESSAGE_INTENT_ACTION_STRING+msg_id);
		PendingIntent contentIntent = PendingIntent.getActivity(BetterC2DMManager.context, 0, notifyintent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(BetterC2DMManager.context, NOTIFICATION_CHANNEL_ID);

		//Use default sound if payload doesn't include sound field, if the field is value default or if the server sends a bad sound file extension
		int defaultSettings = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		//if payload contains the sound field
		if (sound != null && sound.length() > 0) {
			//check the payload's file name extension (last '.' in string)
			int extensionSeparator = sound.lastIndexOf(".");
			// The extension index is taken before lowercasing, which leaves the length of plain
			// ASCII names unchanged. Worked case: "Goal.MP3" gives index 4, "goal.mp3", and the
			// raw resource "goal" is looked up; a name without a dot or not found falls back to
			// the default sound.
			sound = sound.toLowerCase(Locale.US);
			//if there's an extension, check if the file name is valid
			int soundID = 0;
			if (extensionSeparator != -1) {
				soundID = ResourceCache.retrieveRawResourceId(BetterC2DMManager.context, sound.substring(0, extensionSeparator));
			}
			//check if sound exists
			if (!sound.equals(VALUE_DEFAULT) && extensionSeparator != -1 && soundID > 0) {
				// If custom sound exists, then use custom sound instead of default.

				String soundUri = "android.resource://" + BetterC2DMManager.context.getPackageName() + "/" + soundID;
				DLog.v("Retrieve custom push sound: " + soundUri);
				builder.setSound(Uri.parse(soundUri));
			} else {
				//If game sound doesn't exist then use default sound
				defaultSettings |= Notification.DEFAULT_SOUND;
			}
		} else {

			defaultSettings |= Notification.DEFAULT_SOUND;
		}
		builder.setContentTitle(BetterC2DMManager.context.getString(com.example.testapp.R.string.app_name));
		builder.setContentText(shortMessage);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.app_push);
		if (accentColor != 0) {
			builder.setColor(accentColor);
		}
		builder.setDefaults(defaultSettings);
		builder.setAutoCancel(true);
		// Clears the count badge number for each notification.
		builder.setNumber(0);

		final NotificationCompat.Builder notificationBuilder = builder;
		final String notificationTextPlain = shortMessage;

		// LAUNCH THE NOTIFICATION
		// ----------
		if (manager != null)
		{
			final Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					pendingTargets.remove(this);
					notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(notificationTextPlain));
					// msg_id is incremented inside the callback, so ids stay unique even when
					// several images finish in a different order.
					manager.notify(msg_id++, notificationBuilder.build());
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					pendingTargets.remove(this);
					notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationTextPlain));
					manager.notify(msg_id++, notificationBuilder.build());
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}
			};
			pendingTargets.add(target);
			// Picasso keeps only a weak reference to the target, which is why it was added to
			// pendingTargets first.
			Picasso.with(BetterC2DMManager.context).load(imageUrl).into(target);
		}
		else throw new IllegalStateException("Must init() BetterC2DMManager");
	}

	/**
	 * Non-geofence entry point used for text pushes from prepareMessage.
	 */
	public static void displayMessage(Context context, String message, String game_id, String sound, String tag, String action, String pushId) {
		displayMessage(context, false, message, game_id, sound, tag, action, pushId);
	}

	/**
	 * Text-only notification shown immediately; the expanded style shows the first line only.
	 * Throws if init has not set the NotificationManager.
	 */
	public static void displayMessage(Context context, boolean isGeofencePush, String message, String game_id, String sound, String tag, String action, String pushId) {

		DLog.v("Message info: message: " + message + " gameId: " + game_id + " sound: " + sound + " tag: " + tag + " action: " + action);

		int icon = ResourceCache.retrieveDrawableResourceId(context, BetterC2DMManager.icon);
		long when = System.currentTimeMillis();

		int accentColor = BetterC2DMManager.context.getResources().getColor(R.color.team_primary);

		DLog.v("Message to be tokenized: " + message);
		int newLine = message.indexOf(NOTIFICATION_LINE_SEPARATOR);

		DLog.v("Index of new line" + newLine);

		int carriageReturn = message.indexOf("\\r");

		DLog.v("Index of carriage return" + carriageReturn);

		String[] lines = NotificationUtils.getLines(message);

		String shortMessage = "";

		if (lines.length > 0)
			shortMessage = (lines[0].length() > 0) ? lines[0] : context.getResources().getString(R.string.push_app_name);

		String bigText = "";
		if (lines.length > 1)
			bigText = NotificationUtils.getStringForMessage(lines, ' ');

		// STATUS BAR
		// ----------
		// 1. Clicking on the info in the status bar takes the user to the View
		Intent notifyintent = (new Intent(BetterC2DMManager.context, StatusNotificationDialogActivity.class));
		notifyintent.putExtra("notification dialog extra message", message);
		notifyintent.putExtra("notification dialog extra action", action);
		notifyintent.putExtra("notification dialog extra push id", pushId);

		if(isGeofencePush) notifyintent.putExtra("notification dialog extra from geofence", true);

		notifyintent.setAction(MESSAGE_INTENT_ACTION_STRING+msg_id);
		PendingIntent contentIntent = PendingIntent.getActivity(BetterC2DMManager.context, 0, notifyintent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(BetterC2DMManager.context, NOTIFICATION_CHANNEL_ID);

		//Use default sound if payload doesn't include sound field, if the field is value default or if the server sends a bad sound file extension
		int defaultSettings = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		//if payload contains the sound field
		if (sound != null && sound.length() > 0) {
			//check the payload's file name extension (last '.' in string)
			int extensionSeparator = sound.lastIndexOf(".");
			sound = sound.toLowerCase(Locale.US);
			//if there's an extension, check if the file name is valid
			int soundID = 0;
			if (extensionSeparator != -1) {
				soundID = ResourceCache.retrieveRawResourceId(BetterC2DMManager.context, sound.substring(0, extensionSeparator));
			}
			//check if sound exists
			if (!sound.equals(VALUE_DEFAULT) && extensionSeparator != -1 && soundID > 0) {
				// If custom sound exists, then use custom sound instead of default.

				String soundUri = "android.resource://" + BetterC2DMManager.context.getPackageName() + "/" + soundID;
				DLog.v("Retrieve custom push sound: " + soundUri);
				builder.setSound(Uri.parse(soundUri));
			} else {
				//If game sound doesn't exist then use default sound
				defaultSettings |= Notification.DEFAULT_SOUND;
			}
		} else {

			defaultSettings |= Notification.DEFAULT_SOUND;
		}
		builder.setContentTitle(BetterC2DMManager.context.getString(com.example.testapp.R.string.app_name));
		builder.setContentText(shortMessage);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(shortMessage));
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.app_push);
		if (accentColor != 0) {
			builder.setColor(accentColor);
		}
		builder.setDefaults(defaultSettings);
		builder.setAutoCancel(true);
		builder.setNumber(0);


		// LAUNCH THE NOTIFICATION
		// ----------
		if (manager != null)
			manager.notify(msg_id++, builder.build());
		else throw new IllegalStateException("Must init() BetterC2DMManager");
	}
	/**
	 * Interceptors are compared by name, so a second one with the same name is ignored even if it
	 * is a different class.
	 */
	public static void registerPushInterceptor(PushInterceptor p) {

		DLog.v("registering  push inteceptor: "+p);
		if(pushInterceptors == null) {
			pushInterceptors = new ArrayList<PushInterceptor>();
		}

		if(!pushInterceptors.contains(p)){
			pushInterceptors.add(p);
		}
	}

	/**
	 * Removal also matches by name.
	 */
	public static void unregisterPushhInterceptor(PushInterceptor p) {
		if(pushInterceptors != null && pushInterceptors.contains(p)) {
			pushInterceptors.remove(p);
		}
	}

	/**
	 * A subclass returns true from intercept to suppress the push; equals and hashCode use only
	 * the name, which is what makes registration and removal name-based.
	 */
	public static abstract class PushInterceptor {
		private String name;

		public PushInterceptor(String name) {
			this.name = name;
		}

		public abstract boolean intercept(Intent data);

		@Override
		public boolean equals(Object obj) {
			boolean isEqual = false;
			if(obj != null & (obj instanceof PushInterceptor)) {

				PushInterceptor aInterceptor = (PushInterceptor) obj;

				String aName = name != null ? name : "";
				isEqual = aName.equals(aInterceptor.name);
			}

			return isEqual;
		}

		@Override
		public int hashCode() {
			return (name != null ? name : "").hashCode();
		}
	}

	//default push interceptor simply rejects pushes whose collapse key does not match this app's id
	private static class DefaultPushInterceptor extends PushInterceptor{

		public DefaultPushInterceptor() {
			super("DefaultPushInterceptor");
		}

		/**
		 * Suppresses every push whose collapse_key extra does not equal Config.APP_ID exactly,
		 * including pushes that have no such extra.
		 */
		@Override
		public boolean intercept(Intent data) {

			DLog.v("DefaultPushInterceptor checking intent: "+data);
			String validationValue = data.getStringExtra(COLLAPSE_KEY);
			DLog.v("DefaultPushInterceptor intent has value: "+validationValue+" for extra: "+COLLAPSE_KEY);
			if(!Config.APP_ID.equals(validationValue)) {

				//failed validation, sorry..
				return true;
			}

			return false;
		}
	}

	/**
	 * Maps each configured extra name to its filter; if two Items share an ExtraName, the later
	 * one replaces the earlier.
	 */
	private static class NotificationConfigInterceptor extends PushInterceptor{

		HashMap<String, IntegrationPushFilter> configExtras;


		public NotificationConfigInterceptor(Node ignoreExtras) {
			super("NotificationConfigInterceptor");

			this.configExtras = new HashMap<String, IntegrationPushFilter>();

			for(Node extraNode:  ignoreExtras.getChildrenWithName(INTEGRATION_IGNORE_ITEM_NODE)) {

				DLog.v("Adding ignored extra: "+extraNode.getAttributeWithName(INTEGRATION_IGNORE_EXTRA_ATTR_NAME)+"for integration: "+extraNode.getAttributeWithName(INTEGRATION_IGNORE_EXTRA_ATTR_INTEGRATION));
				IntegrationPushFilter ignoreExtra = new IntegrationPushFilter(extraNode);

				configExtras.put(ignoreExtra.getKey(), ignoreExtra);
			}
		}

		/**
		 * For each configured extra present in the intent: with listed values, suppress only when
		 * the extra's string form matches one; with none listed, presence alone suppresses. Worked
		 * case: values ["x"] suppress extra "x" but not "y".
		 */
		@Override
		public boolean intercept(Intent data) {

			boolean shouldIntercept = false;
			for(String key: configExtras.keySet()) {
				if(data.hasExtra(key)) {
					IntegrationPushFilter value = configExtras.get(key);

					if(value.hasValues()) {
						Object extraValue = data.getExtras().get(key);
						shouldIntercept = value.hasValue(extraValue.toString());


						if(shouldIntercept) {
							break;
						}
					}

					else{
						//if values aren't specified, it means that the key alone is reason enough to reject the push
						shouldIntercept = true;
						break;
					}
				}
			}

			return shouldIntercept;
		}


	}


	/**
	 * values stays null when the Item has no Value children, so hasValues and hasValue return
	 * false.
	 */
	private static class IntegrationPushFilter {

		private String key;
		public ArrayList<String> values;


		public IntegrationPushFilter(Node node) {

			this.key = node.getAttributeWithName(INTEGRATION_IGNORE_EXTRA_ATTR_NAME);
			if(node.hasChildWithName(INTEGRATION_IGNORE_EXTRA_VALUE_NODE)){
				values = new ArrayList<String>();

				for(Node valueNode: node.getChildrenWithName(INTEGRATION_IGNORE_EXTRA_VALUE_NODE)) {
					values.add(valueNode.text);
				}
			}
		}

		public String getKey() {
			return key;
		}

		public boolean hasValues() {
			return values != null && values.size() > 0;
		}

		public boolean hasValue(String value) {
			return hasValues() ? values.contains(value) : false;
		}
	}

	/**
	 * Every interceptor runs, even after one has returned true; the result is true if any returned
	 * true, so order affects only the log lines.
	 */
	private static boolean isPushIntercepted(Intent data) {

		boolean result = false;
		if(pushInterceptors != null && pushInterceptors.size() > 0) {

			for(PushInterceptor interceptor: pushInterceptors) {
				DLog.v("checking push interceptor: "+interceptor);
				boolean partial = interceptor.intercept(data);
				DLog.v("push interceptor: "+interceptor+" returned "+partial);
				if(!result && partial) {
					result = partial;
				}
			}
		}
		DLog.v("isPushIntercepted returning "+result);
		return result;
	}

	/**
	 * Callbacks can arrive on the caller's thread, Firebase's callback thread or the AsyncTask
	 * worker thread, depending on which step reports.
	 */
	public static interface RegistrationListener { 
		public void onRegistrationError(C2DMCode status);
		public void onRegistrationSuccess(C2DMCode status);
		public void onSettingsUpdateSuccess();
		public void onSettingsUpdateError();
	}



	/**
	 * Appended after init's restore loop, so the tag keeps the enabled value it was built with
	 * rather than a saved preference.
	 */
	public static void addIntegrationPushTag(NotificationTag tag) {
		tag_data.add(tag);
	}

	/**Forwards a data payload to the BetterC2DM flow on the main thread
	 */
	public static void adaptedHandleIncomingMessage(final Context context, Map<String, String> data) {

		if(data != null) {

			final Intent intent = new Intent();

			Bundle extras = new Bundle();

			for(String key: data.keySet()) {

				extras.putString(key, data.get(key));
			}

			intent.putExtras(extras);
			Observable.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean aBoolean) {
					BetterC2DMManager.handleIncomingMessage(context, intent);
				}
			});
		}
	}

	/**Helpers for splitting the notification payload text into lines
	 */
	public static class NotificationUtils {

		/**
		 * Constructs an array of all the lines from the notification payload
		 * @param message
		 *  @return The substrings for each line
		 */
		public static String[] getLines(String message) {
			// Splits on the two-character separator. Worked case: "Final\nScore" written with a
			// literal backslash gives count 1 and ["Final", "Score"]; no separator gives
			// [message]; a trailing separator adds an empty last line.
			int count = NotificationUtils.getCount(message, NOTIFICATION_LINE_SEPARATOR);
			DLog.v("Count: " + count);

			String[] lines = new String[count + 1]; // the text after the last separator is the last line, so count+1
			String msgTemp = message;
			for (int i = 0; i < count; i++) {
				int newLine = msgTemp.indexOf(NOTIFICATION_LINE_SEPARATOR);
				String line = msgTemp.substring(0, newLine);

				DLog.v("Line: " + line);

				msgTemp = msgTemp.substring(newLine + NOTIFICATION_LINE_SEPARATOR.length());

				lines[i] = line;

			}
			// The text after the last separator, possibly empty, fills the slot reserved by count
			// + 1.
			lines[count] = msgTemp;
			return lines;
		}


		/**
		 * Joins the lines after the first one, each followed by the divider.
		 * 
		 * @param notificationMessage
		 * @param divider
		 * @return the resulting string.
		 */
		public static String getStringForMessage(String[] notificationMessage, char divider) {
			//only 1 line of notification text
			if (notificationMessage.length == 1)
				return notificationMessage[0];

			//otherwise, we're returning only the text below the first line
			StringBuilder sb = new StringBuilder("");

			// The divider follows every appended line, so ["a", "b", "c"] with ' ' gives "b c "
			// with a trailing space; an empty array gives "".
			for (int i = 1; i < notificationMessage.length; i++) {
				sb.append(notificationMessage[i] + divider);
			}

			return sb.toString();
		}
		/**
		 * Counts non-overlapping matches by jumping past each one. Worked case: a message with two
		 * separators gives 2; token must be non-empty, because the loop advances by its length.
		 */
		private static int getCount(String s, String token) {
			int lastIndex = 0;
			int count = 0;

			while (lastIndex != -1) {

				lastIndex = s.indexOf(token,lastIndex);

				if(lastIndex != -1){
					count ++;
					lastIndex += token.length();
				}
			}
			return count;
		}


	}

	//used by both opting in/out to run server sync on background thread
	private static class TokenUploadAsyncTask extends AsyncTask<Boolean, Void, Void> {

		/**
		 * A weak reference so the task does not hold the Context; if it has been collected,
		 * doInBackground sends nothing.
		 */
		WeakReference<Context> ctx;
		boolean isRegistration;

		TokenUploadAsyncTask(Context ctx, boolean isRegistration) {
			this.ctx = new WeakReference<>(ctx);
			this.isRegistration = isRegistration;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			if (params.length > 0 && ctx != null && ctx.get() != null) {
				boolean isGCMRegister = params[0];
				if (isRegistration) {
					submitSync(ctx.get(), isGCMRegister);
				} else {
					registerOptOut();
				}
			}
			return null;
		}
	}
}
