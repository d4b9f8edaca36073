/*
 * Reads one audio element's id, src, clipBegin and clipEnd into public fields at construction, and
 * the getters return those stored values.
 */
package epub.overlay;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.norronex.epub.parser.common.TimeParser;

/**
 * Audio element of a media overlay par
 */
public class AudioClip
{

	private Element element;

	public String id;
	public String src;
	public long clipBegin;
	public long clipEnd;

	public AudioClip(Node node)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
			element = (Element)node;

		id = readId(node);
		src = readSrc(node);
		clipBegin = readClipBegin(node);
		clipEnd = readClipEnd(node);

	}
	
	 private long readClipBegin(Node node)
	 {
	     TimeParser timeParser = new TimeParser();
	     
	     // An absent clipBegin gives 0, and so does an absent clipEnd below. Otherwise the
	     // attribute text goes through TimeParser.parseTime and its result is stored as is.
	     Node clip = node.getAttributes().getNamedItem("clipBegin");
	     
	     if (clip == null)
	         return 0;
	     else
	         return timeParser.parseTime(clip.getNodeValue());
	 }
	 
	 private long readClipEnd(Node node)
	 {
	     TimeParser timeParser = new TimeParser();
	     
	     Node clip = node.getAttributes().getNamedItem("clipEnd");
	     
	     if (clip == null)
	         return 0;
	     else
	         return timeParser.parseTime(clip.getNodeValue());
	 }
	
	private String readId(Node node)
	{
		String result = element.getAttribute("id");
		
		if (result == null)
			result = "";
				
		return result;
	}
	
	private String readSrc(Node node)
	{
		// getAttribute returns an empty string for an absent attribute, so a missing src and an
		// empty one both throw NullPointerException, which propagates out of the Par being built.
		String result = element.getAttribute("src");
				
		if ((result == null) || (result.isEmpty()))
			throw new NullPointerException();
		
		return result;
	}

	
	public long getClipBegin()
	{
	    return clipBegin;
	}
	
	public long getClipEnd()
	{
	    return clipEnd;
	}
	
	public String getSrc()
	{
	    return src;
	}
	
}
