/*
 * Pairs a label with an integer count, and both public fields stay open to change after
 * construction.
 */
package com.fenvovik.ebook.common.b2c.model;

public class NamedCount {
	public int count;
	public String label;

	public NamedCount(String label, int count) {
		this.label = label;
		this.count = count;
	}
}
