/*
 * Shows a vertical list of cards parsed from an XML document, loaded from a URL passed in as an
 * argument. onCreateView creates the adapter and the list. The base loading fragment takes the URL
 * from getLoadingUrlObservable and extra query parameters from
 * getAdditionalParametersMapObservable, then hands the parsed Node to onDataAvailable.
 * onDataAvailable keeps the cards not marked hidden and gives them to the adapter.
 */
package com.belravel.nba.mobile.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

public class WrapContentCardsListFragment extends RxLoadingFragment<Node> {

    private static final String LOADING_URL = "WrapContentCardsListFragment Loading Url";

    private RecyclerView recyclerView;
    private CardsRecyclerViewAdapter cardsAdapter;

    private Card[] cardData;


    /**
     * A null or empty URL is not stored, so getLoadingUrlObservable then yields its empty-string
     * default.
     */
    public static Fragment newInstance(String loadingUrl) {
        WrapContentCardsListFragment fragment = new WrapContentCardsListFragment();
        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(loadingUrl)) {
            bundle.putString(LOADING_URL, loadingUrl);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.wrap_content_card_list, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.card_list_recycler_view);
        // The analytics major string is captured once, when the view is created.
        cardsAdapter = new CardsRecyclerViewAdapter(getContext(), getActivity(), getAnalyticsMajorString());
        recyclerView.setAdapter(cardsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return layout;
    }

    @Override
    protected Class<Node> getClazz() {
        return Node.class;
    }

    @Override
    protected void onDataAvailable(final Node data) {
        List<Card> visibleCards = new LinkedList<>();
        // Expects a Cards child of the root that holds Card children; the cards keep their
        // document order.
        ArrayList<Node> child_nodes = data.getChildWithName("Cards").getChildrenWithName("Card");

        for(Node node: child_nodes)
        {
            Card card = new Card(node, getContext());
            if(!card.hideCard)
            {
                visibleCards.add(card);
            }
        }

        // The whole array is handed to the adapter on each load, and the change notification is
        // posted to the UI thread.
        cardData = visibleCards.toArray(new Card[visibleCards.size()]);
        cardsAdapter.setCards(cardData);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cardsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected Observable<String> getLoadingUrlObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getArguments().getString(LOADING_URL, "");
            }
        });
    }

    @Override
    protected Observable<Map<String, String>> getAdditionalParametersMapObservable() {
        return Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                Map<String, String> params = new HashMap<>();
                // In preview mode a preview=true parameter is added; otherwise the map is empty.
                if (HiddenSettingsActivity.isInPreviewMode) {
                    params.put("preview", "true");
                }
                return params;
            }
        });
    }


}
