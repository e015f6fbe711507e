/*
 * Turns link URLs into Android Intents and, unless told not to, starts them. init() builds one
 * shared instance, which get() returns; the constructor fills featureMap (links whose authority is
 * "feature") and actionMap (authority "action"), each keyed by the names a resolver reports from
 * getFeatures(). Callers can fill integrationResolverMap later. resolveUrl rejects empty URLs and
 * records an analytics launch. It then picks a resolver from the authority and first path segment
 * and lets that resolver hand off to an integration through a marker intent action. Finally it
 * adds the URL and league extras and launches the intent according to the LaunchType.
 */
package com.belravel.nba.mobile.util.urlresolver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.integrations.IntegrationYCUrlResolver;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.gameday.CardOptionsListResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.AmexLoyaltyResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.AppetizeSSOResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.AuthGateActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.AuthGateFeatureResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.AuthLockoutResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.CardHomeResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.CardsListResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ChangePasswordResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.CheerleaderRosterResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.CoachesResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.DepthChartResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.DocViewerResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.DraftPlayerResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.DraftResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.DraftTeamResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.DrivesResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.EmojiResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.EventDetailResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.EventListResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ExperienceSSOResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ExternalAppResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ExternalAppUrlResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ExternalUrlActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ExternalWebFeatureResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.FavoritePlayerResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.FeedbackResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.GalleryResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.GameStatsBoxScoreResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.GameStatsPlayByPlayResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.GameStatsPlayerResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.HomeResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.InjuryReportResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.InstagramResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.InteractiveMapsResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.KeepsakeResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.LiveCamerasResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.LiveMediaResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.LoyaltyLandingPageResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.LoyaltyUserHubResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MediaItemActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MediaResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MenuOpenActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MessageCenterResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MultiTypeMediaItemResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.NGSHighlightsResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.NewsResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.NoOpActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.NoOpFeatureResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.NotificationResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PhoneCallActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PhotoUploadResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PlayerResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PodcastResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PushAddTagResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PushRemoveTagResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.QRCodeResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.RadioActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ReplayAnglesResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ReplaysResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.RingtonesResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.RosterListResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SSOWebResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.STHBarcodeResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ScheduleListResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ScheduleResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ScoresResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SeasonTicketHolderFileResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SeasonTicketHolderWebResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SeasonTicketHubResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SettingsResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SocialHubResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.StandingsResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SubmenuResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.TMAccountLinkResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.TaggedMediaListResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.TeamListResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.TeamResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.TeamStatsResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.TextMessageResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ThirdPartyIdWebResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.TicketsResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.TwitterKitResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.UberVenueMapResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.VenueCalendarResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.VenueMapResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.VideoOnDemandResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.WallpapersResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.WebFeatureResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.WebLocatorResolver;
import com.belravel.nba.mobileapp.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Encapsulates urls and creates Intents out of them
 *
 */
public class YCUrlResolver implements URLResolver
{

    /**
     * The single shared instance, null until init() runs; get() returns it without checking, so
     * any call before init() gets null.
     */
    private static YCUrlResolver resolver;

    /**
     * Extra key under which every non-null intent returned by resolveUrl carries the full URL
     * string, set either in the feature branch or in the shared launch step.
     */
    public static final String EXTRA_YCURL = "Extra YCUrl back up for the intent";

    /**
     * Extra key for the label string put on intents that open the home activity, both for
     * unsupported links and for links with an empty authority.
     */
    public static final String EXTRA_LINK_LABEL = "Extra default button link label";

    /**
     * Guards only init(); get() reads the field without taking this lock.
     */
    private static Object InitLock = new Object();


    /**
     * Initialize the resolver before accessing with get().
     */
    public static void init(Class homeActivityClass, Class boxScoreActivityClass)
    {
        // The lock makes concurrent init() calls build just one instance. Any call after the first
        // is ignored, including one with different activity classes, because resolver is already
        // set.
        synchronized (InitLock)
        {
            if (resolver == null)
            {
                resolver = new YCUrlResolver(homeActivityClass, boxScoreActivityClass);
            }
        }
    }

    /**
     * Returns null when init() has not been called.
     */
    public static YCUrlResolver get()
    {
        return resolver;
    }

