/*
 * Wraps an NCX navLabel element and builds a LabelText from its first element child named text.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * navLabel of an NCX navPoint; its text child holds the label.
 */
public class NavLabel {

	private LabelText label;

	public NavLabel(Node node) throws XmlNavigationException {
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getLocalName().equals("text")) {
				label = new LabelText(childNode);
				return;
			}
		}
		// A navLabel with no text element fails here rather than leaving label null.
		throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "text");
	}

	public LabelText getLabel() {
		return label;
	}
}
