/*
 * Collects the top-level navPoint children of an NCX navMap element; each NavPoint then parses its
 * own nested points.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavMap {
	//Variables
	private ArrayList<NavPoint> navPoints;

	//Constructor
	public NavMap(Node node) throws XmlNavigationException {
		navPoints = readNavPoints(node);
	}

	//Private Methods
	private ArrayList<NavPoint> readNavPoints(Node node) throws XmlNavigationException {
		NodeList children = node.getChildNodes();
		ArrayList<NavPoint> navPoints = new ArrayList<NavPoint>();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			//Element
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				// Only direct children match, so deeper navPoints end up in their parent's
				// children, not in this list.
				if (childNode.getLocalName().equals("navPoint")) {
					navPoints.add(new NavPoint(childNode));
				}
			}
		}
		// An empty navMap is rejected, so getNavPoints never returns an empty list.
		if (navPoints.size() <= 0) {
			throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "navPoint");
		}
		return navPoints;
	}

	//Public Methods

	/**
	 * @return the navPoints
	 */
	public ArrayList<NavPoint> getNavPoints() {
		return navPoints;
	}

}
