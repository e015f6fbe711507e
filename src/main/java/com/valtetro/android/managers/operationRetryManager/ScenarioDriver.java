/*
 * Runs one retry scenario from first attempt to completion. attemptOperation checks the attempt
 * count against the behavior's maximum, sleeps for a growing delay before any attempt after the
 * first, and then asks the scenario's notification handler to perform the operation. The outcome
 * comes back through noteAttemptFailed, which may notify the user and then calls attemptOperation
 * again, or through noteAttemptSucceeded, which may notify the user and then completes the
 * scenario. The failed and successful counters are shared across these calls. tearDown clears the
 * scenario, after which attemptOperation returns null.
 */
package com.valtetro.android.managers.operationRetryManager;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class ScenarioDriver implements IScenarioDriver
{

	//region Private Properties

	private static final int millisecondsInSecond = 1000;

	/**
	 * Receives the scenario once the attempt limit is reached or an attempt succeeds.
	 */
	private IScenarioCompletionHandler scenarioCompletionHandler;
	/**
	 * When true, success and failure notifications are posted to the main looper instead of
	 * running on the caller's thread. Only the setter changes it.
	 */
	private boolean invokeSuccessAndFailureHandlersOnMainThread = false;

	@NonNull
	private RetryBehavior retryBehavior;

	@NonNull
	private RetryScenario retryScenario;

	/**
	 * Together with numberOfSuccessfulAttempts this gives the attempts made so far, which drives
	 * both the limit check and the backoff exponent.
	 */
	private int numberOfFailedAttempts = 0;
	private int numberOfSuccessfulAttempts = 0;

	//endregion

	//region Construction

	protected ScenarioDriver(@NonNull RetryScenario retryScenario, @NonNull IScenarioCompletionHandler scenarioCompletionHandler)
	{
		if (retryScenario == null)
		{
			throw new IllegalArgumentException("Param 'retryScenario' must not be null");
		}

		if (scenarioCompletionHandler == null)
		{
			throw new IllegalArgumentException("Param 'scenarioCompletionHandler' must not be null");
		}

		this.scenarioCompletionHandler = scenarioCompletionHandler;

		// The behavior is read once here, and every later limit, delay and notification decision
		// uses this copy.
		this.retryBehavior = retryScenario.getRetryBehavior();

		this.retryScenario = retryScenario;
	}

	//endregion Construction

	//region Private Methods

	private int getTotalAttempts()
	{
		return numberOfFailedAttempts + numberOfSuccessfulAttempts;
	}

	private void performFailureNotification(final Exception exception, final String message)
	{
		// The direct call runs on whatever thread reported the attempt's outcome.
		if (!invokeSuccessAndFailureHandlersOnMainThread)
		{
			retryScenario.getNotificationHandler().notifyUserOfFailure(retryScenario, exception, message);
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					retryScenario.getNotificationHandler().notifyUserOfFailure(retryScenario, exception, message);
				}
			});
		}

	}

	private void performSuccessNotification(final String message)
	{
		if (!invokeSuccessAndFailureHandlersOnMainThread)
		{
			retryScenario.getNotificationHandler().notifyUserOfSuccess(retryScenario, message);
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					retryScenario.getNotificationHandler().notifyUserOfSuccess(retryScenario, message);
				}
			});
		}
	}

	//endregion Private Methods

	//region Protected Methods

	protected void tearDown()
	{
		// The null check lets tearDown be called more than once.
		if (retryScenario != null)
		{
			retryScenario.tearDown();
			retryScenario = null;
		}
	}

	//endregion Protected Methods

	//region Public Methods

	@Override
	public
	@Nullable
	IRetryScenario attemptOperation(@Nullable final IRetryBehavior currentRetryBehavior, final boolean invokeNotificationHandlersOnMainThread, @NonNull final IRetryNotificationHandler notificationHandler)
	{
		if (retryScenario == null)
		{
			/*
			If scenario has been torn down then get out of the process.
			 */
			return null;
		}

		int numberOfAttemptsSoFar = getTotalAttempts();

		/*
		If we've made the currently permitted number of attempts, then complete the scenario.
		 */
		if (numberOfAttemptsSoFar >= retryBehavior.getMaximumNumberOfRetries())
		{
			// With a maximum of 3, once three attempts of any outcome are recorded, the next call
			// completes the scenario and returns null.
			completeScenario(retryScenario);
			return null;
		}

		/*
		If this is not just the first attempt, wait for the appropriate timeout until trying again.
		 */
		int initialTimeoutLengthInSeconds;

		// The first attempt never waits, and a non-positive initial timeout disables waiting
		// entirely. With initial 2 and factor 2, the delay is 2·2^1 = 4 s after one attempt and 8
		// s after two. The int cast truncates, so initial 3 with factor 1.5 after one attempt
		// gives 4 s.
		if (numberOfAttemptsSoFar > 0 && (initialTimeoutLengthInSeconds = retryBehavior.getInitialTimeoutLengthInSeconds()) > 0)
		{
			int timeoutInSeconds = (int)((float)initialTimeoutLengthInSeconds * (float)Math.pow(retryBehavior.getRetryTimeoutFactor(), getTotalAttempts()));

			try
			{
				// Blocks the calling thread. An interruption only ends the wait early, and the
				// attempt still proceeds.
				Thread.sleep(timeoutInSeconds * millisecondsInSecond);
			}
			catch (InterruptedException ex)
			{
			}
		}

		// The handler is expected to report back through noteAttemptFailed or
		// noteAttemptSucceeded.
		retryScenario.getNotificationHandler().performOperation(retryScenario);

		return retryScenario;
	}

	@Override
	public void noteAttemptFailed(final @Nullable IRetryScenario retryScenario, @Nullable final Exception exception, @Nullable final String failureMessage)
	{
		// The counter increments even if the scenario has already been torn down.
		this.numberOfFailedAttempts += 1;

		boolean shouldNotifyUserOfFailure = false;

		switch (retryBehavior.getNotificationOptions())
		{
			case firstFailedAttempt:
				// True only on the first failure, when the count is 1.
				shouldNotifyUserOfFailure = this.numberOfFailedAttempts < 2;
				break;
			case finalFailedAttempt:
				// With a maximum of 3, only the third failure notifies.
				shouldNotifyUserOfFailure = this.numberOfFailedAttempts >= retryBehavior.getMaximumNumberOfRetries();
				break;
			case everyFailedAttempt:
				shouldNotifyUserOfFailure = true;
				break;
			case successAfterFailure:
				shouldNotifyUserOfFailure = false;
				break;
			default:
				shouldNotifyUserOfFailure = false;
				break;
		}

		// After teardown the failure is counted, but nothing is notified or retried.
		if (this.retryScenario == null)
		{
			return;
		}

		if (shouldNotifyUserOfFailure)
		{
			performFailureNotification(exception, failureMessage);
		}

		// Retries, and this call completes the scenario instead if the limit has now been reached.
		attemptOperation(this.retryBehavior, this.invokeSuccessAndFailureHandlersOnMainThread, this.retryScenario.getNotificationHandler());
	}

	@Override
	public void noteAttemptSucceeded(@Nullable final IRetryScenario retryScenario, @Nullable final String successMessage)
	{
		this.numberOfSuccessfulAttempts += 1;

		boolean shouldNotifyUserOfSuccess = false;

		switch (retryBehavior.getNotificationOptions())
		{
			case successAfterFailure:
				// For example, a failure followed by a success notifies; a first-try success does
				// not.
				shouldNotifyUserOfSuccess = (numberOfFailedAttempts > 0);
				break;
			default:
				shouldNotifyUserOfSuccess = false;
				break;
		}

		if (shouldNotifyUserOfSuccess)
		{
			performSuccessNotification(successMessage);
		}

		// Every success completes the scenario, whatever the notification option.
		completeScenario(this.retryScenario);
	}

	@Override
	public void completeScenario(final @Nullable IRetryScenario retryScenario)
	{
		this.scenarioCompletionHandler.onScenarioComplete(retryScenario);
	}

	public boolean getInvokeSuccessAndFailureHandlersOnMainThread()
	{
		return invokeSuccessAndFailureHandlersOnMainThread;
	}

	public void setInvokeSuccessAndFailureHandlersOnMainThread(final boolean invokeSuccessAndFailureHandlersOnMainThread)
	{
		this.invokeSuccessAndFailureHandlersOnMainThread = invokeSuccessAndFailureHandlersOnMainThread;
	}

	//endregion Public Methods

	//region IScenarioCompletionHandler
	protected interface IScenarioCompletionHandler
	{
		public void onScenarioComplete(final @Nullable IRetryScenario retryScenario);
	}

	//endregion IScenarioCompletionHandler
}
