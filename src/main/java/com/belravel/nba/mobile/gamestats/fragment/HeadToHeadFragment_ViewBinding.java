package com.belravel.nba.mobile.gamestats.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobile.gamestats.view.HeadToHeadLinearLayout;
import com.belravel.nba.mobileapp.R;

/**
 * Binds HeadToHeadFragment's four annotated view fields to views in the inflated layout and clears
 * them again on unbind. The constructor looks up each id under the source view and throws if one
 * is missing or has the wrong type. unbind nulls the same fields and then its own target
 * reference.
 */
public class HeadToHeadFragment_ViewBinding<T extends HeadToHeadFragment> implements Unbinder {
    protected T target;

    @UiThread
    public HeadToHeadFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mWatermarkFrame = Utils.findRequiredViewAsType(source, R.id.watermark_frame, "field 'mWatermarkFrame'", HeadToHeadLinearLayout.class);
        target.mAwayTeamLabel = Utils.findRequiredViewAsType(source, R.id.box_score_graph_away_team, "field 'mAwayTeamLabel'", TextView.class);
        target.mHomeTeamLabel = Utils.findRequiredViewAsType(source, R.id.box_score_graph_home_team, "field 'mHomeTeamLabel'", TextView.class);
        target.mGraphFrame = Utils.findRequiredViewAsType(source, R.id.graph_frame, "field 'mGraphFrame'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call to unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mWatermarkFrame = null;
        target.mAwayTeamLabel = null;
        target.mHomeTeamLabel = null;
        target.mGraphFrame = null;

        // Clearing this reference marks the binding as used up and drops the hold on the fragment.
        this.target = null;
    }
}
