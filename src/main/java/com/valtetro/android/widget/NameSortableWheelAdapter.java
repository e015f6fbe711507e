package com.valtetro.android.widget;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;

import kankan.wheel.widget.WheelView;

/**
 * Special case of SortableWheelAdapter that implements buildComparator
 * as a {@link Comparator} based on {@link #getItemName(Object)}.
 * Trailing characters are removed from each name until only digits remain
 * (or a single character is left). If both results are numeric they are
 * compared as numbers, otherwise numeric names sort first and the remaining
 * items are considered equal.<br>
 * Case, example:
 * <p/>
 * name -> 3A<br>
 * name -> 4B<br>
 * name -> 5C<br>
 * <p/>
 * 3 != 4 != 5<br>
 * so in this case, the comparator compares numbers only.
 */
public abstract class NameSortableWheelAdapter<T> extends SortableWheelAdapter<T> {

    public NameSortableWheelAdapter(Context context,
                                    WheelView wheelView,
                                    ArrayList<T> list) {
        super(context, wheelView, list);
    }

    @Override
    protected Comparator<T> buildComparator() {
        return new Comparator<T>() {
            @Override
            public int compare(T item1,
                               T item2) {
                String name1 = getItemName(item1);

                String name2 = getItemName(item2);

                // Trailing characters are dropped until only digits remain or one character is
                // left; for example "12B" becomes "12" and "B" stays "B".
                while (name1.length() > 1 && !TextUtils.isDigitsOnly(name1)) {

                    name1 = name1.substring(0,
                                            name1.length() - 1);
                }

                while (name2.length() > 1 && !TextUtils.isDigitsOnly(name2)) {

                    name2 = name2.substring(0,
                                            name2.length() - 1);
                }

                // Numeric names sort before non-numeric ones; non-numeric names count as equal,
                // so a stable sort keeps their input order.
                boolean numeric1 = name1.length() > 0 && TextUtils.isDigitsOnly(name1);
                boolean numeric2 = name2.length() > 0 && TextUtils.isDigitsOnly(name2);
                if (!numeric1 || !numeric2) {
                    return numeric1 == numeric2 ? 0 : (numeric1 ? -1 : 1);
                }
                else {
                    // BigInteger handles digit strings of any length; empty names are non-numeric.
                    if (new BigInteger(name1).compareTo(new BigInteger(name2)) > 0) {
                        return 1;
                    }
                    else if (new BigInteger(name1).compareTo(new BigInteger(name2)) < 0) {
                        return -1;
                    }
                    else {
                        return 0;
                    }
                }
            }
        };
    }

    /**
     * Extend this class and implement this method
     * that allows to make these comparisons.
     */
    protected abstract String getItemName(T item);
}
