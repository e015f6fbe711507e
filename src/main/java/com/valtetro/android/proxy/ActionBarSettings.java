/*
 * Setters that an action bar host provides: image resource, title text, title font size and an
 * asset-loaded title font.
 */
package com.valtetro.android.proxy;

public interface ActionBarSettings
{
    public abstract void setActionBarImageResource( int imageResourceID );
    public abstract void setActionBarTitle( String title );
    public abstract void setActionBarTitleFontSize( float fontSize );
    public abstract void setActionBarTitleFontFromAssets( String fontName );
}
