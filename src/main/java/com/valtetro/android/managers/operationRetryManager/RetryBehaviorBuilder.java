package com.valtetro.android.managers.operationRetryManager;

import java.util.HashMap;
import java.util.Map;

public class RetryBehaviorBuilder {

    /**
     * Cache of prebuilt behaviors; each identifier is built at most once and the same instance is
     * shared by every caller.
     */
    private final Map<PreBuiltRetryBehavior, IRetryBehavior> preBuiltRetryBehaviors =
            new HashMap<>();

    public enum PreBuiltRetryBehavior {
        defaultBehavior,
        none,
        threeAttempts,
        threeAttemptsWithIncreasingTimeout
    }

    // Singleton property & methods
    private static RetryBehaviorBuilder theInstance;
    /**
     * Lazy singleton without synchronization; the cache map is not guarded either.
     */
    public static RetryBehaviorBuilder getInstance() {
        if (theInstance == null) {
            theInstance = new RetryBehaviorBuilder();
        }

        return theInstance;
    }

    /**
     * Returns a prebuilt instance of the requested behavior, or null if that
     * instance cannot be created.
     *
     * @param behaviorIdentfier the enumerated description of the behavior (defaultBehavior, none)
     * @return the pre-built behavior
     */
    public IRetryBehavior getPrebuilt(final PreBuiltRetryBehavior behaviorIdentfier) {
        // A null identifier finds nothing here and then makes the switch in createPreBuiltBehavior
        // throw NullPointerException.
        IRetryBehavior requestedBehavior =
                preBuiltRetryBehaviors.get(behaviorIdentfier);

        if (requestedBehavior != null) {
            return requestedBehavior;
        }

        requestedBehavior = createPreBuiltBehavior(behaviorIdentfier);
        // For none no behavior exists, so nothing is cached and every request rebuilds and returns
        // null.
        if (requestedBehavior == null) {
            return null;
        }

        preBuiltRetryBehaviors.put(behaviorIdentfier, requestedBehavior);

        return requestedBehavior;
    }

    private static IRetryBehavior createPreBuiltBehavior(PreBuiltRetryBehavior behaviorIdentfier) {
        RetryBehavior preBuiltRetryBehavior = new RetryBehavior();

        switch (behaviorIdentfier) {

            // defaultBehavior and threeAttempts share the same settings but are cached as separate
            // instances.
            case defaultBehavior:
            case threeAttempts:
                preBuiltRetryBehavior.setInitialTimeoutLengthInSeconds(10);
                preBuiltRetryBehavior.setMaximumNumberOfRetries(3);
                preBuiltRetryBehavior.setNotificationOptions(UserNotificationOption.none);
                preBuiltRetryBehavior.setRetryTimeoutFactor(1.0f);
                break;
            case threeAttemptsWithIncreasingTimeout:
                preBuiltRetryBehavior.setInitialTimeoutLengthInSeconds(10);
                preBuiltRetryBehavior.setMaximumNumberOfRetries(3);
                preBuiltRetryBehavior.setNotificationOptions(UserNotificationOption.finalFailedAttempt);
                // With a factor of 2.0 the timeout is meant to grow per retry, e.g. 10, 20, 40
                // seconds if applied to each retry.
                preBuiltRetryBehavior.setRetryTimeoutFactor(2.0f);
                break;
            case none:
            default:
                // no behavior is built for these
                preBuiltRetryBehavior = null;
        }

        return preBuiltRetryBehavior;
    }

    /**
     * Given the various values that can be supplied to an instance, create an instance with
     * the specified values.
     *
     * @param initialTimeoutLengthInSeconds The initial timeout (in seconds)
     * @param maximumNumberOfRetries The maximum number of retries
     * @param notificationOptions which notifications actually get sent back to the caller (e.g., none, finalFailedAttempt)
     * @param retryTimeoutFactor The factor by which the timeout increases with each iteration.
     * @return the new behavior
     */
    public IRetryBehavior buildCustom(int initialTimeoutLengthInSeconds,
                                      int maximumNumberOfRetries,
                                      UserNotificationOption notificationOptions,
                                      float retryTimeoutFactor) {
        // Throws IllegalArgumentException when a value is outside the limits checked by
        // RetryBehavior.
        return new RetryBehavior(
                        initialTimeoutLengthInSeconds,
                        maximumNumberOfRetries,
                        notificationOptions,
                        retryTimeoutFactor);
    }
}
