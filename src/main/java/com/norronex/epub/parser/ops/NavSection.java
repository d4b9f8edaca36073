/*
 * Models one XHTML nav element as an optional heading plus a required ordered list, both taken
 * from its direct children. The list comes from the first ol. The heading is the last element
 * before that ol, and it counts only when it is h1 to h6.
 */
package com.norronex.epub.parser.ops;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavSection {

	private HeadingText heading = null;
	private NavOrderedList list = null;

	public NavSection(Node element) throws XmlNavigationException {
		heading = findHeading(element);
		list = findList(element);
		isHidden(element);
	}
	
	/**
	 * Example: children h2 then ol give the h2's text. Children h2, p, ol give null because the p
	 * is the last element before the ol. A heading placed after the ol is never seen.
	 */
	private HeadingText findHeading(Node element) {
		NodeList children = element.getChildNodes();
		Node result = null;
		Node orderedList = null;
		// the heading is the last element before the first <ol>
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Element.ELEMENT_NODE) {
				if(child.getLocalName().equals("ol")) {
					orderedList = child;
					break;
				}
				result = child;
			}
		}
		// There is also no heading when no ol exists or when the ol is the first element child.
		if(orderedList == null || result == null ||
				result.getNodeType() != Element.ELEMENT_NODE ||
				!result.getLocalName().equals("h1") &&
				!result.getLocalName().equals("h2") &&
				!result.getLocalName().equals("h3") &&
				!result.getLocalName().equals("h4") &&
				!result.getLocalName().equals("h5") &&
				!result.getLocalName().equals("h6")) {
			result = null;
		}
		
		return result == null ? null : new HeadingText(result);
	}
	
	private boolean isHidden(Node element) {
		Node result = element.getAttributes().getNamedItem("hidden");
		return result != null;
	}
	
	/**
	 * A missing ol throws 0x10201 naming "ol", so getList never returns null for a built section.
	 */
	private NavOrderedList findList(Node element) throws XmlNavigationException {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Element.ELEMENT_NODE &&
					child.getLocalName().equals("ol")) {
				return new NavOrderedList(child);
			}
		}
		throw new XmlNavigationException(0x10201, "ERROR_ELEMENT_NOT_FOUND", "ol");
	}

	/**
	 * @return the heading
	 */
	public HeadingText getHeading() {
		return heading;
	}
	/**
	 * @return the list
	 */
	public NavOrderedList getList() {
		return list;
	}
}
