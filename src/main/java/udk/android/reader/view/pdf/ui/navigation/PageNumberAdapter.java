/*
 * Feeds a page-number strip with one row per document page. A list position maps to a 1-based page
 * number, counted from the end when the book reads right to left, and getView shows that number
 * with a bookmark ribbon on the matching row.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;

/**
 * 페이지 번호를 관리한다. 
 */
final class PageNumberAdapter extends BaseAdapter {

    //////////////////////////// SUBS

    private Context context;
    private PDFView pdfView;

    //////////////////////////// IMPLS

    public PageNumberAdapter(Context context, PDFView pdfView) {
        this.context = context;
        this.pdfView = pdfView;
    }

    //////////////////////////// OVERRIDDEN METHODS

    @Override
    public final int getCount() {
        return this.pdfView.getPageCount();
    }
    
    @Override
    public final Object getItem(int position) {
    	// Maps a position to a page: with 10 pages, position 0 is page 1 left to right but page 10
    	// right to left, where position 9 is then page 1.
    	int itemPosition;
    	if(!this.pdfView.isBookReadDirectionR2L()){
    		itemPosition = position + 1;
    	} else {
    		itemPosition = this.pdfView.getPageCount() - position;
    	}
        return itemPosition;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
    	// Rows are recycled, and a Page is built only when there is none to reuse. The ribbon
    	// stays hidden until the document is open, so the bookmark service is asked only then.
    	if (view == null) {
            view = new Page(this.context);
        }
    	
    	// show page number.
        int page = Integer.valueOf(getItem(position).toString());
        ((TextView)view.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_DESC)).setText(page + "");

        // show bookmark.
        ((ImageView)view.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_BOOKMARK_RIBON))
            .setVisibility(!this.pdfView.isOpened() || !this.pdfView.getBookmarkService().isBookmarked(page) ? View.GONE : View.VISIBLE); 
        
        return view;
    }
}
