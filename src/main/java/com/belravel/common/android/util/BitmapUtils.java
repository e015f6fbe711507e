package com.belravel.common.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Common Bitmap utility functions used for image processing.
 * It's important to be aware of the memory involved with these operations.
 * For images being taken from files, a temporary Bitmap can be decoded using
 * a high inSampleSize and then let go so the GC can free it from memory.
 *
 */
public class BitmapUtils {

	private static final int MAX_IMAGE_WIDTH = 1000;
	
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
	 * Outputs a byte array from a given Bitmap along with a compression format
	 * and a quality
	 * 
	 * @param bm
	 * 	The Bitmap
	 * @param format
	 * 	Compression Format
	 * @param quality
	 * 	Compression Quality
	 * @return
	 * 	The byte array
	 */
	public static byte[] bytesFromBitmap(Bitmap bm, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Returns null if compression fails, so callers must handle a null array.
		if (bm.compress(format, quality, stream) == true) {
			return stream.toByteArray();
		}
		return null;
	}
	
	
	/**
	 * Returns Bitmap decoded from a given path.
	 * 
	 * @param path
	 * 	The path
	 * @param sampling
	 * 	The inSampleSize
	 * @return
	 * 	The Bitmap decoded from the file
	 */
	public static Bitmap decodeFile(String path, int sampling) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampling;
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * Returns the decoded bitmap via info gathered from a file rather than having to create a
	 * deliverable bitmap
	 * @param path
	 * 	The path
	 * @param sampling
	 * 	The inSampleSize
	 * @return
	 * 	The BitmapFactory.Options class containing info on outWidth and outHeight of the image
	 */
	public static BitmapFactory.Options decodeFileJustBounds(String path, int sampling) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampling;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		
		return options;
	}

	public static Bitmap decodeInputStream(InputStream stream, String path, int sampling, boolean isMutable, boolean needsFitCrop){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampling;
		options.inMutable = isMutable;
		Bitmap decodedFile = BitmapFactory.decodeStream(stream, null, options);
		DLog.v("Keepsake","Decoded file is null: "+(decodedFile == null));
		Matrix rotationMatrix = exifRotationFromPath(path);
		Bitmap newBitmap;
		if(rotationMatrix != null && decodedFile != null){
			// When a rotation is applied, the stream's bitmap is dropped in favour of the rotated
			// copy.
			newBitmap = Bitmap.createBitmap(decodedFile,0,0,decodedFile.getWidth(), decodedFile.getHeight(), rotationMatrix, true);
			DLog.v("Keepsake", "New bitmap is null: "+(newBitmap == null));
		}
		else{
			DLog.v("Keepsake","1");
			return decodedFile;
		}
		if(newBitmap != null && decodedFile != null) {
			if (!decodedFile.equals(newBitmap)){
				// The original bitmap is no longer referenced, so a collection is requested to
				// reclaim its pixel memory sooner.
				System.gc();
			}
			else{
				DLog.v("Keepsake", "Bitmaps are same object");
			}
		}
		return newBitmap;
	}
	
	/**
	 * Returns Bitmap decoded from a given byte array.
	 * 
	 * @param data
	 * 	The bitmap data
	 * @param sampling
	 * 	The inSampleSize
	 * @return
	 * 	The Bitmap decoded from the data
	 */
	public static Bitmap decodeByteArray(byte[] data, int sampling) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampling;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
	
	/**
	 * Returns the decoded bitmap via info gathered from a byte array rather than having to create the
	 * deliverable bitmap
	 * @param data
	 * 	The bitmap data
	 * @param sampling
	 * 	The inSampleSize
	 * @return
	 * 	The BitmapFactory.Options class containing info about the bitmap
	 */
	public static BitmapFactory.Options decodeByteArrayJustBounds(byte[] data, int sampling) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampling;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		
		return options;
	}
	
	/**
	 * Given Bitmap and Rect bounds, returns cropped Bitmap with scaling intact.
	 * @param photo
	 * 	The bitmap to crop and scale
	 * @param bounds
	 * 	The bounds to crop to
	 * @return
	 * 	The cropped and scaled Bitmap
	 */
	public static Bitmap getScaledCenterCropBitmap(Bitmap photo, Rect bounds) {
		BitmapScaleCropData data = BitmapUtils.getScaleCropData(photo.getWidth(), photo.getHeight(), bounds);
		// The scale data is already computed from the width and height before this check, so a
		// recycled bitmap returns null only after that work.
		if (photo.isRecycled() == true)
			return null;
		Bitmap scaled_photo = Bitmap.createScaledBitmap(photo, data.scaled_width, data.scaled_height, true);
		// The crop offset is centred. For example, scaling 400x300 to fit 200x200 gives 266x200,
		// and the crop starts at x = 33 with a width of 200.
		Bitmap scaledAndCropped = Bitmap.createBitmap(scaled_photo,
				(int) (data.x_crop_pct * scaled_photo.getWidth()),
				(int) (data.y_crop_pct * scaled_photo.getHeight()),
				bounds.right - bounds.left,
				bounds.bottom - bounds.top);
		
		if(scaled_photo != null && scaledAndCropped != null) {
			if (!scaled_photo.equals(scaledAndCropped)){
				System.gc();
			}
			else{
				DLog.v("Bitmaps are same object");
			}
		}
		
		return scaledAndCropped;
	}
	
	
	/**
	 * Returns scaling and cropping data for a bitmap given its intrinsic sizes and desired bounds
	 * @param source_width 
	 * 	The width of the Bitmap
	 * @param source_height
	 * 	The height of the Bitmap
	 * @param bounds
	 * 	The bounds
	 * @return
	 * 	The BitmapScaleCropData which holds the cropping and scale data
	 */
	public static BitmapScaleCropData getScaleCropData(int source_width, int source_height, Rect bounds) {
		
		int destination_width = bounds.right - bounds.left;
		int destination_height = bounds.bottom - bounds.top;
		
		int target_width;
		int target_height;
		
		// A zero destination height makes this aspect infinite or NaN, and the integer sizes
		// derived from it become meaningless.
		double destination_aspect = (double)destination_width/destination_height;
		double source_aspect = (double)source_width/source_height;
		
		// The source is scaled so it fully covers the destination. A wider source matches the
		// height, a taller one matches the width, and the overflow is cropped.
		if (source_aspect > destination_aspect) {
			target_height = destination_height;
			target_width = (int) (target_height * source_aspect); 
		} else {
			target_width = destination_width;
			target_height = (int) (target_width / source_aspect); 
		}
		
		// Half of the overflow is trimmed from each side; integer division drops an odd pixel.
		int x_crop = (target_width - destination_width)/2;
		int y_crop = (target_height - destination_height)/2;
		
		double x_crop_pct = (double)x_crop/target_width;
		double y_crop_pct = (double)y_crop/target_height;
		
		double x_scale_factor = ((double)target_width)/source_width;
		double y_scale_factor = ((double)target_height)/source_height;
		
		BitmapScaleCropData data = new BitmapScaleCropData();
		data.x_crop_pct = x_crop_pct;
		data.y_crop_pct = y_crop_pct;
		data.source_width = source_width;
		data.source_height = source_height;
		data.scaled_width = target_width;
		data.scaled_height = target_height;
		data.x_scale_factor = x_scale_factor;
		data.y_scale_factor = y_scale_factor;
		
		return data;
	}

	/**
	 * Given a bitmap, returns a scaled bitmap with a width of 1000px;
	 * narrower bitmaps are returned unchanged
	 * @param bitmap
	 * 	The Bitmap
	 * @return
	 * 	The scaled Bitmap
	 */
	public static Bitmap compressUserPhoto(Bitmap bitmap){
		// Widths of exactly 1000 go on to be rescaled to the same width. Height follows the aspect
		// ratio, so 2000x1500 becomes 1000x750.
		if(bitmap.getWidth() < MAX_IMAGE_WIDTH) return bitmap;

		float ratio = (float)bitmap.getHeight()/(float)bitmap.getWidth();
		int scaledWidth = Math.min(bitmap.getWidth(),MAX_IMAGE_WIDTH);
		Bitmap resized = Bitmap.createScaledBitmap(bitmap,scaledWidth,(int)(scaledWidth*ratio),false);
		return resized;
	}

	/* Memory related utility methods */
	public static boolean MEMORY_DEBUG = false;

	/**
	 * Outputs current memory allocation info
	 */
	public static void memoryCheck(){
		memoryCheck(null,null);
	}

	/**
	 * Outputs current memory allocation info
	 * @param ctx
	 * 	The context
	 */
	public static void memoryCheck(Context ctx){
		memoryCheck(null,ctx);
	}

	/**
	 * Outputs current memory allocation for use with Bitmaps
	 * @param bm
	 * 	Bitmap to check
	 */
	public static void memoryCheck(Bitmap bm){
		memoryCheck(bm,null);
	}

	/**
	 * Runs information about current memory allocation and then outputs it
	 * @param bm
	 * 	The Bitmap
	 * @param ctx
	 * 	The context
	 */
	public static void memoryCheck(Bitmap bm, Context ctx){
		// A no-op unless MEMORY_DEBUG is true, because the JPEG compression below is expensive.
		if(!MEMORY_DEBUG) return;

		long byteCount = 0;
		long bitmapMemoryHit = 0;
		if(bm != null){
			byte[] data = BitmapUtils.bytesFromBitmap(bm, Bitmap.CompressFormat.JPEG, 100);
			if(data != null) byteCount = data.length/1024;

			int width =  bm.getWidth();
			int height = bm.getHeight();

			// Assumes 4 bytes per pixel, as for ARGB_8888. For example, 1000x750 gives about 2929
			// KB. The int product can overflow for very large images.
			bitmapMemoryHit = ((width * height * 4)/1024);
			DLog.v("MEMORY","Bitmap dims: [ " + width + " x " + height + " ]");
		}
		if(bm != null){
			DLog.v("MEMORY","Bitmap byte count in KB: "+byteCount + " calculated memory hit: " + bitmapMemoryHit);
		}
		long free = Runtime.getRuntime().freeMemory()/1024;
		long total = Runtime.getRuntime().totalMemory()/1024;
		long used = total - free;
		long max = Runtime.getRuntime().maxMemory()/1024;

		DLog.v("MEMORY","[ Free | Used | Total | Max] ==> [ " + free + " | " + used + " | " + total + " | " + max + " ]");
	}
	
	/**
	 * Decodes the file, then copies its pixels through a memory-mapped buffer in the same file
	 * into a new ARGB_8888 bitmap. The original is recycled, keeping only one full bitmap on the
	 * heap. The file is overwritten with raw pixels.
	 */
	public static Bitmap decodeFileMutable(String path, int sampling){

		Bitmap src = BitmapUtils.decodeFile(path, sampling);
		if (src == null) return null;
		File file = new File(path);
		file.getParentFile().mkdirs();
		RandomAccessFile out;

		try {
			out = new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		// get image size, copy to mmap, recycle original
		int width = src.getWidth();
		int height = src.getHeight();

		try {
			FileChannel channel = out.getChannel();

			// Maps 4 bytes per pixel, which matches copyPixelsToBuffer only if the decoded config
			// is ARGB_8888.
			MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
			src.copyPixelsToBuffer(buffer);
			src.recycle();

			// recreate src bitmap with ARGB_8888
			src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The buffer position is rewound to the start so reading begins at the first pixel
			// that was written.
			buffer.position(0);
			src.copyPixelsFromBuffer(buffer);

			channel.close();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return src;
	}
	 
	public static boolean writeBitmapToFile(String path, byte[] data) {
		File output = new File(path);
		OutputStream outStream;
		try {
			outStream = new FileOutputStream(output);
			outStream.write(data);
			outStream.close();
		} catch (FileNotFoundException e) {
			DLog.v("***File Not Found Exception writing bitmap to file");
			return false;
		} catch (IOException e) {
			DLog.v("***IO Exception writing bitmap to file");
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	public static Bitmap decodeFileFromCamera(String path, int sampling){
		BitmapFactory.Options opts = decodeFileJustBounds(path,sampling);
		DLog.v("Keepsake","RAw File from camera OPTS dims: " + "width: "+opts.outWidth + " hieght: "+opts.outHeight);

		DLog.v("Kepsake", "Decode file from path before checking rotation: "+path);
		Bitmap decodedFile = decodeFile(path, sampling);
		DLog.v("Keepsake","Decoded file is null: "+(decodedFile == null));
		Matrix rotationMatrix = exifRotationFromPath(path);
		Bitmap newBitmap;
		if(rotationMatrix != null && decodedFile != null){
			newBitmap = Bitmap.createBitmap(decodedFile,0,0,decodedFile.getWidth(), decodedFile.getHeight(), rotationMatrix, true);
			DLog.v("Keepsake", "New bitmap is null: "+(newBitmap == null));
		}
		else{
			DLog.v("Keepsake","1");
			return decodedFile;
		}
		if(newBitmap != null && decodedFile != null) {
			if (!decodedFile.equals(newBitmap)){
				System.gc();
			}
			else{
				DLog.v("Keepsake", "Bitmaps are same object");
			}
		}
		return newBitmap;
	}

	/**
	 * Bakes the EXIF rotation into a JPEG at fileTarget, then reloads that file at full size as a
	 * mutable bitmap.
	 */
	public static Bitmap decodeFileFromCameraMutable(String path, String fileTarget, int sampling) {
		
		Bitmap rotatedBitmap = decodeFileFromCamera(path, sampling);
		if (rotatedBitmap == null) return null;
		
		
		DLog.v("Rotated Bitmap from camera is null: " + (rotatedBitmap == null));
		DLog.v("Writing rotated bitmap to path: "+fileTarget);
		writeBitmapToFile(fileTarget,BitmapUtils.bytesFromBitmap(rotatedBitmap,Bitmap.CompressFormat.JPEG, 100));
		
		System.gc();
		return decodeFileMutable(fileTarget, 1);
	
	}

	public static Matrix exifRotationFromPath(String path){

		try{
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degrees = exifToDegrees(orientation);

			DLog.v("FOund bitmap was rotated "+degrees+" degrees");
			Matrix mat = new Matrix();
			// Always returns a matrix, the identity when there is no rotation. A null return only
			// signals that the EXIF data could not be read.
			if(degrees != 0){
				mat.preRotate(degrees);
			}
			return mat;
		}
		catch(IOException e){
			return null;
		}
	}
	
	/**
	 * Flipped and transposed orientations map to 0, so mirroring is ignored.
	 */
	private static int exifToDegrees(int exifOrientation) {        
	    if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {  return 90; } 
	    else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
	    else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }      
	    return 0;    
	}
}
