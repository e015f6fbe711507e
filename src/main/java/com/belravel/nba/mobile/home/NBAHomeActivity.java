/*
 * Runs the app's home screen. At creation it wires up integrations, handles launch deep links and
 * the splash, and can check for app updates and a secure system build. populateViews then inflates
 * the layout, binds the collapsed scorebar views and puts NBAHomeFragment into the container. The
 * fragment feeds back through setHomeData, setLoading, setHeadlineHeight and
 * onHeadlineGameFocusedChanged, and onOffsetChanged uses those values to swap the scorebar into
 * the title bar once the app bar fully collapses. After the splash, onSplashGone runs the rating
 * prompt, location setup and a geofence subscription that adds or removes the geo drawer. On first
 * launch a tap-driven overlay tour, tracked in state, ends with a notification opt-in and a
 * location permission request whose result closes the tour.
 */
package com.belravel.nba.mobile.home;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.integrations.ProximityIntegrationManager;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.LocationCache;
import com.belravel.common.android.location.events.GeofenceStateChangeEvent;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.onboarding.OnboardingConfig;
import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.radio.RadioData;
import com.belravel.common.android.ui.IconButton;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.application.YinzLifecycleCallbacks;
import com.belravel.nba.mobile.application.smartlinking.SmartLinkingDialogFragment;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.c2dm.NotificationTag;
import com.belravel.nba.mobile.c2dm.NotificationTags;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.geofence.GeofenceManager;
import com.belravel.nba.mobile.home.data.HeadlineGame;
import com.belravel.nba.mobile.home.data.HeadlineItem;
import com.belravel.nba.mobile.home.data.HeadlineItemType;
import com.belravel.nba.mobile.home.data.HomeData;
import com.belravel.nba.mobile.home.data.VersionData;
import com.belravel.nba.mobile.home.fragment.CardsListFragment;
import com.belravel.nba.mobile.home.fragment.NBAHomeFragment;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.ticketmaster.TicketmasterManager;
import com.belravel.nba.mobile.ui.CountdownClock;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.video.ima.ImaPrerollConfigListener;
import com.belravel.nba.mobileapp.R;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements its listener interfaces itself, so one object receives app bar offsets, headline
 * focus changes, game stats loads, refresh icon animation ends, title bar clicks and permission
 * results, all of which share the fields below.
 */
