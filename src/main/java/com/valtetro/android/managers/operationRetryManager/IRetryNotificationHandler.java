package com.valtetro.android.managers.operationRetryManager;

/**
 * This interface is used to support the various events that can occur in
 * the course of a retry attempt.
 */
public interface IRetryNotificationHandler {

    /**
     * This method is called when an attempt to perform a scenario has failed.
     *
     * Includes the exception (if supplied) thrown by the operation
     * and an informative string from the operation attempter.
     *
     * @param scenario The scenario driving the retry driver.
     * @param operationException The original exception thrown by the operation.
     * @param practitionerNotes The practitioner notes left by the operation
     */
    void notifyUserOfFailure(IRetryScenario scenario,
                             Exception operationException,
                             String practitionerNotes);

    /**
     * This method is called when an attempt to perform a scenario has succeeded.
     *
     * Includes an informative string from the operation attempter.
     *
     * @param scenario The scenario driving the retry driver.
     * @param practitionerNotes The practitioner notes left by the operation
     */
    void notifyUserOfSuccess(IRetryScenario scenario, String practitionerNotes);

    /**
     * This method is called to perform the scenario which will receive the retry behavior.
     * that includes two behaviors:
     *
     * Actually attempting the operation.
     *
     * Providing information to allow the manager driving the retry to
     * communicate information back about success or failure.
     *
     * @param scenario The scenario driving the retry driver.
     */
    void performOperation(IRetryScenario scenario);
}
