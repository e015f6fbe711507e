/*
 * Parses XML into Node trees from bytes, a string or a raw resource, all through one pull-parser
 * loop. Every failure, including a missing resource or malformed markup, is logged and turned into
 * null rather than thrown, so callers only need a null check.
 */
package com.belravel.common.android.xml;

import android.content.Context;
import android.util.Xml;

import com.belravel.common.android.util.DLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

/**
 * Builds Node trees from XML documents. Each returns the document's root element, or null when the
 * document cannot be parsed.
 */
public class NodeFactory {

	public static Node nodeFromBytes(byte[] data) {
		if (data == null) return null;
		return nodeFromStream(new ByteArrayInputStream(data));
	}

	public static Node nodeFromString(String xml) {
		if (xml == null) return null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			return parse(parser);
		} catch (Exception e) {
			DLog.v("NodeFactory", "Unable to parse XML: " + e.getMessage());
			return null;
		}
	}

	public static Node nodeFromRawXmlResource(Context context, int resourceId) {
		try {
			InputStream in = context.getResources().openRawResource(resourceId);
			try {
				return nodeFromStream(in);
			} finally {
				// The stream is closed even when parsing fails.
				in.close();
			}
		} catch (Exception e) {
			DLog.v("NodeFactory", "Unable to read raw resource " + resourceId + ": " + e.getMessage());
			return null;
		}
	}

	private static Node nodeFromStream(InputStream in) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser detect it from the document itself.
			parser.setInput(in, null);
			return parse(parser);
		} catch (Exception e) {
			DLog.v("NodeFactory", "Unable to parse XML: " + e.getMessage());
			return null;
		}
	}

	/** Element names, attributes and children; text is the element's own text, trimmed. */
	private static Node parse(XmlPullParser parser) throws Exception {
		// Open elements and their text buffers are pushed and popped together, so the top buffer
		// always belongs to the top node.
		java.util.ArrayDeque<Node> stack = new java.util.ArrayDeque<Node>();
		java.util.ArrayDeque<StringBuilder> texts = new java.util.ArrayDeque<StringBuilder>();
		Node root = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				Node node = new Node(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					node.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				// The first element becomes the root; each later one is added as a child of the
				// element still open above it.
				if (stack.isEmpty()) root = node;
				else stack.peek().addChild(node);
				stack.push(node);
				texts.push(new StringBuilder());
			} else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
				// Text before the root opens is skipped. Text on both sides of a child is joined,
				// so <a>x<b/>y</a> gives a the text xy.
				texts.peek().append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				stack.pop().text = texts.pop().toString().trim();
			}
		}
		// An element left open at the end fails the parse, which callers turn into null; a
		// document with no elements returns a null root.
		if (!stack.isEmpty()) throw new IllegalStateException("unclosed element " + stack.peek().name);
		return root;
	}
}
