/*
 * Robolectric shadows that replace Play services for geofencing tests that list them in their
 * @Config shadows. Availability reports Play services present; the Builder shadow collects
 * connection callbacks and builds a Client, which connects at once and answers every executed call
 * with success. Client.execute pulls the GeofencingRequest out of each call and appends it to the
 * static added list, or counts the call in removals when it carries none; both are static and
 * shared by every client and test, and GeofenceManagerTest clears added in its setUp.
 */
package com.belravel.nba.mobile.geofence;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.location.GeofencingRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The device's location services for tests: Play services are present, a client connects at
 * once, and every geofencing call succeeds; the geofencing requests are kept.
 */
public class LocationServicesShadows {
    public static final List<GeofencingRequest> added = new ArrayList<>();
    public static int removals;

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class Builder {
        /**
         * Robolectric injects the builder being shadowed; each method returns it so chained
         * builder calls keep working on the real object.
         */
        @RealObject GoogleApiClient.Builder real;
        /**
         * This same list object is handed to every Client the builder builds, so callbacks
         * registered on a client later also land here.
         */
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        public GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks c) {
            callbacks.add(c);
            return real;
        }

        @Implementation
        public GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener l) {
            return real;
        }

        @Implementation
        public GoogleApiClient.Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            // The API is ignored; the client reports every API as connected.
            return real;
        }

        @Implementation
        public GoogleApiClient build() {
            return new Client(callbacks);
        }
    }

    static class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;

        Client(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public Looper getLooper() {
            return Looper.getMainLooper();
        }

        @Override
        @SuppressWarnings("unchecked")
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
            // Finds the request by reflection: only fields declared on the call's own class are
            // scanned, and each of type GeofencingRequest is read, so with more than one the last
            // read wins. A call carrying a request is recorded in added; a call with no such field
            // only increments removals.
            GeofencingRequest request = null;
            for (Field f : call.getClass().getDeclaredFields()) {
                if (f.getType() == GeofencingRequest.class) {
                    try {
                        f.setAccessible(true);
                        request = (GeofencingRequest) f.get(call);
                    } catch (IllegalAccessException e) {
                        // setAccessible(true) was called just before, so this failure is wrapped
                        // as an AssertionError that fails the test.
                        throw new AssertionError(e);
                    }
                }
            }
            // Locked on the class so that calls from different clients or threads append one at a
            // time.
            synchronized (LocationServicesShadows.class) {
                if (request != null) added.add(request); else removals++;
            }
            ((BaseImplementation.ApiMethodImpl<Result, A>) call).setResult(Status.RESULT_SUCCESS);
            // The result is set before the call is returned, so a caller waiting on it sees
            // success at once.
            return call;
        }

        @Override public ConnectionResult blockingConnect() {
            // Each callback's onConnected runs synchronously with a null hint, so connect, which
            // delegates here, reports the connection before it returns; every call notifies all
            // callbacks again.
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }
        /**
         * The timeout is ignored since connecting never waits.
         */
        @Override public ConnectionResult blockingConnect(long t, TimeUnit u) { return blockingConnect(); }
        @Override public boolean hasConnectedApi(Api<?> api) { return true; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return new ConnectionResult(ConnectionResult.SUCCESS); }
        @Override public void connect() { blockingConnect(); }
        @Override public void disconnect() { }
        @Override public void reconnect() { }
        @Override public com.google.android.gms.common.api.PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override public void stopAutoManage(android.support.v4.app.FragmentActivity a) { }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) { return callbacks.contains(c); }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks c) { callbacks.remove(c); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public void dump(String p, FileDescriptor fd, PrintWriter w, String[] a) { }
    }
}
