package com.belravel.common.android.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.tabs.OnTabClickListener;
import com.belravel.common.android.ui.tabs.TabBar;
import com.belravel.common.android.ui.tabs.TextTab;
import com.belravel.common.android.util.ImageCache;

import java.io.FileNotFoundException;

/**
 * A custom activity class with tab bars, overlays and splash images
 */
public abstract class YinzTabActivity extends YinzActivity implements OnTabClickListener, Animation.AnimationListener, View.OnClickListener
{
	
	/**
	 * Duration for which the splash image is displayed
	 */
	public static long SPLASH_DURATION = 5000;
	
	/**
	 * These static flags apply to every tab activity, so they must be set before any of them is
	 * created.
	 */
	public static boolean ADS_ENABLED = false;
	public static boolean GEO_FENCED_NAV_RADIO = false;
	
	/**
	 * The layout id that the activity will inflate for content layout 
	 */
	public static int RESOURCE_LAYOUT;
	
	/**
	 * The resource id for the view frame. This frame will have any subview set with {@link YinzTabActivity#setContentView(int)} added
	 */
	public static int RESOURCE_ID_FRAME;

	/**
	 * The resource id for the tab bar, which should implement {@link TabBar}
	 */
	public static int RESOURCE_ID_MENU;
	
	/**
	 * The resource id for the titlebar view, which should implement {@link Titlebar}
	 */
	public static int RESOURCE_ID_TITLEBAR;

	/**
	 * The frame holding the spinner; showSpinner and hideSpinner do nothing unless both it and the
	 * spinner exist.
	 */
	public static int RESOURCE_ID_FRAME_SPINNER;
	
	/**
	 * The resource id for the splash view, which should generally be an ImageView
	 */
	public static int RESOURCE_ID_SPLASH;

	public static int RESOURCE_ID_ALERT;
	
	/**
	 * The resource id for the progress spinner view, which should implement {@link ProgressSpinner}
	 */
	public static int RESOURCE_ID_SPINNER;
	
	/**
	 * The resource id for the semi-transparent overlay view
	 */
	public static int RESOURCE_ID_OVERLAY;
	
	/**
	 * The resource id for the label for the semi-transparent overlay view. This should be a TextView
	 */
	public static int RESOURCE_ID_OVERLAY_LABEL;

	/**
	 * The resource id for the full screen semi-transparent overlay view
	 */
	public static int RESOURCE_ID_FULL_OVERLAY;

	/**
	 * The resource id for the label for the full screen semi-transparent overlay view
	 */
	public static int RESOURCE_ID_FULL_OVERLAY_LABEL;

	/**
	 * The resource id for the button that disables the ad bar
	 */
	public static int RESOURCE_ID_AD_BUTTON;

	/**
	 * The resource id for the ad frame
	 */
	public static int RESOURCE_ID_AD_FRAME;

	/**
	 * The resource id for the ad view (ImageView)
	 */
	public static int RESOURCE_ID_AD_VIEW;

	/**
	 * The resource id for the radio icon that is on. This should be an ImageView
	 */
	public static int RESOURCE_ID_RADIO_ICON_ON;

	/**
	 * The resource id for the radio icon that is off. This should be an ImageView
	 */
	public static int RESOURCE_ID_RADIO_ICON_OFF;

	/**
	 * The resource id for the radio animation to play while buffering
	 */
	public static int RESOURCE_ID_RADIO_ANIMATION;
	
	/**
	 * The app content description resource to use for ads
	 */
	public static String RESOURCE_STRING_RESOURCE_MAJOR_AD;
	
	/**
	 * The event type to use on ad clicks
	 */
	public static String RESOURCE_STRING_EVENT_MINOR_AD;

    /**
     * The string resource id for the content description to use for radio starts
     */
	public static int RESOURCE_STRING_RESOURCE_MAJOR_RADIO;

    /**
     * The string resource id for the event type to use for radio starts
     */
	public static int RESOURCE_STRING_EVENT_MINOR_RADIO_START;

    /**
     * The string resource id for the event type to use for radio stops
     */
	public static int RESOURCE_STRING_EVENT_MINOR_RADIO_STOP;
	
	/**
	 * Resolver that decides which Activity class should be started for a certain tab
	 */
	public static NavigationTabBarIntentResolver INTENT_RESOLVER;
	
	/**
	 * The current tab in the nav bar
	 */
	protected static TextTab.TabType currentType;

