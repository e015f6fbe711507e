package com.belravel.nba.mobile.locator.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The locator's categories (from the "categories" config: {@code <Category Name="Food"><Subcategory Name="Pizza"/>..</Category>}),
 * each with the subcategories that lead to at least one amenity of this venue.
 */
public class Categories {
    /**
     * Insertion order keeps the config's category order. A repeated category name replaces the
     * earlier subcategories but keeps the first position.
     */
    private final LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();

    public Categories(Node config, Keywords keywords) {
        for (Node c : config.getChildrenWithName("Category")) {
            ArrayList<String> subs = new ArrayList<>();
            for (Node s : c.getChildrenWithName("Subcategory")) {
                String name = s.getAttributeWithName("Name");
                // Substring match on the venue's keywords, so "Pizza" stays if any keyword
                // contains "pizza".
                if (!keywords.getList(name.toLowerCase()).isEmpty()) {
                    subs.add(name);
                }
            }
            // A category is kept, with an empty list, even when none of its subcategories survive.
            map.put(c.getAttributeWithName("Name"), subs);
        }
    }

    /** The category names, as a copy that may be changed while removing categories. */
    public Collection<String> getCategories() {
        return new ArrayList<>(map.keySet());
    }

    public ArrayList<String> get(String category) {
        // Null for an unknown category.
        return map.get(category);
    }

    public void removeCategory(String category) {
        map.remove(category);
    }
}
