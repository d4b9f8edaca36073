/*
 * Reads a text element's id and its required src once, at construction. getFile and getFragment
 * split src into its file and fragment parts.
 */
package epub.overlay;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.norronex.epub.parser.common.FragmentUtils;

public class TextRef
{
	private Element element;

	public String id;
	public String src;

	public TextRef(Node node)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
			element = (Element)node;

		id = readId();
		src = readSrc();
	}

	private String readId()
	{
		String result = element.getAttribute("id");

		if (result == null)
			result = "";

		return result;
	}

	private String readSrc()
	{
		String result = element.getAttribute("src");

		// getAttribute returns an empty string for an absent src, so both cases throw
		// NullPointerException and abort the enclosing Par.
		if ((result == null) || (result.isEmpty()))
			throw new NullPointerException();

		return result;
	}
	/**
	 * File part and fragment are derived from src with FragmentUtils on every call.
	 */
	public String getFile()
	{
	    return FragmentUtils.removeFragment(src);
	}
	
	public String getFragment()
	{
	    return FragmentUtils.getFragment(src);
	}
	
}
