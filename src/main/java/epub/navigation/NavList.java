/*
 * Turns an ol element into the NavItems built from its direct li children, and records whether the
 * ol has a hidden attribute.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavList {
	//Variables
	private boolean hidden;
	private ArrayList<NavItem> items;

	//Constructor
	public NavList(	Node node) throws XmlNavigationException {
		hidden = isHidden(node);
		items = readItems(node);
	}

	//Private Methods
	private boolean isHidden(Node node) {
		//hidden
		Node hiddenNode = node.getAttributes().getNamedItem("hidden");
		// Only the presence of hidden counts; its value, even an empty one, is ignored.
		return (hiddenNode != null);
	}

	private ArrayList<NavItem> readItems(Node node) throws XmlNavigationException {
		NodeList children = node.getChildNodes();
		ArrayList<NavItem> navItems = new ArrayList<NavItem>();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			//Element
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {

				// Only direct children are examined, so li elements deeper in the tree are not
				// collected here.
				if (childNode.getLocalName().equals("li")) {
					NavItem navItem = new NavItem(childNode);
					// Items with neither a link nor a label are silently dropped.
					if (navItem.getLink() != null || navItem.getLabel() != null) {
						navItems.add(navItem);
					}
				}
			}
		}
		// If every li was dropped or none existed, construction fails, so items is never empty
		// afterwards.
		if (navItems.size() <= 0) {
			throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "li");
		}
		return navItems;
	}

	//Public Methods

	/**
	 * @return the items
	 */
	public ArrayList<NavItem> getItems() {
		return items;
	}

}
