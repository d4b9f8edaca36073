/*
 * A holder of one page number in a public field that can be changed.
 */
package db;

public class PageHistoryEntry {
	public int page;
}
