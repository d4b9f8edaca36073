/*
 * Feeds page bitmaps to a CurlView by running a FIFO queue of page requests through an
 * OnRequestPage listener. requestPage asks the listener for the head page, and the caller answers
 * with setPage, which caches the bitmap under that page and asks for the next one. When the queue
 * drains the first time after setup, the view jumps to the start page and pageReady fires. setup
 * fills the queue around the start page, and flipLeftDone and flipRightDone extend the cached
 * range as the reader nears its edges. updatePage then builds textures from the cached bitmaps.
 */
package com.garnobex.pageflip.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Page management class.
 * 
 */
public class PageWatcher implements CurlView.PageProvider/** 이 뷰를 위한 페이지를 뷰에 제공하는 */
{
	// page 시작 , 읽던위치 시작
	int startIndex = 0;
	// page 현재 사용중인 페이지 변수
	int pageNumber = 0;
	// 첫 로딩을 했는지 여부
	public boolean __setup = false;
	// 첫페이지 로딩이 끝났는지 여부
	public boolean __ready = false;
	// 페이지 요청완료 상태
	public boolean __requestPageEnd = false;
	/**
	 * The head entry is the page currently requested. It leaves the queue only through setPage or
	 * nextPage.
	 */
	Queue<QData> mQueue = new LinkedList<QData>();
	int mPageCount = 0;
	OnRequestPage mOnRequestPage = null;
	// 부모
	Context mContext;
	CurlView mCurlView;
	BitmapCache __bitmaps;

	public PageWatcher(Context context, CurlView curlView) {
		mContext = context;
		mCurlView = curlView;
		__bitmaps = new BitmapCache(6);
	}

	public interface OnRequestPage {
		/**
		 * 페이지정보를 요청합니다.
		 * 
		 * @param page
		 *            page
		 */
		public void request(int page);

		/**
		 * 페이지준비가 완료되었습니다.
		 */
		public void pageReady();
	};

	class QData {
		int page;
		boolean capture = true;

		QData(int p) {
			page = p;
			capture = true;
		}

		QData(int p, boolean cp) {
			page = p;
			capture = cp;
		}
	};

	public void setOnRequestPage(OnRequestPage l) {
		this.mOnRequestPage = l;
	}

	public void onResume() {
		mCurlView.onResume();
		mCurlView.setCurrentIndex(pageNumber);
	}

	public void onPause() {
		mCurlView.onPause();
	}

	/**
	 * 현재 페이지 정보를 가져옵니다.
	 * 
	 * @return current page number
	 */
	public int getIndex() {
		return pageNumber;
	}

	public void setStart(int page) {
		startIndex = page;
		pageNumber = page;
	}

	/**
	 * Returns the head's page, or -1 when nothing is pending.
	 */
	public int getRequestPage() {
		int index = -1;
		if (!mQueue.isEmpty()) {
			index = mQueue.peek().page;
		}
		// 요청페이지 정보를 가져옵니다.
		return index;
	}

	public boolean needCapture() {
		boolean b = false;
		if (!mQueue.isEmpty()) {
			b = mQueue.peek().capture;
		}
		return b;
	}

	/**
	 * 읽고 있는 페이지로 재요청합니다.
	 */
	public void rewind(boolean capture) {
		Log.i("TAG", "rewind ................................... ");
		// Appended at the tail, so if other requests are pending, this page is served only after
		// them.
		mQueue.add(new QData(pageNumber, capture));
		requestPage();
	}

	public void nextPage() {
		// Drops the head without caching anything and moves on to the next request.
		if (!mQueue.isEmpty()) {
			mQueue.poll();
			requestPage();
		}
	}

	public void setPage(Bitmap bitmap) {
		// The bitmap is always credited to the head's page, so answers must arrive in request
		// order. With an empty queue the bitmap is discarded.
		if (!mQueue.isEmpty()) {
			QData qd = mQueue.poll();
			if (qd != null) {
				Log.i("TAG", "setPage ............................... " + qd.page);
				__bitmaps.put(qd.page, bitmap);
			}
		}
		requestPage();
	}

	/**
	 * Runs only while __setup is false, returning false when it did the work and true otherwise.
	 * Example: numPage 10 with 12 pages gives start 8 and queues 8, 9, 10, 11, then 10 again with
	 * capture false. With numPage 0 it queues pages 0 to 4.
	 */
	public boolean setup(int numPage) {
		boolean result = true;
		if (!__setup) {
			// 페이지 뷰를 구성합니다.
			mQueue.clear();
			__bitmaps.clear();
			Log.i("TAG", "setup ..................... " + numPage);
			setStart(numPage);
			int start = Math.max(numPage - 2, 0);
			for (int page = start; page < start + 5; page++) {
				if (page < mPageCount) {
					mQueue.add(new QData(page));
					Log.i("TAG", "mQueue.add ..................... " + page);
				}
			}
			mQueue.add(new QData(numPage, false));
			requestPage();
			__ready = false;
			__setup = true;
			__requestPageEnd = false;
			result = false;
		}
		return result;
	}

	/** 페이지정보를 요청합니다. */
	public void requestPage() {
		// Without a listener, requests are neither sent nor completed.
		if (mOnRequestPage != null) {
			if (!mQueue.isEmpty()) {
				mCurlView.__isPageLoading = true;
				QData qd = mQueue.peek();
				mOnRequestPage.request(qd.page);
			} else {
				Log.i("TAG", "buffering .................. " + __bitmaps.toString());
				mCurlView.__isPageLoading = false;
				// Makes pageReady fire once per setup, on the first drain.
				if (!__ready) {
					Log.i("TAG", "setPage ready .............. " + startIndex);
					mCurlView.setCurrentIndex(startIndex);
					__ready = true;
					__requestPageEnd = true;
					mOnRequestPage.pageReady();
				}
			}
		}
	}

