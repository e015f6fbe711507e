/*
 * Builds the wallpaper list from a feed root: one Downloadable per Wallpaper child, in document
 * order. Other children are ignored.
 */
package com.belravel.nba.mobile.wallpapers;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpapers feed: Wallpaper nodes, in order.
 */
public class WallpaperData
{
    public List<Downloadable> wallpapers = new ArrayList<Downloadable>();

    public WallpaperData(Node root)
    {
        for (Node n : root.getChildrenWithName("Wallpaper"))
            wallpapers.add(new Downloadable(n));
    }
}
