/*
 * Holds search results as a copy sorted by AmenityOrder against the fan's seat, and sorts again
 * whenever the results or the seat change. visibleAmenities returns that same sorted list, so the
 * map and the rows share one order. Each row shows the amenity's name and its sections.
 */
package com.belravel.nba.mobile.locator.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belravel.nba.mobile.locator.data.Amenity;
import com.belravel.nba.mobile.locator.data.SeatingLocation;

import java.util.ArrayList;

/**
 * Search results of the locator: one row per amenity with its sections; once the fan has said
 * where they sit, the amenities nearest to that section come first.
 */
public class SearchListAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<Amenity> amenities;
    private SeatingLocation userLocation = new SeatingLocation();

    public SearchListAdapter(Context context, ArrayList<Amenity> amenities) {
        this.context = context;
        // Field initializers run before the constructor body, so userLocation is already the empty
        // seat here and the first sort keeps input order.
        setAmenities(amenities);
    }

    public void setAmenities(ArrayList<Amenity> amenities) {
        this.amenities = AmenityOrder.byDistance(amenities, userLocation);
        notifyDataSetChanged();
    }

    public ArrayList<Amenity> visibleAmenities() {
        return amenities;
    }

    public SeatingLocation getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(SeatingLocation location) {
        userLocation = location == null ? new SeatingLocation() : location;
        // Sorts the current results again against the new seat; byDistance copies, so the field
        // gets a new list.
        setAmenities(amenities);
    }

    @Override
    public int getCount() {
        return amenities.size();
    }

    @Override
    public Object getItem(int position) {
        return amenities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Amenity a = amenities.get(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(a.name);
        ((TextView) v.findViewById(android.R.id.text2)).setText(a.getAllSections());
        return v;
    }
}
