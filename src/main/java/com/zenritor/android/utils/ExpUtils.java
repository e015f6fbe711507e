package com.zenritor.android.utils;

import android.content.Context;
import android.text.TextUtils;

public final class ExpUtils {

    private ExpUtils() {
    }

    /**
     * The id of the host app's drawable of that name, or 0 when it has none.
     */
    public static int getDrawableResource(Context context, String name) {
        // A lookup by name in the host app's package. It is slower than a generated resource
        // constant, so callers in loops should keep the id.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * True for any non-null, non-empty string; whitespace alone counts as a value.
     */
    public static boolean hasValue(String value) {
        return !TextUtils.isEmpty(value);
    }
}
