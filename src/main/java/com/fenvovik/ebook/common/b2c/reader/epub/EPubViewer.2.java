package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.pageflip.curl.CurlView;
import com.garnobex.pageflip.curl.PageWatcher;
import com.garnobex.pageflip.curl.WaitScrollAfter;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.SearchListAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.SeparatedListAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.data.SearchData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.AdManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.PopupManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;

import java.util.ArrayList;
import java.util.List;

public class EPubViewer extends Activity
implements CurlView.SizeChangedObserver, WaitScrollAfter.ScrollAfterListener, LoadManager.LoadStateListener {
	public static int mStatusViewLoad = 1;

	public static PopupManager popupManager = null;

	Intent intentWebViewer;
	private ReadingDataManager mReadingMgr;
	private UserDataManager mUserDataMgr;

	private LoadManager mLoadManager;
	private ImageView mBookmarkCheckingImg;

	final int TOTALPAGE_START = 0;
	final int TOTALPAGE_NEXT_CHAPTER = 1;
	final int TOTALPAGE_FINISH = 2;
	private int mBackLoadChapterIndex = 0;
	private boolean mIsChangeFontSize = false;

	private TextView mBookTitleTxt = null;
	private TextView mBookAuthorTxt = null;
	private TextView mBookNowPageTxt = null;
	private TextView mBookMenuModeNowPageTxt = null;
	private TextView mBookChapterTxt = null;
	private SeekBar mBookSeekBar = null;
	public int defaultFontSize = -1;

	private CustomWebView mMainWebView;
	private CustomWebView mBackWebView;
	private WebView mSearchDictionary = null;

	private List<PopupWindow> mPopupWindowList = new ArrayList<PopupWindow>();
	private List<ImageButton> mBtnList = new ArrayList<ImageButton>();
	private Boolean controlViewShowing = false;
	private Boolean isDrm = false;
	private Boolean isFixedViewMode = false;
	private HtmlStringMaker mHtmlStringMaker = null;

	private List<SearchData> mSearchDatas = new ArrayList<SearchData>();
	private boolean mBlackMode = false;
	private boolean mBookmarkEditMode = false;
	private int mPageMode = 0;
	private String changeString = "";
	private String searchWord = "";
	private WindowManager.LayoutParams lp = null;
	private ImageButton mAddBookmarkImg;
	private ImageButton mModeLockBtn;
	private SearchListAdapter searchListAdapter = null;
	private SeparatedListAdapter separatedListAdapter = null;

	private LinearLayout searchListScrollbarTouch;
	private View viewPass;
	private int mPortraitMargin = 20;
	private int mLanscapeMargin = 20;
	private int mTempHeight = 0;
	private Toast toast = null;

	public PageWatcher pageWatcher;

	public CurlView mCurlView;

	CustomWebView.OnSizeChangeListener mWebViewSizeChangeListener = new CustomWebView.OnSizeChangeListener () {
		@Override
		public boolean onWebViewSizeChanged(int w, int h) {
			int ww = EPubViewer.this.getWindowManager().getDefaultDisplay().getWidth();
			int wh = EPubViewer.this.getWindowManager().getDefaultDisplay().getHeight();
			ReaderDebug.debug("READER_DEBUG", "------------------------------mWebViewSizeChangeListener ww : "+ww + ", wh : "+wh);
			ReaderDebug.debug("READER_DEBUG", "------------------------------mWebViewSizeChangeListener w : "+w + ", h : "+h);
			/*
			 * 회전 이전 webview size chage사이즈가 load상태가 finish 일때, ready 상태로 바꿔주고 , load로 바꿔 주고
			 */
			if(mLoadManager.getLoadState() == LoadManager.LoadState.FINISH) {

				// Orientation is taken from the web view's own width and height, not from the
				// display size logged above.
				if(w > h) {
					StateManager.mCurrentOrientation = StateManager.OrientationState.LANDSCAPE;
				} else {
					StateManager.mCurrentOrientation = StateManager.OrientationState.PORTRAIT;
				}

				setViewSize();
				popupManager.updatePopupWindow();

				intentWebViewer = getIntent();

				if(isShowingAd) {
					adController.configurationChanged();
				}
				mLoadManager.setLoadState(LoadManager.LoadState.READY, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
				// The LOAD step depends on READY having been set just before it; reversing the two
				// or dropping READY would skip the reload.
				mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			}
			return false;
		}
	};

	boolean isPopConfigurationWindow = false;

	private float webViewScale = -1;
	WebView.PictureListener listenerPicture = new WebView.PictureListener() {
		@Override
		public void onNewPicture(WebView view, Picture picture) {
			ReaderDebug.Debug("READER_DEBUG", "EpubViewer.onNewPicture() "+mStatusViewLoad);
			// Status 3 means the page is waiting for its first drawn picture. The first picture
			// moves the load to CALCULATE and sets status 4, so later pictures never trigger a
			// second calculation.
			if(mStatusViewLoad != 4) {
				if(mStatusViewLoad == 3) {
					mLoadManager.setLoadState(LoadManager.LoadState.CALCULATE, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
					mStatusViewLoad = 4;
				}
			}
		}
	};

	View.OnClickListener viewerBtnCilckListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.reader_viewer_mylibrary_btn) {
				closeView();
			} else if(v.getId() == R.id.reader_viewer_bookmark_checking_img || v.getId() == R.id.reader_viewer_bookmark_noinfomode) {
				if(mUserDataMgr.manageBookmark(mReadingMgr.getCurrentBookData())) {
					mBookmarkCheckingImg.setVisibility(View.GONE);
					mAddBookmarkImg.setSelected(false);
				} else {
					mBookmarkCheckingImg.setVisibility(View.VISIBLE);
					mAddBookmarkImg.setSelected(true);
				}
			}
		}
	};
	/* 상단 메뉴 버튼 Click Listener */
	View.OnClickListener viewerPopupBtnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any tap except on the info layout first tries to close an open popup; if one was
			// closed, that tap does nothing else.
			if(v.getId() != R.id.popup_info_layout && !popupManager.closePopup()) {

				// The control bar is forced visible before a menu popup opens, so popups always
				// appear alongside it.
				if (!controlViewShowing) {
					controlViewShowing = !controlViewShowing;
					setBookinfoLayoutVisibility(controlViewShowing);
				}

				if (v.getId() == R.id.reader_viewer_title_btn) {
					popupManager.showPopup(PopupManager.PopupType.BOOKINFO_POPUP, v, mReadingMgr.getCurrentBookData());
					printMemory("show BookInfo Popup");
				} else if (v.getId() == R.id.reader_viewer_contents_btn) {
					popupManager.showPopup(PopupManager.PopupType.CONTENT_POPUP, v, mReadingMgr.getCurrentBookData());
				} else if (v.getId() == R.id.reader_viewer_font_btn) {

					// While total pages are still being counted, font, bookmark list, search, lock
					// and settings only show a toast, because these change or depend on the page
					// layout.
					if (StateManager.isCalculatedTotalPage) {
						showToast(EPubViewer.this, 
								getApplication().getString(R.string.reader_background_alert_msg),
								"", 
								Toast.LENGTH_SHORT);
					} else {

						if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
							findViewById(R.id.pageinfo_layout).setVisibility(View.INVISIBLE);
							findViewById(R.id.seekbar_layout).setVisibility(View.INVISIBLE);
						}
						// The 3D curl view is hidden before the font popup opens, so the font
						// preview is drawn on the web view.
						if (ReaderPreference.getScrollEffect() == 2) {
							prevent3DPageTurn();
							mCurlView.setVisibility(View.GONE);
						}

						popupManager.showPopup(PopupManager.PopupType.FONT_POPUP, v, mReadingMgr.getCurrentBookData());

					}

				} else if (v.getId() == R.id.reader_viewer_bookmark_btn) {

					if (StateManager.isCalculatedTotalPage) {
						showToast(EPubViewer.this, 
								getApplication().getString(R.string.reader_background_alert_msg),
								"", 
								Toast.LENGTH_SHORT);
					} else {

						popupManager.showPopup(PopupManager.PopupType.BOOKMARK_POPUP, v, mReadingMgr.getCurrentBookData());

					}

				} else if (v.getId() == R.id.reader_viewer_search_btn) {

					if (StateManager.isCalculatedTotalPage) {
						showToast(EPubViewer.this, 
								getApplication().getString(R.string.reader_background_alert_msg),
								"", 
								Toast.LENGTH_SHORT);
					} else {

						boolean show = popupManager.showPopup(PopupManager.PopupType.SEARCH_POPUP, v, mReadingMgr.getCurrentBookData());
						ReaderDebug.Debug("READER_DEBUG", "show : "+show);

					}

				} else if (v.getId() == R.id.reader_viewer_bookmark_img) {
					if(mUserDataMgr.manageBookmark(mReadingMgr.getCurrentBookData())) {
						mBookmarkCheckingImg.setVisibility(View.GONE);
						mAddBookmarkImg.setSelected(false);
					} else {
						// On phones the corner bookmark marker stays hidden; only the button's
						// selected state changes.
						if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE)
							mBookmarkCheckingImg.setVisibility(View.VISIBLE);
						mAddBookmarkImg.setSelected(true);
					}
				} else if (v.getId() == R.id.reader_viewer_lock_btn) {

					if (StateManager.isCalculatedTotalPage) {
						showToast(EPubViewer.this, 
								getApplication().getString(R.string.reader_background_alert_msg),
								"", 
								Toast.LENGTH_SHORT);
					} else {

						if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE) {
							if (isFixedViewMode) {
								isFixedViewMode = false;
								mModeLockBtn.setImageResource(R.drawable.reader_viewer_unlock_btn);
							} else {
								isFixedViewMode = true;
								mModeLockBtn.setImageResource(R.drawable.reader_viewer_lock_btn);
							}
						} else if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
							if (isFixedViewMode) {
								isFixedViewMode = false;
								mModeLockBtn.setBackgroundResource(R.drawable.reader_viewer_unlock_btn_phone);
							} else {
								isFixedViewMode = true;
								mModeLockBtn.setBackgroundResource(R.drawable.reader_viewer_lock_btn_phone);
							}
						}

						// Turning the lock on or off has to reapply rotation so the new fixed or
						// free orientation takes effect at once.
						applyRotate();
					}

				} else if (v.getId() == R.id.reader_viewer_setup_btn) {

					if (StateManager.isCalculatedTotalPage) {
						showToast(EPubViewer.this, 
								getApplication().getString(R.string.reader_background_alert_msg),
								"", 
								Toast.LENGTH_SHORT);
					} else {

						popupManager.showPopup(PopupManager.PopupType.SETTING_POPUP, v, mReadingMgr.getCurrentBookData());

					}

				} else if (v.getId() == R.id.popup_close_btn) {
					((PopupWindow) v.getTag()).dismiss();

				} else if (v.getId() == R.id.popup_info_main_layout) {
					((PopupWindow) v.getTag()).dismiss();
				}
			}
		}
	};

	AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				searchListScrollBar();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// A finger on the list cancels the pending scrollbar task so the scrollbar is not
				// hidden while the user drags.
				searchListScrollBarHandler.removeCallbacks(scrollBarRunnable);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				searchListScrollbarTouch.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	private Handler searchListScrollBarHandler = new Handler();

	private Runnable scrollBarRunnable;


	/* Touch,Gesture Listener Start */
	GestureDetector.OnGestureListener listenerOnGestureHook = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			if(!openPopup && mMainWebView.getAnimation() == null) {
				// Only mostly horizontal flings faster than 200 pixels per second turn pages; a
				// leftward fling (negative velocity) goes to the next page and a rightward one to
				// the previous page.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX < -200) {
						onNextPageTurn();
					} else if (velocityX > 200) {
						onPrevPageTurn();
					}
				}
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	GestureDetector.OnDoubleTapListener doubleTabListener = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			ReaderDebug.Debug("READER_DEBUG",
					"OnDoubleTapListener onSingleTapConfirmed : " + e.getAction());
			if(!openPopup && mMainWebView.getAnimation() == null) {
				// Touch coordinates are divided by the web view scale so the script gets content
				// coordinates; at scale 2.0 a tap at (300, 100) is sent as (150, 50).
				float x = e.getX() / mMainWebView.getScale();
				float y = (e.getY()) / mMainWebView.getScale();
				mMainWebView.loadUrl("javascript:findTagUnderPoint(" + x + "," + y + ");");
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				ReaderDebug.Debug(
						"READER_DEBUG",
						"OnDoubleTapListener onDoubleTapEvent : "
								+ e.getAction());
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				if(!openPopup && mMainWebView.getAnimation() == null) {
					float x = e.getX() / mMainWebView.getScale();
					float y = (e.getY()) / mMainWebView.getScale();
					mMainWebView.loadUrl("javascript:findTagUnderPoint(" + x + "," + y + ");");
				}
			}

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			ReaderDebug.Debug("READER_DEBUG",
					"OnDoubleTapListener onDoubleTap : " + event.getAction());

			return false;
		}
	};
	private GestureDetector mGestureDetector;
	private boolean openPopup = false;
	private Point tabPoint = null;
	View.OnTouchListener listenerOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ReaderDebug.Debug("READER_DEBUG", "MotionEvent.ACTION_DOWN : " + MotionEvent.ACTION_DOWN + "MotionEvent.ACTION_MOVE : " + MotionEvent.ACTION_MOVE);
			ReaderDebug.Debug("READER_DEBUG", "onTouch event : " + event.getAction());
			// Only ACTION_DOWN refreshes openPopup, so the whole gesture that closed a popup is
			// treated as a popup dismissal and neither turns a page nor taps a link.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Closing a popup on touch down also stops the tap from reaching single-tap
				// handling through openPopup.
				openPopup = popupManager.closePopup();
			}
			ReaderDebug.Debug("READER_DEBUG", "onTouch no closePopup ");
			tabPoint = new Point((int) event.getX(), (int) event.getY());

			// With scroll effect 2 while no total page count is running, the touched view is only
			// recorded and the gesture detector gets nothing, so flings and taps on the web view
			// are skipped.
			if(ReaderPreference.getScrollEffect() == 2 && !StateManager.isCalculatedTotalPage) {
				viewPass = v;
			} else {
				mGestureDetector.onTouchEvent(event);
			}

			return true;
		}
	};
	/* Touch,Gesture Listener End */

	boolean pageRefresh = false;
	/* Handler Start */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if(msg.what == 0) {
				popupManager.updateSearchAdapter();
				closeProgressDialog();
				if (ReaderPreference.getScrollEffect() == 2) {
					// The JavaScript page index is zero based while the book data's current page
					// is one based, so page 1 becomes setPageIndex(0).
					mMainWebView.loadUrl("javascript:setPageIndex(" + (mReadingMgr.getCurrentBookData().getNowPageIndex() - 1) + ");");
					pageWatcher.refreshPage();
				}
				mLoadManager.setLoadState(LoadManager.LoadState.FINISH, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			} else if(msg.what == 1) {
				ReaderDebug.debug("READER_DEBUG", "mHandler mStatusViewLoad  1 : " + mStatusViewLoad);
				mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.TOTAL_CONTENTS_MODE);
			} else if(msg.what == 2) {
				closeProgressDialog();
				mStatusViewLoad = 1;
				ReaderDebug.debug("READER_DEBUG", "mHandler mStatusViewLoad 2 : " + mStatusViewLoad);
				StateManager.mCurrentLoadingState = StateManager.LoadingState.CHAPTER_CONTENTS_LOAD;
				StateManager.mSearchDataState = true;
				mBackWebView.freeMemory();
				mBackWebView.destroy();
				mBackWebView = null;
				mLoadManager.setLoadState(LoadManager.LoadState.FINISH, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			} else if(msg.what == 3) {
				mMainWebView.loadUrl("javascript:setPageIndex(" + (mReadingMgr.getCurrentBookData().getNowPageIndex() - 1) + ");");
				updateReadPosition();
				setPageInfo();
			} else if(msg.what == 4) {
				mLoadManager.setLoadState(LoadManager.LoadState.SCROLL, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			} else if(msg.what == 5) {
				mLoadManager.setLoadState(LoadManager.LoadState.FINISH, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			} else if(msg.what == 6) {
				startLoad((LoadManager.LoadingMode) msg.obj);
			} else if(msg.what == 7) {
				popupManager.showPopup(PopupManager.PopupType.LAST_PAGE_POPUP, mMainWebView, mReadingMgr.getCurrentBookData());
			}
		}
	};

	private Handler mContentsClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				final ImageView imagePopup = (ImageView)findViewById(R.id.reader_viewer_image_popup);
				imagePopup.setVisibility(View.VISIBLE);
				Uri uri = (Uri)msg.obj;
				imagePopup.setImageURI(uri);
				imagePopup.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
					}
				});
			} else if(msg.what == 2) {
				// Before reloading a chapter from a content link, the 3D page turn is stopped when
				// it is active and no total page count is running.
				if (ReaderPreference.getScrollEffect() == 2 && !StateManager.isCalculatedTotalPage) {
					prevent3DPageTurn();
				}
				mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			} else if(msg.what == 3) {
				handlePageAction(tabPoint);
			}
		}
	};

	private Handler mPageTurnEffectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				// Message 1 scrolls to the page number carried in msg.obj; message 2 prepares the
				// 3D page turn for that page.
				scrollToPage((int)msg.obj);
			} else if (msg.what == 2) {
				if (StateManager.is3DPageTurn) {
					ReaderDebug.debug("3DPageTurn", "scrollAfter 3D nowChapter : " + mReadingMgr.getCurrentBookData().get3DControlChapterIndex());
					ReaderDebug.debug("3DPageTurn", "scrollAfter 3D nowChapter startpage : " + mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex()).getStartPage());
					ReaderDebug.debug("3DPageTurn", "scrollAfter pageIndex : " + (int)msg.obj);
					// When setup succeeds, a fresh screenshot is handed over only if the watcher
					// asks for one; otherwise it moves to its next page and the screenshot taken
					// is not used.
					if(pageWatcher.setup((int)msg.obj)) {
						if(pageWatcher.needCapture()) {
							Bitmap b = screenShot();
							ReaderDebug.debug("3DPageTurn", "scrollAfter screenShot :" + (int)msg.obj);
							pageWatcher.setPage(b);
						} else {
							pageWatcher.nextPage();
							screenShot();
						}
					}
				}
			}
		}
	};

	private Handler mTotalPageCalculateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {


			// Late messages after the book data is gone, or after the back-chapter index went
			// negative, are dropped without touching the views.
			if (mReadingMgr == null || mReadingMgr.getCurrentBookData() == null || mBackLoadChapterIndex < 0) {
				return;
			}

			if (msg.what == 0) {
				startTotalPageCalculate();
			} else if (msg.what == 1) {
				// Share of chapters already measured, truncated to a whole percent: with 3 of 8
				// chapters measured it shows 37. Casting to double first keeps integer division
				// from always giving 0.
				int progress = (int) ((double)mBackLoadChapterIndex / mReadingMgr.getCurrentBookData().getChapterDataList().size() * 100);
				ReaderDebug.debug("READER_DEBUG", "mTotalPageCountingHandler progress : " + progress);
				mBookNowPageTxt.setText("페이지 계산 중입니다.. " + progress+"%");
				if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
					mBookMenuModeNowPageTxt.setText("페이지 계산 중입니다.. " + progress+"%");
				}
				mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.TOTAL_CONTENTS_MODE);
			} else if (msg.what == 2) {
				finishTotalPageCalculate();
			}
		};

	};

	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		private int selectIndex = 0;

		/** 변경이 끝나는 시점 **/
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Releasing the seek bar jumps to the chosen page and turns 3D page turning back on,
			// since it was switched off when dragging began.
			if (selectIndex >= 0) {
				StateManager.is3DPageTurn = true;
				goToPage(selectIndex);
			}
		}


		/** 변경이 시작되는 시점 **/
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			popupManager.closePopup();
			// 3D page turning is stopped while dragging, so intermediate pages are not captured
			// for the curl effect.
			if (ReaderPreference.getScrollEffect() == 2) {
				StateManager.is3DPageTurn = false;
				prevent3DPageTurn();
			} 
		}

		/** 변경될 때 progress가 변경될 때 사용 **/
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			selectIndex = progress;

			if (fromUser) {

				// The chapter whose range [startPage, startPage + havePage) holds the chosen page
				// supplies the title. For example, a chapter starting at 10 with 5 pages matches
				// pages 10 to 14, and the label shows the page plus one over the total.
				for (int i = 0; i < mReadingMgr.getCurrentBookData()
						.getChapterDataList().size(); i++) {
					if (selectIndex >= mReadingMgr.getCurrentBookData()
							.getChapterDataList().get(i).getStartPage()) {
						int startPage = mReadingMgr.getCurrentBookData()
								.getChapterDataList().get(i).getStartPage();
						int endPage = startPage
								+ mReadingMgr.getCurrentBookData()
								.getChapterDataList().get(i)
								.getHavePage();
						if (selectIndex >= startPage
								&& selectIndex < endPage) {
							mBookChapterTxt.setText(mReadingMgr
									.getCurrentBookData().getChapterDataList().get(i).getTitle());
							mBookNowPageTxt.setText((progress + 1) + "/"
									+ mReadingMgr.getCurrentBookData()
									.getBookTotalPageCount());

							if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
								mBookMenuModeNowPageTxt.setText((progress + 1) + "/"
										+ mReadingMgr.getCurrentBookData()
										.getBookTotalPageCount());
							}
						}
					}
				}

				// While dragging, a jump happens right away only if the chosen page is inside the
				// current chapter, which needs no chapter reload; other pages wait until the drag
				// ends.
				if (selectIndex >= mReadingMgr.getNowChapterData().getStartPage() && 
						selectIndex < mReadingMgr.getNowChapterData().getStartPage()+mReadingMgr.getNowChapterData().getHavePage()) {
					goToPage(selectIndex);
				}
			}
		}
	};


	AdManager adController = null;
	private Boolean isShowingAd = false;

}