    /**
     * Keys are the names from each feature resolver's getFeatures(). A later registration for the
     * same key replaces the earlier one. The number passed in is only the starting size of the
     * map.
     */
    private HashMap<String, AbstractYcUrlResolver> featureMap = new HashMap<String, AbstractYcUrlResolver>(100);

    /**
     * Same keying rules as featureMap, but only consulted for links whose authority is "action".
     */
    private HashMap<String, AbstractYcUrlResolver> actionMap = new HashMap<String, AbstractYcUrlResolver>(20);

    /**
     * Consulted for feature links that have no featureMap entry, and for feature or action links
     * whose resolver returns the deferral marker action.
     */
    private HashMap<String, IntegrationYCUrlResolver> integrationResolverMap = new HashMap<String, IntegrationYCUrlResolver>(20);

    /**
     * Activity started for unsupported links in resolveUrl; the same class is handed to
     * DefaultUrlResolver.
     */
    private Class homeActivityClass;
    private Class boxScoreActivityClass;

    /**
     * Handles links with an empty authority; while it is null, that branch of resolveUrl is
     * skipped.
     */
    private DefaultUrlResolver defaultResolver;

    /**
     * Order matters: features, then actions, then the default resolver. Because registration
     * replaces per key, a resolver added later by a caller overrides any of these built-in entries
     * that share a name.
     */
    private YCUrlResolver(Class homeActivityClass, Class boxScoreActivityClass)
    {
        this.homeActivityClass = homeActivityClass;
        this.boxScoreActivityClass = boxScoreActivityClass;
        addStandardFeatures();
        addStandardActions();
        setDefaultResolver( new DefaultUrlResolver(homeActivityClass) );
    }

    /**
     * Each resolver is mapped under every name it reports; if two report the same name, the one
     * registered further down wins.
     */
    private void addStandardActions()
    {
        addActionResolver(new AuthGateActionResolver());
        addActionResolver(new ExternalAppResolver());
        addActionResolver(new ExternalUrlActionResolver());
        addActionResolver(new MediaItemActionResolver());
        addActionResolver(new MenuOpenActionResolver());
        addActionResolver(new MultiTypeMediaItemResolver());
        addActionResolver(new NoOpActionResolver());
        addActionResolver(new PhoneCallActionResolver());
        addActionResolver(new RadioActionResolver());
        addActionResolver(new PushAddTagResolver());
        addActionResolver(new PushRemoveTagResolver());
    }

