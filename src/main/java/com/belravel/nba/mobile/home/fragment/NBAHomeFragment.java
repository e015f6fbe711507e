/*
 * Drives the home screen: a horizontally paged headline strip of box scores, events, links, media,
 * web pages, key dates and draft cards sits above a tabbed ViewPager of lists, with an alert
 * banner, a watch/listen dialog that can play geofenced radio, and inline ads handed out to
 * consumers. The home loader's response becomes HomeData in loadWithNode, and populate then
 * creates or refreshes one GameStatsCardData per box-score headline. It either builds the headline
 * strip at once or leaves that to onGameStatsLoaded, which rebuilds the strip as each card's stats
 * arrive. selectedTab, scrollReset and headlineWidth are shared by the populate paths, the scroll
 * callback and the autoscroll runnable, and keep the focused headline, pager dots and background
 * blur in step. Radio that needs a location check goes through YinzGeoDispatcher, a server check
 * and a retry ladder, each attempt guarded by a 30-second timeout.
 */
package com.belravel.nba.mobile.home.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.bus.events.ForceRefreshDataEvent;
import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.fragment.LoadingSupportFragment;
import com.belravel.common.android.location.CheckLocationThread;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.YinzGeoDispatcher;
import com.belravel.common.android.location.YinzGeoFenceListener;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.model.Media;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.model.MediaSection;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.radio.EdgeGlowRadioButtonListener;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.radio.Stream;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.Tokenizer;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.analytics.events.HomePageTabPageViewStartedEvent;
import com.belravel.nba.mobile.calendar.events.EventDetailActivity;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.draft.results.DraftResultsActivity;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.basketball.BasketballStatsCardData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.football.FootballStatsCardData;
import com.belravel.nba.mobile.gamestats.hockey.HockeyStatsCardData;
import com.belravel.nba.mobile.gamestats.soccer.SoccerStatsCardData;
import com.belravel.nba.mobile.home.Blur;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivityListener;
import com.belravel.nba.mobile.home.cards.pager.PageControl;
import com.belravel.nba.mobile.home.data.FilterBarTab;
import com.belravel.nba.mobile.home.data.HeadlineGame;
import com.belravel.nba.mobile.home.data.HeadlineItem;
import com.belravel.nba.mobile.home.data.HeadlineItemType;
import com.belravel.nba.mobile.home.data.HeadlineLink;
import com.belravel.nba.mobile.home.data.HeadlinePhotoData;
import com.belravel.nba.mobile.home.data.HomeAlert;
import com.belravel.nba.mobile.home.data.HomeData;
import com.belravel.nba.mobile.home.data.KeyDate;
import com.belravel.nba.mobile.home.data.OffseasonData;
import com.belravel.nba.mobile.home.data.WatchListenItem;
import com.belravel.nba.mobile.home.view.DraftHeadlineView;
import com.belravel.nba.mobile.http.CurrentGameRequest;
import com.belravel.nba.mobile.http.MediaRequest;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.ui.CountdownClock;
import com.belravel.nba.mobile.ui.RedesignHeadlineScrollView;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Encapsulates all of the logic for the "Home" tab.
 */
