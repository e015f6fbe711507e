package com.belravel.nba.mobile.media;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belravel.nba.mobile.media.data.MediaMultiSelectOption;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.util.ArrayList;

/**
 * A dialog listing the forms a media item comes in; the chosen one's link is followed.
 */
public class MediaMultiTypeSelectionDialogFragment extends DialogFragment {

    private static final String ARG_OPTIONS = "media multi type options";

    public static MediaMultiTypeSelectionDialogFragment newInstance(ArrayList<MediaMultiSelectOption> options) {
        MediaMultiTypeSelectionDialogFragment fragment = new MediaMultiTypeSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_OPTIONS, options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<MediaMultiSelectOption> options = (ArrayList<MediaMultiSelectOption>) getArguments().getSerializable(ARG_OPTIONS);
        String[] titles = new String[options.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = options.get(i).title;
        return new AlertDialog.Builder(getActivity())
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YCUrlResolver.get().resolveUrl(options.get(which).url, getActivity());
                    }
                })
                .create();
    }
}
