/*
 * Shows a grid of cards parsed from an XML feed and, when inline ads are available, mixes ad cards
 * into that list. Intent extras supply the relative feed path, title and analytics strings. The
 * base loading activity uses the URL, parameter, header and geo observables below to fetch the
 * feed, then hands the parsed Node to onDataAvailable. Cards and ads can arrive in either order:
 * each side stores its result, and whichever arrives second performs the merge through
 * populateCardsInlineAds. Lifecycle events are also forwarded to the application when it
 * implements YinzLifecycleCallbacks.
 */
package com.belravel.nba.mobile.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.events.UserSSOEvent;
import com.belravel.nba.mobile.application.YinzLifecycleCallbacks;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CardListActivity extends RxLoadingActivity<Node> implements YinzMenuActivity.InlineAdListener
{

	/**
	 * Intent extra keys read in onCreate by callers that configure this list.
	 */
	public static final String ANALYTICS_MAJOR = "analytics major";
	public static final String ANALYTICS_MINOR = "analytics minor";
    public static final String ACTIVITY_TITLE = "activity title";
	public static final String LOADING_PATH = "loading path";

    private String relativeLoadingPath;

    //Card RecyclerView Variables
    private AdsData.InlineAds inlineAds;
    /**
     * Cards currently shown; after inline ads are merged it also holds the ad cards, in display
     * order.
     */
    private Card[] cardData;
    private RecyclerView recyclerView;
    private CardsRecyclerViewAdapter cardsAdapter;
    /**
     * True when ads were merged as soon as they arrived, false when they were stored to be merged
     * once the cards load.
     */
    private boolean populatedCardsAds;
    private boolean cardsReadyForAds;

    private Subscription mRxBusSubscription;

    private String analyticsMajor;
    private String analyticsMinor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are copied into fields before super.onCreate, so base-class setup that reads the
        // path or analytics getters sees them. A missing key leaves its field null, which the
        // analytics getters turn into an empty string.
        if(getIntent() != null && getIntent().getExtras() != null){
            Bundle intentExtras = getIntent().getExtras();

            if (intentExtras.containsKey(LOADING_PATH)){
                relativeLoadingPath = intentExtras.getString(LOADING_PATH);
			}


			if (intentExtras.containsKey(ACTIVITY_TITLE)) {
                setTitle(intentExtras.getString(ACTIVITY_TITLE));
            }

			if (intentExtras.containsKey(ANALYTICS_MAJOR)){
				analyticsMajor = intentExtras.getString(ANALYTICS_MAJOR);
			}


			if (intentExtras.containsKey(ANALYTICS_MINOR)) {
				analyticsMinor = intentExtras.getString(ANALYTICS_MINOR);
			}

		}

		//in case we are loading the activity before the inline ads finish
		this.registerInlineAdsListener(this);
		//continue with regular setup

        super.onCreate(savedInstanceState);
        // The application gets the create event only when it implements YinzLifecycleCallbacks;
        // the same check guards back presses, configuration changes and activity results below.
        if (this.getApplicationContext() instanceof YinzLifecycleCallbacks)
        {
            ((YinzLifecycleCallbacks) this.getApplicationContext()).onCreate( this, savedInstanceState );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
		YinzMenuActivity.currentId = "0";


        // reload the cards whenever the user's sign-in state changes
        mRxBusSubscription = RxBus.getInstance()
                .register(UserSSOEvent.class, new Action1<UserSSOEvent>() {
                    @Override
                    public void call(UserSSOEvent userSSOEvent) {
                        loadData();
                        RxBus.getInstance().removeLastStickyEvent();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRxBusSubscription != null && !mRxBusSubscription.isUnsubscribed())
            mRxBusSubscription.unsubscribe();
    }

    @Override
    protected void onDataAvailable(Node node) {
        DLog.v("CARDS_TEST", "in loadWithNode");
        // Expects the root to have a Cards child whose Card children each build one Card. Cards
        // with hideCard set are dropped here, so they never take a slot or shift the ad positions.
        Node cardsNode = node.getChildWithName("Cards");
        List<Card> preProcessedCardData = new LinkedList<>();
        for (Node card : cardsNode.getChildrenWithName("Card")) {
            Card c = new Card(card,this);
            if (!c.hideCard)  {
				preProcessedCardData.add(c);
			}
        }

        // The filtered list is copied into an array in the same order, because the adapter and the
        // ad merge both work on Card[].
        cardData = new Card[preProcessedCardData.size()];
        int i=0;
        for(Card c : preProcessedCardData){
            cardData[i] = c;
            i++;
        }

        DLog.v("cardData.length = " + cardData.length);
        // From here on, ads that arrive later are merged immediately by onInlineAdsReceived. If
        // ads came first they are merged now, and populateCardsInlineAds posts its own adapter
        // update; otherwise the plain cards are posted.
        cardsReadyForAds = true;
        if(inlineAds != null) {
            populateCardsInlineAds(inlineAds);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setCards and notifyDataSetChanged have to run on the UI thread, and this
                    // callback may not be on it.
                    cardsAdapter.setCards(cardData);
                    cardsAdapter.notifyDataSetChanged();
                }
            });
        }

        postHideSpinner();
    }

    @Override
    protected Class<Node> getClazz()
    {
        return Node.class;
    }

    @Override
    protected void populateViews()
    {
        super.populateViews();
        DLog.v("CARDS_TEST", "in populateViews");
        setContentView(R.layout.activity_card_list);
        // cardsAdapter is created here and then used by onDataAvailable and
        // populateCardsInlineAds, so both rely on populateViews having run first.
        recyclerView = (RecyclerView) findViewById(R.id.card_activity_recycler_view);
        cardsAdapter = new CardsRecyclerViewAdapter(this, this, getAnalyticsMajorString());
        recyclerView.setAdapter(cardsAdapter);
        int columns = getResources().getInteger(R.integer.home_screen_span_count);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
    }

    @Override
    protected Observable<String> getLoadingUrlObservable()
    {
        // fromCallable builds the URL when the observable is subscribed, not when it is returned.
        // An empty path yields an empty string. Otherwise, for a path "home", the result is the
        // cards base URL plus "home", or plus "home/preview" in preview mode.
        return Observable.fromCallable(new Callable<String>()
        {
            @Override
            public String call() throws Exception
            {
                return relativeLoadingPath.isEmpty()? "" : Config.getCardsBaseUrl() +relativeLoadingPath +(HiddenSettingsActivity.isInPreviewMode? "/preview" : "");
            }
        });
    }


    @Override
    protected Observable<Map<String, String>> getAdditionalParametersMapObservable()
    {
        // Preview mode also adds preview=true as a request parameter; outside it the map is empty.
        return Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                Map<String, String> getParams = new HashMap<>();
                if (HiddenSettingsActivity.isInPreviewMode) {
                    getParams.put("preview", "true");
                }

                return getParams;
            }
        });
    }

    @Override
    protected Observable<Boolean> getShouldAddGeoParametersObservable()
    {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return true;
            }
        });
    }

    @Override
    protected Observable<Map<String, String>> getAdditionalHeadersObservable()
    {
        // The segmentation token becomes the only entry of a one-entry header map. subscribeOn(io)
        // moves the token lookup and the mapping off the calling thread.
        return BelravelAccountManager.getSegmentationTokenStringObservable()
                .map(new Func1<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(String segmentationToken) {
                        Map<String, String> headers = new HashMap<>(1);
                        headers.put("X-BelraVel-Segmentation-Token", segmentationToken);
                        return headers;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Builds a new list that puts an ad card before the card at original index starting_index, and
     * before each later card whose index is a multiple of frequency. Ads are used in turn and wrap
     * around by modulo. Example: six cards, starting_index 1, frequency 3 and two ads give card0,
     * ad0, card1, card2, ad1, card3, card4, card5.
     */
    private void populateCardsInlineAds(AdsData.InlineAds inlineAds){
        DLog.v("INLINE", "In populateCardsInlineAds");
        List<Card> rawCardsWithInlineAds = new ArrayList<>();
        int displayAdIndex = 0;

        for(int i = 0; i < cardData.length; i++) {
            if(i == inlineAds.starting_index){
                rawCardsWithInlineAds.add(new Card(inlineAds.ads[displayAdIndex % inlineAds.ads.length], true));
                displayAdIndex++;
            }else if (i > inlineAds.starting_index && i % inlineAds.frequency == 0)
            {
                rawCardsWithInlineAds.add(new Card(inlineAds.ads[displayAdIndex % inlineAds.ads.length], true));
                displayAdIndex++;

            }
            rawCardsWithInlineAds.add(cardData[i]);
        }

        Card[] indexedCardsWithInlineAds = new Card[rawCardsWithInlineAds.size()];
        for(int i = 0; i < rawCardsWithInlineAds.size(); i++){
            indexedCardsWithInlineAds[i] = rawCardsWithInlineAds.get(i);
        }
        // cardData is replaced by the merged array; the final local gives the UI-thread runnable a
        // fixed reference.
        cardData = indexedCardsWithInlineAds;
        final Card[] cardsWithAds = indexedCardsWithInlineAds;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cardsAdapter.setCards(cardsWithAds);
                cardsAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onInlineAdsReceived(AdsData.InlineAds inlineAds) {
        DLog.v("INLINES", "In fragment onInlineAdsReceived");
        // Null or empty ad sets are ignored, leaving any earlier stored set in place.
        if(inlineAds == null) return;
        if(inlineAds.isEmpty()) return;
        // The ads are stored in both branches. If cards are already loaded they are merged now;
        // otherwise onDataAvailable merges them when the cards arrive.
        if(cardsReadyForAds) {
            this.inlineAds = inlineAds;
            populateCardsInlineAds(inlineAds);
            populatedCardsAds = true;
        }else{
            this.inlineAds = inlineAds;
            populatedCardsAds = false;
        }

    }

    /**
     * Calls the listener right away only when ads are already stored; otherwise it does nothing.
     */
    public void registerInlineAdsListener(YinzMenuActivity.InlineAdListener listener){
        if(inlineAds != null){
            listener.onInlineAdsReceived(inlineAds);
        }
    }

	@Override
	public String getAnalyticsMajorString(){
		// Returns an empty string rather than null when the extra was absent; the major string is
		// also given to the cards adapter.
		if(analyticsMajor != null){
			return analyticsMajor;
		}else{
			return "";
		}
	}

	@Override
	public String getAnalyticsMinorString(){
		if(analyticsMinor != null){
			return analyticsMinor;
		}else{
			return "";
		}
	}



    @Override
    public void onBackPressed() {

        // Default back handling runs unless the application implements YinzLifecycleCallbacks and
        // its onBackPressed returns true for this activity.
        if (!(this.getApplicationContext() instanceof YinzLifecycleCallbacks))
        {
            super.onBackPressed();
        }
        else if (this.getApplicationContext() instanceof YinzLifecycleCallbacks)
        {
            if (!((YinzLifecycleCallbacks) this.getApplicationContext()).onBackPressed(this))
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (this.getApplicationContext() instanceof YinzLifecycleCallbacks)
        {
            ((YinzLifecycleCallbacks) this.getApplicationContext()).onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (this.getApplicationContext() instanceof YinzLifecycleCallbacks)
        {
            ((YinzLifecycleCallbacks) this.getApplicationContext()).onActivityResult(this,requestCode,resultCode,data);
        }
    }
}
