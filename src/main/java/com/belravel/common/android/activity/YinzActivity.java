/*
 * Fans each Android lifecycle callback out to three places: the static lists of registered
 * extensions, the proximity integration manager, and the analytics back ends that are switched on
 * by static flags. onCreate builds the helpers that later callbacks rely on, such as the inflater,
 * the handler, the share dialog with its callback manager, and the Cast session manager. onResume
 * starts a page view and stores its key, and onPause ends it. Two protected flags can stop either
 * callback early, right after its super call. A league override read from the launching intent is
 * pushed into BaseConfig on create, popped on destroy, and copied into every intent this activity
 * starts.
 */
package com.belravel.common.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;

import com.adobe.mobile.Config;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.belravel.common.android.R;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.ExtendedThirdPartyAnalytics;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.analytics.OmnitureManager;
import com.belravel.common.android.analytics.TealiumManager;
import com.belravel.common.android.analytics.TealiumTagger;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.application.AppCustomization;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.integrations.ProximityIntegrationManager;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base Activity for Belravel.
 *         <p/>
 *         YinzActivity provides enhanced capabilities to BelraVel applications.
 */
public abstract class YinzActivity extends AppCompatActivity implements FacebookCallback<Sharer.Result>, OnBackButtonHook {
    //Shared Preferences
    private static final String PREFS_FILE_NAME = "yinz activity shared preferences";
    /**
     * Stores the version code last seen by reportLaunchAnalytics; a missing entry reads as 0,
     * which that method treats as a fresh install.
     */
    private static final String PREF_APP_VERSION = "yinz activity preference app version";

    //Intent Extras
    public static final String OVERRIDE_LEAGUE_PARAM = "YinzMenuActiivty override league param";
    /**
     * Both startActivity overloads copy overrideLeague into outgoing intents under this key, so
     * activities started from here inherit the override.
     */
    public static final String OVERRIDE_BASE_URL_PARAM = "YinzMenuActiivty override base url param";
    public static final String EXTRA_LEAGUE_PARAM = "yinz actvity extra league param";

    //Chromecast
    protected CastContext castContext;
    protected SessionManager castSessionManager;
    // for listening for Chromecast session state changes
    private final SessionManagerListener mSessionManagerListener = getChromcastSessionManagerListener();
    /**
     * Set from the session manager in onResume and cleared in onPause, so it can be non-null only
     * between those calls and only when Chromecast is enabled.
     */
    protected CastSession currentCastSession;

    /**
     * Keys used for analytics tracking
     */
    protected String analyticsKeyPageView;
    /**
     * Subclasses assign this key; onPause passes it to AnalyticsManager.endPageView on every pause
     * that does not return early.
     */
    protected String analyticsKeyAdView;
    /**
     * Non-null only while a tab view is open; registerTabChange replaces it, and forceEndTabView
     * and onPause end it and reset it to null.
     */
    protected String analyticsKeyTabView;
    protected String analyticsKeyPageLoad;
    protected String analyticsKeyRequest;
    public String leagueType;

    /**
     * Static, so a single list is shared by every instance of every subclass. It stays null until
     * the first registration, and each callback skips null entries.
     */
    public static ArrayList<ActivityLifecycleExtension> ACTIVITY_EXTENSIONS;
    public static ArrayList<FacebookExtension> FACEBOOK_EXTENSIONS;

    protected ViewFormatter format;

    protected LayoutInflater inflate;

    private OnBackPressedListener mOnBackPressedListener;

    /**
     * Set to true at most once by loadedAdobeExtraVarsReady(); nothing shown here resets it.
     */
    private boolean loadedVarsReady;

    public ShareDialog shareDialog;
    public CallbackManager callbackManager;
    public Handler mainHandler;

    /**
     * Read from the launching intent in onCreate; when non-null it is popped from BaseConfig in
     * onDestroy and forwarded by startActivity.
     */
    protected String overrideLeague;

    public ThirdPartyAnalyticsInterface analyticsInterface;

    /**
     * Captured only in onCreate, so the orientation helpers reflect the display rotation at
     * creation time.
     */
    protected int rotation;

    /**
     * When a subclass sets this, onResume returns right after super.onResume(), skipping page
     * views, extensions and Cast listener registration.
     */
    protected boolean configHasChanged = false;
    /**
     * When a subclass sets this, onPause returns right after super.onPause(), so the page view is
     * not ended and the Cast listener stays registered.
     */
    protected boolean configChangePending = false;
    protected TealiumTagger tealium;

