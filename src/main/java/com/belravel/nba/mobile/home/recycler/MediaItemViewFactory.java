/*
 * Singleton that picks a view type for each MediaItem and creates the matching holder for the
 * media RecyclerView. Registered extensions come first: getItemViewType asks the injectors in
 * registration order before the built-in rules. createViewHolder asks the creator keyed by the
 * view type before the built-in layouts. Because one instance serves every adapter, registrations
 * and the league parameter are shared by all of them.
 */
package com.belravel.nba.mobile.home.recycler;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.ui.recycler.CustomViewTypeInjector;
import com.belravel.common.android.ui.recycler.ViewHolderCreator;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MediaItemViewFactory implements ViewHolderFactory<MediaItem> {

    public static final String TAG = "MediaItemViewFactory";

    /**
     * Built-in view types. On its own, getItemViewType returns only 1, 2 or 3, and any other type
     * reaching createViewHolder without a creator gets the media card.
     */
    public static final int TYPE_INLINE_AD = 1;
    public static final int TYPE_MEDIA = 2;
    public static final int TYPE_NO_MEDIA = 3;
    public static final int TYPE_MEDIA_VIDEO = 4;
    public static final int TYPE_MEDIA_ARTICLE = 5;
    public static final int TYPE_MEDIA_AUDIO = 6;
    public static final int TYPE_MEDIA_PHOTO = 7;

    private static MediaItemViewFactory INSTANCE  = new MediaItemViewFactory();

    public static MediaItemViewFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Passed to every MediaRecyclerViewHolder created afterwards; adapters share this instance, so
     * the last value set wins.
     */
    private String leagueParam = null;

    public void setLeagueParam(String param) {
        leagueParam = param;
    }

    @NonNull
    @Override
    public Bindable<MediaItem> createViewHolder(ViewGroup parent, int viewType, RecyclerView parentView) {
        Bindable<MediaItem> holder = null;

        // A creator that returns null falls through to the built-in switch, so a creator can
        // decline a view type.
        if (mCustomViewHolderCreators.get(viewType) != null) {
            holder = mCustomViewHolderCreators.get(viewType).create(parent, viewType, parentView);
        }

        if (holder == null) {
            switch (viewType) {
                case TYPE_INLINE_AD:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_inline_ad, parent, false);
                    holder = new InlineAdViewHolder(view);
                    break;
                case TYPE_NO_MEDIA:
                    View viewNoMedia = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_activity_list_item_no_media, parent, false);
                    holder = new MediaRecyclerViewHolder(viewNoMedia, leagueParam);
                    break;
                case TYPE_MEDIA:
                // The default shares the media card case, so viewType 5 with no creator, for
                // example, still yields a media card. The layout follows the adapter's cropping
                // flag.
                default:
                    View viewMedia = LayoutInflater.from(parent.getContext()).inflate(MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES ? R.layout.card_view_media : R.layout.card_view_media_no_crop, parent, false);
                    holder = new MediaRecyclerViewHolder(viewMedia, leagueParam);
                    break;
            }
        }

        return holder;
    }

    @Override
    public int getItemViewType(MediaItem item) {
        // -1 marks "not handled": the first injector returning anything else decides the type, and
        // later injectors are not asked.
        int viewType = -1;
        if (mCustomViewTypes.size() > 0) {
            for (CustomViewTypeInjector<MediaItem> injector : mCustomViewTypes) {
                viewType = injector.getViewType(item);
                if (viewType != -1) {
                    break;
                }
            }
        }

        // The inline ad flag is checked before typeNoMedia, so an item with both flags becomes
        // TYPE_INLINE_AD.
        if (viewType == -1) {
            if (item.isInlineAd) {
                viewType = TYPE_INLINE_AD;
            } else if (item.typeNoMedia) {
                viewType = TYPE_NO_MEDIA;
            } else {
                viewType = TYPE_MEDIA;
            }
        }

        return viewType;
    }

    /**
     * Creators keyed by view type; putting the same id twice replaces the earlier creator.
     */
    private SparseArray<ViewHolderCreator<MediaItem>> mCustomViewHolderCreators = new SparseArray<>();
    /**
     * Injectors in registration order; a duplicate registration is kept and asked again.
     */
    private ArrayList<CustomViewTypeInjector<MediaItem>> mCustomViewTypes = new ArrayList<>();

    @Override
    public void registerCustomViewType(CustomViewTypeInjector<MediaItem> injector) {
        mCustomViewTypes.add(injector);
    }

    @Override
    public void putCustomViewHolderCreator(int id, ViewHolderCreator<MediaItem> creator) {
        mCustomViewHolderCreators.put(id, creator);
    }
}
