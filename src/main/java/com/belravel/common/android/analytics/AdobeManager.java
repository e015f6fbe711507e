/*
 * Sends app analytics through the Adobe Mobile library in two forms: page views and actions built
 * from per-screen context data, and Media Heartbeat sessions for video and audio playback. init
 * must run first. It loads the adobe_config Page nodes into a map of ContextVariables keyed by
 * ResourceMajor, derives the site name and, if HEARTBEAT_ENABLED is already true, builds the
 * heartbeat objects. trackTabView, trackMenuClick, trackCardClick and the non-heartbeat video
 * methods look up an entry, add extra variables, turn it into key/value data with toMap and a
 * colon-joined name with getPageName, log the pairs and pass them to Analytics. Extra variables
 * set on a stored entry stay on it for later calls, so the video methods first remove keys left by
 * earlier events.
 */
package com.belravel.common.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.belravel.common.android.ui.menu.NavigationMenuEntry;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdobeManager {
    /**
     * Implemented by an Activity that can supply extra variables once its content has loaded;
     * isVariableLoadingPageView tests for it, and getLoadedAdobeExtraVars returns those variables.
     */
    public static interface LoadingAdobeTracker {
        public HashMap<String, Object> getLoadedAdobeExtraVars();
    }

    /**
     * Keys looked up in context_variables, so each must equal a ResourceMajor attribute of a Page
     * node in the config for these screens to have a mapping; trackMenuClick uses MENU_ITEM_RES_ID
     * and has no fallback when it is absent.
     */
    public static final String MENU_RES_ID = "MENU";
    public static final String SPLASH_RES_ID = "SPLASH";
    public static final String MENU_ITEM_RES_ID = "MENU_ITEM";

    /**
     * ResourceMajor to per-screen variables, filled by init. Entries are handed out directly, not
     * copied, so extra variables and page detail set by one tracking call remain for every later
     * call on the same key; a duplicate ResourceMajor in the config replaces the earlier entry.
     */
    public static HashMap<String, ContextVariables> context_variables;
    public static int RESOURCE_ID_ADOBE_SECTIONS_CONFIG;
    public static boolean ADOBE_ENABLED;
    /**
     * Set by init; trackTabView, trackMenuClick and the non-heartbeat video methods return without
     * sending anything while it is false.
     */
    private static boolean isInitialized = false;
    /**
     * Read by init to decide whether to build the heartbeat objects, so it must be set before
     * init. Every heartbeat method returns early when it is false and the non-heartbeat video
     * methods return early when it is true, so only one video reporting path is active.
     */
    public static boolean HEARTBEAT_ENABLED;
    /**
     * When true, a ResourceMajor with no config mapping is reported with ContextVariables built
     * from the ResourceMajor itself instead of being dropped; init sets it to true.
     */
    public static boolean YC_ID_FALLBACK_ENABLED;

    private static Context context;

    /**
     * Built only by setupHeartbeatConfig and shared by the video, ad and audio methods.
     */
    private static MediaHeartbeat heartbeatAnalytics;
    private static MediaHeartbeatConfig heartbeatConfig;
    /**
     * The media currently tracked; null means no session is loaded, and the video and audio play,
     * pause, complete and seek methods return early on null.
     */
    private static MediaObject video, ad,  audio;
    /**
     * Derived from the site id by init; the first segment of every page name, page.app.id in
     * toMap, and siteName in heartbeat session data. Before init it is empty, so page names would
     * begin with a colon.
     */
    private static String site_name = "";
    /**
     * Set only when heartbeat is enabled, from a string resource or else from site_name; sent as
     * reportSuite with each session start.
     */
    private static String report_suite = "";
    public static final String TAG = "AdobeAnalytics";

    /**
     * Playback position in whole seconds, written by both update methods and read by the heartbeat
     * delegate; video and audio share it.
     */
    private static int currentHeartbeatPlaybackTime;

    /**
     * Must run before any tracking. Calling it again rebuilds the map, discarding extra variables
     * set on earlier entries. A RuntimeException from setupHeartbeatConfig escapes before
     * isInitialized is set.
     */
    public static void init(Context ctx, String site_id) {
        context = ctx;
        // The application context is given to the library, as it outlives any single Activity.
        com.adobe.mobile.Config.setContext(context.getApplicationContext());
        context_variables = new HashMap<String, ContextVariables>();

        Node sectionsConfig = ConfigLoader.retrieveConfig("adobe_config");

        // The fallback is switched on unconditionally here, overriding any value set before init.
        YC_ID_FALLBACK_ENABLED = true;
        // Each Page node becomes one entry keyed by its ResourceMajor attribute.
        for (Node page : sectionsConfig.getChildrenWithName("Page")) {
            context_variables.put(page.getAttributeWithName("ResourceMajor"), new ContextVariables(page));
        }

        // Computed before setupHeartbeatConfig, whose report-suite fallback reads site_name.
        site_name = siteNameFromAppId(site_id);


        // The flag has to be true by this point for heartbeatConfig and heartbeatAnalytics to be
        // built.
        if(HEARTBEAT_ENABLED){
            setupHeartbeatConfig(context);
        }

        isInitialized = true;
    }

    /**
     * Lowercases with Locale.US so the result does not depend on the device locale. An id starting
     * with the checked prefix also loses every occurrence of that prefix followed by an
     * underscore, so the prefix, an underscore and TEAM yield team; an id with the prefix but no
     * underscore is only lowercased. A null id throws.
     */
    public static String siteNameFromAppId(String site_id) {
        if (site_id.startsWith("NFL")) {
            String siteName = site_id.replace("NFL_", "");
            return siteName.toLowerCase(Locale.US);
        }

        return site_id.toLowerCase(Locale.US);
    }

    /**
     * Fills a MediaHeartbeatConfig from package info and string resources looked up by name, then
     * builds the shared MediaHeartbeat with it. The server, SSL and player-name strings are
     * required: a missing one throws a RuntimeException out of init.
     */
    private static void setupHeartbeatConfig(Context context){
        heartbeatConfig = new MediaHeartbeatConfig();

        try {
            // If the package info cannot be read, the error is only printed and appVersion keeps
            // its default.
            heartbeatConfig.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // getIdentifier returns 0 when no resource has that name, hence the checks for values not
        // above zero.
        int serverIdentifier = context.getResources().getIdentifier("adobe_heartbeat_server", "string", context.getPackageName());

        if (serverIdentifier <= 0) {
            throw new RuntimeException("Adobe heartnbeat enabled but missing heartbeat server string");
        }

        heartbeatConfig.trackingServer = context.getString(serverIdentifier);

        heartbeatConfig.ovp = "Android";

        int sslIdentifier = context.getResources().getIdentifier("adobe_heartbeat_ssl", "string", context.getPackageName());

        if (sslIdentifier <= 0) {
            throw new RuntimeException("Adobe heartbeat enabled but missing heartbeat ssl string");
        }

        // Only the exact value yes enables SSL; Yes, true or anything else gives false.
        heartbeatConfig.ssl = context.getString(sslIdentifier).equals("yes");

        int playerIdentifier = context.getResources().getIdentifier("adobe_heartbeat_playername", "string", context.getPackageName());

        if (playerIdentifier <= 0) {
            throw new RuntimeException("Adobe heartbeat enabled but missing heartbeat player name string");
        }

        heartbeatConfig.playerName = context.getString(playerIdentifier);

        // The report suite is optional and falls back to site_name.
        int rsIdentifer = context.getResources().getIdentifier("adobe_heartbeat_report_suite", "string", context.getPackageName());

        if (rsIdentifer <= 0) {
            report_suite = site_name;
        } else {
            report_suite = context.getString(rsIdentifer);
        }

        // The library pulls its data from this delegate: quality of service is always an empty
        // MediaObject, and the playback time is currentHeartbeatPlaybackTime, so it is only as
        // fresh as the last update call.
        heartbeatAnalytics = new MediaHeartbeat(new MediaHeartbeat.MediaHeartbeatDelegate() {
            @Override
            public MediaObject getQoSObject() {
                return new MediaObject();
            }

            @Override
            public Double getCurrentPlaybackTime() {
                return new Double(currentHeartbeatPlaybackTime);
            }
        }, heartbeatConfig);
    }

    /**
     * Stores the channel on the config built during init; with heartbeat disabled or before init,
     * the call does nothing.
     */
    public static void setHeartbeatChannel(String channel){
        if(!HEARTBEAT_ENABLED){
            return;
        }

        if(heartbeatConfig == null){
            return;
        }

        heartbeatConfig.channel = channel;
    }

    /**
     * True when the Activity implements LoadingAdobeTracker.
     */
    public static boolean isVariableLoadingPageView(Activity a){
        return a instanceof LoadingAdobeTracker;
    }

    public static void trackPageView(String resourceMajor, String page_detail, HashMap<String, Object> extra_vars, HashMap<String, Object> loaded_vars) {
        if (!isInitialized) return;
    }


    public static void trackPageView(String resourceMajor, String page_detail, HashMap<String, Object> extra_vars) {
        if (!isInitialized) return;

    }


    /**
     * Sends a page view for the given variables. When they are null it either builds fallback
     * variables from resourceMajor or logs and returns, depending on YC_ID_FALLBACK_ENABLED. Page
     * detail and extra variables are written into the object passed in, so on a stored map entry
     * they persist into later calls.
     */
    private static void trackPageView(String resourceMajor, String page_detail, HashMap<String, Object> extra_vars, ContextVariables context_variables) {
        if (!isInitialized) return;

        if (context_variables == null) {
            if(YC_ID_FALLBACK_ENABLED){
                DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Reporting YC fallback page view!!!");
                // Fallback variables use the lowercased ResourceMajor as section, subsection and
                // page id, with an empty page type.
                context_variables = new ContextVariables(resourceMajor, resourceMajor, resourceMajor);
            } else {
                DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Cannot report page view.!!!");
                return;
            }
        }

        // A null detail keeps whatever detail the object already had.
        if (page_detail != null)
            context_variables.setPageDetail(page_detail);

        if (extra_vars != null) {
            context_variables.setExtraVars(extra_vars);
        }

        // The page-view flag is stored on the object before toMap, so it is part of the data sent.
        context_variables.setExtraVar("event_page_view", "true");
        HashMap<String, Object> context_data = context_variables.toMap();
        // toMap() puts the page type under "page.type", so the page name reads "site:section:type".
        String pageName = context_variables.getPageName((String) context_data.get("page.type"));

        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending page view: [" + pageName + "] with key/value pairs: ");
        for (String key : context_data.keySet()) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_data.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // trackState records a screen view, while the click and video methods use trackAction.
        com.adobe.mobile.Analytics.trackState(pageName, context_data);
    }

    /**
     * Sends a page view whose third page-name segment is the caller's pageType: site team, section
     * scores and pageType week1 give team:scores:week1. pageType is put only into the map copy
     * under page_type, so the stored entry is unchanged and page.type still holds the configured
     * type.
     */
    public static void trackTabView(String resourceMajor, String page_detail, String pageType) {
        if (!isInitialized) return;

        ContextVariables context_variable = context_variables.get(resourceMajor);

        if (context_variable == null) {
            if(YC_ID_FALLBACK_ENABLED){
                DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Reporting YC fallback page view!!!");
                context_variable = new ContextVariables(resourceMajor, resourceMajor, resourceMajor);
            } else {
                DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Cannot report page view.!!!");
                return;
            }
        }

        HashMap<String, Object> context_data = context_variable.toMap();
        context_data.put("page_type", pageType);
        String pageName = context_variable.getPageName((String) context_data.get("page_type"));

        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending page view: [" + pageName + "] with key/value pairs: ");
        for (String key : context_data.keySet()) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_data.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        com.adobe.mobile.Analytics.trackState(pageName, context_data);
    }

    public static void trackMenuOpen() {
        trackPageView(MENU_RES_ID, null, null);
    }

    /**
     * Sends a menu-click action. With no MENU_ITEM mapping nothing is sent, as there is no
     * fallback here. The three link variables are written into the stored entry and stay in its
     * data for later calls on that entry.
     */
    public static void trackMenuClick(NavigationMenuEntry nme) {
        if (!isInitialized) return;

        ContextVariables context_variables = AdobeManager.context_variables.get(MENU_ITEM_RES_ID);

        if (context_variables == null) {
            DLog.v(TAG, "!!!Resource Major [ " + MENU_ITEM_RES_ID + " ] missing is context variable mapping. Cannot report page view.!!!");
            return;
        }

        context_variables.setExtraVar("link_module", "main menu");
        // Lowercased with Locale.US for a locale-independent value.
        context_variables.setExtraVar("link_name", nme.name.toLowerCase(Locale.US));
        context_variables.setExtraVar("link_type", "menu");

        HashMap<String, Object> context_data = context_variables.toMap();
        String pageName = context_variables.getPageName((String) context_data.get("page.type"));

        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action: [" + pageName + "] with key/value pairs: ");
        for (String key : context_data.keySet()) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_data.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // toMap builds a fresh map with the same content as the one just logged.
        com.adobe.mobile.Analytics.trackAction(pageName, context_variables.toMap());
    }

    /**
     * Sends an action for a card tap. The stored entry is only read; page.type is overridden in
     * the copy, so the third page-name segment is always landing, whatever type is configured.
     */
    public static void trackCardClick(String resourceMajor, String pageType, HashMap<String,Object> extra_vars, HashMap<String, Object> loaded_vars){
        ContextVariables context_variables = AdobeManager.context_variables.get(resourceMajor);

        if (context_variables == null) {
            if(YC_ID_FALLBACK_ENABLED){
                DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Reporting YC fallback page view!!!");
                context_variables = new ContextVariables(resourceMajor, resourceMajor, resourceMajor);
            } else {
                DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Cannot report page view.!!!");
                return;
            }
        }

        HashMap<String, Object> context_data = context_variables.toMap();

        context_data.put("page.type", "landing");

        String pageName;

        if(pageType != null){
          // With a pageType, it is appended as a further segment, for example
          // "site:section:landing:scores".
          pageName = context_variables.getPageName((String) context_data.get("page.type")) + ":" + pageType;
        } else {
            pageName = context_variables.getPageName((String) context_data.get("page.type"));
        }

        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for card: [" + pageName + "] with key/value pairs: ");
        for (String key : context_data.keySet()) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_data.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        com.adobe.mobile.Analytics.trackAction(pageName, context_data);
    }


    /**
     * Starts a heartbeat session for a video. A duration of exactly 0 is logged and skipped,
     * leaving video null so later video calls stay no-ops. Session data carries fixed values plus
     * siteName and reportSuite, and the media is always typed vod.
     */
    public static void trackHeartbeatVideoLoad(String id, String title, String cmsId, double duration) {
        if (!HEARTBEAT_ENABLED) return;

        if(duration == 0){
            DLog.v("ADOBE HB", "trackHeartbeatVideoLoad called with title:" + title + " cmsId:" + cmsId + " duration:" + duration);
            DLog.v("ADOBE HB", "SKIPPING BECAUSE OF ZERO DURATION");
            return;
        }

        Map<String, String> contextData = new HashMap();
        contextData.put("autoPlay", "false");
        contextData.put("isPersistent", "false");
        contextData.put("optimizedFor", "mobile phone");
        contextData.put("mvpdProvider", "n/a");
        contextData.put("isAudio", "false");
        contextData.put("siteName", site_name);
        contextData.put("reportSuite", report_suite);

        DLog.v("ADOBE HB", "trackHeartbeatVideoLoad called with title:" + title + " cmsId:" + cmsId + " duration:" + duration);

        // duration is a double, so the division keeps fractions: 90000 gives a length of 90.0 and
        // 1500 gives 1.5.
        video = MediaHeartbeat.createMediaObject(title, cmsId, duration / 1000, "vod");
        heartbeatAnalytics.trackSessionStart(video, contextData);
    }

    /**
     * Ends the session and clears video, making the other video methods no-ops until the next
     * load; a second call does nothing.
     */
    public static void trackHeartbeatVideoUnload() {
        if (!HEARTBEAT_ENABLED) return;
        if(video == null) return;

        DLog.v("ADOBE HB", "trackHeartbeatVideoUnload called");



        heartbeatAnalytics.trackSessionEnd();
        video = null;
    }

    /**
     * Sends nothing unless a video session is loaded, like the other video event methods.
     */
    public static void trackHeartbeatVideoPlay() {
        if (!HEARTBEAT_ENABLED) return;
        if(video == null) return;

        DLog.v("ADOBE HB", "trackHeartbeatVideoPlay called");

        heartbeatAnalytics.trackPlay();
    }

    /**
     * Integer division truncates to whole seconds: 12999 becomes 12. The value is only stored; the
     * library reads it through the delegate.
     */
    public static void updateHeartbeatPlaybackTime(int playbackTime){
        if (!HEARTBEAT_ENABLED) return;
        if(video == null) return;

        DLog.v("ADOBE HB", "updateHeartbeatPlaybackTime called with " + playbackTime);
        currentHeartbeatPlaybackTime = playbackTime / 1000;
    }

    /**
     * video stays set afterwards, so trackHeartbeatVideoUnload still ends the session.
     */
    public static void trackHeartbeatVideoComplete() {
        if (!HEARTBEAT_ENABLED) return;
        if(video == null)  return;

        DLog.v("ADOBE HB", "trackHeartbeatVideoComplete called");

        heartbeatAnalytics.trackComplete();
    }

    public static void trackHeartbeatVideoPause() {
        if (!HEARTBEAT_ENABLED) return;
        if(video == null)  return;

        DLog.v("ADOBE HB", "trackHeartbeatVideoPause called");

        heartbeatAnalytics.trackPause();
    }

    public static void trackHeartbeatVideoSeekStart() {
        if (!HEARTBEAT_ENABLED) return;
        if(video == null)  return;
    }

    /**
     * Sends SeekComplete with no media object or extra data.
     */
    public static void trackHeartbeatVideoSeekEnd() {
        if (!HEARTBEAT_ENABLED) return;
        if(video == null) return;

        DLog.v("ADOBE HB", "trackHeartbeatVideoSeekEnd called");

        heartbeatAnalytics.trackEvent(MediaHeartbeat.Event.SeekComplete, null, null);
    }

    public static void trackHeartbeatBufferStart() {
        if (!HEARTBEAT_ENABLED) return;
    }

    public static void trackHeartbeatBufferEnd() {
        if (!HEARTBEAT_ENABLED) return;
    }

    /**
     * Creates the ad object at position 0 and passes duration through unchanged, unlike the video
     * load, which divides by 1000. Advertiser and campaign go onto the ad object under the
     * standard ad metadata key and into the event's context data.
     */
    public static void trackHeartbeatAdStart(String name, String id, double duration, String advertiser, String campaignId){
        if (!HEARTBEAT_ENABLED) return;
        DLog.v("ADOBE HB", "trackHeartbeatAdStart called  with name: " + name + " id:" + id + " duration: " + duration + " advertiser:" + advertiser + " campaignId: " + campaignId);

        ad = MediaHeartbeat.createAdObject(name, id, 0L, duration);

        Map<String, String> contextData = new HashMap();
        contextData.put("a.media.ad.advertiser", advertiser);
        contextData.put("a.media.ad.campaign", campaignId);

        ad.setValue("media_standard_ad_metadata",contextData);
        heartbeatAnalytics.trackEvent(MediaHeartbeat.Event.AdStart, ad, contextData);
    }

    /**
     * Sends AdComplete and clears the current ad; the next AdStart creates a new one.
     */
    public static void trackHeartbeatAdEnd(){
        if (!HEARTBEAT_ENABLED) return;

        DLog.v("ADOBE HB", "trackHeartbeatAdEnd called");

        heartbeatAnalytics.trackEvent(MediaHeartbeat.Event.AdComplete, null, null);
        ad = null;
    }



    /**
     * Same session data as the video load except that isAudio is true. There is no zero-duration
     * check here, so a duration of 0 still starts a session on the MediaHeartbeat that video also
     * uses.
     */
    public static void trackAudioHeartbeatLoad(String id, String title, String cmsId, double duration) {
        if (!HEARTBEAT_ENABLED) return;

        Map<String, String> contextData = new HashMap();
        contextData.put("autoPlay", "false");
        contextData.put("isPersistent", "false");
        contextData.put("optimizedFor", "mobile phone");
        contextData.put("mvpdProvider", "n/a");
        contextData.put("isAudio", "true");
        contextData.put("siteName", site_name);
        contextData.put("reportSuite", report_suite);

        DLog.v("ADOBE HB", "trackHeartbeatVideoLoad called with title:" + title + " cmsId:" + cmsId + " duration:" + duration);

        audio = MediaHeartbeat.createMediaObject(title, cmsId, duration / 1000, "vod");
        heartbeatAnalytics.trackSessionStart(audio, contextData);
    }

    /**
     * Ends the shared session and clears audio, making the other audio methods no-ops until the
     * next load.
     */
    public static void trackAudioHeartbeatUnload() {
        if (!HEARTBEAT_ENABLED) return;

        DLog.v("ADOBE HB", "trackAudioHeartbeatUnload called");

        heartbeatAnalytics.trackSessionEnd();
        audio = null;
    }

    public static void trackAudioHeartbeatPlay() {
        if (!HEARTBEAT_ENABLED) return;
        if(audio == null) return;

        DLog.v("ADOBE HB", "trackAudioHeartbeatPlay called");

        heartbeatAnalytics.trackPlay();
    }

    public static void trackAudioHeartbeatComplete() {
        if (!HEARTBEAT_ENABLED) return;
        if(audio == null)  return;

        DLog.v("ADOBE HB", "trackAudioHeartbeatComplete called");

        heartbeatAnalytics.trackComplete();
    }

    public static void trackAudioHeartbeatPause() {
        if (!HEARTBEAT_ENABLED) return;
        if(audio == null)  return;

        DLog.v("ADOBE HB", "trackAudioHeartbeatPause called");

        heartbeatAnalytics.trackPause();
    }

    /**
     * BufferStart and BufferComplete are sent only on the audio path and need a loaded audio
     * session.
     */
    public static void trackAudioHeartbeatBufferStart() {
        if (!HEARTBEAT_ENABLED) return;
        if(audio == null)  return;

        heartbeatAnalytics.trackEvent(MediaHeartbeat.Event.BufferStart, null, null);
    }

    public static void trackAudioHeartbeatBufferEnd() {
        if (!HEARTBEAT_ENABLED) return;
        if(audio == null)  return;

        heartbeatAnalytics.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null);
    }

    /**
     * Sends SeekStart with no media object or extra data.
     */
    public static void trackAudioHeartbeatSeekStart() {
        if (!HEARTBEAT_ENABLED) return;
        if(audio == null)  return;

        DLog.v("ADOBE HB", "trackAudioHeartbeatSeekStart called");

        heartbeatAnalytics.trackEvent(MediaHeartbeat.Event.SeekStart, null, null);
    }

    public static void trackAudioHeartbeatSeekEnd() {
        if (!HEARTBEAT_ENABLED) return;
        if(audio == null) return;

        DLog.v("ADOBE HB", "trackAudioHeartbeatSeekEnd called");

        heartbeatAnalytics.trackEvent(MediaHeartbeat.Event.SeekComplete, null, null);
    }

    /**
     * Writes the same shared seconds field as the video update, with the same truncation: 2500
     * becomes 2.
     */
    public static void updateAudioHeartbeatTime(int playbackTime){
        if (!HEARTBEAT_ENABLED) return;
        if(audio == null) return;

        DLog.v("ADOBE HB", "updateHeartbeatPlaybackTime called with " + playbackTime);
        currentHeartbeatPlaybackTime = playbackTime / 1000;
    }



    /**
     * NON-HEARTBEAT-ENABLED METHODS
     */

    public static void trackVideoBegin(String resourceMajor, String videoName, String cmsId) {
        // Reports a video start as an action when heartbeat is off. Media keys are written into
        // the stored entry and persist, so the segment-view, time and complete keys left by
        // earlier milestone calls are removed first; otherwise they would be sent again with this
        // begin event.
        if (!isInitialized) return;

        if (HEARTBEAT_ENABLED) return;


        ContextVariables context_variables = AdobeManager.context_variables.get(resourceMajor);

        if (context_variables == null) {
            if(YC_ID_FALLBACK_ENABLED){
                DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Reporting YC fallback page view!!!");
                context_variables = new ContextVariables(resourceMajor, resourceMajor, resourceMajor);
            } else {
                DLog.v(TAG, "!!!Resource Major [ " + MENU_ITEM_RES_ID + " ] missing is context variable mapping. Cannot report page view.!!!");
                return;
            }
        }

        if (context_variables.extraVars != null) {
            context_variables.extraVars.remove("a.media.segmentView");
            context_variables.extraVars.remove("a.media.timePlayed");
            context_variables.extraVars.remove("a.media.complete");
        }

        // The begin event always reports the first quarter, segment M:0-25 numbered 1; length and
        // create date are sent as na.
        context_variables.setExtraVar("a.media.view", "TRUE");
        context_variables.setExtraVar("a.contentType", "video");
        context_variables.setExtraVar("a.media.name", videoName);
        context_variables.setExtraVar("a.media.segment", "M:0-25");
        context_variables.setExtraVar("a.media.segmentNum", "1");
        context_variables.setExtraVar("a.media.length", "na");
        context_variables.setExtraVar("a.media.playerName", "nfl club app player");
        context_variables.setExtraVar("video_cms_id", cmsId);
        context_variables.setExtraVar("video_create_date", "na");
        context_variables.setExtraVar("video_name", videoName);

        HashMap<String, Object> context_data = context_variables.toMap();
        String pageName = context_variables.getPageName((String) context_data.get("page.type"));

        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action: [" + pageName + "] with key/value pairs: ");
        for (String key : context_data.keySet()) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_data.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        com.adobe.mobile.Analytics.trackAction(pageName, context_data);
    }

    /**
     * Reports a quarter milestone. Keys left by the begin event are removed first. Only 25, 50 and
     * 75 set milestone and segment: 50 gives milestone 50, segment M:25-50 and number 2. Any other
     * value sets none of these keys, so whatever an earlier call left in the entry is sent again.
     */
    public static void trackVideoMilestone(String resourceMajor, String videoName, int milestone, String time, String cmsId) {
        if (!isInitialized) return;

        if (HEARTBEAT_ENABLED) return;

        ContextVariables context_variables = AdobeManager.context_variables.get(resourceMajor);

        if (context_variables == null) {
            if(YC_ID_FALLBACK_ENABLED){
                DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Reporting YC fallback page view!!!");
                context_variables = new ContextVariables(resourceMajor, resourceMajor, resourceMajor);
            } else {
                DLog.v(TAG, "!!!Resource Major [ " + MENU_ITEM_RES_ID + " ] missing is context variable mapping. Cannot report page view.!!!");
                return;
            }
        }

        if (context_variables.extraVars != null) {
            context_variables.extraVars.remove("a.media.view");
            context_variables.extraVars.remove("event_video_begin");
            context_variables.extraVars.remove("link_module");
        }

        if (milestone == 25) {
            context_variables.setExtraVar("a.media.milestone", "25");
            context_variables.setExtraVar("a.media.segment", "M:0-25");
            context_variables.setExtraVar("a.media.segmentNum", "1");

        } else if (milestone == 50) {
            context_variables.setExtraVar("a.media.milestone", "50");
            context_variables.setExtraVar("a.media.segment", "M:25-50");
            context_variables.setExtraVar("a.media.segmentNum", "2");

        } else if (milestone == 75) {
            context_variables.setExtraVar("a.media.milestone", "75");
            context_variables.setExtraVar("a.media.segment", "M:50-75");
            context_variables.setExtraVar("a.media.segmentNum", "3");

        }

        // Sent with every milestone; time is passed through as the caller's string.
        context_variables.setExtraVar("a.media.segmentView", "TRUE");
        context_variables.setExtraVar("a.media.timePlayed", time);
        context_variables.setExtraVar("a.contentType", "video");
        context_variables.setExtraVar("a.media.name", videoName);
        context_variables.setExtraVar("a.media.length", "na");
        context_variables.setExtraVar("a.media.playerName", "nfl club app player");
        context_variables.setExtraVar("video_cms_id", cmsId);
        context_variables.setExtraVar("video_create_date", "na");
        context_variables.setExtraVar("video_name", videoName);

        HashMap<String, Object> context_data = context_variables.toMap();
        String pageName = context_variables.getPageName((String) context_data.get("page.type"));

        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action: [" + pageName + "] with key/value pairs: ");
        for (String key : context_data.keySet()) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_data.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        com.adobe.mobile.Analytics.trackAction(pageName, context_data);
    }

    /**
     * Reports completion as the fourth segment, M:75-100. The stored milestone is removed so
     * completion data carries none; the complete key added here stays in the entry until
     * trackVideoBegin removes it.
     */
    public static void trackVideoCompleteMilestone(String resourceMajor, String videoName, String time, String cmsId) {
        if (!isInitialized) return;

        if (HEARTBEAT_ENABLED) return;

        ContextVariables context_variables = AdobeManager.context_variables.get(resourceMajor);

        if (context_variables == null) {
            if(YC_ID_FALLBACK_ENABLED){
                DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Reporting YC fallback page view!!!");
                context_variables = new ContextVariables(resourceMajor, resourceMajor, resourceMajor);
            } else {
                DLog.v(TAG, "!!!Resource Major [ " + MENU_ITEM_RES_ID + " ] missing is context variable mapping. Cannot report page view.!!!");
                return;
            }
        }

        if (context_variables.extraVars != null) {
            context_variables.extraVars.remove("a.media.view");
            context_variables.extraVars.remove("event_video_begin");
            context_variables.extraVars.remove("link_module");
            context_variables.extraVars.remove("a.media.milestone");
        }

        context_variables.setExtraVar("a.media.complete", "TRUE");
        context_variables.setExtraVar("a.media.segmentView", "TRUE");
        context_variables.setExtraVar("a.media.timePlayed", time);
        context_variables.setExtraVar("a.contentType", "video");
        context_variables.setExtraVar("a.media.name", videoName);
        context_variables.setExtraVar("a.media.segment", "M:75-100");
        context_variables.setExtraVar("a.media.segmentNum", "4");
        context_variables.setExtraVar("a.media.length", "na");
        context_variables.setExtraVar("a.media.playerName", "nfl club app player");
        context_variables.setExtraVar("video_cms_id", cmsId);
        context_variables.setExtraVar("video_create_date", "na");
        context_variables.setExtraVar("video_name", videoName);

        HashMap<String, Object> context_data = context_variables.toMap();
        String pageName = context_variables.getPageName((String) context_data.get("page.type"));

        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action: [" + pageName + "] with key/value pairs: ");
        for (String key : context_data.keySet()) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_data.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        com.adobe.mobile.Analytics.trackAction(pageName, context_data);
    }

    /**
     * Routes through the three-argument trackPageView with splash as page detail.
     */
    public static void trackSplashShown() {
        trackPageView(SPLASH_RES_ID, "splash", null);
    }

    /**
     * THE CONTEXT VARIABLE OBJECT
     */
    public static class ContextVariables {

        /**
         * The Node constructor copies attributes as they are, while the String constructor
         * lowercases its inputs.
         */
        private String site_section = "";
        private String site_subsection = "";
        private String page_type = "";
        private String page_detail = "";
        private String page_venue = "";
        private String page_id = "";

        /**
         * Merged into toMap last, so a key here overrides a fixed page key of the same name.
         */
        private HashMap<String, Object> extraVars;

        /**
         * Reads the Page node's attributes. Only page_id is lowercased; the rest keep the config's
         * case, and page_detail stays empty until setPageDetail.
         */
        public ContextVariables(Node page) {
            extraVars = new HashMap<String, Object>();

            site_section = page.getAttributeWithName("SiteSection");
            site_subsection = page.getAttributeWithName("SubSection");
            page_type = page.getAttributeWithName("PageType");
            page_id = page.getAttributeWithName("ResourceMajor").toLowerCase(Locale.US);
            page_venue = page.getAttributeWithName("PageVenue");
        }

        /**
         * Builds variables without a config node, as the fallback paths do; null arguments become
         * empty strings, and page_type and page_venue stay empty.
         */
        public ContextVariables(String site_section, String site_subsection, String page_id) {
            extraVars = new HashMap<String, Object>();

            this.site_section = site_section != null ? site_section.toLowerCase(Locale.US) : "";
            this.site_subsection = site_subsection != null ? site_subsection.toLowerCase(Locale.US) : "";
            this.page_type = "";
            this.page_id = page_id != null ? page_id.toLowerCase(Locale.US) : "";
        }

        /**
         * Joins site_name, section and the given type with colons, then appends page detail when
         * non-empty and photo_id when present: team, photos, gallery, detail week1 and photo_id 42
         * give team:photos:gallery:week1:42. The page_type field is not read here; callers pass
         * the type.
         */
        public String getPageName(String pageType) {
            String pageName = site_name + ":" + site_section + ":" + pageType;

            if (page_detail != null && page_detail.length() > 0) {
                pageName = pageName + ":" + page_detail;
            }

            if (this.extraVars.containsKey("photo_id")) {
                pageName = pageName + ":" + extraVars.get("photo_id");
            }

            return pageName;
        }

        public void setPageDetail(String detail) {
            this.page_detail = detail;
        }

        public void setExtraVar(String key, Object value) {
            this.extraVars.put(key, value);
        }

        /**
         * Copies each entry and overwrites existing keys; the argument must not be null, since
         * keySet is called on it.
         */
        public void setExtraVars(HashMap<String, Object> extra_vars) {

            for (String key : extra_vars.keySet()) {
                this.extraVars.put(key, extra_vars.get(key));
            }

        }

        /**
         * Builds a new map on each call. page.name always uses landing as the type, independent of
         * page_type, while page.type holds the configured type. A String page_id extra is
         * lowercased with Locale.US; other values are copied as they are.
         */
        public HashMap<String, Object> toMap() {
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("page.name", getPageName("landing"));
            map.put("page.type", page_type);
            map.put("page.section", site_section);
            map.put("page.app.id", site_name);
            map.put("page.venue", page_venue);

            // page_detail is included only when non-empty, matching the check in getPageName.
            if (page_detail != null && page_detail.length() > 0) {
                map.put("page_detail", page_detail);
            }

            for (String key : extraVars.keySet()) {
                Object obj = extraVars.get(key);

                if (key.equals("page_id") && obj != null && obj instanceof String) {
                    obj = ((String) obj).toLowerCase(Locale.US);
                }

                map.put(key, obj);
            }

            return map;
        }

    }
}
