/*
 * Shows a reflowable book one chapter at a time in a pool of PageWebView children, and keeps one
 * PageData entry per spine index with its decoded text, built HTML, page count, start page and
 * load state. Web view callbacks post handler messages that drive loadNextPage. loadNextPage first
 * fills the chapters around the current one, then counts every chapter in spine order through a
 * hidden PageScrollView until the page and percent tables are complete. Options, bookmarks,
 * highlights, read position and page layouts are stored as JSON files. setDataManagers must run
 * before initialize, and initialize must run before any chapter is loaded or shown, because it
 * creates the handler and the PageData entries.
 */
package com.norronex.epub.reflowable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.norronex.epub.common.ChapterPage;
import com.norronex.epub.common.InnerChapterPage;
import com.norronex.epub.common.Page;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.Highlight;
import com.norronex.epub.viewer.SearchResult;
import com.norronex.epub.viewer.ViewerContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

import anim.ViewerAnimations;

import audio.AudioContentPlayer;
import audio.AudioInfo;

import book.BookSource;

import collection.ItemList;

import media.BgmPlayer;

import app.epub.opf.DublinCoreElement;

import navigation.ChapterInfo;
import navigation.SpineItem;
import navigation.SpineManager;
import navigation.TocManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import overlay.MediaOverlayController;

import tts.TtsDataInfoManager;
import tts.TtsHighlighter;
import tts.TtsPosition;

import app.reader.FileUtils;
import util.LogUtil;
import app.reader.PageTouchListener;
import app.reader.ScreenUtils;
import util.SelectionExporter;
import util.UserDataStore;

/**
 * The container's direct children are the chapter web views and the counting PageScrollView. The
 * visible web view sits at y = 0. Every other child is moved up by the container height so it
 * stays off screen while it loads.
 */
public class ReflowableContainer extends FrameLayout {
  /**
   * These are message codes for handleUiMessage, which also handles codes 2 (load the next page)
   * and 3 (move to a chapter). Any new code has to stay distinct from all five.
   */
  private static final int SEARCH_START = 135;
  private static final int SEARCH_RESULT_END = 136;
  private static final int SEARCH_ONE_CHAPTER_RESULT = 137;

  private SpineManager spineManager;
  private BookSource bookDataSource;
  private TtsDataInfoManager ttsDataInfoManager;
  private MediaOverlayController mediaOverlayController;
  private TtsHighlighter ttsHighlighter;
  private FrameLayout container;
  private BgmPlayer bgmPlayer;
  private TocManager tocManager;
  private Animation hideAnimation;
  /**
   * This single view is reused for every background page-count load. loadChapterView re-tags it
   * with the PageData of whichever chapter it is counting.
   */
  PageScrollView pageScrollView;
  TranslateAnimation exitAnimation, enterAnimation;
  private Handler handler;
  /**
   * Read once from pageScrollView in initialize. buildChapterHtml divides screen pixels by it to
   * get the CSS width and height of a page.
   */
  private float scale;
  private PageTouchListener touchListener;
  /**
   * The pending fields, down to pendingSearchResult, record where the next displayChapter call
   * should land. displayChapter reads them in a fixed priority order, and resetPendingState clears
   * them afterwards, so each target is used once.
   */
  private int pendingTextIndex = -1;
  private String pendingAnchor = "";
  private double pendingPercent = -1.0;
  private String pendingSelectionPath = "";
  private Bookmark pendingBookmark = null;
  private Highlight pendingHighlight = null;
  private SearchResult pendingSearchResult = null;
  /**
   * Set from the PAGE_DIRECTION of a move message: -1 when moving to a previous chapter, 1 when
   * moving to the next. When it is non-zero, displayChapter uses it ahead of every other pending
   * target.
   */
  private int pageDirection = 0;
  /**
   * Only moveToTocEntry sets this. It makes displayChapter go to the anchor, or to the chapter
   * start when the anchor is empty, instead of checking the percent, bookmark and other targets.
   */
  private boolean useAnchor = false;
  /**
   * decoding and decodeFinished together stop startDecodeThread from running a second decode
   * thread. DecodeRunnable clears decoding and sets decodeFinished when it stops. loadNextPage
   * also sets decodeFinished once every page is counted.
   */
  private boolean decoding = false;
  /**
   * Set by resetReader. While it is true, onPageCounted ignores page counts. onPageLoaded clears
   * it once the current spine's chapter reports loaded.
   */
  private boolean resetting = false;
  /**
   * Becomes true in loadNextPage once loadedPageCount reaches the spine size. After that, chapter
   * percents are valid, and the load and count steps stop.
   */
  private boolean allPagesLoaded = false;
  private boolean decodeFinished = false;
  /**
   * The web view sets this through its callback. setActivityStatus uses it to choose between
   * continuing background loading and redisplaying the current chapter.
   */
  private boolean mainViewLoading = false;
  private boolean ignoreDrm = false;
  /**
   * Pool of chapter web views. Each one is tagged with the PageData of the spine index it shows,
   * and findWebView, recycleWebViews and setViewPosition all find chapters through that tag.
   */
  private ArrayList<PageWebView> webViews = new ArrayList<>();
  // 처음열릴때 사용하는 readPositio
  private HashMap<String, String> readPosition = new HashMap<>();
  /**
   * Kept so that closeReader can interrupt it. DecodeRunnable also checks this field, not the
   * current thread, to see whether it was interrupted.
   */
  private Thread decodeThread = null;
  private Context context;

  String logTag = "ReflowableContainer";
  /**
   * The web view receives this list itself through getHighlightList. onHighlightsChanged replaces
   * the list and its sync store with the ones the web view hands back.
   */
  private ArrayList<Highlight> highlights = new ArrayList<>();
  private UserDataStore highlightStore = new UserDataStore();
  /**
   * Handled the same way as highlights, through getBookmarkList and onBookmarksChanged.
   * removeBookmark and loadBookmarks change this list in place.
   */
  private ArrayList<Bookmark> bookmarks = new ArrayList<>();
  private UserDataStore bookmarkStore = new UserDataStore();

  private PopupWindow popupWindow = null;
  private ViewerContainer.DecodeListener drmDecoder = null;
  private ViewerContainer.LinearNoChapterListener linearNoChapterListener = null;
  private ViewerContainer.SearchResultListener searchResultListener = null;
  private ViewerContainer.PageBookmarkListener pageBookmarkListener = null;
  private ViewerContainer.MediaControlListener mediaControlListener = null;
  private ViewerContainer.VideoInfoListener videoInfoListener = null;
  private ViewerContainer.MediaOverlayStateListener mediaOverlayStateListener = null;
  private ViewerContainer.PageScrollListener pageScrollListener = null;
  private ViewerContainer.TouchEventListener touchEventListener = null;
  private ViewerContainer.ErrorListener errorListener = null;
  private ViewerContainer.AnalyticsListener analyticsListener = null;
  public ViewerContainer.AudioListener audioListener;
  private ViewerContainer.BookStartEndListener bookStartEndListener = null;
  private ViewerContainer.TextSelectionListener textSelectionListener = null;
  private ViewerContainer.SelectionMenuListener selectionMenuListener = null;
  private ViewerContainer.MemoSelectionListener memoSelectionListener = null;
  private ViewerContainer.ChapterChangeListener chapterChangeListener = null;
  private ViewerContainer.TagClickListener tagClickListener = null;
  private ViewerContainer.PageInfoListener pageInfoListener = null;
  private ViewerContainer.ViewerStateListener viewerStateListener = null;
  /**
   * Keyed by spine index 0 to n-1, filled in order by initialize. Several loops run i from 0 to
   * size() and call get(i), so the keys must stay contiguous and start at 0.
   */
  private LinkedHashMap<Integer, PageData> pageDataMap = new LinkedHashMap<>();
  /**
   * Sum of the chapter page counts for the current layout. It either grows as chapters report
   * counts or is taken from a cached Page by setPageData.
   */
  private int totalPages = 0;
  /**
   * Number of chapters whose pages have been counted. loadNextPage also uses it as the spine index
   * of the next chapter to count, so counting runs in spine order.
   */
  private int loadedPageCount = 0;
  boolean paused = false;
  public ViewerContainer.PageDirection readingDirection = ViewerContainer.PageDirection.LTR;
  /**
   * The last read position reported by the web view. goToPendingBookmark returns it directly
   * instead of asking the web view again.
   */
  private Bookmark pendingBookmarkTarget = null;
  /**
   * Cache for getDrmKey. Once it has been looked up it is never null again, so the Dublin Core
   * iterator is read only once.
   */
  private String drmKey = null;

