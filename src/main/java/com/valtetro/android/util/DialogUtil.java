/*
 * Static builders of AlertDialogs for the module's screens, each built and shown in one call. They
 * report the user's choice through platform click listeners or through the small handler
 * interfaces declared here. The error dialogs all end in showErrorDialogWithTitle, which sets
 * cancelability from the listeners it is given. The input dialogs replace the positive button's
 * click handler after show, so invalid input keeps the dialog open. showSendEmailDialog combines
 * showEditBoxDialog with a user API call that sends a receipt.
 */
package com.valtetro.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valtetro.android.AppetizeSession;
import com.valtetro.android.R;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Success;
import com.valtetro.android.data.User;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;

import java.util.ArrayList;

/**
 * The module's dialogs: errors, confirmations and the small input dialogs of the account and
 * checkout screens.
 */
public class DialogUtil {

    /**
     * The dialog is handed over still open, so the handler can keep it up while work runs;
     * showSendEmailDialog, for instance, dismisses only after the send succeeds.
     */
    public interface EditBoxDialogHandler {
        void onSave(Dialog dialog, String value);
    }

    /**
     * Called after the dialog has already been dismissed, with the password as typed: not trimmed,
     * never empty.
     */
    public interface AskPasswordDialogHandler {
        void onPassword(String password);
    }

    /**
     * The dialog arrives still open. The new password has already been matched against its
     * repetition, and neither value is trimmed.
     */
    public interface ChangePasswordDialogHandler {
        void onChangePassword(Dialog dialog, String oldPassword, String newPassword);
    }

    /**
     * Wired to the yes and no buttons of showSavedCreditCardDialog; closing that dialog by back or
     * an outside tap calls neither.
     */
    public interface SavedCreditCardDialogHandler {
        void onYes();

        void onNo();
    }

    /**
     * Gets the trimmed number on OK, which may be empty, or null on cancel; closing by back or an
     * outside tap calls nothing.
     */
    public interface CustomerPhoneNumberDialogHandler {
        void onDialogClosed(String phoneNumber);
    }

    /** Hears the phone number read from the device, or "" when the permission was refused. */
    public interface OnRequestPhoneNumberPermissionResultListener {
        void onRequestPhoneNumber(String phoneNumber);
    }

    /** Screens that can ask for the phone-state permission to read the device's number. */
    public interface OnRequestPermissionListener {
        /**
         * Called on each press of the fill button; the listener must call back, now or later, with
         * the number to put in the field.
         */
        void onRequestPermission(OnRequestPhoneNumberPermissionResultListener listener);
    }

    /**
     * With neither listener, this plain error can be closed by OK, back or an outside tap.
     */
    public static AlertDialog showErrorDialog(Context context, String message) {
        return showErrorDialog(context, message, null);
    }

    public static AlertDialog showErrorDialog(Context context, String message,
                                              DialogInterface.OnClickListener okListener) {
        return showErrorDialog(context, message, okListener, null);
    }

    public static AlertDialog showErrorDialog(Context context, String message,
                                              DialogInterface.OnClickListener okListener,
                                              DialogInterface.OnCancelListener cancelListener) {
        // The title is the generic error string; showErrorDialogWithTitle decides cancelability
        // from the two listeners.
        return showErrorDialogWithTitle(context, context.getString(R.string.error), message, okListener,
                cancelListener);
    }

    /** An error with a retry (ok) and a close button; cancelling counts as closing. */
    public static AlertDialog showErrorDialog(Context context, String message,
                                              DialogInterface.OnClickListener retryListener,
                                              DialogInterface.OnClickListener closeListener,
                                              DialogInterface.OnCancelListener cancelListener) {
        // The close button carries the platform's cancel label. Unlike the four-argument version,
        // this dialog stays cancelable whatever listeners are given, and a cancel reaches only
        // cancelListener.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.retry, retryListener)
                .setNegativeButton(android.R.string.cancel, closeListener)
                .setOnCancelListener(cancelListener)
                .show();
    }

    public static AlertDialog showErrorDialogWithTitle(Context context, String title, String message) {
        return showErrorDialogWithTitle(context, title, message, null, null);
    }

