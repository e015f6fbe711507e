package com.belravel.common.android.util;

/**
 * Saves a shown image to the device (the "save" choice of the share popup).
 */
public interface ImageSaver {
	/**
	 * Takes no image, so each implementation saves the one it currently shows.
	 */
	void saveImage();
}
