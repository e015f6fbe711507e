/*
 * Keeps one process-wide geofence configuration and keeps Google Play location geofences
 * registered to match it. init loads the last serialized config from app-private storage, then,
 * once fine-location permission is granted (at once or later through an RxBus event), starts a
 * background thread that blocks while a GoogleApiClient connects. The client's connection callback
 * downloads a fresh config and carries over the event log, entered geofences and action trigger
 * counts from the saved one. It then re-registers geofences against the shared PendingIntent,
 * saves and publishes the result, and schedules an hourly GCM update task. The static fields
 * apiClient, serviceIntent and currentConfig are shared by all these steps, and serviceIntent is
 * set only in init.
 */
package com.belravel.nba.mobile.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.belravel.common.android.location.events.LocationPermissionGrantedEvent;
import com.belravel.common.android.location.events.YCGeofenceState;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.geofence.model.GeofenceConfig;
import com.belravel.nba.mobile.geofence.model.YCGeofence;
import com.belravel.nba.mobile.geofence.model.YCGeofenceAction;
import com.belravel.nba.mobileapp.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

public class GeofenceManager
{
	public static final String TAG = "GEOFENCEMANAGER";
	private static final String SAVE_FILE_NAME = "geofence_manager_config.ser";
	public static final String INSTANT_UPDATER_SERVICE_TAG = "geofence updater service";
	/**
	 * With the flex equal to the period (3600 seconds each), GcmNetworkManager may run the task
	 * anywhere inside each one-hour window rather than at a fixed time.
	 */
	private static final long UPDATE_TASK_INTERVAL = 3600L; //seconds
	private static final long UPDATE_TASK_FLEX = 3600L; //seconds

    public static final String HOME_GEO_DRAWER_PATH_KEY = "HOME_GEO_DRAWER_PATH";
    public static final String HOME_GEO_DRAWER_CLICK_URL_KEY = "HOME_GEO_DRAWER_CLICKTHROUGH_URL";
    public static final String HOME_GEO_DRAWER_BACKGROUND_URL_KEY = "HOME_GEO_DRAWER_BACKGROUND_IMAGE_URL";

    /**
     * Replaced on every updateGeofences call; the connection callback reads this static field, so
     * it always uses the most recently built client.
     */
    private static GoogleApiClient apiClient;
    /**
     * The same PendingIntent is used both to remove and to add geofences, so each update's removal
     * clears whatever the previous update registered; FLAG_UPDATE_CURRENT with request code 0
     * makes repeated init calls yield a matching intent.
     */
    private static PendingIntent serviceIntent;
    /**
     * In-memory cache: loaded lazily from disk by getCurrentConfig and replaced only after an
     * update downloads a config successfully.
     */
    private static GeofenceConfig currentConfig;
    
