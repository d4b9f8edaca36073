/*
 * Wraps one metadata child element, as built by Metadata.readElements, as an id and a text value.
 * The constructor also reads the lang and dir attributes. Every attribute read defaults to an
 * empty string when absent, and the constructor never throws. A node without attributes still
 * yields an item, with an empty id.
 */
package com.norronex.epub.parser.opf;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DublinCoreItem
{

	//
	// parameters
	//

	//
	// properties
	//

	/************************************************************
	 * 
	 * @return the id
	 ************************************************************/
	public String getId()
	{
		// Empty string when the element has no id attribute or no attributes at all.
		return id;
	}

	/************************************************************
	 * 
	 * @return the value
	 ************************************************************/
	public String getValue()
	{
		// Never null: null and empty text content both become an empty string.
		return value;
	}

	//
	// associations
	//

	//
	// fields
	//

	private String id;
	private String value;

	//
	// methods
	//

	//
	// static methods
	//

	//
	// constructors
	//

	/************************************************************
	 * 
	 * Constructor
	 * 
	 * @param node
	 *            element
	 * 
	 ************************************************************/
	public DublinCoreItem(Node node)
	{
		readLang(node);
		// Stores the id attribute as written, with no check for emptiness or uniqueness.
		id = readId(node);
		readDir(node);
		// getTextContent concatenates the text of all descendants, so inner markup is flattened:
		// <dc:title>A <i>B</i></dc:title> gives "A B".
		value = readText(node);
	}

	/************************************************************
	 * 
	 * Read dir attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readDir(Node node)
	{

		NamedNodeMap attributes = node.getAttributes();

		// Non-element nodes have null attributes. The method returns an empty string instead of
		// throwing.
		if (attributes == null)
		{
			return "";
		}

		Node dir = attributes.getNamedItem("dir");

		String dirStr = "";

		if (dir != null)
		{
			dirStr = dir.getNodeValue();
		}

		return dirStr;
	}

	/************************************************************
	 * 
	 * Read id attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readId(Node node)
	{

		NamedNodeMap attributes = node.getAttributes();

		if (attributes == null)
		{
			return "";
		}

		Node id = attributes.getNamedItem("id");

		String idStr = "";

		if (id != null)
		{
			idStr = id.getNodeValue();
		}

		return idStr;
	}

	/************************************************************
	 * 
	 * Read lang attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readLang(Node node)
	{

		NamedNodeMap attributes = node.getAttributes();

		if (attributes == null)
		{
			return "";
		}

		Node lang = attributes.getNamedItem("lang");

		String langStr = "";

		if (lang != null)
		{
			langStr = lang.getNodeValue();
		}

		return langStr;
	}

	/************************************************************
	 * 
	 * Read text content
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readText(Node node)
	{
		String text = "";

		// getTextContent is null for some node types, such as documents. Both null and an empty
		// string map to an empty string, so value is never null.
		boolean isNull = (node.getTextContent() == null || node.getTextContent().equals(""));

		if (!isNull)
		{
			text = node.getTextContent();
		}

		return text;
	}

}
