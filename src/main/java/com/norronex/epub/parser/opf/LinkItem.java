package com.norronex.epub.parser.opf;

import org.w3c.dom.Node;

/**
 * One link element. Only href is kept, and it must be non-empty.
 */
public class LinkItem
{

	//
	// parameters
	//

	//
	// properties
	//

	/************************************************************
	 * 
	 * @return the href
	 ************************************************************/
	public String getHref()
	{
		// Never empty, since construction throws otherwise.
		return href;
	}

	//
	// associations
	//

	//
	// fields
	//

	private String href;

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
	public LinkItem(Node node) throws XmlPackageException
	{
		// Only nodes that are not elements lack an attribute map. This check lets every reader
		// below use the map directly.
		if (node.getAttributes() == null) throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "link");

		readRel(node);
		href = readHref(node);
		readId(node);
		readMediaType(node);
		readRefines(node);
	}

	/************************************************************
	 * 
	 * Read href attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 * @throws XmlPackageException
	 ************************************************************/
	private String readHref(Node node) throws XmlPackageException
	{

		Node attribute = node.getAttributes().getNamedItem("href");

		// Both a missing href and an empty one are rejected. ManifestItem rejects only a missing
		// href.
		boolean isNull = ((attribute == null) || (attribute.getNodeValue().equals("")));

		if (isNull) throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "href");

		// The href is returned as written, with no URL decoding, unlike ManifestItem.
		return attribute.getNodeValue();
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

		Node attribute = node.getAttributes().getNamedItem("id");

		String value = "";

		if (attribute != null)
		{
			value = attribute.getNodeValue();
		}

		return value;
	}

	/************************************************************
	 * 
	 * Read media type
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readMediaType(Node node)
	{

		Node attribute = node.getAttributes().getNamedItem("media-type");

		String value = "";

		if (attribute != null)
		{
			value = attribute.getNodeValue();
		}

		return value;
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

		Node attribute = node.getAttributes().getNamedItem("refines");

		String value = "";

		if (attribute != null)
		{
			value = attribute.getNodeValue();
		}

		return value;
	}

	/************************************************************
	 * 
	 * Read rel attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readRel(Node node)
	{

		Node attribute = node.getAttributes().getNamedItem("rel");

		String value = "";

		if (attribute != null)
		{
			value = attribute.getNodeValue();
		}

		return value;
	}

}
