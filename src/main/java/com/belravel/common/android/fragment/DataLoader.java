package com.belravel.common.android.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.YinzAnalyticsInterface;
import com.belravel.common.android.loading.YinzNodeHandler;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;

/**
 * Runs one kind of load for either a LoadingFragment or an activity parent. The parent is fixed by
 * the constructor used, and the loader_type passed in is handed back unchanged to the fragment's
 * populate and load callbacks.
 */
public class DataLoader{

	private YinzActivity activity;
	private LoadingFragment parent_fragment;
	
	private boolean isFragmentParent; 
	private boolean isActivityParent;
	private YinzAnalyticsInterface analyticsInterface;
	
	/*
	 * The loading variable is true while the DataLoader is currently loading.  
	 * refresh() skips its call while a load is in progress.
	 * The variable is set to true in dispatchLoad() and reset to false in loadSync() once the load succeeds or fails.
	 */
	private boolean loading;
	
	/*
	 * Define this prior to a load call so the DataLoader can append it to its loading path.
	 */
	protected String loadingId = null;
	
	/*
	 * If true, the DataLoader updates the node listeners with the loaded YinzNode after a successful load call.  
	 */
	public boolean nodeUpdater = true;
	
	/*
	 * Passed to load() as the usesAnalytics flag by dispatchLoad()
	 */
	private boolean pageLoadMode;
	private int loader_type;
	
	private boolean reportGeo;
	
	
	private String overrideLeague; 
	
	private boolean jsonResponse;
	
	public static abstract class LoadFunctionWrapper {
		public abstract void populateCallback();
		public abstract void loadCallback(Node response);
		public abstract void loadJSONCallback(String response);
		
		public final Runnable populateRunnable = new Runnable() {
			@Override
			public void run() {
				populateCallback();
			}
		};
		
	}

	
	public DataLoader(int type, YinzActivity activity){
		this.loader_type = type; 
		this.activity = activity;
		this.isActivityParent = true;
	}
	
	public DataLoader(int type, YinzAnalyticsInterface activity, boolean isActivityParent){
		this.loader_type = type; 
		this.analyticsInterface = activity;
		this.isActivityParent = isActivityParent;
	}
	
	public DataLoader(int type, YinzAnalyticsInterface activity, boolean isActivityParent, boolean jsonResponse){
		this.loader_type = type; 
		this.analyticsInterface = activity;
		this.isActivityParent = isActivityParent;
		this.jsonResponse = jsonResponse; 
	}
	
	public DataLoader(int type, LoadingFragment parent_fragment){
		this.loader_type = type; 
		this.parent_fragment = parent_fragment; 
		this.isFragmentParent = true;
	}
	
	public DataLoader(int type, LoadingFragment parent_fragment, boolean jsonResponse){
		this.loader_type = type; 
		this.parent_fragment = parent_fragment; 
		this.jsonResponse = jsonResponse; 
		this.isFragmentParent = true;
	}
	
	public void reportLocationParameters(boolean reportGeo){
		this.reportGeo = reportGeo;
	}
	
	// Fragment loading
	
	public boolean parentFragmentAvailable(Fragment fragment){
		return (fragment != null && fragment.isAdded());
	}
	
	
	protected String getLoadingId(){
		return loadingId;
	}
	
	protected boolean cannedEnabled(){
		if(getCannedLoadingId() != 0){
			return true;
		}
		return false;
	}
	
	private String buildLoadingUrl(){
		String url = getLoadingUrl();
		
		// In canned mode the canned resource id, written out as a number, takes the place of the
		// URL. An explicit getLoadingUrl() comes next, and the configured base URL plus the
		// resource path comes last.
		if (BaseConfig.CANNED && cannedEnabled()) {
			return String.valueOf(getCannedLoadingId());
		}
		else if (url != null) {
			return url;
		}
		else if (buildLoadingPath() != null){
			// Only reached when buildLoadingPath() gives a non-null result, which is never the
			// case while the parent fragment is detached.
			return BaseConfig.getBaseUrl(getOverrideLeague()) + buildLoadingPath();
		}
		return null;
	}

