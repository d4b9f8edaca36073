/*
 * Captures a node's text content once at construction, with all descendant text joined and an
 * empty string in place of null.
 */
package com.norronex.epub.parser.ops;

import org.w3c.dom.Node;

public class TextNode {
	private String text = "";

	public TextNode(Node element) {
		text = readText(element);
	}

	private String readText(Node element) {
		if(element.getTextContent() == null) {
			return "";
		} else {
			return element.getTextContent();
		}
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
}
