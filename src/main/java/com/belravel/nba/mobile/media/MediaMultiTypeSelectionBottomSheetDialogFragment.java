package com.belravel.nba.mobile.media;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.nba.mobile.media.data.MediaMultiSelectOption;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.util.ArrayList;

/**
 * A bottom sheet under the item's title listing the forms a media item comes in; the chosen
 * one's link is followed.
 */
public class MediaMultiTypeSelectionBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private static final String ARG_TITLE = "media multi type title";
    private static final String ARG_OPTIONS = "media multi type options";

    public static MediaMultiTypeSelectionBottomSheetDialogFragment newInstance(String title, ArrayList<MediaMultiSelectOption> options) {
        MediaMultiTypeSelectionBottomSheetDialogFragment fragment = new MediaMultiTypeSelectionBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_OPTIONS, options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        sheet.setPadding(pad, pad, pad, pad);
        String title = getArguments().getString(ARG_TITLE);
        if (title != null && !title.isEmpty())
            sheet.addView(row(title, pad));
        for (final MediaMultiSelectOption option : (ArrayList<MediaMultiSelectOption>) getArguments().getSerializable(ARG_OPTIONS)) {
            TextView row = row(option.title, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    YCUrlResolver.get().resolveUrl(option.url, getActivity());
                }
            });
            sheet.addView(row);
        }
        return sheet;
    }

    private TextView row(String text, int pad) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setPadding(0, pad / 2, 0, pad / 2);
        return row;
    }
}
