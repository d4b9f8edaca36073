/*
 * Holds one package item: its source, its inclusive page range in that source, and the inclusive
 * document page range that PackagedPDFDocument assigns to it. prepareGetTempPath builds a
 * directory path under baseDirectory named "_" followed by the base path's hash code, and creates
 * that directory if it does not exist.
 */
package udk.android.reader.pdf;

import java.io.File;


public class PackagedPDFDocumentEntry {
    private String src;
    private int pageFrom;
    private int pageTo;
    private int startInDocument;
    private int endInDocument;

    public int getEndInDocument() {
        return endInDocument;
    }

    /**
     * Inclusive count: pageFrom 3 and pageTo 5 give 5-3+1 = 3.
     */
    public int getPageCount() {
        return (this.pageTo - this.pageFrom) + 1;
    }

    public int getPageFrom() {
        return pageFrom;
    }

    public int getPageTo() {
        return pageTo;
    }

    public String getSrc() {
        return src;
    }

    public int getStartInDocument() {
        return startInDocument;
    }

    public String prepareGetTempPath(String baseDirectory) {
        // The name uses only baseDirectory, not this entry's fields, so the same base always
        // yields the same path; a negative hash code gives a name like "_-123".
        String tempPath = new StringBuilder(baseDirectory).append(File.separator).append("_").append(baseDirectory.hashCode()).toString();

        File tempFile = new File(tempPath);
        if (tempFile.exists() == false) {
            // mkdirs also creates any missing parent directories.
            tempFile.mkdirs();
        }

        return tempPath;
    }

    public void setEndInDocument(int endInDocument) {
        this.endInDocument = endInDocument;
    }

    public void setPageFrom(int pageFrom) {
        this.pageFrom = pageFrom;
    }

    public void setPageTo(int pageTo) {
        this.pageTo = pageTo;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setStartInDocument(int startInDocument) {
        this.startInDocument = startInDocument;
    }

}
