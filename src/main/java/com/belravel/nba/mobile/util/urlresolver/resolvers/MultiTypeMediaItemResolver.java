/*
 * Handles OPTION links by showing a media option picker instead of starting an Activity. Gson
 * parses the options parameter as a JSON array of MediaMultiSelectOption. The type parameter then
 * chooses either a bottom sheet, which also shows the title, or a plain dialog. The method returns
 * null whenever it reaches its return.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaMultiTypeSelectionBottomSheetDialogFragment;
import com.belravel.nba.mobile.media.MediaMultiTypeSelectionDialogFragment;
import com.belravel.nba.mobile.media.data.MediaMultiSelectOption;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiTypeMediaItemResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"OPTION"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);

        String type = ycUrl.getQueryParameter("type");
        String mediaItemOptions = ycUrl.getQueryParameter("options");
        // Parsing runs before the context check, so the JSON is read even when no picker can be
        // shown.
        ArrayList<MediaMultiSelectOption> menuItems = new ArrayList<>(Arrays.asList(
                new Gson().fromJson(mediaItemOptions, MediaMultiSelectOption[].class)));

        if (context instanceof AppCompatActivity && menuItems != null && type != null) {
            AppCompatActivity activity = (AppCompatActivity) context;
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The match is exact and case-sensitive; a type other than SHEET or DIALOG shows
            // nothing.
            switch (type) {
                case "SHEET":
                    MediaMultiTypeSelectionBottomSheetDialogFragment.newInstance(this.title, menuItems)
                            .show(fragmentManager, "MediaOptionSheet");
                    break;
                case "DIALOG":
                    // Both pickers use the same fragment tag, MediaOptionSheet.
                    MediaMultiTypeSelectionDialogFragment.newInstance(menuItems).show(fragmentManager, "MediaOptionSheet");
                    break;
            }
        }
        return null;
    }
}
