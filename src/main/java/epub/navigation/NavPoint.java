/*
 * Parses one NCX navPoint element into an id, a playOrder, a required content reference, a
 * required label and the list of its direct child navPoints. The constructor reads these in order,
 * so a missing content element is reported before a missing navLabel. An error anywhere in a
 * descendant aborts construction of this whole point.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavPoint {
	//Variables
	private String id;
	private String playOrder;
	private NavLabel navLabel;
	private ContentRef content;
	private ArrayList<NavPoint> children;

	//Constructor
	public NavPoint(Node node) throws XmlNavigationException {
		id = readId(node);
		playOrder = readPlayOrder(node);
		content = readContent(node);
		navLabel = readNavLabel(node);
		children = readChildren(node);
	}

	//Private Methods

	private ContentRef readContent(Node node) throws XmlNavigationException {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				if (childNode.getLocalName().equals("content")) {
					return new ContentRef(childNode);
				}
			}
		}
		throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "content");
	}

	/**
	 * A missing id or playOrder is stored as an empty string; getAttributes here assumes node is
	 * an element.
	 */
	private String readId(Node node) {
		//Attribute
		Node idAttr = node.getAttributes().getNamedItem("id");
		if (idAttr == null) {
			return "";
		}
		return idAttr.getNodeValue();
	}

	private NavLabel readNavLabel(Node node) throws XmlNavigationException {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			//Element
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				// As with content, only the first direct navLabel child is used, and its absence
				// is an error.
				if (childNode.getLocalName().equals("navLabel")) {
					return new NavLabel(childNode);
				}
			}
		}
		throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "navLabel");
	}

	/**
	 * Each nested navPoint builds its own children, so the whole subtree is constructed
	 * recursively; a leaf gets an empty list, not null.
	 */
	private ArrayList<NavPoint> readChildren(Node node) throws XmlNavigationException {
		NodeList children = node.getChildNodes();
		ArrayList<NavPoint> navPoints = new ArrayList<NavPoint>();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			//Element
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				if (childNode.getLocalName().equals("navPoint")) {
					navPoints.add(new NavPoint(childNode));
				}
			}
		}
		return navPoints;
	}

	private String readPlayOrder(Node node) {
		//Attribute
		Node playOrderAttr = node.getAttributes().getNamedItem("playOrder");
		if (playOrderAttr == null) {
			return "";
		}
		return playOrderAttr.getNodeValue();
	}

	//Public Methods


	/**
	 * @return the content
	 */
	public ContentRef getContent() {
		return content;
	}

	/**
	 * @return the navLabel
	 */
	public NavLabel getNavLabel() {
		return navLabel;
	}

	/**
	 * @return the children
	 */
	public Iterator<NavPoint> childIterator() {
		// Each call returns a new iterator positioned at the first child, so callers can test
		// hasNext and then iterate again without sharing state.
		return children.iterator();
	}

}
