package com.valtetro.android.managers.operationRetryManager;

/**
 Options for how/when user should be informed of success and/or failure of retriable operations. 
 */
public enum UserNotificationOption
{
	/** Every failed attempt. */
	everyFailedAttempt,
	/** Only the final failed attempt. */
	finalFailedAttempt,
	/** Only after the first failed attempt. */
	firstFailedAttempt,
	/** None. */
	none,
	/** Only on success after at least one failed attempt. */
	successAfterFailure
}
