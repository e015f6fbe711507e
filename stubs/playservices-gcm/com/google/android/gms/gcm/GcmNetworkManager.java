// Stand-in for Google Play services GCM network manager (com.google.android.gms.gcm), which no registry serves: the members that the app calls.
// Keeps the scheduled tasks by tag (one per tag); a one-off task is handed to its service at once.
package com.google.android.gms.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;
    private Context context;
    final Map<String, Task> scheduled = new LinkedHashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager(context);
        }
        instance.context = context.getApplicationContext(); // the running app's (a test starts a new one)
        return instance;
    }

    public synchronized void schedule(Task task) {
        if (task.updateCurrent || !scheduled.containsKey(task.tag)) {
            scheduled.put(task.tag, task);
        }
        // A one-off task runs at once here; Play services waits for its execution window and
        // required network.
        if (task instanceof OneoffTask) {
            Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                    .setComponent(new ComponentName(context, task.serviceName))
                    .putExtra("tag", task.tag);
            if (task.extras != null) {
                intent.putExtra("extras", task.extras);
            }
            context.startService(intent);
        }
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        scheduled.remove(tag);
    }
}