	/**
	 * A fragment's own leagueParam takes priority over its activity's league. When no parent is
	 * usable the result is null.
	 */
	private String getOverrideLeague(){
		if(isFragmentParent && parentFragmentAvailable(parent_fragment)){
			if(parent_fragment.leagueParam != null){
				return parent_fragment.leagueParam;
			} else {
				if(parent_fragment.getActivity() instanceof YinzActivity){
					return ((YinzActivity)parent_fragment.getActivity()).getOverrideLeagueString();
				}
			}
		} else if(isActivityParent){
			if(activity != null && activity instanceof YinzActivity){
					return activity.getOverrideLeagueString();
			} else if (analyticsInterface != null && analyticsInterface instanceof YinzActivity){
				return ((YinzActivity)analyticsInterface).getOverrideLeagueString();
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the parent is not usable. Otherwise it returns the string resource from
	 * getLoadingPath() with loadingId added to the end. For example, a path of "/team/" with a
	 * loadingId of "42" gives "/team/42".
	 */
	private String buildLoadingPath(){
		
		// Check if the activity or parent fragment is null
		if(isFragmentParent && !parentFragmentAvailable(parent_fragment)){
			DLog.v("DATA LOADER CANNOT LOAD - PARNET FRAGMENT WAS NULL OR WAS NOT YET ADDED TO ACTIVITY");
			return null; 
		} else if (isActivityParent && (activity == null && analyticsInterface == null) ){
			DLog.v("DATA LOADER CANNOT LOAD - ACTIVITY IS NULL");
			return null; 
		}
		
		// Resolve the loading path with the appropriate context
		String loadingSub = "";  
		// Any non-null parent_fragment is used here, even when the loader was made through a
		// constructor that does not mark it as a fragment parent.
		if (parent_fragment != null){
			loadingSub = parent_fragment.getResources().getString(getLoadingPath());
		} else if (activity != null){
			loadingSub = activity.getResources().getString(getLoadingPath());
		} else if (analyticsInterface != null && isActivityParent) {
			loadingSub = ((Activity)analyticsInterface).getResources().getString(getLoadingPath());
		}
		
		// Append the loading string id
		String loadId = getLoadingId();
		if(loadId != null){
			loadingSub += loadId;
		}
		return loadingSub;
	}

	
	/**
	 * @param connectionError: Indicates if an error popup should be shown if the connection fails 
	 */
	public void dispatchLoad(boolean connectionError){
		
		//If this data loader is for an activity delegate we have no load path
		if(isActivityParent) return; 
		
		// Check that this DataLoader is responsible for loading the desired data - if it is not, then populate and return
		if (!loadRequired()) {
            if (parentFragmentAvailable(parent_fragment)) {
            	parent_fragment.postOnUiThread(
                	new Runnable() {
                        @Override
						public void run() {
                        	parent_fragment.populate(loader_type);
                        }
                	}
                );
			}
            return;
		}
		
		// This is set before the URL is built. When the URL is null, no load starts and loading
		// is cleared again.
		this.loading = true;
		
		//Build the loading Url
		String url = buildLoadingUrl();
		this.loading = url != null;
		
		if(url != null) {

			// These callbacks use parent_fragment without checking whether it is still attached.
			load(url, new LoadFunctionWrapper() {
				
				@Override
				public void populateCallback() {
					parent_fragment.populate(loader_type);
				}
				
				@Override
				public void loadCallback(Node response) {
					parent_fragment.loadWithNode(loader_type, response);
				}
				
				@Override
				public void loadJSONCallback(String response) {
					parent_fragment.loadWithJSON(loader_type, response);
				}
				
	        }, pageLoadMode, connectionError, true);
			
		}
		
		
	}
	
	/**
	 * When no load is required, the wrapper's populateCallback runs on the UI thread of whichever
	 * parent type is set. No network request is made in that case.
	 */
	public void dispatchLoad(LoadFunctionWrapper wrapper, final boolean connectionError) {
		
		// Check that this DataLoader is responsible for loading the desired data - if it is not, then populate and return
		if (!loadRequired()) {
			if (isFragmentParent) {
				if (parentFragmentAvailable(parent_fragment)) {
					parent_fragment.postOnUiThread(new Runnable() {
						@Override
						public void run() {
							wrapper.populateCallback();
						}
					});
				}
			} else if (isActivityParent) {
				// activity is only set by the YinzActivity constructor, so an activity parent
				// built from a YinzAnalyticsInterface uses that interface's activity here.
				(activity != null ? activity : (Activity) analyticsInterface).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wrapper.populateCallback();
					}
				});
			}
			return;
		}
		
		this.loading = true;
		
		//Build the loading Url
		String url = buildLoadingUrl();
		this.loading = url != null;
		
		if(url != null) {
			load(url, wrapper, pageLoadMode, connectionError,true);
		}
		
	}
	
	public void dispatchLoad(String loadingId, LoadFunctionWrapper wrapper, boolean connectionError){
		// The id is kept on the loader and is reused by later dispatchLoad and refresh calls until
		// it is set again.
		this.loadingId = loadingId;
		this.dispatchLoad(wrapper, connectionError);
	}
	
