/*
 * Reads the full-path and media-type attributes of one rootfile node from container.xml,
 * URL-decoding the path with BookFiles.decodeUrl. A node without attributes, or without either
 * attribute, throws XmlContainerException code 65538 naming what is missing; full-path is read
 * first, so its absence is reported ahead of media-type.
 */
package com.norronex.epub.parser.ocf;

import com.norronex.epub.viewer.BookFiles;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RootFile {

	private String fullPath;
	private String mediaType;

	public RootFile(Node node) throws XmlContainerException {

		this.fullPath = this.readFullPath(node);
		this.mediaType = this.readMediaType(node);

	}

	private String readFullPath(Node node) throws XmlContainerException {

		NamedNodeMap attributes = node.getAttributes();
		if (attributes == null) {
			throw new XmlContainerException(65538, "ERROR_ATTRIBUTE_NOT_FOUND", "rootfile");
		}

		Node fullpathNode = attributes.getNamedItem("full-path");
		if (fullpathNode == null) {
			throw new XmlContainerException(65538, "ERROR_ATTRIBUTE_NOT_FOUND", "full-path");
		}
		try {
			return BookFiles.decodeUrl(fullpathNode.getNodeValue());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}

		// When decoding fails the stack trace is printed and an empty path is returned;
		// ContainerXmlReader then rejects that empty path as a missing full-path.
		return "";
	}

	private String readMediaType(Node node)
			throws XmlContainerException {
		NamedNodeMap attribute = node.getAttributes();
		if (attribute == null) {
			throw new XmlContainerException(65538, "ERROR_ATTRIBUTE_NOT_FOUND", "rootfile");
		}
		Node mediatypeNode = attribute.getNamedItem("media-type");
		if (mediatypeNode == null) {
			throw new XmlContainerException(65538, "ERROR_ATTRIBUTE_NOT_FOUND", "media-type");
		}
		return mediatypeNode.getNodeValue();
	}

	public String getFullPath() {
		return fullPath;
	}

	public String getMediaType() {
		return mediaType;
	}

}
