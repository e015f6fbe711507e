package com.belravel.nba.mobile.depth;

/**
 * Told which position icon of the field is selected, by its id; null when none is.
 */
public interface OnPositionClickListener {
	/**
	 * position is one of the ids from Team.getIds.
	 */
	void onPositionClick(String position);
}
