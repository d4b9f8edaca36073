/*
 * Parses a nav element into an optional heading, a required ol list and a hidden flag. A heading
 * is accepted only when the last element before the first ol is an h1 to h6 element.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavSection {
//Variables
	private HeadingText heading;
	private NavList list;
	private boolean hidden;

	//Constructor
	public NavSection(Node node) throws XmlNavigationException {
		heading = findHeading(node);
		list = findList(node);
		hidden = isHidden(node);
	}

	//Private Methods
	private HeadingText findHeading(Node node) {
		Node headingNode = null;
		Node listNode = null;
		NodeList children = node.getChildNodes();
		// Every element before the first ol overwrites headingNode, so only the one just before
		// the list survives. For a nav holding h2, p and ol, headingNode ends as p and no heading
		// is returned.
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (childNode.getLocalName().equals("ol")) { // stop at the list
				listNode = childNode;
				break;
			}
			headingNode = childNode;
		}
		// the heading is the last element before the list
		if (listNode != null && headingNode != null && headingNode.getNodeType() == Node.ELEMENT_NODE) {
			if (headingNode.getLocalName().equals("h1") || headingNode.getLocalName().equals("h2") || headingNode.getLocalName().equals("h3") || headingNode.getLocalName().equals("h4") || headingNode.getLocalName().equals("h5") || headingNode.getLocalName().equals("h6")) { // skip if other elements
				return new HeadingText(headingNode);
			}
		}
		return null;
	}

	private boolean isHidden(Node node) { 
		//hidden
		Node hiddenNode = node.getAttributes().getNamedItem("hidden");
		// Only presence counts; hidden with any value, including an empty one, marks the section
		// hidden.
		return hiddenNode != null;
	}

	private NavList findList(Node node) throws XmlNavigationException {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				if (childNode.getLocalName().equals("ol")) {
					return new NavList(childNode);
				}
			}
		}
		throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "ol");
	}

	//Public Methods

	/**
	 * @return the heading
	 */
	public HeadingText getHeading() {
		return heading;
	}

	/**
	 * @return the list
	 */
	public NavList getList() {
		return list;
	}

}
