/*
 * Runs the home screen: a headline area above a tabbed list. The headline pages between game score
 * boxes, offseason key dates or the draft board, over rotating photos. loadWithNode parses the
 * home feed into homeData. populate then builds the headline from homeData.state and starts one
 * load per filter tab. Each tab's load callback parses its data, and its populate callback puts
 * rows into listDataMap under the tab id. selectType shows the rows of currentTabId, inline ads
 * received in onResume are spliced into those row lists, and clicks and list taps open game,
 * media, ticket and web screens.
 */
package com.belravel.nba.mobile.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.CollectionTimeline;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.integrations.ProximityIntegrationManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.LocationCache;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.onboarding.OnboardingConfig;
import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.radio.RadioData;
import com.belravel.common.android.ui.SizeReportingRelativeLayout;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.flinger.HeadlineScrollView;
import com.belravel.common.android.ui.fonts.FontTextView;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.ui.menu.YinzToolbar;
import com.belravel.common.android.util.CarrierData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.LeaderGraphStatValue;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.Tokenizer;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.IntegrationEventManager;
import com.belravel.common.integration.WhamCityInterface;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.draft.results.DraftResultsActivity;
import com.belravel.nba.mobile.draft.results.data.HomeDraftData;
import com.belravel.nba.mobile.draft.results.data.Pick;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.gamestats.boxscore.NCAABoxScoreActivity;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreScoringPlay;
import com.belravel.nba.mobile.schedule.data.GameSection;
import com.belravel.nba.mobile.schedule.data.ScheduleData;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.gamestats.scores.ScoresData;
import com.belravel.nba.mobile.gamestats.scores.ScoresDay;
import com.belravel.nba.mobile.gamestats.scores.ScoresGame;
import com.belravel.nba.mobile.home.data.FilterBarConfigData;
import com.belravel.nba.mobile.home.data.FilterBarTab;
import com.belravel.nba.mobile.home.data.FilterBarTabType;
import com.belravel.nba.mobile.home.data.HeadlinePhotoData;
import com.belravel.nba.mobile.home.data.HomeAlert;
import com.belravel.nba.mobile.home.data.HomeData;
import com.belravel.nba.mobile.home.data.KeyDate;
import com.belravel.nba.mobile.home.data.VersionData;
import com.belravel.nba.mobile.http.CurrentGameRequest;
import com.belravel.nba.mobile.live.cameras.FencedCameraSelectionActivity;
import com.belravel.nba.mobile.live.highlights.HighlightActivity;
import com.belravel.nba.mobile.live.highlights.data.Highlight;
import com.belravel.nba.mobile.live.highlights.data.HighlightData;
import com.belravel.nba.mobile.live.highlights.data.HighlightSection;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nba.mobile.social.hub.SocialHubData;
import com.belravel.nba.mobile.social.hub.SocialHubItem;
import com.belravel.nba.mobile.social.hub.TwitterKitData;
import com.belravel.nba.mobile.statistics.team.data.TeamData;
import com.belravel.nba.mobile.tickets.TicketsActivity;
import com.belravel.nba.mobile.twitter.TwitterActivity;
import com.belravel.nba.mobile.util.HeadlineVerticalScrollView;
import com.belravel.nba.mobile.util.ImageCacheSetter;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.SubMenuEntry;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.video.ima.ImaPrerollConfigListener;
import com.belravel.nba.mobile.web.BlockingWebActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The activity is its own click, list-item and image-cache listener, so onClick, onItemClick and
 * onImageRetreived each branch on which view or object reached them.
 */
public class HomeActivity extends GeoFencedVenueActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, ImageCache.ImageCacheListener {

    /**
     * Taken from the application context in onCreate when it implements the interface.
     * onSplashGone calls it with the root frame id, and onDestroy nulls it before the base
     * teardown runs.
     */
    private OnSplashGoneInterface onSplashGoneInterface;
    /**
     * Private preference file shared by the terms acceptance check, the one-time alert ids and the
     * forced login check; the PREF_ keys below name entries inside this one file.
     */
    private static final String PREFS_FILE_NAME = "Home activity shared preferences";
    private static final String PREF_ALERTS = "Home activity preference previous alert ids";
    private static final String PREF_APP_VERSION = "Home activity preference app version";
    private static final String PREF_ACCEPT_VZW_TERMS = "Home activity preference accept verizon terms of use";
    private static final String PREF_HAS_LOGGED_IN = "Home activity preference forced log in has logged in";
    public static final String PREF_PLAYS_LIST = "Home activity preference game time play by play list";
    private static String RADIO_TEST_URL = "http://radio.example/test_stream.mp3";

    public static final int REQUEST_CODE_BT_ENABLE = 10;

    /**
     * Static switches read all over the activity. Within this class, loadHomeConfig assigns the
     * ticket, venue-check and message-center values and onCreate assigns TAP_TEXT_ENABLED. Because
     * they are static, a value set by one instance is still in place when a later instance starts.
     */
    public static boolean CHECKINS_ENABLED;
    public static boolean CUSTOM_TAB_BAR;
    public static boolean EXPAND_MODE_ENABLED;
    @Deprecated
    public static String HEADLINE_PHOTOS_CONFIG_URL;
    public static String HOME_LOGIN_CALLBACK;
    public static boolean HOME_LOGIN_ENABLED;
    public static String HOME_LOGIN_URL;
    public static String LAUNCH_BOX_ID;
    /**
     * Upper bound on media item rows built by populateMedia; group header rows are not counted
     * toward it.
     */
    public static int MAX_MEDIA_ITEM_COUNT = 25;
    /**
     * Upper bound on tweet rows in populateTwitter, not counting its single header row.
     */
    public static int MAX_TWITTER_ITEM_COUNT = 25;
    public static boolean MESSAGE_CENTER_ENABLED;
    public static boolean PLAYS_LIST_ENABLED;
    public static String TAB_BAR_CONFIG_URL = "";
    public static boolean TAP_TEXT_ENABLED;
    public static boolean TEXT_FILTER_BUTTONS;
    public static boolean TICKET_PURCHASE_ENABLED;
    public static boolean TICKET_UPGRADE_ENABLED;
    public static String TICKET_UPGRADE_URL;
    public static String TICKET_WEB_CONFIG_URL;
    /**
     * Passed into every tweet row that populateTwitter builds.
     */
    private static boolean TWITTER_THUMBS = true;
    public static boolean VENUE_CHECKED_TABS;

    public static String currentRadioStreamId;

    static {
        // The static block runs once when the class is loaded, before onCreate of any instance, so
        // static config loading has finished before any instance code runs.
        Config.loadStaticConfig();
        DLog.v("Calling loadStaticConfig() statically in HomeActivity");
    }

    /**
     * The Application cast to WhamCityInterface when it implements that interface, otherwise null;
     * onResume calls update on it only when it is set.
     */
    private WhamCityInterface whamCityInterface;

    /**
     * Alert ids already shown, parsed from the comma-joined string kept in alerts. loadAlertIds
     * fills both, and addAlertId appends to alerts, so an add must follow a load or it writes over
     * the stored ids.
     */
    private ArrayList<String> previous_alerts;
    private View alertView;
    private View alert_close, alert_go;
    private String alert_url;
    private String alerts;
    /**
     * Set when the user closes the alert. checkAlerts then shows nothing more for the life of this
     * activity instance, even though populate keeps being called on refresh.
     */
    private boolean alertDismissed;
    private HomeAlert current_alert;

    private TextView newsTab, scoresTab, schedTab;

    public static int HEADLINE_PHOTOS_ROTATION_INTERVAL = 30000;

    private VersionData versionData;
    private DataLoader versionLoader;
    private DataLoader.LoadFunctionWrapper versionWrapper;

    private boolean tos_showing;
    private boolean alertShowing;
    /**
     * Ad bookkeeping. A *ReadyForAds flag turns true once that tab's rows are in listDataMap, and
     * the matching populated*Ads flag records whether ads were spliced into them. Rows and ads can
     * arrive in either order, so whichever arrives second does the splice, taking the ads from
     * inlineAds when they came first.
     */
    private boolean populatedAds = false;
    private boolean readyForAds = false;
    private boolean mediaReadyForAds;
    private boolean scheduleReadyForAds ;
    private boolean scoresReadyForAds;
    private boolean twitterReadyForAds;
    private boolean populatedMediaAds;
    private boolean populatedScheduleAds;
    private boolean populatedScoresAds;
    private boolean populatedTwitterAds;
    /**
     * Guards the OPEN_APP loyalty report in populate so it fires once per activity instance rather
     * than on every refresh.
     */
    private boolean reported_app_visit;
    private AdsData.InlineAds inlineAds;
    /**
     * Makes populateHeadlineContent snap to the live draft page only the first time it sees the
     * draft running, so later refreshes leave the scroll position where the user put it.
     */
    private boolean alreadyTransitionedToLiveDraft = false;

    /**
     * Per-instance ticket options that stay false unless loadHomeConfig finds the matching
     * attribute in home_config.
     */
    boolean TICKET_UPGRADE_ALWAYS_SHOW = false;
    boolean TICKET_PURCHASE_ALWAYS_SHOW = false;
    boolean TICKET_PURCHASE_LAUNCH_NATIVE = false;

    /**
     * True until onSplashGone runs; updateTapText returns at once while it holds, so the tap hint
     * never animates behind the splash.
     */
    private boolean splashing = true;
    /**
     * Cleared in onResume and set after a media item is launched from the list; onScroll skips ad
     * impression reporting while it is true.
     */
    protected boolean paused;

    private SizeReportingRelativeLayout rootFrame;


    private RelativeLayout headlinePhotoGroupFront, headlinePhotoGroupBack;
    private RelativeLayout featureFrame;
    private RelativeLayout contentFrame;
    private ImageView feature_bg;
    private ImageView feature_overlay;

    private View transparentView;

    private RelativeLayout filterListFrame;
    private LinearLayout listFrame;

    private ListView list;
    private HomeListAdapter listAdapter;
    private boolean listIsScrolling;

    /**
     * Running sums of the headline scroll deltas; populateViews starts mX at one display width.
     */
    private int mX;
    private int mY;

    private ImageView expandButtonIcon;
    private View expandButton;

    /**
     * Built on the first toggleList call and reused after that. Both animate filterListFrame's y
     * between headline_height and titlebar_height.
     */
    private ObjectAnimator expandListAnimator;
    private ObjectAnimator collapseListAnimator;
    private static final boolean EXPAND_MODE_SUPPORTED = true;
    /**
     * Duration in milliseconds of both list slide animations.
     */
    private final long SLIDE_DURATION = 300;


    private Titlebar homeTitlebar;
    private TextView homeTitle;

    private View ticketsButton;
    private View upgradeButton;
    private LinearLayout draftFrame;
    private LinearLayout keydateFrame;

    private View slidingGameView;
    private HeadlineScrollView scrollView;
    private View leftGameGroup;
    private View rightGameGroup;
    private View currentGameGroup;

    private View leftBox;
    private ArrayList<TextView> leftStatButtons;
    private View rightBox;
    private ArrayList<TextView> rightStatButtons;
    private View currentBox;
    private ArrayList<TextView> currentStatButtons;

    private View slidingOffseasonView, slidingDraftView;
    private View draftBoardView;


    private TweetTimelineListAdapter twitterAdapter;

    /**
     * Row lists per list type. The populate methods build them and put them into listDataMap, and
     * the temp* lists hold rows while inline ads are spliced in.
     */
    private ArrayList<HomeRow> tempMediaRows, mediaRows, teamRows, twitterRows, scoresRows, gameRows, tempScheduleRows, tempTwitterRows, tempScoresRows, highlightRows, playRows, driveRows;

    /**
     * Rows for each tab, keyed by tab id: a list type id, or the tab's own id for submenu tabs.
     * selectType hands the current tab's entry to the adapter, and the ad and submenu paths update
     * it through runOnUiThread.
     */
    private HashMap<String, ArrayList<HomeRow>> listDataMap;

    private MediaData mediaData;
    private HomeData homeData;
    /**
     * The state from the previous populateHeadlineContent call. The game branch compares against
     * it before the method stores homeData.state at its end.
     */
    private HomeData.HomeState currentState;
    /**
     * Selected tab id. It is null until populate or the custom tab config picks a default, then
     * holds a tab id, or the empty string when there are no tabs. The populate methods call equals
     * on it, so it has to be set before their data arrives.
     */
    private String currentTabId;

    private TeamData teamData;

    /**
     * Box score, radio and Twitter Kit loaders, each paired with its wrapper below; initLoaders
     * creates all of them.
     */
    private DataLoader boxLoader, radioLoader, twitterLoader;

    private DataLoader.LoadFunctionWrapper boxWrapper, radioWrapper, twitterWrapper;

    /**
     * Latest box score for each headline slot. loadBoxWithNode fills them by matching game ids,
     * and populateHeadlineBox draws the ones that are not null.
     */
    private BoxScoreData leftBoxData, rightBoxData, currentBoxData;

    private ScheduleData schedData;
    private ScoresData scoresData;
    private SocialHubData socialData;

    private TwitterKitData twitterKitData;

    private RadioData radioData;

    /**
     * Text view of the draft pick currently on the clock. populateDraftView sets it and setClock
     * writes into it.
     */
    private TextView clock;
    private CountDownTimer draftTimer;

    /**
     * Game shown in each headline slot. Game states copy these ids from homeData, while the
     * offseason and draft states set them to null. dispatchBoxLoaders skips null ids, and
     * loadBoxWithNode routes each result by them.
     */
    private String leftGameId, currentGameId;
    protected String rightGameId;

    /**
     * A new thread is started in each onResume and the running one is interrupted in onPause.
     * populateHeadlineContent and the scroll listener drive its blur.
     */
    private HeadlinePhotoThread headlinePhotoThread;
    protected HeadlinePhotoData headlinePhotoData;

    private LinearLayout listFilterButtonFrame;
    private ArrayList<View> listFilterButtons;

    /**
     * Height of rootFrame as last reported by its size listener; toggleList and the listener size
     * filterListFrame from it.
     */
    private int availableHeight;
    private int headline_height;
    private int titlebar_height;


    protected int portraitDisplayWidth;

    private FilterBarConfigData filterBarData;

    private View check_in_view;
    private ImageButton checkin_close;

    /**
     * First visible row and visible count last used to report media ad impressions. onPause sets
     * lastFirst to -1, so the next scroll callback reports again.
     */
    int lastFirst;
    int lastCount;

    private ObjectAnimator rotateAnimator;
    private Animation rotateAnimation;

    private boolean list_expanded;

    /**
     * Row range already reported by reportAds. Setting both to -1 makes every visible row count as
     * new, since each index is above -1.
     */
    private int lastMin, lastMax;

    /**
     * True from onCreate until the first onStart.
     */
    private boolean isAppLaunch;

    private static boolean hasLoadedTwitter;

    /**
     * Twitter login client created in onCreate. A tweet action that fails for lack of a session
     * calls authorize on it, and onActivityResult forwards results to it.
     */
    private TwitterAuthClient authClient;

    /**
     * Resolves app links delivered to a running instance; onCreate also replays the launch intent
     * through here. Intents without an action or a data URI are ignored, and only URLs that YCUrl
     * marks as app links go to the resolver.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getAction() != null && intent.getData() != null) {
            Uri uri = intent.getData();
            YCUrl url = new YCUrl(uri.toString());
            if (url.isYCLink()) {
                YCUrlResolver.get().resolveUrl(url, this);
            }
        }
    }

    /**
     * Set in onCreate when the integration initializer also handles permission results;
     * onRequestPermissionsResult forwards every result to it.
     */
    private OnRequestPermissionResult mOnRequestPermissionResult;

    /**
     * Integration setup, config reads, the preroll listener and the Application hooks run before
     * super.onCreate. The collections, login and terms checks, loaders, Twitter client and
     * proximity hook follow it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final IntegrationInitializer integrationInitializer = new IntegrationInitializer();
        integrationInitializer.init(this);
        if (integrationInitializer instanceof OnRequestPermissionResult){
            mOnRequestPermissionResult = (OnRequestPermissionResult)integrationInitializer;
        }

        DLog.v("Calling onCreate() in HomeActivity");
        ALTERNATE_TOOLBAR_ID = R.id.home_activity_titlebar;

        // Calling equals on the literal gives false rather than throwing when APP_ID is null.
        TAP_TEXT_ENABLED = "NBA_CLE".equals(Config.APP_ID);

        isAppLaunch = true;

        if (getApplicationContext() instanceof OnSplashGoneInterface) {
            onSplashGoneInterface = (OnSplashGoneInterface) getApplicationContext();
        }
        // Created on the main thread, so image callbacks posted through this handler run on the
        // thread that may touch views.
        mainHandler = new Handler();
        super.initiateMarketCheck(this, false, YinzMenuActivity.MARKET_CACHE_EXPIRATION_MILLIS);

        // Kept for the activity's whole life; onResume installs it as prerollConfigListener and
        // onPause clears that field again.
        mPrerollConfigListener = new ImaPrerollConfigListener();
        loadHomeConfig();


        if (getApplication() instanceof WhamCityInterface) {
            whamCityInterface = (WhamCityInterface) getApplication();
        } else {
            whamCityInterface = null;
        }

        sendBroadcast(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));


        super.onCreate(savedInstanceState);

        NavigationManager.setRootActivity(this);

        YinzMenuActivity.currentId = "0";

        // Containers that the headline and list code fill later, created once super.onCreate has
        // returned.
        listDataMap = new HashMap<String, ArrayList<HomeRow>>();
        listFilterButtons = new ArrayList<View>();
        leftStatButtons = new ArrayList<TextView>();
        currentStatButtons = new ArrayList<TextView>();
        rightStatButtons = new ArrayList<TextView>();

        if (HOME_LOGIN_ENABLED) {
            checkLoginStatus();
        }

        Intent i = this.getIntent();

        // True when the launch intent carries an app link. It forces the splash and is replayed
        // through onNewIntent at the end of onCreate, once the loaders exist.
        boolean isBeaconLaunch = false;
        if(i != null && i.getAction() != null && i.getData() != null){
            Uri data = i.getData();
            YCUrl ycUrl = new YCUrl(data.toString());
            isBeaconLaunch = ycUrl.isYCLink();
        }

        // isLaunchFromBeacon returns false, so this condition holds and the splash is shown on
        // every create.
        if (!isLaunchFromBeacon() || isBeaconLaunch) {
            showSplash();
        }

        // Shows the terms popup unless acceptance is already stored in the preference file.
        if (Config.VZW_SHOW_TERMS) {
            this.checkAcceptanceStatus();
        }
        if (Config.VERSION_CHECK_ENABLED) {
            appVersionCheck();
        }

        // The loaders, the Twitter auth client and currentGameRequest must exist before onResume
        // and populate use them.
        initLoaders();
        authClient = new TwitterAuthClient();

        ProximityIntegrationManager.onActivityCreate(savedInstanceState, this);

        if(isBeaconLaunch){
            onNewIntent(getIntent());
        }

    }


    /**
     * Request code 2 with its first permission granted sets up location state. Every result,
     * granted or not, is then passed on to the integration handler when there is one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Config.initializeLocationState(this);
        }
        if (mOnRequestPermissionResult != null){
            mOnRequestPermissionResult.onRequestPermissionResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Reports the splash to the analytics manager when its flag is on, then lets the base class
     * show it.
     */
    @Override
    protected void showSplash() {
        if (AdobeManager.ADOBE_ENABLED) {
            AdobeManager.trackSplashShown();
        }
        super.showSplash();
    }

