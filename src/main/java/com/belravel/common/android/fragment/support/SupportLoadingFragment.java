/*
 * Fragment base that reports load start and load completion to its host activity and forwards node
 * status and ad source updates to it. onAttach picks up each listener interface the activity
 * implements. onActivityCreated runs initLoaders and then dispatchLoaders, which signals load
 * begin. Subclasses call populate or populateRefresh once data is in, which signals completion
 * unless isLoading reports true. refresh, and onResume when enabled, go through
 * dispatchLoadersRefresh instead.
 */
package com.belravel.common.android.fragment.support;

import android.app.Activity;
import android.os.Bundle;

import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

public class SupportLoadingFragment extends SupportYinzFragment implements YinzNodeListener {
	
	/**
	 * Notified alongside LoadListener; onLoadComplete receives whatever loadType the subclass
	 * passed to populate or populateRefresh.
	 */
	public static interface LoadTypeListener{
		void onLoadBegin(boolean hasContent);
		void onLoadComplete(int loadType);
	}
	
	public static interface LoadListener{
		void onLoadBegin();
		void onLoadComplete();
		/** Whether a fragment of the host is still loading. */
		boolean childIsLoading();
	}
	/**
	 * Both listeners stay null unless the host activity implements the interface, so every call to
	 * them is guarded by a null check.
	 */
	protected LoadListener loadListener;
	protected LoadTypeListener loadTypeListener;
	
	/**
	 * Set only when the host activity implements YinzNodeListener; otherwise the three forwarding
	 * methods at the end do nothing.
	 */
	protected YinzNodeListener nodeListener;
	
	public SupportLoadingFragment(){
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DLog.v("calling on create in loading frag, already returned from yinz frag");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		
		if (activity instanceof LoadListener) loadListener = (LoadListener) activity;
		if (activity instanceof LoadTypeListener) loadTypeListener = (LoadTypeListener) activity;
		if(activity instanceof YinzNodeListener){
			DLog.v("YinzNode", "Setting nodeListener in laoding fragment to be: " + activity.getLocalClassName());
			nodeListener = (YinzNodeListener) activity;
		}else{
			DLog.v("YinzNode", "DID NOT set nodeListener in loading fragment");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The super call has already run populateViews, and the order matters: subclasses set up
		// loaders in initLoaders before dispatchLoaders signals load begin.
		initLoaders();
		dispatchLoaders();
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		// Off by default, so a resumed fragment does not reload unless a subclass returns true
		// from shouldRefreshOnResume.
		if (shouldRefreshOnResume()) {
			dispatchLoadersRefresh(false);
		}
	}

	public void refresh() {
		dispatchLoadersRefresh(false);
	}
	
	protected boolean shouldRefreshOnResume() {
		return false;
	}
	
	protected void initLoaders(){}

	protected void dispatchLoaders(){
		if(loadListener != null){
			loadListener.onLoadBegin();
		}
		if(loadTypeListener != null){
			loadTypeListener.onLoadBegin(true);
		}
	}
	
	protected void dispatchLoadersRefresh(boolean isConfigurationChange) {
		if(loadListener != null){
			loadListener.onLoadBegin();
		}
		if(loadTypeListener != null){
			// The flag received here is handed on as hasContent; refresh and onResume both pass
			// false, while the first dispatch in dispatchLoaders passes true.
			loadTypeListener.onLoadBegin(isConfigurationChange);
		}
	}
	
	protected void loadWithNode(int loadType, Node node){}
	protected void loadWithJSON(int loadType, String s){}
	
	protected void loadRefreshWithNode(int loadType, Node node){}
	protected void loadRefreshWithJSON(int loadType, String s){}
	
	public boolean isLoading(){
		return false;
	}
	
	protected void populate(int loadType){
		// With isLoading false, as here, completion is reported on every call; a subclass
		// returning true while other loads run suppresses both notifications until a later
		// populate finds it false.
		if(loadListener != null && !isLoading()){
			loadListener.onLoadComplete();
		}
		
		if(loadTypeListener != null && !isLoading()){
			loadTypeListener.onLoadComplete(loadType);
		}
	}
	
	protected void populateRefresh(int loadType) {
		if(loadListener != null && !isLoading()){
			loadListener.onLoadComplete();
		}
		
		if(loadTypeListener != null && !isLoading()){
			loadTypeListener.onLoadComplete(loadType);
		}
	}
	
	@Override
	public void onVenueStatusUpdate() {
		if(nodeListener != null){
			nodeListener.onVenueStatusUpdate();
		}		
	}
	
	@Override
	public void onMarketStatusUpdate() {
		if(nodeListener != null){
			nodeListener.onMarketStatusUpdate();
		}		
	}
	
	@Override
	public void setAdSource(YinzMenuActivity.AdSource newSource){
		if(nodeListener!= null){
			DLog.v("YinzNode", "setting ad source in nodeListener");
			nodeListener.setAdSource(newSource);
		}	
	}
}
