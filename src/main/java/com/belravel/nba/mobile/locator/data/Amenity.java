package com.belravel.nba.mobile.locator.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A venue service (a stand, restroom, ATM, ...) and its places, e.g.
 * {@code <Amenity Id="A3" Name="Pizza" Type="EAT" Menu="true" Keywords="pizza|food"><Location .../></Amenity>}.
 * An unknown type reads as GUE (guest services).
 */
public class Amenity extends ArrayList<Location> {
    private static final long serialVersionUID = 1L;

    /** ATM, food, elevator, escalator, family, guest services, first aid, men's, merchandise, metro, ramp, smoking, stairs, telephone, unisex, women's, water, entrance, wheelchair. */
    public enum Type { ATM, EAT, ELE, ESC, FAM, GUE, MED, MEN, MER, MET, RAM, SMK, STA, TEL, UNI, WOM, WTR, ENT, WHL }

    public String id;
    public String name;
    /**
     * Stays GUE when the Type attribute is missing or matches no constant.
     */
    public Type type = Type.GUE;
    public List<String> keywords = new ArrayList<>();
    private boolean menu;

    public Amenity(Node node) {
        id = node.getAttributeWithName("Id");
        name = node.getAttributeWithName("Name");
        for (Type t : Type.values()) {
            // Matched regardless of case, so "eat" reads as EAT.
            if (t.name().equalsIgnoreCase(node.getAttributeWithName("Type"))) {
                type = t;
            }
        }
        menu = node.getBooleanAttributeWithName("Menu");
        if (node.hasAttributeWithName("Keywords")) {
            // The bar is escaped because split takes a regex. Words are lower-cased here and
            // trimmed later in Keywords, so "Pizza| Food" gives "pizza" and " food".
            keywords.addAll(Arrays.asList(node.getAttributeWithName("Keywords").toLowerCase().split("\\|")));
        }
        for (Node l : node.getChildrenWithName("Location")) {
            // Each place keeps a link back to this amenity.
            add(new Location(l, this));
        }
    }

    public boolean hasMenu() {
        return menu;
    }

    /** The sections of all its places, e.g. "101, 115, 230". */
    public String getAllSections() {
        StringBuilder b = new StringBuilder();
        for (Location l : this) {
            // No separator goes before the first section. The result is empty when there are no
            // places, and a place without a section shows 0.
            b.append(b.length() == 0 ? "" : ", ").append(l.section);
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Uses identity rather than the list's content equality, so two amenities with the same
        // places stay apart in sets and as map keys.
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