	public void dispatchLoad(String loadingId, boolean connectionError){
		if(isActivityParent)return; 
		this.loadingId = loadingId; 
		this.dispatchLoad(connectionError); 
	}
	
	
	public boolean isLoading(){
		return loading; 
	}
	
	/**
	 * @param url The URL to load data from
	 * @param connectionError A boolean indicating whether an error popup should be displayed to the user if an error occurs 
	 */
	protected void load(final String url, final LoadFunctionWrapper functionWrapper, final boolean usesAnalytics, final boolean connectionError, final boolean showSpinner){
		
		// A new thread is started for every call. Concurrent loads are only held back by the
		// loading flag, and only in refresh().
		new Thread(){
			
			public void run(){
				loadSync(url, functionWrapper, usesAnalytics, connectionError, showSpinner);
			}
			
		}.start();
		
	}

	/**
	 * @param url The URL to load data from
	 * @param functionWrapper The wrapper receiving the loaded data
	 */
	protected void loadSync(String url, final LoadFunctionWrapper functionWrapper, final boolean usesAnalytics, final boolean connectionError, final boolean showSpinner){
		
		// Runs on the worker thread started by load(), so the wrapper's loadCallback and
		// loadJSONCallback are also called off the UI thread. Only populateRunnable is posted back
		// to the UI thread.
		Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true,reportGeo);
		
		/*
		 * The Node check is executed on this thread.  
		 * If the content fails the YinzNode check a server error is reported. 
		 */

		if(connection.code != 200 || connection.data == null){
			DLog.v("Error connecting to (" + url + ") [" + connection.code + "]");
			
			serverError(connection.code, usesAnalytics, connectionError);

			// Mark it as not loading
			loading = false;
			return;
		}
		
		if(this.jsonResponse) {

			functionWrapper.loadJSONCallback(new String(connection.data));
			loading = false;
		}
		
		else {

			/*
			 * The YinzNode child is passed to the node listeners, 
			 * then the full response is given to the wrapper
			 */
			Node response = NodeFactory.nodeFromBytes(connection.data);
			// A response without a YinzNode child is reported as code 101. No callback or populate
			// runs for it.
			if(!response.hasChildWithName("YinzNode")){
				
				serverError(Connection.CODE_MALFORMED_XML, usesAnalytics, connectionError);
				loading = false;
				return; 
			}

			Node content_node = response.getChildWithName("YinzNode");
			ArrayList<YinzNodeListener> nodeListeners = new ArrayList<>();
			
			// The fragment's activity is only added as a listener when the fragment itself is a
			// YinzNodeListener.
			if(parent_fragment != null){
				if(parent_fragment instanceof YinzNodeListener){
					nodeListeners.add(parent_fragment);

					Activity parent_activity =  parent_fragment.getActivity();
					if(parent_activity != null && parent_activity instanceof YinzNodeListener){
						nodeListeners.add(((YinzNodeListener)parent_activity));
					}
				}
			}
			if(activity != null){
				if(activity instanceof YinzNodeListener)nodeListeners.add((YinzNodeListener)activity);
			} else if (analyticsInterface != null && isActivityParent){
				Activity parent_activity =  (Activity)analyticsInterface;
				if(parent_activity != null && parent_activity instanceof YinzNodeListener){
					nodeListeners.add(((YinzNodeListener)parent_activity));
				}
			}
			
			// The listeners get only the YinzNode child, while loadCallback below receives the
			// whole response node.
			if(nodeUpdater){
				YinzNodeHandler.updateNode(content_node, nodeListeners);
			}
			functionWrapper.loadCallback(response);
			// loading is cleared before populate is posted, so a refresh() made from populate is
			// not skipped.
			loading = false;


		}

		// Page-load analytics are only reported on success. Failures are reported from
		// serverError() instead.
		if(AnalyticsManager.ANALYTICS_ENABLED && usesAnalytics){
			//Some analytics we have to pass information about. Namely if the user is in a venue
			if(isFragmentParent && parent_fragment != null){
				AnalyticsManager.loadedPageLoad(parent_fragment.getAnalyticsKeyFragLoad(),GeoFencedVenueActivity.userIsInVenue());
			} else if(isActivityParent && activity != null){
				AnalyticsManager.loadedPageLoad(activity.getAnalyticsKeyPageLoad(),GeoFencedVenueActivity.userIsInVenue());
			} else if(isActivityParent && analyticsInterface != null){
				// No analytics key is known here, so no page load is reported
			}
		}
		
