package com.belravel.common.android.fragment;

import android.content.Context;
import android.os.Bundle;

import com.belravel.common.android.xml.Node;

/**
 * Support-library fragment that loads its data through DataSupportLoaders: subclasses create
 * their loaders in initLoaders and start them in dispatchLoaders; the loaders hand results back
 * through loadWithNode / loadWithJSON and populate. Load begin and completion are reported to a
 * host implementing LoadListener.
 */
public class LoadingSupportFragment extends YinzSupportFragment {

	public interface LoadListener {
		void onLoadBegin();

		void onLoadComplete();
	}

	protected LoadListener loadListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof LoadListener) loadListener = (LoadListener) context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLoaders();
		dispatchLoaders();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (shouldRefreshOnResume()) dispatchLoadersRefresh(false);
	}

	public void refresh() {
		dispatchLoadersRefresh(false);
	}

	protected void initLoaders() {
	}

	protected void dispatchLoaders() {
		if (loadListener != null) loadListener.onLoadBegin();
	}

	/** A silent refresh (popupError false) shows no loading state. */
	protected void dispatchLoadersRefresh(boolean popupError) {
		if (popupError && loadListener != null) loadListener.onLoadBegin();
	}

	protected void populate(int loaderId) {
		if (loadListener != null && !isLoading()) loadListener.onLoadComplete();
	}

	protected void populateRefresh(int loaderId) {
	}

	public boolean isLoading() {
		return false;
	}

	protected boolean shouldRefreshOnResume() {
		return false;
	}

	protected void loadWithNode(int loaderId, Node n) {
	}

	protected void loadWithJSON(int loaderId, String json) {
	}

	protected void loadRefreshWithNode(int loaderId, Node n) {
	}

	protected void loadRefreshWithJSON(int loaderId, String json) {
	}
}
