/*
 * Holds one bookmark as plain mutable fields with no checks; the page is kept as text, and
 * BookmarkSorter parses it as an int, treating text that won't parse as page 0.
 */
package eb;

/**
 * A bookmark row: id, name (headline), page and creation time.
 */
public class BookmarkItem {

	/**
	 * BookmarkSorter orders by this id when it sorts by time.
	 */
	private long itemId;
	private String itemName;
	private String itemPage;
	private String itemTime;

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getPage() {
		return itemPage;
	}

	public void setItemPage(String itemPage) {
		this.itemPage = itemPage;
	}

	public String getItemTime() {
		return itemTime;
	}

	public void setItemTime(String itemTime) {
		this.itemTime = itemTime;
	}
}
