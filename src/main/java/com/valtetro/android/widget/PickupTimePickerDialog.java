/*
 * Extends the platform time picker dialog with a neutral ASAP button and an extra listener for
 * time changes. The constructor adds the neutral button with this dialog as its click handler.
 * When that button is clicked, onClick reports onPickupASAPSelected to the same callback that
 * receives the chosen time, then passes the click on to the parent. onTimeChanged first lets
 * TimePickerDialog handle the change, then forwards it to the listener set with
 * setOnTimeChangedListener.
 */
package com.valtetro.android.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.valtetro.android.R;

public class PickupTimePickerDialog extends TimePickerDialog {

    /**
     * Optional; while null, time changes are handled by the parent dialog alone.
     */
    private TimePicker.OnTimeChangedListener onTimeChangedListener = null;
    private OnPickupTimeSetListener          mOnPickupTimeSetListener;

    public PickupTimePickerDialog(Context context,
                                  int themeResId,
                                  OnPickupTimeSetListener callBack,
                                  int hourOfDay,
                                  int minute,
                                  boolean is24HourView) {
        super(context,
              themeResId,
              callBack,
              hourOfDay,
              minute,
              is24HourView);

        setButton(DialogInterface.BUTTON_NEUTRAL,
                  getContext().getString(R.string.label_pickup_asap_option),
                  this);

        this.mOnPickupTimeSetListener = callBack;
    }

    public PickupTimePickerDialog(Context context,
                                  OnPickupTimeSetListener callBack,
                                  int hourOfDay,
                                  int minute,
                                  boolean is24HourView) {
        // Theme id 0 lets TimePickerDialog resolve its default dialog theme from the context.
        this(context,
             0,
             callBack,
             hourOfDay,
             minute,
             is24HourView);
    }

    @Override
    public void onClick(DialogInterface arg0,
                        int arg1) {
        // super.onClick still runs after the ASAP callback, and for the positive button it is what
        // delivers onTimeSet to the callback.
        if (DialogInterface.BUTTON_NEUTRAL == arg1 && mOnPickupTimeSetListener != null) {
            mOnPickupTimeSetListener.onPickupASAPSelected();
        }

        super.onClick(arg0,
                      arg1);
    }

    @Override
    public void onTimeChanged(TimePicker view,
                              int hourOfDay,
                              int minute) {

        super.onTimeChanged(view,
                            hourOfDay,
                            minute);

        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(view,
                                                hourOfDay,
                                                minute);
        }
    }

    /**
     * Passing null removes the extra listener.
     */
    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener listener) {
        this.onTimeChangedListener = listener;
    }

    /**
     * Because it extends OnTimeSetListener, one object receives both a picked time and the ASAP
     * choice.
     */
    public interface OnPickupTimeSetListener extends OnTimeSetListener {
        /**
         * Called when the ASAP (As Soon as Possible) option is clicked.
         */
        void onPickupASAPSelected();
    }
}
