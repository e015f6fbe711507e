/*
 * Connects EnvironmentSettingsActivity to its layout. The constructor finds each annotated view
 * under a root view, stores it in the activity's fields, and attaches debounced click listeners
 * that call onClickEnter and onBaseClickEnter. unbind undoes this once, clearing the fields and
 * detaching both listeners so the views no longer refer to the activity.
 */
package com.belravel.nba.mobile.settings.application;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class EnvironmentSettingsActivity_ViewBinding<T extends EnvironmentSettingsActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the enter button so unbind can remove its listener.
   */
  private View view2131362726;

  /**
   * Keeps the base-URL button for the same reason.
   */
  private View view2131362072;

  @UiThread
  public EnvironmentSettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups fail if the view is missing or of another type; the quoted text names the
    // field and method in that error.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.environment_spinner, "field 'spinner'", Spinner.class);
    target.customEndpoint = Utils.findRequiredViewAsType(source, R.id.custom_endpoint, "field 'customEndpoint'", EditText.class);
    view = Utils.findRequiredView(source, R.id.enter_button, "field 'enterButton' and method 'onClickEnter'");
    target.enterButton = Utils.castView(view, R.id.enter_button, "field 'enterButton'", Button.class);
    view2131362726 = view;
    // Debouncing drops a click that arrives before the main thread has run the reset posted by the
    // previous one, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnter();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_button, "field 'customBaseUrlButton' and method 'onBaseClickEnter'");
    target.customBaseUrlButton = Utils.castView(view, R.id.base_button, "field 'customBaseUrlButton'", Button.class);
    view2131362072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBaseClickEnter();
      }
    });
    target.customBaseUrl = Utils.findRequiredViewAsType(source, R.id.custom_baseurl, "field 'customBaseUrl'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.spinner = null;
    target.customEndpoint = null;
    target.enterButton = null;
    target.customBaseUrlButton = null;
    target.customBaseUrl = null;

    // Detaching the listener drops the anonymous listener's reference to the activity.
    view2131362726.setOnClickListener(null);
    view2131362726 = null;
    view2131362072.setOnClickListener(null);
    view2131362072 = null;

    this.target = null;
  }
}
