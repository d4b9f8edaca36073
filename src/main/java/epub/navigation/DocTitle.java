/*
 * Wraps an NCX docTitle element and keeps a TextContent built from its first element child named
 * text.
 */
package epub.navigation;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * docTitle of an NCX document; its text child holds the title.
 */
public class DocTitle {

	private TextContent textContent;

	public DocTitle(Node node) {
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			// Only the first text element counts; without one, textContent stays null.
			if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getLocalName().equals("text")) {
				textContent = new TextContent(childNode);
				break;
			}
		}
	}

	public TextContent getTextContent() {
		return textContent;
	}
}
