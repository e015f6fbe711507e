/*
 * Checks that NodeFactory turns XML bytes or strings into a tree of Node objects with names,
 * attributes, children and text, and that it returns null rather than throwing for input that is
 * mismatched, truncated, not XML, null or empty.
 */
package com.belravel.common.android;

import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NodeFactoryTest {

	@Test
	public void parsesRootAttributesChildrenAndTrimmedText() {
		// The newlines and spaces between elements must not turn into text, and the CDATA section
		// must come back with its ampersand as written.
		Node root = NodeFactory.nodeFromBytes(("<Feed Version=\"2\">\n  <YinzNode VenueStatus=\"I\"/>\n"
				+ "  <Item Id=\"1\"> First </Item><Item Id=\"2\"><![CDATA[a & b]]></Item></Feed>").getBytes(StandardCharsets.UTF_8));
		assertEquals("Feed", root.name);
		assertEquals("2", root.getAttributeWithName("Version"));
		assertEquals("I", root.getChildWithName("YinzNode").getAttributeWithName("VenueStatus"));
		assertEquals(2, root.countChildrenWithName("Item"));
		// " First " is expected back trimmed.
		assertEquals("First", root.getChildrenWithName("Item").get(0).text);
		assertEquals("a & b", root.getChildrenWithName("Item").get(1).text);
	}

	@Test
	public void malformedOrMissingDocumentsGiveNull() {
		assertNull(NodeFactory.nodeFromString("<Feed><Item></Feed>"));
		assertNull(NodeFactory.nodeFromString("<Feed><Item>"));
		assertNull(NodeFactory.nodeFromString("not xml"));
		assertNull(NodeFactory.nodeFromBytes(null));
		assertNull(NodeFactory.nodeFromBytes(new byte[0]));
	}
}
