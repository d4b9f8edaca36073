/*
 * Reads the required src attribute of an NCX content element and URL-decodes it once, at
 * construction, for getSrc. A node without attributes or without src raises an
 * XmlNavigationException.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import java.io.UnsupportedEncodingException;

import app.reader.FileUtils;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class ContentRef {
//Variables
	private String src;
	
//Constructor
	public ContentRef(Node node) throws XmlNavigationException {
		// Only element nodes carry an attribute map, so any other node is rejected here, before
		// readSrc dereferences that map.
		if (node.getAttributes() == null) {
			throw new XmlNavigationException(66306, "ERROR_ATTRIBUTE_NOT_FOUND", "content");
		}
		src = readSrc(node);
	}

	//Private Methods
	private String readSrc(Node node) throws XmlNavigationException {
		//Attribute
		Node srcNode = node.getAttributes().getNamedItem("src");
		if (srcNode == null) {
			throw new XmlNavigationException(66306, "ERROR_ATTRIBUTE_NOT_FOUND", "src");
		}
		String srcValue  ="";
		// If decoding or reading the value fails, the stack trace is printed and the empty initial
		// value is returned in place of an exception.
		try {
			srcValue = FileUtils.urlDecode(srcNode.getNodeValue());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}
		return srcValue;
	}

	//Public Methods

	/**
	 * @return the src
	 */
	public String getSrc() {
		return src;
	}

}
