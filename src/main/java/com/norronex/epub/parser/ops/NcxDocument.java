/*
 * Models the root ncx element as a required navMap and an optional docTitle, both taken from its
 * direct children. The navMap is read first, so a file without one fails with 0x10201 naming
 * "navMap" before the title is looked at.
 */
package com.norronex.epub.parser.ops;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NcxDocument {
	private NavMap navMap = null;
	private DocTitle docTitle = null;

	public NcxDocument(Node element) throws XmlNavigationException {
		readVersion(element);
		this.navMap = findNavMap(element);
		this.docTitle = findDocTitle(element);
	}

	/**
	 * Takes the first docTitle child and returns null when there is none;
	 * NcxParser.getDocTitleText turns that null into an empty title.
	 */
	private DocTitle findDocTitle(Node element) {
		NodeList children = element.getChildNodes();
		Node result = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Element.ELEMENT_NODE &&
					child.getLocalName().equals("docTitle")) {
				result = child;
				break;
			}
		}
		return result == null ? null : new DocTitle(result);
	}

	/**
	 * Returns at the first navMap child, so any later navMap is ignored.
	 */
	private NavMap findNavMap(Node element) throws XmlNavigationException {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Element.ELEMENT_NODE &&
					child.getLocalName().equals("navMap")) {
				return new NavMap(child);
			}
		}
		throw new XmlNavigationException(0x10201, "ERROR_ELEMENT_NOT_FOUND", "navMap");
	}

	private String readVersion(Node element) {
		Node node = element.getAttributes().getNamedItem("version");
		if(node == null) {
			return "";
		}
		return node.getNodeValue();
	}

	/**
	 * @return the docTitle
	 */
	public DocTitle getDocTitle() {
		return docTitle;
	}
	/**
	 * @return the navMap
	 */
	public NavMap getNavMap() {
		return navMap;
	}
}
