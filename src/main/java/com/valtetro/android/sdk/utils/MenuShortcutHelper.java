/*
 * Starts MenuShortcutActivity for one venue and vendor, passing both ids as strings in the intent
 * extras.
 */
package com.valtetro.android.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valtetro.android.MenuShortcutActivity;

/**
 * Opens a vendor's menu straight away, through MenuShortcutActivity.
 */
public class MenuShortcutHelper {

    public static void showVendorMenu(Context context, long venueId, long vendorId) {
        Intent intent = new Intent(context, MenuShortcutActivity.class);
        intent.putExtra(MenuShortcutActivity.EXTRA_VENUE_ID, String.valueOf(venueId));
        intent.putExtra(MenuShortcutActivity.EXTRA_VENDOR_ID, String.valueOf(vendorId));
        // Starting an activity from a non-activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
