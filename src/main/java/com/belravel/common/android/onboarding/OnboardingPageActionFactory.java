package com.belravel.common.android.onboarding;

import android.app.Activity;

/**
 * Makes the action of an onboarding page, for the activity showing it.
 */
public interface OnboardingPageActionFactory {
	/**
	 * Called with the page being shown and the activity showing it.
	 */
	OnboardingPageAction create(OnboardingPage page, Activity activity);
}
