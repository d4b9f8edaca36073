/*
 * Reads a par's id, its epub-namespace type, its text reference and its audio clip. text is
 * required, so findText throws NullPointerException when there is no text element, and this
 * happens before audio is looked at. audio is optional and stays null when absent.
 */
package epub.overlay;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Par
{

	private Element element;

	public String id;
	public String type;
	public TextRef text;
	public AudioClip audio;

	public Par(Node node)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
			element = (Element)node;

		id = readId();
		type = readType();
		text = findText();
		audio = findAudio();
	}

	private AudioClip findAudio()
	{
		// falls back to the current field value (still null during construction)
		AudioClip result = audio;

		// Both lookups search all descendants by tag name and keep only the first match.
		NodeList nodeList = element.getElementsByTagName("audio");

		if (nodeList.getLength() > 0)
			result = new AudioClip(nodeList.item(0));

		return result;
	}

	private TextRef findText()
	{
		TextRef result = null;

		NodeList nodeList = element.getElementsByTagName("text");

		if (nodeList.getLength() > 0)
			result = new TextRef(nodeList.item(0));
		else
			throw new NullPointerException();

		return result;
	}

	private String readId()
	{
		String result = element.getAttribute("id");

		if (result == null)
			result = "";

		return result;
	}

	private String readType()
	{
		String result = "";

		Attr attr = element.getAttributeNodeNS("http://www.idpf.org/2007/ops", "type");

		// An absent type leaves the empty string.
		if (attr != null)
			result = attr.getNodeValue();

		return result;
	}

	public AudioClip getAudio()
    {
        return audio;
    }

	public TextRef getText()
	{
	    return text;
	}
	
}
