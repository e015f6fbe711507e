// Stand-in for Google Play services GCM network manager (com.google.android.gms.gcm), which no registry serves: the members that the app calls.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    final long windowStart, windowEnd;

    OneoffTask(Builder b) {
        super(b);
        windowStart = b.windowStart;
        windowEnd = b.windowEnd;
    }

    public static class Builder extends Task.Builder<Builder> {
        long windowStart, windowEnd;

        public Builder setExecutionWindow(long startSeconds, long endSeconds) { windowStart = startSeconds; windowEnd = endSeconds; return this; }
        /**
         * Builds unchecked; Play services requires an execution window.
         */
        @Override public OneoffTask build() { return new OneoffTask(this); }
    }
}
