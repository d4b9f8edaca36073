/*
 * Holds one navigation entry as an href and display text, plus a mutable list of child entries
 * forming a tree.
 */
package com.norronex.epub.parser.ops;

import java.util.ArrayList;

public class NavEntry {
	private ArrayList<NavEntry> children = new ArrayList<NavEntry>();
	private String href = "";
	private String value = "";
	
	public NavEntry(String href, String text){
		this.href = href;
		this.value = text;
	}
	
	public ArrayList<NavEntry> getChildren() {
		return children;
	}

	public String getHref() {
		return href;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Renders the subtree recursively, labelling each child "sub i" with its index among its
	 * siblings.
	 */
	@Override
	public String toString(){
		String result = "";
		
		result += "href : " 	+ href + "\n";
		result += "value : " + value + "\n";
		for(int i = 0 ; i < children.size() ; i++){
			result += "sub " + i + "\n";
			result += children.get(i).toString();
		}
		return result;
		
	}
}
