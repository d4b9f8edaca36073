/*
 * Runs a paged book reader: each chapter's HTML is loaded into a WebView, and pages are turned by
 * scrolling it sideways by a page width that the page's script reports back. onCreate and
 * initializeReaderWindow pick the chapter and the start percentage, and LoadDataHandler calls
 * loadHtmlPage on the main thread. statusViewLoad then steps through the VIEW_* stages as the
 * WebViewClient, the picture listener and the JSObject bridge report progress. Once setWindowWidth
 * has counted the pages, setPageControl applies any pending jump and shows the page. Taps, flings,
 * hardware page keys and menu actions turn pages, change chapters, manage bookmarks in SQLite and
 * keep the saved read position current.
 */
package com.fenvovik.ebook.common.b2c.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.BookmarkInfo;
import com.fenvovik.ebook.common.b2c.common.BookmarkInfoList;
import com.fenvovik.ebook.common.b2c.common.CacheInstall;
import com.fenvovik.ebook.common.b2c.common.CheckCacheCurrent;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.ParsingInfo;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.common.TocInfo;
import com.fenvovik.ebook.common.b2c.drm.DRMCommon;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebViewer extends Activity {

	/**
	 * Bundle key under which onSaveInstanceState stores the night-mode flag and from which
	 * onRestoreInstanceState reads it back.
	 */
	private final static String NIGHT_MODE = "WebViewer.NightMode";

	static final int _utilReadPositionCount = 100000;

	/**
	 * Width in screen pixels of one page. setWindowWidth sets it to the WebView scale times the
	 * width the page script reports, or to the view width when either value is not positive.
	 * getRealPageWidth multiplies a zero-based page index by its integer part to get a scroll
	 * offset.
	 */
	private float webkitWidth;


	Intent intent;
	private ViewFlipper switcher;
	private ImageView imgView1;
	private ImageView imgView2;
	private ImageView imgViewBookmarkIcon;
	private ImageView coverView;
	private WebView webViewMain;
	
	private TextView textViewChapterInfo;
	private TextView textViewPageInfo;

	/**
	 * Task started from onCreate and from the rebuild in onResume; onDestroy cancels it while it
	 * is running.
	 */
	private LoadDataHandler loadHandler;
	
	private CurrentReaderInfo mCurrentReaderInfo;
	private BookmarkData mBookMark;
	private HtmlDataHandler mHtmlData;
	private ReaderInfo mReaderInfo;
	/**
	 * Load stage, one of the VIEW_* constants below. It starts at VIEW_LOAD_READY (1) and is moved
	 * forward by onPageStarted, onPageFinished and setWindowWidth. The picture listener returns it
	 * to ready after setPageControl has run.
	 */
	private int statusViewLoad = 1;
	protected PowerManager powerManager;
	protected PowerManager.WakeLock wakeLock;
	private ProgressDialog dlgProgress;
	private ProgressDialog dlgWatingProgress;
	/**
	 * Static, so it outlives this activity instance. onPause sets it when the loading dialog was
	 * up and the activity is not finishing. onResume clears it and shows the dialog again if the
	 * load has not yet reached VIEW_LOAD_READY.
	 */
	private static Boolean mPauseForLoading = false;
	private boolean fakeLoadData = false;
	
	private TocInfo mClass_TocInfo = null;
	/**
	 * Bookmark chosen in the bookmark list while its chapter loads. setWindowWidth turns it into a
	 * page index, and setPageControl or onWindowFocusChanged scroll there and clear it.
	 */
	private BookmarkItem preBookmarkItem = null;
	private AlertDialog dlgBookmarkWindow;
	private GestureDetector mGestureDetector;
	/**
	 * Divisor for the bookmark tap zone: the right seventh of the width, and a strip at the top as
	 * tall as one seventh of the width. With a 700 px wide view that is x above 600 and y below
	 * 100.
	 */
	private static int BOOKMARK_TOUCH_REVISION = 7;
	private boolean isContinueReadValue = true;
	/**
	 * Set when onResume reloads the chapter after a font-size or colour change. With a saved start
	 * percentage above 0, it makes setPageControl move to the page holding that percentage instead
	 * of staying on page 1.
	 */
	private boolean mBoolean_isChangeFontSize = false;
	/**
	 * Two-step handshake for continuing where the reader stopped. Step 1 is set by
	 * initializeReaderWindow when a saved position is restored, and step 2 by setWindowWidth once
	 * the page count is known. Only with both, and a start percentage above 0, does setPageControl
	 * or onWindowFocusChanged jump, clearing both.
	 */
	private boolean mBoolean_isContinuReadStep1 = false;
	private boolean mBoolean_isContinuReadStep2 = false;
	private boolean mNightMode = false;
	/**
	 * Time of the last accepted page turn. prePage and nextPage share it and ignore calls that
	 * come within 1000 ms of it.
	 */
	private long lastClickTime = 0;
	/**
	 * Screen snapshots used by the page-turn animations. They are static, so onDestroy drops them
	 * when finishing.
	 */
	private static Bitmap imgWeb1;
	private static Bitmap imgWebTemp;
	/**
	 * Length in milliseconds of the visible slide and turn animations; the helper switches around
	 * them last 100 ms or 0 ms.
	 */
	private static final int mInt_AnimationDuration = 420;
	/**
	 * View of the latest touch, recorded by listenerOnTouch and handed to the page-turn
	 * animations. It stays null until the first touch, and ScrollAndTernPage does nothing while it
	 * is null.
	 */
	private View viewPass;
	View tempView;
	/**
	 * Screen height recorded when a chapter finished loading. onResume compares it with the
	 * current height to notice that the screen turned while the activity was away. A value of 0
	 * means nothing has loaded yet and skips the check.
	 */
	private int tempHeight = 0;
	/**
	 * Keeps a second tap in the middle zone from opening the settings screen twice;
	 * onActivityResult clears it whatever the result.
	 */
	boolean ispopConfigurationWindow = false;

	// Hardware page keys (scan codes 105/106) are replayed as horizontal swipes.
	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		int scanCode = event.getScanCode();
		Log.w("NORTHWIND", "scanCode : " + scanCode);
		Log.w("NORTHWIND", "THIS IS dispatchKeyEvent()");
		boolean _result = false;

		// Each swipe is three events 100 ms apart at y 100, covering 200 px at about 1000 px/s,
		// which onFling sees as horizontal. Scan code 105 drags rightward (positive velocityX,
		// prePage) and 106 leftward (nextPage). Only the first key-down is replayed, so holding
		// the key turns one page; repeats and the key-up go to super.
		if ((scanCode == 105) && (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			long downTime = SystemClock.uptimeMillis();
			long eventTime = SystemClock.uptimeMillis();

			MotionEvent down_event = MotionEvent.obtain(downTime, eventTime,
					MotionEvent.ACTION_DOWN, 0, 100, 0);

			MotionEvent move_event = MotionEvent.obtain(downTime + 100,
					eventTime + 100, MotionEvent.ACTION_MOVE, 200, 100, 0);

			MotionEvent up_event = MotionEvent.obtain(downTime + 200, eventTime + 200,
					MotionEvent.ACTION_UP, 200, 100, 0);

			dispatchTouchEvent(down_event);
			dispatchTouchEvent(move_event);
			dispatchTouchEvent(up_event);

			return true;
		} else if ((scanCode == 106) && (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {

			long downTime = SystemClock.uptimeMillis();
			long eventTime = SystemClock.uptimeMillis();

			MotionEvent down_event = MotionEvent.obtain(downTime, eventTime,
					MotionEvent.ACTION_DOWN, 200, 100, 0);
			MotionEvent move_event = MotionEvent.obtain(downTime + 100,
					eventTime + 100, MotionEvent.ACTION_MOVE, 0, 100, 0);
			MotionEvent up_event = MotionEvent.obtain(downTime + 200, eventTime + 200,
					MotionEvent.ACTION_UP, 0, 100, 0);

			dispatchTouchEvent(down_event);
			dispatchTouchEvent(move_event);
			dispatchTouchEvent(up_event);

			return true;
		} else {
			_result = super.dispatchKeyEvent(event);
		}

		return _result;
	}

	/**
	 * Returns the wake-lock timeout that tops the system screen-off timeout up to two minutes.
	 * With a 30 s system timeout it gives 120000 - 30000 = 90000 ms. A system timeout above two
	 * minutes gives 1 ms, and a missing setting is logged and gives 0.
	 */
	private int getBrightnessTimeout() {
		int BRIGHTNESS_TIMEOUT = 1000 * 60 * 2;
		int result = 0;
		ContentResolver cr = this.getContentResolver();
		try {
			int system_timeout = android.provider.Settings.System.getInt(cr,
					Settings.System.SCREEN_OFF_TIMEOUT);


			if (BRIGHTNESS_TIMEOUT >= system_timeout) {
				result = BRIGHTNESS_TIMEOUT - system_timeout;
			}else{
				result = 1;
			}
		} catch (Settings.SettingNotFoundException e) {
			ReaderCommon.error("WebViewer.getSystemTimeout() " + e.getMessage());
		}
		return result;
	}

	/**
	 * Creates the screen-bright wake lock used by the reader. ON_AFTER_RELEASE lets the screen
	 * stay lit a little after a release instead of turning off at once. The lock is not acquired
	 * here.
	 */
	private void initDisplayLock() {
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE,
				"My Tag");
	}

	/**
	 * Acquires the lock once more with the timeout from getBrightnessTimeout. Reference counting
	 * is on, so every call adds a hold that expires on its own timeout. It runs on every user
	 * interaction and whenever the options menu opens or closes.
	 */
	private void setDisplayLock() {
		ReaderCommon.debug("WebViewer.setDisplayLock()");
		if (wakeLock != null) {
			wakeLock.setReferenceCounted(true);
			wakeLock.acquire(getBrightnessTimeout());
		}
	}

	/**
	 * Drops every hold at once by releasing with reference counting off. It then builds a fresh
	 * lock and acquires it with the normal timeout, which onResume uses to start the screen timer
	 * over.
	 */
	private void reSetDisplayLock() {
		ReaderCommon.debug("WebViewer.reSetDisplayLock()");
		if (wakeLock != null) {
			wakeLock.setReferenceCounted(false);
			wakeLock.release();

			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"My Tag");

			wakeLock.setReferenceCounted(true);
			wakeLock.acquire(getBrightnessTimeout());
		}
	}
	
	/**
	 * Same as reSetDisplayLock, but the new lock lacks ON_AFTER_RELEASE and lasts 5 seconds.
	 * onDestroy uses it so the screen stays on briefly after the reader closes.
	 */
	private void reSetDisplayLockShort() {
		ReaderCommon.debug("WebViewer.reSetDisplayLock()");
		if (wakeLock != null) {
			wakeLock.setReferenceCounted(false);
			wakeLock.release();

			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"My Tag");

			wakeLock.setReferenceCounted(true);
			wakeLock.acquire( 5*1000 );
		}
	}

	/**
	 * Releases all holds with reference counting off. It is called from onPause so a paused reader
	 * keeps no lock.
	 */
	private void setDisplayRelease() {
		ReaderCommon.debug("WebViewer.setDisplayRelease()");
		if (wakeLock != null) {
			wakeLock.setReferenceCounted(false);
			wakeLock.release();
		}
	}
	
	private void repaintWebView() {
	}

	/**
	 * When the window regains focus, this replays the pending moves that setPageControl also
	 * applies: bookmark jump, last page of the previous chapter, font change and continue reading.
	 * It then re-aligns the last page, refreshes the page label and saves the read position if
	 * asked. Each branch clears its own flag or index, so a move already made in setPageControl is
	 * not repeated here.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		
		ReaderCommon.debug("WebViewer.onWindowFocusChanged()");

		// A bookmark target index exists only after setWindowWidth has computed it from
		// preBookmarkItem. The page shown is one more than the zero-based index: index 4 scrolls
		// to 4 page widths and shows page 5.
		if (hasFocus
				&& (mReaderInfo.getBookmarkMustMovePageIndex() >= 0 && preBookmarkItem != null && mReaderInfo
						.isBookmarkMustMove())) {
			ReaderCommon.debug("WebViewer >> onWindowFocusChanged() >> Type1 >> Call ");
			ReaderCommon.debug("WebViewer >> onWindowFocusChanged() >> mInt_BookmarkMustMovePageIndex :"
					+ mReaderInfo.getBookmarkMustMovePageIndex());

			webViewMain.scrollTo(
					getRealPageWidth(mReaderInfo.getBookmarkMustMovePageIndex()),
					0);

			mCurrentReaderInfo.setBookNowViewPageIndex(mReaderInfo.getBookmarkMustMovePageIndex() + 1);
			preBookmarkItem = null;
			mReaderInfo.setBookmarkMustMovePageIndex(-1);
			mReaderInfo.setBookmarkMustMove(false);

			repaintWebView();
		}

		// Set when prePage stepped back into the previous chapter. setWindowWidth stores total
		// pages minus 1 as the target, so a 12-page chapter opens on page 12.
		if (hasFocus && mReaderInfo.getBookmarkMustMovePageIndex() >= 0
				&& mReaderInfo.isLastPageMustMove()) {
			ReaderCommon.debug("WebViewer >> onWindowFocusChanged() >> Type2 >> Call ");

			webViewMain.scrollTo(
					getRealPageWidth(mReaderInfo.getBookmarkMustMovePageIndex()),
					0);

			mCurrentReaderInfo.setBookNowViewPageIndex(mReaderInfo.getBookmarkMustMovePageIndex() + 1);
			mReaderInfo.setBookmarkMustMovePageIndex(-1);
			mReaderInfo.setLastPageMustMove(false);

			repaintWebView();
		}
		
		if ( hasFocus && mReaderInfo.getBackgroundColorIndex() != HandlePreference.getBackgroundColor() ) {
			ReaderCommon.debug("WebViewer >> onWindowFocusChanged() >> Type3 >> Call ");
		}

		// Finds the page of the new layout that holds the saved start percentage and jumps there.
		// The percentage is then zeroed so the jump happens only once.
		if (hasFocus && mBoolean_isChangeFontSize && mReaderInfo.getNowBookStartPer() > 0) {
			int _movePageIndex = BookmarkCtl.getPageIndex4StartPer(mBookMark, mReaderInfo.getNowBookStartPer(),
							mCurrentReaderInfo.getNowLoadChapterIndex(), getTotalPage(), mCurrentReaderInfo.getBookNowViewPageIndex());
			
			ReaderCommon.debug(".....................................................");
			ReaderCommon.debug("WebViewer >> onWindowFocusChanged() >> Type4 >> Call ");
			ReaderCommon.debug(".....................................................");
			ReaderCommon.debug("WebViewer >> onWindowFocusChanged() >> _movePageIndex : " + _movePageIndex);
			
			mReaderInfo.setNowBookStartPer(0);
			mCurrentReaderInfo.setBookNowViewPageIndex(_movePageIndex + 1);

			webViewMain.scrollTo(getRealPageWidth(_movePageIndex), 0);

			repaintWebView();
		}

		ReaderCommon.debug("WebViewer.onWindowFocusChanged() D " + mBoolean_isContinuReadStep1 + ":" + mBoolean_isContinuReadStep2 + ":" + mReaderInfo.getNowBookStartPer());
		
		// Continue-reading jump. Both steps must have been reached, which only happens after
		// setWindowWidth has counted the pages of the restored chapter.
		if (hasFocus && mBoolean_isContinuReadStep1	&& mBoolean_isContinuReadStep2 && mReaderInfo.getNowBookStartPer() > 0 ) {

			ReaderCommon.debug("WebViewer.onWindowFocusChanged().Type5 "	+ mCurrentReaderInfo.getNowLoadChapterIndex() + ":" + mCurrentReaderInfo.getBookNowViewPageIndex() + ":" + getTotalPage() );

			repaintWebView();

			int _movePageIndex = BookmarkCtl.getPageIndex4StartPer(mBookMark,
					mReaderInfo.getNowBookStartPer(), mCurrentReaderInfo.getNowLoadChapterIndex(),
					getTotalPage(), mCurrentReaderInfo.getBookNowViewPageIndex());
			ReaderCommon.debug("WebViewer.onWindowFocusChanged().Type5 _movePageIndex " + _movePageIndex);

			mBoolean_isContinuReadStep1 = false;
			mBoolean_isContinuReadStep2 = false;
			mCurrentReaderInfo.setBookNowViewPageIndex(_movePageIndex + 1);
			mReaderInfo.setNowBookStartPer(0);

			webViewMain.scrollTo(getRealPageWidth(_movePageIndex), 0);
			repaintWebView();
		}

		if (hasFocus) {
			ReaderCommon.debug( "WebViewer.onWindowFocusChanged().Type6 _movePageIndex " + mCurrentReaderInfo.getBookNowViewPageIndex() + ":" + getTotalPage() );
			// On the last page the scroll is put back to the start of that page, at (pages - 1)
			// page widths.
			if ( mCurrentReaderInfo.getBookNowViewPageIndex() == getTotalPage() ){
				ReaderCommon.debug( "WebViewer.onWindowFocusChanged().Type6 Last pages in chapter, force scollto" );

				webViewMain.scrollTo(getRealPageWidth( mCurrentReaderInfo.getBookNowViewPageIndex() - 1), 0);
			}
			
			// The title list is indexed by the loaded chapter, so that index must be below its
			// length. The label shows the count from getTotalPage.
			if (mCurrentReaderInfo.getChapterTitleList() != null) {
				setPageInfoView(mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo.getNowLoadChapterIndex()], mCurrentReaderInfo.getBookNowViewPageIndex(), getTotalPage());
				ReaderCommon.debug("mCurrentReaderInfo.getFileListStringNotExt()========="+mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo.getNowLoadChapterIndex()]);
				ReaderCommon.debug("mCurrentReaderInfo.getBookNowViewPageIndex()====="+mCurrentReaderInfo.getBookNowViewPageIndex());
				ReaderCommon.debug("getTotalPage()====== "+getTotalPage());
			} else {
				ReaderCommon.debug("mCurrentReaderInfo.getFileListStringNotExt()--"+mCurrentReaderInfo.getChapterTitleList());
				ReaderCommon.debug("mCurrentReaderInfo.getNowLoadChapterIndex())--"+mCurrentReaderInfo.getNowLoadChapterIndex());
			}
			
			repaintWebView();
			// The read position is saved once per chapter load: chapter changes set the flag, and
			// it is cleared before saving.
			if ( mReaderInfo.isUpdateReadPosition() ) {
				mReaderInfo.setUpdateReadPosition(false);
				updateReadPositionByReaderInfo();
			}
			
		}
		
		ReaderCommon.debug("WebViewer.onWindowFocusChanged().End");
	}

	private void updateReadPositionByReaderInfo() {
		updateReadPosition();
	}
	
	/**
	 * Saves the current page's start percentage for the book, together with a whole-number
	 * percentage. Nothing is saved until the per-file percentage list has entries, and any
	 * exception is logged and dropped.
	 */
	private void updateReadPosition() {
		try {
			if (SQLiteBooksDatabase.getInstance() != null && mBookMark != null && mBookMark.getArrayFilePerSize() != null && mBookMark.getArrayFilePerSize().size() > 0) {
				double _readPosition = BookmarkCtl.getPercentageNowPageOnlyStart(mBookMark,
										mCurrentReaderInfo.getNowLoadChapterIndex(), 
										getTotalPage(), 
										mCurrentReaderInfo.getBookNowViewPageIndex());
	
				// Whole-number percent. Anything strictly between 0 and 1 becomes 1 so a started
				// book never shows 0; other values are truncated. For example, 0.4 gives 1 and
				// 37.8 gives 37.
				long _readPercent = ( _readPosition > 0 && _readPosition < 1 ) ? 1 : (int)_readPosition;
	
				// The last page of the last chapter stores 99.9 instead of the computed start
				// percentage of that page.
				if ( mCurrentReaderInfo.getFileNameList().size()-1 == mCurrentReaderInfo.getNowLoadChapterIndex() &&
					 getTotalPage() == mCurrentReaderInfo.getBookNowViewPageIndex() ) {
					_readPosition = 99.9;
				} else {
					_readPosition = ReaderCommon.getDoubleValue(_readPosition);
				}
				
				mReaderInfo.setReadPosition(_readPosition);
				SQLiteBooksDatabase.getInstance().UpdateBookInfoReadPositionPercent(mReaderInfo.getBookSeqIndex(),
						_readPosition, _readPercent);
			}
		} catch (Exception ex) {
			ReaderCommon.error("WebViewer.updateReadPosition() " + ex.getMessage());
		}
	}
	
	/**
	 * Releases the wake lock. If the loading dialog is up, it is dismissed, and mPauseForLoading
	 * is set so onResume can show it again, unless the activity is finishing. The read position is
	 * saved only when finishing.
	 */
	@Override
	protected void onPause() {

		setDisplayRelease();
		
		ReaderCommon.debug("WebViewer.onPause()");

		if ( dlgProgress != null && dlgProgress.isShowing() ) {
			if ( !isFinishing()) {
				mPauseForLoading = true;
			}

			closeProgressDialog();
		}
		
		if ( isFinishing() ) {
			updateReadPosition();
		}
		
		super.onPause();
	}

	/**
	 * Tears the reader down: stops the flipper, removes it from its layout on SDK 7 or later,
	 * swaps the wake lock for a 5-second one, closes the dialog and cancels a running load task.
	 * Only when finishing are drawing caches cleared, chapter lists and snapshots dropped and the
	 * book ID set to -1. Any exception is logged. The WebView stops loading after super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		switcher.stopFlipping();


		if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.reader_viewer_switcherlayout);

			if (rl != null && rl.getChildCount() > 0) {
				rl.removeView(findViewById( R.id.reader_viewer_switcher ));
			}
		}
		
		reSetDisplayLockShort();
		ReaderCommon.debug("WebViewer.onDestroy()");
		try {

			closeProgressDialog();
			if ( loadHandler != null && loadHandler.getStatus() == AsyncTask.Status.RUNNING ) {
				loadHandler.cancel(true);
				loadHandler = null;
			}

			if ( isFinishing() ) {
				
				ReaderUtil.clearDrawCache(webViewMain);
				
				if (imgView1 != null) {
					clearDrawCache(imgView1);
				}
				if (imgView2 != null) {
					clearDrawCache(imgView2);
				}
				if (switcher != null) {
					clearDrawCache(switcher);
				}
				
				mCurrentReaderInfo.setFileNameList(null);
				mClass_TocInfo = null;
				mCurrentReaderInfo.setChapterTitleList(null);
				mCurrentReaderInfo.setArrayFileOriSize(null);
				mCurrentReaderInfo.setArrayFilePerSize(null);
				
				dlgBookmarkWindow = null;

				// A book ID of -1 matches no book seq index, which initializeData treats as a
				// different book and reloads.
				mReaderInfo.setBookID(-1);
				imgWeb1 = null;
				imgWebTemp = null;
			}
			
			super.onDestroy();

			if ( webViewMain != null ) {
				webViewMain.stopLoading();
			}
			
		} catch (Exception e) {
			ReaderCommon.error("WebViewer.onDestroy() " + e.getMessage());
		}
	}

	/**
	 * Cancels any animation on the view and frees its cached drawing bitmap.
	 */
	private void clearDrawCache(View view) {
			view.clearAnimation();
			view.destroyDrawingCache();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Restarts the wake lock, re-checks the book cache and restores the loading dialog. It then
	 * compares the colour and font preferences with those in use to decide whether the chapter
	 * must be laid out again. Everything sits in one try block, so a failure at any step skips the
	 * rest and is only logged. super.onResume runs in every case.
	 */
	@Override
	protected void onResume() {
		try {
			
			reSetDisplayLock();
			ReaderCommon.debug("WebViewer.onResume()");
			
			BookInfo bookInfo =
			SQLiteBooksDatabase.getInstance().selectBookInfoByOid(BookInfoList.last_book);

			String bookBarcode = bookInfo.barCode;
			long bookId = bookInfo.bookID;
			// The cache is checked against the book's barcode and the byte size of book.dat under
			// its root path. When it is stale, the current cache is uninstalled, rebuilt for this
			// book, and the book is recorded as the last one read.
			File tempFile = new File(bookInfo.rootPath + "/book.dat");
			long epubFileSize = tempFile.length();

			CheckCacheCurrent checkCacheCurrent;
			checkCacheCurrent = new CheckCacheCurrent();

			checkCacheCurrent.setBookBarcode(bookBarcode);
			checkCacheCurrent.setEpubFileSize(epubFileSize);

			boolean checkCacheResult = checkCacheCurrent.checkCacheCurrent();

			if (checkCacheResult == false) {
				CacheInstall.cacheUnInstallCurrentDir();
				CacheInstall.cacheInstall(bookId);
				HandlePreference.setLastBook(bookId);
			}
			
			// The dialog is shown again only while the load is still short of VIEW_LOAD_READY (1).
			if ( mPauseForLoading ) {
				if ( statusViewLoad != 1 ) {
					viewProgressDialog();
				}

				mPauseForLoading = false;
			}
			
			if ( mCurrentReaderInfo.getBookNowViewPageIndex() == getTotalPage()) {
				ReaderCommon.debug("onResume >> Last pages calibrate!");
				webViewMain.scrollTo(getRealPageWidth( mCurrentReaderInfo.getBookNowViewPageIndex() - 1 ), 0);
			}
			
			
			mNightMode = HandlePreference.getReaderNightMode();
			// With the same colour and font there is nothing to reflow. The exception is when the
			// screen height differs from the one recorded at the last load: then reader state is
			// rebuilt from the intent and the chapter reloaded.
			if ( mReaderInfo.getBackgroundColorIndex() == HandlePreference.getBackgroundColor() && 
				 mReaderInfo.getFontSizeIndex() == HandlePreference.getReaderFontSize() ){
				if (tempHeight != 0 && tempHeight != getDeviceHeight() ) {
					ReaderCommon.debug("onResume abnormal direction detected! ");
					
					Intent recvIntent = getIntent();
					
					// Fresh holders drop the positions and counts of the old layout. The read
					// position is seeded from the intent's readPosition extra, and the colour and
					// font from preferences, before initializeReaderWindow picks the chapter.
					mBookMark = new BookmarkData();
					mCurrentReaderInfo = new CurrentReaderInfo();
					mReaderInfo = new ReaderInfo();
					
					webViewMain = (WebView) findViewById(R.id.reader_viewer_WebMain);
					webViewMain.getSettings().setJavaScriptEnabled(true);
					webViewMain.getSettings().setCacheMode(
									WebSettings.LOAD_NO_CACHE);
					webViewMain.setVerticalScrollBarEnabled(false);
					webViewMain.setHorizontalScrollBarEnabled(false);
					webViewMain.setWebViewClient(new MyWebViewClient());
					webViewMain.setPictureListener(listenerPicture);
					webViewMain.clearCache(true);
					webViewMain.setBackgroundColor(Color
							.parseColor(ReaderCommon.getReaderBackgroundColorValue()[mReaderInfo.getBackgroundColorIndex()]));
					webViewMain.addJavascriptInterface(new MyJavaScriptObject(), "JSObject");
					webViewMain.setVisibility(WebView.INVISIBLE);
					
					mReaderInfo.setReadPosition(recvIntent.getDoubleExtra("readPosition", 0));
					mReaderInfo.setBackgroundColorIndex(HandlePreference.getBackgroundColor());
					mReaderInfo.setFontSizeIndex(HandlePreference.getReaderFontSize());
					initializeReaderWindow();
					fakeLoadData = true;
					
					// The page still sits in the layout's page switcher; a view with a parent
					// can't become the content.
					((ViewGroup) webViewMain.getParent()).removeView(webViewMain);
					// From here the WebView alone fills the window; the flipper, the page labels
					// and the cover are no longer on screen.
					setContentView(webViewMain);
					
					loadHandler = new LoadDataHandler();
					loadHandler.execute(recvIntent);
				}

			} else {
				ReaderCommon.debug("onResume Font or Color changed! ");

				// In night mode the page is painted black whatever colour is chosen, so only a
				// font-size change reloads the chapter; in day mode any difference reloads it.
				// Reloading resets to page 1 and sets mBoolean_isChangeFontSize. That lets
				// setPageControl return to the percentage stored when the settings screen was
				// opened.
				if (mNightMode == true) {
					if (mReaderInfo.getFontSizeIndex() != HandlePreference.getReaderFontSize()) {
						viewProgressDialog();
						
						updateBackgroundColorScriptOnResume();
						mReaderInfo.setFontSizeIndex(HandlePreference.getReaderFontSize());
						mBoolean_isChangeFontSize = true;
						
						loadHtmlPage(mCurrentReaderInfo.getNowLoadChapterIndex(), true);
					}
				} else {
					viewProgressDialog();
					
					updateBackgroundColorScriptOnResume();
					mReaderInfo.setFontSizeIndex(HandlePreference.getReaderFontSize());
					mBoolean_isChangeFontSize = true;
					loadHtmlPage( mCurrentReaderInfo.getNowLoadChapterIndex(), true);
				}
				
			}

		} catch (Exception e) {

			ReaderCommon.error("WebViewer.onResume() " + e.toString());
			
		}
		
		super.onResume();
		
	}

	/**
	 * Sets up the reader. The wake lock, the dialogs and the state holders are created before
	 * super.onCreate, and the layout is loaded full screen. The WebView is configured with
	 * JavaScript, no cache and the JSObject bridge. It ends by choosing the start chapter and
	 * posting LoadDataHandler, whose onPostExecute loads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		initDisplayLock();
		setDisplayLock();

		
		ReaderCommon.debug("WebViewer.onCreate()");
		
		dlgWatingProgress = new ProgressDialog(this);

		dlgProgress = new ProgressDialog(this);
		mBookMark = new BookmarkData();
		mHtmlData = new HtmlDataHandler();
		mCurrentReaderInfo = new CurrentReaderInfo();
		mReaderInfo = new ReaderInfo();
		
		super.onCreate(savedInstanceState);
		getWindow().setFlags( LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN );

		setContentView(R.layout.reader_webview);
		
		intent = getIntent();
		
		
		switcher = (ViewFlipper) this.findViewById(R.id.reader_viewer_switcher);
		imgView1 = (ImageView) this.findViewById(R.id.reader_viewer_image1);
		imgView2 = (ImageView) this.findViewById(R.id.reader_viewer_image2);

		// The WebView stays invisible until setWindowWidth and setPageControl have placed it on
		// the right page; the picture listener then makes it visible.
		webViewMain = (WebView) findViewById(R.id.reader_viewer_WebMain);
		webViewMain.getSettings().setJavaScriptEnabled(true);
		webViewMain.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewMain.setVerticalScrollBarEnabled(false);
		webViewMain.setHorizontalScrollBarEnabled(false);
		webViewMain.setWebViewClient(new MyWebViewClient());
		webViewMain.clearCache(true);
		webViewMain.setBackgroundColor(Color.parseColor( ReaderCommon.getReaderBackgroundColorValue()[mReaderInfo.getBackgroundColorIndex()] ));
		webViewMain.setPictureListener(listenerPicture);
		webViewMain.setVisibility(View.INVISIBLE);

		textViewPageInfo = (TextView) findViewById(R.id.reader_viewer_pageinfo);
		textViewPageInfo.setText("");
		textViewPageInfo.setSingleLine(true);
		textViewPageInfo.setEllipsize(TextUtils.TruncateAt.END);
		textViewPageInfo.setTextSize(15);

		textViewChapterInfo = (TextView) findViewById(R.id.reader_viewer_chapterinfo);
		textViewChapterInfo.setText("");
		textViewChapterInfo.setSingleLine(true);
		textViewChapterInfo.setEllipsize(TextUtils.TruncateAt.END);

		imgViewBookmarkIcon = (ImageView) findViewById(R.id.reader_viewer_bookmark_icon);
		imgViewBookmarkIcon.setVisibility(View.INVISIBLE);
		
		webViewMain.addJavascriptInterface(new MyJavaScriptObject(), "JSObject");
		// Every touch on the page goes to listenerOnTouch, which consumes it, so the WebView never
		// scrolls by touch and turns come only from the gesture detector.
		webViewMain.setOnTouchListener(listenerOnTouch);
		
		Intent recvIntent = getIntent();
		long tempBookID = recvIntent.getLongExtra( "bookID" , -1 );
		
		coverView = (ImageView) this.findViewById(R.id.reader_viewer_image3);
		
		// The default cover is set when the ID is negative or the cached cover file is missing.
		// The view stays hidden until the picture listener shows it as a plain cover over the page
		// while a chapter is measured.
		if ( tempBookID >= 0 ) {
			String cache = EBookCaseApplication.Instance().getResources().getString(R.string.current_book_directory);
			String tempFile1 = EBookCaseApplication.Instance().getCacheDir() + "/" + cache + "/cover";
			
			File coverImgRoot = new File(tempFile1);
			if (coverImgRoot.isFile()) {
				Drawable.createFromPath(tempFile1);
				coverView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				coverView.setImageResource(R.drawable.defaultcover);
			}
		} else {
			coverView.setImageResource(R.drawable.defaultcover);
		}
		coverView.setVisibility(View.INVISIBLE);
		
		
		if (mReaderInfo != null) {
			ReaderInfo.newInstance();
		}
		
		initializeReaderWindow();
		
		// The task's background step does nothing. It only moves loadHtmlPage to onPostExecute on
		// the main thread, after onCreate has returned.
		fakeLoadData = true;
		loadHandler = new LoadDataHandler();
		loadHandler.execute(recvIntent);
		
		mGestureDetector = new GestureDetector(mListener);
	}
	
	/**
	 * Keeps night mode, the temporary DRM key and BookInfoList.last_book in the bundle;
	 * onRestoreInstanceState writes them back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean(NIGHT_MODE, mNightMode);
		outState.putString("TEMPDRMKEY", DRMCommon.getTempDrmkey() );
		outState.putLong("LASTBOOK", BookInfoList.last_book );
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		mNightMode = savedInstanceState.getBoolean(NIGHT_MODE);
		DRMCommon.setTempDrmKey( savedInstanceState.getString("TEMPDRMKEY") );
		BookInfoList.last_book = savedInstanceState.getLong( "LASTBOOK" );
	}

	/**
	 * Builds the chapter lists from the TOC when this book's merged HTML is empty or a different
	 * book is open. It fills file names and titles, per-file sizes and cumulative percentages. A
	 * missing bookID extra (-1) becomes 1, and the method returns true on every path.
	 */
	private boolean initializeData() {
		ReaderCommon.debug("WebViewer.initializeData()");

		mReaderInfo.setBookSeqIndex(intent.getLongExtra("bookID", -1));
		if (mReaderInfo.getBookSeqIndex() < 0) {
			mReaderInfo.setBookSeqIndex(1);
		}

		if (((mHtmlData.getMergeBodyContent().length() <= 0 || mHtmlData.getMergeHeadConetent().length() <= 0)
				&& mReaderInfo.getBookID() == mReaderInfo.getBookSeqIndex())
				|| mReaderInfo.getBookID() != mReaderInfo.getBookSeqIndex()) {
			ReaderCommon.debug("WebViewer.initializeData().load");

			ReaderUtil.initializeReaderData(mCurrentReaderInfo);

			mReaderInfo.setBookTitle(intent.getStringExtra("bookTitle"));
			mReaderInfo.setRootPath(intent.getStringExtra("rootPath"));
			mReaderInfo.setCachePath(intent.getStringExtra("cachePath"));

			TocInfo mClass_TocInfo = new TocInfo(mReaderInfo.getRootPath());
			String mStr_WorkDir = mReaderInfo.getCachePath() + "/" + mClass_TocInfo.GetOpsName();
			mReaderInfo.setWorkPath(mStr_WorkDir);

			ArrayList<Object> tocInfo = mClass_TocInfo.GetTocInfo();
			ReaderUtil.setRealWorkPath(mStr_WorkDir, tocInfo, mReaderInfo);

			mCurrentReaderInfo.setChapterTitleList(new String[tocInfo.size()]);
			for (int i = 0; i < tocInfo.size(); i++) {
				ParsingInfo _pinfo = (ParsingInfo) tocInfo.get(i);
				mCurrentReaderInfo.getFileNameList().add(_pinfo.getFileName());
				mCurrentReaderInfo.getChapterTitleList()[i] = _pinfo.getChapTitle();
			}

			// Files whose size comes out 0 or less are left out of the size lists, so those lists
			// can be shorter than the file-name list.
			mCurrentReaderInfo.setBookFileTotalSize(0);
			for (int i = 0; i < mCurrentReaderInfo.getFileNameList().size(); i++) {
				double fileSize = mReaderInfo.getHtmlFileSize(mReaderInfo.getCachePath() + "/" + mClass_TocInfo.GetOpsName(),
						mCurrentReaderInfo.getFileNameList().get(i));
				fileSize = ReaderCommon.getDoubleValue(fileSize);

				if (fileSize > 0) {
					mCurrentReaderInfo.getArrayFileOriSize().add(fileSize);
					mCurrentReaderInfo.addBookFileTotalSize(fileSize);
				}
			}
			mCurrentReaderInfo.setBookFileTotalSize(ReaderCommon.getDoubleValue(mCurrentReaderInfo.getBookFileTotalSize()));

			// Cumulative percentage of the book reached at the end of each chapter file
			double _tempTotalValue = 0;
			// With sizes 10, 30 and 60 (total 100), the entries become 10, 40 and 100.
			for (int i = 0; i < mCurrentReaderInfo.getArrayFileOriSize().size(); i++) {
				_tempTotalValue += mCurrentReaderInfo.getArrayFileOriSize().get(i)
						/ mCurrentReaderInfo.getBookFileTotalSize() * 100;
				mCurrentReaderInfo.getArrayFilePerSize().add(ReaderCommon.getDoubleValue(_tempTotalValue));
			}

			return true;
		}

		return true;
	}

	/**
	 * Chooses the chapter to open from the stored read position. Colour and font come from
	 * preferences, ReaderUtil fills the chapter lists, the bookmark helper receives those lists,
	 * and the database row supplies the author and position. With continue-reading off, the
	 * position is forced to 0. The chosen chapter and its start percentage are left for
	 * loadHtmlPage and setPageControl.
	 */
	private synchronized void initializeReaderWindow() {
		boolean _isLoadData = false;
		mClass_TocInfo = null;

		ReaderCommon.debug("WebViewer.initializeReaderWindow() " + HandlePreference.getReaderIsContinueRead());

		// The preference stores 1 for continue-reading on; any other value turns it off.
		if (HandlePreference.getReaderIsContinueRead() == 1) {
			isContinueReadValue = true;
		} else {
			isContinueReadValue = false;
		}

		mReaderInfo.setBackgroundColorIndex(HandlePreference.getBackgroundColor());
		mReaderInfo.setFontSizeIndex(HandlePreference.getReaderFontSize());

		ReaderUtil.initializeData(mCurrentReaderInfo, intent, mReaderInfo);
		mReaderInfo.setBookID(mReaderInfo.getBookSeqIndex());

		mBookMark.setArrayFileOriSize(mCurrentReaderInfo.getArrayFileOriSize());
		mBookMark.setArrayFilePerSize(mCurrentReaderInfo.getArrayFilePerSize());

		BookInfo bookInfo = SQLiteBooksDatabase.getInstance().selectBookInfoByOid(mReaderInfo.getBookSeqIndex());
		if (bookInfo != null) {
			ReaderCommon.debug("WebViewer.initializeReaderWindow() bookInfo " + bookInfo.toString());
			mReaderInfo.setBookAuthor(bookInfo.author);

			if (!isContinueReadValue) {
				bookInfo.readPostion = 0;
			}
			mReaderInfo.setReadPosition(bookInfo.readPostion);
		}

		if (mReaderInfo.getBookID() == mReaderInfo.getBookSeqIndex()) {
			_isLoadData = true;
		}
		if (isContinueReadValue && bookInfo != null) {
			_isLoadData = true;
		}

		if (_isLoadData) {
			double _readPosition = mReaderInfo.getReadPosition();
			if (_readPosition <= 0) {
				_readPosition = 0;
			}

			// Maps the book-wide percentage to a chapter index. The result is then held at 0 or
			// more and at most the number of sized files.
			int _chapterIndex = BookmarkCtl.getChapterIndex4StartPer(mBookMark, _readPosition, 0, 0, 0);
			ReaderCommon.debug("WebViewer.initializeReaderWindow()._chapterIndex " + _readPosition + " : " + _chapterIndex);

			mBoolean_isContinuReadStep1 = true;
			mBoolean_isContinuReadStep2 = false;

			if (_chapterIndex <= 0) {
				_chapterIndex = 0;
				mReaderInfo.setNowBookStartPer(0);
			}
			if (_chapterIndex >= mCurrentReaderInfo.getArrayFileOriSize().size()) {
				_chapterIndex = mCurrentReaderInfo.getArrayFileOriSize().size();
			}

			mCurrentReaderInfo.setNowLoadChapterIndex(_chapterIndex);
			// The stored start percentage drives the continue-reading jump. At 0 it never passes
			// the > 0 checks, and the chapter opens on page 1.
			mReaderInfo.setNowBookStartPer(_readPosition);
		} else {
			mBoolean_isContinuReadStep1 = false;
			mBoolean_isContinuReadStep2 = false;
			mCurrentReaderInfo.setNowLoadChapterIndex(0);
		}

		if (mCurrentReaderInfo.getNowLoadChapterIndex() < 0) {
			mCurrentReaderInfo.setNowLoadChapterIndex(0);
		}
	}

	/**
	 * Logs each value with its index under the given label.
	 */
	private void debugValues(String msg, List<Double> data) {
		for (int i = 0; i < data.size(); i++) {
			ReaderCommon.debug("WebViewer.debugValues " + msg + " " + i + ":" + String.valueOf(data.get(i)));
		}
	}

	// Tap zones: left third goes back, middle third opens the configuration window,
	// the top-right corner toggles a bookmark, the rest goes forward.
	GestureDetector.OnGestureListener mListener = new GestureDetector.OnGestureListener() {
		
		// Splits the view into zones with integer division. With a 720 px width, x below 240 goes
		// back and x between 240 and 480 opens settings. x above 612 with y below 102 toggles a
		// bookmark, and the rest goes forward. An x of exactly 240 or 480 belongs to neither of
		// the first two zones and turns forward.
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (e.getX() < webViewMain.getWidth() / 3) {
				prePage();
			} else if ((e.getX() > (webViewMain.getWidth() / 3))
					&& (e.getX() < ((webViewMain.getWidth() / 3) * 2))) {
				if (ispopConfigurationWindow == false)
					popConfigurationWindow();
			} else if (e.getX() > webViewMain.getWidth()/ BOOKMARK_TOUCH_REVISION * (BOOKMARK_TOUCH_REVISION - 1)
					&& e.getY() < webViewMain.getWidth()
							/ BOOKMARK_TOUCH_REVISION * 1) {
				fastbookMarkCtl();
			} else {
				nextPage();
			}
			return true;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		// Acts only on mostly horizontal flings: faster than 200 px/s leftward (negative
		// velocityX) goes forward, and rightward goes back. A slower horizontal fling is still
		// reported as handled but turns nothing.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean _shandled = false;
			
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				
				if (velocityX < -200) {
					nextPage();
				} else if (velocityX > 200) {
					prePage();
				}
				
				_shandled = true;
			}
			
			return _shandled;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};


	/**
	 * Forwards every touch to the activity's onTouchEvent, remembers the touched view for the
	 * animations and consumes the event.
	 */
	View.OnTouchListener listenerOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			onTouchEvent(event);
			
			viewPass = v;
			
			return true;
		}
	};
	/**
	 * Adapter of the bookmark list. Once the list has been opened, popBookmarkAddAlert hands new
	 * bookmarks to it.
	 */
	private BookmarkAdapter bookmarkAdapter = null;
	private long bookmarkCount = 0;

	private AlertDialog mDlg_addConfirmPop = null;
	/**
	 * Drives the load after each redraw. At VIEW_LOAD_PAGE_FINISHED it covers the page, records
	 * the screen height and asks the page script for its layout. At VIEW_LOAD_ENDED, set by
	 * setWindowWidth, it returns to ready, runs setPageControl, shows the WebView and closes the
	 * dialog. The state stays at PAGE_FINISHED until the bridge answers, so each redraw in between
	 * asks again.
	 */
	@SuppressWarnings("deprecation")
	WebView.PictureListener listenerPicture = new WebView.PictureListener() {

		@Override
		public void onNewPicture(WebView view, Picture picture) {
			ReaderCommon.debug("WebViewer.onNewPicture() " + statusViewLoad);
			
			ReaderCommon.debug("WebViewer.onNewPicture() " + statusViewLoad);
			if (statusViewLoad == VIEW_LOAD_PAGE_FINISHED) {


				String[] _colorListValue = ReaderCommon.getReaderBackgroundColorValue();
				if ( HandlePreference.getReaderNightMode() ) {
					coverView.setBackgroundColor(Color.parseColor("#000000"));
				} else {
					coverView.setBackgroundColor(Color.parseColor(_colorListValue[HandlePreference.getBackgroundColor()]));
				}
				coverView.setVisibility(View.VISIBLE);
				
				tempHeight = getDeviceHeight();
				ReaderCommon.debug("WebViewer.onNewPicture() tempHeight : " + tempHeight );
				
				
				
				// Screen size is converted to page units by dividing by the WebView scale and
				// rounding. For example, 1280 px high at scale 1.5 gives 853, which is passed with
				// the HTML margin to getWindowWidth.
				int height = getDeviceHeight();
				int webviewHeight = Math.round(height / view.getScale());
				int width = getDeviceWidth();
				int webviewWidth = Math.round(width / view.getScale());
				
				ReaderCommon.debug("WebViewer.onNewPicture() : webviewHeight=" + webviewHeight + " : webviewWidth=" + webviewWidth);
				
				view.loadUrl("javascript:getWindowWidth("+mHtmlData.getHtmlMargin()+","+webviewHeight+","+webviewWidth+");");
				updateBackgroundColorScript();


			} else if (statusViewLoad == VIEW_LOAD_ENDED) {
				ReaderCommon
						.debug("WebViewer.onNewPicture() page load ended ");

				statusViewLoad = VIEW_LOAD_READY;
				
				setPageControl();
				
				webViewMain.setVisibility(WebView.VISIBLE);
				coverView.setVisibility(View.INVISIBLE);
				closeProgressDialog();
				

			} else if ( statusViewLoad == VIEW_COLOR_CHAGNE ) {
				statusViewLoad = VIEW_LOAD_READY;
				closeProgressDialog();
			}

		}
	};

	/**
	 * Goes back one page, or into the previous chapter from page 1, ignoring calls within 1000 ms
	 * of the last accepted turn. Page numbers are 1-based and scroll indexes 0-based, so from page
	 * 3 the target index is 1 (page 2). The scroll-effect preference picks a plain jump (0), a
	 * slide (1) or a turn (2); other values move nothing.
	 */
	public void prePage() {
		
		long clickTime = System.currentTimeMillis();
		if ((lastClickTime == 0 || clickTime - lastClickTime > 1000)) {

			lastClickTime = clickTime;
			
			if (mCurrentReaderInfo.getBookNowViewPageIndex() > 1) {
				
				ReaderCommon.effectSound();
				ReaderCommon.effectVibrate();

				switch (HandlePreference.getScrollEffect()) {
				case 0:
					int _pageRealWidth = getRealPageWidth(mCurrentReaderInfo.getBookNowViewPageIndex() - 2);

					webViewMain.scrollTo(_pageRealWidth, 0);

					mCurrentReaderInfo.setBookNowViewPageIndexDecrease();
					setPageInfoView(mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo.getNowLoadChapterIndex()],
									mCurrentReaderInfo.getBookNowViewPageIndex(), getTotalPage());

					break;
				case 1:
					ScrollAndSlidePage(viewPass,
						mCurrentReaderInfo.getBookNowViewPageIndex() - 2,
						mCurrentReaderInfo.getBookNowViewPageIndex() - 1,
						0);
					break;
				case 2:
					ScrollAndTernPage(viewPass,
						mCurrentReaderInfo.getBookNowViewPageIndex() - 2,
						mCurrentReaderInfo.getBookNowViewPageIndex() - 1, 0);
					break;
				}

				updateReadPositionByReaderInfo();
			}
			else if (mCurrentReaderInfo.getNowLoadChapterIndex() > 0) {
				ReaderCommon.effectVibrate();
				mReaderInfo.setLastPageMustMove(true);
				mReaderInfo.setUpdateReadPosition(true);
				viewProgressDialog();
				loadHtmlPage(mCurrentReaderInfo.getNowLoadChapterIndex() - 1, true);
			}
		}
	}

	/**
	 * Goes forward one page, or into the next chapter from the last page. The page count is -1
	 * from the moment loadHtmlPage resets it until setWindowWidth reports, so turns are ignored
	 * during a load. The 1000 ms guard is shared with prePage.
	 */
	public void nextPage() {

		int total_pages = getTotalPage();

		if (total_pages >= 0) {
			
			long clickTime = System.currentTimeMillis();
			if ((lastClickTime == 0 || clickTime - lastClickTime > 1000)) {

				lastClickTime = clickTime;

				if ( mCurrentReaderInfo.getBookNowViewPageIndex() < total_pages) {
					
					ReaderCommon.effectSound();
					ReaderCommon.effectVibrate();

					// From page N the scroll index is N, the 0-based index of page N + 1. For
					// example, page 2 with a 720 px page width scrolls to 1440.
					switch (HandlePreference.getScrollEffect()) {
					case 0:
						webViewMain.scrollTo(
								getRealPageWidth( mCurrentReaderInfo.getBookNowViewPageIndex()),
								0);
						
						mCurrentReaderInfo.setBookNowViewPageIndexIncrease();
						setPageInfoView(mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo.getNowLoadChapterIndex()],
										 mCurrentReaderInfo.getBookNowViewPageIndex(), getTotalPage());

						break;
					case 1:
						ScrollAndSlidePage(viewPass, mCurrentReaderInfo.getBookNowViewPageIndex(),
								mCurrentReaderInfo.getBookNowViewPageIndex() + 1, 1);
						break;
					case 2:
						ScrollAndTernPage(viewPass, mCurrentReaderInfo.getBookNowViewPageIndex(),
								mCurrentReaderInfo.getBookNowViewPageIndex() + 1, 1);

						break;
					}
					updateReadPositionByReaderInfo();
				} else {
					
					ReaderCommon.debug("*********************************");
					ReaderCommon.debug("mReaderInfo.mInt_NowLoadChapterIndex : "	+ mCurrentReaderInfo.getNowLoadChapterIndex());
					ReaderCommon.debug("mReaderInfo.fileListArrayString.size() : " + mCurrentReaderInfo.getFileNameList().size());
					ReaderCommon.debug("*********************************");
					
					// The last page of the last chapter turns nowhere; any other chapter loads the
					// next one, which opens on page 1.
					if (mCurrentReaderInfo.getNowLoadChapterIndex() < mCurrentReaderInfo.getFileNameList().size() - 1) {
						ReaderCommon.effectVibrate();
						mReaderInfo.setUpdateReadPosition(true);
						viewProgressDialog();
						loadHtmlPage(mCurrentReaderInfo.getNowLoadChapterIndex() + 1, true);
					}
				}
			}
		}
	}

	/**
	 * The bookmark icon's visibility stands for whether this page has a bookmark. If it is
	 * visible, the bookmark is deleted; if hidden, one is added. The icon is then recomputed from
	 * the database.
	 */
	public void fastbookMarkCtl() {
		if (imgViewBookmarkIcon.getVisibility() == View.VISIBLE) {
			fastBookmarkDelete();
		} else {
			fastBookmarkAdd();
		}
		setBookmarkIconView( mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo.getNowLoadChapterIndex()], mCurrentReaderInfo.getBookNowViewPageIndex(), getTotalPage() );
	}

	
	/**
	 * Opens the settings screen with request code 1, passing titles and the current chapter and
	 * page; onActivityResult reads back the action it returns. The flag set first keeps a second
	 * middle tap from opening it again.
	 */
	protected void popConfigurationWindow() {

		ispopConfigurationWindow = true;
		Intent intent = new Intent(WebViewer.this, HtmlConfiguration.class);
		intent.putExtra("paramStr_titleBook", mReaderInfo.getBookTitle());
		intent.putExtra("paramStr_BookAuthor", mReaderInfo.getBookAuthor());
		intent.putExtra("paramStr_titleChapter",
				mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo
						.getNowLoadChapterIndex()]);
		intent.putExtra("paramInt_TotalChapterCount",
				mCurrentReaderInfo.getFileNameList().size());
		intent.putExtra("paramInt_TotalPagesCount", getTotalPage());
		intent.putExtra("paramInt_NowPageIndex",
				mCurrentReaderInfo.getBookNowViewPageIndex());
		intent.putExtra("paramInt_NowChapterIndex",
				mCurrentReaderInfo.getNowLoadChapterIndex());
		intent.putExtra("paramStrArray_titleChapter",
				mCurrentReaderInfo.getChapterTitleList());
		
		intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
		
		startActivityForResult(intent, 1);
	}

	/**
	 * Every touch, including those listenerOnTouch forwards from the WebView, goes through the
	 * gesture detector built at the end of onCreate.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return mGestureDetector.onTouchEvent(me);
	}

	/**
	 * Page-turn effect built from screen snapshots in the flipper, as chained animations whose end
	 * listeners start the next step. _slideDes 0 (back) keeps the old picture during two 100 ms
	 * switches, then scrolls and plays the 420 ms right turn. Any other value scrolls at once and
	 * plays the left turn after one 100 ms switch. Each chain ends with zero-length animations so
	 * later flips are instant. Going back, a failed snapshot moves nothing.
	 */
	@SuppressWarnings("deprecation")
	private void ScrollAndTernPage(View v, int _curPage, int toCurPageCount,
			int _slideDes)
	{
		if (v != null) {
			if (_slideDes == 0) {
				imgWeb1 = null;
				imgWeb1 = CaptureWebView(webViewMain);

				if (imgWeb1 != null) {
					imgView2.setImageBitmap(imgWeb1);
					imgView1.setImageBitmap(imgWeb1);
					imgWebTemp = CaptureWebView(webViewMain);
					
					switcher.clearAnimation();
					switcher.setInAnimation(AnimationUtils.loadAnimation(imgView2.getContext(), R.anim.reader_ani_fake_left_in));
					switcher.setOutAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_fake_left_out));
					switcher.getInAnimation().setStartOffset(0);
					switcher.getOutAnimation().setStartOffset(0);
					switcher.getInAnimation().setDuration(100);
					switcher.getOutAnimation().setDuration(100);

					imgView2.setImageBitmap(imgWeb1);
					
					switcher.getOutAnimation().setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {}

						@Override
						public void onAnimationRepeat(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {

							imgView1.setImageBitmap(imgWeb1);
							switcher.clearAnimation();
							switcher.setInAnimation(AnimationUtils.loadAnimation(imgView1.getContext(), R.anim.reader_ani_fake_left_in));
							switcher.setOutAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_fake_left_out));
							switcher.getInAnimation().setStartOffset(0);
							switcher.getOutAnimation().setStartOffset(0);
							switcher.getInAnimation().setDuration(100);
							switcher.getOutAnimation().setDuration(100);
							
							imgView1.setImageBitmap(imgWeb1);							

							switcher.getOutAnimation().setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation arg0) {}

								@Override
								public void onAnimationRepeat(Animation arg0) {}

								@Override
								public void onAnimationEnd(Animation arg0) {

									ReaderCommon.debug("ScrollAndTernPage >> -----getInAnimation1 onAnimationEnd Call ");
									webViewMain.scrollTo(getRealPageWidth(_curPage),0);
									mCurrentReaderInfo.setBookNowViewPageIndex(toCurPageCount);
									setPageInfoView(mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo.getNowLoadChapterIndex()],
									toCurPageCount, getTotalPage());

									switcher.clearAnimation();
									switcher.setInAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_tern_right_in));
									switcher.setOutAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_tern_right_out));
									switcher.getInAnimation().setStartOffset(0);
									switcher.getOutAnimation().setStartOffset(0);
									switcher.getInAnimation().setDuration(mInt_AnimationDuration);
									switcher.getOutAnimation().setDuration(mInt_AnimationDuration);

									switcher.showNext();
									
									switcher.getOutAnimation().setAnimationListener(new AnimationListener() {
										@Override
										public void onAnimationStart(Animation arg0) {}

										@Override
										public void onAnimationRepeat(Animation arg0) {}

										@Override
										public void onAnimationEnd(Animation arg0) {

											switcher.clearAnimation();
											switcher.setInAnimation(AnimationUtils.loadAnimation(imgView1.getContext(), R.anim.reader_ani_fake_left_in));
											switcher.setOutAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_fake_left_out));
											switcher.getInAnimation().setStartOffset(0);
											switcher.getOutAnimation().setStartOffset(0);
											switcher.getInAnimation().setDuration(0);
											switcher.getOutAnimation().setDuration(0);

											ReaderCommon.debug("ScrollAndTernPage >> -----getInAnimation2 onAnimationEnd Call ");
										}
									});
								}
							});
							switcher.showNext();
						}
					});

					// The page number changes before the animation; the scroll itself waits for
					// the second switch to end.
					mCurrentReaderInfo.setBookNowViewPageIndex(toCurPageCount);
					switcher.showNext();
				}
			} else {
				imgWeb1 = CaptureWebView(webViewMain);
				imgView2.setImageBitmap(imgWeb1);

				webViewMain.scrollTo(getRealPageWidth(_curPage), 0);
				mCurrentReaderInfo.setBookNowViewPageIndex(toCurPageCount);
				setPageInfoView(mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo.getNowLoadChapterIndex()],
								toCurPageCount, getTotalPage());

				if (imgWeb1 != null) {
					switcher.clearAnimation();
					switcher.setInAnimation(AnimationUtils.loadAnimation(imgView2.getContext(),R.anim.reader_ani_fake_left_in));
					switcher.setOutAnimation(AnimationUtils.loadAnimation( webViewMain.getContext(), R.anim.reader_ani_fake_left_out ));
					switcher.getInAnimation().setStartOffset(0);
					switcher.getOutAnimation().setStartOffset(0);
					switcher.getInAnimation().setDuration(100);
					switcher.getOutAnimation().setDuration(100);

					switcher.getInAnimation().setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {}

						@Override
						public void onAnimationRepeat(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {

							ReaderCommon.debug("ScrollAndTernPage >> -----getInAnimation1 onAnimationEnd Call ");
							
							switcher.clearAnimation();
							switcher.setInAnimation(AnimationUtils.loadAnimation( webViewMain.getContext(), R.anim.reader_ani_tern_left_in));
							switcher.setOutAnimation(AnimationUtils.loadAnimation( webViewMain.getContext(), R.anim.reader_ani_tern_left_out));
							switcher.getInAnimation().setStartOffset(0);
							switcher.getOutAnimation().setStartOffset(0);
							switcher.getInAnimation().setDuration(mInt_AnimationDuration);
							switcher.getOutAnimation().setDuration(mInt_AnimationDuration);

							switcher.showPrevious();

							switcher.getOutAnimation().setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation arg0) {}

								@Override
								public void onAnimationRepeat(Animation arg0) {}

								@Override
								public void onAnimationEnd(Animation arg0) {

									switcher.clearAnimation();
									switcher.setInAnimation(AnimationUtils.loadAnimation(imgView1.getContext(), R.anim.reader_ani_fake_left_in));
									switcher.setOutAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_fake_left_out));
									switcher.getInAnimation().setStartOffset(0);
									switcher.getOutAnimation().setStartOffset(0);
									switcher.getInAnimation().setDuration(0);
									switcher.getOutAnimation().setDuration(0);

									ReaderCommon.debug("ScrollAndTernPage >> -----getInAnimation2 onAnimationEnd Call ");
								}
							});
						}
					});
					switcher.showNext();
				}
			}
		}
	}

	/**
	 * Shows "page / total" when the count is positive and the title is non-empty; otherwise it
	 * clears both labels. Labels are capped 40 px narrower than the page. The total shown comes
	 * from getTotalPage, not the passed count. The bookmark icon is refreshed last.
	 */
	private void setPageInfoView(String _chapterTitle, int _page, int _totlaCount) {
		textViewChapterInfo.setMaxWidth(webViewMain.getWidth() - 40);
		textViewPageInfo.setMaxWidth(webViewMain.getWidth() - 40);

		if (_totlaCount > 0 && _chapterTitle.length() > 0) {
			textViewPageInfo.setText(_page + " / " + (getTotalPage() + 0));
		} else {
			textViewChapterInfo.setText("");
			textViewPageInfo.setText("");
		}

		setBookmarkIconView( _chapterTitle, _page, _totlaCount );
	}

	/**
	 * Shows the corner icon when a stored bookmark of this book matches the current page's start
	 * and end percentages. Nothing changes when the database is absent, the page count is 0 or
	 * less, the title is empty or the bookmark count query returns a negative value.
	 */
	private void setBookmarkIconView( String _chapterTitle, int _page, int _totlaCount ) {
		if ( SQLiteBooksDatabase.getInstance() != null && _totlaCount > 0 && _chapterTitle.length() > 0 ) {
			
			long _count = SQLiteBooksDatabase.getInstance().selectBookmarkInfoListExt( mReaderInfo.getBookSeqIndex() );
			if ( _count >= 0 ) {
				double [] _percentagePage = BookmarkCtl.getPercentageNowPage( mBookMark, 
																			 mCurrentReaderInfo.getNowLoadChapterIndex(), 
																			 getTotalPage(), 
																			 mCurrentReaderInfo.getBookNowViewPageIndex() );

				ReaderCommon.debug("setBookmarkIconView " + _percentagePage[0] + ":" + _percentagePage[1]);

				if ( BookmarkCtl.isBookmarkpageWithStartPer( mReaderInfo.getBookSeqIndex(), _percentagePage ) ) {
					imgViewBookmarkIcon.setVisibility(View.VISIBLE);
					ReaderCommon.debug("setBookmarkIconView >> imgViewBookmarkIcon.setVisibility( View.VISIBLE );");
				} else {
					imgViewBookmarkIcon.setVisibility(View.INVISIBLE);
					ReaderCommon.debug("setBookmarkIconView >> imgViewBookmarkIcon.setVisibility( View.INVISIBLE );");
				}

				imgViewBookmarkIcon.invalidate();
				repaintWebView();
			}
		}
		
	}
	
	/**
	 * Slide effect: snapshots the current screen into the second image, scrolls the WebView to
	 * _curPage underneath and hides the bookmark icon. An instant switch then leads into a 420 ms
	 * push, rightward for _slideDes 0 (back) and leftward otherwise. The page label and the
	 * bookmark icon return only when the push ends. Without a snapshot nothing moves.
	 */
	private void ScrollAndSlidePage(View v, int _curPage, int toCurPageCount,
			int _slideDes)
	{
		Bitmap imgWeb = CaptureWebView(webViewMain);
		if (imgWeb != null) {
			imgView2.setImageBitmap(imgWeb);
			webViewMain.scrollTo(getRealPageWidth(_curPage), 0);

			mCurrentReaderInfo.setBookNowViewPageIndex(toCurPageCount);
			imgViewBookmarkIcon.setVisibility(View.INVISIBLE);

			switcher.clearAnimation();
			switcher.setInAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.reader_ani_fake_left_in));
			switcher.setOutAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.reader_ani_fake_left_out));
			switcher.getInAnimation().setDuration(0);
			switcher.getOutAnimation().setDuration(0);

			switcher.getInAnimation().setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {}

				@Override
				public void onAnimationRepeat(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
					ReaderCommon.debug("ScrollAndSlidePage >> -----getInAnimationA onAnimationEnd Call ");
					switcher.stopFlipping();
					switcher.clearAnimation();
					
					if (_slideDes == 0) {
						switcher.setInAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_push_right_in));
						switcher.setOutAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_push_right_out));
					} else {
						switcher.setInAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_push_left_in));
						switcher.setOutAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_push_left_out));
					}

					switcher.getInAnimation().setDuration(mInt_AnimationDuration);
					switcher.getOutAnimation().setDuration(mInt_AnimationDuration);

					switcher.showPrevious();

					switcher.getInAnimation().setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {}

						@Override
						public void onAnimationRepeat(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {
							switcher.stopFlipping();
							switcher.clearAnimation();
							switcher.setInAnimation(AnimationUtils.loadAnimation(imgView1.getContext(), R.anim.reader_ani_fake_left_in));
							switcher.setOutAnimation(AnimationUtils.loadAnimation(webViewMain.getContext(), R.anim.reader_ani_fake_left_out));
							switcher.getInAnimation().setDuration(0);
							switcher.getOutAnimation().setDuration(0);

							setPageInfoView(mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo.getNowLoadChapterIndex()],
									toCurPageCount, getTotalPage());

							ReaderCommon.debug("ScrollAndSlidePage >> -----getInAnimationB onAnimationEnd Call ");
						}
					});
				}
			});
			switcher.showNext();
		}
	}

	/**
	 * Fills the HTML holder step by step, each step only when its part is still empty. In turn:
	 * page size and scale from the WebView, the template from the app assets, the chapter's head
	 * and body, then the merged head and body. Calling it again after a full fill changes nothing.
	 */
	private void setHtmlContent(String _fileName) {
		if (mHtmlData.getHtmlWidth() <= 0) {
			mHtmlData.setHtmlWidth(webViewMain.getWidth());
		}
		if (mHtmlData.getHtmlHeight() <= 0) {
			mHtmlData.setHtmlHeight(webViewMain.getHeight());
		}
		if (mHtmlData.getHtmlScale() <= 0) {
			mHtmlData.setHtmlScale(webViewMain.getScale());
		}
		
		if (mHtmlData.getTemplateHtmlBodyLength() <= 0 || mHtmlData.getTemplateHtmlHeadLength() <= 0) {
			mHtmlData.setAsset(this.getAssets(), 3);
			mHtmlData.setHtmlPath("temp/feelingk_template.html");
			mHtmlData.loadTemplateHtml();
		}
		if (mHtmlData.getHtmlBodyLength() <= 0 || mHtmlData.getHtmlHeadLength() <= 0) {
			mHtmlData.loadHtmlContent4Data(mReaderInfo.getWorkPath(), _fileName, mReaderInfo.getBookID());
		}
		if (mHtmlData.getMergeHeadLength() <= 0) {
			mHtmlData.mergeHtmlHeadData();
		}
		if (mHtmlData.getMergeBodyLength() <= 0) {
			mHtmlData.mergeHtmlBodyData();
		}
	}

	/**
	 * Loads one chapter into the WebView. With _isInitialize, the previous HTML is cleared, both
	 * page counts go to -1 and the page number to 1, so the new layout is measured afresh. The
	 * load then passes through onPageStarted, the picture listener and setWindowWidth. Negative
	 * indexes become 0, and without a title list the call returns early.
	 */
	private void loadHtmlPage(int _chapterIndex, boolean _isInitialize) {

		ReaderCommon.debug("WebViewer.loadHtmlPage() " + _chapterIndex + ":" + _isInitialize);
		
		if (_isInitialize) {
			mHtmlData.clearHtmlContent();
			mReaderInfo.setPageCountLandscape(-1);
			mReaderInfo.setPageCountPortrait(-1);
			mCurrentReaderInfo.setBookNowViewPageIndex(1);
		}

		if (_chapterIndex <= 0) {
			_chapterIndex = 0;
		}

		if (mReaderInfo == null) {
			ReaderCommon.debug("WebViewer.loadHtmlPage() ReaderInfo.getInstance is null");
			WebViewer.this.finish();
		}

		if (mCurrentReaderInfo.getFileNameList() == null || mCurrentReaderInfo.getFileNameList().size() == 0) {
			ReaderCommon.debug("WebViewer.loadHtmlPage() ReaderInfo.getInstance.fileListStringNotExt is null");
			WebViewer.this.finish();
		}

		if (mCurrentReaderInfo == null || mCurrentReaderInfo.getChapterTitleList() == null
				|| _chapterIndex > mCurrentReaderInfo.getChapterTitleList().length) {
			return;
		}

		String htmlFileName = mCurrentReaderInfo.getFileNameList().get(_chapterIndex);
		
		ReaderCommon.debug("WebViewer.loadHtmlPage() " + htmlFileName + ":" + _chapterIndex);
		
		if ( ReaderUtil.checkFile( mReaderInfo.getRealWorkPath(), htmlFileName ) == false ) {
			ReaderCommon.error( "WebViewer.loadHtmlPage() file is not exist! " + mReaderInfo.getRealWorkPath() + " : " + htmlFileName );
			WebViewer.this.finish();
		}
		
		mCurrentReaderInfo.setNowLoadChapterTitle(mCurrentReaderInfo.getChapterTitleList()[_chapterIndex]);
		mCurrentReaderInfo.setNowLoadChapterIndex(_chapterIndex);

		String fileName = mCurrentReaderInfo.getFileNameList().get(_chapterIndex);
		String link = "/";

		// The base URL keeps the chapter's subfolder so its relative links resolve.
		// "text/ch1.xhtml" gives "/text/", while a plain name, or one whose only slash is at the
		// start, keeps "/".
		int pos = fileName.lastIndexOf("/");

		if (fileName.lastIndexOf("/") > 0) {
			link = "/" + fileName.substring(0, pos).trim() + "/";
		}
		

		// Reads the chapter HTML from the work path into the holder; the page itself is loaded
		// below with the real work path as its base.
		mHtmlData.loadHtmlContent(mReaderInfo.getWorkPath(), htmlFileName, mReaderInfo.getBookID());
		
		
		{
		// Only logs whether the real work path exists; the load goes ahead either way.
		File file = new File(mReaderInfo.getRealWorkPath());
		boolean exists = file.exists();
		if (exists) {
			DebugSet.Debug("test", ">>>>>>>>>>>>>>>>>>>>> file exists");
		} else {
			DebugSet.Debug("test", ">>>>>>>>>>>>>>>>>>>>> file not exists");
		}	
		
		DebugSet.Debug("test", ">>>>>>>>>>>>>>>>>>>>> file : " + mReaderInfo.getRealWorkPath());
		}
		webViewMain.loadDataWithBaseURL("file:////" + mReaderInfo.getRealWorkPath() + link, mHtmlData.getHtmlContent(), "text/html", "utf-8", null);



		ReaderCommon.debug("WebViewer.loadHtmlPage().End");
	}

	/**
	 * True only for a file that exists and is not empty; an exception while checking is logged and
	 * counts as not found.
	 */
	public boolean checkFile( String _rootPath, String _htmlName ) {
		boolean found = false;

		try {
			File tempFile = new File( _rootPath, _htmlName );
			found =  ( tempFile.exists() && tempFile.length() > 0 ) ? true : false;
		} catch (Exception e) {
			ReaderCommon.error(e.toString());
		}

		return found;
	}
	
	/**
	 * Parses as an int the text after the first plain-text occurrence of regex, found with indexOf
	 * rather than as a pattern. "page=12" with "page=" gives 12. Null or empty inputs, no match,
	 * and unparsable remainders such as "page=12px" give 0.
	 */
	static int extractRemainStringToInt(final String input, final String regex) {
		int i = 0;

		ReaderCommon.debug("extractRemainStringToInt " + input + ":" + regex);
		if (input != null && regex != null && input.length() != 0 && regex.length() != 0 && input.indexOf(regex) != -1) {
			final int length = regex.length();
			try {
				i = Integer.parseInt(input.substring(input.indexOf(regex) + length, input.length()));
			} catch (Exception ex) {
				ReaderCommon.error("WebViewer.extractRemainStringToInt() " + ex.toString());
			}
		}

		return i;
	}

	/**
	 * Object given to the page as JSObject; through setWindowWidth the page script reports its
	 * layout.
	 */
	class MyJavaScriptObject {

		public void htmlDebug(String message) {
		}

		public void htmlDebug2(String tag, String message) {
		}

		/**
		 * Turns the page script's reported content width into a page count and a page width. The
		 * count is scaled width over view width, rounded up. Width 2000 at scale 1.5 is 3000 px,
		 * which over a 720 px view is 4.17, so 5 pages; 2880 px gives exactly 4. Above 50000 pages
		 * the reader finishes. The count goes to the portrait or landscape slot for the current
		 * rotation, pending targets are set, and the state moves to VIEW_LOAD_ENDED.
		 */
		@JavascriptInterface
		public void setWindowWidth(final int htmlWidth, final float _webkitWidth) {
			// the page script calls on the bridge's thread; the WebView and the reader's state are the main thread's
			if (Thread.currentThread() != getMainLooper().getThread()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWindowWidth(htmlWidth, _webkitWidth);
					}
				});
				return;
			}

			int _mode = getRotation();

			ReaderCommon.debug("WebViewer.setWindowWidth() _mode "+_mode+":"+htmlWidth+":"+_webkitWidth);
			if ( _webkitWidth <= 0 || webViewMain.getScale() <= 0 ) {
				setWebkitWidth(webViewMain.getWidth());
			} else {
				setWebkitWidth(webViewMain.getScale() * _webkitWidth);
			}

			
			float _scaledWidth = htmlWidth * webViewMain.getScale();
			float realPage = 0;
			if ( (_scaledWidth % webViewMain.getWidth()) == 0 ) {
				realPage = _scaledWidth / webViewMain.getWidth();
			} else {
				realPage = _scaledWidth / webViewMain.getWidth() + 1;
			}

			
			mCurrentReaderInfo.setBookTotalPageCount((int)realPage);

			if (mCurrentReaderInfo.getBookTotalPageCount() > 50000) {
				ReaderCommon.debug("WebViewer.setWindowWidth() mInt_BookTotalPageCount " + mCurrentReaderInfo.getBookTotalPageCount());
				WebViewer.this.finish();
			}

			ReaderCommon.debug("setWindowWidth " + htmlWidth + ":" + _scaledWidth + ":"+_webkitWidth);
			
			if (_mode == 0) {
				mReaderInfo.setPageCountPortrait(mCurrentReaderInfo.getBookTotalPageCount());
			} else {
				mReaderInfo.setPageCountLandscape(mCurrentReaderInfo.getBookTotalPageCount());
			}
			
			ReaderCommon.debug("WebViewer.setWindowWidth() Page Count " + mCurrentReaderInfo.getBookTotalPageCount());
			
			
			// Second continue-reading step: the restored chapter now has a page count.
			if (mBoolean_isContinuReadStep1 && mReaderInfo.getNowBookStartPer() > 0) {
				mBoolean_isContinuReadStep2 = true;
			}

			// The bookmark target is computed only while no target index has been set yet, so once
			// per load.
			if (mReaderInfo.isBookmarkMustMove() && preBookmarkItem != null && mReaderInfo.getBookmarkMustMovePageIndex() < 0) {
				int _selectedIndex = BookmarkCtl.getPageIndex4BookmarkItem(mBookMark, 
						                                                   preBookmarkItem, 
						                                                   mCurrentReaderInfo.getNowLoadChapterIndex(), 
						                                                   getTotalPage(), 
						                                                   mCurrentReaderInfo.getBookNowViewPageIndex() );
				
				mReaderInfo.setBookmarkMustMovePageIndex(_selectedIndex);
			}

			// Going back a chapter targets its last page, at zero-based index total minus 1.
			if ( mReaderInfo.isLastPageMustMove() && mReaderInfo.getBookmarkMustMovePageIndex() < 0) {

				mReaderInfo.setBookmarkMustMovePageIndex(getTotalPage() - 1);
			}

			statusViewLoad = VIEW_LOAD_ENDED;
		}
	}

	/**
	 * Keeps navigation inside the reader and reports page start and finish into statusViewLoad.
	 */
	private class MyWebViewClient extends WebViewClient {

		/**
		 * Always returns true, so the WebView never handles a link by itself and non-file links
		 * are dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// only the book's own pages (file: like the chapter's base) load in this view, not an outside page
			if (url != null && url.startsWith("file:")) {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public synchronized void onPageFinished(WebView view, String url) {
			ReaderCommon.debug("WebViewer.MyWebViewClient.onPageFinished()");
			statusViewLoad = VIEW_LOAD_PAGE_FINISHED;
		}

		/**
		 * A new page load marks PAGE_STARTED and brings the flipper to its child at index 1.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			statusViewLoad = VIEW_LOAD_PAGE_STARTED;

			switcher.setDisplayedChild(1);

			super.onPageStarted(view, url, favicon);
		}

	}

	/**
	 * Page count of the loaded chapter: the portrait count when set, otherwise the landscape one.
	 * Both are -1 after loadHtmlPage resets them, which nextPage takes as not yet measured.
	 */
	public int getTotalPage() {

		if (mReaderInfo.getPageCountPortrait() != -1) {
			return mReaderInfo.getPageCountPortrait();
		} else {
			return mReaderInfo.getPageCountLandscape();
		}

	}

	private void setWebkitWidth(float _width) {
		webkitWidth = _width;
	}

	private int getWebkitWidth() {
		 return (int)webkitWidth;
	}

	/**
	 * Scroll offset of a zero-based page: page index 3 with a 720 px page width gives 2160.
	 */
	private int getRealPageWidth(int pageNum) {
		return pageNum * getWebkitWidth();
	}

	/**
	 * Opening the menu counts as activity and renews the wake lock.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reader_menu_list, menu);
		
		setDisplayLock();

		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		setDisplayLock();
	}
	
	@Override
	public void onUserInteraction() {
		ReaderCommon.debug("WebViewer.onUserInteraction");
		setDisplayLock();
	}

	/**
	 * Handles the reader menu; any exception is logged and the item reported as not handled. The
	 * index entry loads the chapter whose title equals the chosen TOC title, and night view flips
	 * the mode and reapplies colours. Bookmark opens the list, config remembers the current page's
	 * start percentage before opening preferences, and the bookshelf entry selects tab 2 and
	 * closes the reader.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {

			ReaderCommon.effectVibrate();

			switch (item.getItemId()) {

			case R.id.reader_menu_index:

				AlertDialog bookIndexDialog = new AlertDialog.Builder(
						WebViewer.this).setTitle(
						R.string.reader_bookindex_popup_title).setItems(
						mCurrentReaderInfo.getTocTitleList(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mReaderInfo.setUpdateReadPosition(true);
								viewProgressDialog();
								// Chapters are matched by title, not by position in the TOC list.
								String title = mCurrentReaderInfo
										.getTocTitleList()[which];
								for (int i = 0; i < mCurrentReaderInfo
										.getChapterTitleList().length; i++) {
									if (mCurrentReaderInfo
											.getChapterTitleList()[i]
											.equals(title)) {
										loadHtmlPage(i, true);
									}
								}
							}
						}).create();
				bookIndexDialog.getWindow().setFlags(
						LayoutParams.FLAG_FULLSCREEN,
						LayoutParams.FLAG_FULLSCREEN);
			    bookIndexDialog.getWindow().setFlags(
						LayoutParams.FLAG_LAYOUT_IN_SCREEN,	LayoutParams.FLAG_LAYOUT_IN_SCREEN);				
				bookIndexDialog.show();
				return true;
			case R.id.reader_menu_nightview:
				mNightMode = !mNightMode;

				updateBackgroundColorScript();
				
				return true;
			case R.id.reader_menu_bookmark:
				popBookmarkAlert();

				return true;
			case R.id.reader_menu_config:
				
				double [] _percentagePage = BookmarkCtl.getPercentageNowPage( mBookMark, 
															 mCurrentReaderInfo.getNowLoadChapterIndex(), 
															 getTotalPage(), 
															 mCurrentReaderInfo.getBookNowViewPageIndex() );
				// Kept so that when onResume reloads after a font change, setPageControl can
				// return to the page now showing.
				mReaderInfo.setNowBookStartPer( _percentagePage[0] );
				
				ReaderCommon.debug( "WebViewer >> onOptionsItemSelected >> mDouble_NowBookStartPer : " + mReaderInfo.getNowBookStartPer() );
				
				Bundle sndBundle = new Bundle();
				sndBundle.putString("fromActionFlag", "WEBVIEWER");

				Intent intent = new Intent(this, ReaderPreference.class);
				intent.putExtras(sndBundle);
				// Request code 3 has no case in onActivityResult; preference changes are picked up
				// by onResume instead.
				startActivityForResult(intent, 3);
				return true;
			case R.id.reader_menu_mybookshelf:

				TabMenu.instance.tabHost.setCurrentTab(2);
				finish();
				return true;
			}
		} catch (Exception e) {
			ReaderCommon.error("WebViewer.onOptionsItemSelected() "
					+ e.toString());

		}

		return false;
	}

	/**
	 * Rebuilds and shows the bookmark list, closing any earlier one. Items come from the shared
	 * BookmarkInfoList.bookmarkList, indexed up to the count the query returns. The adapter starts
	 * in mode 0, where tapping an item jumps to it. The edit button toggles mode 1, where taps do
	 * nothing here.
	 */
	protected void popBookmarkAlert() {

		ListView bookmarkList;
		if (dlgBookmarkWindow != null) {
			ReaderCommon.debug("WebViewer >> popBookmarkAlert > dlgBookmarkWindow != null");
			dlgBookmarkWindow.dismiss();
			dlgBookmarkWindow = null;
		}
		
		ArrayList<BookmarkItem> m_bookmarkItem = new ArrayList<BookmarkItem>();

		if ( SQLiteBooksDatabase.getInstance() != null ) {
			bookmarkCount = SQLiteBooksDatabase.getInstance().selectBookmarkInfoListExt( mReaderInfo.getBookSeqIndex() );
			if (bookmarkCount > 0) {
				for (int i = 0; i < bookmarkCount; i++) {
					BookmarkItem bookmarkItem = new BookmarkItem(
							mReaderInfo.getBookSeqIndex(),
							BookmarkInfoList.bookmarkList.elementAt(i).bookmarkID,
							BookmarkInfoList.bookmarkList.elementAt(i).name,
							BookmarkInfoList.bookmarkList.elementAt(i).title,
							BookmarkInfoList.bookmarkList.elementAt(i).start,
							BookmarkInfoList.bookmarkList.elementAt(i).end);
					m_bookmarkItem.add(bookmarkItem);
				}
			}
		}
		bookmarkAdapter = null;
		bookmarkAdapter = new BookmarkAdapter(this,
				R.layout.reader_bookmark_item, m_bookmarkItem,
				0);

		AlertDialog.Builder SetBookmarkBuilder = new AlertDialog.Builder(this);
		SetBookmarkBuilder.setCancelable(true);
		SetBookmarkBuilder.setTitle(R.string.reader_bookmark_popup_title);

		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View bookmarkListView = factory.inflate(R.layout.reader_bookmarklist, (ViewGroup) findViewById(R.layout.reader_webview));
		
		bookmarkList = (ListView)bookmarkListView.findViewById(android.R.id.list);
		TextView emptyText = (TextView) bookmarkListView.findViewById(R.id.empty);
		bookmarkList.setEmptyView(emptyText);
		bookmarkList.setAdapter(bookmarkAdapter);
		bookmarkList.setCacheColorHint(Color.WHITE);

		tempView = bookmarkList;
		ReaderCommon.debug("bookmarkListView.getWidth() : " + bookmarkListView.getWidth());
		ReaderCommon.debug("bookmarkListView.getHeight() : " + bookmarkListView.getHeight());
		
		bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (bookmarkAdapter.getAdapterViewMode() == 0) {
					ReaderCommon.effectVibrate();
					moveToBookmarkItem((BookmarkItem) bookmarkAdapter.getItem(position));
					
					if (dlgBookmarkWindow != null && dlgBookmarkWindow.isShowing() == true) {
						dlgBookmarkWindow.dismiss();
						dlgBookmarkWindow = null;
					}
					repaintWebView();
				}
			}
		});

		SetBookmarkBuilder.setView(bookmarkListView);


		((Button) bookmarkListView.findViewById(R.id.reader_bookmarklist_add_button)).setOnClickListener(new View.OnClickListener() {

			// The duplicate check is by start percentage: if a bookmark already starts where this
			// page starts, the duplicate alert is shown instead.
			public void onClick(View v) {

				BookmarkItem _item = getNowPage_NewBookmarkItem();
				int count = SQLiteBooksDatabase.getInstance().selectBookmarkInfoName(_item.getBookID(), _item.getBookmarkStartPer());
				if (count > 0) {
					CustomAlertDialog.showAlertDialog(WebViewer.this, CustomAlertDialog.BOOKMARK_DUPLICATE);

				} else {
					ReaderCommon.effectVibrate();
					popBookmarkAddAlert();
					bookmarkAdapter.rePaintAdapter();
				}
			}
		});

		((Button) bookmarkListView.findViewById(R.id.reader_bookmarklist_toedit_button)).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				ReaderCommon.effectVibrate();
				if (bookmarkAdapter.getAdapterViewMode() == 0) {
					((Button) bookmarkListView.findViewById(R.id.reader_bookmarklist_toedit_button)).setText(R.string.reader_bookmark_tolist_btn_text);
					bookmarkAdapter.setAdapterViewMode(1);
				} else {
					((Button) bookmarkListView.findViewById(R.id.reader_bookmarklist_toedit_button)).setText(R.string.reader_bookmark_toedit_btn_text);
					bookmarkAdapter.setAdapterViewMode(0);
				}
				bookmarkAdapter.rePaintAdapter();
			}
		});

		dlgBookmarkWindow = SetBookmarkBuilder.show();
		dlgBookmarkWindow.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Bookmark for the current page: ID 0, a name made of the start percentage plus the chapter
	 * title, and the page's start and end percentages of the whole book.
	 */
	private BookmarkItem getNowPage_NewBookmarkItem() {
		double[] _percentagePage = BookmarkCtl.getPercentageNowPage(mBookMark, 
															mCurrentReaderInfo.getNowLoadChapterIndex(), 
															getTotalPage(), 
															mCurrentReaderInfo.getBookNowViewPageIndex());

		BookmarkItem bookmarkItem = new BookmarkItem(mReaderInfo.getBookSeqIndex(), 
				0,
				ReaderCommon.getStringFromDouble(_percentagePage[0]) + "% "	+ mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo.getNowLoadChapterIndex()],
				mCurrentReaderInfo.getNowLoadChapterTitle(),
				_percentagePage[0],
				_percentagePage[1]);

		return bookmarkItem;
	}

	private void fastBookmarkAdd() {
		BookmarkItem _item = getNowPage_NewBookmarkItem();

		addBookmarkItem(_item);
	}

	/**
	 * Deletes the stored bookmarks of this book given by the current page's start and end
	 * percentages.
	 */
	private void fastBookmarkDelete() {
		double _startPer = BookmarkCtl.getPercentageNowPageOnlyStart(mBookMark, 
																		mCurrentReaderInfo.getNowLoadChapterIndex(), 
																		getTotalPage(), 
																		mCurrentReaderInfo.getBookNowViewPageIndex());
		double _endPer = BookmarkCtl.getPercentageNowPageOnlyEnd(mBookMark, 
																 mCurrentReaderInfo.getNowLoadChapterIndex(), 
																 getTotalPage(), 
																 mCurrentReaderInfo.getBookNowViewPageIndex());
		ReaderCommon.debug("fastBookmarkDelete >> _startPer : " + _startPer);
		SQLiteBooksDatabase.getInstance().DeleteBookmarkInfoStatementByStartPer(mReaderInfo.getBookSeqIndex(), _startPer, _endPer);
	}

	/**
	 * Once the bookmark list has been opened, its adapter takes the new bookmark; before that,
	 * AlertAddConfirm asks for a title.
	 */
	private void popBookmarkAddAlert() {

		BookmarkItem bookmarkItem = getNowPage_NewBookmarkItem();

		if (bookmarkAdapter != null) {
			bookmarkAdapter.setBookmark(bookmarkItem);
		} else {
			AlertAddConfirm(WebViewer.this, bookmarkItem);
		}

	}

	/**
	 * Asks for a bookmark title prefilled with the generated name. OK with text saves the bookmark
	 * and refreshes the list. OK with an empty title shows a notice whose OK reopens this dialog
	 * for the same item. Cancel just closes.
	 */
	public void AlertAddConfirm(final Context _context, final BookmarkItem _item) {
		final View textEntryView = LayoutInflater.from(_context).inflate( R.layout.reader_bookmark_addpop, null );
		
		((EditText) textEntryView.findViewById(R.id.reader_bookmarklist_add_textbox)).setText(_item.getBookmarkTitle());

		mDlg_addConfirmPop = new AlertDialog.Builder(_context)
				.setIcon(R.drawable.menu_icon_bookmark)
				.setTitle(R.string.reader_bookmark_popup_alertpopup_add_title)
				.setView(textEntryView)
				.setPositiveButton(R.string.common_alertdialog_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String _title = ((EditText) textEntryView.findViewById( R.id.reader_bookmarklist_add_textbox )).getText().toString();

								if ( _title != null && _title.length() > 0 ) {
									_item.setBookmarkTitle( _title );
									addBookmarkItem( _item );
									
									if (mDlg_addConfirmPop != null) {
										mDlg_addConfirmPop.dismiss();
										mDlg_addConfirmPop.cancel();
									}
									
									if (bookmarkAdapter != null) {
										bookmarkAdapter.notifyDataSetInvalidated();
										bookmarkAdapter.rePaintAdapter();
									}
								} else {
									new AlertDialog.Builder( WebViewer.this )
											.setTitle(R.string.common_alertdialog_title)
											.setMessage(R.string.reader_bookmark_alert_empty_content)
											.setPositiveButton(
													R.string.common_alertdialog_btn_ok,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,	int id) {
															if (dialog != null) {
																dialog.cancel();
															}

															if (mDlg_addConfirmPop != null) {
																mDlg_addConfirmPop.dismiss();
																mDlg_addConfirmPop.cancel();
															}
															AlertAddConfirm(_context, _item);
														}
													}).create().show();
								}
							}
						})
				.setNegativeButton(
						R.string.common_alertdialog_btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
								if (mDlg_addConfirmPop != null) {
									mDlg_addConfirmPop.dismiss();
									mDlg_addConfirmPop.cancel();
								}
							}
						}).show();
		mDlg_addConfirmPop.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Inserts the bookmark row; a failure is logged but not shown to the user.
	 */
	private void addBookmarkItem(BookmarkItem _item) {

		try {
			SQLiteBooksDatabase.getInstance().insertBookmarkInfo( 
					new BookmarkInfo( _item.getBookID(), 
									  _item.getBookmarkTitle(), 
									  _item.getChapterTitle(), 
									  _item.getBookmarkStartPer(), 
									  _item.getBookmarkEndPer()) );
		} catch ( Exception ex ) {
			ReaderCommon.error( "WebViewer.addBookmarkItem() " + ex.toString() );
		}
	}

	/**
	 * Load stages in the order a chapter passes them: ready, page started, page finished, page
	 * counted (ended), then ready again. VIEW_COLOR_CHAGNE also returns to ready when the picture
	 * listener sees it.
	 */
	static final int VIEW_LOAD_READY = 1;
	static final int VIEW_LOAD_PAGE_STARTED = 2;
	static final int VIEW_LOAD_PAGE_FINISHED = 3;
	static final int VIEW_LOAD_ENDED = 4;
	static final int VIEW_COLOR_CHAGNE = 5;

	/**
	 * Snapshot of the whole window, not just the WebView, taken from the root view's drawing
	 * cache, which stays enabled afterwards. Returns null on failure.
	 */
	private Bitmap CaptureWebView(WebView view) {
		
		Bitmap rtBitmap = null;
		
		try {
			View rootView = view.getRootView();
			rootView.setDrawingCacheEnabled(true);
			rtBitmap = rootView.getDrawingCache();
		} catch (Exception ex) {
			ReaderCommon.error("WebViewer.onOptionsItemSelected() " + ex.toString());
		}

		return rtBitmap;
	}

	/**
	 * Colour and font-size strings for the current indexes; each index must lie within its array.
	 */
	public String getBackgroundColor_String(){
		return ReaderCommon.getReaderBackgroundColorValue()[mReaderInfo.getBackgroundColorIndex()];
	}
	public String getFontSize_String(){
		return ReaderCommon.getReaderFontSizeArrayReal()[mReaderInfo.getFontSizeIndex()];
	}
	
	private void updateFontSizeScript(){
		mReaderInfo.setFontSizeIndex(HandlePreference.getReaderFontSize());
		webViewMain.loadUrl( "javascript:setFontSize('" + getFontSize_String() + "');" );
	}
	
	/**
	 * Applies day or night colours by calling the page's updateBodyStyle script with background
	 * and text colours. It also sets the WebView background and the page-label colour, and saves
	 * the mode as a preference.
	 */
	private void updateNightModeView( boolean _isNight ) {
		if ( _isNight ) {
			webViewMain.loadUrl("javascript:updateBodyStyle( '#000000' , '#FFFFFF' );");
			webViewMain.setBackgroundColor( Color.parseColor( "#000000" ) );
			textViewPageInfo.setTextColor( Color.WHITE );

			mNightMode = true;
			HandlePreference.setReaderNightMode(mNightMode);
		} else {
			webViewMain.loadUrl("javascript:updateBodyStyle( '" + getBackgroundColor_String() + "' , '#000000' );");
			webViewMain.setBackgroundColor( Color.parseColor(ReaderCommon.getReaderBackgroundColorValue()[mReaderInfo.getBackgroundColorIndex()]));
			textViewPageInfo.setTextColor( Color.BLACK );

			mNightMode = false;
			HandlePreference.setReaderNightMode(mNightMode);
		}
		
	}
	
	/**
	 * Reloads the colour index from preferences, then applies night or day colours; the last call,
	 * updateNightModeView, sets the final state.
	 */
	private void updateBackgroundColorScript(){
		mReaderInfo.setBackgroundColorIndex(HandlePreference.getBackgroundColor());

		if ( mNightMode ) {
			webViewMain.setBackgroundColor( Color.parseColor( ReaderCommon.getReaderBackgroundColorValue()[mReaderInfo.getBackgroundColorIndex()] ) );
			
			updateNightModeView( true );
		} else {
			webViewMain.loadUrl("javascript:updateBodyStyle( '" + getBackgroundColor_String() + "' , '#000000' );");
			webViewMain.setBackgroundColor( Color.parseColor( ReaderCommon.getReaderBackgroundColorValue()[mReaderInfo.getBackgroundColorIndex()] ) );

			updateNightModeView( false );
		}
	}
	
	/**
	 * Same steps as updateBackgroundColorScript, used by onResume before reloading the chapter.
	 */
	private void updateBackgroundColorScriptOnResume() {
		mReaderInfo.setBackgroundColorIndex(HandlePreference.getBackgroundColor());

		if ( mNightMode ) {
			webViewMain.setBackgroundColor( Color.parseColor( ReaderCommon.getReaderBackgroundColorValue()[mReaderInfo.getBackgroundColorIndex()] ) );

			updateNightModeView( true );
		} else {
			webViewMain.loadUrl("javascript:updateBodyStyle( '" + getBackgroundColor_String() + "' , '#000000' );");
			webViewMain.setBackgroundColor( Color.parseColor( ReaderCommon.getReaderBackgroundColorValue()[mReaderInfo.getBackgroundColorIndex()] ) );

			updateNightModeView( false );
		}
	}
		
	
	/**
	 * Defers the chapter load: doInBackground only keeps the intent and returns 0. onPostExecute
	 * runs loadHtmlPage for the chosen chapter on the main thread without resetting page state.
	 * Cancelling it from onDestroy closes the dialog.
	 */
	private class LoadDataHandler extends AsyncTask<Intent, Integer, Long> {

		private Intent intentLoadDataHandler;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Long doInBackground(Intent... intent) {
			long totalTimeSpent = 0;
			intentLoadDataHandler = intent[0];
			return totalTimeSpent;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Long result) {
			// the WebView and the reader's state are the main thread's
			loadHtmlPage(mCurrentReaderInfo.getNowLoadChapterIndex(), false);
		}

		@Override
		protected void onCancelled() {
			closeProgressDialog();
		}
	}

	
	/**
	 * A new dialog is built when closeProgressDialog has dropped the old one. The user can't
	 * cancel it, so only closeProgressDialog removes it.
	 */
	private void viewProgressDialog(int _id) {
		try {
			if ( dlgProgress == null ) {
				dlgProgress = new ProgressDialog(this);
			}
			
			if (dlgProgress != null && !dlgProgress.isShowing()) {
				dlgProgress.setMessage(getResources().getString(R.string.reader_loading_comment) );
				dlgProgress.setCancelable(false);
				dlgProgress.show();
			}
		} catch ( Exception ex ) {
			ReaderCommon.error("WebViewer.viewProgressDialog(int) " + ex.toString());
		}
	}

	private void viewProgressDialog() {
		try {
				viewProgressDialog(9);

		} catch (Exception e) {
			ReaderCommon.error("WebViewer.viewProgressDialog() " + e.toString());
		}
	}
	
	/**
	 * Dismisses the dialog when it is showing and drops it, so the next viewProgressDialog creates
	 * a new one.
	 */
	private void closeProgressDialog() {
		try {
			if ( dlgProgress != null && dlgProgress.isShowing() ) {
				dlgProgress.dismiss();
			}
			dlgProgress = null;
		} catch (Exception e) {
			ReaderCommon.error("WebViewer.closeProgressDialog() " + e.toString());
		}
	}

	// 0 for portrait-like orientations (0 and 180 degrees), 1 otherwise
	private int getRotation() {
		Display display = ((WindowManager) getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
		int rotation = display.getOrientation();

		int _mode = 0;

		switch (rotation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			_mode = 0;
			break;

		default:
			_mode = 1;
			break;
		}

		
		return _mode;
	}

	/**
	 * Current display size in pixels; width and height swap when the screen turns.
	 */
	private int getDeviceHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		return displayMetrics.heightPixels;
	}
	
	private int getDeviceWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		return displayMetrics.widthPixels;
	}
	
	/**
	 * Width the display has at rotation 0 and 180, whatever the current rotation. A 720 x 1280
	 * screen turned 90 degrees reports 1280 x 720, and this returns 720.
	 */
	private int getPortraitX() {
		DisplayMetrics displayMetrics = new DisplayMetrics();

		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		final Display mDisplay = ((WindowManager) getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
		
		int rotation = mDisplay.getOrientation();

		switch (rotation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			return displayMetrics.widthPixels;
		default:
			return displayMetrics.heightPixels;
		}
	}

	/**
	 * The other side of the display: height at rotation 0 and 180, width otherwise.
	 */
	private int getLandscapeX() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		final Display mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int rotation = mDisplay.getOrientation();

		switch (rotation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			return displayMetrics.heightPixels;
		default:
			return displayMetrics.widthPixels;
		}
	}
	
	/**
	 * Dialog ids 1 and ReaderCommon.ID_PROGRESS_BAR both give the loading spinner held in
	 * dlgProgress; other ids give null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
		case ReaderCommon.ID_PROGRESS_BAR: 
			dlgProgress.setMessage(getResources().getString(R.string.reader_loading_comment));
			dlgProgress.setIndeterminate(true);
			dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgProgress.setCancelable(false);
			dialog = dlgProgress;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch ( id ) {
		case ReaderCommon.ID_PROGRESS_BAR:
			dlgProgress.setMessage(getResources().getString(R.string.reader_loading_comment));
			dlgProgress.setIndeterminate(true);
			dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgProgress.setCancelable(false);
			break;
		}
	}

	/**
	 * Jumps to a bookmark by reloading its chapter, even the one already open. The item is kept as
	 * preBookmarkItem with BookmarkMustMove set; setWindowWidth turns it into a page index and
	 * setPageControl scrolls there. The start percentage is zeroed so the font and
	 * continue-reading jumps don't also fire. The read position is saved after the move.
	 */
	protected void moveToBookmarkItem( BookmarkItem _item ) {
		
		
		int _selectedChapterIndex = BookmarkCtl.getChapterIndex4BookmarkItem( mBookMark, 
																			  _item, 
																			  mCurrentReaderInfo.getNowLoadChapterIndex(), 
																			  getTotalPage(), 
																			  mCurrentReaderInfo.getBookNowViewPageIndex() );
		ReaderCommon.debug("WebViewer >> moveToBookmarkItem >> _item.getBookmarkStartPer() : " + _item.getBookmarkStartPer());
		ReaderCommon.debug("WebViewer >> moveToBookmarkItem >> _item.getBookmarkEndPer() : " + _item.getBookmarkEndPer());
		preBookmarkItem = null;
		preBookmarkItem = _item;
		mReaderInfo.setBookmarkMustMove(true);
		mReaderInfo.setNowBookStartPer( 0 );
		
		mReaderInfo.setUpdateReadPosition(true);
		
		viewProgressDialog();
		loadHtmlPage( _selectedChapterIndex, true );
	}
	
	/**
	 * Handles the settings screen (request 1) when it returns OK. Action 100 adds a bookmark for
	 * this page unless one starts at the same percentage; action 101 moves to a selected index.
	 * The flag that blocks reopening settings is cleared for every result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		ReaderCommon.debug("WebViewer >> onActivityResult >> Call");
		ReaderCommon.debug("WebViewer >> onActivityResult >> mInt_FontSizeIndex : " + mReaderInfo.getFontSizeIndex() );
		ReaderCommon.debug("WebViewer >> onActivityResult >> HandlePreference.getReaderFontSize() : "+ HandlePreference.getReaderFontSize());
		
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				ispopConfigurationWindow = false;
				int _typeAction = data.getIntExtra("paramInt_ActionType", -1);
				if (_typeAction >= 0) {

					if (_typeAction == 100) {
						BookmarkItem _item = getNowPage_NewBookmarkItem();
						int count = SQLiteBooksDatabase.getInstance().selectBookmarkInfoName(_item.getBookID(), _item.getBookmarkStartPer());
						if (count > 0) {
							CustomAlertDialog.showAlertDialog(this, CustomAlertDialog.BOOKMARK_DUPLICATE);
						} else {
							popBookmarkAddAlert();
						}
					} else if (_typeAction == 101) {
						int _selectedIndex = data.getIntExtra("paramInt_SelectedIndex", -1);

						if (_selectedIndex >= 0) {

							// For action 101, chapters and the current chapter's pages count in
							// one list. With chapter C of T pages, C+1 to C+T are pages 1 to T of
							// it, values up to C are chapter indexes, and larger values are
							// chapter index plus T. With C=2 and T=10, 5 is page 3 (scroll index
							// 2), 1 is chapter 1 and 15 is chapter 5.
							if (_selectedIndex > mCurrentReaderInfo.getNowLoadChapterIndex() && _selectedIndex <= mCurrentReaderInfo.getNowLoadChapterIndex() +
									getTotalPage()) {

								ReaderCommon.debug("page move : " + (_selectedIndex	- mCurrentReaderInfo.getNowLoadChapterIndex()));

								int _pageRealWidth = getRealPageWidth(_selectedIndex - mCurrentReaderInfo.getNowLoadChapterIndex() - 1);
								webViewMain.scrollTo(_pageRealWidth, 0);
									
								mCurrentReaderInfo.setBookNowViewPageIndex(_selectedIndex - mCurrentReaderInfo.getNowLoadChapterIndex());

								setPageInfoView( mCurrentReaderInfo.getChapterTitleList()[mCurrentReaderInfo.getNowLoadChapterIndex()], 
										mCurrentReaderInfo.getBookNowViewPageIndex(), 
										getTotalPage() );
										
								updateReadPositionByReaderInfo();
							} else {
								viewProgressDialog();
								
								if (_selectedIndex <= mCurrentReaderInfo.getNowLoadChapterIndex()) {
									ReaderCommon.debug("chapter move : " + _selectedIndex);

									mReaderInfo.setUpdateReadPosition(true);
									loadHtmlPage( _selectedIndex, true);
								} else if ( _selectedIndex > mCurrentReaderInfo.getNowLoadChapterIndex()	+ getTotalPage() ) {
									ReaderCommon.debug("chapter move : " + (_selectedIndex - getTotalPage()));

									mReaderInfo.setUpdateReadPosition(true);
									loadHtmlPage( _selectedIndex - getTotalPage(), true);
								}
							}
						}
					}
				}
				break;
			}
		}
		ispopConfigurationWindow = false;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs once per load from the picture listener, after the page count is known. In order it
	 * applies a pending bookmark jump and the last-page jump after going back a chapter. It closes
	 * the dialog if the colour preference no longer matches, then applies the font-change and
	 * continue-reading jumps. Finally it re-aligns the last page and saves the read position if a
	 * chapter change asked for it. Each jump targets a zero-based index and shows that index plus
	 * 1.
	 */
	private void setPageControl() {
		if ( mReaderInfo.getBookmarkMustMovePageIndex() >= 0 &&
			 preBookmarkItem != null && 
			 mReaderInfo.isBookmarkMustMove() ) {
			
			ReaderCommon.debug("setPageControl >> Type1 >> Call ");

			webViewMain.scrollTo(getRealPageWidth(mReaderInfo.getBookmarkMustMovePageIndex()), 0);

			mCurrentReaderInfo.setBookNowViewPageIndex(mReaderInfo.getBookmarkMustMovePageIndex() + 1);

			preBookmarkItem = null;
			mReaderInfo.setBookmarkMustMovePageIndex(-1);
			mReaderInfo.setBookmarkMustMove(false);
		}
		
		if ( mReaderInfo.getBookmarkMustMovePageIndex() >= 0 &&
				 mReaderInfo.isLastPageMustMove() ) {
				
				ReaderCommon.debug("setPageControl >> Type2 >> Call "+ mReaderInfo.getBookmarkMustMovePageIndex());

				webViewMain.scrollTo(getRealPageWidth(mReaderInfo.getBookmarkMustMovePageIndex()), 0);

				mCurrentReaderInfo.setBookNowViewPageIndex(mReaderInfo.getBookmarkMustMovePageIndex() + 1);

				mReaderInfo.setBookmarkMustMovePageIndex(-1);
				mReaderInfo.setLastPageMustMove(false);
		}
		
		if ( mReaderInfo.getBackgroundColorIndex() != HandlePreference.getBackgroundColor() ) {
			
			ReaderCommon.debug("setPageControl >> Type3 >> Call ");
			
			closeProgressDialog();
		}
		
		if (mBoolean_isChangeFontSize && mReaderInfo.getNowBookStartPer() > 0) {
			
			ReaderCommon.debug("setPageControl >> Type4 >> Call ");
			int _movePageIndex = BookmarkCtl
					.getPageIndex4StartPer(mBookMark, mReaderInfo.getNowBookStartPer(),
							mCurrentReaderInfo.getNowLoadChapterIndex(), getTotalPage(), mCurrentReaderInfo.getBookNowViewPageIndex());
			mReaderInfo.setNowBookStartPer(0);

			mCurrentReaderInfo.setBookNowViewPageIndex(_movePageIndex + 1);
			webViewMain.scrollTo(getRealPageWidth(_movePageIndex), 0);
		}
		
		if (mBoolean_isContinuReadStep1 && mBoolean_isContinuReadStep2	&& mReaderInfo.getNowBookStartPer() > 0 ) {

			ReaderCommon.debug("setPageControl >> Type5 >> Call ");

			int _movePageIndex = BookmarkCtl.getPageIndex4StartPer(mBookMark,
					mReaderInfo.getNowBookStartPer(), mCurrentReaderInfo.getNowLoadChapterIndex(),
					getTotalPage(), mCurrentReaderInfo.getBookNowViewPageIndex());

			mBoolean_isContinuReadStep1 = false;
			mBoolean_isContinuReadStep2 = false;
			mCurrentReaderInfo.setBookNowViewPageIndex(_movePageIndex + 1);
			mReaderInfo.setNowBookStartPer( 0 );

			webViewMain.scrollTo(getRealPageWidth(_movePageIndex), 0);
			closeProgressDialog();
		}
		
		ReaderCommon.debug("setPageControl >> Type6 >> Call ");

		// On the last page the scroll is set again to the start of that page, at (pages - 1) page
		// widths.
		if ( mCurrentReaderInfo.getBookNowViewPageIndex() == getTotalPage()) {
			ReaderCommon.debug("setPageControl >> Type6 >> Last pages in chapter, force scollto " + mCurrentReaderInfo.getBookNowViewPageIndex()+" : "+getTotalPage());

			webViewMain.scrollTo(getRealPageWidth( mCurrentReaderInfo.getBookNowViewPageIndex() - 1 ), 0);
		}
		
		if (mReaderInfo.isUpdateReadPosition()) {
			mReaderInfo.setUpdateReadPosition(false);
			updateReadPosition();
		}
		ReaderCommon.debug("setPageControl End");
		
	}
	
}
