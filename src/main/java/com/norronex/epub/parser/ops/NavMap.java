/*
 * Collects the top-level navPoint children of an NCX navMap element in document order, and rejects
 * a map that has none. Each NavPoint builds its own subtree recursively.
 */
package com.norronex.epub.parser.ops;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavMap {
	private ArrayList<NavPoint> navPoints;

	public NavMap(Node element) throws XmlNavigationException {
		navPoints = readNavPoints(element);
	}

	private ArrayList<NavPoint> readNavPoints	(Node element) throws XmlNavigationException {
		NodeList children = element.getChildNodes();
		ArrayList<NavPoint> result = new ArrayList<NavPoint>();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct children are checked here, because deeper navPoints are picked up by
			// NavPoint itself.
			if(child.getNodeType() == Element.ELEMENT_NODE &&
					child.getLocalName().equals("navPoint")) {
				result.add(new NavPoint(child));
			}
		}

		// An empty map fails with 0x10201 naming "navPoint", so a built NavMap holds at least one
		// point.
		if(result.size() <= 0) {
			throw new XmlNavigationException(0x10201, "ERROR_ELEMENT_NOT_FOUND", "navPoint");
		}


		return result;
	}

    public ArrayList<NavPoint> getNavPoints() {
        return navPoints;
    }
}
