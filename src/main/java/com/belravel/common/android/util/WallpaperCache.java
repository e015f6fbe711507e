/*
 * Fetches images by URL, one background thread per URL, into the images byte map, and scales
 * decodes toward 800 pixels on the longer side. retreiveImage queues callers in records until the
 * download thread answers them through informListeners. cacheImage starts the same kind of
 * download but asks for no notification. records and threads are only touched under the class
 * lock, while images is a synchronized map, so the unsynchronized readers use it directly.
 */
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Keeps the raw downloaded bytes per URL and decodes a new bitmap on every read, so callers never
 * share a Bitmap instance. The request and notification paths synchronize on the class.
 */
public class WallpaperCache {

    private static final int IMAGE_MAX_SIZE = 800;
	private final static Map<String, byte[]> images = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private final static Map<String, ArrayList<ImageCacheRecord>> records = new HashMap<String, ArrayList<ImageCacheRecord>>();
	private final static Map<String, ImageDownloadThread> threads = new HashMap<String, ImageDownloadThread>();
	
	/**
	 * Drops all stored bytes and hints a collection; later requests for cleared URLs download
	 * again. Queued requests and running threads are left as they are.
	 */
	public static void clearCache() {
		images.clear();
		System.gc();
	}
	
	/**
	 * A hit decodes now and calls the listener on the caller's thread, even when a handler is
	 * given. A miss queues the request and starts a download only if none is running for that URL.
	 */
	public static synchronized void retreiveImage(Handler handler, String url, ImageCache.ImageCacheListener listener, Object object) {
		if(url == null || url.length() == 0) return;
		
		if(images.containsKey(url)) {
			listener.onImageRetreived(url, get(url), object);
		} else {
			if (!records.containsKey(url)) {
				records.put(url, new ArrayList<ImageCacheRecord>());
			}
			records.get(url).add(new ImageCacheRecord(handler, url, listener, object));
			
			//checks if a thread has started but not finished yet
			if(!threads.containsKey(url)) {
				ImageDownloadThread thread = new ImageDownloadThread(url);
				threads.put(url, thread);
				thread.start();
			}
		}
	}

	//This download the wallpaper to the cache only, no callback is needed
	public static synchronized void cacheImage(Handler handler, String url, Object object) {
		// The thread is created with has_listeners false, so finishing it does not call
		// informListeners or read records.
		if(url == null || url.length() == 0) return;

		//if has been download already
		if(images.containsKey(url)) {
			//do nothing
		} else {
			//not cached yet, starts the thread
			//checks if a thread has started but not finished yet
			if(!threads.containsKey(url)) {
				ImageDownloadThread thread = new ImageDownloadThread(url, false);
				threads.put(url, thread);
				thread.start();
			}
		}
	}

	/**
	 * Decodes once and passes that one bitmap to every queued record, or null when nothing was
	 * stored for the URL. Records without a handler run on the download thread with the class lock
	 * held; the others are posted. The list is then replaced so each request is answered once.
	 */
	private static synchronized void informListeners(String url) {
		if (!records.containsKey(url)) {
			records.put(url, new ArrayList<ImageCacheRecord>());
		}
		ArrayList<ImageCacheRecord> listeners = records.get(url); 
		final Bitmap bitmap = get(url);
		for (final ImageCacheRecord record : listeners) {
			if (record.handler == null) {
                record.listener.onImageRetreived(record.url, bitmap, record.object);
			} else {
				record.handler.post(new Runnable() {
					@Override
					public void run() {
						record.listener.onImageRetreived(record.url, bitmap, record.object);
					}
				});
			}
		}
		records.put(url, new ArrayList<ImageCacheRecord>());
	}
	
	public static boolean containsImageForUrl(String url) {
		return images.containsKey(url);
	}

	public static Bitmap cachedImageForUrl(String url) {
		return get(url);
	}

	/**
	 * Returns the stored array itself rather than a copy, or null for an unknown URL.
	 */
	public static byte[] cachedBytesForUrl(String url) {
		if (containsImageForUrl(url))
			return images.get(url);
		else
			return null;
	}
	
