/*
 * Fills the four view fields of a NewsNavigationFragment.LinkHolder from a root view and later
 * clears them. The constructor looks up each id under source with ButterKnife's required lookup,
 * which throws if a view is missing or has the wrong type. unbind nulls the fields and the stored
 * target, so a second unbind throws IllegalStateException.
 */
package com.belravel.nba.mobile.media.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class NewsNavigationFragment$LinkHolder_ViewBinding<T extends NewsNavigationFragment.LinkHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NewsNavigationFragment$LinkHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The holder is bound to a single link container, so these ids are found only inside that
    // container and not in the whole fragment layout.
    target.mNewsLinkText = Utils.findRequiredViewAsType(source, R.id.news_link_text, "field 'mNewsLinkText'", TextView.class);
    target.mStoryTitle = Utils.findRequiredViewAsType(source, R.id.story_title, "field 'mStoryTitle'", TextView.class);
    target.mStoryDate = Utils.findRequiredViewAsType(source, R.id.story_date, "field 'mStoryDate'", TextView.class);
    target.mPicture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'mPicture'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNewsLinkText = null;
    target.mStoryTitle = null;
    target.mStoryDate = null;
    target.mPicture = null;

    this.target = null;
  }
}