    @CallSuper
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each Facebook extension writes into the same bundle after the framework has saved its
        // own state.
        super.onSaveInstanceState(outState);

        if (FACEBOOK_EXTENSIONS != null) {
            for (FacebookExtension fe : FACEBOOK_EXTENSIONS) {
                if (fe != null) {
                    fe.onSaveInstanceState(outState);
                }
            }
        }
        ProximityIntegrationManager.onSaveInstanceState(this, outState);
    }

    @CallSuper
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Extensions and the proximity manager see the result before super.onActivityResult
        // dispatches it further.
        if (FACEBOOK_EXTENSIONS != null) {
            for (FacebookExtension fe : FACEBOOK_EXTENSIONS) {
                if (fe != null) {
                    fe.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        ProximityIntegrationManager.onActivityResult(requestCode, resultCode, data, this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, so anything that runs during the super
        // call can already use them.
        inflate = LayoutInflater.from(this);
        format = new ViewFormatter();

        // A Handler built without a Looper binds to the calling thread's looper, which is the main
        // thread here.
        mainHandler = new Handler();

        AnalyticsManager.resetVisibleSet();

        // The back handling in onBackPressed later calls NavigationManager.popActivity for this
        // stack.
        NavigationManager.addActivity(this);

        // Display.getOrientation returns one of the Surface.ROTATION_* constants, which
        // isLandscapeOrientation and isPortraitOrientation compare against.
        rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

        super.onCreate(savedInstanceState);

        // Stays null unless the Application implements the interface; onResume and onPause then
        // skip third-party tracking.
        if (getApplication() instanceof ThirdPartyAnalyticsInterface) {
            analyticsInterface = (ThirdPartyAnalyticsInterface) getApplication();
        }

        if (MSGAdobeManager.ADOBE_ENABLED) {
            Config.setContext(this.getApplicationContext());
        }

        if (ACTIVITY_EXTENSIONS != null) {
            for (ActivityLifecycleExtension e : ACTIVITY_EXTENSIONS) {
                if (e != null) {
                    e.onActivityCreated(this);
                }
            }
        }
        if (FACEBOOK_EXTENSIONS != null) {
            for (FacebookExtension fe : FACEBOOK_EXTENSIONS) {
                if (fe != null) {
                    fe.onCreate(savedInstanceState);
                }
            }
        }
        if (TealiumManager.TEALIUM_ENABLED) {
            // Subclasses can add entries through getTealiumPageViewVariables before the tagger is
            // built with the major page string.
            HashMap<String, String> pageViewVariables = getTealiumPageViewVariables(new HashMap<String, String>(), getAnalyticsMajorString());
            tealium = new TealiumTagger(this,
                    TealiumManager.ACCOUNT_ID,
                    TealiumManager.PROFILE_ID,
                    "prod",
                    pageViewVariables,
                    !TealiumManager.isVariableLoadingPageView(this));
        }

        if (OmnitureManager.OMNITURE_ENABLED) {
            OmnitureManager.configureAppMeasurement(this);
        }

        Intent i = getIntent();
        // An empty extra is stored but not pushed. The pop in onDestroy and the forwarding in
        // startActivity only check for null, so for "" they still run.
        if (i.hasExtra(OVERRIDE_LEAGUE_PARAM)) {
            overrideLeague = i.getStringExtra(OVERRIDE_LEAGUE_PARAM);
            if (!TextUtils.isEmpty(overrideLeague)) {
                BaseConfig.pushLeagueOverride(overrideLeague);
            }
        }

        ProximityIntegrationManager.onActivityCreate(savedInstanceState, this);

        // The share dialog reports its results through this callback manager to this activity's
        // onSuccess, onCancel and onError.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, this);
        // The Cast fields are set only under this flag, and onResume and onPause use
        // castSessionManager only under the same flag.
        if (BaseConfig.CHROMECAST_ENABLED) {
            castContext = CastContext.getSharedInstance(this);
            castSessionManager = castContext.getSessionManager();
        }
    }

    @CallSuper
    @Override
    protected void onStart() {
        // Captured before BaseApplication.activityStarted() runs. With no current session,
        // isAppLaunching() chooses between full launch reporting and a foreground event; it
        // returns false by default, so the default is a foreground event.
        boolean hasCurrrentSession = AnalyticsManager.hasCurrentSession();

        BaseApplication.activityStarted();

        if (!hasCurrrentSession) {
            if (isAppLaunching()) {
                reportLaunchAnalytics();
            } else {
                AnalyticsManager.registerAppForeground();
            }
        }
        DLog.v("Lifecycle", "OnStart() in YinzActivity");
        super.onStart();

        if (ACTIVITY_EXTENSIONS != null) {
            for (ActivityLifecycleExtension e : ACTIVITY_EXTENSIONS) {
                if (e != null) {
                    e.onActivityStarted(this);
                }
            }
        }

        ProximityIntegrationManager.onActivityStart(this);

    }

    @CallSuper
    @Override
    protected void onStop() {
        // Counterpart to activityStarted() in onStart; it runs before the extensions and the
        // proximity manager are told the activity stopped.
        BaseApplication.activityStopped();
        DLog.v("Lifecycle", "OnStop() in YinzActivity");
        super.onStop();

        if (ACTIVITY_EXTENSIONS != null) {
            for (ActivityLifecycleExtension e : ACTIVITY_EXTENSIONS) {
                if (e != null) {
                    e.onActivityStopped(this);
                }
            }
        }

        ProximityIntegrationManager.onActivityStop(this);
    }

    @CallSuper
    @Override
    protected void onResume() {
        DLog.v("Lifecycle", "OnResume() in YinzActivity");
        super.onResume();
        // Everything after super.onResume() is skipped while this flag is set, including the Cast
        // session refresh.
        if (configHasChanged) {
            DLog.v("ConfigChange", "FOund that config has changed in onResume and returning");
            return;
        }

        // Skip the remaining resume work when running under Robolectric
        if ("robolectric".equals(Build.FINGERPRINT))
            return;

        if (usesSimpleAnalytics()) {
            DLog.v("Analytics", "Starting page view");
            // The returned key is kept so that onPause can end the same page view. For example,
            // major "Scores" and minor "Live" give a GAN string of "Scores/Live/".
            analyticsKeyPageView = AnalyticsManager.startPageView(getAnalyticsMajorString(), getAnalyticsMinorString(), getAnalyticsGanString(), getAnalyticsTeamId());
        }

        if (MSGAdobeManager.ADOBE_ENABLED) {
            Config.collectLifecycleData();
        }


        if (TealiumManager.TEALIUM_ENABLED && tealium != null) {
            tealium.onResume();
        }

        if (OmnitureManager.OMNITURE_ENABLED) {
            OmnitureManager.startActivity(this);
        }

        if (ACTIVITY_EXTENSIONS != null) {
            for (ActivityLifecycleExtension e : ACTIVITY_EXTENSIONS) {
                if (e != null) {
                    e.onActivityResumed(this);
                }
            }
        }
        if (FACEBOOK_EXTENSIONS != null) {
            for (FacebookExtension fe : FACEBOOK_EXTENSIONS) {
                if (fe != null) {
                    fe.onResume(this);
                }
            }
        }

        ProximityIntegrationManager.onActivityResume(this);

        // Third-party tracking uses the major string as the event name and skips it when that
        // string is empty.
        if (analyticsInterface != null && !TextUtils.isEmpty(getAnalyticsMajorString())) {
            analyticsInterface.trackEvent(getAnalyticsMajorString());
            if (analyticsInterface instanceof ExtendedThirdPartyAnalytics) {
                ExtendedThirdPartyAnalytics extendedAnalytics = ((ExtendedThirdPartyAnalytics) analyticsInterface);
                extendedAnalytics.startPageView(getAnalyticsMajorString(), extendedAnalytics.assembleExtras(getAnalyticsExtraDataObject()));
            }
        }

        // getCurrentCastSession may return null when no session is active, so currentCastSession
        // can stay null after this.
        if (BaseConfig.CHROMECAST_ENABLED) {
            // Get the current chromecast session
            currentCastSession = castSessionManager.getCurrentCastSession();
            // Add a lister for changes to the session
            castSessionManager.addSessionManagerListener(mSessionManagerListener);
        }
    }


    @CallSuper
    @Override
    protected void onPause() {
        DLog.v("Lifecycle", "OnPause() in YinzActivity");
        super.onPause();
        // An early return here leaves the page view open, the Tealium, Omniture and Adobe pauses
        // uncalled, and the Cast listener still registered.
        if (configChangePending) {
            DLog.v("ConfigChange", "Found that config change pending in onPause and returning");
            return;
        }


        if (usesSimpleAnalytics()) {
            DLog.v("Analytics", "Calling end page view");
            AnalyticsManager.endPageView(analyticsKeyPageView);
        }
        // Runs whether or not usesSimpleAnalytics() is true.
        AnalyticsManager.endPageView(analyticsKeyAdView);
        if (analyticsKeyTabView != null) {
            AnalyticsManager.endTabView(analyticsKeyTabView);
            analyticsKeyTabView = null;
        }

        // Mirrors the extended startPageView in onResume, using the same major string and extras
        // object.
        if (analyticsInterface != null && analyticsInterface instanceof ExtendedThirdPartyAnalytics) {
            ExtendedThirdPartyAnalytics extendedAnalytics = ((ExtendedThirdPartyAnalytics) analyticsInterface);
            extendedAnalytics.endPageView(getAnalyticsMajorString(), extendedAnalytics.assembleExtras(getAnalyticsExtraDataObject()));
        }

        if (TealiumManager.TEALIUM_ENABLED && tealium != null) {
            tealium.onPause();
        }
        if (OmnitureManager.OMNITURE_ENABLED) {
            OmnitureManager.stopActivity();
        }

        if (MSGAdobeManager.ADOBE_ENABLED) {
            Config.pauseCollectingLifecycleData();
        }

        if (ACTIVITY_EXTENSIONS != null) {
            for (ActivityLifecycleExtension e : ACTIVITY_EXTENSIONS) {
                if (e != null) {
                    e.onActivityPaused(this);
                }
            }
        }
        if (FACEBOOK_EXTENSIONS != null) {
            for (FacebookExtension fe : FACEBOOK_EXTENSIONS) {
                if (fe != null) {
                    fe.onPause(this);
                }
            }
        }

        ProximityIntegrationManager.onActivityPause(this);


        // Pairs with the addSessionManagerListener call in onResume.
        if (BaseConfig.CHROMECAST_ENABLED) {
            // set chrome cast session to null
            currentCastSession = null;
            // remove chrome cast session listener
            castSessionManager.removeSessionManagerListener(mSessionManagerListener);
        }
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        // Teardown here runs after the framework's onDestroy has finished.
        super.onDestroy();

        if (TealiumManager.TEALIUM_ENABLED && tealium != null) {
            tealium.onDestroy();
        }

        if (ACTIVITY_EXTENSIONS != null) {
            for (ActivityLifecycleExtension e : ACTIVITY_EXTENSIONS) {
                if (e != null) {
                    e.onActivityDestroyed(this);
                }
            }
        }
        if (FACEBOOK_EXTENSIONS != null) {
            for (FacebookExtension fe : FACEBOOK_EXTENSIONS) {
                if (fe != null) {
                    fe.onDestroy(this);
                }
            }
        }
        // Pops the same value that onCreate read, matching the push made there when the value was
        // non-empty.
        if (overrideLeague != null) {
            BaseConfig.popLeagueOverride(overrideLeague);
        }

        ProximityIntegrationManager.onActivityDestroy(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (ACTIVITY_EXTENSIONS != null) {
            for (ActivityLifecycleExtension e : ACTIVITY_EXTENSIONS) {
                // Only extensions that implement the extended interface receive new intents and
                // user interactions.
                if (e != null && e instanceof ActivityLifecycleExtensionExt) {
                    ((ActivityLifecycleExtensionExt) e).onNewIntent(this, intent);
                }
            }
        }

        ProximityIntegrationManager.onNewIntent(this, intent);

    }

    @Override
    public void onUserInteraction() {
        if (ACTIVITY_EXTENSIONS != null) {
            for (ActivityLifecycleExtension e : ACTIVITY_EXTENSIONS) {
                if (e != null && e instanceof ActivityLifecycleExtensionExt) {
                    ((ActivityLifecycleExtensionExt) e).onUserInteraction(this);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (BaseConfig.CHROMECAST_ENABLED) {
            // The menu is looked up by name at runtime; getIdentifier returns 0 when the app has
            // no such resource, and then nothing is inflated.
            int menuRes = getResources().getIdentifier("chromecast_btn_menu", "menu", getPackageName());

            if (menuRes > 0) {
                getMenuInflater().inflate(menuRes, menu);

                // The media route button is set up only when the inflated menu actually contains
                // the item.
                MenuItem item = menu.findItem(R.id.media_route_menu_item);
                if (item != null) {
                    CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
                }
            }
            // Both branches return true, so the menu is shown whether or not Chromecast is
            // enabled.
            return true;
        }
        return true;
    }


    /**
     * Reports app launch, install and update analytics.
     */
    private void reportLaunchAnalytics() {
        // A launch is counted on every call; the rest of the method decides whether it was also an
        // install or an update.
        AnalyticsManager.registerAppLaunch();

        int currentVersion;
        try {
            PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = packageinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails the version counts as 0. If that happens on a first run, 0 is
            // stored and the next launch is reported as an install again.
            currentVersion = 0;
            DLog.e("Error getting version code", e);
        }
        SharedPreferences appPrefs = getSharedPreferences(PREFS_FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        // Worked example: with no stored value, 0 is read, an install is reported, and, say, 42 is
        // stored. A later launch of 42 reports nothing, and an upgrade to 43 reports an update and
        // stores 43.
        int lastVersion = appPrefs.getInt(PREF_APP_VERSION, 0);
        if (lastVersion == 0) {
            AnalyticsManager.registerAppInstall();

            prefsEditor.putInt(PREF_APP_VERSION, currentVersion);
            // commit() writes synchronously, so the version is saved before this method returns.
            prefsEditor.commit();
        } else if (lastVersion != currentVersion) {
            AnalyticsManager.registerAppUpdate();

            prefsEditor.putInt(PREF_APP_VERSION, currentVersion);
            prefsEditor.commit();
        }
    }

    @CallSuper
    public void onBackPressed() {
        // A listener returning true consumes the press. Otherwise NavigationManager.popActivity
        // handles it instead of the framework's default back behaviour.
        if (mOnBackPressedListener == null || !mOnBackPressedListener.onBackPressed()) {
            NavigationManager.popActivity();
        }
    }

    /**
     * Runs the default Android back behaviour, bypassing the overridden onBackPressed().
     */
    public void androidOnBackPressed() {
        // Calls the superclass implementation, so the listener and the NavigationManager pop are
        // both skipped.
        super.onBackPressed();
    }

    /*
     * Registers an extension that receives this activity's lifecycle callbacks.
     */
    public static void registerLifecycleExtension(ActivityLifecycleExtension helper) {
        // The list is created lazily on first registration. contains() compares with equals, so
        // registering the same extension twice adds it only once.
        if (ACTIVITY_EXTENSIONS == null) {
            ACTIVITY_EXTENSIONS = new ArrayList<ActivityLifecycleExtension>();
        }
        if (!ACTIVITY_EXTENSIONS.contains(helper)) {
            ACTIVITY_EXTENSIONS.add(helper);
            DLog.v("Adding Activity extension to Yinz Activity: Current count: " + ACTIVITY_EXTENSIONS.size());
        }
    }

    /**
     * Does nothing when no list exists yet or when the extension is not in it.
     */
    public static void removeLifecycleExtension(ActivityLifecycleExtension helper) {
        if (ACTIVITY_EXTENSIONS == null) {
            return;
        }
        if (ACTIVITY_EXTENSIONS.contains(helper)) {
            ACTIVITY_EXTENSIONS.remove(helper);
            DLog.v("Adding Activity extension to Yinz Activity: Current count: " + ACTIVITY_EXTENSIONS.size());
        }
    }

    /**
     * Works like registerLifecycleExtension: lazy list creation and no duplicates.
     */
    public static void registerFacebookExtension(FacebookExtension extension) {
        if (FACEBOOK_EXTENSIONS == null) {
            FACEBOOK_EXTENSIONS = new ArrayList<FacebookExtension>();
        }
        if (!FACEBOOK_EXTENSIONS.contains(extension)) {
            FACEBOOK_EXTENSIONS.add(extension);
            DLog.v("Adding Facebook extension to Yinz Activity: Current count: " + FACEBOOK_EXTENSIONS.size());
        }
    }

    /**
     * With no resource (0), the result is the simple name of the runtime subclass, for example
     * "ScoresActivity" for a class of that name.
     */
    public String getAnalyticsMajorString() {
        if(getAnalyticsMajorResource() == 0){
            return getClass().getSimpleName();
        }
        return getResources().getString(getAnalyticsMajorResource());
    }

    /**
     * Returns null when the subclass gives no minor resource, and callers treat that as "no
     * subcategory".
     */
    public String getAnalyticsMinorString() {
        int minor = getAnalyticsMinorResource();
        if (minor == 0) {
            return null;
        } else{
            return getResources().getString(minor);
        }
    }

    /**
     * Joins major and minor with a single slash and ensures a trailing slash. For example,
     * "Scores" with "Live" gives "Scores/Live/", "Scores/" alone stays "Scores/", and an empty
     * major gives null.
     */
    protected String getAnalyticsGanString() {
        String major = getAnalyticsMajorString();
        String minor = getAnalyticsMinorString();
        if (minor != null && minor.length() > 0 && major != null && major.length() > 0) {
            if (major.charAt(major.length() - 1) != '/') {
                major += '/';
            }
            major += minor;
        }
        if (major == null || major.equals("")) {
            return null;
        }
        //Add a trailing slash if one is not present.
        if (major.charAt(major.length() - 1) != '/') {
            major += '/';
        }
        return major;
    }

    public String getAnalyticsMajorForResolver() {
        return getAnalyticsMajorString();
    }


    public String getAnalyticsMinorForResolver() {
        return getAnalyticsMinorString();
    }


    /**
     * Identifies the current URL only when BaseConfig is in multiple-URL mode; otherwise there is
     * no team id.
     */
    protected String getAnalyticsTeamId() {
        if (BaseConfig.MULTIPLE_URLS) {
            return BaseConfig.CURRENT_URL_ID;
        }
        return null;
    }

    public String getAnalyticsKeyPageLoad() {
        return analyticsKeyPageLoad;
    }

    public String getAnalyticsKeyPageView() {
        return analyticsKeyPageView;
    }

    public String getAnalyticsKeyRequest() {
        return analyticsKeyRequest;
    }


    //facebook callbacks
    @Override
    public void onSuccess(Sharer.Result result) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
    }

    /**
     * Both helpers test the rotation captured in onCreate; each of the four ROTATION constants
     * satisfies exactly one of them.
     */
    protected boolean isLandscapeOrientation() {
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    protected boolean isPortraitOrientation() {
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    /**
     * Subclasses return true to have onStart report launch, install and update analytics instead
     * of a foreground event when no session exists.
     */
    protected boolean isAppLaunching() {
        return false;
    }

    /**
     * Hook for subclasses to add entries to the map; the base version delegates to TealiumManager
     * with the major page detail.
     */
    protected HashMap<String, String> getTealiumPageViewVariables(HashMap<String, String> pageViewMap, String majorPageDetail) {
        return TealiumManager.getPageViewBaseVariables(pageViewMap, majorPageDetail);

    }

    /**
     * Sets the flag only when Adobe tracking is enabled and this activity implements
     * LoadingAdobeTracker.
     */
    protected void loadedAdobeExtraVarsReady() {
        if (MSGAdobeManager.ADOBE_ENABLED && this instanceof MSGAdobeManager.LoadingAdobeTracker) {
            if (!loadedVarsReady) {
                loadedVarsReady = true;
            }
        }
    }

    protected void loadedAdobeExtraVarsReady(boolean shouldBlock) {
        if (MSGAdobeManager.ADOBE_ENABLED && this instanceof MSGAdobeManager.LoadingAdobeTracker) {
            return;
        }

        //overriding classes should implement this to be notified of a blocked ui and hide it programmatically.
    }

    /**
     * Returning false makes onResume and onPause skip starting and ending the page view tracked by
     * analyticsKeyPageView.
     */
    protected boolean usesSimpleAnalytics() {
        return true;
    }

    /**
     * Invoked from a field initializer during construction, before any lifecycle callback.
     */
    protected SessionManagerListener getChromcastSessionManagerListener() {
        return new YinzSessionManagerListener();
    }


    protected HashMap<String, Object> getAdobeExtraVars() {
        return null;
    }

    protected String getAdobePageDetail() {
        return null;
    }

    /**
     * Passed through assembleExtras to the extended start and end page view calls in onResume and
     * onPause.
     */
    public Object getAnalyticsExtraDataObject() {
        return null;
    }

    /**
     * Returns the category resource ID that is tracked in the app
     *
     * @return the ID for the resource of the category tracked
     * <p>
     * A value of zero will implicity use the class's class name as the value tracked.
     */
    protected @StringRes int getAnalyticsMajorResource() {
        return 0;
    }

    /**
     * Returns the subcategory resource ID that is tracked in the app
     *
     * @return the ID for the resource of the subcategory tracked
     * <p>
     * A value of zero will implicity use the no subcategory being tracked.
     */
    protected @StringRes int getAnalyticsMinorResource(){
        return 0;
    }

    /**
     * Holds a single listener: a new call replaces the previous one, and null returns back
     * handling to NavigationManager.
     */
    public void setOnBackButtonListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }


    public void startActivity(Intent i) {
        // An extra already present in the intent wins over this activity's override.
        if (overrideLeague != null && !i.hasExtra(OVERRIDE_LEAGUE_PARAM)) {
            i.putExtra(OVERRIDE_LEAGUE_PARAM, overrideLeague);
        }
        super.startActivity(i);
    }


    /**
     * Same forwarding rule as the single-argument overload.
     */
    public void startActivity(Intent i, @Nullable Bundle options) {
        if (overrideLeague != null && !i.hasExtra(OVERRIDE_LEAGUE_PARAM)) {
            i.putExtra(OVERRIDE_LEAGUE_PARAM, overrideLeague);
        }
        super.startActivity(i, options);
    }


    public String getOverrideLeagueString() {
        return overrideLeague;
    }


    /**
     * The cast throws ClassCastException when the Application does not implement AppCustomization.
     */
    public AppCustomization getAppCustomizations() {
        return (AppCustomization) getApplication();
    }

    /**
     * Ends any open tab view before starting one under the same major and minor strings plus the
     * new tab name; onPause or forceEndTabView close the last one.
     */
    public void registerTabChange(String newTabMinor) {
        if (analyticsKeyTabView != null) {
            AnalyticsManager.endTabView(analyticsKeyTabView);
        }
        analyticsKeyTabView = AnalyticsManager.startTabView(getAnalyticsMajorString(), getAnalyticsMinorString(), newTabMinor);
    }

    /**
     * Safe to call repeatedly, because the key is nulled after the first end.
     */
    public void forceEndTabView() {
        if (analyticsKeyTabView != null) {
            AnalyticsManager.endTabView(analyticsKeyTabView);
            analyticsKeyTabView = null;
        }
    }

    /**
     * Refreshes the options menu when a Chromecast session starts or resumes.
     */
    private class YinzSessionManagerListener implements SessionManagerListener {

        /**
         * Invalidating the menu makes onCreateOptionsMenu run again, so the Cast button is rebuilt
         * for the new session.
         */
        @Override
        public void onSessionStarted(Session session, String arg1) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(Session arg0, boolean arg1) {
            invalidateOptionsMenu();
        }

        /**
         * The remaining session events are ignored here.
         */
        @Override
        public void onSessionEnded(Session arg0, int arg1) {
        }

        @Override
        public void onSessionEnding(Session arg0) {
        }

        @Override
        public void onSessionResumeFailed(Session arg0, int arg1) {
        }

        @Override
        public void onSessionResuming(Session arg0, String arg1) {
        }

        @Override
        public void onSessionStartFailed(Session arg0, int arg1) {
        }

        @Override
        public void onSessionStarting(Session arg0) {
        }

        @Override
        public void onSessionSuspended(Session arg0, int arg1) {
        }

    }

    /**
     * Each method is called after the matching super lifecycle call. onActivityCreated runs before
     * onCreate sets up the league override, the proximity manager, the share dialog and Cast.
     */
    public static interface ActivityLifecycleExtension {
        void onActivityCreated(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityDestroyed(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);
    }

    /**
     * Extended lifecycle extension that also receives onNewIntent and onUserInteraction.
     */
    public static interface ActivityLifecycleExtensionExt extends ActivityLifecycleExtension {
        /**
         * Delivered from onNewIntent after its super call, and from onUserInteraction.
         */
        void onNewIntent(Activity activity, Intent intent);
        void onUserInteraction(Activity activity);
    }


    /**
     * Interface to handle Facebook specific SDK procedures in an activity.
     */
    public static interface FacebookExtension {
        /**
         * onActivityResult on implementations runs before the activity's super call;
         * onSaveInstanceState runs after it.
         */
        void onSaveInstanceState(Bundle outState);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onDestroy(Activity activity);

        void onCreate(Bundle savedInstanceState);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
