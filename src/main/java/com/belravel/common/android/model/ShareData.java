package com.belravel.common.android.model;

/**
 * An item that can be shared: its headline, image and social texts.
 */
public interface ShareData {
	String getId();

	String getHeadline();

	String getImageUrl();

	/**
	 * The social texts for the item, apart from its headline and image.
	 */
	SocialShareData getSocial();
}
