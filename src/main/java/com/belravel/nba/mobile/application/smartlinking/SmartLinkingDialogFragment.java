/*
 * Shows a confirmation dialog whose message is the link itself; the positive button opens the link
 * with an ACTION_VIEW Intent, and cancel only dismisses the dialog.
 */
package com.belravel.nba.mobile.application.smartlinking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belravel.nba.mobileapp.R;

/**
 * Asks whether to open a smart link that the app cannot resolve by itself; opening hands it to
 * the browser.
 */
public class SmartLinkingDialogFragment extends DialogFragment
{
    private static final String ARG_URL = "smart linking dialog url";

    /**
     * The url goes into the fragment's arguments, which the framework keeps across recreation, so
     * onCreateDialog can read it back later.
     */
    public static SmartLinkingDialogFragment newInstance(String url)
    {
        SmartLinkingDialogFragment fragment = new SmartLinkingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final String url = getArguments().getString(ARG_URL);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.smart_link_title)
                .setMessage(url)
                .setPositiveButton(R.string.smart_link_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url is passed as parsed, and the system picks which app handles
                        // ACTION_VIEW for it, typically the browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
