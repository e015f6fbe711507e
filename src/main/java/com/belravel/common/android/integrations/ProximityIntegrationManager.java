/*
 * Keeps a process-wide static registry of proximity integrations and fans activity and service
 * lifecycle callbacks out to them. addIntegration files each integration into the master list and
 * into every role list whose interface it implements. One object can therefore receive activity
 * callbacks, service callbacks and indicator requests alike. Host activities and services call the
 * matching static method from their own lifecycle methods, and each method loops over its role
 * list in insertion order. getIndicatorViews gathers views from the indicator providers.
 */
package com.belravel.common.android.integrations;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belravel.common.integration.proximityintegrations.ActivityLifecycleConsumer;
import com.belravel.common.integration.proximityintegrations.Integration;
import com.belravel.common.integration.proximityintegrations.ServiceLifecycleConsumer;
import com.belravel.common.integration.proximityintegrations.UIIndicatorProvider;

import java.util.ArrayList;

public class ProximityIntegrationManager {

	/**
	 * These static lists are shared across the whole process and last as long as the class stays
	 * loaded; the role lists hold the same objects as integrations.
	 */
	private static ArrayList<Integration> integrations = new ArrayList<Integration>();
	private static ArrayList<ActivityLifecycleConsumer> lifecycleConsumers = new ArrayList<ActivityLifecycleConsumer>();
	private static ArrayList<UIIndicatorProvider> uiIndicatorProviders = new ArrayList<UIIndicatorProvider>();
	private static ArrayList<ServiceLifecycleConsumer> serviceLifecycleConsumers = new ArrayList<ServiceLifecycleConsumer>();
	
	public static void addIntegration(Integration i){
		Log.i("IntManager", "add Integration called with " + i);
		//before adding, remove the component if it is already installed
		if(integrations.contains(i)){
			removeIntegration(i);
		}
		// An integration implementing none of the three role interfaces is still kept here but
		// receives no callbacks from this class.
		integrations.add(i);
		
		
		if(i instanceof ActivityLifecycleConsumer){
			lifecycleConsumers.add((ActivityLifecycleConsumer)i);
		}
		
		if(i instanceof UIIndicatorProvider){
			uiIndicatorProviders.add((UIIndicatorProvider)i);
		}
		
		if(i instanceof ServiceLifecycleConsumer){
			serviceLifecycleConsumers.add((ServiceLifecycleConsumer) i);
		}
	}
	
	public static void removeIntegration(Integration i){
		// Removing one that was never added leaves the lists unchanged, since ArrayList.remove
		// just returns false.
		integrations.remove(i);
		
		if(i instanceof ActivityLifecycleConsumer){
			lifecycleConsumers.remove(i);
		}
		
		if(i instanceof UIIndicatorProvider){
			uiIndicatorProviders.remove(i);
		}
		
		if(i instanceof ServiceLifecycleConsumer){
			serviceLifecycleConsumers.remove(i);
		}
	}
	
	public static void onActivityCreate(Bundle savedInstanceState, Activity activity){
		Log.i("IntManager", "onActivityCreated");
		if(hasActivityLifecycleConsumers()){
			// Consumers run in the order they were added; one that adds or removes an integration
			// while this loop runs makes the ArrayList iterator throw
			// ConcurrentModificationException.
			for(ActivityLifecycleConsumer consumer : lifecycleConsumers){
				consumer.onCreate(savedInstanceState, activity);
			}
		}
	}
	
	public static void onActivityStart(Activity activity){
		Log.i("IntManager", "onActivityStart");
		if(hasActivityLifecycleConsumers()){
			for(ActivityLifecycleConsumer consumer : lifecycleConsumers){
				consumer.onStart(activity);
			}
		}
	}
	
	public static void onActivityResume(Activity activity){
		Log.i("IntManager", "onActivityResume");
		if(hasActivityLifecycleConsumers()){
			for(ActivityLifecycleConsumer consumer : lifecycleConsumers){
				consumer.onResume(activity);
			}
		}
	}
	
	public static void onActivityPause(Activity activity){
		Log.i("IntManager", "onActivityPause");
		if(hasActivityLifecycleConsumers()){
			for(ActivityLifecycleConsumer consumer : lifecycleConsumers){
				consumer.onPause(activity);
			}
		}
	}
	
	public static void onActivityStop(Activity activity){
		Log.i("IntManager", "onActivityStop");
		if(hasActivityLifecycleConsumers()){
			for(ActivityLifecycleConsumer consumer : lifecycleConsumers){
				consumer.onStop(activity);
			}
		}
	}
	