public class NBAHomeActivity extends GeoFencedVenueActivity implements AppBarLayout.OnOffsetChangedListener,
        NBAHomeFragment.HeadlineGameChangedListener, GameStatsCache.GameStatsListener, Animation.AnimationListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Command that read runs with a property key; the first line it prints is taken as the
     * property value.
     */
    private static String GETPROP_EXECUTABLE_PATH     = "/system/bin/getprop";

    /**
     * True while the fragment reports a load in progress; onAnimationEnd checks it to decide
     * whether the refresh icon spins again.
     */
    private boolean loading = false;

    /**
     * Game id left by a push notification launch; handleLaunchFromPushNotification reads it on the
     * next resume and clears it, so the stats screen opens only once per notification.
     */
    public static String LAUNCH_BOX_ID = null;

    private NBAHomeFragment fragment;

    /**
     * Preferences file and key recording whether the first-launch tour has finished; a missing key
     * counts as a first launch.
     */
    private String PREF_FILE = "PREFS_ONBOARDING";
    private final String PREF_FIRST_TIME = "PREF_FIRST";

    /**
     * Overlay for the first-launch tour and its three text lines; configureOnboarding and
     * onboardingListener rewrite them at each step.
     */
    private OverlayView oV;
    private TextView oVTitle, oVSubtitle, overlayTertiary;


    /**
     * Exists only when sonic is disabled, so every use goes through a null check.
     */
    private IconButton refreshButton;

    /**
     * Latest data pushed in by the fragment; onOffsetChanged reads its headline games, and
     * updateScorebarView returns early while it is null.
     */
    private HomeData homeData;

    private VersionData versionData;

    /**
     * Loader and callbacks for the version check, built only when appVersionCheck runs.
     */
    private DataLoader versionLoader;
    private DataLoader.LoadFunctionWrapper versionWrapper;

    /**
     * Saved under IS_SHOWING_SPLASH so that a recreated activity shows the splash again if it was
     * showing.
     */
    private boolean isShowingSplash;

    /**
     * When the sonic config enables it, populateViews adds no refresh button and setLoading never
     * starts the spin animation.
     */
    private boolean hasSonic;

    /**
     * Sets the collapse threshold that onOffsetChanged compares against the app bar offset.
     */
    public void setHeadlineHeight(int headlineHeight) {
        this.headlineHeight = headlineHeight;
    }

    /**
     * Scroll distance in pixels, as a positive number, that the app bar must travel before the
     * scorebar replaces the title.
     */
    private int headlineHeight;

    /**
     * Id of the headline game the fragment has in focus; the scorebar and onGameStatsLoaded follow
     * only this game.
     */
    private String currentGameId;

    /**
     * Application-level hook, set only when the Application implements OnSplashGoneInterface, and
     * dropped in onDestroy.
     */
    private OnSplashGoneInterface onSplashGoneInterface;

    private ImageView titlebarImageView;

    //subtext views for listener
    private TextView
            toolbarAwayInfo,
            toolbarHomeInfo,
            toolbarCenterTop,
            toolbarCenterBottom;

    //image views for listener
    private ImageView
            toolbarAwayLogo,
            toolbarHomeLogo,
            toolbarAwayPossession,
            toolbarHomePossession;

    /**
     * Title bar toggle for the geo drawer. It is inflated once and reused across enables, and set
     * back to null when the drawer is disabled, so the next enable inflates a new one.
     */
    private CompoundButton geoDrawerTitlebarButton;
    private ViewGroup headlineDrawerLayout;

    /**
     * Lock screen that showGamedayLockScreen shows in game-day-only builds when the home data says
     * it is not game day.
     */
    private CountdownClock gamedayCountdownClock;
    private View gamedayLockScreen;
    private TextView gamedayLockText;

    /**
     * True while the scorebar sits in the title bar; onOffsetChanged flips it, and
     * onGameStatsLoaded ignores loads while it is false.
     */
    private boolean showingHeadlineContent;
    /**
     * Inflated once in populateViews with no parent, then added to and removed from the title bar
     * as the app bar collapses and expands.
     */
    private View scorebarView;
    /**
     * RxBus registration for geofence changes, made in onSplashGone and released in onDestroy so
     * events stop reaching a destroyed screen.
     */
    private Subscription geoDrawerUpdateSubscription;

    /**
     * Assigned from outside; when non-null, onActivityResult passes every result to it.
     */
    public TwitterAuthClient authClient;

    public static final String IS_SHOWING_SPLASH = "IS_SHOWING_SPLASH";

    /**
     * REQUEST_FINE_LOCATION and PERMISSION_LOCATION are separate cases in
     * onRequestPermissionsResult; only PERMISSION_LOCATION, used by the tour, closes the tour.
     */
    public static final int REQUEST_CODE_BT_ENABLE = 10;
    public static final int REQUEST_FINE_LOCATION = 2;
    /**
     * A RESULT_OK for this code makes onActivityResult log a tweet submit event and report loyalty
     * actions.
     */
    public static final int TWEET_COMPOSER_REQUEST_CODE = 11;
    private ImaPrerollConfigListener mPrerollConfigListener;

    private static final String TAG = NBAHomeActivity.class.getSimpleName();
    /**
     * Preference file and keys for the in-house rating prompt: a count of splash endings since the
     * last prompt, and a flag set once the user answers so the prompt never returns.
     */
    private static final String PREFERENCES_RATE_APP_FILE_NAME = "NBAHomeActivity Rate App File";
    private static final String PREFERENCES_OPENS_SINCE_LAST_RATE_PROMPT_KEY = "NBAHomeActivity Opens Since Last Rate Prompt Key";
    private static final String PREFERENCES_ALREADY_RATED_APP_KEY = "NBAHomeActivity Already Rated App Key";
    private static final int PERMISSION_LOCATION = 7;
    private static final int PARTIAL_ONBOARDING = 12;

    /**
     * Radio data is filled by radioWrapper's loadCallback and handed to the title bar radio
     * control in populateCallback.
     */
    private RadioData radioData;
    private DataLoader radioLoader;
    private DataLoader.LoadFunctionWrapper radioWrapper;
    private YinzMenuActivity.InlineAdListener listener;
    private AdsData.InlineAds inlineAds;

    /**
     * Set only when the IntegrationInitializer built in onCreate implements
     * OnRequestPermissionResult; every permission result is then passed on to it.
     */
    private OnRequestPermissionResult mOnRequestPermissionResult;

    /**
     * Portrait is locked except when Config.isNBADLeagueApp() is true.
     */
    @Override
    public boolean getLockToPortrait() {
        if (Config.isNBADLeagueApp()) {
            return false;
        }
        return true;
    }

    /**
     * The steps before super.onCreate prepare state ahead of the base class's own creation: the
     * handler, market check, integrations, preroll listener, the sonic flag and the radio loader
     * that loadRadioData later dispatches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mainHandler = new Handler();

        super.initiateMarketCheck(this, false, YinzMenuActivity.MARKET_CACHE_EXPIRATION_MILLIS);

        // The application may take part in splash handling; the hook is stored here and used in
        // onSplashGone.
        if(getApplicationContext() instanceof OnSplashGoneInterface){
            onSplashGoneInterface = (OnSplashGoneInterface) getApplicationContext();
        }

        IntegrationInitializer initializer = new IntegrationInitializer();
        initializer.init( this );
        // The initializer is kept only if it also wants permission results.
        if(initializer instanceof OnRequestPermissionResult)
            mOnRequestPermissionResult = (OnRequestPermissionResult)initializer;
        mPrerollConfigListener = new ImaPrerollConfigListener();
        prerollConfigListener = mPrerollConfigListener;

        // Read once here; populateViews and setLoading both branch on it.
        hasSonic = ConfigLoader.retrieveConfig("sonic_config").getBooleanChildWithName("Enabled");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        this.sendBroadcast(intent);

        initRadioLoader();

        super.onCreate(savedInstanceState);

        // In case the activity gets instantiated more than one time
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            // Finishing a launcher-started copy that is not the task root brings the existing home
            // task back instead of a second home screen; the return skips all remaining setup for
            // this copy.
            finish();
            return;
        }

        // Registers this activity as the navigation root and selects the menu id "0"; onResume
        // selects it again after other screens change it.
        NavigationManager.setRootActivity(this);
        YinzMenuActivity.currentId = "0";

        Intent launcIntent = getIntent();
        // Any launch that carries both an action and data skips the splash, even when the URI is
        // not an app link; app links are resolved right away.
        if (launcIntent != null && launcIntent.getAction() != null && launcIntent.getData() != null)
        {
            Uri uri = launcIntent.getData();
            YCUrl url = new YCUrl(uri.toString());
            if (url.isYCLink())
            {
                YCUrlResolver.get().resolveUrl(url, this);
            }
        }
        else
        {
            // A fresh start shows the splash. After recreation it shows only if the saved flag
            // says it was visible, so a rotation during the splash shows it again and a rotation
            // afterwards does not.
            if (savedInstanceState == null || savedInstanceState.getBoolean(IS_SHOWING_SPLASH, false))
            {
                showSplash();
            }
        }

        // Both checks are driven by config; the version check loads at once, and rootDetection can
        // finish the activity here during creation.
        if(Config.isVersionCheckEnabled())
            appVersionCheck();

        if(Config.isRootDetectionEnabled())
            rootDetection();

        // Starts with the normal title; onOffsetChanged sets this flag once the app bar collapses.
        showingHeadlineContent = false;

        if (getApplicationContext() instanceof YinzLifecycleCallbacks){
            ((YinzLifecycleCallbacks)getApplicationContext()).onCreate(this, savedInstanceState);
        }
        // This uses the rating library's own install-day and launch-count rules, separate from the
        // in-house counter that onSplashGone updates.
        if(Config.SHOW_APP_RATE_DIALOG){
            showAppRate();
        }

        // For a launch URI whose host is the fixed short-link host, the target comes from its url
        // query parameter; without that parameter the whole URI goes to
        // SmartLinkingDialogFragment.
        Uri uriYc = this.getIntent().getData();
        if(uriYc != null && "shortlink.example".equals(uriYc.getHost())){
            String psUrl = uriYc.getQueryParameter("url");
            if(psUrl != null)
                YCUrlResolver.get().resolveUrl(uriYc.getQueryParameter("url"), this);
            else {
                SmartLinkingDialogFragment smartLinkingFragment = SmartLinkingDialogFragment.newInstance(uriYc.toString());
                smartLinkingFragment.show(getSupportFragmentManager(),null);
            }
        }
    }

    @Override
    protected void showSplash()
    {
        super.showSplash();
    }

    /**
     * Builds the radio loader and its callbacks without loading anything; loadRadioData starts the
     * load. The loader always asks for a load, reads from the radio loading path resource with no
     * URL override, and uses canned data only when a canned loading id is non-zero.
     */
    private void initRadioLoader()
    {
        radioLoader = new DataLoader(0, this) {
            @Override
            protected boolean loadRequired() {
                return true;
            }

            @Override
            protected int getLoadingPath() { 
                return R.string.LOADING_PATH_RADIO;
            }

            @Override
            protected String getLoadingUrl() {
                return null;
            }
            
            @Override
            protected boolean cannedEnabled() {
                return getCannedLoadingId() != 0;
            }
        };

        // Passes the server geo reporting setting to the radio loader before any load is
        // dispatched.
        radioLoader.reportLocationParameters(BaseConfig.SERVER_GEO_REPORTING_ENABLED);

        radioWrapper = new DataLoader.LoadFunctionWrapper() {
            @Override
            public void loadCallback(Node node) {
                // Parsing happens in loadCallback; populateCallback does nothing if parsing never
                // produced data.
                radioData = new RadioData(node);

                DLog.v("Got radio data in Home, size: " + radioData.size());
            }

            @Override
            public void loadJSONCallback(String json) {

            }

            @Override
            public void populateCallback() {
                if(radioData != null){
                    DLog.v("Calling setRadioStream() in Home");
                    if(Config.HIDE_RADIO_BUTTON_FOR_OUT_OF_MARKET)
                        setRadioStreamCustom(radioData);
                    else
                        setRadioStream(radioData);
                }
            }
        };
    }

    /**
     * Called only from populateViews, when the title bar or the menu has a radio control.
     */
    private void loadRadioData(){
        radioLoader.dispatchLoad(radioWrapper, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the base class has saved its state, adding only the splash flag.
        outState.putBoolean(IS_SHOWING_SPLASH, isShowingSplash);
    }

    /**
     * Every resume selects the home menu id again, opens any game left by a push launch, and runs
     * the venue check, whose completion refreshes the fragment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DLog.v("Calling onResume() in NBAHomeActivity");
        YinzMenuActivity.currentId = "0";
        handleLaunchFromPushNotification();
        initiateVenueCheck();
    }


    /**
     * notInVenue is read before the check and passed on as the force flag. A user outside the
     * venue always gets a forced check; a user inside is checked only when the venue lacks 4G or
     * the cached location is older than CACHE_EXPIRATION_MILLIS.
     */
    private void initiateVenueCheck() {
        DLog.v("VenueCheck|GeoCheck", "INitiating venue check. current status: " + userIsInVenue());

        boolean notInVenue = !userIsInVenue();

        //check when the venue has no 4g, the cached location is expired
        //or the user isn't in the venue
        if(!BaseConfig.VENUE_HAS_4G
                || LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS)
                || notInVenue)
        {
            // The only difference between the two calls is whether the base venue check may show
            // its location services popup; in this class userCanceledLbsDialog returns true, so
            // the popup is suppressed.
            boolean venueCheckCanceled = userCanceledLbsDialog();
            if (!venueCheckCanceled)
            {
                performVenueCheck(true, false, notInVenue);
            }
            else
            {
                performVenueCheck(false, false, notInVenue);
            }
        }
    }

    /**
     * Wraps the base venueCheck. Its listener ignores both flags it receives and posts to the UI
     * thread with runOnUiThread, so every completion ends in a refresh made on the main thread.
     */
    private void performVenueCheck(boolean showLbsPopupWhenRequired,
                                   boolean allowCachedResults, boolean forceCheck) {
        super.venueCheck(showLbsPopupWhenRequired, allowCachedResults, new LocationUpdateListener() {

            @Override
            public void onLocationUpdated(boolean locationAlreadyUpdated, boolean constantsHaveChanged) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DLog.v("VenueCheck|GeoCheck", "Retruned from venue check and refreshing. current status: " + userIsInVenue());
                        handleVenueCheckUpdate();
                    }
                });
            }

        }, forceCheck);

    }

    /**
     * Calls userIsInVenue and discards the result, then refreshes the fragment; before
     * populateViews has created the fragment, the refresh is skipped.
     */
    private void handleVenueCheckUpdate() {
        userIsInVenue();

        //if fragment isn't null, refresh the UI

        if (fragment != null) {
            fragment.manuallyRefresh();
        }
    }


    @Override
    protected void populateViews()
    {
        // The overlay views must be bound before configureOnboarding reads them, and the fragment
        // is added last, once the views it sits in exist.
        setContentView(R.layout.activity_nbahome);

        oV = (OverlayView) superFindViewById(R.id.onboarding_overlay);
        oVTitle = (TextView) oV.findViewById(R.id.overlay_title);
        oVSubtitle = (TextView) oV.findViewById(R.id.overlay_subtitle);
        overlayTertiary = (TextView) oV.findViewById(R.id.overlay_tertiary);

        configureOnboarding();


        // Inflated without a parent and so without layout params; onOffsetChanged reads its params
        // only after adding it to the title bar.
        scorebarView = View.inflate(this, R.layout.redesign_headline_scrolled, null);

        gamedayLockScreen = findViewById(R.id.gameday_lock_screen);
        gamedayLockText = (TextView) findViewById(R.id.gameday_lock_text);
        gamedayCountdownClock = (CountdownClock) findViewById(R.id.gameday_countdown_clock);

        headlineDrawerLayout = (ViewGroup) findViewById(R.id.headline_drawer_layout);

        if(scorebarView != null){

            // When Config.isAFLApp() is true, the home fields bind to the views with away ids and
            // the away fields to the home ids, so home and away data trade places in the scorebar
            // layout.
            if (Config.isAFLApp()){
                toolbarHomeInfo = (TextView) scorebarView.findViewById(R.id.headline_away_info);
                toolbarAwayInfo = (TextView) scorebarView.findViewById(R.id.headline_home_info);
                toolbarAwayLogo = (ImageView) scorebarView.findViewById(R.id.headline_home_logo);
                toolbarHomeLogo = (ImageView) scorebarView.findViewById(R.id.headline_away_logo);
                toolbarAwayPossession = (ImageView) scorebarView.findViewById(R.id.home_possession_frame);
                toolbarHomePossession = (ImageView) scorebarView.findViewById(R.id.away_possession_frame);
            }
            else {
                toolbarAwayInfo = (TextView) scorebarView.findViewById(R.id.headline_away_info);
                toolbarHomeInfo = (TextView) scorebarView.findViewById(R.id.headline_home_info);
                toolbarHomeLogo = (ImageView) scorebarView.findViewById(R.id.headline_home_logo);
                toolbarAwayLogo = (ImageView) scorebarView.findViewById(R.id.headline_away_logo);
                toolbarHomePossession = (ImageView) scorebarView.findViewById(R.id.home_possession_frame);
                toolbarAwayPossession = (ImageView) scorebarView.findViewById(R.id.away_possession_frame);
            }

            toolbarCenterTop = (TextView) scorebarView.findViewById(R.id.headline_center_top);
            toolbarCenterBottom = (TextView) scorebarView.findViewById(R.id.headline_center_bottom);
        }

        // Without sonic a refresh button is added to the right of the title bar; its taps reach
        // onClick, which refreshes the fragment.
        if (!hasSonic) {
            refreshButton = titlebar.setRightIconButton(R.drawable.icon_refresh, this, BaseConfig.RESOURCE_VERSION);
            refreshButton.findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_refresh));
            refreshButton.setOnClickListener(this);
        }

        // Radio data is fetched only when a radio control is shown in the title bar or the menu.
        if (YinzMenuActivity.has_titlebar_radio || YinzMenuActivity.has_menu_radio)
        {
            loadRadioData();
        }
        fragment = NBAHomeFragment.newInstance();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, and the HOME_FRAGMENT tag lets
        // onActivityResult find it again.
        transaction.replace(R.id.fragment_container, fragment, "HOME_FRAGMENT");
        transaction.commit();
    }

    @Override
    protected void populateTitlebar(){
        super.populateTitlebar();

        // With a title bar logo the text title is cleared so only the logo shows.
        if(Config.USE_TITLE_BAR_LOGO)
            setTitle(null);
        else
            setTitle(R.string.main_screen_title);
    }

    @Override
    public String getAnalyticsMajorString()
    {
        return super.getAnalyticsMajorString();
    }

    @Override
    public String getAnalyticsMinorString() {
        return super.getAnalyticsMinorString();
    }

    /**
     * Results go out in a fixed order: application callbacks, tweet handling, the home fragment,
     * the auth client, proximity integrations, then the base class. Each receiver sees every
     * result and filters by request code itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (getApplicationContext() instanceof YinzLifecycleCallbacks){
            ((YinzLifecycleCallbacks)getApplicationContext()).onActivityResult(this, requestCode, resultCode, intent);
        }
        if (requestCode == TWEET_COMPOSER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A successful tweet logs a submit event and reports two loyalty actions, a tweet
                // and a content share.
                AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), getResources().getString(R.string.analytics_event_minor_tweet_submit));
                LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.TWEET));
                LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.SHARE_CONTENT));
            }
        }
        Fragment homeFragment = getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
        if (homeFragment != null)
        {
            homeFragment.onActivityResult(requestCode, resultCode, intent);
        }
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, intent);
        }
        ProximityIntegrationManager.onActivityResult ( requestCode, resultCode, intent, this );
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Clears the stored inline ads listener only when the caller passes the same instance, so one
     * listener cannot unregister another.
     */
    public void unregisterInlineAdsListener(YinzMenuActivity.InlineAdListener listener){
        if(this.listener == listener){
            this.listener = null;
        }
    }

    /**
     * Called by the fragment when the focused headline game changes; the id is only stored, and
     * the scorebar picks it up on its next update.
     */
    @Override
    public void onHeadlineGameFocusedChanged(String gameId) {
        currentGameId = gameId;
    }

    @Override
    protected void onDestroy() {
        // The Config caches outlive this activity, so their listeners are cleared here; the splash
        // hook and geofence subscription are dropped so no callback reaches the destroyed screen.
        super.onDestroy();
        Config.draftDataCache.clearListeners();
        Config.gameStatsCache.clearListeners();
        Config.playoffsDataCache.clearListeners();
        Config.teamDataCache.clearListeners();
        onSplashGoneInterface = null;

        if(geoDrawerUpdateSubscription != null && !geoDrawerUpdateSubscription.isUnsubscribed()){
            geoDrawerUpdateSubscription.unsubscribe();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FINE_LOCATION: {
                // When the system would show no rationale, false is stored under "Ask Location
                // Permission"; this runs whether the permission was granted or denied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    getSharedPreferences("Ask Location Permission", MODE_PRIVATE).edit().putBoolean("Ask Location Permission", false).commit();
                }
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, location state is set up and a forced venue check refreshes the
                    // fragment when it completes; an empty result array, as from a cancelled
                    // request, counts as denied.
                    Config.initializeLocationState(this);
                    venueCheck(true, new LocationUpdateListener() {
                        @Override
                        public void onLocationUpdated(boolean locationAlreadyUpdated, boolean constantsHaveChanged) {
                            if (fragment != null) {
                                fragment.manuallyRefresh();
                            }
                        }
                    }, true);
                }
            }
            break;
            // This code comes from the tour's showLocationPopup; the tour closes whatever the
            // answer, after any grant handling.
            case PERMISSION_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Config.initializeLocationState(this);
                    venueCheck(true, new LocationUpdateListener() {
                        @Override
                        public void onLocationUpdated(boolean locationAlreadyUpdated, boolean constantsHaveChanged) {
                            if (fragment != null) {
                                fragment.manuallyRefresh();
                            }
                        }
                    }, true);
                }
                closeOnboarding();
            }
        }

        // Every request code is forwarded, including codes this switch ignores.
        if(mOnRequestPermissionResult != null){
            mOnRequestPermissionResult.onRequestPermissionResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onGameStatsLoaded(String gameId, GameStatsCardData data) {
        // Stats loads matter only while the scorebar is showing and a game is focused; gameId must
        // be non-null, since equals is called on it.
        if(!showingHeadlineContent || currentGameId == null)
            return;

        if(gameId.equals(currentGameId)){
            // Cache callbacks are posted to the UI thread before any view is touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateScorebarView();
                }
            });
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // verticalOffset is 0 when the bar is expanded and falls as it collapses. With
        // headlineHeight 200: reaching -200 while the title shows switches to the scorebar. Any
        // offset above -200, such as -150, switches back, and this branch runs again on every
        // offset change while the bar is expanded. An offset of -200 while the scorebar already
        // shows, or anything below -200, returns with no change.
        if(!showingHeadlineContent && verticalOffset == -headlineHeight){
            showingHeadlineContent = true;
        }
        else if(verticalOffset > -headlineHeight){
            showingHeadlineContent = false;
        }
        else{
            return;
        }

        if(showingHeadlineContent){
            // The scorebar is built only for a non-empty, all-digit game id and only when an
            // action bar exists.
            if(getSupportActionBar() == null || TextUtils.isEmpty(currentGameId) || !TextUtils.isDigitsOnly(currentGameId)){
                return;
            }
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // For the configs checked here, the title bar image stays visible beside the scorebar.
            if(titlebarImageView != null && !Config.isMSGApp()
                    && !Config.isRDOCTYApp() && !Config.isBCNTHRApp()) {
                titlebarImageView.setVisibility(View.GONE);
            }
            // Hides the title bar children from index 1 on, so only the first child stays next to
            // the scorebar.
            titlebar.hideChildrenFromIndex(1);

            HeadlineGame game = new HeadlineGame(currentGameId);
            // contains compares against a HeadlineGame built from the id alone; a focused id not
            // among the headline games leaves the title bar without the scorebar.
            if(homeData.getHeadlineGames().contains(game)){
                updateScorebarView();
                titlebar.addView(scorebarView);

                // The params are read after addView, because only then has the Toolbar given the
                // parentless view Toolbar.LayoutParams.
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams)scorebarView.getLayoutParams();
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                scorebarView.setLayoutParams(lp);
            }
        }
        else{
            // Expanding undoes each step: the scorebar is removed, and the title, title bar image
            // and left views return.
            titlebar.removeView(scorebarView);
            if(getSupportActionBar() == null){
                return;
            }
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            if(titlebarImageView != null){
                titlebarImageView.setVisibility(View.VISIBLE);
            }
            titlebar.showAllLeftViews();
        }
    }

    /**
     * Finds the headline item for the focused game and, for box score items, takes that game's
     * card from the fragment's gameDataMap. Nothing changes for other item types, when the
     * fragment is missing, or when no box score is cached yet.
     */
    private void updateScorebarView() {
        if (homeData == null)
            return;

        for(HeadlineItem item : homeData.headlineItems){
            if(item.id.equals(currentGameId)){
                if(item.type == HeadlineItemType.BOXSCORE && fragment != null){
                    GameStatsCardData card = fragment.gameDataMap.get(currentGameId);
                    final BoxScoreData boxScoreData = card != null ? card.boxScoreData : null;
                    if (boxScoreData != null) {
                        // The view work is posted to the UI thread, so it is safe whether this
                        // method runs from a stats callback or from a scroll.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // One logo variant, chosen from the primary text color, is used
                                // for both team logos.
                                LogoFactory.BackgroundType logoType = LogoFactory.backgroundTypeForColor(getResources().getColor(R.color.primary_text));
                                Picasso.with(NBAHomeActivity.this)
                                    .load(LogoFactory.logoUrl(boxScoreData.homeTeam.triCode, logoType))
                                    .into(toolbarHomeLogo);

                                Picasso.with(NBAHomeActivity.this)
                                    .load(LogoFactory.logoUrl(boxScoreData.awayTeam.triCode, logoType))
                                    .into(toolbarAwayLogo);

                                // Both possession markers are hidden first; only the CURRENT case
                                // shows one, and home wins if both teams claim possession.
                                toolbarHomePossession.setVisibility(View.INVISIBLE);
                                toolbarAwayPossession.setVisibility(View.INVISIBLE);

                                // CURRENT shows period and clock (game state and down when
                                // Config.isNFLApp() is true) with the scores. PREVIEW shows date
                                // and time with the team records, blanked for NHL and AHL configs.
                                // FINAL hides the top line and shows the scores. Any other state
                                // keeps the previous text.
                                switch(boxScoreData.box_state){
                                    case CURRENT:
                                        toolbarCenterTop.setVisibility(View.VISIBLE);
                                        if (Config.isNFLApp()) {
                                            toolbarCenterTop.setText(boxScoreData.game_state);
                                            toolbarCenterBottom.setText(boxScoreData.down);
                                        }
                                        else{
                                            toolbarCenterTop.setText(boxScoreData.quarter);
                                            toolbarCenterBottom.setText(boxScoreData.clock);
                                        }

                                        toolbarHomeInfo.setText(boxScoreData.homeTeam.score);
                                        toolbarAwayInfo.setText(boxScoreData.awayTeam.score);

                                        if(boxScoreData.homeTeam.hasPossession) {
                                            toolbarHomePossession.setVisibility(View.VISIBLE);
                                        } else if(boxScoreData.awayTeam.hasPossession) {
                                            toolbarAwayPossession.setVisibility(View.VISIBLE);
                                        }

                                        break;
                                    case PREVIEW:
                                        toolbarCenterTop.setVisibility(View.VISIBLE);
                                        if (Config.isAFLApp()) {
                                            toolbarCenterTop.setText(boxScoreData.date_formatted_aus);
                                        } else {
                                            toolbarCenterTop.setText(boxScoreData.date_formatted);
                                        }
                                        toolbarCenterBottom.setText(boxScoreData.time_formatted);

                                        if (Config.isNHLApp() || Config.isAHLApp()) {
                                            toolbarHomeInfo.setText("");
                                            toolbarAwayInfo.setText("");
                                        } else {
                                            toolbarHomeInfo.setText(boxScoreData.homeTeam.record);
                                            toolbarAwayInfo.setText(boxScoreData.awayTeam.record);
                                        }
                                        break;
                                    case FINAL:
                                        toolbarCenterTop.setVisibility(View.GONE);
                                        toolbarCenterBottom.setText("FINAL");

                                        toolbarHomeInfo.setText(boxScoreData.homeTeam.score);
                                        toolbarAwayInfo.setText(boxScoreData.awayTeam.score);

                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                    }
                }
            }

        }
    }

    /**
     * Stores the fragment's data. In game-day-only builds it also shows or hides the lock screen:
     * shown with a countdown to gameDate whenever isGameday is false.
     */
    public void setHomeData(HomeData homeData){
        this.homeData = homeData;

        if(Config.GAMEDAY_ONLY){
            Log.d(TAG, "Game date: " + homeData.gameDate);
            showGamedayLockScreen(!homeData.isGameday, homeData.gamedayUnavailableText, homeData.gameDate);
        }
    }

    @Override
    protected void onSplashGone() {
        // The launch intent's app link is resolved here as well as in onCreate, after the base
        // splash handling has run.
        super.onSplashGone();
        DLog.v("onSplashGone called");

        Intent launcIntent = getIntent();
        if (launcIntent != null && launcIntent.getAction() != null && launcIntent.getData() != null)
        {
            Uri uri = launcIntent.getData();
            YCUrl url = new YCUrl(uri.toString());
            if (url.isYCLink())
                YCUrlResolver.get().resolveUrl(url, this);
        }

        // The application hook receives the content frame id as the container it may use.
        if(onSplashGoneInterface != null){
            onSplashGoneInterface.onSplashGone(this, R.id.content_frame);
        }

        // When enabled, the in-house rating counter moves on once per splash ending.
        if(Config.RATE_APP_PROMPT_ENABLED){
            incrementOrPromptAppRating();
        }

        // Without an onboarding config, location state is set up here. With a config that lacks a
        // location page, the code only logs. When a location page exists, setup is left to the
        // permission flow.
        if(OnboardingConfig.getInstance() == null) {
            Config.initializeLocationState(this);
        }
        else if(!OnboardingConfig.getInstance().hasPage(OnboardingPage.PageActionType.LOCATION)) {
            //android-onboarding doesn't have a location page.
            DLog.v("HOME_LOC", "checking onboarding for locaiton page");
            DLog.v("HOME_LOC", "hasLocationPage is " + (OnboardingConfig.getInstance().hasPage(OnboardingPage.PageActionType.LOCATION)
                    || OnboardingConfig.getInstance().hasPage(OnboardingPage.PageActionType.GIMBAL)));
        }
        // The geo drawer first reflects the current geofence states, then follows each change
        // event, posted to the UI thread because the bus may deliver it elsewhere.
        if(Config.GEOFENCED_APP_EVENTS_ENABLED){
            setGeodrawerState(true, GeofenceManager.getCurrentStatePairs(this));

            geoDrawerUpdateSubscription = RxBus.getInstance().register(GeofenceStateChangeEvent.class, new Action1<GeofenceStateChangeEvent>() {
                @Override
                public void call(final GeofenceStateChangeEvent event) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setGeodrawerState(event.enable, event.state.entries);
                        }
                    });
                }
            });
        }
    }

    /**
     * Counts splash endings in preferences. Stored values 0 to 29 are incremented and saved. At 30
     * the prompt is shown, if the user never answered, and the count resets to 0, so without an
     * answer the prompt comes back on every 31st splash ending. After an answer the count stays at
     * 30 and nothing is shown again.
     */
    private void incrementOrPromptAppRating() {
        DLog.v("RATE_APP", "incrementOrPromptAppRating()");
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_RATE_APP_FILE_NAME, MODE_PRIVATE);
        int opensSincePrompt = sharedPreferences.getInt(PREFERENCES_OPENS_SINCE_LAST_RATE_PROMPT_KEY, 0);
        DLog.v("RATE_APP", "opensSincePrompt = " + opensSincePrompt);

        final SharedPreferences.Editor edit = sharedPreferences.edit();
        if(opensSincePrompt < 30){
            DLog.v("RATE_APP", "Not triggered. DEBUG = false");
            opensSincePrompt++;
            edit.putInt(PREFERENCES_OPENS_SINCE_LAST_RATE_PROMPT_KEY, opensSincePrompt);
        }
        else{
            DLog.v("RATE_APP", "Triggered DEBUG = false");
            if(!sharedPreferences.getBoolean(PREFERENCES_ALREADY_RATED_APP_KEY, false)){
                // Each Runnable comes before its button label. The Don't Ask Again action and the
                // Yes action both set the answered flag through the shared editor, Yes also opens
                // the store listing, and Not Now does nothing.
                Popup.actionPopup(NBAHomeActivity.this, "Enjoy the app?", "Please take a minute to give us a rating in the Play Store.",
                  new Runnable() {
                      @Override
                      public void run() {
                          edit.putBoolean(PREFERENCES_ALREADY_RATED_APP_KEY, true);
                          edit.commit();
                      }
                  }, "Don't Ask Again", new Runnable() {
                    @Override
                    public void run() {
                        edit.putBoolean(PREFERENCES_ALREADY_RATED_APP_KEY, true);
                        edit.commit();
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // The store opens in a separate document task and is not kept in history;
                        // if no app handles the market scheme, the web listing opens instead.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                }, "Yes", new Runnable() {
                    @Override
                    public void run() {
                    }
                }, "Not Now");
                // The reset waits in the editor until the commit below; the popup actions commit
                // their own flag later through the same editor.
                edit.putInt(PREFERENCES_OPENS_SINCE_LAST_RATE_PROMPT_KEY, 0);
            }

        }
        // A single commit saves either the incremented count or the reset.
        edit.commit();
    }

    /**
     * Posts to the UI thread, so any thread may call it. The title bar is hidden only when a
     * non-empty message is given; hiding the lock screen always brings the title bar back.
     */
    public void showGamedayLockScreen(final boolean show, final String message, final Date gameDate){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show){
                    gamedayLockScreen.setVisibility(View.VISIBLE);
                    gamedayCountdownClock.startCountdown(gameDate);
                    if(!TextUtils.isEmpty(message)){
                        gamedayLockText.setText(message);
                        titlebar.setVisibility(View.GONE);
                    }
                }
                else{
                    gamedayLockScreen.setVisibility(View.GONE);
                    titlebar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The id is copied and the static field cleared before the stats screen starts, so later
     * resumes do not open the same game again.
     */
    private void handleLaunchFromPushNotification() {
        DLog.v("Handling launch from push notification in Home Activity");
        if (LAUNCH_BOX_ID != null)
        {
            DLog.v("LAUNCH_BOX_ID = " + LAUNCH_BOX_ID);
            String gameId = LAUNCH_BOX_ID;
            LAUNCH_BOX_ID = null;
            Intent gameIntent = new Intent(this, GameStatsTabActivity.class);
            // The receiving screen reads the game id from this exact extra key.
            gameIntent.putExtra ("Game stats tab activity extra game id", gameId);
            super.startActivity(gameIntent);
        }
    }

    /**
     * The current spin animation; onAnimationEnd compares against it so ends of other animations
     * using this listener are ignored.
     */
    private Animation autorefreshAnimation;
    @Override
    protected void animateRefreshButton()
    {
        if(refreshButton == null) {
            return;
        }
        refreshButton.setImageResource(R.drawable.icon_autorefresh);
        autorefreshAnimation = AnimationUtils.loadAnimation(this, R.anim.autorefresh_icon_spin);
        autorefreshAnimation.setAnimationListener(this);
        refreshButton.animateIcon(autorefreshAnimation);
    }

    /**
     * Starting a load starts the spin. Ending a load only clears the flag; the normal icon comes
     * back when the current spin ends.
     */
    public void setLoading(boolean loading)
    {
        this.loading = loading;
        if (loading && !hasSonic)
        {
            animateRefreshButton();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // While loading stays true, each finished spin starts another, so the icon keeps turning
        // until the fragment reports the load done.
        if (animation.equals(autorefreshAnimation)) {
            if(loading)
            {
                animateRefreshButton();
            }
            else if(refreshButton != null)
            {
                refreshButton.setImageResource(R.drawable.icon_refresh);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own title bar clicks first; a refresh tap then asks the
        // fragment to reload.
        super.onClick(v);
        if (v.equals(refreshButton))
        {
            if (fragment != null)
                fragment.manuallyRefresh();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles app links sent to the running activity; getIntent keeps returning the original
        // launch intent, since setIntent is not called.
        super.onNewIntent(intent);
        if (intent != null && intent.getAction() != null && intent.getData() != null)
        {
            Uri uri = intent.getData();
            YCUrl url = new YCUrl(uri.toString());
            if (url.isYCLink())
                YCUrlResolver.get().resolveUrl(url, this);
        }
    }

    // check whether a newer app version is available
    private void appVersionCheck()
    {
        DLog.v("Calling appVersionCheck() in HomeActivity");
        // The loader always asks for a load from the home version loading path, with no URL or id
        // override; canned data is used only when a canned loading id is non-zero.
        versionLoader = new DataLoader(0, this) {
            @Override
            protected boolean loadRequired() {
                return true;
            }

            @Override
            protected int getLoadingPath() {
                return R.string.LOADING_PATH_HOME_VERSION;
            }

            @Override
            protected String getLoadingUrl() {
                return null;
            }

            @Override
            protected String getLoadingId() {
                return null;
            }
            
            @Override
            protected boolean cannedEnabled() {
                return getCannedLoadingId() != 0;
            }
        };

        versionWrapper = new DataLoader.LoadFunctionWrapper() {
            @Override
            public void loadCallback(Node node) {
                versionData = new VersionData(node);
            }

            @Override
            public void populateCallback() {
                // A required update shows a forced popup where both choices finish the activity,
                // Update App opening the store listing first. An optional update finishes only
                // after Update App; Not Now leaves the app running.
                if(versionData.updateAvailable){
                    if(versionData.updateRequired){
                        Popup.forcedPopup(NBAHomeActivity.this, "Update Required", versionData.message, new Runnable() {
                            @Override
                            public void run() {
                            //send user to the store listing
                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
                            // FLAG_ACTIVITY_NEW_TASK is needed because the store is started from
                            // the application context rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                            analyticsInterface.trackEvent("intro screen setData");

                            finish();
                            }
                        }, "Update App", new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, "Not Now", null, null);
                    }
                    else{
                        Popup.actionPopup(NBAHomeActivity.this, "Update Available", versionData.message, new Runnable() {
                            @Override
                            public void run() {
                            //send user to the store listing
                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);

                            finish();
                            }
                        }, "Update App", new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, "Not Now", null, null);
                    }
                }
            }

            @Override
            public void loadJSONCallback(String json) {
                //noop
            }

        };
        // The load is dispatched right away, so with the check enabled the version popup can
        // appear during the first screen.
        versionLoader.dispatchLoad(versionWrapper,false);
    }

    // closes the app when ro.secure is not "1"
    private void rootDetection() {
        // read returns an empty string on any failure or unset property, so those cases finish the
        // activity too; only the exact value "1" keeps it open, and a value such as "0" closes it.
        String secure = read("ro.secure");

        DLog.v("ROOT", secure);
        if (!"1".equals(secure))
            finish();
    }

    /**
     * Runs getprop for one key and returns the first output line. Error output is merged into
     * standard output, so a getprop error line would come back as the value; empty output or an
     * exception gives "".
     */
    public static String read(String key) {
        Process process = null;
        BufferedReader reader = null;
        try
        {
            process =
                    new ProcessBuilder().command(GETPROP_EXECUTABLE_PATH, key)
                            .redirectErrorStream(true).start();
            reader = new BufferedReader
                    (new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            if (line == null)
            {
                line = ""; // prop not set
            }

            DLog.v("ROOT", "read System Property: " + key + "=" + line);
            return line;
        }
        catch (Exception e)
        {
            DLog.v("ROOT", "Failed to read System Property " + key);
            return "";
        }
        finally
        {
            // The reader is closed, ignoring close errors, and the child process destroyed whether
            // reading succeeded or threw.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
            if (process != null)
            {
                process.destroy();
            }
        }
    }
    /**
     * When the application implements YinzLifecycleCallbacks, it gets first refusal on back:
     * returning true consumes the press, false lets the base class handle it.
     */
    @Override
    public void onBackPressed() {
        if (getApplicationContext() instanceof YinzLifecycleCallbacks){
            if (getApplicationContext() instanceof YinzLifecycleCallbacks){
                if(!((YinzLifecycleCallbacks)getApplicationContext()).onBackPressed(this)) {
                    super.onBackPressed();
                }
            }
            else{
                super.onBackPressed();
            }
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes are forwarded to the application after the base class has handled
        // them.
        if (getApplicationContext() instanceof YinzLifecycleCallbacks){
            ((YinzLifecycleCallbacks)getApplicationContext()).onConfigurationChanged(newConfig);
        }
    }

    /**
     * Adds or removes the geo drawer for a geofence state. A null map or a map without the
     * click-through key does nothing; the key only has to be present, as its value may be empty.
     */
    private void setGeodrawerState(boolean state, HashMap<String, String> pairs){
        if(pairs == null)
            return;

        if(!pairs.containsKey("HOME_GEO_DRAWER_CLICKTHROUGH_URL")) {
            //no geo drawer configured
            return;
        }

        if(state){
            DLog.v("GEOFENCEMANAGER", "adding geodrawer.  state pairs: " + pairs);
            String headlineDrawerXml = pairs.get("HOME_GEO_DRAWER_PATH");

            //either of these may be null
            String clickThroughUrl = pairs.get("HOME_GEO_DRAWER_CLICKTHROUGH_URL");
            String geodrawerBackgroundDrawable = pairs.get("HOME_GEO_DRAWER_BACKGROUND_IMAGE_URL");


            // The drawer is built only once the fragment exists; an enable arriving earlier is
            // dropped.
            if(fragment != null) {
                View headlineDrawerContainer = inflate.inflate(R.layout.headline_drawer, null);

                final ImageView headlineDrawerBackground = (ImageView) headlineDrawerContainer.findViewById(R.id.headline_drawer_bg);
                // The background is loaded only for a non-empty URL, with spaces trimmed.
                if(!TextUtils.isEmpty(geodrawerBackgroundDrawable))
                    Picasso.with(this).load(geodrawerBackgroundDrawable.trim()).into(headlineDrawerBackground);

                // Without a click-through URL the drawer does not respond to taps.
                if(!TextUtils.isEmpty(clickThroughUrl)){
                    headlineDrawerContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            YCUrlResolver.get().resolveUrl(clickThroughUrl, v.getContext());
                        }
                    });
                }

                // The drawer content goes into the headline drawer layout, whose visibility the
                // title bar toggle controls.
                headlineDrawerLayout.addView(headlineDrawerContainer);
                if (this.geoDrawerTitlebarButton == null) {
                    this.geoDrawerTitlebarButton = (CompoundButton) inflate.inflate(R.layout.geo_drawer_icon, null);
                }
                // Checking the toggle shows the drawer layout and unchecking hides it; the
                // listener is set again on each enable.
                this.geoDrawerTitlebarButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            headlineDrawerLayout.setVisibility(View.VISIBLE);
                        }
                        else{
                            headlineDrawerLayout.setVisibility(View.GONE);
                        }

                    }
                });
                titlebar.setAdditionalLeftView(geoDrawerTitlebarButton, true);

                // Pulses the toggle to draw attention. Each run scales to 1.2 over 310 ms and
                // reverse repeats play it back, so three repeats make four runs (up, down, up,
                // down) that end at normal size after 1240 ms.
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(geoDrawerTitlebarButton,
                        PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                animator.setDuration(310);
                animator.setRepeatCount(3);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.start();
            }
        }
        else{
            // Disabling hides the drawer layout and removes the toggle only when a toggle exists.
            DLog.v("GEOFENCEMANAGER", "disabling geodrawer.  pairs: " + pairs);
            if(geoDrawerTitlebarButton != null){
                headlineDrawerLayout.setVisibility(View.GONE);
                titlebar.removeView(geoDrawerTitlebarButton);
                geoDrawerTitlebarButton = null;
            }
        }
    }


    /**
     * The base activity neither refreshes on resume nor runs its own loader for this screen;
     * content is refreshed through the fragment's manuallyRefresh.
     */
    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    public boolean userCanceledLbsDialog() {
        return true;
    }

    @Override
    protected boolean loadRequired() {
        return false;
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_home;
    }

    @Override
    protected int getModeSwitcherContainerViewId() {
        return R.id.content_frame;
    }

    @Override
    protected boolean isAppLaunching() {
        return true;
    }

    @Override
    protected boolean showTitlebarSponsorIcon() {
        return false;
    }

    /**
     * Rating dialog from the rating library, configured from integer and boolean resources.
     * monitor records this launch, the dialog appears only when the library's conditions are met,
     * and button clicks are only logged.
     */
    public void showAppRate() {
        AppRate.with(this)
                .setInstallDays(getResources().getInteger(R.integer.no_of_install_days))
                .setLaunchTimes(getResources().getInteger(R.integer.no_of_launch_times))
                .setRemindInterval(getResources().getInteger(R.integer.remind_interval))
                .setShowLaterButton(getResources().getBoolean(R.bool.show_later_button))
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(NBAHomeActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    protected Fragment getModeSwitcherFragment(){
        // The mode switcher fragment takes its path and majorResource from query parameters of the
        // mode switch URL.
        YCUrl ycUrl = new YCUrl(ModeManager.getModeSwitchUrl());
        Log.e("Mode", "Modeswitch URL:" + ycUrl);
        return CardsListFragment.newInstance(ycUrl.getQueryParameter("path"), ycUrl.getQueryParameter("majorResource"));
    }
    @Override
    protected void modeSwitcherShown(){
        // While the mode switcher shows, the home container is hidden and the fragment is told,
        // with the same visibility value.
        View fragmentContainer = findViewById(R.id.fragment_container);
        fragment.OnModeSwitcherVisibilityChanged(View.INVISIBLE);
        fragmentContainer.setVisibility(View.INVISIBLE);
    }
    @Override
    protected void modeSwitcherHidden(){
        // Hiding the switcher shows the home container again and tells the fragment.
        View fragmentContainer = findViewById(R.id.fragment_container);
        fragment.OnModeSwitcherVisibilityChanged(View.VISIBLE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * True until markOnBoardingCompleted has stored false, so a fresh install or cleared data
     * counts as a first launch.
     */
    public boolean isFirstLaunch()
    {
        SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return prefs.getBoolean(PREF_FIRST_TIME, true);
    }

    private void markOnBoardingCompleted()
    {
        SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        // apply writes in the background, so the flag is set in memory at once and saved later.
        prefs.edit().putBoolean(PREF_FIRST_TIME, false).apply();
    }

    /**
     * On first launch the overlay shows and state resets to 0. The welcome text, refresh hiding
     * and tap listener are set on the next global layout, so taps advance the tour only after the
     * screen has been laid out. Later launches hide the overlay.
     */
    private void configureOnboarding()
    {
        if (isFirstLaunch())
        {
            oV.setVisibility(View.VISIBLE);
            state = 0;

            tabBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public void onGlobalLayout()
                {
                    oV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    hideRefreshButton();
                    oV.setOnClickListener(onboardingListener);
                    oVTitle.setText("Welcome");
                    oVSubtitle.setText("Enjoy your visit to the Lantern Playhouse!");
                    overlayTertiary.setText("Tap for a quick tour");
                    oV.hideDottedArc();

                    if (MSGAdobeManager.ADOBE_ENABLED) {
                        MSGAdobeManager.trackOnboardingScreen("Welcome");
                    }
                }
            });

        } else
        {
            oV.setVisibility(View.GONE);
        }
    }

    /**
     * Each tap moves state forward one step. Step 1 highlights tab bar child 2, step 2 highlights
     * child 1, step 3 draws an arc to the mode switcher marker, and step 4 clears the overlay text
     * and asks about notifications. Any further tap closes the tour. From the welcome screen at 0,
     * the first tap shows step 1.
     */
    private View.OnClickListener onboardingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            state++;
            switch (state)
            {
                case 1:
                    overlayTertiary.setVisibility(View.GONE);
                    oVTitle.setText("Explore the Lantern");
                    oVSubtitle.setText("Immerse yourself in the majesty of the \nLantern Playhouse.");

                    // The tab's screen position is read at once, but the arc waits for the
                    // subtitle's next layout so it uses the subtitle's size with the new text.
                    int pos[] = new int[2];
                    View v1 = tabBar.getChildAt(2);
                    v1.getLocationOnScreen(pos);
                    oV.setHoleView(pos[0], pos[1], v1.getWidth(), v1.getHeight());
                    oVSubtitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            oVSubtitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            oV.setArcToHole(oVSubtitle, 10, 10, 160, 150);

                        }
                    });

                    if (MSGAdobeManager.ADOBE_ENABLED) {
                        MSGAdobeManager.trackOnboardingScreen("Plan Visit");
                    }

                    break;
                case 2:
                    overlayTertiary.setVisibility(View.GONE);
                    oVTitle.setText("Manage your tickets");
                    oVSubtitle.setText("Buy, sell and digitally manage your tickets.");

                    pos = new int[2];
                    v1 = tabBar.getChildAt(1);
                    v1.getLocationOnScreen(pos);
                    oV.setHoleView(pos[0], pos[1], v1.getWidth(), v1.getHeight());
                    oVSubtitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            oVSubtitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            oV.setArcToHole(oVSubtitle, 10, -10, 160, 150);

                        }
                    });

                    if (MSGAdobeManager.ADOBE_ENABLED) {
                        MSGAdobeManager.trackOnboardingScreen("Tickets");
                    }

                    break;
                case 3:
                    oV.showArcView();
                    oVTitle.setText("Access all our iconic venues");
                    oVSubtitle.setText("Explore our sister venues! Use the dropdown \nto see Grove Pavilion and Skyline Arena.");

                    // The arc targets a marker view inside the overlay rather than a tab, after
                    // the title's next layout.
                    final View marker = oV.findViewById(R.id.marker_for_switcher);
                    oVTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout()
                        {
                            oVTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            oV.setArcToView(oVTitle, marker, 50, -30, 190, -150);

                        }
                    });

                    if (MSGAdobeManager.ADOBE_ENABLED) {
                        MSGAdobeManager.trackOnboardingScreen("Mode Selector");
                    }

                    break;
                case 4:
                    oV.hideDottedArc();
                    oVTitle.setVisibility(View.GONE);
                    oVSubtitle.setVisibility(View.GONE);

                    oV.hideHole();
                    // Allow opts in to notifications and Don't Allow skips straight to the
                    // location step; either way the tour goes on to showLocationPopup.
                    Popup.forcedPopup(NBAHomeActivity.this,
                            "\"" + getString(com.example.testapp.R.string.app_name) + "\" Would Like To Send You Notifications",
                            "Notifications may include alerts, sounds and icon badges. These can be configured in Settings",
                            new Runnable() {
                                @Override
                                public void run() {
                                    BetterC2DMManager.optIn(true, new BetterC2DMManager.RegistrationListener() {
                                        @Override
                                        public void onRegistrationSuccess(BetterC2DMManager.C2DMCode code) {
                                            DLog.v("Notification registrion success.");
                                            NotificationTags tagData = BetterC2DMManager.getTagData();
                                            // Parallel arrays of tag ids and enabled flags, one
                                            // entry per tag. The STH tag is enabled only when it
                                            // is on by default and isAuthorized() is true; every
                                            // other tag follows its default.
                                            String[] tagIds = new String[tagData.size()];
                                            boolean[] tagEnabled = new boolean[tagData.size()];
                                            for (int i = 0; i < tagData.size(); i++) {
                                                NotificationTag tag = tagData.get(i);
                                                tagIds[i] = tag.tag_id;
                                                if (tag.tag_id.equalsIgnoreCase("STH")) {
                                                    tagEnabled[i] = tag.enabled_by_default && TicketmasterManager.isAuthorized();
                                                } else {
                                                    tagEnabled[i] = tag.enabled_by_default;
                                                }
                                                DLog.v(tagIds[i] + ":" + tagEnabled[i]);
                                            }
                                            // Passing this listener sends the settings update
                                            // result to onSettingsUpdateSuccess or
                                            // onSettingsUpdateError, which also call
                                            // showLocationPopup.
                                            BetterC2DMManager.updateSetting(tagIds, tagEnabled, this);
                                            showLocationPopup();
                                        }

                                        @Override
                                        public void onRegistrationError(BetterC2DMManager.C2DMCode code) {
                                            DLog.v("Failed to register for notifications. Code: " + code);
                                            showLocationPopup();
                                        }

                                        @Override
                                        public void onSettingsUpdateSuccess() {
                                            DLog.v("Notification tag setting success.");
                                            showLocationPopup();
                                        }

                                        @Override
                                        public void onSettingsUpdateError() {
                                            DLog.v("Notification tag setting failure.");
                                            showLocationPopup();
                                        }
                                    });
                                }
                            }, "Allow", new Runnable() {
                                @Override
                                public void run() {
                                    showLocationPopup();
                                }
                            }, "Don't Allow", null, null);

                    break;
                default:
                    closeOnboarding();
                    break;
            }
        }
    };

    /**
     * Tour step counter: 0 is the welcome screen, onboardingListener adds one per tap, and values
     * past 4 close the tour.
     */
    private int state = 0;

    private void closeOnboarding()
    {
        // Posted to the UI thread because it can also be reached from a permission result. Marking
        // completion first means a closed tour never shows on a later launch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                markOnBoardingCompleted();
                showRefreshButton();
                // Both listeners are cleared so the hidden overlay keeps no handlers.
                oV.setOnClickListener(null);
                oV.setOnTouchListener(null);
                oV.setVisibility(View.GONE);
            }
        });
    }

    private void hideRefreshButton()
    {
        // Null-safe because builds with sonic have no refresh button; the button is hidden during
        // the tour.
        if(refreshButton != null)
        {
            refreshButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showRefreshButton()
    {
        if(refreshButton != null)
        {
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    // Requests the location permission, or closes onboarding if it is already granted
    private void showLocationPopup(){
        // An existing grant closes the tour at once, without a request.
        if (ContextCompat.checkSelfPermission(NBAHomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            closeOnboarding();
        } else {
            // When a rationale should be shown, nothing is requested and only a warning is logged;
            // the overlay stays until the next tap falls through to the default step and closes
            // it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(NBAHomeActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.w("PartialOnboarding", "Location permission not granted");
            } else {
                // The request uses PERMISSION_LOCATION, so onRequestPermissionsResult closes the
                // tour whatever the user answers.
                ActivityCompat.requestPermissions(NBAHomeActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_LOCATION);
            }
        }
    }

}
