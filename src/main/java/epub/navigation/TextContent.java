package epub.navigation;

import org.w3c.dom.Node;

/**
 * Text of an element, never null.
 */
public class TextContent {
//Variables
	private String text;
	
	//Constructor
	public TextContent(Node node) {
		text = readText(node);
	}

	//Private Methods
	private String readText(Node node) {
		//Text Conent
		if (node.getTextContent() == null) {
			return "";
		}
		// Includes the text of all descendants, joined.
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
