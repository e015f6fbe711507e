/*
 * Shows a game's media as a filterable list. loadWithNode wraps the loaded node in MediaData,
 * populate sorts every group and item into one row list per category, and the filter buttons
 * switch which list the adapter shows. The rows map, adapter and button list are rebuilt on every
 * populate, while selectedType carries over between populates and is reset to ALL only when the
 * view is recreated. reportIfConditionsMet sends an analytics event for the game phase, but only
 * after both setUserVisibleHint(true) and a successful load, in either order, and only while a
 * context is attached.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewAdapter;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.data.ButtonData;
import com.belravel.nba.mobile.media.data.ButtonItem;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.media.list.MediaRow;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsFragment extends GameLoadingFragment<MediaData> {
    /**
     * Load type passed to the base class in the constructor; loadWithNode and populate ignore any
     * other type.
     */
    public static final int TYPE = 10;
    public static final String TAG = "NewsFragment";

    /**
     * Bundle key under which newInstance stores the game phase that onCreate reads back.
     */
    private static final String ARG_GAME_STATE = "game state variable";

    /**
     * Category whose rows the adapter shows; it is set to ALL in onCreateView and kept across
     * populates, so reloading data keeps the user's filter.
     */
    private MediaActivity.SelectedType selectedType;
    /**
     * One row list per category, filled by populate; selectType looks up the current category here
     * and hands that list to the adapter.
     */
    private HashMap<MediaActivity.SelectedType, ArrayList<MediaRow>> rows;
    private MediaRecyclerViewAdapter adapter;
    /**
     * Filter button views in the order they were added to the frame, each tagged with its
     * category; setButtonSelection walks this list.
     */
    private ArrayList<View> listFilterButtons;
    private Unbinder unbinder;
    private BoxScoreData.BoxState state;
    /**
     * Held only between onAttach and onDetach so the analytics call can reach the application
     * context; it is null otherwise.
     */
    private Context mContext;
    /**
     * isSeen and isLoaded are the two gates for the analytics event; each is only ever set to true
     * and never cleared.
     */
    private boolean isSeen;
    private boolean isLoaded;

    @BindView(R.id.media_list)
    RecyclerView recyclerView;
    @BindView(R.id.media_filter_button_frame)
    LinearLayout listFilterButtonFrame;
    @BindView(R.id.media_listview)
    ListView listView;
    @BindView(R.id.media_filter_bar_group)
    View mediaFilterBarGroup;
    @BindView(R.id.media_spacer)
    View mediaSpacer;

    /**
     * Create an instance of the NewsFragment
     * @return NewsFragment instance
     */
    public static Fragment newInstance(String gameId , BoxScoreData.BoxState gameState){
        // The fragment must be built through this method, because onCreate reads the game phase
        // from these arguments and would fail with no arguments set.
        Bundle b = new Bundle();
        b.putSerializable("ARG_GAME_ID", gameId);
        b.putSerializable(ARG_GAME_STATE, gameState);
        Fragment newsFragment = new NewsFragment();
        newsFragment.setArguments(b);
        return newsFragment;
    }

    /**
     * Empty public constructor, fragment instantion will be handled by FragmentManager
     */
    public NewsFragment() {
        super(TYPE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null state is tolerated, because reportIfConditionsMet checks for it before switching.
        state = (BoxScoreData.BoxState) getArguments().getSerializable(ARG_GAME_STATE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible counts; hiding the tab leaves isSeen true.
        if (isVisibleToUser) {
            isSeen = true;
            reportIfConditionsMet();
        }
    }

    @Override
    protected int getLoadingPath() {
        // Returns a string resource id rather than the path text itself.
        return R.string.LOADING_PATH_MATCH_MEDIA;
    }

    @Override
    protected void loadWithNode(int type, Node node) {
        if (type == TYPE) {
            // isLoaded is set only when getData returns non-null after this, so a load that yields
            // no data never triggers analytics.
            setData(new MediaData(node));

            if (getData() != null) {
                isLoaded = true;
                reportIfConditionsMet();
            }
        }
    }

    /**
     * Method to inflate a view with the required media data
     *
     * @param inflater           LayoutInflater object
     * @param container          ViewGroup object containing this new view
     * @param savedInstanceState saved state of fragment, {@link Bundle} object
     * @return inflated View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_activity, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Every newly created view starts on the ALL filter.
        selectedType = MediaActivity.SelectedType.ALL;

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound views; populate uses those views, so it must not run after this.
        unbinder.unbind();
    }

    @Override
    protected void populate(int type) {
        super.populate(type);

        // Other load types and missing data return early and leave the previous rows on screen.
        if (type != TYPE || getData() == null)
            return;

        final MediaData newData = getData();

        listFilterButtons = new ArrayList<>();

        // Only the RecyclerView is used here; the ListView from the same layout is hidden.
        recyclerView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        adapter = new MediaRecyclerViewAdapter();
        if (Config.isTABLET) {
            // Tablets use a grid one column narrower than the home screen's; a span count resource
            // of 3 gives 2 columns.
            int spanCount = getResources().getInteger(R.integer.home_screen_span_count) - 1;

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        recyclerView.setAdapter(adapter);

        // Empty lists for each category; all six entries are replaced by the filled lists below
        // before selectType reads the map.
        rows = new  HashMap<>();
        rows.put(MediaActivity.SelectedType.ALL, new ArrayList<MediaRow>());
        rows.put(MediaActivity.SelectedType.AUDIO, new ArrayList<MediaRow>());
        rows.put(MediaActivity.SelectedType.BLOGS, new ArrayList<MediaRow>());
        rows.put(MediaActivity.SelectedType.NEWS, new ArrayList<MediaRow>());
        rows.put(MediaActivity.SelectedType.PHOTOS, new ArrayList<MediaRow>());
        rows.put(MediaActivity.SelectedType.VIDEO, new ArrayList<MediaRow>());

        Fragment fragment = getParentFragment();
        // Tells a listening parent this child is done, using the class's simple name, which equals
        // TAG.
        if(fragment != null && fragment instanceof LoadingCompleteListener){
            ((LoadingCompleteListener) fragment).onLoadingComplete(NewsFragment.class.getSimpleName());
        }


        // Buttons are built only while the frame is empty, so a later populate keeps the existing
        // button views.
        if (listFilterButtonFrame.getChildCount() == 0) {
            inflateTabs(newData.buttons);
        }

        // Hide the bar that allows you to filter media types if there are two or fewer buttons
        DLog.v("Data buttons size = " + newData.buttons.size());
        if(newData.buttons.size() <= 2) {
            mediaFilterBarGroup.setVisibility(View.GONE);
            mediaSpacer.setVisibility(View.GONE);
		} else {
            mediaFilterBarGroup.setVisibility(View.VISIBLE);
            mediaSpacer.setVisibility(View.VISIBLE);
        }

        ArrayList<MediaRow> all = new ArrayList<>();
        ArrayList<MediaRow> news = new ArrayList<>();
        ArrayList<MediaRow> audios = new ArrayList<>();
        ArrayList<MediaRow> photos = new ArrayList<>();
        ArrayList<MediaRow> videos = new ArrayList<>();
        ArrayList<MediaRow> blogs = new ArrayList<>();

        for (MediaGroup group : newData) {

            // A group adds a header row of its own besides the rows of its items.
            MediaRow groupRow = new MediaRow(group);

            // The group row goes into ALL if any media flag is set, and into each category whose
            // flag is set; a group with hasNews and hasVideo holding one NEWS and one VIDEO item
            // gives ALL 3 rows, news 2 and video 2, with audio getting none.
            if ((group.hasAudio | group.hasBlogs | group.hasNews | group.hasPhotos | group.hasVideo)) {
                all.add(groupRow);
            }

            if (group.hasAudio) {
                audios.add(groupRow);
            }
            if (group.hasBlogs) {
                blogs.add(groupRow);
            }
            if (group.hasNews) {
                news.add(groupRow);
            }
            if (group.hasPhotos) {
                photos.add(groupRow);
            }
            if (group.hasVideo) {
                videos.add(groupRow);
            }

            for (MediaItem item : group) {
                boolean isLargeThumbnail;
                // An item's own thumbnail type decides first; only when it is unset does the
                // feed-wide hasLargeImages flag decide.
                if (item.thumbnailType != null) {
                    isLargeThumbnail = item.thumbnailType == MediaItem.ThumbnailType.LARGE;
                } else {
                    isLargeThumbnail = newData.hasLargeImages;
                }
                MediaRow itemRow = new MediaRow(item, isLargeThumbnail, newData.topCropImages);
                // Each item row goes into ALL whatever its type, and into at most one category
                // list chosen by the switch below.
                all.add(itemRow);

                switch (item.type) {
                    case NEWS:
                        news.add(itemRow);
                        break;
                    case BLOG:
                        blogs.add(itemRow);
                        break;
                    case AUDIO:
                        audios.add(itemRow);
                        break;
                    case PHOTOS:
                        photos.add(itemRow);
                        break;
                    case VIDEO:
                        videos.add(itemRow);
                        break;
                }
            }
        }

        // Any category left with no rows gets a single NO_MEDIA row, so the list shows an
        // empty-state entry instead of nothing.
        if (all.isEmpty()) {
            all.add(new MediaRow(MediaRow.Type.NO_MEDIA));
        }
        if (audios.isEmpty()) {
            audios.add(new MediaRow(MediaRow.Type.NO_MEDIA));
        }
        if (blogs.isEmpty()) {
            blogs.add(new MediaRow(MediaRow.Type.NO_MEDIA));
        }
        if (news.isEmpty()) {
            news.add(new MediaRow(MediaRow.Type.NO_MEDIA));
        }
        if (photos.isEmpty()) {
            photos.add(new MediaRow(MediaRow.Type.NO_MEDIA));
        }
        if (videos.isEmpty()) {
            videos.add(new MediaRow(MediaRow.Type.NO_MEDIA));
        }

        rows.put(MediaActivity.SelectedType.ALL, all);
        rows.put(MediaActivity.SelectedType.AUDIO, audios);
        rows.put(MediaActivity.SelectedType.BLOGS, blogs);
        rows.put(MediaActivity.SelectedType.NEWS, news);
        rows.put(MediaActivity.SelectedType.PHOTOS, photos);
        rows.put(MediaActivity.SelectedType.VIDEO, videos);

        // Re-applies the remembered filter to the rebuilt lists and refreshes the adapter.
        selectType(selectedType);
    }

    private void inflateTabs(ButtonData newData) {
        // Clears the frame and the button list first so a rebuild does not add buttons twice.
        listFilterButtons.clear();
        listFilterButtonFrame.removeAllViews();
        //////////
        // These are our filter buttons
        //////////
        for (int i = 0; i < newData.size(); ++i) {


            ButtonItem item = newData.get(i);

            // The button's type string is mapped to a category, which becomes the view's tag and
            // chooses its icon and label.
            MediaActivity.SelectedType category = MediaActivity.SelectedType.fromString(item.type);

            View filterView = inflate.inflate(R.layout.media_filter_button, null);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Zero width with weight 1 splits the frame evenly; with four buttons each takes a
            // quarter of the width.
            params.weight = 1.0f;

            filterView.setLayoutParams(params);

            filterView.setTag(category);

            ((ImageView) filterView.findViewById(R.id.home_filter_button_icon)).setImageResource(getFilterIcon(category));

            // Clicking a button selects the category stored in its tag.
            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType((MediaActivity.SelectedType) v.getTag());
                }
            });

            // Gives the icon button a text label for accessibility services.
            filterView.setContentDescription(getFilterIconDescription(category));

            listFilterButtonFrame.addView(filterView);
            listFilterButtons.add(filterView);
        }
    }

    /**
     * Get Image resource for category
     * @param category the selected media category
     *
     * @return id of image resource
     */
    public static int getFilterIcon(MediaActivity.SelectedType category) {
        // Any category without its own case falls back to the news icon.
        switch (category) {
            case ALL:
                return R.drawable.icon_all;
            case NEWS:
                return R.drawable.icon_news;
            case BLOGS:
                return R.drawable.icon_blogs;
            case AUDIO:
                return R.drawable.icon_audio;
            case VIDEO:
                return R.drawable.icon_video;
            case PHOTOS:
                return R.drawable.icon_photo;
            default:
                return R.drawable.icon_news;
        }
    }

    private String getFilterIconDescription(MediaActivity.SelectedType category) {
        // Labels follow the same cases as getFilterIcon, with the same news fallback.
        switch (category) {
            case ALL:
                return "All Items";
            case NEWS:
                return "News";
            case BLOGS:
                return "Blogs";
            case AUDIO:
                return "Audio";
            case VIDEO:
                return "Video";
            case PHOTOS:
                return "Photo gallery";
            default:
                return "News";
        }
    }

    /**
     * Handles View visualization based on the media category
     *
     * @param type the type of media from the MediaActivity to displayed
     */
    private void selectType(MediaActivity.SelectedType type) {
        // Button clicks before any data arrives are ignored; rows is still null until the first
        // populate.
        if (getData() == null)
            return;


        this.selectedType = type;

        setButtonSelection();

        // The list is turned into an array because the adapter takes MediaRow[].
        ArrayList<MediaRow> rows = this.rows.get(selectedType);
        adapter.setItems(rows.toArray(new MediaRow[rows.size()]));
        adapter.notifyDataSetChanged();
    }

    private void setButtonSelection() {
        for (View filterButton : this.listFilterButtons) {
            // Enum values compare by identity, so a button is marked selected only when its tag is
            // the chosen category.
            filterButton.setSelected(this.selectedType == filterButton.getTag());
        }
    }

    // Tracks the analytics event once the tab has been seen and its data loaded
    private void reportIfConditionsMet() {
        // Called from both setUserVisibleHint and loadWithNode, so whichever of seeing and loading
        // happens last sends the event, and any later call with both flags set sends it again; the
        // application object must implement the analytics interface.
        if(isSeen && isLoaded && state != null && mContext != null && mContext.getApplicationContext() instanceof ThirdPartyAnalyticsInterface) {
            // Each game phase maps to its own event name; any other state sends nothing.
            switch (state) {
                case PREVIEW:
                    ((ThirdPartyAnalyticsInterface) mContext.getApplicationContext()).trackEvent("match centre:pre match:news");
                    return;
                case CURRENT:
                    ((ThirdPartyAnalyticsInterface) mContext.getApplicationContext()).trackEvent("match centre:live match:news");
                    return;
                case FINAL:
                    ((ThirdPartyAnalyticsInterface) mContext.getApplicationContext()).trackEvent("match centre:post match:news");
                    return;
            }

        }
    }

}
