/*
 * Loads data for a screen on a background thread and hands the result back to the fragment or
 * activity that owns the loader. The URL comes from a canned id, an explicit URL, or the league's
 * base URL plus a string-resource path and an optional loading id. The response body is passed on
 * either as a JSON string or as a parsed XML Node, through a LoadFunctionWrapper. After the
 * callbacks run, populate is posted to the UI thread. The shared loading and canceled flags gate
 * new refreshes and stop callbacks after cancel().
 */
package com.belravel.common.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.YinzAnalyticsInterface;
import com.belravel.common.android.loading.YinzNodeHandler;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;

/**
 * The constructor used fixes the parent kind, and every later method branches on it: fragment,
 * activity, analytics-interface activity, or application with neither flag set.
 */
@TargetApi(11)
public class DataSupportLoader {

    private Application application;
	private YinzActivity activity;
    private LoadingSupportFragment parent_fragment;
    /**
     * Appended to the resource path by buildLoadingPath; the dispatchLoad overloads that take an
     * id store it here, so later refreshes reuse it.
     */
    protected String loadingId = null;
    private boolean isActivityParent, isFragmentParent;
    /**
     * loading is true from dispatch until loadSync finishes or fails; canceled is set once by
     * cancel() and never cleared.
     */
    private boolean loading, canceled;
    /**
     * When true, the body is handed over as a String to loadJSONCallback instead of being parsed
     * into a Node.
     */
    private boolean jsonResponse;
    /**
     * Public switch; when false, loadSync skips YinzNodeHandler.updateNode but still delivers the
     * parsed document.
     */
    public boolean nodeUpdater = true;
    /**
     * pageLoadMode is passed as the usesAnalytics argument by both wrapper-less and wrapper
     * dispatchLoad; reportGeo is forwarded to ConnectionFactory.
     */
    private boolean pageLoadMode, reportGeo;
    private int loader_type;

    /**
     * Starting value for getOverrideLeague; a fragment's or menu activity's own league value
     * replaces it.
     */
    private String overrideLeague = null;

    /**
     * Neither parent flag is set, so the path resource is read through the application and no
     * UI-thread posting happens in loadSync.
     */
    public DataSupportLoader(int loader_type, Application application) {
        this.loader_type = loader_type;
        this.application = application;
    }


    /**
     * With an activity parent, dispatchLoad(boolean) and refresh(boolean) return at once, so only
     * the wrapper overloads load anything.
     */
    public DataSupportLoader(int loader_type, YinzActivity activity) {
        this.loader_type = loader_type;
        this.activity = activity;
        isActivityParent = true;
    }

    private YinzAnalyticsInterface analyticsInterface;
    /**
     * The interface is cast to Activity for resources, UI-thread posting and popups when
     * isActivityParent is true, so the object passed must then be an Activity or the casts throw.
     */
    public DataSupportLoader(int loader_type, YinzAnalyticsInterface analyticsInterface, boolean isActivityParent) {
        this.loader_type = loader_type;
        this.analyticsInterface = analyticsInterface;
        this.isActivityParent = isActivityParent;
    }

    /**
     * Same as the previous constructor, but also selects JSON delivery.
     */
    public DataSupportLoader(int loader_type, YinzAnalyticsInterface analyticsInterface, boolean isActivityParent, boolean jsonResponse) {
        this.loader_type = loader_type;
        this.analyticsInterface = analyticsInterface;
        this.isActivityParent = isActivityParent;
        this.jsonResponse = jsonResponse;
    }

    /**
     * Fragment parent: paths are resolved only while the fragment is attached.
     */
    public DataSupportLoader(int loader_type, LoadingSupportFragment parentFragment) {
        this.loader_type = loader_type;
        this.parent_fragment = parentFragment;
        isFragmentParent = true;
    }

    /**
     * Fragment parent with JSON delivery chosen up front.
     */
    public DataSupportLoader(int loader_type, LoadingSupportFragment parentFragment, boolean jsonResponse) {
        this.loader_type = loader_type;
        this.parent_fragment = parentFragment;
        this.jsonResponse = jsonResponse;
        isFragmentParent = true;
    }


