package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.garnobex.pageflip.curl.CurlView;
import com.garnobex.pageflip.curl.WaitScrollAfter;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.PopupManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;

public class EPubViewer extends Activity implements CurlView.SizeChangedObserver, WaitScrollAfter.ScrollAfterListener, LoadManager.LoadStateListener
{
	private ViewFlipper switcher = null;

	Intent intentWebViewer = null;

	private Boolean isDrm;

	private Configuration mCurrentconfiguration = null;

	private HtmlStringMaker mHtmlStringMaker;
	private CustomWebView mMainWebView;
	private static Boolean mPauseForLoading = false;
	protected PowerManager mPowerMgr;
	protected PowerManager.WakeLock mPowerMgrWakeLock;

	private AlertDialog.Builder syncDialog = null;
	private ProgressDialog mLoadingProgressDlg;

	public static PopupManager popupManager = null;

	private ReadingDataManager mReadingMgr;
	private UserDataManager mUserDataMgr;
	private LoadManager mLoadManager;

	View.OnTouchListener listenerOnTouch;

	/**
	 * Screen keep-on time: 5 minutes minus the system screen-off timeout
	 */
	private int getBrightnessTimeout()
	{
		int BRIGHTNESS_TIMEOUT = 300000;
		final ContentResolver cr = getContentResolver();
		int brightnessTimeout = 0;
		try
		{
			final int system_timeout = Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT);
			if (BRIGHTNESS_TIMEOUT >= system_timeout)
			{
				// With the 300000 ms constant, a 60000 ms system timeout gives 240000 ms of wake
				// lock, so wake lock plus system timeout totals five minutes of lit screen.
				brightnessTimeout = BRIGHTNESS_TIMEOUT - system_timeout;
			}
			else
			{
				// A system timeout longer than five minutes leaves 1 ms, so the wake lock ends at
				// once and the system timeout alone governs.
				brightnessTimeout = 1;
			}
		}
		catch (Settings.SettingNotFoundException e)
		{
			ReaderDebug.Error("READER_DEBUG", "WebViewer.getSystemTimeout() " + e.getMessage());
		}
		// Returns 0 when the setting cannot be read; the value is passed straight to acquire as
		// the timeout.
		return brightnessTimeout;
	}

	private void initDisplayLock()
	{
		mPowerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mPowerMgrWakeLock = mPowerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "My Tag");
	}

	private void setDisplayLock()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.setDisplayLock()");
		if (mPowerMgrWakeLock != null)
		{
			mPowerMgrWakeLock.setReferenceCounted(true);
			mPowerMgrWakeLock.acquire(getBrightnessTimeout());
		}
	}

	private void reSetDisplayLock()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.reSetDisplayLock()");
		if (mPowerMgrWakeLock != null)
		{
			mPowerMgrWakeLock.setReferenceCounted(false);
			mPowerMgrWakeLock.release();
			mPowerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mPowerMgrWakeLock = mPowerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "My Tag");
			mPowerMgrWakeLock.setReferenceCounted(true);
			mPowerMgrWakeLock.acquire(getBrightnessTimeout());
		}
	}

	private void reSetDisplayLockShort()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.reSetDisplayLock()");
		if (mPowerMgrWakeLock != null)
		{
			mPowerMgrWakeLock.setReferenceCounted(false);
			mPowerMgrWakeLock.release();
			mPowerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mPowerMgrWakeLock = mPowerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
			mPowerMgrWakeLock.setReferenceCounted(true);
			mPowerMgrWakeLock.acquire(5000);
		}
	}

	private void setDisplayRelease()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.setDisplayRelease()");
		if (mPowerMgrWakeLock != null)
		{
			mPowerMgrWakeLock.setReferenceCounted(false);
			mPowerMgrWakeLock.release();
		}
	}

	private Bitmap getPageBitmap(int index)
	{
		int totalPage = mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount();
		return (index >= 0 && index <= (totalPage - 1)) ? captureWebView(mMainWebView, index) : null;
	}

	@Override
	public void onPrevPageTurn()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.PrevPageTurn " + mReadingMgr.getCurrentBookData().getNowPageIndex());
		// Page indexes here are 1-based while setPageIndex takes 0-based values, so index 1 is the
		// first page and "minus 1" converts for the script.
		if (mReadingMgr.getCurrentBookData().getNowPageIndex() > 1)
		{
			ReaderCommon.effectSound();
			switch (ReaderPreference.getScrollEffect())
			{
				case 0:
					mReadingMgr.getCurrentBookData().setNowPageIndexDecrease();
					// Passes the new 1-based index minus one, so moving from page 3 to page 2
					// sends setPageIndex(1).
					mMainWebView.loadUrl("javascript:setPageIndex(" + (mReadingMgr.getCurrentBookData().getNowPageIndex() - 1) + ");");
					updateReadPosition();
					setPageInfo();
					break;
				case 1:
					// From page 3, this animates toward 1-based page 2 and scrolls the script to
					// 0-based page 1.
					ScrollAndSlidePage(mMainWebView, mReadingMgr.getCurrentBookData().getNowPageIndex()-2, mReadingMgr.getCurrentBookData().getNowPageIndex()-1, 0);
					break;
				case 2:
					ScrollAndSlidePage(mMainWebView, mReadingMgr.getCurrentBookData().getNowPageIndex()-2, mReadingMgr.getCurrentBookData().getNowPageIndex()-1, 0);
					break;
			}
		}
		else if (mReadingMgr.getCurrentBookData().getNowChapterIndex() > 0){
			ReaderCommon.effectSound();
			// Opening the previous chapter at its last page keeps backward reading continuous
			// across the chapter boundary.
			mReadingMgr.getCurrentBookData().setLastPage(true);
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);
			mReadingMgr.getCurrentBookData().setNowChapterIndex(mReadingMgr.getCurrentBookData().getNowChapterIndex() - 1);
			// The chapter index must be changed before the load request, since the load reads it.
			mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
		}
	}

	@Override
	public void onNextPageTurn()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.NextPageTurn " + mReadingMgr.getCurrentBookData().getNowPageIndex());
		
		// Pages before the chapter's total page count turn within the chapter; at the last page
		// the next chapter is loaded instead.
		if (mReadingMgr.getCurrentBookData().getNowPageIndex() < mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount()){
			ReaderCommon.effectSound();
			switch (ReaderPreference.getScrollEffect())
			{
				case 0:
					mReadingMgr.getCurrentBookData().setNowPageIndexIncrease();
					mMainWebView.loadUrl("javascript:setPageIndex(" + (mReadingMgr.getCurrentBookData().getNowPageIndex() - 1) + ");");
					ReaderDebug.Debug("READER_DEBUG", "onNextPageTurn webview scale : "+mMainWebView.getScale());
					updateReadPosition();
					setPageInfo();
					break;
				case 1:
					// Passing the current 1-based index as the target 0-based page yields the next
					// page, e.g. from page 2 scrolls to setPageIndex(2), the third page.
					ScrollAndSlidePage(mMainWebView, mReadingMgr.getCurrentBookData().getNowPageIndex(), mReadingMgr.getCurrentBookData().getNowPageIndex() + 1, 1);
					break;
				case 2:
					ScrollAndSlidePage(mMainWebView, mReadingMgr.getCurrentBookData().getNowPageIndex(), mReadingMgr.getCurrentBookData().getNowPageIndex() + 1, 1);
					break;
			}
		}
		else if (mReadingMgr.getCurrentBookData().getNowChapterIndex() < mReadingMgr.getCurrentBookData().getChapterDataList().size() - 1)
		{
			ReaderCommon.effectSound();
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);
			mReadingMgr.getCurrentBookData().setNowChapterIndex(mReadingMgr.getCurrentBookData().getNowChapterIndex() + 1);
			// A new chapter opened forward starts at its beginning.
			mReadingMgr.getCurrentBookData().setNowBookStartPer(0);
			mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);			
		}
		else
		{
			// Reached only on the last page of the last chapter.
			showLastPagePopup();
		}
	}

	@Override
	public void onUpdatePage()
	{
	}

	@Override
	public void onCurrPageTurn()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.CurrPageTurn");
	}

	@Override
	public void loadPrevPage()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.LoadPrevPage");
	}

	/**
	 * webview 애니메이션
	 */
	private void ScrollAndSlidePage(final View v, final int _curPage, final int toCurPageCount, final int _slideDes)
	{
		// The page index is stored before the animation runs, so the script scroll, position save
		// and page info in onAnimationEnd all see the new page.
		mReadingMgr.getCurrentBookData().setNowPageIndex(toCurPageCount);

		mMainWebView.clearAnimation();
		if (_slideDes == 0)
		{
			mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_right_in));
			// The second setAnimation replaces the first, so only the "out" animation is started
			// here.
			mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_right_out));
		}
		else
		{
			mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_left_in));
			mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_left_out));
		}

		mMainWebView.getAnimation().setDuration(230);
		mMainWebView.startAnimation(mMainWebView.getAnimation());
		mMainWebView.getAnimation().setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				ReaderDebug.Debug("", "ScrollAndSlidePage >> -----getInAnimationA onAnimationEnd Call ");
				mMainWebView.clearAnimation();
				// The content scrolls only after the out animation ends, then the "in" animation
				// is set on the view for the next turn.
				mMainWebView.loadUrl("javascript:setPageIndex(" + _curPage + ");");
				updateReadPosition();
				setPageInfo();
				if (_slideDes == 0)
				{
					mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_right_in));
				}
				else
				{
					mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_left_in));
				}
				mMainWebView.getAnimation().setDuration(230);
				// Touch and focus are restored after the slide so input reaches the view again.
				mMainWebView.setOnTouchListener(listenerOnTouch);
				mMainWebView.setFocusableInTouchMode(true);

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			@Override
			public void onAnimationStart(Animation arg0)
			{
			}

		});

	}

	private Bitmap captureWebView(WebView view, int page)
	{
		Bitmap bitmap = null;
		View drawView = null;

		try
		{
			ReaderDebug.Debug("READER_DEBUG", "WebViewer.CaptureWebView " + page);
			drawView = view;
			drawView.setDrawingCacheEnabled(true);
			drawView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
			// The drawing cache is copied before it is destroyed, because the cache bitmap is
			// freed with it.
			bitmap = drawView.getDrawingCache().copy(Bitmap.Config.ARGB_4444, true);
			drawView.destroyDrawingCache();
		}
		catch (Exception e)
		{
			ReaderDebug.Error("READER_DEBUG", "WebViewer.CaptureWebView() " + e.getMessage());
			bitmap = null;
		}
		catch (OutOfMemoryError e)
		{
			// Out-of-memory is caught separately because Error is not a subclass of Exception; the
			// caller gets null either way.
			System.gc();
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	public Bitmap screenShot()
	{
		Bitmap bitmap = null;
		try
		{
			int width = getDeviceWidth();
			int height = getDeviceHeight();

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);

			mMainWebView.layout(0, 0, width, height);

			// Shifting the canvas by the horizontal scroll captures the page now visible instead
			// of the start of the content.
			canvas.translate(-mMainWebView.getScrollX(), 0);

			mMainWebView.draw(canvas);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	private void convertReadingData()
	{
		// A total percent of -1.0 means none was given, so the position is read from the local
		// file; -2.0 afterwards marks the value as used.
		if (mReadingMgr.getCurrentBookData().getPercentInTotal() != -1.0)
		{
			mUserDataMgr.setPercentInChapterFromPercentInTotal(mReadingMgr.getCurrentBookData(), mReadingMgr.getCurrentBookData().getPercentInTotal());
		}
		else
		{
			mUserDataMgr.setReadPositionFromFile(mReadingMgr.getCurrentBookData());
		}

		mReadingMgr.getCurrentBookData().setPercentInTotal(-2.0);

		mUserDataMgr.setBookmarkDataFromServerData(mReadingMgr.getCurrentBookData());
	}

	private void checkSyncData()
	{
		// Only a total percent above -1.0 means a synced position exists; -1.0 and -2.0 both skip
		// the dialog.
		if (mReadingMgr.getCurrentBookData().getPercentInTotal() > -1.0)
		{
			// check local user data
			UserDataManager userData = new UserDataManager();
			// Loading the local position overwrites chapter and percent in the shared book data,
			// which the values below capture for the cancel path.
			userData.setReadPositionFromFile(mReadingMgr.getCurrentBookData());

			// back up the local position for the cancel button
			final int chapter = mReadingMgr.getCurrentBookData().getNowChapterIndex();
			final double perInChapter = mReadingMgr.getCurrentBookData().getPercentInChapter();
			syncDialog = new AlertDialog.Builder(EPubViewer.this);
			syncDialog.setMessage(R.string.exist_sync_data);
			syncDialog.setPositiveButton(R.string.alert_txt_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The progress dialog is shown only when the synced value has not already been
					// marked as consumed with -2.0.
					if (mReadingMgr.getCurrentBookData().getPercentInTotal() != -2.0)
					{
						showProgressDialog();
					}
					dialog.dismiss();
				}
			});
			syncDialog.setNegativeButton(R.string.alert_txt_cancle, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancel marks the synced value as consumed and restores the local position
					// before reloading the chapter.
					mReadingMgr.getCurrentBookData().setPercentInTotal(-2.0);
					mReadingMgr.getCurrentBookData().setNowChapterIndex(chapter);
					mReadingMgr.getCurrentBookData().setPercentInChapter(perInChapter);
					mReadingMgr.getCurrentBookData().setNowBookStartPer(perInChapter);
					
					mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
					dialog.dismiss();
				}
			});
			syncDialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		System.gc();
		super.onCreate(savedInstanceState);

		try
		{
			printMemory("onCreate() onCreate pre");
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			initDisplayLock();
			// The wake lock must be created before it is acquired; setDisplayLock does nothing
			// while it is null.
			setDisplayLock();
			brightSet();
			initRotationMode();

			EffectUtil.isSoundEffect = ReaderPreference.getSoundEffect();
			intentWebViewer = getIntent();
			
			isDrm = StateManager.mDrmState;

			mCurrentconfiguration = getResources().getConfiguration();

			mHtmlStringMaker = new HtmlStringMaker(this);
			mReadingMgr = new ReadingDataManager();
			mUserDataMgr = new UserDataManager();
			popupManager = new PopupManager(this);
			mLoadManager = new LoadManager(this);

			// Set before the views and sync check run so the first load records the read position.
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);

			/* View setting */
			initContentView();
			setBookinfoLayoutVisibility(false);
			initAd(mReadingMgr.getCurrentBookData().getBookBarCode());
			initPageTurn();

			checkSyncData();
			printMemory("onCreate()end");
		}
		catch (Exception e)
		{
			ReaderDebug.Debug("READER_DEBUG", "onCreate exception " + e.getMessage());
			// Any failure during setup closes the viewer rather than leaving it half built.
			finish();
		}
	}
	
    @Override
    protected void onStart() {
        ReaderDebug.Debug("READER_DEBUG", "EpubViewer.onStart()");
        super.onStart();
    }

    @Override
	protected void onRestart()
	{
		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.onRestart()");

		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		try
		{
			ReaderDebug.Debug("READER_DEBUG", "EpubViewer.onResume()");
			// A fresh wake lock is acquired on each resume because onPause releases it.
			reSetDisplayLock();
			super.onResume();
		}
		catch (Exception e)
		{
			ReaderDebug.Error("READER_DEBUG", "EpubViewer.onResume() " + e.getMessage());
		}
	}

	@Override
	protected void onPause()
	{
		popupManager.clearKeyPad();

		// Guarded because onCreate may have failed before the reading data was built.
		if (mReadingMgr != null && mReadingMgr.getCurrentBookData() != null)
		{
			saveUserData();
		}
		setDisplayRelease();
		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.onPause()");
		if (mLoadingProgressDlg != null && mLoadingProgressDlg.isShowing())
		{
			if (isFinishing() == false)
			{
				// Marks that loading was interrupted by a pause, not by finishing, in a static
				// flag shared across instances.
				mPauseForLoading = true;
			}
			closeProgressDialog();
		}
        super.onPause();
	}

	@Override
	protected void onStop()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.onStop()");
		popupManager.clearKeyPad();
		closeProgressDialog();
		super.onStop();
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		try
		{
			super.onDetachedFromWindow();
		}
		catch (IllegalArgumentException e)
		{
			// An IllegalArgumentException while detaching or unregistering is absorbed and the
			// flipper stopped instead of crashing.
			switcher.stopFlipping();
		}
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
	    try {
	        super.unregisterReceiver(receiver);
	    }
	    catch (IllegalArgumentException e) {
	        switcher.stopFlipping();
	    }
	}

	private void printMemory(String tag)
	{
		Log.i("Memory",tag+" : "+"---------------------------------------------------------- ");
		Log.i("Memory",tag+" : "+" max " + Runtime.getRuntime().maxMemory());
		Log.i("Memory",tag+" : "+" total " + Runtime.getRuntime().totalMemory());
		Log.i("Memory",tag+" : "+" free " + Runtime.getRuntime().freeMemory());
		Log.i("Memory",tag+" : "+" total - free " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		Log.i("Memory",tag+" : "+"---------------------------------------------------------- ");
		Log.i("Memory",tag+" : "+" getNativeHeapSize " + Debug.getNativeHeapSize());
		Log.i("Memory",tag+" : "+" getNativeHeapFreeSize " + Debug.getNativeHeapFreeSize());
		Log.i("Memory",tag+" : "+" getNativeHeapAllocatedSize " + Debug.getNativeHeapAllocatedSize());
		Log.i("Memory",tag+" : "+" --------------------------------------------------------- ");
		
	}
}
