/*
 * Stores an ordered list of name/value string pairs in a Vector, read back by index or by name.
 * add always appends, so a name can appear more than once. Every name lookup scans from index 0
 * and uses the first match. set either changes that first pair in place or appends a new one.
 */
package com.draledex.commonlib.util.collection;

import java.util.Vector;

public class Attributes {
	private Vector entries = null;
	public static boolean IGNORE_CASE = true;
	
	final class NameValuePair2{
		public String name;
		public String value;
		
		public NameValuePair2(String name, String value) {
			this.name = name;
			this.value= value;
		}
	}
	
	public Attributes() {
		this.entries = new Vector();
	}
	
	public void add(String name, String value) {
		this.entries.add(new NameValuePair2(name, value));
	}
	
	public boolean containsName(String name) {
		return(this.indexOf(name) != -1);
	}
	
	public String getName(int index) {
		NameValuePair2 pair = (NameValuePair2) this.entries.get(index);
		return pair.name;
	}
	
	public String getValue(int index) {
		NameValuePair2 pair = (NameValuePair2) this.entries.get(index);
		return pair.value;
	}
	
	public String getValue(String name) {
		int index = this.indexOf(name);
		if (index != -1)
			return getValue(index);
		else
			return null;
	}
	
	public String getValueIgnoreCase(String name) {
		if (name == null)
			return null;
		
		int count = this.size();
		for (int i=0; i<count; i++) {
			if (this.getName(i).equalsIgnoreCase(name))
				return getValue(i);
		}
		
		return null;
	}
	
	/**
	 * Compares with name.equals, so a null argument throws NullPointerException and matching is
	 * case-sensitive; getValueIgnoreCase does its own case-insensitive scan.
	 */
	public int indexOf(String name) {
		for (int i=0; i<this.size(); i++) {
			if (name.equals(this.getName(i)))
				return i;
		}
		return -1;
	}
	
	public void set(String name, String value) {
		int index = this.indexOf(name);
		if (index == -1) {
			add(name, value);
		} else {
			NameValuePair2 pair = (NameValuePair2) this.entries.get(index);
			pair.value = value;
		}
	}
	
	public int size() {
		return this.entries.size();
	}
}
