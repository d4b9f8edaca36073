/*
 * Builds a tree of TocEntry objects from a book's navigation resource. The manifest item's
 * properties decide whether it is read as an XHTML navigation document or as NCX. All work happens
 * in the constructor: the file is located, parsed by XhtmlNavParser or NcxParser, and walked
 * recursively into entries. A missing file raises EpubFileSystemException. Any
 * XmlNavigationException only sets the failed flag and leaves entries empty.
 */
package epub.navigation;

import com.norronex.epub.parser.ocf.EpubFileSystemException;
import com.norronex.epub.parser.ops.XmlNavigationException;
import com.norronex.epub.viewer.ViewerContainer;

import com.norronex.epub.parser.opf.ManifestItem;
import com.norronex.epub.parser.common.FileContent;
import app.reader.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class NavLoader {

	private String path;
	ViewerContainer.ResourceOpener resourceOpener = null;
	private ManifestItem manifestItem;

	private NavSection navSection;
	private ArrayList<TocEntry> entries = new ArrayList<TocEntry>();
	private boolean failed = false;
	private String containerKey;

	public NavLoader(String path, ManifestItem manifestItem, ViewerContainer.ResourceOpener resourceOpener, String containerKey)  throws EpubFileSystemException {
		this.path = path;
		this.manifestItem = manifestItem;
		this.resourceOpener = resourceOpener;
		this.containerKey = containerKey;
		// The resource opener and container key must already be assigned here, because load uses
		// them on the XHTML path.
		load(path, manifestItem, entries);
	}

	private void load(String opfPath, ManifestItem navItem, ArrayList<TocEntry> entries) throws EpubFileSystemException {
		// A manifest item whose properties contain nav is parsed as XHTML navigation; any other
		// item is treated as NCX.
		boolean isXhtmlNav = navItem.getProperties().contains("nav");

		FileContent navItemFileEntry = FileUtils.findFileByName(opfPath, navItem);
		if (isXhtmlNav) {
			if (navItemFileEntry == null) {
				throw new EpubFileSystemException(65537, "ERROR_FILE_NOT_FOUND", "nav");
			}
			try {
				XhtmlNavParser xhtmlNavParser = new XhtmlNavParser(resourceOpener.open(navItemFileEntry.content, containerKey));
				Iterator<NavItem> navItems = xhtmlNavParser.getItems();
				// navSection keeps the body's loa section for getNavSection; it does not feed the
				// entries list.
				navSection = xhtmlNavParser.getRoot().getBody().getLoa();
				addNavItems(navItems, entries);
			} catch (XmlNavigationException e) {
				// Parse errors are recorded instead of thrown, so callers must check isFailed to
				// tell a broken document from a loaded one.
				failed = true;
			}
		}
		else {// ncxCase
			if (navItemFileEntry == null) {
				throw new EpubFileSystemException(65537, "ERROR_FILE_NOT_FOUND", "ncx");
			}
			try {
				NcxParser ncxParser = new NcxParser(navItemFileEntry.content);
				Iterator<NavPoint> ncxNavPoints = ncxParser.navPointIterator();
				addNcxItems(ncxNavPoints, entries);
			} catch (XmlNavigationException e) {
				failed = true;
			}

		}
	}

	private void addNavItems(Iterator<NavItem> navItemIterator, ArrayList<TocEntry> entries) {
		while (navItemIterator.hasNext()) {
			NavItem navItem = navItemIterator.next();
			if (navItem != null) {
				String href;
				String value;
				// Linked items take the anchor's href and text. Label-only items get an empty
				// href; NavList keeps only items that have a link or a label, so the label is
				// non-null on this branch.
				if(navItem.getLink() != null){
					href = navItem.getLink().getHref();
					value = navItem.getLink().getText();
				}
				else{
					value = navItem.getLabel().getText();
					href = "";
				}

				TocEntry entry =  new TocEntry(href , value);
				// Nested lists fill the new entry's own children before the entry is appended. For
				// example, item A with sub-items B and C yields one entry A whose children are B
				// then C.
				if (navItem.getList() != null) {
					addNavItems(navItem.getList().getItems().iterator(), entry.getChildren());
				}
				entries.add(entry);
			}
		}
	}

	private void addNcxItems(Iterator<NavPoint> ncxNavPointIterator, ArrayList<TocEntry> entries) {
		while (ncxNavPointIterator.hasNext()) {
			NavPoint ncxNavPoint = ncxNavPointIterator.next();
			if (ncxNavPoint != null) {
				String href = ncxNavPoint.getContent().getSrc();
				String value = ncxNavPoint.getNavLabel().getLabel().getText();
				TocEntry entry =  new TocEntry(href , value);
				// childIterator returns a fresh iterator on each call, so the recursive call still
				// starts from the first child after this hasNext test.
				if ( ncxNavPoint.childIterator().hasNext()) {
					addNcxItems(ncxNavPoint.childIterator(), entry.getChildren());
				}

				entries.add(entry);
			}
		}
	}

	/**
	 * @return the entries
	 */
	public ArrayList<TocEntry> getEntries() {
		return entries;
	}

	/**
	 * @return the navSection
	 */
	public NavSection getNavSection() {
		return navSection;
	}

	/**
	 * @return true if the nav or NCX document failed to parse
	 */
	public boolean isFailed() {
		return failed;
	}

}
