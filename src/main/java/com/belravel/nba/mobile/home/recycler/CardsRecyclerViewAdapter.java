/*
 * Renders an array of Card objects as home-screen cards in a RecyclerView. getItemViewType maps
 * each card to a view type, onCreateViewHolder inflates a layout for it, and the
 * HomeRecyclerViewHolder constructor finds that layout's child views. onBindViewHolder then fills
 * the card. Inline ads, events, menu sections and some custom photos return early; every other
 * card gets a background, a header, buttons and content chosen by cardType and contentType. Data
 * that arrives later comes through listeners that each holder owns and registers with the Config
 * caches, or through an RxJava media fetch; onViewRecycled unregisters or cancels them. All
 * holders share one AdView, and the first Standings data received is kept in teamData.
 */
package com.belravel.nba.mobile.home.recycler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.fonts.FontTextView;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.calendar.events.EventDetailActivity;
import com.belravel.nba.mobile.draft.results.data.DraftDataCache;
import com.belravel.nba.mobile.draft.results.data.HomeDraftData;
import com.belravel.nba.mobile.draft.results.data.Pick;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.leaders.Leader;
import com.belravel.nba.mobile.gamestats.leaders.TeamLeadersData;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.Card.CardType;
import com.belravel.nba.mobile.home.cards.CardCreator;
import com.belravel.nba.mobile.home.cards.carousel.ReactiveHorizontalScrollView;
import com.belravel.nba.mobile.home.cards.pager.PageControl;
import com.belravel.nba.mobile.home.cards.pager.RatioViewPager;
import com.belravel.nba.mobile.home.cards.pager.ViewPagerAdapter;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingCardView;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingImageView;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingInlineAdView;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingSubCardView;
import com.belravel.nba.mobile.home.cards.view_extension.RenderThirdPartyCard;
import com.belravel.nba.mobile.home.view.CurrentGamesView;
import com.belravel.nba.mobile.home.view.MediaItemGridView;
import com.belravel.nba.mobile.home.view.MediaItemListView;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.playoffs.PlayoffsData;
import com.belravel.nba.mobile.playoffs.PlayoffsDataCache;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobile.statistics.team.data.TeamData;
import com.belravel.nba.mobile.statistics.team.data.TeamDataCache;
import com.belravel.nba.mobile.ui.SimpleViewPagerAdapter;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobile.widget.DateWidget;
import com.belravel.nba.mobileapp.R;
import com.belravel.nba.mobileapp.databinding.MediaCarouselCardBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Handles all home screen cards.
 */
public class CardsRecyclerViewAdapter extends RecyclerView.Adapter<CardsRecyclerViewAdapter.HomeRecyclerViewHolder> {
    /**
     * getItemViewType returns these three values in place of a CardType ordinal.
     * onCreateViewHolder and the holder constructor compare against them before any ordinal, so
     * they must differ from every CardType ordinal that those methods test.
     */
    private static final int TYPE_INLINE_AD = 1234;
    private static final int TYPE_EVENT = 4321;
    private static final int TYPE_CUSTOM_PHOTO = 6381;
    private static final String TAG = CardsRecyclerViewAdapter.class.getSimpleName();
    /**
     * Used as the analytics "major" value for card views, sub-cards and header icons, and passed
     * to the click-tracking and card-button analytics calls.
     */
    private String resourceMajor;
    /**
     * Only read by the debug log in setUpViewsCards.
     */
    boolean isIconSizeCards = false;
    /**
     * When non-null, it is added as the "yinz actvity extra league param" extra to intents from ad
     * clickthroughs that are not http links, event details, playoff game cards and player cards.
     */
    private String leagueOverride;
    /**
     * Used for inflation, Picasso loads, resources and startActivity; pxToDp and the media
     * subscriber check it for null.
     */
    private Context context;
    /**
     * The runOnUiThread target for cache callbacks, and the host passed to ViewPagerAdapter and
     * CardCreator.
     */
    private Activity activity;
    /**
     * Null until setCards is called; getItemCount then reports zero and onBindViewHolder binds
     * nothing.
     */
    private Card[] cards;
    /**
     * One AdView shared by every holder. The first holder constructor creates it, and each bind of
     * an ad card that uses doubleclick_id moves it into that card.
     */
    private AdView adView;
    /**
     * Holds the first TeamData delivered to a Standings listener. Once it is set, later deliveries
     * are ignored, and CardCreator receives this value for every Standings view.
     */
    private TeamData teamData;
    /**
     * Captured in onAttachedToRecyclerView. The split-equally sizing in setUpViewsCards subtracts
     * its margins and padding when it is non-null.
     */
    private RecyclerView containingRecyclerView;


    /**
     * Passes a null league override, so no league extra is ever attached to the intents this
     * adapter starts.
     */
    public CardsRecyclerViewAdapter(Context context, Activity activity, String resourceMajor) {
        this(context, activity, resourceMajor, null);
    }

    public CardsRecyclerViewAdapter(Context context, Activity activity, String resourceMajor, String leagueOverride) {
        this.context = context;
        this.activity = activity;
        this.resourceMajor = resourceMajor;
        this.leagueOverride = leagueOverride;
    }

    /**
     * Stores the array as given and does not notify, so the list only refreshes after the caller
     * calls a notify method.
     */
    public void setCards(Card[] modules) {
        this.cards = modules;
    }


