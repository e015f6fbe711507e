/*
 * Contract for an activity's menu: login and logout handling, setting a layout together with
 * navigation, and managing the navigation drawer.
 */
package com.valtetro.android.proxy;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

public interface MenuProxy
{
    public void onLogout( AppCompatActivity activity );
    public void onLogin( AppCompatActivity activity );

    public void setContentViewWithNavigation( @NonNull AppCompatActivity activity, int layoutResID );
    public void handleNavigationDrawer( @NonNull AppCompatActivity activity );
}
