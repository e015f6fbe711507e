/*
 * Keeps one HomeDraftData built from the Draft child of the home feed and hands it to registered
 * listeners. Registering adds the listener once, then either calls it at once with data already
 * held or starts a load. The load callback stores the data and copies the listener list under the
 * cache's lock, then calls each listener outside the lock. Unregistering and clearing only remove
 * listeners; neither touches the held data.
 */
package com.belravel.nba.mobile.draft.results.data;

import android.app.Application;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * Holds the home draft picks (the Draft node of the home feed) once loaded and passes them to the
 * registered listeners, loading on first need.
 */
public class DraftDataCache
{
	HomeDraftData data;
	ArrayList<HomeDraftDataListener> listeners = new ArrayList<HomeDraftDataListener>();
	Application application;

	public interface HomeDraftDataListener {
		void onDraftDataReceived(HomeDraftData data);
	}

	public DraftDataCache(Application application)
	{	this.application = application;	}

	public synchronized void registerForHomeDraftDataCallback(HomeDraftDataListener listener)
	{
		// The contains check keeps a listener from being added twice, so one load tells it once.
		if (!listeners.contains(listener))
			listeners.add(listener);
		// With data held, only this listener is called, at once. Without it, each registration
		// starts another load; loadRequired reports true only while data is still null.
		if (data != null)
			listener.onDraftDataReceived(data);
		else
			load();
	}

	public synchronized void unregisterForHomeDraftDataCallback(HomeDraftDataListener listener)
	{	listeners.remove(listener);	}

	public synchronized void clearListeners()
	{	listeners.clear();	}

	private void load()
	{
		DataSupportLoader loader = new DataSupportLoader(0, application) {
			@Override
			protected boolean loadRequired() { return data == null; }

			@Override
			protected int getLoadingPath() { return R.string.LOADING_PATH_HOME; }
		};
		loader.dispatchLoad(new DataSupportLoader.LoadFunctionWrapper() {
			@Override
			public void loadCallback(Node rootNode)
			{
				// The list is copied under the lock so listeners may register or unregister during
				// the callbacks without changing the list being walked.
				ArrayList<HomeDraftDataListener> copy;
				synchronized (DraftDataCache.this)
				{
					// If the home feed has no Draft child and this yields null, HomeDraftData is
					// left with no picks.
					data = new HomeDraftData(rootNode.getChildWithName("Draft"));
					copy = new ArrayList<HomeDraftDataListener>(listeners);
				}
				for (HomeDraftDataListener l : copy)
					l.onDraftDataReceived(data);
			}

			@Override
			public void loadJSONCallback(String json) {}

			@Override
			public void populateCallback() {}
		}, false);
	}
}
