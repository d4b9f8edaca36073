package com.norronex.epub.parser.ops;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One li of a NavList: a link (a) or a title without link (span).
 */
public class NavItem {

	private NavLink link = null;
	private TitleText title = null;

	public NavItem(Node node) throws XmlNavigationException {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (child.getLocalName().equals("a") && link == null) {
				link = new NavLink(child);
			} else if (child.getLocalName().equals("span") && title == null) {
				title = new TitleText(child);
			}
		}
	}

	public NavLink getLink() {
		return link;
	}

	public TitleText getTitle() {
		return title;
	}
}
