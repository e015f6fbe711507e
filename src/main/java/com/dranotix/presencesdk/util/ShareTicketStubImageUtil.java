package com.dranotix.presencesdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.eventlist.TmxEventListModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareTicketStubImageUtil {
	private static final String IMAGE_DIR = "tmx-stubs";
	private static final String IMAGE_FILENAME = "/stub.png";

	private ShareTicketStubImageUtil() {
	}

	/**
	 * The barcode is hidden only while the image is captured. It is restored in finally, even
	 * after an IOException. Each call overwrites the single cached stub file.
	 */
	public static void generateBitmap(@NonNull Context context, @NonNull View view) {
		// Retrieve the barcode
		View barcodeView = view.findViewById(R.id.presence_sdk_fl_ticket_state);
		// Set barcode visibility to INVISIBLE
		barcodeView.setVisibility(View.INVISIBLE);

		// Get the ticket image
		Bitmap bitmap = generateBitmap(view);

		try {
			File storagePath = new File(context.getCacheDir(), IMAGE_DIR);
			storagePath.mkdirs();

			// IMAGE_FILENAME starts with a slash, so plain concatenation forms the path inside the
			// directory.
			FileOutputStream outputStream = new FileOutputStream(storagePath + IMAGE_FILENAME);

			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			// If compress throws before this line, the stream is left open.
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Set barcode visibility back to VISIBLE
			barcodeView.setVisibility(View.VISIBLE);
			// Disable the DrawingCache after the image has been saved
			view.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * The caller must turn the drawing cache off afterwards. The public overload does that in its
	 * finally block.
	 */
	static Bitmap generateBitmap(@NonNull View view) {
		// Enable the DrawingCache
		view.setDrawingCacheEnabled(true);
		view.setDrawingCacheQuality(1024 * 1024);
		view.buildDrawingCache();

		// Get the bitmap from the DrawingCache
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

		// Get the reduced bitmap that does not include the barcode
		int reducedBitmapHeight = (int)Math.round(bitmap.getHeight() * 0.4);
		// This keeps the top 60% of the view. For a height of 1000, 400 rows are cut and 600
		// remain.
		reducedBitmapHeight = bitmap.getHeight() - reducedBitmapHeight;

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), reducedBitmapHeight);
	}

	public static Intent getShareAnalyticEventIntent(TmxEventListModel.EventInfo event) {
		Intent i = new Intent("com.dranotix.presencesdk.eventanalytic.action.TICKETSTUBIMAGESHARED");
		// These extras carry the directory and file name separately, not a full path.
		i.putExtra("share_ticket_image_path", IMAGE_DIR);
		i.putExtra("share_ticket_image_filename", IMAGE_FILENAME);
		if (event != null) {
			i.putExtra("share_ticket_event_id", event.mHostEventId);
			i.putExtra("share_ticket_event_name", event.mEventName);
		}
		return i;
	}

	/**
	 * Create an Intent that is used generate a share sheet dialog with various options such as
	 * Gmail and Messages. The resulting Intent will be launched by the consumer, the resulting
	 * share sheet dialog will present the options to the user.
	 * @param context Application context
	 * @return The generated Intent
	 */
	public static Intent generateTicketStubShareImageIntent(@NonNull Context context) {
		Intent share = new Intent();
		File storagePath = new File(context.getCacheDir(), IMAGE_DIR);
		File stubFile = new File(storagePath, IMAGE_FILENAME);

		// The authority must match a FileProvider declared by the host app. getUriForFile throws
		// IllegalArgumentException if the file is outside its configured paths.
		Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", stubFile);
		if (uri != null) {
			share.setType("image/*");
			share.setAction(Intent.ACTION_SEND);
			// NEW_TASK lets this intent be started from a non-Activity context. The read grant
			// lets the receiving app open the cached file.
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share.setDataAndType(uri, context.getContentResolver().getType(uri));
			share.putExtra(Intent.EXTRA_STREAM, uri);
		}

		return share;
	}
}
