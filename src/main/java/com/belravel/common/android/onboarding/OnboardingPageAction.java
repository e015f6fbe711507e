package com.belravel.common.android.onboarding;

/**
 * What an onboarding page does when the user accepts it; calls the callback when done.
 */
public interface OnboardingPageAction {
	/**
	 * Implementations must call callback when they are done.
	 */
	void call(Action0 callback);
}
