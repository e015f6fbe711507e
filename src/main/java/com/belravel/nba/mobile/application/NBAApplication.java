/*
 * Configures the shared framework when the app starts. loadConfig points feeds at a base URL and
 * registers config downloads, modes, ads, caches, the link resolver, onboarding, accounts and
 * optional push and geofencing, then fills the frame's static resource slots. Several of these
 * steps build URLs from Config.getBaseUrl(), so the base-URL override must be settled before them.
 * The remaining overrides answer app-specific questions the framework asks, such as whether to
 * hide an empty headline area, and onSplashGone opens onboarding over the home screen.
 */
package com.belravel.nba.mobile.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.onboarding.OnboardingConfig;
import com.belravel.common.android.ui.menu.NavigationMenuEntry;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.ui.menu.side.SideNavigationMenu;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.CarrierData;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.draft.results.data.DraftDataCache;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.geofence.GeofenceManager;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.home.OnSplashGoneInterface;
import com.belravel.nba.mobile.onboarding.DefaultOnboardingPageActionFactory;
import com.belravel.nba.mobile.onboarding.DefaultOnboardingSettingsChecker;
import com.belravel.nba.mobile.onboarding.OnboardingActivity;
import com.belravel.nba.mobile.playoffs.PlayoffsDataCache;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nba.mobile.statistics.team.data.TeamDataCache;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app: sets up the framework as it starts (settings, config batches, modes, ads, data caches)
 * and gives the frame of every screen its layout and resources.
 */
