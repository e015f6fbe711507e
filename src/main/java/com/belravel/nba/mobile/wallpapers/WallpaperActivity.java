/*
 * Loads a list of wallpapers from a node, shows them in a recycler list, and on a tap offers to
 * save the chosen wallpaper to external storage. populateViews() builds the list and adapter,
 * loadWithNode() parses the node into WallpaperData, and populate() needs both done first because
 * it hands that data to the adapter. A tap goes from onClick() through a confirmation popup to a
 * cache download. Then saveWallpaper() reads the cached bytes, and a background thread in
 * saveResultImageSync() writes them to a file and scans it. The spinner is shown for the download
 * and for the save and hidden again when each step ends.
 */
package com.belravel.nba.mobile.wallpapers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.MediaFileScanner;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.WallpaperCache;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobileapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

public class WallpaperActivity extends LoadingActivity implements View.OnClickListener
{
    private static final int REQUEST_TAKE_USER_PHOTO = 1;
    private static final int REQUEST_PICK_USER_PHOTO = 2;
    private static final int REQUEST_SELECT_KEEPSAKE = 3;

    private WallpaperData data;
    private Map<String, Bitmap> previewMap = new TreeMap<String, Bitmap>();

    private Button buttonSelect;
    private Button buttonSubmit;
    private TextView description;
    private ImageView previewThumb;
    private TextView previewText;

    private Downloadable selectedKeepsake;

    private Bitmap previewPhoto;
    private String userPhotoTemporaryPath;
    private Bitmap userPhoto;
    private Bitmap resultPhoto;
    private byte[] resultPhotoBytes;

    @BindView(R.id.no_wallpapers)
    TextView mNoWallpapers;

    private WallpaperRecyclerViewAdapter mWallpaperRecyclerViewAdapter;

    @BindView(R.id.wallpaper_recycler_view) RecyclerView mRecyclerView;

    private enum State
    {
        NEED_PREVIEW,
        S0_NEED_PHOTO,
        S1_WAIT_SUBMIT,
        S2_SUBMITTING,
        S3_WAIT_SAVE,
        S4_SAVING,
    }

