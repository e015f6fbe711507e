package com.belravel.nba.mobile.depth.data;

import android.graphics.Bitmap;

import com.belravel.common.android.xml.Node;

/**
 * One player listed at a depth chart position; image holds the thumbnail once downloaded.
 */
public class Player {

	public String id;
	public String name;
	public String number;
	public String stat1;
	public String stat2;
	public String image_url;
	/**
	 * Not read from the feed. It stays null until the thumbnail is downloaded.
	 */
	public Bitmap image;

	public Player(Node node) {
		id = node.getAttributeWithName("Id");
		name = node.getAttributeWithName("Name");
		number = node.getAttributeWithName("Number");
		stat1 = node.getAttributeWithName("Stat1");
		stat2 = node.getAttributeWithName("Stat2");
		// Unlike the other fields, the URL comes from a child element's text rather than an
		// attribute.
		image_url = node.getTextForChild("ImageUrl");
	}
}
