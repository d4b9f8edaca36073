/*
 * Static helpers over W3C DOM elements, plus an instance that parses XML from a file, path,
 * string, bytes or stream into a Document and writes it back out. The static lookups behave like
 * DOMContext's instance methods, except that getAttributeValue, getTextValue and
 * getTextValueOfFirstChildElementByTagName give "" for a null element. The constructors leave the
 * DocumentBuilderFactory's default of no namespace awareness in place, so names match as written,
 * prefix included. Lookups that find nothing return null, not an empty array.
 */
package udk.android.util.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;


import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.IOUtil;
import udk.android.util.RegexUtil;
import udk.android.util.enc.HexStringUtil;

public class XMLManager {

	/**
	 * Sends each tag name after < or </ through decodeElementName and copies the rest unchanged;
	 * names starting with ? or ! are never matched.
	 */
	public static String decodeAllElementsName(String xml) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();

		Matcher m = RegexUtil.getMatcher("</?([^?!\\s/>]+)[\\s/>]+", xml);
		int start = 0;
		while (m.find()) {
			int s = m.start(1);
			int e = m.end(1);
			String elementName = m.group(1);

			sb.append(xml.substring(start, s));
			sb.append(decodeElementName(elementName));

			// Moving start to the end of the name, not of the match, lets the delimiters consumed
			// after the name be copied with the next stretch of text.
			start = e;
		}
		sb.append(xml.substring(start, xml.length()));

		RegexUtil.recycleMatcher(m);

