package com.valtetro.android;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/// Class to store the controller for the dialog.
public class ChaseMealDialog {

    // Controller for the dialog.
    private AlertDialog mAlertDialog;
    private Context mContext;
    private DialogInterface.OnClickListener mOnProceedClickListener;
    private DialogInterface.OnClickListener mOnCancelClickListener;

    /**
     * Creates the dialog with the given button listeners.
     */
    public ChaseMealDialog(Context context, DialogInterface.OnClickListener onProceedClickListener,
                           DialogInterface.OnClickListener onCancelClickListener) {
        mContext = context;
        mOnProceedClickListener = onProceedClickListener;
        mOnCancelClickListener = onCancelClickListener;
        // Builds right away, so show works without calling init first; calling init again replaces
        // the dialog.
        init();
    }

    /**
     * Dismiss the dialog.
     */
    public void dismiss(){
        if(mAlertDialog != null){
            mAlertDialog.dismiss();
        }
    }

    /**
     * Show the dialog.
     */
    public void show(){
        if(mAlertDialog != null){
            mAlertDialog.show();
        }
    }

    /**
     * Init the alert dialog.
     */
    public void init(){
        mAlertDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.chase_meal_deal)
                .setView(R.layout.chase_meal_dialog)
                .setPositiveButton(R.string.ok, mOnProceedClickListener)
                .setNegativeButton(R.string.cancel, mOnCancelClickListener)
                .setCancelable(true)
                .create();
    }
}
