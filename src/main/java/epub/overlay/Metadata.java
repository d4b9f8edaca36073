/*
 * Keeps a metadata element; when the node is not an element, element stays null.
 */
package epub.overlay;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Metadata contain document metadata
 */
public class Metadata
{
	
	private Element element;
		
	
	public Metadata(Node node)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
			element = (Element)node;
	}

}
