package com.belravel.common.android.onboarding;

/**
 * Tells whether the user already opted in to what a page asks for, so the page is not shown.
 */
public interface OnboardingSettingsChecker {
	/**
	 * True means the page for that action type is skipped.
	 */
	boolean hasOptedIn(OnboardingPage.PageActionType pageActionType);
}
