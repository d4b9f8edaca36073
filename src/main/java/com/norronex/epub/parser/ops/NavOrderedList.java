/*
 * Builds the items of an XHTML ol element from its direct li children. It keeps only items that
 * resolved to a link or a span, and fails if none remain.
 */
package com.norronex.epub.parser.ops;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavOrderedList {
	private ArrayList<NavListItem> items;

	public NavOrderedList(Node element) throws XmlNavigationException {
		readHidden(element);
		items = readItems(element);
	}

	private boolean readHidden(Node element) {
		Node node = element.getAttributes().getNamedItem("hidden");
		if(node == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Example: an ol with three li children, one of which has neither a link nor a span, yields a
	 * list of two. If all three are empty, 0x10201 naming "li" is thrown.
	 */
	private ArrayList<NavListItem> readItems(Node element) throws XmlNavigationException {
		NodeList children = element.getChildNodes();
		ArrayList<NavListItem> result = new ArrayList<NavListItem>();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Element.ELEMENT_NODE &&
					child.getLocalName().equals("li")) {
				NavListItem item = new NavListItem(child);
				// items with neither a link nor a span are skipped
				if(item.getLink() != null || item.getSpan() != null) {
					result.add(item);
				}
			}
		}

		if(result.size() <= 0) {
			throw new XmlNavigationException(0x10201, "ERROR_ELEMENT_NOT_FOUND", "li");
		}
		return result;
	}

	/**
	 * @return the items
	 */
	public ArrayList<NavListItem> getItems() {
		return items;
	}
}
