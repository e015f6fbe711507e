package com.dranotix.presencesdk.util;

/**
 * Tells the SDK's build flavours apart; this build talks to the configured service, never to mocks.
 */
public final class PsdkFlavorHelper {
    private PsdkFlavorHelper() {
    }

    public static boolean isMockFlavor() {
        // Always false here, so callers' mock branches never run.
        return false;
    }
}
