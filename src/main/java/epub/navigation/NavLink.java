/*
 * Builds a link entry from an anchor element. The href attribute is required and URL-decoded, and
 * the text is the element's full text content. An optional data-audio-ref attribute is also
 * URL-decoded into audioRef. A missing attribute map or href raises XmlNavigationException. A
 * decoding failure only prints a stack trace and leaves an empty string.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import java.io.UnsupportedEncodingException;

import app.reader.FileUtils;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class NavLink {
	//Variables
	private String href;
	private String text;
	private String audioRef;
	//Constructor


	public NavLink(	Node node) throws XmlNavigationException{
		//Element
		if (node.getAttributes() == null) {
			// Every reader below dereferences the attribute map, so non-element nodes must be
			// rejected here first.
			throw new XmlNavigationException(66306, "ERROR_ATTRIBUTE_NOT_FOUND", "a");
		}
		href = readHref(node);
		text = readText(node);
		audioRef = readAudioRef(node);
	}

	//Private Methods
	private String readAudioRef(Node node) {
		Node refNode = node.getAttributes().getNamedItem("data-audio-ref");
		// An anchor without data-audio-ref gets an empty string as its audio reference.
		if (refNode == null) {
			return "";
		}
		String audioRef  = "";
		try {
			audioRef = FileUtils.urlDecode(refNode.getNodeValue());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}
		return audioRef;
	}

	private String readHref(Node node) throws XmlNavigationException {
		//Attribute
		Node hrefNode = node.getAttributes().getNamedItem("href");
		if (hrefNode == null) {
			throw new XmlNavigationException(66306, "ERROR_ATTRIBUTE_NOT_FOUND", "href");
		}
		String hrefValue  ="";
		try {
			hrefValue = FileUtils.urlDecode(hrefNode.getNodeValue());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}
		return hrefValue;
	}

	private String readText(Node node) {
		//Text Conent
		if (node.getTextContent() == null) {
			return "";
		}
		return node.getTextContent();
	}

	//Public Methods

	/**
	 * @return the href
	 */
	public String getHref() {
		return href;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	
	public String getAudioRef() {
		return audioRef;
	}

}
