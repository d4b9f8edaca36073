/*
 * Describes one text column on a page, with its page, column and flow indices and its selection
 * rectangle, tied to the PDF document it came from. The styled text is loaded lazily: the first
 * getStyledText call passes this column to the document's lookupStyledTextInColumn, then returns
 * the styledText field, which setStyledText writes.
 */
package udk.android.reader.pdf;

import udk.android.reader.pdf.selection.RectangleSelection;

public class TextColumn {
    private PDF document;

    private int page;
    private int columnIndex;
    private int flowIndex;
    private String styledText;

    private RectangleSelection rectangleSelection;

    private boolean styledTextLoaded;

    public TextColumn(PDF document) {
        this.document = document;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getFlowIndex() {
        return flowIndex;
    }

    public int getPage() {
        return page;
    }

    public RectangleSelection getRectangleSelection() {
        return rectangleSelection;
    }

    public String getStyledText() {
        // The flag is set once the lookup returns, whatever it produced, so the lookup is not
        // repeated even if the text is still null; setStyledText leaves the flag unchanged.
        if (styledTextLoaded == false) {
            this.document.lookupStyledTextInColumn(this);
            this.styledTextLoaded = true;
        }
        return styledText;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void setFlowIndex(int flowIndex) {
        this.flowIndex = flowIndex;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRectangleSelection(RectangleSelection rectangleSelection) {
        this.rectangleSelection = rectangleSelection;
    }

    public void setStyledText(String styledText) {
        this.styledText = styledText;
    }
}
