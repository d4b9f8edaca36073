/*
 * Turns a manifest element into a map from item id to ManifestItem whose iteration order follows
 * the items' document order. The constructor reads the id attribute, then parses every item child.
 * Any item missing a required attribute throws XmlPackageException and aborts the whole manifest.
 */
package com.norronex.epub.parser.opf;

import java.util.LinkedHashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Manifest
{

	//
	// parameters
	//

	//
	// properties
	//

	/************************************************************
	 * 
	 * @return the items
	 ************************************************************/
	public LinkedHashMap<String, ManifestItem> getItems()
	{
		// A LinkedHashMap, so iterating it visits items in the order they first appeared in the
		// document.
		return items;
	}

	//
	// associations
	//

	//
	// fields
	//

	private LinkedHashMap<String, ManifestItem> items;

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
	public Manifest(Node node) throws XmlPackageException
	{
		readId(node);
		items = parseItems(node);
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
	 * Parse items
	 * 
	 * @param node
	 *            element
	 * @return a LinkedHashMap of ManifestItem
	 * @throws XmlPackageException
	 ************************************************************/
	private LinkedHashMap<String, ManifestItem> parseItems(Node node) throws XmlPackageException
	{

		NodeList children = node.getChildNodes();

		// Throws only when the manifest has no child nodes at all. A whitespace-only manifest
		// passes this check and yields an empty map.
		if (children.getLength() <= 0)
		{
			throw new XmlPackageException(65793, "ERROR_ELEMENT_NOT_FOUND", "item");
		}

		LinkedHashMap<String, ManifestItem> items = new LinkedHashMap<String, ManifestItem>();

		for (int i = 0; i < children.getLength(); i++)
		{

			Node child = children.item(i);

			// Case-sensitive local-name match. Text nodes, comments and other elements are
			// skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("item"))
			{
				ManifestItem item = new ManifestItem(child);
				// The key is the item's id, which ManifestItem guarantees is non-empty. A
				// duplicate id replaces the stored item but keeps the first position: ids a, b, a
				// iterate as a, b, with a mapped to the later item.
				items.put(item.getId(), item);
			}
		}

		return items;
	}
}
