package com.valtetro.android.managers.operationRetryManager;

/**
 * The public methods of an object which will actually invoke a scenario
 */
interface IScenarioDriver {

    /**
     * Starts or continues a scenario, registering it if it has not yet been registered.
     *
     * The supplied data (behavior & handlers) may be used instead of
     * any pre-existing data about corresponding fields in a scenario,
     * depending on the implementation it must not be assumed that the
     * data is required to be provided.
     *
     * This method is only provided for use by the OperationRetry Manager.
     *
     * @param behavior The behavior to use in running this scenario.
     * @param invokeThroughUIThread  If true, the success and failure callbacks are invoked on the main thread.
     * @param notificationHandler  The handler for the notifications of any changes in the scenario
     * @return The IRetryScenario which was started or continued.
     */
    IRetryScenario attemptOperation(IRetryBehavior behavior,
                                    boolean invokeThroughUIThread,
                                    IRetryNotificationHandler notificationHandler);

    /**
     * Notifies the scenario to cancel any pending retry and allow the reference
     * supplied by the original call to be released.
     *
     * @param scenario the scenario driving the notification dispatcher.
     */
    void completeScenario(IRetryScenario scenario);

    /**
     * Updates the notification handler for the scenario with the notification
     * that one attempt to perform the scenario has failed. Note that there may
     * be other attempts in progress in another state machine - whether this is
     * the case is managed by the scenario itself.
     *
     * @param scenario the scenario driving the notification dispatcher.
     * @param operationException The original exception thrown by the operation.
     * @param practitionerNotes The practitioner notes left by the operation
     */
    void noteAttemptFailed(IRetryScenario scenario,
                           Exception operationException,
                           String practitionerNotes);

    /**
     * Updates the notification handler for the scenario with the notification
     * that an attempt to operate has succeeded. This signals the end of the scenario
     * which will be removed when its notification completes.
     *
     * @param scenario the scenario driving the notification dispatcher.
     * @param finalResults The results from passing out the notification from the last operation
     */
    void noteAttemptSucceeded(IRetryScenario scenario, String finalResults);
}
