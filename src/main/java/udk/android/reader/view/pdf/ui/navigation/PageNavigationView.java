/*
 * Shows pages as a horizontally scrolling Gallery of Page cells fed by a PageNumberAdapter whose
 * items are page numbers. A tap jumps to that page through NavigationService. If a selection holds
 * for a second, thumbnails for the visible cells are rendered on worker threads. While the view is
 * attached, it follows PDFView open and page events and bookmark updates by posting adapter
 * refreshes or selection moves to the UI thread.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import udk.android.reader.pdf.BookmarkEvent;
import udk.android.reader.pdf.BookmarkListener;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.LayoutUtil;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

/**
 * 번호로 구성된 Gallery 페이지 네비게이션 View 
 */
public class PageNavigationView extends Gallery implements PDFListener, BookmarkListener {

	PDFView 				pdfView;
	
	private PageNumberAdapter 		adapter;
	
	private NavigationService navigationService;
	/**
	 * Latest selected position; each delayed thumbnail task compares against it to drop stale
	 * requests.
	 */
	private int selectedPosition;
	
	public PageNavigationView(Context context, PDFView pdfView, NavigationService navigationService) {
		super(context);

		// With this off, selection callbacks fire only when a fling stops, not for each cell
		// passed, so no thumbnail loading is scheduled for pages scrolled past.
		this.setCallbackDuringFling(false);
		
		this.pdfView = pdfView;
		this.navigationService = navigationService;
		
		adapter = new PageNumberAdapter(this.getContext(), pdfView);
		this.setAdapter(adapter);
		
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(final AdapterView<?> parent, View paramView,
					final int position, long paramLong) {
				// The page change runs 300ms after the tap; the adapter item at the tapped
				// position is the page number given to gotoPage.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Integer page = (Integer) parent.getAdapter().getItem(position);
						navigationService.gotoPage(page);
					}
				}, 300);
			}
		});
		
		this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> paramAdapterView, final View viewSelected, final int index, long paramLong) {
				if(viewSelected == null) {
					return;
				}
				
				// Debounce: if position 3 and then 4 are selected within a second, the task for 3
				// finds selectedPosition is 4 and skips, so only 4 calls updateThumbnail.
				PageNavigationView.this.selectedPosition = index;
				
				viewSelected.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 선택위치가 변경되었다면 미리보기 이미지를 업데이트 하지 않는다.
						if(PageNavigationView.this.selectedPosition == index) {
							updateThumbnail();
						}
					}
				}, 1000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> paramAdapterView) {
			}

		});
	}

	static void selectPage(PageNavigationView view, int page) {
		view.post(new PageSelectionTask(view, page));
	}

	public void invalidateData() {
		post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listeners exist only while attached and are removed in reverse order on detach, so a
		// detached view gets no PDF or bookmark events.
		pdfView.addPDFListener(this);
		pdfView.getBookmarkService().addListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		pdfView.getBookmarkService().removeListener(this);
		pdfView.removePDFListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onOpen(PDFEvent pdfEvent) {
		post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				// After a document opens, the page list is refreshed first, then the gallery moves
				// to the PDFView's current page.
				selectPage(PageNavigationView.this, pdfView.getPage());
			}
		});
	}

	@Override
	public void onClose(PDFEvent pdfEvent) {
	}

	@Override
	public void onPDFReady(PDFEvent pdfEvent) {
	}

	@Override
	public void onStatusChanging(PDFEvent pdfEvent) {
	}

	@Override
	public void onStatusChanged(PDFEvent pdfEvent) {
		if(pdfEvent.pageEvented == true) {
			int page = pdfEvent.page;
			post(new PageSelectionTask(this, page));
		}
	}

	@Override
	public void onMemoryLack(PDFEvent pdfEvent) {
	}

	/**
	 * 미리보기 이미지를 업데이트 한다.
	 */
	public void updateThumbnail() {
		// Does nothing unless thumbnails are to be rendered from the document.
		if(navigationService.getThumbnailType() != NavigationService.THUMBNAIL_TYPE_AUTOGENERATE) {
			return;
		}
		Context context = pdfView.getContext();
		// A 40dp cell minus 2dp padding per side gives 36dp in pixels, the inner width of the Page
		// thumbnail frame.
		final float thumbnailSize = LayoutUtil.convertDpToPixel(context, 40f) - LayoutUtil.convertDpToPixel(context, 2f) * 2;
		// Snapshot of the view state; a worker that later sees a different value drops its result.
		final String uid = pdfView.getUnsafeUidForCurrentStateCaching();
		
		try {
			int childCount = this.getChildCount();
			for(int index = 0; index < childCount; index++) {
				View childView = getChildAt(index);
				final int position = getPositionForView(childView);
				final int page = (Integer) getItemAtPosition(position);	
				final ImageView thumbnailView = (ImageView) childView.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL);
				// Only children laid out now and still without an image get a worker.
				if(thumbnailView.getDrawable() == null) {
					new Thread() {
						@Override
						public void run() {
							// Each worker waits 300ms, then checks that the gallery is shown, the
							// position is still visible, the cell is still empty, the state is
							// unchanged and the document is not closing, and only then renders.
							ThreadUtil.sleepQuietly(300);
							if(PageNavigationView.this.isShown() == false) {
								return;
							}
							if(getFirstVisiblePosition() <= position && getLastVisiblePosition() >= position) {
								if(thumbnailView.getDrawable() == null) {
									
									if(pdfView.getUnsafeUidForCurrentStateCaching().equals(uid) == false) {
										return;
									}
									
									if(pdfView.isClosedOrReadyForClose()) {
										return;
									}
									
									final Bitmap bitmap = pdfView.getThumbnailedBitmap(page, (int) thumbnailSize);
									// The bitmap is rendered on the worker thread but set through
									// post on the UI thread.
									thumbnailView.post(new Runnable() {
										@Override
										public void run() {
											thumbnailView.setImageBitmap(bitmap);
										}
									});
								}
							}
						}
					}.start();
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

	@Override
	public void onBookmarkUpdated(BookmarkEvent bookmarkEvent) {
		post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBookmarkLinkRequested(BookmarkEvent bookmarkEvent) {
	}

	@Override
	public void onBookmarkActivated(BookmarkEvent bookmarkEvent) {
	}

	@Override
	public void onBookmarkDeactivated(BookmarkEvent bookmarkEvent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super leaves every key event unhandled, so the Gallery's
		// own key navigation never runs.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
