/*
 * Binds STMHubPerksActivity's annotated fields to views found by id under a source view, and
 * clears them again in unbind. Each lookup is required: a missing id or a view of the wrong type
 * fails the constructor with a message that names the field.
 */
package com.belravel.nba.mobile.custom.msg.hub.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class STMHubPerksActivity_ViewBinding<T extends STMHubPerksActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  @UiThread
  public STMHubPerksActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.perkList = Utils.findRequiredViewAsType(source, R.id.wgu_perks_list, "field 'perkList'", ExpandableListView.class);
    target.memberLevelIcon = Utils.findRequiredViewAsType(source, R.id.wgu_member_level_icon, "field 'memberLevelIcon'", ImageView.class);
    target.chatButton = Utils.findRequiredViewAsType(source, R.id.chat_button, "field 'chatButton'", LinearLayout.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.wgu_user_name, "field 'userName'", TextView.class);
    target.wguMemberLevel = Utils.findRequiredViewAsType(source, R.id.wgu_member_level, "field 'wguMemberLevel'", TextView.class);
    target.welcomeText = Utils.findRequiredViewAsType(source, R.id.welcome_text, "field 'welcomeText'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.perkList = null;
    target.memberLevelIcon = null;
    target.chatButton = null;
    target.userName = null;
    target.wguMemberLevel = null;
    target.welcomeText = null;

    // Dropping the reference lets the activity be released, and any later unbind call throws.
    this.target = null;
  }
}
