/*
 * Contract for working out travel time between two locations, returned as display text. Callers
 * can get the result asynchronously through Callback or synchronously from obtainTimeTravel. Each
 * form has an overload that takes a TravelMode.
 */
package com.valtetro.android.util;

import android.location.Location;
import android.support.annotation.NonNull;

public interface RouteTravelTimeCalculator {
    void requestTimeTravel(@NonNull Location origin, @NonNull Location destination, @NonNull Callback callback);
    void requestTimeTravel(@NonNull Location origin, @NonNull Location destination, TravelMode travelMode, @NonNull Callback callback);

    CharSequence obtainTimeTravel(@NonNull Location origin, @NonNull Location destination);
    CharSequence obtainTimeTravel(@NonNull Location origin, @NonNull Location destination, TravelMode travelMode);

    enum TravelMode {
        WALKING, DRIVING, BICYCLING
    }

    interface Callback {
        /**
         * Receives the formatted travel time once the request completes.
         */
        void onTimeTravelObtained(CharSequence result);
    }
}
