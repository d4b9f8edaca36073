/*
 * Finds the typed nav elements of an XHTML navigation body by their type attribute in the OPS
 * namespace, and builds NavSection objects from them. The toc nav is mandatory and must be unique.
 * Landmarks and page-list navs are optional but must be unique when present. The loa nav is
 * optional, and when there are several the first is kept. The constructor runs the toc check
 * first, so a missing or duplicated toc is reported before any other problem.
 */
package com.norronex.epub.parser.ops;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavSections {

	private NavSection toc = null;
	private NavSection audioList = null;

	/**
	 * The node must be an Element, or this cast throws ClassCastException.
	 */
	public NavSections(Node element) throws XmlNavigationException {
		Element body = (Element) element;
		toc = findToc(body);
		// These two calls throw 0x10205 or 0x10206 when their nav type appears twice. They also
		// fail like any NavSection when the nav they find has no usable ol.
		findLandmarks(body);
		findPageList(body);
		audioList = findAudioList(body);
	}

	private NavSection findLandmarks(Element body)
			throws XmlNavigationException {
		// getElementsByTagName searches all descendants in document order, so navs nested inside
		// other elements are found too. The type value must match exactly, so type="landmarks"
		// matches but a value with several tokens does not.
		NodeList children = body.getElementsByTagName("nav");
		Node result = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			Node typeAttribute;
			if (child.getAttributes() == null) {
				typeAttribute = null;
			} else {
				typeAttribute = child.getAttributes().getNamedItemNS(
						"http://www.idpf.org/2007/ops", "type");
			}
			if (typeAttribute != null) {
				if (typeAttribute.getNodeValue().equals("landmarks")) {
					if (result != null) {
						throw new XmlNavigationException(0x10205,
								"ERROR_NAV_LANDMARKS_DUPLICATION");
					}
					result = child;
				}
			}
		}

		return result == null ? null : new NavSection(result);
	}

	private NavSection findAudioList(Element body)
			throws XmlNavigationException {
		NodeList children = body.getElementsByTagName("nav");
		Node result = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			Node typeAttribute;
			if (child.getAttributes() == null) {
				typeAttribute = null;
			} else {
				typeAttribute = child.getAttributes().getNamedItemNS(
						"http://www.idpf.org/2007/ops", "type");
			}
			if (typeAttribute != null) {
				if (typeAttribute.getNodeValue().equals("loa")) {
					// Unlike the other finders, a second loa nav is not an error; the first in
					// document order is kept.
					if (result == null) {
						result = child;

					}
				}
			}
		}

		return result == null ? null : new NavSection(result);
	}

	private NavSection findToc(Element body) throws XmlNavigationException {
		NodeList children = body.getElementsByTagName("nav");
		Node result = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			Node typeAttribute;
			if (child.getAttributes() == null) {
				typeAttribute = null;
			} else {
				typeAttribute = child.getAttributes().getNamedItemNS(
						"http://www.idpf.org/2007/ops", "type");
			}
			if (typeAttribute != null) {
				// A value of exactly "toc" is required, so "toc landmarks" does not count as a
				// toc.
				if (typeAttribute.getNodeValue().equals("toc")) {
					if (result != null) {
						throw new XmlNavigationException(0x10204,
								"ERROR_NAV_TOC_DUPLICATION");
					}
					result = child;
				}
			}
		}
		// A body without a toc nav fails with 0x10201 naming "toc".
		if (result == null) {
			throw new XmlNavigationException(0x10201, "ERROR_ELEMENT_NOT_FOUND",
					"toc");
		}
		return new NavSection(result);
	}
	
	private NavSection findPageList(Element body) throws XmlNavigationException {
		NodeList children = body.getElementsByTagName("nav");
		Node result = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			Node typeAttribute;
			if (child.getAttributes() == null) {
				typeAttribute = null;
			} else {
				typeAttribute = child.getAttributes().getNamedItemNS(
						"http://www.idpf.org/2007/ops", "type");
			}
			if (typeAttribute != null) {
				if (typeAttribute.getNodeValue().equals("page-list")) {
					if (result != null) {
						throw new XmlNavigationException(0x10206,
								"ERROR_NAV_PAGELIST_DUPLICATION");
					}
					result = child;
				}
			}
		}

		return result == null ? null : new NavSection(result);
	}

	/**
	 * @return the audioList
	 */
	public NavSection getAudioList() {
		return audioList;
	}

	/**
	 * @return the toc
	 */
	public NavSection getToc() {
		return toc;
	}
}
