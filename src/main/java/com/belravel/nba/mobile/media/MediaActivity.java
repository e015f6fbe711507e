/*
 * Loads a media feed through LoadingActivity. getLoadingUrl names the feed, loadWithNode parses it
 * into MediaData and saves every item to a private file, and populate builds one row list per
 * filter type plus the filter buttons. A filter tap swaps the adapter to that type's rows, and an
 * item tap passes the item to playMediaItem, which picks a player activity by its type.
 * selectedType is kept between populates, so a reload shows the same filter.
 */
package com.belravel.nba.mobile.media;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.fragment.NewsFragment;
import com.belravel.nba.mobile.media.audio.AudioActivity;
import com.belravel.nba.mobile.media.data.ButtonItem;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.nba.mobile.media.list.MediaRow;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobileapp.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The media list: the media feed (the path of the intent, or the media list path) in sections,
 * with a filter button per media type the feed names; a tap plays the item in the player for its
 * type (playMediaItem). The listed items are saved for the news reader's next/previous links.
 */
public class MediaActivity extends LoadingActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Intent extras: the feed path, which is appended to the league's base URL, and the title bar
     * text.
     */
    public static final String EXTRA_PATH = "Media Activity extra path";
    public static final String EXTRA_TITLE = "activity title";
    /** The file the news reader reads the listed items from. */
    static final String MEDIA_LIST_FILE = "list_of_mediaitems";

    public enum SelectedType
    {
        /**
         * ALL also stands for any missing or unknown type, for buttons and for items alike.
         */
        ALL, NEWS, BLOGS, AUDIO, VIDEO, PHOTOS;

        /** A button's type letter (N, B, A, V, G or P); anything else filters nothing. */
        public static SelectedType fromString(String s)
        {
            // A button without a Type attribute works as the All button.
            if (s == null)
                return ALL;
            switch (s)
            {
                case "N":
                    return NEWS;
                case "B":
                    return BLOGS;
                case "A":
                    return AUDIO;
                case "V":
                    return VIDEO;
                // G and P both select photo galleries.
                case "G":
                case "P":
                    return PHOTOS;
                default:
                    return ALL;
            }
        }
    }

    private MediaData data;
    /**
     * One row list per SelectedType, rebuilt on each populate; it stays null until the first
     * populate with data, which onClick checks.
     */
    private HashMap<SelectedType, ArrayList<MediaRow>> rows;
    private SelectedType selectedType = SelectedType.ALL;
    private ListView listView;
    private LinearLayout listFilterButtonFrame;
    /**
     * Filled only once, because populate skips building buttons when the frame already has
     * children.
     */
    private ArrayList<View> listFilterButtons = new ArrayList<>();

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Falls back to MEDIA when the title extra is missing or empty.
        setTitle(TextUtils.isEmpty(title) ? "MEDIA" : title);
    }

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.media_activity);
        listView = (ListView) findViewById(R.id.media_listview);
        listFilterButtonFrame = (LinearLayout) findViewById(R.id.media_filter_button_frame);
        // Hides the layout's other list and shows media_listview in its place.
        findViewById(R.id.media_list).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected String getLoadingUrl()
    {
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A missing or empty path gives no URL at all, rather than the bare base URL.
        if (TextUtils.isEmpty(path))
            return null;
        // The path is appended exactly as given, so it must carry any separator that the base URL
        // lacks.
        return BaseConfig.getBaseUrl(getOverrideLeagueString()) + path;
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_MEDIA_LONG;
    }

    @Override
    protected int getAnalyticsMajorResource()
    {
        return R.string.analytics_res_major_media;
    }

    @Override
    protected void loadWithNode(Node node)
    {
        data = new MediaData(node);
        // Flattens every section's items into one list in feed order, which is the order the news
        // reader gets them in.
        ArrayList<MediaItem> items = new ArrayList<>();
        for (MediaGroup group : data)
            items.addAll(group);
        try
        {
            // Uses Java serialization: an item that cannot be serialized makes writeObject throw
            // NotSerializableException, an IOException, which the catch below handles.
            ObjectOutputStream out = new ObjectOutputStream(new ContextWrapper(getApplicationContext()).openFileOutput(MEDIA_LIST_FILE, MODE_PRIVATE));
            out.writeObject(items);
            out.close();
        }
        catch (IOException e)
        {
            // A failed save is only logged, and the screen still populates.
            DLog.v("Media", "media list not saved: " + e);
        }
    }

    @Override
    protected void populate()
    {
        super.populate();
        // Until loadWithNode has run, data is null and there is nothing to show.
        if (data == null)
            return;

        // Every type gets a list first, so the rows.get calls below never return null.
        rows = new HashMap<>();
        for (SelectedType type : SelectedType.values())
            rows.put(type, new ArrayList<MediaRow>());
        for (MediaGroup group : data)
        {
            MediaRow groupRow = new MediaRow(group);
            // The ALL list gets every section header and every item, including items of no known
            // type.
            rows.get(SelectedType.ALL).add(groupRow);
            for (MediaItem item : group)
            {
                // An item's own thumbnail type wins; the feed-wide LargeImages flag decides only
                // when the item has none.
                boolean large = item.thumbnailType != null ? item.thumbnailType == MediaItem.ThumbnailType.LARGE : data.hasLargeImages;
                MediaRow itemRow = new MediaRow(item, large, data.topCropImages);
                rows.get(SelectedType.ALL).add(itemRow);
                SelectedType type = typeOf(item.type);
                if (type != SelectedType.ALL)
                {
                    ArrayList<MediaRow> list = rows.get(type);
                    // Adds the section header to a typed list only when that section first has an
                    // item of the type, so the header sits just above its first matching item and
                    // empty sections leave no header.
                    if (!list.contains(groupRow))
                        list.add(groupRow);
                    list.add(itemRow);
                }
            }
        }
        // A type with no rows gets one NO_MEDIA row, so choosing it shows a message instead of an
        // empty list.
        for (ArrayList<MediaRow> list : rows.values())
            if (list.isEmpty())
                list.add(new MediaRow(MediaRow.Type.NO_MEDIA));

        // The filter bar shows only when it offers a choice (more than two buttons).
        int visibility = data.buttons.size() <= 2 ? View.GONE : View.VISIBLE;
        // With buttons All and News the bar is hidden; with All, News and Video it shows. The
        // spacer follows the bar.
        findViewById(R.id.media_filter_bar_group).setVisibility(visibility);
        findViewById(R.id.media_spacer).setVisibility(visibility);
        // Buttons are built only on the first populate; later feeds reuse them even if their
        // button list differs.
        if (listFilterButtonFrame.getChildCount() == 0)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (ButtonItem button : data.buttons)
            {
                SelectedType category = SelectedType.fromString(button.type);
                View filterView = inflater.inflate(R.layout.media_filter_button, listFilterButtonFrame, false);
                // Width 0 with weight 1 makes the buttons share the bar's width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                filterView.setLayoutParams(params);
                // onClick uses the tag to tell filter buttons from other views, and selectType
                // compares it to mark the chosen button.
                filterView.setTag(category);
                ((ImageView) filterView.findViewById(R.id.home_filter_button_icon)).setImageResource(NewsFragment.getFilterIcon(category));
                filterView.setContentDescription(category.toString());
                filterView.setOnClickListener(this);
                listFilterButtonFrame.addView(filterView);
                listFilterButtons.add(filterView);
            }
        }
        // Reapplies the current filter (ALL on the first load) to the freshly built rows.
        selectType(selectedType);
    }

    /**
     * Maps an item's type to its filter list; ALL here means the item joins no typed list.
     */
    private static SelectedType typeOf(MediaItem.Type type)
    {
        if (type == null)
            return SelectedType.ALL;
        switch (type)
        {
            case NEWS:
                return SelectedType.NEWS;
            case BLOG:
                return SelectedType.BLOGS;
            case AUDIO:
                return SelectedType.AUDIO;
            case VIDEO:
                return SelectedType.VIDEO;
            case PHOTOS:
                return SelectedType.PHOTOS;
            default:
                return SelectedType.ALL;
        }
    }

    private void selectType(SelectedType type)
    {
        selectedType = type;
        for (View filterButton : listFilterButtons)
            filterButton.setSelected(filterButton.getTag() == selectedType);
        final ArrayList<MediaRow> list = rows.get(selectedType);
        // Makes a new adapter on each switch, bound to this type's list.
        listView.setAdapter(new ArrayAdapter<MediaRow>(this, android.R.layout.simple_list_item_1, list) {
            @Override
            public boolean isEnabled(int position) {
                // Header and NO_MEDIA rows carry no item, so they cannot be tapped.
                return list.get(position).item != null;
            }

            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                MediaRow row = list.get(position);
                // A row that has no item and is not NO_MEDIA is a section header and shows its
                // header text.
                view.setText(row.type == MediaRow.Type.NO_MEDIA ? getString(R.string.media_no_media)
                        : row.item == null ? row.header : row.item.title);
                return view;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MediaRow row = (MediaRow) parent.getItemAtPosition(position);
        // Header rows have no item, so a tap on one opens nothing.
        if (row.item != null)
            playMediaItem(this, row.item, getAnalyticsMajorString());
    }

    @Override
    public void onClick(View v)
    {
        // Filter buttons act only once populate has built rows; other clicks, and filter taps made
        // before that, go to the base class.
        if (v.getTag() instanceof SelectedType && rows != null)
        {
            selectType((SelectedType) v.getTag());
            return;
        }
        super.onClick(v);
    }

    public static void playMediaItem(Context context, MediaItem item, String majorResource)
    {
        playMediaItem(context, item, majorResource, null);
    }

    /**
     * Opens the player for the item's type: a link item through the app's links, news and blog
     * items in the news reader, videos in the video player (after its pre-roll), audio in the
     * podcast player, photo galleries in the gallery. leagueParam, when given, is the league the
     * player loads its feeds for.
     */
    public static void playMediaItem(Context context, MediaItem item, String majorResource, String leagueParam)
    {
        // YCURL items open their link through the app's URL resolver when one is set, and skip the
        // players.
        if (item.subtype == MediaItem.Subtype.YCURL && BaseApplication.urlResolver != null)
        {
            BaseApplication.urlResolver.intentForUrl(item.url, context, URLResolver.LaunchType.PUSH_TOP);
            return;
        }
        Intent intent;
        // An item with no type is opened as news.
        switch (item.type == null ? MediaItem.Type.NEWS : item.type)
        {
            case VIDEO:
                intent = new Intent(context, ImaVideoPlayerActivity.class);
                intent.putExtra(ImaVideoPlayerActivity.EXTRA_ITEM, item);
                intent.putExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MAJOR_RES, majorResource);
                break;
            case AUDIO:
                // Copies six fields onto an item built from an empty Node; every other field keeps
                // whatever MediaItem's constructor sets from that node.
                SerializableMediaItem audio = new SerializableMediaItem(new Node());
                audio.id = item.id;
                audio.url = item.url;
                audio.title = item.title;
                audio.description = item.description;
                audio.thumbUrl = item.thumbUrl;
                audio.date = item.date;
                intent = new Intent(context, AudioActivity.class);
                intent.putExtra(AudioActivity.EXTRA_ITEM, audio);
                intent.putExtra(AudioActivity.EXTRA_SOCIAL_DATA, item.social);
                intent.putExtra(AudioActivity.EXTRA_ANALYTICS_RES_MAJOR, majorResource);
                break;
            case PHOTOS:
                intent = new Intent(context, PhotoThumbsActivity.class);
                intent.putExtra(PhotoThumbsActivity.EXTRA_GALLERY_ID, item.id);
                intent.putExtra(PhotoThumbsActivity.EXTRA_NAME, item.title);
                intent.putExtra(PhotoThumbsActivity.EXTRA_GALLERY_TYPE, PhotoThumbsActivity.GalleryType.MEDIA.toString());
                intent.putExtra(PhotoThumbsActivity.EXTRA_DATE, item.date);
                // The gallery loads from the photos path, not from this feed.
                intent.putExtra(PhotoThumbsActivity.EXTRA_PATH, context.getString(R.string.LOADING_PATH_PHOTOS));
                break;
            default:
                // NEWS, BLOG and any other type open in the news reader.
                intent = NewsActivity.getIntent(context, item.id);
                intent.putExtra(NewsActivity.EXTRA_MEDIA_ITEM, item);
                break;
        }
        if (leagueParam != null)
            intent.putExtra(YinzActivity.OVERRIDE_LEAGUE_PARAM, leagueParam);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The message shown when an item is exclusive to another carrier's customers. */
    public static String getCarrierMessage(Context context)
    {
        return context.getString(R.string.media_exclusive_carrier_message);
    }
}