    /**
     * Copies the home_config document into flags. Each element is optional. Inside one, Enabled
     * and Url are read unconditionally, while AlwaysShow, LaunchNative and WebConfig keep their
     * prior values when the attribute is absent.
     */
    private void loadHomeConfig() {
        Node root = ConfigLoader.retrieveConfig("home_config");

        if (root.hasChildWithName("TicketUpgrade")) {
            Node ticketInfo = root.getChildWithName("TicketUpgrade");
            TICKET_UPGRADE_ENABLED = ticketInfo.getBooleanAttributeWithName("Enabled");
            TICKET_UPGRADE_URL =  ticketInfo.getAttributeWithName("Url");
            if (ticketInfo.hasAttributeWithName("AlwaysShow")) {
                TICKET_UPGRADE_ALWAYS_SHOW = ticketInfo.getBooleanAttributeWithName("AlwaysShow");
            }
        }

        if (root.hasChildWithName("TicketPurchase")) {
            Node ticketInfo = root.getChildWithName("TicketPurchase");
            TICKET_PURCHASE_ENABLED = ticketInfo.getBooleanAttributeWithName("Enabled");
            if (ticketInfo.hasAttributeWithName("LaunchNative")) {
                TICKET_PURCHASE_LAUNCH_NATIVE = ticketInfo.getBooleanAttributeWithName("LaunchNative");
            }
            if (ticketInfo.hasAttributeWithName("AlwaysShow")) {
                TICKET_PURCHASE_ALWAYS_SHOW = ticketInfo.getBooleanAttributeWithName("AlwaysShow");
            }
            if (ticketInfo.hasAttributeWithName("WebConfig")) {
                TICKET_WEB_CONFIG_URL = ticketInfo.getAttributeWithName("WebConfig");
            }
        }

        // Turns on venue-checked tabs. This makes onResume start a venue check and lets
        // handleVenueCheckUpdate rebuild the tabs when the check returns.
        if (root.hasChildWithName("UseVenueChecking")) {
            VENUE_CHECKED_TABS = root.getChildWithName("UseVenueChecking").getBooleanAttributeWithName("Enabled");
            DLog.v("GeoCheck", "USE VENUE CHECK: " + VENUE_CHECKED_TABS);
        }


        MESSAGE_CENTER_ENABLED = Config.APP_ID.equals("NBA_CLE");


    }

    /**
     * Null until a default tab has been chosen.
     */
    public String getCurrentTabId() {
        return currentTabId;
    }

