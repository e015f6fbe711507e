package com.belravel.common.android.ui.tabs;

/**
 * Told when a tab of the tab bar is tapped.
 */
public interface OnTabClickListener {
	void onTabClick(TextTab tab);
}
