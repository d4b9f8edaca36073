package com.norronex.epub.parser.opf;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the reference elements found directly under one element, kept in document order.
 */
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
	public ArrayList<Reference> getReferences()
	{
		// The caller gets the internal list itself, not a copy.
		return references;
	}

	//
	// associations
	//

	//
	// fields
	//

	private ArrayList<Reference> references;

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
	 * @return a List of Reference
	 ************************************************************/
	private ArrayList<Reference> parseReferences(Node node) throws XmlPackageException
	{

		NodeList children = node.getChildNodes();

		ArrayList<Reference> references = new ArrayList<Reference>();

		for (int i = 0; i < children.getLength(); i++)
		{

			Node child = children.item(i);

			// Matching is by local name and needs a namespace-aware DOM. Deeper descendants are
			// not scanned.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("reference"))
			{
				// An invalid reference throws here and aborts the whole list.
				references.add(new Reference(child));
			}
		}

		return references;
	}
}
