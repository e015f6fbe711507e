package com.belravel.nba.mobile.overlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.gamestats.drive.data.Instruction_Overlay;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Instruction overlays shown over a screen the first time it opens: the overlay feed at a URL
 * (Display attribute and Paragraph children) is fetched and, when it asks to be displayed, shown
 * in a dialog. Once dismissed, the screen's key is kept and the overlay never shows again there.
 */
public class OverlayManager {

    /**
     * Preference file holding one boolean per screen key; true means that screen's overlay was
     * dismissed once.
     */
    private static final String PREFS = "overlay_manager";

    public static void showOverlayOnFirstLaunch(final Activity activity, final String key, final String url) {
        // The key is checked before any network call, so a dismissed overlay is never fetched
        // again.
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(key, false))
            return;
        Observable.fromCallable(new Callable<Instruction_Overlay>() {
            @Override
            public Instruction_Overlay call() throws Exception {
                Connection connection = ConnectionFactory.getConnectionNoParameters(url);
                // Thrown so a failed fetch reaches the error handler below instead of parsing
                // missing data.
                if (connection.exception != null)
                    throw connection.exception;
                return new Instruction_Overlay(NodeFactory.nodeFromBytes(connection.data));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Instruction_Overlay>() {
            @Override
            public void call(Instruction_Overlay overlay) {
                // The fetch can finish after the screen was closed; no dialog is shown then and
                // the key stays unset, so it is tried again next launch.
                if (!overlay.display_overlay || activity.isFinishing())
                    return;
                StringBuilder text = new StringBuilder();
                // Empty or null paragraphs are skipped and the rest joined by one blank line: "A",
                // "", "C" gives "A\n\nC".
                for (String paragraph : new String[]{overlay.overlay_paragraph_0, overlay.overlay_paragraph_1, overlay.overlay_paragraph_2})
                    if (!TextUtils.isEmpty(paragraph))
                        text.append(text.length() > 0 ? "\n\n" : "").append(paragraph);
                new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Stored only when the dialog goes away, so a failed fetch or an
                                // overlay not asking to be displayed is checked again next time.
                                prefs.edit().putBoolean(key, true).apply();
                            }
                        }).show();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Without the overlay feed the screen shows as it is; the next launch tries again.
            }
        });
    }
}
