package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.pageflip.curl.CurlView;
import com.garnobex.pageflip.curl.WaitScrollAfter;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderFileUtil;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.epub.data.BookmarkData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.PopupManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;

public class EPubViewer extends Activity implements CurlView.SizeChangedObserver , WaitScrollAfter.ScrollAfterListener, LoadManager.LoadStateListener {

	private int mPageMode = 0;

	public static PopupManager popupManager = null;

	private ProgressDialog mLoadingProgressDlg;

	private CustomWebView mMainWebView, mBackWebView;

	private boolean mBlackMode = false;

	private boolean mIsChangeFontSize = false;

	private ImageView mViewer_Back_Img;

	private ReadingDataManager mReadingMgr;
	private HtmlStringMaker mHtmlStringMaker;

	private TextView mBookTitleTxt;
	private TextView mBookAuthorTxt;
	private TextView mBookNowPageTxt;
	private TextView mBookChapterTxt;

	private Boolean	isFixedViewMode;

	private Configuration mCurrentconfiguration;

	private int mTempHeight;

	private float webkitWidth;

	private float webViewScale;

	public void loadChapterHtmlPage(int _chapterIndex, boolean isDrm, WebView webView){

			ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadChapterHtmlPage() ");

			if( mReadingMgr != null && mReadingMgr.getCurrentBookData() != null ) {

				CurrentBookData bookData = mReadingMgr.getCurrentBookData();

				// Negative chapter indexes are clamped to 0. Indexes past the end are rejected
				// below.
				if( _chapterIndex <= 0 ) {
					_chapterIndex = 0;
				}

				if( bookData == null ) {
					ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadChapterHtmlPage() CurrentBookData is null");
					closeView();
				}

				// Reaching this line requires bookData to be non-null, because the outer condition
				// already checked getCurrentBookData.
				if( bookData.getChapterDataList().size() == 0 || _chapterIndex >= bookData.getChapterDataList().size() ) {
					ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadChapterHtmlPage() CurrentBookData.ChapterDatas is wrong");
					closeView();
					return;
				}

				String htmlFileName = ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(_chapterIndex)).getFileName();

				ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadChapterHtmlPage() " + htmlFileName +":"+_chapterIndex);

				if( !ReaderFileUtil.checkFile(mReadingMgr.getCurrentBookData().getWorkPath(), htmlFileName) ) {

					ReaderDebug.Error("READER_DEBUG", "EpubViewer.loadChapterHtmlPage() file is not exist! " + mReadingMgr.getCurrentBookData().getWorkPath() + " : "+ htmlFileName);
					closeView();

				} else {

					String link = "/";
					// A slash at index 0 or no slash at all leaves link as "/", so the base URL is
					// the work path root.
					int pos = htmlFileName.lastIndexOf("/");
					if(htmlFileName.lastIndexOf("/") > 0) {
						link = "/" + htmlFileName.substring(0, pos).trim()+"/";
					}

					String htmlContents;

					// This compares references, not string contents, so a cached chapter is reused
					// only when getHtmlContents returns a different String object from the
					// literal. An equal but separate empty string still counts as cached.
					if( ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(_chapterIndex)).getHtmlContents() != "" ){
						// 파일명과 소스를 가지고 있으면 패스함.
						htmlContents = ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(_chapterIndex)).getHtmlContents();
					} else {
						// setContentsString must fill mHtmlStringMaker before
						// getChapterHtmlContent is read. When it returns false the viewer closes
						// without loading anything.
						if( mReadingMgr.setContentsString(this, _chapterIndex) ){
							htmlContents = mHtmlStringMaker.getChapterHtmlContent();
						}else{
							closeView();
							return;
						}
					}