	/**
	 * Every view field below may be null when the layout lacks that id, which is why they are
	 * null-checked before use.
	 */
	protected TabBar tab_bar;
	protected Titlebar titlebar;

	protected View spinnerFrame;
	protected ProgressSpinner spinner;

	protected TextView overlayLabel, fullOverlayLabel;
	protected View overlayView, fullOverlayView;

	protected View alert;

	protected Animation radioBufferingAnimation;

	private FrameLayout frame;
	
	protected View childView;
	private View splashView;
	
	private AdData ad;
	private ImageView adView;
	private ViewGroup adFrame;
	private View adButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Views must be looked up before populateViews and populateTitlebar, because subclasses
		// fill in those views there.
		setupViews();

		populateViews();

		if(titlebar != null)
		{
			populateTitlebar();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // currentType is static, so an activity coming back to the front reselects the tab chosen
        // last in any activity.
        if(tab_bar != null && currentType != null){
            tab_bar.selectTab(currentType);
        }
    }

	@Override
	protected void onDestroy()
	{
		// This runs in both finish and onDestroy, so removeActivity may be called twice for one
		// activity.
		NavigationManager.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish()
	{
		NavigationManager.removeActivity(this);
		super.finish();
	}

	protected void setupViews()
	{
		try
		{
			// If the layout resource cannot be found, configuration is reloaded to set the ids
			// again and the call is retried once. A second failure propagates.
			super.setContentView(RESOURCE_LAYOUT);
		}
		catch(Resources.NotFoundException nfe)
		{
			BaseApplication.loadConfiguration();
			super.setContentView(RESOURCE_LAYOUT);
		}
		
		// super.findViewById is used because this class's findViewById searches only childView.
		frame = (FrameLayout)super.findViewById(RESOURCE_ID_FRAME);
		
		tab_bar = (TabBar) super.findViewById(RESOURCE_ID_MENU);
		if(tab_bar!=null){
            tab_bar.loadEntries(this, getResources());
            tab_bar.setOnTabClickListener(this);
        }
		
		titlebar = (Titlebar) super.findViewById(RESOURCE_ID_TITLEBAR);

		splashView = super.findViewById(RESOURCE_ID_SPLASH);

		alert = super.findViewById(RESOURCE_ID_ALERT);

		spinner = (ProgressSpinner) super.findViewById(RESOURCE_ID_SPINNER);
		spinnerFrame = super.findViewById(RESOURCE_ID_FRAME_SPINNER);

		overlayView = super.findViewById(RESOURCE_ID_OVERLAY);
		overlayLabel = (TextView) super.findViewById(RESOURCE_ID_OVERLAY_LABEL);

        fullOverlayView = super.findViewById(RESOURCE_ID_FULL_OVERLAY);
        fullOverlayLabel = (TextView) super.findViewById(RESOURCE_ID_FULL_OVERLAY_LABEL);

		adFrame = (ViewGroup) super.findViewById(RESOURCE_ID_AD_FRAME);
		adView = (ImageView) super.findViewById(RESOURCE_ID_AD_VIEW);
		adButton = super.findViewById(RESOURCE_ID_AD_BUTTON);
		
		
		// The ad bar shows only if ads are enabled globally, the subclass opts in, and all three
		// ad views exist. Otherwise it is hidden whenever the frame exists.
		if(adsEnabled()) {
            if(adFrame != null && adButton != null && adView != null) {
			adButton.setOnClickListener(this);
			adView.setOnClickListener(this);
			ad = AdService.getNextAd();

            if(ad!=null){
                try {
                    // If the image cannot be opened, the failure is logged, but the frame is still
                    // shown.
                    adView.setImageBitmap(BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(ad.image_uri))));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                adFrame.setVisibility(View.VISIBLE);
            }
            else
            {
                adFrame.setVisibility(View.GONE);
            }
            }
        }
        else
            if(adFrame != null) {
            adFrame.setVisibility(View.GONE);
        }
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// The subclass content is inflated into the frame, replacing anything added before.
		childView = inflate.inflate(layoutResID, null);
		frame.removeAllViews();
		frame.addView(childView);
	}

	@Override
	public View findViewById(int id)
	{
		// This searches only the subclass content, so setContentView must run first; childView is
		// null until then.
		return childView.findViewById(id);
	}

	protected void populateViews()
	{
	}

	protected void populateTitlebar()
	{

	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing.
		return false;
	}
	
