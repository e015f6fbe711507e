/*
 * Supplies the pages of a card carousel: either three fixed game-stat pages built from one
 * GameStatsCardData, or one page per entry of a View array. instantiateItem builds each page
 * through CardCreator or DriveCardCreator, or inflates a plain image card. For stat and standings
 * pages it also registers with the shared game-stats or team-data cache. When a cache callback
 * first delivers data, the data is stored in gameStatsById or teamData and notifyDataSetChanged is
 * posted to the UI thread; getItemPosition then makes the pager rebuild every page, so new cards
 * read the stored data. Page selection goes to SelectedItemListener, and measured page heights go
 * to an optional ChildHeightListener.
 */
package com.belravel.nba.mobile.home.cards.pager;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.football.FootballStatsCardData;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.CardCreator;
import com.belravel.nba.mobile.home.cards.View;
import com.belravel.nba.mobile.home.cards.creator.DriveCardCreator;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingRelativeLayout;
import com.belravel.nba.mobile.home.cards.view_extension.RenderThirdPartyCard;
import com.belravel.nba.mobile.statistics.team.data.TeamData;
import com.belravel.nba.mobile.statistics.team.data.TeamDataCache;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;

/**
 * The mode is fixed by whichever constructor is used and held in contentType; getCount and
 * instantiateItem both switch on it.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Receives the position the pager reports as its primary page; setPrimaryItem calls it without
     * a null check, so the listener given to the constructors must not be null.
     */
    public interface SelectedItemListener {
        void onItemSelected(int position);
    }

    /**
     * Receives the height a Views-mode page measures to when it is instantiated; GameStats pages
     * are never measured.
     */
    public interface ChildHeightListener{
        public void notifyChildHeight(int height);
    }

    Handler mHandler = new Handler();

    SelectedItemListener listener;

    Card.ContentType contentType;

    GameStatsCardData gameStatsCardData;
    /**
     * Stats per view id, written only by cache callbacks and only for an id with no entry yet. It
     * is a synchronized map because the callbacks post their UI work with runOnUiThread, so they
     * may run off the UI thread while instantiateItem reads the map.
     */
    Map<String, GameStatsCardData> gameStatsById = Collections.synchronizedMap(new HashMap<String, GameStatsCardData>());
    /**
     * Team data shared by every Player and Standings page; once it is set, later deliveries are
     * ignored.
     */
    TeamData teamData;
    View[] views;
    /**
     * Used for inflating, for runOnUiThread and as the only basis of equals and hashCode.
     */
    Activity context;
    /**
     * Analytics major value passed to every card builder and card click event.
     */
    String resourceMajor;
    private ChildHeightListener mHeightChangeListener;

    /**
     * GameStats mode: three pages from one stats object; views stays null, so getCount depends
     * only on gameStatsCardData.
     */
    public ViewPagerAdapter(GameStatsCardData gameStatsCardData, Activity activity, SelectedItemListener listener, String resourceMajor) {
        this.gameStatsCardData = gameStatsCardData;
        context = activity;
        this.listener = listener;
        this.resourceMajor = resourceMajor;
        contentType = Card.ContentType.GameStats;
    }

    /**
     * Views mode: one page per array entry, in array order; a null array gives zero pages.
     */
    public ViewPagerAdapter(View[] viewArray, Activity activity, SelectedItemListener listener, String resourceMajor) {
        views = viewArray;
        context = activity;
        this.listener = listener;
        this.resourceMajor = resourceMajor;
        contentType = Card.ContentType.Views;
    }

    public void setChildHeightListener(ChildHeightListener mHeightChangeListener) {
        this.mHeightChangeListener = mHeightChangeListener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, final int position, final Object object)
    {
        super.setPrimaryItem(container, position, object);
        // Forwards the position on every call; the pager may call this more than once for the same
        // page, so listeners should tolerate repeats.
        listener.onItemSelected(position);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        DLog.v("in instantiateItem position = " + position);
        final ViewGroup boxCard;
        switch (contentType) {
            case Views:
                // Each view's type picks the card builder below; Uber falls through to the default
                // image card and is then handed to the third-party renderer.
                final View  finalView = views[position];
                final LayoutInflater inflater = LayoutInflater.from(context);
                switch (finalView.type) {
                    case GameMatchup:
                        DLog.v("viewType = GameMatchup");
                        // A listener is registered each time this page is built; the view id keys
                        // both the callback and the gameStatsById lookup.
                        Config.gameStatsCache.registerForGameStatsCallback(finalView.id, new GameStatsCache.GameStatsListener() {
                            @Override
                            public void onGameStatsLoaded(String id, GameStatsCardData gameStatsCardData) {
                                DLog.v("in onGameStatsLoaded for id " + id);
                                // Only the first loaded stats for each id are kept. Later
                                // callbacks for the same id are ignored.
                                if (gameStatsById.get(id) == null) {
                                    DLog.v("setting gameStatsCardData");
                                    gameStatsById.put(id, gameStatsCardData);
                                    // notifyDataSetChanged must run on the UI thread. Because
                                    // getItemPosition returns POSITION_NONE, it makes the pager
                                    // drop this page and rebuild it with the stored stats.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });

                                }
                            }
                        });
                        // The card is built right away with the stats stored for this id, which may
                        // still be null on first display. The callback above triggers the rebuild
                        // with real data.
                        boxCard = CardCreator.getBoxCard(container, gameStatsById.get(finalView.id), context, resourceMajor);
                        break;
                    case ShotTracker:
                        Config.gameStatsCache.registerForGameStatsCallback(finalView.id, new GameStatsCache.GameStatsListener() {
                            @Override
                            public void onGameStatsLoaded(String id, GameStatsCardData gameStatsCardData) {
                                if (gameStatsById.get(id) == null) {
                                    gameStatsById.put(id, gameStatsCardData);
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });

                                }
                            }
                        });
                        boxCard = CardCreator.getShotTrackerCard(container, gameStatsById.get(finalView.id), context, resourceMajor);
                        break;
                    case GameFlow:
                        Config.gameStatsCache.registerForGameStatsCallback(finalView.id, new GameStatsCache.GameStatsListener() {
                            @Override
                            public void onGameStatsLoaded(String id, GameStatsCardData gameStatsCardData) {
                                if (gameStatsById.get(id) == null) {
                                    gameStatsById.put(id, gameStatsCardData);
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });

                                }
                            }
                        });
                        boxCard = CardCreator.getGameFlowCard(container, gameStatsById.get(finalView.id), context,resourceMajor);
                        break;
                    case Drive:
                        Config.gameStatsCache.registerForGameStatsCallback(finalView.id, new GameStatsCache.GameStatsListener() {
                            @Override
                            public void onGameStatsLoaded(String id, GameStatsCardData gameStatsCardData) {
                                if (gameStatsById.get(id) == null) {
                                    gameStatsById.put(id, gameStatsCardData);
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });

                                }
                            }
                        });
                        // The stored stats are cast to FootballStatsCardData, so a Drive id must
                        // map either to football stats or to nothing yet.
                        boxCard = new DriveCardCreator().getDriveCard(container, (FootballStatsCardData) gameStatsById.get(finalView.id), context, resourceMajor);
                        break;
                    case Player:
                    case Standings:
                        // Not keyed by id: each Player or Standings page adds its own callback,
                        // and all of them fill the single teamData field.
                        Config.teamDataCache.registerForTeamDataCallback(new TeamDataCache.TeamDataListener() {
                            @Override
                            public void onTeamDataReceived(TeamData teamDataNew) {
                                if (teamData==null) {
                                    teamData = teamDataNew;
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                        // The same standings builder serves both Player and Standings pages, and
                        // receives a null teamData until the first callback arrives.
                        boxCard = CardCreator.getStandingsCard(container, teamData, context, resourceMajor, finalView.analyticsId);
                        break;
                    case Uber:

                    default: //display standard image card
                        // The inflated root is cast to AnalyticsReportingRelativeLayout; its
                        // major, typeMinor and minor values carry this card's analytics identity.
                        boxCard =(ViewGroup)  inflater.inflate(R.layout.card_view_image_page, container, false);
                        AnalyticsReportingRelativeLayout rView = (AnalyticsReportingRelativeLayout) boxCard;
                        rView.major = resourceMajor;
                        rView.typeMinor = finalView.analyticsId;
                        rView.minor = null;

                        //get the thumbnail
                        ImageView thumb = (ImageView)boxCard.findViewById(R.id.card_view_image_thumb);
                        // The thumbnail is labelled only when there is a non-empty analyticsId;
                        // for example, id promo1 gives card_image_promo1.
                        if (thumb != null && finalView.analyticsId != null && !finalView.analyticsId.isEmpty()) {
                            thumb.setContentDescription("card_image_" + finalView.analyticsId);
                        }
                        //load image into imageview

                        Picasso.with(context)
                                .load(finalView.imageUrl)
                                .into((ImageView) boxCard.findViewById(R.id.card_view_image_thumb));

                        //Hide the text when the card has neither title nor description
                        if ("".equals(finalView.title) && "".equals(finalView.description)) {//in case of uber cards the title and description will be empty hence hiding the views accordingly
                            boxCard.findViewById(R.id.text_fields).setVisibility(android.view.View.GONE);
                        }else {
                            // When only one of title and description is present, just the empty
                            // one is hidden and the other stays visible.
                            if (!"".equals(finalView.title))
                                ((TextView) boxCard.findViewById(R.id.title)).setText(finalView.title); //set the title
                            else
                                boxCard.findViewById(R.id.title).setVisibility(android.view.View.GONE);

                            if (!"".equals(finalView.description))
                                ((TextView) boxCard.findViewById(R.id.description)).setText(finalView.description);//set the description
                            else
                                boxCard.findViewById(R.id.description).setVisibility(android.view.View.GONE);
                        }

                        boxCard.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                // Adobe click tracking runs on every click when enabled, before
                                // and independent of the URL check below.
                                if (MSGAdobeManager.ADOBE_ENABLED) {
                                    MSGAdobeManager.trackCardClick(resourceMajor, finalView.accessibilityString);
                                }
                                YCUrl url = new YCUrl(finalView.URL);
                                // Only BelraVel-style links are resolved and counted as card
                                // clicks. For any other URL the click does nothing beyond the
                                // Adobe tracking above.
                                if(url.isYCLink()) {
                                    AnalyticsManager.registerCardViewClickEvent(resourceMajor, null, finalView.analyticsId, Config.APP_ID);
                                    YCUrlResolver.get().resolveUrl(url, context, URLResolver.LaunchType.PUSH_TOP);
                                }

                            }
                        });

                        // After the common image setup, the application object draws Uber cards
                        // over the same layout, but only if it implements RenderThirdPartyCard;
                        // otherwise they stay plain image cards.
                        if(finalView.type.equals(View.ViewType.Uber)) {
                            if (context.getApplicationContext() instanceof RenderThirdPartyCard) {
                                ((RenderThirdPartyCard) context.getApplicationContext()).drawCard(finalView, rView);
                            }
                        }


                        break;
                }if (finalView.analyticsId != null && finalView.analyticsId.length() > 0) {
                    // Applies to every Views-mode card type; for example, analyticsId game42 gives
                    // the description card_game42.
                    boxCard.setContentDescription("card_" + finalView.analyticsId);
                }
                // This first add gives the card a parent before it is measured for its height; the
                // shared steps after the outer switch detach it and add it again.
                container.addView(boxCard);
                // Only Views-mode pages report a height to the ChildHeightListener.
                notifyHieghtChange(boxCard);
                break;
            default:
                // Position 0 is the box score, position 2 the shot tracker, and any other position
                // (in practice 1) the game flow card.
                if (gameStatsCardData != null) {
                    switch (position) {
                        case 0:
                            boxCard = CardCreator.getBoxCard(container, gameStatsCardData, context, resourceMajor);
                            break;
                        case 2:
                            boxCard = CardCreator.getShotTrackerCard(container, gameStatsCardData, context, resourceMajor);
                            break;
                        default:
                            boxCard = CardCreator.getGameFlowCard(container, gameStatsCardData, context, resourceMajor);
                            break;
                    }
                } else {
                    // Nothing is built without stats; getCount is 0 in that case, so the pager
                    // does not normally ask for a page.
                    return null;
                }
        }
        // addView throws for a child that already has a parent, so the card is detached first; in
        // Views mode that parent is the container from the add above.
        if (boxCard.getParent() != null && boxCard.getParent() instanceof  ViewGroup) {
            ((ViewGroup) boxCard.getParent()).removeView(boxCard);
        }
        // The tag records the position the page was built for.
        boxCard.setTag(position);
        container.addView(boxCard);
        return boxCard;
    }

    public void notifyHieghtChange(ViewGroup boxCard) {
        // A spec of 0 is UNSPECIFIED with size 0, so the card reports its natural height with no
        // width or height limit.
        boxCard.measure(0, 0);
        int newHeight = boxCard.getMeasuredHeight();
        if (null != mHeightChangeListener)
            mHeightChangeListener.notifyChildHeight(newHeight);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ViewPagerAdapter that = (ViewPagerAdapter) o;

        // Two adapters are equal when both hold equal activities or both hold null; stats, views
        // and listeners are not compared.
        return !(context != null ? !context.equals(that.context) : that.context != null);
    }

    @Override
    public int hashCode() {
        // Matches equals: only context contributes to the hash.
        return  context != null ? context.hashCode() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone after notifyDataSetChanged and
        // re-instantiate all of them, which is how cache callbacks get new data on screen.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the card view itself, as returned by instantiateItem.
        container.removeView((android.view.View) object);
    }

    @Override
    public boolean isViewFromObject(android.view.View view, Object object) {
        // This works because each page object and its view are the same instance.
        return view == object;
    }

    @Override
    public int getCount() {
        switch (contentType) {
            case GameStats:
                // GameStats mode shows three pages once stats exist, matching positions 0 to 2 in
                // instantiateItem.
                return gameStatsCardData != null ? 3 : 0;
            case Views:
                return views != null ? views.length : 0;
            default:
                return 0;
        }
    }


}
