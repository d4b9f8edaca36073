package epub.navigation;

import org.w3c.dom.Node;

/**
 * Heading text of a nav section, never null.
 */
public class HeadingText {
//Variables
	private String text;
	
	//Constructor
	public HeadingText(	Node node) {
		//Text Element
		text = readText(node);
	}
	
	//Private Methods
	private String readText(Node node) {
		//Text Conent
		if (node.getTextContent() == null) {
			return "";
		}
		// getTextContent joins the text of all descendants.
		return node.getTextContent();
	}

	//Public Methods

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

}
