/*
 * Static helpers over W3C DOM elements: find a direct child or the next sibling element, read text
 * and attributes, and write an element tree out through an XmlSerializer.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class XMLUtil {

	/**
	 * Searches direct children only and returns the first element whose node name, prefix
	 * included, equals name exactly; null if none matches.
	 */
	public static Element getChildByName(Element element, String name) {
		
		NodeList nodeList = element.getChildNodes();

		if(nodeList == null || nodeList.getLength() == 0) return null;
	
		for(int idx = 0; idx < nodeList.getLength(); idx++) {
			Node node = nodeList.item(idx);
			if(node instanceof Element) {
				if(node.getNodeName().equals(name)) {
					return (Element) node;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the next sibling that is an element, skipping whitespace text and other non-element
	 * nodes; null if there is none.
	 */
	public static Element getSiblingElement(Element  element) {

		Node node = element.getNextSibling();
		while(node != null && !(node instanceof Element)) node = node.getNextSibling();
		return (Element) node;
	}

	/**
	 * Returns only the first direct text-node child, so <a>x<b/>y</a> gives "x"; CDATA and text
	 * inside child elements are not read.
	 */
	public static String getElementText(Element element) {
		
		NodeList nodeList = element.getChildNodes();
		
		if(nodeList == null || nodeList.getLength() == 0) return "";

		for(int idx = 0; idx < nodeList.getLength(); idx++) {
			if(nodeList.item(idx).getNodeType() == Node.TEXT_NODE) {
				return nodeList.item(idx).getNodeValue();
			}
		}
		
		return "";
	}
	
	/**
	 * Trimmed value, or "" when the element is null, the name is blank or the attribute is
	 * missing.
	 */
	public static String getAttributeValue(Element element, String name) {

		Node attrElement = getAttributeNode(element, name);
		if(attrElement == null) return "";

		return attrElement.getNodeValue().trim();
	}
	
	/**
	 * Returns the attribute's Attr node, or null when the attribute is missing.
	 */
	public static Node getAttributeNode(Element element, String name) {
		
		// A null element or a null or blank name also yields null, before any lookup.
		if(element == null || name == null || name.trim().equals("")) return null;
		
		Node attributeNode = null;
		NamedNodeMap namedNodeMap = element.getAttributes();
		
		if(namedNodeMap != null) attributeNode = namedNodeMap.getNamedItem(name);
		
		return attributeNode;
	}
	
	/**
	 * Writes the start tag and each attribute with an empty namespace, then children in order,
	 * recursing into elements and writing text nodes. Comments, CDATA and other node types are
	 * left out, and each endTag follows its element's children, which keeps the nesting intact.
	 */
	public static void writeElementTo(Element element, XmlSerializer serializer) throws IOException {
		
		serializer.startTag(null, element.getNodeName());
		
		if(element.hasAttributes()) {
			NamedNodeMap namedNodeMap = element.getAttributes();
			
			for(int idx = 0; idx < namedNodeMap.getLength(); idx++) {
				Node node = namedNodeMap.item(idx);
				
				serializer.attribute("", node.getNodeName(), node.getNodeValue());
			}
		}

		if(element.hasChildNodes()) {
			NodeList childNodeList = element.getChildNodes();

			for(int idx = 0; idx < childNodeList.getLength(); idx++) {
				Node node = childNodeList.item(idx);
				
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					writeElementTo((Element) node, serializer);
				} else if(node.getNodeType() == Node.TEXT_NODE){
					serializer.text(node.getNodeValue());
				}
			}
		}
		
		serializer.endTag(null, element.getNodeName());
	}
}
