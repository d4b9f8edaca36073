/*
 * Captures a node's concatenated descendant text once at construction, storing an empty string
 * when the DOM reports none.
 */
package com.norronex.epub.parser.ops;

import org.w3c.dom.Node;

public class LabelText {
	private String text;
	
	public String getText() { return text; }
	
	public
	LabelText(Node node)
	{
		text = readText(node);
	}
	
	private
	String readText(Node node)
	{
		// text content of the node
		return (node.getTextContent() == null) ? "" : node.getTextContent();
	}
}
