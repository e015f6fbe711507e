/*
 * Fills the inline ad holder's image field from its layout and empties it again on unbind.
 */
package com.belravel.nba.mobile.home.recycler;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

/**
 * Copies the inline ad card's image into the holder.
 */
public class InlineAdViewHolder_ViewBinding implements Unbinder {
  private InlineAdViewHolder target;

  @UiThread
  public InlineAdViewHolder_ViewBinding(InlineAdViewHolder target, View source) {
    this.target = target;

    // ad_image is required; a layout without that view throws here rather than leaving the field
    // null.
    target.adImage = Utils.findRequiredViewAsType(source, R.id.ad_image, "field 'adImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InlineAdViewHolder target = this.target;
    // After the first unbind target is null, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adImage = null;
  }
}
