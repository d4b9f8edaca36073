/*
 * Builds a tree of NavTreeNode objects from a book's navigation file, reading it either as an
 * XHTML nav document or as an NCX file depending on the manifest item's properties. The
 * constructor does the whole load, so getItems is complete once it returns. The XHTML path also
 * keeps the loa nav section for getNavBlock, which stays null on the NCX path. A missing file
 * raises EpubFileSystemException. A malformed navigation document is swallowed and leaves the tree
 * empty.
 */
package com.norronex.epub.parser.ops;

import com.norronex.epub.parser.common.ResourceFile;
import com.norronex.epub.parser.ocf.EpubFileSystemException;
import com.norronex.epub.parser.opf.ManifestItem;
import com.norronex.epub.viewer.BookFiles;
import com.norronex.epub.viewer.ViewerContainer;

import java.util.ArrayList;
import java.util.Iterator;

public class NavigationLoader {
    private ArrayList<NavTreeNode> items = new ArrayList<NavTreeNode>();
    private NavSection navBlock;
    private String basePath;
    ViewerContainer.ContentLoader container = null;

    public NavigationLoader(String opfPath, ManifestItem navItem, ViewerContainer.ContentLoader container, String basePath) throws EpubFileSystemException {
        // Both fields must be set before parseNavigation runs, because the XHTML branch loads the
        // file through container with basePath.
        this.container = container;
        this.basePath = basePath;
        parseNavigation(opfPath, navItem, items);
    }

    private void parseNavigation(String opfPath, ManifestItem navItem, ArrayList<NavTreeNode> tree) throws EpubFileSystemException {


        // A manifest item whose properties contain "nav" is read as XHTML, and anything else as
        // NCX.
        boolean isXhtml = navItem.getProperties().contains("nav");
        ResourceFile navFile = BookFiles.findOpfResource(opfPath, navItem);

        if (isXhtml) {
            if (navFile == null) {
                throw new EpubFileSystemException(0x10001, "ERROR_FILE_NOT_FOUND", "nav");
            }
            NavDocumentParser parser;

            try {

                // The XHTML nav is read through the container with basePath, whereas the NCX is
                // opened directly from navFile.content.
                parser = new NavDocumentParser(container.load(navFile.content, basePath));


                // This is read before any items are collected, and it is null when the document
                // has no loa nav.
                navBlock = parser.getRoot().getBody().getAudioList();
                Iterator<NavListItem> items = parser.itemIterator();
                collectNavItems(items, tree);

            } catch (XmlNavigationException e1) {
                // an invalid navigation document leaves the tree empty
            }
        } else {
            if (navFile == null) {
                throw new EpubFileSystemException(0x10001, "ERROR_FILE_NOT_FOUND", "ncx");
            }
            try {
                NcxParser parser = new NcxParser(navFile.content);
                Iterator<NavPoint> points = parser.pointIterator();
                collectNcxPoints(points, tree);
            } catch (XmlNavigationException e1) {
                // an invalid NCX document leaves the tree empty
            }
        }

    }

    /**
     * NavOrderedList keeps only items with a link or a span, so getSpan is non-null in the else
     * branch. Example: an li holding <a href="ch1.xhtml">Ch 1</a> and a nested ol with
     * <span>Part</span> gives node ("ch1.xhtml", "Ch 1") with one child ("", "Part").
     */
    private void collectNavItems(Iterator<NavListItem> items, ArrayList<NavTreeNode> tree) {
        while (items.hasNext()) {
            NavListItem item = items.next();
            if (item == null) {
                continue;
            }
            String href;
            String value;
            if (item.getLink() != null) {
                href = item.getLink().getHref();
                value = item.getLink().getText();
            } else {
                href = "";
                value = item.getSpan().getText();
            }


            NavTreeNode node = new NavTreeNode(href, value);
            // Children are collected into the node before the node is appended, so each level
            // keeps document order.
            if (item.getSubList() != null) {
                collectNavItems(item.getSubList().getItems().iterator(), node.getChildren());
            }
            tree.add(node);
        }
    }

    /**
     * Mirrors collectNavItems for NCX. The href comes from the content src and the value from the
     * label text, and the NavPoint constructor has already ensured that both child elements exist.
     */
    private void collectNcxPoints(Iterator<NavPoint> points, ArrayList<NavTreeNode> tree) {
        while (points.hasNext()) {
            NavPoint point = points.next();
            if (point == null) {
                continue;
            }
            String href = point.getContent().getSrc();
            String value = point.getLabel().getLabelText().getText();

            NavTreeNode node = new NavTreeNode(href, value);
            if (point.childIterator().hasNext()) {
                collectNcxPoints(point.childIterator(), node.getChildren());
            }
            tree.add(node);
        }
    }

    public ArrayList<NavTreeNode> getItems() {
        return items;
    }

    public NavSection getNavBlock() {
        return navBlock;
    }
}
