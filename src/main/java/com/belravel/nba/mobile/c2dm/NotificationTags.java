package com.belravel.nba.mobile.c2dm;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The push categories of a notifications config (its Tag children), in config order.
 */
public class NotificationTags extends ArrayList<NotificationTag> {

	public NotificationTags(Node configNode) {
		for (Node tagNode : configNode.getChildrenWithName("Tag")) {
			add(new NotificationTag(tagNode));
		}
	}

	/** The tag with this id, or null. */
	public NotificationTag getTag(String tagId) {
		for (NotificationTag tag : this) {
			// Tags without an Id are skipped, and a null tagId matches none.
			if (tag.tag_id != null && tag.tag_id.equals(tagId)) {
				return tag;
			}
		}
		return null;
	}
}
