/*
 * Exercises the push manager under Robolectric against a stub push server, in four steps: opting
 * in registers the device, intents handed straight to C2DMReceiver become notifications or are
 * dropped, opting out updates the server, and geofence tag links run their tag services. One
 * shared listener appends a string per callback to results, and waitFor idles the main looper
 * until the expected count appears, so each results.get(i) depends on callback order. Each test
 * gets a fresh server from setUp, which tearDown stops. Static fields of BetterC2DMManager,
 * REGISTRATION_KEY and HAS_OPTED_IN, are read and written directly.
 */
package com.belravel.nba.mobile.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PushAddTagResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PushRemoveTagResolver;
import com.belravel.stubs.pushserver.PushServer;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Push: registration with the push server, incoming messages, opting out, and the geofence tag tasks. */
@RunWith(RobolectricTestRunner.class)
public class BetterC2DMManagerTest {
    private PushServer server;
    private Application app;
    /**
     * Gets one entry per listener callback, as "success <code>", "error <code>", "settings" or
     * "settings error"; an unexpected early callback would shift every later index the tests read.
     */
    private final List<String> results = new ArrayList<>();

    private final BetterC2DMManager.RegistrationListener listener = new BetterC2DMManager.RegistrationListener() {
        @Override public void onRegistrationError(BetterC2DMManager.C2DMCode status) { results.add("error " + status); }
        @Override public void onRegistrationSuccess(BetterC2DMManager.C2DMCode status) { results.add("success " + status); }
        @Override public void onSettingsUpdateSuccess() { results.add("settings"); }
        @Override public void onSettingsUpdateError() { results.add("settings error"); }
    };

    @Before
    public void setUp() throws Exception {
        // A new server per test; the refusal test stops it at once so that registration cannot
        // reach it.
        server = new PushServer(18765);
        app = RuntimeEnvironment.getApplication();
        // deviceId() derives the server's lookup key from this same literal, so the two must stay
        // equal.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the app's start has called BetterC2DMManager.init
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each round idles the main looper so posted callbacks run, then sleeps 25 ms; after 200
     * rounds (about 5 seconds) it returns quietly, and the following get(i) fails with
     * IndexOutOfBoundsException instead.
     */
    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 200 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private String deviceId() throws Exception {
        // A name-based UUID (version 3, MD5) of the UTF-8 bytes of the ANDROID_ID set in setUp;
        // the test looks devices up on the server by this string.
        return UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes("utf8")).toString();
    }

    @Test
    public void registersShowsMessagesAndOptsOut() throws Exception {
        BetterC2DMManager.optIn(true, listener);
        waitFor(1);
        assertEquals("success REGISTRATION_SUCCESS", results.get(0));
        PushServer.Device device = server.device(deviceId());
        // The device may be recorded after the listener has fired, so the lookup is retried up to
        // 100 times, 25 ms apart.
        for (int i = 0; i < 100 && device == null; i++, Thread.sleep(25)) device = server.device(deviceId());
        assertNotNull(device);
        assertTrue(device.optedIn);
        assertEquals(BetterC2DMManager.REGISTRATION_KEY, device.token);
        // the hidden tag is on by default; the others wait for the user
        assertEquals("ALL_USERS", device.tags);

        // a message from the push service becomes a notification that opens the message dialog
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Doors open at 6\\nCome early for giveaways")
                .putExtra("action", "yc://feature/EVENTS").putExtra("push_id", "p-1");
        // The receiver is called directly with the intent the push service would broadcast; the
        // extra holds a literal backslash-n, and only the text before it is expected as the
        // notification's content text.
        new C2DMReceiver().onReceive(app, message);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.getAllNotifications().size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Doors open at 6", shadowOf(n).getContentText().toString());
        // getSavedIntent unwraps the PendingIntent, so the dialog is built from exactly what
        // tapping the notification would launch.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StatusNotificationDialogActivity.class.getName(), open.getComponent().getClassName());
        StatusNotificationDialogActivity dialog = Robolectric.buildActivity(StatusNotificationDialogActivity.class, open).setup().get();
        assertEquals("Doors open at 6", ((android.widget.TextView) dialog.findViewById(com.belravel.nba.mobileapp.R.id.dialog_subtitle)).getText().toString());
        // its launch button opens the message's link
        dialog.findViewById(com.belravel.nba.mobileapp.R.id.dialog_button_launch).performClick();
        assertEquals(com.belravel.nba.mobile.calendar.events.EventsListActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // an old geofence push type is consumed without a notification
        new C2DMReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "x").putExtra("ycType", "GEO-1"));
        // The count stays at 1 because the GEO-1 message added no notification.
        assertEquals(1, notifications.getAllNotifications().size());

