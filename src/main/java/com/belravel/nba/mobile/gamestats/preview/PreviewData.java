package com.belravel.nba.mobile.gamestats.preview;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsData;

/**
 * The preview of a game not yet played: its title and story.
 */
public class PreviewData extends GameStatsData {

	private static final long serialVersionUID = 5927404164611932113L;

	public String title;
	public String text;

	/**
	 * Title and text are read as child texts of the node.
	 */
	public PreviewData(Node node, String gameId) {
		super(gameId);
		title = node.getTextForChild("Title");
		text = node.getTextForChild("Text");
	}
}
