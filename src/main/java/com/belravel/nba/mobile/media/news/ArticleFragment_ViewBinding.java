/*
 * Binds the article fragment's views from a source view into fields on the target fragment, and
 * wires four debounced click listeners that call the target's handler methods. The constructor
 * does all the lookups and listener wiring in one pass, and unbind reverses it by nulling the
 * target's fields and removing the listeners. The two must run in that order, and unbind may run
 * only once per binding. The private view fields are the only state the two methods share apart
 * from the target.
 */
package com.belravel.nba.mobile.media.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

/**
 * The type parameter lets this binding fill the fields of ArticleFragment or any subclass of it.
 */
public class ArticleFragment_ViewBinding<T extends ArticleFragment> implements Unbinder {
  /**
   * Holds the fragment until unbind. A null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * This field and the three below keep the views that got click listeners, so unbind can still
   * reach them after the target's own fields are nulled.
   */
  private View view2131363799;

  private View view2131363784;

  private View view2131363783;

  private View view2131363795;

  @UiThread
  public ArticleFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the quoted field if the id is missing or
    // the view has the wrong type, so a layout change surfaces here instead of as a later null.
    target.mNewsDate = Utils.findRequiredViewAsType(source, R.id.news_date, "field 'mNewsDate'", TextView.class);
    target.mNewsTime = Utils.findRequiredViewAsType(source, R.id.news_time, "field 'mNewsTime'", TextView.class);
    target.mNewsAuthor = Utils.findRequiredViewAsType(source, R.id.news_author, "field 'mNewsAuthor'", TextView.class);
    target.mNewsTitle = Utils.findRequiredViewAsType(source, R.id.news_title, "field 'mNewsTitle'", TextView.class);
    target.mNewsSubTitle = Utils.findRequiredViewAsType(source, R.id.news_subtitle, "field 'mNewsSubTitle'", TextView.class);
    target.mNewsContentHtml = Utils.findRequiredViewAsType(source, R.id.news_content_html, "field 'mNewsContentHtml'", ScrollingCallbackWebView.class);
    target.mNewsContent = Utils.findRequiredViewAsType(source, R.id.news_content, "field 'mNewsContent'", TextView.class);
    target.mNewsContentScroll = Utils.findRequiredViewAsType(source, R.id.news_content_scrollview, "field 'mNewsContentScroll'", ScrollView.class);
    target.mDisclaimer = Utils.findRequiredViewAsType(source, R.id.news_disclaimer, "field 'mDisclaimer'", TextView.class);
    target.mNewsImage = Utils.findRequiredViewAsType(source, R.id.news_image, "field 'mNewsImage'", ImageView.class);
    // The web button gets only a plain view lookup because it is stored as a View. The same view
    // goes into the target field and into the private field for unbind.
    view = Utils.findRequiredView(source, R.id.news_web_button, "field 'mWebButton' and method 'webButtonOnClick'");
    target.mWebButton = view;
    view2131363799 = view;
    // The debouncing listener merges a quick burst of taps into one call, so webButtonOnClick does
    // not run several times for one gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.webButtonOnClick();
      }
    });
    target.allButWebview = Utils.findRequiredView(source, R.id.news_all_but_webview, "field 'allButWebview'");
    // The text-size buttons below follow the same pattern: look up the view, store it twice, then
    // forward taps to the fragment's resize methods.
    view = Utils.findRequiredView(source, R.id.news_article_text_smaller, "field 'textSmallerButton' and method 'makeTextSmaller'");
    target.textSmallerButton = view;
    view2131363784 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.makeTextSmaller();
      }
    });
    view = Utils.findRequiredView(source, R.id.news_article_text_larger, "field 'textLargerButton' and method 'makeTextLarger'");
    target.textLargerButton = view;
    view2131363783 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.makeTextLarger();
      }
    });
    // These views are bound only as fields. No listener is attached to them here.
    target.header = Utils.findRequiredView(source, R.id.news_header, "field 'header'");
    target.nextStoryHeading = Utils.findRequiredViewAsType(source, R.id.next_story_heading, "field 'nextStoryHeading'", TextView.class);
    target.prevStoryHeading = Utils.findRequiredViewAsType(source, R.id.prev_story_heading, "field 'prevStoryHeading'", TextView.class);
    target.prevStoryDate = Utils.findRequiredViewAsType(source, R.id.prev_story_date, "field 'prevStoryDate'", TextView.class);
    target.nextStoryDate = Utils.findRequiredViewAsType(source, R.id.next_story_date, "field 'nextStoryDate'", TextView.class);
    target.prevLayout = Utils.findRequiredViewAsType(source, R.id.prev_layout, "field 'prevLayout'", LinearLayout.class);
    target.nextLayout = Utils.findRequiredViewAsType(source, R.id.next_layout, "field 'nextLayout'", LinearLayout.class);
    target.prevnextLayout = Utils.findRequiredViewAsType(source, R.id.prevnextlayout, "field 'prevnextLayout'", LinearLayout.class);
    // The share button has no field on the fragment. The private field is the only reference kept,
    // and it exists so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.news_share_button, "method 'onClickShare'");
    view2131363795 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickShare();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every bound field stops the fragment from holding views after its view hierarchy is
    // gone.
    target.mNewsDate = null;
    target.mNewsTime = null;
    target.mNewsAuthor = null;
    target.mNewsTitle = null;
    target.mNewsSubTitle = null;
    target.mNewsContentHtml = null;
    target.mNewsContent = null;
    target.mNewsContentScroll = null;
    target.mDisclaimer = null;
    target.mNewsImage = null;
    target.mWebButton = null;
    target.allButWebview = null;
    target.textSmallerButton = null;
    target.textLargerButton = null;
    target.header = null;
    target.nextStoryHeading = null;
    target.prevStoryHeading = null;
    target.prevStoryDate = null;
    target.nextStoryDate = null;
    target.prevLayout = null;
    target.nextLayout = null;
    target.prevnextLayout = null;

    // The listeners are anonymous classes that capture the target. Clearing them through the held
    // views drops that reference, and the views are nulled afterwards.
    view2131363799.setOnClickListener(null);
    view2131363799 = null;
    view2131363784.setOnClickListener(null);
    view2131363784 = null;
    view2131363783.setOnClickListener(null);
    view2131363783 = null;
    view2131363795.setOnClickListener(null);
    view2131363795 = null;

    // Clearing target last is what arms the already-cleared check for any later call.
    this.target = null;
  }
}
