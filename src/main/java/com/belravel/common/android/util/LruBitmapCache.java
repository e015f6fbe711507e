package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bitmaps by URL, bounded by their size in bytes. A bitmap that image views still show
 * (addReference) is not recycled when it is evicted; the source URL of each bitmap is kept so its
 * references can be found.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> {

	private final Map<Bitmap, Set<ImageView>> references = new HashMap<Bitmap, Set<ImageView>>();
	private final Map<Bitmap, String> sources = new HashMap<Bitmap, String>();

	public LruBitmapCache(int maxSizeBytes) {
		// LruCache rejects a max size of 0 or less, so at least 1 byte is always allowed.
		super(Math.max(1, maxSizeBytes));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Sizes are in bytes to match maxSizeBytes; a 100x100 ARGB_8888 bitmap counts 40000.
		return value.getByteCount();
	}

	public synchronized boolean containsKey(String key) {
		// get also marks the entry as recently used, so checking for a key delays its eviction.
		return get(key) != null;
	}

	public synchronized void setBitmapSource(String url, Bitmap bitmap) {
		sources.put(bitmap, url);
	}

	public synchronized void addReference(Bitmap bitmap, ImageView view) {
		if (bitmap == null) return;
		Set<ImageView> views = references.get(bitmap);
		if (views == null) {
			views = new HashSet<ImageView>();
			references.put(bitmap, views);
		}
		views.add(view);
	}

	/** @return true when no image view shows the bitmap any more */
	public synchronized boolean removeReference(Bitmap bitmap, ImageView view) {
		Set<ImageView> views = references.get(bitmap);
		// A bitmap that was never referenced counts as shown by no view.
		if (views == null) return true;
		views.remove(view);
		if (views.isEmpty()) {
			references.remove(bitmap);
			return true;
		}
		return false;
	}

	@Override
	protected synchronized void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		// The source is kept when the same bitmap replaces itself or while a view still shows it.
		if (oldValue != newValue && !references.containsKey(oldValue)) {
			sources.remove(oldValue);
		}
	}
}
