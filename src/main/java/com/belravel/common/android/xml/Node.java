/*
 * Holds one XML element as a mutable tree: a name, text, a map of attributes and child nodes
 * grouped by element name. Lookups never hand back null for missing data; they fall back to an
 * empty Node, an empty list or an empty string. The typed getters parse those strings and return
 * the caller's default when parsing fails. toNetworkString walks the tree depth-first and writes
 * it back out as XML markup.
 */
package com.belravel.common.android.xml;

import com.belravel.common.android.util.DLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Node represents a XML tree node.
 * A node has a name and text.
 * A node has tag attributes.
 * A node has child nodes.
 * A node has a method for getting the text of one of its child nodes with a given name.
 * A node has a method for getting a child node given a name.
 */
@SuppressWarnings("serial")
public class Node implements Serializable {

	public String name;
	public String text;

	private Map<String, String> attributes;
	/**
	 * Children are keyed by element name, and each list keeps the order in which addChild received
	 * them, so repeated same-named elements stay in the order they were added.
	 */
	private Map<String, ArrayList<Node>> children;

	public Node(String _name, String _text) {
		name = _name;
		text = _text;

		children = new HashMap<String, ArrayList<Node>>();
		attributes = new HashMap<String, String>();
	}

	public Node(String _name) {
		this(_name, "");
	}

	/**
	 * Default constructor creates a Node with name "" and text ""
	 */
	public Node() {
		this("");
	}

	/**
	 * Only the first child added under this name is returned; later siblings with the same name
	 * are reachable only through getChildrenWithName.
	 */
	public Node getChildWithName(String childName) {
		ArrayList<Node> children_list = children.get(childName);
		if (children_list != null && children_list.size() != 0)
			return children_list.get(0);
		// returns an empty node instead of null when no child has this name
		return new Node();
	}

	/**
	 * When the name is present, the map's own list is returned, so adding to it changes this node,
	 * and addChild relies on that. A missing name gets a new list that is not stored.
	 */
	public ArrayList<Node> getChildrenWithName(String childName) {
		if (children.containsKey(childName)) return children.get(childName);
		else return new ArrayList<Node>();
	}

	public int countChildrenWithName(String childName) {
		return getChildrenWithName(childName).size();
	}

	public boolean hasChildWithName(String childName) {
		return countChildrenWithName(childName) > 0;
	}

	public String getTextForChild(String childName) {
		return getChildWithName(childName).text;
	}

	public String getAttributeWithName(String attributeName) {
		if (attributes.containsKey(attributeName)) return attributes.get(attributeName);
		else return "";
	}

	public boolean hasAttributeWithName(String attributeName) {
		return attributes.containsKey(attributeName);
	}