	/**
	 * On OutOfMemoryError it retries twice with coarser options before returning null. Starting
	 * from a sample size of 3, the retries use 8 and then 8.
	 */
	private static Bitmap get(String url) {
		if(containsImageForUrl(url)) {
			byte[] data = images.get(url);
			
			if (data == null)
				return null;
	        BitmapFactory.Options opts = getOpts(data);
	        try {
	            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	        } catch (OutOfMemoryError e) {
	            DLog.e("Out of memory decoding (" + url + ")", e);
	            try {
	                opts = getNextOpts(opts);
	                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	            } catch (OutOfMemoryError e2) {
	                DLog.e("Double Out of memory decoding (" + url + ")", e2);
	                try {
	                    opts = getNextOpts(opts);
	                    return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	                } catch (OutOfMemoryError e3) {
	                    DLog.e("Triple Out of memory decoding (" + url + ")", e3);
	                    return null;
	                }
	            }
	        }
		}
		return null;
	}

    /**
     * After a bounds-only decode, the sample size is the longer side divided by IMAGE_MAX_SIZE,
     * rounded up: 1920×1080 gives ceil(2.4) = 3. A result of 0 becomes 1.
     */
    private static BitmapFactory.Options getOpts(byte[] data) {
        // get size
        BitmapFactory.Options opts_jd = new BitmapFactory.Options();
        opts_jd.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts_jd);
        
        // get true sample size
        int sample_size = (opts_jd.outWidth > opts_jd.outHeight) ? opts_jd.outWidth : opts_jd.outHeight;
        sample_size = (int) Math.ceil(sample_size / (double)IMAGE_MAX_SIZE);
        if(sample_size == 0) sample_size = 1;
        
        DLog.v("Scale factor: " + sample_size + " " + "width: " + opts_jd.outWidth + " height: " + opts_jd.outHeight);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample_size;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        
		return opts;
	}
	
	/**
	 * has_listeners decides whether finishing calls informListeners. Either way the URL leaves
	 * threads, so a failed download is retried by the next request.
	 */
	private static class ImageDownloadThread extends Thread {
		String url;
		boolean has_listeners;

		public ImageDownloadThread(String url) {
			this.url = url;
			has_listeners = true;
		}

		public ImageDownloadThread(String url, boolean hasListeners) {
			this.url = url;
			has_listeners = hasListeners;
		}

		@Override
		public void run() {
		    
		    if (BaseConfig.SIMULATE_SLOW_NETWORK) {
		        Random random = new Random();
		        try {
		            Thread.sleep(random.nextInt(3000));
		        } catch (InterruptedException e1) {}
		    }
		    
		    // Canned mode treats the URL as a local file path and stores the bytes undecoded.
		    if (BaseConfig.CANNED) {
                try {
                    
                    File file = new File(url);
                    
                    InputStream in = new FileInputStream(file);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[16384];
                    for (int read = 0; (read = in.read(buffer, 0, buffer.length)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    
                    images.put(url, out.toByteArray());
                } catch (IOException e) {
                    DLog.e("Error opening canned photo at (" + url + ")", e);
                } catch (OutOfMemoryError e) {
                    DLog.e("Out of memory decoding (" + url + ")", e);
                }
            } else {
		        Connection c = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null,
		                null, null, false, false, true, 30000, 30000);
		        // On null data nothing is stored, so queued listeners get null from get, and
		        // c.code is logged.
		        if (c.data != null) {
		            images.put(url, c.data);
		        } else {
		        	DLog.v("Connection data is null for url: " + url);
		        	DLog.v("Connection response code for url: " + c.code);
		        }
		    }
			// Cleared together with notification under the class lock, so no request for the
			// same URL can be queued in between.
			synchronized (WallpaperCache.class) {
				if (has_listeners) {
					informListeners(url);
				}
				threads.remove(url);
			}
		}
	}
	
	/**
	 * One queued request; a listener queued twice is called twice.
	 */
	private static class ImageCacheRecord {
		String url;
		ImageCache.ImageCacheListener listener;
		Object object;
		Handler handler;
		
		public ImageCacheRecord(Handler handler, String url, ImageCache.ImageCacheListener listener, Object object) {
			this.url = url;
			this.listener = listener;
			this.object = object;
			this.handler = handler;
		}
	}
	
	/**
	 * Retry options: 0 becomes 1, 1 becomes 2, 2 becomes 4, and anything above becomes 8.
	 */
	private static BitmapFactory.Options getNextOpts(BitmapFactory.Options opts) {
		BitmapFactory.Options ret_opts = new BitmapFactory.Options();
		switch (opts.inSampleSize) {
		case 0:
		    ret_opts.inSampleSize = 1;
		    break;
		case 1:
		    ret_opts.inSampleSize = 2;
		    break;
		case 2:
		    ret_opts.inSampleSize = 4;
		    break;
		default:
		    ret_opts.inSampleSize = 8;
		    break;
		}
        ret_opts.inPurgeable = true;
        ret_opts.inInputShareable = true;
		return ret_opts;
	}

}
