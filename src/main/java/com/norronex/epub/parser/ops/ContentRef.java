/*
 * Wraps the content element of a navigation point and reads its src attribute once, in the
 * constructor, keeping the decoded value for getSrc.
 */
package com.norronex.epub.parser.ops;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

import com.norronex.epub.viewer.BookFiles;

public class ContentRef {
	private String src;

	/**
	 * Only element nodes carry an attribute map, so any other node fails with code 0x10202 naming
	 * "content" before readSrc is reached.
	 */
	public ContentRef(Node element) throws XmlNavigationException {
		if (element.getAttributes() == null) {
			throw new XmlNavigationException(0x10202,
					"ERROR_ATTRIBUTE_NOT_FOUND", "content");
		} else {
			this.src = readSrc(element);
		}
	}

	private String readSrc(Node element) throws XmlNavigationException {
		Node node = element.getAttributes().getNamedItem("src");
		if (node == null) {
			throw new XmlNavigationException(0x10202,
					"ERROR_ATTRIBUTE_NOT_FOUND", "src");
		}
		// A decoding failure is printed and yields an empty src rather than an exception.
		try {
			return BookFiles.decodeUrl(node.getNodeValue());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * @return the src
	 */
	public String getSrc() {
		return src;
	}
}
