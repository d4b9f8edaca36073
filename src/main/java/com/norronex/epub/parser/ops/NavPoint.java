/*
 * Models one NCX navPoint and its nested navPoints as a tree built recursively in the constructor.
 * Each point needs a content child, which gives the target, and a navLabel child, which gives the
 * display label; if either is missing, the whole parse aborts. Child points are optional, so a
 * leaf holds an empty list rather than null.
 */
package com.norronex.epub.parser.ops;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavPoint {

	private NavLabel label = null;
	private ContentRef content = null;
	private ArrayList<NavPoint> children = null;

	public NavPoint(Node element) throws XmlNavigationException {
		readId(element);
		readPlayOrder(element);
		this.content = findContent(element);
		this.label = findLabel(element);
		this.children = readChildren(element);
	}

	/**
	 * Only the first content child counts and later ones are ignored. A point with none throws
	 * 0x10201 naming "content".
	 */
	private ContentRef findContent(Node element) throws XmlNavigationException {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Element.ELEMENT_NODE &&
					child.getLocalName().equals("content")) {
				return new ContentRef(child);
			}
		}
		throw new XmlNavigationException(0x10201, "ERROR_ELEMENT_NOT_FOUND", "content");
	}

	private String readId(Node element) {
		Node node = element.getAttributes().getNamedItem("id");
		if(node == null) {
			return "";
		}
		return node.getNodeValue();
	}

	/**
	 * Follows the same rule as findContent: the first navLabel child wins, and a point with none
	 * throws 0x10201 naming "navLabel".
	 */
	private NavLabel findLabel(Node element) throws XmlNavigationException {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Element.ELEMENT_NODE &&
					child.getLocalName().equals("navLabel")) {
				return new NavLabel(child);
			}
		}
		throw new XmlNavigationException(0x10201, "ERROR_ELEMENT_NOT_FOUND", "navLabel");
	}

	/**
	 * Recursion goes through the NavPoint constructor, so depth follows the document's nesting. An
	 * exception anywhere below propagates up and fails this point as well.
	 */
	private ArrayList<NavPoint> readChildren(Node element) throws XmlNavigationException {
		NodeList children = element.getChildNodes();
		ArrayList<NavPoint> navPoints = new ArrayList<NavPoint>();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Element.ELEMENT_NODE &&
					child.getLocalName().equals("navPoint")) {
				navPoints.add(new NavPoint(child));
			}
		}

		return navPoints;
	}

	private String readPlayOrder(Node element) {
		Node node = element.getAttributes().getNamedItem("playOrder");
		if(node == null) {
			return "";
		}
		return node.getNodeValue();
	}

	/**
	 * @return the content
	 */
	public ContentRef getContent() {
		return content;
	}

    public NavLabel getLabel() {
		return label;
	}

	/**
	 * @return the children
	 */
	public Iterator<NavPoint> childIterator() {
		return children.iterator();
	}
}
