/*
 * Binds the two TableView fields of a StatsTable to the views with ids primary_table and
 * data_table found under a source view. unbind nulls both fields and drops the target, so a second
 * unbind call throws.
 */
package com.belravel.nba.mobile.statistics;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

import de.codecrafters.tableview.TableView;

public class StatsTable_ViewBinding<T extends StatsTable> implements Unbinder {
    protected T target;

    @UiThread
    public StatsTable_ViewBinding(T target, View source) {
        this.target = target;

        target.primaryTable = Utils.findRequiredViewAsType(source, R.id.primary_table, "field 'primaryTable'", TableView.class);
        target.dataTable = Utils.findRequiredViewAsType(source, R.id.data_table, "field 'dataTable'", TableView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.primaryTable = null;
        target.dataTable = null;

        this.target = null;
    }
}