		return sb.toString();
	}

	/**
	 * Drops the "H-" prefix and converts the remaining hex back to UTF-8 text.
	 */
	public static String decodeElementName(String name) throws UnsupportedEncodingException {
		return new String(
				HexStringUtil.HexStringToBinary(
						name.substring(2)),
				"UTF-8");
	}

	/**
	 * Same scan as decodeAllElementsName; for "<x:a>" the whole "x:a" is encoded, since the name
	 * group stops only at whitespace, /, > or a leading ? or !.
	 */
	public static String encodeAllElementsName(String xml) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();

		Matcher m = RegexUtil.getMatcher("</?([^?!\\s/>]+)[\\s/>]+", xml);
		int start = 0;
		while (m.find()) {
			int s = m.start(1);
			int e = m.end(1);
			String elementName = m.group(1);

			sb.append(xml.substring(start, s));
			sb.append(encodeElementName(elementName));

			start = e;
		}
		sb.append(xml.substring(start, xml.length()));

		RegexUtil.recycleMatcher(m);

		return sb.toString();
	}

	/**
	 * The "H-" prefix keeps the encoded name starting with a letter even when the hex starts with
	 * a digit.
	 */
	public static String encodeElementName(String name) throws UnsupportedEncodingException {
		return new StringBuilder("H-")
				.append(HexStringUtil.BinaryToHexString(
						name.getBytes("UTF-8")))
				.toString();
	}

	/**
	 * Returns "" for a null element. DOM's getAttribute also gives "" for an absent attribute, so
	 * a missing attribute and an empty one look the same.
	 */
	public static String getAttributeValue(Element context, String name) {
		if (context == null) {
			return "";
		}

		return context.getAttribute(name);
	}

	public static Element[] getChildElements(Element context) {
		return getChildElementsByTagName(context, null);
	}

	/**
	 * Direct element children whose node name equals tagName, or all of them when tagName is null;
	 * null for a null context or no match.
	 */
	public static Element[] getChildElementsByTagName(Element context, String tagName) {
		if (context == null) {
			return null;
		}

		NodeList childNodes = context.getChildNodes();
		List<Node> contextList = new ArrayList<Node>();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);

			if (child.getNodeType() != Node.ELEMENT_NODE) continue;
			if (tagName == null || tagName.equals(child.getNodeName())) {
				contextList.add(child);
			}
		}

		if (contextList.size() == 0) {
			return null;
		}

		Element[] contexts = new Element[contextList.size()];
		for (int i = 0; i < contextList.size(); i++) {
			contexts[i] = (Element)contextList.get(i);
		}

		return contexts;
	}

	/**
	 * Every descendant element with that name, in document order ("*" matches all under DOM); null
	 * when there is none.
	 */
	public static Element[] getElementsByTagName(Element context, String name) {
		if (context == null) {
			return null;
		}
		NodeList nodeList = context.getElementsByTagName(name);
		int length = nodeList.getLength();
		if (length < 1) {
			return null;
		}

		Element[] contexts = new Element[length];
		for (int i = 0; i < nodeList.getLength(); i++) {
			contexts[i] = (Element)nodeList.item(i);
		}
		return contexts;
	}

	public static Element getFirstChildElementByTagName(Element context, String name) {
		if (context == null) {
			return null;
		}

		NodeList childNodes = context.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) continue;
			if (child.getNodeName().equals(name)) return (Element)child;
		}
		return null;
	}

	/**
	 * Index of tc among same-named element siblings, or -1 when it is alone by that name or has no
	 * sibling nodes; the third child of <p><a/><b/><a/></p> gives 1.
	 */
	public static int getIndexInSameNameSiblings(Element tc) {
		if (tc.getNextSibling() == null && tc.getPreviousSibling() == null) {
			return -1;
		}
		Element[] elements = getChildElementsByTagName((Element)tc.getParentNode(), tc.getTagName());
		if (elements.length == 1) return -1;
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] == tc) return i;
		}
		return -1;
	}

	/**
	 * Null for the root element, whose parent is the Document.
	 */
	public static Element getParentElement(Element context) {
		Node parent = context.getParentNode();
		return (parent == null || parent.getNodeType() != Node.ELEMENT_NODE) ? null : (Element)parent;
	}

	/**
	 * Concatenates direct text and CDATA children only, skipping nested elements' text.
	 */
	public static String getTextValue(Element context) {
		if (context == null) {
			return "";
		}

		NodeList children = context.getChildNodes();
		StringBuffer value = new StringBuffer();

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);

			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				value.append(child.getNodeValue());
			}
		}
		return value.toString();
	}

	/**
	 * Gives "" for a null context but null when no child of that name exists, so callers handle
	 * both.
	 */
	public static String getTextValueOfFirstChildElementByTagName(Element context, String name) {
		if (context == null) {
			return "";
		}

		Element child = getFirstChildElementByTagName(context, name);

		return child == null ? null : getTextValue(child);
	}

	/**
	 * Recursively collects each element's own text with splitter before every accepted piece, then
	 * strips the first splitter; <a>x<b>y</b>z</a> with "," gives "xz,y".
	 */
	public static String getTextValuesIncludeAllDecendant(Element context, String splitter) {
		StringBuffer sb = new StringBuffer();
		if (context != null) {
			String value = getTextValue(context);
			if (AssignChecker.isAssigned(value)) {
				if (splitter != null) {
					sb.append(splitter);
				}
				sb.append(value);
			}

			Element[] children = getChildElements(context);
			if (AssignChecker.isAssigned(children)) {
				for (int i = 0; i < children.length; i++) {
					value = getTextValuesIncludeAllDecendant(children[i], splitter);

					if (AssignChecker.isAssigned(value)) {
						if (splitter != null) {
							sb.append(splitter);
						}
						sb.append(value);
					}
				}
			}
		}

		String rs = sb.toString();
		if (rs.length() > 0 && splitter != null && splitter.length() > 0) {
			rs = rs.substring(splitter.length());
		}
		return rs;
	}

	/**
	 * Set by whichever constructor parses, and read by every instance method.
	 */
	Document document;

	/**
	 * Reads the whole file through IOUtil, then parses by way of the byte-array constructor.
	 */
	public XMLManager(File source) throws IOException, ParserConfigurationException, SAXException {
		this(IOUtil.readBytesFromFile(source));
	}

	/**
	 * Reads the stream without closing it, so the caller keeps ownership.
	 */
	public XMLManager(InputStream source) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// If a parser rejects an entity feature, the exception is swallowed and parsing continues
		// with its defaults.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		document = db.parse(source);
	}

	/**
	 * A single string is a path; XML text needs the charset overload.
	 */
	public XMLManager(String xmlPath) throws IOException, ParserConfigurationException, SAXException {
		this(new File(xmlPath));
	}

	public XMLManager(String xml, String charsetName) throws IOException, ParserConfigurationException, SAXException {
		this(xml.getBytes(charsetName));
	}

	/**
	 * Sets up the factory itself rather than calling the stream constructor, so the
	 * ByteArrayInputStream is closed in finally even when parsing throws.
	 */
	public XMLManager(byte[] xml) throws IOException, ParserConfigurationException, SAXException {
		ByteArrayInputStream bis = null;
		try {
			bis = new ByteArrayInputStream(xml);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			document = db.parse(bis);
		} finally {
			CloseUtil.close(bis);
		}
	}

	public Document getDocument() {
		return document;
	}

	public Element getDocumentElement() {
		return document.getDocumentElement();
	}

	public Element[] getElementsByTagNameFromRootElement(String name) {
		return getElementsByTagName(getDocumentElement(), name);
	}

	public Element getFirstElementByTagNameFromRootElement(String name) {
		Element[] contexts = getElementsByTagNameFromRootElement(name);
		// Reading [0] needs no length check, since the lookup returns null for no match.
		return contexts != null ? contexts[0] : null;
	}

	/**
	 * Identity transform of the whole document; the writer is flushed but left open for the
	 * caller.
	 */
	public void write(Writer writer) throws IOException, TransformerException {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.transform(new DOMSource(getDocument()), new StreamResult(writer));
		writer.flush();
	}

	public String writeToString() throws IOException, TransformerException {
		StringWriter stringWriter = new StringWriter();
		write(stringWriter);
		return stringWriter.toString();
	}
}
