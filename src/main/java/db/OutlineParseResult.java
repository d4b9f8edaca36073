package db;

import java.util.List;

import eb.OutlineEntry;

/**
 * The outline in reading order, and for each page (index page-1) the outline entry it lies in.
 */
public class OutlineParseResult {

	private final List<OutlineEntry> outlineEntries;
	private final List<OutlineEntry> pageEntries;

	public OutlineParseResult(List<OutlineEntry> outlineEntries, List<OutlineEntry> pageEntries) {
		this.outlineEntries = outlineEntries;
		this.pageEntries = pageEntries;
	}

	public List<OutlineEntry> getOutlineEntries() {
		return outlineEntries;
	}

	public List<OutlineEntry> getPageEntries() {
		return pageEntries;
	}
}
