package eb;

/**
 * One entry of the document outline: title, label (the title as shown), depth (1 at the top),
 * page and its number in the outline.
 */
public class OutlineEntry {

	private final String title;
	private final String label;
	private final int depth;
	private final int pageNumber;
	private final int outlineNumber;

	public OutlineEntry(String title, String label, int depth, int pageNumber, int outlineNumber) {
		this.title = title;
		this.label = label;
		this.depth = depth;
		this.pageNumber = pageNumber;
		this.outlineNumber = outlineNumber;
	}

	public String getTitle() {
		return title;
	}

	public String getLabel() {
		return label;
	}

	public int getDepth() {
		return depth;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getOutlineNumber() {
		return outlineNumber;
	}
}
