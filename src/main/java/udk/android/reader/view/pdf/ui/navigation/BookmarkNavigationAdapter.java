/*
 * Supplies the bookmark gallery with one item per bookmark of the open document. It reads the
 * count and entries from the PDFView's BookmarkService on every call and labels each item view
 * with the bookmark's page number.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tc.LogMessageBuilder;
import udk.android.reader.pdf.Bookmark;
import udk.android.reader.pdf.BookmarkService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;

@SuppressWarnings("javadoc")
public class BookmarkNavigationAdapter extends BaseAdapter {
	
	private BookmarkService bookmarkService;
	
	private PDFView pdfView;
	
	private Context context;
	
	
	////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	////////////////////////////////////////////////////////////////////////////////
	
	public BookmarkNavigationAdapter(Context context, PDFView pdfView, NavigationService navigationService) {
		this.context = context;
		this.pdfView = pdfView;
		this.bookmarkService = this.pdfView.getBookmarkService();
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	// ADAPTER IMPLEMENTS
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getCount() {
		// Reports zero while no document is open, so the gallery shows nothing instead of asking
		// the service for bookmarks.
		return this.pdfView.isOpened() == true ? this.bookmarkService.getBookmarkCount(this.context) : 0;
	}

	@Override
	public Bookmark getItem(int position) {
		return this.bookmarkService.getBookmark(this.context, position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes when bookmarks are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View targetView, ViewGroup parent) {
		
		// Reuses the recycled view when one is given and builds a new Page view only otherwise;
		// either view must contain the page-description text view looked up below.
		if (targetView == null) {
			targetView = new Page(this.context);
		}
		
		Bookmark bookmark = this.getItem(position);
		
		((TextView) targetView.findViewById(
				PDFUIViewEnvironment.ID_NAV_PAGE_DESC)).setText(LogMessageBuilder.create("").append(bookmark.getPage()).toString());
		
		return targetView;
	}		
}
