package com.belravel.nba.mobile.gamestats.recap;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsData;

/**
 * The recap of a finished game: its title and story.
 */
public class RecapData extends GameStatsData {

	private static final long serialVersionUID = -3328105623040467221L;

	public String title;
	public String text;

	/**
	 * Title and text are read as child texts of the node.
	 */
	public RecapData(Node node, String gameId) {
		super(gameId);
		title = node.getTextForChild("Title");
		text = node.getTextForChild("Text");
	}
}
