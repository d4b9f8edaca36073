package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.garnobex.pageflip.curl.CurlView;
import com.garnobex.pageflip.curl.PageWatcher;
import com.garnobex.pageflip.curl.WaitScrollAfter;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderStringUtil;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPubViewer extends Activity implements CurlView.SizeChangedObserver,WaitScrollAfter.ScrollAfterListener,LoadManager.LoadStateListener{
	
	/** 정보 관리 **/
	private ReadingDataManager mReadingMgr;
	private LoadManager mLoadManager;
	/** 화면 뷰 **/
	private ViewFlipper switcher;
	private CustomWebView mMainWebView;
	private WebView mSearchWebView;
	
	public PageWatcher pageWatcher;
	
	private SeekBar mBookSeekBar;
	
	public static long start;
	
	/** 뷰 로딩 상태 (7 : 검색용 innerText 로딩) **/
	public static int mStatusViewLoad = 1;
	
	/** 스레드 **/
	private Handler mHandler;
	/** 총 페이지 계산되는 handler **/
	private Handler mTotalPageCalculateHandler;
	/** 페이지 턴 3D 에펙 계층 **/
	private Handler mPageTurnEffectHandler;
	/** 백그라운드 총페이지 계산중 로딩되는 챕터의 index**/
	private int mBackLoadChapterIndex;
	
	@Override
	public void onScroll() {
		if(mReadingMgr == null || mReadingMgr.getCurrentBookData() == null) {
			return;
		}
			
		ReaderDebug.debug("LoadManager", "LoadStateListener.onScroll()");
		setPageControl();
	}

	@Override
	public void onLoadFinish() {
		if(mReadingMgr == null || mReadingMgr.getCurrentBookData() == null) {
			return;
		}
			
		ReaderDebug.debug("LoadManager", "LoadStateListener.onLoadFinish()");
		contentsViewingStart();
	}
	
	public void changeIndent(int para){
		mMainWebView.loadUrl("javascript:changeIndent("+para+");");
	}
	public void changeLineSpace(int para){
		mMainWebView.loadUrl("javascript:changeLineSpace("+para+");");
	}
	public void changeLetterSpcae(int para){
		mMainWebView.loadUrl("javascript:changeLetterSpace("+para+");");
	}
	public void changeUnitSpcae(int para){
		mMainWebView.loadUrl("javascript:changeUnitSpace("+para+");");
	}
	public void changeMargin(int para){
		mMainWebView.loadUrl("javascript:changeMargin("+para+");");
	}
	
	
	/** 총 페이지를 계산 하기위해 chapter 별로 계산하는 webView **/
	class BackWebViewJSObject {
		public void jsDebug(String s){
			ReaderDebug.debug("READER_DEBUG", "BackWebViewJSObject.jsDebug() : " + s);
		}
		/** html 읽어 들이고 페이지 수 받아오는 함수 **/
		public void setHtmlPageCount(int pageCount, String chapterInnerText) {
			ReaderDebug.debug("READER_DEBUG", "setHtmlPageCount() pageCount : " + pageCount);
			if(mReadingMgr == null || mReadingMgr.getCurrentBookData() == null) {
				return;
			}
			// A negative index means no background chapter count is running, so a late callback is
			// ignored.
			if(mBackLoadChapterIndex < 0) {
				return;
			}
			
			mReadingMgr.getCurrentBookData().getChapterDataList().get(mBackLoadChapterIndex).setHavePage(pageCount);
			mReadingMgr.getCurrentBookData().getChapterDataList().get(mBackLoadChapterIndex).setInnerText(chapterInnerText);
			// Each callback advances to the next chapter; message 1 asks the handler to load it,
			// and message 2 says every chapter has been counted.
			mBackLoadChapterIndex++;
			/** 다음 챕터 카운터 **/
			if(mBackLoadChapterIndex < mReadingMgr.getCurrentBookData().getChapterDataList().size()) {
				mTotalPageCalculateHandler.sendMessage(mTotalPageCalculateHandler.obtainMessage(1));
			} else {
				mTotalPageCalculateHandler.sendMessage(mTotalPageCalculateHandler.obtainMessage(2));
			}
		}
		
		public void setChapterInnerText(String chapterInnerText) {
			ReaderDebug.debug("READER_DEBUG", "setChapterInnerText() mBackLoadChapterIndex : " + mBackLoadChapterIndex);
			// The bound check keeps a callback that comes after the last chapter from going past
			// the end of the list; the index still advances so message 2 is sent.
			if(mBackLoadChapterIndex < mReadingMgr.getCurrentBookData().getChapterDataList().size()) {
				mReadingMgr.getCurrentBookData().getChapterDataList().get(mBackLoadChapterIndex).setInnerText(chapterInnerText);
			}
			mBackLoadChapterIndex++;
			
			if(mBackLoadChapterIndex < mReadingMgr.getCurrentBookData().getChapterDataList().size()) {
				mHandler.sendMessage(mHandler.obtainMessage(1));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(2));
			}
		}
	}
	
	/** 뷰멤버 WebViewClient **/
	private class MyWebViewClient extends WebViewClient { 
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
             // Every navigation is cancelled by returning true; only a url with the current page's
             // scheme and authority is loaded again in the same view.
             if(isSameOrigin(view.getUrl(), url)) {
                 view.loadUrl(url);
             }
             return true;
        }

		private boolean isSameOrigin(String currentUrl, String targetUrl) {
			if(targetUrl == null) {
				return false;
			}
			// With no current url, such as before the first load, any non-null target is allowed.
			if(currentUrl == null) {
				return true;
			}
			Uri current = Uri.parse(currentUrl);
			Uri target = Uri.parse(targetUrl);
			return TextUtils.equals(current.getScheme(), target.getScheme())
					&& TextUtils.equals(current.getAuthority(), target.getAuthority());
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// State 7 is the search view's innerText load, so it must not switch the displayed
			// child or change the main view's load state.
			if(mStatusViewLoad != 7) {
				mStatusViewLoad = 2;
				switcher.setDisplayedChild(1);
				super.onPageStarted(view, url, favicon);
			}
		}

		/** webView finish **/
		@Override
		synchronized public void onPageFinished(WebView view, String url) {
			ReaderDebug.Debug("WebViewRoad", "EpubViewer.MyWebViewClient.onPageFinished() url : " + url);
			// The about:blank load is used only to clear a view, so it must not start page
			// counting or the search text extraction.
			if(url.equals("about:blank")){
				return;
			} else {
				ReaderDebug.Debug("WebViewRoad", "EpubViewer.MyWebViewClient.onPageFinished()");
				if(mStatusViewLoad == 7) {
					mSearchWebView.loadUrl("javascript:getInnerTextList();");
				} else {
					mLoadManager.setLoadState(LoadManager.LoadState.CALCULATE, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
					// The total page count starts only once, while the whole book is loading and
					// no total exists yet.
					if(StateManager.mCurrentLoadingState == StateManager.LoadingState.TOTAL_CONTENTS_LOAD && !StateManager.isCalculatedTotalPage) {
						mTotalPageCalculateHandler.sendMessage(mTotalPageCalculateHandler.obtainMessage(0));
					}
					printMemory("load finish");
				}
			}
		}
	}
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 percent in search mode the chapter text is requested and the base call is
			// skipped.
			if(newProgress == 100) {
				if(mStatusViewLoad == 7) {
					view.loadUrl("javascript:getChapterInnerText();");
					return;
				} else {
					mLoadManager.setLoadState(LoadManager.LoadState.CALCULATE, LoadManager.LoadingMode.TOTAL_CONTENTS_MODE);
				}
			}
			
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/** webView js interface object **/
	class MyJavaScriptObject {
		public void htmlDebug(String _s){
			ReaderDebug.Debug("READER_DEBUG", "MyJavaScriptObject.htmlDebug >> " + _s);
		}
		public void htmlDebug2(String _s, String _s2){
			ReaderDebug.Debug(_s, _s2);
		}
		/** 페이지 턴이 끝난후 해당 페이지를 찾아 전달 해주는 콜백(callback) **/
		public void scrollAfter(String _s) {
			// Message 5 is sent on every scroll callback until the load manager reaches FINISH.
			if(mLoadManager.getLoadState() != LoadManager.LoadState.FINISH) {
				mHandler.sendMessage(mHandler.obtainMessage(5));
			}
			
			/** 3D pageTurn effect **/
			/** 2면 3d 이펙과 관련 된 flog 3D EFFECT 정보 받는다. **/
			if(ReaderPreference.getScrollEffect() == 2
					&& !StateManager.isCalculatedTotalPage) {
				ReaderDebug.debug("3DPageTurn", "scrollAfter page :" + _s);
				try {
					JSONObject json = new JSONObject(_s);
					/** 하나의 챕터의 좌표로 변환하여 전달된다 따라서 로딩중인 챕터 부터의 좌표 전달되기 때문에 다음과 같이 계산 **/
					int page = json.getInt("pos");
					// The script reports a position inside the chapter being loaded for the 3D
					// effect, so the chapter's start page is added to turn it into a book-wide
					// page number.
					int p = mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex()).getStartPage() + page;
					ReaderDebug.debug("3DPageTurn", "scrollAfter T page :" + p);
					mPageTurnEffectHandler.sendMessage(mPageTurnEffectHandler.obtainMessage(2, p));	// 페이지 정보 전달
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * <ul>하이퍼링크, 이미지 클릭 될 때 
		 * @param url 이미지/링크 url
		 * @param i 1 : 클릭된 곳이 이미지 / 2 : 클릭된 곳이 사이트 링크
		 */
		public void HitTestResult(String url, int i) {
			ReaderDebug.debug("READER_DEBUG", "HitTestResult url : " + url);
			String filePath = "";
			String value = "";
			/** HrefLinkValue 객체 **/
			LinkValue linkValue;
			switch (i) {
				case 0 :
					controlContentsClick(3, null);
					break;
				case 1 : 
					if(url == null || url.length() <= 0) {
						controlContentsClick(3, null);
						break;
					}
					// url 값중  URL주소만 발체 해내기 src=" ", src=' '
					value = ReaderStringUtil.getMatcherText("src=\".*?\"", url);
					if(value.length() <= 0) {
						value = ReaderStringUtil.getMatcherText("src='.*?'", url);
					}
					ReaderDebug.debug("READER_DEBUG", "HitTestResult value : " + value);
					// Only a match longer than 6 characters is treated as an image path, e.g. the
					// 7-character src="a" yields "a"; anything shorter falls through to the link
					// case below.
					if(value.length() > 6) {
						// The start skips the '=' and the opening quote, and the substring below
						// drops the closing quote, so src="img/a.png" gives img/a.png.
						int start = value.indexOf("=");
						if(start == -1) {
							start = 6;
						} else {
							start += 2;
						}
						String fileName = value.substring(start, value.length() - 1);
						Uri mUri = Uri.parse(fileName);
						filePath = mUri.getPath();
						ReaderDebug.debug("READER_DEBUG", "HitTestResult filePath : " + filePath);
						controlContentsClick(i, filePath);
						break;
					}
					// src 가 없으면 링크로 처리
				case 2 : 
					if(url == null || url.length() <= 0) {
						controlContentsClick(3, null);
						break;
					}
					// url 값중  URL주소만 발체 해내기 href=" ", href=' '
					value = ReaderStringUtil.getMatcherText("href=\".*?\"", url);
					if(value.length() <= 0) {
						value = ReaderStringUtil.getMatcherText("href='.*?'", url);
					}
					ReaderDebug.debug("READER_DEBUG", "HitTestResult value : " + value);
					// Anything of 7 characters or fewer, such as href="", holds no usable target,
					// so the click is reported as type 3 with no value.
					if(value.length() <= 7) {
						controlContentsClick(3, null);
						break;
					}
					int hrefvStart = value.indexOf("=");
					if(hrefvStart == -1) {
						hrefvStart = 7;
					} else {
						hrefvStart += 2;
					}
					String hrefvValue = value.substring(hrefvStart, value.length() - 1);
					linkValue = new LinkValue();
					
					// Only values starting with http, mailto or tel become external links; every
					// other value is split at the first '#' into a file and an element id.
					if(hrefvValue.startsWith("http") || hrefvValue.startsWith("mailto") || hrefvValue.startsWith("tel")) {	// 외부 링크
						linkValue.setType(1);	// external link
						linkValue.setUrl(hrefvValue);
						linkValue.setId("");
						
					} else {	// 내부 링크 url#id
						linkValue.setType(2);	// internal link
						int index = hrefvValue.indexOf("#");
						if(index != -1) {	// id 있는 경우
							linkValue.setUrl(hrefvValue.substring(0, index));
							linkValue.setId(hrefvValue.substring(index + 1));
						} else {			// id 없는 경우
							linkValue.setUrl(hrefvValue);
							linkValue.setId("");
						}
					}
					controlContentsClick(i, linkValue);
					break;
				default : 
					controlContentsClick(3, null);
					break;
			}
		}
		
		/** 
		 * 검색 내용 View 보여주는 쓰레드 계층
		 * @param sentence 각 페이지 검색 후 보여줄 sentence */
		synchronized public void searchListDisplay(double[] percentage, String[] sentence) {
			if(!StateManager.isMoveSearchPage) {
				contentsSearch(percentage, sentence);
			}
		}
		
		/**
		 * 강제로 페이지 이동하게 하는 값 0~1.0 사이의 값
		 * @param percentage
		 */
		public void setPercentageById(final double percentage) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int movePageIndex;
					try {
						ReaderDebug.debug("READER_DEBUG", "setPercentageById percentage : " + percentage);
						// The percentage runs from 0 to 1.0 and is turned into a page index of the
						// current chapter; the stored page index is 1-based, so one is added.
						movePageIndex = PercentageCtrl.getPageIndex4StartPer(percentage, mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());
						mReadingMgr.getCurrentBookData().setNowPageIndex(movePageIndex + 1);
						mHandler.sendMessage(mHandler.obtainMessage(3));
				    } catch (Exception e) {
				    	e.printStackTrace();
				    }
				}
			}).start();
		}
		
		/**
		 * 상세 검색에서 컨텐츠에 대한 innerText 담기위해 seartchWebView로부터의 호출
		 * @param innerText html 내부의 text
		 */
		public void setInnerTextList(final String[] innerText) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ReaderDebug.Debug("READER_DEBUG", "setInnerText() start");
						// Texts are matched to chapters by position, so the array must not be
						// longer than the chapter list or get() throws, which the catch only logs.
						for(int i = 0; i < innerText.length; i++) {
							ChapterData chapterData;
							chapterData = mReadingMgr.getCurrentBookData().getChapterDataList().get(i);
							chapterData.setInnerText(innerText[i]);
						}
						StateManager.mSearchDataState = true;
						mHandler.sendMessage(mHandler.obtainMessage(2));
				    } catch (Exception e) {
				    	e.printStackTrace();
				    }
				}
			}).start();
		}
		
		
		public void totalPageLoadingData(String page, String startPer, String totalInnerText) {
			mStatusViewLoad = 6;	// totalPageLoadingData
			StateManager.mCurrentLoadingState = StateManager.LoadingState.CHAPTER_CONTENTS_LOAD;
			ReaderDebug.Debug("READER_DEBUG", "totalPageLoadingData StateManager.mCurrentLoadingState : " + StateManager.mCurrentLoadingState);
			try {
				String totalPageDataTemp = page;
				ReaderDebug.Debug("READER_DEBUG", "totalPageLoadingData Start");
				// closeView() does not return here, so with a missing book the following calls
				// still run and can throw.
				if(mReadingMgr == null || mReadingMgr.getCurrentBookData() == null ||
						mReadingMgr.getCurrentBookData().getChapterDataList().size() < 1) {
					closeView();
				}
				JSONArray a = new JSONArray(totalPageDataTemp);
				ReaderDebug.Debug("READER_DEBUG", "JS PageArr Length : " + a.length());
				ReaderDebug.Debug("READER_DEBUG", "bookData ChapterList size : " + mReadingMgr.getCurrentBookData().getChapterDataList().size());
				// The page counts, start percentages and inner texts are three parallel arrays
				// indexed by chapter and must be in chapter order.
				for(int i = 0; i < a.length(); i++) {
					mReadingMgr.getCurrentBookData().getChapterDataList().get(i).setHavePage(a.getInt(i));
				}
				a = new JSONArray(startPer);
				for(int i = 0; i < a.length(); i++) {
					mReadingMgr.getCurrentBookData().getChapterDataList().get(i).setStartPercentage(a.getDouble(i));
				}
				/* 총페이지 받은 시점 ! **/
				mReadingMgr.setTotalPageData();
				
				a = new JSONArray(totalInnerText);
				for(int i = 0; i < a.length(); i++) {
					mReadingMgr.getCurrentBookData().getChapterDataList().get(i).setInnerText(a.getString(i));
				}
				
				if(mReadingMgr.getCurrentBookData().getChapterDataList().size() <= 0) {
					ReaderDebug.Debug("READER_DEBUG", "totalPageLoadingData chapterHtmlString is null");
					closeView();// 읽기 종료 시켜 버리기
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		synchronized public void setHtmlPageCount(int pageCount) {
			ReaderDebug.Debug("READER_DEBUG", "MyJavaScriptObject.setHtmlPageCount() pageCount : " + pageCount);
			mReadingMgr.getCurrentBookData().setNowChapterTotalPageCount(pageCount);
			// A chapter count above 50000 pages is treated as a broken layout and closes the
			// reader, but the steps below still run.
			if(mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount() > 50000) {
				/** 5만 페이지 넘는 비정상적인 경우 발생 ... 읽기 종료 **/
				ReaderDebug.Debug("READER_DEBUG", "MyJavaScriptObject.setHtmlPageCount() mInt_BookTotalPageCount "
						+ mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());
				closeView();
			}
			/** 간혹 총페이지 구하지 않고 이 부분 가끔 실행되는 경우 3면 마넘기기 효과에서 오류 발생 ,,, 그러므로 3D 이펙트에 대해서 따로 체크 작업한다.**/
			if(ReaderPreference.getScrollEffect() == 2 &&
					!StateManager.isCalculatedTotalPage && 
					StateManager.mCurrentLoadingState == StateManager.LoadingState.CHAPTER_CONTENTS_LOAD) {
				pageWatcher.setPageCount(mReadingMgr.getCurrentBookData().getBookTotalPageCount());
			}
			// The seek bar is 0-based, so its maximum is the total page count minus one, e.g. 120
			// pages give a range of 0 to 119.
			mBookSeekBar.setMax(mReadingMgr.getCurrentBookData().getBookTotalPageCount() - 1);
			mHandler.sendMessage(mHandler.obtainMessage(4));
			ReaderDebug.Debug("READER_DEBUG", "MyJavaScriptObject.setHtmlPageCount() END ");
		}

	}
	
}
