package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.pageflip.curl.CurlView;
import com.garnobex.pageflip.curl.PageWatcher;
import com.garnobex.pageflip.curl.WaitScrollAfter;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.epub.data.BookmarkData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.PopupManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;

public class EPubViewer  extends Activity implements CurlView.SizeChangedObserver, WaitScrollAfter.ScrollAfterListener, LoadManager.LoadStateListener {

	private ReadingDataManager mReadingMgr;
	private LoadManager mLoadManager;
	private UserDataManager mUserDataMgr;
	/**
	 * This is the size in pixels of the square in the top-left corner where a touch counts as the
	 * bookmark area, in both orientations.
	 */
	private static int BOOKMARK_TOUCH_OFFSET = 65;
	
	private SeekBar mBookSeekBar;
	private TextView mBookNowPageTxt;
	private TextView mBookMenuModeNowPageTxt;
	private TextView mBookAuthorTxt;
	private TextView mBookTitleTxt;
	private TextView mBookChapterTxt;
	private ImageButton mAddBookmarkImg;
	private ImageButton mcontentsBtn;
	private ImageButton mBookmarkBtn;
	private ImageButton mModeLockBtn;
	
	
	private ImageView mBookmarkCheckingImg;
	private FrameLayout mBookmarkCheckingLayout;
	
	private FrameLayout mViewer_control_layout;
	private LinearLayout mViewer_page_info_layout;

	private ProgressDialog mLoadingProgressDlg;
	public static PopupManager popupManager = null;

	private Boolean controlViewShowing;
	private Boolean isFixedViewMode;
	private CustomWebView mMainWebView;
	private Toast toast;
	Rect mBookMarkAreaForPortrait;
	Rect mBookMarkAreaForLandscape;
	
	private int mPortraitMargin;
	private int mLanscapeMargin;
	private ImageView guideView;
	
	//3DpageTurn
	public CurlView mCurlView;
	private ImageView mViewer_shadow_bg_land;
	private ImageView mViewer_shadow_bg_port;
	public PageWatcher pageWatcher; //for three page turn
	
