/*
 * Shows a staggered grid that mixes media items with inline cards fetched from a second URL. The
 * base loading fragment delivers MediaData to onDataAvailable, which flattens it into mObjectsList
 * and then starts loadInlineCards. The OkHttp callback passes the parsed card XML through
 * postInlineCards to populateInlineCards on the main thread. populateInlineCards splices the
 * visible cards into mObjectsList at their inline positions and rebuilds the merge adapter with
 * one single-item adapter per entry. mObjectsList is the state shared by the two stages, so cards
 * are placed relative to the media list built just before the fetch.
 */
package com.belravel.nba.mobile.home.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewAdapter;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import me.mvdw.recyclerviewmergeadapter.adapter.RecyclerViewMergeAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;

public class MixedMediaListFragment extends RxLoadingFragment<MediaData> {

    /**
     * Argument keys for the two paths; newInstance stores a value only when the path is non-null.
     */
    private static final String CARDS_PATH_ARG = "home media list cards path argument";
    private static final String MEDIA_PATH_ARG = "home media list media path argument";

    /**
     * Stays empty unless onCreate finds MEDIA_PATH_ARG. While it is empty,
     * getLoadingPathObservable falls back to the LOADING_PATH_MEDIA_SHORT string resource.
     */
    private String mMediaPath = "";
    /**
     * Appended to Config.getCardsBaseUrl() in loadInlineCards; when left empty, the request goes
     * to the base URL alone.
     */
    private String mCardsPath = "";

    /**
     * Display order of the grid, holding MediaItem and Card objects mixed. onDataAvailable
     * replaces it with media items only, and populateInlineCards then inserts cards into it.
     */
    private List<Object> mObjectsList = new ArrayList<>();

    @BindView(R.id.home_media_fragment_list)
    RecyclerView mRecyclerView;
    /**
     * Holds one child adapter per entry of mObjectsList. It is created in onCreateView, so
     * populateInlineCards relies on the view having been created first.
     */
    private RecyclerViewMergeAdapter mMergeAdapter;

    public MixedMediaListFragment(){}

    /**
     * A null path is left out of the arguments, so the matching field keeps its empty default.
     */
    public static MixedMediaListFragment newInstance(String mediaPath, String cardsPath) {
        MixedMediaListFragment fragment = new MixedMediaListFragment();
        Bundle args = new Bundle();
        if (mediaPath != null) {
            args.putString(MEDIA_PATH_ARG,mediaPath);
        }

        if (cardsPath != null) {
            args.putString(CARDS_PATH_ARG,cardsPath);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // The arguments are copied into the fields before super.onCreate is called.
        if (getArguments() != null && getArguments().containsKey(MEDIA_PATH_ARG)) {
            mMediaPath = getArguments().getString(MEDIA_PATH_ARG);
        }

        if (getArguments() != null && getArguments().containsKey(CARDS_PATH_ARG)) {
            mCardsPath = getArguments().getString(CARDS_PATH_ARG);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_media_fragment, container, false);
        ButterKnife.bind(this, view);

        mMergeAdapter = new RecyclerViewMergeAdapter();

        // The column count comes from an integer resource, so it can vary with the device
        // configuration.
        int spanCount = getResources().getInteger(R.integer.home_screen_span_count);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mMergeAdapter);

        return view;
    }

    @Override
    protected Class<MediaData> getClazz() {
        return MediaData.class;
    }

    @Override
    protected void onDataAvailable(MediaData data) {

        // Every item in every group is flattened into one list and tagged with analytics major
        // "Home" and a minor equal to its running position across all groups. For groups of two
        // and three items, the minors run from "0" to "4" instead of restarting for each group.
        ArrayList<MediaItem> items = new ArrayList<>();
        int count = 0;
        for (MediaGroup group : data) {
            for (MediaItem item : group) {
                item.setResourceMajor("Home");
                item.setResourceMinor(Integer.toString(count));
                items.add(item);
                count++;
            }
        }

        MediaItem[] arrayItem = items.toArray(new MediaItem[items.size()]);

        // A fresh list drops the cards inserted by the previous load, so populateInlineCards
        // places them again against the new media.
        mObjectsList = new ArrayList<Object>();
        mObjectsList.addAll(Arrays.asList(arrayItem));

        // The card fetch starts only after the media list is built, because card inline positions
        // index into it.
        loadInlineCards();
    }