        // opting out tells the server and drops later messages
        BetterC2DMManager.optIn(false, listener);
        waitFor(2);
        assertEquals("success UNREGISTRATION_SUCCESS", results.get(1));
        // The opt-out reaches the server after the callback, so its flag is polled for up to 100 ×
        // 25 ms.
        for (int i = 0; i < 100 && server.device(deviceId()).optedIn; i++) Thread.sleep(25);
        assertFalse(server.device(deviceId()).optedIn);
        // With the stored key cleared, replaying the first message must leave the count at 1.
        BetterC2DMManager.REGISTRATION_KEY = null;
        new C2DMReceiver().onReceive(app, message);
        assertEquals(1, notifications.getAllNotifications().size());
    }

    @Test
    public void serverRefusalAndRegistrationErrorsReachTheListener() throws Exception {
        // The refusal is expected to arrive as REGISTRATION_ERROR_GENERAL and to leave
        // HAS_OPTED_IN false.
        server.stop();
        BetterC2DMManager.optIn(true, listener);
        waitFor(1);
        assertEquals("error REGISTRATION_ERROR_GENERAL", results.get(0));
        assertFalse(BetterC2DMManager.HAS_OPTED_IN);

        // the push service reports a failed registration: the opt-in is rolled back
        BetterC2DMManager.optIn(true, listener);
        // Cleared after the second optIn call; the check that follows reads HAS_OPTED_IN, not
        // results.
        results.clear();
        // A REGISTRATION intent carrying an error extra is the failure path that must reset
        // HAS_OPTED_IN.
        new C2DMReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertFalse(BetterC2DMManager.HAS_OPTED_IN);
    }

    /**
     * Takes the service intent that scheduling started and builds the add or remove service named
     * in it. It runs one start command, then waits up to 200 × 25 ms for getGeofenceTags() to
     * differ from the snapshot taken before the run.
     */
    private void runStartedTask() throws InterruptedException {
        Intent task = shadowOf(app).getNextStartedService();
        java.util.Set<String> before = BetterC2DMManager.getGeofenceTags();
        if ("com.belravel.nba.mobile.c2dm.AddGeofenceTagGcmTaskService".equals(task.getComponent().getClassName())) {
            Robolectric.buildService(AddGeofenceTagGcmTaskService.class, task).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(RemoveGeofenceTagGcmTaskService.class, task).create().startCommand(0, 1);
        }
        for (int i = 0; i < 200 && before.equals(BetterC2DMManager.getGeofenceTags()); i++) Thread.sleep(25);
    }

    @Test
    public void geofenceTagLinksRunTheirTagTasks() throws Exception {
        // the links schedule a task with the network manager, which starts the tag task service
        new PushAddTagResolver().resolve(new YCUrl("yc://action/PUSH_ADD_TAG?tag=VENUE_GATE_A&geoTag=true"), app);
        runStartedTask();
        assertTrue(BetterC2DMManager.getGeofenceTags().contains("VENUE_GATE_A"));
        new PushRemoveTagResolver().resolve(new YCUrl("yc://action/PUSH_REMOVE_TAG?tag=VENUE_GATE_A&geoTag=true"), app);
        runStartedTask();
        assertFalse(BetterC2DMManager.getGeofenceTags().contains("VENUE_GATE_A"));
        // a task without its extras fails
        assertEquals(GcmNetworkManager.RESULT_FAILURE, new AddGeofenceTagGcmTaskService().onRunTask(new TaskParams("add", null)));
    }
}
