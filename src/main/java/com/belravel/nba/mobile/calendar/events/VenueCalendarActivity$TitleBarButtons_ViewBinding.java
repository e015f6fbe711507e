/*
 * Wires the title bar's month arrows to a TitleBarButtons holder. Each arrow view is found by id,
 * stored in the holder, and given a click listener that forwards to the holder's increment or
 * decrement method. The arrow views are also kept here so unbind can detach their listeners as
 * well as clear the holder's fields. unbind must follow construction exactly once; a repeated call
 * throws.
 */
package com.belravel.nba.mobile.calendar.events;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class VenueCalendarActivity$TitleBarButtons_ViewBinding<T extends VenueCalendarActivity.TitleBarButtons>
        implements Unbinder {
    protected T target;
    /**
     * Kept only so unbind can reach the views again to remove their listeners after the holder's
     * fields are nulled.
     */
    private View incrementMonthView;
    private View decrementMonthView;

    @UiThread
    public VenueCalendarActivity$TitleBarButtons_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The right arrow is bound as the increment button and the left arrow as the decrement
        // button.
        view = Utils.findRequiredView(source, R.id.titlebar_arrows_right, "field 'buttonIncrementMonth' and method 'onClickIncrementMonth'");
        target.buttonIncrementMonth = view;
        incrementMonthView = view;
        // DebouncingOnClickListener filters out repeat clicks that arrive in quick succession
        // before it calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickIncrementMonth();
            }
        });
        view = Utils.findRequiredView(source, R.id.titlebar_arrows_left, "field 'buttonDecrementMonth' and method 'onClickDecrementMonth'");
        target.buttonDecrementMonth = view;
        decrementMonthView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDecrementMonth();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.buttonIncrementMonth = null;
        target.buttonDecrementMonth = null;

        // Listeners are removed before the references are dropped, so the views stop holding the
        // target through the anonymous listener classes.
        incrementMonthView.setOnClickListener(null);
        incrementMonthView = null;
        decrementMonthView.setOnClickListener(null);
        decrementMonthView = null;

        this.target = null;
    }
}
