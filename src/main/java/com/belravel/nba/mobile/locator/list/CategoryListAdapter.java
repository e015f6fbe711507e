/*
 * Drives one list through three modes: category names, the subcategories of the chosen category,
 * and a subcategory's amenities. The mode setters change state and notify the list. items()
 * recomputes the rows from the current mode on every getCount and getItem, so the rows follow the
 * latest mode, category, amenities and seat. visibleAmenities serves both the amenity rows and the
 * map, sorting by the fan's section once one is set.
 */
package com.belravel.nba.mobile.locator.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belravel.nba.mobile.locator.data.Amenity;
import com.belravel.nba.mobile.locator.data.Categories;
import com.belravel.nba.mobile.locator.data.SeatingLocation;

import java.util.ArrayList;

/**
 * The locator's category browser: categories, then the chosen category's subcategories, then the
 * amenities of a subcategory (nearest to the fan's section first).
 */
public class CategoryListAdapter extends BaseAdapter {
    public enum Mode { CATEGORY, SUBCATEGORY, AMENITIES }

    private final Context context;
    private final Categories categories;
    private final ArrayList<Amenity> allAmenities;
    private Mode mode = Mode.CATEGORY;
    private String category;
    private ArrayList<Amenity> amenities = new ArrayList<>();
    /**
     * An empty seat has section 0, so amenities stay unsorted until a real seat is set.
     */
    private SeatingLocation userLocation = new SeatingLocation();

    public CategoryListAdapter(Context context, Categories categories, ArrayList<Amenity> allAmenities) {
        this.context = context;
        this.categories = categories;
        this.allAmenities = allAmenities;
    }

    public Mode getMode() {
        return mode;
    }

    public void setCategoryMode() {
        mode = Mode.CATEGORY;
        notifyDataSetChanged();
    }

    /** Shows the subcategories of this category. */
    public void setSubcategoryMode(String category) {
        this.category = category;
        // The category is kept so the no-argument setSubcategoryMode can return to it from
        // amenities mode.
        setSubcategoryMode();
    }

    /** Back to the subcategories of the last chosen category. */
    public void setSubcategoryMode() {
        mode = Mode.SUBCATEGORY;
        notifyDataSetChanged();
    }

    public void setAmenitiesMode(ArrayList<Amenity> amenities) {
        this.amenities = amenities;
        mode = Mode.AMENITIES;
        notifyDataSetChanged();
    }

    /** The amenities the map shows for this state: all of them until a subcategory is chosen. */
    public ArrayList<Amenity> visibleAmenities() {
        // Outside amenities mode this returns the shared full list itself, not a copy. In
        // amenities mode each call builds a new sorted copy.
        return mode == Mode.AMENITIES ? AmenityOrder.byDistance(amenities, userLocation) : allAmenities;
    }

    public SeatingLocation getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(SeatingLocation location) {
        // A null seat resets to an empty seat, which turns off distance sorting.
        userLocation = location == null ? new SeatingLocation() : location;
        notifyDataSetChanged();
    }

    private ArrayList<?> items() {
        switch (mode) {
            // Categories kept only the subcategories whose lower-case name matches at least one
            // amenity keyword.
            case SUBCATEGORY: return categories.get(category);
            case AMENITIES: return visibleAmenities();
            // Copied into a list so rows can be indexed by position; the order is the config's
            // category order.
            default: return new ArrayList<>(categories.getCategories());
        }
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        Object item = getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(item instanceof Amenity ? ((Amenity) item).name : String.valueOf(item));
        return v;
    }
}
