package com.belravel.common.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Makes a file the app saved (a photo, a wallpaper) show up in the device's galleries.
 */
public class MediaFileScanner {

	private final Context context;
	private final File file;

	public MediaFileScanner(Context context, File file) {
		// The application context is held, so a pending scan does not keep an activity alive.
		this.context = context.getApplicationContext();
		this.file = file;
	}

	public void scanFile() {
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
	}
}
