/*
 * Reads one anchor of a navigation list in the constructor: a required href, an optional
 * data-audio-ref attribute and the anchor's text content. A decoding failure in either attribute
 * is printed and turns that value into an empty string instead of aborting the parse.
 */
package com.norronex.epub.parser.ops;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

import com.norronex.epub.viewer.BookFiles;

public class NavLink {
	private String href;
	private String text;
	private String audioRef;

	public NavLink(Node element) throws XmlNavigationException {
		// Only element nodes carry an attribute map, so anything else fails with 0x10202 naming
		// "a".
		if (element.getAttributes() == null) {
			throw new XmlNavigationException(0x10202,
					"ERROR_ATTRIBUTE_NOT_FOUND", "a");
		}

		href = readHref(element);
		text = readText(element);
		audioRef = readAudioRef(element);

	}
	/**
	 * Unlike href, a missing data-audio-ref is not an error and yields "".
	 */
	private String readAudioRef(Node element){
		Node node = element.getAttributes().getNamedItem("data-audio-ref");
		String value = "";
		if (node == null) {
			return "";
		}
		try {
			value = BookFiles.decodeUrl(node.getNodeValue());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}
		return value;
	}

	private String readHref(Node element) throws XmlNavigationException {
		Node node = element.getAttributes().getNamedItem("href");
		// A missing href aborts the build with 0x10202 naming "href", which propagates to whatever
		// is constructing the enclosing list.
		if (node == null) {
			throw new XmlNavigationException(0x10202,
					"ERROR_ATTRIBUTE_NOT_FOUND", "href");
		} else {
			try {
				return BookFiles.decodeUrl(node.getNodeValue());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (DOMException e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * The text joins all descendant text, for example "Chapter 1" for <a>Chapter <b>1</b></a>.
	 */
	private String readText(Node element) {
		if (element.getTextContent() == null) {
			return "";
		} else {
			return element.getTextContent();
		}
	}

	public String getAudioRef() {
		return audioRef;
	}


	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @return the href
	 */
	public String getHref() {
		return href;
	}
}
