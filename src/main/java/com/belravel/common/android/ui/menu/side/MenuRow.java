package com.belravel.common.android.ui.menu.side;

import com.belravel.common.android.ui.menu.NavigationSideMenuEntry;

/**
 * One row of a side menu list: an entry shown as a row of the given type.
 */
public class MenuRow {

	public enum RowType { ITEM, HEADING, IMAGE, TEAM_LOGO, DIVIDER, RADIO }

	public NavigationSideMenuEntry entry;

	/**
	 * The entry may be null, as for the expandable menu's logo and image rows.
	 */
	public MenuRow(NavigationSideMenuEntry entry) {
		this.entry = entry;
	}
}
