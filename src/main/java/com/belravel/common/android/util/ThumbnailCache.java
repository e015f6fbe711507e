/*
 * Downloads images by URL, one background thread per URL, decodes them scaled down toward
 * IMAGE_MAX_SIZE on the longer side, and keeps the bitmaps in an LruBitmapCache sized from the
 * heap. A request for a cached URL is answered at once. Otherwise it is queued in records, and
 * when the download thread finishes it answers all queued requests through informListeners and
 * removes itself from threads. records and threads are only touched while the class lock is held.
 */
package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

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

public class ThumbnailCache {
	
	private static int IMAGE_MAX_SIZE = 100;

	/**
	 * Cache size in kilobytes is 10% of the heap limit below API 11 and 20% from API 11 on. For
	 * example, a 65536 KB limit gives 65536 × 0.2 = 13107.2, which rounds to 13107.
	 */
	private static int calcMaxCacheSize() {
		double ratio = 0.1;
		if (Build.VERSION.SDK_INT >= 11) {
			ratio = 0.2;
		}
		
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/Nth of the available memory for this memory cache.
		final int cacheSize = Long.valueOf(Math.round(maxMemory * ratio)).intValue();
		
		return cacheSize;
	}
	
    private static LruBitmapCache imageCache = new LruBitmapCache(calcMaxCacheSize());

	/**
	 * Pending requests per URL, emptied when that URL's download finishes.
	 */
	private final static Map<String, ArrayList<ImageCacheRecord>> records = new HashMap<String, ArrayList<ImageCacheRecord>>();
	/**
	 * Holds at most one running download per URL; an entry is removed only after its listeners
	 * have been notified.
	 */
	private final static Map<String, ImageDownloadThread> threads = new HashMap<String, ImageDownloadThread>();
	
	public static void setMaxImageSize(int new_size) {
		IMAGE_MAX_SIZE = new_size;
	}
	
	public static int getMaxImageSize(int constant) {
		return IMAGE_MAX_SIZE;
	}
	
	/**
	 * Evicts all bitmaps and hints a collection; a later request for an evicted URL starts a new
	 * download.
	 */
	public static synchronized void clearCache() {
		imageCache.evictAll();
		System.gc();
	}
	
	/**
	 * A null or empty URL or a null listener is ignored. A cache hit calls the listener at once on
	 * the caller's thread, even when a handler is given. A miss queues the request and starts a
	 * download only if none is running for that URL, so concurrent requests for one URL share one
	 * download.
	 */
	public static synchronized void retreiveImage(Handler handler, String url, ImageCache.ImageCacheListener listener, Object object) {
		if(url == null || url.length() == 0 || listener == null) return;
		
		if(imageCache.containsKey(url)) {
			listener.onImageRetreived(url, imageCache.get(url), object);
		} else {
			if (!records.containsKey(url))
				records.put(url, new ArrayList<ImageCacheRecord>());
			records.get(url).add(new ImageCacheRecord(handler, url, listener, object));
			
			if(!threads.containsKey(url)) {
				ImageDownloadThread thread = new ImageDownloadThread(url);
				threads.put(url, thread);
				thread.start();
			}
		}
	}
	
	/**
	 * The bitmap is read once, so all queued requests get the same value, including after a failed
	 * download when nothing was stored. Records without a handler are called on the download
	 * thread while the class lock is held; the others are posted to their handler. The list is
	 * then replaced so no request is answered twice.
	 */
	private static synchronized void informListeners(String url) {
		if (!records.containsKey(url))
			records.put(url, new ArrayList<ImageCacheRecord>());
		ArrayList<ImageCacheRecord> listeners = records.get(url); 
		final Bitmap bitmap = imageCache.get(url);
		for (final ImageCacheRecord record : listeners) {
			if (record.handler == null) {
	            if(record != null && record.listener != null)
	                record.listener.onImageRetreived(record.url, bitmap, record.object);
			} else {
				record.handler.post(new Runnable() {
					@Override
					public void run() {
			            if(record != null && record.listener != null)
			                record.listener.onImageRetreived(record.url, bitmap, record.object);
					}
				});
			}
		}
		records.put(url, new ArrayList<ImageCacheRecord>());
	}
	
