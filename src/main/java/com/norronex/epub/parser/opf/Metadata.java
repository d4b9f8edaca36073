package com.norronex.epub.parser.opf;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sorts the direct children of a metadata element into lists by element name. Each list is built
 * fresh and is empty, never null, when nothing matches.
 */
public class Metadata
{

	//
	// parameters
	//

	//
	// properties
	//

	/************************************************************
	 * 
	 * @return the drms
	 ************************************************************/
	public ArrayList<DublinCoreItem> getDrms()
	{
		// The caller gets the internal list itself, not a copy. All getters here do the same.
		return drms;
	}

	/************************************************************
	 * 
	 * @return the metas
	 ************************************************************/
	public ArrayList<MetaProperty> getMetas()
	{
		return metas;
	}

	/************************************************************
	 * 
	 * @return the titles
	 ************************************************************/
	public ArrayList<DublinCoreItem> getTitles()
	{
		return titles;
	}

	/************************************************************
	 * 
	 * @return the creators
	 ************************************************************/
	public ArrayList<DublinCoreItem> getCreators()
	{
		return creators;
	}

	/************************************************************
	 * 
	 * @return the identifiers
	 ************************************************************/
	public ArrayList<DublinCoreItem> getIdentifiers()
	{
		return identifiers;
	}

	/************************************************************
	 * 
	 * @return the languages
	 ************************************************************/
	public ArrayList<DublinCoreItem> getLanguages()
	{
		return languages;
	}

	/************************************************************
	 * 
	 * @return the publishers
	 ************************************************************/
	public ArrayList<DublinCoreItem> getPublishers()
	{
		return publishers;
	}

	//
	// associations
	//

	//
	// fields
	//

	private ArrayList<MetaProperty> metas;

	private ArrayList<DublinCoreItem> drms;
	private ArrayList<DublinCoreItem> titles;
	private ArrayList<DublinCoreItem> creators;
	private ArrayList<DublinCoreItem> identifiers;
	private ArrayList<DublinCoreItem> languages;
	private ArrayList<DublinCoreItem> publishers;

	private ArrayList<DublinCoreItem> descriptions;

	private ArrayList<DublinCoreItem> rights;

	private ArrayList<DublinCoreItem> subjects;

	public ArrayList<DublinCoreItem> getDescriptions()
	{
		return descriptions;
	}

	public ArrayList<DublinCoreItem> getRights()
	{
		return rights;
	}

	public ArrayList<DublinCoreItem> getSubjects()
	{
		return subjects;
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
	public Metadata(Node node)
	{
		// Each reader rescans all children on its own, so the order of these calls does not change
		// any result.
		metas = readMetas(node);

		// drm children are matched by local name, like every other Dublin Core list here.
		drms = readDrms(node);
		titles = readTitles(node);
		creators = readCreators(node);
		readContributors(node);
		readDates(node);
		readCoverages(node);
		descriptions = readDescriptions(node);
		readFormats(node);
		identifiers = readIdentifiers(node);
		languages = readLanguages(node);
		readLinks(node);
		publishers = readPublishers(node);
		readRelations(node);
		rights = readRights(node);
		readTypes(node);
		readSources(node);
		subjects = readSubjects(node);
	}

	/************************************************************
	 * 
	 * Read elements
	 * 
	 * @param node
	 *            element
	 * @param elementName
	 *            String
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readElements(Node node, String elementName)
	{

		// Only direct children are scanned. Nested elements are not collected.
		NodeList children = node.getChildNodes();

		ArrayList<DublinCoreItem> list = new ArrayList<DublinCoreItem>();

		for (int i = 0; i < children.getLength(); i++)
		{

			Node child = children.item(i);

			// Matching is by local name in any namespace, so a prefixed title and an unprefixed
			// title both land in the same list. This needs a namespace-aware DOM, where
			// getLocalName is set for elements.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals(elementName))
			{
				// DublinCoreItem never throws, so one malformed element cannot abort the metadata.
				list.add(new DublinCoreItem(child));
			}
		}

		return list;
	}

	/************************************************************
	 * 
	 * Read contributor elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readContributors(Node node)
	{

		return readElements(node, "contributor");
	}

	/************************************************************
	 * 
	 * Read coverage elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readCoverages(Node node)
	{

		return readElements(node, "coverage");
	}

	/************************************************************
	 * 
	 * Read creator elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readCreators(Node node)
	{

		return readElements(node, "creator");
	}

	/************************************************************
	 * 
	 * Read date elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readDates(Node node)
	{

		return readElements(node, "date");
	}

	/************************************************************
	 * 
	 * Read description elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readDescriptions(Node node)
	{

		return readElements(node, "description");
	}

	/************************************************************
	 * 
	 * Read DRM elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readDrms(Node node)
	{

		return readElements(node, "drm");
	}

	/************************************************************
	 * 
	 * Read format elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readFormats(Node node)
	{

		return readElements(node, "format");
	}

	/************************************************************
	 * 
	 * Read identifier elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readIdentifiers(Node node)
	{

		return readElements(node, "identifier");
	}

	/************************************************************
	 * 
	 * Read language elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readLanguages(Node node)
	{

		return readElements(node, "language");
	}

	/************************************************************
	 * 
	 * Read link elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readLinks(Node node)
	{

		// Link children are read as DublinCoreItem. Only their id and text are captured, not
		// attributes such as href.
		return readElements(node, "link");
	}

	/************************************************************
	 * 
	 * Read meta elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<MetaProperty> readMetas(Node node)
	{

		NodeList children = node.getChildNodes();

		ArrayList<MetaProperty> list = new ArrayList<MetaProperty>();

		for (int i = 0; i < children.getLength(); i++)
		{

			Node child = children.item(i);

			// meta is matched by qualified name, unlike the other lists. A prefixed meta is
			// skipped, and so is a meta with no attributes at all.
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& child.getNodeName().equals("meta")
					&& child.hasAttributes())
			{
				// MetaProperty does not throw, so every matched meta is added.
				list.add(new MetaProperty(child));
			}
		}

		return list;
	}

	/************************************************************
	 * 
	 * Read publisher elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readPublishers(Node node)
	{

		return readElements(node, "publisher");
	}

	/************************************************************
	 * 
	 * Read relation elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readRelations(Node node)
	{

		return readElements(node, "relation");
	}

	/************************************************************
	 * 
	 * Read rights elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readRights(Node node)
	{

		return readElements(node, "rights");
	}

	/************************************************************
	 * 
	 * Read source elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readSources(Node node)
	{

		return readElements(node, "source");
	}

	/************************************************************
	 * 
	 * Read subject elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readSubjects(Node node)
	{

		return readElements(node, "subject");
	}

	/************************************************************
	 * 
	 * Read title elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readTitles(Node node)
	{

		// A dc:title element matches "title" here through its local name.
		return readElements(node, "title");
	}

	/************************************************************
	 * 
	 * Read type elements
	 * 
	 * @param node
	 *            element
	 * @return a List of Metadata properties
	 ************************************************************/
	private ArrayList<DublinCoreItem> readTypes(Node node)
	{

		return readElements(node, "type");
	}
}
