/*
 * Built from a Section node: its Title attribute and one MediaItem per MediaItem child, in
 * document order.
 */
package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled section of a media document: its MediaItem children.
 */
public class MediaSection implements Serializable {

	public String title;
	private final ArrayList<MediaItem> items = new ArrayList<MediaItem>();

	public MediaSection(Node node) {
		title = node.getAttributeWithName("Title");
		for (Node item : node.getChildrenWithName("MediaItem")) {
			items.add(new MediaItem(item));
		}
	}

	/**
	 * Returns the internal list itself, so changes made by a caller change the section.
	 */
	public ArrayList<MediaItem> getItems() {
		return items;
	}
}