    /**
     * With a cancel listener, the dialog stays cancelable and that listener hears of back or
     * outside taps. Without one, the dialog is cancelable only when there is also no OK listener,
     * so back cannot bypass a caller that waits on OK. For example, showErrorDialog(ctx, msg, ok)
     * with a non-null ok gives a dialog that only OK closes.
     */
    private static AlertDialog showErrorDialogWithTitle(Context context, String title, String message,
                                                        DialogInterface.OnClickListener okListener,
                                                        DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener);
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        } else {
            builder.setCancelable(okListener == null);
        }
        return builder.show();
    }

    /**
     * Shared by the yes/no prompts. A null listener just dismisses on that button, and the dialog
     * stays cancelable, so back closes it without calling either listener.
     */
    private static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                 DialogInterface.OnClickListener yes,
                                                 DialogInterface.OnClickListener no) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, yes)
                .setNegativeButton(android.R.string.no, no)
                .show();
    }

    /** Asks the guest to confirm legal drinking age; the listener stores the consent. */
    public static void showAlcoholRestrictionDialog(Context context, DialogInterface.OnClickListener onConfirm) {
        // No listener is passed for no, so declining only closes the dialog; onConfirm alone is
        // told of a choice.
        showConfirmDialog(context, context.getString(R.string.warning),
                context.getString(R.string.alcohol_restriction_message), onConfirm, null);
    }

    public static void showDrinkLimitDialog(Context context, Counter counter, CartInfo cartInfo) {
        // cartInfo must not be null, since its items are read before the dialog is built.
        showDrinkLimitDialog(context, counter, cartInfo.getCartItems(), false);
    }

    /**
     * Tells the drink limit of the vendor: per order or per event, whichever is on.
     */
    public static void showDrinkLimitDialog(Context context, Counter counter, ArrayList<ItemCart> cartItems,
                                            boolean isExcludingTempItems) {
        // No listeners are passed, so this warning can be closed by OK, back or an outside tap.
        showErrorDialogWithTitle(context, context.getString(R.string.warning), drinkLimitMessage(context, counter));
    }

    public static void showDrinkLimitExceededDialog(Context context, Counter counter, ArrayList<ItemCart> cartItems) {
        showDrinkLimitExceededDialog(context, counter, cartItems, null);
    }

    public static void showDrinkLimitExceededDialog(Context context, Counter counter, ArrayList<ItemCart> cartItems,
                                                    DialogInterface.OnClickListener okListener) {
        // The exceeded notice and the limit text are joined by one space. A non-null okListener
        // makes the dialog non-cancelable, so the caller hears of its closing only through OK.
        showErrorDialogWithTitle(context, context.getString(R.string.warning),
                context.getString(R.string.drink_limit_exceeded_message) + " " + drinkLimitMessage(context, counter),
                okListener, null);
    }

    /**
     * Picks the text in this order: per-order when its flag is 1, else per-event when its flag is
     * 1, else the generic limit-reached string, which also covers a null counter or null alcohol
     * settings. With the per-order flag 1 and a limit of 3, the per-order text shows 3 whatever
     * the per-event settings are.
     */
    private static String drinkLimitMessage(Context context, Counter counter) {
        if (counter != null && counter.getAlcohol() != null) {
            // The flags are ints compared with 1, so 0 or any other value counts as off.
            if (counter.getAlcohol().isAlcoholLimitPerOrderEnabled() == 1) {
                return context.getString(R.string.drink_limit_per_order, counter.getAlcohol().getAlcoholLimitPerOrder());
            }
            if (counter.getAlcohol().isAlcoholLimitPerEventEnabled() == 1) {
                return context.getString(R.string.drink_limit_per_event, counter.getAlcohol().getAlcoholLimitPerEvent());
            }
        }
        return context.getString(R.string.drink_limit_reached);
    }

    public static void showNoMixerDialog(Context context) {
        showErrorDialogWithTitle(context, context.getString(R.string.warning), context.getString(R.string.no_mixer_message));
    }

    public static void showNoGarnishDialog(Context context) {
        showErrorDialogWithTitle(context, context.getString(R.string.warning), context.getString(R.string.no_garnish_message));
    }

    /** Asks whether the items go to the seat shown. */
    public static void showSeatConfirmationDialog(Context context, SeatInfo seatInfo,
                                                  DialogInterface.OnClickListener onConfirm,
                                                  DialogInterface.OnClickListener onChange) {
        // Without seat info the message is empty; the resource receives section, row and seat in
        // that order.
        String seat = seatInfo == null ? "" : context.getString(R.string.seat_confirmation_message,
                seatInfo.getSectionName(), seatInfo.getRowName(), seatInfo.getSeatName());
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirm_seat)
                .setMessage(seat)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(R.string.change, onChange)
                .show();
    }

    /** Warns that changing the vendor empties the cart. */
    public static void showChangeCounterDialog(Context context, DialogInterface.OnClickListener onConfirm,
                                               DialogInterface.OnClickListener onCancel) {
        showConfirmDialog(context, context.getString(R.string.warning), context.getString(R.string.change_counter_message),
                onConfirm, onCancel);
    }

    public static void showSavedCreditCardDialog(Context context, String savedCard,
                                                 final SavedCreditCardDialogHandler handler) {
        // handler must not be null, since both buttons call it without a check; the saved card
        // text is formatted into the message.
        showConfirmDialog(context, context.getString(R.string.payment),
                context.getString(R.string.use_saved_card_message, savedCard),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.onYes();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.onNo();
                    }
                });
    }

    /**
     * Asks for a phone number for order updates; a button asks the permission listener for the
     * device's number and fills it in.
     */
    public static void showPhoneNumberStoringDialog(final Context context, final CustomerPhoneNumberDialogHandler handler,
                                                    final OnRequestPermissionListener permissionListener) {
        final EditText edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
        edit.setHint(R.string.phone_number);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(edit);
        // Without a permission listener the fill button is left out, and the number can only be
        // typed.
        if (permissionListener != null) {
            Button fill = new Button(context);
            fill.setText(R.string.use_my_number);
            fill.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    permissionListener.onRequestPermission(
                            new OnRequestPhoneNumberPermissionResultListener() {
                                @Override
                                public void onRequestPhoneNumber(String phoneNumber) {
                                    // Overwrites whatever was typed; by the listener's contract a
                                    // refused permission delivers "", which clears the field.
                                    edit.setText(phoneNumber);
                                }
                            });
                }
            });
            layout.addView(fill);
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.phone_number)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only trimmed, not validated: an empty field reaches the handler as "",
                        // which callers can tell from the null of cancel.
                        handler.onDialogClosed(edit.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.onDialogClosed(null);
                    }
                })
                .show();
    }

    /**
     * One text field; the handler gets the text on save and dismisses the dialog itself. An empty
     * field is not handed on.
     */
    public static void showEditBoxDialog(final Context context, String title, String hint, String saveLabel,
                                         int inputType, String value, final EditBoxDialogHandler handler) {
        final EditText edit = new EditText(context);
        edit.setInputType(inputType);
        edit.setHint(hint);
        // A null value leaves the field empty with the hint showing.
        if (value != null) {
            edit.setText(value);
        }
        // The positive button gets a null listener here and its real one after show. A listener
        // set through the builder would always dismiss the dialog, even on invalid input. The
        // button exists only once the dialog is shown, so this order is required.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(edit)
                .setPositiveButton(saveLabel, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                String text = edit.getText().toString().trim();
                // The trimmed text is checked, so "   " counts as empty: the field shows the
                // required error and the handler is not called.
                if (TextUtils.isEmpty(text)) {
                    edit.setError(context.getString(R.string.field_required));
                    return;
                }
                handler.onSave(dialog, text);
            }
        });
    }

    public static void askPasswordDialog(final Context context, final AskPasswordDialogHandler handler) {
        final EditText edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edit.setHint(R.string.password);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.enter_password)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Unlike the edit box, the password is not trimmed, so surrounding spaces are kept
                // and only a fully empty field is refused.
                String password = edit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    edit.setError(context.getString(R.string.field_required));
                    return;
                }
                // Dismissed before the handler runs, so the handler cannot keep the dialog open or
                // show an error inside it.
                dialog.dismiss();
                handler.onPassword(password);
            }
        });
    }

    /** Old password, new password and its repetition; the two new ones must match. */
    public static void showChangePasswordDialog(final Context context, final ChangePasswordDialogHandler handler) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText oldPassword = passwordField(context, R.string.old_password, layout);
        final EditText newPassword = passwordField(context, R.string.new_password, layout);
        final EditText repeat = passwordField(context, R.string.repeat_new_password, layout);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.change_password)
                .setView(layout)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                String o = oldPassword.getText().toString();
                String n = newPassword.getText().toString();
                // An empty old or new password gives a toast rather than a field error. A
                // differing repetition marks the repeat field; for example, new "abc" with repeat
                // "" fails the match. Only when both checks pass is the handler called, with the
                // dialog still open.
                if (TextUtils.isEmpty(o) || TextUtils.isEmpty(n)) {
                    Toast.makeText(context, R.string.field_required, Toast.LENGTH_SHORT).show();
                } else if (!n.equals(repeat.getText().toString())) {
                    repeat.setError(context.getString(R.string.passwords_do_not_match));
                } else {
                    handler.onChangePassword(dialog, o, n);
                }
            }
        });
    }

    /**
     * Each field is added to the parent as it is made, so the three calls above set the order on
     * screen: old, new, repeat.
     */
    private static EditText passwordField(Context context, int hint, LinearLayout parent) {
        EditText edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edit.setHint(hint);
        parent.addView(edit);
        return edit;
    }

    /** Sends the order's receipt to an address, the user's own by default. */
    public static void showSendEmailDialog(final Context context, final String orderId, User user) {
        // The field starts with the user's email when a user is given, and showEditBoxDialog makes
        // sure the address that reaches onSave is trimmed and not empty.
        showEditBoxDialog(context, context.getString(R.string.email_receipt), context.getString(R.string.email_address),
                context.getString(R.string.send), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                user != null ? user.getEmail() : null, new EditBoxDialogHandler() {
                    @Override
                    public void onSave(final Dialog dialog, String email) {
                        // The dialog stays open during the request. On failure an error dialog
                        // appears over it, so the user can correct the address and send again.
                        // Only success dismisses the dialog and shows the toast.
                        RestClient.getUserApi(context).sendEmail(orderId, email,
                                AppetizeSession.getInstance(context).getAppetizeSettings().getAPIToken())
                                .enqueue(new RestCallback<Success>() {
                                    @Override
                                    public void failure(String message, boolean connectivityProblem) {
                                        showErrorDialog(context, message);
                                    }

                                    @Override
                                    public void success(Success success, retrofit2.Response<Success> response) {
                                        dialog.dismiss();
                                        Toast.makeText(context, R.string.receipt_sent, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
    }
}
