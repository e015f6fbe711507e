/*
 * Connects a ShotTrackerFragment to the views of its inflated layout and later disconnects it. The
 * constructor looks up each required view by id, casts it to the field's type and assigns it to
 * the fragment. For the seven buttons it also installs a click listener that calls back into the
 * fragment. Those seven views are kept in private fields so that unbind can remove their
 * listeners. unbind may run only once after construction, and it clears both the fragment's fields
 * and this object's references.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.common.android.ui.AbsoluteIconView;
import com.belravel.common.android.ui.fonts.FontButton;
import com.belravel.nba.mobile.gamestats.shottracker.ShotTrackerTable;
import com.belravel.nba.mobileapp.R;

/**
 * T lets a subclass of ShotTrackerFragment be bound with the same field and handler wiring.
 */
public class ShotTrackerFragment_ViewBinding<T extends ShotTrackerFragment> implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Plain View references to the clickable views, kept apart from the fragment's FontButton fields
   * so unbind can still reach the views after it has nulled those fields.
   */
  private View awayButtonView;
  private View homeButtonView;
  private View button1stView;
  private View button2ndView;
  private View button3rdView;
  private View button4thView;
  private View buttonOTView;

  @UiThread
  public ShotTrackerFragment_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception that quotes this description if the layout has no view
    // with this id, so a layout missing any of these ids fails at bind time instead of at first
    // use.
    view = Utils.findRequiredView(source, R.id.st_button_team_away, "field 'buttonAway' and method 'onClickAwayTeam'");
    target.buttonAway = Utils.castView(view, R.id.st_button_team_away, "field 'buttonAway'", FontButton.class);
    awayButtonView = view;
    // The listener is debounced, so a rapid repeat tap is not delivered twice; the two team
    // buttons call handlers that take no arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAwayTeam();
      }
    });
    view = Utils.findRequiredView(source, R.id.st_button_team_home, "field 'buttonHome' and method 'onClickHomeTeam'");
    target.buttonHome = Utils.castView(view, R.id.st_button_team_home, "field 'buttonHome'", FontButton.class);
    homeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHomeTeam();
      }
    });
    view = Utils.findRequiredView(source, R.id.st_button_1st, "field 'button1st' and method 'toggleButtonClicked'");
    target.button1st = Utils.castView(view, R.id.st_button_1st, "field 'button1st'", FontButton.class);
    button1stView = view;
    // All four period buttons and the overtime button share toggleButtonClicked and pass the
    // clicked view, so the fragment has to tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.st_button_2nd, "field 'button2nd' and method 'toggleButtonClicked'");
    target.button2nd = Utils.castView(view, R.id.st_button_2nd, "field 'button2nd'", FontButton.class);
    button2ndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.st_button_3rd, "field 'button3rd' and method 'toggleButtonClicked'");
    target.button3rd = Utils.castView(view, R.id.st_button_3rd, "field 'button3rd'", FontButton.class);
    button3rdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.st_button_4th, "field 'button4th' and method 'toggleButtonClicked'");
    target.button4th = Utils.castView(view, R.id.st_button_4th, "field 'button4th'", FontButton.class);
    button4thView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.st_button_ot, "field 'buttonOT' and method 'toggleButtonClicked'");
    target.buttonOT = Utils.castView(view, R.id.st_button_ot, "field 'buttonOT'", FontButton.class);
    buttonOTView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleButtonClicked(p0);
      }
    });
    // These four views get no listener, so unbind only needs to null their fields.
    target.shotCourtImage = Utils.findRequiredViewAsType(source, R.id.st_shot_court_image, "field 'shotCourtImage'", ImageView.class);
    target.shotCourt = Utils.findRequiredViewAsType(source, R.id.st_shot_court, "field 'shotCourt'", AbsoluteIconView.class);
    target.table = Utils.findRequiredViewAsType(source, R.id.st_stat_table, "field 'table'", ShotTrackerTable.class);
    target.flowPreviewText = Utils.findRequiredViewAsType(source, R.id.flow_preview_text, "field 'flowPreviewText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Checking target makes unbind one-shot: after the first call this.target is null, and every
    // later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.buttonAway = null;
    target.buttonHome = null;
    target.button1st = null;
    target.button2nd = null;
    target.button3rd = null;
    target.button4th = null;
    target.buttonOT = null;
    target.shotCourtImage = null;
    target.shotCourt = null;
    target.table = null;
    target.flowPreviewText = null;

    // Removing each listener drops the reference to the fragment that the anonymous listener class
    // holds.
    awayButtonView.setOnClickListener(null);
    awayButtonView = null;
    homeButtonView.setOnClickListener(null);
    homeButtonView = null;
    button1stView.setOnClickListener(null);
    button1stView = null;
    button2ndView.setOnClickListener(null);
    button2ndView = null;
    button3rdView.setOnClickListener(null);
    button3rdView = null;
    button4thView.setOnClickListener(null);
    button4thView = null;
    buttonOTView.setOnClickListener(null);
    buttonOTView = null;

    this.target = null;
  }
}
