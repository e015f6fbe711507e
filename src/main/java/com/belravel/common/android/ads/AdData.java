package com.belravel.common.android.ads;

import com.belravel.common.android.xml.Node;

/**
 * An ad shipped with the app (static ads, from a raw XML resource).
 */
public class AdData {

	public enum Type {
		WEBPAGE, VIDEO, AUDIO, YOUTUBE, DOUBLECLICK, WEB_ADVIEW, WEB, IMAGE, NONE;

		public static Type fromString(String s) {
			if (s != null) {
				for (Type t : values()) {
					// Matching ignores case and surrounding spaces, so " video " gives VIDEO.
					if (t.name().equalsIgnoreCase(s.trim())) return t;
				}
			}
			// Null or unknown text gives NONE, never null.
			return NONE;
		}
	}

	public String id;
	public Type type;
	/** The image, as a content URI (for example android.resource://...). */
	public String image_uri;
	public String clickthrough_url;

	public AdData(Node node) {
		id = node.getAttributeWithName("id");
		type = Type.fromString(node.getTextForChild("Type"));
		image_uri = node.getTextForChild("ImageUri");
		clickthrough_url = node.getTextForChild("ClickthroughUrl");
	}
}