	public static synchronized boolean containsImageForUrl(String url) {
		return imageCache.containsKey(url);
	}
	
	public static synchronized Bitmap cachedImageForUrl(String url) {
		return imageCache.get(url);
	}
	
    /**
     * On OutOfMemoryError it retries twice with coarser options from getNextOpts before returning
     * null. Starting from a sample size of 1, the retries use 2 and then 4.
     */
    private static Bitmap getBitmapForBytes(String url, byte[] data) {
        if (data == null) {
            return null;
        } else {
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
    }

	/**
	 * A bounds-only decode reads the size without allocating pixels. The sample size is the longer
	 * side divided by IMAGE_MAX_SIZE, rounded up: 1024×768 at 100 gives ceil(10.24) = 11. A result
	 * of 0 is raised to 1.
	 */
	private static BitmapFactory.Options getOpts(byte[] data) {
        // get size
        BitmapFactory.Options opts_jd = new BitmapFactory.Options();
        opts_jd.inJustDecodeBounds = true;
        opts_jd.inPurgeable = true;
        opts_jd.inInputShareable = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts_jd);
        
        // get true sample size
        int sample_size_fl = (opts_jd.outWidth > opts_jd.outHeight) ? opts_jd.outWidth : opts_jd.outHeight;
        sample_size_fl = (int) Math.ceil(sample_size_fl / (double)IMAGE_MAX_SIZE);
        if(sample_size_fl == 0) sample_size_fl = 1;
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample_size_fl;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        
		return opts;
	}
	
	/**
	 * Listeners are notified whether or not a bitmap was stored, so after a failure nothing is put
	 * and a later request starts a new download.
	 */
	private static class ImageDownloadThread extends Thread {
		String url;
		public ImageDownloadThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
		    
		    // Adds a random delay of up to 3000 ms.
		    if (BaseConfig.SIMULATE_SLOW_NETWORK) {
		        Random random = new Random();
		        try {
		            Thread.sleep(random.nextInt(3000));
		        } catch (InterruptedException e1) {}
		    }
		    
		    // Canned mode treats the URL as a local file path and reads the whole file in 16 KB
		    // chunks.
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
		            
		            Bitmap b = getBitmapForBytes(url, out.toByteArray());
		            if (b != null) {
		                imageCache.setBitmapSource(url, b);
		                imageCache.put(url, b);
		            }
		        } catch (IOException e) {
		            DLog.e("Error opening canned photo at (" + url + ")", e);
		        } catch (OutOfMemoryError e) {
		            DLog.e("Out of memory decoding (" + url + ")", e);
		        }
		    } else {
		        Connection c = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null,
		                null, null, false, false, true, 30000, 30000);

		        if (c.data != null) {
		            Bitmap b = getBitmapForBytes(url, c.data);
		            if (b != null) {
		                imageCache.setBitmapSource(url, b);
		                imageCache.put(url, b);
		            }	            
		        }
		    }
			// Notification and removal run together under the class lock, so no request can
			// arrive between the two steps.
			synchronized (ThumbnailCache.class) {
				informListeners(url);
				threads.remove(url);
			}
		}
	}
	
	/**
	 * One queued request. Requests are not deduplicated, so a listener queued twice is called
	 * twice.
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
	 * Builds retry options: 0 becomes 1, 1 becomes 2, and 2 or above becomes 4. Only the sample
	 * size and the purgeable flags are set.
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
		    ret_opts.inSampleSize = 4;
		    break;
		}
        ret_opts.inPurgeable = true;
        ret_opts.inInputShareable = true;
		return ret_opts;
	}

	public static void addReference(Bitmap mBitmap, ImageView mImageView) {
	    imageCache.addReference(mBitmap, mImageView);
    }

	public static boolean removeReference(Bitmap mBitmap, ImageView mImageView) {
        return imageCache.removeReference(mBitmap, mImageView);
    }
}