	private void setViewSize() { // 화면 크기가 변화됨에 따라 각 요소들의 사이즈를 맞춰줍니다.
		mBookMarkAreaForPortrait = new Rect(0, 0, BOOKMARK_TOUCH_OFFSET, BOOKMARK_TOUCH_OFFSET);
		mBookMarkAreaForLandscape = new Rect(0, 0, BOOKMARK_TOUCH_OFFSET, BOOKMARK_TOUCH_OFFSET);
		
		mBookTitleTxt.setText(mReadingMgr.getCurrentBookData().getBookTitle());
		mBookAuthorTxt.setText(mReadingMgr.getCurrentBookData().getBookAuthor());
		guideView = (ImageView)findViewById(R.id.reader_viewer_guide);
		// The guide is shown once: the flag is cleared right after it is made visible, and tapping
		// the guide hides it.
		if(ReaderPreference.isGuideVisible()){
			guideView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
				}
			});
			guideView.setVisibility(View.VISIBLE);
			ReaderPreference.setGuideVisible(false);
		}
		else{
			guideView.setVisibility(View.GONE);
		}

		// Tablets set the lock image as the foreground, while phones set it as the background with
		// phone-specific drawables.
		if(StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE ) {
			if(isFixedViewMode){
				mModeLockBtn.setImageResource(R.drawable.reader_viewer_lock_btn);
			}
			else{
				mModeLockBtn.setImageResource(R.drawable.reader_viewer_unlock_btn);
			}
		}
		else if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE ) {
			if(isFixedViewMode){
				mModeLockBtn.setBackgroundResource(R.drawable.reader_viewer_lock_btn_phone);
			}
			else{
				mModeLockBtn.setBackgroundResource(R.drawable.reader_viewer_unlock_btn_phone);
			}
		}
		
		//// 방향에 따른 사이즈 보정
		/////////////////////////////////////////////////////////////////////////////////////////
		ReaderDebug.Debug("READER_DEBUG","setViewSize() getRotation : " + getRotation());
		if (StateManager.mCurrentOrientation == StateManager.OrientationState.PORTRAIT) {
			guideView.setBackgroundResource(R.drawable.view_guide_port);
			mViewer_page_info_layout.setPadding(mPortraitMargin, 0, 0,0);
			mViewer_control_layout.setPadding(mPortraitMargin, 0,mPortraitMargin, 0);

			mBookAuthorTxt.setVisibility(View.GONE);

			if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE) {
				mViewer_shadow_bg_port.setVisibility(View.VISIBLE);
				mViewer_shadow_bg_land.setVisibility(View.GONE);
				
				// On a portrait tablet the seek bar is a fixed 454 pixels wide, and 934 in
				// landscape, with the same 5 right and 15 bottom margins.
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(454,  ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				param.setMargins(0, 0, 5, 15);	
				mBookSeekBar.setLayoutParams(param);
				
				// The bookmark marker sits 5 pixels inside the side margin.
				mBookmarkCheckingLayout.setPadding(0, 0, mPortraitMargin-5, 0);

				mBookTitleTxt.setMaxWidth(450);
				mBookNowPageTxt.setPadding(40, 0, 0, 0);
			}
			else if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
				// On phones the title width is the screen width minus 284, keeping room for the
				// controls beside it.
				mBookTitleTxt.setMaxWidth(getDeviceWidth()-284);
				mBookmarkCheckingLayout.setPadding(0, 0, 15, 0);
			}
		}
		else {
			guideView.setBackgroundResource(R.drawable.view_guide_land);
			mViewer_page_info_layout.setPadding(mLanscapeMargin, 0, 0,0);
			mViewer_control_layout.setPadding(mLanscapeMargin, 0, mLanscapeMargin, 0);

			if(StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE) {
				mViewer_shadow_bg_port.setVisibility(View.GONE);
				mViewer_shadow_bg_land.setVisibility(View.VISIBLE);
				
				if(controlViewShowing){
					mBookAuthorTxt.setVisibility(View.VISIBLE);
				}
				else{
					mBookAuthorTxt.setVisibility(View.GONE);
				}
				
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(934,  ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				param.setMargins(0, 0, 5, 15);	
				mBookSeekBar.setLayoutParams(param);

				mBookmarkCheckingLayout.setPadding(0, 0, mLanscapeMargin-5, 0);
				mBookTitleTxt.setMaxWidth(300);
				mBookNowPageTxt.setPadding(20, 0, 0, 0);
			}
			else if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
				mBookAuthorTxt.setVisibility(View.GONE);
				mBookTitleTxt.setMaxWidth(getDeviceWidth()-284);
				mBookmarkCheckingLayout.setPadding(0, 0, 15, 0);
			}
		}
	}

	protected void showToast(final Context context, String str1, String str2, int time) {
		TextView tv_1 = new TextView(context);
		TextView tv_2 = new TextView(context);
		tv_1.setText(str1);
		tv_2.setText(str2);
		
		tv_1.setGravity(Gravity.CENTER);
		tv_1.setMaxLines(3);
		tv_1.setEllipsize(TextUtils.TruncateAt.END);
		tv_2.setGravity(Gravity.CENTER);
		
		
		tv_1.setTextSize(18);
		tv_2.setTextSize(12);
		
		float toastWidth;
		float toastHeight;
		int sizeWidth;
		int sizeHeight;

		if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE) {
			toastWidth =0.40f;
			toastHeight = 0.1f;
		}
		else {
			toastWidth =0.60f;
			toastHeight = 0.2f;
		}

		// The toast is sized from the shorter screen side, so it keeps the same size in both
		// orientations; for example, a 1080-wide portrait phone gives 648 by 216.
		if(getDeviceHeight() > getDeviceWidth()) {
			sizeWidth = (int)(getDeviceWidth() * toastWidth);
			sizeHeight = (int)(getDeviceWidth() * toastHeight);
		}
		else{
			sizeWidth = (int)(getDeviceHeight() * toastWidth);
			sizeHeight = (int)(getDeviceHeight() * toastHeight);
		}

		LinearLayout layer = new LinearLayout(context);
		LinearLayout.LayoutParams laypam = new LinearLayout.LayoutParams(sizeWidth, sizeHeight);
		layer.setBackgroundResource(R.drawable.reader_configuratoin_roundback);
		layer.setOrientation(LinearLayout.VERTICAL);
		layer.setGravity(Gravity.CENTER);
		layer.setPadding(20, 5, 20, 5);
		layer.setLayoutParams(laypam);
		layer.addView(tv_1);
		// The second line is added only when it is not blank after trimming.
		if(!str2.trim().equals("")){
			layer.addView(tv_2);
		}

		LinearLayout view = new LinearLayout(context);
		LinearLayout.LayoutParams laypam2 = new LinearLayout.LayoutParams(300, 100);
		view.setLayoutParams(laypam2);
		view.addView(layer);
		view.setGravity(Gravity.CENTER);

		// The single Toast is reused so that each new message replaces the previous one. Its
		// duration is fixed when it is first created: 0 means short and 1 means long.
		if(toast==null) {
			if(time == 0)
				toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			else if(time == 1)
				toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
			toast.setView(view);
		}
		else {
			toast.setView(view);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 9 is the loading spinner. It cannot be cancelled, so loading must dismiss it.
		case 9: {
			mLoadingProgressDlg.setMessage(getResources().getString(R.string.reader_loading_comment));
			mLoadingProgressDlg.setIndeterminate(true);
			mLoadingProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingProgressDlg.setCancelable(false);
			dialog = mLoadingProgressDlg;
		} break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 9:
			mLoadingProgressDlg.setMessage(getResources().getString(R.string.reader_loading_comment));
			mLoadingProgressDlg.setIndeterminate(true);
			mLoadingProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingProgressDlg.setCancelable(false);
			break;
		}
	}
	
	@Override
	public void onUserInteraction() {
		ReaderDebug.Debug("READER_DEBUG","WebViewer.onUserInteraction");
		// Each touch or key press refreshes the display lock.
		setDisplayLock();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ReaderDebug.Debug("READER_DEBUG","WebViewer.onWindowFocusChanged()");
	}
	

	public void webViewChange() {
		ReaderDebug.Debug("READER_DEBUG","webViewChange()");

		// This compares the book's stored scroll mode with the preference, so only one of the
		// three branches runs per call; a mode change takes priority over a background color
		// change or a pending chapter or bookmark jump.
		if ( mReadingMgr.getCurrentBookData().getPageScrollMode() != ReaderPreference.getScrollEffect()) {
			// A value of 2 selects the 3D curl effect; any other value tears the curl view down
			// before the new mode is recorded.
			if(ReaderPreference.getScrollEffect() != 2){
				if(mCurlView!= null) {
					pageWatcher.rewind(false);
					mCurlView.clearPage();
					mCurlView.setVisibility(ViewGroup.GONE);
					mCurlView.requestLayout();
				}

				clear3DView();
			} else {
				///////////////////////////////////////////////////////////////////////////////// 3D Curl Setting
				showProgressDialog();
				initPageTurn();
				ReaderDebug.Debug("3DPageTurn","webViewChange() now page :  "+mReadingMgr.getCurrentBookData().getNowPageIndex());
				
				mReadingMgr.getCurrentBookData().set3DControlChapterIndex(mReadingMgr.getCurrentBookData().getNowChapterIndex());
				// The 3D control index and the script's setPageIndex take a zero-based page, while
				// getNowPageIndex is one-based, hence the -1 in both places.
				mReadingMgr.getCurrentBookData().set3DControlPageIndex(mReadingMgr.getCurrentBookData().getNowPageIndex() - 1);
				mMainWebView.loadUrl("javascript:setPageIndex("+ (mReadingMgr.getCurrentBookData().getNowPageIndex()-1) +")");
			}
			// The new mode is stored only after the switch, so a repeated call with the same
			// preference falls through to the other branches.
			mReadingMgr.getCurrentBookData().setPageScrollMode(ReaderPreference.getScrollEffect());
		} 
		else if (mReadingMgr.getCurrentBookData().getBackgroundColorIndex() != ReaderPreference.getBackgroundColor() ) {
			mReadingMgr.getCurrentBookData().setBackgroundColorIndex(ReaderPreference.getBackgroundColor());
			updateBackgroundColor();

			if(ReaderPreference.getScrollEffect() == 2){
				///////////////////////////////////////////////////////////////////////////////////////////////////////////////// 3D 전용.
				prevent3DPageTurn();
				mCurlView.setVisibility(ViewGroup.GONE);
			}
		}
		else {
			///////////////////////////////////////////////////////////// 3D 전용.
			if(ReaderPreference.getScrollEffect() == 2){
				prevent3DPageTurn();
			}

			// A non-null chapter title on the bookmark singleton means a bookmark was chosen; the
			// chapter is reloaded from its start.
			if(BookmarkData.getInstance().getChapterTitle() != null) {

				popupManager.closePopup();
				mReadingMgr.getCurrentBookData().setNowBookStartPer(0.0);
				mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);
				mReadingMgr.getCurrentBookData().setNowChapterIndex( 
						BookmarkData.getInstance().getBookmarkChapterIndex() );

				mReadingMgr.getCurrentBookData().set3DControlChapterIndex(
						BookmarkData.getInstance().getBookmarkChapterIndex() );
				
				mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
				
				mBookmarkBtn.setSelected(false);
			}

			// A value of -1 means no table-of-contents selection is pending; every path below
			// resets it to -1 so the jump runs once.
			if(mReadingMgr.getCurrentBookData().getSelectedChapterIndex() != -1) {
				mcontentsBtn.setSelected(false);

				popupManager.closePopup(); // 해당 ContentsView 선택시 ContentView 닫음.

				mReadingMgr.getCurrentBookData().set3DControlChapterIndex(
						mReadingMgr.getCurrentBookData().getSelectedChapterIndex() ); // ContentsView 에서 선택한 챕터 인덱스를 저장.
				// Within the current chapter there is no reload, and the script moves to the
				// section id or to the first page.
				if(mReadingMgr.getCurrentBookData().getSelectedChapterIndex() == mReadingMgr.getCurrentBookData().getNowChapterIndex() ) {
					if(!mReadingMgr.getCurrentBookData().getSelectedSectionId().equals("")) {
						mMainWebView.loadUrl("javascript:moveById('"+ mReadingMgr.getCurrentBookData().getSelectedSectionId() +"')");
					}
					else {
						mMainWebView.loadUrl("javascript:setPageIndex(0)");
					}
					mReadingMgr.getCurrentBookData().setSelectedSectionId("");
					mReadingMgr.getCurrentBookData().setSelectedChapterIndex(-1);
				} else {
					mReadingMgr.getCurrentBookData().setNowChapterIndex(
							mReadingMgr.getCurrentBookData().getSelectedChapterIndex());
					mReadingMgr.getCurrentBookData().setSelectedChapterIndex(-1);
					// A start percent of -1.0 is left in place only when a section id is set; with
					// no section id the chapter opens at 0.0.
					mReadingMgr.getCurrentBookData().setNowBookStartPer(-1.0);

					if(mReadingMgr.getCurrentBookData().getSelectedSectionId().equals("")) {
						mReadingMgr.getCurrentBookData().setNowBookStartPer(0.0);
					}

					mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
				}
			}
		}
	}
	
	private void updateReadPosition() {
		try {
			// This is skipped when there is no book data or the chapter list is empty, because the
			// index math below needs at least one chapter.
			if(mReadingMgr.getCurrentBookData() != null && mReadingMgr.getCurrentBookData().getChapterDataList() != null && 
					mReadingMgr.getCurrentBookData().getChapterDataList().size() > 0 ) {
				double _readPosition = PercentageCtrl.getPercentageNowPageOnlyStart(
						mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount(), mReadingMgr.getCurrentBookData().getNowPageIndex());
				_readPosition = ReaderCommon.getDoubleValue(_readPosition);

				double _readPercent;
				// With the total page count known, the stored total percent is used; otherwise the
				// first page of the first chapter is pinned to 0 and the last page of the last
				// chapter to 100, so rounding cannot leave either end short.
				if(StateManager.isCalculatedTotalPage) {
					_readPercent = mUserDataMgr.getPercentInTotal(mReadingMgr.getCurrentBookData().getBookBarCode());
				}
				else {
					if(	mReadingMgr.getCurrentBookData().getNowChapterIndex() == (mReadingMgr.getCurrentBookData().getChapterDataList().size()-1) &&
							mReadingMgr.getCurrentBookData().getNowPageIndex() == mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount() ) {
						_readPercent = 100.0;
					}
					else if( mReadingMgr.getCurrentBookData().getNowChapterIndex() == 0 && mReadingMgr.getCurrentBookData().getNowPageIndex() == 1 ) {
						_readPercent = 0.0;
					}
					else {
						_readPercent = PercentageCtrl.getPercentageInTotal(
							mReadingMgr.getCurrentBookData(), mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());
					}
				}
				ReaderDebug.Debug("READER_DEBUG","updateReadPosition_readPercent : " + _readPercent);

				mReadingMgr.getCurrentBookData().setPercentInChapter(_readPosition);		
				mUserDataMgr.saveReadPositionFile(mReadingMgr.getCurrentBookData().getBookBarCode(), 
						_readPercent, _readPosition, mReadingMgr.getCurrentBookData().getNowChapterIndex() ); // 북키, 전체퍼센트 설정.
			}
		} catch (Exception e) {
			e.printStackTrace();
			ReaderDebug.Error("READER_DEBUG","WebViewer.updateReadPosition() "+e.getMessage());
		}
	}

	public void setPageInfo() { // 화면 과 함께 밑에 보여질 요소들을 설정해줍니다.
		//// 북마크 적용 여부 설정
		/////////////////////////////////////////////////////////////////////////////////////////
		if(mUserDataMgr.checkNowPageisBookMark(mReadingMgr.getCurrentBookData())) {
			mBookmarkCheckingImg.setVisibility(ViewGroup.VISIBLE);
			mAddBookmarkImg.setSelected(true);

			// On phones the bookmark marker is hidden while the control view is showing, even when
			// the page is bookmarked.
			if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE && controlViewShowing) {
				mBookmarkCheckingImg.setVisibility(ViewGroup.GONE);
			}
		}
		else {
			mBookmarkCheckingImg.setVisibility(ViewGroup.GONE);
			mAddBookmarkImg.setSelected(false);
		}

		//// 각 타이틀 설정
		/////////////////////////////////////////////////////////////////////////////////////////
		mBookChapterTxt.setText(mReadingMgr.getNowChapterData().getTitle());

			
		// Page text, the seek bar and the ad are updated only while the total page count is not
		// yet calculated.
		if(!StateManager.isCalculatedTotalPage) {
			if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
				mBookMenuModeNowPageTxt.setText(mReadingMgr.getNowChapterData().getStartPage()+
						mReadingMgr.getCurrentBookData().getNowPageIndex()+"/"+mReadingMgr.getCurrentBookData().getBookTotalPageCount());
			}
			
			// The page number is the chapter's start page plus the in-chapter index, both numeric,
			// so the + adds before the string join; for example, start 40 and index 3 show
			// "43/total".
			mBookNowPageTxt.setText(mReadingMgr.getNowChapterData().getStartPage()+
					mReadingMgr.getCurrentBookData().getNowPageIndex()+"/"+mReadingMgr.getCurrentBookData().getBookTotalPageCount());

			// The seek bar is zero-based while page indexes start at 1, so 1 is subtracted; for
			// example, start 40 and index 3 give progress 42.
			mBookSeekBar.setProgress(mReadingMgr.getNowChapterData().getStartPage() +
					mReadingMgr.getCurrentBookData().getNowPageIndex() - 1);

			showAd();
		}

    }
}
