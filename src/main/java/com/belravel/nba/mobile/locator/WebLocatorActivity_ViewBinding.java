/*
 * Fills the activity's package-visible view fields from a source view, and later clears them. The
 * constructor looks up each id with Utils.findRequiredView or findRequiredViewAsType; these fail
 * with an error naming the field if the view is missing or of the wrong type. Because the fields
 * are assigned directly on the target, they cannot be private. unbind sets the same ten fields and
 * the target reference back to null.
 */
package com.belravel.nba.mobile.locator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobile.locator.map.LocatorMapWebView;
import com.belravel.nba.mobileapp.R;

public class WebLocatorActivity_ViewBinding<T extends WebLocatorActivity> implements Unbinder {
  /**
   * Held until unbind. Null means the bindings were already cleared.
   */
  protected T target;

  @UiThread
  public WebLocatorActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewMap = Utils.findRequiredView(source, R.id.locator_activity_view_map, "field 'viewMap'");
    target.viewCategories = Utils.findRequiredView(source, R.id.locator_activity_view_categories, "field 'viewCategories'");
    target.viewSearch = Utils.findRequiredView(source, R.id.locator_activity_view_search, "field 'viewSearch'");
    target.buttonCategories = Utils.findRequiredView(source, R.id.locator_activity_button_section_search, "field 'buttonCategories'");
    target.listCategories = Utils.findRequiredViewAsType(source, R.id.locator_activity_list_categories, "field 'listCategories'", ListView.class);
    target.buttonCategorySection = Utils.findRequiredViewAsType(source, R.id.locator_activity_input_categories_section, "field 'buttonCategorySection'", EditText.class);
    target.sectionOverlaySearch = Utils.findRequiredView(source, R.id.locator_activity_button_section_search, "field 'sectionOverlaySearch'");
    target.buttonSearchSection = Utils.findRequiredViewAsType(source, R.id.locator_activity_input_search_section, "field 'buttonSearchSection'", EditText.class);
    target.inputSearchQuery = Utils.findRequiredViewAsType(source, R.id.locator_activity_input_search_query, "field 'inputSearchQuery'", AutoCompleteTextView.class);
    target.map = Utils.findRequiredViewAsType(source, R.id.locator_activity_map, "field 'map'", LocatorMapWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of quietly nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewMap = null;
    target.viewCategories = null;
    target.viewSearch = null;
    target.buttonCategories = null;
    target.listCategories = null;
    target.buttonCategorySection = null;
    target.sectionOverlaySearch = null;
    target.buttonSearchSection = null;
    target.inputSearchQuery = null;
    target.map = null;

    this.target = null;
  }
}