public class NBAApplication extends BaseApplication implements OnSplashGoneInterface
{
    @Override
    public void loadConfig()
    {
        // Read from resources on every loadConfig, so the value in R.string.app_id replaces any
        // earlier assignment.
        Config.APP_ID = getString(R.string.app_id);

        // Feeds come from the content server of the base-URL override, which points at this
        // machine unless a value is already set (the environment settings screen sets it too)
        if (!BaseConfig.OVERRIDE_BASE_URL || TextUtils.isEmpty(BaseConfig.getOverridenBaseUrl()))
        {
            // Runs when the override is off or has no URL. For example, a false flag with a stored
            // URL, or a true flag with an empty one, both end with the flag on and test_base_url
            // set; only a flag already on with a non-empty URL is kept.
            BaseConfig.OVERRIDE_BASE_URL = true;
            BaseConfig.setOverridenBaseUrl(getString(R.string.test_base_url));
        }
        // loadContextConfig and CarrierData take only the Context; they run after the override is
        // settled but are not given a URL here.
        BaseConfig.loadContextConfig(this);
        CarrierData.init(this);
        // The modes URL is the base URL plus the LOADING_PATH_APP_MODES path, so it follows
        // whichever base the override chose above.
        ModeManager.init(Config.getBaseUrl() + getString(R.string.LOADING_PATH_APP_MODES), this);

        // Config documents are downloaded into preferences; until then the raw resources answer
        ArrayList<ConfigLoader.Batch> batches = new ArrayList<ConfigLoader.Batch>();
        // A single batch: every file named in the config_files array is fetched from the base URL
        // plus LOADING_PATH_CONFIG.
        batches.add(new ConfigLoader.Batch(Config.getBaseUrl() + getString(R.string.LOADING_PATH_CONFIG),
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.config_files)))));
        // init registers the batch list and must come before loadConfigs, which starts loading it.
        ConfigLoader.init(this, batches);
        ConfigLoader.loadConfigs();
        // team colours and logo locations, from the teams config
        LogoFactory.init(this);

        // The ad server URL is set before loadService is handed the raw ads resource.
        AdService.AD_SERVER_BASE_URL = getString(R.string.ad_server_url);
        AdService.loadService(this, R.raw.ads);

        // One chained assignment gives both the geofenced venue screen and the frame the same
        // location-check URL.
        GeoFencedVenueActivity.LOC_CHECK_URL = YinzMenuActivity.LOC_CHECK_URL = Config.getBaseUrl() + getString(R.string.LOADING_PATH_LOC_CHECK);

        // The four caches are created together, so gameStatsCache alone shows whether they exist;
        // a repeat call keeps the existing caches and their data.
        if (Config.gameStatsCache == null)
        {
            Config.gameStatsCache = new GameStatsCache(this);
            Config.teamDataCache = new TeamDataCache(this);
            Config.draftDataCache = new DraftDataCache(this);
            Config.playoffsDataCache = new PlayoffsDataCache(this);
        }

        // Links (yc:// URLs) open screens: home is the card home or the older home
        YCUrlResolver.init(Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class, GameStatsTabActivity.class);
        // Assigned after init, so BaseApplication holds the resolver just built with the chosen
        // home class.
        BaseApplication.urlResolver = YCUrlResolver.get();
        // The frame's menu entries and tabs open their links through it
        YinzMenuActivity.INTENT_RESOLVER = new YinzMenuActivity.NavigationMenuIntentResolver()
        {
            @Override
            public Intent intentForEntry(Context context, NavigationMenuEntry entry)
            {
                // Asks for an Intent without launching it (DO_NOT_LAUNCH) and returns it to the
                // caller; the entry's url string becomes the YCUrl.
                return YCUrlResolver.get().resolveUrl(new YCUrl(entry.url), context, URLResolver.LaunchType.DO_NOT_LAUNCH, false);
            }

            @Override
            public Intent intentForEntryNoAnalytics(Context context, NavigationMenuEntry entry)
            {
                // Identical to intentForEntry except for true as the last argument, which is what
                // separates this no-analytics variant.
                return YCUrlResolver.get().resolveUrl(new YCUrl(entry.url), context, URLResolver.LaunchType.DO_NOT_LAUNCH, true);
            }
        };
        YinzMenuActivity.GET_YCURL = new YinzMenuActivity.YinzMenuActivityYCUrlResolver()
        {
            @Override
            public String getYCUrlforIntent(Intent intent)
            {
                // Returns null when the Intent carries no EXTRA_YCURL extra.
                return intent.getStringExtra(YCUrlResolver.EXTRA_YCURL);
            }
        };

        // Onboarding pages come from the content server and are shown on first launch
        YinzMenuActivity.ONBOARDING_ENABLED = true;
        // Takes the flag set on the line above, so the flag must be assigned first; the pages load
        // from the same base URL.
        OnboardingConfig.init(this, YinzMenuActivity.ONBOARDING_ENABLED, Config.getBaseUrl(),
                new DefaultOnboardingSettingsChecker(this), new DefaultOnboardingPageActionFactory());

        BelravelAccountManager.init(this);
        ApplicationSettingsActivity.registerDefaultSettings(this);
        // Push registration (its server: R.string.push_server_url) and the venue geofences
        if (Config.NOTIFICATIONS_ENABLED)
            BetterC2DMManager.init(this);
        // Like push above, geofencing starts only when its Config flag is on; when the flag is
        // off, GeofenceManager.init is never called.
        if (Config.GEOFENCED_APP_EVENTS_ENABLED)
            GeofenceManager.init(this);

        // Frame resources come last, after every service above has been set up.
        loadFrameResources();
    }

    /** The frame of every screen (YinzMenuActivity): its layout, views and resources. */
    private void loadFrameResources()
    {
        // Each slot is a static on YinzMenuActivity holding an R id; because R is generated, a
        // renamed or missing resource fails the build rather than the running app.
        YinzMenuActivity.RESOURCE_LAYOUT = R.layout.app_frame;
        YinzMenuActivity.RESOURCE_ID_ROOT = R.id.frame_root;
        YinzMenuActivity.RESOURCE_ID_DRAWER_LAYOUT = R.id.frame_drawer_layout;
        YinzMenuActivity.RESOURCE_ID_FRAME = R.id.frame_content;
        YinzMenuActivity.RESOURCE_ID_TITLEBAR = R.id.frame_titlebar;
        YinzMenuActivity.RESOURCE_SIDE_ROOT = R.id.frame_side_root;
        YinzMenuActivity.RESOURCE_ID_SIDE_MENU = R.id.frame_side_menu;
        YinzMenuActivity.RESOURCE_ID_SIDE_MENU_CONTAINER = R.id.frame_side_menu_container;
        YinzMenuActivity.RESOURCE_ID_SIDE_MENU_BACKGROUND_IMAGE = R.id.frame_side_menu_background;
        YinzMenuActivity.RESOURCE_ID_ACTIVITY_TAB_BAR_LAYOUT = R.id.frame_tab_bar_layout;
        YinzMenuActivity.RESOURCE_ID_ACTIVITY_TAB_BAR = R.id.frame_tab_bar;
        YinzMenuActivity.RESOURCE_ID_SPLASH = R.id.frame_splash;
        YinzMenuActivity.RESOURCE_ID_SECONDSPLASH = R.id.frame_second_splash;
        YinzMenuActivity.RESOURCE_ID_SPONSOR_IMAGE = R.id.frame_sponsor_image;
        YinzMenuActivity.RESOURCE_ID_ALERT = R.id.frame_alert;
        YinzMenuActivity.RESOURCE_ID_SPINNER_FRAME = R.id.frame_spinner_frame;
        YinzMenuActivity.RESOURCE_ID_SPINNER = R.id.frame_spinner;
        YinzMenuActivity.RESOURCE_ID_OVERLAY = R.id.frame_overlay;
        YinzMenuActivity.RESOURCE_ID_OVERLAY_HEADER = R.id.frame_overlay_header;
        YinzMenuActivity.RESOURCE_ID_OVERLAY_LABEL = R.id.frame_overlay_label;
        YinzMenuActivity.RESOURCE_ID_OVERLAY_LOGO = R.id.frame_overlay_logo;
        YinzMenuActivity.RESOURCE_ID_OVERLAY_SPONSOR = R.id.frame_overlay_sponsor;
        YinzMenuActivity.RESOURCE_ID_FULL_OVERLAY = R.id.frame_full_overlay;
        YinzMenuActivity.RESOURCE_ID_FULL_OVERLAY_LABEL = R.id.frame_full_overlay_label;
        YinzMenuActivity.RESOURCE_ID_AD_FRAME = R.id.frame_ad;
        YinzMenuActivity.RESOURCE_ID_AD_IMAGE_FRAME = R.id.frame_ad_image_frame;
        YinzMenuActivity.RESOURCE_ID_AD_VIEW = R.id.frame_ad_view;
        YinzMenuActivity.RESOURCE_ID_AD_BUTTON = R.id.frame_ad_button;
        YinzMenuActivity.RESOURCE_ID_WEB_AD_VIEW = R.id.frame_web_ad_view;
        YinzMenuActivity.RESOURCE_ID_FULL_PAGE_AD_FRAME = R.id.frame_full_page_ad;
        YinzMenuActivity.RESOURCE_ID_FULL_PAGE_AD_IMAGE_FRAME = R.id.frame_full_page_ad_image_frame;
        YinzMenuActivity.RESOURCE_ID_FULL_PAGE_AD_VIEW = R.id.frame_full_page_ad_view;
        YinzMenuActivity.RESOURCE_ID_FULL_PAGE_AD_BUTTON = R.id.frame_full_page_ad_button;
        // Ads have three slot groups, plain, full page and full screen, each with its own frame
        // and button; the full-screen group uses a web view.
        YinzMenuActivity.RESOURCE_ID_FULL_SCREEN_AD_FRAME = R.id.frame_full_screen_ad;
        YinzMenuActivity.RESOURCE_ID_FULL_SCREEN_AD_WEB_VIEW = R.id.frame_full_screen_ad_web_view;
        YinzMenuActivity.RESOURCE_ID_FULL_SCREEN_AD_BUTTON = R.id.frame_full_screen_ad_button;

        // The home screens carry the radio button in the title bar
        YinzMenuActivity.has_titlebar_radio = true;
        // radioScreens is checked first, so a repeat call does not add the home screen's analytics
        // name twice; the list holds the resolved string, not its id.
        if (!YinzMenuActivity.radioScreens.contains(getString(R.string.analytics_res_major_home)))
            YinzMenuActivity.radioScreens.add(getString(R.string.analytics_res_major_home));
        // The title-bar radio button layout supplies the label, play, stop and buffer views
        // assigned next.
        YinzMenuActivity.RESOURCE_LAYOUT_TITLEBAR_RADIO_BUTTON = R.layout.titlebar_radio_button;
        YinzMenuActivity.RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LABEL = R.id.titlebar_radio_label;
        YinzMenuActivity.RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY = R.id.titlebar_radio_play;
        YinzMenuActivity.RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP = R.id.titlebar_radio_stop;
        YinzMenuActivity.RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER = R.id.titlebar_radio_buffer;
        YinzMenuActivity.RESOURCE_ID_RADIO_ICON_ON = R.drawable.frame_radio_on;
        YinzMenuActivity.RESOURCE_ID_RADIO_ICON_OFF = R.drawable.frame_radio_off;
        YinzMenuActivity.RESOURCE_ID_RADIO_ANIMATION = R.anim.frame_pulse;
        // RadioButtonListener keeps its own slot for the pulse animation, so both classes get the
        // same frame_pulse.
        RadioButtonListener.RESOURCE_ID_RADIO_ANIMATION = R.anim.frame_pulse;
        YinzMenuActivity.RESOURCE_ID_RADIO_ERROR_TITLE = R.string.radio_error_title;
        YinzMenuActivity.RESOURCE_ID_RADIO_ERROR_MSG = R.string.radio_error_message;
        YinzMenuActivity.RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM = R.string.analytics_res_major_radio;
        YinzMenuActivity.RESOURCE_STRING_RESOURCE_MAJOR_LIVE_EVENT_AUDIO = R.string.analytics_res_major_live_audio;

        YinzMenuActivity.RESOURCE_ID_MENU_ICON = R.drawable.frame_menu_icon;
        YinzMenuActivity.RESOURCE_ID_ARROW_DOWN = R.drawable.frame_arrow_down;
        YinzMenuActivity.RESOURCE_ID_TITLEBAR_BACKROUND_ROOT = R.string.titlebar_background_root;
        YinzMenuActivity.RESOURCE_ID_STRING_DRAWER_OPEN = R.string.drawer_open;
        YinzMenuActivity.RESOURCE_ID_STRING_DRAWER_CLOSE = R.string.drawer_close;
        YinzMenuActivity.RESOURCE_ID_ANIMATION_FADE_IN = R.anim.frame_fade_in;
        YinzMenuActivity.RESOURCE_ID_ANIMATION_FADE_OUT = R.anim.frame_fade_out;
        YinzMenuActivity.RESOURCE_ID_SLIDE_DOWN_ANIM = R.anim.frame_slide_down;
        YinzMenuActivity.RESOURCE_ID_SLIDE_UP_ANIM = R.anim.frame_slide_up;
        // Both slide durations share one integer resource; the slots hold its resource id, not
        // milliseconds, so changing the timing means editing that resource.
        YinzMenuActivity.INT_SLIDE_DOWN_DURATION = R.integer.frame_slide_duration;
        YinzMenuActivity.INT_SLIDE_UP_DURATION = R.integer.frame_slide_duration;
        // Also a resource id of an integer, not the item count itself.
        YinzMenuActivity.RESOURCE_BOTTOM_BAR_ITEMS = R.integer.bottom_bar_items;
        // These two are resolved to strings now, unlike the id slots around them, so a later
        // locale change does not update them.
        YinzMenuActivity.RESOURCE_STRING_RESOURCE_MAJOR_AD = getString(R.string.analytics_res_major_ad);
        YinzMenuActivity.RESOURCE_STRING_EVENT_MINOR_AD = getString(R.string.analytics_event_minor_ad);

        // The navigation menu, built from the menu config
        SideNavigationMenu.RESOURCE_ID_CONFIG_FILE = R.raw.navigation_menu;
        // Menu entries come from the raw navigation_menu resource set just above; the layouts and
        // ids below render each kind of entry.
        SideNavigationMenu.RESOURCE_ID_LAYOUT_MENU = R.layout.menu_list;
        SideNavigationMenu.RESOURCE_ID_LIST = R.id.menu_list_view;
        SideNavigationMenu.RESOURCE_ID_LAYOUT_MENU_LIST_ITEM = R.layout.menu_list_item;
        SideNavigationMenu.RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_RADIO = R.layout.menu_list_item_radio;
        SideNavigationMenu.RESOURCE_ID_LAYOUT_MENU_LIST_IMAGE = R.layout.menu_list_image;
        SideNavigationMenu.RESOURCE_ID_LAYOUT_MENU_LIST_TEAM_LOGO = R.layout.menu_list_team_logo;
        SideNavigationMenu.RESOURCE_ID_LAYOUT_MENU_LIST_DIVIDER = R.layout.menu_list_divider;
        SideNavigationMenu.RESOURCE_ID_MENU_LIST_HEADER_LABEL = R.id.menu_header_label;
        SideNavigationMenu.RESOURCE_ID_MENU_LIST_ITEM_LABEL = R.id.menu_item_label;
        SideNavigationMenu.RESOURCE_ID_MENU_LIST_ITEM_ICON = R.id.menu_item_icon;
        SideNavigationMenu.RESOURCE_ID_MENU_LIST_ITEM_INDICATOR = R.id.menu_item_indicator;
        SideNavigationMenu.RESOURCE_ID_IMAGE_VIEW = R.id.menu_image_view;
        SideNavigationMenu.RESOURCE_ID_ITEM_BG_COLOR = R.color.menu_background;
        SideNavigationMenu.RESOURCE_ID_ITEM_BG_STATE = R.drawable.menu_item_bg;
        SideNavigationMenu.RESOURCE_ID_ITEM_BG_SELECTED = R.drawable.menu_item_selected;
        ExpandableNavigationMenu.RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_HEADING = R.layout.menu_list_item_heading;
        ExpandableNavigationMenu.RESOURCE_ID_MENU_LIST_ITEM_HEADING_LABEL = R.id.menu_heading_label;
        ExpandableNavigationMenu.RESOURCE_ID_MENU_LIST_ITEM_HEADING_ICON = R.id.menu_heading_icon;
        ExpandableNavigationMenu.RESOURCE_ID_MENU_LIST_ITEM_HEADING_INDICATOR = R.id.menu_heading_indicator;
        ExpandableNavigationMenu.RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_PARENT = R.layout.menu_list_item_parent;
        ExpandableNavigationMenu.RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_CHILD = R.layout.menu_list_item_child;
        ExpandableNavigationMenu.RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_RADIO_CHILD = R.layout.menu_list_item_radio_child;
        ExpandableNavigationMenu.RESOURCE_ID_ITEM_EXPAND_ICON = R.id.menu_item_expand_icon;
        ExpandableNavigationMenu.RESOURCE_ID_EXPAND_ICON_EXPANDED = R.drawable.menu_expand_open;
        ExpandableNavigationMenu.RESOURCE_ID_EXPAND_ICON_COLLAPSED = R.drawable.menu_expand_closed;
        // Expandable parents reuse the side menu's item background and selected drawables for
        // their normal and expanded states.
        ExpandableNavigationMenu.RESOURCE_ID_ITEM_PARENT_BG_STATE = R.drawable.menu_item_bg;
        ExpandableNavigationMenu.RESOURCE_ID_ITEM_PARENT_BG_EXPANDED = R.drawable.menu_item_selected;
        ExpandableNavigationMenu.RESOURCE_ID_ITEM_CHILD_BG_STATE = R.drawable.menu_child_bg;

        // The bottom tab bar
        YinzBottomTabBar.RESOURCE_ID_TAB_LAYOUT = R.layout.bottom_tab;
        YinzBottomTabBar.RESOURCE_ID_TAB_MENU_LINEAR_LAYOUT = R.id.bottom_tab_menu;
        YinzBottomTabBar.RESOURCE_ID_ICON = R.id.bottom_tab_icon;
        YinzBottomTabBar.RESOURCE_ID_LABEL = R.id.bottom_tab_label;
        YinzBottomTabBar.RESOURCE_ID_LABEL_COLOR = R.color.titlebar_text;
        YinzBottomTabBar.RESOURCE_ID_ICON_COLOR = R.color.titlebar_text;
        // The overflow tab reuses the frame's menu icon, labelled by bottom_tab_more.
        YinzBottomTabBar.RESOURCE_ID_ICON_MORE = R.drawable.frame_menu_icon;
        YinzBottomTabBar.RESOURCE_ID_ICON_MORE_TEXT = R.string.bottom_tab_more;
    }

    /**
     * Once the home's splash is gone, onboarding pages not yet seen (first launch) open over it;
     * the frame hides its splash when they return (REQUEST_CODE_ONBOARDING).
     */
    @Override
    public void onSplashGone(Activity activity, int containerId)
    {
        // OnboardingConfig.getInstance() is asked for pages only when onboarding is enabled,
        // because && short-circuits; the result comes back to the frame under
        // REQUEST_CODE_ONBOARDING.
        if (YinzMenuActivity.ONBOARDING_ENABLED && OnboardingConfig.getInstance().hasOnBoardingPagesToShow())
            activity.startActivityForResult(OnboardingActivity.createIntent(activity), YinzMenuActivity.REQUEST_CODE_ONBOARDING);
    }

    // App customizations

    @Override
    public boolean hideHeadlineArea(int headlineCount)
    {
        // The headline area hides only when there are no headlines: a count of 0 gives true, a
        // count of 3 gives false.
        return headlineCount == 0;
    }

    @Override
    public boolean hideTurnerVideos()
    {
        // Fixed answer: Turner videos stay shown.
        return false;
    }

    @Override
    public boolean includeScheduleDownloadOnCalendarActivity()
    {
        // Fixed false for the calendar schedule download option.
        return false;
    }

    @Override
    public boolean useStandingsDivider()
    {
        // Fixed true: standings use the divider.
        return true;
    }

    /**
     * Does nothing, so text views keep whatever colors they already have.
     */
    @Override
    public void overrideTextColor(TextView textView)
    {
    }
}
