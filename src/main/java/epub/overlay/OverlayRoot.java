/*
 * Reads the root element's version, id and prefix attributes, then the first head and body found
 * below it. version and body are required. An absent or empty version throws
 * IllegalArgumentException before any child is parsed, and a missing body throws
 * NullPointerException. head is optional and stays null when absent.
 */
package epub.overlay;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OverlayRoot
{

	public Element element;
	
	public String version;
	public String id;
	public String prefix;
	
	public Head head;
	public Body body;
	
	
	public OverlayRoot(Element element)
	{
		this.element = element;
		
		version = readVersion();
		id = readId();
		prefix = readPrefix();
		
		head = readHead();
		body = readBody();
	}
	
	private Body readBody()
	{
		Body result = null;
		
		// getElementsByTagName searches all descendants, and only the first match is parsed.
		NodeList nodeList = element.getElementsByTagName("body");
		
		if (nodeList.getLength() > 0)
			result = new Body(nodeList.item(0));
		else
			throw new NullPointerException();
		
		return result;
	}
	
	private Head readHead()
	{
		Head result = null;
		
		NodeList nodeList = element.getElementsByTagName("head");
		
		if (nodeList.getLength() > 0)
			result = new Head(nodeList.item(0));
		
		return result;
	}
	
	private String readId()
	{
		String result = element.getAttribute("id");
		
		if (result == null)
			result = "";
		
		return result;
	}
	
	private String readPrefix()
	{
		String result = element.getAttribute("prefix");
		
		if (result == null)
			result = "";
		
		return result;
	}
	
	private String readVersion()
	{
		String result = element.getAttribute("version");
		
		if ((result == null) || result.isEmpty())
			throw new IllegalArgumentException();
		
		return result;
	}

	
	public Body getBody()
	{
	    return body;
	}
	
}
