package com.norronex.epub.parser.ops;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * navLabel of an NCX navPoint; its text child holds the label.
 */
public class NavLabel {

	private LabelText labelText = null;

	public NavLabel(Node node) throws XmlNavigationException {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("text")) {
				labelText = new LabelText(child);
				break;
			}
		}
		if (labelText == null) {
			throw new XmlNavigationException(0x10201, "ERROR_ELEMENT_NOT_FOUND", "text");
		}
	}

	public LabelText getLabelText() {
		return labelText;
	}
}
