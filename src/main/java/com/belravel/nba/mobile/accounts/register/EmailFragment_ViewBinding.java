/*
 * Connects EmailFragment's bound fields to the views of its layout and sends events back to it.
 * Clicks on the Next button go to onNextClicked, and afterTextChanged on each of the nine text
 * inputs goes to onInputChanged. The constructor looks up each view, casts it where the field
 * needs a concrete type, and keeps each listener-carrying view together with its TextWatcher in
 * its own pair of fields. unbind clears the fragment's view fields, removes exactly those
 * listeners, then drops the target so that a second unbind fails. ButterKnife.bind in
 * EmailFragment returns this object as the Unbinder that onDestroyView calls.
 */
package com.belravel.nba.mobile.accounts.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

// Generated code from Butter Knife. Do not modify!
public class EmailFragment_ViewBinding<T extends EmailFragment> implements Unbinder {
  /**
   * The fragment being bound; it is null once unbind has run, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Each watched input is stored with the watcher added to it, so unbind can remove that same
   * watcher instance.
   */
  private View view2131364629;
  private TextWatcher view2131364629TextWatcher;

  private View view2131364632;
  private TextWatcher view2131364632TextWatcher;

  private View view2131364630;
  private TextWatcher view2131364630TextWatcher;

  private View view2131364623;
  private TextWatcher view2131364623TextWatcher;

  private View view2131364636;
  private TextWatcher view2131364636TextWatcher;

  private View view2131364637;
  private TextWatcher view2131364637TextWatcher;

  private View view2131364625;
  private TextWatcher view2131364625TextWatcher;

  private View view2131364635;
  private TextWatcher view2131364635TextWatcher;

  private View view2131364633;
  private TextWatcher view2131364633TextWatcher;

  /**
   * The Next button, kept only so unbind can clear its click listener.
   */
  private View view2131363802;