    /**
     * Any type not tested here, such as the Pager, Single, Table or Grid ordinals, gets
     * card_view_pager. The holder constructor repeats this branching to find child views, so a new
     * layout branch here needs a matching branch there.
     */
    @Override
    public HomeRecyclerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View layout;
        if (viewType == Card.CardType.Carousel.ordinal()) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_carousel, parent, false);
        } else if (viewType == TYPE_INLINE_AD) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_inline_ad, parent, false);
        } else if (viewType == TYPE_EVENT) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item_view_large, parent, false);
        } else if (viewType == TYPE_CUSTOM_PHOTO) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_custom_photo, parent, false);
        } else if (viewType == Card.CardType.MenuSection.ordinal()) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_section_card, parent, false);
        } else {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_pager, parent, false);
        }
        return new HomeRecyclerViewHolder(layout, viewType, this.resourceMajor);
    }

    /**
     * Divides by densityDpi over the 160-dpi baseline. For example, 300 px on a 480-dpi screen
     * gives 300 / (480 / 160) = 100 dp. With no context the pixel value is returned unchanged.
     */
    public float pxToDp(int px) {
        if (this.context != null) {
            return px / (this.context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        }
        return px;
    }

    /**
     * Rebinds a possibly recycled holder, so every view it touches is set again or reset here.
     * Inline ads, events, menu sections and custom photos in the AllBlacks app return early; all
     * other cards go through background, header and buttons, then content chosen by cardType.
     */
    @Override
    public void onBindViewHolder(final HomeRecyclerViewHolder holder, int position) {
        // Applied to every holder before the card is checked, including holders of ads and events.
        if (Config.isAllBlacksApp())
            holder.cardView.setAlpha(.88f);

        // Guards against binding before setCards, or against a position past the end of a shorter
        // array. In those cases the holder keeps whatever it showed before.
        if (this.cards != null && this.cards.length > position) {
            final Card card = this.cards[position];

            // Gives each card an accessibility label built from its analytics id, for example
            // "card_" plus "scores".
            holder.itemView.setContentDescription("card_" + card.analyticsId);

            // Identifies the card this holder now shows, for example path "/home" and id "12" give
            // "/home12". Async callbacks compare against it to drop results meant for a card the
            // holder no longer shows.
            holder.statsRefreshKey = card.path + card.id;
            // Spanning only applies under a StaggeredGridLayoutManager. Both branches set the span
            // explicitly, because recycled layout params keep the previous card's value.
            if (holder.itemView.getLayoutParams()
                    instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams layoutParams =
                        (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                if (card.isFullWidth) {
                    layoutParams.setFullSpan(true);
                } else {
                    layoutParams.setFullSpan(false);
                }
            }
            // The holder built for TYPE_CUSTOM_PHOTO stored its custom_photo image in adImage, so
            // this shows the bundled home logo and skips the rest of the bind.
            if (Config.isAllBlacksApp() && card.cardType == Card.CardType.CustomPhoto) {
                holder.adImage.setImageResource(R.drawable.home_logo);
                return;
            }
            // There are three outcomes: an image ad when image_url is non-empty, the shared AdView
            // when doubleclick_id is set, or both hidden. Every outcome returns before the header
            // and content steps.
            if (card.isInlineAd) {
                // A non-empty image_url wins over doubleclick_id when a card has both.
                if (holder.adImage != null && !card.ad.image_url.isEmpty()) {
                    holder.adImage.setVisibility(View.VISIBLE);
                    // The shared AdView may still sit inside another ad card, so hiding it here
                    // also hides it there.
                    adView.setVisibility(View.GONE);
                    Picasso.with(this.context).load(card.ad.image_url).into(holder.adImage);
                    // The analytics fields are only filled when the root view is an
                    // AnalyticsReportingInlineAdView; position is stored as its string form.
                    if (holder.cardView instanceof AnalyticsReportingInlineAdView) {
                        ((AnalyticsReportingInlineAdView) holder.cardView).major = this.resourceMajor;
                        ((AnalyticsReportingInlineAdView) holder.cardView).typeMinor = card.ad.id;
                        ((AnalyticsReportingInlineAdView) holder.cardView).position = String.valueOf(position);
                    }
                    // A click always records the inline click event (and the MSGAdobeManager card
                    // click when enabled), but only navigates when a clickthrough URL exists.
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsManager.registerInlineClickEvent(CardsRecyclerViewAdapter.this.context.getResources().getString(R.string.analytics_res_major_home), null, card.ad.id, CardsRecyclerViewAdapter.this.context.getResources().getString(R.string.app_id));
                            if (MSGAdobeManager.ADOBE_ENABLED)
                                MSGAdobeManager.trackCardClick(resourceMajor, card.accessibilityString);

                            if (!TextUtils.isEmpty(card.ad.clickthrough_url)) {
                                Intent intent;
                                // The "http" prefix also matches "https". Such links open in
                                // WebActivity with the ad id as the analytics minor; other schemes
                                // are handed to YCUrlResolver.
                                if (card.ad.clickthrough_url.startsWith("http")) {
                                    intent = new Intent(CardsRecyclerViewAdapter.this.context, WebActivity.class);
                                    intent.putExtra("Web activity extra url", card.ad.clickthrough_url);
                                    intent.putExtra("Web activity extra title", card.ad.title);
                                    intent.putExtra("Web activity extra analytics major res", "AD_WEB");
                                    intent.putExtra("Web activity extra analytics minor res", card.ad.id);
                                } else {
                                    // DO_NOT_LAUNCH makes the resolver return an Intent without
                                    // starting it, so the league extra can be added before
                                    // startActivity below.
                                    intent = YCUrlResolver.get()
                                            .intentForUrl(card.ad.clickthrough_url,
                                                    CardsRecyclerViewAdapter.this.context,
                                                    URLResolver.LaunchType.DO_NOT_LAUNCH);
                                    if (CardsRecyclerViewAdapter.this.leagueOverride != null) {
                                        intent.putExtra("yinz actvity extra league param", CardsRecyclerViewAdapter.this.leagueOverride);
                                    }
                                }
                                CardsRecyclerViewAdapter.this.context.startActivity(intent);
                            }
                        }
                    });
                } else if (card.ad.doubleclick_id != null) {
                    // Only one AdView exists, so this card borrows it. It is shown here and the
                    // image view is hidden.
                    holder.adImage.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    // The Mobile Ads library allows the size and unit id to be set only once per
                    // AdView, so the unit id of the first card reaching this branch stays in use
                    // for every later one.
                    if (adView.getAdSize() == null) {
                        adView.setAdSize(AdSize.BANNER);
                    }
                    if (adView.getAdUnitId() == null) {
                        adView.setAdUnitId(card.ad.doubleclick_id);
                    }
                    LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // A view can only have one parent, so the AdView is detached first.
                    // removeAllViews clears every child of that old parent, not just the AdView.
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeAllViews();
                    holder.cardView.addView(adView, adParams);
                    // Builds a request with one registered test device and loads it on every bind.
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .build();
                    adView.loadAd(adRequest);
                } else {
                    // An ad with neither an image nor doubleclick_id shows nothing.
                    holder.adImage.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                }
                return;
            } else if (card.isEvent) {
                // Nothing is bound unless the root layout contains a DateWidget under date_widget;
                // the bind still returns afterwards.
                if (holder.eventView != null && holder.eventView.findViewById(R.id.date_widget) instanceof DateWidget) {
                    ((DateWidget) holder.eventView.findViewById(R.id.date_widget)).setDate(card.event.date);
                    ((TextView) holder.eventView.findViewById(R.id.event_item_title)).setText(card.event.title);
                    ((TextView) holder.eventView.findViewById(R.id.event_item_date)).setText(card.event.dow_time);
                    // An empty subVenue hides the venue line instead of showing blank text.
                    if (!"".equals(card.event.subVenue))
                        ((TextView) holder.eventView.findViewById(R.id.event_item_venue)).setText(card.event.subVenue);
                    else
                        holder.eventView.findViewById(R.id.event_item_venue).setVisibility(View.GONE);
                    // Opens EventDetailActivity for the event's id, adding the league override
                    // when one is set.
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (MSGAdobeManager.ADOBE_ENABLED)
                                MSGAdobeManager.trackCardClick(resourceMajor, card.accessibilityString);

                            Intent intent = EventDetailActivity.createIntent(CardsRecyclerViewAdapter.this.context,
                                    card.event.id);
                            if (CardsRecyclerViewAdapter.this.leagueOverride != null) {
                                intent.putExtra("yinz actvity extra league param", CardsRecyclerViewAdapter.this.leagueOverride);
                            }
                            CardsRecyclerViewAdapter.this.context.startActivity(intent);
                        }
                    });
                    Picasso.with(this.context).load(card.event.image_url)
                            .into((ImageView) holder.eventView.findViewById(R.id.event_item_image));

                    // The ticket button is optional in the layout. Without it the event card has
                    // only the card-wide click.
                    final View ticketsBtn = holder.eventView.findViewById(R.id.event_item_ticket_button);
                    if (ticketsBtn != null) {
                        // tickets_url is preferred and event.url is the fallback. For example, an
                        // empty tickets_url with a non-empty url uses url; if both are empty, no
                        // ticket listener is set.
                        String ticketsUrl = null;
                        if (TextUtils.isEmpty(card.event.tickets_url)) {
                            if (!TextUtils.isEmpty(card.event.url)) {
                                ticketsUrl = card.event.url;
                            }
                        } else {
                            ticketsUrl = card.event.tickets_url;
                        }
                        if (ticketsUrl != null) {
                            final String ticketClickUrl = ticketsUrl;
                            ticketsBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Links that YCUrl recognises go through the resolver with the
                                    // button's own context; any other link opens WebActivity
                                    // titled "Buy Tickets", without analytics extras.
                                    final YCUrl url = new YCUrl(ticketClickUrl);
                                    if (url.isYCLink()) {
                                        YCUrlResolver.get().resolveUrl(url, ticketsBtn.getContext());
                                    } else {
                                        Intent intent = new Intent(CardsRecyclerViewAdapter.this.context, WebActivity.class);
                                        intent.putExtra("Web activity extra url", ticketClickUrl);
                                        intent.putExtra("Web activity extra title", "Buy Tickets");
                                        CardsRecyclerViewAdapter.this.context.startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                }
                // Events skip the shared header, buttons and content steps, even when the layout
                // check above failed.
                return;
            }
            // Menu sections build their own rows inside menuFrame and use none of the header or
            // pager views.
            if (card.cardType == CardType.MenuSection) {
                setUpMenuCards(holder, card);
                return;
            }

            // Below API 21 the card's background drawable is tinted with MULTIPLY. TRANSPARENT
            // gives zero alpha, and WHITE leaves the drawable's colours unchanged. From 21 on the
            // background colour is set directly.
            if (card.backgroundType == Card.BackgroundType.None) {
                if (Build.VERSION.SDK_INT < 21)
                    holder.cardView.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
                else
                    holder.cardView.setBackgroundColor(Color.TRANSPARENT);
            } else if (holder.cardView instanceof CardView) {
                //keep solid white as default
                if (Build.VERSION.SDK_INT < 21)
                    holder.cardView.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                else
                    holder.cardView.setBackgroundColor(Color.WHITE);
                // The analytics typeMinor is set only in this branch, so cards without a
                // background keep any value left by an earlier bind.
                if (holder.cardView instanceof AnalyticsReportingCardView)
                    ((AnalyticsReportingCardView) holder.cardView).typeMinor = card.analyticsId;
            }
            //header
            if (!card.header.title.equals("")) {
                // A non-empty title shows the header with its description and optional icon; an
                // empty title hides the whole header.
                holder.headerTitle.setText(card.header.title);
                holder.headerDescription.setText(card.header.description);
                // An empty description is hidden so it leaves no blank line under the title.
                if ("".equals(card.header.description)) {
                    holder.headerDescription.setVisibility(View.GONE);
                }
                if (!"".equals(card.header.iconUrl)) {
                    // The icon's analytics id adds a fixed prefix, for example header analyticsId
                    // "news" gives "Card/Header/news".
                    final String iconAnalyticsId = "Card/Header/" + card.header.analyticsId;
                    holder.headerThumb.major = this.resourceMajor;
                    holder.headerThumb.minor = null;
                    holder.headerThumb.typeMinor = iconAnalyticsId;
                    Picasso.with(this.context).load(card.header.iconUrl).into(holder.headerThumb);
                    // Tapping the header icon only records an analytics event; it does not
                    // navigate.
                    holder.headerThumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsManager.registerCardIconClickEvent(CardsRecyclerViewAdapter.this.resourceMajor, null, iconAnalyticsId, Config.APP_ID);
                        }
                    });
                } else {
                    holder.headerThumb.setVisibility(View.GONE);
                }
                // Shown explicitly because a recycled holder may have hidden the header for an
                // earlier card.
                holder.header.setVisibility(View.VISIBLE);

            } else if (holder.header != null) {
                // The header is null only when the layout has no card_view_header view.
                holder.header.setVisibility(View.GONE);
            }

            //buttons
            holder.buttonFrame.removeAllViews();
            // Table and Grid cards get no buttons here. Their media views use the first button's
            // URL as a "more" link, as the Table and Grid branches below show.
            if (card.cardType != CardType.Table && card.cardType != CardType.Grid && card.buttons != null && holder.buttonFrame != null) {

                View lastDivider = null;

                for (final Card.Button button : card.buttons) {
                    // Inflating with a null root drops the layout_ attributes of card_button's
                    // root, so the frame applies its default layout params to each button.
                    View cardButton = LayoutInflater.from(this.context).inflate(R.layout.card_button, null);
                    FontTextView buttonText = (FontTextView) cardButton.findViewById(R.id.card_button_text);
                    buttonText.setText(button.title);
                    buttonText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the button's analytics id, then resolves its URL through
                            // YCUrlResolver with the adapter context.
                            AnalyticsManager.registerCardButtonClickEvent(CardsRecyclerViewAdapter.this.resourceMajor, null, button.analyticsId, Config.APP_ID);
                            YCUrlResolver.get().resolveUrl(new YCUrl(button.URL), CardsRecyclerViewAdapter.this.context);
                        }
                    });
                    holder.buttonFrame.addView(cardButton);
                    // Each button carries its own divider; only the divider of the last button
                    // added is kept in this variable.
                    lastDivider = cardButton.findViewById(R.id.card_button_divider);
                }
                // no divider after the last button
                if (lastDivider != null) {
                    // Hides that last divider so no line trails the final button.
                    lastDivider.setVisibility(View.GONE);
                }
            }

            // Both pagers are hidden, detached from their adapters and emptied first, because a
            // recycled holder may still hold another card's pages.
            if (card.cardType == CardType.Pager || card.cardType == CardType.Single) {
                holder.viewPager.setVisibility(View.GONE);
                holder.viewPager255.setVisibility(View.GONE);
                holder.viewPager.setAdapter(null);
                holder.viewPager255.setAdapter(null);
                holder.viewPager.removeAllViews();
                holder.viewPager255.removeAllViews();
                if (card.contentType == Card.ContentType.Views) {
                    if (card.views != null) {
                        ViewPager viewPager;
                        // Stats cards use the card_view_pager_holder_255 pager. Other cards use a
                        // RatioViewPager sized from the first view's height and width, passed in
                        // that order.
                        if (card.containsStats) {
                            viewPager = holder.viewPager255;
                        } else {
                            viewPager = holder.viewPager;
                            if (card.views[0] != null) {
                                ((RatioViewPager) viewPager).setWH(card.views[0].layoutHeight, card.views[0].layoutWidth);
                            }
                        }
                        // The adapter reports the selected page back so the dots follow swipes.
                        ViewPagerAdapter adapter = new ViewPagerAdapter(card.views, this.activity, new ViewPagerAdapter.SelectedItemListener() {
                            @Override
                            public void onItemSelected(int position) {
                                holder.page_control.setSelected(position);
                            }
                        }, resourceMajor);
                        // Gives the adapter a ResizeToChildHeightListener for the pager that was
                        // chosen above, so child heights are reported against that pager.
                        adapter.setChildHeightListener(new ResizeToChildHeightListener(viewPager));
                        viewPager.setAdapter(adapter);
                        viewPager.setVisibility(View.VISIBLE);
                        // Dots only show for two or more views, but the count and selection are
                        // reset either way.
                        if (card.views.length > 1)
                            holder.page_control.setVisibility(View.VISIBLE);
                        else
                            holder.page_control.setVisibility(View.GONE);
                        holder.page_control.setNumberOfDots(card.views.length);
                        holder.page_control.setSelected(0);
                    } else {
                        // A Views card with no views shows no dots and leaves both pagers hidden.
                        holder.page_control.setVisibility(View.GONE);
                    }
                } else if (card.contentType == Card.ContentType.GameStats && !"".equals(card.id)) {
                    // Drops this holder's previous game listener, so a rebound holder no longer
                    // receives updates for its old game.
                    if (holder.mGameStatsPagerListener != null) {
                        Config.gameStatsCache.unregisterGameStatsListener(holder.mGameStatsPagerListener);
                    }
                    // Captures the key at bind time. The UI-thread step below compares it with the
                    // holder's current key and skips the update if the holder was rebound in the
                    // meantime.
                    final String boundKey = holder.statsRefreshKey;
                    holder.mGameStatsPagerListener = new GameStatsCache.GameStatsListener() {
                        @Override
                        public void onGameStatsLoaded(String gameID, final GameStatsCardData gameStatsCardData) {
                            // Every listener hears every game; only this card's game is shown.
                            if (!gameID.equals(card.id)) {
                                // Only updates for this card's id reach the UI-thread step.
                                return;
                            }
                            // Only run() is used: runOnUiThread posts this object as a Runnable,
                            // and the Thread itself is never started.
                            CardsRecyclerViewAdapter.this.activity.runOnUiThread(new Thread() {
                                @Override
                                public void run() {
                                    // If the key changed, the holder now shows another card, and
                                    // the stale stats are discarded.
                                    if (!boundKey.equals(holder.statsRefreshKey)) {
                                        return;
                                    }
                                    holder.viewPager255.setAdapter(new ViewPagerAdapter(gameStatsCardData, CardsRecyclerViewAdapter.this.activity, new ViewPagerAdapter.SelectedItemListener() {
                                        @Override
                                        public void onItemSelected(int position) {
                                            holder.page_control.setSelected(position);
                                        }
                                    }, CardsRecyclerViewAdapter.this.resourceMajor));
                                    holder.viewPager255.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    };
                    // Registers with the card id. onViewRecycled and the next GameStats bind
                    // unregister the listener.
                    Config.gameStatsCache.registerForGameStatsCallback(card.id, holder.mGameStatsPagerListener);
                    // The dot count is fixed at three here and is not taken from the stats adapter
                    // built later.
                    holder.page_control.setVisibility(View.VISIBLE);
                    holder.page_control.setNumberOfDots(3);
                    holder.page_control.setSelected(0);
                }
            } else if (card.cardType == CardType.Carousel) {
                // Only holders built for non-Pager, non-Single types have carouselFrame. If a
                // Carousel card reaches a holder without it, the holder is rebuilt by a full
                // refresh. The refresh is posted because RecyclerView rejects notify calls while
                // it is binding or laying out.
                if (holder.carouselFrame == null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    return;
                }
                // Old children are cleared and the dots hidden; each content branch below decides
                // whether dots reappear.
                holder.carouselFrame.removeAllViews();
                holder.page_control.setVisibility(View.GONE);
                switch (card.contentType) {
                    case Players:
                        setUpPlayerCards(holder, card);
                        holder.viewPager.setVisibility(View.GONE);
                        break;
                    case Draft:
                        setUpDraftCards(holder, card);
                        holder.viewPager.setVisibility(View.GONE);
                        break;
                    case Views:
                        setUpViewsCards(holder, card);
                        holder.viewPager.setVisibility(View.GONE);
                        break;
                    case Playoffs:
                        setUpPlayoffsCards(holder, card);
                        holder.viewPager.setVisibility(View.GONE);
                        break;
                    // setUpMediaCards clears the pager's adapter and refills it later on the main
                    // thread, so the real dot count is set in its subscriber. This count is only
                    // applied if an adapter is already present.
                    case Media:
                        setUpMediaCards(holder, card);
                        holder.viewPager.setVisibility(View.VISIBLE);
                        holder.page_control.setVisibility(View.VISIBLE);
                        if (holder.viewPager.getAdapter() != null) {
                            holder.page_control.setNumberOfDots(
                                    holder.viewPager.getAdapter().getCount()
                            );
                        }
                    // Media runs on into default, which only breaks.
                    default:
                        break;
                }
                ((ReactiveHorizontalScrollView) holder.carouselFrame.getParent()).setOnScrollListener(
                        new ReactiveHorizontalScrollView.OnScrollListener() {
                            // Selects the dot of the first child that lies fully in view; -1, when
                            // no child does, leaves the selection unchanged.
                            @Override
                            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                                int visibleView = getVisibleView(holder.carouselFrame);
                                if (visibleView >= 0) {
                                    holder.page_control.setSelected(visibleView);
                                }
                            }
                        });


            } else if (card.cardType == CardType.Table) {
                // Switches on the raw ordinal of contentType. Only ordinals 0, 2 and 3 are
                // handled, and any other ordinal leaves the Table card with only its header and
                // buttons.
                switch (card.contentType.ordinal()) {
                    case 0:
                        // Shows the current-games list loaded from the card's path, in place of
                        // the pagers.
                        holder.currentGamesView.setVisibility(View.VISIBLE);
                        holder.currentGamesView.loadGames(card.path);
                        holder.viewPager.setVisibility(View.GONE);
                        // This holder's viewPager255 field is null for non-Pager types, so that
                        // pager is found by id on the card instead.
                        holder.cardView.findViewById(R.id.card_view_pager_holder_255).setVisibility(View.GONE);
                        // An empty games list collapses the card to zero height; when the list
                        // fills again the height goes back to WRAP_CONTENT.
                        holder.currentGamesView.setOnGamesListEmptyListener(new CurrentGamesView.OnGamesListEmptyListener() {
                            @Override
                            public void onGamesListIsEmpty(CurrentGamesView instance) {
                                ViewGroup.LayoutParams layoutParams = holder.cardView.getLayoutParams();
                                layoutParams.height = 0;
                                holder.cardView.setLayoutParams(layoutParams);
                            }

                            @Override
                            public void onGamesListBecameNonEmpty(CurrentGamesView instance) {
                                ViewGroup.LayoutParams layoutParams = holder.cardView.getLayoutParams();
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                holder.cardView.setLayoutParams(layoutParams);
                            }
                        });
                        break;
                    case 2:
                        // The "more" URL is first the first button's URL, then replaced by
                        // mediaListMoreLink when that is non-empty.
                        holder.mMediaItemListView.setVisibility(View.VISIBLE);
                        holder.mMediaItemListView.loadMediaItems(card.path);
                        if (card.buttons != null && card.buttons.length > 0) {
                            holder.mMediaItemListView.setYCURL(card.buttons[0].URL);
                        }
                        if (!TextUtils.isEmpty(card.mediaListMoreLink)) {
                            holder.mMediaItemListView.setYCURL(card.mediaListMoreLink);
                        }

                        holder.viewPager.setVisibility(View.GONE);
                        holder.cardView.findViewById(R.id.card_view_pager_holder_255).setVisibility(View.GONE);
                        break;
                    case 3:
                        // The styled-button list is added on top of the card and uses card.views
                        // as its rows.
                        setupStyledButtons(holder, card);
                        holder.viewPager.setVisibility(View.GONE);
                        break;
                }
            } else if (card.cardType == CardType.Grid) {
                // Only the Media content type is handled for Grid cards; its "more" URL follows
                // the same order as the Table media list.
                switch (card.contentType) {
                    case Media:
                        holder.mMediaItemGridView.setVisibility(View.VISIBLE);
                        holder.mMediaItemGridView.loadMediaItems(card.path);
                        if (card.buttons != null && card.buttons.length > 0) {
                            holder.mMediaItemGridView.setYCURL(card.buttons[0].URL);
                        }
                        if (!TextUtils.isEmpty(card.mediaListMoreLink)) {
                            holder.mMediaItemGridView.setYCURL(card.mediaListMoreLink);
                        }

                        holder.viewPager.setVisibility(View.GONE);
                        holder.cardView.findViewById(R.id.card_view_pager_holder_255).setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * fromCallable defers all work until subscription, so synchronized guards only the building of
     * the Observable, not the request. A failed response or missing data gives an empty list; an
     * exception thrown in call goes to the subscriber's error action.
     */
    private synchronized Observable<ArrayList<MediaItem>> getMediaItemObservable(final String path) {

        return Observable.fromCallable(new Callable<ArrayList<MediaItem>>() {
            @Override
            public ArrayList<MediaItem> call() throws Exception {
                String url = (CardsRecyclerViewAdapter.this.activity instanceof YinzActivity ?
                        Config.getBaseUrl(((YinzActivity) CardsRecyclerViewAdapter.this.activity).getOverrideLeagueString()) : Config.getBaseUrl()) + path;
                Connection connection = ConnectionFactory.getConnection(
                        url,
                        ConnectionFactory.RequestMethod.GET, null,
                        null, null, true, true, true);
                ArrayList<MediaItem> mediaItems = new ArrayList<>();
                // Only a successful response with a body is parsed; anything else returns the
                // empty list.
                if (connection.data != null && connection.successfulResponse()) {
                    Node root = NodeFactory.nodeFromBytes(connection.data);

                    //parse data
                    Iterator<MediaGroup> groups = new MediaData(root).iterator();
                    while (groups.hasNext()) {
                        for (MediaItem item : groups.next()) {
                            mediaItems.add(item);
                        }
                    }

                }
                return mediaItems;
            }
        });

    }

    /**
     * Builds a vertical list of styled buttons and adds it to the card on top of the shared
     * layout. It also shows the card image in the header's image_view, or hides that view when
     * there is no image URL.
     */
    private void setupStyledButtons(final HomeRecyclerViewHolder holder, final Card card) {
        final LayoutInflater inflater = LayoutInflater.from(this.context);
        LinearLayout baseView = new LinearLayout(this.context);

        baseView.setOrientation(LinearLayout.VERTICAL);
        baseView.setGravity(Gravity.CENTER_VERTICAL);

        // The image view is looked up inside the header, so this needs a layout that has
        // card_view_header.
        ImageView imageView = (ImageView) holder.header.findViewById(R.id.image_view);

        if (!TextUtils.isEmpty(card.imageURL)) {
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(this.context)
                    .load(card.imageURL)
                    .fit()
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(card.header.title)) {
            // With a header title, the list starts 45 dp lower so it sits below the header rather
            // than over it.
            baseView.setPadding(0, UiUtils.dpToPixels(45), 0, 0);
        }

        View v = new View(this.context);
        v.setBackgroundColor(Color.BLACK);
        // The divider is 4 pixels high, not 4 dp, so its thickness varies with screen density.
        ViewGroup.LayoutParams divLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,4);
        v.setLayoutParams(divLp);
        baseView.addView(v);

        // The vertical list is added to the card on every bind. A list left by an earlier bind
        // is removed first.
        View oldList = holder.cardView.findViewWithTag("styled_buttons");
        if (oldList != null) {
            holder.cardView.removeView(oldList);
        }
        baseView.setTag("styled_buttons");
        holder.cardView.addView(baseView);

        // Each view becomes one row whose click resolves that view's URL through YCUrlResolver.
        for (final com.belravel.nba.mobile.home.cards.View view : card.views) {
            View styledButton = inflater.inflate(R.layout.item_styled_button, baseView, false);
            final TextView textView = (TextView) styledButton.findViewById(R.id.title_text_view);
            textView.setText(view.title);
            styledButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YCUrlResolver.get().resolveUrl(view.URL, CardsRecyclerViewAdapter.this.context);
                }
            });
            baseView.addView(styledButton);
        }
    }


    /**
     * Cancels any fetch still running for the previous card and clears the adapter. This stops old
     * pages from showing, and the subscriber's null-adapter check relies on it.
     */
    private void setUpMediaCards(final HomeRecyclerViewHolder holder, final Card card) {
        if (holder.mediaSubscription != null && !holder.mediaSubscription.isUnsubscribed()) {
            holder.mediaSubscription.unsubscribe();
        }
        holder.viewPager.setAdapter(null);


        // The request runs on the io scheduler and the result is handled on the main thread, where
        // the pager can be changed.
        holder.mediaSubscription = getMediaItemObservable(card.path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MediaItem>>() {
                    @Override
                    public void call(ArrayList<MediaItem> mediaItems) {
                        Log.i("card debug", "holder: " + holder + " card path:" + card.path);

                        // The adapter is cleared on each bind, so a pager that already has one
                        // here was built for this card and is left as it is.
                        if (CardsRecyclerViewAdapter.this.context != null
                                && holder.viewPager.getAdapter() == null) {
                            SimpleViewPagerAdapter carouselAdapter =
                                    new SimpleViewPagerAdapter() {
                                        @Override
                                        public float getPageWidth(int position) {
                                            // Each page takes one span's share of the pager width.
                                            // For example, a span count of 2 gives 0.5, so two
                                            // media cards show at once.
                                            return 1f / CardsRecyclerViewAdapter.this.context.getResources().getInteger(R.integer.home_screen_span_count);
                                        }
                                    };

                            holder.viewPager.setPageMargin((int)CardsRecyclerViewAdapter.this.context.getResources().getDimension(R.dimen.media_carousel_offset));
                            // With clipping off, neighbouring pages stay visible in the pager's
                            // padding.
                            holder.viewPager.setClipToPadding(false);
                            holder.viewPager.setAdapter(carouselAdapter);
                            // Views are added after setAdapter, so notifyDataSetChanged below is
                            // needed for the pager to show them.
                            for (MediaItem item : mediaItems) {
                                carouselAdapter.addView(mediaViewFromItem(item, holder.viewPager));
                            }
                            holder.page_control.setNumberOfDots(carouselAdapter.getCount());
                            // Keeps the dots in step with the selected page.
                            holder.viewPager.addOnPageChangeListener(
                                    new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int i, float v, int i1) {

                                        }

                                        @Override
                                        public void onPageSelected(int i) {
                                            holder.page_control.setSelected(i);
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int i) {

                                        }
                                    });
                            holder.page_control.setVisibility(View.VISIBLE);
                            // fromCallable emits only once, so the subscription is closed here.
                            // Later binds and onViewRecycled then see isUnsubscribed() and skip
                            // cancelling it.
                            holder.mediaSubscription.unsubscribe();
                            carouselAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the subscription is closed and the pager stays empty, with no
                        // retry.
                        holder.mediaSubscription.unsubscribe();
                    }
                });

    }

    /**
     * Inflating against the pager gives the card layout params without attaching it; the adapter
     * adds it. Data binding fills the card from the item, and a click plays the item under the
     * "RELATED_MEDIA" label.
     */
    private View mediaViewFromItem(final MediaItem item, ViewPager parent) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.media_carousel_card, parent, false);
        MediaCarouselCardBinding.bind(view).setItem(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MSGAdobeManager.ADOBE_ENABLED)
                    MSGAdobeManager.trackCardClick(resourceMajor, item.title);

                MediaActivity.playMediaItem(CardsRecyclerViewAdapter.this.context, item, "RELATED_MEDIA");
            }
        });
        return view;
    }

    /**
     * Scales by the physical horizontal dpi (xdpi), not densityDpi, so it is not an exact inverse
     * of pxToDp. For example, 10 dp at an xdpi of 320 gives 20 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * (this.context.getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so setUpViewsCards can subtract the RecyclerView's margins and padding from the
        // screen width.
        containingRecyclerView = recyclerView;
    }

    /**
     * Adds one child to carouselFrame per view and returns at once for a null or empty array.
     * Thumbnail, Uber and Player views become image sub-cards, Standings views come from
     * CardCreator, and other view types add nothing. The summed image width decides whether the
     * dots show.
     */
    private void setUpViewsCards(final HomeRecyclerViewHolder holder, final Card card) {
        if (card.views == null) return;
        if (card.views.length == 0) return;
        //this is where all of the cards are created
        int iv = 0;
        // Only the widths of image cards are added; Standings cards do not count toward the
        // overflow check.
        int carouselWidth = 0;
        for (final com.belravel.nba.mobile.home.cards.View vd : card.views) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View cardChild = null;
            switch (vd.type) {
                case Thumbnail:
                case Uber:
                case Player: {
                    // The sub-card shell carries the analytics fields. Inflating against
                    // carouselFrame without attaching gives it LinearLayout params with margins.
                    AnalyticsReportingSubCardView v = (AnalyticsReportingSubCardView) inflater.inflate(R.layout.card_view_thumb_carousel_card, holder.carouselFrame, false);

                    v.major = this.resourceMajor;
                    v.minor = null;
                    v.typeMinor = vd.analyticsId;

                    // Inflating into v with a root attaches the page to v and returns v itself, so
                    // cardChild and v are the same view.
                    cardChild = inflater.inflate(R.layout.card_view_image_page, v);

                    final DisplayMetrics metrics = new DisplayMetrics();
                    final WindowManager windowManager =
                            (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(metrics);

                    Log.d("Inside carousel frame", "icons_size" + isIconSizeCards);

                    // These defaults are replaced by one of the two sizing branches below.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Example: a 1080 px screen with RecyclerView margins of 16 px each side, no
                    // padding, card padding of 8 px each side and no item margins gives (1080 - 32
                    // - 16) / 2 = 516, so each card is 496 px square.
                    if (card.splitEqually) {
                        // We slice the screen into 2 equal parts. Taking screenWidth - padding.

                        // Retrieve screen width
                        int screenWidth = metrics.widthPixels;


                        if (containingRecyclerView != null) {
                            ViewGroup.LayoutParams params = containingRecyclerView.getLayoutParams();
                            if (params instanceof ViewGroup.MarginLayoutParams) {
                                ViewGroup.MarginLayoutParams marginLayoutParams =
                                        (ViewGroup.MarginLayoutParams) params;
                                screenWidth = screenWidth - marginLayoutParams.getMarginStart() - marginLayoutParams.getMarginEnd();
                            }
                            // Remove padding. So that we get the card width.
                            screenWidth = screenWidth - (containingRecyclerView.getPaddingLeft() + containingRecyclerView.getPaddingRight());
                        }
                        // Remove card padding
                        screenWidth = screenWidth - (holder.cardView.getPaddingStart() + holder.cardView.getPaddingEnd());
                        // Reads the margins that the inflater took from the sub-card layout, so
                        // the split leaves room for them.
                        ViewGroup.MarginLayoutParams itemViewMarginParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        int viewWidth = (screenWidth - (itemViewMarginParams.getMarginStart() + itemViewMarginParams.getMarginEnd())) / 2;
                        // Set both width and height to that.
                        layoutParams.height = layoutParams.width = viewWidth - 20;

                        // The first card gets a 20 px gap on its right and the second 20 px on its
                        // left, giving a 40 px gutter. A third or later card only gets 10 px on
                        // every side and is logged as unexpected.
                        if (iv == 0) {
                            layoutParams.setMargins(0, 10, 20, 10);
                        } else if (iv == 1) {
                            layoutParams.setMargins(20, 10, 0, 10);
                        } else {
                            Log.e(TAG, "Expected only 2 views. Got more. Alignment will not work as expected");
                            layoutParams.setMargins(10, 10, 10, 10);
                        }
                        iv++;
                        ((ImageView) cardChild.findViewById(R.id.card_view_image_thumb)).setAdjustViewBounds(false);
                    } else {
                        // The size comes from the view's declared layout dimensions: the
                        // UiUtils.pixelsFromDips result divided by four, plus 30. For example, a
                        // result of 800 gives 230 px.
                        layoutParams.height = UiUtils.pixelsFromDips(vd.layoutHeight, context) / 4 + 30;
                        layoutParams.width = UiUtils.pixelsFromDips(vd.layoutWidth, context) / 4 + 30;
                    }

                    Log.d("icons_size:", layoutParams.height + " " + layoutParams.width);
                    cardChild.setLayoutParams(layoutParams);
                    // This running total is compared against the screen width further down to
                    // decide whether the carousel scrolls.
                    carouselWidth += layoutParams.width;

                    ImageView imageView = (ImageView) cardChild.findViewById(R.id.card_view_image_thumb);
                    // Labels the image only when the view has an analytics id, for example
                    // "card_image_" plus that id.
                    if (imageView != null && !vd.analyticsId.isEmpty()) {
                        imageView.setContentDescription("card_image_" + vd.analyticsId);
                    }
                    Picasso.with(this.context).load(vd.imageUrl).into((ImageView)
                            cardChild.
                                    findViewById(R.id.card_view_image_thumb));
                    // When both texts are empty the whole text block is hidden; otherwise each
                    // empty text is hidden on its own.
                    if ("".equals(vd.title) && "".equals(vd.description)) {
                        (cardChild.findViewById(R.id.text_fields)).setVisibility(View.GONE);
                    } else {
                        if (!"".equals(vd.title)) {
                            ((TextView) cardChild.findViewById(R.id.title)).setText(vd.title);
                        } else {
                            (cardChild.findViewById(R.id.title)).setVisibility(View.GONE);
                        }
                        if (!"".equals(vd.description)) {
                            ((TextView) cardChild.findViewById(R.id.description)).setText(vd.description);
                        } else {
                            (cardChild.findViewById(R.id.description)).setVisibility(View.GONE);
                        }
                    }

                    // A click always records analytics, but only URLs that YCUrl recognises are
                    // resolved, using PUSH_TOP; other URLs do nothing.
                    cardChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            YCUrl url = new YCUrl(vd.URL);
                            AnalyticsManager.registerCardViewClickEvent(CardsRecyclerViewAdapter.this.resourceMajor, null, vd.analyticsId, Config.APP_ID);
                            if (MSGAdobeManager.ADOBE_ENABLED)
                                MSGAdobeManager.trackCardClick(resourceMajor, card.accessibilityString);

                            if (url.isYCLink())
                                YCUrlResolver.get().resolveUrl(url, CardsRecyclerViewAdapter.this.context, URLResolver.LaunchType.PUSH_TOP);
                        }
                    });
                    // Uber views are also drawn by the application object when it implements
                    // RenderThirdPartyCard.
                    if (vd.type.equals(com.belravel.nba.mobile.home.cards.View.ViewType.Uber) &&
                            this.context.getApplicationContext() instanceof RenderThirdPartyCard) {
                        ((RenderThirdPartyCard) this.context.getApplicationContext()).drawCard(vd, v);
                    }

                    // A child background type of "None" removes the sub-card's elevation, so no
                    // shadow shows.
                    if ("None".equals(card.mChildBackgroundType))
                        ViewCompat.setElevation(cardChild, 0f);

                    holder.carouselFrame.addView(cardChild);

                    break;
                }
                case Standings:
                    // A new listener is registered on every bind. The first delivery stores
                    // teamData and posts a full refresh, so this card is rebuilt with the data;
                    // until then CardCreator gets a null teamData.
                    Config.teamDataCache.registerForTeamDataCallback(new TeamDataCache.TeamDataListener() {
                        @Override
                        public void onTeamDataReceived(TeamData teamData) {
                            if (CardsRecyclerViewAdapter.this.teamData == null) {
                                CardsRecyclerViewAdapter.this.teamData = teamData;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                    cardChild = CardCreator.getStandingsCard(holder.carouselFrame, this.teamData, this.activity, this.resourceMajor, vd.analyticsId);
                    holder.carouselFrame.addView(cardChild);


                    break;
                default:
                    break;
            }
            // Runs on every pass of the loop, but the width check just below overrides this
            // visibility each time.
            if (card.views.length > 1) {
                holder.page_control.setNumberOfDots(card.views.length);
                holder.page_control.setVisibility(View.VISIBLE);
            }

            // Standings children get the same card-level label as image children.
            if (cardChild != null) {
                cardChild.setContentDescription("card_" + card.analyticsId);
            }

            // Runs on every pass, so the final pass decides, using the system screen width. For
            // example, two 496 px cards total 992 px, which fits in 1080, so the dots are hidden.
            if (carouselWidth <= Resources.getSystem().getDisplayMetrics().widthPixels) {
                holder.page_control.setVisibility(View.GONE);
            } else {
                holder.page_control.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the addView to the UI thread, because the game-flow listener that calls this is driven
     * by the game stats cache.
     */
    private void addViewToFrame(final View v, final LinearLayout frame) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frame.addView(v);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(HomeRecyclerViewHolder holder) {
    }

    @Override
    public void onViewDetachedFromWindow(HomeRecyclerViewHolder holder) {
    }

    /**
     * Unregisters every cache listener the holder owns and cancels an unfinished media fetch, so
     * results for the old card cannot change the holder once it is reused.
     */
    @Override
    public void onViewRecycled(HomeRecyclerViewHolder holder) {
        Config.gameStatsCache.unregisterGameStatsListener(holder.mGameFlowListener);
        if (holder.mGameStatsPagerListener != null) {
            Config.gameStatsCache.unregisterGameStatsListener(holder.mGameStatsPagerListener);
        }
        Config.gameStatsCache.unregisterTeamLeadersListener(holder.mTeamLeadersListener);
        Config.draftDataCache.unregisterForHomeDraftDataCallback(holder.mHomeDraftDataListener);
        Config.playoffsDataCache.unregisterForPlayoffsDataCallback(holder.mPlayoffsDataListener);
        if (holder.mediaSubscription != null && !holder.mediaSubscription.isUnsubscribed()) {
            holder.mediaSubscription.unsubscribe();
        }
    }

    /**
     * Registers with both the card id and path; results come back through mTeamLeadersListener,
     * which filters by statsRefreshKey.
     */
    private void setUpPlayerCards(final HomeRecyclerViewHolder holder, final Card card) {
        Config.gameStatsCache.registerForTeamLeadersCallback(card.id, card.path, holder.mTeamLeadersListener);
    }

    /**
     * Draft results come back through mHomeDraftDataListener and are drawn by setDraftData.
     */
    private void setUpDraftCards(final HomeRecyclerViewHolder holder, final Card card) {
        Config.draftDataCache.registerForHomeDraftDataCallback(holder.mHomeDraftDataListener);
    }

    /**
     * Runs on the UI thread. Empty data only hides the dots and leaves the frame's current
     * children; otherwise the frame is rebuilt with one card per non-null pick, and the dot count
     * uses data.size().
     */
    private void setDraftData(final HomeDraftData data, final HomeRecyclerViewHolder holder) {
        final LinearLayout frame = holder.carouselFrame;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(CardsRecyclerViewAdapter.this.context);
                if (data.isEmpty()) {
                    holder.page_control.setVisibility(View.GONE);
                    return;
                } else {
                    if (frame.getChildCount() > 0)
                        frame.removeAllViews();
                    for (Pick pick : data) {
                        if (pick != null) {
                            AnalyticsReportingSubCardView draftCard = (AnalyticsReportingSubCardView) inflater.inflate(R.layout.card_view_draft_page, frame, false);
                            draftCard.major = CardsRecyclerViewAdapter.this.resourceMajor;
                            // Each draft card reports the pick id as its analytics minor.
                            draftCard.minor = pick.id;
                            ((TextView) draftCard.findViewById(R.id.draft_player_name)).setText(pick.title);
                            ((TextView) draftCard.findViewById(R.id.draft_player_university)).setText(pick.college);
                            ((TextView) draftCard.findViewById(R.id.draft_player_position)).setText(pick.position);
                            ((TextView) draftCard.findViewById(R.id.draft_player_round)).setText("Round " + pick.round);
                            ((TextView) draftCard.findViewById(R.id.draft_player_pick)).setText("Pick " + pick.pick_in_round);

                            //set player image
                            ImageView background = (ImageView) draftCard.findViewById(R.id.draft_player_image);
                            // The player photo is loaded only when the view exists and the pick
                            // has an image URL.
                            if (background != null && !TextUtils.isEmpty(pick.imageURL)) {
                                Picasso.with(CardsRecyclerViewAdapter.this.context).load(pick.imageURL).into((ImageView) draftCard.findViewById(R.id.draft_player_image));
                            }
                            frame.
                                    addView(draftCard);
                        }
                    }
                    holder.page_control.
                            setNumberOfDots(data.size());
                    holder.page_control.
                            setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Rebuilds menuFrame from scratch on each bind: an optional header row from the card title,
     * then one row per view with icon, title and optional description.
     */
    private void setUpMenuCards(final HomeRecyclerViewHolder holder, final Card card) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        holder.menuFrame.removeAllViews();

        if (!TextUtils.isEmpty(card.header.title)) {
            View headerRow = inflater.inflate(R.layout.table_header_row, holder.menuFrame, false);
            ((TextView) headerRow.findViewById(R.id.table_header_row_text)).setText(card.header.title);
            holder.menuFrame.addView(headerRow);
        }

        if (card.views != null && card.views.length > 0) {
            for (final com.belravel.nba.mobile.home.cards.View view : card.views) {
                View row = inflater.inflate(R.layout.table_item_row, holder.menuFrame, false);
                // Each row is labelled with "menuList_" plus its title, for example
                // "menuList_Roster".
                row.setContentDescription("menuList_" + view.title);

                if (!TextUtils.isEmpty(view.imageUrl)) {
                    Picasso.with(this.context).load(view.imageUrl).into((ImageView) row.findViewById(R.id.table_item_icon));
                }
                ((TextView) row.findViewById(R.id.table_item_title)).setText(view.title);
                // An empty description is hidden so the title row stays compact.
                if (TextUtils.isEmpty(view.description)) {
                    row.findViewById(R.id.table_item_description).setVisibility(View.GONE);
                } else {
                    ((TextView) row.findViewById(R.id.table_item_description)).setText(view.description);
                }

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's own context is used for resolving; the MSGAdobeManager card
                        // click is tracked afterwards when enabled.
                        YCUrlResolver.get().resolveUrl(view.URL, v.getContext());

                        if (MSGAdobeManager.ADOBE_ENABLED)

                            MSGAdobeManager.trackCardClick(resourceMajor, card.accessibilityString);
                    }
                });

                holder.menuFrame.addView(row);

            }
        }

    }


    private void setUpPlayoffsCards(final HomeRecyclerViewHolder holder, final Card card) {
        DLog.v("PLAYOFFS", "in setUpPlayoffsCards");
        // The playoffs listener has no card filter; each delivery rebuilds this holder's frame
        // through setPlayoffsData.
        Config.playoffsDataCache.registerForPlayoffsDataCallback(holder.mPlayoffsDataListener);
    }

    /**
     * Runs on the UI thread and rebuilds the frame with an overview card (opponent on the left,
     * this team on the right) and then one card per series game. For example, a four-game series
     * gives five pages and five dots.
     */
    private void setPlayoffsData(final PlayoffsData data, final HomeRecyclerViewHolder holder) {
        DLog.v("PLAYOFFS", "in setPlayoffsData");
        final LinearLayout frame = holder.carouselFrame;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(CardsRecyclerViewAdapter.this.context);
                if (frame.getChildCount() > 0)
                    frame.removeAllViews();

                View chip = null;

                AnalyticsReportingSubCardView miniCard =
                        (AnalyticsReportingSubCardView) inflater.inflate(R.layout.playoffs_overview_card, frame, false);
                // Playoff cards report fixed analytics majors instead of resourceMajor.
                miniCard.major = "PLAYOFF_SUMMARY";
                miniCard.minor = null;
                ((TextView) miniCard.findViewById(R.id.playoffs_overview_left_team)).setText(data.opponentName);
                ((TextView) miniCard.findViewById(R.id.playoffs_overview_right_team)).setText(data.name);
                ((TextView) miniCard.findViewById(R.id.playoffs_overview_left_seed)).setText(data.opponentSeed);
                ((TextView) miniCard.findViewById(R.id.playoffs_overview_right_seed)).setText(data.seed);
                ((TextView) miniCard.findViewById(R.id.playoffs_overview_at_vs)).setText(data.vsAt);
                // Team logos are loaded only when LogoFactory returns a non-empty URL.
                String homeLogo = LogoFactory.logoUrl(data.triCode, LogoFactory.BackgroundType.LIGHT);
                String awayLogo = LogoFactory.logoUrl(data.opponentTriCode, LogoFactory.BackgroundType.LIGHT);
                if (!TextUtils.isEmpty(homeLogo))
                    Picasso.with(CardsRecyclerViewAdapter.this.context).load(homeLogo).into((ImageView) miniCard.findViewById(R.id.playoffs_overview_right_logo));
                if (!TextUtils.isEmpty(awayLogo))
                    Picasso.with(CardsRecyclerViewAdapter.this.context).load(awayLogo).into((ImageView) miniCard.findViewById(R.id.playoffs_overview_left_logo));

                LinearLayout chipsFrame = (LinearLayout) miniCard.findViewById(R.id.playoffs_chips_frame);
                for (PlayoffsData.PlayoffsGame game : data.series) {
                    if (game.winnerTriCode != null) {
                        // A game with a winner gets a chip showing the winner's tri-code on a
                        // circle tinted with that team's primary colour.
                        chip = inflater.inflate(R.layout.playoffs_chip, chipsFrame, false);

                        GradientDrawable gd = (GradientDrawable) ((ImageView) chip.findViewById(R.id.playoffs_chip_circle)).getDrawable();
                        // parseColor needs "#RRGGBB" or "#AARRGGBB", so primaryColorForTriCode
                        // must return hex digits without the "#". parseColor throws
                        // IllegalArgumentException for anything else.
                        int primaryColor = Color.parseColor("#" + LogoFactory.primaryColorForTriCode(game.winnerTriCode));

                        ((TextView) chip.findViewById(R.id.playoffs_chip_tricode)).setText(game.winnerTriCode);
                        gd.setColor(primaryColor);
                    } else {
                        // An unplayed game gets a numbered chip, using its position in the series
                        // plus one; the third game shows "3".
                        chip = inflater.inflate(R.layout.layout_playoffs_unplayed_chip, chipsFrame, false);
                        ((TextView) chip.findViewById(R.id.playoffs_chip_number)).setText(String.valueOf(data.series.indexOf(game) + 1));
                    }
                    chipsFrame.addView(chip);
                }

                // The overview card is added before the game cards, so it is always page 0.
                frame.addView(miniCard);

                for (final PlayoffsData.PlayoffsGame game : data.series) {
                    AnalyticsReportingSubCardView gameCard =
                            (AnalyticsReportingSubCardView) inflater.inflate(R.layout.playoffs_game_card, frame, false);
                    gameCard.major = "PLAYOFF_GAME";
                    gameCard.minor = game.id;

                    ((TextView) gameCard.findViewById(R.id.playoffs_game_left_team)).setText(game.awayName);
                    ((TextView) gameCard.findViewById(R.id.playoffs_game_right_team)).setText(game.homeName);
                    ((TextView) gameCard.findViewById(R.id.playoffs_game_number)).setText(game.label);
                    ((TextView) gameCard.findViewById(R.id.playoffs_game_tv_text)).setText(game.tv);
                    ((TextView) gameCard.findViewById(R.id.playoffs_game_left_score)).setText(game.awayScore);
                    ((TextView) gameCard.findViewById(R.id.playoffs_game_right_score)).setText(game.homeScore);
                    // An empty home score marks an upcoming game: scores are hidden and the TV
                    // line, date and time are shown. Otherwise the scores show, the TV line is
                    // hidden, and the date and time fields show gameState and numeric.
                    if ("".equals(game.homeScore)) {
                        gameCard.findViewById(R.id.playoffs_game_left_score).setVisibility(View.GONE);
                        gameCard.findViewById(R.id.playoffs_game_right_score).setVisibility(View.GONE);
                        ((TextView) gameCard.findViewById(R.id.playoffs_game_tv_text)).setVisibility(View.VISIBLE);
                        ((TextView) gameCard.findViewById(R.id.playoffs_game_date)).setText(game.date);
                        ((TextView) gameCard.findViewById(R.id.playoffs_game_time)).setText(game.time);
                    } else {
                        gameCard.findViewById(R.id.playoffs_game_left_score).setVisibility(View.VISIBLE);
                        gameCard.findViewById(R.id.playoffs_game_right_score).setVisibility(View.VISIBLE);
                        ((TextView) gameCard.findViewById(R.id.playoffs_game_tv_text)).setVisibility(View.GONE);
                        ((TextView) gameCard.findViewById(R.id.playoffs_game_date)).setText(game.gameState);
                        ((TextView) gameCard.findViewById(R.id.playoffs_game_time)).setText(game.numeric);
                    }

                    // The logo variables are reused for each game's own teams.
                    awayLogo = LogoFactory.logoUrl(game.awayTriCode,
                            LogoFactory.BackgroundType.LIGHT);
                    homeLogo = LogoFactory.logoUrl(game.homeTriCode,
                            LogoFactory.BackgroundType.LIGHT);

                    Picasso.with(CardsRecyclerViewAdapter.this.context).load(homeLogo).into((ImageView) gameCard.findViewById(R.id.playoffs_game_right_logo));
                    Picasso.with(CardsRecyclerViewAdapter.this.context).load(awayLogo).into((ImageView) gameCard.findViewById(R.id.playoffs_game_left_logo));

                    gameCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens GameStatsTabActivity for this game's id, adding the league
                            // override when one is set.
                            Intent gameCardIntent = new Intent(CardsRecyclerViewAdapter.this.context, GameStatsTabActivity.class);
                            gameCardIntent.putExtra("Game stats tab activity extra game id", game.id);
                            if (CardsRecyclerViewAdapter.this.leagueOverride != null) {
                                gameCardIntent.putExtra("yinz actvity extra league param", CardsRecyclerViewAdapter.this.leagueOverride);
                            }
                            CardsRecyclerViewAdapter.this.context.startActivity(gameCardIntent);
                        }
                    });

                    frame.addView(gameCard);

                }

                // One dot per game plus one for the overview card.
                holder.page_control.setNumberOfDots(data.series.size() + 1);
                holder.page_control.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs on the UI thread. Null or empty leaders only hide the dots and keep the frame's
     * children; otherwise the frame is rebuilt with one player card per leader.
     */
    private void setPlayerCardData(final TeamLeadersData leadersData, final HomeRecyclerViewHolder holder) {
        final LinearLayout frame = holder.carouselFrame;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(CardsRecyclerViewAdapter.this.context);
                if (leadersData.leaders == null || leadersData.leaders.isEmpty()) {
                    holder.page_control.setVisibility(View.GONE);
                    return;
                } else {
                    if (frame.getChildCount() > 0)
                        frame.removeAllViews();
                    for (final Leader leader : leadersData.leaders) {
                        final View mini_card = inflater.inflate(R.layout.card_view_player_page, frame, false);
                        final AnalyticsReportingSubCardView subCard = (AnalyticsReportingSubCardView) mini_card;
                        subCard.major =
                                CardsRecyclerViewAdapter.this.resourceMajor;
                        subCard.minor =
                                null;
                        final String playerId = leader.id;
                        // The analytics id joins a fixed prefix and the player id, for example
                        // "PLAYER|42"; the click event below reports the same value.
                        subCard.typeMinor =
                                "PLAYER|" + playerId;
                        ((TextView) subCard.findViewById(R.id.player_name)).setText(leader.name);
                        ((TextView) subCard.findViewById(R.id.player_position)).setText(leader.position);

                        // Joins height and weight with a comma, for example "6-6" and "215" give
                        // "6-6, 215".
                        String height_weight = String.format("%s, %s", leader.height, leader.weight);
                        ((TextView) subCard.findViewById(R.id.player_height_weight)).setText(height_weight);

                        // Fallthrough fills the slots from the stat count down to slot 1. Five or
                        // more stats fill all five slots, and stats beyond the fifth are ignored.
                        // Three stats fill slots 3, 2 and 1. Unfilled slots keep the layout's own
                        // text.
                        switch (leader.stats.size()) {
                            //note fallthrough!
                            default:
                                ((TextView) subCard.findViewById(R.id.player_stat_5_title)).setText(leader.stats.get(4).statAbbreviation);
                                ((TextView) subCard.findViewById(R.id.player_stat_5_value)).setText(leader.stats.get(4).statValueShort);
                            case 4:
                                ((TextView) subCard.findViewById(R.id.player_stat_4_title)).setText(leader.stats.get(3).statAbbreviation);
                                ((TextView) subCard.findViewById(R.id.player_stat_4_value)).setText(leader.stats.get(3).statValueShort);
                            case 3:
                                ((TextView) subCard.findViewById(R.id.player_stat_3_title)).setText(leader.stats.get(2).statAbbreviation);
                                ((TextView) subCard.findViewById(R.id.player_stat_3_value)).setText(leader.stats.get(2).statValueShort);
                            case 2:
                                ((TextView) subCard.findViewById(R.id.player_stat_2_title)).setText(leader.stats.get(1).statAbbreviation);
                                ((TextView) subCard.findViewById(R.id.player_stat_2_value)).setText(leader.stats.get(1).statValueShort);
                            case 1:
                                ((TextView) subCard.findViewById(R.id.player_stat_1_title)).setText(leader.stats.get(0).statAbbreviation);
                                ((TextView) subCard.findViewById(R.id.player_stat_1_value)).setText(leader.stats.get(0).statValueShort);
                            case 0:
                                break;
                        }

                        Picasso.with(CardsRecyclerViewAdapter.this.context).load(leader.imageUrl).into((ImageView) subCard.findViewById(R.id.player_image));

                        frame.addView(mini_card);

                        mini_card.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The cast requires the adapter context to be an Activity. The
                                // player image is the shared element, under the transition name
                                // "playerImage".
                                Intent intent = TabletPlayerActivity.getIntent(CardsRecyclerViewAdapter.this.context, playerId);
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        (Activity) CardsRecyclerViewAdapter.this.
                                                context,
                                        mini_card.findViewById(R.id.player_image),   // Starting view
                                        "playerImage"    // Transition name
                                );
                                AnalyticsManager.registerCardViewClickEvent(CardsRecyclerViewAdapter.this.resourceMajor, null, "PLAYER|" + playerId, Config.APP_ID);
                                intent.putExtra(TabletPlayerActivity.IMAGE_URL, leader.imageUrl);
                                if (CardsRecyclerViewAdapter.this.leagueOverride != null) {
                                    intent.putExtra("yinz actvity extra league param", CardsRecyclerViewAdapter.this.leagueOverride);
                                }

                                // Started from the host activity so the transition options bundle
                                // takes effect.
                                CardsRecyclerViewAdapter.this.activity.startActivity(intent, options.
                                        toBundle());
                            }

                        });
                    }
                    holder.page_control.setNumberOfDots(leadersData.leaders.size());
                    holder.page_control.setVisibility(View.VISIBLE);
                    return;
                }
            }
        });
    }

    /**
     * The scroll view's drawing rect covers the scrolled, visible part of its content, and child x
     * values are in the same frame. For example, scrollX 500 and width 1080 give 500..1580; a
     * child at x 600 and 496 px wide ends at 1096 and is returned.
     */
    private int getVisibleView(ViewGroup container) {
        // returns the first child that is fully inside the visible scroll area
        Rect globalVisibleRect = new Rect();
        ((HorizontalScrollView) container.getParent()).getDrawingRect(globalVisibleRect);
        for (int i = 0; i < container.getChildCount(); i++) {
            View cardView = container.getChildAt(i);
            float structureLeftBound = cardView.getX();
            float structureRightBound = cardView.getWidth() + structureLeftBound;
            if (globalVisibleRect.right >= structureRightBound && globalVisibleRect.left <= structureLeftBound) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        if (this.cards == null) {
            return 0;
        }
        return this.cards.length;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order: an inline ad wins over an event, and an event wins over
        // CustomPhoto. With no cards the type is 0.
        if (this.cards != null) {
            if (this.cards[position].isInlineAd) {
                return TYPE_INLINE_AD;
            } else if (this.cards[position].isEvent) {
                return TYPE_EVENT;
            } else if (this.cards[position].cardType == CardType.CustomPhoto) {
                return TYPE_CUSTOM_PHOTO;
            } else {
                return this.cards[position].cardType.ordinal();
            }
        } else {
            return 0;
        }
    }

    /**
     * Holds the views found once per layout type; fields a layout lacks stay null. Each holder
     * creates its own cache listeners once and reuses them across binds, so onViewRecycled can
     * unregister them by reference.
     */
    public class HomeRecyclerViewHolder extends RecyclerView.ViewHolder {

        public AnalyticsReportingImageView headerThumb;
        public View header;
        public LinearLayout buttonFrame;
        public TextView headerTitle;
        public TextView headerDescription;
        public ViewGroup cardView;
        public PageControl page_control;
        public ViewPager viewPager;
        public LinearLayout carouselFrame;
        public ViewPager viewPager255;
        public ImageView adImage;
        public ReactiveHorizontalScrollView scrollView;
        public CurrentGamesView currentGamesView;
        public MediaItemListView mMediaItemListView;
        public MediaItemGridView mMediaItemGridView;
        public View eventView;
        public LinearLayout menuFrame;
        /**
         * The in-flight media fetch for this holder; it is cancelled on rebind and on recycle.
         */
        public Subscription mediaSubscription;
        /**
         * Set on every bind to the card's path plus id, and read by the async callbacks to tell
         * whether their result still matches this holder.
         */
        public String statsRefreshKey;
        /**
         * Replaced on every GameStats bind after the previous one is unregistered.
         */
        public GameStatsCache.GameStatsListener mGameStatsPagerListener;
        /**
         * Builds a game-flow card from each delivery and appends it to carouselFrame without
         * clearing what is already there.
         */
        public GameStatsCache.GameStatsListener mGameFlowListener = new GameStatsCache.GameStatsListener() {
            @Override
            public void onGameStatsLoaded(String gameID, GameStatsCardData gameStats) {
                ViewGroup gameFlowCard = CardCreator.getGameFlowCard(HomeRecyclerViewHolder.this.cardView, gameStats, CardsRecyclerViewAdapter.this.activity, CardsRecyclerViewAdapter.this.resourceMajor);
                addViewToFrame(gameFlowCard, HomeRecyclerViewHolder.this.carouselFrame);
            }
        };
        /**
         * Ignores results whose path does not match the holder's current key, so leaders meant for
         * another card are not drawn.
         */
        public GameStatsCache.TeamLeadersListener mTeamLeadersListener = new GameStatsCache.TeamLeadersListener() {
            @Override
            public void onTeamLeadersLoaded(String path, TeamLeadersData leadersData) {
                if (path.equals(HomeRecyclerViewHolder.this.statsRefreshKey))
                    setPlayerCardData(leadersData, HomeRecyclerViewHolder.this);
            }
        };
        /**
         * Has no filter, so any playoffs delivery rebuilds this holder's carousel.
         */
        public PlayoffsDataCache.PlayoffsDataListener mPlayoffsDataListener = new PlayoffsDataCache.PlayoffsDataListener() {
            @Override
            public void onPlayoffsDataReceived(PlayoffsData data) {
                setPlayoffsData(data, HomeRecyclerViewHolder.this);
            }
        };
        /**
         * Has no filter, so any draft delivery rebuilds this holder's carousel.
         */
        public DraftDataCache.HomeDraftDataListener mHomeDraftDataListener = new DraftDataCache.HomeDraftDataListener() {
            @Override
            public void onDraftDataReceived(HomeDraftData data) {
                setDraftData(data, HomeRecyclerViewHolder.this);
            }
        };

        /**
         * Runs once per created holder. It makes the shared AdView if none exists, then takes
         * references to the child views that the layout for this view type contains.
         */
        public HomeRecyclerViewHolder(View layout, final int viewType, final String resourceMajorParam) {
            super(layout);
            this.cardView = (ViewGroup) layout;

            // The shared AdView is created with the context of the first layout inflated, whatever
            // its type.
            if (CardsRecyclerViewAdapter.this.adView == null) {
                CardsRecyclerViewAdapter.this.adView = new AdView(layout.getContext());
            }
            // Ad and custom-photo holders both keep their image in adImage, each with its own view
            // id.
            if (viewType == TYPE_INLINE_AD) {
                this.adImage = (ImageView) layout.findViewById(R.id.ad_image);
            } else if (viewType == TYPE_EVENT) {
                this.eventView = layout;
            } else if (viewType == TYPE_CUSTOM_PHOTO) {
                this.adImage = (ImageView) layout.findViewById(R.id.custom_photo);
            } else if (viewType == CardType.MenuSection.ordinal()) {
                this.menuFrame = (LinearLayout) layout;
            } else {
                // The card root gets its analytics major once here; bind later sets only
                // typeMinor.
                if (this.cardView instanceof AnalyticsReportingCardView) {
                    ((AnalyticsReportingCardView) this.cardView).major = resourceMajorParam;
                    ((AnalyticsReportingCardView) this.cardView).minor = null;
                }
                this.header = layout.findViewById(R.id.card_view_header);
                this.buttonFrame = (LinearLayout) layout.findViewById(R.id.card_view_button_frame);
                this.headerTitle = (TextView) layout.findViewById(R.id.card_view_header_title);
                this.headerDescription = (TextView) layout.findViewById(R.id.card_view_header_description);
                this.headerThumb = (AnalyticsReportingImageView) layout.findViewById(R.id.card_view_header_image);
                this.page_control = (PageControl) layout.findViewById(R.id.detail_dots);
                this.viewPager = (ViewPager) layout.findViewById(R.id.card_view_pager_holder);
                // Pager and Single holders get viewPager255 and no carouselFrame, and all others
                // the reverse. That is why the Carousel bind checks carouselFrame for null and the
                // Table bind finds pager 255 by id.
                if (viewType == CardType.Pager.ordinal() || viewType == CardType.Single.ordinal()) {
                    this.viewPager255 = (ViewPager) layout.findViewById(R.id.card_view_pager_holder_255);
                } else {
                    this.carouselFrame = (LinearLayout) layout.findViewById(R.id.card_view_carousel_frame);
                }
                this.scrollView = (ReactiveHorizontalScrollView) layout.findViewById(R.id.scroll_view);
                this.currentGamesView = (CurrentGamesView) layout.findViewById(R.id.today_games_view);
                this.mMediaItemListView = (MediaItemListView) layout.findViewById(R.id.media_item_list_view);
                this.mMediaItemGridView = (MediaItemGridView) layout.findViewById(R.id.media_item_grid_view);
            }
        }
    }

}
