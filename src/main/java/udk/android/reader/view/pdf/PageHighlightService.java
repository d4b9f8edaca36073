/*
 * Holds highlight state for one page of a PDFView: search hits stored as quadrangle selections,
 * and a list of text paragraphs, both tied to a single shared pageIndex. Getters return data only
 * for the stored page, and every method that changes state asks the view to render again.
 */
package udk.android.reader.view.pdf;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.TextParagraph;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.util.AssignChecker;

public class PageHighlightService {

	private PDF pdf;
	private PDFView pdfView;
	private int pageIndex;
	private ArrayList highlights;
	private List<TextParagraph> paragraphs;

	public PageHighlightService(PDFView pdfView, PDF pdf){
		this.pdf = pdf;
		this.pdfView = pdfView;
	}

	public void clearPageTextHighlight(){
		// pageIndex goes back to 0, but with both lists null neither enabled check is true for any
		// page.
		this.pageIndex = 0;
		this.highlights = null;
		this.paragraphs = null;
		this.pdfView.requestRendering();
	}

	public List<QuadrangleSelection> getHighlightParagraphs(int pageIndex){
		if(!isHighlightParagraphsEnabled(pageIndex)){
			return null;
		}

		// Builds a fresh list on each call by flattening every paragraph's ranges in order.
		ArrayList<QuadrangleSelection> highlights = new ArrayList<>();
		for(TextParagraph paragraph : paragraphs){
			highlights.addAll(paragraph.getRanges());
		}

		return highlights;
	}

	public List<QuadrangleSelection> getHighlights(int pageIndex){
		// Returns the stored list only for the matching page and null otherwise.
		if(this.pageIndex == pageIndex){
			return this.highlights;
		}
		return null;
	}

	/**
	 * Search highlights set earlier are kept only when they belong to this same page index.
	 */
	public void highlightPageText(int pageIndex, List<TextParagraph> paragraphs){
		// Search highlights from another page are dropped; highlights from this page survive a
		// paragraph update.
		if(this.pageIndex != pageIndex){
			this.highlights = null;
		}
		this.paragraphs = paragraphs;
		this.pageIndex = pageIndex;
		this.pdfView.requestRendering();
	}

	public void highlightPageText(int pageIndex, String[] patterns){
		ArrayList<QuadrangleSelection> allResult = new ArrayList<QuadrangleSelection>();
		for(String pattern : patterns){
			// Each pattern is searched separately on the page, and hits from all patterns are
			// merged, with unassigned results skipped.
			List<QuadrangleSelection> result = pdf.findTextInPageSL(pageIndex, pattern, true, true, 0);
			if(AssignChecker.isAssigned(result)){
				allResult.addAll(result);
			}
		}

		if(AssignChecker.isAssigned(allResult)){
			this.highlights = allResult;
			this.pageIndex = pageIndex;
		}

		this.pdfView.requestRendering();
	}

	public boolean isHighlightEnabled(int pageIndex){
		// Search highlights and paragraphs share one pageIndex, so setting either one for a new
		// page moves that index for both.
		return this.highlights != null && this.pageIndex == pageIndex;
	}

	public boolean isHighlightParagraphsEnabled(int pageIndex){
		return this.paragraphs != null && this.pageIndex == pageIndex;
	}
}