    /**
     * Registration order decides clashes: a resolver lower in this list replaces an earlier one
     * for any feature name both report, so CardOptionsListResolver and NGSHighlightsResolver take
     * precedence over anything above them.
     */
    private void addStandardFeatures()
    {
        addFeatureResolver( new ExternalAppUrlResolver());
        addFeatureResolver( new AmexLoyaltyResolver() );
        addFeatureResolver( new AppetizeSSOResolver() );
        addFeatureResolver( new AuthGateFeatureResolver() );
        addFeatureResolver( new AuthLockoutResolver() );
        addFeatureResolver( new CardHomeResolver() );
        addFeatureResolver( new CardsListResolver() );
        addFeatureResolver( new ChangePasswordResolver() );
        addFeatureResolver( new CheerleaderRosterResolver() );
        addFeatureResolver( new CoachesResolver() );
        addFeatureResolver( new DepthChartResolver() );
        addFeatureResolver( new DocViewerResolver() );
        addFeatureResolver( new DraftResolver() );
        addFeatureResolver( new DraftPlayerResolver() );
        addFeatureResolver( new DraftTeamResolver() );
        addFeatureResolver( new DrivesResolver() );
        addFeatureResolver( new EmojiResolver() );
        addFeatureResolver( new EventListResolver() );
        addFeatureResolver( new EventDetailResolver() );
        addFeatureResolver( new ExperienceSSOResolver() );
        addFeatureResolver( new ExternalWebFeatureResolver() );
        addFeatureResolver( new FavoritePlayerResolver() );
        addFeatureResolver( new FeedbackResolver() );
        addFeatureResolver( new GameStatsBoxScoreResolver() );
        addFeatureResolver( new GameStatsPlayByPlayResolver() );
        addFeatureResolver( new GameStatsPlayerResolver() );
        addFeatureResolver( new GalleryResolver() );
        addFeatureResolver( new HomeResolver() );
        addFeatureResolver( new InjuryReportResolver() );
        addFeatureResolver( new InstagramResolver() );
        addFeatureResolver( new InteractiveMapsResolver() );
        addFeatureResolver( new KeepsakeResolver() );
        addFeatureResolver( new LiveCamerasResolver() );
        addFeatureResolver( new LiveMediaResolver() );
        addFeatureResolver( new LoyaltyLandingPageResolver() );
        addFeatureResolver( new LoyaltyUserHubResolver() );
        addFeatureResolver( new MediaResolver() );
        addFeatureResolver( new MessageCenterResolver() );
        addFeatureResolver( new NewsResolver() );
        addFeatureResolver( new NoOpFeatureResolver() );
        addFeatureResolver( new NotificationResolver() );
        addFeatureResolver( new PhotoUploadResolver() );
        addFeatureResolver( new PlayerResolver() );
        addFeatureResolver( new PodcastResolver() );
        addFeatureResolver( new QRCodeResolver() );
        addFeatureResolver( new ReplaysResolver() );
        addFeatureResolver( new ReplayAnglesResolver() );
        addFeatureResolver( new RingtonesResolver() );
        addFeatureResolver( new RosterListResolver() );
        addFeatureResolver( new ScheduleListResolver() );
        addFeatureResolver( new ScheduleResolver() );
        addFeatureResolver( new ScoresResolver() );
        addFeatureResolver( new SeasonTicketHolderFileResolver() );
        addFeatureResolver( new SeasonTicketHolderWebResolver() );
        addFeatureResolver( new SeasonTicketHubResolver() );
        addFeatureResolver( new STHBarcodeResolver() );
        addFeatureResolver( new SettingsResolver() );
        addFeatureResolver( new SocialHubResolver() );
        addFeatureResolver( new SSOWebResolver() );
        addFeatureResolver( new StandingsResolver() );
        addFeatureResolver( new SubmenuResolver() );
        addFeatureResolver( new TaggedMediaListResolver());
        addFeatureResolver( new TeamResolver() );
        addFeatureResolver( new TeamListResolver() );
        addFeatureResolver( new TeamStatsResolver() );
        addFeatureResolver( new TextMessageResolver() );
        addFeatureResolver( new ThirdPartyIdWebResolver() );
        addFeatureResolver( new TicketsResolver() );
        addFeatureResolver( new TMAccountLinkResolver() );
        addFeatureResolver( new TwitterKitResolver() );
        addFeatureResolver( new UberVenueMapResolver() );
        addFeatureResolver( new VenueMapResolver() );
        addFeatureResolver( new VenueCalendarResolver() );
        addFeatureResolver( new VideoOnDemandResolver() );
        addFeatureResolver( new WallpapersResolver() );
        addFeatureResolver( new WebFeatureResolver() );
        addFeatureResolver( new WebLocatorResolver() );
        addFeatureResolver( new CardOptionsListResolver() );
        addFeatureResolver( new NGSHighlightsResolver() );
    }

    /**
     *
     * @param resolver The the resolver will be put on the feature map, even if a resolver already exists.
     *                 The new resolver will override it's features and older resolver will still exist for all other features
     */
    public void addOrOverrideFeatureResolver( AbstractYcUrlResolver resolver)
    {
        // Passes the same arguments as addFeatureResolver, so the two calls produce the same map
        // contents.
        addResolverToMap(resolver, featureMap,false);
    }

    /**
     * Add a feature resolver.  Replaces any resolver already mapped to the same feature.
     */
    public void addFeatureResolver( AbstractYcUrlResolver resolver)
    {
        addResolverToMap(resolver, featureMap, false);
    }

    /**
     * The resolver will be put on the action map, even if a resolver already exists.
     * The new resolver will override it's features and older resolver will still exist for all other features
     * @param resolver The new instance of the resolver
     */
    public void addorOverrideActionResolver(AbstractYcUrlResolver resolver)
    {
        // Each name the resolver reports is mapped to it, replacing any earlier resolver for that
        // name, the same map result that addActionResolver gives.
        addResolverToMap(resolver, actionMap, true);
    }

    /**
     * Add an action resolver.  Replaces any resolver already mapped to the same action.
     */
    public void addActionResolver( AbstractYcUrlResolver resolver)
    {
        addResolverToMap(resolver, actionMap, false);
    }


    /**
     * For each reported name, put() replaces any earlier mapping. Example: if "news" maps to
     * resolver A and B reports {"news","video"}, both keys then map to B, while A keeps any other
     * keys it had. A null array makes the for-each loop throw NullPointerException.
     */
    private void addResolverToMap(AbstractYcUrlResolver resolver, HashMap<String, AbstractYcUrlResolver> map, boolean override)
    {
        String [] features = resolver.getFeatures();
        for (String feature : features)
        {
            map.put(feature,resolver);
        }
    }


