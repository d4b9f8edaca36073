/*
 * Holds one table-of-contents node: a target href, a display value and a mutable list of children
 * that NavLoader fills in place through getChildren.
 */
package epub.navigation;

import java.util.ArrayList;

public class TocEntry {
	//Variables
	private ArrayList<TocEntry> children = new ArrayList<TocEntry>();
	private String href = "";
	private String value = "";

	//Constructor
	public TocEntry(String href, String value) {
		this.href = href;
		this.value = value;
	}

	//Public Methods

	/**
	 * @return the children
	 */
	public ArrayList<TocEntry> getChildren() {
		return children;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the href
	 */
	public String getHref() {
		return href;
	}

	@Override
	public String toString() {
		// Children are appended recursively after a numbered sub marker, so an entry with one
		// child prints href, value, sub 0, then the child's own lines.
		String tocEntryStringValue = "href : " + href + "\nvalue : " + value + "\n";
		for (int i = 0; i < children.size(); i++) {
			tocEntryStringValue += "sub " + i + "\n" + children.get(i).toString();
		}
		return tocEntryStringValue;
	}
}