public class NBAHomeFragment extends LoadingSupportFragment implements
        TabLayout.OnTabSelectedListener, GameStatsCache.GameStatsListener,
        YinzMenuActivity.InlineAdListener, View.OnClickListener, InlineAdsProvider,
        NBAHomeActivityListener {

    /**
     * Loader type ids passed to each DataSupportLoader; loadWithNode, populate and populateRefresh
     * switch on the type to route responses, and only LOADER_TYPE_HOME has a case there.
     */
    private static final int LOADER_TYPE_HOME = 1;
    private static final int LOADER_TYPE_WATCH = 8;

    /**
     * Optional view factories shared by every instance. When one is set, the matching insert
     * method adds the view it returns instead of inflating the default layout, and skips the
     * default click handling and field binding.
     */
    public static CustomizeHeadlineEventView customEvent = null;
    public static CustomizeHeadlineBlankView customBlankView = null;
    public static CustomizeHeadlineMediaView customMediaView = null;
    public static CustomizeHeadlineLinkView customLinkView = null;
    public static CustomizeHeadlineBoxScoreView customBoxScore = null;
    public static CustomizeHeadlineKeydatesView customKeydatesView = null;
    public static CustomizeDraftView customDraftView = null;
    public static boolean GAMES_INLINE_ADS_DISABLED = false;

    /**
     * for headline based apps, auto scrolls the headline pages every 30 seconds
     */
    public static boolean autoscrollHeadline = false;
    public static boolean MERGED_EVENT_LIST = true;
    private static HashSet<Integer> visiblePositions = new HashSet<Integer>();
    /**
     * True until the first headline strip is built; populateHeadlineFromItems then clears it and
     * schedules one extra rebuild 500 ms later.
     */
    boolean firstTimeShown;
    /**
     * SharedPreferences file and key that hold the comma-separated ids of one-time alerts already
     * shown.
     */
    public final String PREFS_FILE_NAME = "Home activity shared preferences";
    public final String PREF_ALERTS = "Home activity preference previous alert ids";
    /**
     * used to auto scroll to the next headline view
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs on mHandler's main looper, so it can touch the scroll view directly.
            DLog.v("Scroll","executing autoscroll runnable");
            // Wraps to the first headline after the last one. With headlineScrollSize 4,
            // selectedTab 3 snaps to 0; with selectedTab 1 the pre-increment stores 2 before
            // snapping, so selectedTab already names the new page.
            if (selectedTab == headlineScrollSize - 1) {
                headlineScrollView.snapToChild(0);
            } else {
                headlineScrollView.snapToChild(++selectedTab);
            }
            // Re-posts itself so it fires every 30000 ms. populateHeadlineFromItems removes any
            // pending copy before posting, so a single chain runs, and onDetach clears it along
            // with all other callbacks.
            mHandler.postDelayed(runnable, 30000);
        }
    };
    /**
     * Callback supplied by parent Activity, to handle the focused Heading Item's event Id
     */
    private HeadlineGameChangedListener mListener;
    /**
     * Context of parent Activity
     */
    private Context mContext;
    /**
     * Home screen tabs
     */
    private TabLayout mTabLayout;
    /**
     * Layout inflater for inserting detail rows
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Pojo with NBAHome data
     */
    private HomeData homeData;
    /**
     * Loads the home feed, whose response becomes homeData in loadWithNode; created in
     * initLoaders, so isLoading and the dispatch methods depend on that having run.
     */
    private DataSupportLoader homeLoader;
    /**
     * horizontal scroller
     */
    private RedesignHeadlineScrollView headlineScrollView;
    /**
     * Hosts one child fragment per FilterBarTab; its adapter is replaced on every
     * setUpFilterBarAndLists call.
     */
    private ViewPager listPager;
    private PageControl mPagerIndicator;

    public AppBarLayout mAppBarLayout;

    private View headlineAreaParent;
    private View alertView;
    private View alert_close;
    private View alert_go;
    private String alert_url;
    private String alerts;
    private ArrayList<String> previous_alerts;
    private HomeAlert current_alert;
    private boolean alertDismissed;
    private boolean alertShowing;
    private boolean reported_app_visit;
    private String tabViewKey;

    /**
     * headline width for getting accuracy on headline scroll
     */
    private int headlineWidth = 0;
    /**
     * Measured together with headlineWidth in the one-shot global layout callback.
     */
    private int headlineHeight = 0;

    /**
     * keep track of which tab is currently selected
     */
    private int selectedTab;
    /**
     * used to auto scroll to the next headline view
     */
    private Handler mHandler;
    /**
     * Radio button listeners of the open watch/listen dialog, keyed by WatchListenItem id; cleared
     * and refilled each time showWatchListenPopup builds a dialog.
     */
    private HashMap<String, RadioButtonListener> radioUIListeners = new HashMap<String, RadioButtonListener>();
    /**
     * Shared click handler for every radio button in the watch/listen dialog; the clicked item
     * travels in the view's tag.
     */
    private View.OnClickListener radioButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stored in a field because a geofence check started by toggleRadio finishes later, in
            // checkUpdatedLocationForRadio and onRadioMarketUpdateSuccess, which read it back.
            requestedListenItem = (WatchListenItem) v.getTag();
            toggleRadio(requestedListenItem);
            DLog.v("Radio", "Current radio stream on click after intent: " + RadioService.streamId);
            // Refreshes every button's glow to the current RadioService.streamId, so a stopped or
            // replaced stream is shown as off.
            updateRadioButtonStates();
            // A non-empty stream id after toggling means something is playing. The clicked
            // button's listener then becomes RadioService's sole listener and starts animating; a
            // null listener still clears the others.
            if (!"".equals(RadioService.streamId)) {
                EdgeGlowRadioButtonListener listener = (EdgeGlowRadioButtonListener) radioUIListeners.get(requestedListenItem.getId());
                RadioService.clearRadioListeners();
                RadioService.addRadioListener(listener);
                if (listener != null) {
                    listener.startRadioAnimation();
                }
            }
        }
    };
    /**
     * headlinePhotos is the set last passed to loadHeadlineImage, and mPhotoData is the set
     * fetched in initLoaders. onAttach replays mPhotoData when it arrived before the fragment had
     * a context.
     */
    private HeadlinePhotoData headlinePhotos;
    private HeadlinePhotoData mPhotoData;
    /**
     * YinzGeoFence listener, used for determining if user location
     * is authorized for a radio stream
     */
    private YinzGeoFenceListener geoRadioCallback = new YinzGeoFenceListener() {

        @Override
        public void onEnteringRadius() {
        }

        @Override
        public void onLeavingRadius() {
        }

        @Override
        public void onAcceptiblePositionFix(Location location, YinzLocationManager.GeoFixRequest request) {
            // The request is kept so the success or failure path can cancel it with
            // YinzGeoDispatcher and null it out afterwards.
            DLog.v("Radio", "onAcceptiblePositionFix callback");
            latest_request = request;
            checkUpdatedLocationForRadio(request, location);
        }

        @Override
        public void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest request) {
            // A callback arriving after detach has no activity to show a popup on, so it is
            // dropped.
            if (getActivity() == null) return;
            // Uses the item's own fence title and message when a message was supplied, and
            // otherwise a fixed generic notice. It also runs from onRadioMarketUpdateSuccess and
            // onRadioMarketUpdateFailure, not only from the geofence dispatcher.
            if (requestedListenItem != null && requestedListenItem.fenceAlertMessage.length() > 0) {
                Popup.popup(getActivity(), requestedListenItem.fenceAlertTitle, requestedListenItem.fenceAlertMessage);
            } else {
                Popup.popup(getActivity(), "Radio Unavailable", "This radio stream is only available in " +
                        "the local home market.  Please try again when you are closer to this authorized region.");
            }
        }
    };

    /**
     * Radio-button items by id, filled by parseWatchListenData. Entries are never removed, so a
     * later parse replaces an item with the same id and keeps the others;
     * checkUpdatedLocationForRadio uses it to find the refreshed copy of requestedListenItem.
     */
    private HashMap<String, WatchListenItem> watchListenButtonMap = new HashMap<>();
    /**
     * Game id and server path of the last watch/listen button tapped; watchListenLoader reads them
     * as its loading id and URL suffix, and checkUpdatedLocationForRadio appends the game id to
     * its check URL.
     */
    private String watchListenGameId;
    /**
     * data pojo for watch listen requests
     */
    private ArrayList<WatchListenItem> watchListenData;
    /**
     * Radio station selected for initiating the geofence ping
     */
    private WatchListenItem requestedListenItem;
    /**
     * The geofix request in flight, or null once it was cancelled by a success or failure path.
     */
    private YinzLocationManager.GeoFixRequest latest_request;
    private String watchListenPath = "";
    /**
     * Headline count used by the autoscroll runnable to wrap; set only when there is more than one
     * headline.
     */
    private int headlineScrollSize;
    /**
     * active Rx subscriptions, unsubscribed on detach
     */
    private ArrayList<Subscription> mSubscriptions = new ArrayList<>();
    /*
     * used for inline ads
     */
    private ArrayList<InlineAdConsumer> inlineAdConsumers = new ArrayList<>();
    /**
     * Latest non-empty ad set, replayed to consumers that register after it arrived.
     */
    private AdsData.InlineAds inlineAds;
    /**
     * Subscription to the named "MODE_UPDATE_BUS", made in onCreate and released in onDestroy;
     * each ForceRefreshDataEvent re-runs dispatchLoaders.
     */
    private Subscription forceReloadSubscription;
    /**
     * Array list to keep track of user defined tabs in the sort of the
     * titles that are plugged in the tabs*/
    private ArrayList<FilterBarTab> currentTabs;
    /**
     * Non-null only when the application object implements ThirdPartyAnalyticsInterface;
     * onTabSelected checks it before each trackEvent.
     */
    private ThirdPartyAnalyticsInterface analyticsInterface;
    /**
     * Blurred and unblurred copies of the headline background. The unblurred one's alpha is faded
     * by the scroll callback when moving between headlines whose disableBlur differs.
     */
    private ImageView backgroundImage;
    private ImageView unblurredBackgroundImage;
    /**
     * Fetches the current game's BoxScoreData so LoyaltyManager knows whether a game is live;
     * created in initLoaders and called on every dispatch.
     */
    private CurrentGameRequest currentGameRequest;
    /**
     * data store for game stats cards
     */
    public ConcurrentHashMap<String, GameStatsCardData> gameDataMap;
    /**
     * Last box state seen for each game id, written every time a box-score headline view is built.
     */
    private ConcurrentHashMap<String, BoxScoreData.BoxState> headlineBoxScoreState;
    /**
     * Loads the watch/listen data for a game; its URL and id are read from watchListenPath and
     * watchListenGameId at dispatch time, so both must be set first.
     */
    private DataSupportLoader watchListenLoader;
    /**
     * set when the headline scroll position has been reset, so the next
     * scroll callback does not update the selected headline
     */
    private boolean scrollReset = true;

    private static final String TAG = "NBAHomeFragment";

    /**
     * True only while the banner is actually on screen, whatever the alertShowing field holds.
     */
    private boolean alertShowing() {
        return alertView != null && alertView.getVisibility() == View.VISIBLE;
    }

    /**
     * check if alert has already been shown, remembering it if not
     */
    private boolean alertHasBeenShown(String alert_id) {
        // Reloads from preferences first, so previous_alerts and the alerts string are current
        // before addAlertId appends to alerts.
        loadAlertIds();

        // Calling this records the id, so for a given id it returns false once and true on every
        // later call. Example: stored "a1,a2" and id "a3" returns false and stores "a1,a2,a3".
        boolean result = previous_alerts.contains(alert_id);

        if (!result) {
            addAlertId(alert_id);
        }
        return result;
    }

    private void loadAlertIds() {
        // Private preferences file; an absent key reads as an empty string, which tokenizes to the
        // list of no ids.
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        alerts = prefs.getString(PREF_ALERTS, "");

        previous_alerts = Tokenizer.tokenizeString(alerts);
    }

    private void addAlertId(String alert_id) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A comma goes in only between ids, so the first id is stored alone and later ones as
        // "a1,a2".
        if(alerts.length() > 0) {
            alerts += ",";
        }
        alerts += alert_id;

        editor.putString(PREF_ALERTS, alerts);
        // commit() writes synchronously, so the id is saved before the banner is shown.
        editor.commit();
    }

    private void checkAlerts() {
        // Only the first alert of the feed is considered; any others are ignored.
        if(homeData.alerts.size() > 0) {
            current_alert = homeData.alerts.get(0);
            // Non-one-time alerts show on every check. A one-time alert shows only when
            // alertHasBeenShown returns false, which records it; the short-circuit keeps
            // non-one-time ids out of preferences.
            if (!current_alert.one_time || !alertHasBeenShown(current_alert.id)) {
                // alertDismissed belongs to this fragment instance and is not saved, so a
                // dismissed repeating alert appears again in a new instance.
                if(!alertDismissed) {
                    // Listeners are rebound on every show; onClick compares the clicked view with
                    // alert_close and alert_go.
                    TextView nba_home_alert_text = (TextView) alertView.findViewById(R.id.nba_home_alert_text);
                    nba_home_alert_text.setText(current_alert.text);

                    alert_close = alertView.findViewById(R.id.nba_home_alert_dismiss_button);
                    alert_close.setOnClickListener(this);
                    alert_go = alertView.findViewById(R.id.nba_home_alert_open_button);
                    alert_go.setOnClickListener(this);
                    // The open button appears only when the alert has a URL to resolve.
                    alert_go.setVisibility(current_alert.hasUrl ? View.VISIBLE : View.GONE);

                    alertView.setVisibility(View.VISIBLE);
                    // The banner takes the headline's place: the scroll view and pager dots are
                    // hidden while it shows.
                    headlineScrollView.setVisibility(View.GONE);
                    mPagerIndicator.setVisibility(View.GONE);

                    // Returning here skips the pager indicator reset below.
                    return;
                }
            }

            // Reached when the alert is not to be shown again or was dismissed; the dots come
            // back.
            mPagerIndicator.setVisibility(View.VISIBLE);
        }

        // A one-time alert already on screen gets true from alertHasBeenShown on the next rebuild,
        // so this check keeps it visible and the headline hidden until the user dismisses it.
        if (alertShowing()) {

            alertView.setVisibility(View.VISIBLE);
            headlineScrollView.setVisibility(View.GONE);
            mPagerIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Picasso transformation that blurs the loaded bitmap.
     */
    private class GaussianBlurImage implements Transformation {

        /**
         * Blur radius, capped in the constructor.
         */
        private int radius;

        public GaussianBlurImage(int radius) {
            // Values above 25 are clamped, so 40 becomes 25 and 10 stays 10.
            this.radius = Math.min(radius, 25);
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {

            // Blur.fastblur runs on the context captured in mContext.
            Bitmap blurredBitmap = Blur.fastblur(mContext, bitmap, radius);
            // Picasso's Transformation contract requires recycling the input when a different
            // bitmap is returned; if fastblur gave back the same bitmap, recycling it would
            // destroy the result.
            if(blurredBitmap != bitmap) {
                bitmap.recycle();
            }
            return blurredBitmap;

        }

        @Override
        public String key() {
            // Picasso folds this key into its cache key for the transformed image.
            return "blur()";
        }
    }

    /**
     * Required public no-argument constructor for fragment re-creation; newInstance adds nothing
     * to it.
     */
    public NBAHomeFragment() {}

    public static NBAHomeFragment newInstance() {
        return new NBAHomeFragment();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The inflater is created here, before onCreateView, and all insert methods that inflate
        // headline views use it.
        mLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gameDataMap = new ConcurrentHashMap<String, GameStatsCardData>();
        headlineBoxScoreState = new ConcurrentHashMap<>();
        // -1 means no headline chosen yet; the populate paths replace it with HomeData's default
        // headline index.
        selectedTab = -1;
        // Lets populateHeadlineFromItems schedule its single delayed rebuild.
        firstTimeShown = true;

        // Registered in onCreate and released in onDestroy, so forced refreshes reach the fragment
        // even while its view is torn down.
        forceReloadSubscription = RxBus.getNamedInstance("MODE_UPDATE_BUS")
                .register(ForceRefreshDataEvent.class, new Action1<ForceRefreshDataEvent>() {
                    @Override
                    public void call(ForceRefreshDataEvent forceRefreshDataEvent) {
                        dispatchLoaders();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_nbahome, container, false);

        // TabLayout, headline scroller, banner, pager dots and background images are all looked up
        // once here; the populate paths assume these references exist.
        mTabLayout = (TabLayout) rootView.findViewById(R.id.home_screen_tabs);
        headlineScrollView = (RedesignHeadlineScrollView) rootView.findViewById(R.id.redesign_headline_headline_scroll);
        headlineAreaParent = rootView.findViewById(R.id.headline_area_parent);
        alertView = rootView.findViewById(R.id.home_screen_alert);
        mPagerIndicator = (PageControl) rootView.findViewById(R.id.redesign_headline_headline_indicator);
        mPagerIndicator.setHeadlineTheme();
        mAppBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar_layout);
        backgroundImage = (ImageView) rootView.findViewById(R.id.headline_scroll_background_image);
        unblurredBackgroundImage = (ImageView) rootView.findViewById(R.id.headline_scroll_background_image_unblurred);
        listPager = (ViewPager) rootView.findViewById(R.id.nba_homescreen_viewpager);

        // Tab selection is handled by this fragment for analytics; setUpFilterBarAndLists
        // registers it again after wiring the pager.
        mTabLayout.addOnTabSelectedListener(this);

        // Handles every scroll step: cross-fades the unblurred background between headlines with
        // different blur settings and, when a page boundary is reached, updates selectedTab and
        // tells the listener.
        headlineScrollView.setScrollUpdateListener(new RedesignHeadlineScrollView.ScrollUpdateListener() {
            // Kept between callbacks, so a step with pageOffset non-zero but dx of 0 reuses the
            // last alpha.
            float percentAlpha;

            @Override
            public void onScrollUpdate(int x, int y, float dx, float dy) {
                DLog.v("Scroll", "HeadlineScroll x:" + x + " y:" + y);
                // Offset within the current page. With DISPLAY_WIDTH 1080 and x 2430, pageOffset
                // is 270; at x 2160 it is 0, meaning the scroller rests on a page.
                int pageOffset = x % BaseConfig.DISPLAY_WIDTH;
                // The neighbour being moved towards, clamped to the first and last headline; with
                // no movement it stays selectedTab.
                int targetTab = selectedTab;
                if (pageOffset != 0) {
                    DLog.v("ScrollDX", "dx = " + dx);
                    if (dx < 0.0f) {
                        targetTab = Math.max(selectedTab - 1, 0);
                    } else if (dx > 0.0f) {
                        targetTab = Math.min(selectedTab + 1, homeData.headlineItems.size() - 1);
                    }
                } else {
                    // At rest the unblurred layer is fully shown for a disableBlur headline (alpha
                    // 255) and hidden otherwise (alpha 0).
                    percentAlpha = homeData.headlineItems.get(selectedTab).disableBlur ? 1.0f : 0.0f;
                    unblurredBackgroundImage.setImageAlpha((int) (percentAlpha * 255.0f));
                }

                // fade the unblurred background in or out when scrolling between items with different blur settings
                if (homeData.headlineItems.get(targetTab).disableBlur
                        != homeData.headlineItems.get(selectedTab).disableBlur) {
                    // Fading towards an unblurred headline raises alpha with progress. Moving
                    // right from 1 to 2 at pageOffset 270 of 1080 gives 0.25, alpha 63; moving
                    // left uses (1080 - 270) / 1080 = 0.75, alpha 191, since the offset counts
                    // from the left page.
                    if (homeData.headlineItems.get(targetTab).disableBlur) {
                        if (dx > 0.0f) {
                            percentAlpha = (float) pageOffset / BaseConfig.DISPLAY_WIDTH;
                        } else if (dx < 0.0f) {
                            percentAlpha = (float) (BaseConfig.DISPLAY_WIDTH - pageOffset) / BaseConfig.DISPLAY_WIDTH;
                        }
                    } else if (dx > 0.0f) {
                        // Fading towards a blurred headline mirrors this, so the unblurred layer
                        // goes out as the scroll nears the target.
                        percentAlpha = (float) (BaseConfig.DISPLAY_WIDTH - pageOffset) / BaseConfig.DISPLAY_WIDTH;
                    } else if (dx < 0.0f) {
                        percentAlpha = (float) pageOffset / BaseConfig.DISPLAY_WIDTH;
                    }
                    DLog.v("Scroll", "Scrolling from " + selectedTab + " to " + targetTab + " with alpha = " + percentAlpha);
                    unblurredBackgroundImage.setImageAlpha((int) (percentAlpha * 255.0f));
                }

                // Updates the selection only on exact page boundaries. It needs the measured
                // width, since headlineWidth is 0 until layout, and is skipped for the first
                // callback after a reset so reset's own scroll doesn't overwrite selectedTab.
                // Example: x 2160, width 1080 gives selectedTab 2.
                if (!scrollReset && headlineWidth != 0 && x % headlineWidth == 0) {
                    selectedTab = x / headlineWidth;
                    DLog.v("Scroll", "selectedTab in scroll callback: " + selectedTab);
                    mPagerIndicator.setSelected(selectedTab);
                    if (mListener != null && homeData != null) {
                        // Both branches pass the focused headline's id to the listener; only this
                        // one also records a swipe for the Adobe tracker and may swap the
                        // background to the event's image.
                        if (homeData.containsHeadlineItems()) {
                            if (MSGAdobeManager.ADOBE_ENABLED) {
                                MSGAdobeManager.trackHeadlineEventSwipe();
                            }
                            String id = homeData.headlineItems.get(selectedTab).id;
                            Log.d("1234--", id);
                            mListener.onHeadlineGameFocusedChanged(id);
                            // The background follows the focused event's image only when the app
                            // customization asks for it and the headline id is a key of
                            // homeData.events.
                            if (mContext != null
                                    && ((YinzActivity) getActivity()).getAppCustomizations().useEventHeadlineImageAsBackground()
                                    && homeData.events.containsKey(id)
                                    && backgroundImage != null) {
                                Picasso.with(mContext)
                                        .load(homeData.events.get(id).image_url)
                                        .into(backgroundImage);
                            }
                        } else {
                            mListener.onHeadlineGameFocusedChanged(homeData.headlineItems.get(selectedTab).id);
                        }
                    }
                }
                // Cleared after every callback, so exactly one callback after a reset is ignored.
                scrollReset = false;
            }
        });

        // Runs once, after the first layout, when the headline area has real dimensions.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() != null && getActivity() instanceof NBAHomeActivity) {
                    NBAHomeActivity activity = (NBAHomeActivity) getActivity();
                    // Also gives NBAHomeActivity the app bar offsets and the headline height when
                    // the host is that activity.
                    mAppBarLayout.addOnOffsetChangedListener(activity);
                    activity.setHeadlineHeight(headlineAreaParent.getHeight());
                    DLog.v("HeadlineHeight Set", true);
                }
                // Until this runs headlineWidth is 0, which keeps the scroll callback from
                // changing selectedTab.
                headlineWidth = headlineAreaParent.getWidth();
                headlineHeight = headlineAreaParent.getHeight();
                // Removed at once so the listener doesn't repeat on every later layout pass.
                removeOnGlobalLayoutListener(rootView, this);
            }
        });

        return rootView;
    }

    /**
     * Populate the layout of the headlineScrollView
     */
    private void populateHeadlineContent() {

        // The whole strip is rebuilt from homeData, so the populate paths can call this
        // repeatedly.
        headlineScrollView.removeAllViews();
        populateHeadlineFromItems();

        // Only an unset selection (-1) takes the default; a headline the user swiped to survives
        // rebuilds.
        int default_tab = homeData.getDefaultHeadlineIndex();
        if (selectedTab == -1) {
            selectedTab = default_tab;
            DLog.v("Scroll", "Found selectedTab == -1 and Setting selected tab to default tab and setting headline position to : " + selectedTab);
        }

        Log.d("abcd","default tab:" + Integer.toString(default_tab) + " selected tab: "+ Integer.toString(selectedTab));

        // Set before reset() so the scroll callback reset triggers keeps the chosen selectedTab.
        scrollReset = true;
        headlineScrollView.reset(homeData.headlineItems.size(), selectedTab);

        // Dot count comes from getHeadlinePageCount, which can differ from the count
        // populateHeadlineFromItems set.
        mPagerIndicator.setNumberOfDots(homeData.getHeadlinePageCount());
        mPagerIndicator.setSelected(selectedTab);

        if (mListener != null&&homeData != null) {
            if(homeData.containsHeadlineItems()){
                int index = 0;
                String id;

                // Falls back to the first headline when selectedTab is past the end. Example: 3
                // items and selectedTab 5 gives index 0, while selectedTab 2 gives 2.
                if(!(homeData.headlineItems.size() > 0) || !(homeData.headlineItems.size()-1 >= selectedTab)){
                    index = 0;
                } else {
                    index = selectedTab;
                }
                id = homeData.headlineItems.get(index).id;

                mListener.onHeadlineGameFocusedChanged(id);
            } else if (homeData.getHeadlineGames() != null && homeData.getHeadlineGames().size()>0) {
                mListener.onHeadlineGameFocusedChanged(homeData.getHeadlineGames().get(selectedTab).getGameId());
            }
        }

        // Runs after every rebuild so an alert banner still takes the headline's place.
        checkAlerts();
    }

    /**
     * Inflates the layout into the view's text_frame container and returns the container, so the
     * formatTextView calls that follow search both old and new children of the frame.
     */
    private View setTextViewFrame(View parentView, int layoutId) {
        ViewGroup textFrame = (ViewGroup) parentView.findViewById(R.id.text_frame);
        return mLayoutInflater.inflate(layoutId, textFrame);
    }

    /**
     * Fills a live-game headline: no countdown, server buttons when supplied, a middle text block
     * that depends on the Config app checks, and the score.
     */
    private void renderCurrentView(View view, final BoxScoreData data) {

        final View leftButton = view.findViewById(R.id.home_screen_left_button);
        final View rightButton = view.findViewById(R.id.home_screen_right_button);

        view.findViewById(R.id.countdown_clock).setVisibility(View.GONE);
        // Without XML button support the inflated layout's buttons are left untouched.
        if (data.hasXmlButtonSupport) {
            View otherButton = view.findViewById(R.id.home_screen_other_button);
            populateHeadlineButtons(data, new View[]{leftButton, rightButton, otherButton});
        }

        if(Config.isNFLApp())
        {
            //set middle text area
            View text_frame = setTextViewFrame(view, R.layout.home_screen_text_current);

            format.formatTextView(text_frame, R.id.home_screen_headline_line_1, data.game_state);
            format.formatTextView(text_frame, R.id.home_screen_headline_line_2, data.down);

            //populate away timeouts
            View away_timeouts = view.findViewById(R.id.home_screen_away_timeouts);
            away_timeouts.setVisibility(View.VISIBLE);
            // One circle per timeout up to three. Example: 2 timeouts fill circles 1 and 2 and
            // leave circle 3 empty; 0 leaves all three empty.
            if(data.awayTeam.timeouts >= 1) {
                ((ImageView)away_timeouts.findViewById(R.id.away_timeout_1)).setImageResource(R.drawable.timeout_circle_filled);
            } else {
                ((ImageView)away_timeouts.findViewById(R.id.away_timeout_1)).setImageResource(R.drawable.timeout_circle_empty);

            }
            if(data.awayTeam.timeouts >= 2) {
                ((ImageView)away_timeouts.findViewById(R.id.away_timeout_2)).setImageResource(R.drawable.timeout_circle_filled);
            } else {
                ((ImageView)away_timeouts.findViewById(R.id.away_timeout_2)).setImageResource(R.drawable.timeout_circle_empty);
            }
            if(data.awayTeam.timeouts >= 3) {
                ((ImageView)away_timeouts.findViewById(R.id.away_timeout_3)).setImageResource(R.drawable.timeout_circle_filled);
            } else {
                ((ImageView)away_timeouts.findViewById(R.id.away_timeout_3)).setImageResource(R.drawable.timeout_circle_empty);
            }

            //populate home timeouts
            View home_timeouts = view.findViewById(R.id.home_screen_home_timeouts);
            home_timeouts.setVisibility(View.VISIBLE);
            if(data.homeTeam.timeouts >= 1) {
                ((ImageView)home_timeouts.findViewById(R.id.home_timeout_1)).setImageResource(R.drawable.timeout_circle_filled);
            } else {
                ((ImageView)home_timeouts.findViewById(R.id.home_timeout_1)).setImageResource(R.drawable.timeout_circle_empty);

            }
            if(data.homeTeam.timeouts >= 2) {
                ((ImageView)home_timeouts.findViewById(R.id.home_timeout_2)).setImageResource(R.drawable.timeout_circle_filled);
            } else {
                ((ImageView)home_timeouts.findViewById(R.id.home_timeout_2)).setImageResource(R.drawable.timeout_circle_empty);
            }
            if(data.homeTeam.timeouts >= 3) {
                ((ImageView)home_timeouts.findViewById(R.id.home_timeout_3)).setImageResource(R.drawable.timeout_circle_filled);
            } else {
                ((ImageView)home_timeouts.findViewById(R.id.home_timeout_3)).setImageResource(R.drawable.timeout_circle_empty);
            }

            // The possession marker shows on at most one side, home first; with neither side in
            // possession both are INVISIBLE, keeping their layout space.
            if(data.homeTeam.hasPossession) {
                view.findViewById(R.id.home_possession_frame).setVisibility(View.VISIBLE);
                view.findViewById(R.id.away_possession_frame).setVisibility(View.INVISIBLE);
            }
            else if(data.awayTeam.hasPossession) {
                view.findViewById(R.id.home_possession_frame).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.away_possession_frame).setVisibility(View.VISIBLE);
            }
            else {
                view.findViewById(R.id.home_possession_frame).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.away_possession_frame).setVisibility(View.INVISIBLE);
            }
        } else if (Config.isAFLApp()) {
            View text_frame = setTextViewFrame(view, R.layout.headline_text);

            format.formatTextView(text_frame, R.id.headline_text_1, data.quarter);
            format.formatTextView(text_frame, R.id.headline_text_2, data.clock);
            format.formatTextView(text_frame, R.id.headline_text_3, data.venueShort);
            format.formatTextView(text_frame, R.id.headline_text_4, data.result);

        } else {
            //set middle text area
            View text_frame = setTextViewFrame(view, R.layout.headline_text);

            format.formatTextView(text_frame, R.id.headline_text_1, data.quarter);
            format.formatTextView(text_frame, R.id.headline_text_2, data.clock);
            // The third line carries TV info when Config.isMLSApp() holds and the venue otherwise.
            if (Config.isMLSApp()) {
                format.formatTextView(text_frame, R.id.headline_text_3, data.tv);
            } else {
                format.formatTextView(text_frame, R.id.headline_text_3, data.venue);
            }
            format.formatTextView(text_frame, R.id.headline_text_4, data.radio);

            // Overwrites nothing in headline_text; it fills a separate line with the arena when
            // Config.isNBLApp() holds.
            if (Config.isNBLApp()) {
                format.formatTextView(text_frame, R.id.home_screen_headline_line_4, data.arena);
            }

        }

        // set score info
        if (Config.isAFLApp()) {
            // When Config.isAFLApp() holds, the home team's values go in the away slots and the
            // other way round, matching the swapped logos in insertBoxScoreView.
            format.formatTextView(view, R.id.home_screen_away_score, data.homeTeam.score);
            format.formatTextView(view, R.id.home_screen_home_score, data.awayTeam.score);
            format.formatTextView(view, R.id.home_screen_away_score_detail, data.homeTeam.scoreDetail);
            format.formatTextView(view, R.id.home_screen_home_score_detail, data.awayTeam.scoreDetail);
            format.formatTextView(view, R.id.home_screen_week, data.week);
        } else {
            format.formatTextView(view, R.id.home_screen_home_score, data.homeTeam.score);
            format.formatTextView(view, R.id.home_screen_away_score, data.awayTeam.score);
        }
    }

    private boolean showCountdownBar(HomeData homeData){
        return homeData != null && homeData.listState == HomeData.ListState.COUNTDOWN;
    }

    /**
     * Fills a pre-game headline: buttons or a default Preview button, records or ladder positions,
     * date and time, and an optional countdown.
     */
    private void renderPreviewView(View view, final BoxScoreData data) {
        View leftButton = view.findViewById(R.id.home_screen_left_button);
        View rightButton = view.findViewById(R.id.home_screen_right_button);
        String league_param = "";

        // Takes the league parameter of the first headline whose id matches the game id ignoring
        // case; with no match it stays "" and the detail intent gets no league override.
        for (HeadlineItem h : homeData.headlineItems) {
            if (h.id.equalsIgnoreCase(data.gameId)) {
                league_param = h.leagueParam;
                break;
            }
            league_param = "";
        }
        if (data.hasXmlButtonSupport) {
            View otherButton = view.findViewById(R.id.home_screen_other_button);
            populateHeadlineButtons(data, new View[]{leftButton, rightButton, otherButton});
        }
        else{
            TextView left_button_text = (TextView) leftButton.findViewById(R.id.left_button_text);
            left_button_text.setText(R.string.home_screen_preview);
            // Copied to a final local so the click handler can capture it.
            final String finalOnClickLeagueParam = league_param;
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext != null) {
                        // -1 makes showHeadlineViewDetailActivity leave out the selected-type
                        // extra.
                        showHeadlineViewDetailActivity(data.gameId, -1, finalOnClickLeagueParam);
                    }
                }
            });
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        }

        if (Config.isAFLApp()) {
            format.formatTextView(view, R.id.home_screen_away_score, data.homeTeam.ladderPosition);
            format.formatTextView(view, R.id.home_screen_home_score, data.awayTeam.ladderPosition);
            format.formatTextView(view, R.id.home_screen_away_score_detail, data.homeTeam.record);
            format.formatTextView(view, R.id.home_screen_home_score_detail, data.awayTeam.record);
            format.formatTextView(view, R.id.home_screen_week, data.week);
        }
        else {
            format.formatTextView(view, R.id.home_screen_home_score, data.homeTeam.record);
            format.formatTextView(view, R.id.home_screen_away_score, data.awayTeam.record);
        }

        if (Config.isAFLApp()) {
            View text_frame = setTextViewFrame(view, R.layout.headline_text);
            format.formatTextView(text_frame, R.id.headline_text_1, data.date_formatted_dow);
            format.formatTextView(text_frame, R.id.headline_text_2, data.time_formatted);
            format.formatTextView(text_frame, R.id.headline_text_3, data.venueShort);
        } else {
            //set middle text area
            View text_frame = setTextViewFrame(view, R.layout.home_screen_text_preview);
            format.formatTextView(text_frame, R.id.home_screen_preview_date, data.date_formatted_dow);
            format.formatTextView(text_frame, R.id.home_screen_preview_time, data.time_formatted);
            format.formatTextView(text_frame, R.id.home_screen_headline_line_3, data.tv);
            format.formatTextView(text_frame, R.id.home_screen_headline_line_4, data.radio);

        if (Config.isNBLApp()) {
                format.formatTextView(text_frame, R.id.home_screen_headline_line_4, data.arena);
            }

        }

        CountdownClock countdownClock = (CountdownClock) view.findViewById(R.id.countdown_clock);
        if(countdownClock != null){
            // The countdown runs only when the feed's list state is COUNTDOWN and this game asks
            // for a pre-game countdown; otherwise it is hidden.
            if(showCountdownBar(homeData) && data.showPregameCountdown){
                countdownClock.setVisibility(View.VISIBLE);
                countdownClock.startCountdown(data.mGameDateTime);
            } else {
                countdownClock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills a finished-game headline: buttons or a default Recap button, final score, and a date
     * or week line with the final label.
     */
    private void renderFinalView(View view, final BoxScoreData data) {
        View leftButton = view.findViewById(R.id.home_screen_left_button);
        View rightButton = view.findViewById(R.id.home_screen_right_button);

        view.findViewById(R.id.countdown_clock).setVisibility(View.GONE);
        String league_param = "";
        // Same case-insensitive league lookup as the preview: first match wins, no match leaves
        // "".
        for(HeadlineItem h : homeData.headlineItems){
            if(h.id.equalsIgnoreCase(data.gameId)) {
                league_param = h.leagueParam;
                break;
            } else {
                league_param = "";
            }
        }
        if (data.hasXmlButtonSupport) {
            View otherButton = view.findViewById(R.id.home_screen_other_button);
            populateHeadlineButtons(data, new View[]{leftButton, rightButton, otherButton});

        }
        else {
            TextView left_button_text = (TextView)leftButton.findViewById(R.id.left_button_text);
            left_button_text.setText(R.string.home_screen_recap);
            final String finalOnClickLeagueParam = league_param;
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recap button does nothing for a null or empty game id, or after detach.
                    if (data.gameId != null && !data.gameId.isEmpty() && mContext != null) {
                        // Passes selected type 0, which showHeadlineViewDetailActivity puts into
                        // the intent.
                        showHeadlineViewDetailActivity(data.gameId, 0, finalOnClickLeagueParam);
                    }
                }
            });
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        }

        // set score info
        if (Config.isAFLApp()) {
            format.formatTextView(view, R.id.home_screen_away_score, data.homeTeam.score);
            format.formatTextView(view, R.id.home_screen_home_score, data.awayTeam.score);
            format.formatTextView(view, R.id.home_screen_away_score_detail, data.homeTeam.scoreDetail);
            format.formatTextView(view, R.id.home_screen_home_score_detail, data.awayTeam.scoreDetail);
            format.formatTextView(view, R.id.home_screen_week, data.week);
        } else {
            format.formatTextView(view, R.id.home_screen_home_score, data.homeTeam.score);
            format.formatTextView(view, R.id.home_screen_away_score, data.awayTeam.score);
        }

        // set middle text area
        View text_frame = setTextViewFrame(view, R.layout.headline_text);

        if (Config.isAFLApp()) {
            format.formatTextView(text_frame, R.id.headline_text_1, data.date_formatted_dow);
            format.formatTextView(view, R.id.headline_text_2, data.venueShort);
            text_frame.findViewById(R.id.headline_text_3).setVisibility(View.GONE);
            format.formatTextView(view, R.id.headline_text_4, data.result);
        } else if (Config.isNFLApp() && !TextUtils.isEmpty(data.week)) {
            format.formatTextView(text_frame, R.id.headline_text_1, data.week);
            format.formatTextView(text_frame, R.id.headline_text_2, R.string.home_screen_final);
        }else {
            format.formatTextView(text_frame, R.id.headline_text_1, data.date_formatted_dow);
            format.formatTextView(text_frame, R.id.headline_text_2, R.string.home_screen_final);
        }

        // Writes the arena into a separate view when Config.isNBLApp() holds.
        if (Config.isNBLApp()) {
            format.formatTextView(text_frame, R.id.home_screen_media_information, data.arena);
        }

    }

    /**
     * Shows up to three server-defined buttons; cases fall through so that
     * every button up to the given count gets populated.
     */
    private void populateHeadlineButtons(final BoxScoreData data, View[] buttonViews) {

        // Order is fixed by the callers: left, right, other.
        final View leftButton = buttonViews[0];
        final View rightButton = buttonViews[1];
        final View otherButton = buttonViews[2];

        // Everything starts hidden; only the buttons the switch reaches become visible.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        otherButton.setVisibility(View.GONE);

        // Entry point by count with fall-through. With 2 buttons, case 2 fills the right button
        // from index 1, falls into case 1 for the left from index 0, then breaks, leaving "other"
        // hidden. With 0, or more than 3, default keeps all three hidden.
        switch (data.headlineButtons.size()) {
            case 3:
                final BoxScoreData.HeadlineButton otherHeadlineButton = data.headlineButtons.get(2);
                View imageView = otherButton.findViewById(R.id.other_button_image);
                View textView = otherButton.findViewById(R.id.other_button_text);
                // Image buttons load their picture with Picasso and hide the text; the others show
                // the title and hide the image.
                if (otherHeadlineButton.type == BoxScoreData.HeadlineButton.Type.IMAGE) {
                    Picasso.with(otherButton.getContext())
                            .load(otherHeadlineButton.ImageURL)
                            .into((ImageView) imageView);
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                } else {
                    ((TextView) textView).setText(otherHeadlineButton.title);
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }
                otherButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A WATCH_LISTEN link opens the watch/listen dialog for this game instead
                        // of navigating. The game id and path are stored before loadWatchListen
                        // because watchListenLoader reads them when it dispatches.
                        if (otherHeadlineButton.ycUrl.isBelraVelFeature("WATCH_LISTEN")) {
                            watchListenGameId = data.gameId;
                            watchListenPath = otherHeadlineButton.ycUrl.getQueryParameter("path");
                            DLog.v("Radio", "FOUND watch/listen with path: " + watchListenPath);
                            watchListenLoader.reportLocationParameters(true);
                            loadWatchListen(data.gameId);
                        } else if (mContext != null) {
                            YCUrlResolver.get().resolveUrl(otherHeadlineButton.ycUrl, mContext, URLResolver.LaunchType.PUSH_TOP);
                        }
                    }
                });
                otherButton.setVisibility(View.VISIBLE);

            case 2:
                // Same handling as the other button, for the second entry.
                final BoxScoreData.HeadlineButton rightHeadlineButton = data.headlineButtons.get(1);
                imageView = rightButton.findViewById(R.id.right_button_image);
                textView = rightButton.findViewById(R.id.right_button_text);
                if (rightHeadlineButton.type == BoxScoreData.HeadlineButton.Type.IMAGE) {
                    Picasso.with(rightButton.getContext())
                            .load(rightHeadlineButton.ImageURL)
                            .into((ImageView) imageView);
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                } else {
                    ((TextView) textView).setText(rightHeadlineButton.title);
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rightHeadlineButton.ycUrl.isBelraVelFeature("WATCH_LISTEN")) {
                            watchListenGameId = data.gameId;
                            watchListenPath = rightHeadlineButton.ycUrl.getQueryParameter("path");
                            DLog.v("Radio", "FOUND watch/listen with path: " + watchListenPath);
                            watchListenLoader.reportLocationParameters(true);
                            loadWatchListen(data.gameId);
                        } else if (mContext != null) {
                            YCUrlResolver.get().resolveUrl(rightHeadlineButton.ycUrl, mContext, URLResolver.LaunchType.PUSH_TOP);
                        }
                    }
                });
                rightButton.setVisibility(View.VISIBLE);

            case 1:
                // Same handling for the first entry; every non-zero count up to 3 ends here.
                final BoxScoreData.HeadlineButton leftHeadlineButton = data.headlineButtons.get(0);
                imageView = leftButton.findViewById(R.id.left_button_image);
                textView = leftButton.findViewById(R.id.left_button_text);
                if (leftHeadlineButton.type == BoxScoreData.HeadlineButton.Type.IMAGE) {
                    Picasso.with(leftButton.getContext())
                            .load(leftHeadlineButton.ImageURL)
                            .into((ImageView) imageView);
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                } else {
                    ((TextView) textView).setText(leftHeadlineButton.title);
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftHeadlineButton.ycUrl.isBelraVelFeature("WATCH_LISTEN")) {
                            watchListenGameId = data.gameId;
                            watchListenPath = leftHeadlineButton.ycUrl.getQueryParameter("path");
                            DLog.v("Radio", "FOUND watch/listen with path: " + watchListenPath);
                            watchListenLoader.reportLocationParameters(true);
                            loadWatchListen(data.gameId);
                        } else if (mContext != null) {
                            YCUrlResolver.get().resolveUrl(leftHeadlineButton.ycUrl, mContext, URLResolver.LaunchType.PUSH_TOP);
                        }
                    }
                });
                leftButton.setVisibility(View.VISIBLE);
                break;
            default:
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                otherButton.setVisibility(View.GONE);
                break;
        }
    }

    private void loadWatchListen(String gameId) {
        ((YinzMenuActivity) getActivity()).postShowSpinner();
        watchListenLoader.dispatchLoad(gameId, new DataSupportLoader.LoadFunctionWrapper() {
            @Override
            public void loadCallback(Node node) {
                // The parsed list is kept in watchListenData so populateCallback can build the
                // dialog from it.
                watchListenData = parseWatchListenData(node);
            }

            @Override
            public void loadJSONCallback(String json) {

            }

            @Override
            public void populateCallback() {
                // populateCallback runs after loadCallback, so watchListenData is filled by then.
                showWatchListenPopup(watchListenData);

                if (getActivity() != null && getActivity() instanceof YinzMenuActivity) {
                    ((YinzMenuActivity) getActivity()).postHideSpinner();
                }
            }
        }, false);
    }

    private void showWatchListenPopup(ArrayList<WatchListenItem> itemArrayList) {
        if (mContext != null) {
            // DialogTheme is applied through a wrapper context rather than the builder's theme
            // argument.
            Context contextWrapper = new ContextThemeWrapper(mContext, R.style.DialogTheme);
            AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);

            if (getActivity() == null) {
                return;
            }

            View dialogView = View.inflate(getActivity(), R.layout.watch_listen_dialog, null);
            LinearLayout buttonFrame = (LinearLayout) dialogView.findViewById(R.id.button_frame);

            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParams.gravity = Gravity.CENTER_HORIZONTAL;

            // Listeners from an earlier dialog are dropped so button state updates reach only this
            // dialog.
            radioUIListeners.clear();
            int count = 0;
            //read the button data;
            for (final WatchListenItem item : itemArrayList) {
                count++;
                item.getYcUrl().getFirstPathSegment().equals("PLAY_RADIO");
                // Each item becomes one child of the button frame, in server order: a centred
                // header, a button that resolves its URL, a radio button wired to
                // radioButtonClickListener, or body text.
                switch (item.getType()) {
                    case HEADER:
                        TextView header = new TextView(mContext);
                        header.setTextSize(18);
                        header.setTextColor(getResources().getColor(android.R.color.black));
                        header.setText(item.getText());
                        header.setLayoutParams(headerParams);
                        header.setGravity(Gravity.CENTER_HORIZONTAL);
                        buttonFrame.addView(header);
                        // dpToPx turns the 15 dp bottom spacing into pixels for this screen's
                        // density.
                        header.setPadding(0, 0, 0, dpToPx(15));
                        break;
                    case BUTTON:
                        View button = View.inflate(getActivity(), R.layout.watch_listen_dialog_button, null);
                        TextView buttonLabel = (TextView) button.findViewById(R.id.button_label);
                        buttonLabel.setText(item.getText());
                        button.setLayoutParams(headerParams);
                        button.setPadding(0, 0, 0, dpToPx(10));
                        button.setTag(item);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DLog.v("Watch", "Found watch url: " + item.getYcUrl());
                                //Resolve the url
                                YCUrlResolver.get().resolveUrl(item.getYcUrl(), mContext);
                            }
                        });
                        buttonFrame.addView(button);
                        break;
                    case RADIO_BUTTON:
                        View radioButton = View.inflate(getActivity(), R.layout.watch_listen_dialog_radio_button, null);
                        TextView radioButtonLabel = (TextView) radioButton.findViewById(R.id.button_label);
                        radioButtonLabel.setText(item.getText());
                        // The stream URL comes from the item URL's "url" query parameter; the
                        // Stream pairs it with the item id, which is compared with
                        // RadioService.streamId.
                        String streamUrl = item.getYcUrl().getQueryParameter("url");
                        DLog.v("Radio","Found Radio Button stream url in watch/listen data: " + streamUrl + " id: " +  item.getId());
                        ImageView img = (ImageView) radioButton.findViewById(R.id.radio_button_glow);
                    /*
                     * add listener to the open list of radio listeners
                     */
                        EdgeGlowRadioButtonListener listener = new EdgeGlowRadioButtonListener(getActivity(), radioButton, img, new Stream((streamUrl), item.getId()));
                        // Keyed by item id, so radioButtonClickListener can find the listener of
                        // the tapped item.
                        radioUIListeners.put(item.getId(), listener);
                        radioButton.setTag(item);
                        radioButton.setOnClickListener(radioButtonClickListener);
                        buttonFrame.addView(radioButton);
                        break;
                    case BODY:
                        TextView body = new TextView(mContext);
                        body.setTextColor(getResources().getColor(android.R.color.black));
                        body.setText(item.getText());
                        body.setLayoutParams(headerParams);
                        body.setPadding(0, dpToPx(15), 0, 0);
                        body.setGravity(Gravity.CENTER_HORIZONTAL);
                        buttonFrame.addView(body);
                        break;

                }
            }
            DLog.v("Radio", "Loop Count: " + count);
            builder.setView(dialogView);
            builder.create().show();
            // Runs after show() so the new radio buttons reflect a stream that is already playing.
            updateRadioButtonStates();
        }
    }

    private void toggleRadio(WatchListenItem item) {
        // Tapping the playing station sends its URL back through the resolver without launching
        // anything.
        if(RadioService.RUNNING && item.getId().equals(RadioService.streamId)) {
            // turn off the current station
            YCUrlResolver.get().resolveUrl(item.getYcUrl(), mContext, URLResolver.LaunchType.DO_NOT_LAUNCH);  // We need to send the item click back through the resolver so we stop the radio
            return;
        }

        // Checks run in order: unavailable stream, then playable without a check (in market or not
        // fenced), and only then a location check, which needs location settings to pass
        // checkLbsSettings.
        if(item.unavailable) {
            Popup.popup(getActivity(), item.unavailableAlertTitle, item.unavailableAlertMessage);
        } else if (item.inMarketForStream() || !item.isStreamFenced()) {
            // The stream is either not fenced, or fenced and user is in market
            // Either way, the user can listen now...
            YCUrlResolver.get().resolveUrl(item.getYcUrl(), mContext, URLResolver.LaunchType.DO_NOT_LAUNCH);
        }
        else if (((YinzMenuActivity) getActivity()).checkLbsSettings(YinzLocationManager.Provider.NETWORK, true)) {
            // we know the stream is fenced and the user is not in market
            // So do a geo fence check first to determine validity
            initiateRadioCheck(true, false);
        }
    }

    /**
     * allow_stale is passed to requestSingleRadioFix as its allow_lbs argument.
     */
    private void initiateRadioCheck(boolean use_spinner, boolean allow_stale) {
        if (use_spinner) {
            ((YinzMenuActivity) getActivity()).postShowGeoFixingSpinner();
        }

        // Fix age and accuracy limits come from YinzMenuActivity's market constants.
        YinzLocationManager.Params yl_params = new YinzLocationManager.Params(YinzMenuActivity.MARKET_MAX_AGE_OF_FIX_MILLIS, YinzMenuActivity.MARKET_MIN_ACCURACY);
        requestSingleRadioFix(yl_params, allow_stale);
    }

    /**
     * The pending timeout of the latest radio fix request; kept so a retry can remove the previous
     * timer.
     */
    private Runnable radioFixTimeout;

    private void requestSingleRadioFix(YinzLocationManager.Params params, boolean allow_lbs) {
        // Starts a network-provider fix; results arrive in geoRadioCallback.
        final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.RADIO, params, geoRadioCallback, YinzLocationManager.Provider.NETWORK, allow_lbs);

        // After 30000 ms the request is cancelled. Only when cancellation succeeds, meaning it was
        // still pending, is that reported as a market update failure.
        mHandler.postDelayed(radioFixTimeout = new Runnable() {
            @Override
            public void run() {
                if (YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {

                    NBAHomeFragment.this.onRadioMarketUpdateFailure(true);
                }
            }
        }, 30000);
    }

    private void requestSingleRadioFix(YinzLocationManager.GeoFixRequest r, boolean allow_lbs) {

        // Reissues an existing request, with the provider the caller may have changed.
        final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(r, allow_lbs);

        // A retry keeps the request and its id, so the earlier attempt's timer is removed first.
        mHandler.removeCallbacks(radioFixTimeout);
        mHandler.postDelayed(radioFixTimeout = new Runnable() {
            @Override
            public void run() {
                if (YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {

                    NBAHomeFragment.this.onRadioMarketUpdateFailure(true);
                }
            }
        }, 30000);
    }

    /**
     * Sends the fix to the watch/listen endpoint for the current game and reads the server's
     * market status. A known status ends the check; otherwise a retry ladder switches providers
     * until it gives up.
     */
    private void checkUpdatedLocationForRadio(final YinzLocationManager.GeoFixRequest original_request, Location location) {
        DLog.v("GeoCheck", "GEOFENCED: Checking existing location for radio in YinzMenuActivity");
        // Built as base URL + watch loading path + watchListenGameId, then switched to https.
        String url = ConnectionFactory.urlToHttps(Config.getBaseUrl() + mContext.getString(R.string.LOADING_PATH_WATCH) + watchListenGameId);

        CheckLocationThread checker = new CheckLocationThread(url, location, new GeoFencedVenueActivity.CheckLocationCallback() {

            @Override
            public void onCheckLocationComplete(int response_code, Node response, double latitude, double longitude,
                                                double accuracy, Calendar gps_fix_calendar) {

                // A null response returns without retrying or calling a failure path.
                if (response == null) {
                    DLog.v("GeoCheck", "RESPONSE FROM RADIO LOC CHECK WAS NULL");
                    return;
                }

                if (response_code == 200) {
                    // The response is the same watch/listen document, so reparsing it also
                    // refreshes watchListenButtonMap.
                    watchListenData = parseWatchListenData(response);
                    // Looks up the freshly parsed copy of the requested radio item, since its
                    // market status comes from this response.
                    WatchListenItem updatedListenItem = watchListenButtonMap.get(requestedListenItem.getId());
                    if(updatedListenItem == null) {
                        DLog.v("Radio","Did not find requested item in the latest watch/listen data refresh");
                        return;
                    }
                    requestedListenItem = updatedListenItem;
                    // A known status saves this fix as the best location and finishes through
                    // onRadioMarketUpdateSuccess; an unknown status falls through to the retry
                    // ladder.
                    if (requestedListenItem.marketStatusKnownForStream()) {
                        BaseConfig.updateBestLocation(latitude, longitude, (float) accuracy, gps_fix_calendar);
                        DLog.v("GeoCheck|Radio", "Received known market status: " + requestedListenItem.marketStatusForStream().name());
                        onRadioMarketUpdateSuccess();
                        return;
                    }
                } else if (response_code == CheckLocationThread.RESPONSE_CODE_NULL_LOCATION) {
                    DLog.v("GeoCheck", "RADIO LOCATION WAS NULL");
                }
                DLog.v("GeoCheck", "GEOFENCED: BelraVel server returned code " + response_code + " status = " + requestedListenItem.marketStatusForStream().name());
                DLog.v("GeoCheck", "GEOFENCED: BelraVel server says location accuracy insufficient");

                // Retry ladder: an unforced NETWORK request moves to GPS when fine location is
                // granted, else retries NETWORK with LBS allowed. An unforced GPS request falls
                // back to NETWORK. A forced NETWORK request tries GPS if permitted, else fails.
                // Any other request fails.
                if (original_request != null) {
                    if (original_request.provider == YinzLocationManager.Provider.NETWORK && !original_request.force_update) {
                        DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");

                        if (((YinzMenuActivity) getActivity()).hasFineLocationPermission()) {
                            original_request.provider = YinzLocationManager.Provider.GPS;
                            requestSingleRadioFix(original_request, false);
                        } else {
                            requestSingleRadioFix(original_request, true);
                        }
                    }
                    else if (original_request.provider == YinzLocationManager.Provider.GPS && !original_request.force_update) {

                        DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");

                        original_request.provider = YinzLocationManager.Provider.NETWORK;
                        requestSingleRadioFix(original_request, true);
                    }
                    else if (original_request.provider == YinzLocationManager.Provider.NETWORK) {

                        DLog.v("GeoCheck", "GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");

                        // if GPS permission has been enabled, try to use that
                        if (((YinzMenuActivity) getActivity()).hasFineLocationPermission()) {
                            original_request.provider = YinzLocationManager.Provider.GPS;
                            requestSingleRadioFix(original_request, true);
                        } else {
                            onRadioMarketUpdateFailure(true);

                        }
                    } else {
                        onRadioMarketUpdateFailure(true);

                    }
                }
            }
        });
        // The check runs on its own thread; its callback runs on whatever thread
        // CheckLocationThread uses.
        checker.start();
    }

    /**
     * Radio market status callback
     */
    protected void onRadioMarketUpdateSuccess() {

        DLog.v("GeoCheck", "onRadioMarketUpdateSuccess()");

        // The refreshed item decides: in market resolves and plays the stream, otherwise the
        // unauthorized popup is shown.
        if (requestedListenItem.inMarketForStream()) {
            // resolve the url
            YCUrlResolver.get().resolveUrl(requestedListenItem.getYcUrl(), mContext);
        } else {
            //Update the UI to show the alert
            geoRadioCallback.onUnauthorizedLocation(latest_request);
        }

        // Cancels the geofix request so no further fixes arrive for this check.
        if (latest_request != null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(latest_request.id);
            latest_request = null;
        }

        // and dismiss the spinner
        if (getActivity() != null) {
            ((YinzMenuActivity) getActivity()).postHideGeoFixingSpinner();
        }
    }

    /**
     * Radio market status callback
     */
    private void onRadioMarketUpdateFailure(boolean notify_user) {
        // Shows the unauthorized popup, cancels the pending request, hides the geofix spinner and
        // asks the activity to check Wi-Fi settings.
        DLog.v("GeoCheck|Radio", "Radio Market update failed");
        geoRadioCallback.onUnauthorizedLocation(latest_request);
        if (latest_request != null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(latest_request.id);
            latest_request = null;
        }
        if (getActivity() != null) {
            ((YinzMenuActivity) getActivity()).postHideGeoFixingSpinner();
            ((YinzMenuActivity) getActivity()).checkWifiSettings();
        }
    }

    /**
     * Builds one WatchListenItem per Items/Item child in document order and indexes radio buttons
     * by id in watchListenButtonMap as a side effect.
     */
    private ArrayList<WatchListenItem> parseWatchListenData(Node response) {
        ArrayList<WatchListenItem> watchObjects = new ArrayList<>();
        for (Node itemNode : response.getChildWithName("Items").getChildrenWithName("Item")) {
            WatchListenItem item = new WatchListenItem(itemNode);
            watchObjects.add(item);
            if (item.getType() == WatchListenItem.Type.RADIO_BUTTON) {
                watchListenButtonMap.put(item.getId(), item);
            }
        }
        return watchObjects;
    }

    private void showHeadlineViewDetailActivity(String gameId, int selectedType, String leagueParam) {
        // The extras are keyed by literal strings, so GameStatsTabActivity must read the same
        // keys.
        Intent intent = new Intent(mContext, GameStatsTabActivity.class);
        intent.putExtra("Game stats tab activity extra game id", gameId);
        // The league override is added only for a non-empty parameter.
        if(!TextUtils.isEmpty(leagueParam)){
            intent.putExtra("YinzMenuActiivty override league param", leagueParam);
        }
        // -1 means the caller has no tab choice, and the extra is left out.
        if (selectedType != -1) {
            intent.putExtra("Game stats tab activity extra selected type", selectedType);
        }

        startActivity(intent);
    }

    @Override
    public void autoupdate() {
        // Refreshes every cached game's stats before the home feed; refresh(false) is the non-full
        // variant.
        Config.gameStatsCache.refreshAll();
        homeLoader.refresh(false);
    }

    @Override
    public boolean shouldAutoupdate() {
        return true;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        mContext = context;

        // This activity must be able to callback to the parent Activity
        // and handle the selected Event
        if (context instanceof HeadlineGameChangedListener) {
            // A host that does not implement HeadlineGameChangedListener fails fast with
            // IllegalStateException.
            mListener = (HeadlineGameChangedListener) context;
        } else {
            throw new IllegalStateException("Parent Activity must implement HeadlineGameChangedListener");
        }

        // use the application's third party analytics, if it provides them
        if (mContext.getApplicationContext() instanceof ThirdPartyAnalyticsInterface) {
            analyticsInterface = (ThirdPartyAnalyticsInterface) (mContext.getApplicationContext());
        }

        // Register to receive inline ads
        AdService.getInlineAdsObservable("HOME", "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<AdsData.InlineAds>() {
                    @Override
                    public void call(AdsData.InlineAds inlineAds) {
                        DLog.v("INLINES", "In fragment onInlineAdsReceived");
                        // Null or empty ad sets are ignored, so an earlier non-empty set stays
                        // cached.
                        if (inlineAds == null) {
                            return;
                        }
                        if (inlineAds.isEmpty()) {
                            return;
                        }

                        // Keep a copy of the ads in case somebody registers for them later
                        NBAHomeFragment.this.inlineAds = inlineAds;

                        // Dispatch the ads to all registered consumers
                        for (InlineAdConsumer consumer : inlineAdConsumers) {
                            DLog.v("INLINES", "settings ads on  " + consumer);
                            consumer.setAdData(NBAHomeFragment.this.inlineAds);
                        }
                    }
                });

        // Bound to the main looper, so autoscroll, radio timeouts and the delayed rebuild all run
        // on the UI thread.
        mHandler = new Handler(context.getMainLooper());

        // Photo data fetched before the fragment had a context is applied now.
        if (mPhotoData != null) {
            loadHeadlineImage(mPhotoData);
        }
    }

    @Override
    public void onDetach() {
        // References are cleared so callbacks after detach see null and skip their work.
        if (mListener != null) {
            mListener = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        if (analyticsInterface != null) {
            analyticsInterface = null;
        }

        if (getActivity() instanceof YinzMenuActivity.InlineAdListener && getActivity() instanceof NBAHomeActivity) {
            ((NBAHomeActivity) getActivity()).unregisterInlineAdsListener(this);
        }
        if (mHandler != null) {
            // A null token removes every pending callback: autoscroll, radio fix timeouts and the
            // delayed headline rebuild.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Each Rx subscription still in the list is cancelled; completed ones have already removed
        // themselves.
        for (int s = 0; s < mSubscriptions.size(); s++) {
            mSubscriptions.get(s).unsubscribe();
        }

        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Adds tabs to the filter bar,
     * along with the view pager fragment container.
     */
    private void setUpFilterBarAndLists(ArrayList<FilterBarTab> tabs) {

        // A null tab list leaves the current tabs and pager unchanged.
        if (tabs == null) {
            return;
        }

        currentTabs = tabs;

        // Hold onto the selected tab
        int currentSelectedTab = mTabLayout.getSelectedTabPosition();

        // Set up ViewPager
        try {
            // Setting the adapter can throw when the fragment is not in a usable state; the setup
            // is then dropped and the next populate retries.
            listPager.setAdapter(new HomeFragmentPagerAdapter(getChildFragmentManager(), tabs));
        } catch (IllegalStateException e) {
            // If the activity is not in the correct state to set up a ViewPager adapter, abort.
            return;
        } catch(NullPointerException e) {
            return;
        }

        listPager.setOffscreenPageLimit(getResources().getInteger(R.integer.home_offscreen_page_limit));
        mTabLayout.setupWithViewPager(listPager);

        // Add View Pager list types and titles to each tab
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            // Tags each tab with its FilterBarTab by index, so tab i holds tabs.get(i);
            // onTabSelected and onTabUnselected read these tags.
            mTabLayout.getTabAt(i).setTag(tabs.get(i));
        }

        mTabLayout.addOnTabSelectedListener(this);

        // Set selected tab to be either the persisted tab, if valid, or the first tab
        int targetTab = (currentSelectedTab < 0 || currentSelectedTab >= mTabLayout.getTabCount()) ? 0 : currentSelectedTab;
        TabLayout.Tab tab = mTabLayout.getTabAt(targetTab);

        // Init selected tab
        if (tab != null) {

            // The first selection does not trigger listeners, so do a bit of a hack to cause it to do so
            RxBus.getInstance().post(new HomePageTabPageViewStartedEvent(currentTabs.get(tab.getPosition()),
                    analyticsKeyFragView));

            // select() must be called before onTabSelected() so that other methods called
            // in onTabSelected() work properly.
            tab.select();
            onTabSelected(tab);
        }

        // The bar appears only with two or more tabs, and isHideWaistband hides it in any case.
        mTabLayout.setVisibility((tabs.size() > 1) ? View.VISIBLE : View.GONE);

        Log.d("hide waistband? ", " " + homeData.isHideWaistband);
        if(homeData.isHideWaistband){
            mTabLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        // Ends the activity's tab view tracking when the fragment leaves the screen.
        if (getActivity() != null) {
            ((YinzActivity) getActivity()).forceEndTabView();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registered in onCreate, so it is released in the matching onDestroy.
        if (forceReloadSubscription != null && !forceReloadSubscription.isUnsubscribed()) {
            forceReloadSubscription.unsubscribe();
        }
    }

    /**
     * {TabLayout} implementation. Tracks page view and sends analytics events.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        DLog.v("onTabSelected");

        // Reset the visible set so everything is reported again
        AnalyticsManager.resetVisibleSet();

        if (tab.getTag() instanceof FilterBarTab) {

            FilterBarTab filterTab = null;
            if (tab.getTag() instanceof FilterBarTab) {
                filterTab = (FilterBarTab) tab.getTag();
            } else if (currentTabs != null && currentTabs.size() > 0 && tab.getPosition() < currentTabs.size()) {
                filterTab = currentTabs.get(tab.getPosition());
            }

            if (filterTab != null) {
                if (getActivity() != null) {
                    ((YinzActivity) getActivity()).registerTabChange(HomeData.ListType.getServerString(filterTab.list_type) + "|" + filterTab.title);
                }

                // Every selection with a FilterBarTab tag posts a page view event on the default
                // RxBus.
                RxBus.getInstance().post(new HomePageTabPageViewStartedEvent(filterTab, getAnalyticsKeyFragView()));

                /* Send event analytics if enabled */
                switch (filterTab.list_type) {
                    case SCHEDULE:
                    case SCORES:
                        if (analyticsInterface != null) {
                            analyticsInterface.trackEvent("scores:home");
                        }
                        break;
                    case MEDIA:
                        if (analyticsInterface != null) {
                            analyticsInterface.trackEvent("news:home");
                        }
                        break;
                    case TWITTER:
                        if (analyticsInterface != null) {
                            analyticsInterface.trackEvent("social:home");
                        }
                        break;
                    case CARDS:
                    case EVENTS:
                        if (analyticsInterface != null) {
                            analyticsInterface.trackEvent("featured:home");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // The tab being left also posts a HomePageTabPageViewStartedEvent with its own
        // FilterBarTab.
        if (tab.getTag() instanceof FilterBarTab) {
            FilterBarTab fbTab = (FilterBarTab)tab.getTag();
            RxBus.getInstance().post(new HomePageTabPageViewStartedEvent(fbTab, getAnalyticsKeyFragView()));

        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void initLoaders(){
        super.initLoaders();
        // Home feed loader: canned data only when a canned loading id exists, a load always
        // required, and no simple refresh.
        homeLoader = new DataSupportLoader(LOADER_TYPE_HOME, this) {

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
                return R.string.LOADING_PATH_HOME;
            }

            @Override
            protected boolean loadRequired() {
                return true;
            }
            @Override
            protected boolean usesSimpleRefresh() {
                return false;
            }
        };
        // Location parameters go with the home request.
        homeLoader.reportLocationParameters(true);

        // Fetches the headline background photos once per initLoaders call, separately from the
        // home feed.
        final AsyncTask<Void, Void, HeadlinePhotoData> task = new AsyncTask<Void, Void, HeadlinePhotoData>() {
            String url;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Without a context the task is cancelled before the request.
                if(mContext != null){
                    url = mContext.getResources().getString(R.string.config_base_url)+NBAHomeFragment.this.getResources().getString(R.string.LOADING_PATH_FEATURE_IMAGES);
                } else {
                    cancel(true);
                }
            }
            @Override
            protected HeadlinePhotoData doInBackground(Void... params) {
                Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET,
                        null, null, null, true, true, true);
                // A failed request or unparsable body yields HeadlinePhotoData over an empty Node,
                // so loadHeadlineImage gets an empty set and changes nothing.
                if(connection.successfulResponse()){
                    Node response = NodeFactory.nodeFromBytes(connection.data);
                    if(response == null){
                        response = new Node();
                    }

                    return new HeadlinePhotoData(response);
                } else {
                    return new HeadlinePhotoData(new Node());
                }
            }

            @Override
            protected void onPostExecute(HeadlinePhotoData headlinePhotoData) {
                super.onPostExecute(headlinePhotoData);
                // Stored so onAttach can apply it later if the fragment has no context now.
                mPhotoData = headlinePhotoData;

                loadHeadlineImage(mPhotoData);
            }
        };
        task.execute();

        watchListenLoader = new DataSupportLoader(LOADER_TYPE_WATCH, this) {
            @Override
            protected String getLoadingUrl() {
                // URL and id are read at dispatch time, so a tapped WATCH_LISTEN button's path and
                // game id take effect on the next load.
                return Config.getBaseUrl() + watchListenPath;
            }

            @Override
            protected String getLoadingId() {
                return watchListenGameId;
            }
        };
        watchListenLoader.reportLocationParameters(true);

        currentGameRequest = new CurrentGameRequest(getContext());
    }

    private void loadHeadlineImage(HeadlinePhotoData headlineImangeData){
        //Load headline background image
        if(headlineImangeData != null && headlineImangeData.size() > 0 && mContext!=null) {
            this.headlinePhotos=headlineImangeData;
            // Each call advances HeadlinePhotoData to its next photo.
            String url = headlinePhotos.nextPhoto().url;

            // A positive blur radius applies GaussianBlurImage, which caps it at 25; zero or less
            // loads the photo unblurred.
            if(headlinePhotos.blurRadius > 0) {
                Picasso.with(mContext)
                        .load(url)
                        .transform(new GaussianBlurImage(headlinePhotos.blurRadius))
                        .into(backgroundImage);
            } else {
                Picasso.with(mContext)
                        .load(url)
                        .into(backgroundImage);
            }

            // When Config.isAFLApp() holds, the unblurred copy also gets the photo, for the scroll
            // callback's cross-fade.
            if (Config.isAFLApp()) {
                Picasso.with(mContext)
                        .load(url)
                        .into(unblurredBackgroundImage);
            }
        }
    }

    @Override
    protected void dispatchLoaders() {
        super.dispatchLoaders();
        DLog.v("Refresh", "Calling dispatchLoaders");

        if(homeLoader != null) {
            // false selects the non-full load of DataSupportLoader.
            homeLoader.dispatchLoad(false);
        }

        if (currentGameRequest != null) {
            // The subscription is tracked so onDetach can cancel it and removes itself on
            // completion. An error marks no game active; each result marks a game active only when
            // its box state is CURRENT.
            mSubscriptions.add(currentGameRequest.call()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BoxScoreData>() {
                        @Override
                        public void onCompleted() {
                            mSubscriptions.remove(this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoyaltyManager.setGameIsActive(false);
                        }

                        @Override
                        public void onNext(BoxScoreData boxScoreData) {
                            LoyaltyManager.setGameIsActive(boxScoreData.box_state == BoxScoreData.BoxState.CURRENT);
                        }
                    }));
        }
    }

    public void manuallyRefresh() {
        dispatchLoadersRefresh(false);
    }

    @Override
    protected void dispatchLoadersRefresh(boolean full) {

        super.dispatchLoadersRefresh(full);
        DLog.v("Refresh|AutoUpdate|Scroll", "Calling dispatchLoadersRefresh");

        // setLoading brackets the refresh(true) call, and both happen only while attached.
        if (getActivity() != null) {
            ((NBAHomeActivity) getActivity()).setLoading(true);
            if(homeLoader != null) {
                homeLoader.refresh(true);
            }
            ((NBAHomeActivity) getActivity()).setLoading(false);
        }

        if (currentGameRequest != null) {
            // Same live-game check as dispatchLoaders.
            mSubscriptions.add(currentGameRequest.call()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BoxScoreData>() {
                        @Override
                        public void onCompleted() {
                            mSubscriptions.remove(this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoyaltyManager.setGameIsActive(false);
                        }

                        @Override
                        public void onNext(BoxScoreData boxScoreData) {
                            LoyaltyManager.setGameIsActive(boxScoreData.box_state == BoxScoreData.BoxState.CURRENT);
                        }
                    }));
        }
    }

    @Override
    protected void loadWithNode(int type, Node response){
        // Any response with a YinzNode child updates the global in-venue flag from its InVenue
        // attribute.
        if(response.hasChildWithName("YinzNode")){
            GeoFencedVenueActivity.setInVenue(response.getChildWithName("YinzNode").getBooleanAttributeWithName("InVenue"));
        }

        switch (type) {
            case LOADER_TYPE_HOME: {

                DLog.v("Refresh", "loadWithNode for Home Data");
                // Parse the top level information
                homeData = new HomeData(response);

                if (getActivity() != null) {
                    ((NBAHomeActivity) getActivity()).setHomeData(homeData);
                }

                // Loyalty tracking is told whether today is a game day and whether the home state
                // is CURRENT.
                LoyaltyManager.setGameday(homeData.isGameday);
                LoyaltyManager.setGameIsActive(homeData.state == HomeData.HomeState.CURRENT);
                break;
            }
        }
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        // Resume does not trigger a refresh.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the pager dot after resume when a headline has been chosen.
        if (selectedTab != -1) {
            mPagerIndicator.setSelected(selectedTab);
        }

        if (mTabLayout != null) {
            TabLayout.Tab tab = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
            if (tab != null) {
                // Reruns tab selection handling so the visible tab's page view and analytics are
                // reported again.
                onTabSelected(tab);
            }
        }
    }

    @Override
    protected void loadRefreshWithNode(int type, Node response) {

        if(response.hasChildWithName("YinzNode")) {
            GeoFencedVenueActivity.setInVenue(response.getChildWithName("YinzNode").getBooleanAttributeWithName("InVenue"));
        }
        // Refreshes arriving during the first-launch onboarding are skipped after the in-venue
        // flag is updated.
        if(shouldStopReloadDuringOnboarding()) return;

        loadWithNode(type, response);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Populated on the UI thread since refresh responses may arrive off it.
                    NBAHomeFragment.this.populate(LOADER_TYPE_HOME);
                }
            });
        }
    }

    private boolean shouldStopReloadDuringOnboarding()
    {
        // True only when the host is NBAHomeActivity and it reports a first launch.
        return getActivity() != null
                && (getActivity() instanceof NBAHomeActivity)
                && ((NBAHomeActivity) getActivity()).isFirstLaunch();
    }

    @Override
    protected void loadRefreshWithJSON(int type, String json){}

    @Override
    protected void populate(int type) {

        super.populate(type);

        DLog.v("Calling populate for type: " + type);
        switch (type) {
            case LOADER_TYPE_HOME:

                // Nothing to build until the home feed has parsed.
                if (homeData == null) {
                    return;
                }

                // Counts box-score headlines while making sure each one has a card: an existing
                // card refreshes, a missing one is created, but only while attached.
                int numberOfBoxScores = 0;
                for (HeadlineItem h : homeData.headlineItems) {
                    if (h.type == HeadlineItemType.BOXSCORE) {
                        numberOfBoxScores++;
                        if (gameDataMap.containsKey(h.id)) {
                            gameDataMap.get(h.id).refresh();
                        } else if (mContext != null && getActivity() != null) {
                            gameDataMap.put(h.id, getGameStatsCard(h));
                        }
                    }
                }

                // Box score headlines are populated once their game stats are loaded,
                // so only populate here when there are none to wait for.
                if (numberOfBoxScores == 0 || Config.APP_ID.equalsIgnoreCase("NFL_NE")) {
                    populateHeadlineContent();
                }

                // Set up Filter Bar tabs
                setUpFilterBarAndLists(homeData.cardTabs);

                break;
        }

        // The open-app loyalty action is reported once per fragment instance, on the first
        // populate while attached.
        if (reported_app_visit == false && getActivity() != null) {
            reported_app_visit = true;

            LoyaltyManager.reportAction(getActivity(), new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.OPEN_APP));
        }

    }

    /**
     * creates the game stats card data for the league of a headline box score.
     */
    @NonNull
    private GameStatsCardData getGameStatsCard(HeadlineItem h) {
        // Picks the card type by app build or by the headline's league parameter, in order
        // football, hockey, soccer, then basketball. Example: a headline with leagueParam "AHL" in
        // a basketball build gets HockeyStatsCardData with "AHL" passed on. leagueParam must be
        // non-null whenever the Config checks before it are false.
        if (Config.isNFLApp() || h.leagueParam.equals("NFL")) {
            return new FootballStatsCardData(h.id, getActivity().getApplication(), this);
        } else if (Config.isNHLApp() || Config.isAHLApp() || h.leagueParam.equals("NHL") || h.leagueParam.equals("AHL")) {
            return new HockeyStatsCardData(h.id, getActivity().getApplication(), this, h.leagueParam);
        } else if (Config.isMLSApp() || h.leagueParam.equals("MLS")) {
            return new SoccerStatsCardData(h.id, getActivity().getApplication(), this);
        } else {
            return new BasketballStatsCardData(h.id, getActivity().getApplication(), this);
        }
    }

    @Override
    protected void populateRefresh(int type) {

        super.populateRefresh(type);

        switch (type) {
            case LOADER_TYPE_HOME:

                if (homeData == null) {
                    return;
                }

                // Same create-or-refresh pass as populate, but the strip is not rebuilt here;
                // refreshed cards report back through onGameStatsLoaded.
                for (HeadlineItem h : homeData.headlineItems) {
                    if (h.type == HeadlineItemType.BOXSCORE) {
                        if (gameDataMap.containsKey(h.id)) {
                            gameDataMap.get(h.id).refresh();
                        } else if (mContext != null && getActivity() != null) {
                            gameDataMap.put(h.id, getGameStatsCard(h));
                        }
                    }
                }

                // Draft headlines are updated in place rather than rebuilt.
                refreshDraftView();
                break;
        }
    }

    private void refreshDraftView() {
        if (homeData != null && homeData.draftData != null) {
            // Expects the scroll view's first child to be the horizontal row built by
            // populateHeadlineFromItems, and repopulates every DraftHeadlineView in it.
            if (headlineScrollView.getChildCount() > 0) {
                ViewGroup headline_linear_parent = (ViewGroup) headlineScrollView.getChildAt(0);
                for (int i = 0; i < headline_linear_parent.getChildCount(); i++) {
                    View child = headline_linear_parent.getChildAt(i);
                    if (child instanceof DraftHeadlineView) {
                        ((DraftHeadlineView) child).populate(homeData.draftData);
                    }
                }
            }
        }
    }

    @Override
    public boolean isLoading() {
        // Delegates to homeLoader, which exists only after initLoaders.
        return homeLoader.isLoading();
    }

    @Override
    public String getAnalyticsKeyFragLoad() {
        return analyticsKeyFragLoad;
    }

    private void populateHeadlineFromItems() {
        if (mContext != null) {

            // Builds one horizontal row holding a page per headline item in feed order. Items that
            // produce nothing (missing event or link, box score without data, empty draft) add no
            // page, so pages can be fewer than items.
            if ((homeData.headlineItems != null) && (homeData.headlineItems.size() > 0)) {
                LinearLayout headline_linear_parent =new LinearLayout(mContext);
                headline_linear_parent.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
                headline_linear_parent.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0; i < homeData.headlineItems.size(); i++) {

                    HeadlineItem headlineItem = homeData.headlineItems.get(i);
                    DLog.v("HEADLINE", " item type: " + headlineItem.type);
                    if(headlineItem.type != null) {
                        switch (headlineItem.type) {
                            case EVENT:
                                insertEventHeadlineView(headline_linear_parent, homeData.events.get(headlineItem.id));
                                break;
                            case WEBSITE:
                                insertHeadlineWebView(headline_linear_parent, headlineItem);
                                break;
                            case HEADLINELINK:
                                insertHeadlineLinkView(headline_linear_parent, homeData.getHeadlineLink(headlineItem.id));
                                break;
                            case BOXSCORE:
                                // get() returns null for a box score whose card was never created;
                                // insertBoxScoreView skips a null box score.
                                GameStatsCardData card = gameDataMap.get(headlineItem.id);
                                BoxScoreData bs = card != null ? card.boxScoreData : null;
                                insertBoxScoreView(headline_linear_parent,bs);

                                break;
                            case MEDIA:
                                insertHeadlineMediaView(headline_linear_parent, headlineItem);
                                break;
                            case BLANK:
                                // A blank page receives its neighbours so it can show their titles
                                // as peeks; the first item has no left neighbour and the last no
                                // right.
                                HeadlineItem previousItem = null;
                                HeadlineItem nextItem = null;
                                if(i > 0){
                                    previousItem = homeData.headlineItems.get(i-1);
                                }
                                if(i<homeData.headlineItems.size()-1){
                                    nextItem = homeData.headlineItems.get(i+1);
                                }
                                insertHeadlineSpaceView(headline_linear_parent,headlineItem, previousItem, nextItem);
                                // A blank page with disableBlur shows the unblurred background
                                // instead of the blurred one; with no alerts in the feed the
                                // blurred one is shown again.
                                if(headlineItem.disableBlur){
                                    backgroundImage.setVisibility(View.GONE);
                                    unblurredBackgroundImage.setVisibility(View.VISIBLE);
                                }
                                if(homeData != null && homeData.alerts != null && homeData.alerts.size() == 0){
                                    backgroundImage.setVisibility(View.VISIBLE);
                                }
                                break;
                            case KEYDATES:
                                insertOffseasonDatesView(headline_linear_parent, homeData.offseasonData);
                                break;
                            case DRAFT:
                                insertHeadlineDraftView(headline_linear_parent, homeData);
                                break;
                            default:
                                break;
                        }
                    }


                }

                headlineScrollView.addView(headline_linear_parent);
                headlineScrollView.setVisibility(View.VISIBLE);

                // Only the first build schedules a rebuild 500 ms later; the flag is cleared
                // first, so that rebuild doesn't schedule another.
                if(firstTimeShown){
                    firstTimeShown = false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            populateHeadlineContent();
                        }
                    },500);
                }

                if (selectedTab == -1) {
                    selectedTab = homeData.getDefaultHeadlineIndex();
                    DLog.v("Scroll", "Found selectedTab == -1 and Setting selected tab to default tab and setting headline position to : " + selectedTab);
                }
                // Set before reset() so the scroll callback reset triggers keeps selectedTab.
                scrollReset = true;

                // Dots, scroll reset and autoscroll apply only with two or more headlines; one
                // headline hides the dots.
                if (homeData.headlineItems.size() > 1) {
                    headlineScrollView.reset(homeData.headlineItems.size(), selectedTab);
                    mPagerIndicator.setVisibility(View.VISIBLE);
                    mPagerIndicator.setNumberOfDots(homeData.headlineItems.size());
                    mPagerIndicator.setSelected(selectedTab);
                    headlineScrollSize = homeData.headlineItems.size();
                    if (autoscrollHeadline) {
                        // The pending autoscroll is removed before posting, so repeated builds
                        // keep a single 30-second chain.
                        mHandler.removeCallbacks(runnable);
                        mHandler.postDelayed(runnable,30000);
                    }
                } else {
                    mPagerIndicator.setVisibility(View.GONE);
                }

            }
            else
            {
                // With no headline items the app customization decides from the count whether to
                // hide the headline area.
                if(getActivity() != null &&  ((YinzMenuActivity) getActivity()).getAppCustomizations().hideHeadlineArea(homeData.headlineItems.size()))
                    headlineScrollView.setVisibility(View.GONE);
            }
        }
        checkAlerts();
    }

    private void insertBoxScoreView(LinearLayout headline_linear_parent, BoxScoreData bs){
        // A box score without data or state adds no page.
        if (bs == null || bs.box_state == null) {
            return;
        }

        final View v;

        if(customBoxScore != null){
            v = customBoxScore.getView(headline_linear_parent,bs,homeData);
            // Custom views also get this fragment as click handler, with the BoxScoreData as tag,
            // which onClick uses to open the game's details.
            v.setOnClickListener(NBAHomeFragment.this);
            v.setTag(bs);
            if (headlineBoxScoreState.containsKey(bs.gameId)) {

                // Put alone would replace the value; the map ends with the state at build time.
                headlineBoxScoreState.remove(bs.gameId);
            }
            headlineBoxScoreState.put(bs.gameId, bs.box_state);
        } else { //default boxscore
            v = mLayoutInflater.inflate(R.layout.home_screen_score, headline_linear_parent, false);
            v.setClickable(true);
            v.setOnClickListener(NBAHomeFragment.this);
            v.setTag(bs);
            if (headlineBoxScoreState.containsKey(bs.gameId)) {

                headlineBoxScoreState.remove(bs.gameId);
            }
            headlineBoxScoreState.put(bs.gameId, bs.box_state);

            // AFL shows the away team in the home logo slot and vice versa
            ImageView homeIcon;
            ImageView awayIcon;
            // When Config.isAFLApp() holds, the logo slots are swapped, matching the swapped
            // scores in the render methods.
            if (Config.isAFLApp()) {
                homeIcon = (ImageView) v.findViewById(R.id.home_screen_away_logo);
                awayIcon = (ImageView) v.findViewById(R.id.home_screen_home_logo);
            } else {
                homeIcon = (ImageView) v.findViewById(R.id.home_screen_home_logo);
                awayIcon = (ImageView) v.findViewById(R.id.home_screen_away_logo);
            }

            Picasso.with(mContext)
                    .load(LogoFactory.logoUrl(bs.awayTeam.triCode, LogoFactory.BackgroundType.DARK))
                    .into(awayIcon);
            Picasso.with(mContext)
                    .load(LogoFactory.logoUrl(bs.homeTeam.triCode, LogoFactory.BackgroundType.DARK))
                    .into(homeIcon);

            // Unknown or other states leave the inflated layout without game-specific text.
            switch (bs.box_state) {
                case FINAL:

                    renderFinalView(v, bs);

                    break;

                case PREVIEW:

                    renderPreviewView(v,bs);

                    break;

                case CURRENT:

                    renderCurrentView(v, bs);
                    break;

                default:
                    break;
            }
        }

        headline_linear_parent.addView(v);
    }

    /**
     * Inserts a blank headline page, showing peeks of the neighbouring items.
     */
    private void insertHeadlineSpaceView(LinearLayout headline_linear_parent, HeadlineItem headlineItem, HeadlineItem left, HeadlineItem right) {

        // The custom view receives the blank item and both neighbours.
        if(customBlankView != null){
            View v = customBlankView.getView(headline_linear_parent,headlineItem,left,right);

            headline_linear_parent.addView(v);
        } else {
            View headline_blank_view = mLayoutInflater.inflate(R.layout.headline_space_view, headline_linear_parent, false);
            // A missing neighbour hides that whole peek; a neighbour with an empty title or
            // subtitle hides only that line.
            if(left != null) {
                if (!TextUtils.isEmpty(left.title)) {
                    ((TextView) headline_blank_view.findViewById(R.id.left_peek_title)).setText(left.title);
                } else {
                    headline_blank_view.findViewById(R.id.left_peek_title).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(left.subTitle)) {
                    ((TextView) headline_blank_view.findViewById(R.id.left_peek_subtitle)).setText(left.subTitle);
                } else {
                    headline_blank_view.findViewById(R.id.left_peek_subtitle).setVisibility(View.GONE);
                }
            } else {
                headline_blank_view.findViewById(R.id.headline_peek_left).setVisibility(View.GONE);
            }
            if (right != null) {
                if (!TextUtils.isEmpty(right.title)) {
                    ((TextView) headline_blank_view.findViewById(R.id.right_peek_title)).setText(right.title);
                } else {
                    headline_blank_view.findViewById(R.id.right_peek_title).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(right.subTitle)) {
                    ((TextView) headline_blank_view.findViewById(R.id.right_peek_subtitle)).setText(right.subTitle);
                } else {
                    headline_blank_view.findViewById(R.id.right_peek_subtitle).setVisibility(View.GONE);
                }
            } else{
                headline_blank_view.findViewById(R.id.headline_peek_right).setVisibility(View.GONE);
            }

            headline_linear_parent.addView(headline_blank_view);
        }

    }

    private void insertHeadlineLinkView(LinearLayout headline_linear_parent, final HeadlineLink headlineLink) {

        // A missing link adds no page.
        if (headlineLink == null) {
            return;
        }

        if(customLinkView == null) {
            View headline_link_view = mLayoutInflater.inflate(R.layout.headline_link_view, headline_linear_parent, false);

            ImageView imageView = (ImageView) headline_link_view.findViewById(R.id.headline_link_view_image);
            if (!TextUtils.isEmpty(headlineLink.imageUrl)) {
                Picasso.with(imageView.getContext())
                        .load(headlineLink.imageUrl)
                        .into(imageView);
            }

            headline_link_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YCUrlResolver.get().resolveUrl(headlineLink.url, getContext());
                }
            });

            // Weight 16 is the same layout weight the draft and key-date pages use.
            headline_linear_parent.addView(headline_link_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 16.0f));
        } else {
            headline_linear_parent.addView(customLinkView.getView(headline_linear_parent, headlineLink));
        }

    }

    private void insertHeadlineMediaView(ViewGroup headline_linear_parent, final HeadlineItem headlineItem) {
        if (customMediaView != null) {
            // A custom media view gets no request or click handling from here.
            headline_linear_parent.addView(customMediaView.getView(headline_linear_parent, headlineItem));
        } else {
            // Inflated without attaching, so the lookups below search only this media view.
            View headline_media_view = mLayoutInflater.inflate(R.layout.headline_media_view, headline_linear_parent, false);
            headline_linear_parent.addView(headline_media_view);
            ImageView imageView = (ImageView) headline_media_view.findViewById(R.id.headline_image);
            if (!TextUtils.isEmpty(headlineItem.imageUrl)) {
                Picasso.with(imageView.getContext())
                        .load(headlineItem.imageUrl)
                        .into(imageView);
            }
            // The media list is fetched asynchronously and fills the logo and rows after the page
            // is already in the strip.
            requestMediaItems(headlineItem, (ImageView) headline_media_view.findViewById(R.id.logo_image),
                    (ViewGroup) headline_media_view.findViewById(R.id.media_content_frame));
            headline_media_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YCUrlResolver.get().resolveUrl(headlineItem.featureUrl, getContext());
                }
            });
        }
    }

    private void insertHeadlineWebView(LinearLayout headline_linear_parent, HeadlineItem headlineItem) {
        if (headlineItem != null) {
            DLog.v("headlineWeb", "called headline web view:" + headlineItem.id);
            View headline_web_view = mLayoutInflater.inflate(R.layout.headline_web_view, headline_linear_parent, false);
            // Each web page container gets a fresh id so several web headlines don't share one.
            headline_web_view.setId(View.generateViewId());
            headline_linear_parent.addView(headline_web_view);
            WebView webView = (WebView) headline_web_view.findViewById(R.id.webViewHeadlineItem);
            // the item id holds the url of the page to show
            if (headlineItem.id != null) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new YCUrlWebViewClient());
                // Links to the app's own scheme are caught by YCUrlWebViewClient; JavaScript is
                // on, the background transparent and rendering in software.
                webView.loadUrl(headlineItem.id);
                webView.setBackgroundColor(0);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    private void requestMediaItems(HeadlineItem headlineItem, final ImageView logoImage, final ViewGroup mediaContent) {
        // Tracked so onDetach cancels it; both completion and error remove the subscriber from the
        // list.
        mSubscriptions.add(new MediaRequest(headlineItem.id).call()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Media>() {
                    @Override
                    public void onCompleted() {
                        mSubscriptions.remove(this);
                        Log.d("MediaRequest", "Unsubscribed.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("MediaRequest", "Error getting media request", e);
                        mSubscriptions.remove(this);
                    }

                    @Override
                    public void onNext(Media media) {
                        // Without a header image the team logo for this build's app_id is used,
                        // and only when a logo URL exists.
                        if (TextUtils.isEmpty(media.headerImage)) {
                            // fall back to the team logo
                            String logoUrl = LogoFactory.logoUrl(LogoFactory.getTeamTricode(getString(R.string.app_id)),
                                    LogoFactory.BackgroundType.DARK);
                            if (!TextUtils.isEmpty(logoUrl)) {
                                Picasso.with(logoImage.getContext()).load(logoUrl).into(logoImage);
                            }
                        } else {
                            Picasso.with(logoImage.getContext()).load(media.headerImage).into(logoImage);
                        }
                        addMediaItemDetail(media, mediaContent);
                    }
                }));
    }

    public void addMediaItemDetail(Media media, ViewGroup mediaContent) {
        // One row per media item across all sections. Live items show their title in bold with the
        // live icon; others show "date | title". Example: date "Mar 5" and title "Highlights" give
        // "Mar 5 | Highlights".
        boolean hasItems = false;
        for (MediaSection section : media.mediaSections) {
            for (MediaItem mediaItem : section.getItems()) {
                View row = LayoutInflater.from(getContext()).inflate(R.layout.headline_media_text, mediaContent, false);
                TextView mediaText = (TextView) ButterKnife.findById(row, R.id.media_text);
                View liveIcon = row.findViewById(R.id.live_icon);
                if (mediaItem.live_now) {
                    liveIcon.setVisibility(View.VISIBLE);
                    mediaText.setText(mediaItem.title);
                    mediaText.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    mediaText.setText(mediaItem.date_string + " | " + mediaItem.title);
                    liveIcon.setVisibility(View.GONE);
                }
                mediaContent.addView(row);
                hasItems = true;
            }
        }
        // With no items at all, one row shows the media's unavailable text without the live icon.
        if (!hasItems) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.headline_media_text, mediaContent, false);
            ((TextView) ButterKnife.findById(row, R.id.media_text)).setText(media.unavailable);
            mediaContent.addView(row);
            row.findViewById(R.id.live_icon).setVisibility(View.GONE);
        }
        mediaContent.invalidate();
    }

    private void insertHeadlineDraftView(final LinearLayout headline_linear_parent, final HomeData homeData) {

        // An empty draft adds no page, custom or default.
        if (homeData.draftData.size() > 0) {
            if (customDraftView != null) {
                View v = customDraftView.getView(headline_linear_parent, homeData);
                headline_linear_parent.addView(v);
            } else {
                DraftHeadlineView draftIntroView = (DraftHeadlineView) mLayoutInflater.inflate(R.layout.headline_draft_item_view, headline_linear_parent, false);

                draftIntroView.populate(homeData.draftData);
                LinearLayout.LayoutParams draftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 16.0f);
                draftIntroView.setClickable(true);
                // Tapping the default draft page opens DraftResultsActivity.
                draftIntroView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent draftIntent = new Intent(getContext(), DraftResultsActivity.class);
                        startActivity(draftIntent);
                    }
                });

                headline_linear_parent.addView(draftIntroView, draftParams);
            }
        }
    }

    private void insertOffseasonDatesView(LinearLayout headline_linear_parent, OffseasonData offseasonData){
        if(customKeydatesView!= null){
            // The custom key-dates view is built through its geteView method.
            View v = customKeydatesView.geteView(headline_linear_parent,offseasonData);
            headline_linear_parent.addView(v);
        } else {
            LinearLayout headline_offseason_dates = (LinearLayout) mLayoutInflater.inflate(R.layout.headline_offseason_dates, headline_linear_parent, false);
            headline_offseason_dates.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            headline_offseason_dates.setOrientation(LinearLayout.VERTICAL);
            LinearLayout offseason_table = (LinearLayout) headline_offseason_dates.findViewById(R.id.offseason_date_frame);
            // One row per key date with its title and date text.
            for (KeyDate date : offseasonData) {
                View row = mLayoutInflater.inflate(R.layout.offseason_row, offseason_table, false);
                ((TextView) row.findViewById(R.id.offseason_title)).setText(date.title);
                ((TextView) row.findViewById(R.id.offseason_date)).setText(date.date);
                offseason_table.addView(row);
            }
            // Clicks are cleared on the key-dates page.
            headline_offseason_dates.setOnClickListener(null);
            headline_linear_parent.addView(headline_offseason_dates);
            headline_offseason_dates.invalidate();
            headline_linear_parent.invalidate();
        }
    }

    private void populateOffseasonHeadlineContent(){
        // Clears the strip and, when the feed has off-season dates, builds a single key-dates page
        // in its place.
        headlineScrollView.removeAllViews();

        // Returns after clearing when detached, leaving the strip empty.
        if (mContext == null) return;

        if (homeData.hasOffseasonDates) {
            LinearLayout headline_linear_parent =new LinearLayout(mContext);
            headline_linear_parent.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            headline_linear_parent.setOrientation(LinearLayout.HORIZONTAL);

            View headline_offseason_dates = mLayoutInflater.inflate(R.layout.headline_offseason_dates, headline_linear_parent, false);
            ViewGroup offseason_table = (LinearLayout) headline_offseason_dates.findViewById(R.id.offseason_date_frame);
            for (KeyDate date : homeData.offseasonData) {
                View row = mLayoutInflater.inflate(R.layout.offseason_row, offseason_table, false);
                ((TextView) row.findViewById(R.id.offseason_title)).setText(date.title);
                ((TextView) row.findViewById(R.id.offseason_date)).setText(date.date);
                offseason_table.addView(row);
            }

            LinearLayout.LayoutParams layout_params_common = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 16.0f);
            headline_linear_parent.addView(headline_offseason_dates, layout_params_common);
            headlineScrollView.addView(headline_linear_parent, layout_params_common);
        }

        // The loading indicator is turned off on the UI thread, checking attachment again when it
        // runs.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && mContext != null) {
                        ((NBAHomeActivity) getActivity()).setLoading(false);
                    }
                }
            });
        }

        // The alert check also runs after this path.
        checkAlerts();
    }

    private void insertEventHeadlineView(LinearLayout headline_linear_parent, final VenueEvent event) {
        if(customEvent != null){
            View v = customEvent.getView(headline_linear_parent,event);
            headline_linear_parent.addView(v);
        } else {
            // The default event view is built by getEventView.
            headline_linear_parent.addView(getEventView(event));
        }

    }

    private View getEventView(final VenueEvent event) {
        // Inflate the row
        DLog.v("HEADLINE","in getEventView()");
        // Inflated without a parent, so the root layout parameters in the XML are not applied.
        View row = mLayoutInflater.inflate(R.layout.headline_event_view, null);

        row.findViewById(R.id.date_widget);

        // Format the day & time label
        format.formatTextView(row, R.id.event_item_date, event.dow_time);

        try {
            // The weekday comes from event.date formatted with pattern "E" in US English, followed
            // by month, day and a trailing " / ". A ParseException is only logged, leaving the
            // inflated text as it was.
            SimpleDateFormat eventDow =new SimpleDateFormat("E",Locale.US);
            String dateString = DateFormatter.formatDate(event.date, eventDow) + ", "
                    + event.month_short + " " + event.eventDate.day + " / " ;
            format.formatTextView(row, R.id.formatted_date, dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A non-empty description takes the date label's place.
        if (!TextUtils.isEmpty(event.description))
            format.formatTextView(row, R.id.event_item_date, event.description);

        // Format the title & place
        format.formatTextView(row, R.id.event_item_title, event.title);

        TextView venue = (TextView) row.findViewById(R.id.event_item_venue);
        if (venue != null) {
            if (!TextUtils.isEmpty(event.subVenue)) {
                venue.setText(event.subVenue);
            } else {
                venue.setVisibility(View.GONE);
            }
        }

        // When event images become the screen background, the page's own image stays hidden.
        if(!((YinzActivity)getActivity()).getAppCustomizations().useEventHeadlineImageAsBackground()) {
            ImageView headline_image_view = (ImageView) row.findViewById(R.id.headline_event_view_image);
            if (mContext != null && headline_image_view!= null && !TextUtils.isEmpty(event.image_url)) {
                headline_image_view.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(event.image_url)
                        .into(headline_image_view);
            }
        }

        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MSGAdobeManager.ADOBE_ENABLED) {
                    MSGAdobeManager.trackHeadlineEventClick(event.title, event.id, event.date);
                }
                Intent intent;
                // Native events open the event detail screen. BelraVel links go through the
                // resolver without launching, and any other url opens in a web screen.
                if (event.detail_type == VenueEvent.DetailType.NATIVE) {
                    intent = EventDetailActivity.createIntent(mContext, event.id);
                    intent.putExtra("blog article extra article heading", event.heading);
                } else {
                    YCUrl ycUrl = new YCUrl(event.url);
                    if (ycUrl.isYCLink()) {
                        intent = YCUrlResolver.get().resolveUrl(ycUrl, getActivity(), URLResolver.LaunchType.DO_NOT_LAUNCH);
                    } else {
                        intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("Web activity extra url", event.url);
                        intent.putExtra("Web activity extra title", event.heading);
                    }
                }
                startActivity(intent);
            } // on click
        }); // set on click listener

        return row;
    }

    @Override
    public void onGameStatsLoaded(String gameId, GameStatsCardData cardData) {
        if (homeData != null) {
            // Stores the card and rebuilds the whole strip for each headline whose id matches; a
            // game id with no matching headline is ignored.
            for (HeadlineItem h : homeData.headlineItems) {
                if (h.id.equals(gameId)) {
                    // Keyed by the box score's own game id, which populate keys by headline id;
                    // the two must match for later refreshes to find the card.
                    gameDataMap.put(cardData.boxScoreData.gameId, cardData);
                    if (getActivity() != null && mContext != null) {
                        // Rebuilt on the UI thread, and only while attached.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                populateHeadlineContent();
                                if (getActivity() != null && mContext != null) {
                                    ((NBAHomeActivity) getActivity()).setLoading(false);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final Object tag = v.getTag();
        String league_param = "";
        // Box-score pages carry their BoxScoreData as tag and open the game details with the
        // matching headline's league parameter.
        if(tag instanceof BoxScoreData ){
            final BoxScoreData data = (BoxScoreData) tag;
            for(HeadlineItem h : homeData.headlineItems){
                if(h.id.equalsIgnoreCase(data.gameId)) {
                    league_param = h.leagueParam;
                    break;

                } else {
                    league_param = "";
                }
            }
            if (mContext != null) {
                showHeadlineViewDetailActivity(data.gameId, -1, league_param);
            }
        } else {

            // Dismissing hides the banner, restores the headline and dots, and sets alertDismissed
            // so later alert checks in this instance skip it.
            if(v.equals(alert_close)) {
                alertView.setVisibility(View.GONE);

                mPagerIndicator.setVisibility(View.VISIBLE);
                headlineScrollView.setVisibility(View.VISIBLE);
                alertDismissed = true;
            } else if(v.equals(alert_go)) {
                // The open button resolves the current alert's URL.
                YCUrlResolver.get().resolveUrl(new YCUrl(current_alert.url), mContext);
            }
        }
    }

    @Override
    public void registerInlineAdsConsumer(InlineAdConsumer consumer) {
        DLog.v("INLINES", "registering " + consumer);
        // A consumer already registered is ignored; a new one receives any cached ads at once.
        if (!inlineAdConsumers.contains(consumer)) {
            DLog.v("INLINES", "adding " + consumer);
            inlineAdConsumers.add(consumer);

            // Send already received ads to consumer
            if (inlineAds != null) {
                DLog.v("INLINES", "setting ads on  " + consumer);
                consumer.setAdData(inlineAds);
            } else {
                DLog.v("INLINES", "no ads to set on  " + consumer);
            }
        }
    }

    @Override
    public void unregisterInlineAdsConsumer(InlineAdConsumer consumer) {
        DLog.v("INLINES", "unegistering " + consumer);
        // Consumers not in the list are ignored.
        if (inlineAdConsumers.contains(consumer)) {
            inlineAdConsumers.remove(consumer);
        }
    }

    @Override
    public void onInlineAdsReceived(AdsData.InlineAds inlineAds) {

    }

    @Override
    public void OnModeSwitcherVisibilityChanged(int visibility) {
        // Only VISIBLE, INVISIBLE or GONE are applied to the app bar; any other value is logged
        // and ignored.
        if (visibility!=View.VISIBLE &&
                visibility!=View.INVISIBLE &&
                visibility!=View.GONE) {
            Log.d(TAG, "Invalid visibility value");
            return;
        }
        if (mAppBarLayout!=null)
            mAppBarLayout.setVisibility(visibility);
    } // onModeSwitcherVisibilityChanged


    /**
     * Notified when the focused item in the Headline area changes.
     */
    public interface HeadlineGameChangedListener {
        /**
         * @param eventId The focused Headline Item's event Id.
         */
        void onHeadlineGameFocusedChanged(String eventId);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {

        // Before API 16 only the deprecated listener removal method exists.
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    private int dpToPx(int dp) {
        // For example, 15 becomes 45 at 3x density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void updateRadioButtonStates() {
        DLog.v("Radio", "Calling update radio button states for listen dialog");
        // Every dialog radio button updates against the current stream id, so only the playing
        // station's button shows as on.
        Iterator<Map.Entry<String, RadioButtonListener>> iterator = radioUIListeners.entrySet().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            count++;
            RadioButtonListener listener = iterator.next().getValue();
            if (listener != null) {
                ((EdgeGlowRadioButtonListener) listener).updateRadioButtonState(RadioService.streamId);
            }
        }
        DLog.v("Radio", "Updated [" + count + "] radio buttons");
    }

    private void setRadioListeners() {
        // Replaces RadioService's listeners with every radio button listener of the open dialog.
        RadioService.clearRadioListeners();
        for (RadioButtonListener listener : radioUIListeners.values()) {
            RadioService.addRadioListener(listener);
        }
    }

    /**
     * Opens BelraVel links from headline web pages through the url resolver.
     */
    public class YCUrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This overload is called only on API 21 and up. Non-BelraVel urls load in the web view
            // as usual.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Links in the app's own scheme are resolved and consumed by returning true.
                YCUrl ycUrl = new YCUrl(request.getUrl().toString());
                if (ycUrl.isYCLink()) {
                    DLog.v("contenders", "Found Override Yc Url : " + request.getUrl().toString()
                            + "\nPath: " + ycUrl.getPath()
                            + "\nFirstPath: " + ycUrl.getFirstPathSegment()
                            + "\nLastPath: " + ycUrl.getLastPathSegment()
                            + "\nId: " + ycUrl.getQueryParameter("id")
                            + "\nTitle: " + ycUrl.getQueryParameter("title")
                            + "\nIsFeature:" + ycUrl.isBelraVelFeature()
                            + "\nis name feature" + ycUrl.isBelraVelFeature(ycUrl.getFirstPathSegment()));
                    DLog.v("contenders", YCUrlResolver.get().resolveUrl(ycUrl, getContext()).toString());
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Custom view for media headline items
     */
    public interface CustomizeHeadlineMediaView{
        /**
         * Builds the whole media page from the headline item.
         */
        View getView(ViewGroup parent, HeadlineItem mediaItem);
    }

    public interface CustomizeHeadlineLinkView{
        /**
         * Builds a link page from the HeadlineLink; insertHeadlineLinkView calls it only for a
         * non-null link.
         */
        View getView(ViewGroup parent, HeadlineLink headlineLink);
    }

    public interface CustomizeHeadlineEventView{
        /**
         * Builds an event page; the event comes from homeData.events for the headline id.
         */
        View getView(ViewGroup parent, VenueEvent event);
    }

    public interface CustomizeHeadlineBlankView{
        /**
         * Receives the blank item and its neighbours, either of which is null at the ends of the
         * strip.
         */
        View getView(ViewGroup parent, HeadlineItem blankItem, HeadlineItem left, HeadlineItem right);
    }

    public interface CustomizeHeadlineBoxScoreView{
        /**
         * Receives the whole HomeData besides the box score; the caller still sets the click
         * handler and tag.
         */
        View getView(ViewGroup parent, BoxScoreData data, HomeData homeData);
    }

    public interface CustomizeHeadlineKeydatesView{
        /**
         * Builds the key-dates page from the feed's off-season data.
         */
        View geteView(ViewGroup parent, OffseasonData offseasonData);
    }

    public interface CustomizeDraftView{
        /**
         * Called only when the draft data is non-empty.
         */
        View getView(ViewGroup parent, HomeData homeData);
    }
}
