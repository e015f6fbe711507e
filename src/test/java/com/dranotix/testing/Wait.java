/*
 * Test helpers that poll a condition while idling the Robolectric main looper, and that read a
 * ticketing test resource as a string.
 */
package com.dranotix.testing;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds: replies from the stand-ins arrive on other threads. */
public final class Wait {
    private Wait() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        // A ten-second deadline; past it the wait fails with an AssertionError rather than hanging
        // the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass runs the queued main-thread tasks, then sleeps 20 ms so that work on other
            // threads can post its result.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle after success runs any tasks posted along with the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String resource(String name) throws IOException {
        try (InputStream in = Wait.class.getResourceAsStream("/ticketing/" + name)) {
            // The \A delimiter makes next() return the whole stream as one token. An empty
            // resource makes next() throw NoSuchElementException.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
