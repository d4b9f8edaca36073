/*
 * Reads one manifest item element into six strings exposed by getters. id, href and media-type are
 * required: a missing or empty id, a missing href or a missing media-type throws
 * XmlPackageException. properties, media-overlay and fallback default to an empty string. The href
 * value is passed through BookFiles.decodeUrl before being stored.
 */
package com.norronex.epub.parser.opf;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

import com.norronex.epub.viewer.BookFiles;

public class ManifestItem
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
		// Holds the result of BookFiles.decodeUrl, or an empty string if that call threw.
		return href;
	}

	/************************************************************
	 * 
	 * @return the id
	 ************************************************************/
	public String getId()
	{
		// Always non-empty after construction, and used as the key in Manifest's item map.
		return id;
	}

	/************************************************************
	 * 
	 * @return the mediaOverlay
	 ************************************************************/
	public String getMediaOverlay()
	{
		return mediaOverlay;
	}

	/************************************************************
	 * 
	 * @return the mediaType
	 ************************************************************/
	public String getMediaType()
	{
		return mediaType;
	}

	/************************************************************
	 * 
	 * @return the properties
	 ************************************************************/
	public String getProperties()
	{
		return properties;
	}

	//
	// associations
	//

	//
	// fields
	//

	private String href;
	private String id;
	private String mediaOverlay;
	private String mediaType;
	private String properties;

	/**
	 * Empty string when the item has no fallback attribute.
	 */
	private String fallback;

	public String getFallback()
	{
		return fallback;
	}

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
	public ManifestItem(Node node) throws XmlPackageException
	{
		// Guards every reader below: each one calls getAttributes without its own null test.
		if (node.getAttributes() == null) throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "item");

		// Attributes are checked in this order, so an element missing both id and href reports id.
		id = readId(node);
		href = readHref(node);
		mediaType = readMediaType(node);
		properties = readProperties(node);
		mediaOverlay = readMediaOverlay(node);
		fallback = readFallback(node);

	}
	
	/************************************************************
	 * 
	 * Read fallback attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readFallback(Node node)
	{

		Node attribute = node.getAttributes().getNamedItem("fallback");

		String value = "";

		if (attribute != null)
		{
			value = attribute.getNodeValue();
		}

		return value;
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

		// Only absence is rejected here. An empty href passes on to decodeUrl, unlike id.
		if (attribute == null) throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "href");
		try {
			// An UnsupportedEncodingException from decodeUrl, or a DOMException from reading the
			// value, is printed and execution falls through to the empty-string return.
			return BookFiles.decodeUrl(attribute.getNodeValue());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}
		// The item is still constructed in that case, with an empty href rather than an exception.
		return "";
	}

	/************************************************************
	 * 
	 * Read id attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 * @throws XmlPackageException
	 ************************************************************/
	private String readId(Node node) throws XmlPackageException
	{

		Node attribute = node.getAttributes().getNamedItem("id");

		// An empty id is treated the same as a missing one, since it would otherwise become an
		// empty map key in Manifest.
		if ((attribute == null) || (attribute.getNodeValue().equals("")))
		{
			throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "id");
		}

		return attribute.getNodeValue();
	}

	/************************************************************
	 * 
	 * Read media overlay attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 ************************************************************/
	private String readMediaOverlay(Node node)
	{

		Node attribute = node.getAttributes().getNamedItem("media-overlay");

		String value = "";

		if (attribute != null)
		{
			value = attribute.getNodeValue();
		}

		return value;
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

		// Only absence throws. An empty media-type is stored as an empty string.
		if (attribute == null) throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "media-type");

		return attribute.getNodeValue();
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
