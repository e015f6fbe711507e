package com.belravel.common.android.activity;

/**
 * A screen that lets a listener take over its back button.
 */
public interface OnBackButtonHook {
	/**
	 * The listener sees back presses first; see OnBackPressedListener.
	 */
	void setOnBackButtonListener(OnBackPressedListener listener);
}
