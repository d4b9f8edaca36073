/*
 * Builds a model of a collection element from a DOM node and holds its link list, exposed through
 * getLinks. The constructor first requires attributes and a non-empty role attribute. It then
 * walks the element's direct children, building a nested Collection2 for each collection child, a
 * Metadata from the first metadata child and a LinkItem for each link child. Nested collections
 * run this same constructor, so the checks apply at every depth. An XmlPackageException from any
 * nested collection or link stops construction of the whole tree.
 */
package com.norronex.epub.parser.opf;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Collection2
{

	//
	// parameters
	//

	//
	// properties
	//

	/************************************************************
	 * 
	 * @return the links
	 ************************************************************/
	public ArrayList<LinkItem> getLinks()
	{
		// Returns the list instance the constructor stored, not a copy, so callers that change it
		// change this object's state. After successful construction it is never null, though it
		// may be empty.
		return links;
	}

	//
	// associations
	//

	//
	// fields
	//

	private ArrayList<LinkItem> links;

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
	 * @throws XmlPackageException
	 * 
	 ************************************************************/
	public Collection2(Node node) throws XmlPackageException
	{
		// DOM returns null attributes for non-element nodes. Checking here lets readRole and the
		// other readers call getAttributes without a null test of their own.
		if (node.getAttributes() == null) throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "collection");

		readLang(node);
		readDir(node);
		readId(node);
		// readLang, readDir and readId only return strings and never throw. This call is the one
		// that throws when role is missing or empty, and it runs before any children are parsed.
		readRole(node);
		// Recurses: each nested collection element is fully parsed and validated here, so a bad
		// descendant aborts this collection too.
		parseCollections(node);
		parseMetadata(node);
		// Throws when the element has no child nodes at all. Otherwise it returns the link
		// children, possibly none.
		links = parseLinks(node);

		finish();
	}

	/************************************************************
	 * 
	 * Finish object
	 * 
	 ************************************************************/
	private void finish()
	{

	}

	/************************************************************
	 * 
	 * Parse links
	 * 
	 * @param node
	 *            element
	 * @return a List of LinkItem
	 * @throws XmlPackageException
	 ************************************************************/
	private ArrayList<LinkItem> parseLinks(Node node) throws XmlPackageException
	{

		NodeList children = node.getChildNodes();

		// Text nodes count as children, so <collection role="x"> </collection> passes and yields
		// an empty list. Only a completely empty element such as <collection role="x"/> reaches
		// the throw.
		if (children.getLength() <= 0)
		{
			throw new XmlPackageException(65793, "ERROR_ELEMENT_NOT_FOUND", "link");
		}

		ArrayList<LinkItem> links = new ArrayList<LinkItem>();

		for (int i = 0; i < children.getLength(); i++)
		{

			Node child = children.item(i);

			// Only element children whose local name is exactly link are taken. Text, comments and
			// other elements are skipped, and the list keeps document order.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("link"))
			{
				links.add(new LinkItem(child));
			}
		}

		return links;
	}

	/************************************************************
	 * 
	 * Parse metadata
	 * 
	 * @param node
	 *            element
	 * @return a Metadata
	 ************************************************************/
	private Metadata parseMetadata(Node node)
	{

		NodeList children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++)
		{

			Node child = children.item(i);

			// Returns on the first matching child, so any later metadata elements are ignored.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("metadata")) { return new Metadata(child); }
		}

		// Reached when no child element has the local name metadata.
		return null;
	}

	/************************************************************
	 * 
	 * Parse collections
	 * 
	 * @param node
	 *            element
	 * @return a HashMap of Collections
	 * @throws XmlPackageException
	 ************************************************************/
	private HashMap<String, Collection2> parseCollections(Node node) throws XmlPackageException
	{

		NodeList children = node.getChildNodes();

		HashMap<String, Collection2> collections = new HashMap<String, Collection2>();

		for (int i = 0; i < children.getLength(); i++)
		{

			Node child = children.item(i);

			// Matches on getNodeName, the qualified name. A prefixed element such as
			// opf:collection therefore does not match here, unlike the local-name tests used for
			// link and metadata.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("collection"))
			{
				if (child.getAttributes() == null)
				{
					throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "role");
				}

				Node attribute = child.getAttributes().getNamedItem("role");

				// An empty role counts as missing. This is the same rule readRole applies inside
				// the nested constructor, so the error is raised here before the child is built.
				if ((attribute == null) || (attribute.getNodeValue().equals("")))
				{
					throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "role");
				}

				// The map key is the role value. A later sibling with the same role replaces the
				// earlier entry: roles a, b, a leave two entries, with a holding the second
				// collection.
				collections.put(attribute.getNodeValue(), new Collection2(child));

			}
		}

		return collections;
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

		// Returns an empty string rather than throwing when the node carries no attributes. An
		// absent dir attribute gives the same result below.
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
	 * Read language attribute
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
	 * Read role attribute
	 * 
	 * @param node
	 *            element
	 * @return a String
	 * @throws XmlPackageException
	 ************************************************************/
	private String readRole(Node node) throws XmlPackageException
	{

		// There is no null test on getAttributes here. This relies on the constructor's check
		// having already run.
		Node attribute = node.getAttributes().getNamedItem("role");

		// equalsIgnoreCase against the empty string matches only the empty string, so this behaves
		// like the equals test in parseCollections.
		if ((attribute == null) || (attribute.getNodeValue().equalsIgnoreCase(""))) { throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "role"); }

		return attribute.getNodeValue();
	}

}
