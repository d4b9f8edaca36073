package com.norronex.epub.parser.opf;

import org.w3c.dom.Node;

/**
 * Checks a mediaType element. Both handler and media-type must be present and non-empty, or
 * construction throws.
 */
public class MediaTypeBinding
{

	//
	// parameters
	//

	//
	// properties
	//

	//
	// associations
	//

	//
	// fields
	//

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
	public MediaTypeBinding(Node node) throws XmlPackageException
	{
		// Only nodes that are not elements lack an attribute map. This check lets both readers use
		// the map directly.
		if (node.getAttributes() == null) throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "mediaType");

		// handler is checked first, so an element missing both attributes reports handler.
		readHandler(node);
		readMediaType(node);
	}

	/************************************************************
	 * 
	 * Read handler attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 * @throws XmlPackageException
	 ************************************************************/
	private String readHandler(Node node) throws XmlPackageException
	{

		Node attribute = node.getAttributes().getNamedItem("handler");

		if ((attribute == null) || (attribute.getNodeValue().equals("")))
		{
			throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "handler");
		}

		return attribute.getNodeValue();
	}

	/************************************************************
	 * 
	 * Read media type attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 * @throws XmlPackageException
	 ************************************************************/
	private String readMediaType(Node node) throws XmlPackageException
	{

		Node attribute = node.getAttributes().getNamedItem("media-type");

		if ((attribute == null) || (attribute.getNodeValue().equals("")))
		{
			throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "media-type");
		}

		return attribute.getNodeValue();
	}

}
