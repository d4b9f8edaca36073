/*
 * Finds the navigation sections of an XHTML navigation document and wraps each in a NavSection. It
 * scans every nav element below the root and checks its namespaced type attribute. The toc section
 * is mandatory and must be unique. Landmarks and page-list are optional but must also be unique,
 * while for loa only the first match is kept. Each finder makes its own pass over the nav
 * elements, and the constructor runs them in the order toc, landmarks, page-list, loa. A missing
 * or duplicated toc is therefore reported before any problem in the other sections.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class  NavDocument {
	//Variables
	private NavSection toc;
	private NavSection landmarks;
	private NavSection pageList;
	private NavSection loa;

	//Constructor
	public NavDocument(Node node) throws XmlNavigationException {
		// The cast needs an Element; passing any other node type fails with ClassCastException
		// before any scanning happens.
		Element documentElement = (Element)node;
		toc = findToc(documentElement);
		landmarks = findLandmarks(documentElement);
		pageList = findPageList(documentElement);
		loa = findLoa(documentElement);
	}

	//Private Methods
	private NavSection findLandmarks(Element documentElement) throws XmlNavigationException {
		// landmarks
		Node landmarksNode = null;
		// getElementsByTagName returns all descendants in document order and matches the qualified
		// tag name, so nav elements nested at any depth are found, but prefixed ones are not.
		NodeList nodes = documentElement.getElementsByTagName("nav");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			Node typeAttr = null;
			// A node without an attribute map is treated as untyped and ignored by this finder.
			if (node.getAttributes() == null) {
				typeAttr = null;
			}
			else {
				typeAttr = node.getAttributes().getNamedItemNS("http://www.idpf.org/2007/ops", "type");
			}
			if (typeAttr != null){
				if (typeAttr.getNodeValue().equals("landmarks")) {
					// A second landmarks nav aborts construction of the whole document, not just
					// of this section.
					if (landmarksNode != null) {
						throw new XmlNavigationException(66309, "ERROR_NAV_LANDMARKS_DUPLICATION");
					}
					landmarksNode = node;
				}
			}
		}
		// Landmarks are optional, so when none is found the field stays null and no exception is
		// raised.
		if (landmarksNode != null) {
			return new NavSection(landmarksNode);
		}
		else {
			return null;
		}
	}

	private NavSection findLoa(Element documentElement) throws XmlNavigationException {
		// loa, first one wins
		Node loaNode = null;
		NodeList nodes = documentElement.getElementsByTagName("nav");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			Node typeAttr = null;
			if (node.getAttributes() == null) {
				typeAttr = null;
			}
			else {
				typeAttr = node.getAttributes().getNamedItemNS("http://www.idpf.org/2007/ops", "type");
			}
			if (typeAttr != null){
				if (typeAttr.getNodeValue().equals("loa")) {
					// Later loa navs are ignored rather than rejected, unlike the toc, landmarks
					// and page-list finders.
					if (loaNode == null) {
						loaNode = node;
					}
				}
			}
		}
		if (loaNode != null) {
			return new NavSection(loaNode);
		}
		else {
			return null;
		}
	}

	private NavSection findToc(Element documentElement) throws XmlNavigationException {
		// toc
		Node tocNode = null;
		NodeList nodes = documentElement.getElementsByTagName("nav");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			Node typeAttr = null;
			if (node.getAttributes() == null) {
				typeAttr = null;
			}
			else {
				typeAttr = node.getAttributes().getNamedItemNS("http://www.idpf.org/2007/ops", "type");
			}
			if (typeAttr != null){
				if (typeAttr.getNodeValue().equals("toc")) {
					if (tocNode != null) {
						throw new XmlNavigationException(66308, "ERROR_NAV_TOC_DUPLICATION");
					}
					tocNode = node;
				}
			}
		}
		// A missing toc is an error here, so a constructed NavDocument always holds a non-null toc
		// section.
		if (tocNode == null) {
			throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "toc");
		}
		return new NavSection(tocNode);
	}

	private NavSection findPageList(Element documentElement) throws XmlNavigationException {
		// page-list
		Node pageListNode = null;
		NodeList nodes = documentElement.getElementsByTagName("nav");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			Node typeAttr = null;
			if (node.getAttributes() == null) {
				typeAttr = null;
			}
			else {
				typeAttr = node.getAttributes().getNamedItemNS("http://www.idpf.org/2007/ops", "type");
			}
			if (typeAttr != null){
				if (typeAttr.getNodeValue().equals("page-list")) {
					// A duplicated page-list is rejected in the same way as duplicated toc and
					// landmarks sections.
					if (pageListNode != null) {
						throw new XmlNavigationException(66310, "ERROR_NAV_PAGELIST_DUPLICATION");
					}
					pageListNode = node;
				}
			}
		}
		if (pageListNode != null) {
			return new NavSection(pageListNode);
		}
		else {
			return null;
		}
	}

	//Public Methods

	/**
	 * @return the loa
	 */
	public NavSection getLoa() {
		return loa;
	}

	/**
	 * @return the toc
	 */
	public NavSection getToc() {
		return toc;
	}
}
