/*
 * Stores the string passed to setText; this class defines no getter for it.
 */
package com.norronex.audio;

public class TextHolder {
	String text;
	public void setText(String s) {
		text = s;
	}
}
