package com.belravel.nba.mobile.live.cameras;

import android.widget.TextView;

import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.nba.mobileapp.R;

/**
 * The live cameras for users inside the venue only (the venue check of the app); outside, the
 * screen says so and loads nothing.
 */
public class FencedCameraSelectionActivity extends CameraSelectionActivity
{
    @Override
    protected boolean loadRequired()
    {
        // Outside the venue nothing is loaded, so cameras stays null and super.populate lists
        // nothing.
        return GeoFencedVenueActivity.userIsInVenue();
    }

    @Override
    protected void populate()
    {
        super.populate();
        // The venue check runs again here, and its message replaces any message the parent set.
        if (!GeoFencedVenueActivity.userIsInVenue())
            ((TextView) findViewById(R.id.live_message)).setText(R.string.live_venue_only);
    }
}
