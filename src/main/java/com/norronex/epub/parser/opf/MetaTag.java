/*
 * Captures a meta node's property, id, lang, refines, dir, content and name attributes, plus its
 * text content, as strings at construction. Every attribute reader follows the same pattern: an
 * empty string stands in for a missing attribute map or a missing attribute. Unlike the link and
 * media-type wrappers, no reader here throws for missing attributes, so incomplete meta nodes
 * still produce an object.
 */
package com.norronex.epub.parser.opf;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MetaTag
{
	//################### Field ###################
	private String property;
	private String id;
	private String lang;
	private String refines;
	private String dir;
	private String refinesTarget;
	private String text;
	private String content;
	private String name;
	//################### Constructor ###################
	public MetaTag(Node meta)
	{
		this.property = readProperty(meta);
		this.id = readId(meta);
		this.lang = readLang(meta);
		this.refines = readRefines(meta);
		this.dir = readDir(meta);
		// refinesTarget is read from the same refines attribute as refines, so for
		// refines="#title" both getRefinesTarget and the refines field hold "#title".
		this.refinesTarget = readRefinesTarget(meta);
		this.text = readText(meta);
		this.content = readContent(meta);
		this.name = readName(meta);
	}
	//################### Private Method ###################
	private String readId(Node meta)
	{
		NamedNodeMap attributes = meta.getAttributes();
		if(attributes == null) return "";
		
		Node attr = attributes.getNamedItem("id");
		return (attr == null) ? "" : attr.getNodeValue();
	}
	
	private String readLang(Node meta)
	{
		NamedNodeMap attributes = meta.getAttributes();
		if(attributes == null) return "";
		
		Node attr = attributes.getNamedItem("lang");
		return (attr == null) ? "" : attr.getNodeValue();
	}
	
	private String readRefines(Node meta)
	{
		NamedNodeMap attributes = meta.getAttributes();
		if(attributes == null) return "";
		
		Node attr = attributes.getNamedItem("refines");
		return (attr == null) ? "" : attr.getNodeValue();
	}

	private String readRefinesTarget(Node meta)
	{
		NamedNodeMap attributes = meta.getAttributes();
		if(attributes == null) return "";
		
		Node attr = attributes.getNamedItem("refines");
		return (attr == null) ? "" : attr.getNodeValue();
	}
	
	private String readProperty(Node meta)
	{
		NamedNodeMap attributes = meta.getAttributes();
		if(attributes == null) return "";
		
		Node attr = attributes.getNamedItem("property");
		return (attr == null) ? "" : attr.getNodeValue();
	}
	
	private String readDir(Node meta)
	{
		NamedNodeMap attributes = meta.getAttributes();
		if(attributes == null) return "";
		
		Node attr = attributes.getNamedItem("dir");
		return (attr == null) ? "" : attr.getNodeValue();
	}
	
	private String readText(Node meta)
	{
		// A null text content, which DOM returns for some node types, is normalized to the empty
		// string just like genuinely empty text.
		boolean isTextEmpty = meta.getTextContent() == null || meta.getTextContent().equals("");
		return (isTextEmpty) ? "" : meta.getTextContent();
	}
	
	/**
	 * For a node like <meta name="cover" content="img"/>, readName yields "cover" and readContent
	 * yields "img", while the text stays empty because the element has no children.
	 */
	private String readContent(Node meta)
	{
		NamedNodeMap attributes = meta.getAttributes();
		if(attributes == null) return "";
		
		Node attr = attributes.getNamedItem("content");
		return (attr == null) ? "" : attr.getNodeValue();
	}
	
	private String readName(Node meta)
	{
		NamedNodeMap attributes = meta.getAttributes();
		if(attributes == null) return "";
		
		Node attr = attributes.getNamedItem("name");
		return (attr == null) ? "" : attr.getNodeValue();
	}
	
	//################### Getter ###################
	public String getProperty()
	{
		return property;
	}
	public String getRefinesTarget()
	{
		return refinesTarget;
	}
	public String getText()
	{
		return text;
	}
	public String getContent() {
		return content;
	}
	public String getName() {
		return name;
	}
}