    public void setLeagueParam(String leagueParam){
        overrideLeague = leagueParam;
    }

    /**
     * Read only in loadSync, as the last argument of getConnection.
     */
    public void reportLocationParameters(boolean shouldReportGeoParams){
        reportGeo = shouldReportGeoParams;
    }

    /**
     * Checked before each resource lookup and UI post, because a detached fragment has no activity
     * or resources to use.
     */
    public boolean parentFragmentAvailable(Fragment fragment){
		return fragment != null && fragment.isAdded();
    }

    //child implementation
    protected String getLoadingId(){return loadingId;}
    /**
     * A non-zero value switches on canned mode through cannedEnabled.
     */
    protected int getCannedLoadingId(){return 0;}
    /**
     * String resource id of the path; buildLoadingPath reads it through whichever parent object is
     * present.
     */
    protected int getLoadingPath(){return 0;}
    /**
     * A non-null value bypasses the base URL and path entirely, unless canned mode wins first.
     */
    protected String getLoadingUrl(){return null;}
    protected boolean cannedEnabled(){return getCannedLoadingId() != 0;}
    /**
     * Returning false skips the network and only triggers populate.
     */
    protected boolean loadRequired(){return true;}
    /**
     * Chosen by refresh: true reuses populate/loadWithNode/loadWithJSON, false routes to the
     * *Refresh variants.
     */
    protected boolean usesSimpleRefresh(){return true;}

    /**
     * Precedence is canned id, then explicit URL, then base URL plus path. For example, path
     * resource "scores/" with loading id "12" gives the league's base URL followed by "scores/12".
     * It returns null only when the path cannot be built.
     */
    private String buildLoadingUrl(){
        String loadingUrl = getLoadingUrl();

        if (BaseConfig.CANNED && cannedEnabled()) {
            return String.valueOf(getCannedLoadingId());
        } else if (loadingUrl != null){
            return loadingUrl;
        } else {
            String loadingPath = buildLoadingPath();
            if (loadingPath != null)
                return BaseConfig.getBaseUrl(getOverrideLeague()) + loadingPath;
            else
                return null;
        }

    }

    /**
     * Accessor for reference point if league was overriden
     */
    private String getOverrideLeague(){
        // A fragment's own leagueParam wins over its activity's value; either replaces the
        // explicit override.
        String leagueParam = overrideLeague;
        //if we have a fragment
        if(isFragmentParent && parentFragmentAvailable(parent_fragment)){
            //use the fragment's own league param if it has one
            if(parent_fragment.leagueParam != null){
               leagueParam = parent_fragment.leagueParam;
            } else if(parent_fragment.getActivity() instanceof YinzActivity) {
                //otherwise fall back to the league override of the fragment's activity
                leagueParam = ((YinzActivity)parent_fragment.getActivity()).getOverrideLeagueString();
            }
        } else if(isActivityParent){
            //if a fragment doesn't exist and its an activity, get the ref if it exists
            if(activity != null && activity instanceof YinzMenuActivity){
                leagueParam = activity.getOverrideLeagueString();
            } else if(analyticsInterface != null && analyticsInterface instanceof YinzMenuActivity){
                leagueParam = ((YinzActivity)analyticsInterface).getOverrideLeagueString();
            }
        }
        return leagueParam;
    }

