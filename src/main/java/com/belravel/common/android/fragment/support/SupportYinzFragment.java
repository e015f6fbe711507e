/*
 * Fragment base that inflates one layout, records the orientation at creation and builds an
 * analytics path from string resources. onAttach keeps a LayoutInflater for the activity. onCreate
 * makes a Handler and a ViewFormatter and reads the orientation. onCreateView inflates getLayoutId
 * with the stored inflater, and onActivityCreated calls populateViews for subclasses to fill in.
 */
package com.belravel.common.android.fragment.support;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;

public abstract class SupportYinzFragment extends Fragment {
	
	protected LayoutInflater inflate;
	protected Handler handler;
	protected ViewFormatter format;
	protected boolean attached;
	
	protected int rotation;
	
	public SupportYinzFragment(){
		super();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		

		// Kept for onCreateView, which inflates with this field rather than its parameter;
		// onAttach runs first in the fragment lifecycle, so it is set by then.
		inflate = LayoutInflater.from(activity);
		
		attached = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		format = new ViewFormatter();
		// Read once, so isLandscapeOrientation and isPortraitOrientation reflect the orientation
		// at creation, not later rotations unless the fragment is recreated.
		rotation = getResources().getConfiguration().orientation;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DLog.v("ADS", "calling onCreateVIew in yinz frag");
		return inflate.inflate(getLayoutId(), container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		populateViews();
	}
	@Override 
	public void onResume(){
		super.onResume();
	}
	@Override 
	public void onPause(){
		super.onPause();
	}
	
	
	protected int getLayoutId(){
		return LAYOUT_FRAGMENT_BASE;
	}
	
	protected void populateViews(){}
	
	public void postOnUiThread(Runnable r) {
		// Before onCreate sets handler the runnable is dropped without running; after that it is
		// queued on the thread that ran onCreate.
		if (handler != null) handler.post(r);
	}
	
	protected String getAnalyticsMajorString(){
		// A resource id of 0 means no string, and subclasses leave it at 0 unless they override
		// getAnalyticsMajorResource.
		if(this.getAnalyticsMajorResource() == 0){
			return null;
		}
		return this.getResources().getString(this.getAnalyticsMajorResource());
	}
	
	protected String getAnalyticsMinorString(){
		int minor = this.getAnalyticsMinorResource();
		if(minor == 0){
			return null;
		}
		return this.getResources().getString(minor);
	}
	
	protected String getAnalyticsTeamId(){
		return BaseConfig.MULTIPLE_URLS ? BaseConfig.CURRENT_URL_ID : null;
	}
	
	protected int getAnalyticsMajorResource(){
		return 0;
	}
	
	protected int getAnalyticsMinorResource(){
		return 0;
	}
	
	/**
	 * Example: major "Home" and minor "News" give "HomeNews/", with no separator added; major
	 * "Scores/" alone stays "Scores/"; both resources 0 give null.
	 */
	protected String getAnalyticsGanString(){
		String ganStr = getAnalyticsMajorString();
		
		String minorStr = getAnalyticsMinorString();
		if(minorStr == null || minorStr.length() <= 0){
			//minor string doesn't exist, don't alter ganStr
		}else{
			// With no major string but a minor one, the minor string stands alone.
			ganStr = (ganStr == null) ? minorStr : ganStr + minorStr;
		}
		
		if(ganStr == null || ganStr.length() == 0){
			//nothing exists
			return null;
		}else if(ganStr.charAt( ganStr.length() -1) != '/'){
			//make sure the string ends in a slash
			ganStr += "/";
		}
		
		
		
		
		return ganStr;
	}
	
	protected boolean usesSimpleAnalytics(){
		return true;
	}
	
	protected boolean isLandscapeOrientation(){
		return (rotation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	protected boolean isPortraitOrientation(){
		//in released versions, the orientation may be undefined (0), check for either
		return (rotation == Configuration.ORIENTATION_PORTRAIT || rotation == Configuration.ORIENTATION_UNDEFINED);
	}

	/**
	 * Starts at 0 until assigned, and getLayoutId returns it unless overridden, so it must hold a
	 * layout resource before onCreateView runs.
	 */
	public static int LAYOUT_FRAGMENT_BASE;
}