    @Override
    public void onTabClick(TextTab tab)
    {
        // Tapping the selected tab again unwinds the stack: LOCATE goes to the root, any other tab
        // to the second activity.
        if(tab.id == currentType)
        {
            switch(currentType)
            {
                case LOCATE:
                    NavigationManager.popToRoot();
                    break;
                default:
                    NavigationManager.popToSecondActivity();
                    break;
            }
        }
        else
        {
            // LOCATE pops to the root without changing currentType.
            if(tab.id == TextTab.TabType.LOCATE)
            {
                NavigationManager.popToRoot();
            }
            else
            {
                Intent r = INTENT_RESOLVER.intentForEntry(this, tab.id);
                // A null intent from the resolver leaves currentType and the stack unchanged.
                if(r != null)
                {
                    currentType = tab.id;
                    NavigationManager.setSecondIntent(this, r);
                }
            }

        }
        // The tapped tab is highlighted in every branch, even when no navigation happened.
        if(tab_bar != null) {
            tab_bar.selectTab(tab.id);
        }
    }

	
    @Override
    public void onAnimationEnd(Animation animation)
	{

		if(animation.equals(radioBufferingAnimation))
		{
			
		}
		
	}
    
    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
    
    @Override
    public void onClick(View v)
    {
    	// Hiding the ad frame lasts only for this activity; the next one picks a new ad in
    	// setupViews.
    	if(v.equals(adButton))
    	{
    		adFrame.setVisibility(View.GONE);
    	}
    	else if(v.equals(adView))
    	{
    		handleAdClick();
    	}
    }
    
    /**
     * Hook for tapping an ad on the bottom bar; no ad type has an action by default
     */
    protected void handleAdClick()
    {
    	// ad is set only when an ad was shown, so this runs only for a visible ad.
    	switch(ad.type)
    	{
    		case WEB:
    		{
    			break;
    		}
    		case IMAGE:
    		{
    			break;
    		}
    		
    	}
    }

    /**
     * Both the global flag and the per-screen hook must be true.
     */
    protected boolean adsEnabled()
    {
    	if(!ADS_ENABLED)
    		return false;
    	return childScreenAdsEnabled();

    }
    
    protected boolean childScreenAdsEnabled()
    {
    	return false;
    }
    
    protected Intent getIntentForWebActivity()
    {
    	return null;
    }
    
    protected String getIntentExtraTitleKeyForWebActivity()
    {
    	return null;
    }
    
    protected String getIntentExtraUrlKeyForWebActivity()
    {
    	return null;
    }
    
    public void onBufferingStarted()
	{
	}
	
    public void onStarted()
	{
	}
	
	public void onStopped(RadioService.RadioStoppageReason r)
	{
	}
	

	/**
	 * Start the radio animation in the radio button
	 */
	protected void startRadioAnimation()
	{

	}
	
	protected void showSplash()
	{
		if(splashView == null)
		{
			return;
		}
		splashView.setVisibility(View.VISIBLE);

		// A background thread waits SPLASH_DURATION ms, then hides the splash on the UI thread. If
		// interrupted, it hides the splash early.
		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				try
				{
					sleep(SPLASH_DURATION);
				}
				catch(InterruptedException e)
				{

				}

				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						splashView.setVisibility(View.GONE);
					}
				});
			}

		};
		t.start();

	}

	protected void showSpinner()
	{
		if(spinnerFrame == null || spinner == null)
		{
			return;
		}
		spinnerFrame.setVisibility(View.VISIBLE);
		spinner.startAnimation();
	}

	protected void hideSpinner()
	{
		if(spinnerFrame == null || spinner == null)
		{
			return;
		}
		spinnerFrame.setVisibility(View.GONE);
		spinner.stopAnimation();
	}

    /**
     * Lets background threads show the spinner, since view changes must run on the UI thread.
     */
    protected void postShowSpinner()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showSpinner();
            }
        });
    }
	

    /**
     * Lets background threads hide the spinner, since view changes must run on the UI thread.
     */
    protected void postHideSpinner()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                hideSpinner();
            }
        });
    }

    public interface NavigationTabBarIntentResolver
	{
		/**
		 * Returns the intent to be executed when the user taps on the nav bar entry provided
		 * @param context The context to use for the intent to be launched
		 * @param type The tab type corresponding to what was tapped
		 * @return The intent to launch, or null if the intent should not launch
		 */
		public Intent intentForEntry(Context context, TextTab.TabType type);
		
	}

    @Override
    public void onLowMemory()
    {
        // Frees cached images when the system reports low memory.
        ImageCache.clearCache();
    }
}
