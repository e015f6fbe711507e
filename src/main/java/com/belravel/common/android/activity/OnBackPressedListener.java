package com.belravel.common.android.activity;

/**
 * Gets the back press first; returning true consumes it.
 */
public interface OnBackPressedListener {
	/**
	 * Returning false lets the screen's own back handling run.
	 */
	boolean onBackPressed();
}
