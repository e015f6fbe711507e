/*
 * Fills a media card holder's view fields from its layout, joins the share button's clicks to the
 * holder, and undoes both on unbind. Every lookup accepts a missing view, so one binding serves
 * card layouts that lack some of these views, and the holder then sees null for them. The share
 * view is also kept in this binding so unbind can detach its listener.
 */
package com.belravel.nba.mobile.home.recycler;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

/**
 * Copies the media card's views into the holder's fields and joins the share button to its click
 * handler; every view is optional, so a layout without it leaves the field null.
 */
public class MediaRecyclerViewHolder_ViewBinding implements Unbinder {
  private MediaRecyclerViewHolder target;

  /**
   * Kept only so unbind can remove the click listener; it stays null when the layout has no share
   * button.
   */
  private View shareClick;

  @UiThread
  public MediaRecyclerViewHolder_ViewBinding(final MediaRecyclerViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findOptionalViewAsType(source, R.id.media_card_image, "field 'imageView'", ImageView.class);
    target.titleTextView = Utils.findOptionalViewAsType(source, R.id.media_card_title, "field 'titleTextView'", TextView.class);
    // These plain findViewById lookups also return null when the view is absent, the same as the
    // optional lookups around them.
    target.readOverlay = source.findViewById(R.id.media_card_read_overlay);
    target.typeOverlay = Utils.findOptionalViewAsType(source, R.id.media_card_type_overlay, "field 'typeOverlay'", ImageView.class);
    target.liveView = source.findViewById(R.id.media_card_live);
    target.liveActiveView = source.findViewById(R.id.media_card_live_active);
    target.dateTextView = Utils.findOptionalViewAsType(source, R.id.media_card_date, "field 'dateTextView'", TextView.class);
    target.shareButton = Utils.findOptionalViewAsType(source, R.id.card_view_media_share_button, "field 'shareButton'", ImageView.class);
    // The same share view is looked up again as a plain View to attach the listener; when it is
    // absent, no listener is set and shareClick stays null.
    View share = source.findViewById(R.id.card_view_media_share_button);
    if (share != null) {
      shareClick = share;
      // DebouncingOnClickListener drops rapid repeated taps, so a quick double tap reaches
      // onClickShareButton once.
      share.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickShareButton(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaRecyclerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.titleTextView = null;
    target.readOverlay = null;
    target.typeOverlay = null;
    target.liveView = null;
    target.liveActiveView = null;
    target.dateTextView = null;
    target.shareButton = null;

    // Removing the listener means the share view no longer calls into the holder after unbind.
    if (shareClick != null) {
      shareClick.setOnClickListener(null);
      shareClick = null;
    }
  }
}
