/*
 * Holds a labelled entry with size and flag values, and the three-argument constructor records its
 * creation time.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Date;

public class TimedEntry {
	public int sequence;
	public String label = "";
	public int width;
	public int height;
	public int depth;
	public Date createdAt;
	public int flags;

	public TimedEntry() {	}
	
	public TimedEntry(String label, int width, int flags) {
		// A null label is mapped to the empty string, while sequence, height and depth stay 0.
		if (label == null)
			this.label = "";
		else
			this.label = label;
		this.width = width;
		createdAt = new Date(System.currentTimeMillis());
		this.flags = flags;
	}
}
