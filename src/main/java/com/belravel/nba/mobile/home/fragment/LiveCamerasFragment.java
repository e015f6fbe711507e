package com.belravel.nba.mobile.home.fragment;

import android.os.Bundle;

/**
 * A home tab listing the live camera streams of the tab's feed.
 */
public class LiveCamerasFragment extends HomeMediaListFragment {

    public static LiveCamerasFragment newInstance(String path) {
        LiveCamerasFragment fragment = new LiveCamerasFragment();
        Bundle args = new Bundle();
        // This literal must equal the key HomeMediaListFragment reads its path from.
        args.putString("home media list path argument", path);
        fragment.setArguments(args);
        return fragment;
    }
}
