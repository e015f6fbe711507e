/*
 * Resolves LIVE_CAMERAS and CAMERAS links to a bare Intent for CameraSelectionActivity.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.live.cameras.CameraSelectionActivity;

/**
 * Handles LIVE_CAMERAS links by opening the camera selection.
 */
public class LiveCamerasResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        // Both names map to the identical Intent.
        return new String[] {"LIVE_CAMERAS", "CAMERAS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Carries no extras, so nothing from the link reaches the camera selection.
        return new Intent(context, CameraSelectionActivity.class);
    }
}
