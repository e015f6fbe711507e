package com.belravel.common.android.model;

import java.io.Serializable;

/**
 * A game's video recap.
 */
public class VideoRecap implements Serializable {
	/**
	 * Both fields are public and are set directly by whoever fills the recap.
	 */
	public String id;
	public String video_url;
}