  /**
   * Draws TTS highlight rectangles on the current web view, or clears them, and calls invalidate
   * so the change is redrawn right away.
   */
  TtsHighlighter.TtsCallback ttsListener = new TtsHighlighter.TtsCallback() {
    @Override
    public void onHighlightCleared() {
      getCurrentWebView().clearTtsHighlightRect();
      getCurrentWebView().invalidate();
    }

    @Override
    public void onHighlightRects(JSONArray jsonArray, String page) {
      getCurrentWebView().setTTSHighlightRect(jsonArray);
      getCurrentWebView().invalidate();
    }
  };
  /**
   * volatile because DecodeRunnable reads it on its own thread, while closeReader sets it on the
   * caller's thread.
   */
  volatile boolean closing = false;
  /**
   * Holds every saved page layout, loaded from disk or built by buildPageInfo. currentPage is the
   * entry that matches the current animation type, orientation and page mode. It stays null until
   * one matches or is built, and while it is null, page counts reported by loads are added into
   * totalPages.
   */
  private ArrayList<Page> pageInfoList = new ArrayList<>();
  Page currentPage = null;
  /**
   * Receives counts from the hidden PageScrollView that paginates chapters in the background.
   */
  PageScrollView.PageViewListener pageViewListener = new PageScrollView.PageViewListener() {

    @Override
    public void onPageViewChanged(int pageType) {

    }

    // When no cached layout is in use and the chapter has no count yet, this stores the reported
    // count and adds it to totalPages. For example, chapters of 10 and 12 pages give totalPages 10
    // and then 22, reported as 44 in page mode 1. loadedPageCount goes up on every report, whether
    // or not the count was stored.
    @Override
    public void onPageCounted(PageData pageData, int totalPageCount) {
      if (!resetting) {

        if (pageData.getPageCount() == 0) {
          if (currentPage == null) {
            pageData.setPageCount(totalPageCount);
            totalPages += totalPageCount;
            int currentDisplay = 0;
            // Page mode 1 lays out two columns per page (see buildChapterHtml), and the page total
            // it reports is doubled.
            if (viewerStateListener != null && BookHelper.pageMode == 1) {
              viewerStateListener.onPageInfoChanged(currentDisplay, totalPages * 2, false);
            } else if (viewerStateListener != null) {
              viewerStateListener.onPageInfoChanged(currentDisplay, totalPages, false);
            }
          }
        }
        loadedPageCount++;
        // Posting message 2, rather than calling loadNextPage directly, lets this callback return
        // before the next chapter starts loading on the handler's thread.
        handler.sendMessage(handler.obtainMessage(2, pageData.getSpineIndex()));
      }

    }
  };
  /**
   * Bridge from each PageWebView back to the container. Most methods pass the event to a listener
   * and do nothing if that listener is null. The rest expose container state, such as the live
   * highlight and bookmark lists, the stores, readPosition and page totals.
   */
  PageWebView.WebViewCallbacks webViewListener = new PageWebView.WebViewCallbacks() {

    @Override
    public void onTagAction(String sName) {
      if (tagClickListener != null) {
        tagClickListener.onTagAction(sName);
      }
    }

    @Override
    public void onAudioContents(HashMap<String, AudioInfo> hashMap) {
      if (audioListener != null) {
        audioListener.onAudioContents(hashMap);
      }
    }

    @Override
    public void onTextSelectionEnded() {
      if (textSelectionListener != null) {
        textSelectionListener.onSelectionEnded();
      }

    }

    @Override
    public void onBookStart() {
      if (bookStartEndListener != null) {
        bookStartEndListener.onStart();
      }
    }

    // Returns the field itself, so changes the web view makes to the list are visible to the
    // container without a copy.
    @Override
    public ArrayList<Highlight> getHighlightList() {

      return highlights;
    }

    @Override
    public ArrayList<Bookmark> getBookmarkList() {
      return bookmarks;
    }

    // The argument is the target spine index. It goes into message 3 together with direction -1,
    // and handlePageMove then shows that chapter, positioned according to direction -1. A
    // JSONException is only printed.
    @Override
    public void requestPreviousChapter(int direction) {

      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("TARGET_INDEX", direction);
        jsonObject.put("PAGE_DIRECTION", -1);
        handler.sendMessage(handler.obtainMessage(3, jsonObject));
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }

    @Override
    public void onViewerStart() {
      if (viewerStateListener != null) {
        viewerStateListener.onStart();
      }
    }

    @Override
    public void onSelectionMenuShow(String text, BookHelper.ContextMenuType menuType, int i, int i2) {

      if (selectionMenuListener != null) {
        selectionMenuListener.onMenuShow(text, menuType, i, i2);
      }
    }

    @Override
    public void onAudioDuration(String sName, double duration) {
      if (audioListener != null) {
        audioListener.onAudioDuration(sName, duration);
      }
    }

    @Override
    public void onPageCountChanged(int pageCount) {
      if (pageScrollListener != null) {
        pageScrollListener.onPageCountChanged(pageCount);
      }
    }

    @Override
    public void onAreaClick(BookHelper.ClickArea clickAreaType) {
      if (touchEventListener != null) {
        touchEventListener.onAreaClick(clickAreaType);
      }

    }

    @Override
    public void onAnalyticsEnd() {
      if (analyticsListener != null) {
        analyticsListener.onAnalyticsEnd();
      }
    }

    // Removes and destroys every pooled web view. Iterator.remove takes each one out of the list
    // while the loop runs, which indexed removal inside a for loop would not allow safely.
    @Override
    public void onViewerEnd() {
      if (viewerStateListener != null) {
        viewerStateListener.onEnd();
      }
      try {
        Iterator<PageWebView> iter = webViews.iterator();
        while (iter.hasNext()) {
          PageWebView webView = iter.next();
          removeView(webView);
          iter.remove();
          webView.destroy();
        }
      } catch (NoSuchElementException e) {

      }

    }

    @Override
    public UserDataStore getHighlightStore() {

      return highlightStore;
    }

    @Override
    public HashMap<String, String> getReadPosition() {
      return readPosition;
    }

    // Takes over the list and store the web view passes in, then writes both to disk at once.
    @Override
    public void onHighlightsChanged(ArrayList<Highlight> arrayList, UserDataStore userDataStore) {
      highlights = arrayList;
      highlightStore = userDataStore;
      saveHighlights();
    }

    @Override
    public void onAudioList(ArrayList<String> itemList) {
      if (audioListener != null) {
        audioListener.onAudioList(itemList);
      }
    }

    @Override
    public void onChapterChangeFinished() {
      if (chapterChangeListener != null) {
        chapterChangeListener.onChapterChangeFinished();
      }
    }

    @Override
    public void onBookmarksChanged(ArrayList<Bookmark> arrayList, UserDataStore userDataStore) {
      bookmarks = arrayList;
      bookmarkStore = userDataStore;
      saveBookmarks();
    }

    @Override
    public UserDataStore getBookmarkStore() {
      return bookmarkStore;
    }

    @Override
    public int getStartPageOfChapter(int spineIndex) {
      return getChapterStartPage(spineIndex);
    }

    @Override
    public void onTouchMove(int direction, int offset) {
      if (touchEventListener != null) {
        touchEventListener.onTouchMove(direction, offset);
      }
    }

    // Same path as requestPreviousChapter, but with PAGE_DIRECTION 1 so the target chapter is
    // entered moving forward.
    @Override
    public void requestNextChapter(int direction) {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("TARGET_INDEX", direction);
        jsonObject.put("PAGE_DIRECTION", 1);
        handler.sendMessage(handler.obtainMessage(3, jsonObject));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public int getTotalPageCount() {

      return totalPages;
    }

    @Override
    public void onMediaOverlayEnd() {
      if (mediaOverlayStateListener != null) {
        mediaOverlayStateListener.onMediaOverlayEnd();
      }
    }

    @Override
    public void onError(int status) {
      if (errorListener != null) {
        errorListener.onError(status);
      }
    }

    @Override
    public boolean isMainViewLoading() {
      return mainViewLoading;
    }

    @Override
    public void onVideoInfo(String url) {
      if (videoInfoListener != null) {
        videoInfoListener.onVideoInfo(url);
      }
    }

    @Override
    public void onSaveOptions() {
      saveOptions();
    }

    @Override
    public void onAnalyticsStart() {
      if (analyticsListener != null) {
        analyticsListener.onAnalyticsStart();
      }
    }

    @Override
    public void onPageBookmarkChanged(boolean bPageMark) {
      if (pageBookmarkListener != null) {
        pageBookmarkListener.onPageBookmarkChanged(bPageMark);
      }
    }

    @Override
    public void onCurrentPageInfo(Bookmark obj) {
      if (pageInfoListener != null) {
        pageInfoListener.onCurrentPageInfo(obj);
      }
    }

    @Override
    public void onAudioStart(String url) {
      if (audioListener != null) {
        audioListener.onAudioStart(url);
      }
    }

    @Override
    public void onSelectionMenuHide() {
      if (selectionMenuListener != null) {
        selectionMenuListener.onMenuHide();
      }
    }

    @Override
    public void onMediaOverlayStateChanged(boolean state) {
      if (mediaOverlayStateListener != null) {
        mediaOverlayStateListener.onMediaOverlayStateChanged(state);
      }
    }

    // Converts the web view's position into page numbers. For example, in page mode 1, with the
    // chapter starting at page 5 and headingUniquePosition 3, startPage becomes 10 and pageIndex
    // becomes 5, so page 15 of totalPages * 2 is reported. In page mode 0 the position is used as
    // it is. Every scroll also calls startDecodeThread, which returns at once while decoding is
    // running or finished.
    @Override
    public void onPageScrolled(int headingUniquePosition, int y) {
      // hideAnimation is null until initHideAnimation runs, so animation type 2 depends on that
      // call. The animation's end listener sets the overlay container to GONE.
      if (BookHelper.animationType == 2) {
        if (container.getVisibility() == View.VISIBLE) {
          container.startAnimation(hideAnimation);
        }
      }
      if (pageScrollListener != null) {
        int startPage = getChapterStartPage(spineManager.getCurrentIndex());
        startPage = BookHelper.pageMode == 1 ? startPage * 2 : startPage;
        int pageIndex = BookHelper.pageMode == 0 ? headingUniquePosition : headingUniquePosition * 2 - 1;
        pageScrollListener.onPageScrolled(pageIndex, startPage + pageIndex, y, BookHelper.pageMode == 1 ? totalPages * 2 : totalPages);
      }

      startDecodeThread();
    }

    @Override
    public void onAudioProgress(String url, double duration) {
      if (audioListener != null) {
        audioListener.onAudioProgress(url, duration);
      }
    }

    @Override
    public FrameLayout getContainerLayout() {
      return container;
    }

    @Override
    public void onMemoSelected(String sNoteHighlightId) {
      if (memoSelectionListener != null) {
        memoSelectionListener.onMemoSelected(sNoteHighlightId);
      }
    }

    @Override
    public void onAreaTouch(BookHelper.ClickArea clickAreaType) {
      if (touchEventListener != null) {
        touchEventListener.onAreaClick(clickAreaType);
      }
    }

    @Override
    public void onTextSelectionError(BookHelper.SelectionErrorType errorType) {
      if (textSelectionListener != null) {
        textSelectionListener.onSelectionError(errorType);
      }

    }

    @Override
    public void onImageClick(int nImageIndex) {
      if (touchEventListener != null) {
        touchEventListener.onImageClick(nImageIndex);
      }
    }

    @Override
    public void onAudioPosition(String url, double duration) {
      if (audioListener != null) {
        audioListener.onAudioPosition(url, duration);
      }
    }

    @Override
    public void onTagRect(String sName, String sData, Rect rectView) {
      if (tagClickListener != null) {
        tagClickListener.onTagRect(sName, sData, rectView);
      }
    }

    @Override
    public void onAudioStop(String sName) {
      if (audioListener != null) {
        audioListener.onAudioStop(sName);
      }
    }

    @Override
    public void onMediaControl(String fileName, String position) {
      if (mediaControlListener != null) {
        mediaControlListener.onMediaControl(fileName, position);
      }

    }

    @Override
    public void onChapterChangeStarted() {
      if (chapterChangeListener != null) {
        chapterChangeListener.onChapterChangeStarted();
      }
    }

    @Override
    public void onTouchEvent() {
      if (touchEventListener != null) {
        touchEventListener.onTouchEvent();
      }
    }

    // Unlike onPageCounted, this marks the chapter loaded and does not increase loadedPageCount.
    // It stores a page count only when no cached layout is in use and the chapter has no count
    // yet.
    @Override
    public void onPageLoaded(PageData pageData, int totalPageCount) {
      // A reset ends only when the chapter at the current spine index finishes loading. Loads of
      // neighbouring chapters leave resetting set.
      if (resetting) {
        if (pageData.getSpineIndex() == spineManager.getCurrentIndex()) {
          resetting = false;
        }
      }

      if (pageData.getPageCount() == 0) {
        if (currentPage == null) {
          pageData.setPageCount(totalPageCount);
          totalPages += totalPageCount;
          int currentDisplay = 0;
          if (viewerStateListener != null && BookHelper.pageMode == 1) {
            viewerStateListener.onPageInfoChanged(currentDisplay, totalPages * 2, false);
          } else if (viewerStateListener != null) {
            viewerStateListener.onPageInfoChanged(currentDisplay, totalPages, false);
          }

        }
      }

      // Marking the chapter loaded here lets loadNextPage skip it and allows loadChapterView to
      // start preloading neighbours, since it waits until the current chapter is loaded.
      pageData.setLoaded(true);
      handler.sendMessage(handler.obtainMessage(2, pageData.getSpineIndex()));
    }

    @Override
    public void onAnalyticsPause() {
      if (analyticsListener != null) {
        analyticsListener.onAnalyticsPause();
      }

    }

    @Override
    public boolean isIgnoreDrm() {

      return ignoreDrm;
    }

    @Override
    public boolean isPaused() {

      return paused;
    }

    @Override
    public void onBookEnd() {
      if (bookStartEndListener != null) {
        bookStartEndListener.onEnd();
      }
    }

    @Override
    public boolean isAllPagesLoaded() {
      return allPagesLoaded;
    }

    @Override
    public void onTextSelectionChanged() {
      if (textSelectionListener != null) {
        textSelectionListener.onSelectionChanged();
      }

    }

    // Keeps the position for goToPendingBookmark and writes it to the read-position file, which
    // also updates readPosition.
    @Override
    public void onReadPositionChanged(Bookmark bookmark) {
      pendingBookmarkTarget = bookmark;
      saveReadPosition(bookmark);
    }

    @Override
    public void onTextSelectionStarted() {
      if (textSelectionListener != null) {
        textSelectionListener.onSelectionStarted();
      }
    }

    // scrollY is the slide direction passed to startPageTurnAnimation, where -1 and 1 choose the
    // two animation pairs.
    @Override
    public void onPageTurn(PageWebView webView, int scrollY) {
      startPageTurnAnimation(webView, scrollY);
    }

    @Override
    public void setMainViewLoading(boolean status) {
      mainViewLoading = status;
    }

    @Override
    public void onTagClick(String sName) {
      if (tagClickListener != null) {
        tagClickListener.onTagClick(sName);
      }
    }
  };

  /**
   * The context is cast to Activity in buildPageInfo and updateOrientation, so it must be an
   * Activity.
   */
  public ReflowableContainer(Context context) {
    super(context);

    this.context = context;
  }

  public ReflowableContainer(Context context, String sFileUrl) {
    super(context);
    this.context = context;
  }

  public ReflowableContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public ReflowableContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  /**
   * 현재 Chapter에 있는 inner chapter 정보를 설정하는 함수
   *
   * @param innerChapterPageList inner chapter list
   * @param spineUrl             chapter 파일명
   */
  private void applyInnerChapterPages(ArrayList<InnerChapterPage> innerChapterPageList, String spineUrl) {
    // Copies each inner chapter's start page onto every TOC entry whose URL equals the chapter
    // path plus the inner id, ignoring case. The ids keep their leading '#', as buildPageInfo
    // stores them, so "text/ch1.xhtml" plus "#sec2" matches a TOC URL "Text/ch1.xhtml#sec2".
    String url;
    for (int i = 0; i < innerChapterPageList.size(); i++) {
      InnerChapterPage innerChapterPage = innerChapterPageList.get(i);
      url = spineUrl + innerChapterPage.innerChapterId;
      for (int j = 0; j < tocManager.getChapterList().size(); j++) {
        ChapterInfo chapterInfo = (ChapterInfo) tocManager.getChapterList().get(j);
        if (chapterInfo.getUrl().equalsIgnoreCase(url)) {
          chapterInfo.setStartPageInChapter(innerChapterPage.startPageInChapter);
        }
      }
    }
  }

  /**
   * Called only through UiHandler, so all of these branches run on the handler's thread, including
   * search results sent from SearchTask's background work.
   */
  private void handleUiMessage(Message msg) {
    switch (msg.what) {
      case 2:
        // 백그라운드 데이터 로딩
        loadNextPage();
        break;
      case 3:
        JSONObject jsonObject = (JSONObject) msg.obj;
        handlePageMove(jsonObject);
        break;
      case SEARCH_START:
        if (searchResultListener != null) {
          searchResultListener.onStart();
        }
        break;
      case SEARCH_ONE_CHAPTER_RESULT:
        final SearchResult searchResult = (SearchResult) msg.obj;
        if (searchResultListener != null) {
          searchResultListener.onSearchResult(searchResult);
        }
        break;
      case SEARCH_RESULT_END:
        if (searchResultListener != null) {
          searchResultListener.onEnd();
        }
        break;
    }

  }

  /**
   * 현재 Page 정보 (애니메이션 종류, 화면 방향, 두페이지 보기 모드, 챕터별 페이지 수) 를 셋팅하는 함수
   */
  private void buildPageInfo() {
    // Stores a snapshot of the current layout: animation type, orientation, page mode, total pages
    // and every chapter's page count, start page and inner chapter start pages. Page data must
    // already hold counts for every spine index.
    Page pageInfo = new Page();
    pageInfo.animationType = (BookHelper.animationType == 3
        ? BookHelper.AnimationType.SCROLL : BookHelper.AnimationType.NONE).name();
    // Rotations 0 and 180 count as portrait. twoPageMode is assigned only in landscape, so a
    // portrait Page keeps its default value.
    int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
      pageInfo.orientation = "portrait";
    } else {
      pageInfo.orientation = "landscape";
      if (BookHelper.pageMode == 0) {
        pageInfo.twoPageMode = false;
      } else {
        pageInfo.twoPageMode = true;
      }
    }
    pageInfo.totalPage = totalPages;

    ArrayList<ChapterPage> chapterPageList = new ArrayList<>();
    for (int i = 0; i < spineManager.getSpineList().size(); i++) {
      SpineItem fileInfo = (SpineItem) spineManager.getSpineList().get(i);
      ChapterPage chapterPage = new ChapterPage();
      chapterPage.spineIndex = i;
      chapterPage.filePath = fileInfo.getFilePath().toLowerCase();
      chapterPage.hasInnerChapter = false;
      // PageData start pages come from updateChapterPercents and begin at 0. They are stored here
      // starting at 1, so chapters of 10 and 30 pages are saved as 1 and 11.
      chapterPage.startPageInBook = pageDataMap.get(Integer.valueOf(i)).getStartPage() + 1;
      chapterPage.chapterTotalPage = pageDataMap.get(Integer.valueOf(i)).getPageCount();
      String spineUrl = chapterPage.filePath;
      ArrayList<InnerChapterPage> innerChapterPageList = new ArrayList<>();
      for (int j = 0; j < tocManager.getChapterList().size(); j++) {
        ChapterInfo chapterInfo = (ChapterInfo) tocManager.getChapterList().get(j);
        String url = chapterInfo.getUrl().toLowerCase();
        // Lower-cased TOC URLs that contain the chapter path and a '#' count as inner chapters of
        // this chapter. The id keeps the '#', as in "#sec2".
        if (url.contains(spineUrl) && url.indexOf("#") != -1) {
          chapterPage.hasInnerChapter = true;
          InnerChapterPage innerChapterPage = new InnerChapterPage();
          innerChapterPage.innerChapterId = url.substring(url.lastIndexOf("#"));
          innerChapterPage.startPageInChapter = chapterInfo.getStartPageInChapter();
          innerChapterPageList.add(innerChapterPage);
        }
      }
      chapterPage.innerChapterPages = innerChapterPageList;
      chapterPageList.add(chapterPage);
    }
    pageInfo.chapterPages = chapterPageList;
    // The new layout is added to the list rather than replacing an older one, so layouts for other
    // orientations and modes are kept. The whole list is then saved.
    pageInfoList.add(pageInfo);
    currentPage = pageInfo;
    savePageInfo();

  }

  /**
   * 다른 챕터로 이동하거나, waiting 상태일때 문자열을 추가해주기 위해 저장되었던 멤버 변수를 reset하는 함수
   */
  private void resetPendingState() {
    // Called at the end of displayChapter, so a target set by a move method is used for one
    // display only and cannot affect a later one.
    useAnchor = false;
    pendingAnchor = "";
    pendingSelectionPath = "";
    pendingPercent = -1;
    pendingBookmark = null;
    pendingHighlight = null;
    pendingSearchResult = null;
    pageDirection = 0;
    pendingTextIndex = -1;
  }

