/*
 * GCM task service that keeps geofences refreshed. When tasks must be rescheduled,
 * onInitializeTasks reruns the full init, but only while the geofenced-events flag is on. Each
 * periodic run calls updateGeofences directly, with no flag or permission check.
 */
package com.belravel.nba.mobile.geofence;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.util.config.Config;

public class GeofenceUpdateService extends GcmTaskService
{
	@Override
	public void onInitializeTasks()
	{
		super.onInitializeTasks();

		try
		{
			if(Config.GEOFENCED_APP_EVENTS_ENABLED)
			{
				DLog.v(GeofenceManager.TAG, "GeofenceUpdateService woke up for onInitializeTasks");
				GeofenceManager.init(this);
			}
        }
		catch(Exception e)
        {
            DLog.e("Error running geofence update task", e);
        }
    }

    @Override
    public int onRunTask(TaskParams taskParams)
    {
        try
        {
            DLog.v(GeofenceManager.TAG, "GeofenceUpdateService woke up for onRunTask");
            GeofenceManager.updateGeofences(this);
            // Success here means only that the connection step returned; errors inside the
            // callback's worker thread are not reported back.
            return GcmNetworkManager.RESULT_SUCCESS;
        }
        catch(Exception e)
        {
            DLog.e("Error running geofence update task", e);
            return GcmNetworkManager.RESULT_FAILURE;
        }
    }
}
