package com.valtetro.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The module's waiting dialog: a spinner with a message, not cancelable; callers dismiss it.
 */
public class ProgressDialog {

    /**
     * Builds, shows and returns the dialog in one call, so it must be called on the UI thread with
     * a Context that can host a dialog window.
     */
    public static Dialog show(Context context, String message) {
        Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        // The back key and outside touches cannot close it; only the caller's dismiss() does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
