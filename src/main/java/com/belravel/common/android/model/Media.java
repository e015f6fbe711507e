package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The media of a headline (a game's or event's videos, photos, news): a header image, its
 * Section children, and the message shown when no media is available.
 */
public class Media implements Serializable {

	public String headerImage;
	public String unavailable;
	/**
	 * Empty, not null, when the element has no Section children; sections keep document order.
	 */
	public ArrayList<MediaSection> mediaSections = new ArrayList<MediaSection>();

	public Media(Node node) {
		headerImage = node.getTextForChild("HeaderImage");
		unavailable = node.getTextForChild("Unavailable");
		for (Node section : node.getChildrenWithName("Section")) {
			mediaSections.add(new MediaSection(section));
		}
	}
}
