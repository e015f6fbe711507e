package com.belravel.common.android.ui.menu;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.R;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.analytics.events.AnalyticsBannerAdPageViewEvent;
import com.belravel.common.android.analytics.events.AnalyticsInMarketStatus;
import com.belravel.common.android.analytics.events.AnalyticsSponsorAdPageViewEvent;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.bus.events.NetworkMenuReloadComplete;
import com.belravel.common.android.bus.events.NetworkMenuReloadRequested;
import com.belravel.common.android.bus.events.RadioListenStartedEvent;
import com.belravel.common.android.integrations.ProximityIntegrationManager;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.location.CheckLocationThread;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.YinzGeoDispatcher;
import com.belravel.common.android.location.YinzGeoFenceListener;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.location.events.GeofenceStateChangeEvent;
import com.belravel.common.android.mode.Mode;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.onboarding.OnboardingConfig;
import com.belravel.common.android.radio.PulseRadioButtonListener;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.radio.RadioData;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.radio.Stream;
import com.belravel.common.android.ui.FramedProgressSpinner;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.ui.menu.side.SideNavigationMenu;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ImageFormatter;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.residemenu.ResideMenu;
import com.belravel.residemenu.ResideMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * YinzMenuActivity is the extended wrapper around YinzActivity. It serves to run
 * YinzActivities that require a Menu and title bar. Common functionality is
 * provided upon inheriting the YinzMenuActivity including, but not limited to:
 * <br><br>
 * title bar radio button
 * menu radio button via {@link com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu}
 * geo fenced market status, exposed via {@link #marketStatus()} & {@code inMarket()}
 * ads via {@link com.belravel.common.android.ads.AdService}'s {@code AdsData} objects
 */


public abstract class YinzMenuActivity extends YinzActivity implements NavigationMenu.NavigationMenuListener, View.OnClickListener,
        YinzNodeListener, YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener {

    /**
     * File names inside the app's Images directory for the cached second splash. showSecondSplash
     * and downloadSecondSplash choose the market file or this regular file from usingMarketSplash,
     * and hasAnySecondSplashReady checks whether either one exists.
     */
    private static final String splash_name = "splash.jpg";
    private static final String market_splash_name = "market_splash.jpg";
    public static final String APP_IMAGES_DIRECTORY = "Images";
    public static final int RETRY_DELAY = 2000;
    public static final int MAX_RADIO_RETRIES = 10;
    /**
     * Delay before the fail-safe runnables in requestSingleRadioFix and requestSingleMarketFix try
     * to cancel their request. Both the radio and the market checks use it, so after 30000 ms with
     * no answer a still-pending request is reported as a failure.
     */
    public static final long RADIO_FIX_TIMEOUT = 30000; //ms

    public static final String GOOGLE_PLAY_APP_URL = "market://details?id=";
    /**
     * Intent extra key that onCreate reads into lowLevelFeature, defaulting to false when the
     * extra is absent.
     */
    public static final String EXTRA_LOW_LEVEL_FEATURE = "Yinz Menu Activity is low level feature";
    /**
     * Extra that navigationItemClicked sets to true on every intent it launches from a menu entry,
     * so the started screen can tell it was opened from navigation.
     */
    public static final String EXTRA_FROM_NAVBAR = "extra from navbar";
    /**
     * Key for the title bar color. onCreate reads it from the launch intent, and both
     * startActivity overrides put a nonzero titlebarColor under it, so a color chosen on one
     * screen carries on to every screen it opens.
     */
    public static final String TITLEBAR_COLOR_PARAM = "YinzMenuActivity title bar color param";

    /**
     * Request codes for settings screens. onActivityResult clears lbs_prompt_showing for the
     * network and GPS codes; the Wi-Fi code is passed when opening Wi-Fi settings but falls
     * through to the superclass branch.
     */
    protected static final int REQUEST_CODE_SETTINGS_WIFI = 11111;
    protected static final int REQUEST_CODE_SETTINGS_NETWORK = 22222;
    protected static final int REQUEST_CODE_SETTINGS_GPS = 33333;

    /**
     * Sentinel returned by the default getModeSwitcherContainerViewId. hasModeSwitcher compares
     * against it, so a subclass enables the mode switcher only by returning a real container view
     * id.
     */
    public static final int INVALID_CONTAINER = -4;
    /**
     * Result code that makes onActivityResult hide both splash views at once without animation.
     */
    public static final int REQUEST_CODE_ONBOARDING = 44444;

    private static final boolean DEBUG_DFP_SMART_ADS = false;
    /**
     * Width-to-height ratio for web banner ads. setWebAdView divides the display width by it; a
     * 1080 px wide display gives 1080 / 6.4 = 168 px before the 56 dp cap is applied.
     */
    private static final float WEB_ADVIEW_ASPECT_RATIO = 6.4F;

    /**
     * Layout and view ids for the shell, set from outside before any instance is created.
     * setupViews passes them to setContentView and super.findViewById; a view whose id is not in
     * the shell layout stays null, and most of the code below checks for that.
     */
    public static int RESOURCE_LAYOUT;
    public static int RESOURCE_ID_ROOT;
    public static int RESOURCE_ID_FRAME;
    public static int RESOURCE_SIDE_ROOT;

    public static int RESOURCE_ID_SIDE_MENU;
    public static int RESOURCE_ID_SIDE_MENU_CONTAINER;
    public static int RESOURCE_ID_SIDE_MENU_BACKGROUND_IMAGE;

    public static int RESOURCE_ID_DRAWER_LAYOUT;
    public static int RESOURCE_ID_DRAWER_LIST;
    public static int RESOURCE_ID_MENU;
    public static int RESOURCE_ID_MENU_ICON;
    public static int RESOURCE_ID_MENU_ICON_LIGHT;
    public static int RESOURCE_ID_MENU_ICON_DARK;
    public static int RESOURCE_ID_ALERT;
    public static int RESOURCE_ID_SPINNER;
    public static int RESOURCE_ID_SPINNER_FRAME;
    public static int RESOURCE_ID_FRAME_SPINNER;
    public static int RESOURCE_ID_FRAME_SPINNER_FRAME;
    public static int RESOURCE_ID_OVERLAY;
    public static int RESOURCE_ID_OVERLAY_LABEL;
    public static int RESOURCE_ID_OVERLAY_HEADER;
    public static int RESOURCE_ID_OVERLAY_LOGO;
    public static int RESOURCE_ID_OVERLAY_SPONSOR;
    public static int RESOURCE_ID_FULL_OVERLAY;
    public static int RESOURCE_ID_FULL_OVERLAY_LABEL;
    public static int RESOURCE_ID_SPONSOR_IMAGE;
    /**
     * Ids of the first and second splash ImageViews. showSplash returns early when the first is
     * missing, and showSecondSplash skips straight to onSplashGone when the second is missing.
     */
    public static int RESOURCE_ID_SPLASH;
    public static int RESOURCE_ID_SECONDSPLASH;
    public static int RESOURCE_ID_SCROLL_VIEW;
    public static int RESOURCE_ID_APP_SERVER_BASE_URL;
    public static int RESOURCE_ID_CARDS_SERVER_BASE_URL;

    public static int RESOURCE_ID_3DBUTTON;

    public static int RESOURCE_ID_TITLEBAR;
    public static int RESOURCE_NAV_ACTION_BAR;

    public static int RESOURCE_ID_STRING_DRAWER_OPEN;
    public static int RESOURCE_ID_STRING_DRAWER_CLOSE;

    /**
     * Child view ids inside the radio button layout. populateTitlebar uses them in the inflated
     * titlebar button, and navigationViewProvided looks up the same ids in the side menu's radio
     * row.
     */
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LABEL;
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER;
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY;
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP;
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO;
    public static int RESOURCE_LAYOUT_TITLEBAR_RADIO_BUTTON;
    /**
     * Drawable id for the title bar sponsor icon and string id for its link; populateTitlebar adds
     * the icon only when the drawable id is nonzero and showTitlebarSponsorIcon returns true.
     */
    public static int RESOURCE_ID_TITLEBAR_SPONSOR_ICON;
    public static int RESOURCE_ID_TITLEBAR_SPONSOR_URL;
    /**
     * String resource holding the base name of the themed title bar drawable; with
     * MULTIPLE_THEMES, populateTitlebar appends the current resource id to it and looks the
     * drawable up by that name.
     */
    public static int RESOURCE_ID_TITLEBAR_BACKROUND_ROOT;

    public static int RESOURCE_ID_ACTIVITY_TAB_BAR;
    public static int RESOURCE_ID_ACTIVITY_TAB_BAR_LAYOUT;
    /**
     * Radio resources. The icon ids switch the menu's radio icon in updateRadioButtonStates; the
     * error title and message ids are used by the radio service listener only when nonzero,
     * otherwise built-in text is shown.
     */
    public static int RESOURCE_ID_RADIO_ICON_OFF;
    public static int RESOURCE_ID_RADIO_ICON_ON;
    public static int RESOURCE_ID_RADIO_ANIMATION;
    public static int RESOURCE_ID_RADIO_ERROR_TITLE;
    public static int RESOURCE_ID_RADIO_ERROR_MSG;
    /**
     * String resource id of a branding logo URL for the titlebar radio button; 0 means no logo is
     * loaded.
     */
    public static int RESOURCE_STRING_RADIO_BRANDING_LOGO_URL;
    /**
     * When true, populateTitlebar builds a PulseRadioButtonListener instead of the plain
     * RadioButtonListener for the titlebar button.
     */
    public static boolean RADIO_ANIM_PULSE;
    /**
     * Optional popup texts for leaving the radio area and for being outside it; when empty, the
     * geo callback falls back to the default warning string resources.
     */
    public static String RADIO_MSG_LEAVING;
    public static String RADIO_MSG_UNAUTH;

    public static int RESOURCE_ID_ANIMATION_FADE_IN;
    public static int RESOURCE_ID_ANIMATION_FADE_OUT;

    /**
     * Extra keys handleAdClick uses to pass title, URL and analytics values to the web screen
     * opened for an http clickthrough link.
     */
    public static String WEB_ACTIVITY_EXTRA_URL;
    public static String WEB_ACTIVITY_EXTRA_TITLE;
    public static String WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MAJOR;
    public static String WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MINOR;
    public static Intent WEB_ACTIVITY_INTENT;

    /**
     * Google ad view for the current banner, created in requestDoubleClickAd and destroyed in
     * onDestroy.
     */
    private PublisherAdView gAdView;

    /**
     * Analytics names used when a web banner sends the user to another URL and when an ad's
     * clickthrough opens the web screen.
     */
    public static String RESOURCE_STRING_EVENT_MINOR_AD;
    public static String RESOURCE_STRING_RESOURCE_MAJOR_AD;
    public static String RESOURCE_STRING_GOOGLE_DOUBLECLICK_AD_UNIT_ID;
    public static int RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM;
    public static int RESOURCE_STRING_RESOURCE_MAJOR_LIVE_EVENT_AUDIO;
    public static String AD_ANALYTICS_BAN_VIEW_RES_MAJOR_STRING;
    public static String AD_WEB_ANALYTICS_RES_MAJOR_STRING;
    /**
     * Site value for web ad URLs; when it is non-null, setWebAdView fills all the placeholders in
     * the ad URL before loading it.
     */
    public static String AD_NRL_SITE;
    public static boolean ADS_ENABLED;

    protected View frame_spinnerFrame;
    /**
     * Set to true once the side menu hands over a radio row in navigationViewProvided.
     */
    public static boolean has_menu_radio;
    /**
     * Chooses the framed spinner views over the plain ProgressSpinner; setupViews looks up the
     * framed views only when this is set, and the show and hide methods branch on it.
     */
    public static boolean USE_FRAME_ANIMATION_SPINNER;
    /**
     * Gates the titlebar radio button: populateTitlebar builds it, and onResume registers the
     * radio service listener and refreshes button states, only when this is true.
     */
    public static boolean has_titlebar_radio;
    /**
     * When true, setRadioStream shows the titlebar radio button even if no stream is flagged to
     * show on the home screen.
     */
    public static boolean always_show_radio = true;
    /**
     * Analytics major strings of the screens that get a titlebar radio button;
     * childScreenTitlebarRadioEnabled checks the current screen against this list.
     */
    public static ArrayList<String> radioScreens = new ArrayList<String>();
    /**
     * Passed to NavigationManager when a menu entry launches a screen, to control its transition.
     */
    public static boolean SUPPRESS_TRANSITIONS;

    private boolean lowLevelFeature;
    /**
     * Records whether the last radio market outcome was out of market or a failure.
     * initiateRadioService passes it as the force flag, so a retry after being refused asks for a
     * fresh fix.
     */
    private boolean previouslyOutOfRadioMarket = false;

    private FrameLayout frame;
    protected View alert;
    protected ProgressSpinner spinner;
    protected FramedProgressSpinner frame_spinner;
    protected View spinnerFrame;
    protected View overlayView;
    protected TextView overlayLabel;
    protected TextView overlayHeader;
    protected ImageView overlayLogo;
    protected ImageView overlaySponsor;
    protected View fullOverlayView;
    protected TextView fullOverlayLabel;
    protected ImageView sponsorImage;
    protected ImageView topSponsorImage;
    private ImageView splashView;
    private ImageView secondsplashView;
    /**
     * True from showSplash until onSplashGone runs.
     */
    protected boolean isShowingSplash;
    protected View loyaltyAlertView;
    protected Resources resources;
    ViewGroup root;

    /* menu view stuff */
    protected View menuShield;
    protected View navActionBar;
    protected ImageView popoutMenubackgroundImage;
    protected ImageView radioLogoView;
    protected Animation radioBufferingAnimation;
    protected ImageView sideMenuBackGroundImage;

	/* side menu stuff */

    protected boolean isNFLFeature;
    protected boolean isNBAFeature;
    protected boolean isNHLFeature;

    /**
     * Side menu position read in setupViews and written back to the menu on every resume.
     */
    protected int menuPosition;
    public static String RESOURCE_3D_BACKGROUND = " ";
    /**
     * Chooses whether showSplash fades the first splash out or hides it at once when no second
     * splash follows.
     */
    public static boolean FADE_SPLASH;

    protected View activityShield;
    protected View sideActivityFrame;
    protected FrameLayout sideMenuContainer;
    protected ExpandableNavigationMenu sideMenu;
    protected NavigationMenu menu;
    /**
     * 3D menu opened by the bottom bar's more tab. onResume replaces it with a new ResideMenu each
     * time when the 3D more-menu mode is on; onBackPressed and navigationItemClicked close it.
     */
    public ResideMenu resideMenu;
    /**
     * Drawer found in setUpTitlebar. In bottom-nav mode the tab code locks it closed, and
     * moreTabClicked opens it from the end edge.
     */
    private DrawerLayout mDrawerLayout;
    protected View tabBarLayout;

    protected ActionBarDrawerToggle mDrawerToggle;
    public static boolean SIDE_MENU_MODE;
    public static boolean SIDE_MENU_TEST;
    public static boolean EXPAND_MENU_MODE;
    /**
     * Set to true by setUpTitlebar when a drawer layout exists. Being static it stays true for
     * later instances, and navigationItemClicked then closes the drawer after each click.
     */
    public static boolean USES_NAV_DRAWER;
    public static boolean USE_TWITTERKIT = true;
    /**
     * Integer resource id holding the number of bottom bar slots. The tab code pops this many
     * entries, or one fewer when a more tab is needed, and the Adobe tracking branch derives its
     * cutoff from it.
     */
    public static int RESOURCE_BOTTOM_BAR_ITEMS;
    /**
     * Receives the preroll config that updateAd finds in the ads data; when it is null the config
     * is only logged.
     */
    public PrerollConfigListener prerollConfigListener;
    /**
     * When set and not in test mode, its bundle is attached as network extras to each banner ad
     * request.
     */
    public static AdExtrasInterface adExtrasInterface;

    protected YinzBottomTabBar tabBar;
    /**
     * Receives clicks on VIDEO, AUDIO and YOUTUBE ads; other ad types are handled in handleAdClick
     * itself.
     */
    public static AdService.AdMediaListener adMediaListener;
    /**
     * When true, populateTitlebar picks the title bar background by a name built from the current
     * resource id.
     */
    public static boolean MULTIPLE_THEMES;

    /**
     * Entries moved from the side menu into the bottom tab bar. reloadMenu clears the list so the
     * next loadTabs pops fresh entries from the reloaded menu.
     */
    protected volatile List<NavigationSideMenuEntry> tabs;

    @ColorInt
    public int titlebarColor;
    private ImageView titlebarImageView;
    private ImageView arrow;
    protected FragmentManager manager;
    protected Fragment modeSwitcher;
    /**
     * shouldShowSwitcher is the switcher's target state that each toggle flips; isSwitching blocks
     * further toggles until the slide animation's duration has passed.
     */
    private boolean shouldShowSwitcher = false;
    protected boolean isSwitching = false;

    public static int RESOURCE_ID_FULL_PAGE_AD_FRAME;
    public static int RESOURCE_ID_FULL_PAGE_AD_IMAGE_FRAME;
    public static int RESOURCE_ID_FULL_PAGE_AD_BUTTON;
    public static int RESOURCE_ID_FULL_PAGE_AD_VIEW;

    public static int RESOURCE_ID_FULL_SCREEN_AD_FRAME;
    public static int RESOURCE_ID_FULL_SCREEN_AD_BUTTON;
    public static int RESOURCE_ID_FULL_SCREEN_AD_WEB_VIEW;

    public static int RESOURCE_ID_AD_FRAME;
    public static int RESOURCE_ID_AD_IMAGE_FRAME;
    public static int RESOURCE_ID_AD_BUTTON;
    public static int RESOURCE_ID_AD_VIEW;
    public static int RESOURCE_ID_WEB_AD_VIEW;

    public static int RESOURCE_ID_LOYALTY_ALERT_VIEW;
    public static int INT_SLIDE_UP_DURATION;
    public static int INT_SLIDE_DOWN_DURATION;

    public static int RESOURCE_ID_SLIDE_UP_ANIM;
    public static int RESOURCE_ID_SLIDE_DOWN_ANIM;
    public static int RESOURCE_ID_ARROW_DOWN;

    /**
     * A nonzero value means a subclass uses its own toolbar: setupViews then hides the shell's
     * title bar and skips setUpTitlebar, leaving titlebar null, which onCreate checks before
     * populateTitlebar.
     */
    public int ALTERNATE_TOOLBAR_ID = 0;

    private ViewGroup fullPageAdFrame;
    private ViewGroup fullPageAdImageFrame;
    private ImageView fullPageAdView;
    private WebView fullScreenAdWebView;
    private ViewGroup fullScreenAdFrame;
    /**
     * The full-page ad being shown and the analytics key returned when its view timing starts; the
     * key is ended on pause, on close and on click.
     */
    private AdsData.Ad fullPageAd;
    private View fullScreenAdButton;
    private View fullPageAdButton;
    private String fullPageAdKey;

    private ViewGroup adFrame;
    private ViewGroup adImageFrame;
    private View adButton;
    private ImageView adView;
    /**
     * Banner ad currently shown; clicks on adView are handled against it.
     */
    private AdsData.Ad dynamic_ad;
    private WebView webAdView;

    /**
     * Radio data and selected stream are static, so a stream picked on one screen is the one every
     * other screen's radio button toggles.
     */
    private static RadioData radioData;
    private static Stream currentRadioStream;
    /**
     * Set by onRadioMarketUpdateSuccess to whether the device is in the radio market;
     * setRadioStream reads it and clears it, starting the radio when it was true.
     */
    private static boolean radio_launch_pending_refresh;
    /**
     * Market status for radio, kept apart from MARKET, which the general market check sets.
     */
    private static BaseConfig.MarketMode RADIO_MARKET = BaseConfig.MarketMode.UNKNOWN;

    /**
     * Radio button listeners for the titlebar and the side menu. updateRadioButtonStates,
     * setRadioListeners and startRadioAnimations walk this list, and setRadioStream replaces it
     * with an empty one when no streams exist.
     */
    private ArrayList<RadioButtonListener> radioButtonListeners = new ArrayList<>();
    private RadioButtonListener radioTitlebarListener;
    private ImageView radioTitlebarBuffer;
    private ImageView radioTitlebarPlay;
    private ImageView radioTitlebarStop;
    private TextView radioTitlebarLabel;
    protected View radioTitlebarButton;
    private RadioButtonListener radioMenuListener;
    /**
     * Intent for RadioService, created once per process in onCreate and reused for every start and
     * stop.
     */
    private static Intent radio_intent;
    /**
     * True while a location or Wi-Fi prompt is on screen; checkLbsSettings does not open a second
     * prompt while it is set.
     */
    protected boolean lbs_prompt_showing = false;


    /**
     * General market status set by the market check through setMarket; marketStatus and inMarket
     * read it.
     */
    private static BaseConfig.MarketMode MARKET = BaseConfig.MarketMode.UNKNOWN;
    /**
     * Set by downloadSecondSplash when the market-only splash was chosen; showSecondSplash uses
     * the market file only when this is true and the device is in market.
     */
    private static boolean usingMarketSplash;
    public static String SECONDSPLASH_CONFIGSERVER_URL;

    public static boolean SECONDSPLASH_ENABLED;
    /**
     * Static path of the cached second splash; once a method has set it, both the show and the
     * download path keep that file for the rest of the process.
     */
    protected static File secondsplashFile;
    public static String SECONDSPLASH_URL;
    /**
     * Milliseconds to show the second splash, set from the splash config's Duration attribute; 0
     * makes showSecondSplash skip it.
     */
    public static long SECONDSPLASH_DURATION;
    private Bitmap secondsplashImage;
    public static long SPLASH_DURATION = 5000; //ms
    public static int MARKET_CACHE_EXPIRATION_MILLIS = 30 * 60 * 1000; //ms

    /**
     * Accuracy and maximum fix age passed in the Params of every radio and market fix request; the
     * fix age defaults to 30 minutes.
     */
    public static float MARKET_MIN_ACCURACY = 1000;
    public static long MARKET_MAX_AGE_OF_FIX_MILLIS = 30 * 60 * 1000;
    public static boolean NETWORK_MENU_CONFIG;
    public static boolean ONBOARDING_ENABLED;
    protected View childView;
    /**
     * Result of the space test in showFullPageDFPAd; false hides the full-page ad and its button.
     */
    boolean isEnoughSpaceAvailable = true;
    public YinzToolbar titlebar;
    public static boolean GOOGLE_ADS_TESTING;
    /**
     * geoDialogShowing tracks the location dialog. userDismissedGeoCheck is set when the user
     * backs out of it and makes the next initiateRadioService call return without starting the
     * radio.
     */
    private boolean geoDialogShowing = false;
    private boolean userCancelledLBSWindow;
    private boolean userDismissedGeoCheck;
    private ProgressDialog geoDialog;
    private ProgressDialog subscriptionDialog;
    private Subscription menuReloadSubscription;
    private ThirdPartyAnalyticsInterface thirdPartyAnalyticsListener;
    /**
     * Ads observable rebuilt on every updateAd call, with the work on the io scheduler and results
     * on the main thread.
     */
    protected Observable<AdsData> adsDataConnectableObservable;
    protected AdSource adSource;
    /**
     * Holds ad subscriptions. onPause unsubscribes it, and onResume replaces it because an
     * unsubscribed RxJava CompositeSubscription unsubscribes anything added to it afterwards.
     */
    protected CompositeSubscription subscriptions;
    /**
     * Handler for the mode switcher's delayed callbacks; onPause removes every pending callback
     * and message from it.
     */
    private Handler handler;
    private Subscription geoFencedMenuReloadSubscription;

    public static YinzMenuActivityYCUrlResolver GET_YCURL;
    /**
     * Resolves a menu entry to the intent to launch; it must be set before any entry that is not
     * root, same-id or radio is clicked.
     */
    public static NavigationMenuIntentResolver INTENT_RESOLVER;
    /**
     * Location-check thread of the last market check, closed in onDestroy; the radio check starts
     * its own threads without keeping them.
     */
    private CheckLocationThread mCheckLocationThread;
    public static String LOC_CHECK_URL;
    /**
     * Request of the last acceptable radio fix; the radio success and failure handlers cancel it
     * and set it back to null.
     */
    protected static YinzLocationManager.GeoFixRequest latest_request;
    /**
     * Id of the menu entry last navigated to; navigationItemClicked compares clicks against it to
     * choose between popping the stack and launching a new screen.
     */
    protected static String currentId;
    /**
     * Eight-digit id regenerated at the end of each updateAd call and written into web ad URLs.
     */
    public static String PAGE_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first so the mode switcher's delayed runnables always have a handler to post to.
        this.handler = new Handler();
        Intent launchIntent = this.getIntent();
        // A parent screen's title bar color arrives through this extra because the startActivity
        // overrides forward it.
        if (launchIntent.hasExtra(TITLEBAR_COLOR_PARAM)) {
            this.titlebarColor = launchIntent.getIntExtra(TITLEBAR_COLOR_PARAM, Color.BLACK);
        }
        // Portrait locking applies only to phone builds, and only while getLockToPortrait returns
        // true.
        if (!BaseConfig.isTabletApp) {
            if (getLockToPortrait())
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // An application that implements the analytics interface receives menu-open events from
        // the drawer toggle.
        if (this.getApplicationContext() instanceof ThirdPartyAnalyticsInterface) {
            this.thirdPartyAnalyticsListener = (ThirdPartyAnalyticsInterface) this.getApplicationContext();
        }


        this.lowLevelFeature = launchIntent.getBooleanExtra(EXTRA_LOW_LEVEL_FEATURE, false);

        // These three flags are filled only in multiple-URL mode and otherwise stay false.
        if (BaseConfig.MULTIPLE_URLS) {
            this.isNBAFeature = BaseConfig.isNBAFeature();
            this.isNHLFeature = BaseConfig.isNHLFeature();
            this.isNFLFeature = BaseConfig.isNFLFeature();
        }

        this.resources = this.getResources();

        // The ad source must be set before updateAd runs, because adsEnabled reads it to decide
        // whether to subscribe at all.
        this.adSource = this.defaultAdSource();


        // Created before the first onResume, where updateAd adds its subscription to it.
        this.subscriptions = new CompositeSubscription();
        // setupViews inflates the shell and binds its views; populateViews is the subclass hook
        // and runs after binding but before the toolbar is populated.
        this.setupViews();
        this.populateViews();
        if (radio_intent == null) {
            radio_intent = new Intent(this, RadioService.class);
        }

        // The title bar is null when a subclass supplies an alternate toolbar, and nothing is
        // populated then.
        if (this.titlebar != null) {
            this.populateTitlebar();
        }
        Log.e("YinzMenuActivity", "Registering network menu relod complete in" + this.toString());
        // Listens on the named mode bus for a finished menu reload and rebuilds the menu and tabs;
        // onDestroy unsubscribes it.
        this.menuReloadSubscription = RxBus.getNamedInstance("MODE_UPDATE_BUS")
                .register(NetworkMenuReloadComplete.class, new Action1<NetworkMenuReloadComplete>() {
                    @Override
                    public void call(NetworkMenuReloadComplete menuReloadComplete) {
                        reloadMenu();
                    }
                });

        // A geofence state change does not reload the menu directly: it posts a reload request on
        // the mode bus, and the finished reload comes back as the NetworkMenuReloadComplete
        // handled above.
        if (isGeoFencedMenuEnabled()) {
            this.geoFencedMenuReloadSubscription = RxBus.getInstance()
                    .register(GeofenceStateChangeEvent.class, new Action1<GeofenceStateChangeEvent>() {
                        @Override
                        public void call(GeofenceStateChangeEvent geoFenceEvent) {
                            YinzMenuActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new NetworkMenuReloadRequested());
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Marks the tab bar for refresh and reloads the side menu's entries, clearing tabs so loadTabs
     * pops a fresh set. In bottom-nav mode loadTabs is run through runOnUiThread, because the bus
     * event may arrive off the main thread.
     */
    private void reloadMenu(){
        Log.e("YinzMenuActivity", "received network menu relod complete in " + this.toString());
        if (this.tabBar != null) this.tabBar.needsRefresh=true;
        if (this.sideMenu != null) {
            this.sideMenu.loadEntries();
            this.clearTabs();
        }
        if(ExpandableNavigationMenu.isBottomNav()){
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YinzMenuActivity.this.loadTabs();
                }
            });
        }
    }

    /**
     * Rebuilds the 3D menu's items from the side menu entries, keeping only Android entries meant
     * for the current device kind. Entries with a header image go to the front, and itemEntries is
     * kept in the same order so a click position maps to its entry: entries A, H (header), B give
     * items H, A, B.
     */
    private void reload3dMenu() {
        if (this.resideMenu != null) {
            List<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
            final List<NavigationSideMenuEntry> itemEntries = new ArrayList<NavigationSideMenuEntry>();
            for (final NavigationSideMenuEntry entry : this.sideMenu.entries) {
                if ((BaseConfig.isTABLET && !entry.isTabletEntry()) || (!BaseConfig.isTABLET && !entry.isMobileEntry())) {
                    continue;
                }
                if (entry.isAndroidEntry()) {
                    if (!TextUtils.isEmpty(entry.header_img_url)) {
                        items.add(0, new ResideMenuItem(this, ExpandableNavigationMenu.headerImageUrl));
                        itemEntries.add(0, entry);
                        continue;
                    }
                    items.add(new ResideMenuItem(this, entry.type.name(), entry.url, entry.icon_uri, entry.name, entry.is_header));
                    itemEntries.add(entry);
                }
            }
            // Each listener captures its own index, so item i always opens itemEntries.get(i).
            for (int i = 0; i < items.size(); i++) {
                final int finalI = i;
                items.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click positions index itemEntries, which holds the entry shown at each
                        // position.
                        navigationItemClicked(itemEntries.get(finalI));
                        DLog.v("Menu: reload3dmenu", "Navigation item clicked: " + "Entry type: " + itemEntries.get(finalI).type + " entry id: " + itemEntries.get(finalI).id + " entry url: " + itemEntries.get(finalI).url + " currentId: " + currentId + " current group: " + BaseConfig.CURRENT_URL_ID);
                    }
                });
            }
            this.resideMenu.setMenuItems(items, ResideMenu.DIRECTION_RIGHT);
        }
    }

    /**
     * Emptying the list makes the next loadTabs or onResume take the tab entries from the side
     * menu again.
     */
    private void clearTabs() {
        if (this.tabs != null) {
            this.tabs.clear();
        }
    }

    /**
     * Fills the bottom bar when there are no tabs yet or the bar is marked for refresh. On
     * refresh, existing tabs are reused and the more button shows if the side menu still has
     * entries. Otherwise, with 5 slots and 8 entries it pops 4 entries and shows a more tab; with
     * exactly 5 entries it pops all 5 and shows none. The drawer is then locked closed.
     */
    public void loadTabs() {
        if (this.sideMenu != null && this.sideMenu.entries != null && (tabs == null || this.tabs.isEmpty() || this.tabBar.needsRefresh)) {
            if (tabs != null && !this.tabs.isEmpty()) {
                tabBar.setTabs(this, this.tabs, this.sideMenu.entries.size() > 0);
            } else {
                if (this.sideMenu.entries.size() > this.getResources().getInteger(RESOURCE_BOTTOM_BAR_ITEMS)) {

                    this.tabs = this.sideMenu.popEntries(this.getResources().getInteger(RESOURCE_BOTTOM_BAR_ITEMS) - 1);
                    this.tabBar.setTabs(this, tabs, true);
                } else {
                    this.tabs = this.sideMenu.popEntries(this.getResources().getInteger(RESOURCE_BOTTOM_BAR_ITEMS));
                    this.tabBar.setTabs(this, tabs, false);
                }
            }
            this.reload3dMenu();
            this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            tabBar.setVisibility(View.VISIBLE);
            this.tabBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers for radio events and refreshes radio buttons before super.onResume, because
     * playback may have changed while this screen was paused.
     */
    @Override
    protected void onResume() {

        if (BitmapUtils.MEMORY_DEBUG) BitmapUtils.memoryCheck(this);
        if (has_titlebar_radio) {
            RadioService.addRadioListener(this.radioServiceListener);
            updateRadioButtonStates();
            this.resumeRadioAnimationIfBuffering();
        }
        super.onResume();
        this.isSwitching = false;
        // onPause unsubscribed the composite, so a new one is needed before updateAd adds to it.
        if (this.subscriptions != null && this.subscriptions.isUnsubscribed()) {
            this.subscriptions = new CompositeSubscription();
        }
        // Ads are requested again on every resume, so rotation indexes and full-page throttling
        // are applied each time the screen returns.
        updateAd();

        if (this.sideMenu != null) this.sideMenu.setPosition(this.menuPosition);

        // Proximity indicator views are added to the right side of the title bar on every resume.
        ArrayList<View> indicatorViews = ProximityIntegrationManager.getIndicatorViews(this);
        if (indicatorViews.size() > 0) {
            for (View v : indicatorViews) {
                titlebar.setAdditionalRightView(this, v, true);
            }
        }

        // First fill of the bottom bar, using the same split as loadTabs but only when no tabs
        // exist yet; for example 5 slots and 6 entries pop 4 tabs plus a more tab, while 3 entries
        // pop all 3.
        if (ExpandableNavigationMenu.isBottomNav()) {
            if (this.sideMenu != null && this.sideMenu.entries != null && (tabs == null || this.tabs.isEmpty())) {
                if (this.sideMenu.entries.size() > this.getResources().getInteger(RESOURCE_BOTTOM_BAR_ITEMS)) {

                    this.tabs = this.sideMenu.popEntries(this.getResources().getInteger(RESOURCE_BOTTOM_BAR_ITEMS) - 1);
                    this.tabBar.setTabs(this, tabs, true);
                } else {
                    this.tabs = this.sideMenu.popEntries(this.getResources().getInteger(RESOURCE_BOTTOM_BAR_ITEMS));
                    this.tabBar.setTabs(this, tabs, false);
                }
                this.reload3dMenu();
                this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                tabBar.setVisibility(View.VISIBLE);
                this.tabBarLayout.setVisibility(View.VISIBLE);
            }
        }
        // The 3D more menu is rebuilt from a new ResideMenu on each resume, so items reflect the
        // current side menu entries.
        if (ExpandableNavigationMenu.is3dMoreMenu()) {
            setUp3DMenu();
        }
        // Mode switcher setup runs on every resume and leaves the switcher hidden with the arrow
        // reset.
        setupModeSwitcher();
    }

    /**
     * Builds the 3D menu: background from the configured image URL or the default drawable,
     * content scaled to 0.6 when open, and items from the side menu entries ordered with header
     * entries first. Swiping is disabled in both directions, so the menu opens only through
     * moreTabClicked.
     */
    private void setUp3DMenu() {
        DLog.v("residecheck", "inside 3D menu");
        this.resideMenu = new ResideMenu(this);
        this.resideMenu.setUse3D(true);
        if (this.resideMenu != null) {
            if (!TextUtils.isEmpty(ExpandableNavigationMenu.getBackgroundImageUrl())) {
                this.resideMenu.setBackground(ExpandableNavigationMenu.getBackgroundImageUrl(), this.getApplicationContext());
            } else {
                this.resideMenu.setBackground(ExpandableNavigationMenu.menuBackground3d, this.getApplicationContext());
            }
        } else {
            this.resideMenu.setBackground(ExpandableNavigationMenu.menuBackground3d, this.getApplicationContext());
        }
        this.resideMenu.attachToActivity(this);
        float scale = 0.6f;
        this.resideMenu.setScaleValue(scale);

        // create menu items
        List<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
        final List<NavigationSideMenuEntry> itemEntries = new ArrayList<NavigationSideMenuEntry>();
        for (final NavigationSideMenuEntry entry : this.sideMenu.entries) {
            // Null entries are skipped here as well as entries not meant for this device kind.
            if (entry == null || (BaseConfig.isTABLET && !entry.isTabletEntry()) || (!BaseConfig.isTABLET && !entry.isMobileEntry())) {
                continue;
            }
            if (entry.isAndroidEntry()) {
                if (!TextUtils.isEmpty(entry.header_img_url)) {
                    items.add(0, new ResideMenuItem(this, ExpandableNavigationMenu.headerImageUrl));
                    itemEntries.add(0, entry);
                    continue;
                }
                items.add(new ResideMenuItem(this, entry.type.name(), entry.url, entry.icon_uri, entry.name, entry.is_header));
                itemEntries.add(entry);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            // Each item is added to the right-hand side, the same side moreTabClicked opens.
            this.resideMenu.addMenuItem(items.get(i), ResideMenu.DIRECTION_RIGHT);
            final int finalI = i;
            items.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationItemClicked(itemEntries.get(finalI));
                    DLog.v("Menu:", "Navigation item clicked: " + "Entry position: " + finalI);
                    DLog.v("Menu: setup3dmenud", "Navigation item clicked: " + "Entry type: " + itemEntries.get(finalI).type + " entry id: " + itemEntries.get(finalI).id + " entry url: " + itemEntries.get(finalI).url + " currentId: " + currentId + " current group: " + BaseConfig.CURRENT_URL_ID);
                }
            });
        }
        this.resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        this.resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
    }

    /**
     * Stops radio updates and ends the full-page ad timing, then cancels ad subscriptions so late
     * results never touch a paused screen. The switcher is hidden and its arrow reset, and every
     * pending handler callback is dropped, including the one that would clear isSwitching;
     * onResume clears it instead.
     */
    @Override
    protected void onPause() {
        RadioService.removeRadioListener(this.radioServiceListener);
        AnalyticsManager.endFullPageAdView(this.fullPageAdKey);

        if (this.subscriptions != null && !this.subscriptions.isUnsubscribed()) {
            this.subscriptions.unsubscribe();
        }

        super.onPause();
        this.shouldShowSwitcher = false;
        if (hasModeSwitcher()) {
            this.shouldShowSwitcher = false;
            this.manager.beginTransaction().hide(this.modeSwitcher).commit();
            this.arrow.setRotation(0);
            this.modeSwitcherHidden();
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Removes the screen from NavigationManager and from the radio service, releases the side
     * menu, destroys the banner ad view, closes the market check thread and unsubscribes both bus
     * subscriptions before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        NavigationManager.removeActivity(this);
        RadioService.removeRadioListener(this.radioMenuListener);
        RadioService.removeRadioListener(this.radioTitlebarListener);
        if (this.sideMenu != null) {
            this.sideMenu.removeListener();
            this.sideMenu.cleanUp();
        }
        this.thirdPartyAnalyticsListener = null;
        if (this.gAdView != null)
            this.gAdView.destroy();
        if (this.mCheckLocationThread != null) this.mCheckLocationThread.close();
        if (menuReloadSubscription != null && !menuReloadSubscription.isUnsubscribed()) {
            menuReloadSubscription.unsubscribe();
            Log.e("YinzMenuActivity", "unsubscribing from network menu relod complete in " + this.toString());
        }
        if (geoFencedMenuReloadSubscription != null && !geoFencedMenuReloadSubscription.isUnsubscribed()) {
            geoFencedMenuReloadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * The screen leaves NavigationManager's stack at finish time too, not only when it is
     * destroyed.
     */
    @Override
    public void finish() {
        NavigationManager.removeActivity(this);
        super.finish();
    }

    private boolean hasModeSwitcher() {
        return getModeSwitcherContainerViewId() != INVALID_CONTAINER;
    }

    @Override
    public void onBackPressed() {
        // In 3D more-menu mode, back first closes an open 3D menu instead of leaving the screen.
        if (ExpandableNavigationMenu.is3dMoreMenu() && this.resideMenu.isOpened()) {
            this.resideMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Completes the toolbar: themed background, optional radio button, title, optional color,
     * sponsor icon and mode switcher logo. It assumes setUpTitlebar already installed the titlebar
     * as the support action bar.
     */
    protected void populateTitlebar() {
        // The drawable is found by name: a base string "titlebar_bg_" with resource id "2" looks
        // up the drawable "titlebar_bg_2".
        if (MULTIPLE_THEMES) {
            DLog.v("Retrieving titlebar resource: CURRENT_URL_ID" + BaseConfig.CURRENT_URL_ID + " getCurrentResourceId(): " + BaseConfig.getCurrentResourceId());
            String titleResourceName = this.resources.getString(RESOURCE_ID_TITLEBAR_BACKROUND_ROOT) + BaseConfig.getCurrentResourceId();
            DLog.v("Setting titlebar resource: " + titleResourceName);
            int id = ResourceCache.retrieveDrawableResourceId(this, titleResourceName);
            this.titlebar.setBackgroundResource(id);
        }

        // The radio button appears only when the app enables titlebar radio and this screen's
        // analytics major string is listed in radioScreens.
        if (has_titlebar_radio) {
            DLog.v("Found has titlebar radio");
            if (this.childScreenTitlebarRadioEnabled()) {
                DLog.v("Found child titlebar radio enabled");
                // init the titlebar radio button
                radioTitlebarButton = inflate.inflate(RESOURCE_LAYOUT_TITLEBAR_RADIO_BUTTON, null);
                this.radioTitlebarBuffer = (ImageView) radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER);
                this.radioTitlebarPlay = (ImageView) radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY);
                this.radioTitlebarStop = (ImageView) radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP);
                this.radioTitlebarLabel = (TextView) radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LABEL);
                radioTitlebarButton.setOnClickListener(this);
                radioTitlebarButton.setVisibility(View.GONE);
                titlebar.addView(radioTitlebarButton);
                // The params are Toolbar.LayoutParams because the button was just added to the
                // Toolbar; END gravity places it at the right edge.
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) radioTitlebarButton.getLayoutParams();
                lp.gravity = Gravity.END;

                // An existing listener is rebound to the new views instead of being replaced, so
                // the list never holds two titlebar listeners.
                if (this.radioTitlebarListener == null) {
                    if (RADIO_ANIM_PULSE) {
                        this.radioTitlebarListener = new PulseRadioButtonListener(this, radioTitlebarButton, this.radioTitlebarPlay, this.radioTitlebarStop, this.radioTitlebarBuffer, currentRadioStream);
                    } else {
                        this.radioTitlebarListener = new RadioButtonListener(this, radioTitlebarButton, this.radioTitlebarPlay, this.radioTitlebarStop, this.radioTitlebarBuffer, currentRadioStream);
                    }
                    this.radioButtonListeners.add(radioTitlebarListener);
                } else {
                    this.radioTitlebarListener.setButtonData(this, radioTitlebarButton, this.radioTitlebarPlay, this.radioTitlebarStop, this.radioTitlebarBuffer, currentRadioStream);
                }

                // The branding logo is loaded only when both ids are set; a cached bitmap is shown
                // at once, a fetched one when it arrives, and a null result leaves the logo
                // hidden.
                if (RESOURCE_STRING_RADIO_BRANDING_LOGO_URL != 0 && RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO != 0) {
                    this.radioLogoView = (ImageView) radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO);

                    String radioLogoUrl = this.getResources().getString(RESOURCE_STRING_RADIO_BRANDING_LOGO_URL);
                    if (ThumbnailCache.containsImageForUrl(radioLogoUrl)) {
                        this.radioLogoView.setImageBitmap(ThumbnailCache.cachedImageForUrl(radioLogoUrl));
                        this.radioLogoView.setVisibility(View.VISIBLE);
                    } else {
                        ThumbnailCache.retreiveImage(mainHandler, radioLogoUrl, new ImageCache.ImageCacheListener() {
                            @Override
                            public void onImageRetreived(String url, Bitmap bitmap, Object info) {
                                if (bitmap != null) {
                                    radioLogoView.setImageBitmap(bitmap);
                                    radioLogoView.setVisibility(View.VISIBLE);
                                }
                            }
                        }, null);
                    }
                }
                this.updateRadioButtonStates();
            }
        }

        this.getSupportActionBar().setDisplayShowTitleEnabled(true);

        // A titlebarColor of 0 keeps the theme's bar background.
        if (this.getSupportActionBar() != null && titlebarColor != 0) {
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(titlebarColor));
        }

        // Clicking the sponsor icon resolves the configured URL to an intent without launching it,
        // then starts it; an empty URL string does nothing.
        if (RESOURCE_ID_TITLEBAR_SPONSOR_ICON != 0 && showTitlebarSponsorIcon()) {
            titlebar.setAdditionalRightUntintedIconButton(this, RESOURCE_ID_TITLEBAR_SPONSOR_ICON, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sponsorUrl = YinzMenuActivity.this.getResources().getString(RESOURCE_ID_TITLEBAR_SPONSOR_URL);
                    if (!sponsorUrl.isEmpty()) {
                        Intent intent = BaseApplication.urlResolver.intentForUrl(sponsorUrl, YinzMenuActivity.this, URLResolver.LaunchType.DO_NOT_LAUNCH);
                        YinzMenuActivity.this.startActivity(intent);
                    }
                }
            }, 1);
        }

        // With a mode switcher, the current mode's logo and a down arrow are added in the center;
        // setupModeSwitcher wires their clicks to toggleModeSwitcherView.
        if (hasModeSwitcher()) {
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            this.titlebarImageView = new ImageView(this);
            Picasso.with(this).load(ModeManager.getCurrentMode().getTitlebarLogoUrl()).into(this.titlebarImageView);
            titlebarImageView.setContentDescription(getString(R.string.accessibility_app_mode_button));

            this.titlebar.addView(this.titlebarImageView, params);

            this.arrow = new ImageView(this);
            Drawable arrowImg = ContextCompat.getDrawable(this, RESOURCE_ID_ARROW_DOWN);
            this.arrow.setImageDrawable(arrowImg);
            this.titlebar.addView(this.arrow, params);
        }
    }

    protected boolean lowLevelFeature() {
        return this.lowLevelFeature;
    }

    /**
     * Inflates the shell layout and binds every shell view. When the layout resource is not found,
     * the configuration is loaded again and the inflate retried once; a second failure is not
     * caught.
     */
    protected void setupViews() {
        try {
            super.setContentView(RESOURCE_LAYOUT);
        }catch(Resources.NotFoundException e){
            BaseApplication.loadConfiguration();
            super.setContentView(RESOURCE_LAYOUT);
        }

        // super.findViewById is needed because this class's findViewById searches only the child
        // content, which does not exist yet.
        this.frame = (FrameLayout) super.findViewById(RESOURCE_ID_FRAME);
        this.sponsorImage = (ImageView) super.findViewById(RESOURCE_ID_SPONSOR_IMAGE);
        this.topSponsorImage = (ImageView) super.findViewById(R.id.yinz_menu_activity_sponsor_header_top);
        this.splashView = (ImageView) super.findViewById(RESOURCE_ID_SPLASH);
        this.secondsplashView = (ImageView) super.findViewById(RESOURCE_ID_SECONDSPLASH);

        // On a fresh instance radioButtonListeners is still empty, so this only updates the menu's
        // radio icon when a menu is present.
        this.updateRadioButtonStates();

        this.alert = super.findViewById(RESOURCE_ID_ALERT);
        this.spinner = (ProgressSpinner) super.findViewById(RESOURCE_ID_SPINNER);
        this.spinnerFrame = super.findViewById(RESOURCE_ID_SPINNER_FRAME);
        // Outside framed mode these two views stay null and the framed branches of the spinner
        // methods return early.
        if (USE_FRAME_ANIMATION_SPINNER) {
            this.frame_spinner = (FramedProgressSpinner) super.findViewById(RESOURCE_ID_FRAME_SPINNER);
            this.frame_spinnerFrame = super.findViewById(RESOURCE_ID_FRAME_SPINNER_FRAME);
        }
        this.overlayView = super.findViewById(RESOURCE_ID_OVERLAY);
        this.overlayLabel = (TextView) super.findViewById(RESOURCE_ID_OVERLAY_LABEL);
        this.overlayHeader = (TextView) super.findViewById(RESOURCE_ID_OVERLAY_HEADER);
        this.overlayLogo = (ImageView) super.findViewById(RESOURCE_ID_OVERLAY_LOGO);
        this.overlaySponsor = (ImageView) super.findViewById(RESOURCE_ID_OVERLAY_SPONSOR);

        this.fullOverlayView = super.findViewById(RESOURCE_ID_FULL_OVERLAY);
        this.fullOverlayLabel = (TextView) super.findViewById(RESOURCE_ID_FULL_OVERLAY_LABEL);

        this.adFrame = (ViewGroup) super.findViewById(RESOURCE_ID_AD_FRAME);
        this.adImageFrame = (ViewGroup) super.findViewById(RESOURCE_ID_AD_IMAGE_FRAME);
        this.adView = (ImageView) super.findViewById(RESOURCE_ID_AD_VIEW);

        this.fullPageAdFrame = (ViewGroup) super.findViewById(RESOURCE_ID_FULL_PAGE_AD_FRAME);
        this.fullPageAdImageFrame = (ViewGroup) super.findViewById(RESOURCE_ID_FULL_PAGE_AD_IMAGE_FRAME);
        this.fullPageAdView = (ImageView) super.findViewById(RESOURCE_ID_FULL_PAGE_AD_VIEW);

        this.fullScreenAdFrame = (ViewGroup) super.findViewById(RESOURCE_ID_FULL_SCREEN_AD_FRAME);
        this.fullScreenAdWebView = (WebView) super.findViewById(RESOURCE_ID_FULL_SCREEN_AD_WEB_VIEW);
        this.fullScreenAdButton = super.findViewById(RESOURCE_ID_FULL_SCREEN_AD_BUTTON);

        this.webAdView = (WebView) super.findViewById(RESOURCE_ID_WEB_AD_VIEW);
        this.adButton = super.findViewById(RESOURCE_ID_AD_BUTTON);
        this.fullPageAdButton = super.findViewById(RESOURCE_ID_FULL_PAGE_AD_BUTTON);

        this.sideActivityFrame = super.findViewById(RESOURCE_SIDE_ROOT);
        DLog.v("Menu", "LOOKING FOR MENU");

        // The expandable menu is used when its mode flag is set or when the view found in the
        // shell already is that type.
        if (EXPAND_MENU_MODE || superFindViewById(RESOURCE_ID_SIDE_MENU) instanceof ExpandableNavigationMenu) {

            DLog.v("Menu", "EXPAND MENU FOUND");

            this.sideMenu = (ExpandableNavigationMenu) superFindViewById(RESOURCE_ID_SIDE_MENU);
            this.sideMenuContainer = (FrameLayout) super.findViewById(RESOURCE_ID_SIDE_MENU_CONTAINER);
            // In bottom-nav mode the menu sits on the right and its background image is loaded
            // with Picasso when a URL is configured.
            if (ExpandableNavigationMenu.isBottomNav()) {

                this.sideMenu.setForegroundGravity(Gravity.RIGHT);

                this.sideMenuBackGroundImage = (ImageView) super.findViewById(RESOURCE_ID_SIDE_MENU_BACKGROUND_IMAGE);
                if (!TextUtils.isEmpty(ExpandableNavigationMenu.getBackgroundImageUrl())) {
                    Picasso.with(this.getBaseContext()).load(ExpandableNavigationMenu.getBackgroundImageUrl()).into(this.sideMenuBackGroundImage);
                }
            } else {
                this.sideMenu.setForegroundGravity(Gravity.LEFT);
            }
        } else {

            DLog.v("Menu", "SIDE MENU FOUND");

        }

        if (this.sideMenu != null) this.menuPosition = sideMenu.getPosition();

        // The tab bar is shown now; its tabs are filled later by onResume or loadTabs.
        if (ExpandableNavigationMenu.isBottomNav()) {

            this.tabBarLayout = super.findViewById(RESOURCE_ID_ACTIVITY_TAB_BAR_LAYOUT);
            this.tabBar = (YinzBottomTabBar) tabBarLayout.findViewById(RESOURCE_ID_ACTIVITY_TAB_BAR);
            tabBar.setOnMoreButtonClickedListener(this);
            tabBarLayout.setVisibility(View.VISIBLE);
            tabBar.setVisibility(View.VISIBLE);

        }

        // Only the shell's own title bar is set up here; with an alternate toolbar id the shell's
        // bar is hidden and titlebar stays null.
        if (this.ALTERNATE_TOOLBAR_ID == 0) {
            this.titlebar = (YinzToolbar) super.findViewById(RESOURCE_ID_TITLEBAR);
            this.setUpTitlebar();
        } else {
            if (super.findViewById(RESOURCE_ID_TITLEBAR) != null) {
                super.findViewById(RESOURCE_ID_TITLEBAR).setVisibility(View.GONE);
            }
        }

        DLog.v("Menu", "Menu position: " + this.menuPosition);
        // The listener is set after all views are bound, so menu callbacks such as
        // navigationViewProvided can use them.
        if (this.sideMenu != null) {
            this.sideMenu.setListener(this);
        }

    }

    /**
     * Installs the titlebar as the support action bar with home and up enabled and the menu icon
     * as navigation icon, or no icon in bottom-nav mode. When a drawer layout exists, it wires an
     * ActionBarDrawerToggle to it.
     */
    public void setUpTitlebar() {
        if (this.titlebar != null) {
            setSupportActionBar(this.titlebar);
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setHomeButtonEnabled(true);
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (ExpandableNavigationMenu.isBottomNav()) {
                    this.titlebar.setNavigationIcon(null);
                } else {
                    this.titlebar.setNavigationIcon(RESOURCE_ID_MENU_ICON);
                }
                this.getSupportActionBar().setDisplayShowCustomEnabled(true);
            }
        }
        mDrawerLayout = (DrawerLayout) super.findViewById(RESOURCE_ID_DRAWER_LAYOUT);
        if (mDrawerLayout != null) {

            YinzMenuActivity.USES_NAV_DRAWER = true;

            mDrawerToggle = new ActionBarDrawerToggle(this,                    /* host Activity */
                    mDrawerLayout,           /* DrawerLayout object */
                    titlebar,           /* Toolbar object to inject drawer indicator into */
                    RESOURCE_ID_STRING_DRAWER_OPEN,            /* "open drawer" description */
                    RESOURCE_ID_STRING_DRAWER_CLOSE            /* "close drawer" description */
            ) {

                /** Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View view) {

                    super.onDrawerClosed(view);
                }

                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    // Each full opening of the drawer is counted in analytics and, when present,
                    // reported to the application's analytics interface.
                    super.onDrawerOpened(drawerView);

                    AnalyticsManager.registerMenuOpened();
                    if (YinzMenuActivity.this.thirdPartyAnalyticsListener != null) {
                        YinzMenuActivity.this.thirdPartyAnalyticsListener.trackEvent("menu");
                    }
                }

            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);

            // In bottom-nav mode the drawer opens from the more tab, so the toggle's indicator is
            // turned off.
            if (ExpandableNavigationMenu.isBottomNav()) {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        }


    }

    protected void updateAd() {
        updateAd(false);
    }

    /**
     * Builds the ads observable for this screen's analytics strings and, when ads are enabled and
     * the banner views exist, subscribes to it; the subscription joins the composite that onPause
     * cancels. isLoadingActivity is not read here.
     */
    protected void updateAd(boolean isLoadingActivity) {

        this.adsDataConnectableObservable = AdService.getAdsDataObservable(getAnalyticsMajorString(), getAnalyticsMinorString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        DLog.v("ADS", "Calling updateAd()");

        if (adsEnabled()) {

            if (adFrame != null && adButton != null && adView != null) {
                if (this.subscriptions != null) {
                    this.subscriptions.add(this.adsDataConnectableObservable.subscribe(new Action1<AdsData>() {
                                               @Override
                                               public void call(AdsData data) {
                                                   // Null data hides the banner and both sponsor slots.
                                                   if (data == null) {
                                                       adFrame.setVisibility(View.GONE);
                                                       sponsorImage.setVisibility(View.GONE);
                                                       topSponsorImage.setVisibility(View.GONE);
                                                       return;
                                                   }

                                                   if (data.ads == null) {
                                                       adFrame.setVisibility(View.GONE);

                                                   } else if (data.ads.length > 0) {
                                                       setBannerAd(data.ads[data.bannerIndex % data.ads.length]);
                                                   } else {
                                                       adFrame.setVisibility(View.GONE);
                                                   }

                                                   // The sponsor slot is always processed; a null or
                                                   // blank sponsor falls back to a drawable in
                                                   // setSponsorAd.
                                                   setSponsorAd(data.sponsor);

                                                   // A full-page ad is throttled by the interval
                                                   // through a timestamp in shared preferences. With an
                                                   // interval of 600000 ms and the last display 300000
                                                   // ms ago, nothing is shown. The timestamp is written
                                                   // before the ad is set, so a failed load still
                                                   // counts as shown.
                                                   if (data.fullPageAds == null) {
                                                       fullPageAdFrame.setVisibility(View.GONE);
                                                       fullScreenAdFrame.setVisibility(View.GONE);
                                                   } else if (data.fullPageAds.size() > 0) {

                                                       SharedPreferences adService = getSharedPreferences("ad service preferences", Context.MODE_PRIVATE);


                                                       long lastFulLPageDisplayTime = adService.getLong("ad service full page ad timestamp", 0);

                                                       long currentTime = System.currentTimeMillis();


                                                       if (currentTime - lastFulLPageDisplayTime > data.fullPageAds.interval) {
                                                           adService.edit().putLong("ad service full page ad timestamp", System.currentTimeMillis()).commit();
                                                           setFullpageAd(data.fullPageAds.get(data.fullPageIndex % data.fullPageAds.size()));
                                                       }


                                                   } else {
                                                       fullPageAdFrame.setVisibility(View.GONE);
                                                       fullScreenAdFrame.setVisibility(View.GONE);
                                                   }

                                                   // Preroll settings arrive with the ads config and
                                                   // are passed on to the listener.
                                                   if (data.config != null) {
                                                       setPreroll(data.config.preroll);
                                                   }
                                               }

                                               private void setPreroll(PrerollConfig prerollConfig) {
                                                   if (prerollConfigListener != null) {

                                                       DLog.v("Preroll", "Calling onPrerollConfigLoaded");

                                                       prerollConfigListener.onPrerollConfigLoaded(prerollConfig);
                                                   } else {
                                                       DLog.v("Preroll", "prerollListener is null");
                                                   }
                                               }

                                               // With no usable sponsor ad, it looks for a drawable
                                               // named after the activity class: "ui.GameActivity"
                                               // becomes "gameactivity_hardcode_boxscore_sponsor"
                                               // or "..._top_sponsor". getIdentifier returns 0 for
                                               // a missing drawable, which hides that slot.
                                               private void setSponsorAd(final AdsData.Ad ad) {
                                                   if (ad == null || ad.isBlank()) {

                                                       String lh = getLocalClassName().toLowerCase();
                                                       if (sponsorImage != null) {
                                                           int id = getResources().getIdentifier(lh.substring(lh.lastIndexOf(".") + 1) + "_hardcode_boxscore_sponsor", "drawable", getPackageName());
                                                           if (id > 0) {
                                                               sponsorImage.setImageResource(id);
                                                               sponsorImage.setVisibility(View.VISIBLE);
                                                           } else {
                                                               sponsorImage.setVisibility(View.GONE);
                                                           }
                                                       }

                                                       if (topSponsorImage != null) {
                                                           int id = getResources().getIdentifier(lh.substring(lh.lastIndexOf(".") + 1) + "_hardcode_boxscore_top_sponsor", "drawable", getPackageName());

                                                           if (id > 0) {
                                                               topSponsorImage.setImageResource(id);
                                                               topSponsorImage.setVisibility(View.VISIBLE);
                                                           } else {
                                                               topSponsorImage.setVisibility(View.GONE);
                                                           }


                                                       }
                                                       return;
                                                   }
                                                   // The ad chooses the top or the bottom sponsor slot;
                                                   // either may be null when the layout lacks it.
                                                   ImageView sponsorToUpdate = ad.isSponsorBarOnTop() ? topSponsorImage : sponsorImage;

                                                   final YinzMenuActivity context = YinzMenuActivity.this;
                                                   if (ImageCache.containsImageForUrl(ad.image_url)) {
                                                       Bitmap sponsorBitmap = ImageCache.cachedImageForUrl(ad.image_url);
                                                       if (sponsorToUpdate != null) {

                                                           // With ad API 1.5 or later and a height from the ad
                                                           // network, the image is center-cropped to that
                                                           // height converted from dips to pixels; otherwise it
                                                           // is scaled to full width.
                                                           if (AdService.majorVersionFloat() >= 1.5 && ad.hasNetworkHeight()) {
                                                               ImageFormatter.setImageWithHeight(context, sponsorBitmap, sponsorToUpdate, UiUtils.pixelsFromDips(ad.height, context), ImageView.ScaleType.CENTER_CROP);
                                                           } else {
                                                               ImageFormatter.setFullWidthImage(sponsorBitmap, sponsorToUpdate, YinzMenuActivity.this);
                                                           }
                                                           DLog.v("Sponsor id = " + ad.id);
                                                           // The impression is recorded only after the image is
                                                           // placed, in both the cached and the fetched path.
                                                           AnalyticsManager.registerSponsorBarImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ad.id, getAnalyticsTeamId());

                                                           RxBus.getInstance().post(new AnalyticsSponsorAdPageViewEvent(ad.id, ad.clickthrough_url, ad.image_url, ad.analytics_name));

                                                       }
                                                   } else {

                                                       DLog.v("ADS", "Load image: " + ad.image_url);

                                                       // Final copy of the slot so the asynchronous
                                                       // callback can use it.
                                                       final ImageView sponsorBarImage = sponsorToUpdate;

                                                       ImageCache.retreiveImage(mainHandler, ad.image_url, new ImageCache.ImageCacheListener() {
                                                           @Override
                                                           public void onImageRetreived(String url, final Bitmap bitmap, Object info) {

                                                               DLog.v("ADS", "Image loaded.  Is null? " + (sponsorBarImage == null));

                                                               if (sponsorBarImage != null) {
                                                                   // The image callback hops to the UI thread before
                                                                   // touching the view.
                                                                   runOnUiThread(new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           DLog.v("Call imageformatter");

                                                                           if (AdService.majorVersionFloat() >= 1.5 && ad.hasNetworkHeight()) {
                                                                               ImageFormatter.setImageWithHeight(context, bitmap, sponsorBarImage, UiUtils.pixelsFromDips(ad.height, context), ImageView.ScaleType.CENTER_CROP);
                                                                           } else {
                                                                               ImageFormatter.setFullWidthImage(bitmap, sponsorBarImage, YinzMenuActivity.this);
                                                                           }
                                                                           DLog.v("Sponsor id = " + ad.id);

                                                                           AnalyticsManager.registerSponsorBarImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ad.id, getAnalyticsTeamId());

                                                                           RxBus.getInstance().post(new AnalyticsSponsorAdPageViewEvent(ad.id, ad.clickthrough_url, ad.image_url, ad.analytics_name));
                                                                       }
                                                                   });
                                                               }
                                                           }
                                                       }, ad);
                                                   }

                                                   // A click handler is attached only when the ad has a
                                                   // clickthrough URL and the slot exists.
                                                   if (!TextUtils.isEmpty(ad.clickthrough_url) && sponsorToUpdate != null) {

                                                       sponsorToUpdate.setOnClickListener(new View.OnClickListener() {

                                                           @Override
                                                           public void onClick(View v) {
                                                               handleAdClick(ad);
                                                           }
                                                       });
                                                   }


                                               }

                                               // Shows one banner: a Google ad for the DOUBLECLICK
                                               // type, otherwise an image or web banner bound to
                                               // dynamic_ad. Blank ads hide the frame.
                                               private void setBannerAd(final AdsData.Ad ad) {
                                                   if (ad == null || ad.isBlank()) {
                                                       adFrame.setVisibility(View.GONE);
                                                       return;
                                                   }

                                                   dynamic_ad = ad;
                                                   if (AdData.Type.fromString(ad.type) == AdData.Type.DOUBLECLICK) {
                                                       requestDoubleClickAd(dynamic_ad.doubleclick_id);
                                                   } else {
                                                       if (ad.isBlank())
                                                           return;
                                                       DLog.v("ADS", "Received ad in YinzMenu: " + ad.image_url + " type: " + ad.type + " click url: " + ad.clickthrough_url + " click url doublick id: " + ad.doubleclick_id);


                                                       dynamic_ad = ad;

                                                       // Persistent ads get no close button; INVISIBLE
                                                       // rather than GONE keeps the button's space in the
                                                       // layout.
                                                       adButton.setVisibility(dynamic_ad.persistent ? View.INVISIBLE : View.VISIBLE);
                                                       if (!dynamic_ad.persistent) {
                                                           adButton.setOnClickListener(YinzMenuActivity.this);
                                                       }

                                                       // Web banners hide the image view and load in
                                                       // webAdView; without a web view in the layout
                                                       // nothing is shown.
                                                       if (AdData.Type.fromString(dynamic_ad.type) == AdData.Type.WEB_ADVIEW) {
                                                           adView.setVisibility(View.GONE);

                                                           if (webAdView == null) {

                                                               DLog.v("ADS", "Web ad view is null");

                                                               return;
                                                           }
                                                           webAdView.setVisibility(View.VISIBLE);

                                                           setWebAdView(dynamic_ad);
                                                       } else {
                                                           adView.setOnClickListener(YinzMenuActivity.this);


                                                           final YinzMenuActivity context = YinzMenuActivity.this;
                                                           if (ImageCache.containsImageForUrl(dynamic_ad.image_url)) {
                                                               Bitmap adBitmap = ImageCache.cachedImageForUrl(dynamic_ad.image_url);


                                                               // setAdBitmap returns true only when the formatted
                                                               // image has positive width and height, and the frame
                                                               // is shown only then.
                                                               boolean shouldShowAd = setAdBitmap(context, adBitmap, dynamic_ad);

                                                               adFrame.setVisibility(shouldShowAd ? View.VISIBLE : View.GONE);

                                                               if (shouldShowAd && dynamic_ad != null) {
                                                                   AnalyticsManager.registerBannerImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), dynamic_ad.id, getAnalyticsTeamId());
                                                                   RxBus.getInstance().post(new AnalyticsBannerAdPageViewEvent(dynamic_ad.id, dynamic_ad.clickthrough_url, dynamic_ad.image_url, dynamic_ad.analytics_name));
                                                               }


                                                           } else {
                                                               ImageCache.retreiveImage(mainHandler, dynamic_ad.image_url, new ImageCache.ImageCacheListener() {
                                                                   @Override
                                                                   public void onImageRetreived(String url, final Bitmap bitmap, Object info) {
                                                                       // info is the ad passed as the last argument of
                                                                       // retreiveImage, so the impression names the ad the
                                                                       // image was requested for.
                                                                       final AdsData.Ad adToDisplay = (AdsData.Ad) info;

                                                                       runOnUiThread(new Runnable() {
                                                                           @Override
                                                                           public void run() {

                                                                               boolean shouldShowAd = setAdBitmap(context, bitmap, dynamic_ad);

                                                                               adFrame.setVisibility(shouldShowAd ? View.VISIBLE : View.GONE);


                                                                               if (shouldShowAd && adToDisplay != null) {
                                                                                   AnalyticsManager.registerBannerImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), adToDisplay.id, getAnalyticsTeamId());
                                                                                   RxBus.getInstance().post(new AnalyticsBannerAdPageViewEvent(adToDisplay.id, adToDisplay.clickthrough_url, adToDisplay.image_url, adToDisplay.analytics_name));

                                                                               }

                                                                           }
                                                                       });
                                                                   }
                                                               }, dynamic_ad);
                                                           }
                                                       }
                                                   }
                                               }

                                               // Shows a full-page ad as a web page or an image,
                                               // and additionally as a Google ad when it has a
                                               // doubleclick id. A null or blank ad hides both
                                               // full-page frames.
                                               private void setFullpageAd(final AdsData.Ad fullPageAdTemp) {
                                                   fullPageAd = fullPageAdTemp;

                                                   if (fullPageAd == null || fullPageAd.isBlank()) {
                                                       DLog.v("ADS", "Full page add null or blank");

                                                       runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               fullPageAdFrame.setVisibility(View.GONE);
                                                               fullScreenAdFrame.setVisibility(View.GONE);
                                                           }
                                                       });
                                                       return;
                                                   }

                                                   // Close buttons are wired only for non-persistent
                                                   // ads; clicks on the image always go to onClick.
                                                   if (!fullPageAd.persistent) {
                                                       fullScreenAdButton.setOnClickListener(YinzMenuActivity.this);
                                                       fullPageAdButton.setOnClickListener(YinzMenuActivity.this);
                                                   }

                                                   fullPageAdView.setOnClickListener(YinzMenuActivity.this);

                                                   // A web ad loads its URL when one is given,
                                                   // otherwise its inline HTML; both run through the
                                                   // view's queue with JavaScript on.
                                                   if (AdData.Type.fromString(fullPageAd.type) == AdData.Type.WEB_ADVIEW) {
                                                       if (!TextUtils.isEmpty(fullPageAd.web_ad_url)) {
                                                           fullScreenAdWebView.post(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   fullScreenAdWebView.getSettings().setJavaScriptEnabled(true);
                                                                   fullScreenAdWebView.loadUrl(fullPageAd.web_ad_url);
                                                               }
                                                           });
                                                       } else {
                                                           fullScreenAdWebView.post(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   fullScreenAdWebView.getSettings().setJavaScriptEnabled(true);
                                                                   fullScreenAdWebView.loadData(fullPageAd.html, "text/html", "UTF-8");

                                                               }
                                                           });
                                                       }

                                                       // On API 19 and later, debuggable builds allow
                                                       // remote inspection of the ad's WebView.
                                                       if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                                                           WebView.setWebContentsDebuggingEnabled(true);
                                                       }

                                                       // When the ad page closes its own window, the
                                                       // full-screen frame is hidden.
                                                       fullScreenAdWebView.setWebChromeClient(new WebChromeClient() {
                                                           @Override
                                                           public void onCloseWindow(WebView window) {
                                                               runOnUiThread(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       fullScreenAdFrame.setVisibility(View.GONE);
                                                                   }
                                                               });
                                                           }
                                                       });
                                                       // A transparent background lets the content behind
                                                       // show through the web ad.
                                                       fullScreenAdWebView.setBackgroundColor(0x00000000);

                                                       fullScreenAdFrame.setVisibility(View.VISIBLE);
                                                       fullScreenAdWebView.setVisibility(View.VISIBLE);

                                                       fullScreenAdButton.setVisibility(!fullPageAd.persistent ? View.VISIBLE : View.INVISIBLE);

                                                   } else {
                                                       // A cached image is shown at once and starts the ad
                                                       // view timing; otherwise the image is fetched and
                                                       // shown when it arrives.
                                                       if (ImageCache.containsImageForUrl(fullPageAd.image_url)) {
                                                           Bitmap adBitmap = ImageCache.cachedImageForUrl(fullPageAd.image_url);
                                                           fullPageAdView.setImageBitmap(adBitmap);
                                                           fullPageAdView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                           fullPageAdFrame.setVisibility(View.VISIBLE);
                                                           fullPageAdView.setVisibility(View.VISIBLE);
                                                           fullPageAdButton.setVisibility(!fullPageAd.persistent ? View.VISIBLE : View.INVISIBLE);

                                                           if (fullPageAd != null) {
                                                               fullPageAdKey = AnalyticsManager.startFullPageAdView(getAnalyticsMajorString(), getAnalyticsMinorString(), fullPageAd.id, getAnalyticsTeamId());
                                                           }
                                                           return;

                                                       } else {
                                                           ImageCache.retreiveImage(mainHandler, fullPageAd.image_url, new ImageCache.ImageCacheListener() {
                                                               @Override
                                                               public void onImageRetreived(String url, final Bitmap bitmap, Object info) {
                                                                   final AdsData.Ad adToDisplay = (AdsData.Ad) info;
                                                                   runOnUiThread(new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           fullPageAdView.setImageBitmap(bitmap);
                                                                           fullPageAdView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                                           fullPageAdFrame.setVisibility(View.VISIBLE);
                                                                           fullPageAdView.setVisibility(View.VISIBLE);
                                                                           fullPageAdButton.setVisibility(fullPageAd.persistent ? View.INVISIBLE : View.VISIBLE);

                                                                           if (adToDisplay != null) {
                                                                               fullPageAdKey = AnalyticsManager.startFullPageAdView(getAnalyticsMajorString(), getAnalyticsMinorString(), fullPageAd.id, getAnalyticsTeamId());
                                                                           }

                                                                       }
                                                                   });
                                                               }
                                                           }, fullPageAd);
                                                       }

                                                   }
                                                   // A doubleclick id adds a Google full-page ad on top
                                                   // of whatever the branches above displayed.
                                                   if (fullPageAd.doubleclick_id != null) {
                                                       showFullPageDFPAd();
                                                   }
                                               }
                                           }, new Action1<Throwable>() {
                                               @Override
                                               public void call(Throwable throwable) {

                                               }
                                           }
                    ));
                }
            }
        } else {
            // With ads disabled the banner frame is hidden and no request is subscribed.
            if (adFrame != null) {
                adFrame.setVisibility(View.GONE);
            }
        }

        // Results are delivered through the main-thread scheduler after this method returns, so a
        // web ad built from this call reads the new page id.
        PAGE_ID = getRandomPageId();

    }


    /**
     * Loads a Google smart banner into the ad frame. The close button is wired but stays invisible
     * until onAdLoaded, and the image view is hidden. The width in dp, such as 1080 / 3 = 360, is
     * computed only for the log line.
     */
    private void requestDoubleClickAd(String doubleclick_id) {
        adButton.setOnClickListener(YinzMenuActivity.this);
        adButton.setVisibility(View.INVISIBLE);
        adView.setVisibility(View.GONE);
        float adWidth = (BaseConfig.DISPLAY_WIDTH / BaseConfig.DISPLAY_DENSITY_FACTOR);

        if (doubleclick_id != null && doubleclick_id.length() > 0) {
            DLog.v("ADS", "Requesting DC ad size: " + adWidth + " x 50Device width: " + BaseConfig.DISPLAY_WIDTH + " density: " + BaseConfig.DISPLAY_DENSITY_FACTOR + " dpi: " + BaseConfig.DISPLAY_DPI);
            gAdView = new PublisherAdView(this);
            gAdView.setAdSizes(AdSize.SMART_BANNER);

            gAdView.setAdUnitId(doubleclick_id);
            gAdView.setPadding(0, 0, 0, 0);

            PublisherAdRequest adRequest;

            // Test mode registers a test device; otherwise app-supplied extras are attached when
            // available, else a plain request is built.
            if (GOOGLE_ADS_TESTING) {
                adRequest = new PublisherAdRequest.Builder().addTestDevice("F028F70547265C9506B96508832FE1EF").build();
            } else if(adExtrasInterface != null){
                adRequest = new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(adExtrasInterface.getAdExtras())).build();
            } else {
                adRequest = new PublisherAdRequest.Builder().build();
            }


            // The new ad view replaces everything in the image frame, or goes first in the ad
            // frame when there is no image frame.
            if (adImageFrame != null) {
                adImageFrame.removeAllViews();
                adImageFrame.addView(gAdView, 0);
            } else {
                adFrame.addView(gAdView, 0);
            }
            adFrame.setVisibility(View.VISIBLE);

            gAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adButton.setVisibility(View.VISIBLE);
                    if (gAdView != null) {
                        DLog.v("ADS", "onAdLoaded:  gAdView size: " + gAdView.getWidth() + " " + gAdView.getHeight());
                    }
                }

                @Override
                public void onAdFailedToLoad(int error_code) {
                    adButton.setVisibility(View.GONE);
                    DLog.v("ADS", "Ad error: " + error_code);
                }
            });

            // An empty or null id skips the request and hides the frame.
            gAdView.loadAd(adRequest);

        } else {
            adFrame.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after the saved state has been restored.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    /**
     * Formats the bitmap into the full-page view when the ad has a full_page_type, otherwise into
     * the banner view. It returns whether the result has a positive size, and false for a null ad.
     */
    private boolean setAdBitmap(Context context, Bitmap bitmap, AdsData.Ad ad) {
        if (ad == null) {
            return false;
        }

        ImageFormatter.ImageSpecs ms;

        if (!TextUtils.isEmpty(ad.full_page_type)) {
            ms = ImageFormatter.setFullWidthImage(bitmap, fullPageAdView, this);
        } else {

            if (AdService.majorVersionFloat() >= 1.5 && ad.hasNetworkHeight()) {
                ms = ImageFormatter.setImageWithHeight(context, bitmap, adView, UiUtils.pixelsFromDips(ad.height, context), ImageView.ScaleType.CENTER_CROP);
            } else {
                ms = ImageFormatter.setFullWidthImage(bitmap, adView, this);
            }

        }


        if (ms.width > 0 && ms.height > 0) {
            return true;
        }
        return false;
    }

    /**
     * Sizes and loads a web banner. The frame gets the display width and the smaller of width /
     * 6.4 and 56 dp: 1080 px at density 3 gives min(168, 168) = 168 px. The web view itself is 320
     * x 60 dp, centered.
     */
    protected void setWebAdView(final AdsData.Ad ad) {
        int adHeight = (int) (BaseConfig.DISPLAY_WIDTH / WEB_ADVIEW_ASPECT_RATIO);
        int adHeightCap = UiUtils.pixelsFromDips(56, this);


        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(BaseConfig.DISPLAY_WIDTH, Math.min(adHeightCap, adHeight)); //Min, otherwise use intended 320x56 size
        adFrame.setLayoutParams(ll);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(UiUtils.pixelsFromDips(320, this), UiUtils.pixelsFromDips(60, this));
        // Non-persistent ads get an 18 dp top margin.
        if (!ad.persistent) {
            rl.topMargin = UiUtils.pixelsFromDips(18, this);
        }
        rl.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        webAdView.setLayoutParams(rl);

        WebSettings webSettings = webAdView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        // Any URL other than the ad's own opens outside the app and is counted as an ad click; the
        // ad's own URL stays in the web view.
        webAdView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!url.equals(ad.web_ad_url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    AnalyticsManager.registerEvent(RESOURCE_STRING_RESOURCE_MAJOR_AD, ad.id, RESOURCE_STRING_EVENT_MINOR_AD, getAnalyticsTeamId());
                    return true;
                }

                return false; // return false to launch in web view
            }

            // The frame becomes visible on any finished page, but the impression is recorded only
            // for the ad's own URL, so redirects are not counted.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                adFrame.setVisibility(View.VISIBLE);

                if (url.equals(ad.web_ad_url)) {
                    AnalyticsManager.registerBannerImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ad.id, getAnalyticsTeamId());
                    RxBus.getInstance().post(new AnalyticsBannerAdPageViewEvent(ad.id, ad.clickthrough_url, ad.image_url, ad.analytics_name));

                }
            }
        });

        // Fills the URL placeholders with the site, a random id different from the page id, the
        // page id, a fixed customer value and a URL-encoded user agent string.
        if (AD_NRL_SITE != null) {
            ad.web_ad_url = ad.web_ad_url.replace("?SITE?", AD_NRL_SITE);
            ad.web_ad_url = ad.web_ad_url.replace("?RANDOM?", getRandomIdNotMatching(PAGE_ID));
            ad.web_ad_url = ad.web_ad_url.replace("?PAGEID?", PAGE_ID);
            ad.web_ad_url = ad.web_ad_url.replace("?CUSTOMER?", "ANDROID.APP");
            String ua = "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

            try {
                ad.web_ad_url = ad.web_ad_url.replace("?USERAGENT?", URLEncoder.encode(ua, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                DLog.e("Couldn't encode URL: " + ad.web_ad_url, e);
            }

        }

        DLog.v("ADS", "Attempting to load : " + ad.web_ad_url);

        webAdView.loadUrl(ad.web_ad_url);

        UiUtils.pixelsFromDips(320, this);
    }

    // random 8-digit page id
    private String getRandomPageId() {
        // Range follows from the formula: Math.random() of 0 gives 10000000, and values just under
        // 1 give 99999999.
        return Long.toString((long) Math.floor(Math.random() * 90000000 + 10000000));
    }

    /**
     * Returns a newly generated page id in place of the given one; the loop body always runs at
     * least once because randomId starts as the same reference.
     */
    private String getRandomIdNotMatching(String idToNotMach) {
        String randomId = idToNotMach;
        while (randomId == idToNotMach) {
            randomId = getRandomPageId();
        }
        return randomId;
    }

    /**
     * Height of the banner frame after layout, 0 before layout or when the layout has no banner
     * frame.
     */
    protected int getAdHeight() {

        if (adFrame == null) {
            return 0;
        }

        return adFrame.getHeight();

    }

    protected int getAdMeasuredHeight() {

        if (adFrame == null) {
            return 0;
        }

        return adFrame.getMeasuredHeight();

    }

    protected void updateNavSponsorLogo(boolean animate) {
        if (this.menu != null) {
            this.menu.updateSponsorLogo(animate);
        }
        if (this.sideMenu != null) {
            this.sideMenu.updateSponsorLogo(animate);
        }
    }


    /**
     * Sets the menu's radio icon on while the service buffers or plays, otherwise off, then lets
     * each button listener refresh its own play, stop and buffer views.
     */
    private void updateRadioButtonStates() {
        DLog.v("Radio", "Calling update radio button states");

        if (menu != null && menu.iconForEntryType(NavigationMenuEntry.EntryType.RADIO) != null) {
            if (RadioService.BUFFERING || RadioService.PLAYING) {
                menu.iconForEntryType(NavigationMenuEntry.EntryType.RADIO).setImageResource(RESOURCE_ID_RADIO_ICON_ON);
            } else {
                menu.iconForEntryType(NavigationMenuEntry.EntryType.RADIO).setImageResource(RESOURCE_ID_RADIO_ICON_OFF);
            }
        }

        for (RadioButtonListener listener : this.radioButtonListeners) {
            DLog.v("Made it to updateRadioBUtton");
            listener.updateRadioButtonState();
        }
    }

    protected void setViewVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * The child layout is inflated against the frame but attached manually, replacing any previous
     * child; childView is kept for findViewById.
     */
    @Override
    public void setContentView(int layout_id) {
        YinzMenuActivity.this.childView = YinzMenuActivity.this.inflate.inflate(layout_id, this.frame, false);
        this.frame.removeAllViews();
        this.frame.addView(childView);
    }

    @Override
    public void setContentView(View view) {
        this.frame.removeAllViews();
        this.frame.addView(view);
    }

    public void superSetContentView(int layout_id) {
        super.setContentView(layout_id);
    }

    /**
     * Searches only the child content; views of the shell must be found through superFindViewById.
     */
    @Override
    public View findViewById(int id) {
        return this.childView.findViewById(id);
    }

    public View superFindViewById(int id) {
        return super.findViewById(id);
    }

    // NavigationMenu.NavigationMenuListener
    @Override
    public void navigationViewProvided(NavigationMenuEntry entry, View view) {
        // For the radio row, binds a listener to the row's play, stop and buffer views using the
        // titlebar button's ids. An existing listener is rebound, a new one is added to the list,
        // and either way its state is refreshed immediately.
        switch (entry.type) {
            case RADIO:
                has_menu_radio = true;
                DLog.v("Received radio Menu View from side menu");
                ImageView radioBuffer = (ImageView) view.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER);
                ImageView radioPlay = (ImageView) view.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY);
                ImageView radioStop = (ImageView) view.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP);
                if (radioMenuListener != null) {
                    radioMenuListener.setButtonData(YinzMenuActivity.this, view, radioPlay, radioStop, radioBuffer, currentRadioStream);
                } else {
                    radioMenuListener = new RadioButtonListener(YinzMenuActivity.this, view, radioPlay, radioStop, radioBuffer, currentRadioStream);
                    radioButtonListeners.add(radioMenuListener);
                }
                radioMenuListener.updateRadioButtonState();
                break;
            default:
                break;
        }
    }


    // NavigationMenu.NavigationMenuListener
    @Override
    public void navigationItemClicked(NavigationMenuEntry entry) {
        // Handles a menu click: clears the title color and league override, decides between
        // popping the stack, toggling radio and launching a new screen, then closes the menus and
        // reports analytics.
        if (entry == null) {
            return;
        }
        DLog.v("Menu", "Navigation item clicked: " + "Entry type: " + entry.type + " entry id: " + entry.id + " entry url: " + entry.url + " currentId: " + currentId + " current group: " + BaseConfig.CURRENT_URL_ID);
        this.titlebarColor = 0;

        BaseConfig.popLeagueOverride(overrideLeague);
        overrideLeague = null;
        // In multiple-URL mode the base URL is switched to the entry's group before the entry's
        // intent is resolved, so the new screen loads that group's data.
        if (BaseConfig.MULTIPLE_URLS) {
            Intent intent;
            DLog.v("RADIO", "In Multiple urls case");
            NavigationSideMenuEntry sme = (NavigationSideMenuEntry) entry;

            BaseConfig.CURRENT_URL_ID.equals(sme.group_id);
            BaseConfig.CURRENT_URL_ID.equals(BaseConfig.DEFAULT_URL_ID);

            BaseConfig.setBaseUrlFromKey(sme.group_id);
            BaseConfig.CURRENT_URL_ID = sme.group_id;

            // Clicking the current entry again pops to the root for a venue home entry, otherwise
            // back to the screen that entry opened.
            if (entry.id.equals(currentId)) {
                switch (entry.type) {
                    case VENUE_HOME:
                        NavigationManager.popToRoot();
                        break;
                    default:
                        NavigationManager.popToSecondActivity();
                        break;
                }
            } else if (entry.type.equals(NavigationMenuEntry.EntryType.VENUE_HOME)) {
                NavigationManager.popToRoot();
                currentId = entry.id;
            } else {
                intent = INTENT_RESOLVER.intentForEntry(this, entry);

                // A null intent returns before the menus are closed and before any analytics are
                // sent.
                if (intent == null) {
                    return;
                } else {
                    intent.putExtra(EXTRA_FROM_NAVBAR, true);
                    currentId = entry.id;
                    // New screens start after a 300 ms delay.
                    NavigationManager.setSecondIntentDelayed(this, intent, 300, SUPPRESS_TRANSITIONS);
                }
            }
        } else {
            DLog.v("Menu", "Calling single stack: current_id = " + currentId + " clicked id = " + entry.id);
            // In single-stack mode the radio entry only toggles playback and returns, leaving the
            // menus open.
            if (entry.type == NavigationMenuEntry.EntryType.RADIO) {
                if (radioData != null) {
                    toggleRadio();
                }
                return;
            }

            // Repeating the current entry pops to the root for the home URL or the root entry id,
            // otherwise to the second screen.
            if (entry.id.equals(currentId)) {
                DLog.v("Menu", "Entry id equals current idx");

                if (entry.url.equalsIgnoreCase("yc://feature/HOME")) {
                    NavigationManager.popToRoot();
                } else if (entry.id.equals(ExpandableNavigationMenu.getNavigationRootId())) {
                    NavigationManager.popToRoot();
                } else {
                    NavigationManager.popToSecondActivity();
                }
            } else if (entry.id.equals(ExpandableNavigationMenu.getNavigationRootId())) {
                DLog.v("Menu", "Found home id");
                NavigationManager.popToRoot();
            } else {
                DLog.v("Menu", "FOund another intent");

                Intent intent = INTENT_RESOLVER.intentForEntry(this, entry);


                // App-launch entries mark themselves current and hand off to launchApp, which also
                // handles a null intent.
                if (entry.type == NavigationMenuEntry.EntryType.APP_DL_LAUNCH) {
                    currentId = entry.id;
                    launchApp(intent, this, entry);
                    return;
                }
                if (intent != null) {
                    currentId = entry.id;
                    intent.putExtra(EXTRA_FROM_NAVBAR, true);
                    NavigationManager.setSecondIntentDelayed(this, intent, 300, SUPPRESS_TRANSITIONS);
                }
            }
        }

        if (ExpandableNavigationMenu.is3dMoreMenu()) {
            this.resideMenu.closeMenu();
        }

        if (USES_NAV_DRAWER) {
            mDrawerLayout.closeDrawer(this.sideMenuContainer);
        }


        // Entry ids must parse as integers here. With 5 slots the cutoff is 4, so id "2" counts as
        // a bottom tab click and id "6" as an extended menu click.
        if (MSGAdobeManager.ADOBE_ENABLED) {
            int menuCount = this.getResources().getInteger(RESOURCE_BOTTOM_BAR_ITEMS) - 1;
            if (Integer.parseInt(entry.id) < menuCount) {
                MSGAdobeManager.trackBottomTabMenuItemClick(entry);
            } else {
                MSGAdobeManager.trackExtendedMenuItemClick(entry);
            }
        }

        // The entry's title goes to the application's analytics interface as the menu event's
        // extra.
        if (this.getApplicationContext() instanceof ThirdPartyAnalyticsInterface) {
            ArrayList<String> tapParams = new ArrayList<>();
            tapParams.add(entry.title);
            ((ThirdPartyAnalyticsInterface) this.getApplicationContext()).trackEventWithExtras("menu", tapParams);
        }
    }

    /**
     * Starts another app, or on a null intent or ActivityNotFoundException offers a store download
     * when the build is from the store or the entry is a test. Otherwise it shows a popup with the
     * entry's message or a default.
     */
    private void launchApp(final Intent launch_intent, final Context context, final NavigationMenuEntry entry) {
        String message = "This phone does not appear to have " + entry.app_launch_app_name + " installed.";
        if (entry.app_launch_message != null && !"".equals(entry.app_launch_message)) {
            message = entry.app_launch_message;
        }

        if (launch_intent == null) {

            if (BaseConfig.isFromPlayStore || entry.app_launch_test) {
                promptDownload(entry);
            } else {
                Popup.popup(this, entry.app_launch_app_name, message);
            }


        } else {
            try {
                super.startActivity(launch_intent);
            } catch (ActivityNotFoundException e) {
                if (BaseConfig.isFromPlayStore || entry.app_launch_test) {
                    promptDownload(entry);
                } else {
                    Popup.popup(this, entry.app_launch_app_name, message);
                }

            }
        }
    }

    /**
     * Builds the download prompt from the entry's texts, with defaults for empty message, download
     * and cancel labels; confirming opens the store page for the package and cancelling does
     * nothing.
     */
    private void promptDownload(final NavigationMenuEntry entry) {
        String default_download_message = "This phone does not appear to have " + entry.app_launch_app_name + " installed. Would you like to download it now?";
        String download_message = (entry.app_launch_message == null || "".equals(entry.app_launch_message)) ? default_download_message : entry.app_launch_message;
        String download_button = (entry.app_launch_download_button_text == null || "".equals(entry.app_launch_download_button_text)) ? "Play Store" : entry.app_launch_download_button_text;
        String cancel_button = TextUtils.isEmpty(entry.app_launch_cancel_button_text) ? "Cancel" : entry.app_launch_cancel_button_text;

        Popup.actionPopup(this, entry.app_launch_app_name, download_message, new Runnable() {
                    @Override
                    public void run() {
                        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_APP_URL + entry.app_launch_package_name));
                        startActivity(download);
                    }
                }, download_button,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, cancel_button);
    }

    /**
     * Stops the radio if the service is running. Otherwise more than one enabled stream opens a
     * picker, none shows an error dialog, and exactly one becomes the current stream and starts.
     * Menu entries and button states are refreshed afterwards in every case except no radio data.
     */
    protected void toggleRadio() {

        DLog.v("Calling toggle radio");
        if (radioData == null)
            return;
        DLog.v("Calling toggle radio and currentRadioStream not null");

        if (RadioService.RUNNING) {
            stopRadioService(radio_intent, currentRadioStream);
        } else {
            if (radioData.getEnabledStreamCount() > 1) {
                setCurrentRadioStream();
            } else if (radioData.getFirstEnabledStream() == null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set title
                alertDialogBuilder.setTitle(getAppCustomizations().getRadioErrorTitle());

                // set dialog message
                alertDialogBuilder
                        .setMessage(getAppCustomizations().getGamedayRadioErrorMessage())
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            } else {
                currentRadioStream = radioData.getFirstEnabledStream();
                initiateRadio();
            }
        }


        if (menu != null) {
            menu.populateEntries();
        }

        this.updateRadioButtonStates();
    }

    /**
     * An enabled fenced stream starts only when network location is on, otherwise a settings
     * prompt appears; an unfenced stream starts directly. A disabled stream shows the game-day
     * error for GAME streams and the general radio error for others.
     */
    private void initiateRadio() {
        if (currentRadioStream == null) {
            Log.w("YinzMenuActivity", "current radio stream is null");
            return;
        }

        DLog.v("After setCurrentRadioStream stream = " + currentRadioStream.label);

        if (currentRadioStream.is_enabled) {
            if (currentRadioStream.is_fenced) {
                if ((checkLbsSettings(YinzLocationManager.Provider.NETWORK, true))) {
                    initiateRadioService(radio_intent, currentRadioStream);
                }
            } else {
                initiateRadioService(radio_intent, currentRadioStream);
            }
        } else {
            if (currentRadioStream.type == Stream.Type.GAME) {
                Popup.popup(this, getAppCustomizations().getRadioErrorTitle(), getAppCustomizations().getGamedayRadioErrorMessage());
            } else {
                Popup.popup(this, getAppCustomizations().getRadioErrorTitle(), getAppCustomizations().getRadioErrorMessage());
            }
        }
    }

    /**
     * Maps the radio data's market code: "I" to in market, "O" to out of market, "U" and "" to
     * unknown, and any other value leaves RADIO_MARKET unchanged. It then shows a picker of
     * enabled stream labels, and the chosen stream becomes current and starts.
     */
    private void setCurrentRadioStream() {
        if (radioData.getInHomeMarket().equals("I")) {
            RADIO_MARKET = BaseConfig.MarketMode.IN_MARKET;
        } else if (radioData.getInHomeMarket().equals("U")) {
            RADIO_MARKET = BaseConfig.MarketMode.UNKNOWN;
        } else if (radioData.getInHomeMarket().equals("O")) {
            RADIO_MARKET = BaseConfig.MarketMode.OUT_OF_MARKET;
        } else if (radioData.getInHomeMarket().equals("")) {
            RADIO_MARKET = BaseConfig.MarketMode.UNKNOWN;
        }

        DLog.v("RADIO", "In setCurrentRadioStream");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        // The array is sized by the enabled count and filled from the enabled list, so the two
        // must agree.
        final CharSequence[] items = new CharSequence[radioData.getEnabledStreamCount()];

        final ArrayList<Stream> streams = radioData.getEnabledStreams();

        for (int i = 0; i < streams.size(); i++) {
            items[i] = streams.get(i).label;
        }

        builder.setTitle("Pick a Stream")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YinzMenuActivity.currentRadioStream = streams.get(which);
                        DLog.v("RADIO", "which = " + which + " stream = " + YinzMenuActivity.currentRadioStream.label);
                        initiateRadio();
                    }
                });

        builder.show();

    }

    /**
     * Starts radio once market rules allow it. A pending dismissal of the location dialog cancels
     * this attempt and clears the flag. A server-fenced stream starts at once when already in
     * market, else a location check begins, forced when the last outcome was out of market. An
     * unfenced stream starts directly.
     */
    protected void initiateRadioService(Intent radio_intent, Stream stream) {
        DLog.v("Checking Market Mode in initiateRadioService(): " + radioMarketStatus().toString());

        if (userDismissedGeoCheck) {
            userDismissedGeoCheck = false;
            DLog.v("Found user dismissed GeoCheck and returning");

            return;
        }
        if (stream.is_fenced) {
            if (stream.fence_type == Stream.FenceType.SERVER) {
                if (inRadioMarket()) {
                    DLog.v("Authorized, starting radio");
                    postHideGeoFixingSpinner();
                    startRadioService(radio_intent, stream);
                    return;
                } else {
                    final boolean force = previouslyOutOfRadioMarket;
                    initiateRadioCheck(true, force);
                }
            } else if (stream.fence_type == Stream.FenceType.CLIENT) {
                // client-side geo fencing is not supported
            }
        } else {
            postHideGeoFixingSpinner();
            DLog.v("Unfenced stream, starting radio");
            startRadioService(radio_intent, stream);
        }
        userDismissedGeoCheck = false;
    }

    // vv--GEO CHECK METHODS--vv
    private Runnable radioFixTimeout, marketFixTimeout;

    /**
     * Requests a radio fix using the shared accuracy and age limits.
     */
    private void initiateRadioCheck(boolean withSpinner, boolean forceUpdate) {
        if (withSpinner) {
            this.postShowGeoFixingSpinner();
        }
        this.requestSingleRadioFix(new YinzLocationManager.Params(MARKET_MAX_AGE_OF_FIX_MILLIS, MARKET_MIN_ACCURACY), forceUpdate);
    }

    /**
     * Asks the dispatcher for a network-provider fix with the radio callback. The timer reports
     * failure only when cancelSingleFixRequest returns true, which means the request was still
     * pending when RADIO_FIX_TIMEOUT passed.
     */
    private void requestSingleRadioFix(YinzLocationManager.Params params, final boolean force) {
        final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.RADIO, params, geoRadioCallback, YinzLocationManager.Provider.NETWORK, force);
        mainHandler.postDelayed(radioFixTimeout = new Runnable() {
            @Override
            public void run() {
                if (YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
                    onRadioMarketUpdateFailure(true);
                }
            }
        }, RADIO_FIX_TIMEOUT); // fail safe in case no location callback arrives
    }

    private void requestSingleRadioFix(YinzLocationManager.GeoFixRequest request, final boolean force) {
        // Retry overload used by the radio retry ladder; the request keeps its id while its
        // provider and force flag change.
        final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(request, force);
        // A retry keeps the request and its id, so the earlier attempt's timer is removed first.
        mainHandler.removeCallbacks(radioFixTimeout);
        mainHandler.postDelayed(radioFixTimeout = new Runnable() {
            @Override
            public void run() {
                if (YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
                    onRadioMarketUpdateFailure(true);
                }
            }
        }, RADIO_FIX_TIMEOUT); // fail safe in case no location callback arrives
    }

    /**
     * Reads the fine location permission for this package through PackageManager.
     */
    public boolean hasFineLocationPermission() {
        boolean hasPermission;
        if (this.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        } else {
            hasPermission = false;
        }
        DLog.v("GeoCheck", "APP HAS FINE LOC: " + hasPermission);
        return hasPermission;
    }

    /**
     * Sends the fix to the location-check URL over HTTPS on a new CheckLocationThread. A 200
     * response with a YinzNode child updates RADIO_MARKET, and a null response node is ignored,
     * leaving the timeout to fire. A known status records the best location and succeeds; an
     * unknown one retries.
     */
    private void checkExistingLocationForRadio(final YinzLocationManager.GeoFixRequest original_request, Location location) {
        DLog.v("GeoCheck", "GEOFENCED: Checking existing location for radio in YinzMenuActivity");
        String https_URL = ConnectionFactory.urlToHttps(LOC_CHECK_URL);

        CheckLocationThread t = new CheckLocationThread(https_URL, location, new GeoFencedVenueActivity.CheckLocationCallback() {
            @Override
            public void onCheckLocationComplete(int resp_code, Node node, double latitude, double longitude, double accuracy, Calendar timestamp) {
                if (node == null) {
                    DLog.v("GeoCheck", "RESPONSE FROM RADIO LOC CHECK WAS NULL");
                    return;
                }
                if (resp_code == 200 && node.hasChildWithName("YinzNode")) {
                    updateRadioMarketFromNode(node.getChildWithName("YinzNode"));
                } else if (resp_code == CheckLocationThread.RESPONSE_CODE_NULL_LOCATION) {
                    DLog.v("GeoCheck", "RADIO LOCATION WAS NULL");
                }
                DLog.v("GeoCheck", "GEOFENCED: Examplecorp server returned code " + resp_code + " status = " + radioMarketStatus().name());
                if (radioMarketStatusKnown()) {
                    BaseConfig.updateBestLocation(latitude, longitude, (float) accuracy, timestamp);
                    DLog.v("GeoCheck", "Received known market status: " + YinzMenuActivity.RADIO_MARKET.name());
                    onRadioMarketUpdateSuccess();
                }
                //if we can't get a location fix from a server with a fast fix cache, we should keep trying..
                else {
                    DLog.v("GeoCheck", "GEOFENCED: Examplecorp server says location accuracy insufficient");
                    // Retry ladder by provider and force_update: non-forced network moves to GPS
                    // when fine location is granted, else to forced network; non-forced GPS moves
                    // to forced network; forced network moves to forced GPS when permitted;
                    // anything else fails.
                    if (original_request != null) {
                        if (original_request.provider == YinzLocationManager.Provider.NETWORK && !original_request.force_update) {
                            DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
                            if (hasFineLocationPermission()) {
                                original_request.provider = YinzLocationManager.Provider.GPS;
                                requestSingleRadioFix(original_request, false);
                            } else {
                                requestSingleRadioFix(original_request, true);
                            }
                        } else if (original_request.provider == YinzLocationManager.Provider.GPS && !original_request.force_update) {
                            DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
                            original_request.provider = YinzLocationManager.Provider.NETWORK;
                            requestSingleRadioFix(original_request, true);
                        } else {
                            if (original_request.provider == YinzLocationManager.Provider.NETWORK) {
                                DLog.v("GeoCheck", "GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
                                if (hasFineLocationPermission()) {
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
                }
            }
        });
        t.start();
    }

    /**
     * An in-market result sets the pending flag, so the radio starts when stream data is set next;
     * an out-of-market result shows the refusal popup and stops the radio. The last request is
     * then cancelled and cleared.
     */
    protected void onRadioMarketUpdateSuccess() {
        DLog.v("GeoCheck", "onRadioMarketUpdateSuccess()");
        radio_launch_pending_refresh = inRadioMarket();
        previouslyOutOfRadioMarket = !inRadioMarket();

        this.postHideGeoFixingSpinner();
        this.geoDialogShowing = false;

        this.postHideGeoFixingSpinner();
        if (!inRadioMarket()) {
            geoRadioCallback.onUnauthorizedLocation(latest_request);
        }
        if(latest_request!=null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(latest_request.id);
            latest_request = null;
        }
    }

    /**
     * Marks the radio out of market with no pending start. The last request is tagged TIMEOUT so
     * the callback shows the unknown-location popup, and a Wi-Fi prompt follows.
     */
    protected void onRadioMarketUpdateFailure(boolean omg_you_cancelled_the_geo_check) {
        DLog.v("GeoCheck", "Market update failed");

        radio_launch_pending_refresh = false;
        previouslyOutOfRadioMarket = true;

        this.postHideGeoFixingSpinner();
        this.geoDialogShowing = false;

        this.postHideGeoFixingSpinner();
        this.geoDialogShowing = false;

        if (latest_request != null) {
            latest_request.reason = YinzLocationManager.GeoFixRequest.AcceptanceReason.TIMEOUT;
            geoRadioCallback.onUnauthorizedLocation(latest_request);
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(latest_request.id);
            latest_request = null;
        }

        this.checkWifiSettings();
    }

//^^--GEOCHECK METHODS--^^

    private YinzGeoFenceListener geoRadioCallback = new YinzGeoFenceListener() {

        // A TIMEOUT request shows the unknown-location warning, any other case shows the
        // home-market-only message or its override. Either way radio stops and the screen
        // remembers it was refused.
        @Override
        public void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest request) {
            if (request != null && request.reason == YinzLocationManager.GeoFixRequest.AcceptanceReason.TIMEOUT) {
                Popup.popup(YinzMenuActivity.this, getString(R.string.unknown_geolocation), getString(R.string.default_unknown_location_warning));
            } else {
                Popup.popup(YinzMenuActivity.this, getString(R.string.radio_unavailable), TextUtils.isEmpty(RADIO_MSG_UNAUTH) ? getString(R.string.default_home_market_only_warning) : RADIO_MSG_UNAUTH);

            }
            stopRadioService(radio_intent, currentRadioStream);
            previouslyOutOfRadioMarket = true;
        }

        @Override
        public void onEnteringRadius() {
        }

        @Override
        public void onLeavingRadius() {
            // Leaving the allowed area shows the leaving message or its override and stops the
            // radio.
            Popup.popup(YinzMenuActivity.this, getString(R.string.radio_unavailable), TextUtils.isEmpty(RADIO_MSG_LEAVING) ? getString(R.string.default_left_location_warning) : RADIO_MSG_LEAVING);

            stopRadioService(radio_intent, currentRadioStream);
        }

        @Override
        public void onAcceptiblePositionFix(final Location location, final YinzLocationManager.GeoFixRequest request) {
            DLog.v("onAcceptiblePositionFix");
            latest_request = request;
            if (currentRadioStream.fence_type == Stream.FenceType.SERVER) {
                DLog.v("onAcceptible Position Fix callback for server-side fence in GeoRadioListener in YinzMenu");
                checkExistingLocationForRadio(request, location);
            }
        }
    };

    private String monitor_id = "";

    /**
     * Reacts to radio service events: a stop always stops the service through the intent and ends
     * the radio analytics view, and an ERROR stop also shows the error popup and refreshes the
     * buttons on the UI thread. A start opens an analytics view with the stream id and, in
     * multiple-URL mode, the group id.
     */
    private RadioService.RadioServiceListener radioServiceListener = new RadioService.RadioServiceListener() {
        private String radioAnalyticsKey;

        @Override
        public void onStopped(RadioService.RadioStoppageReason reason) {
            if (radio_intent != null) {
                stopRadioService(radio_intent, currentRadioStream);
            }
            switch (reason) {
                case ERROR:
                    Popup.popup(YinzMenuActivity.this, RESOURCE_ID_RADIO_ERROR_TITLE != 0 ? getString(RESOURCE_ID_RADIO_ERROR_TITLE) : "Radio Error", RESOURCE_ID_RADIO_ERROR_MSG != 0 ? getString(RESOURCE_ID_RADIO_ERROR_MSG) : "An error has occurred attempting to play this stream.  Please try again later.");
                    DLog.v("Radio", "Updating radio state from error");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRadioButtonStates();
                        }
                    });

                    break;
                default:
                    break;
            }

            AnalyticsManager.endPageView(radioAnalyticsKey);
        }

        @Override
        public void onBufferingStarted() {

        }

        @Override
        public void onStarted() {
            String groupId = (BaseConfig.MULTIPLE_URLS ? BaseConfig.CURRENT_URL_ID : null);
            String radioStreamId = currentRadioStream != null? currentRadioStream.id : "";
            radioAnalyticsKey = AnalyticsManager.startPageView(getRadioStreamAnalyticsMajorString(), radioStreamId, getAnalyticsGanString(), groupId);
        }
    };

    /**
     * Registers every button listener not yet known to the service, so none is added twice.
     */
    private void setRadioListeners() {
        for (RadioButtonListener listener : this.radioButtonListeners) {
            if (listener != null && !RadioService.isRegisteredListener(listener))
                RadioService.addRadioListener(listener);
        }
    }

    /**
     * Rejects a null stream or empty URL with a popup. Otherwise it registers the button listeners
     * before starting the service, sets RadioService.url, starts the service and the animations,
     * and finally calls the onRadioStarted hook.
     */
    protected void startRadioService(Intent intent, Stream stream) {
        if (stream == null) {
            Popup.popup(this, "Radio Load Error", "There's a problem loading the radio stream.  Try refreshing or restarting the app.  If the problem persists, please report this error to support@app.example.");
            return;
        }
        if (stream.url == null || stream.url.length() == 0) {
            Popup.popup(this, "Radio Stream Error", "There's a problem retrieving the radio stream data from the server.  Try refreshing or restarting the app.  If the problem persists, please report this error to support@app.example.");
            return;
        }
        this.setRadioListeners();

        RadioService.url = stream.url;
        if (stream != null) DLog.v("START!!! Attempting to START radio service: is_fenced: " + stream.is_fenced + " url: " + stream.url);
        this.startService(intent);
        this.startRadioAnimations();
        if (stream.is_fenced) {
            this.registerGeoFenceMonitor();
        }
        onRadioStarted(stream);
    }


    private void registerGeoFenceMonitor() {
    }

    private void cancelGeoFenceMonitor() {
    }

    /**
     * Hook that posts the listen-started event; subclasses can override it.
     */
    protected void onRadioStarted(Stream stream) {
        RxBus.getInstance().post(new RadioListenStartedEvent(stream));
    }

    /**
     * Listeners are registered before stopping so buttons see the stop.
     */
    protected void stopRadioService(Intent intent, Stream stream) {
        this.setRadioListeners();
        if (stream != null) {
            RadioService.url = stream.url;
            DLog.v("STOP!!! STOPPING radio service: is_fenced: " + stream.is_fenced + " url: " + stream.url);
        }

        this.stopService(intent);
        if (stream != null && stream.is_fenced) {
            DLog.v("Made it to cancelGeoFenceMonitor");
            this.cancelGeoFenceMonitor();
        }
    }

    private void startRadioAnimations() {
        for (RadioButtonListener listener : this.radioButtonListeners) {
            if (listener != null)
                listener.startRadioAnimation();
        }
    }

    /**
     * After a resume while buffering, listeners are re-registered and animations restarted.
     */
    private void resumeRadioAnimationIfBuffering() {
        if (RadioService.BUFFERING) {
            this.setRadioListeners();
            this.startRadioAnimations();
        }
    }

    /**
     * Recomputes RADIO_MARKET from the static radio data's code, with the same mapping as
     * setCurrentRadioStream, and returns it. radioData must be set before this is called.
     */
    public static BaseConfig.MarketMode radioMarketStatus() {
        if (radioData.getInHomeMarket() != null) {
            if (radioData.getInHomeMarket().equals("I")) {
                RADIO_MARKET = BaseConfig.MarketMode.IN_MARKET;
            } else if (radioData.getInHomeMarket().equals("U")) {
                RADIO_MARKET = BaseConfig.MarketMode.UNKNOWN;
            } else if (radioData.getInHomeMarket().equals("O")) {
                RADIO_MARKET = BaseConfig.MarketMode.OUT_OF_MARKET;
            } else if (radioData.getInHomeMarket().equals("")) {
                RADIO_MARKET = BaseConfig.MarketMode.UNKNOWN;
            }
        }
        return RADIO_MARKET;
    }

    public static boolean inRadioMarket() {
        return RADIO_MARKET == BaseConfig.MarketMode.IN_MARKET;
    }

    public static boolean radioMarketStatusKnown() {
        return RADIO_MARKET != BaseConfig.MarketMode.UNKNOWN;
    }

    public static void setRadioMarket(String radioMarketValue) {
        // Maps through MarketMode.fromString, unlike the letter-code mapping used for the radio
        // data.
        RADIO_MARKET = BaseConfig.MarketMode.fromString(radioMarketValue);
    }

    /**
     * The server's YinzNode carries the status in its InHomeMarket attribute.
     */
    public static void updateRadioMarketFromNode(Node node) {
        setRadioMarket(node.getAttributeWithName("InHomeMarket"));
    }

    /**
     * ALWAYS and GAME streams report under the radio stream name and EVENT under the live event
     * audio name; any other type gives an empty string, and no current stream gives the radio
     * stream name.
     */
    private String getRadioStreamAnalyticsMajorString() {
        if (currentRadioStream == null) {
            return getResources().getString(YinzMenuActivity.RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM);
        }

        switch (currentRadioStream.type) {
            case ALWAYS:
            case GAME:
                return getResources().getString(YinzMenuActivity.RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM);
            case EVENT:
                return getResources().getString(YinzMenuActivity.RESOURCE_STRING_RESOURCE_MAJOR_LIVE_EVENT_AUDIO);
            default:
                return "";
        }
    }

    public static BaseConfig.MarketMode marketStatus() {
        return MARKET;
    }

    public static boolean inMarket() {
        return MARKET == BaseConfig.MarketMode.IN_MARKET;
    }

    public static boolean marketStatusKnown() {
        return MARKET != BaseConfig.MarketMode.UNKNOWN;
    }

    /**
     * Every update, even to an unchanged value, posts an in-market status analytics event.
     */
    public static void setMarket(String marketValue) {
        MARKET = BaseConfig.MarketMode.fromString(marketValue);
        RxBus.getInstance().post(new AnalyticsInMarketStatus(MARKET));
    }

    public static void updateMarketFromNode(Node node) {
        setMarket(node.getAttributeWithName("InHomeMarket"));

    }

    /**
     * Starts a market check with the same limits as radio, without forcing a fresh fix.
     */
    protected void initiateMarketCheck(Context context, boolean withSpinner, int i) {
        DLog.v("MarketCheck", "Intiating market check");
        if (withSpinner) {
            this.postShowGeoFixingSpinner();
        }
        this.requestSingleMarketFix(new YinzLocationManager.Params(MARKET_MAX_AGE_OF_FIX_MILLIS, MARKET_MIN_ACCURACY), false);
    }

    /**
     * Network-provider market fix; the fail-safe reports failure with no request when the request
     * is still pending after RADIO_FIX_TIMEOUT.
     */
    private void requestSingleMarketFix(YinzLocationManager.Params params, final boolean force) {
        DLog.v("MarketCheck", "requesting market fix: force:" + force);
        final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.MARKET_CHECK, params, marketCheckCallback, YinzLocationManager.Provider.NETWORK, force);
        mainHandler.postDelayed(marketFixTimeout = new Runnable() {
            @Override
            public void run() {
                if (YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
                    onMarketUpdateFailure(null, true);
                }
            }
        }, RADIO_FIX_TIMEOUT); // fail safe in case no location callback arrives
    }

    /**
     * Retry overload used by the market retry ladder.
     */
    private void requestSingleMarketFix(YinzLocationManager.GeoFixRequest request, final boolean force) {
        DLog.v("MarketCheck", "requesting market fix (2): force:" + force);
        final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(request, force);
        // A retry keeps the request and its id, so the earlier attempt's timer is removed first.
        mainHandler.removeCallbacks(marketFixTimeout);
        mainHandler.postDelayed(marketFixTimeout = new Runnable() {
            @Override
            public void run() {
                if (YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
                    onMarketUpdateFailure(null, true);
                }
            }
        }, RADIO_FIX_TIMEOUT); // fail safe in case no location callback arrives
    }

    /**
     * Same server check and retry ladder as the radio version, but it updates MARKET, keeps the
     * thread so onDestroy can close it, and passes the request to the success and failure
     * handlers.
     */
    private void checkExistingLocationForMarket(final YinzLocationManager.GeoFixRequest original_request, Location location) {
        DLog.v("MarketCheck", "GEOFENCED: Checking existing location for Market in YinzMenuActivity at url: ");
        String https_URL = ConnectionFactory.urlToHttps(LOC_CHECK_URL);
        DLog.v("MarketCheck", https_URL);
        mCheckLocationThread = new CheckLocationThread(https_URL, location, new GeoFencedVenueActivity.CheckLocationCallback() {
            @Override
            public void onCheckLocationComplete(int resp_code, Node node, double latitude, double longitude, double accuracy, Calendar timestamp) {
                if (node == null) {
                    DLog.v("MarketCheck", "RESPONSE FROM RADIO LOC CHECK WAS NULL");
                    return;
                }
                if (resp_code == 200 && node.hasChildWithName("YinzNode")) {
                    updateMarketFromNode(node.getChildWithName("YinzNode"));
                } else if (resp_code == CheckLocationThread.RESPONSE_CODE_NULL_LOCATION) {
                    DLog.v("MarketCheck", "RADIO LOCATION WAS NULL");
                }
                DLog.v("MarketCheck", "GEOFENCED: Examplecorp server returned code " + resp_code + " status = " + marketStatus().name());
                if (marketStatusKnown()) {
                    BaseConfig.updateBestLocation(latitude, longitude, (float) accuracy, timestamp);
                    DLog.v("MarketCheck", "Received known market status: " + YinzMenuActivity.MARKET.name());
                    onMarketUpdateSuccess(original_request);
                }
                //if we can't get a location fix from a server with a fast fix cache, we should keep trying..
                else {
                    DLog.v("MarketCheck", "GEOFENCED: Examplecorp server says location accuracy insufficient");
                    if (original_request != null) {
                        if (original_request.provider == YinzLocationManager.Provider.NETWORK && !original_request.force_update) {
                            DLog.v("MarketCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
                            if (hasFineLocationPermission()) {
                                original_request.provider = YinzLocationManager.Provider.GPS;
                                requestSingleMarketFix(original_request, false);
                            } else {
                                requestSingleMarketFix(original_request, true);
                            }
                        } else if (original_request.provider == YinzLocationManager.Provider.GPS && !original_request.force_update) {
                            DLog.v("MarketCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
                            original_request.provider = YinzLocationManager.Provider.NETWORK;
                            requestSingleMarketFix(original_request, true);
                        } else {
                            if (original_request.provider == YinzLocationManager.Provider.NETWORK) {
                                DLog.v("MarketCheck", "GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
                                if (hasFineLocationPermission()) {
                                    original_request.provider = YinzLocationManager.Provider.GPS;
                                    requestSingleMarketFix(original_request, true);
                                } else {
                                    onMarketUpdateFailure(original_request, true);
                                }
                            } else {
                                onMarketUpdateFailure(original_request, true);
                            }
                        }
                    }
                }
            }
        });
        mCheckLocationThread.start();
    }

    /**
     * Both outcomes hide the dialog, cancel the request and call onMarketStatusUpdate; after a
     * failure MARKET still holds its previous value.
     */
    protected void onMarketUpdateSuccess(YinzLocationManager.GeoFixRequest request) {
        DLog.v("MarketCheck", "onMarketUpdateSuccess()");
        this.postHideGeoFixingSpinner();
        this.geoDialogShowing = false;
        if (request != null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(request.id);
        }
        this.onMarketStatusUpdate();
    }

    protected void onMarketUpdateFailure(YinzLocationManager.GeoFixRequest request, boolean omg_you_cancelled_the_geo_check) {
        DLog.v("MarketCheck", "Market update failed");
        this.postHideGeoFixingSpinner();
        this.geoDialogShowing = false;
        if (request != null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(request.id);
        }
        this.onMarketStatusUpdate();
    }

    private YinzGeoFenceListener marketCheckCallback = new YinzGeoFenceListener() {

        @Override
        public void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest request) {
            if (request != null) {
                if (request.reason == YinzLocationManager.GeoFixRequest.AcceptanceReason.TIMEOUT) {
                }
            }
        }

        @Override
        public void onEnteringRadius() {

        }

        @Override
        public void onLeavingRadius() {

        }

        // Every acceptable fix goes to the server check; the other callbacks take no action.
        @Override
        public void onAcceptiblePositionFix(final Location location, final YinzLocationManager.GeoFixRequest request) {
            DLog.v("MarketCheck", "onAcceptiblePositionFix for Market Check");
            checkExistingLocationForMarket(request, location);
        }
    };

    /**
     * Converts meters to whole miles at 1609.344 meters per mile: 5000 gives 3.107, rounded to 3.
     */
    private String getMiles(int meters) {
        return String.valueOf(Math.round(meters / 1609.344F));
    }

    /**
     * Shows the first splash, then waits SPLASH_DURATION on a background thread and, back on the
     * UI thread, either ends the splash or moves to the second splash. The second-splash download
     * starts right away, in parallel with the wait.
     */
    protected void showSplash() {

		/* show the splash if splashView exists */
        if (this.splashView == null) {
            return;
        }
        this.splashView.setVisibility(View.VISIBLE);


        this.isShowingSplash = true;
		/* kill the splash */
        new Thread() {
            @Override
            public void run() {

                try {
                    sleep(SPLASH_DURATION); // show splash for long enough for the animation
                } catch (InterruptedException e) {}

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!SECONDSPLASH_ENABLED) {
                            // When onboarding has pages, the splash is not hidden here;
                            // onSplashGone still runs next and fades any splash still visible.
                            if (!ONBOARDING_ENABLED || !OnboardingConfig.getInstance().hasOnBoardingPagesToShow()) {
                                if (FADE_SPLASH) {
                                    fadeOutSplash();
                                } else {
                                    splashView.setVisibility(View.GONE);
                                }
                            }
                            onSplashGone();

                        } else {
                            // showSecondSplash uses whatever file is on disk when the wait ends,
                            // which may come from an earlier launch.
                            showSecondSplash();

                        }

                    }
                });
            }
        }.start();

        if (SECONDSPLASH_ENABLED) {
            this.downloadSecondSplash();
        }
    }

    /**
     * Fill-after keeps the splash faded until the end listener sets it GONE.
     */
    protected void fadeOutSplash() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, RESOURCE_ID_ANIMATION_FADE_OUT);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashView.setVisibility(View.GONE);
            }
        });

        if (splashView != null) {
            splashView.startAnimation(fadeOut);
        }
    }

    /**
     * Picks the cached file: the market one only when in market and the market splash was chosen.
     * A missing view, missing file or zero duration ends the splash at once. Otherwise it shows
     * the image, waits SECONDSPLASH_DURATION and hides both splashes unless onboarding is enabled.
     */
    protected void showSecondSplash() {
        if (secondsplashFile != null) {
            DLog.v("SECOND", "value of secondSplashFile.exists() in showSecondSplash: " + secondsplashFile.exists() + " for path " + secondsplashFile.getPath());
        }
        DLog.v("SECOND", "Market Mode at time of ready to show in showSecondSplash: " + MARKET.name());

        if (secondsplashFile == null) {
            DLog.v("SECOND", "Determining file path in showSecondSplash()");
            File file = FileSystemUtils.getApplicationFileDirectory(this, APP_IMAGES_DIRECTORY);
            String path = file.getPath();
            if (inMarket() && usingMarketSplash) {
                secondsplashFile = new File(path, market_splash_name);
            } else {
                secondsplashFile = new File(path, splash_name);
            }
            DLog.v("SECOND", "Set splash file path (in show method) to: " + secondsplashFile.getPath());

        } else {
            DLog.v("SECOND", "Spalsh file path already set (in show method) to: " + secondsplashFile.getPath());
        }

        if ((secondsplashView == null) || !secondsplashFile.exists() || SECONDSPLASH_DURATION == 0) {
            DLog.v("SECOND", "null view or secondsplashFile does not exist returning");
            splashView.setVisibility(View.GONE);
            onSplashGone();

            return;
        }

        this.loadSplashFromFile(secondsplashFile);
        this.animateSecondSplash();
		
		/* kill the splash */
        new Thread() {
            @Override
            public void run() {

                try {
                    DLog.v("SECOND", "Second splash showing");
                    sleep(SECONDSPLASH_DURATION);
                } catch (InterruptedException e) {}

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        DLog.v("SECOND", "setting second visibility to gone after showing second");

                        if (!ONBOARDING_ENABLED) {
                            splashView.setVisibility(View.GONE);
                            secondsplashView.setVisibility(View.GONE);
                        }

                        onSplashGone();

                    }
                });
            }
        }.start();
    }

    /**
     * True when either cached splash file exists in the Images directory.
     */
    public static boolean hasAnySecondSplashReady(Context context) {
        File file = FileSystemUtils.getApplicationFileDirectory(context, APP_IMAGES_DIRECTORY);
        String path = file.getPath();
        File marketSplashFile = new File(path, market_splash_name);
        File regularSplashFile = new File(path, splash_name);
        if (marketSplashFile != null && regularSplashFile != null)
            DLog.v("SECOND", "Checking if any file exists: market: " + marketSplashFile.exists() + " regular: " + regularSplashFile.exists());
        return marketSplashFile.exists() || regularSplashFile.exists();
    }

    /**
     * Fetches the splash config XML on a background thread. For each Item, the last Android item
     * on phones, or last AndroidTablet item matching orientation on tablets, wins per MarketOnly
     * value. The market splash is used when in market and its URL is nonempty. Duration is seconds
     * times 1000 with 4 as default, so 4000 ms.
     */
    protected void downloadSecondSplash() {
        //THIS FUNCTION MUST ONLY GET CALLED IN SECOND SPLASH MODE

        new Thread() {
            @Override
            public void run() {
                DLog.v("SECOND", "Network Requesting file...");

                Connection conn = ConnectionFactory.getConnection(SECONDSPLASH_CONFIGSERVER_URL, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, true);

                if (conn.successfulResponse()) {

                    DLog.v("SECOND", "Network Response received");
                    Node node = NodeFactory.nodeFromBytes(conn.data);
                    ArrayList<Node> splashList = node.getChildrenWithName("Item");

                    Node selectedSplashMarketNode = new Node();
                    Node selectedSplashNormalNode = new Node();
                    String orientation = YinzMenuActivity.this.isLandscapeOrientation() ? "Landscape" : "Portrait";
                    for (Node cn : splashList) {
                        if (!BaseConfig.isTABLET) {
                            if (cn.getAttributeWithName("Platform").equals("Android")) {
                                if (cn.getBooleanAttributeWithName("MarketOnly")) {
                                    selectedSplashMarketNode = cn;
                                } else {
                                    selectedSplashNormalNode = cn;
                                }
                            } else {
                                continue;
                            }
                        } else {
                            if (cn.getAttributeWithName("Platform").equals("AndroidTablet")) {
                                if (cn.getAttributeWithName("Orientation").equals(orientation)) {
                                    if (cn.getBooleanAttributeWithName("MarketOnly")) {
                                        selectedSplashMarketNode = cn;
                                    } else {
                                        selectedSplashNormalNode = cn;
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        }
                    }

                    String localSplashUrl = selectedSplashMarketNode.getTextForChild("Url");
                    String nationalSplashUrl = selectedSplashNormalNode.getTextForChild("Url");

                    boolean marketStatus = inMarket();
                    DLog.v("SECOND", "Deciding on Splash now. In Market as of right now: " + marketStatus);

                    String version;
                    if (marketStatus && localSplashUrl.length() > 0) {
                        SECONDSPLASH_URL = localSplashUrl;
                        SECONDSPLASH_DURATION = (selectedSplashMarketNode.getIntAttributeWithName("Duration", 4)) * 1000;
                        version = selectedSplashMarketNode.getAttributeWithName("Version");
                        usingMarketSplash = true;
                    } else {
                        DLog.v("SECOND", "Didnt find sponsor url : " + localSplashUrl);
                        SECONDSPLASH_URL = nationalSplashUrl;
                        SECONDSPLASH_DURATION = (selectedSplashNormalNode.getIntAttributeWithName("Duration", 4)) * 1000;
                        version = selectedSplashNormalNode.getAttributeWithName("Version");
                        usingMarketSplash = false;

                    }

                    // The path is fixed only when not already set, so a path chosen earlier in the
                    // process is kept.
                    if (secondsplashFile == null) {
                        DLog.v("SECOND", "Determining file path in downloadSecondSplash()");
                        File file = FileSystemUtils.getApplicationFileDirectory(YinzMenuActivity.this, APP_IMAGES_DIRECTORY);
                        String path = file.getPath();
                        if (usingMarketSplash) {
                            secondsplashFile = new File(path, market_splash_name);
                        } else {
                            secondsplashFile = new File(path, splash_name);
                        }
                        DLog.v("SECOND", "Set splash file path (in downlaod method) to: " + secondsplashFile.getPath());
                    }
                    // A new image is fetched when the file is missing or its saved version differs
                    // from the config's version.
                    if (!secondsplashFile.exists() || !version.equals(getCurrentSplashVersion())) {
                        if (SECONDSPLASH_URL != null) {
                            final String final_version = version;
                            ImageCache.retreiveImage(mainHandler, SECONDSPLASH_URL, new ImageCache.ImageCacheListener() {
                                @Override
                                public void onImageRetreived(String url, Bitmap bitmap, Object info) {
                                    secondsplashImage = bitmap;
                                    writeSecondSplash(secondsplashImage, final_version);

                                }
                            }, null);
                        } else if (!version.equals(getCurrentSplashVersion()) && secondsplashFile.exists()) {
                            File file = FileSystemUtils.getApplicationFileDirectory(YinzMenuActivity.this, APP_IMAGES_DIRECTORY);
                            String path = file.getPath();

                            File marketSplashFile = new File(path, market_splash_name);
                            if (marketSplashFile.exists()) {
                                marketSplashFile.delete();
                            }
                            File regularSplashFile = new File(path, splash_name);
                            if (regularSplashFile.exists()) {
                                regularSplashFile.delete();
                            }
                        }

                    }

                } else {
                    Log.d("SECOND", "Data from config url was not valid");
                }


            }
        }.start();
    }

    /**
     * Compresses to JPEG at quality 100 and records the version only after the write, so a failed
     * write is retried on a later launch. A null bitmap deletes the file.
     */
    protected void writeSecondSplash(Bitmap secondSplash, String version) {
        try {
            FileOutputStream os = null;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (secondSplash != null) {
                boolean compressionSucceeded = secondSplash.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                if (compressionSucceeded) {
                    os = new FileOutputStream(secondsplashFile);
                    os.write(stream.toByteArray());
                    os.close();
                    this.setCurrentSplashVersion(version);
                }
            } else {
                secondsplashFile.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("SECOND", "FILE NOT FOUND");
        }

    }

    /**
     * A missing file hides the first splash and leaves the second empty.
     */
    protected void loadSplashFromFile(File secondsplashFile) {

        try {
            FileInputStream streams = new FileInputStream(secondsplashFile);
            if (secondsplashFile != null) {
                DLog.v("SECOND", "Retriveing splash from local file path: " + secondsplashFile.getPath());
            }
            secondsplashView.setImageBitmap(BitmapFactory.decodeStream(streams));
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Log.d("SECOND", "Couldn't decode the bitmap");
            splashView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades out the first splash and shows the second in its place.
     */
    protected void animateSecondSplash() {
        this.hideSplash(splashView, true);

        Log.d("SECOND", "Set secondsplashView to visible");
        secondsplashView.setVisibility(View.VISIBLE);
    }

    protected void onSplashGone() {
        this.hideSplashScreens(true);
        this.isShowingSplash = false;
    }

    /**
     * Fades each splash that is still visible.
     */
    protected void hideSplashScreens(boolean animated) {
        if (splashView.getVisibility() == View.VISIBLE) {
            hideSplash(splashView, animated);
        }
        if (secondsplashView != null && secondsplashView.getVisibility() == View.VISIBLE) {
            this.hideSplash(secondsplashView, animated);
        }
    }

    /**
     * After hiding, the bitmap is released and a garbage collection requested; the animated path
     * does this in the fade's end listener.
     */
    private void hideSplash(final ImageView splash, boolean animated) {
        if (animated) {
            Animation fadeOut = AnimationUtils.loadAnimation(this, RESOURCE_ID_ANIMATION_FADE_OUT);
            fadeOut.setFillAfter(true);
            splash.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    splash.setVisibility(View.GONE);
                    splash.setImageBitmap(null);
                    splash.clearAnimation();
                    System.gc();
                }
            });
        } else {
            splash.setVisibility(View.GONE);
            splash.setImageBitmap(null);
            System.gc();
        }

    }

    /**
     * Version of the cached splash stored in shared preferences; an empty string when none was
     * saved.
     */
    protected String getCurrentSplashVersion() {
        SharedPreferences prefs = super.getSharedPreferences("SplashPrefs", 0);
        return prefs.getString("SplashVersion", "");
    }

    protected void setCurrentSplashVersion(String version) {
        SharedPreferences.Editor prefs = super.getSharedPreferences("SplashPrefs", 0).edit();
        prefs.putString("SplashVersion", version);
        prefs.commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // In framed mode showLoadingSpinner only marks the spinner ready; its animation begins
        // here, on a focus change.
        if (USE_FRAME_ANIMATION_SPINNER) {
            if (frame_spinnerFrame == null) return;
            if (frame_spinner == null) return;
            if (frame_spinner.shouldBeAnimating()) {
                frame_spinnerFrame.setVisibility(View.VISIBLE);
                frame_spinner.startFrameAnimation();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Framed mode only flags readiness; the plain spinner is shown and animated at once.
     */
    protected void showLoadingSpinner() {
        if (USE_FRAME_ANIMATION_SPINNER) {
            if (frame_spinnerFrame == null) return;
            if (frame_spinner == null) return;
            frame_spinner.setReadyForAnimation(true);
        } else {
            if (spinnerFrame == null) return;
            if (spinner == null) return;
            spinnerFrame.setVisibility(View.VISIBLE);
            spinner.startAnimation();
        }
    }

    /**
     * Unlike showLoadingSpinner, framed mode starts the animation immediately here.
     */
    public void showSpinner() {
        if (USE_FRAME_ANIMATION_SPINNER) {
            if (frame_spinnerFrame == null) return;
            if (frame_spinner == null) return;
            frame_spinnerFrame.setVisibility(View.VISIBLE);
            frame_spinner.startFrameAnimation();
        } else {
            showLoadingSpinner();
        }
    }

    public void hideSpinner() {
        if (USE_FRAME_ANIMATION_SPINNER) {
            if (frame_spinnerFrame == null) return;
            if (frame_spinner == null) return;
            frame_spinnerFrame.setVisibility(View.GONE);
            frame_spinner.stopFrameAnimation();
        } else {
            if (spinnerFrame == null) return;
            if (spinner == null) return;
            spinnerFrame.setVisibility(View.GONE);
            spinner.stopAnimation();
        }

    }

    /**
     * The post variants can be called from any thread and run the work on the UI thread.
     */
    public void postShowSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSpinner();
            }
        });

    }

    public void postHideSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSpinner();
            }
        });

    }

    /**
     * Creates the dialog once and reuses it. Backing out while it shows sets
     * userDismissedGeoCheck, which stops the next radio start; a BadTokenException from a window
     * that is gone is caught.
     */
    protected void showGeoFixingSpinner() {
        try {
            if (this.geoDialog == null) {
                this.geoDialog = new ProgressDialog(this) {
                    @Override
                    public void onBackPressed() {
                        DLog.v("Calling on back pressed in geo dialog");
                        if (YinzMenuActivity.this.geoDialogShowing) {
                            DLog.v("Found dialog showing and setting bools");
                            YinzMenuActivity.this.geoDialogShowing = false;
                            YinzMenuActivity.this.userDismissedGeoCheck = true;
                        }
                        super.onBackPressed();
                    }
                };
                this.geoDialog.setIndeterminate(true);
                this.geoDialog.setMessage("Checking Location...");
                this.geoDialog.setCancelable(true);

            }

            if (this.geoDialogShowing) {
                this.geoDialog.dismiss();
            }

            this.geoDialog.show();
            this.geoDialogShowing = true;
        } catch (WindowManager.BadTokenException t) {
            t.printStackTrace();
        }

    }

    /**
     * Drops the dialog after dismissing so the next show builds a new one.
     */
    protected void hideGeoFixingSpinner() {

        if (this.geoDialog != null) {
            try {
                this.geoDialog.dismiss();
                this.geoDialog = null;
                this.geoDialogShowing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void postShowGeoFixingSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public void postHideGeoFixingSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideGeoFixingSpinner();
            }
        });

    }

    /**
     * The first show builds a non-cancelable dialog, and it is then made cancelable; a
     * BadTokenException is logged.
     */
    protected void showSubscriptionSpinner() {
        try {
            if (this.subscriptionDialog == null) {
                this.subscriptionDialog = ProgressDialog.show(this, "", "Checking Subscription...", true, false);
            } else {
                this.subscriptionDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            DLog.e("Token exception trying to show SubscriptionDialog", e);

        }
        if (this.subscriptionDialog != null) {
            this.subscriptionDialog.setCancelable(true);
        }
    }

    protected void hideSubscriptionSpinner() {
        if (this.subscriptionDialog != null) {
            try {
                this.subscriptionDialog.dismiss();
                this.subscriptionDialog = null;
            } catch (Exception e) {
                DLog.e("Token exception trying to hide SubscriptionDialog", e);
            }
        }
    }

    public void postShowSubscriptionSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSubscriptionSpinner();
            }
        });

    }

    public void postHideSubscriptionSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSubscriptionSpinner();
            }
        });

    }

    /**
     * Frees cached images when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        ImageCache.clearCache();
    }

    /**
     * Dispatches by view identity: close buttons hide their frame, ad views handle the click, the
     * radio button toggles playback once a stream exists, and the title, logo or arrow toggle the
     * mode switcher.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(adButton)) {
            adFrame.setVisibility(View.GONE);
            return;
        }
        if (v.equals(fullPageAdButton)) {
            fullPageAdFrame.setVisibility(View.GONE);
            AnalyticsManager.endFullPageAdView(fullPageAdKey);
            return;
        }
        if (v.equals(fullScreenAdButton)) {
            fullScreenAdFrame.setVisibility(View.GONE);
            AnalyticsManager.endFullPageAdView(fullPageAdKey);
            return;
        }
        if (v.equals(adView)) {
            handleAdClick(dynamic_ad);
            return;
        }
        if (v.equals(fullPageAdView)) {
            handleAdClick(fullPageAd);
            AnalyticsManager.endFullPageAdView(fullPageAdKey);
            return;
        }
        if (v.equals(radioTitlebarButton)) {

            if (currentRadioStream == null) {
                return;
            }
            toggleRadio();
            return;
        }
        if (v.equals(this.titlebar) || v.equals(this.titlebarImageView) || (v.equals(this.arrow) && hasModeSwitcher())) {
            toggleModeSwitcherView();
        }
    }

    /**
     * Subclasses override this to pick another ad source; NONE or null turns ads off through
     * adsEnabled.
     */
    protected AdSource defaultAdSource() {
        return AdSource.BELRAVEL;
    }

    protected void handleAdClick(final AdsData.Ad ad) {
        DLog.v("Handling Ad Click: " + "\nad type: " + ad.type);
        switch (AdData.Type.fromString(ad.type)) {
            case WEBPAGE:
                if (ad.clickthrough_url.length() > 0) {

                    Intent intent;
                    if (ad.clickthrough_url.startsWith("http")) {
                        Uri data = Uri.parse("yc://feature/WEB");

                        Uri.Builder builder = data.buildUpon().appendQueryParameter("url", ad.clickthrough_url);
                        intent = BaseApplication.urlResolver.intentForUrl(builder.toString(), this, URLResolver.LaunchType.DO_NOT_LAUNCH);
                        if (intent != null) {
                            intent.putExtra(WEB_ACTIVITY_EXTRA_TITLE, ad.title);
                            intent.putExtra(WEB_ACTIVITY_EXTRA_URL, ad.clickthrough_url);
                            intent.putExtra(WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MAJOR, AD_WEB_ANALYTICS_RES_MAJOR_STRING);
                            intent.putExtra(WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MINOR, ad.id);
                        }
                    } else {
                        intent = BaseApplication.urlResolver.intentForUrl(ad.clickthrough_url, this, URLResolver.LaunchType.DO_NOT_LAUNCH);
                    }

                    if (intent != null) {
                        super.startActivity(intent);
                    }
                }
                break;
            case VIDEO:
            case AUDIO:
            case YOUTUBE:
                if (YinzMenuActivity.adMediaListener != null) {
                    YinzMenuActivity.adMediaListener.onMediaAdClicked(ad);
                }
                break;
            default:
                return;
        }

        // Ads with a full_page_type are counted as full-page clicks, all others as banner clicks.
        if (!TextUtils.isEmpty(ad.full_page_type)) {
            AnalyticsManager.registerFullPageAdClickEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ad.id, getAnalyticsTeamId());
        } else {
            AnalyticsManager.registerBannerClickEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ad.id, getAnalyticsTeamId());
        }
    }

    @Override
    public void setAdSource(AdSource _ad_source) {
    }

    protected boolean adsEnabled() {
        return this.adSource != null && this.adSource != AdSource.NONE;
    }

    /**
     * Ad source parsed from a config value; NONE disables ads for the screen.
     */
    public enum AdSource {

        DOUBLECLICK,
        BELRAVEL,
        NONE;

        public static AdSource fromString(String source) {
            // Maps "DC" to DOUBLECLICK and "YC" or an empty string to BELRAVEL. Any other value
            // turns ads off, and the source must not be null.
            if (source.equals("DC")) {
                return DOUBLECLICK;
            } else if (source.equals("YC") || source.equals("")) {
                return BELRAVEL;
            }

            return NONE;
        }
    }

    /**
     * True when this screen's analytics major string is listed in radioScreens.
     */
    protected boolean childScreenTitlebarRadioEnabled() {
        return radioScreens.contains(getAnalyticsMajorString());
    }

    /**
     * Empty data hides and removes the titlebar button and drops all button listeners, including
     * the menu's. Otherwise the data becomes shared, the first stream becomes current, and the
     * button shows when a stream is marked for home or always_show_radio is set. A pending
     * in-market result starts the radio now.
     */
    protected void setRadioStream(RadioData _radioData) {
        if (_radioData.size() <= 0) {
            if (this.radioTitlebarButton != null) this.radioTitlebarButton.setVisibility(View.GONE);
            this.titlebar.removeView(radioTitlebarButton);
            this.radioButtonListeners = new ArrayList<RadioButtonListener>();
        } else {
            radioData = _radioData;
            currentRadioStream = radioData.get(0);
            if (has_titlebar_radio) {
                if (radioTitlebarLabel != null) {
                    radioTitlebarLabel.setText(currentRadioStream.label);
                }
                if (radioTitlebarButton != null) {
                    DLog.v("RADIO", "Setting radioTitlebarButton to " + (radioData.hasStreamShowOnHome() || always_show_radio));

                    if (radioData.hasStreamShowOnHome() || always_show_radio) {
                        if (radioTitlebarButton.getParent() == null) titlebar.addView(radioTitlebarButton);
                        radioTitlebarButton.setVisibility(View.VISIBLE);
                    } else {
                        titlebar.removeView(radioTitlebarButton);
                    }
                }

            }
            DLog.v("setRadioStream(): radio pending refresh: " + radio_launch_pending_refresh);
            if (radio_launch_pending_refresh) {

                // the device was located in market, so the radio may be launched now
                radio_launch_pending_refresh = false;
                DLog.v("Just set stream and re-initiatingRadioService()");
                initiateRadioService(radio_intent, currentRadioStream);
            }
        }
    }

    /**
     * Same as setRadioStream, except that an out-of-market code removes the titlebar button.
     */
    protected void setRadioStreamCustom(RadioData radioData) {
        setRadioStream(radioData);
        if ("O".equals(radioData.getInHomeMarket())) {
            this.titlebar.removeView(radioTitlebarButton);
        }
    }

    // prompts the user to enable Wi-Fi for better location accuracy
    public void checkWifiSettings() {
        // A missing WifiManager is treated as Wi-Fi off, which leads to the prompt.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        boolean wifi_enabled = false;
        if (wifiManager == null) {
            wifi_enabled = false;
        } else {
            wifi_enabled = wifiManager.isWifiEnabled();
        }
        DLog.v("Wifi enabled? " + wifi_enabled);

        // if Wifi not enabled
        if (!wifi_enabled) {

            // The prompt opens Wi-Fi settings for a result; cancelling records that the user
            // dismissed the location prompt.
            lbs_prompt_showing = true;
            Popup.actionPopup(this, "Enable Wi-Fi for Location Services", "Your location is required for this feature due to rights restrictions.  For best results, enable Wi-Fi on your device in addition to location services to obtain sufficient accuracy.  Would you like to enable Wi-Fi in your device Settings?", new Runnable() {
                @Override
                public void run() {
                    lbs_prompt_showing = false;
                    Intent launchIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    try {
                        DLog.v("request code is: " + REQUEST_CODE_SETTINGS_WIFI);
                        startActivityForResult(launchIntent, REQUEST_CODE_SETTINGS_WIFI);
                    } catch (ActivityNotFoundException e) {
                        DLog.e("Error trying to show settings", e);
                    }
                }
            }, "Settings", new Runnable() {
                @Override
                public void run() {

                    lbs_prompt_showing = false;
                    userCancelledLBSWindow = true;
                }
            }, "Cancel");
        }
    }

    // launches the location settings if the requested provider is disabled

    public boolean checkLbsSettings(final YinzLocationManager.Provider provider, boolean launch_if_disabled) {

        // Returns true when the requested provider is on. Otherwise, if asked and no prompt is
        // showing, it offers the location settings with a request code for that provider, and
        // returns false.
        boolean network_enabled = YinzLocationManager.networkEnabled();
        boolean gps_enabled = YinzLocationManager.gpsEnabled();

        DLog.v("Network enabled: " + network_enabled + ", gps? " + gps_enabled);

        if ((provider == YinzLocationManager.Provider.NETWORK && network_enabled) || (provider == YinzLocationManager.Provider.GPS && gps_enabled)) {
            return true;
        }

        if (launch_if_disabled && !lbs_prompt_showing) {
            lbs_prompt_showing = true;
            //Ask User to go to Settings
            Popup.actionPopup(this, "Enable Location Services", "Your location is required for this feature due to rights restrictions.  For best results, please enable Wi-Fi and GPS in addition to network-only location based services.  You may also need to toggle the location settings on and off.  Would you like to go to LBS Settings now?", new Runnable() {
                @Override
                public void run() {
                    lbs_prompt_showing = false;
                    Intent launchIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    try {
                        if (provider == YinzLocationManager.Provider.NETWORK) {
                            startActivityForResult(launchIntent, REQUEST_CODE_SETTINGS_NETWORK);
                        } else {
                            startActivityForResult(launchIntent, REQUEST_CODE_SETTINGS_GPS);
                        }
                    } catch (ActivityNotFoundException e) {
                        DLog.e("Error trying to show settings", e);
                    }
                }
            }, "Settings", new Runnable() {
                @Override
                public void run() {

                    lbs_prompt_showing = false;
                    userCancelledLBSWindow = true;
                }
            }, "Cancel");
        }

        return false;
    }

    /**
     * True after the user cancelled a location or Wi-Fi prompt; nothing in this class resets it.
     */
    public boolean userCanceledLbsDialog() {
        return userCancelledLBSWindow;
    }

    /**
     * Returning from location settings clears the prompt flag, returning from onboarding hides the
     * splashes at once, and other results go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.v("GeoCheck", "onActivityResult returned with code: " + requestCode);

        if (requestCode == REQUEST_CODE_SETTINGS_NETWORK || requestCode == REQUEST_CODE_SETTINGS_GPS) {
            //backing from LBS Settings
            DLog.v("GeoCheck|Keepsake", "onActivityResult returned blocked");
            lbs_prompt_showing = false;
        } else if (requestCode == REQUEST_CODE_ONBOARDING) {
            hideSplashScreens(false);
        } else {
            DLog.v("GeoCheck|Keepsake", "super onActivityResult called");
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Each options menu preparation toggles the navigation menu's visibility.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.menu != null) {
            this.menu.toggleShowing();
        }
        return true;
    }

    /**
     * Wraps the item's icon and applies the title bar tint color list.
     */
    public static void tintMenuIcon(Context context, MenuItem item) {
        ColorStateList color = ContextCompat.getColorStateList(context, R.color.titlebar_icon_tint);
        Drawable wrapped = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTintList(wrapped, color);
        item.setIcon(wrapped);
    }

    /**
     * Both overrides forward a nonzero title bar color to the started screen.
     */
    @Override
    public void startActivity(Intent intent) {
        if (this.titlebarColor != 0) {
            intent.putExtra(TITLEBAR_COLOR_PARAM, this.titlebarColor);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if (this.titlebarColor != 0) {
            intent.putExtra(TITLEBAR_COLOR_PARAM, this.titlebarColor);
        }
        super.startActivity(intent, options);
    }

    /**
     * Adds a Google full-page ad sized 540 x 720 dp on tablets or 320 x 480 dp on phones. After
     * layout, the ad is hidden only when the frame minus padding is smaller in both dimensions:
     * 960 x 1500 px at density 3 is 320 x 500 dp, which fits 320 x 480, so it stays.
     */
    private void showFullPageDFPAd() {
        PublisherAdView fullPageDfpView = new PublisherAdView(this);
        if (fullPageDfpView.getAdSize() == null) {
            if (BaseConfig.isTABLET) {
                fullPageDfpView.setAdSizes(new AdSize(540, 720));
            } else {
                fullPageDfpView.setAdSizes(new AdSize(320, 480));
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fullPageAdImageFrame.setLayoutParams(params);
        final int adSizeHeightindp = fullPageDfpView.getAdSize().getHeight();
        final int adSizeWidthindp = fullPageDfpView.getAdSize().getWidth();
        if (fullPageDfpView.getAdUnitId() == null) {
            fullPageDfpView.setAdUnitId(fullPageAd.doubleclick_id);
        }
        fullPageAdButton.setVisibility(View.VISIBLE);
        fullPageAdFrame.setVisibility(View.VISIBLE);
        fullPageAdImageFrame.setVisibility(View.VISIBLE);
        fullPageAdView.setVisibility(View.GONE);
        fullPageAdImageFrame.addView(fullPageDfpView);
        fullPageAdImageFrame.post(new Runnable() {
            @Override
            public void run() {
                // hide the ad if the frame, minus its padding, is smaller than the ad in both dimensions
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float density = metrics.density;
                DLog.v("ads", "logicalDensity : " + density);
                int frameHeightDp = (int) Math.floor(fullPageAdImageFrame.getHeight() / density);
                int frameWidthDp = (int) Math.floor(fullPageAdImageFrame.getWidth() / density);
                DLog.v("ads", "padding : " + fullPageAdImageFrame.getPaddingLeft() + ": " + fullPageAdImageFrame.getPaddingRight() + " : " + fullPageAdImageFrame.getPaddingTop() + " : " + fullPageAdImageFrame.getPaddingBottom());
                DLog.v("ads", "paddingdp : " + fullPageAdImageFrame.getPaddingLeft() / density + ": " + fullPageAdImageFrame.getPaddingRight() / density + " : " + fullPageAdImageFrame.getPaddingTop() / density + " : " + fullPageAdImageFrame.getPaddingBottom() / density);
                int availableWidthDp = (int) (frameWidthDp - (fullPageAdImageFrame.getPaddingLeft() / density + fullPageAdImageFrame.getPaddingRight() / density));
                int availableHeightDp = (int) (frameHeightDp - (fullPageAdImageFrame.getPaddingTop() / density + fullPageAdImageFrame.getPaddingBottom() / density));
                DLog.v("ads", "Layout:  : " + availableWidthDp + "X" + availableHeightDp);
                if (availableHeightDp < adSizeHeightindp && availableWidthDp < adSizeWidthindp) {
                    isEnoughSpaceAvailable = false;
                } else {
                    isEnoughSpaceAvailable = true;
                }
                DLog.v("ads", "isEnoughSpaceAvailable " + isEnoughSpaceAvailable);
                if (!isEnoughSpaceAvailable) {
                    fullPageAdButton.setVisibility(View.GONE);
                    fullPageAdImageFrame.setVisibility(View.GONE);
                }
            }
        });
        fullPageDfpView.loadAd(new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
        fullPageDfpView.setAdListener(new AdListener() {
            // On a load failure only the close button is hidden; the frame stays visible.
            @Override
            public void onAdFailedToLoad(int error_code) {
                super.onAdFailedToLoad(error_code);
                DLog.v("Ads", "Ad failed to load , Error code : " + error_code);
                fullPageAdButton.setVisibility(View.GONE);
            }
        });
        fullPageAdButton.bringToFront();
    }

    /**
     * In bottom-nav mode the more tab opens the 3D menu with the drawer locked closed when the 3D
     * more-menu is on, otherwise the end-side drawer.
     */
    @Override
    public void moreTabClicked() {
        if (ExpandableNavigationMenu.isBottomNav() && ExpandableNavigationMenu.is3dMoreMenu()) {
            this.resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
            this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }
        if (ExpandableNavigationMenu.isBottomNav()) {
            this.mDrawerLayout.openDrawer(Gravity.END);
        }
    }

    public ViewGroup getFrame() {
        return this.frame;
    }

    /**
     * Loads the current mode's logo and adds the subclass's fragment once, hidden, to its
     * container. It wires the title, logo and arrow clicks and always leaves the switcher hidden
     * with the arrow reset.
     */
    protected void setupModeSwitcher() {
        if (!hasModeSwitcher()) {
            Log.e(getClass().getName(), "Mode switching fragment will not show. Mode switcher container not set by:" + getClass().getName());
            return;
        }
        Picasso.with(this).load(ModeManager.getCurrentMode().getTitlebarLogoUrl()).into(this.titlebarImageView);
        this.manager = getSupportFragmentManager();
        this.modeSwitcher = this.modeSwitcher != null ? this.modeSwitcher : getModeSwitcherFragment();
        if (this.modeSwitcher == null) {
            Log.e("YinzMenuActivity", "Provide a mode switcher fragment by overriding getModeSwitcherFragment()");
            return;
        }
        if (!this.modeSwitcher.isAdded()) this.manager.beginTransaction().add(getModeSwitcherContainerViewId(), this.modeSwitcher).hide(this.modeSwitcher).commit();
        this.titlebar.setOnClickListener(this);
        this.titlebarImageView.setOnClickListener(this);
        this.arrow.setOnClickListener(this);
        this.manager.beginTransaction().hide(this.modeSwitcher).commit();
        this.arrow.setRotation(0);
    }

    /**
     * Ignores clicks while a switch is in progress, otherwise flips the target state and animates
     * to it.
     */
    protected void toggleModeSwitcherView() {
        if (this.isSwitching) {
            return;
        }
        this.isSwitching = true;
        Log.w("ModeManager", "CLICKED");
        this.shouldShowSwitcher = !this.shouldShowSwitcher;
        setSwitcherVisibility(this.shouldShowSwitcher, true);
    }

    /**
     * An animated show calls modeSwitcherShown and clears isSwitching after the slide-up duration;
     * an animated hide calls modeSwitcherHidden at once and clears the flag after the slide-down
     * duration. Without animation, commits allow state loss and everything completes immediately.
     */
    protected void setSwitcherVisibility(boolean show, boolean animated) {
        if (animated) {
            if (show) {
                this.manager.beginTransaction().setCustomAnimations(RESOURCE_ID_SLIDE_DOWN_ANIM, RESOURCE_ID_SLIDE_UP_ANIM).show(this.modeSwitcher).commit();
                this.arrow.setRotation(180);
                int duration = getResources().getInteger(INT_SLIDE_UP_DURATION);
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeSwitcherShown();
                        isSwitching = false;
                    }
                }, duration);
            } else {
                this.manager.beginTransaction().setCustomAnimations(RESOURCE_ID_SLIDE_DOWN_ANIM, RESOURCE_ID_SLIDE_UP_ANIM).hide(this.modeSwitcher).commit();
                this.arrow.setRotation(0);
                modeSwitcherHidden();
                int duration = getResources().getInteger(INT_SLIDE_DOWN_DURATION);
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSwitching = false;
                    }
                }, duration);
            }
        } else if (show) {
            this.manager.beginTransaction().show(this.modeSwitcher).commitAllowingStateLoss();
            this.arrow.setRotation(180);
            getResources().getInteger(INT_SLIDE_UP_DURATION);
            modeSwitcherShown();
            this.isSwitching = false;
        } else {
            this.manager.beginTransaction().hide(this.modeSwitcher).commitAllowingStateLoss();
            this.arrow.setRotation(0);
            modeSwitcherHidden();
            this.isSwitching = false;
        }
    }

    /**
     * A mode change reloads the title bar logo, hides the switcher and reports the mode name when
     * MSGAdobeManager.ADOBE_ENABLED is set.
     */
    @Override
    public void onModeSwitched(Mode mode) {
        if (hasModeSwitcher()) {
            Log.w("ModeManager", "NBAHomeActivity: onModeSwitched() called");
            Picasso.with(this).load(mode.getTitlebarLogoUrl()).into(this.titlebarImageView);
            this.shouldShowSwitcher = false;
            setSwitcherVisibility(false, true);
            if (MSGAdobeManager.ADOBE_ENABLED) {
                MSGAdobeManager.trackModeChange(mode.getName());
            }
        }
    }

    /**
     * Hooks with default values for subclasses: portrait lock on, no switcher container or
     * fragment, geofenced menu reloads on.
     */
    public boolean getLockToPortrait() {
        return true;
    }

    protected int getModeSwitcherContainerViewId() {
        return INVALID_CONTAINER;
    }

    protected Fragment getModeSwitcherFragment() {
        return null;
    }

    protected boolean isGeoFencedMenuEnabled() {
        return true;
    }

    protected boolean isLoading() {
        return false;
    }

    protected boolean isRootActivity() {
        return false;
    }

    protected void modeSwitcherHidden() {
    }

    protected void modeSwitcherShown() {
    }

    protected void onLocationFixUpdate() {
    }

    @Override
    public void onMarketStatusUpdate() {
    }

    @Override
    public void onVenueStatusUpdate() {
    }

    /**
     * Subclass hook called from onCreate after the shell views are bound and before the toolbar is
     * populated.
     */
    protected void populateViews() {
    }

    protected boolean showTitlebarSponsorIcon() {
        return true;
    }

    public interface YinzMenuActivityYCUrlResolver {
        String getYCUrlforIntent(Intent intent);
    }

    // the app implements this to supply intents for the selected menu entries
    public interface NavigationMenuIntentResolver {
        Intent intentForEntry(Context context, NavigationMenuEntry entry);

        Intent intentForEntryNoAnalytics(Context context, NavigationMenuEntry entry);
    }

    public interface InlineAdListener {
        void onInlineAdsReceived(AdsData.InlineAds inlineAds);
    }

    /**
     * Receives the preroll section of each ads response that has a config.
     */
    public interface PrerollConfigListener {
        void onPrerollConfigLoaded(PrerollConfig config);
    }

    /**
     * Supplies the bundle attached as network extras to banner ad requests.
     */
    public interface AdExtrasInterface {
        Bundle getAdExtras();
    }

}
