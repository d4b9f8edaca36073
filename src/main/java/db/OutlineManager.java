package db;

import java.util.ArrayList;
import java.util.List;

import eb.OutlineEntry;
import udk.android.reader.pdf.Outline;

/**
 * Flattens the document outline into entries (numbered from 1 in reading order, depth 1 at the
 * top) and finds for every page the last entry that starts on or before it. Pages before the
 * first entry get an entry without title and number -1.
 */
public class OutlineManager {

	private final OutlineListener listener;

	public OutlineManager(OutlineListener listener) {
		this.listener = listener;
	}

	public void parse(Outline root, int pageCount) {
		if (root == null) {
			listener.onOutlineParsed(false, null);
			return;
		}
		List<OutlineEntry> entries = new ArrayList<OutlineEntry>();
		flatten(root, entries);
		List<OutlineEntry> pages = new ArrayList<OutlineEntry>();
		OutlineEntry none = new OutlineEntry("", "", 0, -1, -1);
		for (int page = 1; page <= pageCount; page++) {
			OutlineEntry found = none;
			for (OutlineEntry e : entries) {
				if (e.getPageNumber() >= 1 && e.getPageNumber() <= page) {
					found = e;
				}
			}
			pages.add(found);
		}
		listener.onOutlineParsed(true, new OutlineParseResult(entries, pages));
	}

	private void flatten(Outline parent, List<OutlineEntry> entries) {
		if (parent.getKids() == null) {
			return;
		}
		for (Outline kid : parent.getKids()) {
			int page = kid.isForPage() ? kid.getDestPage() : -1;
			entries.add(new OutlineEntry(kid.getTitle(), kid.getTitle(), kid.getDepth() + 1, page, entries.size() + 1));
			flatten(kid, entries);
		}
	}
}
