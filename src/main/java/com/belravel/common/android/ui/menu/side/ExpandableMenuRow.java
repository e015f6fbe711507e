package com.belravel.common.android.ui.menu.side;

import com.belravel.common.android.ui.menu.NavigationSideMenuEntry;

/**
 * A row of the expandable side menu; PARENT rows open to show their entry's children. Rows
 * without an entry (team logo, sponsor image) are drawn from the menu's own settings.
 */
public class ExpandableMenuRow extends MenuRow {

	public enum ExpandableRowType { ITEM, HEADING, IMAGE, TEAM_LOGO, DIVIDER, RADIO, PARENT }

	public ExpandableRowType row_type;

	public ExpandableMenuRow(ExpandableRowType rowType) {
		// A row without an entry, drawn from the menu's own settings.
		this(null, rowType);
	}

	public ExpandableMenuRow(NavigationSideMenuEntry entry, ExpandableRowType rowType) {
		super(entry);
		this.row_type = rowType;
	}
}