  /**
   * 챕터를 loading 하는 함수
   *
   * @param spineIndex
   * @param isBackground 백그라운드에서 로딩할것인지에 대한 정보
   */
  private void loadChapterView(int spineIndex, boolean isBackground) {

    // This is a no-op after closeReader. It also waits until the current chapter is loaded, so
    // neighbours and counts never compete with the visible chapter.
    if (closing) {
      return;
    }
    if (BookHelper.reflowEnabled) {
      if (!pageDataMap.get(spineManager.getCurrentIndex()).isLoaded()) {
        return;
      }
      // Counting loads go to the shared PageScrollView with the background head. The other branch
      // loads a real web view that will later be shown as a neighbouring chapter.
      if (isBackground) {
        pageScrollView.setTag(pageDataMap.get(Integer.valueOf(spineIndex)));
        // Moving the view up by the container height keeps the loading view off screen while it
        // still gets a real layout size.
        pageScrollView.setY(-getHeight());
        if (pageScrollView.getParent() == null) {
          addView(pageScrollView);
        }
        pageScrollView.loadChapter(spineManager.getCurrentItem(), buildChapterHtml(spineIndex, isBackground));

      } else {
        // Reuses a recyclable web view if there is one. Otherwise a new view is created and added
        // to the pool, and createWebView already links it to the PageData.
        PageWebView pageWebView = getRecycleWebView();
        if (pageWebView == null) {
          pageWebView = createWebView(spineIndex);
          webViews.add(pageWebView);
        } else {

          pageDataMap.get(Integer.valueOf(spineIndex)).setWebView(pageWebView);

          pageWebView.setTag(pageDataMap.get(Integer.valueOf(spineIndex)));

        }
        pageWebView.setY(-getHeight());
        if (pageWebView.getParent() == null) {
          addView(pageWebView);
        }
        pageWebView.loadChapter(spineManager.getCurrentItem(), buildChapterHtml(spineIndex, isBackground));
      }

      // Bringing the current web view to the front keeps it on top after addView or loadChapter
      // put the other view over it.
      PageWebView currentWebView = getCurrentWebView();
      if (currentWebView != null) {
        currentWebView.bringToFront();
      }
    }

  }

  /**
   * 챕터를 화면에 보여줄때 호출되는 함수
   *
   * @param spineIndex displayChapter 할 챕터 인덱스
   */
  private void displayChapter(int spineIndex) {
    // With a cached layout, page counting is not needed. Setting loadedPageCount to the spine size
    // lets the next loadNextPage mark all pages as loaded.
    if (BookHelper.reflowEnabled) {
      if (currentPage != null) {
        if (!allPagesLoaded) {

          loadedPageCount = spineManager.getSpineList().size();
        }
      }
      // The current index has to change first, because the recycle, find and position helpers and
      // buildChapterHtml all work from spineManager's current item.
      spineManager.setCurrentIndex(spineIndex);
      // Views for spine indexes from one before to two after the target are marked non-recyclable,
      // and the rest recyclable. recycleWebViews then destroys the views outside that window.
      setRecycleWebViewStatus(spineIndex);
      recycleWebViews(spineIndex);
      PageWebView pageWebView = findWebView(spineIndex);
      boolean bPageReloading = false;

      if (pageWebView == null) {
        pageWebView = createWebView(spineIndex);
        webViews.add(pageWebView);
      } else {
        // A view that is still pooled and already loaded is reloaded instead of being sent the
        // chapter HTML again.
        bPageReloading = pageDataMap.get(spineIndex).isLoaded();
        pageDataMap.get(spineIndex).setWebView(pageWebView);
        pageWebView.setTag(pageDataMap.get(Integer.valueOf(spineIndex)));
      }
      pageWebView.setY(0);
      if (pageWebView.getParent() == null) {
        addView(pageWebView);
      }
      // Every other pooled view is moved off screen before the target view is positioned and
      // brought forward.
      setViewPosition(spineIndex);
      pageWebView.prepareForDisplay();
      // Priority order: page direction, selection path, TOC anchor, then anchor, percent, text
      // index, bookmark, highlight and search result. Only the first target that is set is
      // applied.
      if (pageDirection != 0) {
        pageWebView.moveByDirection(pageDirection);
      } else if (!pendingSelectionPath.isEmpty()) {
        pageWebView.moveToSelectionPath(pendingSelectionPath);
      } else if (useAnchor) {
        if (pendingAnchor.isEmpty()) {
          pageWebView.moveToChapterStart();
        } else {
          pageWebView.moveToAnchor(pendingAnchor);
        }
      } else {
        if (!pendingAnchor.isEmpty()) {
          pageWebView.moveToAnchor(pendingAnchor);
        } else if (pendingPercent != -1) {
          pageWebView.moveToPercent(pendingPercent);
        } else if (pendingTextIndex != -1) {
          pageWebView.moveToTextIndex(pendingTextIndex);
        } else if (pendingBookmark != null) {
          pageWebView.moveToBookmark(pendingBookmark);
        } else if (pendingHighlight != null) {
          pageWebView.moveToHighlight(pendingHighlight);
        } else if (pendingSearchResult != null) {
          pageWebView.moveToSearchResult(pendingSearchResult);
        }
      }
      // A fresh view loads the chapter HTML. A reused loaded view is reloaded and then calls
      // loadNextPage directly, because it will not report a new page load that would post message
      // 2.
      if (!bPageReloading) {
        pageWebView.loadChapter(spineManager.getCurrentItem(), buildChapterHtml(spineIndex, false));
      } else {
        pageWebView.reloadPage();
        loadNextPage();
      }

      pageWebView.bringToFront();

      resetPendingState();
    }

  }

  /**
   * svg 태그만 추출하는 함수
   *
   * @param outSvg
   * @return
   */
  private String extractSvg(String outSvg) {
    // Returns the text from the first "<svg" through the end of the first "</svg>", or an empty
    // string when there is no "<svg". Anything outside the svg element is dropped.
    StringBuilder xsl = new StringBuilder();
    int startIndex = outSvg.indexOf("<svg");
    if (startIndex != -1) {
      int endIndex = outSvg.indexOf("</svg>");
      xsl.append(outSvg.substring(startIndex, endIndex + "</svg>".length()));
    }

    return xsl.toString();
  }

  /**
   * stylesheet 태그만 추출해서 link 태그로 바꾸는 함수
   *
   * @param outSvg String to find tag "<?xml-stylesheet ... ?>"
   * @return string only style tag
   */
  private String convertStylesheetLinks(String outSvg) {
    // Takes everything from the first "<?xml-stylesheet" through the last "?>", then rewrites the
    // processing instructions as link tags. For example, "<?xml-stylesheet href='a.css'?>" becomes
    // "<link rel=\"stylesheet\"  href='a.css'/>". Returns an empty string when no stylesheet
    // instruction is present.
    StringBuilder headerString = new StringBuilder();
    int styleStartIndex = outSvg.indexOf("<?xml-stylesheet");
    int styleEndIndex = outSvg.lastIndexOf("?>") + "?>".length();
    if (styleStartIndex != -1) {
      headerString.append(outSvg.substring(styleStartIndex, styleEndIndex));
      headerString = new StringBuilder(
          headerString.toString().replace("<?xml-stylesheet", "<link rel=\"stylesheet\" ").replace("?>", "/>"));
    }

    return headerString.toString();
  }

  /**
   * 각 페이지당 책안에서 차지하는 퍼센트 값 업데이트
   */
  private void updateChapterPercents() {
    // Assigns zero-based start pages and percents in spine order. For example, counts of 10, 30
    // and 60 with totalPages 100 give start pages 0, 10 and 40, start percents 0, 10 and 40, and
    // chapter percents 10, 30 and 60.
    int pageStart = 0;
    for (int i = 0; i < spineManager.getSpineList().size(); i++) {
      pageDataMap.get(i).setStartPage(pageStart);

      SpineItem fileInfo = (SpineItem) spineManager.getSpineList().get(i);
      int pageCount = pageDataMap.get(i).getPageCount();
      fileInfo.setStartPercent((double) pageStart / totalPages * 100.0);
      fileInfo.setChapterPercent((double) pageCount / totalPages * 100.0);
      pageStart += pageCount;
    }
    // Annotation percents depend on the chapter percents just set, so they have to be computed
    // after the loop.
    updateAnnotationPercents();
    // If no cached layout matched, this first full count becomes the saved layout for the current
    // settings.
    if (currentPage == null) {
      buildPageInfo();
    }
  }

  /**
   * 각 Annotation당 책안에서 차지하는 퍼센트 값 업데이트
   */
  private void updateAnnotationPercents() {
    // Book percent is the chapter's start percent plus its share of the chapter. A bookmark at 20%
    // of a chapter that starts at 40 and covers 30 gives 40 + 30 * 0.2 = 46. Entries whose file is
    // not in the spine keep their old value.
    for (int i = 0; i < bookmarks.size(); i++) {
      Bookmark bookmark = bookmarks.get(i);
      int spineIndex = spineManager.indexOf(bookmark.chapterFile);
      if (spineIndex != -1) {
        double chpaterPercent = getChapterStartPercent(spineIndex);
        double totalPercent = chpaterPercent + getChapterPercent(spineIndex) * (bookmark.percent / 100.0);
        bookmark.percentInBook = totalPercent;
      }
    }
    for (int i = 0; i < highlights.size(); i++) {
      Highlight highlight = highlights.get(i);
      int spineIndex = spineManager.indexOf(highlight.chapterFile);
      if (spineIndex != -1) {
        double chpaterPercent = getChapterStartPercent(spineIndex);
        double totalPercent = chpaterPercent + getChapterPercent(spineIndex) * (highlight.percent / 100.0);
        highlight.percentInBook = totalPercent;
      }
    }
  }

  /**
   * webview pool 에 버려진 webview를 비워주기 위한 함수
   *
   * @param index
   */
  private void recycleWebViews(int index) {
    // Keeps views for spine indexes from one before to two after index. Each other view is removed
    // from the layout and the pool, unlinked from its PageData, marked unloaded and destroyed.
    // Views that stay are marked recyclable.
    try {
      Iterator<PageWebView> iter = webViews.iterator();
      while (iter.hasNext()) {
        PageWebView webView = iter.next();
        PageData pageData = (PageData) webView.getTag();
        int spineIndex = pageData.getSpineIndex();
        // For index 5, views for chapters 4, 5, 6 and 7 are kept.
        if (spineIndex != index && spineIndex != index + 1 && spineIndex != index - 1 && spineIndex != index + 2) {
          removeView(webView);
          iter.remove();
          pageData.setWebView(null);
          pageData.setLoaded(false);
          pageData.setRecyclable(false);
          webView.destroy();
        } else {

          pageData.setRecyclable(true);
        }
      }
    } catch (NoSuchElementException e) {

    }
  }

  /**
   * currentPage is cleared first, so it ends up null when no cached layout matches. The first
   * layout with the same scroll or non-scroll type, orientation and page mode is applied through
   * setPageData.
   */
  private Page getCurrentPageData() {
    currentPage = null;
    if (pageInfoList.isEmpty()) {
      return null;
    }
    for (int i = 0; i < pageInfoList.size(); i++) {
      Page pageInfo = pageInfoList.get(i);
      boolean isAnimationType = BookHelper.animationType == 3
          ? pageInfo.animationType.equalsIgnoreCase(BookHelper.AnimationType.SCROLL.name())
          : !pageInfo.animationType.equalsIgnoreCase(BookHelper.AnimationType.SCROLL.name());
      if (!isAnimationType) {
        continue;
      }
      if (!pageInfo.orientation.equalsIgnoreCase(BookHelper.getOrientation(context))) {
        continue;
      }
      boolean mode = BookHelper.pageMode == 0 ? false : true;
      if (pageInfo.twoPageMode != mode) {
        continue;
      }
      currentPage = pageInfo;
      setPageData(currentPage);
      break;
    }
    return currentPage;
  }

  /**
   * DRM key로 사용할 수 있는 dublinCore값을 반환하는 함수
   *
   * @return dublinCore값
   **/
  private String getDrmKey() {
    // Uses the value of the first Dublin Core element. When there is none, it caches an empty
    // string so later calls do not read the iterator again.
    if (drmKey != null) {
      return drmKey;
    }
    Iterator<DublinCoreElement> iter = bookDataSource.getDublinCoreIterator();
    if (iter.hasNext()) {
      drmKey = iter.next().getValue();
    }
    if (drmKey == null) {
      drmKey = "";
    }

    return drmKey;
  }

  /**
   * Webview list 에서 recycle 가능한 Webview 찾는 함수
   *
   * @return
   */
  private PageWebView getRecycleWebView() {
    // If several views are recyclable, the last one in the pool is returned, but each recyclable
    // view's PageData loses its loaded flag.
    PageWebView pageWebView = null;
    for (int i = 0; i < webViews.size(); i++) {
      PageData pageData = (PageData) webViews.get(i).getTag();
      if (pageData.isRecyclable()) {
        pageData.setLoaded(false);
        pageWebView = webViews.get(i);
      }
    }

    return pageWebView;
  }

  /**
   * Keeps each chapter's decoded text so it does not have to be decoded again, and discards built
   * HTML, web view links, counts and loaded state, because these depend on the layout.
   */
  private void resetPageDataMap() {
    for (int i = 0; i < pageDataMap.size(); i++) {
      PageData oldPageData = pageDataMap.get(Integer.valueOf(i));
      SpineItem fileInfo = (SpineItem) spineManager.getSpineList().get(i);
      PageData pageData = new PageData(i, false, oldPageData.getChapterHtml(), "", null, fileInfo.getFilePath(), 0, 0);
      pageDataMap.put(i, pageData);
    }
  }

  /**
   * PageWebView 를 생성해서 리턴하는 함수
   *
   * @return
   */
  private PageWebView createWebView(int spineIndex) {
    // Links the new view and its PageData both ways through setWebView and setTag. touchListener
    // is replaced by the listener of the newest view.
    PageData pageData = pageDataMap.get(spineIndex);
    PageWebView pageWebView = new PageWebView(context, webViewListener);
    pageData.setWebView(pageWebView);

    pageWebView.setDataManagers(tocManager, spineManager, bookDataSource);
    pageWebView.setTag(pageData);
    pageWebView.setTtsManagers(ttsDataInfoManager, ttsHighlighter, mediaOverlayController);
    touchListener = new PageTouchListener(context, pageWebView);
    pageWebView.setOnTouchListener(touchListener);
    pageWebView.setOnKeyListener(touchListener);
    return pageWebView;
  }

  /**
   * highlightnid 중복되지 않게 생성하는 함수
   *
   * @return
   */
  private String generateHighlightId() {
    // An id is the prefix plus a whole number from 0 to 10000. On a clash a new number is drawn,
    // and the scan starts again from the first highlight.
    String highlightId = "exampleId" + (int) Math.floor((Math.random() * 10001));
    // When a clash is found, i is set to -1, so the scan restarts from index 0.
    for (int i = 0; i < highlights.size(); i++) {
      if (highlights.get(i).highlightID.equals(highlightId)) {
        highlightId = "exampleId" + (int) Math.floor((Math.random() * 10001));
        i = -1;
      }
    }
    return highlightId;
  }

  /**
   * 페이지 정보를 이용해서 데이터를 설정하는 함수
   *
   * @param pageInfo 페이지 정보
   */
  private void setPageData(Page pageInfo) {
    // Start pages here begin at 1. Counts of 10 and 30 give start pages 1 and 11, and
    // applyInnerChapterPages restores inner chapter starts for chapters that have them.
    totalPages = pageInfo.totalPage;
    int startPageIndex = 1;
    for (int i = 0; i < pageInfo.chapterPages.size(); i++) {
      ChapterPage chapterPage = pageInfo.chapterPages.get(i);
      pageDataMap.get(Integer.valueOf(chapterPage.spineIndex)).setPageCount(chapterPage.chapterTotalPage);
      pageDataMap.get(Integer.valueOf(chapterPage.spineIndex)).setStartPage(startPageIndex);
      if (chapterPage.hasInnerChapter) {
        applyInnerChapterPages(chapterPage.innerChapterPages, chapterPage.filePath);
      }
      startPageIndex += chapterPage.chapterTotalPage;
    }

  }

