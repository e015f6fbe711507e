package com.dranotix.servos.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * Utility class to interact with system clip board.
 */
@SuppressWarnings("WeakerAccess")
public final class ClipboardUtils {

    /**
     * Evaluated once at class load; the SDK level cannot change while the process runs.
     */
    private static final boolean IS_AT_LEAST_HC =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    @SuppressWarnings("deprecation")
    private ClipboardUtils() {
        // Private constructor prevents instantiation
    }

    /**
     * Adds a {@link String} into the system clipboard.
     * @param context   Used to access the system's {@link ClipboardManager}
     * @param clipData  The text that will be copied to the clipboard
     * @param clipLabel The label that will be used for the copied text
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyText(Context context, String clipData, String clipLabel) {
        // From Honeycomb the content ClipboardManager takes labeled ClipData; older versions only
        // have the text clipboard, which ignores clipLabel.
        if (IS_AT_LEAST_HC) {
            final ClipData clipboardData = ClipData.newPlainText(clipLabel, clipData);
            //noinspection ConstantConditions
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                    clipboardData);
        } else {
            //noinspection deprecation
            ((android.text.ClipboardManager) context.getSystemService(
                    Context.CLIPBOARD_SERVICE)).setText(clipData);
        }
    }
}
