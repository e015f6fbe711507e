package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.config.BaseConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ImageCache {
	private static int IMAGE_MAX_SIZE = 1000; //By default, we'll limit images loaded to : 1000 X 1000 pixels
	
	/**
	 * Holds raw encoded bytes rather than bitmaps; each read decodes a new Bitmap, trading CPU for
	 * memory.
	 */
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private static final Map<String, ArrayList<ImageCacheRecord>> records = new HashMap<String, ArrayList<ImageCacheRecord>>();
	/**
	 * At most one download thread per URL; later requests for the same URL only add a listener
	 * record.
	 */
	private static final Map<String, ImageDownloadThread> threads = new HashMap<String, ImageDownloadThread>();
	
	/**
	 * Removes all the cached images.
	 */
	public synchronized static void clearCache(){
		images.clear();
		System.gc();
	}
	
	public static void setMaxImageSize(int size){
		ImageCache.IMAGE_MAX_SIZE = size;
	}

	public static int getMaxImageSize(int size){
		return ImageCache.IMAGE_MAX_SIZE;
	}

	
	/**
	 * Without a handler, listeners are called on whatever thread delivers the result, which may be
	 * the download thread.
	 */
	public synchronized static void retreiveImage(Handler handler, String url, ImageCacheListener listener, Object object){
		retreiveImage(handler, url, null, listener, object);
	}
	
	/**
	 * Retrieves the image from a given URI.
	 * @param url The URI of the image. 
	 * @param listener An ImageCacheListener. Once the image is loaded, the corresponding callback in the listener is called and the loaded image is passed.
	 * @param object A general purpose object, handy to quickly distinguish the accompanying image on the listener side.
	 */
	public synchronized static void retreiveImage(Handler handler, String url, Map<String, String> headers, ImageCacheListener listener, Object object){
		if (url == null || url.length() == 0){
			return;
		}
		
		// A cached image is delivered at once on the calling thread, even when a handler was
		// given.
		if (images.containsKey(url)){
			listener.onImageRetreived(url, get(url), object);
			return;
		}
		
		if (!records.containsKey(url)){
			records.put(url, new ArrayList<ImageCacheRecord>());
		}
		// Records are queued before the thread check so a request arriving during a download is
		// still notified when it ends.
		records.get(url).add(new ImageCacheRecord(handler, url, listener, object));
		
		if (!threads.containsKey(url)){
			ImageDownloadThread thread = new ImageDownloadThread(url, headers);
			threads.put(url, thread);
			thread.start();
		}
	}
	
    /**
     * helper function used by the image download thread to indicate that the
     * image has been loaded. This thread then goes through all the listeners
     * and notify them of the new image.
     * 
     * @param url
     *            The image URL to notify all listeners about
     */
	private synchronized static void informListeners(String url){
		if (!records.containsKey(url)){
			records.put(url, new ArrayList<ImageCacheRecord>());
		}
		
		final ArrayList<ImageCacheRecord> records_for_url = records.get(url);
		
		final Bitmap bm = get(url);		
		for (final ImageCacheRecord record : records_for_url){
			if (record.handler == null){
				record.listener.onImageRetreived(record.url, bm, record.object);
			}
			else {
				record.handler.post(new Runnable(){
					@Override
					public void run() {
						record.listener.onImageRetreived(record.url, bm, record.object);
					}
				});
			}
			
		}
		
		//CLear the records
		records.put(url, new ArrayList<ImageCacheRecord>());
	}
	
    /**
     * Checks whether an image is cached for a URL.
     * 
     * @param url
     *            The image URL to look up
     * @return true if the image is cached
     */
	public synchronized static boolean containsImageForUrl(String url){
		return images.containsKey(url);
	}
	
	public synchronized static Bitmap cachedImageForUrl(String url){
		return get(url);
	}
	
	public synchronized static byte[] cachedBytesForUrl(String url){
		return containsImageForUrl(url) ? images.get(url) : null;
	}
	
    /**
     * A getter method to retrieve an image.
     * 
     * @param url
     *            The image URL to retrieve
     * @return The cached image as a Bitmap
     */
	private static Bitmap get(String url){
		if (containsImageForUrl(url)) {
			final byte[] data = images.get(url);
			if (data == null){
			    return null;
			}
			
			BitmapFactory.Options opts = getOpts(data);
			try {
				// On OutOfMemoryError the decode is retried up to twice with a coarser sample
				// size, then gives up with null.
				return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			}
			catch (OutOfMemoryError e){
				DLog.e("Out of memory decoding (" + url + ")", e);
				try {
					opts = getNextOpts(opts);
					return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				}
				catch (OutOfMemoryError ee){
					DLog.e("Double Out of memory decoding (" + url + ")", ee);
					try {
						opts = getNextOpts(opts);
						return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					}
					catch (OutOfMemoryError eee){
						DLog.e("Triple Out of memory decoding (" + url + ")", eee);
						return null;
					}
				}
			}
		} else {
			return null;
		}
	}
	
	/** This function constructs an options object for decoding the image
	 * using appropriate inSampleSize to scale the bitmap for memory usage
	 * @param data
	 * @return
	 */
	private static BitmapFactory.Options getOpts(byte[] data) {
	    BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
	    bitmap_options.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(data, 0, data.length, bitmap_options);
	    int height = bitmap_options.outHeight;
	    int width = bitmap_options.outWidth;
	    final int max_dim = height > width ? height : width;

	    // Example: a 3000x2000 image with limit 1000 gives ceil(3000/1000) = 3; an image that
	    // fails to decode gives 0, forced to 1.
	    int inSampleSize = (int) Math.ceil((double)max_dim / (double)IMAGE_MAX_SIZE);
	    inSampleSize = inSampleSize == 0 ? 1 : inSampleSize;

	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inSampleSize  = inSampleSize;
	    return options;
	}
	
	/**
	 * Builds decoding options with a larger inSampleSize than the previous ones, up to 4.
	 * @param previous
	 * @return
     */
	private static BitmapFactory.Options getNextOpts(BitmapFactory.Options previous) {
		BitmapFactory.Options current = new BitmapFactory.Options();
		
		// Steps 0→1, 1→2, 2→4; anything else becomes 4, so a first size of 3 retries at 4 twice.
		switch (previous.inSampleSize) {
		case 0:
			current.inSampleSize = 1;
			break;
		case 1:
			current.inSampleSize = 2;
			break;
		case 2:
			current.inSampleSize = 4;
			break;
		default:
			current.inSampleSize = 4;
			break;
		}
		
		return current;
	}
	
	
	
	private static class ImageDownloadThread extends Thread {
		String url;
		Map<String, String> headers;
		
		public ImageDownloadThread(String url, Map<String, String> headers){
			this.url = url;
			this.headers = headers;
		}
		
		/**
		 * Stores bytes while holding the class lock, the same lock that guards the map on the
		 * caller side.
		 */
		public void run() {

			if (BaseConfig.SIMULATE_SLOW_NETWORK){
				Random random = new Random();
				try {
					sleep(random.nextInt(3 * 1000));
				} catch (InterruptedException e) {
				}
				
			}
			
			// In canned mode the URL is treated as a local file path.
			if (BaseConfig.CANNED) {
				//Canned mode: read the image from a local file
				try {
					File f = new File(url);
					InputStream inputStream = new FileInputStream(f);
					ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
					 
					int buffersize = 1024 * 16;
					byte[] buffer = new byte[buffersize];
	 
					int len = 0;
					while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
						byteBuffer.write(buffer, 0, len);
					}
					
					byteBuffer.flush();

					synchronized (ImageCache.class) {
						images.put(url, byteBuffer.toByteArray());
					}
					
				} catch (IOException e) {
					DLog.e("Error opening canned photo at (" + url + ")", e);
				}
				catch (OutOfMemoryError e){
					DLog.e("Out of memory decoding (" + url + ")", e);
				}
			} else {
				//Otherwise download the image
				
				Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, headers, null, false, false, true, 30000, 30000);
				if (connection.data != null) {
					synchronized (ImageCache.class) {
						images.put(url, connection.data);
					}

				} else {
					DLog.v("Connection data is null for url: "+url);
					DLog.v("Connection response code for url: "+connection.code);
				}
			}
			
	        //Call the listener
			synchronized (ImageCache.class) {
				informListeners(url);
				threads.remove(url);
			}
		}
	}
	
	public interface ImageCacheListener {
		public abstract void onImageRetreived(String url, Bitmap image_cache, Object object);	
	}
	
	private static class ImageCacheRecord {
		String url;
		ImageCacheListener listener;
		Object object;
		Handler handler;
		
		public ImageCacheRecord(Handler handler, String url, ImageCacheListener listener, Object object){
			this.url = url;
			this.listener = listener;
			this.object = object;	
			this.handler = handler;
		}
	}
}
