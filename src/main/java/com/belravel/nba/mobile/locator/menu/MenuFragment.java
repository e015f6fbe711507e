/*
 * Builds a white vertical panel in code that holds a title, the section text and one button.
 * setData fills these views and records whether the panel was opened from the map, and that flag
 * decides what the button does. setData writes to views that onCreateView creates, so it can only
 * run after onCreateView.
 */
package com.belravel.nba.mobile.locator.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.nba.mobile.locator.WebLocatorActivity;
import com.belravel.nba.mobile.locator.data.Amenity;

/**
 * The locator's detail panel for one amenity: its name and sections, and a button that shows it
 * on the map (or goes back to the list when the panel was opened from the map).
 */
public class MenuFragment extends Fragment {
    private TextView title, sections;
    private Button mapButton;
    private boolean viewingFromMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        title = new TextView(inflater.getContext());
        sections = new TextView(inflater.getContext());
        mapButton = new Button(inflater.getContext());
        root.addView(title);
        root.addView(sections);
        root.addView(mapButton);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a WebLocatorActivity, or this cast throws ClassCastException.
                WebLocatorActivity activity = (WebLocatorActivity) getActivity();
                if (viewingFromMap) {
                    // Removes the top back-stack entry synchronously, so it is gone before
                    // setListMode runs.
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    activity.setListMode();
                } else {
                    activity.viewMapFromMenu();
                }
            }
        });
        return root;
    }

    public void setData(Amenity amenity, String section, boolean viewingFromMap) {
        this.viewingFromMap = viewingFromMap;
        title.setText(amenity.name);
        sections.setText(section);
        // The label matches the action chosen in the click listener for the same flag.
        mapButton.setText(viewingFromMap ? "Back to list" : "Show on map");
    }
}