		// Report that the data was loaded from the server 
		if(isFragmentParent && parent_fragment != null){
			parent_fragment.postOnUiThread(functionWrapper.populateRunnable);
		} else if(isActivityParent && activity != null){
			activity.runOnUiThread(functionWrapper.populateRunnable);
		} else if(isActivityParent && analyticsInterface != null){
			((Activity)analyticsInterface).runOnUiThread(functionWrapper.populateRunnable);
		}
	}

	/**
	 * This skips the loading flag and page analytics, and shows no spinner. When
	 * usesSimpleRefresh() is false, the results go to the fragment's refresh callbacks instead.
	 */
	public void refresh(boolean connectionError) {
		
		if(isActivityParent) return;

		// Check to see if the connection manager is loading
		if(loading)return;
		
		//Load data without analytics or spinner
		load(buildLoadingUrl(), new LoadFunctionWrapper() {
			
			@Override
			public void populateCallback() {
				if(usesSimpleRefresh()){
					parent_fragment.populate(loader_type);
				} else {
					parent_fragment.populateRefresh(loader_type);
				}
			}
			
			@Override
			public void loadCallback(Node response) {
				if(usesSimpleRefresh()){
					parent_fragment.loadWithNode(loader_type, response);
				} else {
					parent_fragment.loadRefreshWithNode(loader_type, response);
				}
				
			}

			@Override
			public void loadJSONCallback(String response) {
				if(usesSimpleRefresh()){
					parent_fragment.loadWithJSON(loader_type, response);
				} else {
					parent_fragment.loadRefreshWithJSON(loader_type, response);
				}

			}
        }, false, connectionError, false);
		
	} 

	/**
	 * @param wrapper the LoadFunctionWrapper receiving the refreshed data
	 * @param connectionError - Indicates if the DataLoader should display a popup on a connection error
	 */
	public void refresh(LoadFunctionWrapper wrapper, boolean connectionError){
		
		// Check to see if the connection manager is loading
		if(loading) return;
		
		// A null URL from buildLoadingUrl() is passed on to the connection unchecked here.
		load(buildLoadingUrl(), wrapper, false, connectionError, false);
		
	}
	
	/** Handles a failed load: shows an optional popup, notifies a LoadListener activity and reports the error to analytics.
	 * @param connectionStatusCode the code returned from the connection, or 101 if the response has no YinzNode
	 * @param connectionError a user defined boolean which indicates if the user should receive a visual popup if the Connection fails
	 */
	protected void serverError(int connectionStatusCode, boolean usesAnalytics, boolean connectionError){
		// This local variable hides the activity field, which is why the field is referred to as
		// this.activity below.
		Activity activity = null;
		// Any exception from the popup, the listener or the analytics call is only printed, so it
		// cannot break the worker thread's error path.
		try{
			if(isFragmentParent && parent_fragment != null){
				activity = parent_fragment.getActivity(); 
			} else if(isActivityParent && this.activity != null){
				activity = this.activity;
			} else if(isActivityParent && this.analyticsInterface != null){
				activity = (Activity) this.analyticsInterface;
			}
			
			if(connectionError && activity != null){
				Popup.popup(activity,Connection.errorPopupTitle(connectionStatusCode),Connection.errorPopupMessage(connectionStatusCode));
			}

			// The load listener is notified even though nothing was loaded, so it can clear its
			// loading state.
			if(activity != null && activity instanceof LoadingFragment.LoadListener){
				((LoadingFragment.LoadListener)activity).onLoadComplete();
			}
			
			if(AnalyticsManager.ANALYTICS_ENABLED && usesAnalytics){
				if(isFragmentParent && parent_fragment != null){
					AnalyticsManager.errorPageLoad(parent_fragment.getAnalyticsKeyFragLoad(), String.valueOf(connectionStatusCode));
				} else if(isActivityParent && this.activity != null){
					AnalyticsManager.errorPageLoad(this.activity.getAnalyticsKeyPageLoad(), String.valueOf(connectionStatusCode));
				} else if(isActivityParent && this.analyticsInterface != null && this.activity != null){
					AnalyticsManager.errorPageLoad(this.activity.getAnalyticsKeyPageLoad(), String.valueOf(connectionStatusCode));
				}
			}

					
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	// Loading variables
	
	/*
	 * The loadingUrl variable can be useful for scenarios where the DataLoader needs to work with a url outside the standard path
	 * Ideally for all loading calls, this value will be null.
	 */
	protected String getLoadingUrl(){
		return null;
	}
	
	protected int getLoadingPath(){
		return 0;
	}
	
	protected int getCannedLoadingId(){
		return 0;
	}
	
	/**
	 * Subclasses return false to skip the network and only run populate.
	 */
	protected boolean loadRequired(){
		return true;
	}
	
	protected boolean usesSimpleRefresh(){
		return true;
	}
}
