/*
 * Lists camera streams by title and plays the one tapped. With no replay id extra it loads the
 * venue's live cameras; with one it loads that replay's angles, using the id as the loading id and
 * the replay title as the screen title. The work is split across the LoadingActivity hooks.
 * populateViews builds the list, loadWithNode parses the feed into cameras, and populate fills the
 * list and the empty message. A tap hands the chosen CameraAngle to HighlightActivity.
 */
package com.belravel.nba.mobile.live.cameras;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.live.cameras.data.CameraAngle;
import com.belravel.nba.mobile.live.cameras.data.CameraData;
import com.belravel.nba.mobile.live.highlights.HighlightActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * Picks a camera: the venue's live cameras, or the camera angles of one replay (replay id and
 * title extras, from the play-by-play); a tap plays the chosen camera's stream.
 */
public class CameraSelectionActivity extends LoadingActivity implements AdapterView.OnItemClickListener
{
    // spelled as the play-by-play screen puts them
    public static final String EXTRA_REPLAY_ID = "Camera seelction extra replay id";
    public static final String EXTRA_REPLAY_TITLE = "Camera seelction extra replay title";

    /**
     * Null until loadWithNode runs; each list position indexes into it.
     */
    protected CameraData cameras;
    private ListView listView;

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        String title = getIntent().getStringExtra(EXTRA_REPLAY_TITLE);
        // A missing or empty title falls back to CAMERAS.
        setTitle(TextUtils.isEmpty(title) ? "CAMERAS" : title);
    }

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.live_list_activity);
        listView = (ListView) findViewById(R.id.live_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected int getLoadingPath()
    {
        // The choice follows getLoadingId: no replay id means the live cameras, and an id means
        // that replay's angles.
        return getLoadingId() == null ? R.string.LOADING_PATH_LIVE_CAMERAS : R.string.LOADING_PATH_REPLAY_ANGLES;
    }

    @Override
    protected String getLoadingId()
    {
        String id = getIntent().getStringExtra(EXTRA_REPLAY_ID);
        // An empty id is treated like a missing one, so both select the live camera list.
        return TextUtils.isEmpty(id) ? null : id;
    }

    @Override
    protected void loadWithNode(Node node)
    {
        cameras = new CameraData(node);
    }

    @Override
    protected void populate()
    {
        super.populate();
        // Until a feed has been parsed, the list and the message are left as they are.
        if (cameras == null)
            return;
        ArrayList<String> names = new ArrayList<>();
        for (CameraAngle camera : cameras)
            names.add(camera.title);
        // An empty feed shows the no-angles message under the list, while a non-empty one clears
        // the message by setting null.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        ((TextView) findViewById(R.id.live_message)).setText(cameras.isEmpty() ? getString(R.string.live_no_angles) : null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter's names were added in the order of cameras, so the tapped position is also
        // that camera's index here.
        HighlightActivity.playAngle(this, cameras.get(position), getAnalyticsMajorString());
    }
}
