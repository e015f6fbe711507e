package com.valtetro.android.managers.operationRetryManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This Manager supports the task of ensuring that an operation continues to be attempted
 * until either it has succeeded or a predetermined number of retries have occurred.
 *
 * During the course of these attempts, the Retry Manager is invoked by the caller to provide
 * notifications of either successful completion of the operation or a failure.
 *
 * A block of code can then be supplied to the IRetryNotificationHandler interface's implementation
 * to take action before the scenario continues or to do cleanup if the operation has either succeeded
 * or failed with no further possible retries.
 *
 * Each operation is handled by a separate ScenarioDriver instance.
 *
 * In this singleton, the ScenarioDrivers are kept in a map keyed by their scenario.
 *
 */
public class OperationRetryManager
        implements IScenarioDriver {

    // Singleton property & methods
    private static OperationRetryManager theInstance;
    private OperationRetryManager() { }
    /**
     * Lazy singleton without synchronization; the map is a synchronized HashMap.
     */
    public static OperationRetryManager getInstance() {
        if (theInstance == null) {
            theInstance = new OperationRetryManager();
        }

        return theInstance;
    }

    /**
     * RetryScenario overrides hashCode but only overloads equals, so HashMap lookups match by
     * identity: only the very scenario object returned by attemptOperation finds its driver.
     */
    private final Map<IRetryScenario, ScenarioDriver> scenarioDriverHashMap =
            Collections.synchronizedMap(new HashMap<IRetryScenario, ScenarioDriver>());

    private ScenarioDriver getScenarioDriver(final IRetryScenario scenario) {
        // return the driver for this scenario
        if (scenario == null) {
            return null;
        }
        return scenarioDriverHashMap.get(scenario);
    }

    private IRetryScenario setupOperation(final IRetryBehavior behavior,
                                          final IRetryNotificationHandler notificationHandler,
                                          final boolean invokeThroughUIThread) {
        // A null behavior yields no scenario, which the caller sees as a null driver and a null
        // result.
        if (behavior == null) return null;
        final RetryScenario newScenario = new RetryScenario(behavior);
        // RetryScenario casts the behavior to RetryBehavior, so any other IRetryBehavior
        // implementation throws ClassCastException here.
        newScenario.setNotificationHandler(notificationHandler);

        // This driver will execute this operation and all of its
        // retries; it removes the scenario when it completes
        final ScenarioDriver driver = new ScenarioDriver(
                newScenario,
                new ScenarioDriver.IScenarioCompletionHandler() {
                    @Override
                    public void onScenarioComplete(IRetryScenario scenario) {
                        completeScenario(scenario);
                    }
                });
        driver.setInvokeSuccessAndFailureHandlersOnMainThread(invokeThroughUIThread);
        // Registered before the driver runs so that failure and success notes from the operation
        // can find it.
        scenarioDriverHashMap.put(newScenario, driver);

        return newScenario;
    }

    /**
     * Starts or continues a scenario, registering it if it has not yet been registered.
     *
     * The supplied data (behavior & handlers) may be used instead of
     * any pre-existing data about corresponding fields in a scenario,
     * depending on the implementation it must not be assumed that the
     * data is required to be provided.
     *
     * @param behavior The behavior to use in running this scenario, if null, nothing is attempted.
     * @param invokeThroughUIThread  If true, the success and failure callbacks are invoked on the main thread.
     * @param notificationHandler  The handler for the notifications of any changes in the scenario
     * @return The IRetryScenario which was started or continued, or null if none could be set up.
     */
    @Override
    public IRetryScenario attemptOperation(final IRetryBehavior behavior,
                                           final boolean invokeThroughUIThread,
                                           final IRetryNotificationHandler notificationHandler) {
        // Every call creates and registers a new scenario; it never continues an existing one.
        final IRetryScenario preregisteredScenario =
                setupOperation(behavior, notificationHandler, invokeThroughUIThread);
        final ScenarioDriver driver = getScenarioDriver(preregisteredScenario);

        if (driver == null) {
            return null;
        }

        return driver.attemptOperation( behavior, invokeThroughUIThread, notificationHandler );
    }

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
    @Override
    public void noteAttemptFailed(final IRetryScenario scenario,
                                  final Exception operationException,
                                  final String practitionerNotes) {
        final ScenarioDriver driver = getScenarioDriver(scenario);
        if (driver == null) {
            return;
        }

        driver.noteAttemptFailed(scenario, operationException, practitionerNotes);
    }

    /**
     * Updates the notification handler for the scenario with the notification
     * that an attempt to operate has succeeded. This signals the end of the scenario
     * which will be removed when its notification completes.
     *
     * @param scenario the scenario driving the notification dispatcher.
     * @param finalResults The results from passing out the notification from the last operation
     */
    @Override
    public void noteAttemptSucceeded(final IRetryScenario scenario,
                                     final String finalResults) {
        final ScenarioDriver driver = getScenarioDriver(scenario);
        if (driver == null) {
            return;
        }

        driver.noteAttemptSucceeded(scenario, finalResults);
    }

    /**
     * Notifies the scenario to cancel any pending retry and allow the reference
     * supplied by the original call to be released.
     *
     * @param scenario the scenario driving the notification dispatcher.
     */
    @Override
    public void completeScenario(final IRetryScenario scenario) {
        final ScenarioDriver driver = getScenarioDriver(scenario);
        if (driver == null) {
            return;
        }

        // Tear down before removing, while the driver can still be reached through the map.
        driver.tearDown();
        scenarioDriverHashMap.remove(scenario);
    }

}