    /**
     * Adds an integration to the integration resolver map, replacing any integration already mapped to the same feature.
     * Same as addIntegrationResolver(resolver), this method is just for better readability.
     */
    public void addOrOverrideIntegrationResolver(IntegrationYCUrlResolver resolver)
    {
        // Integration resolvers are keyed by the same feature names used in featureMap, so one
        // name can appear in both maps.
        String [] features = resolver.getFeatures();
        for (String feature : features)
        {
            integrationResolverMap.put(feature, resolver);
        }
    }

    /**
     * Adds an integration to the integration resolver map, replacing any integration already mapped to the same feature.
     * Same as addOrOverrideIntegrationResolver(resolver), this method is just for better readability.
     */
    public void addIntegrationResolver(IntegrationYCUrlResolver resolver)
    {
        String [] features = resolver.getFeatures();
        for (String feature : features)
        {
            integrationResolverMap.put(feature, resolver);
        }
    }

    /**
     * Replaces the current default; passing null turns off the empty-authority branch in
     * resolveUrl.
     */
    public void setDefaultResolver( DefaultUrlResolver defaultResolver )
    {
        this.defaultResolver = defaultResolver;
    }



    /**
     * Handles BelraVel links with an empty authority by opening the home activity. It reports no
     * features, so it must never be passed to addResolverToMap.
     */
    private static class DefaultUrlResolver extends AbstractYcUrlResolver {

        /**
         * The activity opened for every link this resolver handles.
         */
        private Class homeActivityClass;

        public DefaultUrlResolver(Class homeActivityClass)
        {
            this.homeActivityClass=homeActivityClass;

        }

        @Override
        public Intent resolve(YCUrl url, Context context)
        {
            DLog.v("YCUrl","Authority is empty, launching home");
            // The shared launch step in resolveUrl starts the returned intent, which carries the
            // link label extra.
            Intent intent = new Intent( context, homeActivityClass );
            // getString needs a non-null context, so this resolver cannot be called with a null
            // context.
            intent.putExtra(EXTRA_LINK_LABEL,context.getString(R.string.home_link_label));
            return intent;
        }

        @Override
        public String[] getFeatures()
        {
            return null;
        }
    }

    /**
     * Unchecked, so callers do not need to declare it; the message points to init() as the
     * required first step.
     */
    public static class ResolverNotInitializedException extends RuntimeException
    {
        public ResolverNotInitializedException()
        {
            super("YCurlResolver.init() was never called.  The app cannot function if it the resolver is not properly initialized.");
        }
    }

    @Override
    public Intent intentForUrl(String url, Context context, LaunchType launchType)
    {
        // URLResolver entry point: wraps the string in a YCUrl and resolves it with the caller's
        // launch type, with analytics recorded.
        return resolveUrl(new YCUrl(url), context, launchType);
    }

    @Override
    public String parameterFromUrl(String url, String parameterName)
    {
        // A missing parameter yields an empty string instead of null, so callers can use the
        // result without a null check.
        YCUrl ycUrl = new YCUrl(url);
        String param = ycUrl.getQueryParameter(parameterName);
        if (param == null)
            return "";
        else
            return param;
    }

    /**
     * Resolves url to an Intent and launches it on top of the activity stack
     */
    public Intent resolveUrl(YCUrl url, Context context)
    {
        // Defaults to PUSH_TOP. For feature links this means NavigationManager.replaceTopActivity;
        // other intents are started with startActivity.
        return resolveUrl( url, context,LaunchType.PUSH_TOP );
    }

    /**
     * Resolves url to an Intent and launches it on top of the activity stack
     */
    public Intent resolveUrl(String url, Context context)
    {
        // Parses the string and follows the PUSH_TOP path above.
        return resolveUrl( new YCUrl(url), context);
    }

    /**
     * Resolves url to an Intent and launches it according to launchType
     *
     * @return null if no suitable intent is found for the url or intent doesn't not make sense
     */
    public Intent resolveUrl( YCUrl url, Context context, LaunchType launchType)
    {
        // Analytics are recorded; use the four-argument overload with skipAnalytics true to
        // suppress them.
        return resolveUrl(url, context,launchType, false);
    }

