/*
 * Builds a list of GuideReference objects, one per reference child element, in document order. The
 * GuideReference constructor can throw XmlPackageException, which aborts the whole list. A node
 * with no reference children gives an empty list rather than an error.
 */
package com.norronex.epub.parser.opf;

import app.epub.opf.GuideReference;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReferenceList
{

	//
	// parameters
	//

	//
	// properties
	//

	/************************************************************
	 * 
	 * @return the references
	 ************************************************************/
	public ArrayList<GuideReference> getReferences()
	{
		// Returns the stored list instance. It is never null after construction.
		return references;
	}

	//
	// associations
	//

	//
	// fields
	//

	private ArrayList<GuideReference> references;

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
	public ReferenceList(Node node) throws XmlPackageException
	{
		references = parseReferences(node);
	}

	/************************************************************
	 * 
	 * Parse references
	 * 
	 * @param node
	 *            element
	 * @return a List of GuideReference
	 ************************************************************/
	private ArrayList<GuideReference> parseReferences(Node node) throws XmlPackageException
	{

		NodeList children = node.getChildNodes();

		ArrayList<GuideReference> references = new ArrayList<GuideReference>();

		for (int i = 0; i < children.getLength(); i++)
		{

			Node child = children.item(i);

			// Exact, case-sensitive local-name match. Text nodes, comments and other elements are
			// skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("reference"))
			{
				// Each reference element is handed whole to GuideReference, which reads its own
				// attributes.
				references.add(new GuideReference(child));
			}
		}

		return references;
	}
}