	public void addChild(Node child) {
		// The list is created on first use of a name; the add below goes through
		// getChildrenWithName, which now returns that stored list.
		if (!children.containsKey(child.name)) {
			children.put(child.name, new ArrayList<Node>());
		}
		getChildrenWithName(child.name).add(child);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/**
	 * A missing child reads as "", which Integer.valueOf rejects, so absent and malformed values
	 * both yield defaultVal; e.g. text "42" returns 42, while "4.2" or "" returns defaultVal.
	 */
	public int getIntChildWithName(String childName, int defaultVal) {
		try {
			return Integer.valueOf(getTextForChild(childName));
		} catch (NumberFormatException e) {
			DLog.v("Unable to parse (" + getTextForChild(childName) + ") as integer");
		}
		return defaultVal;
	}

	public int getIntAttributeWithName(String attributeName, int defaultVal) {
		try {
			return Integer.valueOf(getAttributeWithName(attributeName));
		} catch (NumberFormatException e) {
			DLog.v("Unable to parse (" + getAttributeWithName(attributeName) + ") as integer");
		}
		return defaultVal;
	}

	/**
	 * Same fallback as the int version, but the failure is logged as an error together with the
	 * exception.
	 */
	public long getLongChildWithName(String childName, long defaultVal) {
		String val = getTextForChild(childName);
		try {
			return Long.valueOf(val);
		} catch (NumberFormatException e) {
			DLog.e("Unable to parse (" + val+ ") as long", e);
		}
		return defaultVal;
	}

	public float getFloatChildWithName(String childName, float defaultVal) {
		try {
			getTextForChild(childName);
			return Float.valueOf(getTextForChild(childName));
		} catch (NumberFormatException e) {
			DLog.v("Unable to parse (" + getTextForChild(childName) + ") as float");
		}
		return defaultVal;
	}

	/**
	 * Case-insensitive match on "true" only: "TRUE" gives true, while "1", "yes" or a missing
	 * child all give false.
	 */
	public boolean getBooleanChildWithName(String childName) {
		String val = getTextForChild(childName);
		val = val.toLowerCase();
		return val.equals("true");
	}

	public boolean getBooleanAttributeWithName(String attributeName) {
		String val = getAttributeWithName(attributeName);
		val = val.toLowerCase();
		return val.equals("true");
	}

	/**
	 * An absent attribute reads as "", so it logs an error and returns default_val.
	 */
	public float getFloatAttributeWithName(String attributeName, float default_val) {
		try {
			return Float.valueOf(getAttributeWithName(attributeName));
		} catch (NumberFormatException e) {
			DLog.e("Unable to parse attribute (" + attributeName + ") of node (" + name + ") as float", e);
		}
		return default_val;
	}

	public float getFloatAttributeWithName(String attributeName) {
		return getFloatAttributeWithName(attributeName, 0);
	}

	/**
	 * Splits text on commas; StringTokenizer drops empty tokens and does not trim, so "a,,b" gives
	 * [a, b] and "a, b" gives [a, " b"].
	 */
	public ArrayList<String> getCSVText() {
		StringTokenizer st = new StringTokenizer(text, ",");
		ArrayList<String> tokens = new ArrayList<String>();

		while (st.hasMoreTokens()) {
			tokens.add(st.nextToken());
		}
		return tokens;
	}

	public ArrayList<String> getCSVTextForChild(String childName) {
		return getChildWithName(childName).getCSVText();
	}

	/**
	 * A name whose list is empty does not count, so such a node still prints as a self-closing
	 * tag.
	 */
	public boolean hasChildren() {
		Collection<String> c = children.keySet();
		for (String key : c) {
			ArrayList<Node> e = children.get(key);
			if (e != null && e.size() > 0) return true;
		}
		return false;
	}

	/**
	 * Flattens the groups: order between names follows HashMap iteration, order within one name is
	 * insertion order.
	 */
	public ArrayList<Node> getAllChildren() {
		ArrayList<Node> aln = new ArrayList<Node>();
		Collection<String> c = children.keySet();
		for (String key : c) {
			ArrayList<Node> e = children.get(key);
			if (e != null && e.size() > 0)
				aln.addAll(e);
		}
		return aln;
	}

	public boolean hasAttributes() {
		return !attributes.isEmpty();
	}

	public boolean hasText() {
		return text != null && text.length() > 0;
	}

	/**
	 * Generates XML string for this node and all children
	 */
	public String toNetworkString() {
		StringBuffer buffer = new StringBuffer();
		printNetworkString(this, buffer);
		return buffer.toString();
	}

	/**
	 * Attribute values and text are escaped, so a quote, '<' or '&' in them is written as an
	 * entity.
	 */
	private static void printNetworkString(Node node, StringBuffer buffer) {
		buffer.append('<');
		buffer.append(node.name);

		if (node.hasAttributes()) {
			// Attributes come out in HashMap iteration order, not the order in which setAttribute
			// was called.
			Set<String> keys = node.attributes.keySet();
			for (String key : keys) {
				buffer.append(' ');
				buffer.append(key);
				buffer.append("=\"");
				buffer.append(escapeXml(node.attributes.get(key)));
				buffer.append('\"');
			}
		}

		// An element with neither text nor children is written as a single tag; e.g. Node("br")
		// with nothing added gives "<br/>".
		if (!node.hasChildren() && !node.hasText()) {
			buffer.append("/>");
		} else {
			buffer.append('>');

			if (node.hasText()) {
				buffer.append(escapeXml(node.text));
			}

			for (Node n : node.getAllChildren()) {
				printNetworkString(n, buffer);
			}

			buffer.append("</");
			buffer.append(node.name);
			buffer.append('>');
		}
	}

	private static String escapeXml(String s) {
		if (s == null) return null;
		// '&' is replaced first; done later, it would turn the '&' of every entity added by the
		// other replacements into "&amp;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
