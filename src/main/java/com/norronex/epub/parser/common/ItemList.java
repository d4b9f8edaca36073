/*
 * Holds an ArrayList and exposes only indexed reads and the size.
 */
package com.norronex.epub.parser.common;

import java.util.ArrayList;
import java.util.Iterator;

public class ItemList<T> {

	private ArrayList<T> items;
	
	public ItemList() {
		this.items = new ArrayList<>();
		}
	
	public ItemList(ArrayList<T> list) {
		// Keeps the given list itself, so outside changes show through.
		this.items = list;
	}
	
	public T get(int index) {
		return this.items.get(index);
	}

	public int size() {
		return this.items.size();
	}
	
	

	public Iterator<T> iterator() {
		return this.items.iterator();
	}
}
