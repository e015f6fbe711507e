// Stand-in for Google Play services GCM network manager (com.google.android.gms.gcm), which no registry serves: the members that the app calls.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    final String serviceName, tag;
    final Bundle extras;
    final boolean persisted, updateCurrent;
    final int requiredNetwork;

    /**
     * Copies the builder as it stands; the library's build() rejects a missing service with
     * IllegalArgumentException, while here a null service fails only at getName with
     * NullPointerException.
     */
    Task(Builder<?> b) {
        serviceName = b.service.getName();
        tag = b.tag;
        extras = b.extras;
        persisted = b.persisted;
        updateCurrent = b.updateCurrent;
        requiredNetwork = b.requiredNetwork;
    }

    public String getServiceName() { return serviceName; }
    public String getTag() { return tag; }
    public Bundle getExtras() { return extras; }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        Class<? extends GcmTaskService> service;
        String tag;
        Bundle extras;
        boolean persisted, updateCurrent;
        int requiredNetwork = NETWORK_STATE_CONNECTED;

        public B setService(Class<? extends GcmTaskService> s) { service = s; return (B) this; }
        public B setTag(String t) { tag = t; return (B) this; }
        public B setExtras(Bundle e) { extras = e; return (B) this; }
        public B setPersisted(boolean p) { persisted = p; return (B) this; }
        public B setUpdateCurrent(boolean u) { updateCurrent = u; return (B) this; }
        public B setRequiredNetwork(int n) { requiredNetwork = n; return (B) this; }
        public abstract Task build();
    }
}