    public Intent resolveUrl( YCUrl url, Context context, LaunchType launchType, boolean skipAnalytics )
    {
        // A null or empty URL returns before any logging, analytics or launch.
        if (url == null || TextUtils.isEmpty(url.toStringUrl()))
        {
            return null;
        }

        DLog.v("YCUrl", "Resolving url in YCUrlResolver: " + url.toStringUrl());

        String analyticsMajor = "";
        String analyticsMinor = "";


        // Analytics labels come from the calling activity only when the context is a YinzActivity;
        // otherwise they stay as empty strings.
        if ( context instanceof YinzActivity )
        {
            YinzActivity activity = (YinzActivity) context;
            analyticsMajor = activity.getAnalyticsMajorForResolver();
            analyticsMinor = activity.getAnalyticsMinorForResolver();
        }


        // Starts a session if none exists, so the launch below can be recorded. With a null
        // context no session is started, and the record is made only if a session already exists.
        if (!AnalyticsManager.hasCurrentSession() && context!=null)
        {
            AnalyticsManager.startSession(context,true);
        }

        // The recorded URL is cut to at most 250 characters: a 400-character URL is logged as its
        // first 250, while a 100-character one is logged whole.
        if ( !skipAnalytics && AnalyticsManager.hasCurrentSession()  )
            AnalyticsManager.registerYcUrlLaunch(analyticsMajor, analyticsMinor, url.toStringUrl().substring(0, Math.min(url.toStringUrl().length(), 250)), null);




        Intent intent = null;

        // Read once and used by the feature, action and empty-authority branches below.
        String authority = url.getAuthority();

        // A URL that is not a BelraVel link opens in ACTION_VIEW. A non-empty "url" query parameter
        // is opened instead of the whole URL.
        if (!url.isYCLink())
        {
            DLog.v("YCUrl", "Not a YCurl");
            String theUrl = url.getQueryParameter("url");
            if (TextUtils.isEmpty(theUrl)) {
                theUrl = url.toStringUrl();
            }
            DLog.v("YCUrlResolver","Found web url: " + theUrl);
            // This intent goes to the shared launch step below, so it is started unless the launch
            // type is DO_NOT_LAUNCH.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theUrl));
        }
        else if( !isYCUrlSupported( url, context ) )
        {
            //the ycUrl does not have a resolver, so we'll launch the home activity
            DLog.v("YCUrl","unsupported ycurl. " + " Launching home activity");
            // The home activity is started by the shared launch step below unless the launch type
            // is DO_NOT_LAUNCH.
            intent = new Intent( context, homeActivityClass );
            // getString needs a non-null context here as well.
            intent.putExtra(EXTRA_LINK_LABEL,context.getString(R.string.home_link_label));
        }
        else if ( authority != null && "feature".equals(authority.toLowerCase(Locale.US)) )  //feature ycurl
        {
            //we check if we have the feature in the feature map
            //if its resolver asks to defer and the feature is mapped to an integration, the integration resolves it
            String feature = url.getFirstPathSegment();
            // A featureMap entry takes priority over an integration registered for the same name.
            // In that case the integration runs only if the feature resolver returns the deferral
            // marker.
            if (featureMap.containsKey(feature)) {
                // The resolver may return null; the code then falls through to the shared step
                // with a null intent, and resolveUrl returns null without launching anything.
                intent = featureMap.get(feature).resolve(url, context);
                // The marker is matched against the intent's action string. If no integration is
                // registered for the feature, the marker intent itself is kept and launched.
                if (intent != null && "Defer resolving to external integrations".equals(intent.getAction())
                        && integrationResolverMap.containsKey(feature) )
                {

                    //signal from featureMap.get(feature).resolve(), the intent action is "Defer resolving to external integrations"
                    intent = integrationResolverMap.get(feature).resolve(url, context);
                }
            } else if (integrationResolverMap.containsKey(feature)) {
                intent = integrationResolverMap.get(feature).resolve(url, context);   // integration flow
            }

            if (intent != null) {
                // Extras are added here because this branch returns before the shared step at the
                // end of the method.
                intent.putExtra(EXTRA_YCURL, url.toStringUrl());
                addLeagueExtrasToIntent(url, intent);
                // feature intents are launched here and returned directly
                switch (launchType) {
                    case PUSH_SECOND:
                        // PUSH_SECOND hands the intent to NavigationManager instead of starting it
                        // directly.
                        NavigationManager.setSecondIntent(context, intent);
                        return intent;
                    case PUSH_THIRD:
                        // PUSH_THIRD uses the delayed form of the same NavigationManager call,
                        // passing 300 as its delay argument.
                        NavigationManager.setSecondIntentDelayed(context, intent,300);
                        return intent;
                    case PUSH_TOP:
                        // PUSH_TOP replaces the top activity through NavigationManager.
                        NavigationManager.replaceTopActivity(context,intent);
                        return intent;
                    case DO_NOT_LAUNCH:
                        // DO_NOT_LAUNCH returns the intent with its extras but starts nothing.
                        return intent;
                    default:
                        // Covers any other LaunchType value: the intent is flagged with this extra
                        // and started directly from the context.
                        intent.putExtra("Yinz Menu Activity is low level feature",true);
                        context.startActivity(intent);
                        return intent;
                }
            }
        }  // end of checking feature yc url
        else if ( authority != null && "action".equals(authority.toLowerCase(Locale.US)) )  //action ycurl
        {
            // Action links use only actionMap. The integration map is consulted only when the
            // action resolver defers, so an integration alone cannot handle an action.
            String feature = url.getFirstPathSegment();
            // An unknown action name gives null here, leaving the intent null, so nothing is
            // launched and null is returned.
            AbstractYcUrlResolver resolver = actionMap.get(feature);
            if (resolver != null)
            {
                intent = resolver.resolve(url, context);
                if (intent != null && "Defer resolving to external integrations".equals(intent.getAction())
                        && integrationResolverMap.containsKey(feature))
                {
                    // The deferred action is re-resolved by the integration; its result, possibly
                    // null, replaces the marker intent.
                    intent = integrationResolverMap.get(feature).resolve(url, context);
                }
            }
        }// end of checking action yc url
        else if (TextUtils.isEmpty(authority) && defaultResolver!=null)
        {
            // Reached for empty-authority links, which isYCUrlSupported already accepted because a
            // default resolver is set.
            intent = defaultResolver.resolve(url,context);
        }// end if authority is empty

        // Shared launch step for web, unsupported, action and empty-authority intents; feature
        // intents have already returned by this point.
        if (intent != null)
        {
            // League and URL extras use different keys, so the order of these two calls does not
            // matter.
            addLeagueExtrasToIntent(url,intent);
            intent.putExtra(EXTRA_YCURL, url.toStringUrl());
            // Unlike the feature branch, every launch type except DO_NOT_LAUNCH is started with a
            // plain startActivity, including PUSH_SECOND and PUSH_THIRD.
            switch (launchType) {
                case DO_NOT_LAUNCH:
                    break;
                default:
                    context.startActivity(intent);
                    break;
            }
        }

        // Null when an action has no resolver, a resolver returned null, or a supported authority
        // matched no branch.
        return intent;
    }

