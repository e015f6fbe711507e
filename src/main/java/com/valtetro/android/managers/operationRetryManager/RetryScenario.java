/*
 * Identifies one retry run by a random UUID string and carries its retry behavior and notification
 * handler. OperationRetryManager creates one per attemptOperation call and uses it as the key of
 * its driver map, which relies on hashCode.
 */
package com.valtetro.android.managers.operationRetryManager;

import java.util.UUID;

public class RetryScenario
        implements IRetryScenario {

    /**
     * Random per instance, so two scenarios built from the same behavior still differ.
     */
    private final String uniqueId;

    private RetryBehavior retryBehavior;

    private IRetryNotificationHandler notificationHandler;

    protected RetryScenario(IRetryBehavior behavior) {
        // The cast requires a RetryBehavior or null; any other IRetryBehavior throws
        // ClassCastException.
        setRetryBehavior((RetryBehavior)behavior);
        uniqueId = UUID.randomUUID().toString();
    }

    /**
     * True only when both ids are non-empty and compareTo finds them equal.
     */
    public boolean equals(RetryScenario comparisonScenario) {
        if (comparisonScenario == null) {
            return false;
        }

        if (comparisonScenario.uniqueId == null || comparisonScenario.uniqueId.isEmpty()) {
            return false;
        }

        if (uniqueId == null || uniqueId.isEmpty()) {
            // in theory, this should probably never run but I guess we are covering all
            // of our bases here...
            return false;
        }

        return uniqueId.compareTo(comparisonScenario.uniqueId) == 0;
    }

    protected IRetryNotificationHandler getNotificationHandler() {
        return notificationHandler;
    }

    protected RetryBehavior getRetryBehavior() {
        return retryBehavior;
    }

    @Override
    public int hashCode() {
        // use the unique identifier as the ID
        return uniqueId != null ? uniqueId.hashCode() : 0;
    }

    protected void setNotificationHandler(IRetryNotificationHandler notificationHandler) {
        this.notificationHandler = notificationHandler;
    }

    protected void setRetryBehavior(RetryBehavior retryBehavior) {
        this.retryBehavior = retryBehavior;
    }

    /**
     * Clears only the handler; the behavior and id stay set.
     */
    protected void tearDown() {
        notificationHandler = null;
    }

    @Override
    public boolean isEqual(IRetryScenario otherScenario) {
        return this.equals(otherScenario);
    }
}
