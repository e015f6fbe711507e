package com.belravel.common.android.radio;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The radio feed: its streams and the server's answer on the home market ("I" in market, "O"
 * out of it, "U" unknown, "" not checked), from the root's InHomeMarket attribute.
 */
public class RadioData {

	private final ArrayList<Stream> streams = new ArrayList<Stream>();
	private final String inHomeMarket;

	public RadioData(Node root) {
		// A null root is read as an empty node, so the feed has no streams.
		Node node = root == null ? new Node() : root;
		inHomeMarket = node.getAttributeWithName("InHomeMarket");
		for (Node streamNode : node.getChildrenWithName("Stream")) {
			streams.add(new Stream(streamNode));
		}
	}

	public int size() {
		return streams.size();
	}

	public Stream get(int index) {
		return streams.get(index);
	}

	public String getInHomeMarket() {
		return inHomeMarket;
	}

	/**
	 * Returns a new list on each call, in feed order, leaving out disabled streams.
	 */
	public ArrayList<Stream> getEnabledStreams() {
		ArrayList<Stream> enabled = new ArrayList<Stream>();
		for (Stream s : streams) {
			if (s.is_enabled) enabled.add(s);
		}
		return enabled;
	}

	public int getEnabledStreamCount() {
		return getEnabledStreams().size();
	}

	public Stream getFirstEnabledStream() {
		ArrayList<Stream> enabled = getEnabledStreams();
		// Returns null, not an exception, when no stream is enabled.
		return enabled.isEmpty() ? null : enabled.get(0);
	}

	public boolean hasStreamShowOnHome() {
		for (Stream s : streams) {
			if (s.showInHomeButton) return true;
		}
		return false;
	}
}
