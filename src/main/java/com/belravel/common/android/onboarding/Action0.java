package com.belravel.common.android.onboarding;

/**
 * Called back when an onboarding page action is done.
 */
public interface Action0 {
	/**
	 * Signals that the page action has finished.
	 */
	void call();
}
