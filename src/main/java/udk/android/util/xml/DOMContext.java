/*
 * Parses XML from a file, path, string, byte array or stream into a W3C DOM Document, which the
 * object keeps for its lifetime, then runs lookups over it and writes it back out. Every
 * constructor funnels into the InputStream one, which is where parsing happens and the document is
 * set. Element lookups return null rather than an empty array when nothing matches, and the
 * first-element helpers rely on that to read [0] without a length check. A separate pair of regex
 * routines rewrites tag names in raw XML text to and from an "H-" hex form, without touching the
 * parsed document.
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
import udk.android.util.IOUtil;
import udk.android.util.RegexUtil;
import udk.android.util.enc.HexStringUtil;

/**
 * @see org.w3c.dom
 */
public class DOMContext {

	/**
	 * Set by the InputStream constructor and read by every instance lookup and by write.
	 */
	private Document document;

	/**
	 * Reads the whole file into a byte array through IOUtil, then parses it by way of the
	 * byte-array constructor.
	 */
	public DOMContext(File source, boolean nameSpaceAware) throws IOException, ParserConfigurationException, SAXException {
		this(IOUtil.readBytesFromFile(source), nameSpaceAware);
	}

	/**
	 * Namespace awareness must be true for the NS lookups below to find elements by namespace URI
	 * and local name. The stream is read here but not closed, so a caller passing its own stream
	 * closes it.
	 */
	public DOMContext(InputStream source, boolean nameSpaceAware) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(nameSpaceAware);
		// Turns off resolving external general and parameter entities. If the parser rejects the
		// first feature, the second is not attempted; the exception is swallowed and parsing goes
		// ahead with that parser's defaults.
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		document = db.parse(source);
	}

	/**
	 * The charset only turns the text into bytes; the parser then decodes those bytes by the XML
	 * declaration's encoding, or UTF-8 when there is none, so the two should agree.
	 */
	public DOMContext(String xml, String charsetName, boolean nameSpaceAware) throws IOException, ParserConfigurationException, SAXException {
		this(xml.getBytes(charsetName), nameSpaceAware);
	}

	/**
	 * A lone string is taken as a file path; XML text has to use the overload that takes a charset
	 * name.
	 */
	public DOMContext(String xmlPath, boolean nameSpaceAware) throws IOException, ParserConfigurationException, SAXException {
		this(new File(xmlPath), nameSpaceAware);
	}

	public DOMContext(byte[] content, boolean nameSpaceAware) throws IOException, ParserConfigurationException, SAXException {
		this(new ByteArrayInputStream(content), nameSpaceAware);
	}

	/**
	 * Passes each start or end tag name found by the regex through decodeElementName and copies
	 * all other text unchanged. Names beginning with ? or ! (the XML declaration, comments,
	 * DOCTYPE) never match, because the name group excludes those characters.
	 */
	public String decodeAllElementsName(String xml) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();

		// For "<a x='1'/>" the match is "<a " with group 1 spanning only "a": the "<" before it is
		// copied, the name is replaced, and the space after it waits for the next copy.
		Matcher m = RegexUtil.getMatcher("</?([^?!\\s/>]+)[\\s/>]+", xml);
		int start = 0;
		while (m.find()) {
			int s = m.start(1);
			int e = m.end(1);
			String elementName = m.group(1);

			sb.append(xml.substring(start, s));
			sb.append(decodeElementName(elementName));

			// Resuming at the end of the name rather than the end of the match keeps the
			// whitespace, slash or > that the regex consumed, since the next substring or the
			// final tail copies them.
			start = e;
		}
		// Copies everything after the last tag name; with no matches this is the whole input.
		sb.append(xml.substring(start, xml.length()));

		// Hands the matcher back to RegexUtil once matching is finished.
		RegexUtil.recycleMatcher(m);

		return sb.toString();
	}

	/**
	 * Skips the two-character "H-" prefix that encodeElementName adds, and turns the remaining hex
	 * digits back into bytes read as UTF-8.
	 */
	public String decodeElementName(String name) throws UnsupportedEncodingException {
		return new String(
				HexStringUtil.HexStringToBinary(
						name.substring(2)),
				"UTF-8");
	}

	/**
	 * Uses the same scan and copying as decodeAllElementsName, but replaces each tag name with its
	 * encoded form.
	 */
	public String encodeAllElementsName(String xml) throws UnsupportedEncodingException {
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
	 * The "H-" prefix makes the result start with a letter, which an XML tag name needs even when
	 * the hex begins with a digit.
	 */
	public String encodeElementName(String name) throws UnsupportedEncodingException {
		return new StringBuilder("H-")
				.append(HexStringUtil.BinaryToHexString(
						name.getBytes("UTF-8")))
				.toString();
	}

	/**
	 * Passes a null name, so every direct element child is returned, or null when there is none.
	 */
	public Element[] getChildElements(Element element) {
		return getChildElementsByTagName(element, null);
	}

	/**
	 * Looks only at direct children, skips text, comments and other non-element nodes, and
	 * compares the node name as written, prefix included. Returns null, not an empty array, for a
	 * null element or when nothing matches.
	 */
	public Element[] getChildElementsByTagName(Element element, String tagName) {
		if (element == null) {
			return null;
		}

		NodeList childNodes = element.getChildNodes();
		List<Node> elementList = new ArrayList<Node>();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);

			if (child.getNodeType() != Node.ELEMENT_NODE) continue;
			if (tagName == null || tagName.equals(child.getNodeName())) {
				elementList.add(child);
			}
		}

		if (elementList.size() == 0) {
			return null;
		}

		Element[] elements = new Element[elementList.size()];
		for (int i = 0; i < elementList.size(); i++) {
			elements[i] = (Element) elementList.get(i);
		}

		return elements;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Root element of the parsed document, used as the starting point by the FromRootElement
	 * lookups.
	 */
	public Element getDocumentElement() {
		return document.getDocumentElement();
	}

	/**
	 * Searches all descendants in document order, not just children; under the DOM standard the
	 * name "*" matches every element. Returns null instead of an empty array.
	 */
	public Element[] getElementsByTagName(Element element, String localName) {
		if (element == null) {
			return null;
		}
		NodeList nodeList = element.getElementsByTagName(localName);
		int length = nodeList.getLength();
		if (length < 1) {
			return null;
		}

		Element[] elements = new Element[length];
		for (int i = 0; i < nodeList.getLength(); i++) {
			elements[i] = (Element)nodeList.item(i);
		}
		return elements;
	}

	public Element[] getElementsByTagNameFromRootElement(String localName) {
		return getElementsByTagName(getDocumentElement(), localName);
	}

	public Element[] getElementsByTagNameFromRootElementNS(String namespaceUri, String localName) {
		return getElementsByTagNameNS(getDocumentElement(), namespaceUri, localName);
	}

	/**
	 * Matches by namespace URI and local name, so it finds elements only when the document was
	 * parsed namespace aware.
	 */
	public Element[] getElementsByTagNameNS(Element element, String namespaceUri, String localName) {
		if (element == null) {
			return null;
		}
		NodeList nodeList = element.getElementsByTagNameNS(namespaceUri, localName);
		int length = nodeList.getLength();
		if (length < 1) {
			return null;
		}

		Element[] elements = new Element[length];
		for (int i = 0; i < nodeList.getLength(); i++) {
			elements[i] = (Element)nodeList.item(i);
		}
		return elements;
	}

	/**
	 * A null name matches nothing, because equals is called on the child's name.
	 */
	public Element getFirstChildElementByTagName(Element element, String name) {
		if (element == null) {
			return null;
		}

		NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) continue;
			if (child.getNodeName().equals(name)) return (Element)child;
		}
		return null;
	}

	public Element getFirstElementByTagNameFromRootElement(String name) {
		Element[] elements = getElementsByTagNameFromRootElement(name);
		// Reading [0] needs no length check, since the lookup returns null rather than an empty
		// array.
		return elements != null ? elements[0] : null;
	}

	public Element getFirstElementByTagNameFromRootElementNS(String namespaceUri, String localName) {
		Element[] elements = getElementsByTagNameFromRootElementNS(namespaceUri, localName);
		return elements != null ? elements[0] : null;
	}

	/**
	 * Zero-based position of tc among its parent's element children with the same tag name, or -1
	 * when tc is the only one. For <p><a/><b/><a/></p> the second a yields [a, a] and index 1. An
	 * element with no sibling nodes at all returns -1 before its parent is consulted.
	 */
	public int getIndexInSameNameSiblings(Element tc) {
		if (tc.getNextSibling() == null && tc.getPreviousSibling() == null) {
			return -1;
		}
		Element[] elements = getChildElementsByTagName((Element)tc.getParentNode(), tc.getTagName());
		if (elements.length == 1) return -1;
		for (int i = 0; i < elements.length; i++) {
			// Compared by identity, because same-named siblings are distinct nodes.
			if (elements[i] == tc) return i;
		}
		return -1;
	}

	public Element getParentElement(Element element) {
		Node parent = element.getParentNode();
		// The root element's parent is the Document, so it gets null here.
		return (parent == null || parent.getNodeType() != Node.ELEMENT_NODE) ? null : (Element)parent;
	}

	/**
	 * Joins only the element's own text and CDATA children, not the text of nested elements:
	 * <a>x<b>y</b>z</a> gives "xz", and no such children give "".
	 */
	public String getTextValue(Element element) {
		NodeList children = element.getChildNodes();
		StringBuffer value = new StringBuffer();

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);

			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				value.append(child.getNodeValue());
			}
		}
		return value.toString();
	}

	public String getTextValueOfFirstChildElementByTagName(Element element, String name) {
		Element child = getFirstChildElementByTagName(element, name);

		return child == null ? null : getTextValue(child);
	}

	/**
	 * Puts splitter before each accepted piece, first the element's own text and then each child's
	 * recursive result, and finally drops the leading splitter. Each recursive result has already
	 * lost its own leading splitter, so the parent adds one back. For <a>x<b>y</b>z</a> with ",":
	 * ",xz", then ",xz,y", trimmed to "xz,y". A null or empty splitter simply concatenates.
	 */
	public String getTextValuesIncludeAllDecendant(Element element, String splitter) {
		StringBuffer sb = new StringBuffer();
		if (element != null) {
			String value = getTextValue(element);
			if (AssignChecker.isAssigned(value)) {
				if (splitter != null) {
					sb.append(splitter);
				}
				sb.append(value);
			}

			Element[] children = getChildElements(element);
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
	 * Serializes the whole document with an identity Transformer, then flushes but does not close
	 * the writer, which remains the caller's to close.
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
