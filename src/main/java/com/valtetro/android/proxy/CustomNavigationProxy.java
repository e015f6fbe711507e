/*
 * Contract for setting up an activity's action bar and handling its navigation presses.
 */
package com.valtetro.android.proxy;

import android.support.v7.app.AppCompatActivity;

public interface CustomNavigationProxy
{
    public void setupActionBar( ActionBarSettings actionBarSettings );
    public void onNavigationPress( AppCompatActivity activity );
}