    /**
     * Finds the loading path on the correct parent (no loading url override)
     * Check data support loader parent resources (fragment first, then application, then activity)
     */
    private String buildLoadingPath(){
        // Returning null makes dispatchLoad clear its loading flag and give up quietly, instead of
        // reading resources from a detached fragment.
        if ((isFragmentParent && !parentFragmentAvailable(parent_fragment))) {
            DLog.v("DATA LOADER CANNOT LOAD - PARNET FRAGMENT WAS NULL OR WAS NOT YET ADDED TO ACTIVITY");
            return null;
        }
        String base = "";
        // An activity parent with no activity and no analytics interface has nothing to read
        // resources from.
        if ((isActivityParent && activity == null && analyticsInterface == null)) {
            DLog.v("DATA LOADER CANNOT LOAD - ACTIVITY IS NULL");
            return null;
        }

        // Lookup order is fragment, then application, then activity, then analytics interface;
        // only the first non-null one is used.
        if (parent_fragment != null)
            base = parent_fragment.getResources().getString(getLoadingPath());
        else if (application != null)
            base = application.getResources().getString(getLoadingPath());
        else if (activity != null)
            base = activity.getResources().getString(getLoadingPath());
        else if (analyticsInterface != null && isActivityParent)
            base = ((Activity)analyticsInterface).getResources().getString(getLoadingPath());

        String loadId = getLoadingId();
        // The id is appended directly, with no separator, so the path resource must end with
        // whatever separator the URL needs.
        if (loadId != null)
            base += loadId;

        return base;
    }
	
	/*
     * Connection
	 */

