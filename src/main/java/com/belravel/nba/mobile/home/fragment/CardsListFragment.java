/*
 * Builds a scrollable grid of cards from a Node tree. The tree is fetched from the URL, query
 * flag, segmentation header and geo flag that this class supplies through the observable hooks of
 * its loading base class. onDataAvailable turns each "Card" node under "Cards" into a Card, leaves
 * out hidden ones and hands the rest to the adapter. Event cards also start a background refresh
 * of stored event data. When a parent fragment or the activity provides inline ads, setAdData and
 * onDataAvailable splice ad cards into cardData and the grid turns staggered; populatedCardsAds
 * keeps that splice to once per load.
 */
package com.belravel.nba.mobile.home.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.calendar.events.db.EventDataHelper;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CardsListFragment extends RxLoadingFragment<Node> implements InlineAdConsumer {

    /**
     * Bundle keys for the arguments that newInstance writes and onCreate reads back.
     */
    protected static final String LOADING_PATH = "card fragment loading path";
    protected static final String ANALYTICS_MAJOR = "card fragment analytics major";

    /**
     * Key for the appendEventsToList argument; newInstance stores it every time, even when it is
     * false.
     */
    protected static final String APPEND_EVENTS = "card fragment append events - hack for CLF";

    private CardsRecyclerViewAdapter cardsAdapter;
    /**
     * Cards the adapter shows; after populateCardsInlineAds the array also holds the ad cards, so
     * splicing into it a second time would add ads among ads.
     */
    private Card[] cardData;
    String relativeLoadingPath;
    String analyticsMajor;
    private RecyclerView recyclerView;
    /**
     * Latest ad data from setAdData; null until a provider sends some, after which every load is
     * spliced with it.
     */
    private AdsData.InlineAds inlineAds;
    /**
     * True once cardData already holds ad cards; onDataAvailable resets it because each load
     * builds cardData anew without ads.
     */
    private boolean populatedCardsAds = false;

    private boolean appendEventsToList;

    /**
     * Same as the three-argument form with appendEventsToList false.
     */
    public static CardsListFragment newInstance(String relativeLoadingPath, String analyticsMajor) {
        return newInstance(relativeLoadingPath, analyticsMajor, false);
    }

    public static CardsListFragment newInstance(String relativeLoadingPath, String analyticsMajor, boolean appendEventsToList) {

        CardsListFragment clf = new CardsListFragment();
        Bundle args = new Bundle();
        // Empty or null strings are left out of the bundle so onCreate's defaults apply: "" for
        // the path, which getLoadingUrlObservable turns into /Card/Index, and "CARDS" for the
        // analytics major.
        if (!TextUtils.isEmpty(relativeLoadingPath)) {
            args.putString(LOADING_PATH, relativeLoadingPath);
        }
        if (!TextUtils.isEmpty(analyticsMajor)) {
            args.putString(ANALYTICS_MAJOR, analyticsMajor);
        }

        args.putBoolean(APPEND_EVENTS, appendEventsToList);

        clf.setArguments(args);
        return clf;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        DLog.v("HOMECARDS", "onCreate");
        Bundle args = getArguments();
        if (args != null) {
            // The fields are set before super.onCreate runs, so they are already in place for
            // anything that call does; with no arguments at all the path stays null, which
            // TextUtils.isEmpty also treats as empty.
            this.relativeLoadingPath = args.getString(LOADING_PATH, "");
            this.analyticsMajor = args.getString(ANALYTICS_MAJOR, "CARDS");
            this.appendEventsToList = args.getBoolean(APPEND_EVENTS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DLog.v("HOMECARDS", "in populateViews");
        View view = inflater.inflate(R.layout.activity_card_list, container, false);


        recyclerView = (RecyclerView) view.findViewById(R.id.card_activity_recycler_view);
        // The adapter receives the analytics major here, so getAnalyticsMajorString must already
        // give its answer when the view is created.
        cardsAdapter = new CardsRecyclerViewAdapter(getContext(), getActivity(), getAnalyticsMajorString(), leagueParam);
        recyclerView.setAdapter(cardsAdapter);

        // Starts as a plain grid whose span count comes from resources; populateCardsInlineAds
        // later puts in a staggered grid with the same span count.
        int column_count = getResources().getInteger(R.integer.home_screen_span_count);
        GridLayoutManager glm = new GridLayoutManager(getContext(), column_count);
        recyclerView.setLayoutManager(glm);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers with the parent fragment and with the activity when each is an
        // InlineAdsProvider, so either may deliver ads through setAdData; onPause undoes both.
        if(getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getParentFragment()).registerInlineAdsConsumer(this);
        }

        if(getActivity() != null && getActivity() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getActivity()).registerInlineAdsConsumer(this);
        }


        // A load is requested on every resume, and onDataAvailable then replaces cardData and
        // clears populatedCardsAds.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume, so a paused fragment is no longer registered with either provider.
        if(getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getParentFragment()).unregisterInlineAdsConsumer(this);
        }

        if(getActivity() != null && getActivity() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getActivity()).unregisterInlineAdsConsumer(this);
        }

    }

    /**
     * Receives the root node of a load and rebuilds cardData from scratch, so ad cards from an
     * earlier load never carry over.
     */
    protected void onDataAvailable(Node cardsNode) {

        populatedCardsAds = false;

        DLog.v("HOMECARDS", "in onDataAvailable");


        Node cardsContainingNode = cardsNode.getChildWithName("Cards");
        ArrayList<Node> children = cardsContainingNode.getChildrenWithName("Card");
        LinkedList<Card> unfilteredCardList = new LinkedList<>();
        ArrayList<VenueEvent> eventsToUpdate = null;
        for (Node n : children) {
            Card c = new Card(n, getContext());
            // The event of an event card is queued for the refresh even when the card is hidden;
            // hideCard only keeps the card out of the list.
            if(c.isEvent) {
                if(eventsToUpdate == null) {
                    eventsToUpdate = new ArrayList<>();
                }
                eventsToUpdate.add(c.event);
            }

            if (!c.hideCard) {
                unfilteredCardList.add(c);
            }
        }

        // The refresh runs only with a context, at least one event card, and when EventDataHelper
        // reports the stored events need updating; it runs on the io scheduler and its result is
        // only logged, so the list is shown without waiting for it.
        if(getContext() != null && eventsToUpdate != null && EventDataHelper.eventsNeedUpdated(getContext())) {
            EventDataHelper.getUpdateEventListObservable(getContext(), eventsToUpdate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            DLog.v("EventData", "even data updated");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DLog.v("EventData", "event data update failed: " + throwable);
                        }
                    });
        }

        // For example five Card nodes with one hidden give a cardData length of 4.
        cardData = unfilteredCardList.toArray(new Card[unfilteredCardList.size()]);
        DLog.v("HOMECARDS", "cardData.length = " + cardData.length);
        // With ad data already present the splice also updates the adapter; otherwise the plain
        // cards go straight to the adapter and the refresh call is posted to the UI thread.
        if(inlineAds != null) {
            populateCardsInlineAds();
        }else{
            cardsAdapter.setCards(cardData);
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(cardData != null) {
                            cardsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }


    /**
     * Rebuilds cardData with ad cards, then on the UI thread hands it to the adapter and switches
     * to a staggered grid. With starting_index 2, frequency 3, cards c0 to c7 and ads A0, A1 the
     * result is c0 c1 A0 c2 A1 c3 c4 c5 A0 c6 c7. The frequency is tested on indexes of the
     * original list, not the new one, and a starting index at or beyond the card count adds no ad.
     */
    private void populateCardsInlineAds(){
        DLog.v("HOMECARDS", "In populateCardsInlineAds");
        ArrayList<Card> newCardsArray = new ArrayList<>();
        int adsIndex = 0;
        // an ad card goes before the card at the starting index and before every later card whose index is a multiple of the frequency
        for(int i = 0;i < cardData.length;i++){
            if(i == inlineAds.starting_index){
                // adsIndex modulo the ad count wraps round, so when there are more slots than ads
                // they are reused from the first one.
                Card adCard = new Card(inlineAds.ads[adsIndex % inlineAds.ads.length], true);
                newCardsArray.add(adCard);
                adsIndex++;
            }else if(i > inlineAds.starting_index && i % inlineAds.frequency == 0){
                Card adCard = new Card(inlineAds.ads[adsIndex % inlineAds.ads.length], true);
                newCardsArray.add(adCard);
                adsIndex++;
            }
            newCardsArray.add(cardData[i]);
        }

        cardData = newCardsArray.toArray(new Card[newCardsArray.size()]);
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardsAdapter.setCards(cardData);
                    if(cardData != null) {
                        cardsAdapter.notifyDataSetChanged();
                    }
                    int column_count = getResources().getInteger(R.integer.home_screen_span_count);
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(column_count, StaggeredGridLayoutManager.VERTICAL));
                }
            });
        }
        // Set even when no activity was there to post to, because cardData itself already holds
        // the ads and a later setAdData must not add them again.
        populatedCardsAds = true;
    }


    @Override
    protected Class<Node> getClazz() {
        return Node.class;
    }


    @Override
    protected Observable<Map<String, String>> getAdditionalParametersMapObservable() {
        // fromCallable defers the check, so the preview flag is read when the observable is
        // subscribed, not when this method returns; outside preview mode the map is empty.
        return Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {

                Map<String, String> params = new HashMap<>();

                if (HiddenSettingsActivity.isInPreviewMode) {
                    params.put("preview", "true");
                }
                return params;
            }
        });
    }

    @Override
    protected Observable<String> getLoadingUrlObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // For example a path of "/Card/Home" in preview mode gives getCardsBaseUrl() +
                // "/Card/Home/preview"; an empty or null path falls back to "/Card/Index" with the
                // same suffix rule.
                if(!TextUtils.isEmpty(relativeLoadingPath)) {
                    return Config.getCardsBaseUrl() + relativeLoadingPath + (HiddenSettingsActivity.isInPreviewMode ? "/preview" : "");
                }
                return Config.getCardsBaseUrl() + "/Card/Index" + (HiddenSettingsActivity.isInPreviewMode ? "/preview" : "");
            }
        });
    }

    @Override
    protected Observable<Boolean> getShouldAddGeoParametersObservable() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Geo parameters are requested for every load of this fragment.
                return true;
            }
        });
    }


    @Override
    protected Observable<Map<String, String>> getAdditionalHeadersObservable() {
        // Each token emitted becomes a one-entry header map; subscribeOn moves the token lookup
        // onto the io scheduler.
        return BelravelAccountManager.getSegmentationTokenStringObservable()
                .map(new Func1<String, Map<String, String>>() {
            @Override
            public Map<String, String> call(String s) {
                Map<String, String> headerMap = new HashMap<String, String>(1);
                headerMap.put("X-BelraVel-Segmentation-Token", s);
                return headerMap;
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public String getAnalyticsMajorString() {
        // Falls back to the activity's value only when the base class gives null and the activity
        // is a YinzActivity; in any other case null is returned.
        String analMajor = super.getAnalyticsMajorString();
        if(analMajor == null){
            if(getActivity() != null && getActivity() instanceof YinzActivity) {
                analMajor = ((YinzActivity)getActivity()).getAnalyticsMajorString();
            }
        }
        return analMajor;
    }

    @Override
    public String getAnalyticsMinorString() {
        // Same fallback as getAnalyticsMajorString, applied to the minor string.
        String analMinor = super.getAnalyticsMinorString();
        if(analMinor == null){
            if(getActivity() != null && getActivity() instanceof YinzActivity) {
                analMinor = ((YinzActivity)getActivity()).getAnalyticsMinorString();
            }
        }

        return analMinor;
    }

    @Override
    public void setAdData(AdsData.InlineAds ads) {
        this.inlineAds = ads;
        // Splices only when a list exists and has no ads yet; before data arrives onDataAvailable
        // uses the stored ads, and once ads are in, new ad data waits for the next load.
        if(cardData != null && !populatedCardsAds){
            populateCardsInlineAds();
        }
    }
}
