package epub.navigation;

import org.w3c.dom.Node;

/**
 * Label text of an element, never null.
 */
public class LabelText {
//Variables
	private String text;
	
	//Constructor
	public LabelText(Node node) {
		//Text Element
		text = readText(node);
	}

	//Private Methods
	private String readText(Node node) {
		//Text Conent
		if (node.getTextContent() == null) {
			return "";
		}
		// getTextContent joins descendant text, so nested markup is flattened.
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
