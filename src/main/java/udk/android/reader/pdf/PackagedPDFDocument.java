/*
 * Parses package XML (an items element holding item elements with src, pageFrom and pageTo
 * attributes) into an ordered list of entries, then maps one continuous document page numbering
 * onto them. Each entry takes the run of document pages right after the previous entry's run, so
 * lookups walk the entries in order and pick the first one whose end reaches the page.
 * PackagedPDFDocumentRequestBuilder writes the same attributes this constructor reads. Callers
 * should check isValidPackageDocument first: if parsing throws or the item check fails,
 * validPackage stays false and entries may be null or only partly filled.
 */
package udk.android.reader.pdf;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import udk.android.code.KeepName;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.xml.XMLManager;

@KeepName
public class PackagedPDFDocument {
    /**
     * Entries in XML order; their document page ranges ascend with no gaps, which getEntryForPage
     * relies on.
     */
    List<PackagedPDFDocumentEntry> entries;
    /**
     * Total pages across all entries; during construction it also serves as the running offset for
     * each next entry's start.
     */
    private int pageCount;
    private boolean validPackage = false;

    /**
     * Any exception, such as malformed XML or a missing or non-numeric pageFrom or pageTo hitting
     * Integer.parseInt, is logged and swallowed rather than thrown.
     */
    public PackagedPDFDocument(String requstPackageXML) {
        try {
            XMLManager xmlManager = new XMLManager(requstPackageXML, "UTF-8");
            Element itemsElement = xmlManager.getFirstElementByTagNameFromRootElement("items");

            Element[] itemElements = XMLManager.getElementsByTagName(itemsElement, "item");
            if (AssignChecker.isAssigned(itemElements)) {
                PackagedPDFDocumentEntry entry;
                this.entries = new ArrayList<PackagedPDFDocumentEntry>();

                this.pageCount = 0;
                for (int i = 0; i < itemElements.length; i++) {
                    entry = new PackagedPDFDocumentEntry();

                    entry.setSrc(itemElements[i].getAttribute("src"));
                    entry.setPageFrom(Integer.parseInt(itemElements[i].getAttribute("pageFrom")));
                    entry.setPageTo(Integer.parseInt(itemElements[i].getAttribute("pageTo")));
                    // Example: items with source pages 3–5 and then 1–2 get document pages 1–3
                    // (start 0+1, end 1+3-1) and 4–5 (start 3+1, end 4+2-1).
                    entry.setStartInDocument(this.pageCount + 1);
                    // The end depends on getPageCount, so pageFrom and pageTo must already be set
                    // on the entry.
                    entry.setEndInDocument(entry.getStartInDocument() + entry.getPageCount() - 1);

                    this.entries.add(entry);

                    this.pageCount += entry.getPageCount();
                }

                // Reached only when every item parsed without an exception.
                this.validPackage = true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        LogUtil.d(new StringBuilder("## PackagedPDFDocument created : ").append(this.validPackage).toString());
    }

    @KeepName
    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Returns the first entry whose end is at or after the page; because the ranges ascend, that
     * is the entry containing it. A page of 0 or below yields the first entry, and a page past
     * pageCount yields null.
     */
    public PackagedPDFDocumentEntry getEntryForPage(int documentPage) {
        PackagedPDFDocumentEntry entry;
        for (int i = 0; i < this.entries.size(); i++) {
            entry = this.entries.get(i);
            if (documentPage <= entry.getEndInDocument()) {
                return entry;
            }
        }
        return null;
    }

    @KeepName
    public int getEntryStartInDocument(int entryIndex) {
        return this.entries.get(entryIndex).getStartInDocument();
    }

    @KeepName
    public int getPageCount() {
        return this.pageCount;
    }

    @KeepName
    public int getRealPageForDocumentPage(int documentPage) {
        PackagedPDFDocumentEntry entry = this.getEntryForPage(documentPage);
        if (entry == null) {
            return 0;
        } else {
            // Offsets into the entry's source range: with entries for document pages 1–3 (source
            // 3–5) and 4–5 (source 1–2), document page 2 gives 2-1+3 = 4 and page 5 gives 5-4+1 =
            // 2. Pages past the end give 0.
            return documentPage - entry.getStartInDocument() + entry.getPageFrom();
        }
    }

    @KeepName
    public String getRealSrcForDocumentPage(int documentPage) {
        PackagedPDFDocumentEntry entry = this.getEntryForPage(documentPage);
        if (entry == null) {
            return null;
        } else {
            return entry.getSrc();
        }
    }

    @KeepName
    public boolean isValidPackageDocument() {
        return this.validPackage;
    }

    /**
     * PDF File Temp For Document Page
     *
     * @return the temp directory path, or null if no entry holds the page
     */
    @KeepName
    public String prepareGetTempPathForDocumentPage(int documentPage, String baseDirectory) {
        // The returned path depends only on baseDirectory, so every page that finds an entry gets
        // the same directory.
        PackagedPDFDocumentEntry entry = this.getEntryForPage(documentPage);
        if (entry == null) {
            return null;
        } else {
            return entry.prepareGetTempPath(baseDirectory);
        }
    }
}