    public void dispatchLoad(boolean popupError){
        // Activity parents must call the wrapper overload instead; this one is fragment-only.
        if (isActivityParent) //if the parent is an activiy, pass it the proper function
            return;

        // When no load is needed, the loading flag is left untouched and populate is posted only
        // if the fragment is still attached.
        if (!loadRequired()) {
            if (parentFragmentAvailable(parent_fragment)) {
                parent_fragment.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parent_fragment.populate(loader_type);
                    }
                });
            }
            return;
        }

        // The flag is set before the URL check and cleared again when no URL can be built, so
        // later refresh calls are not skipped.
        loading = true;
        String loadingUrl = buildLoadingUrl();
        if (loadingUrl == null) {
            loading = false;
            return;
        }

        // Each callback rechecks canceled because cancel() may run while the request is in flight;
        // the spinner argument is true here, unlike in refresh.
        load(loadingUrl,
                new LoadFunctionWrapper() {
                    public void populateCallback() {
                        if (!canceled) {
                            parent_fragment.populate(loader_type);
                        }
                    }
                    public void loadCallback(Node n) {
                        if (!canceled) {
                            parent_fragment.loadWithNode(loader_type, n);
                        }
                    }
                    public void loadJSONCallback(String s) {
                        if (!canceled) {
                            parent_fragment.loadWithJSON(loader_type, s);
                        }
                    }
                    ;}, pageLoadMode, popupError, true);
    }

    /**
     * Serves both parent kinds; the caller's wrapper decides what happens with the data.
     */
    public void dispatchLoad(LoadFunctionWrapper wrapper,  boolean popupError){

        if (!loadRequired()) {
            // The posted runnables check canceled again, since cancel() may arrive before the UI
            // thread runs them.
            if (isFragmentParent) {
                if (parentFragmentAvailable(parent_fragment)) {
                    parent_fragment.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled) {
                                wrapper.populateCallback();
                            }
                        }
                    });
                }
            } else if (isActivityParent) {
                // An activity parent created from the analytics-interface constructor has a null
                // activity here, so the analytics interface is used as the activity instead.
                (activity != null ? activity : (Activity) analyticsInterface).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!canceled) {
                            wrapper.populateCallback();
                        }
                    }
                });
            }
            return;
        }

        loading = true;
        String loadingUrl = buildLoadingUrl();
        if (loadingUrl == null) {
            loading = false;
            return;
        }

        // The wrapper's own callbacks receive the data, so any canceled check inside them is up to
        // the caller.
        load(loadingUrl, wrapper, pageLoadMode, popupError, true);
    }

    public void dispatchLoad(String loadId, LoadFunctionWrapper wrapper, boolean popupError){
        // Stored before dispatching, so buildLoadingPath appends this id now and on later
        // refreshes.
        loadingId = loadId;
        dispatchLoad(wrapper, popupError);
    }

    public void dispatchLoad(String loadId, boolean popupError){
        // The id is not stored for activity parents, because this overload does nothing for them.
        if (isActivityParent) //if the parent is an activiy, pass it the proper function
            return;
        loadingId = loadId;
        dispatchLoad(popupError);
    }

    public boolean isLoading(){return loading;}

    /**
     * Starts a new thread for each call, so loadSync and the loadCallback/loadJSONCallback it
     * triggers run off the UI thread.
     */
    protected void load(final String loadingUrl, final LoadFunctionWrapper functionWrapper,
            final boolean usesAnalytics, final boolean popupError, final boolean showSpinner) {
        (new Thread() {
            public void run() { loadSync(loadingUrl, functionWrapper, usesAnalytics, popupError, showSpinner); }
        }).start();
    }

    /**
     * Order matters: cancel check, GET request, error exit, delivery of the data, analytics, and
     * finally the populate post on the UI thread.
     */
    protected void loadSync(String loadingUrl, LoadFunctionWrapper wrapper, boolean usesAnalytics, boolean popupError, boolean showSpinner) {
        if (canceled) {
            return;
        }

        Connection c = ConnectionFactory.getConnection(loadingUrl, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, reportGeo);

        // On a non-200 code or an empty body, the error path clears loading and returns before any
        // populate is posted.
        if (c.code != 200 || c.data == null) {
        	DLog.v("Error connecting to (" + loadingUrl + ") [" + c.code + "]");
            serverError(c.code, usesAnalytics, popupError);
            loading = false;
            return;
        }

        if(jsonResponse) {
            // new String(byte[]) decodes with the platform default charset.
            wrapper.loadJSONCallback(new String(c.data));
            loading = false;
        }
        else {
            Node base = NodeFactory.nodeFromBytes(c.data);
            // Only the YinzNode child goes to the node listeners; loadCallback receives the whole
            // parsed root.
            Node n = base.getChildWithName("YinzNode");
            ArrayList<YinzNodeListener> listeners = new ArrayList<YinzNodeListener>();
            // The fragment's activity is added only when the fragment itself is a listener.
            if(parent_fragment != null && parent_fragment instanceof YinzNodeListener){
                listeners.add((YinzNodeListener) parent_fragment);
                FragmentActivity parentActivity = parent_fragment.getActivity();
                if(parentActivity != null && parentActivity instanceof YinzNodeListener)
                    listeners.add((YinzNodeListener)parentActivity);
            }
            if(activity != null) {
                if (activity instanceof YinzNodeListener)
                    listeners.add((YinzNodeListener) activity);
            } else if(analyticsInterface != null && isActivityParent){
                Activity a = (Activity)analyticsInterface;
                if(a instanceof YinzNodeListener){
                    listeners.add((YinzNodeListener)a);
                }
            }
            if(nodeUpdater)
                YinzNodeHandler.updateNode(n, listeners);
            // loading is cleared only after the callback returns, so a refresh started from inside
            // the callback is still skipped.
            wrapper.loadCallback(base);
            loading = false;
        }

        // Success analytics need both the global switch and usesAnalytics; refresh always passes
        // false.
        if(AnalyticsManager.ANALYTICS_ENABLED && usesAnalytics) {
            if (isFragmentParent && parent_fragment != null) {
                AnalyticsManager.loadedPageLoad(parent_fragment.getAnalyticsKeyFragLoad(), GeoFencedVenueActivity.userIsInVenue());
            } else if (isActivityParent && activity != null) {
                AnalyticsManager.loadedPageLoad(activity.getAnalyticsKeyPageLoad(), GeoFencedVenueActivity.userIsInVenue());
            } else if (isActivityParent && analyticsInterface != null) {

            }
        }

        // populateRunnable is posted after the data callbacks, so populate sees whatever
        // loadWithNode or loadWithJSON stored.
        if (isFragmentParent && parent_fragment != null){
            parent_fragment.postOnUiThread(wrapper.populateRunnable);
        } else if(isActivityParent && activity != null){
            activity.runOnUiThread(wrapper.populateRunnable);
        } else if (isActivityParent && analyticsInterface != null){
            ((Activity)analyticsInterface).runOnUiThread(wrapper.populateRunnable);
        }
	}
	
	/**
	 * Skips activity parents and any load still in progress, and runs with analytics and the
	 * spinner off.
	 */
	public void refresh(final boolean popupError)
	{
        if (isActivityParent) //if the parent is an activiy, pass it the proper function
            return;

		if (loading) 
			return;

        load(buildLoadingUrl(),

                new LoadFunctionWrapper()
                {
                    public void populateCallback()
                    {
                        // Null nodes and null or empty JSON are ignored, so a refresh with no
                        // usable body leaves the current content in place.
                        if (parent_fragment != null && !canceled)
                            if (usesSimpleRefresh())
                                parent_fragment.populate(loader_type);
                            else
                                parent_fragment.populateRefresh(loader_type);
                    }
                    public void loadCallback(Node n) {
                        if ((parent_fragment != null) && (n != null) && !canceled) {
                            if (usesSimpleRefresh())
                                parent_fragment.loadWithNode(loader_type, n);
                            else
                                parent_fragment.loadRefreshWithNode(loader_type, n);

                        }
                    }
                    public void loadJSONCallback(String j){
                        if ((parent_fragment != null) && (j != null) && !j.isEmpty() && !canceled) {
                            if(usesSimpleRefresh())
                                parent_fragment.loadWithJSON(loader_type, j);
                            else
                                parent_fragment.loadRefreshWithJSON(loader_type, j);
                        }
                    }}
                , false, popupError, false);

	}


    /**
     * Unlike the boolean overload, this one does not check the parent kind, so activity parents
     * can refresh through it.
     */
    public void refresh(LoadFunctionWrapper wrapper, boolean popupError){
        if (loading) {
            return;
        }
        load(buildLoadingUrl(), wrapper, false, popupError, false);
    }

    public void cancel() {
        // One-way: the network call already running completes, but loadSync's early check and the
        // built-in callbacks skip their work afterwards.
        canceled = true;

    }

	/*
	 * Wrapper objects for load functionality
	 */
    public abstract static class LoadFunctionWrapper {
        /**
         * Receives the root node of the parsed response, not the YinzNode child.
         */
        public abstract void loadCallback(Node n);
        public abstract void loadJSONCallback(String json);
        public abstract void populateCallback();
        /**
         * Built once per wrapper so loadSync can post populateCallback to the UI thread.
         */
        public final Runnable populateRunnable = new Runnable(){
            public void run()
            {
                populateCallback();
            }
        };
    }

	/*
	 * Error methods
	 * used to either popup the connection popup from the loader
	 * or to signal load completion to the parent activity if it is a load listener
	 */
	protected void serverError(int code, boolean usesAnalytics, boolean popupError){
		
		try
        {
            // Picks the activity to report to: the fragment's activity (null when detached), the
            // activity, or the analytics interface cast to Activity.
            Activity a = null;
            if (isFragmentParent && parent_fragment != null) {
                a = parent_fragment.getActivity();
            } else if (isActivityParent && activity != null){
                a = activity;
            } else if (isActivityParent && analyticsInterface != null){
                a = (Activity)analyticsInterface;
            }

            // A popup is shown only when the caller asked for one and an activity was found.
            if(popupError && a != null){
                String title = Connection.errorPopupTitle(code);
                String msg = Connection.errorPopupMessage(code);
                Popup.popup(a, title, msg);
            }

            // Lets a LoadListener activity end its loading state even though the load failed.
            if(a != null && a instanceof LoadingFragment.LoadListener) {
                ((LoadingFragment.LoadListener)a).onLoadComplete();
            }

            if(AnalyticsManager.ANALYTICS_ENABLED && usesAnalytics) {
                if (isFragmentParent && parent_fragment != null) {
                    AnalyticsManager.errorPageLoad(parent_fragment.getAnalyticsKeyFragLoad(), String.valueOf(code));
                } else if (isActivityParent && activity != null) {
                    AnalyticsManager.errorPageLoad(activity.getAnalyticsKeyPageLoad(), String.valueOf(code));
                } else if (isActivityParent && analyticsInterface != null) {
                    AnalyticsManager.errorPageLoad(activity.getAnalyticsKeyPageLoad(), String.valueOf(code));
                }
            }
        }
        catch (Exception e)
        {
            // Anything thrown while reporting the error is printed and swallowed, so it does not
            // escape the loading thread.
            e.printStackTrace();
        }
	}
}
