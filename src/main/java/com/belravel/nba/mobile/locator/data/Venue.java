/*
 * Parses the venue locator XML into levels, amenities with their places, and seating sections and
 * suites, each in feed order. While amenities are read, each place id is mapped to its amenity so
 * that a place can be traced back. Once every amenity is read, the keyword index is built from the
 * full list. Each nested holder is Serializable with its own serialVersionUID, so the whole venue
 * can be serialized.
 */
package com.belravel.nba.mobile.locator.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The venue locator feed: levels, amenities with their places, and seating, e.g.
 * {@code <Venue Id=".." Name=".."><Levels><Level Id="1" Name="Main Concourse"/></Levels><Amenities><Amenity ..>..</Amenity></Amenities><Seating><Section ../><Suite ../></Seating></Venue>}.
 */
public class Venue implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public ArrayList<Level> levels = new ArrayList<>();
    public Amenities amenities = new Amenities();
    public Seating seating = new Seating();
    public Keywords keywords;

    public static class Level implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String name;
    }

    /** The amenities in feed order; get finds the amenity that has a place with the given id. */
    public static class Amenities implements Serializable {
        private static final long serialVersionUID = 1L;
        private final ArrayList<Amenity> all = new ArrayList<>();
        /**
         * Maps a place id to its owning amenity; if two places share an id, the amenity read later
         * wins.
         */
        private final HashMap<String, Amenity> byLocationId = new HashMap<>();

        public ArrayList<Amenity> getAllAmenities() {
            return all;
        }

        public Amenity get(String locationId) {
            return byLocationId.get(locationId);
        }
    }

    public static class Seating implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Keyed by the Name attribute. LinkedHashMap keeps feed order, and a repeated name
         * replaces the earlier value while keeping its first position.
         */
        public HashMap<String, SeatingLocation> sections_map = new LinkedHashMap<>();
        public HashMap<String, SeatingLocation> suites_map = new LinkedHashMap<>();
    }

    public Venue(Node node) {
        id = node.getAttributeWithName("Id");
        name = node.getAttributeWithName("Name");
        for (Node n : node.getChildWithName("Levels").getChildrenWithName("Level")) {
            Level level = new Level();
            level.id = n.getAttributeWithName("Id");
            level.name = n.getAttributeWithName("Name");
            levels.add(level);
        }
        // Amenity parses its own places; this loop then indexes each of them by id.
        for (Node n : node.getChildWithName("Amenities").getChildrenWithName("Amenity")) {
            Amenity amenity = new Amenity(n);
            amenities.all.add(amenity);
            for (Location l : amenity) {
                amenities.byLocationId.put(l.id, amenity);
            }
        }
        for (Node n : node.getChildWithName("Seating").getChildrenWithName("Section")) {
            seating.sections_map.put(n.getAttributeWithName("Name"), new SeatingLocation(n, false));
        }
        for (Node n : node.getChildWithName("Seating").getChildrenWithName("Suite")) {
            seating.suites_map.put(n.getAttributeWithName("Name"), new SeatingLocation(n, true));
        }
        // Built after every amenity is read, so every amenity's keywords and name are indexed.
        keywords = new Keywords(amenities.all);
    }
}
