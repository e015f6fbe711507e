/*
 * Loads MediaData through RxLoadingFragment and shows it as a staggered grid. The base class takes
 * the feed path from getLoadingPathObservable and the data type from getClazz. It then hands the
 * parsed data to onDataAvailable, which flattens the groups into one list for the adapter.
 */
package com.belravel.nba.mobile.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewAdapter;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * A home tab listing the media items of a media feed (the tab's path, else the short media feed).
 */
public class HomeMediaListFragment extends RxLoadingFragment<MediaData> {

    /**
     * Bundle key for the feed path given to newInstance.
     */
    private static final String ARG_PATH = "home media list path argument";

    protected String mPath;
    private MediaRecyclerViewAdapter mAdapter;

    public static HomeMediaListFragment newInstance(String path) {
        HomeMediaListFragment fragment = new HomeMediaListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the path is already set for the base class's creation
        // work. Without arguments it stays null and the short feed is used.
        mPath = getArguments() != null ? getArguments().getString(ARG_PATH) : null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_media_fragment, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.home_media_fragment_list);
        // The column count comes from a resource.
        list.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.home_screen_span_count), StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new MediaRecyclerViewAdapter();
        list.setAdapter(mAdapter);
        return view;
    }

    @Override
    protected Class<MediaData> getClazz() {
        return MediaData.class;
    }

    @Override
    protected void onDataAvailable(MediaData data) {
        ArrayList<MediaItem> items = new ArrayList<>();
        // Groups are flattened in order, and each item's minor is its index in the flat list:
        // groups of two and three items get 0 to 4.
        for (MediaGroup group : data) {
            for (MediaItem item : group) {
                item.setResourceMajor("Home");
                item.setResourceMinor(Integer.toString(items.size()));
                items.add(item);
            }
        }
        // notifyDataSetChanged redraws the whole grid for the new list.
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected Observable<String> getLoadingPathObservable() {
        // fromCallable defers reading mPath and the string resource until the observable is
        // subscribed.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // A null or empty path falls back to the short media feed.
                return TextUtils.isEmpty(mPath) ? getString(R.string.LOADING_PATH_MEDIA_SHORT) : mPath;
            }
        });
    }
}
