/*
 * Polls a switch state file through a handler on the main looper and calls every listener with the
 * trimmed state whenever a successful read differs from the last one. start posts the poll
 * runnable, which reschedules itself every POLL_MILLIS. stop clears the running flag and removes
 * the pending post. A failed or empty read is skipped, and the file is read again on the next
 * tick.
 */
package com.belravel.nba.mobile.video;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches a hardware switch of the device (/sys/class/switch/NAME/state, e.g. "hdmi") and tells
 * its listeners each time the state changes. Building one for a switch the device does not have
 * throws.
 */
public class HardwareObserver
{
    public interface HardwareStateChangeListener
    {
        void onHardwareStateChange(String newState);
    }

    /**
     * Delay in milliseconds between the end of one read and the next.
     */
    private static final long POLL_MILLIS = 1000;

    private final File stateFile;
    private final List<HardwareStateChangeListener> listeners = new ArrayList<HardwareStateChangeListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last state reported to listeners. It is null until the first successful read, so that
     * first read always notifies.
     */
    private String state;
    /**
     * Checked at the top of each poll, so a run that fires after stop exits without rescheduling.
     */
    private boolean running;

    public HardwareObserver(String name) throws FileNotFoundException
    {
        stateFile = new File("/sys/class/switch/" + name + "/state");
        // Readability is checked only here. If the file later becomes unreadable, readState
        // returns null and polling carries on.
        if (!stateFile.canRead())
            throw new FileNotFoundException(stateFile.getPath());
    }

    public void addHardwareChangeListener(HardwareStateChangeListener listener)
    {
        listeners.add(listener);
    }

    public void start()
    {
        running = true;
        // post runs the first read right away on the main looper, not after a delay.
        handler.post(poll);
    }

    public void stop()
    {
        running = false;
        // removeCallbacks drops the pending delayed run, so no further reads happen until start is
        // called again.
        handler.removeCallbacks(poll);
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!running)
                return;
            String current = readState();
            // A null read leaves state unchanged and notifies no one. Reads of "1", "1", "0"
            // notify twice: once for "1" and once for "0".
            if (current != null && !current.equals(state)) {
                state = current;
                for (HardwareStateChangeListener l : listeners)
                    l.onHardwareStateChange(current);
            }
            // Reschedules even after a failed read, so polling continues while running is true.
            handler.postDelayed(this, POLL_MILLIS);
        }
    };

    private String readState()
    {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(stateFile));
            try {
                String line = reader.readLine();
                // Only the first line is used, and trim drops the whitespace around it, so a line
                // of "1 " is reported as "1".
                return line == null ? null : line.trim();
            } finally {
                // The reader is closed in finally so that an exception from readLine does not leak
                // the file handle.
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
