/*
 * Shows a modal text-entry dialog built from the phone_dialog layout, with a message and an edit
 * field pre-filled with an earlier value. OK passes the field's current text to the caller's
 * listener. Cancel, like the back button, goes to the OnCancelListener. The shorter overloads
 * default to an empty starting value and plain text input.
 */
package com.valtetro.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetro.android.R;

public class TextInputDialog {

    public interface OnClickListenerWithStringValue {
        void onClick(DialogInterface dialog, int clickType, String value);
    }

    public static void showDialog(Context context,
                                  String text,
                                  final OnClickListenerWithStringValue yesListener,
                                  final DialogInterface.OnCancelListener listener) {
        showDialog(context, text, yesListener, listener, "");
    }

    public static void showDialog(Context context,
                                  String text,
                                  final OnClickListenerWithStringValue yesListener,
                                  final DialogInterface.OnCancelListener listener,
                                  String lastTypedValue) {
        showDialog(context, text, yesListener, listener, lastTypedValue, InputType.TYPE_CLASS_TEXT);
    }

    public static void showDialog(Context context,
                                  String text,
                                  final OnClickListenerWithStringValue yesListener,
                                  final DialogInterface.OnCancelListener listener,
                                  String lastTypedValue,
                                  int inputType) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(R.layout.phone_dialog);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The field is read at click time, so the listener gets whatever the user typed.
                String item = ((TextView) ((Dialog) dialog).findViewById(R.id.phone_edit_text)).getText().toString();
                // id is DialogInterface.BUTTON_POSITIVE here.
                yesListener.onClick(dialog, id, item);
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling rather than dismissing routes this button through the same
                // OnCancelListener as a back press.
                dialog.cancel();
            }
        });
        alert.setOnCancelListener(listener);
        // The layout given to setView is inflated only when the dialog is shown, so the views are
        // looked up after show().
        Dialog dialog = alert.show();
        EditText nameEditText = (EditText) dialog.findViewById(R.id.phone_edit_text);
        // The input type is set before the text so the pre-filled value uses the requested
        // keyboard and input rules.
        nameEditText.setInputType(inputType);
        nameEditText.setText(lastTypedValue);
        TextView textView = (TextView) dialog.findViewById(R.id.dialog_message);
        textView.setText(text);
    }

}
