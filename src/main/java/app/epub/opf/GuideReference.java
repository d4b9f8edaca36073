/*
 * Builds one guide reference from a DOM node by reading its title, type and href attributes. Title
 * and type default to "" when absent, while a node without attributes, or a missing or empty href,
 * throws XmlPackageException.
 */
package app.epub.opf;

import com.norronex.epub.parser.opf.XmlPackageException;

import com.norronex.epub.viewer.BookFiles;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class GuideReference {
	private String title;
	private String type;
	private String href;

	/**
	 * Attribute presence is checked once here so that the three readers below can call
	 * getAttributes() without their own null check.
	 */
	public GuideReference(Node node) throws XmlPackageException {
		if (node.getAttributes() == null) {
			throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "reference");
		}

		title = readTitle(node);
		type = readType(node);
		href = readHref(node);
	}

	/**
	 * The href must be present and non-empty, and its value is URL-decoded. If decoding throws,
	 * the stack trace is printed and "" is returned instead of the constructor failing.
	 */
	private String readHref(Node node) throws XmlPackageException {
		String href = "";
		Node hrefNode = node.getAttributes().getNamedItem("href");
		if (hrefNode != null) {
			String value = hrefNode.getNodeValue();
			if (!value.equals("")) {
				try {
					href = BookFiles.decodeUrl(hrefNode.getNodeValue());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (DOMException e) {
					e.printStackTrace();
				}
				return href;
			}
		}

		throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "href");
	}

	private String readType(Node node) {
		String type = "";
		Node attrNode = node.getAttributes().getNamedItem("type");
		if (attrNode != null) {
			type = attrNode.getNodeValue();
		}
		return type;
	}

	private String readTitle(Node node) {
		String title = "";
		Node attrNode = node.getAttributes().getNamedItem("title");
		if (attrNode != null) {
			title = attrNode.getNodeValue();
		}
		return title;
	}
}
