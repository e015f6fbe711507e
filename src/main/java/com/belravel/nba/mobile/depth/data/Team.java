package com.belravel.nba.mobile.depth.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One unit (offense, defense, special teams) laid out as rows of positions, as the field draws
 * them; a Position without an Id leaves a gap in its row.
 */
public class Team {

	public Map<String, Position> positions = new HashMap<String, Position>();
	public Map<String, String> labels = new HashMap<String, String>();
	private final ArrayList<String[]> rows = new ArrayList<String[]>();

	public Team(Node node) {
		for (Node row : node.getChildrenWithName("Row")) {
			ArrayList<Node> rowPositions = row.getChildrenWithName("Position");
			// The array is sized to every Position in the row, so a skipped one leaves a null at
			// its index and later positions keep their column.
			String[] ids = new String[rowPositions.size()];
			for (int i = 0; i < ids.length; i++) {
				Position position = new Position(rowPositions.get(i));
				// For example, a row with ids A, "", C gives {A, null, C}.
				if (position.id.length() == 0)
					continue;
				ids[i] = position.id;
				// If an id repeats, the later position replaces the earlier one in both maps, but
				// the id stays in each of its rows.
				positions.put(position.id, position);
				labels.put(position.id, position.label);
			}
			rows.add(ids);
		}
	}

	/**
	 * The position ids row by row, null where a row has a gap.
	 */
	public String[][] getIds() {
		// A new array of the same row arrays.
		return rows.toArray(new String[rows.size()][]);
	}

	/**
	 * The label of the position with this id, or null when the unit has no such position.
	 */
	public String getPositionLabel(String id) {
		return labels.get(id);
	}
}
