/*
 * Shows a list of plays loaded from the NGS highlights path, with an optional instruction overlay
 * that must be tapped away the first time. onCreateView starts setUpOverlay, which fetches and
 * parses the overlay XML on an IO thread and stores it in ngs_overlay on the main thread. When the
 * base loading fragment delivers PlaysData, onDataAvailable turns each Play into a PlayRow. It
 * then either shows the no-content text, shows the overlay and defers attaching the list until it
 * is tapped, or attaches the list straight away. The tap records LIST_OVERLAY_ACKED in the default
 * shared preferences, so later loads skip the overlay.
 */
package com.belravel.nba.mobile.home.fragment;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.gamestats.drive.data.Instruction_Overlay;
import com.belravel.nba.mobile.gamestats.drive.play.Play;
import com.belravel.nba.mobile.gamestats.drive.play.PlayRow;
import com.belravel.nba.mobile.gamestats.drive.play.PlaysActivityRecyclerAdapter;
import com.belravel.nba.mobile.gamestats.drive.play.PlaysData;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NGSHighlightsFragment extends RxLoadingFragment<PlaysData>{


    private TextView mNoContentText;
    protected RecyclerView list;
    protected PlaysActivityRecyclerAdapter listAdapter;
    private LinearLayoutManager layoutManager;


    /**
     * Rows from the latest load, kept as a field so the overlay's click listener can build the
     * adapter from them after the tap.
     */
    ArrayList<PlayRow> rows;

    private LinearLayout rootView;
    private TextView ngs_overlay_text0;
    private TextView ngs_overlay_text1;
    private TextView ngs_overlay_text2;

    /**
     * Null until setUpOverlay succeeds, and stays null if that fetch fails.
     */
    private Instruction_Overlay ngs_overlay;
    /**
     * The default shared preferences, obtained in onCreate; they hold the flag that records the
     * overlay as acknowledged.
     */
    private SharedPreferences preferences;

    /**
     * Preference key; while it is true, onDataAvailable skips the overlay and attaches the list
     * immediately.
     */
    private String LIST_OVERLAY_ACKED = "list overlay acked";
    public static NGSHighlightsFragment newInstance() {
        return new NGSHighlightsFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    protected int getLayoutId() {
        // Same layout that onCreateView inflates.
        return R.layout.play_list_loading_activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_list_loading_activity, container, false);
        list = (RecyclerView) view.findViewById(R.id.list);
        mNoContentText = (TextView) view.findViewById(R.id.list_view_unavailable_text);
        // The overlay container and its three paragraph views are part of the same layout as the
        // list.
        rootView = (LinearLayout) view.findViewById(R.id.ngs_instruction_overlay);
        ngs_overlay_text0 = (TextView) rootView.findViewById(R.id.text_1);
        ngs_overlay_text1 = (TextView) rootView.findViewById(R.id.text_2);
        ngs_overlay_text2 = (TextView) rootView.findViewById(R.id.text_3);

        // The overlay URL comes from the ngs_overlay_xml string resource.
        setUpOverlay(getString(R.string.ngs_overlay_xml));
        return view;
    }
    @Override
    protected Observable<String> getLoadingPathObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getString(R.string.LOADING_PATH_NGS_HIGHLIGHTS);
            }
        });
    }

    @Override
    protected void onDataAvailable(PlaysData data) {

        rows = new ArrayList<PlayRow>();
        for (Play play : data) {
            rows.add(new PlayRow(play));
        }
        // With no plays, the no-content text from the data replaces the list, and no adapter is
        // set.
        if (rows.isEmpty()) {
            mNoContentText.setVisibility(View.VISIBLE);
            mNoContentText.setText(data.no_plays_text);

            list.setVisibility(View.GONE);
            return;
        } else {
            list.setVisibility(View.VISIBLE);
            mNoContentText.setVisibility(View.GONE);
        }


        // The overlay is loaded separately and may not have arrived yet
        if(ngs_overlay != null && ngs_overlay.display_overlay && !preferences.getBoolean(LIST_OVERLAY_ACKED, false))
        {
            // No adapter is attached in this branch, so the list stays empty behind the overlay
            // until it is tapped.
            rootView.setVisibility(View.VISIBLE);
            ngs_overlay_text0.setText(ngs_overlay.overlay_paragraph_0);
            ngs_overlay_text1.setText(ngs_overlay.overlay_paragraph_1);
            ngs_overlay_text2.setText(ngs_overlay.overlay_paragraph_2);
            // The first paragraph is styled as a heading, bold at 18sp, and the other two are bold
            // at 15sp.
            ngs_overlay_text0.setTypeface(null, Typeface.BOLD);
            ngs_overlay_text0.setTextSize(18);
            ngs_overlay_text1.setTextSize(15);
            ngs_overlay_text1.setTypeface(null, Typeface.BOLD);
            ngs_overlay_text2.setTextSize(15);
            ngs_overlay_text2.setTypeface(null, Typeface.BOLD);


            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.setVisibility(View.GONE);
                    // apply writes the flag in the background, but the in-memory preferences see
                    // it at once, so the next load skips the overlay.
                    preferences.edit().putBoolean(LIST_OVERLAY_ACKED, true).apply();
                    listAdapter = new PlaysActivityRecyclerAdapter(getContext(), rows);
                    layoutManager = new LinearLayoutManager(getContext());
                    list.setLayoutManager(layoutManager);
                    list.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
        else{
            rootView.setVisibility(View.GONE);
            // Same adapter setup that the overlay's click listener performs after the tap.
            listAdapter = new PlaysActivityRecyclerAdapter(getContext(), rows);
            layoutManager = new LinearLayoutManager(getContext());
            list.setLayoutManager(layoutManager);
            list.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        }

    }

    private void setUpOverlay(final String path) {

        Observable.fromCallable(new Callable<Node>() {
            @Override
            public Node call() throws Exception {
                String loadingUrl = path;
                // The ConnectionFactory default query parameters are appended to the URL, and its
                // default headers are set on the request.
                loadingUrl = ConnectionFactory.addQueryParameters(loadingUrl, ConnectionFactory.DEFAULT_PARAMETERS);

                Request request = new Request.Builder()
                        .url(loadingUrl)
                        .headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS))
                        .get()
                        .build();

                OkHttpClient client = OkConnectionFactory.getOkHttpClient();
                // execute is synchronous. subscribeOn(Schedulers.io()) keeps it off the main
                // thread, and observeOn delivers the parsed node on the main thread, where the
                // field is written.
                okhttp3.Response response = client.newCall(request).execute();

                return NodeFactory.nodeFromBytes(response.body().bytes());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Node>() {
            @Override
            public void call(Node node) {

                // The overlay is only stored here, and a list already on screen is not changed.
                // The overlay therefore takes effect on the next call to onDataAvailable.
                ngs_overlay = new Instruction_Overlay(node);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Without the overlay the list is shown directly
            }
        });
    }

    @Override
    protected Class<PlaysData> getClazz() {
        // The class given to the base loading fragment for the data it delivers to
        // onDataAvailable.
        return PlaysData.class;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



}