	public static void onSaveInstanceState(Activity activity, Bundle savedInstanceState){
		Log.i("IntManager", "onActivitySaveState");
		if(hasActivityLifecycleConsumers()){
			for(ActivityLifecycleConsumer consumer : lifecycleConsumers){
				consumer.onSaveInstanceState(activity, savedInstanceState);
			}
		}
	}
	
	public static void onActivityDestroy(Activity activity){
		Log.i("IntManager", "onActivityDestroy");
		if(hasActivityLifecycleConsumers()){
			for(ActivityLifecycleConsumer consumer : lifecycleConsumers){
				consumer.onDestroy(activity);
			}
		}
	}
	
	/**
	 * The activity moves from last to first place when passed to consumers.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity){
		Log.i("IntManager", "onActivityResult");
		if(hasActivityLifecycleConsumers()){
			for(ActivityLifecycleConsumer consumer : lifecycleConsumers){
				consumer.onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}
	
	
	/**
	 * Always returns a new list, empty when no provider has a view; providers reporting no
	 * indicator view or returning null are skipped, and the rest appear in registration order.
	 */
	public static ArrayList<View> getIndicatorViews(Context context){
		ArrayList<View> views = new ArrayList<View>();
		
		if(uiIndicatorProviders != null && uiIndicatorProviders.size() > 0){
			View indicatorView;
			for(UIIndicatorProvider provider : uiIndicatorProviders){
				if(provider.hasIndicatorView()){
					indicatorView = provider.getIndicatorView(context);
					if(indicatorView != null){
						views.add(indicatorView);
					}
				}
			}
		}
		return views;
	}
	
	
	public static void onServiceCreate(Service s){
		Log.i("IntManager", "onServiceCreated");
		if(hasServiceLifecycleConsumers()){
			// Same insertion-order loop as the activity callbacks, over the consumers of service
			// events only.
			for(ServiceLifecycleConsumer consumer : serviceLifecycleConsumers){
				consumer.onServiceCreated(s);
			}
		}
	}
	
	public static void onServiceStartCommand(Service s, Intent i, int flags, int id){
		Log.i("IntManager", "onServiceStart");
		if(hasServiceLifecycleConsumers()){
			for(ServiceLifecycleConsumer consumer : serviceLifecycleConsumers){
				consumer.onServiceStartCommand(s, i, flags, id);
			}
		}
	}
	
	public static void onServiceBind(Service s, Intent i){
		Log.i("IntManager", "onServiceBind");
		if(hasServiceLifecycleConsumers()){
			for(ServiceLifecycleConsumer consumer : serviceLifecycleConsumers){
				consumer.onServiceBind(s, i);
			}
		}
	}
	
	public static void onServiceRebind(Service s, Intent i){
		Log.i("IntManager", "onServiceRebind");
		if(hasServiceLifecycleConsumers()){
			for(ServiceLifecycleConsumer consumer : serviceLifecycleConsumers){
				consumer.onServiceRebind(s, i);
			}
		}
	}
	
	public static void onServiceUnbind(Service s, Intent i){
		Log.i("IntManager", "onServiceUnbind");
		if(hasServiceLifecycleConsumers()){
			for(ServiceLifecycleConsumer consumer : serviceLifecycleConsumers){
				consumer.onServiceUnbind(s, i);
			}
		}
	}
	
	public static void onServiceDestroy(Service s){
		Log.i("IntManager", "onServiceDestroy");
		if(hasServiceLifecycleConsumers()){
			for(ServiceLifecycleConsumer consumer : serviceLifecycleConsumers){
				consumer.onServiceDestroyed(s);
			}
		}
	}
	
	private static boolean hasActivityLifecycleConsumers(){
		// Logs the current count on each call, so every lifecycle dispatch writes two log lines
		// even when no consumer is registered.
		Log.i("IntManager", "has " +(lifecycleConsumers == null ? " 0" : " "+ lifecycleConsumers.size()) +" activity elements");
		return (lifecycleConsumers != null && lifecycleConsumers.size() > 0);
	}
	
	private static boolean hasServiceLifecycleConsumers(){
		Log.i("IntManager", "has " +(serviceLifecycleConsumers == null ? " 0" : " "+ serviceLifecycleConsumers.size()) +" service elements");
		return (serviceLifecycleConsumers != null && serviceLifecycleConsumers.size() > 0);
	}

    /**
     * Goes through the same activity consumer list as the other activity callbacks, handing each
     * the activity and the new intent.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i("IntManager", "onNewIntent");
        if (hasActivityLifecycleConsumers()) {
            for(ActivityLifecycleConsumer consumer : lifecycleConsumers){
                consumer.onNewIntent(activity, intent);
            }
        }
    }
}
