package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One li of a nav list: a link (a) or a label without link (span), and an optional sub list (ol).
 */
public class NavItem {

	private NavLink link = null;
	private LabelText label = null;
	private NavList list = null;

	public NavItem(Node node) throws XmlNavigationException {
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (childNode.getLocalName().equals("a") && link == null) {
				link = new NavLink(childNode);
			} else if (childNode.getLocalName().equals("span") && label == null) {
				label = new LabelText(childNode);
			} else if (childNode.getLocalName().equals("ol") && list == null) {
				list = new NavList(childNode);
			}
		}
	}

	public NavLink getLink() {
		return link;
	}

	public LabelText getLabel() {
		return label;
	}

	public NavList getList() {
		return list;
	}
}
