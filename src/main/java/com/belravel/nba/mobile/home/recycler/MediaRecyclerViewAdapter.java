/*
 * Adapter for the media RecyclerView that keeps its own list of items and hands view types and
 * holder creation to the shared MediaItemViewFactory. Items arrive through setItems, passed
 * through a process-wide collating hook when one is set. Each bind also wires the share button of
 * holders that support it. The RecyclerView and its context are captured when the adapter is
 * attached and used for holder creation and share popups.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.ui.recycler.ShareButtonClick;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.list.MediaRow;
import com.belravel.nba.mobile.social.ShareLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaRecyclerViewAdapter extends RecyclerView.Adapter<Bindable<MediaItem>> {

    /**
     * Process-wide flag read by the factory and the holders to choose cropped or uncropped layouts
     * and overlay drawables.
     */
    public static boolean USE_CROPPED_MEDIA_IMAGES;

    private ArrayList<MediaItem> mItems = new ArrayList<>();

    private Context mContext;

    private RecyclerView mRecyclerView;

    /**
     * Static, so a collator set once applies to every adapter's later setItems calls.
     */
    private static MediaListCoallator coallator;

    private MediaItemViewFactory mMediaItemViewFactory = MediaItemViewFactory.getInstance();

    private String leagueParam = null;

    public MediaRecyclerViewAdapter(String param) {
        leagueParam = param;
        // A null parameter leaves the factory's league value as it was, so an adapter built
        // without one inherits whatever another adapter set.
        if (leagueParam != null && mMediaItemViewFactory != null) {
            mMediaItemViewFactory.setLeagueParam(leagueParam);
        }
    }

    public MediaRecyclerViewAdapter() {
        this(null);
    }

    /**
     * Replaces the list contents but posts no change notification, so the refresh has to come from
     * the caller.
     */
    public void setItems(List<MediaItem> items) {
        mItems.clear();
        if (coallator != null) {
            mItems.addAll(coallator.coallateList(items));
        } else {
            mItems.addAll(items);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
    }

    public void setItems(MediaItem... items) {
        setItems(Arrays.asList(items));
    }

    /**
     * Rows with an item are kept, flagged typeNoMedia for NO_MEDIA rows. Itemless NO_MEDIA rows
     * become empty placeholder items, and itemless rows of any other type are dropped. For rows [A
     * as NO_MEDIA, empty NO_MEDIA, empty other] the list becomes [A flagged, placeholder].
     */
    public void setItems(MediaRow[] mediaRows) {
        mItems.clear();
        List<MediaItem> items = new ArrayList<>();
        for (MediaRow row : mediaRows ) {
            if (row.item != null) {
                items.add(row.item);
                if (row.type == MediaRow.Type.NO_MEDIA) {
                    row.item.typeNoMedia = true;
                }
            }
            else if (row.type == MediaRow.Type.NO_MEDIA) {
                MediaItem item = new MediaItem(new Node());
                item.typeNoMedia = true;
                items.add(item);
            }
        }
        if (coallator != null) {
            mItems.addAll(coallator.coallateList(items));
        } else {
            mItems.addAll(items);
        }

    }

    @Override
    public Bindable<MediaItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // mRecyclerView comes from onAttachedToRecyclerView, which RecyclerView calls before it
        // asks for holders.
        return mMediaItemViewFactory.createViewHolder(parent, viewType, mRecyclerView);
    }

    @Override
    public void onBindViewHolder(Bindable<MediaItem> holder, int position) {
        final MediaItem item = mItems.get(position);

        holder.bind(item);

        // The listener is set again on every bind so it captures the item now at this position;
        // the popup opens only when the attached context is a YinzActivity.
        if (holder instanceof ShareButtonClick) {
            final ShareButtonClick shareButtonClick = (ShareButtonClick) holder;
            shareButtonClick.addOnShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof YinzActivity) {
                        ShareLauncher launcher = new ShareLauncher((YinzActivity) mContext, item.getResourceMajor(), item.getResourceMinor());
                        launcher.setShareData(item);
                        Popup.sharePopup((YinzActivity) mContext, launcher);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mMediaItemViewFactory.getItemViewType(mItems.get(position));
    }

    public static void setMediaListCoallator(MediaListCoallator coallator) {
        MediaRecyclerViewAdapter.coallator = coallator;
    }

    /**
     * Receives the assembled items and returns the list that is actually stored.
     */
    public interface MediaListCoallator {
        List<MediaItem> coallateList(List<MediaItem> items);
    }

}
