/*
 * Keeps playoff data loaded on demand and shares it with registered listeners. Registering a
 * listener adds it without duplicates. It then either hands the listener the cached data right
 * away or starts a load. When the load returns, the parsed PlayoffsData is cached and every
 * listener registered at that moment is called. Listeners stay registered until they are
 * unregistered or cleared.
 */
package com.belravel.nba.mobile.playoffs;

import android.app.Application;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class PlayoffsDataCache {
    PlayoffsData data;
    DataSupportLoader loader;

    /**
     * Listeners registered for playoff data; each entry appears at most once.
     */
    ArrayList<PlayoffsDataListener> listeners = new ArrayList<PlayoffsDataListener>();

    Application application;

    public PlayoffsDataCache (Application application) {
        super();
        this.application = application;
    }

    public interface PlayoffsDataListener {
        void onPlayoffsDataReceived(PlayoffsData playoffsData);
    }

    public void registerForPlayoffsDataCallback (PlayoffsDataListener listener) {
        DLog.v("PLAYOFFS", "in registerForPlayoffsDataCallback");

        // The contains check keeps a listener from being called twice for one load.
        if (!listeners.contains(listener))
            listeners.add(listener);

        // With cached data the listener is answered at once and no load starts.
        if (data != null)
            listener.onPlayoffsDataReceived(data);
        else
            loadPlayoffsData();
    }

    public void unregisterForPlayoffsDataCallback (PlayoffsDataListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners () {
        listeners.clear();
    }

    private void loadPlayoffsData () {
        DLog.v("PLAYOFFS", "in loadPlayoffsData");

        loader = new DataSupportLoader(2, application) {
            @Override
            protected boolean loadRequired() {
                // A load is only needed while nothing has been cached.
                return data == null;
            }

            @Override
            protected int getLoadingPath() {
                return R.string.LOADING_PATH_PLAYOFFS;
            }
        };

        loader.dispatchLoad(new DataSupportLoader.LoadFunctionWrapper() {
            @Override
            public void populateCallback() {

            }

            @Override
            public void loadCallback(Node result) {
                // Data is cached before listeners are called, so later registrations receive it
                // directly.
                data = new PlayoffsData(result);

                for (PlayoffsDataListener listener : listeners)
                    listener.onPlayoffsDataReceived(data);
            }

            @Override
            public void loadJSONCallback(String result) {

            }
        }, false);
    }
}
