package com.belravel.nba.mobile.locator.map;

import android.content.Context;
import android.util.AttributeSet;

import com.belravel.nba.mobile.locator.WebLocatorActivity;

/**
 * The web map of the locator screen; a tapped place opens its menu in that screen.
 */
public class LocatorMapWebView extends MapWebView {

    public LocatorMapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * WebLocatorActivity receives the places tapped on the map.
     */
    public void setParentActivity(WebLocatorActivity activity) {
        setAmenityDetailRequestListener(activity);
    }
}