					// The base URL points at the chapter's own folder inside the work path, so
					// relative image and style links in the HTML resolve against that folder.
					// Example: "OEBPS/Text/ch1.xhtml" gives link "/OEBPS/Text/".
					webView.loadDataWithBaseURL("file:////"+mReadingMgr.getCurrentBookData().getWorkPath()+link, htmlContents, "text/html", "utf-8", null);

					ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadChapterHtmlPage().End");

				}

			} else {

				finish();

			}
	}

	public void loadTotalHtmlPage(boolean isDrm){

		// closeView does not return here, so execution continues into getNowChapterData even when
		// the list is null.
		if (mReadingMgr.getCurrentBookData().getChapterDataList() == null) {
			ReaderDebug.Debug("READER_DEBUG", "loadTotalHtmlPage getChapterDataList() is null");
			closeView();
		}

		String htmlFileName = mReadingMgr.getNowChapterData().getFileName();

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadTotalHtmlPage() " + htmlFileName + ":" + mReadingMgr.getCurrentBookData().getNowChapterIndex());

		// As above, a missing file only triggers closeView; the total HTML is still loaded
		// afterwards.
		if (!ReaderFileUtil.checkFile(mReadingMgr.getCurrentBookData().getWorkPath(), htmlFileName)) {
			ReaderDebug.Error("READER_DEBUG", "EpubViewer.loadTotalHtmlPage() file is not exist! " + mReadingMgr.getCurrentBookData().getWorkPath() + " : " + htmlFileName);
			closeView();
		}

		String link = "/";
		int pos = htmlFileName.lastIndexOf("/");
		if(htmlFileName.lastIndexOf("/") > 0) {
			link = "/" + htmlFileName.substring(0, pos).trim() + "/";
		}

		String htmlContents = mHtmlStringMaker.getTotalHtmlContent();

		mMainWebView.loadDataWithBaseURL("file:////" + mReadingMgr.getCurrentBookData().getWorkPath() + link, htmlContents, "text/html", "utf-8", null);

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadTotalHtmlPage().End");
	}

	private void setWebkitWidth(float _width){
	  webkitWidth = _width;
	}

	private int getWebkitWidth(){
		return Math.round(webkitWidth);
	}

	/**
	 * This gives the horizontal offset where page pageNum starts, as pages are laid out side by
	 * side at the rounded webkit width. Example: width 360.4 rounds to 360, so page 3 starts at
	 * 1080.
	 */
	private int getRealPageWidth(int pageNum){
		return pageNum * getWebkitWidth();
	}

	public String getBackgroundColor(int idx){
		return ReaderCommon.getReaderBackgroundColorValue()[idx];
	}

	private void updateBackgroundColor(){

		int colorIdx = mReadingMgr.getCurrentBookData().getBackgroundColorIndex();

		String titleColor,bottomColor;

		// Index 0 is the dark theme: the body text is set to white and the header and footer text
		// are also white.
		if( colorIdx == 0 ) {
			mMainWebView.loadUrl("javascript:updateBodyStyle( '"+ getBackgroundColor(colorIdx) + "' , '#FFFFFF' );");
			titleColor = "#ffffff";
			bottomColor = "#ffffff";
			mBlackMode = true;

		} else {
			mMainWebView.loadUrl("javascript:updateBodyStyle( '"+ getBackgroundColor(colorIdx) + "' , '#000000' );");
			titleColor = "#000000";
			bottomColor = "#474747";
		}

		mBookNowPageTxt.setTextColor(Color.parseColor(bottomColor));

		// On phones the title and chapter text are forced to white whatever the theme is. The
		// page-number colour is applied before this override, so it keeps the theme colour.
		if( StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE ){
			titleColor = "#ffffff";
			bottomColor = "#ffffff";
		}

		mBookTitleTxt.setTextColor(Color.parseColor(titleColor));
		mBookAuthorTxt.setTextColor(Color.parseColor(titleColor));
		mBookChapterTxt.setTextColor(Color.parseColor(bottomColor));

		mMainWebView.setBackgroundColor(Color.parseColor(getBackgroundColor(colorIdx)));

		mViewer_Back_Img.setBackgroundColor(Color.parseColor(getBackgroundColor(colorIdx)));

		// mBlackMode is always false after this method returns, even when index 0 set it to true
		// above.
		mBlackMode = false;
	}

	private void showProgressDialog(int _id){
		// The dialog is created lazily and shown only when it is not already showing, so repeated
		// calls do not stack dialogs. The id argument is not used.
		try {
			if( mLoadingProgressDlg == null ) mLoadingProgressDlg = new ProgressDialog(this);

			if(mLoadingProgressDlg != null && !mLoadingProgressDlg.isShowing()){
				mLoadingProgressDlg.setMessage(getResources().getString(R.string.reader_loading_comment));
				mLoadingProgressDlg.setCancelable(false);
				mLoadingProgressDlg.show();
			}
		} catch (Exception e) {
			ReaderDebug.Error("READER_DEBUG", "WebViewer.viewProgressDialog(int) " + e.getMessage());
		}
	}

	private void showProgressDialog(){
		try {
			showProgressDialog(9);
		} catch (Exception e) {
			ReaderDebug.Error("READER_DEBUG", "WebViewer.viewProgressDialog() " + e.getMessage());
		}
	}

	private void closeProgressDialog(){
		try {
			if(mLoadingProgressDlg != null && mLoadingProgressDlg.isShowing()){
				mLoadingProgressDlg.dismiss();
			}
	  	  // The dialog is dropped after dismissal so the next show builds a fresh one.
	  	  mLoadingProgressDlg = null;
		} catch (Exception e) {
			ReaderDebug.Error("READER_DEBUG", "WebViewer.closeProgressDialog() " + e.getMessage());
		}
	}

	/**
	 * This maps the display rotation and configuration into 0 to 3 for applyRotate, or -1 when the
	 * orientation is neither portrait nor landscape. In portrait an even rotation is shifted, with
	 * 0 becoming 3, so portrait always gives an odd value. In landscape an odd value is lowered by
	 * one, so landscape gives an even value.
	 */
	private int getRotation(){

		Display getOrient = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int getRotation = getOrient.getOrientation();
		int rotation = Integer.parseInt(Build.VERSION.SDK);

		if(mCurrentconfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if(getRotation % 2 != 1) {
				if(getRotation == 0) {
					// 정방향일 경우
					getRotation = 3;
				} else {
					// 역방향일 경우
					getRotation = getRotation - 1;
				}
			}

		}else if(mCurrentconfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Below SDK 9 landscape is always reported as 0.
			if(rotation < 9) {
				// SDK 9 미만 버전 대응
				getRotation = 0;
			} else if(getRotation % 2 != 0) {
				getRotation = getRotation - 1;
			}

		}else{
			getRotation = -1;
		}

		return getRotation;
	}

	private void applyRotate() {

		String lockMsg = "화면잠금 상태";
		String unlockMsg = "화면잠금 해제";

		if(isFixedViewMode) {

			// Each locked rotation sets a fixed orientation and saves a mode from 1 to 4. A
			// rotation of -1 matches no case, so nothing is locked or saved.
			switch (getRotation()) {
			case 0:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				showToast(this, lockMsg, "", Toast.LENGTH_SHORT);
				ReaderPreference.setRotationMode(2);
				break;
			case 1:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				showToast(this, lockMsg, "", Toast.LENGTH_SHORT);
				ReaderPreference.setRotationMode(3);
				break;
			case 2:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				showToast(this, lockMsg, "", Toast.LENGTH_SHORT);
				ReaderPreference.setRotationMode(4);
				break;
			case 3:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				showToast(this, lockMsg, "", Toast.LENGTH_SHORT);
				ReaderPreference.setRotationMode(1);
				break;
			}

		} else {
			// Unlocking returns to sensor-driven orientation and stores mode 0.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			showToast(this, unlockMsg, "", Toast.LENGTH_SHORT);
			ReaderPreference.setRotationMode(0);
		}
	}

	private int getDeviceHeight() {
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);

	    return dm.heightPixels;
	}

	private int getDeviceWidth() {
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);

	    return dm.widthPixels;
	}

	public float getWebviewScale(){
		return mMainWebView.getScale();
	}

	public int getWebviewWidth(){
		return mMainWebView.getWidth();
	}

	public void setWebviewScale(float oldScale, float newScale){

		// This converts the stored width back to unscaled units and then reapplies the new zoom.
		// Example: width 720 at old scale 2 and new scale 1.5 becomes 540.
		float oldWidth = getWebkitWidth()/oldScale;

		ReaderDebug.Debug("READER_DEBUG", "setWebviewScale oldWidth : " + oldWidth);
		ReaderDebug.Debug("READER_DEBUG", "setWebviewScale newWidth : " + oldWidth * newScale);

		setWebkitWidth(oldWidth * newScale);
	}

	private void setPageControl(){

		int _movePageIndex = 0;

		ReaderDebug.Debug("3DPageTurn", "setPageControl  ");

		// The branches are checked in priority order and only one runs: last page, then pending
		// bookmark, then font-size change, then start percentage, then section id, then the 3D
		// page index.
		if( mReadingMgr.getCurrentBookData().isLastPage() ) { // 마지막 페이지
			mReadingMgr.getCurrentBookData().setNowPageIndex(mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());
			// The stored page index is 1-based and the JS page index is 0-based, hence the -1 here
			// and the +1 below.
			mMainWebView.loadUrl("javascript:setPageIndex("+(mReadingMgr.getCurrentBookData().getNowPageIndex()-1)+");");
			mReadingMgr.getCurrentBookData().setLastPage(false);
		} else if( BookmarkData.getInstance().getChapterTitle() != null ){

			_movePageIndex = PercentageCtrl.getPageIndex4StartPer(BookmarkData.getInstance().getBookmarkPerInChapter(), mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());

			mMainWebView.loadUrl("javascript:setPageIndex("+_movePageIndex+");");

			// The bookmark is cleared so it is applied only once.
			BookmarkData.getInstance().setBookmarkData(null);
			mReadingMgr.getCurrentBookData().setNowPageIndex(_movePageIndex+1);

			mReadingMgr.getCurrentBookData().set3DControlPageIndex(_movePageIndex+1);

		} else if( mIsChangeFontSize ){
			ReaderDebug.Debug("READER_DEBUG", "setPageControl >> Type4 >> Call ");

			_movePageIndex = PercentageCtrl.getPageIndex4StartPer(mReadingMgr.getCurrentBookData().getPercentInChapter(), mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());

			// Setting the start percentage to -1 marks it as consumed; the branch below runs only
			// when it is at least 0.
			mReadingMgr.getCurrentBookData().setNowBookStartPer(-1f);

			mReadingMgr.getCurrentBookData().setNowPageIndex(_movePageIndex + 1);
			mReadingMgr.getCurrentBookData().set3DControlPageIndex(_movePageIndex + 1);

			mMainWebView.loadUrl("javascript:setPageIndex("+_movePageIndex+");");

			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);

			mIsChangeFontSize = false;

		} else if( mReadingMgr.getCurrentBookData().getNowBookStartPer() >= 0 ) {
			ReaderDebug.Debug("READER_DEBUG", "setPageControl >> Type5 >> Call ");
			ReaderDebug.Debug("3DPageTurn", "setPageControl percentage : "+mReadingMgr.getCurrentBookData().getNowBookStartPer());

			_movePageIndex = PercentageCtrl.getPageIndex4StartPer(mReadingMgr.getCurrentBookData().getNowBookStartPer(), mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());
			mReadingMgr.getCurrentBookData().setNowPageIndex(_movePageIndex + 1);
			mReadingMgr.getCurrentBookData().set3DControlPageIndex(_movePageIndex + 1);
			mReadingMgr.getCurrentBookData().setNowBookStartPer(-1f);

			mMainWebView.loadUrl("javascript:setPageIndex("+_movePageIndex +");");
		} else if (!mReadingMgr.getCurrentBookData().getSelectedSectionId().equals("")) {
			mMainWebView.loadUrl("javascript:moveById('" + mReadingMgr.getCurrentBookData().getSelectedSectionId() + "')");
			mReadingMgr.getCurrentBookData().setSelectedSectionId("");
		}  else if( ReaderPreference.getScrollEffect() == 2 && mReadingMgr.getCurrentBookData().get3DControlPageIndex() != -1 ){
			mMainWebView.loadUrl("javascript:setPageIndex("+mReadingMgr.getCurrentBookData().get3DControlPageIndex()+");");
		}

		// Updating the position and page info happens after the move, so it uses the new page
		// index. The flag is reset first so this runs only once.
		if( mReadingMgr.getCurrentBookData().isUpdateReadPosition() ) {
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(false);
			updateReadPosition();
			setPageInfo();
		}

		ReaderDebug.Debug("READER_DEBUG", "setPageControl webview scale : " + mMainWebView.getScale());
		ReaderDebug.Debug("READER_DEBUG", "setPageControl End");
	}

	private void calculatePageFromViewSize(){

		mTempHeight = getDeviceHeight();

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.calculatePageFromViewSize() tempHeight : " + mTempHeight);

		int rotation = Integer.parseInt(Build.VERSION.SDK);

		int webviewHeight;
		int webviewWidth;

		webviewHeight = getDeviceHeight();
		webviewWidth = getDeviceWidth();

		// SDK 11, 12버전일 경우 webviewHeight에서 48을 뺌.
		if(rotation == 11 || rotation == 12) {
			webviewHeight -= 48;
		}

		float tmpHeight = webviewHeight;
		float tmpWidth = webviewWidth;

		webViewScale = mMainWebView.getScale();

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.calculatePageFromViewSize() mWebViewMain.getScale() : " + webViewScale);

		// This test compares a float remainder with exactly 1, so almost any scale takes the
		// division branch. Example: a 1080-pixel-wide display at scale 1.5 gives tmpWidth 720.
		if((float)webviewWidth % webViewScale != 1) {
			tmpWidth = (float)webviewWidth / webViewScale;
			tmpHeight = (float)webviewHeight / webViewScale;
		}

		String fontValue = ReaderCommon.getReaderFontSize(ReaderPreference.getFontSize());

		int handedness = 1;

		if( StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE ) handedness = 0;

		// Single-chapter loading uses page mode 1 here, and the whole-book load uses 0.
		if ( StateManager.mCurrentLoadingState != StateManager.LoadingState.TOTAL_CONTENTS_LOAD ) {
			mPageMode = 1;
		} else {
			mPageMode = 0;
		}

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.calculatePageFromViewSize() : webviewHeight="+tmpHeight +" : webviewWidth="+tmpWidth);

		mMainWebView.loadUrl("javascript:getWindowWidth(" + mHtmlStringMaker.getHtmlHeightMargin() / webViewScale + "," + mHtmlStringMaker.getHtmlWidthMargin() / webViewScale + "," + tmpHeight + "," + tmpWidth + "," + getRotation() + "," + mPageMode + ",'" + fontValue + "',"+handedness+");");

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.calculatePageFromViewSize() End");
	}

	private void requestCalculatePage(LoadManager.LoadingMode mode){

		int rotation = Integer.parseInt(Build.VERSION.SDK);

		int webviewHeight;
		int webviewWidth;

		webviewHeight = getDeviceHeight();
		webviewWidth = getDeviceWidth();

		if(rotation == 11 || rotation == 12) {
			webviewHeight -= 48;
		}

		float tmpHeight = webviewHeight;
		float tmpWidth = webviewWidth;

		// The scale is read from the WebView that will run the calculation: the main view for
		// chapter mode and the back view for whole-book mode. Any other mode keeps the previous
		// scale.
		if( mode == LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE )
			webViewScale = mMainWebView.getScale();
		else if( mode == LoadManager.LoadingMode.TOTAL_CONTENTS_MODE )
			webViewScale = mBackWebView.getScale();

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.requestCalculatePage() mMainWebView.getScale() : "+webViewScale);
		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.requestCalculatePage() : webviewHeight="+tmpHeight +" : webviewWidth="+tmpWidth);

		String fontValue = ReaderCommon.getReaderFontSize(ReaderPreference.getFontSize());

		float scale = getResources().getDisplayMetrics().density;

		if( StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE ) {
			mPageMode = 0;
		} else {
			// An odd getRotation value means portrait, which uses single-page mode. An even value
			// means landscape, which uses mode 1. Phones always use single-page mode.
			if( getRotation() % 2 != 0 ) {
				// Portrait Mode
				mPageMode = 0;
			} else {
				// Landscape Mode
				mPageMode = 1;
			}
		}

		String searchKeyword = "";
		// popupManager is static and must already hold a search field whenever isMoveSearchPage is
		// set.
		if( StateManager.isMoveSearchPage ) searchKeyword = popupManager.mSearchEditText.getText().toString();
		// 자바스크립트 문자열 안에 넣기 위해 이스케이프함.
		searchKeyword = searchKeyword.replace("\\", "\\\\").replace("'", "\\'");

		if( mode == LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE )
			mMainWebView.loadUrl("javascript:calculatePageChapterMode("+tmpWidth+","+ tmpHeight+","+ mHtmlStringMaker.getHtmlWidthMargin() / webViewScale +","+ mHtmlStringMaker.getHtmlHeightMargin()/ webViewScale +","+ mPageMode +",'"+ fontValue +"',"+ scale+",'"+searchKeyword+"');");
		else if( mode == LoadManager.LoadingMode.TOTAL_CONTENTS_MODE )
			mBackWebView.loadUrl("javascript:calculatePageTotalMode("+tmpWidth+","+tmpHeight+","+ mHtmlStringMaker.getHtmlWidthMargin() / webViewScale +","+ mHtmlStringMaker.getHtmlHeightMargin() / webViewScale +","+ mPageMode +",'"+ fontValue +"',"+ scale  +");");


		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.requestCalculatePage() End");
	}

}
