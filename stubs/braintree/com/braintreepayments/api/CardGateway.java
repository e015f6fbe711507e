// Stand-in for the card payment gateway behind the ordering backend's Braintree client: it declines every
// card, unless a test's own call approves them.
package com.braintreepayments.api;

public final class CardGateway {
    private static volatile boolean approving;

    private CardGateway() {
    }

    /** For a test's own call only. */
    public static void setApproving(boolean approve) {
        approving = approve;
    }

    public static boolean isApproving() {
        return approving;
    }
}
