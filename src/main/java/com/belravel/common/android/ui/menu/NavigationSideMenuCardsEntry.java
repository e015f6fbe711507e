package com.belravel.common.android.ui.menu;

import com.belravel.common.android.xml.Node;

/**
 * A Card of the cards-style menu config: an entry with an optional Header (title, image) shown
 * above it, Data key/values, and a favourite flag (Favorite attribute).
 */
public class NavigationSideMenuCardsEntry extends NavigationMenuEntry {

	public static class Header {
		public String title = "";
		public String image_uri = "";
	}

	public Header header = new Header();
	public boolean isFavourite;

	public NavigationSideMenuCardsEntry(Node card, String tag) {
		// The common Item children and attributes are read first. This adds the card's header,
		// flag and data.
		super(card, tag);
		Node h = card.getChildWithName("Header");
		header.title = h.getTextForChild("Title");
		header.image_uri = h.getTextForChild("Image");
		isFavourite = card.getBooleanAttributeWithName("Favorite");
		for (Node entry : card.getChildWithName("Data").getChildrenWithName("Entry")) {
			// A repeated Key keeps the Value of the last Entry.
			data.put(entry.getAttributeWithName("Key"), entry.getAttributeWithName("Value"));
		}
	}
}
