/*
 * Models one meta element as five strings: the property, refines, content and name attributes,
 * plus the text content. Every attribute helper returns an empty string when the node has no
 * attributes or lacks the attribute. The constructor therefore never throws, and every stored
 * field is non-null. A caller can tell which attributes were present only by comparing against the
 * empty string. Metadata builds these only from meta elements that carry at least one attribute.
 */
package com.norronex.epub.parser.opf;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MetaProperty
{

	//
	// parameters
	//

	//
	// properties
	//

	/************************************************************
	 * 
	 * @return the property
	 ************************************************************/
	public String getProperty()
	{
		// Empty string when the element has no property attribute.
		return property;
	}

	/************************************************************
	 * 
	 * @return the refines
	 ************************************************************/
	public String getRefines()
	{
		// Kept exactly as written, so a value such as "#title1" keeps its leading hash.
		return refines;
	}

	/************************************************************
	 * 
	 * @return the value
	 ************************************************************/
	public String getValue()
	{
		// Text content of the element, or an empty string when there is none.
		return value;
	}

	/************************************************************
	 * 
	 * @return the content
	 ************************************************************/
	public String getContent()
	{
		// Empty string when there is no content attribute.
		return content;
	}

	/************************************************************
	 * 
	 * @return the name
	 ************************************************************/
	public String getName()
	{
		// Empty string when there is no name attribute.
		return name;
	}

	//
	// associations
	//

	//
	// fields
	//

	private String property;
	private String refines;
	private String value;
	
	private String content;
	private String name;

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
	public MetaProperty(Node node)
	{
		// None of the helpers throws or touches shared state, so the order of these reads does not
		// affect the result.
		property = readProperty(node);
		readId(node);
		readLang(node);
		readUnusedRefines(node);
		readDir(node);
		refines = readRefines(node);
		// getTextContent flattens descendant text, so an element holding child markup yields the
		// concatenated text.
		value = readText(node);
		
		// content and name come from attributes, independent of the text content read just above.
		content = readContent(node);
		name = readName(node);
	}

	/************************************************************
	 * 
	 * Read content attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readContent(Node node)
	{

		NamedNodeMap attributes = node.getAttributes();

		// Null attributes mean a non-element node. An empty string is returned rather than
		// throwing.
		if (attributes == null)
		{
			return "";
		}

		Node content = attributes.getNamedItem("content");

		String contentStr = "";

		if (content != null)
		{
			contentStr = content.getNodeValue();
		}

		return contentStr;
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
	 * Read name attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readName(Node node)
	{

		NamedNodeMap attributes = node.getAttributes();

		if (attributes == null)
		{
			return "";
		}

		Node name = attributes.getNamedItem("name");

		String nameStr = "";

		if (name != null)
		{
			nameStr = name.getNodeValue();
		}

		return nameStr;
	}

	/************************************************************
	 * 
	 * Read property attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readProperty(Node node)
	{

		NamedNodeMap attributes = node.getAttributes();

		if (attributes == null)
		{
			return "";
		}

		// getNamedItem matches the attribute's full name, so a prefixed attribute such as
		// opf:property would not be found and this returns an empty string.
		Node property = attributes.getNamedItem("property");

		String propertyStr = "";

		if (property != null)
		{
			propertyStr = property.getNodeValue();
		}

		return propertyStr;
	}

	/************************************************************
	 * 
	 * Read refines attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readRefines(Node node)
	{

		NamedNodeMap attributes = node.getAttributes();

		if (attributes == null)
		{
			return "";
		}

		// The value is returned unchanged. Any reference syntax in it is left to the caller to
		// interpret.
		Node refines = attributes.getNamedItem("refines");

		String refinesStr = "";

		if (refines != null)
		{
			refinesStr = refines.getNodeValue();
		}

		return refinesStr;
	}

	/************************************************************
	 * 
	 * Read refines attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readUnusedRefines(Node node)
	{

		NamedNodeMap attributes = node.getAttributes();

		if (attributes == null)
		{
			return "";
		}

		Node refines = attributes.getNamedItem("refines");

		String refinesStr = "";

		if (refines != null)
		{
			refinesStr = refines.getNodeValue();
		}

		return refinesStr;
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

		// getTextContent is null for some node types. Both null and an empty string map to an
		// empty string, so value is never null.
		boolean isNull = (node.getTextContent() == null || node.getTextContent().equals(""));

		if (!isNull)
		{
			text = node.getTextContent();
		}

		return text;
	}

}
