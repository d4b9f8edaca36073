/*
 * Wraps the html element of an XHTML navigation document by finding its body child and building a
 * NavDocument from it.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Root (html element) of an XHTML navigation document; its body holds the nav sections.
 */
public class NavHtml {

	private NavDocument body;

	public NavHtml(Element element) throws XmlNavigationException {
		NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getLocalName().equals("body")) {
				body = new NavDocument(childNode);
				return;
			}
		}
		// Reached only when no child element is named body, so a built NavHtml always has a
		// non-null body.
		throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "body");
	}

	public NavDocument getBody() {
		return body;
	}
}
