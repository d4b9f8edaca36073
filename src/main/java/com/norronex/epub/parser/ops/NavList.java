/*
 * Turns a navigation list node into NavItem objects taken from its direct li children and records
 * whether the node carries a hidden attribute.
 */
package com.norronex.epub.parser.ops;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavList {
	private ArrayList<NavItem> items;
	private boolean hidden;
		
	public ArrayList<NavItem> getItems() { return items; }
	
	public 
	NavList(Node node) throws XmlNavigationException 
	{
		this.hidden = isHidden(node);
		items = readItems(node);
	}
	
	
	/**
	 * Get link from sub node 
	 * @param node
	 * @throws XmlNavigationException
	 */
	private 
	ArrayList<NavItem> readItems(Node node) throws XmlNavigationException
	{
		// 각각의 a 를 분리 하자 
		NodeList children = node.getChildNodes();
		ArrayList<NavItem> foundNodes = new ArrayList<NavItem>();
		
		// Only immediate children are examined; text and comment nodes fail the element-type
		// check.
		for(int i = 0 ; i < children.getLength() ; i++){
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE){
				if( child.getLocalName().equals("li")){
					
					NavItem tmp = new NavItem(child);
					
					// An li with neither link nor title is dropped, e.g. three li where one has
					// neither yields two items.
					if( tmp.getLink() != null || tmp.getTitle() != null) // Only supports  TITLE_AND_HREF || TITLE_AND_HREF_AND_LIST, if check TITLE
						foundNodes.add( tmp );
				}
			}
		}
		
		// An empty result, whether no li exists or all were dropped, raises 66305 instead of
		// returning an empty list.
		if(foundNodes.size() > 0)
			return foundNodes;
		
		throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "li");	
	}
	
	// attribute "hidden"
	private 
	boolean isHidden(Node node)
	{
		Node foundNode = node.getAttributes().getNamedItem("hidden");
		// Presence alone counts: hidden with any value, even empty, yields true.
		return (foundNode == null) ? false : true;
	}
}