    private State state;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.state = State.NEED_PREVIEW;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.wallpaper_activity);
        ButterKnife.bind(this);
        mWallpaperRecyclerViewAdapter = new WallpaperRecyclerViewAdapter();
        // Stable ids tie the list to the adapter's getItemId(), so each item's id must parse as a
        // long.
        mWallpaperRecyclerViewAdapter.setHasStableIds(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mWallpaperRecyclerViewAdapter);
        mRecyclerView.setHasFixedSize(true);
        // Keeps up to three off-screen rows bound, so scrolling back a short way reuses them
        // without a new bind or Picasso load.
        mRecyclerView.setItemViewCacheSize(3);
    }

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        this.titlebar.setCenterTitle(R.string.wallpapers_title);
    }

    @Override
    protected void loadWithNode(Node node)
    {
        this.data = new WallpaperData(node);
    }

    @Override
    protected void populate()
    {
        // An empty list shows the no-wallpapers text; the list is still handed to the adapter,
        // which then shows zero rows.
        if(data.wallpapers.isEmpty())
        {
            mNoWallpapers.setVisibility(View.VISIBLE);
        }
        else
        {
            mNoWallpapers.setVisibility(View.GONE);
        }
        mWallpaperRecyclerViewAdapter.setItems(data.wallpapers);
        mWallpaperRecyclerViewAdapter.notifyDataSetChanged();
        // Holders read this listener only when they are created, so it reaches the rows built
        // after this call; the change notice above only schedules a new layout.
        mWallpaperRecyclerViewAdapter.setOnClickListener(this);
    }

    public void onClick(View v)
    {
        // The tag is the item that DownloadableViewHolder.bind() stored on the row; a view with no
        // tag skips the save prompt and only reaches the base handler below.
        final Downloadable w = (Downloadable)v.getTag();
        if(w != null)
        {
            Popup.actionPopup(this, "Save Wallpaper", "Would you like to save this wallpaper to your device?", new Runnable()
            {
                public void run()
                {
                    WallpaperActivity.this.postShowSpinner();
                    // The item travels as the request tag and comes back as iTag; a null bitmap or
                    // null tag is treated as a failed download and shows the error popup.
                    WallpaperCache.retreiveImage(mainHandler, w.download_url, new ImageCache.ImageCacheListener()
                    {
                        public void onImageRetreived(String s, Bitmap bitmap, Object iTag)
                        {
                            WallpaperActivity.this.postHideSpinner();
                            Downloadable bTag = (Downloadable)iTag;
                            if ((bTag != null) && (bitmap != null))
                            {
                                WallpaperActivity.this.saveWallpaper(bTag);
                            }
                            else
                            {
                                Popup.popup(WallpaperActivity.this, "Problem Downloading Wallpaper", "There was a problem downloading the wallpaper.  Please try again.");
                            }
                        }
                    }, w);
                }
            }, "OK", new Runnable()
            {
                public void run()
                {
                    // Nothing happens
                }
            }, "Cancel");
        }
        // Every click, tagged or not, is also passed to the base activity's handler.
        super.onClick(v);
    }

    private void saveWallpaper(Downloadable wallpaper)
    {
        state = State.S4_SAVING;
        super.showSpinner();
        String eventName = getResources().getString(R.string.analytics_event_minor_keepsake_save);
        AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), eventName);
        // The bytes come from the cache the download just filled, keyed by the same download_url;
        // a null result is handled in saveResultImageSync(), and the write runs off the main
        // thread.
        final byte[] data = WallpaperCache.cachedBytesForUrl(wallpaper.download_url);
        new Thread()
        {
            public void run()
            {
                WallpaperActivity.this.saveResultImageSync(data);
            }
        }.start();
    }

    /**
     * Writes the downloaded bytes unchanged to a new .jpg file on the worker thread started by
     * saveWallpaper(), and hides the spinner on every path, including a null byte array and a
     * failed write.
     */
    private void saveResultImageSync(byte[] bytes)
    {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        if (bytes == null)
        {
            Popup.popup(this, "Unable to Save Wallpaper", "There was a problem saving the wallpaper.  Please try again.");
            super.postHideSpinner();
            return;
        }
        // Determine if external storage is available and writable
        String state = Environment.getExternalStorageState();
        DLog.v("...External Storage state: " + state);
        // A mounted card makes both flags true. A read-only mount sets only the available flag,
        // and any other state leaves both false, so both of those cases fall to the unavailable
        // popup.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        }

        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }

        if (mExternalStorageAvailable && mExternalStorageWriteable)
        {
            File sdDir = Environment.getExternalStorageDirectory();
            File dirToSave = new File(sdDir, getResources().getString(R.string.media_directory_name));
            String timeMillis = String.valueOf(System.currentTimeMillis());
            // The name uses the current time in milliseconds, so a value of 12345 gives
            // image12345.jpg inside the media directory; saves made in different milliseconds get
            // different names.
            File fileToSave = new File(dirToSave, "image" + timeMillis + ".jpg");
            OutputStream out;
            try
            {
                // mkdirs() creates the media directory and any missing parents; if the directory
                // is still missing, opening the stream below throws FileNotFoundException, which
                // the IOException catch handles.
                dirToSave.mkdirs();
                DLog.v("...Attempting to save file to : " + fileToSave.getAbsolutePath());
                out = new FileOutputStream(fileToSave);
                out.write( bytes );
                out.close();
                // The scan runs after close() so it sees the complete file.
                MediaFileScanner mediaFileScanner = new MediaFileScanner(this, fileToSave);
                mediaFileScanner.scanFile();
                Popup.popupAndPop(this, "Wallpaper Saved", "The wallpaper has been successfully saved to your " + getResources().getString(R.string.media_directory_name) + " media directory.  To set your device's wallpaper, go to Settings > Display and choose the image from the Gallery.");
            }
            catch (IOException e)
            {
                // A failed write is only logged; no popup is shown, and the spinner is still
                // hidden below.
                DLog.v("ExternalStorage Error writing " + fileToSave + ": " + e.getMessage());
            }
        }
        else
        {
            DLog.v("Device storage media unavailable: state:" + state);
            Popup.popup(this, "Unable to Save Wallpaper", "Device storage media is currently unavailable.  Please check your removable media card and try again.");
        }
        super.postHideSpinner();
    }

    @Override
    protected int getAnalyticsMajorResource()
    {
        return R.string.analytics_res_major_wallpapers;
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_WALLPAPERS;
    }

    @Override
    protected boolean usesRefreshButton()
    {
        return true;
    }
}
