/*
 * Shows one list screen in two modes, picked by the EXTRA_LIST flag: the sectioned highlights
 * feed, or the camera angles of one highlight. getLoadingUrl builds the feed address for the
 * current mode. loadWithNode parses the returned XML into either highlights or angles, and
 * populate binds whichever was filled to the ListView. A tap on a highlight row starts this
 * activity again in angles mode for that highlight's id, and a tap on an angle row hands its
 * stream to the media player.
 */
package com.belravel.nba.mobile.live.highlights;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.live.cameras.data.CameraAngle;
import com.belravel.nba.mobile.live.cameras.data.CameraData;
import com.belravel.nba.mobile.live.highlights.data.Highlight;
import com.belravel.nba.mobile.live.highlights.data.HighlightData;
import com.belravel.nba.mobile.live.highlights.list.HighlightAdapter;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * Replays: the list of highlights (REPLAYS links), or the camera angles of one highlight
 * (REPLAY_ANGLES links, a tap on a highlight); a tap on an angle plays its video.
 */
public class HighlightActivity extends LoadingActivity implements AdapterView.OnItemClickListener
{
    public static final String EXTRA_LIST = "Highlight activity extra list";
    public static final String EXTRA_PATH = "Highlight activity extra path";
    public static final String EXTRA_SHOW_OVERLAY = "Highlight activity extra show overlay";
    public static final String EXTRA_ID = "Highlight activity extra id";
    public static final String EXTRA_TITLE = "Highlight activity extra title";

    private boolean list;
    private HighlightData highlights;
    private CameraData angles;
    private ListView listView;

    /**
     * Bundles the five extras this activity reads back. list picks highlights mode, an empty path
     * falls back to the mode's default path, and a showOverlay of "yes" shows the dismissible
     * overlay.
     */
    public static Intent getIntent(Context context, boolean list, String path, String showOverlay, String id, String title)
    {
        Intent intent = new Intent(context, HighlightActivity.class);
        intent.putExtra(EXTRA_LIST, list);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_SHOW_OVERLAY, showOverlay);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    /** Opens the camera angles of a highlight. */
    public static void openHighlight(Context context, Highlight highlight)
    {
        // Angles mode with no path and no overlay, so getLoadingUrl uses the default angles path
        // and appends this highlight's id; the highlight's title becomes the titlebar text.
        context.startActivity(getIntent(context, false, null, "", highlight.id, highlight.title));
    }

    /** Whether the app's home lists a rewind (replays) item: the football apps do. */
    public static boolean showRewindListItem(String appId)
    {
        // True only for a non-null id with this prefix; a null id returns false instead of
        // throwing.
        return appId != null && appId.startsWith("NFL_");
    }

    /** Whether the highlights tab always offers the drives item (football apps), even without highlights. */
    public static boolean alwaysShowDrivesItem(String appId)
    {
        // Same prefix test as showRewindListItem, kept as a separate switch.
        return appId != null && appId.startsWith("NFL_");
    }

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing or empty title extra falls back to REPLAYS.
        setTitle(TextUtils.isEmpty(title) ? "REPLAYS" : title);
    }

    @Override
    protected void populateViews()
    {
        // Defaults to false, which is angles mode, when the extra is absent.
        list = getIntent().getBooleanExtra(EXTRA_LIST, false);
        setContentView(R.layout.live_list_activity);
        listView = (ListView) findViewById(R.id.live_list);
        listView.setOnItemClickListener(this);
        final View overlay = findViewById(R.id.live_overlay);
        // Constant-first equals, so a missing extra leaves the overlay as the layout has it
        // instead of throwing.
        if ("yes".equals(getIntent().getStringExtra(EXTRA_SHOW_OVERLAY)))
        {
            overlay.setVisibility(View.VISIBLE);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap hides the overlay; nothing in this class shows it again.
                    v.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected String getLoadingUrl()
    {
        // Reads the flag itself, so the URL does not rest on populateViews having run first.
        list = getIntent().getBooleanExtra(EXTRA_LIST, false);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (TextUtils.isEmpty(path))
            path = getString(list ? R.string.LOADING_PATH_HIGHLIGHTS : R.string.LOADING_PATH_REPLAY_ANGLES);
        String id = getIntent().getStringExtra(EXTRA_ID);
        // Highlights mode never appends the id; angles mode appends it when present. For example,
        // angles mode with id 42 gives base + angles path + "42", and a null id appends nothing.
        return BaseConfig.getBaseUrl(getOverrideLeagueString()) + path + (list || id == null ? "" : id);
    }

    @Override
    protected void loadWithNode(Node node)
    {
        // Only the current mode's field is filled and the other stays null; populate uses that to
        // choose what to bind.
        if (list)
            highlights = new HighlightData(node);
        else
            angles = new CameraData(node);
    }

    @Override
    protected void populate()
    {
        super.populate();
        TextView message = (TextView) findViewById(R.id.live_message);
        // Highlights mode needs parsed data; otherwise the angles branch runs, and if neither
        // field was filled the list stays empty.
        if (list && highlights != null)
        {
            listView.setAdapter(new HighlightAdapter(this, highlights));
            // isEmpty here means no sections. In that case the feed's unavailable text shows;
            // otherwise null clears the message.
            message.setText(highlights.isEmpty() ? highlights.unavailable_text : null);
        }
        else if (angles != null)
        {
            ArrayList<String> names = new ArrayList<>();
            // Only titles are shown, so list positions line up one to one with angles; onItemClick
            // relies on this.
            for (CameraAngle angle : angles)
                names.add(angle.title);
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            message.setText(angles.isEmpty() ? getString(R.string.live_no_angles) : null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Object item = parent.getItemAtPosition(position);
        // HighlightAdapter disables heading rows, so only Highlight objects or angle titles reach
        // here. Angle rows are Strings, so their position indexes straight into angles.
        if (item instanceof Highlight)
            openHighlight(this, (Highlight) item);
        else if (angles != null)
            playAngle(this, angles.get(position), getAnalyticsMajorString());
    }

    /** Plays a camera angle's stream in the video player. */
    public static void playAngle(Context context, CameraAngle angle, String majorResource)
    {
        // The angle's stream URL, id and title go into a video media item.
        MediaItem item = new MediaItem(angle.url);
        item.id = angle.id;
        item.title = angle.title;
        item.type = MediaItem.Type.VIDEO;
        MediaActivity.playMediaItem(context, item, majorResource);
    }
}
