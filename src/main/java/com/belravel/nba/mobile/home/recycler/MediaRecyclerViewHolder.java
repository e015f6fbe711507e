/*
 * Binds a MediaItem into a media card: generic icon then remote feature image, type overlay,
 * title, date, live badges, read overlay and share button. It also sets a click handler that logs
 * analytics and opens the item in MediaActivity. Read state comes from IsItemReadTask, started
 * with the item's id or, failing that, its groupId, and it fills the read overlay asynchronously.
 * The adapter supplies the share action through addOnShareClickListener, and the ButterKnife click
 * binding on the share button forwards to it.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.ui.recycler.ShareButtonClick;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.MediaIconFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.text.DateFormat;

class MediaRecyclerViewHolder extends Bindable<MediaItem> implements ShareButtonClick {

    @Nullable @BindView(R.id.media_card_image) ImageView imageView;
    @Nullable @BindView(R.id.media_card_title) TextView titleTextView;
    @Nullable @BindView(R.id.media_card_read_overlay) View readOverlay;
    @Nullable @BindView(R.id.media_card_type_overlay) ImageView typeOverlay;
    @Nullable @BindView(R.id.media_card_live) View liveView;
    @Nullable @BindView(R.id.media_card_live_active) View liveActiveView;
    @Nullable @BindView(R.id.media_card_date) TextView dateTextView;
    @Nullable @BindView(R.id.card_view_media_share_button) ImageView shareButton;

    private View cardView;
    private View.OnClickListener mShareOnClick;
    /**
     * League value from the factory, passed on to MediaActivity when the card is clicked.
     */
    private String leagueParam = null;

    MediaRecyclerViewHolder(View view) {
        this(view, null);
    }

    MediaRecyclerViewHolder(View view, String param) {
        super(view);
        ButterKnife.bind(this, view);
        cardView = view;
        leagueParam = param;
    }

    @Optional
    @Override
    public void bind(final MediaItem item) {

        // No-media rows are shown as laid out, with nothing bound.
        if (item.typeNoMedia) {
            return;
        }

        final Context context = cardView.getContext();

        // The generic icon for the type goes in first, so a recycled card drops the previous
        // item's image before any feature image loads.
        imageView.setImageBitmap(MediaIconFactory.getGenericBitmap(context, item.type));

        if (!item.live_event) {

            // Read state is looked up only for non-live items and only when Config.isAFLApp() is
            // false and APP_ID is not AHL_LV. id wins over groupId; with both empty no lookup
            // runs, and the overlay keeps whatever the previous bind left.
            if (!Config.isAFLApp() && !Config.APP_ID.equalsIgnoreCase("AHL_LV")) {
                String id = null;

                if (TextUtils.isEmpty(item.id)) {
                    if (!TextUtils.isEmpty(item.groupId)) {
                        id = item.groupId;
                    }
                } else {
                    id = item.id;
                }


                if (id != null) {
                    IsItemReadTask task = new IsItemReadTask(readOverlay, context);
                    task.execute(id);
                }
            }

            imageView.setImageBitmap(MediaIconFactory.getGenericBitmap(context, item.type));
        }

        // For the NBA D-League configuration the resize is posted so it runs after the current
        // layout pass rather than during bind.
        if (Config.isNBADLeagueApp())
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.resizeTo16x9(imageView);
                    UiUtils.resizeTo16x9(readOverlay);
                    UiUtils.resizeTo16x9(typeOverlay);
                }
            });

        // Apply type overlay icon based on the item type
        if (item.type == MediaItem.Type.PHOTOS) {
            // With cropped images the state drawable variants are used, otherwise the plain
            // overlay ones. NEWS shows an overlay only in the cropped case, and MULTIPLE uses the
            // same drawable either way.
            typeOverlay.setImageResource(MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES ? R.drawable.item_photo_overlay_state : R.drawable.item_overlay_photo);
            typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_photo));
            typeOverlay.setVisibility(View.VISIBLE);
        } else if (item.type == MediaItem.Type.VIDEO) {
            typeOverlay.setImageResource(MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES ? R.drawable.item_video_overlay_state : R.drawable.item_overlay_video);
            typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_video));
            typeOverlay.setVisibility(View.VISIBLE);
        } else if (item.type == MediaItem.Type.NEWS) {
            if (MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES) {
                typeOverlay.setImageResource(R.drawable.item_news_overlay_state);
                typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_news));
                typeOverlay.setVisibility(View.VISIBLE);
            } else {
                typeOverlay.setVisibility(View.GONE);
            }
        } else if (item.type == MediaItem.Type.AUDIO) {
            typeOverlay.setImageResource(MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES ? R.drawable.item_audio_overlay_state : R.drawable.item_overlay_audio);
            typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_audio));
            typeOverlay.setVisibility(View.VISIBLE);
        } else if (item.type == MediaItem.Type.MULTIPLE) {
            typeOverlay.setImageResource(R.drawable.multimedia_overlay);
            typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_multi));
            typeOverlay.setVisibility(View.VISIBLE);
        } else {
            // Any other type hides the overlay so a recycled card does not keep the previous icon.
            typeOverlay.setVisibility(View.GONE);
        }

        titleTextView.setText(item.title);

        // A null date leaves the text from the previous bind in place; the format is the medium
        // length for the configured locale.
        if (item.dateObject != null) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().locale);
            dateTextView.setText(df.format(item.dateObject));
        }

        // Both badges are reset first, and live_now wins over live_event when both are set.
        liveActiveView.setVisibility(View.GONE);
        liveView.setVisibility(View.GONE);

        if (item.live_now) {
            liveActiveView.setVisibility(View.VISIBLE);
        } else if (item.live_event) {
            liveView.setVisibility(View.VISIBLE);
        }

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.registerMediaItemClickEvent(item.getResourceMajor(), item.getResourceMinor(), item.id, null);

                // On tap the read overlay is shown at once under the same conditions as the
                // lookup. Video items are played with the "VOD" mode string, others with null.
                if (!item.live_event && !Config.isAFLApp() && !Config.APP_ID.equalsIgnoreCase("AHL_LV")) {
                    View readOverlay = v.findViewById(R.id.media_card_read_overlay);
                    readOverlay.setVisibility(View.VISIBLE);
                }
                MediaActivity.playMediaItem(context, item, item.type == MediaItem.Type.VIDEO ? "VOD" : null, leagueParam);
            }
        });

        // featureImageUrl is checked with isEmpty, so it is expected to be non-null. This branch
        // starts its own read lookup even if one started above, and it skips the app checks;
        // onPostExecute still hides the overlay for those apps.
        if (!item.featureImageUrl.isEmpty()) {

            String id = null;

            if (TextUtils.isEmpty(item.id)) {
                if (!TextUtils.isEmpty(item.groupId)) {
                    id = item.groupId;
                }
            } else {
                id = item.id;
            }


            if (id != null) {
                IsItemReadTask task = new IsItemReadTask(readOverlay, context);
                task.execute(id);
            }
            // noPlaceholder keeps the generic icon showing until the download replaces it.
            Picasso.with(context).load(item.featureImageUrl).noPlaceholder().into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }

        // The share button appears only when the item has a social URL; getSocial() is expected to
        // be non-null.
        if (TextUtils.isEmpty(item.getSocial().url)) {
            DLog.v("SHARE", "Share button being set to GONE");
            shareButton.setVisibility(View.GONE);
        } else {
            DLog.v("SHARE", "Share button being set to VISIBLE as item.getSocial().url = " + item.getSocial().url);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Optional
    @OnClick(R.id.card_view_media_share_button)
    void onClickShareButton(View view) {
        if (mShareOnClick != null) {
            mShareOnClick.onClick(view);
        }
    }

    @Nullable
    @Optional
    @Override
    public void addOnShareClickListener(View.OnClickListener listener) {
        mShareOnClick = listener;
    }
}
