package com.belravel.common.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media store about a file the app saved, so it shows in the device's gallery.
 */
public class MediaFileScanner  {

	private final Context context;
	private final File file;

	public MediaFileScanner(Context context, File file) {
		this.context = context.getApplicationContext();
		this.file = file;
	}

	public void scanFile() {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