    @Override
    protected Observable<String> getLoadingPathObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (TextUtils.isEmpty(mMediaPath)) {
                    return getString(R.string.LOADING_PATH_MEDIA_SHORT);
                } else {
                    return mMediaPath;
                }
            }
        });
    }

    @Override
    public boolean shouldAutoUpdate() {
        return true;
    }

    // ======================================================================================================================
    // Inline Cards
    // ======================================================================================================================

    private void loadInlineCards() {
        // A new OkHttpClient is built for each load; the path is concatenated to the base URL
        // without any separator.
        final String inlineCardsFullPath = Config.getCardsBaseUrl() + mCardsPath;
        Request request = new Request.Builder().url(inlineCardsFullPath).build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        // The response arrives on an OkHttp background thread, so populateInlineCards is posted
        // to the main thread. A failed request or an unreadable answer rebuilds the adapters from
        // the media-only list.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
                postInlineCards(null);
            }

            @Override
            public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
                try {
                    postInlineCards(NodeFactory.nodeFromString(response.body().string()));
                } catch (final IOException e) {
                    e.printStackTrace();
                    postInlineCards(null);
                }
            }
        });
    }

    /**
     * Runs on the OkHttp thread. When the fragment is no longer attached, getActivity returns null
     * and the result is dropped.
     */
    private void postInlineCards(@Nullable final Node cardMmeta) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    populateInlineCards(cardMmeta);
                }
            });
        }
    }

    /**
     * Expects a "Cards" child holding "Card" children. If "Cards" is absent, getChildWithName
     * decides what happens. A null node adds no cards.
     */
    private void populateInlineCards(final Node cardMmeta) {
        // itemList collects the event of each card with isEvent set. visibleCards keeps, in
        // document order, only the cards whose hideCard is false.
        List<Card> visibleCards = new LinkedList<Card>();
        List<Object> itemList = null;
        ArrayList<Node> child_nodes = cardMmeta != null
                ? cardMmeta.getChildWithName("Cards").getChildrenWithName("Card") : new ArrayList<Node>();

        for(Node node: child_nodes)
        {
            Card card = new Card(node, getContext());
            if(card.isEvent)
            {
                if(itemList == null)
                {
                    itemList = new ArrayList<Object>();
                }
                itemList.add(card.event);
            }
            if(!card.hideCard)
            {
                visibleCards.add(card);
            }
        }

        final Card[] cards = visibleCards.toArray(new Card[visibleCards.size()]);

        // Cards are inserted one at a time in document order, so each insertion shifts later
        // entries. With five media items and cards at positions 1 and 3, the first card lands at
        // index 1 and the second at index 3, after only two media items. A position at or beyond
        // the current size appends the card at the end.
        for (Card card : cards) {
            if (card.inlinePosition < mObjectsList.size() ) {
                mObjectsList.add(card.inlinePosition, card);
            } else {
                mObjectsList.add(card);
            }
        }

        // Remove all adapters before re-adding them
        int previousItemCount = mMergeAdapter.getItemCount();
        for (int i=0; i<previousItemCount; i++) {
            mMergeAdapter.removeAdapter(i);
        }
        mMergeAdapter.clearAdapters();

        // Each entry gets its own single-item adapter, added in list order. The merge adapter
        // therefore shows items in mObjectsList order, and one layout manager places cards and
        // media in the same grid.
        for (Object obj : mObjectsList) {
            if (obj instanceof MediaItem) {
                MediaRecyclerViewAdapter adapter = new MediaRecyclerViewAdapter();
                adapter.setItems(new MediaItem[]{(MediaItem) obj});
                mMergeAdapter.addAdapter(adapter);
            } else if (obj instanceof Card) {
                // The analytics major string is read each time a card adapter is built, so the
                // activity fallback in getAnalyticsMajorString applies.
                CardsRecyclerViewAdapter adapter = new CardsRecyclerViewAdapter(getActivity(), getActivity(), getAnalyticsMajorString());
                adapter.setCards(new Card[]{(Card) obj});
                mMergeAdapter.addAdapter(adapter);
            }
        }

        // The change notification is posted to the UI thread, and only while the fragment still
        // has an activity.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMergeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public String getAnalyticsMajorString() {
        String major = super.getAnalyticsMajorString();

        // Falls back to the hosting activity's value only when the base class returns null and the
        // activity is a YinzActivity; otherwise the result can still be null.
        if (major == null && getActivity() != null && getActivity() instanceof YinzActivity) {
            major = ((YinzActivity)getActivity()).getAnalyticsMajorString();
        }

        return major;
    }

    @Override
    public String getAnalyticsMinorString() {
        String minor = super.getAnalyticsMinorString();

        // Same fallback as for the major string, applied to the minor string.
        if (minor == null && getActivity() != null && getActivity() instanceof YinzActivity) {
            minor = ((YinzActivity)getActivity()).getAnalyticsMinorString();
        }

        return minor;
    }

}
