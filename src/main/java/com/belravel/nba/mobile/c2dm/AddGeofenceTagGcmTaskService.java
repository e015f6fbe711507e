/*
 * Runs a scheduled GCM network task that reads a tag from the task extras under EXTRA_TAG and
 * passes it to BetterC2DMManager.addGeofenceTag. Any exception is logged and reported as
 * RESULT_FAILURE.
 */
package com.belravel.nba.mobile.c2dm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.belravel.common.android.util.DLog;

public class AddGeofenceTagGcmTaskService extends GcmTaskService {

	/**
	 * Key under which whoever schedules this task must put the tag string.
	 */
	public static final String EXTRA_TAG = "PushAddTagGcmTaskService extra tag";

	@Override
	public int onRunTask(TaskParams taskParams) {
		try {
			Bundle b = taskParams.getExtras();
			BetterC2DMManager.addGeofenceTag(b.getString(EXTRA_TAG));
			return GcmNetworkManager.RESULT_SUCCESS;
		} catch (Exception e) {
			DLog.e("Error in push add task service", e);
		}

		return GcmNetworkManager.RESULT_FAILURE;
	}
}
