// Stand-in for Google Play services GCM network manager (com.google.android.gms.gcm), which no registry serves: the members that the app calls.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    final long period, flex;

    PeriodicTask(Builder b) {
        super(b);
        period = b.period;
        flex = b.flex;
    }

    public long getPeriod() { return period; }

    public static class Builder extends Task.Builder<Builder> {
        long period, flex;

        public Builder setPeriod(long seconds) { period = seconds; return this; }
        public Builder setFlex(long seconds) { flex = seconds; return this; }
        /**
         * Builds unchecked; Play services requires a period.
         */
        @Override public PeriodicTask build() { return new PeriodicTask(this); }
    }
}
