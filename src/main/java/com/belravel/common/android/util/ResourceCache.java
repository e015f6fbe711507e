/*
 * Resolves resource ids by type and name through Resources.getIdentifier. Each answer is
 * remembered in one static map shared by all callers and threads.
 */
package com.belravel.common.android.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up resource ids by name (0 when there is no such resource) and remembers them.
 */
public class ResourceCache {

	/**
	 * Keys are type/name, for example raw/tabs, so equal names of different types stay apart.
	 */
	private static final Map<String, Integer> cache = new HashMap<String, Integer>();

	public static int retrieveRawResourceId(Context context, String name) {
		return retrieve(context, name, "raw");
	}

	public static int retrieveDrawableResourceId(Context context, String name) {
		return retrieve(context, name, "drawable");
	}

	public static int retrieveStringResourceId(Context context, String name) {
		return retrieve(context, name, "string");
	}

	public static int retrieveLayoutResourceId(Context context, String name) {
		return retrieve(context, name, "layout");
	}

	private static synchronized int retrieve(Context context, String name, String type) {
		// Null input answers 0 and is not cached.
		if (context == null || name == null) return 0;
		String key = type + "/" + name;
		Integer id = cache.get(key);
		// A missing resource caches its 0 too, so each key is looked up in the resources at most
		// once.
		if (id == null) {
			id = context.getResources().getIdentifier(name, type, context.getPackageName());
			cache.put(key, id);
		}
		return id;
	}
}
