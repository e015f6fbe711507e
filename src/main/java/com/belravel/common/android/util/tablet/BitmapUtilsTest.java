package com.belravel.common.android.util.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;

import com.belravel.common.android.util.DLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtilsTest {

	private static final int MAX_IMAGE_WIDTH = 1000;


	@SuppressWarnings("deprecation")
	public static byte[] bytesFromBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int compression) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (bitmap.compress(format, compression, bos)) {
			return bos.toByteArray();
		}
		else {
			return null;
		}
	}


	public static Bitmap decodeFile(String path, int sampleSize) {
		return decodeFile(path, sampleSize, false);
	}
	public static Bitmap decodeFile(String path, int sampleSize, boolean mutable) {
		// Returns null below API 11 because BitmapFactory.Options.inMutable only exists from API
		// 11 on, so callers must handle null on older devices as well as on decode failure.
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk < 11) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		opts.inMutable = mutable;
		DLog.v("Keepsake", "Decoding bitmap file");
		return BitmapFactory.decodeFile(path, opts);
	}
	/**
	 * Get the bounds of the bitmap at path
	 * @param path
	 * @param sampleSize
	 * @return
	 */
	public static BitmapFactory.Options decodeFileJustBounds(String path, int sampleSize) {
		// With inJustDecodeBounds set, no pixels are allocated; outWidth and outHeight on the
		// returned options carry the size, already divided by inSampleSize.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts;
	}


	// This does not return a bitmap that is mutable since you can do it later easily with bitmap.copy(config, true);
	public static Bitmap decodeInputStream(InputStream inputStream, int sampleSize) {
		return decodeInputStream(inputStream, sampleSize, false);
	}
	public static Bitmap decodeInputStream(InputStream inputStream, int sampleSize, boolean mutable) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk < 11) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		opts.inMutable = mutable;
		return BitmapFactory.decodeStream(inputStream, null, opts);
	}

	// This does not return a bitmap that is mutable since you can do it later easily with bitmap.copy(config, true);
	public static Bitmap decodeByteArray(byte[] bytes, int sampleSize) {
		return decodeByteArray(bytes, sampleSize, false);
	}
	public static Bitmap decodeByteArray(byte[] bytes, int sampleSize, boolean mutable) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk < 11) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		opts.inMutable = mutable;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	/**
	 * Get the bounds of the bitmap encoded in bytes
	 * @param bytes
	 * @param sampleSize
	 * @return
	 */
	public static BitmapFactory.Options decodeByteArrayJustBounds(byte[] bytes, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		return opts;
	}

	/**
	 * Scales a bitmap from the top-left corner to fill a defined rectangle and centers the bitmap to crop off the excess.
	 * The actual returned bitmap height/width is determined by how the bitmap scale factors and how big your rect is 
	 * @param bitmap
	 * @param rect - does not need to start at (0,0)
	 * @return
	 */
	public static Bitmap getScaledCenterCropBitmap(Bitmap bitmap, Rect rect) {

		BitmapScaleCropData bitmapScaleCropData = BitmapUtilsTest.getScaleCropData(bitmap.getWidth(), bitmap.getHeight(), rect);

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmapScaleCropData.scaled_width, bitmapScaleCropData.scaled_height, true);
		// Offsets come from fractions of the scaled size, so x plus the rect width stays within
		// the scaled bitmap whenever the aspect math rounds down.
		int x = (int)(bitmapScaleCropData.x_crop_pct * scaledBitmap.getWidth());
		int y = (int)(bitmapScaleCropData.y_crop_pct * scaledBitmap.getHeight());

		// Width and height are taken from the rect size only; its left and top do not move the
		// crop.
		Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, x, y, (rect.right - rect.left), (rect.bottom - rect.top));
		// "Meaningfull" memory check. Only does a gc if the bitmaps are different.
		if (scaledBitmap != null && croppedBitmap != null) {
			// createBitmap may return the source itself when nothing changes, so a collection hint
			// is only worth it when a second bitmap was made.
			if (scaledBitmap.equals(croppedBitmap)) {
				DLog.v("Bitmaps are same object");
			}
			else {
				System.gc();
			}
		}
		return croppedBitmap;
	}

	/**
	 * Scale and crop information computed by getScaleCropData for fitting a source bitmap into a rect.
	 */
	public static class BitmapScaleCropData {
		public int source_width;
		public int source_height;
		public int scaled_width;
		public int scaled_height;
		public double x_crop_pct;
		public double y_crop_pct;
		public double x_scale_factor;
		public double y_scale_factor;
	}

	/**
	 * Does not do the actual work of scaling the bitmap
	 * Returns information about how to scale/crop a bitmap of a certain width/height to fill a defined rectangle
	 * First, we scale the source bitmap to fill the rect. Then we shift the left and top of the <b>bitmap</b> (not rect) by an amount relative to how
	 * much of the x-axis and y-axis need to be cropped off. The resulting (x,y) coordinates of the bitmap can then be passed to Bitmap.createBitmap(bitmap, x, y, crop_width, crop_height)
	 * @param source_width
	 * @param source_height
	 * @param rect
	 * @return crop_pct - the percentage along each axis of the intermediate scaled bitmap necessary to crop from the top-left
	 */
	public static BitmapScaleCropData getScaleCropData(int source_width, int source_height, Rect rect) {

		// A zero crop height makes crop_aspect infinite or NaN, and a zero source height does the
		// same to source_aspect.
		int crop_width = rect.right - rect.left;
		int crop_height = rect.bottom - rect.top;

		double source_aspect = (double)(source_width) / (double)(source_height);
		double crop_aspect = (double)(crop_width) / (double)(crop_height);

		int scaled_width, scaled_height;
		// A wider source is fitted by height and overflows horizontally; otherwise it is fitted by
		// width and overflows vertically. For a 2000x1000 source into a 500x500 rect,
		// source_aspect 2.0 beats 1.0, giving 1000x500 scaled.
		if (source_aspect > crop_aspect) {
			// we scale to fill the rect by making the scaled height equal to rect height
			scaled_height = crop_height;
			scaled_width = (int)(source_aspect * (double)scaled_height);
		}
		else {
			// we scale to fill hte rect by making the scaled width equal to rect width
			scaled_width = crop_width;
			scaled_height = (int)((double)scaled_width / source_aspect);
		}

		// find the actual percentage to add half of the excess of each dimension to both sides of the bitmap
		double x_crop_pct = ((int)((double)(scaled_width - crop_width) / 2.0d)) / (double)scaled_width;
		double y_crop_pct = ((int)((double)(scaled_height - crop_height) / 2.0d)) / (double)scaled_height;

		// Both factors are equal up to the int truncation of the derived dimension; in the example
		// each is 0.5.
		double x_scale_factor = (double)(scaled_width) / (double)(source_width);
		double y_scale_factor = (double)(scaled_height) / (double)(source_height);
		BitmapScaleCropData scaleCropData = new BitmapScaleCropData();
		scaleCropData.x_crop_pct = x_crop_pct;
		scaleCropData.y_crop_pct = y_crop_pct;
		scaleCropData.source_width = source_width;
		scaleCropData.source_height = source_height;
		scaleCropData.scaled_width = scaled_width;
		scaleCropData.scaled_height = scaled_height;
		scaleCropData.x_scale_factor = x_scale_factor;
		scaleCropData.y_scale_factor = y_scale_factor;
		return scaleCropData;
	}



	public static boolean writeBitmapToFile(String path, byte[] data) {
		OutputStream out = null;
		File file = new File(path);
		try {
			// On a write failure the stream is left open, since close only runs on success.
			out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return true;
		} catch (java.io.FileNotFoundException e) {
			DLog.v("***File Not Found Exception writing bitmap to file");
		} catch (IOException e) {
			DLog.v("***IO Exception writing bitmap to file");
			e.printStackTrace();
		}
		return false;
	}

	public static Bitmap decodeFileFromCamera(String path, int sampleSize, boolean mutable) {
		DLog.v("Keepsake", "Decode file from path before checking rotation: "+path);
		Bitmap bitmap = decodeFile(path, sampleSize, mutable);

		DLog.v("Keepsake", "Decoded file is null: " + (bitmap == null));
		Bitmap rotated = null;

		// The rotation is read from EXIF on the file, not from the decoded bitmap, so it applies
		// even when sampleSize shrinks the image.
		Matrix rotationMatrix = exifRotationFromPath(path);
		if (rotationMatrix==null || bitmap == null) {
			DLog.v("Keepsake", "1");
			return bitmap;
		}
		// The matrix is always non-null here, and with no rotation it is identity, in which case
		// createBitmap may hand back the same bitmap.
		rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);

		DLog.v("Keepsake", "New bitmap is null: " + (rotated == null));

		// "Meaningfull" memory check. Only does a gc if the bitmaps are different.
		if (rotated != null && bitmap != null) {
			if (bitmap.equals(rotated)) {
				DLog.v("Keepsake", "Bitmaps are same object");
			}
			else {
				System.gc();
			}
		}

		return rotated;
	}

	/**
	 * Get the matrix that should be used when you need to rotate a bitmap decoded from the file at path
	 * @param path 
	 * @return rotation matrix or null if the EXIF data can't be read
	 */
	public static Matrix exifRotationFromPath(String path) {

		ExifInterface exif;
		try {
			// A missing or unreadable file yields null, which the caller treats as no rotation.
			exif = new ExifInterface(path);
			int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degrees = exifToDegrees(orient);
			DLog.v("FOund bitmap was rotated " + degrees + " degrees");


			Matrix m = new Matrix();
			if (degrees != 0) {
				// Only the three pure rotations are mapped; flipped and transposed orientations
				// fall through to 0 and are left as decoded.
				m.preRotate(degrees);
			}
			return m;
		} catch (IOException e) {
			return null;
		}
	}
	

	private static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90; }
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180; }
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270; }
		return 0; }

	public static boolean MEMORY_DEBUG = false;
	// MEMORY TEST CODE:
	public static void memoryCheck(Bitmap bitmap, Context context) {
		// Everything below, including a JPEG compression, is skipped unless MEMORY_DEBUG is turned
		// on, so calls cost nothing by default.
		if (!MEMORY_DEBUG) {
			return;
		}

		long bitmapByteSizeKb = 0;
		long calculatedMemoryHitInKb = 0;
		if (bitmap == null) {
			bitmapByteSizeKb = 0;
			calculatedMemoryHitInKb = 0;
		}
		else {
			// This measures compressed JPEG size at quality 50, not the in-memory footprint, which
			// is estimated separately below.
			byte[] bitmapData = bytesFromBitmap(bitmap, Bitmap.CompressFormat.JPEG, 50);
			bitmapByteSizeKb = ((bitmapData != null) ? bitmapData.length : 0) / 1024;
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			// estimate the memory hit at 4 bytes per pixel; Android may add a few hundred KBs of bookkeeping overhead.
			calculatedMemoryHitInKb = bitmapWidth * bitmapHeight * 4 / 1024;
			DLog.v("MEMORY", "Bitmap dims: [ "+bitmapWidth + " x " + bitmapHeight +" ]");
		}

		if (bitmap != null) {
			DLog.v("MEMORY", "Bitmap byte count in KB: "+bitmapByteSizeKb + " calculated memory hit: "+calculatedMemoryHitInKb);
		}

		long freeMemKb = Runtime.getRuntime().freeMemory()/1024;
		long ttlMemKb = Runtime.getRuntime().totalMemory()/1024;
		DLog.v("MEMORY", "[ Free | Used | Total | Max] ==> [ "+freeMemKb + " | " + (ttlMemKb - freeMemKb) + " | " + ttlMemKb + " | " + (Runtime.getRuntime().maxMemory()/1024) +" ]");
	}
	public static void memoryCheck() {
		memoryCheck(null, null);
	}
	public static void memoryCheck(Context context) {
		memoryCheck(null, context);
	}
	public static void memoryCheck(Bitmap bitmap) {
		memoryCheck(bitmap, null);
	}
	// END MEMORY TEST CODE
}
