package com.norronex.epub.parser.ops;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One li of a nav list: a link (a) or a heading without link (span), and an optional sub list (ol).
 */
public class NavListItem {

	private NavLink link = null;
	private TextNode span = null;
	private NavOrderedList subList = null;

	public NavListItem(Node element) throws XmlNavigationException {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (child.getLocalName().equals("a") && link == null) {
				link = new NavLink(child);
			} else if (child.getLocalName().equals("span") && span == null) {
				span = new TextNode(child);
			} else if (child.getLocalName().equals("ol") && subList == null) {
				subList = new NavOrderedList(child);
			}
		}
	}

	public NavLink getLink() {
		return link;
	}

	public TextNode getSpan() {
		return span;
	}

	public NavOrderedList getSubList() {
		return subList;
	}
}
