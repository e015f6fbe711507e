package com.belravel.nba.mobile.locator.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The search words of a venue (each amenity's keywords and name, lower case) and the amenities
 * each leads to.
 */
public class Keywords implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Keys are sorted for getAllKeywords. Each set keeps the order its amenities were added in,
     * without repeats.
     */
    private final TreeMap<String, LinkedHashSet<Amenity>> map = new TreeMap<>();

    public Keywords(List<Amenity> amenities) {
        for (Amenity a : amenities) {
            ArrayList<String> words = new ArrayList<>(a.keywords);
            // The amenity's name also becomes a search word, lower-cased.
            if (a.name != null && a.name.length() > 0) {
                words.add(a.name.toLowerCase());
            }
            for (String w : words) {
                String k = w.trim();
                // Words that are blank after trimming are skipped.
                if (k.length() == 0) continue;
                if (!map.containsKey(k)) map.put(k, new LinkedHashSet<Amenity>());
                map.get(k).add(a);
            }
        }
    }

    /** All keywords, sorted. */
    public List<String> getAllKeywords() {
        return new ArrayList<>(map.keySet());
    }

    /** The amenities of every keyword that contains the (lower-case) query, without repeats. */
    public Collection<Amenity> getList(String query) {
        LinkedHashSet<Amenity> found = new LinkedHashSet<>();
        for (Map.Entry<String, LinkedHashSet<Amenity>> e : map.entrySet()) {
            // Substring rather than prefix, so "oo" matches "food". Keys are lower case, so the
            // query must be lower case to match.
            if (e.getKey().contains(query)) {
                found.addAll(e.getValue());
            }
        }
        return found;
    }
}
