/*
 * Shows media items that match a filter and lets the user switch between saved filter presets from
 * a drop-down list. setData, onRefresh and clicks in the preset popup all lead to
 * searchWithPreset. It builds one network request for each filter value, merges their results,
 * drops duplicates, sorts them and hands them to the recycler adapter. The host activity supplies
 * query parameter names and the unfiltered refresh through VideoDisplayInterface. The user and
 * suggested preset lists and their hasUser/hasSuggested flags drive both the preset button's
 * visibility and the popup adapter's row layout.
 */
package com.belravel.nba.mobile.media.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewAdapter;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.media.filter.data.Preset;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FilterMediaDisplayFragment extends YinzSupportFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * View type values returned by the popup adapter's getItemViewType: section header rows and
     * preset rows.
     */
    public static final int HEADER = 0;
    public static final int PRESET = 1;
    /**
     * Single shared instance handed out by getInstance, so preset lists and the current preset
     * live as long as this static field does.
     */
    private static FilterMediaDisplayFragment fragment;
    private Context mContext;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MediaRecyclerViewAdapter adapter;
    private ImageView overlay;
    /**
     * SharedPreferences key that records that the user dismissed the list overlay; once true,
     * setData no longer shows the overlay.
     */
    private String LIST_OVERLAY_ACKED = "list overlay acked";
    private SharedPreferences preferences;
    private TextView filterDescription;

    private VideoDisplayInterface mListener;
    private TextView presetButton;
    /**
     * Kept in step with the hasUser and hasSuggested flags by the setters, because the popup
     * adapter reads the flags rather than the lists when laying out rows.
     */
    private CopyOnWriteArrayList<Preset> userPresets;
    private CopyOnWriteArrayList<Preset> suggestedPresets;
    boolean hasUser;
    boolean hasSuggested;
    /**
     * Last preset searched with; onRefresh re-runs it, and while it is null a refresh goes to the
     * listener's unfiltered view instead.
     */
    private Preset currentPreset;
    /**
     * Reused for each search: cleared and refilled with one request observable per filter value.
     */
    private ArrayList<Observable<ArrayList<MediaItem>>> nodeObservables;
    /**
     * Subscription of the search in flight, unsubscribed before a new search starts.
     */
    private Subscription mediaItemSubscription;


    public interface VideoDisplayInterface {
        /**
         * Called by onRefresh when no preset has been searched yet.
         */
        void onRefresh();                       // restores the unfiltered media display
        /**
         * searchWithPreset calls this once per filter key, and the result is put into the request
         * path together with each value.
         */
        String getQueryParamForName(String name);          // gets the query param from listener for web service query
    }

    /**
     * Kept only in source, so it is not present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    /**
     * The first call creates the fragment, and every later call returns that same object.
     */
    public static FilterMediaDisplayFragment getInstance(){
        if (fragment == null){
            fragment = new FilterMediaDisplayFragment();
        }
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The listener is set only when the host implements the interface; otherwise it stays null
        // and onRefresh has no default view to fall back on.
        if (mContext instanceof VideoDisplayInterface){
            mListener = (VideoDisplayInterface) mContext;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutManager = new LinearLayoutManager(getContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Presets may already have been set through the setters before onCreate, so the flags are
        // recomputed here from whatever lists are present.
        hasSuggested = suggestedPresets != null && suggestedPresets.size() > 0;
        hasUser = userPresets != null && userPresets.size() > 0;
        nodeObservables = new ArrayList<>();

        // User presets default to an empty list, while suggested presets stay null until
        // setSuggestedPresets supplies them.
        if (userPresets == null){
            userPresets = new CopyOnWriteArrayList<>();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mListener = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.filter_media_display_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null){
            ButterKnife.bind(this, view);
            RecyclerView recycler = (RecyclerView)view.findViewById(R.id.filter_video_recycler_view);
            if (recycler != null){
                recycler.setLayoutManager(layoutManager);
                adapter = new MediaRecyclerViewAdapter();
                adapter.setItems();
                recycler.setAdapter(adapter);
            }

            swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.filter_video_swipe_refresh_layout);
            if (swipeRefreshLayout != null){
                swipeRefreshLayout.setOnRefreshListener(this);
            }

            overlay = (ImageView)view.findViewById(R.id.filter_video_display_overlay);
            if (overlay != null){
                overlay.setOnClickListener(this);
            }

            filterDescription = (TextView) view.findViewById(R.id.filter_description);

            presetButton = (TextView) view.findViewById(R.id.filter_media_preset_button);
            if (presetButton != null) {
                presetButton.setOnClickListener(this);
                // The button stays hidden until at least one preset list is non-empty; the setters
                // can show it later.
                presetButton.setVisibility((hasSuggested || hasUser) ? View.VISIBLE : View.GONE);
                presetButton.setText(R.string.my_presets);

                Drawable dropDownArrow = ContextCompat.getDrawable(mContext, R.drawable.icon_down_arrow_no_border);

                // wrap and tint the drawable
                DrawableCompat.wrap(dropDownArrow);
                DrawableCompat.setTint(dropDownArrow.mutate(), ContextCompat.getColor(mContext, R.color.team_primary));
                // Scales the arrow to 40% of its intrinsic size; for example, a 48x48 px arrow
                // gets bounds of 19x19 (48 * 0.4 = 19.2, truncated by the int cast).
                dropDownArrow.setBounds(0,0,(int)(dropDownArrow.getIntrinsicWidth() * 0.4), (int)(dropDownArrow.getIntrinsicHeight() * 0.4));
                // setCompoundDrawables uses the bounds set just above, which is why the arrow
                // draws at the reduced size.
                presetButton.setCompoundDrawables(null, null, dropDownArrow, null);
            }
        }
        return view;
    }

    /** Public Methods **/

    /**
     * Primary set data method. Creates a new preset from the given parameters and searches with it.
     */
    public void setData(HashMap<String, LinkedList<String>> filterParameters, String description){
        // Clears any pull-to-refresh spinner before starting the new search, which stops it again
        // when it finishes.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        if (!preferences.getBoolean(LIST_OVERLAY_ACKED, false)){
            overlay.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(description) && filterDescription != null){
            filterDescription.setText(description);
        }

        // The description and filter parameters are passed to a new Preset, which becomes
        // currentPreset inside searchWithPreset.
        searchWithPreset(new Preset(description, filterParameters));
    }

    public void setUserPresets(CopyOnWriteArrayList<Preset> userPresets){
        this.userPresets = userPresets;
        // Both flags are recomputed because the popup adapter's count and row positions depend on
        // them together.
        hasSuggested = suggestedPresets != null && suggestedPresets.size() > 0;
        hasUser = userPresets != null && userPresets.size() > 0;
        // These setters can only make the button visible and never hide it, even when both lists
        // end up empty.
        if ((hasSuggested || hasUser) && presetButton != null){
            presetButton.setVisibility(View.VISIBLE);
        }
    }

    public void setSuggestedPresets(CopyOnWriteArrayList<Preset> suggestedPresets){
        this.suggestedPresets = suggestedPresets;
        hasSuggested = suggestedPresets != null && suggestedPresets.size() > 0;
        hasUser = userPresets != null && userPresets.size() > 0;
        if ((hasSuggested || hasUser) && presetButton != null){
            presetButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Force refresh. Checks if filtered view or default view, then refreshes accordingly.
     */
    @Override
    public void onRefresh() {
        // The branch taken depends on whether any search has run: with a preset it re-queries the
        // network, and without one the host restores its own unfiltered list.
        if (currentPreset != null){
            // filter view
            searchWithPreset(currentPreset);
        } else if (mListener != null){
            // default view
            mListener.onRefresh();
        }
    }

    /**
     * Converts dp to px for view dimensions
     */
    private int convertDpToPx(int dp){
        // Multiplies dp by the screen's horizontal dpi over the 160 dpi baseline; on a 320 xdpi
        // screen, 250 dp becomes 250 * 2 = 500 px.
        return Math.round(dp*(getResources().getDisplayMetrics().xdpi/ DisplayMetrics.DENSITY_DEFAULT));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == overlay.getId()){
            v.setVisibility(View.GONE);
            // Stores the acknowledgement so setData skips the overlay from now on.
            preferences.edit().putBoolean(LIST_OVERLAY_ACKED, true).apply();
        } else if (v.getId() == presetButton.getId()){
            final PopupWindow window = new PopupWindow(mContext);
            final ListView listView = new ListView(mContext);
            listView.setDivider(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.black)));
            listView.setDividerHeight(convertDpToPx(1));
            // A fresh adapter is built for each click, so it reflects the preset lists and flags
            // as they are at that moment.
            listView.setAdapter(getAdapter());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header rows are disabled through the adapter's isEnabled, so item clicks
                    // reach this listener only for Preset rows and the cast does not meet a header
                    // string.
                    searchWithPreset((Preset)listView.getAdapter().getItem(position));
                    // The button then shows the chosen preset's name in place of the generic
                    // label.
                    presetButton.setText(((Preset)listView.getAdapter().getItem(position)).name);
                    window.dismiss();
                }
            });
            // A focusable popup takes touches away from the screen behind it and can be dismissed
            // by touching outside it.
            window.setFocusable(true);
            window.setWidth(convertDpToPx(250));
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setContentView(listView);
            // act like a tooltip, left aligned below the drop down button;
            window.showAsDropDown(presetButton, -5, 0);
        }
    }

    private void searchWithPreset(Preset p){
        // Unsubscribes the earlier search so an older search cannot deliver its results, then
        // clears the pending request list.
        if (mediaItemSubscription != null) {
            mediaItemSubscription.unsubscribe();
        }
        nodeObservables.clear();

        currentPreset = p;

        // Creates one request per value: a preset such as {team: [A, B], player: [C]} gives three
        // URLs, each made of the base URL, then the path format filled with the key's query
        // parameter and one value.
        for (String name : p.data.keySet()){
            String queryParam = mListener.getQueryParamForName(name);
            for (String item : p.data.get(name)){
                // The base URL uses the activity's league override when the host is a
                // YinzActivity, and the default base URL otherwise.
                nodeObservables.add(getMediaItemsForFilter(
                        ((getActivity() != null && getActivity() instanceof YinzActivity) ? Config.getBaseUrl(((YinzActivity)getActivity()).getOverrideLeagueString()) : Config.getBaseUrl())
                                + String.format(getString(R.string.LOADING_PATH_FILTER_MEDIA_ITEM), queryParam, item))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()));
            }
        }

        // Runs at most five requests at once, flattens each result list into single items, drops
        // duplicates by MediaItem equality, and waits for every request to finish before emitting
        // one list sorted by MediaItem's natural ordering.
        mediaItemSubscription = Observable.merge(nodeObservables, 5)
                .flatMap(new Func1<ArrayList<MediaItem>, Observable<MediaItem>>() {
                    @Override
                    public Observable<MediaItem> call(ArrayList<MediaItem> mediaItems) {
                        // Each request emits a whole list; flattening turns it into single items
                        // so duplicates across different filter values can be removed.
                        return Observable.from(mediaItems);
                    }
                })
                .distinct()
                .toSortedList()
                .subscribe(new Action1<List<MediaItem>>() {
                    @Override
                    public void call(List<MediaItem> mediaItems) {
                        // Each item's position in the sorted list becomes its minor resource
                        // string ("0", "1", ...), and every item gets the same major string from
                        // getAnalyticsMajorString.
                        for (int i=0; i<mediaItems.size(); i++) {
                            MediaItem item = mediaItems.get(i);
                            item.setResourceMinor(Integer.toString(i));
                            item.setResourceMajor(getAnalyticsMajorString());
                        }
                        // Replaces everything shown. A preset with no values starts no requests,
                        // completes at once and so clears the list.
                        adapter.setItems(mediaItems);
                        adapter.notifyDataSetChanged();
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error only the spinner is stopped; the adapter keeps the items from
                        // the previous successful search.
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private BaseAdapter getAdapter(){
        // Rows are laid out as an optional "User Presets" header followed by the user presets,
        // then an optional "Suggested Presets" header followed by the suggested ones.
        return new BaseAdapter() {
            @Override
            public int getCount() {
                int count = 0;
                if (hasUser){
                    // Each non-empty section adds one header row plus its presets; with 2 user and
                    // 3 suggested presets the count is (1 + 2) + (1 + 3) = 7.
                    count += 1 + userPresets.size();
                }
                if (hasSuggested){
                    count += 1 + suggestedPresets.size();
                }
                return count;
            }

            @Override
            public Object getItem(int position) {
                if (hasSuggested && hasUser) {
                    if (position == 0){
                        return "User Presets";
                    } else if (position == 1 + userPresets.size()){
                        return "Suggested Presets";
                    } else if (position < 1 + userPresets.size()){
                        return userPresets.get(position-1);
                    } else {
                        // Subtracts the user presets and both headers: with 2 user presets,
                        // position 5 maps to 5 - 2 - 2 = index 1 of the suggested list.
                        return suggestedPresets.get(position - userPresets.size() - 2);
                    }
                } else if (hasSuggested){
                    if (position == 0){
                        return "Suggested Presets";
                    } else {
                        return suggestedPresets.get(position-1);
                    }
                } else if (hasUser){
                    if (position == 0){
                        return "User Presets";
                    } else {
                        return userPresets.get(position-1);
                    }
                }
                // Reached only when both flags are false, and then getCount is 0, so the list asks
                // for no rows.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                if (!hasUser || !hasSuggested){
                    // With only one section, only row 0 is a header; with both, the second header
                    // sits right after the user presets at position 1 + userPresets.size().
                    return position == 0 ? HEADER : PRESET;
                } else {
                    return position == 0 || position == (1 + userPresets.size())? HEADER: PRESET;
                }
            }

            @Override
            public boolean isEnabled(int position) {
                // Headers are the only String items, so this disables exactly the header rows.
                return !(getItem(position) instanceof String);
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Tells the ListView that some rows are disabled, so it checks isEnabled for each
                // row.
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Both row types share one layout, so a recycled view of either type can be
                // refilled; the view type only selects the text and its color.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_media_preset_selector_dropdown_row, parent, false);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.filter_media_preset_selector_dropdown_row_text);
                if (textView != null){
                    switch (getItemViewType(position)){
                        case HEADER:
                            textView.setText((String)getItem(position));
                            textView.setTextColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
                            break;
                        case PRESET:
                            Preset item = (Preset) getItem(position);
                            if (item != null) {
                                textView.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                                // Preset names are indented with leading spaces so they appear
                                // nested under their section header.
                                textView.setText("    " + item.name);
                            }
                            break;
                    }
                }
                return convertView;
            }
        };
    }

    /**
     * Get results from network
     */
    private Observable<ArrayList<MediaItem>> getMediaItemsForFilter(final String url){
        // Nothing happens until subscription: each subscriber runs one blocking GET on the thread
        // chosen by subscribeOn in searchWithPreset.
        return Observable.create(new Observable.OnSubscribe<ArrayList<MediaItem>>() {
            @Override
            public void call(Subscriber<? super ArrayList<MediaItem>> subscriber) {
                ArrayList<MediaItem> initialMediaItems = new ArrayList<>();
                Connection conn = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, true);

                // A failed request or one with no body still emits an empty list and completes
                // instead of raising an error, so one bad filter value does not end the merged
                // search.
                if (conn.data != null && conn.successfulResponse()) {

                    Node root = NodeFactory.nodeFromBytes(conn.data);
                    MediaData mediaData = new MediaData(root);

                    // Flattens every media group into one list, keeping the groups' iteration
                    // order.
                    Iterator<MediaGroup> groups = mediaData.iterator();
                    while (groups.hasNext()){
                        for (MediaItem item : groups.next()){
                            initialMediaItems.add(item);
                        }
                    }
                }
                subscriber.onNext(initialMediaItems);
                subscriber.onCompleted();
            }
        });
    }
}
