/*
 * Keeps a private sorted copy of a list for a wheel and answers item and count queries from it.
 * Subclasses supply the order through buildComparator, and setList copies and sorts the list, then
 * raises notifyDataInvalidatedEvent so the wheel redraws.
 */
package com.valtetro.android.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelHighlightTextAdapter;

/**
 * Sortable wheel adapter
 */
public abstract class SortableWheelAdapter<T> extends AbstractWheelHighlightTextAdapter {

    /**
     * This initializer runs before the subclass constructor body, so buildComparator must not rely
     * on subclass fields set in a constructor.
     */
    private final Comparator<T> comparator = buildComparator();

    private ArrayList<T> rowList;

    /**
     * Constructor
     *
     * @param context the current context
     */
    public SortableWheelAdapter(Context context,
                                WheelView wheelView,
                                ArrayList<T> list) {
        super(context,
              wheelView);

        setList(list);
    }

    /**
     * Set a new list, sorted with the comparator.
     */
    public final void setList(ArrayList<T> list) {
        // A null list becomes an empty one, so getItemsCount returns 0 instead of failing.
        if (list == null) {
            rowList = new ArrayList<>();
        }
        else {
            // The copy means later changes to the caller's list do not reach the wheel, and
            // sorting leaves the caller's order unchanged.
            rowList = new ArrayList<>(list);
            Collections.sort(rowList,
                             comparator);
        }

        notifyDataInvalidatedEvent();
    }

    /**
     * @return the rows list
     */
    public final ArrayList<T> getList() {
        return rowList;
    }

    /**
     * index must be from 0 to getItemsCount() - 1.
     */
    public final T getItem(int index) {
        return getList().get(index);
    }

    @Override
    public final int getItemsCount() {
        return getList().size();
    }

    protected abstract Comparator<T> buildComparator();
}