  @UiThread
  public EmailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception that names this field and method when the layout
    // lacks the view, so a missing button stops binding here.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'buttonNext' and method 'onNextClicked'");
    target.buttonNext = view;
    view2131363802 = view;
    // The debouncing listener ignores clicks that arrive before it is ready again, so a rapid
    // double tap reaches onNextClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_input_email, "field 'emailEdit' and method 'onInputChanged'");
    // castView checks that the view is an EditText before assigning it, and reports the field by
    // name on a mismatch.
    target.emailEdit = Utils.castView(view, R.id.register_input_email, "field 'emailEdit'", EditText.class);
    view2131364629 = view;
    // Only afterTextChanged forwards; the other two callbacks are empty, matching the
    // AFTER_TEXT_CHANGED callback chosen in EmailFragment.
    view2131364629TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onInputChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131364629TextWatcher);
    // The phone input is watched even while its group is hidden; validate ignores the phone text,
    // so edits here only re-run the other checks.
    view = Utils.findRequiredView(source, R.id.register_input_phone, "field 'phoneEdit' and method 'onInputChanged'");
    target.phoneEdit = Utils.castView(view, R.id.register_input_phone, "field 'phoneEdit'", EditText.class);
    view2131364632 = view;
    view2131364632TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onInputChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131364632TextWatcher);
    // The name inputs trigger revalidation whether or not names are required; validateName returns
    // true at once when the name group is off.
    view = Utils.findRequiredView(source, R.id.register_input_fName, "field 'fName' and method 'onInputChanged'");
    target.fName = Utils.castView(view, R.id.register_input_fName, "field 'fName'", EditText.class);
    view2131364630 = view;
    view2131364630TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onInputChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131364630TextWatcher);
    // Same wiring as the first-name input, bound to the lName field.
    view = Utils.findRequiredView(source, R.id.register_input_LName, "field 'lName' and method 'onInputChanged'");
    target.lName = Utils.castView(view, R.id.register_input_LName, "field 'lName'", EditText.class);
    view2131364623 = view;
    view2131364623TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onInputChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131364623TextWatcher);
    // Street, city, state and postal code count toward validate only when the address group is
    // shown.
    view = Utils.findRequiredView(source, R.id.register_input_street, "field 'street' and method 'onInputChanged'");
    target.street = Utils.castView(view, R.id.register_input_street, "field 'street'", EditText.class);
    view2131364636 = view;
    view2131364636TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onInputChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131364636TextWatcher);
    // The unit input also re-runs validation, although validate never checks its length.
    view = Utils.findRequiredView(source, R.id.register_input_unit, "field 'address2' and method 'onInputChanged'");
    target.address2 = Utils.castView(view, R.id.register_input_unit, "field 'address2'", EditText.class);
    view2131364637 = view;
    view2131364637TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onInputChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131364637TextWatcher);
    // City input: watcher wiring identical to the street input.
    view = Utils.findRequiredView(source, R.id.register_input_city, "field 'city' and method 'onInputChanged'");
    target.city = Utils.castView(view, R.id.register_input_city, "field 'city'", EditText.class);
    view2131364625 = view;
    view2131364625TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onInputChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131364625TextWatcher);
    // State input, wired the same way; its text must be non-empty when the address group is shown.
    view = Utils.findRequiredView(source, R.id.register_input_state, "field 'state' and method 'onInputChanged'");
    target.state = Utils.castView(view, R.id.register_input_state, "field 'state'", EditText.class);
    view2131364635 = view;
    view2131364635TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onInputChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131364635TextWatcher);
    // Last of the nine watched inputs. All nine watchers call the same onInputChanged, which
    // re-checks the whole form.
    view = Utils.findRequiredView(source, R.id.register_input_postal, "field 'zip' and method 'onInputChanged'");
    target.zip = Utils.castView(view, R.id.register_input_postal, "field 'zip'", EditText.class);
    view2131364633 = view;
    view2131364633TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onInputChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131364633TextWatcher);
    // The date picker, the group containers and the tooltip are bound without listeners, so unbind
    // only has to null them.
    target.dob = Utils.findRequiredViewAsType(source, R.id.register_input_date_picker, "field 'dob'", DatePicker.class);
    // The groups are plain Views because the fragment only changes their visibility.
    target.nameGroup = Utils.findRequiredView(source, R.id.input_fullname_group, "field 'nameGroup'");
    target.phoneGroup = Utils.findRequiredView(source, R.id.input_phone_group, "field 'phoneGroup'");
    target.dobGroup = Utils.findRequiredView(source, R.id.register_input_dob_group, "field 'dobGroup'");
    target.addressGroup = Utils.findRequiredView(source, R.id.register_input_address_group, "field 'addressGroup'");
    // The tooltip overlay and its text are only needed for showTooltip and hideTooltip, so they
    // get no listeners.
    target.tooltipOverlay = Utils.findRequiredView(source, R.id.register_tooltip_overlay, "field 'tooltipOverlay'");
    target.tooltipText = Utils.findRequiredViewAsType(source, R.id.register_tooltip_text, "field 'tooltipText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, buttonNext is null, which setNextButtonEnabled checks before using the button.
    target.buttonNext = null;
    target.emailEdit = null;
    target.phoneEdit = null;
    target.fName = null;
    target.lName = null;
    target.street = null;
    target.address2 = null;
    target.city = null;
    target.state = null;
    target.zip = null;
    target.dob = null;
    target.nameGroup = null;
    target.phoneGroup = null;
    target.dobGroup = null;
    target.addressGroup = null;
    target.tooltipOverlay = null;
    target.tooltipText = null;

    // Clears the click listener so the view no longer calls back into the fragment.
    view2131363802.setOnClickListener(null);
    view2131363802 = null;
    ((TextView)view2131364629).removeTextChangedListener(view2131364629TextWatcher);
    view2131364629TextWatcher = null;
    view2131364629 = null;
    ((TextView)view2131364632).removeTextChangedListener(view2131364632TextWatcher);
    view2131364632TextWatcher = null;
    view2131364632 = null;
    ((TextView)view2131364630).removeTextChangedListener(view2131364630TextWatcher);
    view2131364630TextWatcher = null;
    view2131364630 = null;
    ((TextView)view2131364623).removeTextChangedListener(view2131364623TextWatcher);
    view2131364623TextWatcher = null;
    view2131364623 = null;
    ((TextView)view2131364636).removeTextChangedListener(view2131364636TextWatcher);
    view2131364636TextWatcher = null;
    view2131364636 = null;
    ((TextView)view2131364637).removeTextChangedListener(view2131364637TextWatcher);
    view2131364637TextWatcher = null;
    view2131364637 = null;
    ((TextView)view2131364625).removeTextChangedListener(view2131364625TextWatcher);
    view2131364625TextWatcher = null;
    view2131364625 = null;
    ((TextView)view2131364635).removeTextChangedListener(view2131364635TextWatcher);
    view2131364635TextWatcher = null;
    view2131364635 = null;
    ((TextView)view2131364633).removeTextChangedListener(view2131364633TextWatcher);
    view2131364633TextWatcher = null;
    view2131364633 = null;

    // Marks the bindings as cleared for the guard at the top of this method.
    this.target = null;
  }
}
