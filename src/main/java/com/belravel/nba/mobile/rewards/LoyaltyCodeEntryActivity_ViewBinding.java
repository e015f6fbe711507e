/*
 * Connects the activity's annotated fields and handlers to views in the inflated layout. The value
 * EditText and background ImageView are looked up and cast. A TextWatcher forwards each
 * afterTextChanged to target.onTextChanged, and the submit button's clicks reach target.submit
 * through a debouncing listener. The constructor needs the layout already set, since Utils throws
 * for any required view missing from source. unbind reverses each step using the views and watcher
 * kept in private fields, and nulls target so that a second call throws IllegalStateException.
 */
package com.belravel.nba.mobile.rewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class LoyaltyCodeEntryActivity_ViewBinding<T extends LoyaltyCodeEntryActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoyaltyCodeEntryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.loyalty_code_entry_value, "field 'value' and method 'onTextChanged'");
    target.value = Utils.castView(view, R.id.loyalty_code_entry_value, "field 'value'", EditText.class);
    // Kept so unbind can remove this exact watcher from this view.
    valueView = view;
    // Only afterTextChanged forwards to the activity; the other two callbacks do nothing.
    valueTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onTextChanged(
          Utils.<CharSequence>castParam(s, "afterTextChanged", 0, "onTextChanged", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(valueTextWatcher);
    target.background = Utils.findRequiredViewAsType(source, R.id.loyalty_code_entry_bg, "field 'background'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.loyalty_code_entry_submit_btn, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the activity's fields drops its references to the views once unbound.
    target.value = null;
    target.background = null;

    ((TextView) valueView).removeTextChangedListener(valueTextWatcher);
    valueTextWatcher = null;
    valueView = null;

    submitView.setOnClickListener(null);
    submitView = null;

    this.target = null;
  }

  private View valueView;
  private TextWatcher valueTextWatcher;
  private View submitView;

}
