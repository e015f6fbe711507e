/*
 * A REST callback that requests a venue's food types by venue id and the session's API token and
 * stores the result on the venue. On failure it only shows the error message as a toast. The
 * object is its own callback: enhanceWithFoodTypes enqueues this instance, and the outcome arrives
 * later in success or failure.
 */
package com.valtetro.android.rest.util;

import android.content.Context;
import android.widget.Toast;

import com.valtetro.android.AppetizeSession;
import com.valtetro.android.data.FoodType;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Loads the food types offered across a campus venue and stores them on the venue; callers may
 * override the callbacks to go on once they are in.
 */
public class FoodTypesLoadingHelper extends RestCallback<ArrayList<FoodType>> {

    private final Context mContext;
    private final Venue mVenue;

    public FoodTypesLoadingHelper(Context context, Venue venue) {
        mContext = context;
        mVenue = venue;
    }

    /**
     * Asynchronous: it returns before either callback runs. mVenue must not be null, since its id
     * is read here.
     */
    public void enhanceWithFoodTypes() {
        RestClient.getVenueApi(mContext).getAvailableFoodTypesForCampus(String.valueOf(mVenue.getId()),
                AppetizeSession.getInstance(mContext).getAppetizeSettings().getAPIToken()).enqueue(this);
    }

    @Override
    public void success(ArrayList<FoodType> foodTypes, Response<ArrayList<FoodType>> response) {
        // A null body becomes an empty list, so this path never leaves the venue with null food
        // types.
        mVenue.setAvailableFoodTypes(foodTypes != null ? foodTypes : new ArrayList<FoodType>());
    }

    @Override
    public void failure(String errorMessage, boolean networkError) {
        // A null message shows nothing; either way the venue's food types stay as they were.
        if (errorMessage != null) {
            Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