  /**
   * 현재 보여지고 있는 화면의 상태값을 설정하는 함수
   *
   * @param spineIndex
   */
  private void setRecycleWebViewStatus(int spineIndex) {
    // Views inside the window from one before to two after spineIndex are protected from reuse,
    // and all other views can be handed out by getRecycleWebView.
    for (int i = 0; i < webViews.size(); i++) {
      PageData pageData = (PageData) webViews.get(i).getTag();
      int index = pageData.getSpineIndex();
      if (index == spineIndex || index == spineIndex - 1 || index == spineIndex + 1 || index == spineIndex + 2) {
        pageData.setRecyclable(false);
      } else {

        pageData.setRecyclable(true);
      }

    }
  }

  /**
   * Webview 보이는 위치 설정하는 함수
   *
   * @param spineIndex
   */
  private void setViewPosition(int spineIndex) {
    // Each view not showing spineIndex is moved up by the container height, leaving only the
    // target chapter in view.
    for (int i = 0; i < webViews.size(); i++) {
      PageData pageData = (PageData) webViews.get(i).getTag();
      int index = pageData.getSpineIndex();
      if (index == spineIndex) {
        continue;
      }

      webViews.get(i).setY(-getHeight());

    }
  }

  /**
   * synchronized, so the decode thread and UI-thread loads never decode at the same time. Cached
   * non-empty text is returned without decoding. Otherwise the text comes from the decode
   * listener, with sPath being the DRM key, or from the file when DRM is ignored.
   */
  private synchronized String decodeChapter(String sPath, String sFile) throws Exception {

    String sBody = "";

    int spineIndex = spineManager.indexOf(sFile);
    if (decodeFinished || pageDataMap.get(spineIndex) != null) {
      String chapterBody = pageDataMap.get(spineIndex).getChapterHtml();
      if (!chapterBody.isEmpty()) {
        return chapterBody;
      }
    }

    // A missing decoder or a decoder exception leaves sBody empty, which leads to the exception
    // below instead of caching empty text.
    if (!ignoreDrm) {
      if (drmDecoder != null) {
        try {
          sBody = drmDecoder.decode(sPath, sFile);
        } catch (Exception e) {
          e.printStackTrace();
          LogUtil.error(logTag, "ChapterStringGet.run() Exception : " + e.getMessage());
        }

      } else {
        LogUtil.error(logTag, "DRM decoder not defined!");
      }
    } else {
      sBody = BookHelper.readChapterFile(sFile);
    }
    // Failing here leaves the cache empty, so a later call tries the chapter again.
    // buildChapterHtml turns the failure into error 0.
    if (sBody == null || sBody.trim().length() == 0)
      throw new Exception();
    pageDataMap.get(spineIndex).setChapterHtml(sBody);

    return sBody;
  }

  /**
   * Returns the last pooled view tagged with the index, or null when that chapter has no view.
   * Callers such as getCurrentWebView can therefore get null.
   */
  private PageWebView findWebView(int index) {
    PageWebView pageWebView = null;
    for (int i = 0; i < webViews.size(); i++) {
      PageData pageData = (PageData) webViews.get(i).getTag();
      if (pageData.getSpineIndex() == index) {
        pageWebView = webViews.get(i);
      }

    }
    return pageWebView;
  }

  /**
   * The chapter is found from the bookmark's book percent, so percentInBook must already be
   * computed by updateAnnotationPercents.
   */
  public void moveToBookmark(Bookmark bookmark) {
    pendingBookmark = bookmark;
    int spineIndex = findChapterIndexByPercent(bookmark.percentInBook);
    displayChapter(spineIndex);
  }

  public void setDataManagers(TocManager m, SpineManager s, BookSource bookDataSource) {
    this.bookDataSource = bookDataSource;
    this.spineManager = s;
    this.tocManager = m;
  }

  public void moveToHighlight(Highlight highlight) {
    pendingHighlight = highlight;
    int spineIndex = findChapterIndexByPercent(highlight.percentInBook);
    displayChapter(spineIndex);
  }

