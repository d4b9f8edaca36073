/*
 * Shows the document's bookmarks in a horizontal gallery and, when one is tapped, moves the reader
 * to its page and toasts its description if it has one. Thumbnails are drawn lazily: one second
 * after the selection settles, or after a bookmark update, each visible item without an image gets
 * a background thread. That thread renders the page through the PDFView and posts the bitmap back
 * to the UI thread. The view listens to the BookmarkService from attach to detach, so updates
 * reach it only while it is attached to a window.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import udk.android.reader.pdf.Bookmark;
import udk.android.reader.pdf.BookmarkEvent;
import udk.android.reader.pdf.BookmarkListener;
import udk.android.reader.pdf.BookmarkService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.AssignChecker;
import udk.android.util.LayoutUtil;
import udk.android.util.LogUtil;

public class BookmarkNavigationView extends Gallery implements BookmarkListener {
	
	private BookmarkService bookmarkService;
	
	private NavigationService navigationService;
	
	private PDFView pdfView;
	
	private BookmarkNavigationAdapter adapter;
	
	/**
	 * Latest selected position; delayed refreshes compare against it and drop themselves when a
	 * newer selection has replaced theirs.
	 */
	private int selectedPosition;
	
	
	////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	////////////////////////////////////////////////////////////////////////////////
	
	public BookmarkNavigationView(Context context, PDFView pdfView, NavigationService navigationService) {
		super(context);
		
		// Stops selection callbacks during a fling so a thumbnail refresh is not scheduled for
		// every item passed.
		this.setCallbackDuringFling(false);
		
		this.pdfView = pdfView;
		this.navigationService = navigationService;
		this.adapter = new BookmarkNavigationAdapter(this.getContext(), pdfView, navigationService);
		this.setAdapter(this.adapter);
		
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View targetView, int index, long arg3) {
				
				final int i = index;
				
				// Navigation runs 300 ms after the tap and reads the bookmark again by its
				// position at that time.
				BookmarkNavigationView.this.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						Bookmark bookmark = BookmarkNavigationView.this.adapter.getItem(i);

						BookmarkNavigationView.this.navigationService.goToPage(bookmark.getPage());
						
						if (AssignChecker.isAssigned(bookmark.getDesc())) {
							Toast.makeText(BookmarkNavigationView.this.getContext(), bookmark.getDesc()
									, Toast.LENGTH_SHORT).show();
						}
					}
				}, 300);
			}
		});
		
		this.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(final AdapterView<?> parentView, final View targetView, final int position, long arg3) {
				// A null item view leaves nothing to render, so the selection is ignored.
				if (targetView == null) {
					return;	
				}
				
				// position
				BookmarkNavigationView.this.selectedPosition = position;
				
				// refresh thumbnails only if the selection is still the same after the delay
				targetView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (BookmarkNavigationView.this.selectedPosition != position) {
							return;
						}
						
						BookmarkNavigationView.this.updateThumbnail();
					}
				}, 1000);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		this.bookmarkService = this.pdfView.getBookmarkService();
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	// PUBLIC
	////////////////////////////////////////////////////////////////////////////////
	
	public void invalidateData() {
		// Posting moves the adapter refresh onto the UI thread.
		this.post(new Runnable() {	
			@Override
			public void run() {
				BookmarkNavigationView.this.adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is registered only while attached; onDetachedFromWindow removes it.
		this.bookmarkService.addListener(this);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	// BOOKMARK SERVICE LISTENER IMPLEMENTS
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onBookmarkLinkRequested(BookmarkEvent event) {
	}

	@Override
	public void onBookmarkActivated(BookmarkEvent event) {
	}

	@Override
	public void onBookmarkDeactivated(BookmarkEvent event) {
	}

	@Override
	public void onBookmarkUpdated(BookmarkEvent event) {
		
		// Refreshes navigation state, then refreshes the list on the UI thread, and one second
		// later renders thumbnails for items still without an image.
		this.navigationService.refresh();
		
		this.post(new Runnable() {
			@Override
			public void run() {
				BookmarkNavigationView.this.adapter.notifyDataSetChanged();
			}
		});
		
		this.postDelayed(new Runnable() {
			@Override
			public void run() {	
				BookmarkNavigationView.this.updateThumbnail();
			}
		}, 1000);
	}
	
	
	@Override
	protected final void onDetachedFromWindow() {
		
		LogUtil.d("## DISPOSE BookmarkNavigationView");
		
		this.bookmarkService.removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both key handlers return false without calling the Gallery versions, so this view never
		// handles key presses.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	
	public void updateThumbnail() {
		
		try {
			
			final Context context = this.pdfView.getContext();
			
			if (this.navigationService.getThumbnailType() != NavigationService.THUMBNAIL_TYPE_AUTOGENERATE) {
				return;
			}
			
			if (AssignChecker.isEmpty(this.pdfView.getPdfPath())) {
				return;
			}
			
			final int startPosition = this.getFirstVisiblePosition();
			
			// The thumbnail edge is the 40 dp item image less a 2 dp border on each side, so 36 dp
			// in pixels, truncated to int when rendering.
			final float thumbSize = 
					LayoutUtil.convertDpToPixel(context, 40.0F)               // 이미지 크기 
					- LayoutUtil.convertDpToPixel(context, 2.0F) * 2; // 현재 선택되어 있는 페이지 표시를 위한 테두리 영역
			
			// Captured once so each thread can skip rendering if the view state has changed before
			// it runs.
			final String viewStateUid = this.pdfView.getUnsafeUidForCurrentStateCaching();
			
			final int viewCount = this.getChildCount();
			
			for (int index = 0; index < viewCount; index++) {
				
				final View childView2 = this.getChildAt(index);
				
				// 뷰의 썸네일 이미지를 생성한다.
				if (childView2 != null) {
					
					final int i = index;
					final int page = this.adapter.getItem(startPosition + i).getPage();
					
					final ImageView thumbView = ((ImageView) childView2.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL));
					
					if (thumbView.getDrawable() == null) { // 현재 이미지가 null일 경우에만 수행 ...
						
						new Thread() {
							@Override
							public void run() {
								
								// Checked when the thread starts: it stops if the gallery is
								// hidden, the item has scrolled out of the visible range, the
								// state id differs or the PDF is closing, and it also stops if any
								// check throws.
								try {
									
									// 멈춤 체크
									int currentPosition = BookmarkNavigationView.this.getPositionForView(childView2);
									if (BookmarkNavigationView.this.isShown() == false || currentPosition < BookmarkNavigationView.this.getFirstVisiblePosition() 
											|| currentPosition > BookmarkNavigationView.this.getLastVisiblePosition()) {
										return;
									}
									
									// 상태 변화 체크
									if (BookmarkNavigationView.this.pdfView.getUnsafeUidForCurrentStateCaching().equals(viewStateUid) == false) {
										return;
									}
									
									// close 가능한 경우는 생성을 하지 않는다.
									if (BookmarkNavigationView.this.pdfView.isClosedOrReadyForClose()) {
										return;
									}
								} catch (Exception e2) {
									LogUtil.e(e2.getMessage(), e2);
									return;
								}
								
								// Rendering runs on the worker thread; only setting the bitmap is
								// posted to the UI thread.
								final Bitmap thumb = BookmarkNavigationView.this.pdfView.getThumbnailedBitmap(page, (int) thumbSize);
								
								thumbView.post(new Runnable() {
									@Override
									public void run() {
										thumbView.setImageBitmap(thumb);
									}
								});
							}
						}.start();
					}
				}
			}
		} catch (Throwable e) {
			// Any failure while scheduling is logged and swallowed, and later children in the loop
			// get no thread.
			LogUtil.e(e.getMessage(), e);
		}	
	}
}
