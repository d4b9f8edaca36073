/*
 * Reads an NCX root element into its version attribute, its required navMap and its optional
 * docTitle. The navMap is read before the title, so a missing or empty navMap fails construction
 * whatever the title holds.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NcxDocument {
	//Variables
	private String version;
	private NavMap navMap;
	private DocTitle docTitle;

	//Constructors
	public NcxDocument(Node node) throws XmlNavigationException {
		version = readVersion(node);
		navMap = readNavMap(node);
		docTitle = findDocTitle(node);
	}

	//Private Methods
	private DocTitle findDocTitle(Node documentElement) {
		Node docTitleNode = null;
		NodeList children = documentElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Only the first docTitle child is used. When there is none, getDocTitle returns
				// null, which NcxParser.readTitle checks for.
				if (child.getLocalName().equals("docTitle")) {
					docTitleNode = child;
					break;
				}
			}
		}
		return docTitleNode == null? null : new DocTitle(docTitleNode);
	}

	private NavMap readNavMap(Node node) throws XmlNavigationException {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			//Element
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				if (childNode.getLocalName().equals("navMap")) {
					return new NavMap(childNode);
				}
			}
		}
		// Only direct children of the root are searched, so a navMap nested deeper is not found.
		throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "navMap");
	}

	private String readVersion(Node node) {
		//Attribute
		Node versionAttr = node.getAttributes().getNamedItem("version");
		// A missing version is stored as an empty string.
		if (versionAttr == null) {
			return "";
		}
		return versionAttr.getNodeValue();
	}

	public DocTitle getDocTitle() {
		return docTitle;
	}

	public NavMap getNavMap(){
		return navMap;
	}
}
