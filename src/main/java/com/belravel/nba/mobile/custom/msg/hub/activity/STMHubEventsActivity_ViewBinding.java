/*
 * Binds the event list of STMHubEventsActivity: the constructor finds the expandable list in
 * source and stores it on the target, and unbind clears it again.
 */
package com.belravel.nba.mobile.custom.msg.hub.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class STMHubEventsActivity_ViewBinding<T extends STMHubEventsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public STMHubEventsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails at once if the view is missing or is not an ExpandableListView; the quoted text names
    // the field in that error.
    target.eventList = Utils.findRequiredViewAsType(source, R.id.event_list_expandable, "field 'eventList'", ExpandableListView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.eventList = null;

    this.target = null;
  }
}
