/*
 * Builds a scrollable grid of event cards from the "Event" nodes under the "Events" child of a
 * loaded Node tree. Each node that parses becomes a VenueEvent, which is both shown as a Card and
 * passed to a background refresh of stored event data. getLoadingUrlObservable points the load at
 * the general base URL. Inline ads from a parent fragment or activity that is an InlineAdsProvider
 * are spliced in as ad cards, and populatedInlineAds keeps that splice to once per load.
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

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.calendar.events.db.EventDataHelper;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EventCardsListFragment extends RxLoadingFragment<Node> implements InlineAdConsumer {

    /**
     * Same key strings as in CardsListFragment, held as private copies in this class.
     */
    private static final String LOADING_PATH = "card fragment loading path";
    private static final String ANALYTICS_MAJOR = "card fragment analytics major";

    private CardsRecyclerViewAdapter cardsAdapter;
    /**
     * Event cards the adapter shows, plus the ad cards once populateEventsInlineAds has run on
     * them.
     */
    private Card[] eventData;

    String relativeLoadingPath;
    String analyticsMajor;
    private RecyclerView recyclerView;
    private AdsData.InlineAds inlineAds;
    /**
     * True once eventData already holds ad cards; cleared at the start of each onDataAvailable.
     */
    private boolean populatedInlineAds = false;

    /**
     * Only the path goes into the bundle, so onCreate falls back to "CARDS" for the analytics
     * major of an instance built here.
     */
    public static EventCardsListFragment newInstance(String relativeLoadingPath) {
        EventCardsListFragment eclf = new EventCardsListFragment();
        Bundle args = new Bundle();
        if(!TextUtils.isEmpty(relativeLoadingPath)) {
            args.putString(LOADING_PATH, relativeLoadingPath);
        }

        eclf.setArguments(args);
        return eclf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DLog.v("HOME_EVENTS", "onCreate");
        Bundle args = getArguments();
        if (args != null) {
            // A missing path becomes "", which getLoadingUrlObservable turns into /Event/List.
            this.relativeLoadingPath = args.getString(LOADING_PATH, "");
            this.analyticsMajor = args.getString(ANALYTICS_MAJOR, "CARDS");
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DLog.v("HOME_EVENTS", "in populateViews");
        View view = inflater.inflate(R.layout.activity_card_list, container, false);


        recyclerView = (RecyclerView) view.findViewById(R.id.card_activity_recycler_view);
        cardsAdapter = new CardsRecyclerViewAdapter(getContext(), getActivity(), getAnalyticsMajorString(), leagueParam);
        recyclerView.setAdapter(cardsAdapter);

        // Plain grid at first; populateEventsInlineAds replaces it with a staggered grid of the
        // same span count.
        int column_count = getResources().getInteger(R.integer.home_screen_span_count);
        GridLayoutManager glm = new GridLayoutManager(getContext(), column_count);
        recyclerView.setLayoutManager(glm);

        return view;
    }
    @Override
        public void onResume() {
        super.onResume();
        // Registers with the parent fragment and with the activity when each is an
        // InlineAdsProvider; this method starts no load itself.
        if(getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getParentFragment()).registerInlineAdsConsumer(this);
        }

        if(getActivity() != null && getActivity() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getActivity()).registerInlineAdsConsumer(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes both registrations made in onResume.
        if(getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getParentFragment()).unregisterInlineAdsConsumer(this);
        }

        if(getActivity() != null && getActivity() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getActivity()).unregisterInlineAdsConsumer(this);
        }
    }

    @Override
    protected void onDataAvailable(Node cardsNode) {
        // Cleared first because eventData is about to be rebuilt without ads.
        populatedInlineAds = false;
        ArrayList<Card> eventDataArray = new ArrayList<Card>();

        Node eventsNode = cardsNode.getChildWithName("Events");

        ArrayList<Node> children = eventsNode.getChildrenWithName("Event");
        ArrayList<VenueEvent> eventsToUpdate = new ArrayList<>();
        for (Node n : children) {
            // A node that throws ParseException is logged and skipped, so it is neither shown nor
            // refreshed, while the remaining events still load.
            try{
                VenueEvent event = new VenueEvent(n);
                eventsToUpdate.add(event);
                eventDataArray.add(new Card(event));
            }catch(ParseException pe){
                DLog.v("ParseException parsing event");
            }
        }

        // eventsToUpdate is created before the loop and so is never null here; when
        // EventDataHelper reports stale data the refresh runs even with an empty list, and its
        // outcome is only logged.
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
                            DLog.v("EventData", "event data update failed");
                        }
                    });
        }

        eventData = eventDataArray.toArray(new Card[eventDataArray.size()]);
        // With ad data already present the splice also updates the adapter; otherwise the events
        // go straight to the adapter and the refresh call is posted to the UI thread.
        if(inlineAds != null) {
            populateEventsInlineAds();
        }else{
            cardsAdapter.setCards(eventData);
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }


    /**
     * Rebuilds eventData with ad cards and hands it to the adapter on the UI thread. With
     * starting_index 0, frequency 2, events e0 to e4 and one ad A the result is A e0 e1 A e2 e3 A
     * e4.
     */
    private void populateEventsInlineAds(){
        DLog.v("HOMECARDS", "In populateCardsInlineAds");
        ArrayList<Card> newCardsArray = new ArrayList<>();
        int adsIndex = 0;
        // an ad card goes before the event at the starting index and before every later event whose index is a multiple of the frequency
        for(int i = 0;i < eventData.length;i++){
            if(i == inlineAds.starting_index){
                // The ad index wraps modulo the ad count, so a single ad fills every slot.
                Card adCard = new Card(inlineAds.ads[adsIndex % inlineAds.ads.length], true);
                newCardsArray.add(adCard);
                adsIndex++;
            }else if(i > inlineAds.starting_index && i % inlineAds.frequency == 0){
                Card adCard = new Card(inlineAds.ads[adsIndex % inlineAds.ads.length], true);
                newCardsArray.add(adCard);
                adsIndex++;
            }
            newCardsArray.add(eventData[i]);
        }

        eventData = newCardsArray.toArray(new Card[newCardsArray.size()]);
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardsAdapter.setCards(eventData);
                    cardsAdapter.notifyDataSetChanged();
                    int column_count = getResources().getInteger(R.integer.home_screen_span_count);
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(column_count, StaggeredGridLayoutManager.VERTICAL));
                }
            });
        }

        // Set so that a later setAdData for the same load does not insert ads a second time.
        populatedInlineAds = true;
    }

    @Override
    protected Class<Node> getClazz() {
        return Node.class;
    }

    @Override
    protected Observable<String> getLoadingUrlObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // For example a path of "/Event/Home" gives getBaseUrl() + "/Event/Home", with
                // "/preview" added in preview mode; the flag is read when the observable is
                // subscribed.
                if(!TextUtils.isEmpty(relativeLoadingPath)) {
                    return Config.getBaseUrl() + relativeLoadingPath + (HiddenSettingsActivity.isInPreviewMode ? "/preview" : "");
                }
                return Config.getBaseUrl() + "/Event/List" + (HiddenSettingsActivity.isInPreviewMode ? "/preview" : "");
            }
        });
    }

    @Override
    public void setAdData(AdsData.InlineAds ads) {
        this.inlineAds = ads;
        // Splices only when events exist and have no ads yet; otherwise the stored ads are used by
        // the next onDataAvailable.
        if(eventData != null && !populatedInlineAds){
            populateEventsInlineAds();
        }
    }

}
