package com.belravel.common.android.social.twitter;

/**
 * Something the share popup can share, one way per choice.
 */
public interface Shareable {
	/**
	 * Each method is one choice in the share popup.
	 */
	void shareOnFacebook();

	void shareOnTwitter();

	void shareInEmail();

	void shareInTextMessage();
}
