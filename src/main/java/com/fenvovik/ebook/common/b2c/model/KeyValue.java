package com.fenvovik.ebook.common.b2c.model;

public class KeyValue {
	public int count;
	public String key;

	/**
	 * Stores both values as given; a null key stays null.
	 */
	public KeyValue(String key, int count) {
		this.key = key;
		this.count = count;
	}
}
