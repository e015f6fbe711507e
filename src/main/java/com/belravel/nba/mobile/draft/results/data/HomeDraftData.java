package com.belravel.nba.mobile.draft.results.data;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The home feed's Draft node: its title, whether the draft and the pick clock are running, the pick
 * clock's seconds as of its Timestamp, and the picks in feed order; a missing node gives no picks.
 */
public class HomeDraftData extends ArrayList<Pick>
{
	public String title;
	public boolean draftRunning;
	public boolean clockRunning;
	public int seconds;
	/** When the clock showed seconds; an unreadable Timestamp counts from the time the feed was read. */
	public Date timestamp = new Date();

	/**
	 * On a null node, title stays null, both flags false, seconds 0, timestamp the time of
	 * construction, and there are no picks.
	 */
	public HomeDraftData(Node node)
	{
		if (node == null)
			return;
		title = node.getAttributeWithName("Title");
		draftRunning = node.getBooleanAttributeWithName("Running");
		clockRunning = node.getBooleanAttributeWithName("ClockRunning");
		// With no Seconds attribute the clock starts from 0.
		seconds = node.getIntAttributeWithName("Seconds", 0);
		try {
			timestamp = DateFormatter.parseIso8601(node.getAttributeWithName("Timestamp"));
		} catch (ParseException e) {
			timestamp = new Date();
		}
		for (Node n : node.getChildrenWithName("Pick"))
			add(new Pick(n));
	}
}
