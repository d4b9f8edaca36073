/*
 * Collects each mediaType child element, in document order, as a MediaTypeBinding. Each binding
 * requires non-empty handler and media-type attributes, so one incomplete child aborts the list
 * with XmlPackageException. Unlike Manifest, an element with no children yields an empty list
 * rather than an error.
 */
package com.norronex.epub.parser.opf;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MediaTypeList
{

	//
	// parameters
	//

	//
	// properties
	//

	/************************************************************
	 * 
	 * @return the mediaTypes
	 ************************************************************/
	public ArrayList<MediaTypeBinding> getMediaTypes()
	{
		// Returns the stored list instance. It is never null, and is empty when no mediaType
		// children exist.
		return mediaTypes;
	}

	//
	// associations
	//

	//
	// fields
	//

	private ArrayList<MediaTypeBinding> mediaTypes;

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
	public MediaTypeList(Node node) throws XmlPackageException
	{
		mediaTypes = parseMediaTypes(node);
	}

	/************************************************************
	 * 
	 * Parse media types
	 * 
	 * @param node
	 *            element
	 * @return a List of MediaType
	 ************************************************************/
	private ArrayList<MediaTypeBinding> parseMediaTypes(Node node) throws XmlPackageException
	{

		NodeList children = node.getChildNodes();

		ArrayList<MediaTypeBinding> mediaTypes = new ArrayList<MediaTypeBinding>();

		for (int i = 0; i < children.getLength(); i++)
		{

			Node child = children.item(i);

			// Exact, case-sensitive local-name match on mediaType. Non-element children and
			// differently cased names are skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("mediaType"))
			{
				mediaTypes.add(new MediaTypeBinding(child));
			}
		}

		return mediaTypes;
	}
}