    private void addLeagueExtrasToIntent(YCUrl url, Intent intent)
    {
        // Only a non-empty league is copied: "?league=x" adds "x", while an absent or empty
        // parameter adds nothing.
        String league = url.getQueryParameter("league");
        if ( !TextUtils.isEmpty(league)){
            intent.putExtra("YinzMenuActiivty override league param",league);
        }

    }

    /**
     * Returns whether or not the ycUrl can be resolver to an Intent
     * by checking all of the current resolvers in "feature" and "action"
     * authority groups
     *
     */
    public boolean isYCUrlSupported( YCUrl url, Context context)
    {
        // Non-BelraVel links count as supported because resolveUrl opens them as web URLs.
        if (!url.isYCLink())
        {
            // resolveUrl opens these links as ACTION_VIEW intents.
            return true;
        }

        // Compared in lowercase below using Locale.US, the same way resolveUrl compares it.
        String authority = url.getAuthority();
        // The lookup key here comes from getBelraVelId(), while resolveUrl looks up
        // getFirstPathSegment(); the two must agree for this check to match the resolution path.
        String feature = url.getBelraVelId();

        // An empty authority counts as supported only while a default resolver is set.
        if ( TextUtils.isEmpty(authority) && defaultResolver!=null)
        {
            return true;
        }
        else if ("action".equals(authority.toLowerCase(Locale.US)))
        {
            // Only actionMap counts for actions, which matches resolveUrl, where an action with no
            // actionMap entry resolves to null.
            return actionMap.containsKey(feature);
        }
        else if ("feature".equals(authority.toLowerCase(Locale.US)))
        {
            // A feature counts as supported if either map holds it, matching the two lookups in
            // the feature branch of resolveUrl.
            if (featureMap.containsKey(feature)||integrationResolverMap.containsKey(feature))
                return true;
        }
        else
            return false;

        // Reached when a feature link's name is in neither map; resolveUrl then opens the home
        // activity instead.
        return false;
    }

    /**
     * Returns the home activity class given to init().
     */
    public Class getHomeActivityClass() {
        return homeActivityClass;
    }
}
