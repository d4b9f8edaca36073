/*
 * Reads one itemref element. idref is required, and its absence throws XmlPackageException. linear
 * is optional and defaults to an empty string. The properties and id attributes are also read with
 * empty-string defaults. The idref and linear values are stored and exposed through the getters.
 */
package com.norronex.epub.parser.opf;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SpineItemRef
{

	//
	// parameters
	//

	//
	// properties
	//

	/************************************************************
	 * 
	 * @return the idref
	 ************************************************************/
	public String getIdref()
	{
		// Only absence of the attribute is rejected, so idref="" yields an empty string here.
		return idref;
	}

	/************************************************************
	 * 
	 * @return the linear
	 ************************************************************/
	public String getLinear()
	{
		// Empty string when absent. Any other value, such as "no", is kept exactly as written.
		return linear;
	}

	//
	// associations
	//

	//
	// fields
	//

	private String idref;
	private String linear;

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
	public SpineItemRef(Node node) throws XmlPackageException
	{
		// Guards readIdref, readProperties and readLinear, which call getAttributes without their
		// own null test.
		if (node.getAttributes() == null) throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "itemref");

		// Read first, so a missing idref fails before any optional attribute is examined.
		idref = readIdref(node);
		readProperties(node);
		linear = readLinear(node);
		readId(node);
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

		// Returns an empty string when the node has no attributes, matching the default for an
		// absent id.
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
	 * Read idref attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 * @throws XmlPackageException
	 ************************************************************/
	private String readIdref(Node node) throws XmlPackageException
	{

		Node attribute = node.getAttributes().getNamedItem("idref");

		// Only a missing attribute throws. An empty value passes and is returned as an empty
		// string.
		if (attribute == null) throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "idref");

		return attribute.getNodeValue();
	}

	/************************************************************
	 * 
	 * Read linear attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readLinear(Node node)
	{

		// Relies on the constructor's attribute check. A missing linear attribute gives an empty
		// string.
		Node attribute = node.getAttributes().getNamedItem("linear");

		String value = "";

		if (attribute != null)
		{
			value = attribute.getNodeValue();
		}

		return value;
	}

	/************************************************************
	 * 
	 * Read properties attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readProperties(Node node)
	{

		Node attribute = node.getAttributes().getNamedItem("properties");

		String value = "";

		if (attribute != null)
		{
			value = attribute.getNodeValue();
		}

		return value;
	}

}
