package com.belravel.common.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

/**
 * Base fragment that creates its loaders when the activity is ready and reports load begin and
 * complete to an activity implementing LoadListener.
 */
public class LoadingFragment extends YinzFragment implements YinzNodeListener{
	

    public interface LoadListener {
        void onLoadBegin();
        void onLoadComplete();
    }

    protected LoadListener loadListener;

	public LoadingFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        DLog.v("calling on create in loading frag, already returned from yinz frag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        DLog.v("calling onCreateVIew in loading frag");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The listener is kept only when the host implements it; every use checks for null.
		if (activity instanceof LoadListener)
			loadListener = (LoadListener)activity;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loaders are initialised before dispatch, so subclasses must create them in initLoaders
        // and start them from their dispatchLoaders override.
        initLoaders();
        dispatchLoaders();

    }

    /***
     * Called by the base fragment to allow children to initialize their loaders.
     */
    protected void initLoaders(){

    }
		
	@Override
	public void onResume()
	{
		super.onResume();
        if (shouldRefreshOnResume()) {
            dispatchLoadersRefresh(false);
        }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	public void refresh(){
		dispatchLoadersRefresh(false);
	}

    @Override
    public void onVenueStatusUpdate() {}

    @Override
    public void onMarketStatusUpdate() {}
	
	
	/*
	 * Dispatch loaders to pass to blank calls populate and loadWithNode
	 * Child objects call DataSupportLoader#dispatchLoad from their overrides
	 */
	protected void dispatchLoaders()
	{
        if (loadListener != null)
            loadListener.onLoadBegin();
	}
	
	protected void dispatchLoadersRefresh(boolean popupError)
	{
        // A silent refresh (popupError false) does not signal load begin, so no loading UI appears
        // for it.
        if (popupError && loadListener != null)
            loadListener.onLoadBegin();
	}
	
	
	/*
	 * Methods intended to be overriden by children, called by DataSupportLoader
	 * after a load completes or when no load is required
	 */
	protected void populate(int loaderId){
        // Subclasses with several loaders override isLoading so completion is reported only after
        // the last one.
        if (loadListener != null && !isLoading())
            loadListener.onLoadComplete();
    }

	public String getAnalyticsKeyFragLoad(){return this.analyticsKeyFragLoad;}
	public String getAnalyticsKeyFragView(){return this.analyticsKeyFragView;}
    public String getAnalyticsKeyFragRequest(){return this.analyticsKeyFragRequest;}

    @Override
    public void setAdSource(YinzMenuActivity.AdSource adSource) {
        // Only the first ad source triggers a refresh; later ones are stored for the next refresh.
        if (this.adSource == null) {
            this.adSource = adSource;
            postOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshAd();

                }

            });
        } else {
            DLog.v("Updating ad");
            this.adSource = adSource;
        }
    }

    @Override
    protected YinzMenuActivity.AdSource getDefaultAdSource() {
        return null;
    }

    /**
     * Override when necessary to blank but don't complete
     */
    public boolean isLoading(){return false;}
    protected boolean shouldRefreshOnResume() { return false; }

    protected void loadRefreshWithJSON(int loaderId, String json) { }
	/*
	 * Load callback methods to be implemented/overriden by children.
	 * Called by parent DataSupportLoader when the load is complete and is sending
	 * the result back to the fragment.
	 */
	protected void loadWithJSON(int loaderId, String json){}
	protected void loadWithNode(int loaderId, Node n){}
    protected void loadRefreshWithNode(int loaderId, Node n){}
    protected void populateRefresh(int loaderId){}
}
