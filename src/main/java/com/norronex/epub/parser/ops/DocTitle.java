package com.norronex.epub.parser.ops;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * docTitle of an NCX document; its text child holds the title.
 */
public class DocTitle {

	private TitleText titleText = null;

	public DocTitle(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("text")) {
				titleText = new TitleText(child);
				break;
			}
		}
	}

	public TitleText getTitleText() {
		return titleText;
	}
}
