/*
 * Selects the navigation row for a 1-based page by inverting the adapter's mapping: with 10 pages
 * read right to left, page 3 is position 7.
 */
package udk.android.reader.view.pdf.ui.navigation;

/**
 * select page. 
 */
final class PageSelectionTask implements Runnable {
    final PageNavigationView view;
    final int page;

    PageSelectionTask(PageNavigationView view, int page) {
        this.view = view;
        this.page = page;
    }

    @Override
    public final void run() {
    	if(!this.view.pdfView.isBookReadDirectionR2L()){
    		this.view.setSelection(page - 1);
    	} else {
    		this.view.setSelection(this.view.pdfView.getPageCount() - page);
    	}
    }
}
