/*
 * Returns a copy of the amenity list sorted by the smallest section-number gap between any of an
 * amenity's places and the fan's section. When the fan's section is 0, the copy is returned
 * unsorted.
 */
package com.belravel.nba.mobile.locator.list;

import com.belravel.nba.mobile.locator.data.Amenity;
import com.belravel.nba.mobile.locator.data.Location;
import com.belravel.nba.mobile.locator.data.SeatingLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** Orders amenities by how close their nearest place is to the fan's section (by section number). */
class AmenityOrder {
    static ArrayList<Amenity> byDistance(ArrayList<Amenity> amenities, final SeatingLocation user) {
        ArrayList<Amenity> sorted = new ArrayList<>(amenities);
        // Section 0 means a suite or no seat, so the copy keeps input order. Collections.sort is
        // stable, so tied distances also keep input order.
        if (user.int_name != 0) {
            Collections.sort(sorted, new Comparator<Amenity>() {
                @Override
                public int compare(Amenity a, Amenity b) {
                    return distance(a, user.int_name) - distance(b, user.int_name);
                }
            });
        }
        return sorted;
    }

    private static int distance(Amenity a, int section) {
        int best = Integer.MAX_VALUE;
        for (Location l : a) {
            // For example, a fan in 112 with places in 101 and 230 gives 11; another amenity with
            // a place in 115 gives 3 and sorts earlier.
            best = Math.min(best, Math.abs(l.section - section));
        }
        return best;
    }
}