    public static void init(final Context context)
    {
        DLog.v(TAG, "initializing geofence manager");

        //try to load config to get results from the last time the app was open
        currentConfig = getCurrentConfig(context);

        serviceIntent = PendingIntent.getService(context, 0, new Intent(context, GeofenceIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The update runs on its own thread because updateGeofences blocks in blockingConnect,
        // which must not run on the main thread.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateGeofences(context);
                }
            }).start();
        }
        else
        {
            DLog.v(TAG, "App does not have location permission.  Waiting for response from RxBus");
            // A denial event is only logged; a later event with granted set still starts an
            // update, because the listener stays registered in the shown code.
            RxBus.getInstance().register(LocationPermissionGrantedEvent.class, new Action1<LocationPermissionGrantedEvent>() {
                @Override
                public void call(LocationPermissionGrantedEvent locationPermissionGrantedEvent) {


                    DLog.v(TAG, "RxBus returned.  location permission granted? " + locationPermissionGrantedEvent.granted);
                    if(locationPermissionGrantedEvent.granted)
                    {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updateGeofences(context);
                            }
                        }).start();
                    }
                }
            });
        }
    }

    /**
     * Blocks the calling thread until the connection attempt ends; the real work happens in
     * LocationClientCallback.onConnected. If the connection fails, only a log line is written and
     * the periodic task is not scheduled by this call.
     */
    public static void updateGeofences(Context context)
    {
        //if Google Play Services is available
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
        {
            apiClient = new GoogleApiClient.Builder(context)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            DLog.v(TAG, "failed to connect to GoogleApiClient: " + connectionResult.getErrorMessage());
                        }
                    })
                    .addConnectionCallbacks(new LocationClientCallback(context))
                    .addApi(LocationServices.API)
                    .build();

            apiClient.blockingConnect();
        }
        else
        {
            DLog.v(TAG, "Skipping geofence update because Google Play Services is not available");
        }
    }

	/**
	 * Non-blocking wrapper for callers on the main thread.
	 */
	public static void postUpdateGeofences(final Context c)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
                updateGeofences(c);
			}
		}).start();

	}

    /**
     * Writes nothing when no config has been loaded or downloaded yet.
     */
    public static void saveConfig(Context context)
    {
        if(currentConfig != null)
        {
            saveConfig(context, currentConfig);
        }
    }

	/**
	 * Synchronized on the class. While the cache is null, each call reads the disk again, so this
	 * returns null until either a saved file exists or an update succeeds.
	 */
	synchronized public static GeofenceConfig getCurrentConfig(Context context)
	{
		if(currentConfig == null)
		{
			currentConfig = getSavedConfig(context);
		}
		return currentConfig;
	}
	
	/**
	 * Merges the key/value entries of every state attached to every currently entered geofence.
	 * Because putAll overwrites, a key shared by two states keeps the value of whichever is merged
	 * last; for example, fence A with {k:1} and fence B with {k:2} gives k as 1 or 2 depending on
	 * set order. The result is empty, not null, when there is no config.
	 */
	synchronized public static HashMap<String, String> getCurrentStatePairs(Context context)
	{
		HashMap<String, String> hm = new HashMap<>();
		final GeofenceConfig currentConfig = getCurrentConfig(context);
		if(currentConfig!= null)
		{
			for(YCGeofence g : currentConfig.getEnteredGeofences())
			{
				List<YCGeofenceState> stateList = currentConfig.getStatesForGeofenceId(g.id);
				if(stateList != null)
                {
                    for(YCGeofenceState ycGeofenceState : stateList)
                    {
                        hm.putAll(ycGeofenceState.entries);
                    }
                }
			}
		}
		else
		{
			DLog.v(TAG, "unable to get state pairs because geofence config is null");
		}

		return hm;
	}
	
	/**
	 * Returns null on an unsuccessful response; parsing is left to NodeFactory and the
	 * GeofenceConfig constructor, and anything they throw reaches the caller's catch in
	 * onConnected.
	 */
	private static GeofenceConfig getConfigFromUrl(String url)
	{
		final Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
		
		if(connection.successfulResponse())
		{
			Node rootNode = NodeFactory.nodeFromBytes(connection.data);
			GeofenceConfig geofenceConfig = new GeofenceConfig(rootNode);
			DLog.v(TAG, "loaded geofences config from " + url);
			
			return geofenceConfig;
		}
		else
		{
			DLog.v(TAG, "unable to connect to " + url);
			return null;
		}
	}
	
	/**
	 * A missing, corrupt or unreadable file is only logged and yields null, so the caller treats
	 * it as having no previous config.
	 */
	synchronized private static GeofenceConfig getSavedConfig(Context context)
	{
		GeofenceConfig geofenceConfig = null;

		try
		{
			FileInputStream configInputStream = context.openFileInput(SAVE_FILE_NAME);
			ObjectInputStream ois = new ObjectInputStream(configInputStream);
			geofenceConfig = (GeofenceConfig) ois.readObject();
			ois.close();
			configInputStream.close();

			DLog.v(TAG, "returning config file from disk");
		}
		catch (FileNotFoundException e)
		{
			DLog.v(TAG, SAVE_FILE_NAME + " not found!");
		}
		catch (StreamCorruptedException e)
		{
			DLog.v(TAG, "StreamCorruptedException: " + e.getMessage());
		}
		catch (IOException e)
		{
			DLog.v(TAG, "IOException: " + e.getMessage());
		}
		catch (ClassNotFoundException e)
		{
			DLog.v(TAG, "GeofenceConfig class not found!");
		}

		return geofenceConfig;
	}
	
	/**
	 * Overwrites the single save file in private mode; write failures are only logged, and the
	 * in-memory config is unaffected.
	 */
	synchronized private static void saveConfig(Context context, GeofenceConfig config)
	{
		if(config != null)
		{
			//save current config to file
			try
			{
				FileOutputStream fileOutputStream = context.openFileOutput(SAVE_FILE_NAME, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
				oos.writeObject(config);
				oos.close();
				fileOutputStream.close();

				DLog.v(TAG, "Serialized geofence config and wrote to file");
			}
			catch (FileNotFoundException e)
			{
				DLog.v(TAG, "FileNotFoundException when trying to serialize config: " + e.getMessage());
			}
			catch (IOException e)
			{
				DLog.v(TAG, "IOException when trying to serialize config: " + e.getMessage());
			}
		}
	}

	/**
	 * Holds the Context so the worker thread started in onConnected can read resources, files and
	 * schedule tasks.
	 */
	private static class LocationClientCallback implements GoogleApiClient.ConnectionCallbacks
	{
		private Context context;

		public LocationClientCallback(Context c) {
			context = c;
		}

		@Override
		public void onConnected(@Nullable Bundle bundle)
		{
			// Checked again here because the periodic task path (onRunTask to updateGeofences)
			// reaches this point with no earlier permission check.
			if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				//get config from saved state
				//if there hasn't been one saved, oldConfig will be null
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on a separate thread so the download and the blocking await() do
						// not run on the callback thread.
						try {
							// The full URL is the two string resources concatenated.
							GeofenceConfig newConfig = getConfigFromUrl(context.getResources().getString(R.string.config_base_url) + context.getResources().getString(R.string.GEOFENCE_CONFIG));
							// Read from disk rather than from currentConfig, so the carry-over is
							// based on the last successfully saved config.
							GeofenceConfig oldConfig = getSavedConfig(context);
							// If the download failed, nothing changes: existing geofences stay
							// registered, currentConfig is untouched, and only the finally block
							// runs.
							if(newConfig != null)
							{
								// Everything registered under serviceIntent is removed, and the
								// thread waits for the removal before any new geofence is added.
								final PendingResult<Status> removalResult = LocationServices.GeofencingApi.removeGeofences(apiClient, serviceIntent);
								final Status removalStatus = removalResult.await();
								DLog.v(TAG, "Old geofence removal status code: " + removalStatus.getStatus().getStatus());

								//if there was an old config saved, see if we need to retain any data
								if(oldConfig != null)
								{
									//carry over the event log from the old config
									DLog.v(TAG, "handling geofence config update");
									// The old event list object itself is reused, so earlier
									// events are kept ahead of the new "Updating" entry.
									newConfig.geofenceEvents = oldConfig.geofenceEvents;
									newConfig.addEvent("Updating geofence config");

									//entered geofences that still exist in the new config
									final Set<YCGeofence> trimmedEnteredGeofences = new HashSet<>();
									// Geofences are matched by id. Example: old fences A, B and C
									// with A and C entered, and a new config holding A and B,
									// gives an entered set of {A}.
									final Set<YCGeofence> oldEnteredSet = oldConfig.getEnteredGeofences();

									//if the old config had state for this geofence, set it
									for(YCGeofence oldFence : oldConfig.getAllGeofences())
									{
										if(newConfig.hasGeofenceWithId(oldFence.id))
										{
											// keep only entered geofences that are still in the updated config
											if(oldEnteredSet.contains(oldFence))
											{
												trimmedEnteredGeofences.add(oldFence);
											}

											List<YCGeofenceAction> actions = newConfig.getActionsForGeofenceId(oldFence.id);
											List<YCGeofenceAction> oldActions = oldConfig.getActionsForGeofenceId(oldFence.id);
											// Actions that exist only in the new config keep their
											// own counts, and old actions missing from the new
											// config are dropped. indexOf picks the first equal
											// old action.
											for (int i = 0; i < actions.size(); i++)
											{
												// The entry from the new config is used as the key to
												// find the matching old action, whose trigger count and
												// last trigger time are copied onto it.
												final YCGeofenceAction newAction = actions.get(i);
												if(oldActions.contains(newAction))
												{
													final YCGeofenceAction ycGeofenceAction = oldActions.get(oldActions.indexOf(newAction));
													actions.get(i).timesTriggered = ycGeofenceAction.timesTriggered;
													actions.get(i).lastTriggerTime = ycGeofenceAction.lastTriggerTime;
												}
											}
											newConfig.putActionsForGeofenceId(oldFence.id, actions);
										}
									}
									// Applied only when an old config existed; otherwise the new
									// config keeps whatever entered set it was built with.
									newConfig.setEnteredGeofences(trimmedEnteredGeofences);
								}

                                // When disabled, the old geofences have already been removed above
                                // and none are added, but the new config is still saved and
                                // published.
                                if(BetterC2DMManager.geofencedPushEnabled())
                                {
                                    //try to set up new geofences
                                    for (final YCGeofence fence : newConfig.getAllGeofences())
                                    {
                                        // A SecurityException is caught per fence, so one failed
                                        // registration does not stop the remaining fences.
                                        try
                                        {
                                            DLog.v(TAG, "try to add geofence: " + fence);

                                            // A fence is registered only if it still has an
                                            // unexpired action trigger or attached states;
                                            // otherwise it could never produce anything.
                                            if(newConfig.hasUnexpiredActionTriggersForFence(fence.id) || newConfig.hasStatesForGeofenceId(fence.id))
                                            {
                                                final GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(fence.toAndroidGeofences(newConfig.getLongestDurationForGeofenceId(fence.id)))
                                                        .setInitialTrigger(newConfig.getInitialTriggerForFenceId(fence.id))
                                                        .build();
                                                // The result arrives asynchronously and is only
                                                // logged; the config is saved below without waiting
                                                // for it.
                                                LocationServices.GeofencingApi.addGeofences(apiClient, request, serviceIntent).setResultCallback(new ResultCallback<Status>()
                                                {
                                                    @Override
                                                    public void onResult(@NonNull Status status)
                                                    {
                                                        DLog.v(TAG, "Geofence add result status: " + status.getStatus() + " for fence " + fence);
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                DLog.v(TAG, "Not adding geofence " + fence + " because it has no eligible actions to trigger");
                                            }
                                        }
                                        catch (SecurityException securityException)
                                        {
                                            DLog.e("Error adding geofences", securityException);
                                        }
                                    }
                                }
                                else
                                {
                                    DLog.v(TAG, "Not adding geofences because geofenced push is disabled.");
                                }

								// Saved before it is published, so currentConfig never points at a
								// config that has not been written to disk.
								saveConfig(context, newConfig);
								currentConfig = newConfig;
							}
						}
						catch(Exception e)
						{
							// Any exception abandons this update, leaving the previous saved file
							// and currentConfig in place.
							DLog.e(TAG + " -- Error updating geofences", e);
						}
						finally
						{
							// Scheduled in finally, so a failed download or any error still leads
							// to a retry in the next window; the fixed tag with setUpdateCurrent
							// replaces the existing task instead of adding a second one.
							PeriodicTask task = new PeriodicTask.Builder()
									.setService(GeofenceUpdateService.class) // the GcmTaskService subclass
									.setPeriod(UPDATE_TASK_INTERVAL) // the time in seconds for this task to recur
									.setFlex(UPDATE_TASK_FLEX) // flex window around the period, in seconds
									.setPersisted(true) // we want this task to persist across reboots
									.setRequiredNetwork(Task.NETWORK_STATE_CONNECTED) // requires a network connection
									.setTag(INSTANT_UPDATER_SERVICE_TAG) // required; this task is uniquely identified by this String
									.setUpdateCurrent(true) // replace the task if it already exists
									.build();

							GcmNetworkManager.getInstance(context).schedule(task);
							DLog.v(TAG, "scheduled geofence update task");
						}
					}
				}).start();
			}
			else
			{
				// No periodic task is scheduled on this path.
				DLog.v(TAG, "Canceling geofence update because app does not have ACCESS_FINE_LOCATION permission");
			}
		}

		@Override
		public void onConnectionSuspended(int i) {
			DLog.v(TAG, "Google API client connection suspended");
		}
	}

	public static synchronized void addEvent(Context context, String event)
	{
	}

	/**
	 * The events are joined one per line; a fixed message is returned when no config exists.
	 */
	public static synchronized String getEventsString(Context context)
	{
		final GeofenceConfig currentConfig = getCurrentConfig(context);
		if(currentConfig != null)
		{
			return TextUtils.join("\n", currentConfig.getGeofenceEventsList());
		}
		return "Geofence config not initialized";
	}
}