    /**
     * Blocking fetch of the custom tab bar config, run on the worker thread that populate starts.
     * filterBarData is assigned on that thread; the default tab id, the bar setup and the list
     * loads then run on the UI thread. A failed response only logs, leaving the bar and lists as
     * they were.
     */
    private void loadCustomTabConfigSync() {
        Connection con = ConnectionFactory.getConnection(TAB_BAR_CONFIG_URL, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
        if (con.successfulResponse()) {
            DLog.v("Tabs", "Data is valid");
            Node root = NodeFactory.nodeFromBytes(con.data);
            filterBarData = new FilterBarConfigData(root);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps an existing selection across refreshes. Otherwise it picks the first
                    // configured tab, or the empty string when the config lists no tabs.
                    if (HomeActivity.this.currentTabId == null) {
                        if (HomeActivity.this.filterBarData.tabs.size() > 0) {
                            HomeActivity.this.currentTabId = HomeActivity.this.filterBarData.tabs.get(0).id;
                        } else {
                            HomeActivity.this.currentTabId = "";
                        }
                    }
                    // Builds buttons only while the bar is empty, so refreshes keep the existing
                    // buttons and their selection.
                    if (HomeActivity.this.listFilterButtonFrame.getChildCount() == 0) {
                        HomeActivity.this.setupListFilterBar(HomeActivity.this.filterBarData.tabs);
                    }
                    HomeActivity.this.loadListData(HomeActivity.this.filterBarData.tabs);
                }
            });
        } else {
            DLog.v("Tabs", "Data NOT valid for Home Tab Config: response code: " + con.code);
        }
    }

    /**
     * Runs once the splash closes. It clears the splashing guard, hands the root frame to the
     * application hook, offers notifications, starts the tap hint, and sets up location unless
     * onboarding owns that step.
     */
    @Override
    protected void onSplashGone() {
        splashing = false;
        // Pass activity and root frame view ID
        if (onSplashGoneInterface != null) {
            onSplashGoneInterface.onSplashGone(this, R.id.home_activity_root_frame);
        }

        // Notifications are offered only when enabled in config and on OS version 2.2 or later.
        if (Config.NOTIFICATIONS_ENABLED && Config.OS_VERSION >= 2.2) {
            initNotifications();
        }

        // The tap hint can run now, because splashing was just cleared.
        if (TAP_TEXT_ENABLED) {
            updateTapText();
        }

        // Without onboarding config, location is initialized now. With one, location is
        // initialized only when onboarding has neither a LOCATION nor a GIMBAL page. The outer
        // test already excludes LOCATION, so the inner test decides on GIMBAL.
        if (OnboardingConfig.getInstance() == null) {
            Config.initializeLocationState(this);

        } else if (!OnboardingConfig.getInstance().hasPage(OnboardingPage.PageActionType.LOCATION)) {
            DLog.v("HOME_LOC", "checking onboarding for locaiton page");

            boolean hasLocationPage = (
                            OnboardingConfig.getInstance().hasPage(OnboardingPage.PageActionType.LOCATION)
                                    || OnboardingConfig.getInstance().hasPage(OnboardingPage.PageActionType.GIMBAL)
            );

            DLog.v("HOME_LOC", "hasLocationPage is " + hasLocationPage);

            if (!hasLocationPage) {
                Config.initializeLocationState(this);
            }
        }

    }

    /**
     * Builds the loaders and their wrappers. Each loader subclass picks its path or URL and
     * whether a load is required. Each wrapper parses in loadCallback and updates views in
     * populateCallback.
     */
    private void initLoaders() {
        // Box score loader: canned data whenever a canned id exists, and a load only when
        // loadingId is set.
        boxLoader = new DataLoader(0, this) {
            @Override
            protected boolean cannedEnabled() {
                return getCannedLoadingId() != 0;
            }

            @Override
            protected boolean loadRequired() {
                return loadingId != null;
            }

            @Override
            protected int getLoadingPath() {
                return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;
            }

            @Override
            protected String getLoadingUrl() {
                return null;
            }

        };

        // Shared by all three headline slots; loadBoxWithNode decides which slot a result belongs
        // to by its game id.
        boxWrapper = new DataLoader.LoadFunctionWrapper() {
            @Override
            public void loadCallback(Node root) {
                loadBoxWithNode(root);
            }

            @Override
            public void populateCallback() {
                populateHeadlineBox();
            }

            @Override
            public void loadJSONCallback(String jsonString) {

            }
        };

        // Radio loader: the path comes from resources, a load is always required, and location
        // parameters are attached when server geo reporting is on.
        radioLoader = new DataLoader(0, this) {
            @Override
            protected boolean cannedEnabled() {
                return getCannedLoadingId() != 0;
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
            protected boolean loadRequired() {
                return true;
            }
        };
        radioLoader.reportLocationParameters(BaseConfig.SERVER_GEO_REPORTING_ENABLED);

        radioWrapper = new DataLoader.LoadFunctionWrapper() {
            @Override
            public void loadCallback(Node root) {
                radioData = new RadioData(root);
                DLog.v("Got radio data in Home, size: " + radioData.size());
            }

            @Override
            public void populateCallback() {
                // An empty or missing radio list leaves the current stream unchanged.
                if (radioData != null && radioData.size() > 0) {
                    DLog.v("Calling setRadioStream() in Home");
                    setRadioStream(radioData);
                }
            }

            @Override
            public void loadJSONCallback(String jsonString) {
            }
        };

        // Twitter Kit config loader. Its URL is the base config URL resource followed by the
        // Twitter Kit path resource.
        twitterLoader = new DataLoader(0, this) {
            @Override
            protected String getLoadingUrl() {
                return getResources().getString(R.string.config_base_url) + getResources().getString(R.string.LOADING_PATH_TWITTER_KIT);
            }

            @Override
            protected boolean loadRequired() {
                return true;
            }
        };

        // Parses the Twitter Kit config, then builds the timeline adapter from it.
        twitterWrapper = new DataLoader.LoadFunctionWrapper() {
            @Override
            public void loadCallback(Node root) {
                twitterKitData = new TwitterKitData(root);
            }

            @Override
            public void populateCallback() {
                populateTwitterKitAdapter();
            }

            @Override
            public void loadJSONCallback(String jsonString) {
            }
        };

        currentGameRequest = new CurrentGameRequest(this);
    }

    private CurrentGameRequest currentGameRequest;
    private Subscription currentGameSubscritpion;

    /**
     * Dispatches up to three box score loads through the one shared loader and wrapper; a null id
     * skips its slot.
     */
    private void dispatchBoxLoaders(String leftId, String rightId, String currentId) {
        if (leftId != null) {
            boxLoader.dispatchLoad(leftId, boxWrapper, false);
        }
        if (rightId != null) {
            boxLoader.dispatchLoad(rightId, boxWrapper, false);
        }
        if (currentId != null) {
            boxLoader.dispatchLoad(currentId, boxWrapper, false);
        }
    }

    /**
     * Clears isAppLaunch after the first start and notifies the proximity manager.
     */
    @Override
    protected void onStart(){
        super.onStart();
        isAppLaunch = false;
        ProximityIntegrationManager.onActivityStart(this);
    }

    /**
     * Verifies venue presence when the venue has no 4G flag, when the cached location has expired,
     * or when the user is not currently in the venue. The user is asked for location again only if
     * they did not cancel that dialog before.
     */
    private void initiateVenueCheck() {
        DLog.v("VenueCheck|GeoCheck", "INitiating venue check. current status: " + userIsInVenue());
        boolean forceVerify = !userIsInVenue();

        if (!BaseConfig.VENUE_HAS_4G || LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS) || forceVerify) {
            performVenueCheck(!userCanceledLbsDialog(), false, forceVerify);
        }
    }

    /**
     * Runs the base venue check. When the location answer arrives, the callback posts to the UI
     * thread before touching any view, updates tabs and highlights there, and then refreshes the
     * screen.
     */
    private void performVenueCheck(boolean ask, boolean usePrevious, boolean verifyEvenIfUserIsInVenue) {
        super.venueCheck(ask, usePrevious, new GeoFencedVenueActivity.LocationUpdateListener() {
            @Override
            public void onLocationUpdated(boolean inVenue, boolean statusChanged) {
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DLog.v("VenueCheck|GeoCheck", "Retruned from venue check and refreshing. current status: " + GeoFencedVenueActivity.userIsInVenue());

                        handleVenueCheckUpdate();
                        HomeActivity.this.refresh(false, false);
                    }
                });
            }
        }, verifyEvenIfUserIsInVenue);
    }

    /**
     * Rebuilds the filter bar and reloads every tab when venue-checked tabs are on and the tab
     * config has loaded, then updates the highlights overlay.
     */
    private void handleVenueCheckUpdate() {
        userIsInVenue();

        if ( VENUE_CHECKED_TABS && filterBarData != null) {
            setupListFilterBar(filterBarData.tabs);
            loadListData(filterBarData.tabs);
        }


        handleHighlightsInVenueStatus();
    }

    /**
     * Resets per-resume state and restarts the live parts: the ad flags, the inline ad request,
     * push launch handling, the headline photo thread, the tap hint, the preroll listener and the
     * current-game check.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(VENUE_CHECKED_TABS) {
            initiateVenueCheck();
        }

        paused = false;


        DLog.v("Calling onResume() in HomeActivity");
        // Cleared on each resume so the ads fetched below get spliced again into the freshly
        // populated rows.
        populatedAds = false;
        populatedMediaAds = false;
        populatedScheduleAds = false;
        populatedScoresAds = false;
        populatedTwitterAds = false;
        readyForAds = false;

        // Ads are fetched on the io scheduler and handled on the computation scheduler. The splice
        // methods therefore run off the UI thread and publish their rows through runOnUiThread.
        // Null or empty responses are dropped. For media and scores, ads go in now if those rows
        // exist; otherwise they wait in inlineAds for populateMedia or populateScores.
        subscriptions.add(
        AdService.getInlineAdsObservable("HOME", "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<AdsData.InlineAds>() {
                    @Override
                    public void call(AdsData.InlineAds inlineAds) {
                        DLog.v("INLINES", "In fragment onInlineAdsReceived");
                        if (inlineAds == null) {
                            return;
                        }
                        if (inlineAds.isEmpty()) {

                            return;
                        }

                        if(mediaReadyForAds) {
                            populateMediaInlineAds(inlineAds);
                            populatedMediaAds = true;
                        } else {
                            HomeActivity.this.inlineAds = inlineAds;
                            populatedMediaAds = false;
                        }

                        if(scoresReadyForAds) {
                            populateScoresInlineAds(inlineAds);
                            populatedScoresAds = true;
                        } else {
                            HomeActivity.this.inlineAds = inlineAds;
                            populatedScoresAds = false;
                        }

                    }
                })
        );


        // Makes reportAds treat every visible row as new after a resume.
        lastMin = -1;
        lastMax = -1;

        // Opens a box score queued by a push notification, if there is one.
        handleLaunchFromPushNotification();

        YinzMenuActivity.currentId = "0";

        // A new photo thread is needed on each resume because onPause interrupts the previous one;
        // it draws into the two headline photo frames.
        headlinePhotoThread = new HeadlinePhotoThread(this, headlinePhotoGroupFront, headlinePhotoGroupBack, this);
        headlinePhotoThread.start();

        // Lets the tap hint play once more after each resume.
        if(TAP_TEXT_ENABLED) {
            hasShownTapText = false;
        }

        if(VENUE_CHECKED_TABS) {
            initiateVenueCheck();
        }

        if(whamCityInterface != null){
            whamCityInterface.update();
        }

        // The preroll listener is installed only while the activity is resumed; onPause sets it
        // back to null.
        prerollConfigListener = mPrerollConfigListener;

        // Fetches the current game on io and tells the loyalty manager on the main thread whether
        // it is live. An error counts as not live.
        currentGameRequest.call().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BoxScoreData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LoyaltyManager.setGameIsActive(false);
            }

            @Override
            public void onNext(BoxScoreData boxScoreData) {
                LoyaltyManager.setGameIsActive(boxScoreData.box_state == BoxScoreData.BoxState.CURRENT);
            }
        });

    }

    private YinzMenuActivity.PrerollConfigListener mPrerollConfigListener;

    /**
     * Setting lastFirst to -1 makes the next onScroll report ads. The photo thread stops and the
     * preroll listener is removed while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        lastFirst = -1;
        if(headlinePhotoThread!=null){
            if(headlinePhotoThread.isAlive()){
                headlinePhotoThread.interrupt();
            }
        }
        prerollConfigListener = null;
    }

    /**
     * Drops the application hook before the base teardown.
     */
    @Override
    protected void onDestroy(){
        onSplashGoneInterface = null;
        super.onDestroy();
    }


    /**
     * Proximity and Twitter login results are passed on before the base class sees them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ProximityIntegrationManager.onActivityResult(requestCode, resultCode, data, this);
        authClient.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Consumes LAUNCH_BOX_ID: it is cleared before the screen opens, so a later resume does not
     * open it again. isNHLApp builds open the game stats tabs on their first tab; all other builds
     * open the box score screen.
     */
    private void handleLaunchFromPushNotification() {
        if (LAUNCH_BOX_ID != null) {
            String boxid = LAUNCH_BOX_ID;
            LAUNCH_BOX_ID = null;
            Intent intent;
            if (Config.isNHLApp()) {
                intent = new Intent(this, GameStatsTabActivity.class);
                intent.putExtra("Game stats tab activity extra game id", boxid);
                intent.putExtra("Game stats tab activity extra selected type", 0);
            } else {
                intent = new Intent(this, BoxScoreActivity.class);
                intent.putExtra("Gametracker activity extra game id", boxid);
            }
            super.startActivity(intent);
        }
    }

    /**
     * Parses the home feed and tells the loyalty manager whether today is a game day.
     */
    @Override
    protected void loadWithNode(Node result) {
        homeData = new HomeData(result);
        LoyaltyManager.setGameday(homeData.isGameday);
    }

    /**
     * Styles the refresh button, adds the message center icon, and adds the ticket buttons hidden.
     * TicketUpgradeButtonUpdate and TicketPurchaseButtonUpdate reveal them later.
     */
    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Only the NBA_CLE app id keeps a plain opaque white refresh icon; every other app gets
        // the headline background state and tint.
        if (!Config.APP_ID.equals("NBA_CLE")) {
            refreshButton.setBackgroundResource(R.drawable.headline_icon_bg_state);
            ImageView refreshIcon = (ImageView) refreshButton.findViewById(R.id.view_button_titlebar_icon);
            refreshIcon.setColorFilter(getResources().getColor(R.color.headline_icon_tint));
        }else{
            ((ImageView)refreshButton.findViewById(R.id.view_button_titlebar_icon)).setColorFilter(Color.argb(255, 255, 255, 255));
        }

        // The message center icon fires the integration action event when tapped, and its icon is
        // tinted opaque white.
        if (MESSAGE_CENTER_ENABLED) {
            titlebar.setAdditionalRightIconButton(this, R.drawable.icon_messages, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntegrationEventManager.performActionEvent("third party message center launch event type", HomeActivity.this);
                }
            }, 20, false);

            View btn = titlebar.rightFrame.findViewById(R.id.view_button_titlebar_icon);
            if (btn instanceof ImageView) {
                ImageView icon = (ImageView) btn;
                icon.setColorFilter(Color.argb(255, 255, 255, 255));
            }
        }

        // With upgrades on, two views share one layout: ticketsButton relabelled TICKETS, and
        // upgradeButton keeping the layout's own text. Both start GONE.
        if (TICKET_UPGRADE_ENABLED) {
            ticketsButton = inflate.inflate(R.layout.button_headline_upgrade, null);
            FontTextView text = (FontTextView) ticketsButton.findViewById(R.id.button_item_box_text);
            text.setText("TICKETS");
            titlebar.setAdditionalRightView(this, ticketsButton, false);
            ticketsButton.setOnClickListener(this);
            ticketsButton.setVisibility(View.GONE);
            upgradeButton = inflate.inflate(R.layout.button_headline_upgrade, null);
            titlebar.setAdditionalRightView(this, upgradeButton, false);
            upgradeButton.setOnClickListener(this);
            upgradeButton.setVisibility(View.GONE);
        }

        if (TICKET_PURCHASE_ENABLED) {
            ticketsButton = inflate.inflate(R.layout.button_headline_upgrade, null);
            FontTextView text = (FontTextView) ticketsButton.findViewById(R.id.button_item_box_text);
            text.setText("TICKETS");
            titlebar.setAdditionalRightView(this, ticketsButton, false);
            ticketsButton.setOnClickListener(this);
            ticketsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the home layout and sizes the headline from the display width and fixed dip
     * heights. It then wires the headline scroller, the sliding game, offseason and draft views,
     * the tabbed list and the root size listener.
     */
    @Override
    protected void populateViews() {
        setContentView(R.layout.home_activity_new);

        rootFrame = (SizeReportingRelativeLayout) findViewById(R.id.home_activity_root_frame);

        titlebar = (YinzToolbar)findViewById(R.id.home_activity_titlebar);
        DLog.v("Calling setupTitlebar from populateViews() in HOme Activity");
        setUpTitlebar();

        headlinePhotoGroupFront = (RelativeLayout) findViewById(R.id.home_feature_image_frame_front);
        headlinePhotoGroupBack = (RelativeLayout) findViewById(R.id.home_feature_image_frame_back);
        featureFrame = (RelativeLayout) findViewById(R.id.home_feature_frame);
        feature_overlay = (ImageView) findViewById(R.id.home_feature_overlay);
        portraitDisplayWidth = BaseConfig.DISPLAY_WIDTH;

        titlebar_height = UiUtils.pixelsFromDips(44, this);

        // At a density of 2.0 the headline is 229.5 dp = 459 px and the titlebar 44 dp = 88 px, so
        // expandDistance is 371 px, the same distance toggleList slides the list.
        headline_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 229.5f, getResources().getDisplayMetrics());
        expandDistance = headline_height - titlebar_height;

        int boxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());

        mX = portraitDisplayWidth;

        featureFrame.setLayoutParams(new RelativeLayout.LayoutParams(portraitDisplayWidth, headline_height));
        feature_overlay.setLayoutParams(new RelativeLayout.LayoutParams(portraitDisplayWidth, headline_height));

        expandButton = findViewById(R.id.expand_button_right);
        findViewById(R.id.expand_button_left).setVisibility(View.GONE);

        expandButtonIcon = (ImageView) findViewById(R.id.expand_button_right_icon);
        expandButton.setVisibility(EXPAND_MODE_ENABLED ? View.VISIBLE : View.GONE);

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleList();
            }
        });

        filterListFrame = (RelativeLayout) findViewById(R.id.filter_list_frame);


        // On Gingerbread a placeholder view keeps the list below the headline instead of setY
        transparentView = findViewById(R.id.transparent_placeholder_view);
        if (BaseConfig.IS_GINGERBREAD) {
            transparentView.setLayoutParams(new LinearLayout.LayoutParams(10, headline_height));
            transparentView.setVisibility(View.VISIBLE);
        } else {
            transparentView.setVisibility(View.GONE);
            filterListFrame.setY(headline_height);
        }

        scrollView = (HeadlineScrollView) findViewById(R.id.feature_scroll_view);


        // Runs on each headline scroll with the offset x in pixels. It updates the photo blur, the
        // page flags and scrollAlpha, then refreshes the tap hint, the draft title and the ticket
        // buttons that depend on them.
        scrollView.setScrollUpdateListener(scrollUpdateListener = new HeadlineScrollView.ScrollUpdateListener() {
            @Override
            public void onScrollUpdate(int x, int y, float dx, float dy) {
                // The deltas accumulate into mX and mY, while the photo blur follows the absolute
                // offset x.
                mX += dx;
                mY += dy;

                DLog.v("HeadlineScroll", "Scroll callback: x: " + x);
                headlinePhotoThread.updateBlur(x);

                // With width 1080 and 3 pages, scrolledRight means x > 2*1080 - 540 = 1620, past
                // halfway into the last page. scrolledFullRight needs x == 2160 exactly, and
                // scrollAlpha reaches 1.0 at x = 1080.
                scrolledRight = x > (scrollChildCount - 1) * portraitDisplayWidth - portraitDisplayWidth / 2;
                scrolledFullRight = (x == ((scrollChildCount - 1) * portraitDisplayWidth));
                scrolledFullLeft = x == 0;
                scrollAlpha = x / (float) portraitDisplayWidth;

                if (TAP_TEXT_ENABLED && (scrolledFullLeft || scrolledFullRight)) {
                    updateTapText();
                }
                // Only in the draft state does the title follow the scroll.
                boolean draftActive = homeData != null && homeData.state == HomeData.HomeState.DRAFT;
                if (draftActive) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDraftTitlebarVisibility();
                        }
                    });
                }
                // The ticket buttons depend on scrolledRight, so they are re-evaluated on every
                // scroll. Upgrade handling takes precedence when both ticket options are on.
                if (TICKET_UPGRADE_ENABLED) {
                    runOnUiThread(new TicketUpgradeButtonUpdate());
                } else if (TICKET_PURCHASE_ENABLED ) {
                    runOnUiThread(new TicketPurchaseButtonUpdate());
                }
            }
        });

        // The sliding game view holds the left and right boxes; the game groups stay invisible
        // until populateScoreItem has data for them.
        slidingGameView = inflate.inflate(R.layout.headline_game_sliding_view, null);
        leftGameGroup = slidingGameView.findViewById(R.id.left_game_group);
        leftGameGroup.setVisibility(View.INVISIBLE);
        rightGameGroup = slidingGameView.findViewById(R.id.right_game_group);
        rightGameGroup.setVisibility(View.INVISIBLE);

        // Each box is one display width wide and 180 dp tall, matching one scroller page. A click
        // on a box opens that slot's game in onClick.
        leftBox =  slidingGameView.findViewById(R.id.headline_boxscore_left);
        leftBox.setLayoutParams(new LinearLayout.LayoutParams(portraitDisplayWidth, boxHeight));
        leftBox.setOnClickListener(this);
        rightBox =  slidingGameView.findViewById(R.id.headline_boxscore_right);
        rightBox.setLayoutParams(new LinearLayout.LayoutParams(portraitDisplayWidth, boxHeight));
        rightBox.setOnClickListener(this);
        // The live-game box lives in the activity layout, not in the scroller, and stays hidden
        // until a current game is shown.
        currentBox =  findViewById(R.id.headline_boxscore_center);
        currentBox.setVisibility(View.GONE);
        currentBox.setLayoutParams(new LinearLayout.LayoutParams(portraitDisplayWidth, boxHeight));
        currentBox.setOnClickListener(this);

        leftScore = slidingGameView.findViewById(R.id.home_score_view_left);
        rightScore = slidingGameView.findViewById(R.id.home_score_view_right);

        View spacer = slidingGameView.findViewById(R.id.spacer_view);
        int scoreViewWidth = (int)getResources().getDimension(R.dimen.headline_score_view_width);
        // The spacer fills what two score views leave: a 1080 px display with 300 px score views
        // gives 480 px.
        int spacerWidth = portraitDisplayWidth - 2*scoreViewWidth;
        DLog.v("Spacer Width: "+spacerWidth+" diplay Width: " + portraitDisplayWidth + " scoreWidth" + scoreViewWidth);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(spacerWidth, 10));

        /*////////////////////////////////
        Offseason sliding view
        ////////////////////////////////*/

        slidingOffseasonView = inflate.inflate(R.layout.headline_offseason_sliding_view, null);
        // Offseason and draft pages are the headline height less 49 dp. Each sliding view is at
        // least two pages wide, so the scroller has two positions.
        slidingOffseasonView.findViewById(R.id.headline_offseason_view).setLayoutParams(new LinearLayout.LayoutParams(portraitDisplayWidth, (headline_height - UiUtils.pixelsFromDips(49, this))));
        keydateFrame = (LinearLayout) slidingOffseasonView.findViewById(R.id.keydate_frame);
        slidingOffseasonView.setMinimumWidth(portraitDisplayWidth * 2);
        slidingOffseasonView.findViewById(R.id.spacer_view).setLayoutParams(new LinearLayout.LayoutParams(spacerWidth, 30));


        alertView = findViewById(R.id.home_alert_view);

        /*////////////////////////////////
        Draft sliding view
        ////////////////////////////////*/

        slidingDraftView = inflate.inflate(R.layout.headline_draft_sliding_view, null);
        slidingDraftView.findViewById(R.id.headline_draft_view).setLayoutParams(new LinearLayout.LayoutParams(portraitDisplayWidth, (headline_height - UiUtils.pixelsFromDips(49, this))));
        slidingDraftView.setMinimumWidth(portraitDisplayWidth * 2);
        slidingDraftView.findViewById(R.id.spacer_view).setLayoutParams(new LinearLayout.LayoutParams(spacerWidth, 30));

        ImageView topEdgeImage = (ImageView) slidingDraftView.findViewById(R.id.headline_scroll_edge);
        ((HeadlineVerticalScrollView) slidingDraftView.findViewById(R.id.home_draft_view_scroll_view)).setEdgeImage(topEdgeImage);

        draftBoardView = findViewById(R.id.home_draft_board_view);

        listFilterButtonFrame = (LinearLayout) findViewById(R.id.filter_button_frame);

        // Starts empty; selectType supplies the rows. Image loads for rows report back to
        // onImageRetreived through mainHandler.
        listAdapter = new HomeListAdapter(this, new ArrayList<HomeRow>());
        listAdapter.setCacheListener(this, mainHandler);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(this);
        // listIsScrolling is true during touch scrolls and flings; onClick ignores filter taps
        // while it is set.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        listIsScrolling = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        listIsScrolling = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        listIsScrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                DLog.v("first = "+firstVisibleItem + " total = "+ visibleItemCount);
                // Impressions are counted only on the media tab, only when the first row or the
                // count has changed, and not while paused. First row 4 with 5 rows visible reports
                // rows 4 through 8.
                if(HomeData.ListType.getId(HomeData.ListType.MEDIA).equals(currentTabId)){
                    if((firstVisibleItem != lastFirst) || lastCount != visibleItemCount ){
                        if(!paused){
                            reportAds(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
                            lastFirst = firstVisibleItem;
                            lastCount = visibleItemCount;
                        }
                    }
                }
            }
        });

        // Sizes the list frame to fill below the headline or, when expanded, below the titlebar,
        // less any sponsor image. With height 1700, headline 459 and sponsor 100 it is 1141 px
        // collapsed. Expanded, with a titlebar of 88, it is 1512 px.
        rootFrame.setSizeReportListener(new SizeReportingRelativeLayout.SizeReportListener() {
            @Override
            public void onSizeReported(int width, int height, int oldWidth, int oldHeight) {
                DLog.v("Config", "Resized Child Frame: w: " + width + " h: " + height);
                int sponsorImageH = 0;
                // The sponsor image is measured here so its height can be subtracted before layout
                // has placed it.
                if (sponsorImage != null) {
                    sponsorImage.measure(width, View.MeasureSpec.EXACTLY);
                    DLog.v("Config", "Sponsor visible?  " + (sponsorImage.getVisibility() == View.VISIBLE) + ", h: " + sponsorImage.getHeight() + ", measured h: " + sponsorImage.getMeasuredHeight() + ", from layoutparams: " + sponsorImage.getLayoutParams().height);
                    sponsorImageH = sponsorImage.getMeasuredHeight();
                }
                availableHeight = height;

                DLog.v("Config", "Setting filterlistframe height: " + (availableHeight - headline_height - sponsorImageH));
                filterListFrame.setLayoutParams(new LinearLayout.LayoutParams(width, list_expanded ? availableHeight - titlebar_height - sponsorImageH : availableHeight - headline_height - sponsorImageH));
            }
        });
    }

    private int expandDistance;

    /**
     * Slides the list frame between headline_height and titlebar_height and rotates the arrow. The
     * frame is resized and its accessibility label swapped only when the slide ends. list_expanded
     * flips after the animations start, so it still holds the old state when the rotation is
     * picked.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void toggleList() {
        if (expandListAnimator == null) {
            expandListAnimator = ObjectAnimator.ofFloat(filterListFrame, "y", headline_height, titlebar_height);
            expandListAnimator.setInterpolator(new DecelerateInterpolator());
            expandListAnimator.setDuration(SLIDE_DURATION);
            expandListAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }
                @Override
                public void onAnimationRepeat(Animator arg0) {
                }
                @Override
                public void onAnimationEnd(Animator arg0) {
                    // After the slide the frame is resized to reach the bottom from its new top,
                    // and the label switches to the shrink text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterListFrame.setLayoutParams(new LinearLayout.LayoutParams(Config.DISPLAY_WIDTH, availableHeight - titlebar_height));
                            expandButtonIcon.setContentDescription(getString(R.string.acc_home_expand_btn_shrink));
                        }
                    });
                }
                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
        }

        if (collapseListAnimator == null) {
            collapseListAnimator = ObjectAnimator.ofFloat(filterListFrame, "y", titlebar_height, headline_height);
            collapseListAnimator.setInterpolator(new DecelerateInterpolator());
            collapseListAnimator.setDuration(SLIDE_DURATION);
            collapseListAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterListFrame.setLayoutParams(new LinearLayout.LayoutParams(Config.DISPLAY_WIDTH, availableHeight - headline_height));
                            expandButtonIcon.setContentDescription(getString(R.string.acc_home_expand_btn_expand));
                        }
                    });
                }
                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
        }
        // Collapsed plays the show rotation and expanded plays the hide rotation. Fill before and
        // after hold the arrow at its end angle once the animation stops.
        rotateAnimation = AnimationUtils.loadAnimation(this, list_expanded ? R.anim.nav_icon_arrow_rotate_hide : R.anim.nav_icon_arrow_rotate_show);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setFillAfter(true);
        if (!list_expanded) {
            expandListAnimator.start();
            expandButtonIcon.startAnimation(rotateAnimation);
        } else {
            collapseListAnimator.start();
            expandButtonIcon.startAnimation(rotateAnimation);
        }
        list_expanded = !list_expanded;
    }

    /**
     * Registers an impression for each row from min to max that lies outside the last reported
     * range, then stores the new range. With a last range of 0..5 and a new one of 3..8, only rows
     * 6, 7 and 8 are checked. Inline ad rows count as ad impressions; media rows showing a sponsor
     * count as sponsored media.
     */
    protected void reportAds(int min, int max){
        DLog.v("first visible item = "+ min);
            for(int i = min; i <= max; i++){
                DLog.v("Checking item " + i);
                if(i > lastMax || i < lastMin){
                    if (((HomeRow)list.getItemAtPosition(i)).type == HomeRow.Type.INLINE_AD) {
                        DLog.v("New ad visible at pos " + i);
                        AnalyticsManager.registerInlineImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ((HomeRow)list.getItemAtPosition(i)).ad.id, getAnalyticsTeamId(), false);
                    } else if (isMedia(((HomeRow)list.getItemAtPosition(i)).type) && ((HomeRow)list.getItemAtPosition(i)).mediaItem.showingSponsor) {
                        DLog.v("Sponsored media visible at pos " + i);
                        AnalyticsManager.registerSponsoredMediaImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ((HomeRow)list.getItemAtPosition(i)).mediaItem.id, getAnalyticsTeamId());
                    }
                }
            }
            lastMin = min;
            lastMax = max;

    }

    /**
     * True for the eight news, audio, photo and video row types, the same set onItemClick plays as
     * media.
     */
    protected boolean isMedia(HomeRow.Type type) {
        switch (type) {
            case NEWS:
            case NEWS_LG:
            case AUDIO:
            case AUDIO_LG:
            case PHOTOS:
            case PHOTOS_LG:
            case VIDEO:
            case VIDEO_LG:
                return true;
            default:
                return false;
        }
    }

    /*
    ////////////////////////////////
    ////////////////////////////////
    Begin Populate Methods
    ////////////////////////////////
    ////////////////////////////////
     */

    @Override
    protected void populate() {

        // Runs once home data has loaded. It draws the headline first, then sets up the tabs and
        // their loads, the radio, Twitter Kit and the one-time app-open report.
        populateHeadlineContent();

        // The custom tab config is fetched on a worker thread. On the first run filterBarData is
        // still null, so the list loads start from that thread's UI post rather than from the
        // branch below.
        if (CUSTOM_TAB_BAR) {
            DLog.v("Tabs", "Loading Home Tab Config");
            Thread t = new Thread() {
                @Override
                public void run() {
                    loadCustomTabConfigSync();
                }
            };
            t.start();
        }


        if (homeData.state == HomeData.HomeState.OFFSEASON) {
            // In the offseason, update the ticket buttons
            DLog.v("SHOW TICKET BUTTONS");
            if (TICKET_UPGRADE_ENABLED) {
                runOnUiThread(new TicketUpgradeButtonUpdate());
            } else if (TICKET_PURCHASE_ENABLED) {
                runOnUiThread(new TicketPurchaseButtonUpdate());
            }
        }

        if (CUSTOM_TAB_BAR) {
            if (filterBarData != null) {
                loadListData(filterBarData.tabs);
            }
        } else {
            // The selection survives refreshes. Otherwise the feed's non-empty default tab wins,
            // then the first tab, then the empty string.
            if (currentTabId == null) {
                if (homeData.defaultTabId != null && homeData.defaultTabId.length() > 0) {
                    currentTabId = homeData.defaultTabId;
                } else if (homeData.tabs.size() > 0) {
                    currentTabId = homeData.tabs.get(0).id;
                } else {
                    currentTabId = "";
                }
            }

            // Buttons are built only once. With fewer than two tabs, setupListFilterBar leaves the
            // frame empty, so this call repeats on every populate.
            if (listFilterButtonFrame.getChildCount() == 0) {
                setupListFilterBar(homeData.tabs);
            }
            loadListData(homeData.tabs);
        }

        childView.setVisibility(View.VISIBLE);
        // Radio data is loaded only when a radio control exists in the titlebar or in the menu.
        if (YinzMenuActivity.has_titlebar_radio || YinzMenuActivity.has_menu_radio) {
            loadRadioData();
        }

        if (USE_TWITTERKIT) {
            twitterLoader.dispatchLoad(twitterWrapper, false);
        }



        if(!reported_app_visit){
            reported_app_visit = true;

            LoyaltyManager.reportAction(HomeActivity.this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.OPEN_APP));
        }
    }

    private void loadRadioData() {
        radioLoader.dispatchLoad(radioWrapper, false);
    }

    /**
     * Only the first alert in the feed is considered. A one-time alert whose id is already stored
     * is skipped; alertHasBeenShown also stores a new id, so such an alert shows on one launch
     * only. A dismissed alert stays hidden until the activity is recreated.
     */
    private void checkAlerts() {
        if (homeData.alerts.size() <= 0) {
            return;
        }
        current_alert = homeData.alerts.get(0);
        boolean previously_shown = false;

        if (current_alert.one_time) {
            previously_shown = alertHasBeenShown(current_alert.id);
        }

        if (previously_shown) {
            return;
        }

        if (alertDismissed) {
            return;
        }

        TextView alert_text = (TextView) alertView.findViewById(R.id.alert_text);
        alert_text.setText(current_alert.text);

        alert_close = alertView.findViewById(R.id.alert_button_dismiss);
        alert_close.setOnClickListener(this);
        alert_go = alertView.findViewById(R.id.alert_button_open);
        alert_go.setOnClickListener(this);
        // The open button appears only for alerts that carry a URL.
        alert_go.setVisibility(current_alert.hasUrl ? View.VISIBLE : View.GONE);

        alertView.setVisibility(View.VISIBLE);
    }

    /**
     * True when the alert view exists and is visible.
     */
    private boolean alertShowing() {
        return alertView != null && alertView.getVisibility() == View.VISIBLE;
    }

    // ******************************
    // headlines content

    protected int scrollChildCount;
    private View leftScore;
    private View rightScore;
    private View currentScore;

    /**
     * Chooses the headline content. An alert hides everything except the blurred photo. Otherwise
     * the home state picks the offseason dates, the draft board or the game boxes, and box loads
     * start for whatever game ids were set. currentState is updated last.
     */
    private void populateHeadlineContent() {
        checkAlerts();
        boolean alertShowing = alertShowing();

        if (alertShowing) {
            scrollView.setVisibility(View.GONE);
            currentBox.setVisibility(View.GONE);
            headlinePhotoThread.showBlurredOnly(true);
            draftBoardView.setVisibility(View.GONE);
            if (homeTitle != null) {
                homeTitle.setVisibility(View.GONE);
            }

        } else {
            switch (homeData.state) {
                case OFFSEASON:
                    // With key dates, the offseason view is shown as a two-page scroller starting
                    // on page 0. A game or draft view already in the scroller is swapped out,
                    // while an offseason view already there is kept.
                    if (homeData.hasOffseasonDates) {
                        // We are showing countdown date view
                        currentGameId = rightGameId = leftGameId = null;
                        scrollView.setVisibility(View.VISIBLE);

                        if (scrollView.getChildCount() == 0) {
                            scrollView.addView(slidingOffseasonView);
                            setScrollViewState(2, 0);
                        }

                        // Replace a game or draft view with the offseason view
                        else if (scrollView.getChildCount() > 0) {
                            View v = scrollView.getChildAt(0);
                            if (v.equals(slidingGameView) ||
                                    v.equals(slidingDraftView)) {
                                scrollView.removeAllViews();
                                scrollView.addView(slidingOffseasonView);
                                setScrollViewState(2, 0);
                            }
                        }
                        currentBox.setVisibility(View.GONE);
                        draftBoardView.setVisibility(View.GONE);
                        headlinePhotoThread.showBlurredOnly(false);
                        setTitle("");
                        populateOffseasonView();
                        break;
                    } else {
                        // No offseason dates: hide the headline views
                        currentGameId = rightGameId = leftGameId = null;
                        scrollView.setVisibility(View.GONE);
                        currentBox.setVisibility(View.GONE);
                        draftBoardView.setVisibility(View.GONE);
                        headlinePhotoThread.showBlurredOnly(false);
                        break;
                    }
                case DRAFT:
                    // Draft board: the view is added once with two pages. The scroller snaps to
                    // page 1 the first time the draft is found running, and the photo stays
                    // blurred while the draft runs.
                    currentGameId = rightGameId = leftGameId = null;

                    scrollView.setVisibility(View.VISIBLE);
                    draftFrame = (LinearLayout) slidingDraftView.findViewById(R.id.home_draft_view_scroll_frame);
                    draftFrame.setOnClickListener(this);
                    if (scrollView.getChildCount() == 0) {
                        scrollView.addView(slidingDraftView);
                        scrollChildCount = 2;
                        scrollView.reset(2, 0);

                    }
                    if(homeData.draftData.draftRunning && !alreadyTransitionedToLiveDraft ){
                        alreadyTransitionedToLiveDraft = true;
                        scrollView.snapToChild(1);
                    }

                    currentBox.setVisibility(View.GONE);
                    headlinePhotoThread.showBlurredOnly(homeData.draftData.draftRunning);
                    populateDraftView(homeData.draftData);
                    setTitle(homeData.draftData.title);
                    setDraftTitlebarVisibility();
                    break;
                default: // game states

                    // Game states take their ids from the feed, where the empty string means no
                    // game for that slot.
                    draftBoardView.setVisibility(View.GONE);
                    currentGameId = homeData.currentGameId;
                    rightGameId = homeData.rightGameId;
                    leftGameId = homeData.leftGameId;
                    scrollChildCount = 0;
                    int visibleCount = 0;
                    // Uses the state from the previous call; the live box is counted only when
                    // that state was CURRENT.
                    if(currentState == HomeData.HomeState.CURRENT){
                        headlinePhotoThread.showBlurredOnly(true);

                        // An empty current id leaves the live box hidden and uncounted.
                        if(!"".equals(currentGameId)){
                            currentBox.setVisibility(View.VISIBLE);
                            visibleCount++;
                        }
                    }else{
                        headlinePhotoThread.showBlurredOnly(false);

                        if(!"".equals(leftGameId)){
                            leftBox.setVisibility(View.VISIBLE);
                            visibleCount++;
                        }else{
                            leftBox.setVisibility(View.GONE);
                        }
                        if(!"".equals(rightGameId)){
                            rightBox.setVisibility(View.VISIBLE);
                            visibleCount++;
                        }else{
                            rightBox.setVisibility(View.GONE);
                        }
                    }

                    // Page count: both side games give 3, one side game gives 2, otherwise the
                    // visible box count. A recap with left empty and right set shows the right box
                    // and gets 2 pages; with both set it gets 3.
                    if (visibleCount == 3 || (!"".equals(rightGameId) && !"".equals(leftGameId))) {
                        scrollChildCount = 3;
                    } else if (!"".equals(rightGameId) || !"".equals(leftGameId)) {
                        scrollChildCount = 2;
                    } else {
                        scrollChildCount = visibleCount;
                    }

                    // Page count, width and starting page are set only when the view is first
                    // added. Three pages start on page 1 with the blur at one width; two pages
                    // start on page 0. Later refreshes keep this first layout.
                    if (scrollView.getChildCount() == 0) {
                        slidingGameView.setMinimumWidth(portraitDisplayWidth * scrollChildCount);
                        scrollView.addView(slidingGameView);
                        scrollView.reset(scrollChildCount, scrollChildCount == 2 ? 0 : 1);
                        headlinePhotoThread.updateBlur(scrollChildCount == 2 ? 0 : portraitDisplayWidth);
                    }

                    break;
            }
            // Null ids from the offseason and draft branches skip their loads, and no box loads
            // start while an alert is up.
            dispatchBoxLoaders(leftGameId, rightGameId, currentGameId);
        }
        currentState = homeData.state;
    }



    /**
     * Resets the scroller and feeds the listener the start offset by hand, so the page flags match
     * before any user scroll. startIndex 0 gives x 0 and sets scrolledFullLeft.
     */
    private void setScrollViewState(int itemCount, int startIndex) {
        scrollChildCount = itemCount;
        scrollView.reset(itemCount, startIndex);
        DLog.v("HeadlineScroll", "Just set scrollView state");
        scrollUpdateListener.onScrollUpdate(startIndex * portraitDisplayWidth, 0, 0, 0);
    }

    /**
     * Stores a parsed box in the slot whose id matches, checking left, then right, then current; a
     * box that matches none is dropped.
     */
    private void loadBoxWithNode(Node root) {
        BoxScoreData d = new BoxScoreData(root);
        if (d.gameId.equals(leftGameId)) {
            leftBoxData = d;
        }else if(d.gameId.equals(rightGameId)){
            rightBoxData = d;
        }else if(d.gameId.equals(currentGameId)){
            currentBoxData = d;
        }
    }

    /**
     * Draws each slot that has data, then sets visibility by home state. Only RECAP and PREVIEW
     * show the scroller; CURRENT shows the live box, plus the upgrade button when enabled;
     * OFFSEASON hides both.
     */
    private void populateHeadlineBox() {
        if(leftBoxData != null) {
            setHeadlineScoreItem(leftGameGroup, leftScore, homeData, leftBoxData);
            updateBox(leftBox, leftBoxData, leftStatButtons);
        }
        if(rightBoxData != null) {
            setHeadlineScoreItem(rightGameGroup, rightScore, homeData, rightBoxData);
            updateBox(rightBox, rightBoxData, rightStatButtons);
        }
        if(currentBoxData != null){
            setHeadlineScoreItem(rightGameGroup, rightScore, homeData, currentBoxData);
            updateBox(currentBox, currentBoxData, currentStatButtons);
        }
        switch (homeData.state) {
            case OFFSEASON:
                scrollView.setVisibility(View.GONE);
                currentBox.setVisibility(View.GONE);
                break;
            case CURRENT:
                scrollView.setVisibility(View.GONE);
                currentBox.setVisibility(View.VISIBLE);
                if (TICKET_UPGRADE_ENABLED) {
                    upgradeButton.setVisibility(View.VISIBLE);
                    ticketsButton.setVisibility(View.GONE);
                }
                break;

            case RECAP:
            case PREVIEW:
                scrollView.setVisibility(View.VISIBLE);
                currentBox.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Clears and rebuilds the key date rows, so repeated calls do not stack duplicates.
     */
    private void populateOffseasonView() {
        if (homeData == null) return;
        keydateFrame.removeAllViews();
        for (KeyDate d : homeData.offseasonData) {
            View v = inflate.inflate(R.layout.headline_keydate_row, null);
            ((TextView) v.findViewById(R.id.keydate_description)).setText(d.title);
            ((TextView) v.findViewById(R.id.keydate_date)).setText(d.date);
            keydateFrame.addView(v);
        }
    }

    /**
     * Fills a headline box from a box score, and the NBA_CLE app id hands it to updateCleBox.
     * PREVIEW shows logos with date and time. CURRENT and FINAL show scores and the game state,
     * with timeout markers visible only while live. isMLSApp builds show goals and return before
     * the stat picker; all others end by filling the three stat buttons.
     */
    private void updateBox(View box, BoxScoreData d, ArrayList<TextView> cachedButtons){
        TextView matchupText = (TextView) box.findViewById(R.id.headline_score_bar_matchup);
        if("NBA_CLE".equals(Config.APP_ID)){
            updateCleBox(box, d, cachedButtons);
            return;
        }
        switch (d.box_state) {
            case PREVIEW:

                if (!Config.isMLSApp()) {
                    box.findViewById(R.id.headline_boxscore_stat_picker_parent).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.headline_boxscore_leaders_parent).setVisibility(View.VISIBLE);
                }
                ImageView headlineAwayLogo = (ImageView) box.findViewById(R.id.headline_score_bar_logo_away);
                headlineAwayLogo.setVisibility(View.VISIBLE);
                ImageView headlineHomeLogo = (ImageView) box.findViewById(R.id.headline_score_bar_logo_home);
                headlineHomeLogo.setVisibility(View.VISIBLE);

                box.findViewById(R.id.headline_score_bar_score_away_view).setVisibility(View.GONE);
                box.findViewById(R.id.headline_score_bar_score_home_view).setVisibility(View.GONE);
                box.findViewById(R.id.headline_score_bar_to_away).setVisibility(View.VISIBLE);
                box.findViewById(R.id.headline_score_bar_to_home).setVisibility(View.VISIBLE);

                // isNCAAApp builds label the matchup from the app team's side and load logos from
                // team URLs. Other builds use tricodes with LogoFactory logos, joined by v for
                // isNRLApp builds and by @ otherwise.
                if(Config.isNCAAApp()){
                    if(d.isHome){
                        matchupText.setText("vs. " + d.awayTeam.name);
                    }else{
                        matchupText.setText("@ " + d.homeTeam.name);
                    }

                    DLog.v("BOX_TEST", d.awayTeam.name + " @ " + d.homeTeam.name);

                    setNetworkIcon(headlineHomeLogo, d.homeTeam.logoUrl);
                    setNetworkIcon(headlineAwayLogo, d.awayTeam.logoUrl);
                }else{
                    if(Config.isNRLApp()) {
                        matchupText.setText(d.awayTeam.triCode + " v " + d.homeTeam.triCode);
                    }else{
                        matchupText.setText(d.awayTeam.triCode + " @ " + d.homeTeam.triCode);
                    }
                    LogoFactory.logoForTriCode(d.homeTeam.triCode, LogoFactory.BackgroundType.DARK, mainHandler, new ImageCacheSetter(headlineHomeLogo), null);
                    LogoFactory.antiAliasLogo(headlineHomeLogo);
                    LogoFactory.logoForTriCode(d.awayTeam.triCode, LogoFactory.BackgroundType.DARK, mainHandler, new ImageCacheSetter(headlineAwayLogo), null);
                    LogoFactory.antiAliasLogo(headlineAwayLogo);
                }

                ((TextView) box.findViewById(R.id.headline_score_bar_line)).setText(d.date_formatted + ", " + d.time_formatted);
                ((LinearLayout) box.findViewById(R.id.headline_score_bar_to_dots_away)).setVisibility(View.GONE); 
                ((LinearLayout) box.findViewById(R.id.headline_score_bar_to_dots_home)).setVisibility(View.GONE);

                if (Config.isWNBAApp()) {
                    box.findViewById(R.id.headline_boxscore_stat_picker_parent).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.headline_boxscore_leaders_parent).setVisibility(View.VISIBLE);
                }

                break;

            case CURRENT:

            case FINAL:

                if(Config.isMLSApp()){
                    ImageView headlineAwayLogoFinal = (ImageView) box.findViewById(R.id.headline_score_bar_logo_away_final);
                    headlineAwayLogoFinal.setVisibility(View.VISIBLE);
                    box.findViewById(R.id.headline_score_bar_logo_away).setVisibility(View.GONE);
                    ImageView headlineHomeLogoFinal = (ImageView) box.findViewById(R.id.headline_score_bar_logo_home_final);
                    headlineHomeLogoFinal.setVisibility(View.VISIBLE);
                    box.findViewById(R.id.headline_score_bar_logo_home).setVisibility(View.GONE);

                    LogoFactory.logoForTriCode(d.homeTeam.triCode, LogoFactory.BackgroundType.DARK, mainHandler, new ImageCacheSetter(headlineHomeLogoFinal), null);
                    LogoFactory.antiAliasLogo(headlineHomeLogoFinal);
                    LogoFactory.logoForTriCode(d.awayTeam.triCode, LogoFactory.BackgroundType.DARK, mainHandler, new ImageCacheSetter(headlineAwayLogoFinal), null);
                    LogoFactory.antiAliasLogo(headlineAwayLogoFinal);
                }else{
                    ((ImageView) box.findViewById(R.id.headline_score_bar_logo_away)).setVisibility(View.GONE);
                    ((ImageView) box.findViewById(R.id.headline_score_bar_logo_home)).setVisibility(View.GONE);
                }
                box.findViewById(R.id.headline_score_bar_score_away_view).setVisibility(View.VISIBLE);
                box.findViewById(R.id.headline_score_bar_score_home_view).setVisibility(View.VISIBLE);
                // INVISIBLE keeps the timeout row's space in a final box, so the layout does not
                // shift.
                box.findViewById(R.id.headline_score_bar_to_away).setVisibility(d.box_state == BoxScoreData.BoxState.CURRENT ? View.VISIBLE : View.INVISIBLE);
                box.findViewById(R.id.headline_score_bar_to_home).setVisibility(d.box_state == BoxScoreData.BoxState.CURRENT ? View.VISIBLE : View.INVISIBLE);

                ((TextView) box.findViewById(R.id.headline_score_bar_score_away)).setText(d.awayTeam.score);
                ((TextView) box.findViewById(R.id.headline_score_bar_score_home)).setText(d.homeTeam.score);
                ((TextView) box.findViewById(R.id.headline_score_bar_line)).setText(d.game_state);

                if(!Config.isNRLApp()){
                    matchupText.setText(d.awayTeam.triCode + " @ " + d.homeTeam.triCode);
                }else{
                    matchupText.setText(d.awayTeam.triCode + " v " + d.homeTeam.triCode);
                }

                LinearLayout leftScoreView = (LinearLayout) box.findViewById(R.id.headline_score_bar_to_dots_away);
                LinearLayout rightScoreView = (LinearLayout) box.findViewById(R.id.headline_score_bar_to_dots_home);
                // Redraws both timeout rows from the team counts.
                getTimeouts(leftScoreView, d.awayTeam.timeouts);
                getTimeouts(rightScoreView, d.homeTeam.timeouts);

                if (Config.isNCAAApp()) {
                    String teams = d.awayTeam.full_name + " @ " + d.homeTeam.full_name;
                    ((TextView) box.findViewById(R.id.headline_score_bar_matchup)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    ((TextView) box.findViewById(R.id.headline_score_bar_matchup)).setText(teams);
                }

                if(Config.isNRLApp()){
                    String teams = d.awayTeam.triCode + " v " + d.homeTeam.triCode;
                    TextView matchup = (TextView)box.findViewById(R.id.headline_score_bar_matchup);
                    matchup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    matchup.setText(teams);
                }

                if (Config.isMLSApp()) {

                    box.findViewById(R.id.headline_boxscore_stat_picker_parent).setVisibility(View.GONE);
                    box.findViewById(R.id.headline_boxscore_leaders_parent).setVisibility(View.GONE);
                    View goals = box.findViewById(R.id.headline_boxscore_mls_goals);
                    goals.setVisibility(View.VISIBLE);

                    // Splits the first scoring period's plays by side and shows up to three per
                    // side as description and time; unused slots are hidden. Two away goals fill
                    // slots 1 and 2 and hide slot 3, and goals past the third are not shown.
                    if (d.scoringPeriods != null) {
                        ArrayList<BoxScoreScoringPlay> awayGoals = new ArrayList();
                        ArrayList<BoxScoreScoringPlay> homeGoals = new ArrayList();
                        for (BoxScoreScoringPlay play : d.scoringPeriods.get(0)) {
                            if (play.isHome) {
                                homeGoals.add(play);
                            } else {
                                awayGoals.add(play);
                            }
                        }

                        if (awayGoals.size() > 0) {
                            BoxScoreScoringPlay goal1 = awayGoals.get(0);
                            TextView goalText = (TextView) box.findViewById(R.id.boxscore_away_goal_1);
                            goalText.setText(goal1.description + "(" + goal1.time + ")");
                            goalText.setVisibility(View.VISIBLE);
                            if (awayGoals.size() > 1) {
                                BoxScoreScoringPlay goal2 = awayGoals.get(1);
                                TextView goalText2 = (TextView) box.findViewById(R.id.boxscore_away_goal_2);
                                goalText2.setText(goal2.description + "(" + goal2.time + ")");
                                goalText2.setVisibility(View.VISIBLE);

                                if (awayGoals.size() > 2) {
                                    BoxScoreScoringPlay goal3 = awayGoals.get(2);
                                    TextView goalText3 = (TextView) box.findViewById(R.id.boxscore_away_goal_3);
                                    goalText3.setText(goal3.description + "(" + goal3.time + ")");
                                    goalText3.setVisibility(View.VISIBLE);
                                } else {
                                    box.findViewById(R.id.boxscore_away_goal_3).setVisibility(View.GONE);
                                }


                            } else {
                                box.findViewById(R.id.boxscore_away_goal_2).setVisibility(View.GONE);
                                box.findViewById(R.id.boxscore_away_goal_3).setVisibility(View.GONE);
                            }
                        } else {
                            box.findViewById(R.id.boxscore_away_goal_1).setVisibility(View.GONE);
                            box.findViewById(R.id.boxscore_away_goal_2).setVisibility(View.GONE);
                            box.findViewById(R.id.boxscore_away_goal_3).setVisibility(View.GONE);
                        }
                        if (homeGoals.size() > 0) {
                            BoxScoreScoringPlay goal1 = homeGoals.get(0);
                            TextView goalText = (TextView) box.findViewById(R.id.boxscore_home_goal_1);
                            goalText.setText(goal1.description + "(" + goal1.time + ")");
                            goalText.setVisibility(View.VISIBLE);
                            if (homeGoals.size() > 1) {
                                BoxScoreScoringPlay goal2 = homeGoals.get(1);
                                TextView goalText2 = (TextView) box.findViewById(R.id.boxscore_home_goal_2);
                                goalText2.setText(goal2.description + "(" + goal2.time + ")");
                                goalText2.setVisibility(View.VISIBLE);
                                if (homeGoals.size() > 2) {
                                    BoxScoreScoringPlay goal3 = homeGoals.get(2);
                                    TextView goalText3 = (TextView) box.findViewById(R.id.boxscore_home_goal_3);
                                    goalText3.setText(goal3.description + "(" + goal3.time + ")");
                                    goalText3.setVisibility(View.VISIBLE);
                                } else {
                                    box.findViewById(R.id.boxscore_home_goal_3).setVisibility(View.GONE);
                                }

                            } else {
                                box.findViewById(R.id.boxscore_home_goal_2).setVisibility(View.GONE);
                                box.findViewById(R.id.boxscore_home_goal_3).setVisibility(View.GONE);
                            }
                        } else {
                            box.findViewById(R.id.boxscore_home_goal_1).setVisibility(View.GONE);
                            box.findViewById(R.id.boxscore_home_goal_2).setVisibility(View.GONE);
                            box.findViewById(R.id.boxscore_home_goal_3).setVisibility(View.GONE);
                        }
                    }
                    // MLS boxes show goals instead of the stat picker
                    return;
                } else {

                    box.findViewById(R.id.headline_boxscore_stat_picker_parent).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.headline_boxscore_leaders_parent).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.headline_boxscore_mls_goals).setVisibility(View.GONE);



                }

                break;

            default:
                break;
        }

        // Here the left box is recognized by its game id.
        if (TAP_TEXT_ENABLED) {
            updateTapText(box, d.gameId.equals(leftGameId), homeData);
        }

        // The three pickers show the first three leader stats. cachedButtons is the slot's button
        // list, which onClick uses to find the box. On the first fill it is empty, so the left
        // picker starts selected. It is rebuilt from the leaders: with two leaders the right
        // picker is left out, and its taps do nothing. The selected button's leaders are drawn.
        TextView stat1 = (TextView) box.findViewById(R.id.headline_stat_picker_left);
        stat1.setOnClickListener(this);
        TextView stat2 = (TextView) box.findViewById(R.id.headline_stat_picker_center);
        stat2.setOnClickListener(this);
        TextView stat3 = (TextView) box.findViewById(R.id.headline_stat_picker_right);
        stat3.setOnClickListener(this);

        if (cachedButtons.isEmpty()) {
            stat1.setSelected(true);
        }

        cachedButtons.clear();
        if(d.leaders.size() > 0) {
            LeaderGraphStatValue stat = d.leaders.get(0);
            stat1.setText(stat.title);
            stat1.setTag(stat);
            cachedButtons.add(stat1);

            if (stat1.isSelected()) {
                setHeadlineStatLeader(stat1, cachedButtons, d.leaders.get(0), box);
            }
        }

        if(d.leaders.size() > 1) {
            LeaderGraphStatValue stat = d.leaders.get(1);
            stat2.setText(stat.title);
            stat2.setTag(stat);
            cachedButtons.add(stat2);
            if (stat2.isSelected()) {
                setHeadlineStatLeader(stat2, cachedButtons, d.leaders.get(1), box);
            }
        }

        if(d.leaders.size() > 2) {
            LeaderGraphStatValue stat = d.leaders.get(2);
            stat3.setText(stat.title);
            stat3.setTag(stat);
            cachedButtons.add(stat3);
            if (stat3.isSelected()) {
                setHeadlineStatLeader(stat3, cachedButtons, d.leaders.get(2), box);
            }
        }
    }

    /**
     * Alternate box for the NBA_CLE app id, with tricodes tinted in team colors. PREVIEW shows
     * time, date, arena, records and -- scores. CURRENT shows clock, period, scores, timeouts,
     * fouls and a detail line. FINAL shows FINAL, date, arena, scores and records. The stat picker
     * is then filled as in updateBox.
     */
    private void updateCleBox(View box, BoxScoreData d, ArrayList<TextView> cachedButtons){
        TextView tvAwayTeam = (TextView)box.findViewById(R.id.away_tricode);
        tvAwayTeam.setText(d.awayTeam.triCode);

        TextView tvHomeTeam = (TextView)box.findViewById(R.id.home_tricode);
        tvHomeTeam.setText(d.homeTeam.triCode);

        tvAwayTeam.setTextColor(LogoFactory.primaryColorIntForTriCode(d.awayTeam.triCode));
        tvHomeTeam.setTextColor(LogoFactory.primaryColorIntForTriCode(d.homeTeam.triCode));

        switch (d.box_state) {
            case PREVIEW:
                TextView time = (TextView) box.findViewById(R.id.time);
                time.setText(d.time_formatted);

                TextView date = (TextView) box.findViewById(R.id.date);
                date.setText(d.date_formatted);

                TextView tvLocation = (TextView) box.findViewById(R.id.location);
                tvLocation.setText(d.arena);
                box.findViewById(R.id.location).setVisibility(View.VISIBLE);

                TextView away = (TextView) box.findViewById(R.id.away_score);
                away.setText("--");
                TextView home = (TextView) box.findViewById(R.id.home_score);
                home.setText("--");

                TextView awayRecord = (TextView) box.findViewById(R.id.away_record);
                awayRecord.setText(d.awayTeam.record);
                TextView homeRecord = (TextView) box.findViewById(R.id.home_record);
                homeRecord.setText(d.homeTeam.record);
                box.findViewById(R.id.away_record).setVisibility(View.VISIBLE);
                box.findViewById(R.id.home_record).setVisibility(View.VISIBLE);

                box.findViewById(R.id.away_reset).setVisibility(View.GONE);
                box.findViewById(R.id.home_reset).setVisibility(View.GONE);
                box.findViewById(R.id.game_detail).setVisibility(View.GONE);

                box.findViewById(R.id.headline_boxscore_stat_picker_parent).setVisibility(View.VISIBLE);
                box.findViewById(R.id.headline_boxscore_leaders_parent).setVisibility(View.VISIBLE);
                box.findViewById(R.id.headline_boxscore_mls_goals).setVisibility(View.GONE);

                break;


            case CURRENT:

                time = (TextView) box.findViewById(R.id.time);
                time.setText(d.clock);

                date = (TextView) box.findViewById(R.id.date);
                date.setText(d.quarter);

                tvLocation = (TextView) box.findViewById(R.id.location);
                tvLocation.setText(d.detail);

                box.findViewById(R.id.location).setVisibility(View.GONE);

                away = (TextView) box.findViewById(R.id.away_score);
                away.setText(d.awayTeam.score);
                home = (TextView) box.findViewById(R.id.home_score);
                home.setText(d.homeTeam.score);

                box.findViewById(R.id.away_record).setVisibility(View.GONE);
                box.findViewById(R.id.home_record).setVisibility(View.GONE);


                TextView awayTo = (TextView) box.findViewById(R.id.away_to);
                awayTo.setText(String.valueOf(d.awayTeam.timeouts));

                TextView awayFouls = (TextView) box.findViewById(R.id.away_fouls);
                awayFouls.setText(d.awayTeam.fouls);

                TextView homeTo = (TextView) box.findViewById(R.id.home_to);
                homeTo.setText(String.valueOf(d.homeTeam.timeouts));

                TextView homeFouls = (TextView) box.findViewById(R.id.home_fouls);
                homeFouls.setText(d.homeTeam.fouls);

                box.findViewById(R.id.away_reset).setVisibility(View.VISIBLE);
                box.findViewById(R.id.home_reset).setVisibility(View.VISIBLE);

                TextView detailLabel = (TextView) box.findViewById(R.id.detail_label);

                detailLabel.setText(d.detail_label);

                TextView detailValue = (TextView) box.findViewById(R.id.detail_value);
                detailValue.setText(d.detail_value);

                box.findViewById(R.id.game_detail).setVisibility(View.VISIBLE);

                break;


            case FINAL:

                time = (TextView) box.findViewById(R.id.time);
                time.setText("FINAL");

                date = (TextView) box.findViewById(R.id.date);
                date.setText(d.date_formatted);

                tvLocation = (TextView) box.findViewById(R.id.location);
                tvLocation.setText(d.arena);

                away = (TextView) box.findViewById(R.id.away_score);
                away.setText(d.awayTeam.score);
                home = (TextView) box.findViewById(R.id.home_score);
                home.setText(d.homeTeam.score);


                awayRecord = (TextView) box.findViewById(R.id.away_record);
                awayRecord.setText(d.awayTeam.record);
                homeRecord = (TextView) box.findViewById(R.id.home_record);
                homeRecord.setText(d.homeTeam.record);
                box.findViewById(R.id.away_record).setVisibility(View.VISIBLE);
                box.findViewById(R.id.home_record).setVisibility(View.VISIBLE);

                box.findViewById(R.id.away_reset).setVisibility(View.GONE);
                box.findViewById(R.id.home_reset).setVisibility(View.GONE);
                box.findViewById(R.id.game_detail).setVisibility(View.GONE);
                box.findViewById(R.id.location).setVisibility(View.VISIBLE);

                box.findViewById(R.id.headline_boxscore_stat_picker_parent).setVisibility(View.VISIBLE);
                box.findViewById(R.id.headline_boxscore_leaders_parent).setVisibility(View.VISIBLE);
                box.findViewById(R.id.headline_boxscore_mls_goals).setVisibility(View.GONE);

                if (Config.isNCAAApp()) {
                    ((TextView) box.findViewById(R.id.headline_score_bar_matchup)).setText(d.awayTeam.name + " @ " + d.homeTeam.name);
                } else {
                    ((TextView) box.findViewById(R.id.headline_score_bar_matchup)).setText(d.awayTeam.triCode + " @ " + d.homeTeam.triCode);
                }

                break;

            default:
                break;
        }

        if (TAP_TEXT_ENABLED) {
            // Here the left box is recognized by its view id rather than its game id.
            updateTapText(box, leftBox != null && box.getId() == leftBox.getId(), homeData);
        }

        TextView stat1 = (TextView) box.findViewById(R.id.headline_stat_picker_left);
        stat1.setOnClickListener(this);
        TextView stat2 = (TextView) box.findViewById(R.id.headline_stat_picker_center);
        stat2.setOnClickListener(this);
        TextView stat3 = (TextView) box.findViewById(R.id.headline_stat_picker_right);
        stat3.setOnClickListener(this);

        if (cachedButtons.isEmpty()) {
            stat1.setSelected(true);
        }

        cachedButtons.clear();
        if(d.leaders.size() > 0) {
            LeaderGraphStatValue stat = d.leaders.get(0);
            stat1.setText(stat.title);
            stat1.setTag(stat);
            cachedButtons.add(stat1);

            if (stat1.isSelected()) {
                setHeadlineStatLeader(stat1, cachedButtons, d.leaders.get(0), box);
            }
        }

        if(d.leaders.size() > 1) {
            LeaderGraphStatValue stat = d.leaders.get(1);
            stat2.setText(stat.title);
            stat2.setTag(stat);
            cachedButtons.add(stat2);
            if (stat2.isSelected()) {
                setHeadlineStatLeader(stat2, cachedButtons, d.leaders.get(1), box);
            }
        }

        if(d.leaders.size() > 2) {
            LeaderGraphStatValue stat = d.leaders.get(2);
            stat3.setText(stat.title);
            stat3.setTag(stat);
            cachedButtons.add(stat3);
            if (stat3.isSelected()) {
                setHeadlineStatLeader(stat3, cachedButtons, d.leaders.get(2), box);
            }
        }
    }

    /**
     * Lets the tap hint play once per resume.
     */
    private boolean hasShownTapText = false;
    /**
     * Sends the hint check to the live box in CURRENT, or to both side boxes in PREVIEW and RECAP;
     * other states do nothing.
     */
    private void updateTapText() {
        if (homeData != null) {


            switch (homeData.state) {
                case CURRENT:
                    updateTapText(currentBox, false, homeData);
                    break;
                case PREVIEW:
                case RECAP:
                    updateTapText(leftBox, true, homeData);
                    updateTapText(rightBox, false, homeData);
                    break;
            }
        }
    }

    /**
     * Skipped during the splash or without data. In CURRENT the first call animates. In PREVIEW
     * and RECAP only the box whose page is fully in view counts: the right box when scrolled full
     * right, the left box when scrolled full left.
     */
    private void updateTapText(View box, boolean isLeft, HomeData homeData) {
        if (homeData == null || box == null || splashing) {
            return;
        }

        DLog.v("TapText", "Calling updateTapText: id: " + box.getId() + " scrolled left: ["+scrolledFullLeft+"] scrolled right: ["+scrolledFullRight+"] isLeft: ["+isLeft+"] has shown: ["+hasShownTapText);

        switch (homeData.state) {
            case CURRENT:
                if (!hasShownTapText) {
                    hasShownTapText = true;
                    animateTapText(box);
                }
                break;
            case PREVIEW:
            case RECAP:
                if (!hasShownTapText && (scrolledFullRight && !isLeft || scrolledFullLeft && isLeft)) {
                    hasShownTapText = true;
                    animateTapText(box);
                }
                break;
        }
    }

    private boolean isAnimatingTapText = false;

    /**
     * Swaps the box's date for the tap hint and back, ignoring calls while one runs. With the date
     * visible, the date fades out at 1000–1333 ms, the hint fades in at 1500–1833, fades out at
     * 2833–3166, and the date returns at 3333–3666. With the date hidden, the fade-out is not
     * played and the hint starts at 1000 ms. The guard clears once the date is back.
     */
    private void animateTapText(View box) {
        if (isAnimatingTapText) {
            return;
        }

        DLog.v("TapText", "Animating tap text: " + box.getId());

        final View tap_text = box.findViewById(R.id.tap_for_stats);
        final View date = box.findViewById(R.id.date);

        boolean showTap = date.getVisibility() == View.VISIBLE;
        isAnimatingTapText = true;

        ValueAnimator date_out = ObjectAnimator.ofFloat(date, "alpha", 1, 0);
        date_out.setStartDelay(1000);
        date_out.setDuration(333);

        ValueAnimator tap_in = ObjectAnimator.ofFloat(tap_text, "alpha", 0, 1);
        tap_in.setDuration(333);
        tap_in.setStartDelay(showTap ? 167 : 1000);

        ValueAnimator tap_out = ObjectAnimator.ofFloat(tap_text, "alpha", 1, 0);
        tap_out.setStartDelay(1000);
        tap_out.setDuration(333);

        ValueAnimator date_in = ObjectAnimator.ofFloat(date, "alpha", 0, 1);
        date_in.setStartDelay(167);
        date_in.setDuration(333);

        date_out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                date.setVisibility(View.INVISIBLE);
            }
        });

        tap_in.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tap_text.setVisibility(View.VISIBLE);
                date.setVisibility(View.INVISIBLE);
            }
        });

        tap_out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tap_text.setVisibility(View.INVISIBLE);
            }
        });

        date_in.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                date.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimatingTapText = false;
            }
        });

        AnimatorSet anim = new AnimatorSet();

        if (showTap) {
            anim.play(tap_in).after(date_out);
        }

        anim.play(tap_out).after(tap_in);
        anim.play(date_in).after(tap_out);

        anim.start();
    }

    /**
     * Writes the away and home leader name and stat line for stat s into the box. It marks v as
     * the one selected button in white and the others in shadow_white. A null stat changes
     * nothing.
     */
    private void setHeadlineStatLeader(View v, ArrayList<TextView> buttons, LeaderGraphStatValue s, View box) {
        if(s == null){
            return;
        }

        format.formatTextView(box, R.id.headline_away_leader_name, s.awayLeader.name);
        format.formatTextView(box, R.id.headline_away_leader_stat, s.awayLeader.statLineText);
        format.formatTextView(box, R.id.headline_home_leader_name, s.homeLeader.name);
        format.formatTextView(box, R.id.headline_home_leader_stat, s.homeLeader.statLineText);

        for (TextView tv : buttons) {
            if (tv.equals(v)) {
                tv.setSelected(true);
                tv.setTextColor(0xffffffff);
            } else {
                tv.setSelected(false);
                tv.setTextColor(getResources().getColor(R.color.shadow_white));
            }
        }
    }

    /**
     * Refills a row of timeout markers: six, or three for isNFLApp builds, with the first timeouts
     * of them full. Two timeouts out of six give 2 full and 4 empty markers; a count above the
     * total fills all of them.
     */
    private void getTimeouts(LinearLayout empty, int timeouts) {
        empty.removeAllViews();
        Resources r = getResources();
        int timeoutCount = 6;
        if(Config.isNFLApp()){
            timeoutCount = 3;
        }
        for (int i = 0; i < timeoutCount; i++) {
            ImageView im = new ImageView(this);
            if (i < timeouts) {
                im.setImageDrawable(r.getDrawable(R.drawable.timeout_full));
            } else {
                im.setImageDrawable(r.getDrawable(R.drawable.timeout_empty));
            }
            empty.addView(im);
        }
    }

    // called for the headline game items
    private void setHeadlineScoreItem(View group, View score, HomeData homeData, BoxScoreData boxData) {
        // Only fills a score item when both the home data and the box score exist.
        if (homeData == null || boxData == null) {
            return;
        }

        populateScoreItem(group, score, boxData);
    }

    /**
     * Sets the matchup and description text and shows the group. CURRENT uses the game state,
     * PREVIEW uses date and time, FINAL uses the result, and other states get empty text. A null
     * box hides the group.
     */
    private void populateScoreItem(View group, View score, BoxScoreData boxData) {
        if(boxData == null){
            if(group != null){
                group.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if(Config.isNCAAApp()) {
            format.formatTextView(score, R.id.score_view_teams, boxData.awayTeam.name + " @ " + boxData.homeTeam.name, false);
        }else if (Config.isNRLApp()){
            format.formatTextView(score, R.id.score_view_teams, boxData.awayTeam.triCode + " v " + boxData.homeTeam.triCode, false);
        }
        else{
            format.formatTextView(score, R.id.score_view_teams, boxData.awayTeam.triCode + " @ " + boxData.homeTeam.triCode, false);
        }
        String desc = "";
        switch (boxData.box_state) {
            case CURRENT:
                desc = boxData.game_state;
                break;
            case PREVIEW:
                desc = boxData.date_formatted + " " + boxData.time_formatted;
                break;
            case FINAL:
                desc = boxData.result;
                break;
            default:
                break;
        }
        format.formatTextView(score, R.id.score_view_description, desc, false);

        group.setVisibility(View.VISIBLE);
    }

    // ******************************
    // filter bar

    private void setupListFilterBar(ArrayList<FilterBarTab> tabs) {
        // Rebuilds the tab buttons from scratch; fewer than two tabs leave no bar. Each button
        // gets equal width and its tab as tag, which onClick and setButtonSelection read. It gets
        // a network icon when the tab has an icon URL, or a built-in one by list type, and a label
        // used both as text and for accessibility.
        DLog.v("Calling setupList");
        listFilterButtons.clear();
        listFilterButtonFrame.removeAllViews();
        if (tabs.size() < 2) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        for (FilterBarTab tab : tabs) {
            DLog.v("Adding button");
            View buttonFrame;
            // A custom bar may name its own layout resource; otherwise the feed's tab type picks
            // the text or the icon button.
            if (CUSTOM_TAB_BAR && filterBarData.layout.length() > 0) {
                buttonFrame = inflate.inflate(ResourceCache.retrieveLayoutResourceId(this, filterBarData.layout), null);
            } else {
                buttonFrame = inflate.inflate(homeData != null && homeData.tabType == FilterBarTabType.TEXT ? R.layout.home_filter_button_text : R.layout.home_filter_button, null);
            }
            buttonFrame.setLayoutParams(params);
            View button = buttonFrame.findViewById(R.id.home_filter_button);
            button.setTag(tab);
            button.setOnClickListener(this);
            ImageView icon = (ImageView) buttonFrame.findViewById(R.id.home_filter_button_icon);
            TextView text = (TextView) buttonFrame.findViewById(R.id.home_filter_button_text);
            if (icon != null) {
                if (tab.icon_url.length() > 0) {
                    setNetworkIcon(icon, tab.icon_url);
                } else {
                    icon.setImageResource(getFilterIcon(tab.list_type));
                }
            }
            if (text != null) {
                text.setText(filterButtonTextForType(tab));
            }
            button.setContentDescription(filterButtonTextForType(tab));
            listFilterButtons.add(button);
            listFilterButtonFrame.addView(buttonFrame);
        }
    }

    /**
     * Sets a cached bitmap at once, or fetches it and sets it when the cache calls back on
     * mainHandler.
     */
    private void setNetworkIcon(final ImageView iv, String url) {
        if (ThumbnailCache.containsImageForUrl(url)) {
            iv.setImageBitmap(ThumbnailCache.cachedImageForUrl(url));
        } else {
            ThumbnailCache.retreiveImage(mainHandler, url, new ImageCache.ImageCacheListener() {
                @Override
                public void onImageRetreived(String url, Bitmap image, Object extra) {
                    iv.setImageBitmap(image);
                }
            }, null);
        }
    }

    /**
     * SCHEDULE and SCORES share the calendar icon; unknown types fall back to the news icon.
     */
    private int getFilterIcon(HomeData.ListType type) {
        switch (type) {
            case TWITTER:
                return R.drawable.icon_twitter;
            case MEDIA:
                return R.drawable.icon_news;
            case SCHEDULE:
                return R.drawable.icon_cal;
            case HIGHLIGHTS:
                return R.drawable.icon_video;
            case SCORES:
                return R.drawable.icon_cal;
            default:
                return R.drawable.icon_news;
        }
    }

    /**
     * A non-empty tab title wins. Otherwise a fixed label per list type is used, with SCORES shown
     * as GAMES, TEAM as STATS and unknown types as an empty string.
     */
    private String filterButtonTextForType(FilterBarTab tab) {
        if (tab.title != null && tab.title.length() > 0) {
            return tab.title;
        }
        switch (tab.list_type) {
            case TWITTER:
                return "TWITTER";
            case MEDIA:
                return "NEWS";
            case SCHEDULE:
                return "SCHEDULE";
            case HIGHLIGHTS:
                return "HIGHLIGHTS";
            case SCORES:
                return "GAMES";
            case TEAM:
                return "STATS";
            default:
                return "";
        }
    }

    /**
     * Selects a tab: stores the id, updates the button states, picks the adapter and hands the
     * tab's rows to the home adapter. No home data means no change.
     */
    private void selectType(String type) {
        if (homeData == null) {
            return;
        }
        DLog.v("Tabs", "Selecting type for: " + type);
        currentTabId = type;
        setButtonSelection();
        // The Twitter Kit adapter is used only for the tab id TWITTER, once it has been built, and
        // the swap is posted to the UI thread; every other case uses the home adapter.
        if (USE_TWITTERKIT && type.equals("TWITTER") && twitterAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(twitterAdapter);
                }
            });
        } else {
            list.setAdapter(listAdapter);
        }
        populateList(listDataMap.get(currentTabId));
    }

    /**
     * Marks each button selected when its tab id equals currentTabId.
     */
    private void setButtonSelection() {
        for (View b : listFilterButtons) {
            String id = ((FilterBarTab) b.getTag()).id;
            b.setSelected(currentTabId.equals(id));
            b.invalidate();
        }
    }

    /**
     * Swaps the adapter's rows and redraws the visible rows.
     */
    private void populateList(ArrayList<HomeRow> rows) {
        listAdapter.setItems(rows);
        list.invalidateViews();
    }

    // ******************************
    // inline ads

    private void populateMediaInlineAds(AdsData.InlineAds ads) {
        // Ad positions are starting_index plus the index of every frequency-th non-header row.
        // With rows H,a,b,c,d,e, start 1 and frequency 2, the positions are 1, 2 and 4, and ads
        // land after a, b and d. A frequency of 0 leaves only the starting ad, and ads cycle
        // through ads.ads.
        if (listDataMap.containsKey(HomeData.ListType.getId(HomeData.ListType.MEDIA))) {
            // A copy of the stored rows takes the inserts, so the list the adapter shows is not
            // changed off the UI thread; the put below publishes the copy.
            tempMediaRows = new ArrayList<HomeRow>(listDataMap.get(HomeData.ListType.getId(HomeData.ListType.MEDIA)));
            LinkedList<Integer> adPositions = new LinkedList<Integer>();
            adPositions.add(ads.starting_index);
            int adCount = 0;
            int rowCount = 0;
            for (HomeRow row : tempMediaRows) {
                if (row.type != HomeRow.Type.HEADER) {
                    rowCount++;
                    DLog.v("Counting type " + row.type + " at position " + tempMediaRows.indexOf(row));
                    if (ads.frequency != 0 && rowCount % ads.frequency == 0) {
                        adPositions.add(tempMediaRows.indexOf(row));
                    }
                } else {
                    DLog.v("Skipping type " + row.type + " at position " + tempMediaRows.indexOf(row));
                }
            }
            for (Integer position : adPositions) {
                // Each earlier insert shifts the later rows down by one, so adCount is added; a
                // target past the end stops the loop.
                int insertAt = position + adCount + 1;
                if (insertAt >= tempMediaRows.size()) {
                    break;
                }
                // Ads never go directly before a header; the target moves past any header rows.
                while (tempMediaRows.get(insertAt).type == HomeRow.Type.HEADER) {
                    insertAt++;
                }
                // No ad is added where one already sits, so a second splice of the same rows does
                // not double them. adCount still advances.
                if (tempMediaRows.get(insertAt).type != HomeRow.Type.INLINE_AD) {
                    tempMediaRows.add(insertAt, new HomeRow(ads.ads[adCount % ads.ads.length]));
                }
                adCount++;
            }
            // Publishing and re-selecting on the UI thread shows the spliced rows at once if the
            // media tab is current.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listDataMap.put(HomeData.ListType.getId(HomeData.ListType.MEDIA), tempMediaRows);
                    selectType(currentTabId);
                }
            });
        }
    }

    /**
     * Builds the Twitter Kit list adapter from the default config item. SEARCH items become a
     * search timeline on their query. COLLECTION items become a collection timeline whose query is
     * parsed as a long id, so a non-numeric query throws NumberFormatException. Other types, or no
     * items, leave twitterAdapter as it was.
     */
    private void populateTwitterKitAdapter() {
        // A failed tweet action without a session starts the Twitter login
        com.twitter.sdk.android.core.Callback<Tweet> actionCallback = new com.twitter.sdk.android.core.Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
            }

            @Override
            public void failure(TwitterException exception) {
                if (exception instanceof TwitterAuthException) {
                    authClient.authorize(HomeActivity.this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> result) {
                        }

                        @Override
                        public void failure(TwitterException exception) {
                        }
                    });
                }
            }
        };
        if (twitterKitData != null && twitterKitData.twitterKitItems.size() > 0) {
            TwitterKitData.Item item = twitterKitData.getDefault();
            Timeline<Tweet> timeline = null;
            switch (item.type) {
                case SEARCH:
                    timeline = new SearchTimeline.Builder().query(item.getQuery()).build();
                    break;
                case COLLECTION:
                    timeline = new CollectionTimeline.Builder().id(Long.valueOf(item.getQuery())).build();
                    break;
                default:
                    break;
            }
            if (timeline != null) {
                // Light tweet style with action buttons; action results go to actionCallback.
                twitterAdapter = new TweetTimelineListAdapter.Builder(this)
                        .setTimeline(timeline)
                        .setViewStyle(com.twitter.sdk.android.R.style.tw__TweetLightWithActionsStyle)
                        .setOnActionCallback(actionCallback)
                        .build();
            }
        }
    }

    /**
     * Same splice as populateMediaInlineAds for the Twitter rows, but inserting into the list held
     * in listDataMap rather than into a copy.
     */
    private void populateTwitterInlineAds(AdsData.InlineAds ads) {
        if (listDataMap.containsKey(HomeData.ListType.getId(HomeData.ListType.TWITTER))) {
            tempTwitterRows = listDataMap.get(HomeData.ListType.getId(HomeData.ListType.TWITTER));
            LinkedList<Integer> adPositions = new LinkedList<Integer>();
            adPositions.add(ads.starting_index);
            int adCount = 0;
            int rowCount = 0;
            for (HomeRow row : tempTwitterRows) {
                if (row.type != HomeRow.Type.HEADER) {
                    rowCount++;
                    DLog.v("Counting type " + row.type + " at position " + tempTwitterRows.indexOf(row));
                    if (ads.frequency != 0 && rowCount % ads.frequency == 0) {
                        adPositions.add(tempTwitterRows.indexOf(row));
                    }
                } else {
                    DLog.v("Skipping type " + row.type + " at position " + tempTwitterRows.indexOf(row));
                }
            }
            for (Integer position : adPositions) {
                int insertAt = position + adCount + 1;
                if (insertAt >= tempTwitterRows.size()) {
                    break;
                }
                while (tempTwitterRows.get(insertAt).type == HomeRow.Type.HEADER) {
                    insertAt++;
                }
                if (tempTwitterRows.get(insertAt).type != HomeRow.Type.INLINE_AD) {
                    tempTwitterRows.add(insertAt, new HomeRow(ads.ads[adCount % ads.ads.length]));
                }
                adCount++;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listDataMap.put(HomeData.ListType.getId(HomeData.ListType.TWITTER), tempTwitterRows);
                    selectType(currentTabId);
                }
            });
        }
    }

    /**
     * Same splice as populateMediaInlineAds for the schedule rows, inserting into the list held in
     * listDataMap rather than into a copy.
     */
    private void populateScheduleInlineAds(AdsData.InlineAds ads) {
        if (listDataMap.containsKey(HomeData.ListType.getId(HomeData.ListType.SCHEDULE))) {
            tempScheduleRows = listDataMap.get(HomeData.ListType.getId(HomeData.ListType.SCHEDULE));
            LinkedList<Integer> adPositions = new LinkedList<Integer>();
            adPositions.add(ads.starting_index);
            int adCount = 0;
            int rowCount = 0;
            for (HomeRow row : tempScheduleRows) {
                if (row.type != HomeRow.Type.HEADER) {
                    rowCount++;
                    DLog.v("Counting type " + row.type + " at position " + tempScheduleRows.indexOf(row));
                    if (ads.frequency != 0 && rowCount % ads.frequency == 0) {
                        adPositions.add(tempScheduleRows.indexOf(row));
                    }
                } else {
                    DLog.v("Skipping type " + row.type + " at position " + tempScheduleRows.indexOf(row));
                }
            }
            for (Integer position : adPositions) {
                int insertAt = position + adCount + 1;
                if (insertAt >= tempScheduleRows.size()) {
                    break;
                }
                while (tempScheduleRows.get(insertAt).type == HomeRow.Type.HEADER) {
                    insertAt++;
                }
                if (tempScheduleRows.get(insertAt).type != HomeRow.Type.INLINE_AD) {
                    tempScheduleRows.add(insertAt, new HomeRow(ads.ads[adCount % ads.ads.length]));
                }
                adCount++;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listDataMap.put(HomeData.ListType.getId(HomeData.ListType.SCHEDULE), tempScheduleRows);
                    selectType(currentTabId);
                }
            });
        }
    }

    /**
     * Same splice as populateMediaInlineAds for the scores rows, done on a copy that is published
     * on the UI thread.
     */
    private void populateScoresInlineAds(AdsData.InlineAds ads) {
        if (listDataMap.containsKey(HomeData.ListType.getId(HomeData.ListType.SCORES))) {
            tempScoresRows = new ArrayList<HomeRow>(listDataMap.get(HomeData.ListType.getId(HomeData.ListType.SCORES)));
            LinkedList<Integer> adPositions = new LinkedList<Integer>();
            adPositions.add(ads.starting_index);
            int adCount = 0;
            int rowCount = 0;
            for (HomeRow row : tempScoresRows) {
                if (row.type != HomeRow.Type.HEADER) {
                    rowCount++;
                    DLog.v("Counting type " + row.type + " at position " + tempScoresRows.indexOf(row));
                    if (ads.frequency != 0 && rowCount % ads.frequency == 0) {
                        adPositions.add(tempScoresRows.indexOf(row));
                    }
                } else {
                    DLog.v("Skipping type " + row.type + " at position " + tempScoresRows.indexOf(row));
                }
            }
            for (Integer position : adPositions) {
                int insertAt = position + adCount + 1;
                if (insertAt >= tempScoresRows.size()) {
                    break;
                }
                while (tempScoresRows.get(insertAt).type == HomeRow.Type.HEADER) {
                    insertAt++;
                }
                if (tempScoresRows.get(insertAt).type != HomeRow.Type.INLINE_AD) {
                    tempScoresRows.add(insertAt, new HomeRow(ads.ads[adCount % ads.ads.length]));
                }
                adCount++;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listDataMap.put(HomeData.ListType.getId(HomeData.ListType.SCORES), tempScoresRows);
                    selectType(currentTabId);
                }
            });
        }
    }

    /**
     * Runs the same splice over listDataMap, acting only on the media entry and editing its rows
     * in place. It then assigns the map it built to listDataMap on the UI thread.
     */
    private void populateInlineAds(AdsData.InlineAds ads) {
        final HashMap<String, ArrayList<HomeRow>> tempRows = new HashMap<String, ArrayList<HomeRow>>();
        for (String type : listDataMap.keySet()) {
            if (!type.equals(HomeData.ListType.getId(HomeData.ListType.MEDIA))) {
                continue;
            }
            DLog.v("Adding ads to type " + type);
            ArrayList<HomeRow> curRows = listDataMap.get(type);
            DLog.v("curRows size = " + curRows.size());
            LinkedList<Integer> adPositions = new LinkedList<Integer>();
            adPositions.add(ads.starting_index);
            int adCount = 0;
            int rowCount = 0;
            for (HomeRow row : curRows) {
                if (row.type != HomeRow.Type.HEADER) {
                    rowCount++;
                    DLog.v("Counting type " + row.type + " at position " + curRows.indexOf(row));
                    if (rowCount % ads.frequency == 0) {
                        adPositions.add(curRows.indexOf(row));
                    }
                } else {
                    DLog.v("Skipping type " + row.type + " at position " + curRows.indexOf(row));
                }
            }
            for (Integer position : adPositions) {
                int insertAt = position + adCount + 1;
                if (insertAt >= curRows.size()) {
                    break;
                }
                while (curRows.get(insertAt).type == HomeRow.Type.HEADER) {
                    insertAt++;
                }
                if (curRows.get(insertAt).type != HomeRow.Type.INLINE_AD) {
                    curRows.add(insertAt, new HomeRow(ads.ads[adCount % ads.ads.length]));
                }
                adCount++;
            }
            tempRows.put(type, curRows);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listDataMap = tempRows;
                selectType(currentTabId);
            }
        });
    }

    // ******************************
    // scroll

    private float scrollAlpha;
    /**
     * Page flags set by the headline scroll listener: past halfway into the last page, exactly at
     * the last page, and at offset 0. scrollAlpha is the offset measured in page widths.
     */
    boolean scrolledRight = false;
    boolean scrolledFullRight = false;
    boolean scrolledFullLeft = false;

    /**
     * Kept in a field so setScrollViewState can call it directly.
     */
    HeadlineScrollView.ScrollUpdateListener scrollUpdateListener;

    /**
     * While the draft runs, the title is fully shown. Otherwise its alpha follows scrollAlpha: 0
     * on the first page, 1 on the second. setAlpha needs API 11, so Gingerbread hides the title
     * until scrollAlpha reaches 1.
     */
    @SuppressLint("NewApi")
    private void setDraftTitlebarVisibility() {
        if (homeTitle != null) {
            boolean running = homeData.draftData.draftRunning;
            if (running) {
                homeTitle.setVisibility(View.VISIBLE);
            } else if (BaseConfig.IS_GINGERBREAD) {
                homeTitle.setVisibility(scrollAlpha < 1 ? View.INVISIBLE : View.VISIBLE);
            } else {
                homeTitle.setAlpha(scrollAlpha);
            }
            homeTitle.setTextColor(getResources().getColor(R.color.headline_icon_tint));
        }
    }

    // *****************************
    // The Draft Board



    private void populateDraftView(HomeDraftData ddata) {
        // Rebuilds the draft rows. Picks with a clock use the clock layout, point clock at their
        // text and restart the timer; other picks show the round and the overall pick number.
        // Logos come from the cache, or load asynchronously with the image view passed as the
        // extra.
        draftFrame.removeAllViews();
        for (Pick d : ddata) {
            View picksView = inflate.inflate(d.showClock ? R.layout.home_draft_list_item_clock : R.layout.home_draft_list_item_no_clock, null);
            format.formatTextView(picksView, R.id.home_draft_list_item_team, d.title);
            TextView line2 = format.formatTextView(picksView, R.id.home_draft_list_item_line2, d.description);
            if (d.showClock) {
                clock = format.formatTextView(picksView, R.id.home_draft_list_item_clock, "");
                updateDraftTimer();
            } else {
                format.formatTextView(picksView, R.id.home_draft_list_item_round, d.round);
                format.formatTextView(picksView, R.id.home_draft_list_item_pick, d.overall);
            }
            format.setViewVisibility(line2, d.description.length() > 0 ? View.VISIBLE : View.GONE);
            if(d.tricode.length() > 0) {
                // Draft logos use the light background variant.
                String url = LogoFactory.logoUrl(d.tricode, LogoFactory.BackgroundType.LIGHT);
                ImageView logoIcon = (ImageView) picksView.findViewById(R.id.home_draft_list_item_logo);
                if (ThumbnailCache.containsImageForUrl(url)) {
                    format.formatImageView(picksView, R.id.home_draft_list_item_logo, ThumbnailCache.cachedImageForUrl(url), true);
                } else {
                    ThumbnailCache.retreiveImage(mainHandler, url, new ImageCache.ImageCacheListener() {
                        @Override
                        public void onImageRetreived(String url, Bitmap image, Object extra) {
                            ImageView iv = (ImageView) extra;
                            iv.setImageBitmap(image);
                            iv.setVisibility(View.VISIBLE);
                        }
                    }, logoIcon);
                }
            }
            draftFrame.addView(picksView);
        }
    }

    /**
     * Restarts the pick clock: remaining = seconds*1000 - max(now - timestamp, 0), floored at 0.
     * With 300 seconds set 40 s ago, it shows 4:20. The timer ticks each second only while
     * clockRunning; otherwise the clock shows the fixed value.
     */
    private void updateDraftTimer() {
        if (homeData != null && homeData.draftData != null) {

            HomeDraftData draftTime = homeData.draftData;
            long remainingMillis = 0;
            if (draftTimer != null) {
                draftTimer.cancel();
            }
            try {
                long now = new Date().getTime();
                long then = draftTime.timestamp.getTime();
                remainingMillis = draftTime.seconds * 1000 - Math.max((now - then), 0);
                remainingMillis = Math.max(remainingMillis, 0);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            DLog.v("Calling updateDraftTimer(): " + remainingMillis);
            setClock(remainingMillis);

            // onTick receives the time left about once a second, and onFinish sets 0:00.
            draftTimer = new CountDownTimer(remainingMillis, 1000) {
                @Override
                public void onTick(long ms) {
                    setClock(ms);
                }

                @Override
                public void onFinish() {
                    setClock(0);
                }
            };

            if (draftTime.clockRunning) {
                draftTimer.start();
            }
        }
    }

    /**
     * Formats minutes and seconds and drops hours: 260000 ms gives 4:20, and 3700000 ms, which is
     * 61:40, gives 1:40. Posting the text to the UI thread lets timer and loader callbacks call
     * this method.
     */
    private void setClock(long millis) {

        int secs = (int) (millis / 1000) % 60;
        int mins = (int) ((millis / (1000 * 60)) % 60);
        final String text = String.format(Locale.US,"%d:%02d", mins, secs);
        if (clock != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clock.setText(text);
                    DLog.v("Draft clock: " + text);

                }
            });
        }
    }

    // *****************************
    // data loaders

    private void loadHighlightsWithNode(Node root) {
        // Parses highlights into highlightData, which populateHighlights turns into rows.
        highlightData = new HighlightData(root);

    }

    private HighlightData highlightData;

    /**
     * Starts one load per tab by list type; each loadCallback parses and each populateCallback
     * builds rows. Canned builds use the canned list id for most types. Schedule uses the team
     * game list path for isNCAAApp, USAB and isNRLApp builds, and the home game list otherwise.
     * Twitter loads JSON for the app from the social hub URL resource, so its Node callback is
     * empty. Submenus fetch on their own thread, and unknown types load nothing.
     */
    private void loadListData(ArrayList<FilterBarTab> filterButtons) {
        DLog.v("Tabs", "Loading home list.  Is list null? " + (filterButtons == null));
        for (FilterBarTab b : filterButtons) {
            DLog.v("Tabs", "Loading data for tab type: " + b.list_type + " id: " + b.id);
            switch (b.list_type) {
                case MEDIA:
                    super.loadWithPath((BaseConfig.CANNED ? getCannedListLoadingId() : R.string.LOADING_PATH_MEDIA_SHORT), new LoadingActivity.LoadFunctionWrapper() {
                        @Override
                        public void loadCallback(Node root) {
                            loadMediaWithNode(root);
                        }

                        @Override
                        public void populateCallback() {
                            populateMedia();
                        }
                    }, false, false, false, true);
                    break;
                case TEAM:
                    super.loadWithPath((BaseConfig.CANNED ? getCannedListLoadingId() : R.string.LOADING_PATH_TEAM_STATS), new LoadingActivity.LoadFunctionWrapper() {
                        @Override
                        public void loadCallback(Node root) {
                            loadTeamWithNode(root);
                        }

                        @Override
                        public void populateCallback() {
                            populateTeam();
                        }
                    }, false, false, false, true);
                    break;
                case SCHEDULE:
                    if (Config.isNCAAApp() || Config.APP_ID.contains("USAB") || Config.isNRLApp()) {
                        super.loadWithPath((BaseConfig.CANNED ? getCannedListLoadingId() : R.string.LOADING_PATH_TEAM_GAME_LIST), new LoadingActivity.LoadFunctionWrapper() {

                            @Override
                            public void loadCallback(Node root) {
                                loadGamesWithNode(root);
                            }
                            @Override
                            public void populateCallback() {
                                populateGames();
                            }
                        }, false, false, false, true);
                    } else {
                        super.loadWithPath((BaseConfig.CANNED ? getCannedListLoadingId() : R.string.LOADING_PATH_GAME_HOME_LIST), new LoadingActivity.LoadFunctionWrapper() {
                            @Override
                            public void loadCallback(Node root) {
                                loadGamesWithNode(root);
                            }
                            @Override
                            public void populateCallback() {
                                populateGames();
                            }
                        }, false, false, false, true);
                    }
                    break;
                case TWITTER:
                    super.load(getString(R.string.social_hub_url) + Config.APP_ID + "/0", new LoadingActivity.JSONLoadFunctionWrapper() {

                        @Override
                        public void loadCallback(Node root) {

                        }

                        @Override
                        public void populateCallback() {
                            if (USE_TWITTERKIT) {
                                populateTwitterKitAdapter();
                            } else {
                                populateTwitter();
                            }
                        }

                        @Override
                        public void loadJSONCallback(String jsonString) {
                            loadTwitterWithJSON(jsonString);
                        }
                    }, false, false, false, true);
                    break;
                case HIGHLIGHTS:
                    super.loadWithPath((BaseConfig.CANNED ? getCannedListLoadingId() : R.string.LOADING_PATH_HIGHLIGHTS), new LoadingActivity.LoadFunctionWrapper() {
                        @Override
                        public void loadCallback(Node root) {
                            loadHighlightsWithNode(root);
                        }

                        @Override
                        public void populateCallback() {
                            populateHighlights();
                        }
                    }, false, false, false, true);
                    break;
                case SCORES:
                    super.loadWithPath(R.string.LOADING_PATH_SCORES, new LoadingActivity.LoadFunctionWrapper() {
                        @Override
                        public void loadCallback(Node root) {
                            loadScoresWithNode(root);
                        }

                        @Override
                        public void populateCallback() {
                            populateScores();
                        }
                    }, false, false, false, true);
                    break;
                case SUBMENU:
                    loadSubMenuConfig(b);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches a submenu tab's own URL on a new thread; a failed response only logs, and the tab
     * gets no rows.
     */
    private void loadSubMenuConfig(final FilterBarTab b) {
        Thread t = new Thread() {
            @Override
            public void run() {
                DLog.v("Tabs", "Loading submenu for id : " + b.id + " at url: " + b.url);

                // This request blocks, which is why it runs on the worker thread.
                Connection con = ConnectionFactory.getConnection(b.url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
                if (con.successfulResponse()) {
                    DLog.v("Tabs", "Submenu Data is valid");
                    Node root = NodeFactory.nodeFromBytes(con.data);
                    loadSubMenuWithNode(root, b);
                } else {
                    DLog.v("Tabs", "Data NOT valid: response code: " + con.code);
                }
            }
        };
        t.start();
    }


    /**
     * Builds submenu rows off the UI thread. UseHeaders is true only for the text true, in any
     * case, and then adds one heading row per Section. Without Section elements, Items/Item is
     * read as a flat list. KEEPSAKE entries marked high_memory are kept only on memory-rich
     * devices.
     */
    private void loadSubMenuWithNode(Node root, final FilterBarTab b) {
        boolean useHeadings = Boolean.valueOf(root.getTextForChild("UseHeaders"));

        final ArrayList<HomeRow> submenuRows = new ArrayList<HomeRow>();

        if (root.hasChildWithName("Section")) {

            ArrayList<Node> sectionNodes = root.getChildrenWithName("Section");
            for (Node section : sectionNodes) {
                if (useHeadings) {
                    HomeRow headerRow = new HomeRow(section.getAttributeWithName("Heading"));
                    submenuRows.add(headerRow);
                }
                ArrayList<Node> itemNodes = section.getChildrenWithName("Item");
                for (Node n : itemNodes) {
                    SubMenuEntry e = new SubMenuEntry(n);
                    if (e.type == SubMenuEntry.SubMenuEntryType.KEEPSAKE) {
                        if (e.high_memory) {
                            if (BaseConfig.memoryRichDevice()) {
                                HomeRow row = new HomeRow(e);
                                submenuRows.add(row);
                            }
                        } else {
                            HomeRow row = new HomeRow(e);
                            submenuRows.add(row);
                        }
                        continue;
                    }else {
                        HomeRow row = new HomeRow(e);
                        submenuRows.add(row);
                    }
                }
            }
        }else{
            Node itemsNode = root.getChildWithName("Items");
            ArrayList<Node> itemNodes = itemsNode.getChildrenWithName("Item");
            for (Node n : itemNodes) {
                SubMenuEntry e = new SubMenuEntry(n);
                if (e.type == SubMenuEntry.SubMenuEntryType.KEEPSAKE) {
                    if (e.high_memory) {
                        if (BaseConfig.memoryRichDevice()) {
                            HomeRow row = new HomeRow(e);
                            submenuRows.add(row);
                        }
                    } else {
                        HomeRow row = new HomeRow(e);
                        submenuRows.add(row);
                    }
                    continue;
                }else {
                    HomeRow row = new HomeRow(e);
                    submenuRows.add(row);
                }
            }
        }

        // The rows were built on the worker thread; storing and showing them happens on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.populateSubMenu(submenuRows, b);
            }
        });
    }

    /**
     * Stores the rows under the tab's own id, so two submenu tabs keep separate lists, and shows
     * them if that tab is selected.
     */
    private void populateSubMenu(ArrayList<HomeRow> submenuRows, FilterBarTab b) {
        listDataMap.put(b.id, submenuRows);
        if (currentTabId.equals(b.id)) {
            selectType(b.id);
        } else {
            DLog.v("Tabs", "Could not select type for current type: " + currentTabId);
        }

    }


    private void loadMediaWithNode(Node root) {
        mediaData = new MediaData(root);
    }

    /**
     * Builds media rows: a group header while under the cap, then items until MAX_MEDIA_ITEM_COUNT
     * is reached. With a cap of 25 and groups of 20 and 10, the second group gets its header and 5
     * items, and any third group gets nothing. An item is large when its own thumbnail type says
     * so, otherwise by the feed-wide flag.
     */
    private void populateMedia() {
        mediaRows = new ArrayList<HomeRow>();
        int itemCount = 0;
        for (MediaGroup g : mediaData) {
            if (itemCount < MAX_MEDIA_ITEM_COUNT) {
                mediaRows.add(new HomeRow(g));
            }
            for (MediaItem i : g) {
                if (itemCount < MAX_MEDIA_ITEM_COUNT) {
                    itemCount++;
                    boolean isLarge = i.thumbnailType != null? i.thumbnailType == MediaItem.ThumbnailType.LARGE : mediaData.hasLargeImages;
                    mediaRows.add(new HomeRow(i, isLarge, mediaData.topCropImages));
                } else if (itemCount >= MAX_MEDIA_ITEM_COUNT) {
                    break;
                }
            }
        }
        listDataMap.put(HomeData.ListType.getId(HomeData.ListType.MEDIA), mediaRows);
        mediaReadyForAds = true;
        // Ads that arrived before the rows are spliced in now.
        if(!populatedMediaAds && inlineAds != null) {
            populateMediaInlineAds(inlineAds);
        }
        // The rows are shown only if this is the selected tab; otherwise selectType shows them
        // when that tab is chosen.
        if (currentTabId.equals(HomeData.ListType.getId(HomeData.ListType.MEDIA))) {
            selectType(HomeData.ListType.getId(HomeData.ListType.MEDIA));
        } else {
            DLog.v("Tabs", "Could not select type for current type: " + currentTabId);
        }
    }

    private void loadScoresWithNode(Node root) {
        scoresData = new ScoresData(root);
    }

    /**
     * One header row per day name followed by its games. The method then marks scores ready,
     * splices any held ads and shows the tab if it is selected.
     */
    private void populateScores() {
        DLog.v("CALLED POPULATE SCORES");
        scoresRows = new ArrayList<HomeRow>();
        for (ScoresDay d : scoresData) {
            scoresRows.add(new HomeRow(d.name));
            for (ScoresGame g : d) {
                scoresRows.add(new HomeRow(g));
            }
        }

        listDataMap.put(HomeData.ListType.getId(HomeData.ListType.SCORES), scoresRows);
        scoresReadyForAds = true;
        if(!populatedScoresAds && inlineAds != null) {
            populateScoresInlineAds(inlineAds);
        }
        if (currentTabId.equals(HomeData.ListType.getId(HomeData.ListType.SCORES))) {
            selectType(HomeData.ListType.getId(HomeData.ListType.SCORES));
        }
    }

    private void loadGamesWithNode(Node root) {
        schedData = new ScheduleData(root);
    }

    private void loadTeamWithNode(Node root) {
        teamData = new TeamData(root);
    }

    /**
     * The team tab is a single row that holds the whole team data.
     */
    private void populateTeam() {
        teamRows = new ArrayList<HomeRow>(1);
        teamRows.add(new HomeRow(teamData));
        listDataMap.put(HomeData.ListType.getId(HomeData.ListType.TEAM), teamRows);

        if (currentTabId.equals(HomeData.ListType.getId(HomeData.ListType.TEAM))) {
            selectType(HomeData.ListType.getId(HomeData.ListType.TEAM));
        }
    }

    /**
     * One header per section followed by its games, each paired with the schedule's team.
     */
    private void populateGames() {
        DLog.v("CALLED POPULATE GAMES");
        gameRows = new ArrayList<HomeRow>();
        for (GameSection d : schedData) {
            gameRows.add(new HomeRow(d.heading));
            for (ScheduleGame g : d) {
                gameRows.add(new HomeRow(g, schedData.team));
            }
        }
        listDataMap.put(HomeData.ListType.getId(HomeData.ListType.SCHEDULE), gameRows);
        scheduleReadyForAds = true;
        if(!populatedScheduleAds && inlineAds != null) {
            populateScheduleInlineAds(inlineAds);
        }
        if (currentTabId.equals(HomeData.ListType.getId(HomeData.ListType.SCHEDULE))) {
            selectType(HomeData.ListType.getId(HomeData.ListType.SCHEDULE));
        }
    }

    /**
     * Malformed JSON leaves socialData null, so populateTwitter then builds nothing.
     */
    private void loadTwitterWithJSON(String jsonString) {
        try {
            socialData = new SocialHubData(jsonString, "0", Config.APP_ID);
        } catch (JSONException e) {
            DLog.v("CAUGHT JSON EXCEPTION: message: " + e.getMessage() + " cause: " + e.getCause());
            socialData = null;
            e.printStackTrace();
        }
    }


    /**
     * A LATEST TWEETS header, then up to MAX_TWITTER_ITEM_COUNT items from the default stream. A
     * missing stream aborts before any rows are stored.
     */
    private void populateTwitter(){

        if(socialData == null){
            return;
        }

        twitterRows = new ArrayList<HomeRow>();
        twitterRows.add(new HomeRow("LATEST TWEETS"));

        SocialHubData.SocialStream st = socialData.getStream(socialData.defaultStreamId);
        if(st == null){
            DLog.v("Tried to populate Twitter with null SocialStream.  Aborting.");
            return;
        }

        int itemCount = 0;

        for(SocialHubItem i : st){
            if(itemCount < MAX_TWITTER_ITEM_COUNT){
                twitterRows.add(new HomeRow(i, TWITTER_THUMBS));
                itemCount++;
            }else if(itemCount >= MAX_TWITTER_ITEM_COUNT){
                break;
            }
        }
        listDataMap.put(HomeData.ListType.getId(HomeData.ListType.TWITTER), twitterRows);
        twitterReadyForAds = true;
        if(!populatedTwitterAds && inlineAds != null) {
            populateTwitterInlineAds(inlineAds);
        }
        if (currentTabId.equals(HomeData.ListType.getId(HomeData.ListType.TWITTER))) {
            selectType(HomeData.ListType.getId(HomeData.ListType.TWITTER));

        }
    }


    /**
     * Routes clicks in order. The overlay is ignored, then come the alert buttons and the filter
     * tabs, which are ignored while the list scrolls and otherwise reset impression tracking. Next
     * come the draft board, ticket buttons and stat pickers, and last the three headline boxes,
     * which open their slot's game. The base handler then runs unless the overlay returned early.
     */
    @Override
    public void onClick(View v) {
        DLog.v("onClick");

        if (v.equals(fullOverlayView)) {
            return;
        } else if (v.equals(alert_close)) {
            alertView.setVisibility(View.GONE);
            alertDismissed = true;
            // Repopulating after dismissal brings the headline content back, because checkAlerts
            // now stops early.
            populate();
        } else if (v.equals(alert_go)) {
            Intent i = new Intent(this, WebActivity.class);
            i.putExtra("Web activity extra title", current_alert.title);
            i.putExtra("Web activity extra url", current_alert.url);
            i.putExtra("Web activity extra analytics major res", getResources().getString(R.string.analytics_res_major_alert_link));
            i.putExtra("Web activity extra analytics minor res", current_alert.id);
            startActivity(i);
        } else if (listFilterButtons.contains(v) && !listIsScrolling) {
            lastMin = -1;
            lastMax = -1;
            lastFirst = -1;
            selectType(((FilterBarTab) v.getTag()).id);
        } else if (!(v.equals(leftBox) ||  v.equals(rightBox) || v.equals(currentBox))) {

            if (v.equals(draftFrame)) {
                Intent intent = new Intent(this, DraftResultsActivity.class);
                startActivity(intent);
            } else if (v.equals(upgradeButton)) {
                Intent i = new Intent(this, WebActivity.class);
                i.putExtra("Web activity extra title", "SEAT UPGRADE");
                i.putExtra("Web activity extra url", TICKET_UPGRADE_URL);
                i.putExtra("Web activity extra analytics major res", "UPGRADE");
                startActivity(i);
            } else if (v.equals(ticketsButton)) {
                // Native ticket flow when it is configured with a URL; otherwise the right-slot
                // game's ticket link from the schedule, if there is one.
                if (TICKET_WEB_CONFIG_URL == null) {
                    DLog.v("TICKET_WEB_CONFIG_URL WAS NULL");
                }
                if (TICKET_PURCHASE_LAUNCH_NATIVE && TICKET_WEB_CONFIG_URL != null) {
                    Intent i = new Intent(this, TicketsActivity.class);
                    i.putExtra("Extra tickets config url", TICKET_WEB_CONFIG_URL);
                    startActivity(i);
                } else if (hasTickets(rightGameId, schedData)) {
                    // In the offseason the right slot id is null, and hasTickets returns false for
                    // it.
                    ScheduleGame g = schedData.gameForId(rightGameId);
                    if (g != null && g.has_tickets_link) {
                        Intent i = new Intent(this, WebActivity.class);
                        i.putExtra("Web activity extra title", g.tickets_label.toUpperCase(Locale.US));
                        i.putExtra("Web activity extra url", g.tickets_url);
                        i.putExtra("Web activity extra analytics major res", "TKT");
                        i.putExtra("Web activity extra analytics minor res", g.id);
                        startActivity(i);
                    }
                }
            } else if (leftStatButtons.contains(v)) {
                setHeadlineStatLeader(v, leftStatButtons, (LeaderGraphStatValue) v.getTag(), leftBox);
            } else if (currentStatButtons.contains(v)) {
                setHeadlineStatLeader(v, currentStatButtons, (LeaderGraphStatValue) v.getTag(), currentBox);
            } else if (rightStatButtons.contains(v)) {
                setHeadlineStatLeader(v, rightStatButtons, (LeaderGraphStatValue) v.getTag(), rightBox);
            }
        } else {
            String id = null;
            if (v.equals(leftBox) && leftGameId != null) {
                id = leftGameId;
            } else if (v.equals(rightBox) && rightGameId != null) {
                id = rightGameId;
            } else if (v.equals(currentBox) && currentGameId != null) {
                id = currentGameId;
            }
            DLog.v("onClick gameId = "+id);
            if (id != null) {
                Intent intent;
                // isNCAAApp builds open their own box score, isNRLApp builds open the box score
                // screen, and all others open the game stats tabs.
                if (Config.isNCAAApp()) {
                    intent = new Intent(this, NCAABoxScoreActivity.class);
                    intent.putExtra("Gametracker activity extra game id", id);
                } else if (Config.isNRLApp()){
                    intent = new Intent(this, BoxScoreActivity.class);
                    intent.putExtra("Gametracker activity extra game id", id);
                } else {
                    intent = new Intent(this, GameStatsTabActivity.class);
                    intent.putExtra("Game stats tab activity extra game id", id);
                }
                startActivity(intent);
            }
        }
        super.onClick(v);
    }

    /**
     * False for a null or empty id, for no schedule, or for a game the schedule does not know;
     * otherwise the game's ticket link flag.
     */
    private boolean hasTickets(String id, ScheduleData schedule) {
        if (id == null || id.length() == 0 || schedule == null) {
            return false;
        } else {
            ScheduleGame g = schedule.gameForId(id);
            if (g == null) {
                return false;
            }
            return g.has_tickets_link;
        }

    }
    /**
     * Back does nothing while tos_showing is true.
     */
    @Override
    public void onBackPressed() {
        if (tos_showing) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * Acts on a list tap by row type. A media live event that is not yet live is refused unless it
     * is a YCURL item, and exclusive content plays only on the configured carrier. Highlights,
     * cameras, schedule and score rows open their screens. Tweets open with the social hashtag
     * suffix, or an empty one, and submenu items resolve their URL.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        HomeRow row = listAdapter.itemAtIndex(position);
        DLog.v("Tabs", "on item click");

        switch (row.type) {
            case NEWS:
            case NEWS_LG:
            case AUDIO:
            case AUDIO_LG:
            case PHOTOS:
            case PHOTOS_LG:
            case VIDEO:
            case VIDEO_LG:

                if (row.mediaItem.live_event && !row.mediaItem.live_now
                        && row.mediaItem.subtype != MediaItem.Subtype.YCURL) {
                    Popup.popup(this, "Not Live", "This item is not yet live.  Check back soon!");
                    break;
                }

                if (Config.EXCLUSIVE_CARRIER_ENABLED) {
                    if (row.mediaItem.exclusive) {
                        if (CarrierData.getCarrier() == Config.EXCLUSIVE_CARRIER) {
                            MediaActivity.playMediaItem(this, row.mediaItem, getResourceId(row.mediaItem.type));
                            // paused stops onScroll ad reporting until the next onResume.
                            paused = true;
                        } else {
                            // Other carriers get a popup naming the exclusive carrier, and nothing
                            // plays.
                            Popup.popup(this, CarrierData.WirelessCarrier.fullCarrierName(Config.EXCLUSIVE_CARRIER) + " Exclusive Content", MediaActivity.getCarrierMessage(this));
                            break;
                        }

                    } else {
                        MediaActivity.playMediaItem(this, row.mediaItem, getResourceId(row.mediaItem.type));
                        paused = true;
                    }
                } else {
                    MediaActivity.playMediaItem(this, row.mediaItem, getResourceId(row.mediaItem.type));
                    paused = true;
                }
                break;
            case HIGHLIGHT:
                HighlightActivity.openHighlight(this, row.highlight);
                break;
            case CAMERAS:
                Intent intent;
                if (BaseConfig.VENUE_CHECK_VERSION > 0) {

                    intent = new Intent(this, FencedCameraSelectionActivity.class);
                } else {

                    intent = new Intent(this, FencedCameraSelectionActivity.class);
                }
                if(Config.isNCAAApp()) {
                    // isNCAAApp builds pass the loading group, when one is set, to the camera
                    // screen.
                    if (getLoadingGroup() != null) {
                        intent.putExtra("Extra string group id parameter value", getLoadingGroup());
                    }
                }
                startActivity(intent);
                break;
            case SCHEDULE:
                if(Config.isNCAAApp()){
                    intent = new Intent(this, NCAABoxScoreActivity.class);
                    intent.putExtra("Gametracker activity extra game id", row.game.id);
                } else if (Config.isNRLApp()) {
                    intent = new Intent(this, BoxScoreActivity.class);
                    intent.putExtra("Gametracker activity extra game id", row.game.id);
                } else {
                    intent = new Intent(this, GameStatsTabActivity.class);
                    intent.putExtra("Game stats tab activity extra game id", row.game.id);
                    intent.putExtra("Game stats tab activity extra selected type", 0);

                }
                    super.startActivity(intent);
                break;
            case SCORES_GAME:
                intent = new Intent(this, GameStatsTabActivity.class);
                intent.putExtra("Game stats tab activity extra game id", row.scoresGame.id);
                intent.putExtra("Game stats tab activity extra selected type", 0);
                super.startActivity(intent);
                break;
            case TWEET:
            case TWEET_THUMB:
                TwitterActivity.openTweet(this, new com.belravel.nba.mobile.twitter.data.Tweet(row.tweet),  (socialData == null ? "" : socialData.hashtag_append_string));
                break;
            case SUBMENU_ITEM:
                SubMenuEntry entry = row.menuEntry;

                YCUrl url = new YCUrl(entry.url);
                YCUrlResolver.get().resolveUrl(url, this);
                break;
        }

    }

    /**
     * Analytics resource for video items only; every other type gets null.
     */
    private String getResourceId(MediaItem.Type type) {
        switch (type) {
            case VIDEO:
                return getResources().getString(R.string.analytics_res_major_video_vod);
            default:
                return null;
        }
    }

    /**
     * Delivers loaded images. An ImageView extra is filled directly. For row data, the row view is
     * found by tag (item id, submenu title or game id), and a missing view or image is ignored.
     * For schedule games outside isNCAAApp, the opponent logo goes left at home games and right at
     * away games, with the other logo opposite.
     */
    @Override
    public void onImageRetreived(String url, Bitmap image, Object extra) {
        if (extra instanceof ImageView) {
            ImageView imageView = (ImageView) extra;
            if (imageView != null) {
                imageView.setImageBitmap(image);
                imageView.setVisibility(View.VISIBLE);
            }
        } else if (extra instanceof MediaItem) {
            MediaItem item = (MediaItem) extra;
            // A row that is no longer on screen is not found by its tag, and its image is skipped.
            View itemView = list.findViewWithTag(item.id);
            if (itemView != null && image != null) {
                format.formatImageView(itemView, R.id.media_item_image, image, true);
            }
        } else if (extra instanceof SocialHubItem) {
            SocialHubItem item = (SocialHubItem) extra;
            View itemView = list.findViewWithTag(item.id);
            if (itemView != null && image != null) {
                format.formatImageView(itemView, R.id.social_item_thumb, image);
            }
        } else if (extra instanceof SubMenuEntry) {
            SubMenuEntry entry = (SubMenuEntry) extra;
            View itemView = list.findViewWithTag(entry.title);
            if (itemView != null && image != null) {
                format.formatImageView(itemView, R.id.submenu_item_image, image);
            }

        }else if(extra instanceof ScoresGame) {
            ScoresGame game = (ScoresGame) extra;
            View itemView = list.findViewWithTag(game.id);
            if(itemView != null && image != null) {
                int logoId =R.id.schedule_item_logo_right;
                // For score games the away logo goes on the left. isBigEastApp builds recognize it
                // by the team's own logo URL, others by the LogoFactory URL for its tricode.
                if (Config.isBigEastApp()) {
                    boolean isLeft = url.equals(game.away_team.logo_url);
                    if (isLeft) {
                        logoId = R.id.schedule_item_logo_left;
                    }
                } else {
                    boolean isLeft = url.equals(LogoFactory.logoUrl(game.away_team.tricode, LogoFactory.BackgroundType.LIGHT));
                    if (isLeft) {
                        logoId = R.id.schedule_item_logo_left;
                    }
                }
                format.formatImageView(itemView, logoId, image);
                format.setViewVisibility(itemView, logoId, View.VISIBLE);
            }

        } else if (extra instanceof ScheduleGame) {
            ScheduleGame game = (ScheduleGame) extra;
            View itemView = list.findViewWithTag(game.id);
            // isNCAAApp schedule rows show only the opponent logo.
            if (itemView != null && image != null && Config.isNCAAApp()){
                if (url.equals(game.opponent.logo_url)) {
                    format.formatImageView(itemView, R.id.ncaa_schedule_item_logo, image);
                    format.setViewVisibility(itemView, R.id.ncaa_schedule_item_logo, View.VISIBLE);
                }
            } else if (itemView != null && image != null) {
                int logoId = R.id.schedule_item_logo_right;
                boolean isLeft = url.equals(LogoFactory.logoUrl(game.opponent.tricode, LogoFactory.BackgroundType.LIGHT)) ? game.home : !game.home;
                if (isLeft) {
                    logoId = R.id.schedule_item_logo_left;
                }
                format.formatImageView(itemView, logoId, image);
                format.setViewVisibility(itemView, logoId, View.VISIBLE);
            }
        }
    }

    @Override
    public Object getAnalyticsExtraDataObject() {
        return getAnalyticsMajorString();
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_home;
    }

    /**
     * Raw resource served as the home feed in canned mode.
     */
    @Override
    protected int getCannedLoadingId() {
        return R.raw.home_current;
    }

    /**
     * Canned mode serves this one raw resource for every list tab that uses it.
     */
    private int getCannedListLoadingId() {
        return R.raw.twitter;
    }

    private boolean isLaunchFromBeacon() {
        return false;
    }

    /**
     * Requires terms acceptance once. Agree stores the flag. View Agreement shows the full text
     * and then runs this check again, so a choice is still required. Disagree closes the activity.
     */
    private void checkAcceptanceStatus() {
        final SharedPreferences pref = super.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        boolean accepted = pref.getBoolean(PREF_ACCEPT_VZW_TERMS, false);
        if (accepted) {
            return;
        } else {
            String terms = this.loadVerizonTermsText();
            terms += getResources().getString(R.string.VZW_NBA_COPYRIGHT);
            final String fterms = terms;
            final HomeActivity context = this;
            Popup.forcedPopup(this, getResources().getString(R.string.VZW_SHORT_TERMS_TITLE), getResources().getString(R.string.VZW_TERMS_AGREE), new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean(PREF_ACCEPT_VZW_TERMS, true);
                    edit.commit();
                    tos_showing = false;
                }
            }, "Agree", new Runnable() {
                @Override
                public void run() {
                    Popup.actionPopup(context, getResources().getString(R.string.VZW_LONG_TERMS_TITLE), fterms, new Runnable() {
                        @Override
                        public void run() {
                            checkAcceptanceStatus();
                        }
                    }, "Done");
                }
            }, "View Agreement", new Runnable() {
                @Override
                public void run() {
                    tos_showing = false;
                    HomeActivity.this.finish();
                }
            }, "Disagree");
        }
    }

    /**
     * Reads the raw terms resource in 4096-byte chunks and decodes it with the platform default
     * charset; an IOException yields a short error message instead.
     */
    private String loadVerizonTermsText() {
        StringBuilder s = new StringBuilder();
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            InputStream is = getResources().openRawResource(R.raw.verizon_terms);
            byte[] bytes = new byte[4096];
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            s = new StringBuilder(new String(os.toByteArray()));
        } catch (IOException e) {
            DLog.e("Error loading license agreement", e);
            return "Error loading license agreement.";
        }
        return s.toString();
    }

    /**
     * Checks and records in one step. With a1,a2 stored and id a3, it returns false and stores
     * a1,a2,a3; a second call for a3 returns true.
     */
    private boolean alertHasBeenShown(String id) {
        loadAlertIds();
        boolean previously_shown = previous_alerts.contains(id);
        if (!previously_shown) {
            addAlertId(id);
        }
        return previously_shown;
    }

    private void loadAlertIds() {
        SharedPreferences pref = super.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        alerts = pref.getString(PREF_ALERTS, "");
        previous_alerts = Tokenizer.tokenizeString(alerts);
    }

    /**
     * Appends to the string that loadAlertIds read, adding a comma only when that string is not
     * empty.
     */
    private void addAlertId(String id) {
        SharedPreferences pref = super.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        if (alerts.length() > 0) {
            alerts += ",";
        }
        alerts += id;
        edit.putString(PREF_ALERTS, alerts);
        edit.commit();
    }

    /**
     * Intent and extra keys for the web screen, matching the keys that onClick uses.
     */
    protected Intent getIntentForWebActivity() {
        return new Intent(this, WebActivity.class);
    }

    protected String getIntentExtraTitleKeyForWebActivity() {
        return "Web activity extra title";
    }

    protected String getIntentExtraUrlKeyForWebActivity() {
        return "Web activity extra url";
    }

    protected String getIntentExtraResourceMajorKeyForWebActivity() {
        return "Web activity extra analytics major res";
    }

    protected String getIntentExtraResourceMinorKeyForWebActivity() {
        return "Web activity extra analytics minor res";
    }

    @Override
    public boolean shouldAutoupdate() {
        return true;
    }

    @Override
    protected boolean usesRefreshButton() {
        return true;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_HOME;

    }

    /**
     * Offers push notifications once, when not yet acknowledged and when onboarding is off. Both
     * buttons store the acknowledgment in the preference file and in the static flag. Enable also
     * opens the settings screen, flagged as coming from this popup.
     */
    private void initNotifications() {
        final SharedPreferences.Editor edit = this.getSharedPreferences("C2DM Preferences File Name", MODE_PRIVATE).edit();
        if (!BetterC2DMManager.HAS_ACKED && !ONBOARDING_ENABLED) {
            final Context c = this;
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    edit.putBoolean("Pref Has Acked", true);
                    BetterC2DMManager.HAS_ACKED = true;
                    edit.commit();
                    Intent intent = new Intent(c, ApplicationSettingsActivity.class);
                    intent.putExtra("Notifications enabled from popup", true);
                    c.startActivity(intent);
                }
            };
            Runnable runCancel = new Runnable() {
                @Override
                public void run() {
                    edit.putBoolean("Pref Has Acked", true);
                    BetterC2DMManager.HAS_ACKED = true;
                    edit.commit();
                }
            };
            Popup.actionPopup(this, "Push Notifications", getResources().getString(R.string.push_app_name) + " would like to send you push notifications.  Would you like to enable now?", run, "Enable", runCancel, "Cancel");
        }
    }

    /**
     * Blocking fetch of the headline photo config. A failed or unparsable response yields data
     * built from an empty node, never null.
     */
    private HeadlinePhotoData loadConfigSync(String url) {
        DLog.v("HEADLINE", "In loadConfigSync");
        Connection con = ConnectionFactory.getConnectionNoParameters(url);
        if (con.successfulResponse()) {
            Node root = NodeFactory.nodeFromBytes(con.data);
            if (root == null) {
                root = new Node();
            }

            return new HeadlinePhotoData(root);
        }
        return new HeadlinePhotoData(new Node());

    }

    /**
     * Opens the blocking login page with no transition animation until the login flag is stored.
     */
    private void checkLoginStatus() {

        final SharedPreferences pref = super.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        boolean loggedIn = pref.getBoolean(PREF_HAS_LOGGED_IN, false);
        if (loggedIn) {
            return;
        } else {
            Intent i = new Intent(this, BlockingWebActivity.class);
            i.putExtra("Blocking Web activity extra url", HOME_LOGIN_URL);
            i.putExtra("Blocking Web activity extra callback url", HOME_LOGIN_CALLBACK);
            i.putExtra("Blocking Web activity extra analytics major res", "LOGIN");
            i.putExtra("Blocking Web activity extra analytics minor res", "");
            startActivity(i);
            HomeActivity.this.overridePendingTransition(0, 0);
        }
    }

    /**
     * Stores the login flag as true in the shared file that checkLoginStatus reads.
     */
    public static void setLoggedIn(BlockingWebActivity context, boolean loggedIn) {
        final SharedPreferences pref = context.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(PREF_HAS_LOGGED_IN, true);
        edit.commit();
        DLog.v("Committed the logged in boolean in Prefs");
    }


    /**
     * Builds and dispatches a loader for the version feed. A required update shows a forced popup
     * whose buttons both close the activity; Update first opens the store page. An optional update
     * offers the store or Not Now, which does nothing.
     */
    private void appVersionCheck() {
        DLog.v("Calling appVersionCheck() in HomeActivity");

        versionLoader = new DataLoader(0, this) {
            @Override
            protected boolean cannedEnabled() {
                return getCannedLoadingId() != 0;
            }

            @Override
            protected String getLoadingId() {
                return null;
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
            protected boolean loadRequired() {
                return true;
            }
        };

        versionWrapper = new DataLoader.LoadFunctionWrapper() {
            @Override
            public void loadCallback(Node root) {
                versionData = new VersionData(root);
            }

            @Override
            public void populateCallback() {

                if (versionData.updateAvailable) {
                    if (versionData.updateRequired) {
                        Popup.forcedPopup(HomeActivity.this, "Update Required", versionData.message, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Store details URI for this package, started from the application
                                // context with NEW_TASK.
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                                HomeActivity.this.finish();
                            }
                        }, "Update App", new Runnable() {
                            @Override
                            public void run() {
                                HomeActivity.this.finish();
                            }
                        }, "Not Now", null, null);
                    } else {
                        Popup.actionPopup(HomeActivity.this, "Update Available", versionData.message, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                                HomeActivity.this.finish();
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
            public void loadJSONCallback(String jsonString) {
            }

        };

        versionLoader.dispatchLoad(versionWrapper, false);
    }

    /**
     * With no highlights, an optional drives row and then a no-highlights row with the unavailable
     * text and image come first. After them come each section header and its highlights.
     */
    private void populateHighlights() {
        highlightRows = new ArrayList<HomeRow>();

        HighlightActivity.showRewindListItem(Config.APP_ID);

        if (highlightData.size() == 0) {

            if (HighlightActivity.alwaysShowDrivesItem(Config.APP_ID)) {
                highlightRows.add(new HomeRow(HomeRow.Type.DRIVES));
            }

            highlightRows.add(new HomeRow(HomeRow.Type.NO_HIGLIGHTS, highlightData.unavailable_text, highlightData.unavailableImageUrl));

        }
        for (HighlightSection d : highlightData) {

            highlightRows.add(new HomeRow(d));
            for (Highlight g : d) {
                highlightRows.add(new HomeRow(g));
            }
        }

        listDataMap.put(HomeData.ListType.getId(HomeData.ListType.HIGHLIGHTS), highlightRows);
        if (currentTabId.equals(HomeData.ListType.getId(HomeData.ListType.HIGHLIGHTS))) {
            selectType(HomeData.ListType.getId(HomeData.ListType.HIGHLIGHTS));
        }
    }

    /**
     * Inside the venue the overlay view is hidden.
     */
    private void handleHighlightsInVenueStatus(){

        if (userIsInVenue()) {
            overlayView.setVisibility(View.GONE);

        } else {

            highlightRows = new ArrayList<HomeRow>();
            if(highlightData!=null) {
                highlightRows.add(new HomeRow(HomeRow.Type.REPLAYS_UNAVAILABLE, highlightData.unavailable_text));
            }else{
                highlightRows.add(new HomeRow(HomeRow.Type.REPLAYS_UNAVAILABLE, "This feature is only available inside the venue."));
            }
        }
    }


    /**
     * Decides on the UI thread which titlebar ticket button shows, and with no home data both are
     * hidden. When always-show is on or the scroller is past halfway into the last page, a live
     * game at home in the right slot shows upgrade. Otherwise tickets show if native purchase is
     * always on, or if the right game has a ticket link. When neither holds, a live game shows
     * upgrade and anything else hides both.
     */
    private class TicketUpgradeButtonUpdate implements Runnable {
        @Override
        public void run() {
            if (homeData == null) {
                DLog.v("Home data was null!");
                ticketsButton.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.GONE);
                return;
            }
            ScheduleData oData = schedData;
            boolean rightGameIsHome = false;
            if (oData != null) {
                ScheduleGame g = schedData.gameForId(rightGameId);
                if (g != null) {
                    rightGameIsHome = g.home;
                }
            }
            if (TICKET_UPGRADE_ALWAYS_SHOW || scrolledRight) {
                if (homeData.state == HomeData.HomeState.CURRENT && rightGameIsHome) {
                    upgradeButton.setVisibility(View.VISIBLE);
                    ticketsButton.setVisibility(View.GONE);
                } else {
                    if (TICKET_PURCHASE_ALWAYS_SHOW && TICKET_PURCHASE_LAUNCH_NATIVE) {
                        ticketsButton.setVisibility(View.VISIBLE);
                        upgradeButton.setVisibility(View.GONE);
                    } else {
                        boolean showButton = hasTickets(rightGameId, schedData);
                        ticketsButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
                        upgradeButton.setVisibility(View.GONE);
                    }
                }
            } else {
                if (homeData.state == HomeData.HomeState.CURRENT) {
                    upgradeButton.setVisibility(View.VISIBLE);
                    ticketsButton.setVisibility(View.GONE);
                } else {
                    ticketsButton.setVisibility(View.GONE);
                    upgradeButton.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Tickets show only when always-show is on or the scroller is past halfway into the last page,
     * and then only if the right-slot game has a ticket link.
     */
    private class TicketPurchaseButtonUpdate implements Runnable {
        @Override
        public void run() {
            boolean rightGameHasTickets = hasTickets(rightGameId, schedData);
            if (TICKET_PURCHASE_ALWAYS_SHOW || scrolledRight) {
                ticketsButton.setVisibility(rightGameHasTickets ? View.VISIBLE : View.GONE);
            } else {
                ticketsButton.setVisibility(View.GONE);
            }
        }
    }

}
