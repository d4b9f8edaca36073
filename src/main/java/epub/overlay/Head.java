/*
 * Wraps a head element and keeps the first element named metadata below it as a Metadata, or null
 * when there is none.
 */
package epub.overlay;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Head element of an overlay document
 */
public class Head
{
	
	private Element element;
	public Metadata metadata;
	
	
	public Head(Node node)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
			element = (Element)node;
		
		metadata = findMetadata();
	}
	
	private Metadata findMetadata()
	{
		Metadata result = null;
		
		// This searches all descendants, not just direct children.
		NodeList nodeList = element.getElementsByTagName("metadata");
		
		if (nodeList.getLength() > 0)
			result = new Metadata(nodeList.item(0));
		
		return result;
	}

}
