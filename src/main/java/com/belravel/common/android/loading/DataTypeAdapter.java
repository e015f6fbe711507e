package com.belravel.common.android.loading;

import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Constructor;

import okhttp3.Response;

/**
 * Turns a feed response into the type a screen shows: the parsed Node itself, or the type's
 * constructor taking a Node when it has one (XML feeds), else by reading the body as JSON.
 */
public class DataTypeAdapter {

	/**
	 * The body can be read only once, so it is read up front. A class with a Node constructor is
	 * parsed as XML. A class with neither is read as UTF-8 JSON. Node itself falls through to the
	 * parsed node.
	 */
	public static <T> T responseToType(Response response, Class<T> clazz) throws Exception {
		byte[] body = response.body().bytes();
		Constructor<T> fromNode = null;
		try {
			fromNode = clazz.getConstructor(Node.class);
		} catch (NoSuchMethodException e) {
			if (clazz != Node.class)
				return new Gson().fromJson(new String(body, "UTF-8"), clazz);
		}
		Node node = NodeFactory.nodeFromBytes(body);
		// Any constructor exception arrives wrapped by reflection.
		if (node == null) throw new IOException("Unparseable response from " + response.request().url());
		return fromNode == null ? clazz.cast(node) : fromNode.newInstance(node);
	}
}