	public void flipLeftDone() {
		// When the current page is within two of the lowest cached page, it queues up to four
		// lower pages. Example: min 5 and page 6 queue 4, 3, 2, 1. The call throws on an empty
		// cache.
		if (pageNumber - 2 < __bitmaps.getMin()) {
			Log.i("TAG", "start left buffering --------------------------------------- ");
			int start = __bitmaps.getMin() - 1;
			for (int page = start; page >= start - 3; page--) {
				if (page >= 0) {
					mQueue.add(new QData(page));
				}
			}
		}
		// The current page is always re-requested last, with capture false.
		mQueue.add(new QData(pageNumber, false));
		requestPage();
		__requestPageEnd = false;
	}

	public void flipRightDone() {
		// Example: max 9, page 8 and 12 pages give start 10 and queue 10 and 11. Clamping to
		// mPageCount stops the loop from adding pages past the end.
		if (pageNumber + 2 > __bitmaps.getMax()) {
			Log.i("TAG", "start right buffering --------------------------------------- ");
			int start = Math.min(__bitmaps.getMax() + 1, mPageCount);
			for (int page = start; page < start + 3; page++) {
				if (page < mPageCount) {
					mQueue.add(new QData(page));
				}
			}
		}
		mQueue.add(new QData(pageNumber, false));
		requestPage();
		__requestPageEnd = false;
	}

	Bitmap loadBitmap(Bitmap bitmap) {
		return Bitmap.createBitmap(bitmap);
	}

	private Bitmap flip(Bitmap src) {
		// preScale mirrors the bitmap around x=0, and postTranslate shifts the mirrored image back
		// into the visible area.
		Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f); // horizontal flip
		matrix.postTranslate(src.getWidth(), 0);
		canvas.drawBitmap(src, matrix, new Paint());
		return bmp;
	}

	/**
	 * Cell sizes use integer division, so remainder pixels at the right and bottom are dropped.
	 * Example: width 1001 in 2 columns gives two cells of 500.
	 */
	public ArrayList<Bitmap> splitBitmap(Bitmap bitmap, int rowCount, int columnCount) {
		// Allocate a list to hold the individual images.
		ArrayList<Bitmap> splittedImages = new ArrayList<Bitmap>(rowCount * columnCount);
		int width, height;
		// Divide the original bitmap height by the row count
		height = bitmap.getHeight() / rowCount;
		// Divide the original bitmap width by the column count
		width = bitmap.getWidth() / columnCount;
		// Loop the rows and columns and create bitmaps for each coordinate
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
		int x_coord = 0;
		int y_coord = 0;
		for (int i = 0; i < rowCount; i++) {
			x_coord = 0;
			for (int j = 0; j < columnCount; j++) {
				// Create the sliced bitmap
				splittedImages.add(Bitmap.createBitmap(scaledBitmap, x_coord, y_coord, width, height));
				x_coord += width;
			}
			y_coord += height;
		}
		// Return the list
		return splittedImages;
	}

	// CurlView.PageProvider
	@Override
	public void setCurrentPage(int p) {
		pageNumber = p;
	}

	@Override
	public int getPageCount() {
		return mPageCount;
	}

	/** 전체 페이지 수를 설정합니다. */
	public void setPageCount(int num) {
		this.mPageCount = num;
		Log.d("TAG", "PAGE COUNT ################ " + mPageCount);
	}

	public void refreshPage() {
		Log.e("TAG", "refreshPage ************************* ");
		refreshPage(pageNumber);
	}

	public void refreshPage(int page) {
		Log.e("TAG", "refreshPage ************************* " + page);
		mCurlView.setCurrentIndex(page);
		mCurlView.requestRender();
	}

	@Override
	public void updatePage(CurlPage page, int width, int height, int index, int side, int backside) {
		Log.e("TAG", "updatePage ************************** " + index + "|" + side);
		Bitmap bitmap = __bitmaps.get(index);
		if (bitmap != null) {
			if (mCurlView.getViewMode() == CurlView.SHOW_ONE_PAGE) {
				Bitmap pb = loadBitmap(bitmap);
				page.setTexture(pb, CurlPage.SIDE_BOTH);
				page.setColor(1090519039, CurlPage.SIDE_BACK);
			} else {
				if (backside == 0 && index == 0 && side == CurlPage.SIDE_BOTH) {
					Bitmap tmp = __bitmaps.get(index);
					if (tmp != null) {
						Bitmap bp = loadBitmap(tmp);
						page.setTexture(flip(splitBitmap(bp, 1, 2).get(0)), CurlPage.SIDE_BACK);
					}

				} else {
					Bitmap tmp = __bitmaps.get(index + 1);
					if (tmp != null) {
						Bitmap bp = loadBitmap(tmp);
						page.setTexture(flip(splitBitmap(bp, 1, 2).get(0)), CurlPage.SIDE_BACK);
					}
				}
				Bitmap bp = loadBitmap(bitmap);
				page.setTexture(splitBitmap(bp, 1, 2).get(1), CurlPage.SIDE_FRONT);
			}
		}
	}
}
