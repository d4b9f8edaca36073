/*
 * Shows text-search results as a horizontal strip of items, where each item is a list of
 * selections and its first entry gives the page. Search start and per-page events refresh the
 * adapter on the UI thread, and the first page that yields hits moves navigation there. Opening
 * the PDF also refreshes the adapter. Tapping an item jumps to its page. When a search finishes,
 * or a selection has rested for two seconds, thumbnails for the visible items render on background
 * threads. Both listeners are registered only while the view is attached to a window.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.TextSearchEvent;
import udk.android.reader.pdf.TextSearchListener;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.AssignChecker;
import udk.android.util.LayoutUtil;
import udk.android.util.LogUtil;

public class SearchNavigationView extends Gallery implements TextSearchListener, PDFListener {

    //////////////////////////// SUBS

	private PDFView pdfView;
	private TextSearchService textSearchService;
	private NavigationService navigationService;
	private SearchNavigationAdapter adapter;
	
	//SelectedPosition
	private int selectedPosition;
	
	//Nav
	private boolean hasNavigated;

    //////////////////////////// IMPLS

	public SearchNavigationView(Context context, PDFView pdfView, final NavigationService navigationService) {
		super(context);
		// Selection callbacks fire only when a fling stops, so the two-second thumbnail timer is
		// not restarted for every item scrolled past.
		setCallbackDuringFling(false);
		this.pdfView    = pdfView;
		this.navigationService = navigationService;
		this.adapter    = new SearchNavigationAdapter(getContext(), pdfView, navigationService);
        setAdapter(this.adapter);
		
		this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// After a 300 ms delay, the tap goes to the page of the first selection in the
				// tapped item.
				postDelayed(new Runnable() {
					public void run() {
						List<QuadrangleSelection> a = adapter.getItem(position);
	                    QuadrangleSelection selected = a.get(0);
	                    navigationService.goToPage(selected.getPage());
					};
				}, 300);
            }
        });
		
		this.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Selections are ignored while a search runs. Each accepted selection stores its
                // position, and the delayed check updates thumbnails only if no later selection
                // has replaced it: if 3 and then 4 are selected within two seconds, only 4's timer
                // acts.
                if(view != null && !textSearchService.isSearchingNow()){
                	selectedPosition = position;
                	view.postDelayed(new Runnable() {
						public void run() {
							if(selectedPosition == position){
								updateThumbnail();
							}
						};
					}, 2000);
                }
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });
		
		this.textSearchService = pdfView.getTextSearchService();
	}

    //////////////////////////// NEW METHODS

	public void invalidateData() {
		// Posting runs the refresh on the view's UI thread, so callers on any thread can use it.
		post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	
    //////////////////////////// OVERRIDDEN METHODS

	@Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners added here are removed on detach, which ties them to the window lifetime.
        this.pdfView.addPDFListener(this);
        this.textSearchService.addListener(this);
    }
	
	@Override
    protected final void onDetachedFromWindow() {
        LogUtil.d("## DISPOSE SearchNavigationView");
        this.pdfView.removePDFListener(this);
        this.textSearchService.removeListener(this);
        super.onDetachedFromWindow();
    }

    //////////////////////////// INTERFACE METHODS
    
    @Override
    public void onClose(PDFEvent event) { }
    
    @Override
    public void onOpen(PDFEvent event) { 
    	this.adapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	return false;
    }

    @Override
    public void onMemoryLack(PDFEvent event) { }

    @Override
    public void onPDFReady(PDFEvent event) { }

    @Override
    public void onStatusChanged(PDFEvent event) { }

    @Override
    public void onStatusChanging(PDFEvent event) { }

	@Override
	public void onTextSearchDisposed(TextSearchEvent event) { }
	
	@Override
	public void onTextSearchFinished(TextSearchEvent event) {
		this.updateThumbnail();
	}

	@Override
	public void onTextSearchProcess(int completePageCount, int totalPageCount) { }

	@Override
	public void onTextSearchStarted(TextSearchEvent event) {
		// Cleared so that the first page with hits in the new search drives navigation again.
		this.hasNavigated = false;
		post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onTextSearchedInPage(TextSearchEvent event) {
		post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});

		// Only the first page reported with hits scrolls navigation there. The 500 ms sleep then
		// blocks the thread that delivers this event, and any failure is logged.
		if(!this.hasNavigated){
			this.hasNavigated = true;
			try {
				this.navigationService.scrollToSearchPage(event.page);
				this.navigationService.refreshViews();
				Thread.sleep(500);
			} catch (Exception ex) { 
				LogUtil.e(ex.getMessage(), ex);
			}
		}
		
	} 
	
	public void updateThumbnail() {
		try {
			// Thumbnails are rendered only for the auto-generate type and only when a document
			// path is set.
			if (this.navigationService.getThumbnailType() != NavigationService.THUMBNAIL_TYPE_AUTOGENERATE) return;
			if (AssignChecker.isEmpty(this.pdfView.getPdfPath())) return;
			
			// Child i of the strip shows adapter item startIdx + i.
			int startIdx = this.getFirstVisiblePosition();
			Context context = this.pdfView.getContext();
			// The edge is 40 dp minus a 2 dp inset on each side, so 36 dp, converted to pixels.
			final float size = LayoutUtil.convertDpToPixel(context, 40) - LayoutUtil.convertDpToPixel(context, 2)*2;
			// The state id is captured so that a worker can drop its render if the view's state
			// changed in the meantime.
			final String uid = this.pdfView.getUnsafeUidForCurrentStateCaching();
			
			for (int i=0, len=this.getChildCount(); i<len; i++) {
				final View child = this.getChildAt(i);
				if (child == null) continue;
				
				List<QuadrangleSelection> a = this.adapter.getItem(startIdx+i);
				final int pageNum = a.get(0).getPage();
				
				final ImageView thumbnailView = (ImageView)child.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL);
				// Each visible item that still has no drawable gets its own worker thread.
				if (thumbnailView.getDrawable() == null) {
					new Thread() {
						public void run() {
							try {
								// The worker gives up if the child was detached, the strip is
								// hidden, the child scrolled out of the visible range, the state
								// id changed, the document is closing, or any of these checks
								// throws.
								if (child.getParent() == null) return;
								
								int position = getPositionForView(child);
								if (!isShown() || position < getFirstVisiblePosition()  || position > getLastVisiblePosition() || !pdfView.getUnsafeUidForCurrentStateCaching().equals(uid)) return;
								
								if (pdfView.isClosedOrReadyForClose()) return;
							} catch (Exception e) { LogUtil.e(e); return; }
							// Rendering runs on the worker, and setting the bitmap is posted back
							// to the thumbnail view's thread.
							final Bitmap thumbnail = SearchNavigationView.this.pdfView.getThumbnailedBitmap(pageNum, (int)size);
							thumbnailView.post(new Runnable() {
								@Override
								public void run() {
									thumbnailView.setImageBitmap(thumbnail);
								}
							});
						};
					}.start();
				}
			}
			
		} catch (Throwable t) { LogUtil.e(t.getMessage(), t); }
	}
}
