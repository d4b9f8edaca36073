/*
 * Holds one contents row as plain mutable fields with no checks; nothing is set at construction,
 * so the strings start null and depth starts at 0.
 */
package eb;

/**
 * A table-of-contents row: title, page label, page and depth.
 */
public class ContentsItem {

	private String title;
	private String label;
	private String page;
	private int depth;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
}
