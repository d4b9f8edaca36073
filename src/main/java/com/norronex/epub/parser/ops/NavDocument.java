package com.norronex.epub.parser.ops;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Root (html element) of an XHTML navigation document. Its body holds the nav sections.
 */
public class NavDocument {

	private NavSections body;

	public NavDocument(Element element) throws XmlNavigationException {
		body = findBody(element);
	}

	private NavSections findBody(Element element) throws XmlNavigationException {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("body")) {
				return new NavSections(child);
			}
		}
		throw new XmlNavigationException(0x10201, "ERROR_ELEMENT_NOT_FOUND", "body");
	}

	public NavSections getBody() {
		return body;
	}
}