  /**
   * Must run before any scroll with animation type 2. The fill-after animation leaves its end
   * state, and its end listener hides the overlay container.
   */
  public void initHideAnimation() {
    hideAnimation = AnimationUtils.loadAnimation(context, ViewerAnimations.HIDE_ANIMATION);
    hideAnimation.setFillAfter(true);
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        container.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Returns at once for an empty URL. Non-linear entries go to linearNoChapterListener, which must
   * be set. Otherwise the anchor is split off, so "text/ch3.xhtml#sec1" shows the chapter at
   * "text/ch3.xhtml" with anchor "sec1".
   */
  public void moveToTocEntry(ChapterInfo chapter) {
    String chapterInfoUrl = chapter.getUrl();
    if (chapterInfoUrl.length() <= 0) {
      return;
    }
    // The non-linear check uses the path relative to the base path, while spine lookup below uses
    // the full URL.
    String fileName = chapterInfoUrl.replace(bookDataSource.getBasePath(), "");
    if (bookDataSource.isNonLinear(fileName)) {
      linearNoChapterListener.onLinearNoChapter(chapterInfoUrl);
      return;
    }
    String sFile = chapterInfoUrl;
    if (chapterInfoUrl.lastIndexOf("#") != -1) {
      String sAnchor = chapterInfoUrl.substring(chapterInfoUrl.lastIndexOf("#") + 1);
      sFile = chapterInfoUrl.substring(0, chapterInfoUrl.lastIndexOf("#"));
      pendingAnchor = sAnchor;
    }
    // useAnchor makes displayChapter go to the chapter start when the URL had no anchor.
    useAnchor = true;
    int spineIndex = spineManager.indexOf(sFile);
    displayChapter(spineIndex);
  }

  /**
   * Asks the current web view only when no position has been reported yet. Otherwise the stored
   * position goes straight to the listener.
   */
  public void goToPendingBookmark() {
    if (pendingBookmarkTarget == null) {
      PageWebView webView = getCurrentWebView();
      webView.requestCurrentPageInfo();
    } else {
      if (pageInfoListener != null) {
        pageInfoListener.onCurrentPageInfo(pendingBookmarkTarget);
      }

    }
  }

  /**
   * The percent is inverted and scaled to a fraction, so 30 becomes 70 and then 0.7, before it is
   * passed to the current chapter's view.
   */
  public void setPageScrollPercent(float yPer, float yMaxHeightPercent) {
    yPer = 100 - yPer;
    yPer = yPer * 0.01f;
    findWebView(spineManager.getCurrentIndex()).setScrollPercent(yPer, yMaxHeightPercent);
  }

  /**
   * Returns without moving when the anchor is empty. A trailing slash is removed and the path is
   * lower-cased, so "Text/Ch2.xhtml/" looks up "text/ch2.xhtml".
   */
  public void moveToPath(String path, String anchor) {
    if (anchor == null || anchor.length() == 0) {
      return;
    }
    pendingAnchor = anchor;
    String sFile = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    sFile = sFile.toLowerCase();
    int spineIndex = spineManager.indexOf(sFile);
    displayChapter(spineIndex);
  }

  /**
   * Unless page info is skipped, this picks the cached layout for the current settings before
   * redisplaying, so page totals match the new layout.
   */
  public void reloadCurrentPage() {
    if (!BookHelper.skipPageInfo) {
      currentPage = getCurrentPageData();
    }

    displayChapter(spineManager.getCurrentIndex());
  }

  /**
   * findPageForIndex treats textIndex as a book page number when it chooses the chapter. The web
   * view then receives the same value as the position to move to.
   */
  public void moveToTextIndex(int textIndex) {
    int spineIndex = findPageForIndex(textIndex);
    if (spineIndex == -1) {
      return;
    }

    pendingTextIndex = textIndex;
    displayChapter(spineIndex);
  }

  /**
   * Starts at most one decode thread at a time, and none after decoding has finished.
   */
  public void startDecodeThread() {
    if (!decodeFinished && !decoding) {
      decoding = true;
      DecodeRunnable decodeRunnable = new DecodeRunnable();
      decodeThread = new Thread(decodeRunnable);
      decodeThread.start();
    }
  }

  /**
   * Reads the target index and direction posted by requestNextChapter or requestPreviousChapter. A
   * missing key is only printed, with no move.
   */
  public void handlePageMove(JSONObject jsonObject) {
    try {
      final int spineIndex = jsonObject.getInt("TARGET_INDEX");
      pageDirection = jsonObject.getInt("PAGE_DIRECTION");
      displayChapter(spineIndex);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * 페이지 전환 애니메이션을 시작하는 함수
   *
   * @param newWebView
   */
  public void startPageTransition(final PageWebView newWebView) {
    // Requires exitAnimation and enterAnimation to be built by startPageTurnAnimation. The exit
    // animation runs on the overlay container, and its start launches the enter animation on the
    // current web view.
    exitAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        if (getCurrentWebView() != null) {
          getCurrentWebView().startAnimation(enterAnimation);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {

      }
    });
    // While the enter animation runs, every pooled view is marked as scrolling. 300 ms after it
    // ends, the flags are cleared and the overlay container is hidden.
    enterAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        for (int i = 0; i < webViews.size(); i++) {
          webViews.get(i).setScrollStatus(true);
          newWebView.scrollAnimating = true;
        }
      }

      @Override
      public void onAnimationEnd(final Animation animation) {
        container.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {

          @Override
          public void run() {
            resetScrollStatus(newWebView);
          }
        }, 300);

      }

      private void resetScrollStatus(PageWebView webView) {
        for (int i = 0; i < webViews.size(); i++) {
          webViews.get(i).setScrollStatus(false);
          webView.scrollAnimating = false;
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    container.startAnimation(exitAnimation);
  }

  /**
   * getCurrentWebView returns null when no view shows the current chapter. Like most current-view
   * helpers here, this one does not check for that.
   */
  public void refreshCurrentWebView() {
    PageWebView webView = getCurrentWebView();
    webView.refresh();
  }

  public void updateMediaOverlay(boolean action) {
    if (action) {
      getCurrentWebView().applyMediaOverlay();
      mediaOverlayController.refresh();
    }
  }

  /**
   * Each call does one step: load the next, second-next or previous chapter if it is not loaded,
   * or else count one more chapter in the background. Every finished load posts message 2, which
   * calls this again, so the steps form a chain.
   */
  public void loadNextPage() {
    if (closing) {
      return;
    }

    if (BookHelper.reflowEnabled) {
      int currentChapter = spineManager.getCurrentIndex();
      setRecycleWebViewStatus(currentChapter);
      // Neighbours are tried in this order: current+1, current+2, current-1. This matches the
      // window that setRecycleWebViewStatus protects.
      if (pageDataMap.get(currentChapter + 1) != null && !pageDataMap.get(currentChapter + 1).isLoaded()) {
        loadChapterView(currentChapter + 1, false);
        return;
      } else if (pageDataMap.get(currentChapter + 2) != null && !pageDataMap.get(currentChapter + 2).isLoaded()) {
        loadChapterView(currentChapter + 2, false);
        return;
      } else if (pageDataMap.get(currentChapter - 1) != null && !pageDataMap.get(currentChapter - 1).isLoaded()) {
        loadChapterView(currentChapter - 1, false);
        return;
      }

      // Once all pages are loaded, only neighbour loads can still happen. Counting and the
      // completion steps below run once.
      if (allPagesLoaded) {
        return;
      }
      // Counting is complete when every spine chapter has reported, or when displayChapter set the
      // count from a cached layout.
      if (loadedPageCount == spineManager.getSpineList().size()) {
        allPagesLoaded = true;
      }

      if (allPagesLoaded) {
        decodeFinished = true;
        recycleWebViews(spineManager.getCurrentIndex());
        updateChapterPercents();
        if (viewerStateListener != null) {

          // In page mode 1 the current page becomes 2p - 1 plus twice the chapter start. Page 3 of
          // a chapter starting at 10 gives 5 + 20 = 25 of totalPages * 2.
          if (BookHelper.pageMode == 1) {
            viewerStateListener.onPageInfoChanged((getCurrentWebView().getCurrentPageInChapter() * 2) - 1 + (getChapterStartPage(spineManager.getCurrentIndex()) * 2), totalPages * 2, true);
          } else {
            viewerStateListener.onPageInfoChanged((getCurrentWebView().getCurrentPageInChapter()) + (getChapterStartPage(spineManager.getCurrentIndex())), totalPages, true);
          }

        }
        if (viewerStateListener != null) {
          viewerStateListener.onLoadComplete();
        }
        PageWebView currentWebView = getCurrentWebView();
        if (currentWebView != null) {
          currentWebView.bringToFront();
        }
      } else {
        // loadedPageCount is both how many chapters have been counted and the spine index of the
        // next one. After chapters 0 to 2 are counted, chapter 3 goes to the hidden
        // PageScrollView.
        loadChapterView(loadedPageCount, true);
      }
    }

  }

  public void refreshBookmarks() {
    if (getCurrentWebView() != null) {
      getCurrentWebView().updateBookmarks(bookmarks);
    }
  }

  /**
   * Needs spineManager from setDataManagers. It creates the handler that every load message and
   * search result goes through, and one empty PageData per spine item.
   */
  public void initialize(TtsDataInfoManager ttsDataInfoManager, TtsHighlighter ttsHighlighter,
      MediaOverlayController mediaOverlayController) {
    // UiHandler uses the no-argument Handler constructor, so it binds to the looper of the thread
    // that calls initialize.
    handler = new UiHandler(this);
    this.ttsDataInfoManager = ttsDataInfoManager;
    this.ttsHighlighter = ttsHighlighter;
    this.mediaOverlayController = mediaOverlayController;
    pageScrollView = new PageScrollView(context, pageViewListener);
    scale = pageScrollView.getScale();
    pageScrollView.setDataManagers(tocManager, spineManager, bookDataSource);
    for (int i = 0; i < spineManager.getSpineList().size(); i++) {
      SpineItem fileInfo = (SpineItem) spineManager.getSpineList().get(i);
      PageData pageData = new PageData(i, false, "", "", null, fileInfo.getFilePath(), 0, 0);
      pageDataMap.put(i, pageData);
    }
  }

  /**
   * Loads stored state before any view exists: orientation and page mode, default options, saved
   * options, read position (which sets the current spine index), bookmarks, highlights and cached
   * layouts. Any exception makes this return false.
   */
  public boolean openBook() {
    try {
      updateOrientation();
      BookHelper.resetDefaults();
      loadOptions();
      loadReadPosition();
      loadBookmarks();
      loadHighlights();
      loadPageInfo();
      // The overlay container is full size, not clickable and hidden at first. It is added to the
      // parent, so the parent must be a ViewerContainer. page transitions slide it, and scroll
      // hiding fades it.
      container = new FrameLayout(context);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT);
      container.setLayoutParams(params);
      container.setClickable(false);
      container.setVisibility(View.GONE);
      ((ViewerContainer) getParent()).addView(container, params);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * A missing options file leaves the BookHelper values unchanged. A missing required key throws
   * and is caught, so the keys after it keep their current values.
   */
  public void loadOptions() {
    JSONObject jsonObject = FileUtils.readJsonFile(FileUtils.resolveDirectoryPath(BookHelper.optionFile, bookDataSource));
    if (jsonObject == null) {
      return;
    }
    try {
      if (!jsonObject.isNull("fontSize")) {
        BookHelper.fontSize = jsonObject.getInt("fontSize");
      }
      String fontPath;
      if (!jsonObject.isNull("fontPath")) {
        fontPath = jsonObject.getString("fontPath");
      } else {
        fontPath = "";
      }
      boolean fontExists;
      // Asset paths cannot be checked with File, so they are assumed to exist. Any other path has
      // "file:" removed and must exist on disk, or the font settings are cleared.
      if (fontPath.contains("android_asset")) {
        fontExists = true;
      } else {
        String localPath = fontPath.replaceAll("file:", "");
        fontExists = new File(localPath).exists();
      }
      if (!jsonObject.isNull("fontName") && fontExists) {
        BookHelper.fontName = jsonObject.getString("fontName");
        BookHelper.faceName = jsonObject.getString("faceName");
        BookHelper.fontPath = jsonObject.getString("fontPath");
      } else {
        BookHelper.fontName = null;
        BookHelper.faceName = null;
        BookHelper.fontPath = null;
      }
      if (jsonObject.isNull("lineSpace")) {
        BookHelper.lineSpace = null;
      } else {
        BookHelper.lineSpace = jsonObject.getInt("lineSpace");
      }
      if (jsonObject.isNull("paraSpace")) {
        BookHelper.paraSpace = null;
      } else {
        BookHelper.paraSpace = jsonObject.getInt("paraSpace");
      }
      // The presence of marginLeft stands for all four margins. If it is there and another margin
      // key is missing, the exception stops the remaining keys from loading.
      if (!jsonObject.isNull("marginLeft")) {
        BookHelper.marginLeft = jsonObject.getInt("marginLeft");
        BookHelper.marginTop = jsonObject.getInt("marginTop");
        BookHelper.marginRight = jsonObject.getInt("marginRight");
        BookHelper.marginBottom = jsonObject.getInt("marginBottom");
      }
      if (jsonObject.isNull("indent")) {
        BookHelper.indent = null;
      } else {
        // indent can be stored as "false", "true" or a number. These become 0, 1 or that number.
        BookHelper.indent = jsonObject.getString("indent").equalsIgnoreCase("false") ? Integer.valueOf(0)
            : jsonObject.getString("indent").equalsIgnoreCase("true") ? Integer.valueOf(1)
            : Integer.valueOf(jsonObject.getInt("indent"));
      }
      if (jsonObject.isNull("fontStyle")) {
        BookHelper.fontStyle = "";
      } else {
        BookHelper.fontStyle = jsonObject.getString("fontStyle");
      }
      if (jsonObject.isNull("highlightColor")) {
        BookHelper.highlightColor = 2;
      } else {
        BookHelper.highlightColor = jsonObject.getInt("highlightColor");
        Log.d("ViewerOption", "loadOption : " + BookHelper.highlightColor);
      }
      // With the key missing and the current type already 200, the type is kept. With the key
      // missing and any other type, getInt throws and the catch logs it.
      if (jsonObject.isNull("viewStyleType") && BookHelper.getViewStyleType() == 200) {
        BookHelper.setViewStyleType(200);
      } else {
        BookHelper.setViewStyleType(jsonObject.getInt("viewStyleType"));
      }
    } catch (Exception e) {
      LogUtil.error(logTag, e.getMessage());
    }
    LogUtil.debug(logTag, "load Option ..................... " + jsonObject.toString());
  }

  /**
   * 챕터의 html 문자열을 만드는 함수
   *
   * @param spineIndex   챕터 인덱스
   * @param isBackground 백그라운드에서 로딩할것인지에 대한 정보
   * @return 챕터 html
   */
  public String buildChapterHtml(int spineIndex, boolean isBackground) {
    // A foreground request reuses the cached HTML. A background request always rebuilds, because
    // it needs the background head instead of the normal one.
    if (!isBackground && !pageDataMap.get(spineIndex).getHtml().isEmpty()) {
      return pageDataMap.get(spineIndex).getHtml();
    }
    SpineItem spineItem = (SpineItem) spineManager.getSpineList().get(spineIndex);
    spineItem.getFilePath();
    // Every chapter is decoded with the same key from getDrmKey. A failure reports error 0 to the
    // listener and goes on with an empty body.
    String drmKey = getDrmKey();
    String chapterBody = null;
    try {
      chapterBody = decodeChapter(drmKey, spineItem.getFilePath());
    } catch (Exception e) {
      e.printStackTrace();
      if (errorListener != null) {
        errorListener.onError(0);
      }
      chapterBody = "";
    }
    // SVG chapters have no head, body or doctype to copy. Only the svg element and its stylesheet
    // links are used inside a plain html and body.
    boolean isSvg = spineItem.getFilePath().toLowerCase().endsWith(".svg");
    String body;
    String head;
    String backgroundHead;
    String bodyTag;
    String htmlTag;
    String docType;
    if (isSvg) {
      body = extractSvg(chapterBody);
      String styleLinks = convertStylesheetLinks(chapterBody);
      head = BookHelper.getHeadContent(context, false) + styleLinks;
      backgroundHead = BookHelper.getHeadContent(context, true) + styleLinks;
      bodyTag = "<body>";
      htmlTag = "<html>";
      docType = "";
    } else {
      // For XHTML, the original doctype, html tag, normalized body tag and head are kept, and the
      // viewer's head content is added after the original head.
      body = BookHelper.getBody(chapterBody);
      bodyTag = BookHelper.normalizeBodyTag(BookHelper.extractBodyTag(chapterBody));
      htmlTag = BookHelper.getHtmlTag(chapterBody);
      docType = BookHelper.getDocType(chapterBody);
      String originalHead = BookHelper.getHead(chapterBody);
      head = originalHead + "\n" + BookHelper.getHeadContent(context, false);
      backgroundHead = originalHead + "\n" + BookHelper.getHeadContent(context, true);
    }
    // CSS sizes are screen pixels divided by scale. A 1080 by 1920 screen at scale 2.625 gives
    // width ceil(411.43) = 412.0 and height round(731.43) = 731.
    double width = Math.ceil(ScreenUtils.getScreenWidth(context) / scale);
    int height = Math.round(ScreenUtils.getScreenHeight(context) / scale);
    // Page mode 1 divides the width into two columns, so a width of 412.0 gives a column width of
    // "206.0px".
    int columnCount = BookHelper.pageMode == 1 ? 2 : 1;
    String styleTemplate = BookHelper.getBaseStyle();
    // Animation type 3 keeps the height automatic with no column width or touch-action rule. Other
    // types fix the page height after margins, so 731 with top and bottom margins of 20 gives
    // "691px", and set a column width and touch-action none.
    String style = BookHelper.animationType == 3
        ? styleTemplate.replaceAll("%feelingk_booktableheight_value%", "auto")
            .replaceAll("%feelingk_booktablecolumnwidth_value%", "")
            .replaceAll("%feelingk_body_width_value%", width + "px !important")
            .replaceAll("%feelingk_body_touch_action%", "")
        : styleTemplate.replaceAll("%feelingk_booktableheight_value%",
            height - (BookHelper.marginTop.intValue() + BookHelper.marginBottom.intValue()) + "px")
            .replaceAll("%feelingk_booktablecolumnwidth_value%",
                " -webkit-column-width : " + width / columnCount + "px !important;")
            .replaceAll("%feelingk_body_width_value%", width + "px !important")
            .replaceAll("%feelingk_body_touch_action%", "touch-action: none;");
    String faceName = BookHelper.faceName;
    // A @font-face style is added only when a face name is set. loadOptions clears the face when
    // the font file is missing.
    String fontFace = faceName != null && !faceName.isEmpty()
        ? BookHelper.getFontFaceStyle(faceName, BookHelper.fontPath) : "";
    String styleTag = "\n<style type='text/css'>" + style + BookHelper.getCustomStyle() + "\n</style>" + fontFace;
    String headTag = "\n<head>" + head.replaceAll("<title/>", "") + styleTag + "\n</head>\n\n";
    String backgroundHeadTag = "\n<head>" + backgroundHead.replaceAll("<title/>", "") + styleTag + "\n</head>\n\n";
    String bodyContent = "\n" + bodyTag + "\n<div id='feelingk_booktable'>\n<div id='feelingk_bookcontent'>" + body
        + "\n</div>\n</div>\n</body>\n";
    String html = docType + "\n\n" + htmlTag + headTag + bodyContent + "\n</html>\n";
    // The foreground HTML is cached even when a background version is returned, so the next
    // foreground request does not rebuild it.
    pageDataMap.get(spineIndex).setHtml(html);
    pageDataMap.get(spineIndex).setFilePath(spineItem.getFilePath());
    return isBackground ? docType + "\n\n" + htmlTag + backgroundHeadTag + bodyContent + "\n</html>\n" : html;
  }

  public void scrollCurrentWebView(int position) {
    getCurrentWebView().scrollToPosition(position);
  }

  /**
   * The chapter comes from the TTS file, and displayChapter moves to the selection path, which
   * takes priority over anchors and percents.
   */
  public void moveToTtsPosition(TtsPosition ttsPosition) {
    pendingSelectionPath = ttsPosition.getPath();
    String sFile = ttsPosition.getFile();
    displayChapter(spineManager.indexOf(sFile));
  }

  public void stopCurrentWebViewActions() {
    getCurrentWebView().stopActions();
  }

  public void clearCurrentSelection() {
    getCurrentWebView().clearSelection();
  }

  /**
   * Returns false when the file is missing or cannot be parsed. The list is cleared before
   * parsing, so a failure part way leaves only the entries read before it.
   */
  public boolean loadHighlights() {
    String sFileNameB = BookHelper.annotationFile;
    String sFilePath = FileUtils.resolveDirectoryPath(sFileNameB, bookDataSource);
    JSONObject jsonObject = FileUtils.readJsonFile(sFilePath);
    if (jsonObject == null) {
      return false;
    }
    highlights.clear();
    try {
      JSONArray forFileArray = jsonObject.getJSONArray("FLK_ANNOTATION_LIST");
      for (int i = 0; i < forFileArray.length(); i++) {
        long annTime = 0;
        double dPercent;
        JSONObject jsonObjectForAnn = forFileArray.getJSONObject(i);
        // A missing annotation id is replaced by the current time in seconds, and that value
        // becomes the highlight's uniqueID.
        if (jsonObjectForAnn.isNull("FLK_ANNOTATION_ID")) {
          annTime = System.currentTimeMillis() / 1000;
        } else {
          annTime = Long.parseLong(jsonObjectForAnn.getString("FLK_ANNOTATION_ID"));
        }
        String creationTime = jsonObjectForAnn.getString("FLK_ANNOTATION_CREATION_TIME");
        String source = jsonObjectForAnn.getString("FLK_ANNOTATION_FILE");
        source = FileUtils.resolveDirectoryPath(source, bookDataSource);
        String sSource = source;

        String path1 = jsonObjectForAnn.getString("FLK_ANNOTATION_START_ELEMENT_PATH");
        int ch1 = jsonObjectForAnn.getInt("FLK_ANNOTATION_START_CHILD_INDEX");
        int off1 = jsonObjectForAnn.getInt("FLK_ANNOTATION_START_CHAR_OFFSET");
        String path2 = jsonObjectForAnn.getString("FLK_ANNOTATION_END_ELEMENT_PATH");
        int ch2 = jsonObjectForAnn.getInt("FLK_ANNOTATION_END_CHILD_INDEX");
        int off2 = jsonObjectForAnn.getInt("FLK_ANNOTATION_END_CHAR_OFFSET");
        dPercent = jsonObjectForAnn.getDouble("FLK_ANNOTATION_PERCENT");
        String oddName = jsonObjectForAnn.getString("FLK_ANNOTATION_CHAPTER_NAME");
        String type;
        String oddText;
        String memo;
        int color;
        String extra1;
        String extra2;
        String extra3;
        String model;
        String version;
        type = jsonObjectForAnn.getString("FLK_ANNOTATION_TYPE");
        oddText = jsonObjectForAnn.getString("FLK_ANNOTATION_TEXT");
        memo = jsonObjectForAnn.getString("FLK_ANNOTATION_MEMO");
        extra1 = jsonObjectForAnn.getString("FLK_ANNOTATION_EXTRA1");
        extra2 = jsonObjectForAnn.getString("FLK_ANNOTATION_EXTRA2");
        extra3 = jsonObjectForAnn.getString("FLK_ANNOTATION_EXTRA3");

        // Entries without a device model or OS version take the current device's values.
        if (jsonObjectForAnn.has("FLK_ANNOTATION_MODEL")) {
          model = jsonObjectForAnn.optString("FLK_ANNOTATION_MODEL");
        } else {
          model = ScreenUtils.getDeviceModel();
        }
        if (jsonObjectForAnn.has("FLK_ANNOTATION_OS_VERSION")) {
          version = jsonObjectForAnn.optString("FLK_ANNOTATION_OS_VERSION");
        } else {
          version = ScreenUtils.getOsVersion();
        }
        if (jsonObjectForAnn.isNull("FLK_ANNOTATION_COLOR")) {
          color = BookHelper.highlightColor;
        } else {

          color = jsonObjectForAnn.getInt("FLK_ANNOTATION_COLOR");
        }
        Highlight highlight = new Highlight();
        // A new highlight ID is generated on every load, so highlight IDs are not read from the
        // file.
        highlight.highlightID = generateHighlightId();
        highlight.startPath = path1;
        highlight.endPath = path2;
        highlight.startChild = ch1;
        highlight.startChar = off1;
        highlight.endChild = ch2;
        highlight.endChar = off2;
        highlight.deleted = false;
        // A highlight counts as an annotation when its memo has any non-blank text.
        highlight.annotation = memo.trim().length() > 0;
        highlight.chapterFile = sSource;
        highlight.text = oddText;
        highlight.memo = memo;
        // The span id is the highlight ID followed by "_-_2".
        highlight.spanId = highlight.highlightID + "_-_" + 2;
        highlight.uniqueID = annTime;
        highlight.colorIndex = color;

        highlight.page = -1;
        highlight.percent = dPercent;
        highlight.percentInBook = 0.0;
        highlight.creationTime = creationTime;
        highlight.chapterName = oddName;
        highlight.type = type;
        highlight.extra1 = extra1;
        highlight.extra2 = extra2;
        highlight.extra3 = extra3;
        highlight.deviceModel = model;
        highlight.osVersion = version;
        highlights.add(highlight);
      }
      // The sync store is loaded only after every entry has parsed, because an exception skips
      // this step.
      String highlightFileName = BookHelper.annotationSyncFile;
      String saveHightlightStore = FileUtils.resolveDirectoryPath(highlightFileName, bookDataSource);
      highlightStore.load(saveHightlightStore);
      // Before all pages are counted, chapter percents are not known. loadNextPage computes the
      // book percents later through updateChapterPercents.
      if (allPagesLoaded) {
        updateAnnotationPercents();
      }

      return true;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  public void addCurrentHighlight(Highlight newHighlight) {
    getCurrentWebView().addHighlight(newHighlight);

  }

  /**
   * A missing file starts reading at spine 0. Otherwise the stored position sets the current spine
   * and TOC chapter and fills readPosition, which the web view reads through getReadPosition.
   */
  void loadReadPosition() {
    String sFileNameB = BookHelper.readPositionFile;
    String sFilePath = FileUtils.resolveDirectoryPath(sFileNameB, bookDataSource);
    JSONObject jsonObject = FileUtils.readJsonFile(sFilePath);
    if (jsonObject == null) {
      spineManager.setCurrentIndex(0);
      return;
    }

    try {
      String ttsPath = "";
      String ttsFile = "";
      // The file and path keys are used only when both are present. Otherwise ttsFile stays empty
      // and the chapter-index branch is used.
      if ((!jsonObject.isNull("FLK_READPOSITION_PATH") && !jsonObject.isNull("FLK_READPOSITION_FILE"))) {
        ttsPath = jsonObject.getString("FLK_READPOSITION_PATH");
        ttsFile = jsonObject.getString("FLK_READPOSITION_FILE");
      }

      // Without a file, the order is: chapter index with chapter percent; then total percent saved
      // under the chapter-percent key, with the current index unchanged; then chapter 0.
      if (ttsFile.trim().length() <= 0) {

        String key = null;
        if (!jsonObject.isNull("FLK_READPOSITION_CHAPTER_INDEX") && !jsonObject.isNull("FLK_READPOSITION_CHAPTER_PERCENT")) {
          int index = jsonObject.getInt("FLK_READPOSITION_CHAPTER_INDEX");

          SpineItem fileInfo = (SpineItem) spineManager.getSpineList().get(index);

          spineManager.setCurrentIndex(index);
          tocManager.setCurrentChapter(fileInfo.getFilePath());

          key = "FLK_READPOSITION_CHAPTER_PERCENT";
          this.readPosition.put(key, String.valueOf(jsonObject.getDouble(key)));

        } else if (!jsonObject.isNull("FLK_READPOSITION_PERCENT")) {
          // 전체 퍼센트 값도 챕터 퍼센트 키로 저장한다.
          key = "FLK_READPOSITION_CHAPTER_PERCENT";
          this.readPosition.put(key, String.valueOf(jsonObject.getDouble("FLK_READPOSITION_PERCENT")));

        } else {
          SpineItem fileInfo = (SpineItem) spineManager.getSpineList().get(0);
          spineManager.setCurrentIndex(0);
          tocManager.setCurrentChapter(fileInfo.getFilePath());

        }
      } else {
        // Backslashes are turned into slashes. The TOC receives the file with its anchor, and the
        // spine receives it without the anchor, resolved against the book directory.
        if (ttsFile.indexOf('\\') != -1) {
          ttsFile = ttsFile.replace('\\', '/');
        }
        tocManager.setCurrentChapter(ttsFile);
        if (ttsFile.indexOf("#") != -1) {
          ttsFile = ttsFile.substring(0, ttsFile.indexOf("#"));
        }
        String url = FileUtils.resolveDirectoryPath(ttsFile, bookDataSource);

        spineManager.setCurrentFile(url);
        // A non-blank path is stored with its text index, using 0 when the index is missing.
        // Without a path, the chapter percent is required, and a missing key throws and is
        // printed.
        if (ttsPath.trim().length() > 0) {
          String key = "FLK_READPOSITION_PATH";
          this.readPosition.put(key, ttsPath);
          key = "FLK_READPOSITION_TEXT_INDEX";
          if (!jsonObject.isNull(key)) {
            this.readPosition.put(key, String.valueOf(jsonObject.getInt(key)));
          } else {
            this.readPosition.put(key, String.valueOf(0));
          }
        } else {

          String key = "FLK_READPOSITION_CHAPTER_PERCENT";
          this.readPosition.put(key, String.valueOf(jsonObject.getDouble(key)));
        }
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * When the bookmark has a chapter and a path, a match needs the same path and the same chapter
   * compared in lower case. Otherwise the match is by uniqueID. Either way, the store entry and
   * the list entry are removed together.
   */
  public void removeBookmark(Bookmark bookmark) {
    String currentChapter = bookmark.chapterFile;
    currentChapter = currentChapter.toLowerCase();
    boolean found = false;
    for (Iterator<Bookmark> iterator = bookmarks.iterator(); iterator.hasNext();) {
      Bookmark b = iterator.next();
      String chapterName = b.chapterFile;
      chapterName = chapterName.toLowerCase();
      // The loop breaks right after bookmarks.remove, so the iterator is never advanced after the
      // list has changed.
      if (currentChapter.trim().length() > 0 && bookmark.path.trim().length() > 0) {
        if (!b.path.equals(bookmark.path)) {
          continue;
        }
        if (!chapterName.equals(currentChapter)) {
          continue;
        }
        bookmarkStore.remove(b.uniqueID);
        bookmarks.remove(b);
        found = true;
        break;
      } else {
        if (b.uniqueID != bookmark.uniqueID) {
          continue;
        }
        bookmarkStore.remove(b.uniqueID);
        bookmarks.remove(b);
        found = true;
        break;
      }
    }
    // If no entry matched, the given object and its id are still removed from the list and the
    // store.
    if (!found) {
      bookmarkStore.remove(bookmark.uniqueID);
      bookmarks.remove(bookmark);
    }

  }

  /**
   * A missing file leaves the current list. Otherwise the list is cleared and rebuilt, and a parse
   * error keeps only the layouts read before it.
   */
  public void loadPageInfo() {
    String sFileNameB = BookHelper.pageInfoFile;
    String sFilePath = FileUtils.resolveDirectoryPath(sFileNameB, bookDataSource);
    JSONObject jsonObject = FileUtils.readJsonFile(sFilePath);
    if (jsonObject == null) {
      return;
    }
    // Inner chapter pages are read only when the chapter is flagged as having them. Other chapters
    // leave innerChapterPages unset.
    pageInfoList.clear();

    try {
      JSONArray jsonArray = jsonObject.getJSONArray("PAGE_LIST");
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObjectForPage = jsonArray.getJSONObject(i);
        Page pageInfo = new Page();

        pageInfo.animationType = jsonObjectForPage.getString("ANIMATION_TYPE");
        pageInfo.orientation = jsonObjectForPage.getString("ORIENTATION");
        pageInfo.totalPage = jsonObjectForPage.getInt("TOTAL_PAGE");
        pageInfo.twoPageMode = jsonObjectForPage.getBoolean("TWO_PAGE_MODE");
        ArrayList<ChapterPage> chapterPageList = new ArrayList<>();
        JSONArray forChapterArray = jsonObjectForPage.getJSONArray("CHAPTER_PAGE");
        for (int j = 0; j < forChapterArray.length(); j++) {
          JSONObject jsonObjectForChapter = forChapterArray.getJSONObject(j);
          ChapterPage chapterPage = new ChapterPage();
          chapterPage.spineIndex = jsonObjectForChapter.getInt("SPINE_INDEX");
          chapterPage.filePath = jsonObjectForChapter.getString("FILE_PATH");
          chapterPage.hasInnerChapter = jsonObjectForChapter.getBoolean("HAS_INNER_CHAPTER");
          chapterPage.chapterTotalPage = jsonObjectForChapter.getInt("CHAPTER_TOTAL_PAGE");
          chapterPage.startPageInBook = jsonObjectForChapter.getInt("START_PAGE_IN_BOOK");
          if (chapterPage.hasInnerChapter) {
            ArrayList<InnerChapterPage> innerChapterPageList = new ArrayList<>();
            JSONArray forInnerChapterArray = jsonObjectForChapter.getJSONArray("INNER_CHAPTER_PAGE");
            for (int k = 0; k < forInnerChapterArray.length(); k++) {
              JSONObject jsonObjectForInnerChapter = forInnerChapterArray.getJSONObject(k);
              InnerChapterPage innerChapterPage = new InnerChapterPage();
              innerChapterPage.innerChapterId = jsonObjectForInnerChapter.getString("INNER_CHAPTER_ID");
              innerChapterPage.startPageInChapter = jsonObjectForInnerChapter.getInt("START_PAGE_IN_CHAPTER");
              innerChapterPageList.add(innerChapterPage);
            }
            chapterPage.innerChapterPages = innerChapterPageList;
          }
          chapterPageList.add(chapterPage);

        }
        pageInfo.chapterPages = chapterPageList;
        pageInfoList.add(pageInfo);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void resetCurrentWebView() {
    getCurrentWebView().reset();
  }

  public void exportSelection(String selectedText, Integer chapterIndex, String chapterRatio, String totalRatio,
      String spineId, Integer startContainerOffset, Integer endContainerOffset, Integer startNodeIndex, Integer endNodeIndex,
      Integer startOffset, Integer endOffset, Integer textIndex) {
    new SelectionExporter().export(context, selectedText, chapterIndex, chapterRatio, totalRatio, spineId, startContainerOffset,
        endContainerOffset, startNodeIndex, endNodeIndex, startOffset, endOffset, textIndex);

  }

  public void clearCurrentLayoutState() {
    PageWebView webView = getCurrentWebView();
    if (webView == null) {
      return;
    }
    webView.clearLayoutState();
  }

  /**
   * Writes highlights, bookmarks and options. Each save reports its own failure, and the results
   * are not combined.
   */
  public void saveAllUserData() {
    saveHighlights();
    saveBookmarks();
    saveOptions();

  }

  public void resetCurrentWebViewLayout() {
    PageWebView webView = getCurrentWebView();
    if (webView == null) {
      return;
    }
    webView.resetLayout();
  }

  /**
   * Fails when the path resolves to an empty string. The whole file is rewritten with indentation
   * 1 and then the sync store is saved. Any exception returns false.
   */
  public boolean saveBookmarks() {
    try {
      String fileName = BookHelper.bookmarkFile;
      String path = FileUtils.resolveDirectoryPath(fileName, bookDataSource);

      if (path.length() <= 0) {
        return false;
      }
      File saveFile = new File(path);

      if (!saveFile.exists()) {
        saveFile.createNewFile();
      }

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_BOOKMARK");
      jsonObject.put("FLK_BOOKMARK_VERSION", BookHelper.bookmarkVersion);
      JSONArray array = new JSONArray();
      for (Bookmark bookmark : bookmarks) {

        array.put(bookmark.get());

      }

      jsonObject.put("FLK_BOOKMARK_LIST", array);

      // FileOutputStream truncates the existing file, so the list written here replaces every
      // earlier bookmark entry.
      FileOutputStream fos = new FileOutputStream(saveFile);
      fos.write(jsonObject.toString(1).getBytes());
      fos.close();
      bookmarkStore.save(FileUtils.resolveDirectoryPath(BookHelper.bookmarkSyncFile, bookDataSource));
      return true;
    } catch (Exception localException1) {
      localException1.printStackTrace();
      return false;
    }
  }

  /**
   * The search result carries its own spine index, so no percent lookup is needed.
   */
  public void moveToSearchResult(SearchResult searchResult) {
    pendingSearchResult = searchResult;
    displayChapter(searchResult.spineIndex);
  }

  /**
   * Same layout as saveBookmarks, with the annotation type, version and list keys and the
   * annotation sync store.
   */
  public boolean saveHighlights() {
    try {
      String fileName = BookHelper.annotationFile;
      String path = FileUtils.resolveDirectoryPath(fileName, bookDataSource);

      if (path.length() <= 0) {
        return false;
      }
      File saveFile = new File(path);

      if (!saveFile.exists()) {
        saveFile.createNewFile();
      }

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_ANNOTATION");
      jsonObject.put("FLK_ANNOTATION_VERSION", BookHelper.annotationVersion);
      JSONArray array = new JSONArray();
      for (Highlight highlight : highlights) {
        array.put(highlight.get());
      }

      jsonObject.put("FLK_ANNOTATION_LIST", array);
      FileOutputStream fos = new FileOutputStream(saveFile);
      fos.write(jsonObject.toString(1).getBytes());
      fos.close();
      highlightStore.save(FileUtils.resolveDirectoryPath(BookHelper.annotationSyncFile, bookDataSource));
      return true;
    } catch (Exception localException1) {
      localException1.printStackTrace();
      return false;
    }
  }

  /**
   * Writes the file, then updates readPosition with the same keys loadReadPosition fills. Keys
   * from earlier calls are not removed.
   */
  public boolean saveReadPosition(Bookmark bookmark) {
    try {
      String sFilePath = FileUtils.resolveDirectoryPath(BookHelper.readPositionFile, bookDataSource);
      File saveFile = new File(sFilePath);
      if (!saveFile.exists()) {
        saveFile.createNewFile();
      }
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_READPOSITION");
      jsonObject.put("FLK_READPOSITION_VERSION", "2.0");
      jsonObject.put("FLK_READPOSITION_MODEL", ScreenUtils.getDeviceModel());
      jsonObject.put("FLK_READPOSITION_OS_VERSION", ScreenUtils.getOsVersion());
      jsonObject.put("FLK_READPOSITION_TIME", System.currentTimeMillis() / 1000);
      jsonObject.put("FLK_READPOSITION_PATH", bookmark.path);

      // The chapter file is stored relative to the book, and loadReadPosition resolves it against
      // the book directory again.
      jsonObject.put("FLK_READPOSITION_FILE", BookHelper.toRelativePath(bookmark.chapterFile));
      jsonObject.put("FLK_READPOSITION_CHAPTER_PERCENT", bookmark.percent);
      jsonObject.put("FLK_READPOSITION_TOTAL_PERCENT", bookmark.percentInBook);
      jsonObject.put("FLK_READPOSITION_TEXT_INDEX", bookmark.startCharOffset);
      FileOutputStream fos = new FileOutputStream(saveFile);
      fos.write(jsonObject.toString(1).getBytes());
      fos.close();

      // A blank path keeps only the chapter percent. A path keeps the path and character offset,
      // which the web view prefers.
      if (bookmark.path.trim().length() <= 0) {
        String key = "FLK_READPOSITION_CHAPTER_PERCENT";
        this.readPosition.put(key, String.valueOf(jsonObject.getDouble(key)));
      } else {
        String key = "FLK_READPOSITION_PATH";
        this.readPosition.put(key, bookmark.path);
        key = "FLK_READPOSITION_TEXT_INDEX";
        this.readPosition.put(key, String.valueOf(bookmark.startCharOffset));
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

  }

  /**
   * Returns -1 for an empty spine. The value is only meaningful after updateChapterPercents.
   */
  public double getChapterPercent(int spineIndex) {
    if (spineManager.getSpineList().size() <= 0) {
      return -1;
    }
    SpineItem fileInfo = (SpineItem) spineManager.getSpineList().get(spineIndex);
    return fileInfo.getChapterPercent();
  }

  /**
   * Both the chapter percent and the total percent are set to the chapter's start percent, so
   * resuming from this position lands at the chapter start.
   */
  public boolean saveTtsReadPosition(TtsPosition ttsPosition) {
    try {
      int spineIndex = spineManager.indexOf(ttsPosition.getFile());
      double totalPercent = getChapterStartPercent(spineIndex);
      // An infinite start percent is stored as 0. A file not in the spine gives index -1, which
      // getChapterStartPercent turns into 0.
      if (Double.isInfinite(totalPercent)) {
        totalPercent = 0;
      }
      String sFilePath = FileUtils.resolveDirectoryPath(BookHelper.readPositionFile, bookDataSource);
      File saveFile = new File(sFilePath);
      if (!saveFile.exists()) {
        saveFile.createNewFile();
      }
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_READPOSITION");
      jsonObject.put("FLK_READPOSITION_VERSION", "2.0");
      jsonObject.put("FLK_READPOSITION_MODEL", ScreenUtils.getDeviceModel());
      jsonObject.put("FLK_READPOSITION_OS_VERSION", ScreenUtils.getOsVersion());
      jsonObject.put("FLK_READPOSITION_TIME", System.currentTimeMillis() / 1000);
      // The positional selector for the two wrapper divs built by buildChapterHtml is rewritten as
      // an id selector for the content div, the form stored for read positions.
      jsonObject.put("FLK_READPOSITION_PATH",
          ttsPosition.getPath().replace("body:eq(0)>div:eq(0)>div:eq(0)>", "div#feelingk_bookcontent>"));
      jsonObject.put("FLK_READPOSITION_FILE", BookHelper.toRelativePath(ttsPosition.getFile()));
      jsonObject.put("FLK_READPOSITION_CHAPTER_PERCENT", totalPercent);
      jsonObject.put("FLK_READPOSITION_TOTAL_PERCENT", totalPercent);

      FileOutputStream fos = new FileOutputStream(saveFile);
      fos.write(jsonObject.toString(1).getBytes());
      fos.close();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Does nothing after all pages are loaded. When the view becomes active, it continues background
   * loading if the main view is loading, or otherwise redisplays the current chapter.
   */
  public void setActivityStatus(boolean active) {
    if (allPagesLoaded) {
      return;
    }
    if (active) {
      if (mainViewLoading) {
        loadNextPage();
      } else {
        displayChapter(spineManager.getCurrentIndex());
      }
    }
  }

  public void setAnnotationVisibility(boolean visible) {
    JSONArray forFileArray = new JSONArray();
    SpineItem curFile = spineManager.getCurrentItem();
    for (Highlight highlight : highlights) {
      if (curFile != null && highlight.chapterFile.toLowerCase().equals(curFile.getFilePath().toLowerCase())) {
        forFileArray.put(highlight.convertJsonData());
      }
    }
    getCurrentWebView().setAnnotationVisibility(visible);
  }

  public void setBgmPlayer(BgmPlayer bgmPlayer) {
    this.bgmPlayer = bgmPlayer;
  }

  public void setIgnoreDrm(boolean ignoreDrm) {
    this.ignoreDrm = ignoreDrm;
  }

  public void setMagnifierAvailability(boolean status) {
    PageWebView webView = findWebView(spineManager.getCurrentIndex());
    webView.setMagnifierAvailability(status);
  }

  public void setMagnifierDistance(int newDistance) {
    PageWebView webView = findWebView(spineManager.getCurrentIndex());
    webView.setMagnifierDistance(newDistance);
  }

  public void setMagnifierZoomPercentage(float zoomPercentage) {
    PageWebView webView = findWebView(spineManager.getCurrentIndex());
    webView.setMagnifierZoomPercentage(zoomPercentage);
  }

  public void setMediaOverlayController(MediaOverlayController controller) {
    this.mediaOverlayController = controller;
  }

  public void setMoveToLinearNoChapter(ViewerContainer.LinearNoChapterListener linearNoChapterListener) {
    this.linearNoChapterListener = linearNoChapterListener;

  }

  public void setOnAnalyticsListener(ViewerContainer.AnalyticsListener listener) {
    this.analyticsListener = listener;
  }

  public void setOnAudioListener(ViewerContainer.AudioListener listener) {
    this.audioListener = listener;

  }

  public void setOnBookStartEnd(ViewerContainer.BookStartEndListener listener) {
    this.bookStartEndListener = listener;

  }

  public void setOnChapterChange(ViewerContainer.ChapterChangeListener listener) {
    this.chapterChangeListener = listener;

  }

  public void setOnCurrentPageInfo(ViewerContainer.PageInfoListener pageInfoListener) {
    this.pageInfoListener = pageInfoListener;
  }

  public void setOnDecodeContent(ViewerContainer.DecodeListener decodeContent) {
    this.drmDecoder = decodeContent;

  }

  public void setOnMediaControlListener(ViewerContainer.MediaControlListener listener) {
    this.mediaControlListener = listener;
  }

  /**
   * mediaOverlayController must be set before this call, because the listener is also passed to
   * it.
   */
  public void setOnMediaOverlayStateListener(ViewerContainer.MediaOverlayStateListener listener) {
    this.mediaOverlayStateListener = listener;
    mediaOverlayController.setStateListener(mediaOverlayStateListener);

  }

  public void setOnMemoSelection(ViewerContainer.MemoSelectionListener listener) {
    this.memoSelectionListener = listener;

  }

  public void setOnPageBookmark(ViewerContainer.PageBookmarkListener bookmarkListener) {
    this.pageBookmarkListener = bookmarkListener;

  }

  public void setOnPageScroll(ViewerContainer.PageScrollListener listener) {
    this.pageScrollListener = listener;

  }

  public void setOnReportError(ViewerContainer.ErrorListener listener) {
    this.errorListener = listener;

  }

  public void setOnSearchResult(ViewerContainer.SearchResultListener searchResultListener) {
    this.searchResultListener = searchResultListener;
  }

  public void setOnSelectionMenu(ViewerContainer.SelectionMenuListener listener) {
    this.selectionMenuListener = listener;

  }

  public void setOnTagClick(ViewerContainer.TagClickListener listener) {
    this.tagClickListener = listener;

  }

  public void setOnTextSelection(ViewerContainer.TextSelectionListener listener) {
    this.textSelectionListener = listener;

  }

  public void setOnTouchEventListener(ViewerContainer.TouchEventListener onTouchEventListener) {
    this.touchEventListener = onTouchEventListener;
  }

  public void setOnVideoInfoListener(ViewerContainer.VideoInfoListener listener) {
    this.videoInfoListener = listener;

  }

  public void setOnViewerState(ViewerContainer.ViewerStateListener listener) {
    this.viewerStateListener = listener;

  }

  public void setPageDirection(ViewerContainer.PageDirection direction) {
    this.readingDirection = direction;

  }

  public void setPreventMediaControl(boolean prevent) {
    getCurrentWebView().setPreventMediaControl(prevent);

  }

  public void setTTSDataInfoManager(TtsDataInfoManager manager) {
    this.ttsDataInfoManager = manager;

  }

  public void setTTSHighlightRect(JSONArray array) {
    PageWebView webView = getCurrentWebView();
    if (webView == null) {
      return;
    }
    webView.setTTSHighlightRect(array);
  }

  public void setTTSHighlighter(TtsHighlighter ttsHighlighter) {
    this.ttsHighlighter = ttsHighlighter;

  }

  /**
   * Returns the zero-based value from updateChapterPercents, or the one-based value from
   * setPageData when a cached layout was applied.
   */
  public int getChapterStartPage(int spineIndex) {

    return pageDataMap.get(Integer.valueOf(spineIndex)).getStartPage();
  }

  /**
   * Also writes keys that loadOptions does not read. Null values such as lineSpace are left out by
   * JSONObject.put, so loading them reads null again.
   */
  public boolean saveOptions() {
    String sFileNameB = BookHelper.optionFile;
    String sFilePath = FileUtils.resolveDirectoryPath(sFileNameB, bookDataSource);
    try {
      File saveFile = new File(sFilePath);
      if (!saveFile.exists()) {
        saveFile.createNewFile();
      }
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("fontSize", BookHelper.fontSize);
      jsonObject.put("lastViewMode", BookHelper.getLastViewMode(context));
      jsonObject.put("nightMode", BookHelper.nightMode);
      jsonObject.put("fontName", BookHelper.fontName);
      jsonObject.put("faceName", BookHelper.faceName);
      jsonObject.put("fontPath", BookHelper.fontPath);

      jsonObject.put("backgroundColor", BookHelper.backgroundColor);

      jsonObject.put("lineSpace", BookHelper.lineSpace);
      jsonObject.put("paraSpace", BookHelper.paraSpace);

      jsonObject.put("marginLeft", BookHelper.marginLeft);
      jsonObject.put("marginTop", BookHelper.marginTop);
      jsonObject.put("marginRight", BookHelper.marginRight);
      jsonObject.put("marginBottom", BookHelper.marginBottom);
      jsonObject.put("indent", BookHelper.indent);
      jsonObject.put("fontStyle", BookHelper.fontStyle);
      jsonObject.put("animationType", BookHelper.animationType);
      jsonObject.put("highlightColor", BookHelper.highlightColor);
      jsonObject.put("viewStyleType", BookHelper.getViewStyleType());
      LogUtil.debug(logTag, "saveOption >> " + jsonObject.toString(1));
      FileOutputStream fos = new FileOutputStream(saveFile);
      fos.write(jsonObject.toString(1).getBytes());
      fos.close();

      return true;
    } catch (Exception e) {
      LogUtil.error(logTag, e.getMessage());
    }
    return false;
  }

  /**
   * 책에 포함된 챕터의 퍼센트값 리턴하는 함수
   *
   * @param spineIndex 퍼센트 옵셋을 구하기 위한 챕터 인덱스
   * @return
   */
  public double getChapterStartPercent(int spineIndex) {
    // Returns -1 for an empty spine, 0 below the first index, 100 past the last index, and
    // otherwise the stored start percent.
    if (spineManager.getSpineList().size() <= 0) {
      return -1;
    }
    if(spineIndex<0) {
      return 0;
    }
    if(spineIndex > spineManager.getSpineList().size()-1)
    {
      return 100;
    }
    SpineItem fileInfo = (SpineItem) spineManager.getSpineList().get(spineIndex);
    return fileInfo.getStartPercent();
  }

  /**
   * 페이지 정보를 저장하는 함수
   *
   * @return 페이지 정보 저장 성공 유무
   **/
  public boolean savePageInfo() {
    // Writes every cached layout, not only currentPage, so switching orientation or mode can reuse
    // an earlier count.
    try {
      String fileName = BookHelper.pageInfoFile;
      String path = FileUtils.resolveDirectoryPath(fileName, bookDataSource);
      if (path.isEmpty()) {
        return false;
      }
      File saveFile = new File(path);

      if (!saveFile.exists()) {
        saveFile.createNewFile();
      }
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("FLK_DATA_TYPE", "DATA_TYPE_PAGE");

      jsonObject.put("PAGE_VERSION", BookHelper.pageVersion);
      JSONArray pageList = new JSONArray();

      for (Page pageInfo : pageInfoList) {
        pageList.put(pageInfo.makePageInfoJsonData());
      }
      jsonObject.put("PAGE_LIST", pageList);
      LogUtil.debug(logTag, "savePageInfo ::: " + jsonObject.toString(1));
      FileOutputStream fos = new FileOutputStream(saveFile);
      fos.write(jsonObject.toString(1).getBytes());
      fos.close();

      return true;

    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public void pauseCurrentWebView() {
    PageWebView webView = getCurrentWebView();
    webView.pause();
  }

  public void resumeCurrentWebView() {
    PageWebView webView = getCurrentWebView();
    webView.resume();
  }

  /**
   * Adds chapter page counts, doubled in page mode 1, until the running total reaches index. With
   * counts 10 and 20, index 10 gives spine 0, index 15 gives spine 1 and index 31 gives -1.
   */
  public int findPageForIndex(int index) {
    int pageCount = 0;

    for (int i = 0; i < pageDataMap.size(); i++) {
      pageCount += BookHelper.pageMode == 1 ? pageDataMap.get(Integer.valueOf(i)).getPageCount() * 2 : pageDataMap.get(Integer.valueOf(i)).getPageCount();
      if (pageCount >= index) {
        return pageDataMap.get(i).getSpineIndex();
      }
    }

    return -1;
  }

  /**
   * Clears the TTS highlight on the current view first, so a current web view must exist. The
   * search only covers chapter text already decoded and cached.
   */
  public void searchText(String queryText) {
    clearTtsHighlight();
    SearchTask searchTask = new SearchTask(queryText);
    searchTask.execute();
  }

  /**
   * Returns the chapter before the first one that starts above percent. With starts 0, 10 and 40,
   * a percent of 5 gives 0, 25 gives 1, and 40 or 90 give 2.
   */
  public int findChapterIndexByPercent(double percent) {
    ItemList<SpineItem> spineList = spineManager.getSpineList();
    for (int i = 0; i < spineList.size(); i++) {

      if (spineList.get(i).getStartPercent() > percent) {
        return i - 1;
      }
    }
    return spineList.size() - 1;
  }

  public void setCurrentWebViewTtsActive(boolean tts) {
    PageWebView webView = getCurrentWebView();
    webView.setTtsActive(tts);
  }

  public void moveToPercent(double percent) {
    pendingPercent = percent;
    int spineIndex = findChapterIndexByPercent(percent);
    displayChapter(spineIndex);
  }

  /**
   * Always returns true. Page mode is set to 1 in landscape only when orientation mode is 2 and
   * animation type is not 3. Every other case sets page mode 0.
   */
  boolean updateOrientation() {
    if (BookHelper.orientationMode == 2 && (BookHelper.animationType != 3)) {
      int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
      switch (rotation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
          BookHelper.pageMode = 0;

          return true;
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
          BookHelper.pageMode = 1;

          return true;
        default:
          return true;
      }

    } else {
      BookHelper.pageMode = 0;

      return true;
    }
  }

  public void setPaused(boolean pause) {
    this.paused = pause;
  }

  /**
   * Reflow 리더 닫을때 불릴 함수
   */
  public void closeReader() {
    // Once closing is set, loadChapterView and loadNextPage do nothing and the decode loop stops.
    // Page data is cleared only when a decode thread was started.
    closing = true;
    getCurrentWebView().close();

    if (decodeThread != null) {
      decodeThread.interrupt();
      pageDataMap.clear();
    }
  }

  /**
   * Rebuilds everything for a new layout: pooled views are destroyed, page mode and read position
   * are reloaded, page data is reset with decoded text kept, counts are zeroed and a matching
   * cached layout is chosen. The chapter is shown 100 ms later on a new Handler.
   */
  public void resetReader() {
    resetting = true;

    for (int i = 0; i < webViews.size(); i++) {
      PageWebView webView = webViews.get(i);
      removeView(webView);
      webView.destroy();
    }
    webViews.clear();
    updateOrientation();

    loadReadPosition();
    // The read position is loaded before the page data is reset, so the spine index to display is
    // already set when displayChapter runs.
    resetPageDataMap();
    totalPages = 0;
    mainViewLoading = false;
    allPagesLoaded = false;
    loadedPageCount = 0;
    getCurrentPageData();

    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        displayChapter(spineManager.getCurrentIndex());

      }
    }, 100);

  }

  public void setPopupWindow(PopupWindow popupWindow) {
    this.popupWindow = popupWindow;
  }

  public void setCurrentWebViewOption(String option, boolean value) {
    PageWebView webView = getCurrentWebView();
    webView.setOption(option, value);
  }

  public void setBackgroundAndUpdate(int color, boolean update) {
    setBackgroundColor(color);
    PageWebView webView = getCurrentWebView();
    webView.applyBackgroundColor(color, update);
  }

  public void clearTtsHighlight() {
    PageWebView webView = getCurrentWebView();
    webView.clearTtsHighlight();
  }

  public void applyCurrentWebViewAnnotation(String position, String colorIndex, String id) {
    getCurrentWebView().applyAnnotation(position, colorIndex, id);
  }

  public void redrawTtsHighlight() {
    PageWebView webView = getCurrentWebView();
    webView.redrawTtsHighlight();
  }

  public void setCurrentBackgroundImage(String url) {
    PageWebView webView = getCurrentWebView();
    webView.setBackgroundImage(url);
  }

  public void resetCurrentWebViewSelection() {
    PageWebView webView = getCurrentWebView();
    if (webView == null) {
      return;
    }
    webView.clearTtsHighlightRect();
  }

  public void setCurrentPageLocked(boolean lock) {
    PageWebView webView = getCurrentWebView();
    webView.setPageLocked(lock);
  }

  public void searchCurrentChapter(String query) {
    PageWebView webView = getCurrentWebView();
    webView.searchInChapter(query);
  }

  /**
   * -1 slides the old view down and brings the new one in from above, and 1 does the reverse. Any
   * other value reuses the previous animations. Each lasts 1000 ms and keeps its end state.
   */
  public void startPageTurnAnimation(PageWebView newWebView, int scrollY) {
    if (scrollY == -1) {
      exitAnimation = new TranslateAnimation(0, 0, 0, newWebView.getHeight());
      enterAnimation = new TranslateAnimation(0, 0, -newWebView.getHeight(), 0);
    }
    if (scrollY == 1) {
      exitAnimation = new TranslateAnimation(0, 0, 0, -newWebView.getHeight());
      enterAnimation = new TranslateAnimation(0, 0, newWebView.getHeight(), 0);
    }
    exitAnimation.setDuration(1000);
    exitAnimation.setFillAfter(true);
    enterAnimation.setDuration(1000);
    enterAnimation.setFillAfter(true);
    startPageTransition(newWebView);
  }

  public void setCurrentSelectionRect(int mostLeft, int mostTop, int mostRight, int mostBottom) {
    getCurrentWebView().setSelectionRect(mostLeft, mostTop, mostRight, mostBottom);
  }

  public void resetCurrentWebViewState() {
    getCurrentWebView().resetState();
  }

  public AudioContentPlayer getAudioContentPlayer() {
    return getCurrentWebView().audioContentPlayer;
  }

  public ArrayList<Bookmark> getBookMarks() {
    return bookmarks;
  }

  public String getCurrentHtmlString() {
    return pageDataMap.get(spineManager.getCurrentIndex()).getChapterHtml();
  }

  public void getCurrentTopPath() {
    PageWebView webView = getCurrentWebView();
    webView.getCurrentTopPath();
  }

  public String getCurrentUserAgent() {
    return getCurrentWebView().getCurrentUserAgent();
  }

  /**
   * Returns null when no pooled view shows the current spine index.
   */
  public PageWebView getCurrentWebView() {
    PageWebView webView = findWebView(spineManager.getCurrentIndex());
    return webView;
  }

  public ArrayList<Highlight> getHighlights() {
    return highlights;
  }

  public boolean getMainViewLoadingStatus() {
    return mainViewLoading;
  }

  /**
   * Moves the spine and TOC to the next chapter as a side effect. At the last chapter it reports
   * the book end and returns -1.
   */
  public int getNextChapterIndex() {
    int nextSpineIndex = spineManager.getCurrentIndex() + 1;
    if (nextSpineIndex < spineManager.getSpineList().size()) {
      spineManager.setCurrentIndex(nextSpineIndex);
      tocManager.setCurrentChapter(spineManager.getCurrentItem().getFilePath());
      return nextSpineIndex;
    } else if (bookStartEndListener != null) {
      bookStartEndListener.onEnd();
    }

    return -1;
  }

  public LinkedHashMap<Integer, PageData> getReflowableWebViewData() {
    return pageDataMap;
  }

  public String getSelectedText() {
    return getCurrentWebView().getSelectedText();
  }

  public TtsDataInfoManager getTTSDataInfoManager() {
    return ttsDataInfoManager;
  }

  public TtsHighlighter getTTSHighlighter() {
    return ttsHighlighter;
  }

  public void highlightCurrentText(String position, String colorIndex) {
    getCurrentWebView().highlightText(position, colorIndex);
  }

  /**
   * The first flag wipes every cached layout and saves the empty list. The second flag only
   * forgets the current match, so new counts are summed again.
   */
  public void resetPageInfo(boolean isResetAll, boolean isResetCurrentPage) {
    if (isResetAll) {
      currentPage = null;
      pageInfoList.clear();
      savePageInfo();
    }
    if (isResetCurrentPage) {
      currentPage = null;
    }
  }

  public void removeCurrentHighlight(String highlightId) {
    getCurrentWebView().removeHighlight(highlightId);
  }

  /**
   * Same parsing pattern as loadHighlights. The file is resolved only when it is not blank,
   * backslashes become slashes, and the chapter file is lower-cased to match removeBookmark.
   */
  public boolean loadBookmarks() {
    String sFile = FileUtils.resolveDirectoryPath(BookHelper.bookmarkFile, bookDataSource);
    JSONObject jsonObject = FileUtils.readJsonFile(sFile);
    if (jsonObject == null) {
      return false;
    }
    bookmarks.clear();
    try {
      JSONArray jsonArray = jsonObject.getJSONArray("FLK_BOOKMARK_LIST");
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObjectForBookmark = jsonArray.getJSONObject(i);
        long annTime;
        if (jsonObjectForBookmark.isNull("FLK_BOOKMARK_ID")) {
          annTime = System.currentTimeMillis() / 1000;
        } else {
          annTime = jsonObjectForBookmark.getLong("FLK_BOOKMARK_ID");
        }

        String creattionTime = jsonObjectForBookmark.getString("FLK_BOOKMARK_CREATION_TIME");
        String source = jsonObjectForBookmark.getString("FLK_BOOKMARK_FILE");
        String path = jsonObjectForBookmark.getString("FLK_BOOKMARK_PATH");
        // A blank source stays blank, and removeBookmark then matches such bookmarks by uniqueID.
        if (source.trim().length() != 0) {
          source = FileUtils.resolveDirectoryPath(source, bookDataSource);
        }

        String model;
        String version;

        if (jsonObjectForBookmark.has("FLK_BOOKMARK_MODEL")) {
          model = jsonObjectForBookmark.optString("FLK_BOOKMARK_MODEL");
        } else {
          model = ScreenUtils.getDeviceModel();
        }
        if (jsonObjectForBookmark.has("FLK_BOOKMARK_OS_VERSION")) {
          version = jsonObjectForBookmark.optString("FLK_BOOKMARK_OS_VERSION");
        } else {
          version = ScreenUtils.getOsVersion();
        }
        double percent = jsonObjectForBookmark.getDouble("FLK_BOOKMARK_PERCENT");
        String chapterName = jsonObjectForBookmark.getString("FLK_BOOKMARK_CHAPTER_NAME");
        int color = jsonObjectForBookmark.getInt("FLK_BOOKMARK_COLOR");
        String type = jsonObjectForBookmark.getString("FLK_BOOKMARK_TYPE");
        String text = !jsonObjectForBookmark.isNull("FLK_BOOKMARK_TEXT") ? jsonObjectForBookmark.getString("FLK_BOOKMARK_TEXT") : "";
        String extra1 = !jsonObjectForBookmark.isNull("FLK_BOOKMARK_EXTRA1") ? jsonObjectForBookmark.getString("FLK_BOOKMARK_EXTRA1") : "";
        String extra2 = !jsonObjectForBookmark.isNull("FLK_BOOKMARK_EXTRA2") ? jsonObjectForBookmark.getString("FLK_BOOKMARK_EXTRA2") : "";
        String extra3 = !jsonObjectForBookmark.isNull("FLK_BOOKMARK_EXTRA3") ? jsonObjectForBookmark.getString("FLK_BOOKMARK_EXTRA3") : "";
        int nCurrentPosition = !jsonObjectForBookmark.isNull("FLK_BOOKMARK_TEXT_INDEX") ? jsonObjectForBookmark.getInt("FLK_BOOKMARK_TEXT_INDEX") : 0;
        if (source.indexOf('\\') != -1) {
          source = source.replace('\\', '/');
        }

        Bookmark bookmark = new Bookmark("", 0, path);
        // Lower-casing lets spine lookups and removeBookmark compare chapter files without regard
        // to case.
        bookmark.chapterFile = source.toLowerCase();
        bookmark.chapterName = chapterName;
        bookmark.uniqueID = annTime;
        bookmark.text = text;
        bookmark.percent = percent;
        bookmark.percentInBook = 0.0;
        bookmark.creationTime = creattionTime;
        bookmark.color = color;
        bookmark.type = type;
        bookmark.extra1 = extra1;
        bookmark.extra2 = extra2;
        bookmark.extra3 = extra3;
        bookmark.deviceModel = model;
        bookmark.osVersion = version;
        bookmark.startCharOffset = nCurrentPosition;
        bookmarks.add(bookmark);
      }
      bookmarkStore.load(FileUtils.resolveDirectoryPath(BookHelper.bookmarkSyncFile, bookDataSource));
      if (allPagesLoaded) {
        updateAnnotationPercents();
      }

      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Holds the container through a WeakReference, so queued messages do not keep it alive. Messages
   * that arrive after it is collected are dropped.
   */
  private class UiHandler extends Handler {
    private final WeakReference<ReflowableContainer> containerReference;

    public UiHandler(ReflowableContainer reflowableContainer) {
      containerReference = new WeakReference<>(reflowableContainer);
    }

    @Override
    public void handleMessage(Message message) {
      ReflowableContainer reflowableContainer = containerReference.get();
      if (reflowableContainer != null) {
        reflowableContainer.handleUiMessage(message);
      }
    }
  }

  /**
   * 디코딩된 챕터 문자열에서 검색어를 찾아 결과를 전달하는 작업
   */
  class SearchTask extends AsyncTask<Void, Void, Void> {
    /**
     * Matched exactly as given. String.indexOf is case-sensitive.
     */
    String queryText;

    public SearchTask(String queryText) {
      this.queryText = queryText;
    }

    @Override
    protected void onPreExecute() {
      // The start, per-chapter result and end notices all go through the handler, so listeners
      // receive them on the handler's thread and in order.
      handler.sendMessage(handler.obtainMessage(SEARCH_START));
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      ItemList<SpineItem> spineList = spineManager.getSpineList();
      for (int i = 0; i < spineList.size(); i++) {
        SpineItem spineItem = spineList.get(i);
        // The stored chapter body is turned into plain text with Html.fromHtml. Match positions
        // are therefore character offsets into the plain text, not the markup.
        String text = Html.fromHtml(BookHelper.getBody(pageDataMap.get(Integer.valueOf(i)).getChapterHtml())).toString();
        int searchIndex = text.indexOf(queryText, 0);
        int pageOffset = 0;
        // Each search resumes after the end of the previous match, so matches never overlap.
        for (; searchIndex >= 0; searchIndex = text.indexOf(queryText, searchIndex + queryText.length())) {
          int length = text.length();
          // 검색어 앞 20자, 뒤 30자를 미리보기 문자열로 자른다.
          int start = searchIndex - 20;
          // The window is shifted to keep 55 characters when possible. With length 100, a
          // 5-character query at 10 gives start 0 and end 55. At 90 it gives end 100 and start 45.
          int end = queryText.length() + searchIndex + 30;
          int startOverflow;
          if (start < 0) {
            startOverflow = Math.abs(start);
            start = 0;
          } else {
            startOverflow = 0;
          }
          int endOverflow;
          if (end > length) {
            endOverflow = Math.abs(end - length);
            end = length;
          } else {
            endOverflow = 0;
          }
          int shiftedEnd;
          if (startOverflow > 0 && (shiftedEnd = startOverflow + end) <= length) {
            end = shiftedEnd;
          } else if (endOverflow > 0) {
            int shiftedStart = start - endOverflow;
            if (shiftedStart >= 0) {
              start = shiftedStart;
            }
          }
          String snippet = text.substring(start, end);
          int keywordIndex = searchIndex - start;
          // keywordIndex is the match position inside the snippet: 10 in the first example and 45
          // in the second. It is clamped to stay inside the snippet.
          if (keywordIndex >= snippet.length()) {
            keywordIndex = end - snippet.length();
          }
          if (keywordIndex < 0) {
            keywordIndex = 0;
          }
          // Estimates a book percent from the character position. A match at 500 of 1000
          // characters in a chapter starting at 40 and covering 30 gives 55.
          double percent = spineItem.getStartPercent() + spineItem.getChapterPercent() * ((double) searchIndex / length);
          // Every result takes its chapter name and id from the TOC entry for the spine file. An
          // anchor in that URL is split off into chapterId.
          ChapterInfo chapterInfo = tocManager.findChapter(spineItem.getFilePath());
          String chapterFile = chapterInfo.getUrl();
          String chapterId;
          if (chapterFile.lastIndexOf("#") != -1) {
            chapterId = chapterFile.substring(chapterFile.lastIndexOf("#") + 1);
            chapterFile = chapterFile.substring(0, chapterFile.lastIndexOf("#"));
          } else {
            chapterId = "";
          }
          SearchResult result = new SearchResult();
          result.chapterName = chapterInfo.getTitle();
          result.chapterId = chapterId;
          result.chapterFile = chapterFile;
          result.keyword = queryText;
          result.text = snippet;
          // pageOffset counts matches within a chapter starting at 0. It is an ordinal, not a page
          // number.
          result.pageOffset = pageOffset;
          result.percent = percent;
          result.spineIndex = i;
          result.currentKeywordIndex = keywordIndex;
          handler.sendMessage(handler.obtainMessage(SEARCH_ONE_CHAPTER_RESULT, result));
          pageOffset++;
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      handler.sendMessage(handler.obtainMessage(SEARCH_RESULT_END));
      super.onPostExecute(result);
    }
  }

  /**
   * 모든 챕터 문자열을 미리 디코딩해 두는 작업
   */
  class DecodeRunnable implements Runnable {
    /**
     * Decodes every spine chapter in order through decodeChapter, which caches the text. A failed
     * chapter is logged and skipped. The loop stops when closing is set or the thread is
     * interrupted.
     */
    public DecodeRunnable() {
    }

    @Override
    public void run() {
      decoding = true;
      ItemList<SpineItem> spineList = spineManager.getSpineList();
      String drmKey = getDrmKey();
      // A normal finish breaks out of the labeled block past the interrupt call. Interruption and
      // other exceptions fall through to it. Every path ends by setting decodeFinished and
      // clearing decoding.
      decodeLoop: {
        try {
          int i = 0;
          while (i < spineList.size()) {
            LogUtil.debug(logTag, "DRM decoder run spine :" + i + ", onClose : " + closing);
            if (closing) {
              break;
            }
            // The check runs before and after each chapter, so an interrupt from closeReader stops
            // the loop within one chapter decode.
            if (decodeThread.isInterrupted()) {
              LogUtil.debug(logTag, "Thread.currentThread().isInterrupted() : " + i);
              throw new InterruptedException();
            }
            SpineItem spineItem = spineList.get(i);
            try {
              decodeChapter(drmKey, spineItem.getFilePath());
            } catch (Exception e) {
              LogUtil.error(logTag, "decodeChapter failed at spine " + i + " : " + e.getMessage());
            }
            if (decodeThread.isInterrupted()) {
              LogUtil.debug(logTag, "Thread.currentThread().isInterrupted() : " + i);
              throw new InterruptedException();
            }
            i++;
          }
          LogUtil.info("chapter string finish");
          break decodeLoop;
        } catch (InterruptedException e) {
          e.printStackTrace();
          LogUtil.error(logTag, "InterruptedException, DecodeThread close");
        } catch (Exception e) {
          // A null thread field leaves the block without calling interrupt on it.
          if (decodeThread == null) {
            break decodeLoop;
          }
        }
        decodeThread.interrupt();
      }
      // This runs on every exit, so even a stopped decode counts as finished and startDecodeThread
      // will not start another thread.
      decodeFinished = true;
      decoding = false;
    }
  }

}
