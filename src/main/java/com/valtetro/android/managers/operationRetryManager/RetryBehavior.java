/*
 * Holds the settings for retrying an operation: the initial timeout in seconds, the number of
 * retries, which user notifications to send and the factor by which the timeout grows.
 * RetryBehaviorBuilder.buildCustom uses the validating constructor. The prebuilt behaviors start
 * from the empty constructor and fill the fields through the setters.
 */
package com.valtetro.android.managers.operationRetryManager;

/**
 * Defines the behavior for the operation retries
 *
 */

class RetryBehavior
        implements IRetryBehavior {

    private int initialTimeoutLengthInSeconds;      // default 10, max 50 sec

    private int maximumNumberOfRetries;             // default 3, max 25

    private UserNotificationOption notificationOptions;

    /**
     * Multiplier for the timeout on each iteration; the prebuilt behaviors use 1.0 for a constant
     * timeout and 2.0 for a growing one.
     */
    private float retryTimeoutFactor;

    // constraints on input values

    private static final int minimumAllowableTimeOutInSecs = 0;

    private static final int maximumAllowableTimeOutInSecs = 50;

    private static final int maximumAllowableRetries = 25;

    private static final float maximumRetryTimeoutFactor = 10f;

    /**
     * Leaves every field at its Java default (0, null, 0f) until the setters are called.
     */
    RetryBehavior() {

    }

    // the constructor is visible to the factory, which is provided
    // in the manager framework separately
    protected RetryBehavior(int initialTimeoutOverride,
                            int retryAttemptsOverride,
                            UserNotificationOption notificationsOverride,
                            float retryTimeoutFactorOverride)
            throws IllegalArgumentException {

        // The timeout must lie in 0..50 inclusive, so 51 or -1 throw IllegalArgumentException.
        if (initialTimeoutOverride < minimumAllowableTimeOutInSecs
                || initialTimeoutOverride >maximumAllowableTimeOutInSecs ) {
            String errMsg = String.format("Param 'initialTimeoutLengthInSeconds' must be between %d and %d.",
                    minimumAllowableTimeOutInSecs,
                    maximumAllowableTimeOutInSecs);
            throw new IllegalArgumentException(errMsg);
        }
        // Only an upper bound is checked: any count up to and including 25 is accepted.
        if (retryAttemptsOverride > maximumAllowableRetries) {
            String errMsg = String.format("Param 'maximumNumberOfRetries' must be less than %d.",
                    maximumAllowableRetries);
            throw new IllegalArgumentException(errMsg);
        }
        // Only an upper bound is checked: any factor up to and including 10.0 is accepted.
        if (retryTimeoutFactorOverride > maximumRetryTimeoutFactor) {
            String errMsg = String.format("Param 'retryTimeoutFactor' must be less than %.2f",
                    maximumRetryTimeoutFactor);
            throw new IllegalArgumentException(errMsg);
        }

        // Fields are assigned only after all three checks pass, so a rejected call yields no
        // object.
        initialTimeoutLengthInSeconds = initialTimeoutOverride;
        maximumNumberOfRetries = retryAttemptsOverride;
        notificationOptions = notificationsOverride;
        retryTimeoutFactor = retryTimeoutFactorOverride;
    }

    protected int getInitialTimeoutLengthInSeconds() {
        return initialTimeoutLengthInSeconds;
    }

    protected int getMaximumNumberOfRetries() {
        return maximumNumberOfRetries;
    }

    protected UserNotificationOption getNotificationOptions() {
        return notificationOptions;
    }

    protected float getRetryTimeoutFactor() {
        return retryTimeoutFactor;
    }

    /**
     * The setters apply none of the constructor's range checks.
     */
    protected void setInitialTimeoutLengthInSeconds(int initialTimeoutLengthInSeconds) {
        this.initialTimeoutLengthInSeconds = initialTimeoutLengthInSeconds;
    }

    protected void setMaximumNumberOfRetries(int maximumNumberOfRetries) {
        this.maximumNumberOfRetries = maximumNumberOfRetries;
    }

    protected void setNotificationOptions(UserNotificationOption notificationOptions) {
        this.notificationOptions = notificationOptions;
    }

    protected void setRetryTimeoutFactor(float retryTimeoutFactor) {
        this.retryTimeoutFactor = retryTimeoutFactor;
    }
}
