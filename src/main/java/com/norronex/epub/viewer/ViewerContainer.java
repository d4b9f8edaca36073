package com.norronex.epub.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.norronex.epub.parser.common.ItemList;
import com.norronex.epub.parser.ocf.EpubBook;
import com.norronex.epub.parser.ocf.EpubFileSystemException;
import com.norronex.epub.parser.ocf.XmlContainerException;
import com.norronex.epub.parser.opf.ManifestItem;
import com.norronex.epub.parser.opf.SpineItemRef;
import com.norronex.epub.parser.opf.XmlPackageException;
import com.norronex.epub.parser.ops.NavTreeNode;
import com.norronex.epub.parser.ops.XmlNavigationException;
import com.norronex.epub.viewer.data.ChapterInfo;
import com.norronex.tts.TtsData;
import epub.overlay.OverlayDocument;
import epub.overlay.OverlayEntry;
import epub.overlay.OverlayIndex;
import android.media.MediaPlayer;
import java.util.LinkedHashMap;
import com.norronex.tts.TtsDataInfoListener;
import com.norronex.tts.TtsHighlighterListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import ebook.viewer.media.AudioPosition;

/**
 * The EPUB page view. It opens an unpacked book through the parser (container.xml, the package
 * document and its navigation), shows one spine item at a time in a WebView with the viewer's
 * head (BookHelper.getHeadContent) and the page script (assets/template/feelingk.js), and pages
 * within and across the spine items. The page script lays the chapter out in columns and reports
 * the page count back through the "feelingk" bridge. Bookmarks, highlights and the read position
 * are kept as JSON files in the book folder under the names in BookHelper.
 */
public class ViewerContainer extends FrameLayout {

	private static final String TAG = "ViewerContainer";

	public enum PageDirection { LTR, RTL }

	public enum LayoutMode { Reflowable, FixedLayout }

	// ---- listeners ----

	public interface OnViewerStateListener {
		void onStart();
		void onEnd();
	}

	public interface OnBookStartEndListener {
		void onStart();
		void onEnd();
	}

	public interface OnChapterChangeListener {
		void onChangeBefore();
		void onChangeAfter(int percent);
		void onPageReady(int page);
	}

	public interface OnCurrentPageInfoListener {
		void onGet(Bookmark bookmark);
	}

	public interface OnPageScrollListener {
		void onScrollBefore(int page);
		void onScrollAfter(int page, int currentPage, int pageCount, double totalPosition);
		void onPageEdge(int page);
	}

	public interface OnPageBookmarkListener {
		void onAdd(Bookmark bookmark, boolean result);
		void onUpdate(boolean result);
	}

	public interface OnReportErrorListener {
		void onReportError(int errorCode);
	}

	public interface OnDecodeContentListener {
		String decode(String key, String file);
	}

	public interface OnTagClickListener {
		void onLink(String url);
		void onImageClick(String src);
		void onNoteref(String id, String text, Rect rect);
	}

	public interface OnTextSelectionListener {
		void onSelectionStart();
		void onSelectionEnd();
		void onMemoOverflow();
		void onSelectionError(BookHelper.SelectionErrorType errorType);
	}

	public interface OnSelectionMenuListener {
		void onShowSelectionMenu(String highlightId, BookHelper.ContextMenuType type, int menuHeight, int pageHeight);
		void onHideSelectionMenu();
	}

	public interface OnTouchEventListener {
		void onSwipe();
		void onUp(BookHelper.ClickArea area);
		void onDown(int x, int y);
		void onDragStateChanged(int state);
	}

	public interface OnMemoSelectionListener {
		void onMemoSelected(String memo);
	}

	public interface OnMoveToLinearNoChapterListener {
		void onMoveToLinearNoChapter(String sourcePage);
	}

	public interface OnAnalyticsListener {
		void onQuickAddTry();
		void onSelectionMerge();
		void onQuickMerge();
	}

	public interface OnBGMControlListener {
		void didBGMPlay();
		void didBGMStop();
		void didBGMPause();
	}

	public interface OnMediaControlListener {
		void didPlayPreventMedia(String type, String path);
	}

	public interface OnMediaOverlayStateListener {
		void didMediaOverlayPlay();
		void didMediaOverlayPause();
		void selectedMediaOverlayPlaying();
		void didMediaOverlayStop();
		void setPositionOfMediaOverlayDone();
		void finishMediaOverlayPlay();
		void existMediaOverlay(boolean isExist);
	}

	public interface OnVideoInfoListener {
		void onVideoInfo(String name);
	}

	public static abstract class OnSearchResultListener {
		public abstract void onStart();
		public abstract void onResult(SearchResult result);
		public abstract void onEnd();
	}

	/**
	 * Reads a book file as text; with DRM on and a decode listener set, the listener decodes it
	 * (key = the book's identifier).
	 */
	public class ContentLoader {
		public String load(String path, String key) {
			if (!ignoreDrm && decodeListener != null) {
				String text = decodeListener.decode(key, path);
				if (text == null) {
					// the listener could not decode the file and has reported why (the DRM error): the book stays shut
					decodeFailed = true;
					throw new IllegalStateException("decode failed : " + path);
				}
				return text;
			}
			try {
				return BookHelper.readChapterFile(path);
			} catch (IOException e) {
				LogUtil2.debug(TAG, "load failed : " + path);
				return "";
			}
		}
	}

	/** Opens a book file as text for the navigation loader, like ContentLoader.load. */
	public class ResourceOpener extends ContentLoader {
		public String open(String path, String key) {
			return load(path, key);
		}
	}

	/** Options the book is opened with; it loads the navigation document. */
	public class ViewerOptions extends ContentLoader {
	}

	// ---- state ----

	private final WebView webView;
	private int nextPageAnimation = 0;
	private int prevPageAnimation = 0;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private String bookPath;
	private EpubBook book;
	private final ArrayList<String> spineHrefs = new ArrayList<String>();
	private final ArrayList<Long> spineSizes = new ArrayList<Long>();
	private final ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
	private ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
	private ArrayList<Highlight> highlights = new ArrayList<Highlight>();
	private int spineIndex = -1;
	private int currentPage = 0;
	private int pageCount = 1;
	private String pendingAnchor = "";
	private int pendingPage = 0;
	private double pendingPercent = -1;
	private String pendingFind = null;
	private String selectedText = "";
	private String selectedHighlightId = "";
	private boolean ignoreDrm = true;
	private boolean decodeFailed = false;
	private boolean selectionDisabled = false;
	private volatile boolean searchCancelled = false;
	private BookHelper.PageTurnInputRegionType regionType = BookHelper.PageTurnInputRegionType.LeftOrRight_PREV_NEXT;
	private float downX;
	private float downY;
	private boolean swipeBrightness = false;
	private int selectionColor = 0x300087FF;
	private int brightnessAngle = 60;

	private OnViewerStateListener viewerStateListener;
	private OnBookStartEndListener bookStartEndListener;
	private OnChapterChangeListener chapterChangeListener;
	private OnCurrentPageInfoListener currentPageInfoListener;
	private OnPageScrollListener pageScrollListener;
	private OnPageBookmarkListener pageBookmarkListener;
	private OnReportErrorListener reportErrorListener;
	private OnDecodeContentListener decodeListener;
	private OnTagClickListener tagClickListener;
	private OnTextSelectionListener textSelectionListener;
	private OnSelectionMenuListener selectionMenuListener;
	private OnTouchEventListener touchEventListener;
	private OnMemoSelectionListener memoSelectionListener;
	private OnSearchResultListener searchResultListener;
	private OnMoveToLinearNoChapterListener linearNoChapterListener;
	private OnAnalyticsListener analyticsListener;
	private OnBGMControlListener bgmControlListener;
	private OnMediaControlListener mediaControlListener;
	private OnMediaOverlayStateListener mediaOverlayStateListener;
	private OnVideoInfoListener videoInfoListener;

	public ViewerContainer(Context context) {
		this(context, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public ViewerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.addJavascriptInterface(new PageBridge(), "feelingk");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				goToLink(url, "");
				return true;
			}

			/** The page shows at the latest when it finished loading (also if its script reported nothing). */
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoadingView();
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// ---- opening ----

	/** Remembers the unpacked book folder; false when it does not exist. */
	public boolean openBook(String path) {
		bookPath = path;
		return path != null && new File(path).isDirectory();
	}

	/** Opens and shows the book at path; false when it can't be read. */
	public boolean loadBook(String path) {
		if (decodeFailed || !openBook(path)) {
			return false;
		}
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				loadBook();
			} else {
				// the viewer opens books on a worker thread: the book is read here, the page is shown on the UI thread
				parseBook();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							loadContent();
						} catch (IllegalStateException e) {
							LogUtil2.debug(TAG, "loadBook failed : " + e.getMessage());
						}
					}
				});
			}
			return true;
		} catch (Exception e) {
			LogUtil2.debug(TAG, "loadBook failed : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Reads the opened book and shows its saved read position, or its first spine item. A missing
	 * container.xml, package or navigation file throws the parser's exception, which is also
	 * reported to the error listener.
	 */
	public void loadBook() throws EpubFileSystemException, XmlPackageException, XmlContainerException, XmlNavigationException {
		try {
			parseBook();
			loadContent();
		} catch (IllegalStateException e) {
			LogUtil2.debug(TAG, "loadBook failed : " + e.getMessage());
		}
	}

	public void parseBook() throws XmlPackageException, EpubFileSystemException, XmlContainerException {
		try {
			book = new EpubBook(bookPath, new ViewerOptions());
		} catch (EpubFileSystemException e) {
			reportError(e.getErrorCode());
			throw e;
		} catch (XmlPackageException e) {
			reportError(e.getErrorCode());
			throw e;
		} catch (XmlContainerException e) {
			reportError(e.getErrorCode());
			throw e;
		}
		BookHelper.basePath = bookPath.endsWith("/") ? bookPath : bookPath + "/";
		BookHelper.defaultTitle = book.getTitle();
		spineHrefs.clear();
		spineSizes.clear();
		spineOverlays.clear();
		Iterator<SpineItemRef> spine = book.getSpineItems();
		while (spine.hasNext()) {
			SpineItemRef ref = spine.next();
			ManifestItem item = book.getItemsById().get(ref.getIdref());
			// an itemref naming no manifest item is skipped
			if (item == null) {
				continue;
			}
			spineHrefs.add(item.getHref());
			ManifestItem overlay = item.getMediaOverlay() == null ? null : book.getItemsById().get(item.getMediaOverlay());
			spineOverlays.add(overlay == null ? null : overlay.getHref());
			spineSizes.add(new File(toFilePath(item.getHref())).length());
		}
		chapters.clear();
		addChapters(book.getContentItems(), 0);
		bookmarks = readBookmarks();
		highlights = readHighlights();
	}

	private void addChapters(ArrayList<NavTreeNode> nodes, int depth) {
		for (NavTreeNode node : nodes) {
			ChapterInfo chapter = new ChapterInfo(node.getHref(), node.getValue().trim(), depth);
			int index = indexOfSpine(chapter.getChapterFile());
			chapter.setPercent(index == -1 ? 0 : startPercent(index));
			chapters.add(chapter);
			addChapters(node.getChildren(), depth + 1);
		}
	}

	/** Shows the saved read position, else the first spine item. */
	public void loadContent() {
		if (viewerStateListener != null) {
			viewerStateListener.onStart();
		}
		JSONObject position = readJson(BookHelper.readPositionFile);
		int index = 0;
		int page = 0;
		if (position != null) {
			int saved = indexOfSpine(position.optString("FLK_READPOSITION_FILE"));
			if (saved != -1) {
				index = saved;
				page = position.optInt("FLK_READPOSITION_PAGE", 0);
			}
		}
		if (spineHrefs.isEmpty()) {
			reportError(0x10001);
			return;
		}
		loadChapter(index, page, "");
		// the book is open: the state listener and the screens over the viewer (contents, comments) hear it
		if (viewerStateListener != null) {
			viewerStateListener.onEnd();
		}
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("on_viewer_loading_finished"));
	}

	// ---- chapters and pages ----

	private void loadChapter(int index, int page, String anchor) {
		if (chapterChangeListener != null) {
			chapterChangeListener.onChangeBefore();
		}
		dismissContextPopup();
		spineIndex = index;
		currentPage = Math.max(page, 0);
		pendingPage = page;
		pendingAnchor = anchor;
		pendingFind = null;
		pageCount = 1;
		String file = toFilePath(spineHrefs.get(index));
		String xhtml = preloaded.remove(index);
		if (xhtml == null) {
			xhtml = new ContentLoader().load(file, book.getIdentifier());
		}
		chapterXhtml = xhtml;
		if (!useEpub3Viewer) {
			// EPUB 2 content has no scripting: the book's own scripts are left out
			xhtml = SCRIPT.matcher(xhtml).replaceAll("");
		}
		String html = "<!DOCTYPE html>\n<html><head>\n" + BookHelper.getHead(xhtml) + "\n"
				+ BookHelper.getHeadContent(getContext(), false)
				+ String.format(Locale.ROOT, "<style type=\"text/css\">::selection{background:rgba(%d,%d,%d,%.2f);}</style>\n",
						(selectionColor >> 16) & 0xFF, (selectionColor >> 8) & 0xFF, selectionColor & 0xFF, ((selectionColor >>> 24) & 0xFF) / 255f)
				+ "</head>\n<body>"
				+ BookHelper.getBody(xhtml)
				+ "\n<script type=\"text/javascript\">if(window.feelingkPage){feelingkPage.init("
				+ page + ",'" + anchor.replace("'", "") + "'," + (BookHelper.pageMode == 1 && isLandscape() ? 2 : 1) + ");}</script>\n</body></html>";
		webView.setVisibility(INVISIBLE);
		webView.loadDataWithBaseURL("file://" + file, html, "text/html", "UTF-8", null);
		preloadNext(index);
		if (chapterChangeListener != null) {
			chapterChangeListener.onChangeAfter((int) startPercent(index));
		}
		notifyPage();
	}

	private boolean isLandscape() {
		return "landscape".equals(BookHelper.getOrientation(getContext()));
	}

	private void showPage(int page) {
		if (pageScrollListener != null) {
			pageScrollListener.onScrollBefore(currentPage);
		}
		dismissContextPopup();
		currentPage = page;
		webView.evaluateJavascript("if(window.feelingkPage){feelingkPage.goPage(" + page + ");}", null);
		notifyPage();
	}

	private void notifyPage() {
		if (pageScrollListener != null) {
			pageScrollListener.onScrollAfter(currentPage, currentPage, pageCount, getTotalPercent());
		}
		if (currentPageInfoListener != null) {
			// reported after the move has finished (the listener may start the next move from it)
			final Bookmark shown = makeBookmark();
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					currentPageInfoListener.onGet(shown);
				}
			});
		}
		refreshBookmark();
	}

	/** Next page; at the end of a spine item its successor, at the end of the book onEnd. */
	public void goNextPage() {
		if (spineIndex < 0) {
			return;
		}
		if (currentPage + 1 < pageCount) {
			animatePage(nextPageAnimation);
			showPage(currentPage + 1);
		} else if (spineIndex + 1 < spineHrefs.size()) {
			loadChapter(spineIndex + 1, 0, "");
		} else {
			if (pageScrollListener != null) {
				pageScrollListener.onPageEdge(currentPage);
			}
			if (bookStartEndListener != null) {
				bookStartEndListener.onEnd();
			}
		}
	}

	/** Previous page; at the start of a spine item the last page of its predecessor. */
	public void goPrevPage() {
		if (spineIndex < 0) {
			return;
		}
		if (currentPage > 0) {
			animatePage(prevPageAnimation);
			showPage(currentPage - 1);
		} else if (spineIndex > 0) {
			loadChapter(spineIndex - 1, -1, "");
		} else {
			if (pageScrollListener != null) {
				pageScrollListener.onPageEdge(currentPage);
			}
			if (bookStartEndListener != null) {
				bookStartEndListener.onStart();
			}
		}
	}

	/**
	 * Page-turn animation for turns forward (next = true) or back. The page is one WebView, so only
	 * the in-animation of the new page is played; 0 = no animation.
	 */
	public void setPageAnimation(boolean next, int inAnimation, int outAnimation) {
		if (next) {
			nextPageAnimation = inAnimation;
		} else {
			prevPageAnimation = inAnimation;
		}
	}

	private void animatePage(int animation) {
		if (animation != 0) {
			webView.startAnimation(AnimationUtils.loadAnimation(getContext(), animation));
		}
	}

	public void goToPage(int page) {
		if (page >= 0 && page < pageCount) {
			showPage(page);
		}
	}

	public void moveToNextChapter() {
		if (spineIndex + 1 < spineHrefs.size()) {
			loadChapter(spineIndex + 1, 0, "");
		} else if (bookStartEndListener != null) {
			bookStartEndListener.onEnd();
		}
	}

	public void moveToPrevChapter() {
		if (spineIndex > 0) {
			loadChapter(spineIndex - 1, 0, "");
		} else if (bookStartEndListener != null) {
			bookStartEndListener.onStart();
		}
	}

	/** Shows the spine item of a table-of-contents entry, at its fragment when it has one. */
	public void moveToChapter(ChapterInfo chapter) {
		int index = indexOfSpine(chapter.getChapterFile());
		if (index == -1) {
			if (linearNoChapterListener != null) {
				linearNoChapterListener.onMoveToLinearNoChapter(chapter.getFilePath());
			}
			return;
		}
		loadChapter(index, 0, chapter.getChapterId());
	}

	/** Follows a link of the book (href relative to the current spine item); other urls go to the tag listener. */
	public void goToLink(String url, String source) {
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("mailto:")) {
			if (tagClickListener != null) {
				tagClickListener.onLink(url);
			}
			return;
		}
		String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
		String anchor = "";
		int hash = path.indexOf('#');
		if (hash != -1) {
			anchor = path.substring(hash + 1);
			path = path.substring(0, hash);
		}
		int index = spineIndex;
		if (path.length() > 0) {
			String base = new File(toFilePath(spineHrefs.get(Math.max(spineIndex, 0)))).getParent();
			File target = path.startsWith("/") ? new File(path) : new File(base, path);
			index = indexOfFile(target);
		}
		if (index != -1) {
			loadChapter(index, 0, anchor);
		} else if (linearNoChapterListener != null) {
			linearNoChapterListener.onMoveToLinearNoChapter(url);
		}
	}

	public void moveToBookmark(Bookmark bookmark) {
		int index = indexOfSpine(bookmark.chapterFile);
		if (index != -1) {
			loadChapter(index, bookmark.page, "");
		}
	}

	public void goToBookmark(Bookmark bookmark) {
		moveToBookmark(bookmark);
	}

	public void moveToHighlight(Highlight highlight) {
		int index = indexOfSpine(highlight.chapterFile);
		if (index != -1) {
			loadChapter(index, Math.max(highlight.page, 0), highlight.spanId);
		}
	}

	public void moveToSearchResult(SearchResult result) {
		if (result.spineIndex >= 0 && result.spineIndex < spineHrefs.size()) {
			loadChapter(result.spineIndex, 0, "");
			pendingFind = "if(window.feelingkPage){feelingkPage.findKeyword('"
					+ result.keyword.replace("'", "\\'") + "'," + result.pageOffset + ");}";
		}
	}

	public ArrayList<ChapterInfo> getChapters() {
		return chapters;
	}

	public ItemList<ChapterInfo> getChapterInfoList() {
		return new ItemList<ChapterInfo>(chapters);
	}

	/** Index of the shown spine item (-1 before the first load). */
	public int getCurrentSpineIndex() {
		return spineIndex;
	}

	public int getSpineCount() {
		return spineHrefs.size();
	}

	/** Path of the shown spine item in the book ("" before the first load). */
	public String getCurrentSpineFile() {
		return spineIndex < 0 ? "" : spineHrefs.get(spineIndex);
	}

	/** The table-of-contents entry of the shown spine item (the first one pointing into it). */
	public ChapterInfo getCurrentChapterInfo() {
		if (spineIndex < 0) {
			return null;
		}
		String href = spineHrefs.get(spineIndex);
		for (ChapterInfo chapter : chapters) {
			if (sameHref(chapter.getChapterFile(), href)) {
				return chapter;
			}
		}
		return new ChapterInfo(href, "", 0);
	}

	/** The entry of the list for this chapter, with the percent where it starts. */
	public ChapterInfo getChapterLocation(ChapterInfo chapter) {
		int index = indexOfSpine(chapter.getChapterFile());
		chapter.setPercent(index == -1 ? 0 : startPercent(index));
		return chapter;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public PageDirection getViewerPageDirection() {
		return book != null && "rtl".equalsIgnoreCase(book.getPageProgressionDirection()) ? PageDirection.RTL : PageDirection.LTR;
	}

	public LayoutMode getViewerLayoutMode() {
		return book != null && "pre-paginated".equals(book.getRenditionLayout()) ? LayoutMode.FixedLayout : LayoutMode.Reflowable;
	}

	/** Image files of the book (absolute paths) in manifest order. */
	public ItemList<String> getImageList() {
		ArrayList<String> images = new ArrayList<String>();
		if (book != null) {
			Iterator<ManifestItem> items = book.iterateImageItems();
			while (items.hasNext()) {
				images.add(toFilePath(items.next().getHref()));
			}
		}
		return new ItemList<String>(images);
	}

	// ---- reading style ----

	public void changeFontSize(String size) {
		BookHelper.fontSize = parsePercent(size);
		reloadPosition();
	}

	public void changeLineSpace(String space) {
		BookHelper.lineSpace = parsePercent(space);
		reloadPosition();
	}

	public void changeParaSpace(String space) {
		BookHelper.paraSpace = parsePercent(space);
		reloadPosition();
	}

	public void changeMargin(int left, int top, int right, int bottom) {
		BookHelper.updateMargin(left, top, right, bottom);
		reloadPosition();
	}

	public void changeIndent(boolean indent) {
		BookHelper.indent = indent ? 1 : 0;
		reloadPosition();
	}

	public void changeFont(String title, String name, String path) {
		BookHelper.setFont(title, name, path);
		reloadPosition();
	}

	/** Day/night background: the color behind the text and whether it is the night theme. */
	public void setViewerBackground(int color, boolean night) {
		BookHelper.setBackgroundColor(color);
		BookHelper.nightMode = night ? 1 : 0;
		setBackgroundColor(color | 0xFF000000);
		reloadPosition();
	}

	public void setPageTurnInputRegionType(BookHelper.PageTurnInputRegionType type) {
		regionType = type;
		BookHelper.pageTurnInputRegionType = type;
	}

	/** The style used where the user set none: fills the reading style values that are still unset. */
	public void setDefaultReadingStyle(ReadingStyle style) {
		if (BookHelper.fontSize == null) {
			BookHelper.fontSize = style.fontSize;
		}
		if (BookHelper.fontName == null || BookHelper.fontName.length() == 0) {
			if (style.fontName != null) {
				BookHelper.setFont(BookHelper.fontTitle, style.fontName, style.fontPath);
				BookHelper.faceName = style.faceName;
			}
		}
		if (BookHelper.lineSpace == null) {
			BookHelper.lineSpace = style.lineSpace;
		}
		if (BookHelper.paraSpace == null) {
			BookHelper.paraSpace = style.paraSpace;
		}
		if (BookHelper.marginLeft == null) {
			BookHelper.updateMargin(style.marginLeft, style.marginTop, style.marginRight, style.marginBottom);
		}
	}

	/** Color (ARGB) of the text selection in the page. */
	public void setTextSelectionColor(int color) {
		selectionColor = color;
	}

	/** Color index new highlights get. */
	public void setHighlightColor(int index) {
		BookHelper.highlightColor = index;
	}

	/** Page turn effect (BookHelper.animationType; 3 = scroll). */
	public void setPageEffect(int effect) {
		BookHelper.animationType = effect;
	}

	/** Two columns in landscape when columns is 2 (BookHelper.pageMode 1), else one. */
	public void setPageColumnOnLandscape(int columns) {
		BookHelper.pageMode = columns == 2 ? 1 : 0;
		reloadPosition();
	}

	/** Size of the page view in pixels; -1, -1 fills the container. */
	public void setViewerSize(int width, int height) {
		LayoutParams params = width < 0 || height < 0
				? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
				: new LayoutParams(width, height, android.view.Gravity.CENTER);
		webView.setLayoutParams(params);
		BookHelper.screenWidth = width;
		BookHelper.screenHeight = height;
	}

	/** Whether a vertical swipe changes the screen brightness. */
	public void setSwipeBrightnessAvailability(boolean available) {
		swipeBrightness = available;
	}

	/** Least angle (degrees from the horizontal) of a swipe that changes the brightness. */
	public void setSwipeBrightnessAngleThreshold(int degrees) {
		brightnessAngle = degrees;
	}

	/** Writes a reading style as JSON to path (the global or the book's style file). */
	public void saveStyle(String path, Integer fontSize, String fontName, String faceName, String fontPath, Integer lineSpace,
			Integer paraSpace, Integer indent, Integer marginLeft, Integer marginTop, Integer marginRight, Integer marginBottom) {
		JSONObject json = new JSONObject();
		try {
			json.put("fontSize", fontSize == null ? JSONObject.NULL : fontSize);
			json.put("fontName", fontName == null ? JSONObject.NULL : fontName);
			json.put("faceName", faceName == null ? JSONObject.NULL : faceName);
			json.put("fontPath", fontPath == null ? JSONObject.NULL : fontPath);
			json.put("lineSpace", lineSpace == null ? JSONObject.NULL : lineSpace);
			json.put("paraSpace", paraSpace == null ? JSONObject.NULL : paraSpace);
			json.put("indent", indent == null ? JSONObject.NULL : indent);
			json.put("marginLeft", marginLeft == null ? JSONObject.NULL : marginLeft);
			json.put("marginTop", marginTop == null ? JSONObject.NULL : marginTop);
			json.put("marginRight", marginRight == null ? JSONObject.NULL : marginRight);
			json.put("marginBottom", marginBottom == null ? JSONObject.NULL : marginBottom);
			json.put("viewStyleType", BookHelper.getViewStyleType());
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(json.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (JSONException e) {
			LogUtil2.debug(TAG, "saveStyle : " + e.getMessage());
		} catch (IOException e) {
			LogUtil2.debug(TAG, "saveStyle : " + e.getMessage());
		}
	}

	private Integer parsePercent(String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		return Integer.valueOf(value.replace("%", "").trim());
	}

	/** Reloads the shown spine item with the current style; the page is kept. */
	private void reloadPosition() {
		if (spineIndex >= 0) {
			loadChapter(spineIndex, currentPage, "");
		}
	}

	public void refresh() {
		reloadPosition();
	}

	// ---- position ----

	/** Current position: spine item, page and the percent in chapter and book. */
	private Bookmark makeBookmark() {
		Bookmark bookmark = new Bookmark("", currentPage, "");
		if (spineIndex >= 0) {
			bookmark.chapterFile = spineHrefs.get(spineIndex);
			ChapterInfo chapter = getCurrentChapterInfo();
			bookmark.chapterName = chapter == null ? "" : chapter.getName();
		}
		bookmark.percent = pageCount <= 0 ? 0 : currentPage * 100.0 / pageCount;
		bookmark.percentInBook = getTotalPercent();
		return bookmark;
	}

	/** Position in the whole book in percent; spine items weigh by file size. */
	public double getTotalPercent() {
		if (spineIndex < 0) {
			return 0;
		}
		double chapter = startPercent(spineIndex + 1) - startPercent(spineIndex);
		return startPercent(spineIndex) + chapter * currentPage / Math.max(pageCount, 1);
	}

	private double startPercent(int index) {
		long total = 0;
		long before = 0;
		for (int i = 0; i < spineSizes.size(); i++) {
			total += spineSizes.get(i);
			if (i < index) {
				before += spineSizes.get(i);
			}
		}
		return total == 0 ? 0 : before * 100.0 / total;
	}

	/** Writes the read position, so the next loadBook starts there. */
	public void prepareReadPosition() {
		if (spineIndex < 0) {
			return;
		}
		Bookmark position = makeBookmark();
		JSONObject json = new JSONObject();
		try {
			json.put("FLK_READPOSITION_FILE", position.chapterFile);
			json.put("FLK_READPOSITION_PAGE", position.page);
			json.put("FLK_READPOSITION_CHAPTER_PERCENT", position.percent);
			json.put("FLK_READPOSITION_TOTAL_PERCENT", position.percentInBook);
		} catch (JSONException e) {
			return;
		}
		writeText(BookHelper.readPositionFile, json.toString());
	}

	/** Keeps the read position and releases the page view. */
	public void close() {
		prepareReadPosition();
		cancelSearch();
	}

	public void destroy() {
		webView.destroy();
	}

	// ---- bookmarks ----

	public ArrayList<Bookmark> getBookMarks() {
		return bookmarks;
	}

	private Bookmark findPageBookmark() {
		if (spineIndex < 0) {
			return null;
		}
		for (Bookmark bookmark : bookmarks) {
			if (sameHref(bookmark.chapterFile, spineHrefs.get(spineIndex)) && bookmark.page == currentPage) {
				return bookmark;
			}
		}
		return null;
	}

	/** Adds a bookmark for the shown page, or removes the one it has. */
	public void toggleBookmark() {
		Bookmark existing = findPageBookmark();
		if (existing != null) {
			bookmarks.remove(existing);
			saveBookmarks();
			if (pageBookmarkListener != null) {
				pageBookmarkListener.onUpdate(false);
			}
			return;
		}
		Bookmark bookmark = makeBookmark();
		bookmark.uniqueID = System.currentTimeMillis() / 1000;
		bookmark.creationTime = BookHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		bookmark.text = bookmark.chapterName;
		bookmarks.add(bookmark);
		saveBookmarks();
		if (pageBookmarkListener != null) {
			pageBookmarkListener.onAdd(bookmark, true);
		}
	}

	public void removeBookmark(Bookmark bookmark) {
		bookmarks.remove(bookmark);
	}

	public void deleteBookmark(Bookmark bookmark) {
		removeBookmark(bookmark);
		saveBookmarks();
		refreshBookmark();
	}

	/** Tells the bookmark listener whether the shown page has a bookmark. */
	public void refreshBookmark() {
		if (pageBookmarkListener != null) {
			pageBookmarkListener.onUpdate(findPageBookmark() != null);
		}
	}

	public void saveBookmarks() {
		JSONArray list = new JSONArray();
		try {
			for (Bookmark bookmark : bookmarks) {
				JSONObject json = new JSONObject();
				json.put("FLK_BOOKMARK_ID", bookmark.uniqueID);
				json.put("FLK_BOOKMARK_FILE", bookmark.chapterFile);
				json.put("FLK_BOOKMARK_PAGE", bookmark.page);
				json.put("FLK_BOOKMARK_PATH", bookmark.path);
				json.put("FLK_BOOKMARK_PERCENT", bookmark.percent);
				json.put("FLK_BOOKMARK_TOTAL_PERCENT", bookmark.percentInBook);
				json.put("FLK_BOOKMARK_CHAPTER_NAME", bookmark.chapterName);
				json.put("FLK_BOOKMARK_TEXT", bookmark.text);
				json.put("FLK_BOOKMARK_CREATION_TIME", bookmark.creationTime);
				list.put(json);
			}
		} catch (JSONException e) {
			return;
		}
		writeText(BookHelper.bookmarkFile, "{\"FLK_BOOKMARK_LIST\":" + list + "}");
	}

	private ArrayList<Bookmark> readBookmarks() {
		ArrayList<Bookmark> result = new ArrayList<Bookmark>();
		JSONArray list = readList(BookHelper.bookmarkFile, "FLK_BOOKMARK_LIST");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject json = list.optJSONObject(i);
			Bookmark bookmark = new Bookmark(json.optString("FLK_BOOKMARK_TEXT"), json.optInt("FLK_BOOKMARK_PAGE"), json.optString("FLK_BOOKMARK_PATH"));
			bookmark.uniqueID = json.optLong("FLK_BOOKMARK_ID");
			bookmark.chapterFile = json.optString("FLK_BOOKMARK_FILE");
			bookmark.percent = json.optDouble("FLK_BOOKMARK_PERCENT", 0);
			bookmark.percentInBook = json.optDouble("FLK_BOOKMARK_TOTAL_PERCENT", 0);
			bookmark.chapterName = json.optString("FLK_BOOKMARK_CHAPTER_NAME");
			bookmark.creationTime = json.optString("FLK_BOOKMARK_CREATION_TIME");
			result.add(bookmark);
		}
		return result;
	}

	// ---- selection, highlights and memos ----

	public String getSelectedText() {
		return selectedText;
	}

	public void clearSelection() {
		selectedText = "";
		webView.evaluateJavascript("if(window.getSelection){window.getSelection().removeAllRanges();}", null);
		if (selectionMenuListener != null) {
			selectionMenuListener.onHideSelectionMenu();
		}
	}

	public void setSelectionDisabled(boolean disabled) {
		selectionDisabled = disabled;
	}

	public ArrayList<Highlight> getHighlights() {
		return highlights;
	}

	/** Highlights the selected text with the current highlight color. */
	public Highlight highlightSelection() {
		if (analyticsListener != null) {
			analyticsListener.onQuickAddTry();
		}
		if (selectedText.length() == 0 || spineIndex < 0) {
			return null;
		}
		Highlight highlight = new Highlight();
		highlight.uniqueID = System.currentTimeMillis() / 1000;
		highlight.highlightID = String.valueOf(System.nanoTime());
		highlight.spanId = highlight.highlightID + "_-_" + 2;
		highlight.chapterFile = spineHrefs.get(spineIndex);
		ChapterInfo chapter = getCurrentChapterInfo();
		highlight.chapterName = chapter == null ? "" : chapter.getName();
		highlight.text = selectedText;
		highlight.colorIndex = BookHelper.highlightColor;
		highlight.page = currentPage;
		highlight.percent = pageCount <= 0 ? 0 : currentPage * 100.0 / pageCount;
		highlight.percentInBook = getTotalPercent();
		highlight.creationTime = BookHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		highlights.add(highlight);
		saveHighlights();
		clearSelection();
		return highlight;
	}

	/** A memo on the selected text (a highlight with a memo). */
	public void addMemo(String memo, boolean editMode) {
		if (editMode && selectedHighlightId.length() > 0) {
			modifyMemo(selectedHighlightId, memo);
			return;
		}
		Highlight highlight = highlightSelection();
		if (highlight != null) {
			highlight.memo = memo;
			highlight.annotation = memo.trim().length() > 0;
			saveHighlights();
		}
	}

	public void modifyMemo(String highlightId, String memo) {
		for (Highlight highlight : highlights) {
			if (highlight.highlightID.equals(highlightId)) {
				highlight.memo = memo;
				highlight.annotation = memo.trim().length() > 0;
			}
		}
		saveHighlights();
	}

	/** Deletes the highlight whose memo was opened last. */
	public void deleteMemo() {
		for (Highlight highlight : new ArrayList<Highlight>(highlights)) {
			if (highlight.highlightID.equals(selectedHighlightId)) {
				highlights.remove(highlight);
			}
		}
		selectedHighlightId = "";
		saveHighlights();
	}

	/** Opens the memo of a highlight: it becomes the selected one and the memo listener gets its text. */
	public void selectHighlight(String highlightId) {
		selectedHighlightId = highlightId;
		for (Highlight highlight : highlights) {
			if (highlight.highlightID.equals(highlightId) && memoSelectionListener != null) {
				memoSelectionListener.onMemoSelected(highlight.memo);
			}
		}
	}

	public void removeHighlight(Highlight highlight) {
		highlights.remove(highlight);
	}

	public void deleteHighlight(Highlight highlight) {
		removeHighlight(highlight);
		saveHighlights();
	}

	public void saveHighlights() {
		JSONArray list = new JSONArray();
		try {
			for (Highlight highlight : highlights) {
				JSONObject json = new JSONObject();
				json.put("FLK_ANNOTATION_ID", String.valueOf(highlight.uniqueID));
				json.put("FLK_ANNOTATION_HIGHLIGHT_ID", highlight.highlightID);
				json.put("FLK_ANNOTATION_FILE", highlight.chapterFile);
				json.put("FLK_ANNOTATION_CHAPTER_NAME", highlight.chapterName);
				json.put("FLK_ANNOTATION_TEXT", highlight.text);
				json.put("FLK_ANNOTATION_MEMO", highlight.memo);
				json.put("FLK_ANNOTATION_COLOR", highlight.colorIndex);
				json.put("FLK_ANNOTATION_PAGE", highlight.page);
				json.put("FLK_ANNOTATION_PERCENT", highlight.percent);
				json.put("FLK_ANNOTATION_TOTAL_PERCENT", highlight.percentInBook);
				json.put("FLK_ANNOTATION_CREATION_TIME", highlight.creationTime);
				list.put(json);
			}
		} catch (JSONException e) {
			return;
		}
		writeText(BookHelper.annotationFile, "{\"FLK_ANNOTATION_LIST\":" + list + "}");
	}

	private ArrayList<Highlight> readHighlights() {
		ArrayList<Highlight> result = new ArrayList<Highlight>();
		JSONArray list = readList(BookHelper.annotationFile, "FLK_ANNOTATION_LIST");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject json = list.optJSONObject(i);
			Highlight highlight = new Highlight();
			highlight.uniqueID = Long.parseLong(json.optString("FLK_ANNOTATION_ID", "0"));
			highlight.highlightID = json.optString("FLK_ANNOTATION_HIGHLIGHT_ID");
			highlight.spanId = highlight.highlightID + "_-_" + 2;
			highlight.chapterFile = json.optString("FLK_ANNOTATION_FILE");
			highlight.chapterName = json.optString("FLK_ANNOTATION_CHAPTER_NAME");
			highlight.text = json.optString("FLK_ANNOTATION_TEXT");
			highlight.memo = json.optString("FLK_ANNOTATION_MEMO");
			highlight.annotation = highlight.memo.trim().length() > 0;
			highlight.colorIndex = json.optInt("FLK_ANNOTATION_COLOR", BookHelper.highlightColor);
			highlight.page = json.optInt("FLK_ANNOTATION_PAGE");
			highlight.percent = json.optDouble("FLK_ANNOTATION_PERCENT", 0);
			highlight.percentInBook = json.optDouble("FLK_ANNOTATION_TOTAL_PERCENT", 0);
			highlight.creationTime = json.optString("FLK_ANNOTATION_CREATION_TIME");
			result.add(highlight);
		}
		return result;
	}

	// ---- search ----

	/**
	 * Searches every spine item's text for keyword on a worker thread; the listener gets onStart,
	 * one onResult per hit (in book order) and onEnd on the main thread.
	 */
	public void startSearch(final String keyword) {
		searchCancelled = false;
		final OnSearchResultListener listener = searchResultListener;
		if (listener == null || book == null) {
			return;
		}
		listener.onStart();
		final String key = book.getIdentifier();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String lower = keyword.toLowerCase(Locale.ROOT);
				for (int i = 0; i < spineHrefs.size() && !searchCancelled; i++) {
					String text = BookHelper.getBody(new ContentLoader().load(toFilePath(spineHrefs.get(i)), key))
							.replaceAll("(?s)<[^>]*>", " ").replaceAll("\\s+", " ");
					String lowerText = text.toLowerCase(Locale.ROOT);
					int hit = 0;
					int index = lowerText.indexOf(lower);
					while (index != -1 && lower.length() > 0 && !searchCancelled) {
						final SearchResult result = new SearchResult();
						result.keyword = keyword;
						result.spineIndex = i;
						result.pageOffset = hit++;
						int start = Math.max(0, index - 20);
						int end = Math.min(text.length(), index + keyword.length() + 20);
						String snippet = text.substring(start, end);
						result.text = snippet.trim();
						// where the keyword starts in the trimmed snippet
						result.currentKeywordIndex = index - start - (snippet.length() - snippet.replaceAll("^\\s+", "").length());
						result.chapterFile = spineHrefs.get(i);
						for (ChapterInfo chapter : chapters) {
							if (sameHref(chapter.getChapterFile(), result.chapterFile)) {
								result.chapterName = chapter.getName();
								result.chapterId = chapter.getChapterId();
								break;
							}
						}
						result.percent = startPercent(i) + (startPercent(i + 1) - startPercent(i)) * index / Math.max(text.length(), 1);
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onResult(result);
							}
						});
						index = lowerText.indexOf(lower, index + lower.length());
					}
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onEnd();
					}
				});
			}
		}).start();
	}

	public void cancelSearch() {
		searchCancelled = true;
	}

	// ---- touch ----

	/**
	 * A tap turns the page by the page-turn region setting (left/right thirds, or top/bottom
	 * halves) and is reported as a ClickArea; a horizontal swipe turns the page too.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				if (touchEventListener != null) {
					touchEventListener.onDown((int) downX, (int) downY);
				}
				break;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				if (Math.abs(dx) > slop * 4 && Math.abs(dx) > Math.abs(dy)) {
					if (touchEventListener != null) {
						touchEventListener.onSwipe();
					}
					boolean forward = (dx < 0) == (getViewerPageDirection() == PageDirection.LTR);
					if (forward) {
						goNextPage();
					} else {
						goPrevPage();
					}
					return true;
				}
				if (swipeBrightness && Math.abs(dy) > slop * 4
						&& Math.toDegrees(Math.atan2(Math.abs(dy), Math.abs(dx))) >= brightnessAngle) {
					changeBrightness(-dy / Math.max(getHeight(), 1));
					return true;
				}
				if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
					onTap(event.getX(), event.getY());
					return true;
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	/** Moves the window brightness by delta (of the full range), within 0.01 .. 1. */
	private void changeBrightness(float delta) {
		if (!(getContext() instanceof android.app.Activity)) {
			return;
		}
		android.view.Window window = ((android.app.Activity) getContext()).getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		float current = params.screenBrightness < 0 ? 0.5f : params.screenBrightness;
		params.screenBrightness = Math.max(0.01f, Math.min(1f, current + delta));
		window.setAttributes(params);
	}

	private void onTap(float x, float y) {
		int width = Math.max(getWidth(), 1);
		int height = Math.max(getHeight(), 1);
		BookHelper.ClickArea area;
		if (x < width / 3f) {
			area = y < height / 8f ? BookHelper.ClickArea.Left_Corner : BookHelper.ClickArea.Left;
		} else if (x > width * 2 / 3f) {
			area = y < height / 8f ? BookHelper.ClickArea.Right_Corner : BookHelper.ClickArea.Right;
		} else {
			area = BookHelper.ClickArea.Middle;
		}
		if (touchEventListener != null) {
			touchEventListener.onUp(area);
		}
		boolean left = x < width / 3f;
		boolean right = x > width * 2 / 3f;
		switch (regionType) {
			case TopOrBottom:
				if (area != BookHelper.ClickArea.Middle || y > height / 3f && y < height * 2 / 3f) {
					break;
				}
				if (y <= height / 3f) {
					goPrevPage();
				} else {
					goNextPage();
				}
				break;
			case LeftOrRight_NEXT_PREV:
				if (left) {
					goNextPage();
				} else if (right) {
					goPrevPage();
				}
				break;
			case LeftOrRight_NEXT_NEXT:
				if (left || right) {
					goNextPage();
				}
				break;
			default:
				if (left) {
					goPrevPage();
				} else if (right) {
					goNextPage();
				}
				break;
		}
	}

	// ---- listener setters ----

	public void setOnViewerState(OnViewerStateListener listener) {
		viewerStateListener = listener;
	}

	public void setOnBookStartEnd(OnBookStartEndListener listener) {
		bookStartEndListener = listener;
	}

	public void setOnChapterChange(OnChapterChangeListener listener) {
		chapterChangeListener = listener;
	}

	public void setOnCurrentPageInfo(OnCurrentPageInfoListener listener) {
		currentPageInfoListener = listener;
	}

	public void setOnPageScroll(OnPageScrollListener listener) {
		pageScrollListener = listener;
	}

	public void setOnPageBookmark(OnPageBookmarkListener listener) {
		pageBookmarkListener = listener;
	}

	public void setOnReportError(OnReportErrorListener listener) {
		reportErrorListener = listener;
	}

	public void setOnDecodeContent(OnDecodeContentListener listener) {
		decodeListener = listener;
	}

	public void setIgnoreDrm(boolean ignore) {
		ignoreDrm = ignore;
	}

	public void setOnTagClick(OnTagClickListener listener) {
		tagClickListener = listener;
	}

	public void setOnTextSelection(OnTextSelectionListener listener) {
		textSelectionListener = listener;
	}

	public void setOnSelectionMenu(OnSelectionMenuListener listener) {
		selectionMenuListener = listener;
	}

	public void setOnTouchEventListener(OnTouchEventListener listener) {
		touchEventListener = listener;
	}

	public void setOnMemoSelection(OnMemoSelectionListener listener) {
		memoSelectionListener = listener;
	}

	public void setOnSearchResult(OnSearchResultListener listener) {
		searchResultListener = listener;
	}

	public void setMoveToLinearNoChapter(OnMoveToLinearNoChapterListener listener) {
		linearNoChapterListener = listener;
	}

	public void setOnAnalyticsListener(OnAnalyticsListener listener) {
		analyticsListener = listener;
	}

	public void setOnBGMControlListener(OnBGMControlListener listener) {
		bgmControlListener = listener;
	}

	public void setOnMediaControlListener(OnMediaControlListener listener) {
		mediaControlListener = listener;
	}

	public void setOnMediaOverlayStateListerner(OnMediaOverlayStateListener listener) {
		mediaOverlayStateListener = listener;
	}

	public void setOnVideoInfoListener(OnVideoInfoListener listener) {
		videoInfoListener = listener;
	}

	private void reportError(int code) {
		if (reportErrorListener != null) {
			reportErrorListener.onReportError(code);
		}
	}

	// ---- page script bridge ----

	/** Called by feelingk.js (on the WebView's script thread; handed to the main thread). */
	private class PageBridge {

		@JavascriptInterface
		public void onPageInfo(final int page, final int count) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					pageCount = Math.max(count, 1);
					currentPage = page < 0 ? pageCount - 1 : Math.min(page, pageCount - 1);
					webView.setVisibility(VISIBLE);
					if (pendingFind != null) {
						String find = pendingFind;
						pendingFind = null;
						webView.evaluateJavascript(find, null);
					}
					if (pendingPercent >= 0) {
						// a move to a percent of the book (setZoom) lands on its page once the page count is known
						int target = Math.min((int) (pendingPercent * pageCount), pageCount - 1);
						pendingPercent = -1;
						if (target != currentPage) {
							showPage(target);
							return;
						}
					}
					if (chapterChangeListener != null) {
						chapterChangeListener.onPageReady(currentPage);
					}
					notifyPage();
				}
			});
		}

		@JavascriptInterface
		public void onSelection(final String text) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (selectionDisabled || ttsActive) {
						return;
					}
					selectedText = text == null ? "" : text;
					if (textSelectionListener != null) {
						if (selectedText.length() > 0) {
							textSelectionListener.onSelectionStart();
						}
						textSelectionListener.onSelectionEnd();
					}
					if (selectionMenuListener != null && selectedText.length() > 0) {
						selectionMenuListener.onShowSelectionMenu("", BookHelper.ContextMenuType.TYPE_NEW, 0, getHeight());
					}
				}
			});
		}

		@JavascriptInterface
		public void onPageText(final String text) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					pageText = text == null ? "" : text;
					if (pageTtsRequested) {
						pageTtsRequested = false;
						makeTtsDataInfo();
						startTts();
					} else if (keepTtsHighlight && lastTtsData != null && pageText.contains(lastTtsData.getText())) {
						highlightTtsText(lastTtsData);
					}
				}
			});
		}

		@JavascriptInterface
		public void onPageAudio(final String ids) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					ArrayList<String> keys = new ArrayList<String>();
					for (String id : (ids == null ? "" : ids).split(",")) {
						if (id.length() > 0) {
							keys.add(id);
						}
					}
					if (audioListener != null && !keys.isEmpty()) {
						audioListener.existAudioContentsOnCurrentPage(keys);
					}
				}
			});
		}

		/** The reader started an audio element of the page: it is played by the container's player. */
		@JavascriptInterface
		public void onAudioClick(final String id) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					AudioPosition audio = audioMap.get(id);
					if (audio != null) {
						playAudioContent(audio);
					}
				}
			});
		}

		@JavascriptInterface
		public void onImageClick(final String src) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (tagClickListener != null) {
						tagClickListener.onImageClick(src.startsWith("file://") ? src.substring("file://".length()) : src);
					}
				}
			});
		}

		@JavascriptInterface
		public void onHighlightClick(final String highlightId) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					selectHighlight(highlightId);
				}
			});
		}
	}

	// ---- media overlay ----

	private final ArrayList<String> spineOverlays = new ArrayList<String>();
	private ArrayList<OverlayEntry> overlayEntries = new ArrayList<OverlayEntry>();
	private int overlayIndex = 0;
	private MediaPlayer mediaPlayer;
	private boolean mediaPlaying = false;
	private boolean preventMediaControl = false;

	/** The spoken clips (SMIL pars) of the shown spine item, in order; empty when it has none. */
	private ArrayList<OverlayEntry> loadOverlay() {
		ArrayList<OverlayEntry> list = new ArrayList<OverlayEntry>();
		String smil = spineIndex < 0 || spineIndex >= spineOverlays.size() ? null : spineOverlays.get(spineIndex);
		if (smil != null) {
			OverlayIndex index = new OverlayIndex();
			index.setBasePath(toFilePath(smil));
			index.setDocument(new OverlayDocument(toFilePath(smil)));
			LinkedHashMap<String, OverlayEntry> entries = index.getEntries(toFilePath(spineHrefs.get(spineIndex)));
			if (entries != null) {
				list.addAll(entries.values());
			}
		}
		return list;
	}

	/** Plays the chapter's clips from the current one, marking each clip's text. */
	public void playMediaOverlay() {
		if (preventMediaControl) {
			return;
		}
		if (overlayEntries.isEmpty() || overlayIndex >= overlayEntries.size()) {
			overlayEntries = loadOverlay();
			overlayIndex = 0;
		}
		if (mediaOverlayStateListener != null) {
			mediaOverlayStateListener.existMediaOverlay(!overlayEntries.isEmpty());
		}
		if (overlayEntries.isEmpty()) {
			return;
		}
		mediaPlaying = true;
		playClip();
		if (mediaOverlayStateListener != null) {
			mediaOverlayStateListener.didMediaOverlayPlay();
		}
	}

	private final Runnable clipWatcher = new Runnable() {
		@Override
		public void run() {
			if (!mediaPlaying || mediaPlayer == null) {
				return;
			}
			OverlayEntry entry = overlayEntries.get(overlayIndex);
			if ((entry.clipEnd <= entry.clipBegin || mediaPlayer.getCurrentPosition() < entry.clipEnd) && mediaPlayer.isPlaying()) {
				uiHandler.postDelayed(this, 50);
				return;
			}
			overlayIndex++;
			if (overlayIndex < overlayEntries.size()) {
				playClip();
			} else {
				stopMediaOverlay();
				mediaAutoPlay = true;
				if (mediaOverlayStateListener != null) {
					mediaOverlayStateListener.finishMediaOverlayPlay();
				}
			}
		}
	};

	private void playClip() {
		OverlayEntry entry = overlayEntries.get(overlayIndex);
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(entry.audioFile);
			mediaPlayer.prepare();
			mediaPlayer.seekTo((int) entry.clipBegin);
			mediaPlayer.start();
		} catch (IOException e) {
			LogUtil2.debug("ViewerContainer", "media overlay " + entry.audioFile + ": " + e.getMessage());
			stopMediaOverlay();
			return;
		}
		webView.evaluateJavascript("(function(){var s=window.getSelection();s.removeAllRanges();var e=document.getElementById("
				+ JSONObject.quote(entry.fragment == null ? "" : entry.fragment)
				+ ");if(e){var r=document.createRange();r.selectNodeContents(e);s.addRange(r);}})();", null);
		uiHandler.postDelayed(clipWatcher, 50);
	}

	public void pauseMediaOverlay() {
		mediaPlaying = false;
		mediaAutoPlay = false;
		uiHandler.removeCallbacks(clipWatcher);
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		if (mediaOverlayStateListener != null) {
			mediaOverlayStateListener.didMediaOverlayPause();
		}
	}

	public void stopMediaOverlay() {
		mediaPlaying = false;
		uiHandler.removeCallbacks(clipWatcher);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		overlayEntries = new ArrayList<OverlayEntry>();
		overlayIndex = 0;
		clearMediaHighlight();
		if (mediaOverlayStateListener != null) {
			mediaOverlayStateListener.didMediaOverlayStop();
		}
	}

	public void clearMediaHighlight() {
		webView.evaluateJavascript("window.getSelection().removeAllRanges();", null);
	}

	public boolean isMediaPlaying() {
		return mediaPlaying;
	}

	public void setMediaPlaying(boolean playing) {
		mediaPlaying = playing;
	}

	/** While set (read-aloud, menus), media overlay playback is not started. */
	public void setPreventMediaControl(boolean prevent) {
		preventMediaControl = prevent;
	}

	// ---- read aloud ----

	private volatile String pageText = "";
	private ArrayList<TtsData> ttsList = new ArrayList<TtsData>();
	private TtsData lastTtsData;
	private boolean ttsActive = false;
	private boolean pageTtsRequested = false;
	private boolean keepTtsHighlight = false;
	private TtsDataInfoListener ttsDataInfoListener;
	private TtsHighlighterListener ttsHighlighterListener;

	public void setOnTTSDataInfoListener(TtsDataInfoListener listener) {
		ttsDataInfoListener = listener;
	}

	public void setOnTTSHighlighterListener(TtsHighlighterListener listener) {
		ttsHighlighterListener = listener;
	}

	/** Reflowable books have text to read; fixed-layout pages are pictures. */
	public boolean isTtsEnabledBook() {
		return book != null && !"pre-paginated".equals(book.getRenditionLayout());
	}

	public boolean isSpeechSupported() {
		return isTtsEnabledBook();
	}

	public boolean isTtsAvailable() {
		return isSpeechSupported() && spineIndex >= 0;
	}

	/** Read-aloud mode on: selections are not offered, the page script reports the page text again. */
	public void prepareTts() {
		ttsActive = true;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript("if(window.feelingkPage){feelingkPage.reportText();}", null);
			}
		});
	}

	/** The sentences of the shown page, in reading order. */
	public ArrayList<TtsData> makeTtsDataInfo() {
		ArrayList<TtsData> list = new ArrayList<TtsData>();
		for (String sentence : pageText.split("(?<=[.!?\u3002])\\s+|\\n")) {
			if (sentence.trim().length() > 0) {
				list.add(new TtsData(sentence.trim()));
			}
		}
		ttsList = list;
		lastTtsData = null;
		return list;
	}

	/** The page's sentences after the last one read; null when none are left. */
	public ArrayList<TtsData> makeNextTtsDataInfo() {
		int next = lastTtsData == null ? 0 : ttsList.indexOf(lastTtsData) + 1;
		if (next <= 0 && lastTtsData != null || next >= ttsList.size()) {
			return null;
		}
		ttsList = new ArrayList<TtsData>(ttsList.subList(next, ttsList.size()));
		return ttsList;
	}

	public void setLastTtsData(TtsData data) {
		lastTtsData = data;
	}

	/** Tells the listener where reading starts: the first sentence, or -1 when the page has none. */
	public void startTts() {
		ttsActive = true;
		if (ttsDataInfoListener != null) {
			ttsDataInfoListener.onSpeechPositionChanged(ttsList.isEmpty() ? -1 : 0);
		}
	}

	public void forceStartTts() {
		startTts();
	}

	/** Builds the read-aloud data of the shown page once its text is reported, then starts. */
	public void requestPageTts() {
		pageTtsRequested = true;
		prepareTts();
	}

	public void requestSpeech() {
		requestPageTts();
	}

	public void readPageAloud() {
		requestPageTts();
	}

	/** Marks the sentence being read; one that is not on this page asks for the next page. */
	public void highlightTtsText(final TtsData data) {
		lastTtsData = data;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!pageText.contains(data.getText()) && ttsHighlighterListener != null) {
					ttsHighlighterListener.moveToNextForHighlighter();
					return;
				}
				webView.evaluateJavascript("if(window.feelingkPage){feelingkPage.markText("
						+ JSONObject.quote(data.getText()) + ");}", null);
			}
		});
	}

	public void clearTtsHighlight() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript("if(window.feelingkPage){feelingkPage.markText('');}", null);
			}
		});
	}

	/** Whether the read sentence stays marked when the page is shown again. */
	public void continueHighlight(boolean keep) {
		keepTtsHighlight = keep;
	}

	public void clearTtsState() {
		ttsActive = false;
		pageTtsRequested = false;
		lastTtsData = null;
		ttsList = new ArrayList<TtsData>();
		clearTtsHighlight();
	}

	public boolean isSpeaking() {
		return ttsActive;
	}

	public void stopSpeaking() {
		clearTtsState();
	}

	public void stopSpeech() {
		clearTtsState();
	}

	/** Keeps the page of the sentence being read as the read position. */
	public void saveLastPositionByTTSData(TtsData data) {
		lastTtsData = data;
		prepareReadPosition();
	}

	// ---- chapter state, moves and page controls ----

	private static final Pattern SCRIPT = Pattern.compile("<script[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
	private static final Pattern AUDIO = Pattern.compile("<audio\\b([^>]*)>([\\s\\S]*?)</audio>", Pattern.CASE_INSENSITIVE);
	private static final Pattern SOURCE = Pattern.compile("<source\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private String chapterXhtml = "";
	private boolean useEpub3Viewer = false;
	private boolean preload = false;
	private final HashMap<Integer, String> preloaded = new HashMap<Integer, String>();
	private Bookmark lastPosition;
	private PopupWindow contextPopup;
	private String memoIconPath = "";
	private ImageButton prevPageButton;
	private ImageButton nextPageButton;
	private boolean mediaAutoPlay = false;

	/** EPUB 3 viewer: the book's own scripts run; the EPUB 2 viewer leaves them out. */
	public void setUseEPUB3Viewer(boolean use) {
		useEpub3Viewer = use;
	}

	/** With preload on, the next spine item is read in the background while one is shown. */
	public void setPreload(boolean preload) {
		this.preload = preload;
		if (!preload) {
			preloaded.clear();
		}
	}

	private void preloadNext(final int index) {
		if (!preload || index + 1 >= spineHrefs.size() || preloaded.containsKey(index + 1)) {
			return;
		}
		final String file = toFilePath(spineHrefs.get(index + 1));
		final String key = book.getIdentifier();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String xhtml = new ContentLoader().load(file, key);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (preload && xhtml != null) {
							preloaded.clear();
							preloaded.put(index + 1, xhtml);
						}
					}
				});
			}
		}).start();
	}

	/** Reads the bookmarks and highlights of the book folder again (another device's, after a sync). */
	public void loadAnnotations() {
		bookmarks = readBookmarks();
		highlights = readHighlights();
		refreshBookmark();
	}

	/** Shows the page view once the chapter is laid out (also when the page script can't report). */
	public void hideLoadingView() {
		webView.setVisibility(VISIBLE);
	}

	/**
	 * Reports the shown position to the page-info listener (the caller keeps it as history and
	 * then makes its pending move).
	 */
	public void prepareMove() {
		if (spineIndex < 0) {
			return;
		}
		lastPosition = makeBookmark();
		if (currentPageInfoListener != null) {
			currentPageInfoListener.onGet(lastPosition);
		}
	}

	/** Before a move by the progress bar: the position is reported like prepareMove. */
	public void moveToProgress() {
		prepareMove();
	}

	/** Shows the place at percent (0..100) of the book. */
	public void setZoom(double percent) {
		if (spineHrefs.isEmpty()) {
			return;
		}
		int index = spineHrefs.size() - 1;
		for (int i = 0; i < spineHrefs.size(); i++) {
			if (percent < startPercent(i + 1)) {
				index = i;
				break;
			}
		}
		double start = startPercent(index);
		double span = startPercent(index + 1) - start;
		pendingPercent = span <= 0 ? 0 : Math.max(0, Math.min(1, (percent - start) / span));
		loadChapter(index, 0, "");
	}

	/** Back to the position reported by the last prepareMove (before a jump). */
	public void returnToLastPosition() {
		if (lastPosition != null) {
			moveToBookmark(lastPosition);
		}
	}

	/** Before a key page turn: the selection and its menu go away. */
	public void prepareForPageTurn() {
		clearSelection();
		dismissContextPopup();
	}

	/** The selection menu shown over the page; it is closed when the page changes. */
	public void setContextMenuPopup(PopupWindow popup) {
		contextPopup = popup;
	}

	public void setContextPopup(PopupWindow popup) {
		contextPopup = popup;
	}

	private void dismissContextPopup() {
		if (contextPopup != null && contextPopup.isShowing()) {
			contextPopup.dismiss();
			if (contextPopupListener != null) {
				contextPopupListener.onContextPopupClosed();
			}
		}
		contextPopup = null;
	}

	/** Told when the page closes the selection menu itself (page or chapter change). */
	public interface OnContextPopupListener {
		void onContextPopupClosed();
	}

	private OnContextPopupListener contextPopupListener;

	public void setOnContextPopup(OnContextPopupListener listener) {
		contextPopupListener = listener;
	}

	/** Opens the memo of the selected highlight in the memo listener. */
	public void openMemoEditor() {
		selectHighlight(selectedHighlightId);
	}

	/** Icon (url) of memos on the page. */
	public void setMemoIconPath(String path) {
		memoIconPath = path;
	}

	public String getMemoIconPath() {
		return memoIconPath;
	}

	/** Previous/next page buttons, shown over fixed-layout pages. */
	public void setPageButtonImages(Drawable prev, Drawable next) {
		if (prevPageButton == null) {
			prevPageButton = new ImageButton(getContext());
			nextPageButton = new ImageButton(getContext());
			prevPageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPrevPage();
				}
			});
			nextPageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goNextPage();
				}
			});
			addView(prevPageButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
			addView(nextPageButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
		}
		prevPageButton.setBackground(null);
		nextPageButton.setBackground(null);
		prevPageButton.setImageDrawable(prev);
		nextPageButton.setImageDrawable(next);
		updatePageButtons();
	}

	/** Button size, distance from the page edge and inner padding, in dp. */
	public void setPageButtonPosition(int size, int margin, int padding) {
		if (prevPageButton == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		for (ImageButton button : new ImageButton[] { prevPageButton, nextPageButton }) {
			LayoutParams params = (LayoutParams) button.getLayoutParams();
			params.width = (int) (size * density);
			params.height = (int) (size * density);
			params.leftMargin = (int) (margin * density);
			params.rightMargin = (int) (margin * density);
			button.setLayoutParams(params);
			button.setPadding((int) (padding * density), (int) (padding * density), (int) (padding * density), (int) (padding * density));
		}
	}

	private void updatePageButtons() {
		if (prevPageButton != null) {
			int visibility = getViewerLayoutMode() == LayoutMode.FixedLayout ? VISIBLE : GONE;
			prevPageButton.setVisibility(visibility);
			nextPageButton.setVisibility(visibility);
			prevPageButton.bringToFront();
			nextPageButton.bringToFront();
		}
	}

	/**
	 * After a spine item was loaded: its audio elements are read and reported to the audio
	 * listener, and the media overlay starts from its first clip.
	 */
	public void updateChapterState() {
		overlayEntries = new ArrayList<OverlayEntry>();
		overlayIndex = 0;
		stopAudioPlayer();
		audioMap = readAudioElements();
		if (audioListener != null) {
			audioListener.finishAudioList(new HashMap<String, AudioPosition>(audioMap));
		}
		updatePageButtons();
	}

	/** A media overlay that played to the end of the previous spine item goes on in this one. */
	public boolean isMediaAutoPlay() {
		return mediaAutoPlay && spineIndex >= 0 && spineIndex < spineOverlays.size() && spineOverlays.get(spineIndex) != null;
	}

	/** Re-reports the shown page (page text for read-aloud, bookmark state, audio mark). */
	public void refreshPage() {
		webView.evaluateJavascript("if(window.feelingkPage){feelingkPage.reportText();}", null);
		updatePage();
	}

	/** Bookmark state of the shown page and the mark of the playing audio element. */
	public void updatePage() {
		refreshBookmark();
		if (currentAudio != null && audioPlayer != null) {
			markAudio(currentAudio.getId(), true);
		}
	}

	/** Reports the audio elements of the shown page (the listener starts the autoplay ones). */
	public void startAutoPlay() {
		if (!audioMap.isEmpty()) {
			webView.evaluateJavascript("if(window.feelingkPage){feelingkPage.reportAudio();}", null);
		}
	}

	public void stopAutoPlay() {
		if (currentAudio != null) {
			pauseAudio(currentAudio);
		}
	}

	/** Media of the page off: the audio element and the media overlay stop. */
	public void setMediaActive(boolean active) {
		if (!active) {
			stopAudioPlayer();
			mediaAutoPlay = false;
		}
	}

	/** Removes the marks of audio and media overlay from the page. */
	public void clearMediaImages() {
		clearMediaHighlight();
		if (currentAudio != null) {
			markAudio(currentAudio.getId(), false);
		}
	}

	/** Inactive (or paused): what plays on the page (audio element, media overlay) pauses. */
	public void setViewerActive(boolean active) {
		setPaused(!active);
	}

	public void setPaused(boolean paused) {
		if (paused) {
			if (audioPlayer != null && audioPlayer.isPlaying()) {
				pauseAudio(currentAudio);
			}
			if (mediaPlaying) {
				pauseMediaOverlay();
			}
		}
	}

	/** Drops the timed work of the page (the clip watcher of the media overlay, position reports). */
	public void cancelPendingTask() {
		uiHandler.removeCallbacks(clipWatcher);
		uiHandler.removeCallbacks(audioWatcher);
	}

	// ---- audio elements ----

	public interface OnAudioListener {
		void existAudioContentsOnCurrentPage(ArrayList<String> audioKeys);
		void didFinishAudio(String key);
		void didFinishAudioItem(String key);
		void finishAudioList(HashMap<String, AudioPosition> audioList);
		void updateCurrentPlayingPosition(String key, double position);
		void didPlayAudio(String key, double position);
		void didPauseAudio(String key, double position);
	}

	private OnAudioListener audioListener;
	private HashMap<String, AudioPosition> audioMap = new HashMap<String, AudioPosition>();
	private AudioPosition currentAudio;
	private MediaPlayer audioPlayer;

	public void setOnAudioListener(OnAudioListener listener) {
		audioListener = listener;
	}

	/** The &lt;audio&gt; elements with an id in the shown spine item, src resolved to the file. */
	private HashMap<String, AudioPosition> readAudioElements() {
		HashMap<String, AudioPosition> map = new HashMap<String, AudioPosition>();
		if (spineIndex < 0) {
			return map;
		}
		String base = new File(toFilePath(spineHrefs.get(spineIndex))).getParent();
		Matcher audio = AUDIO.matcher(chapterXhtml == null ? "" : chapterXhtml);
		while (audio.find()) {
			String attrs = audio.group(1);
			String id = attribute(attrs, "id");
			String src = attribute(attrs, "src");
			if (src == null) {
				Matcher source = SOURCE.matcher(audio.group(2));
				src = source.find() ? attribute(source.group(1), "src") : null;
			}
			if (id == null || src == null) {
				continue;
			}
			String path = new File(base, src).getPath();
			try {
				path = BookFiles.decodeUrl(path);
			} catch (java.io.UnsupportedEncodingException e) {
				// kept as written
			}
			map.put(id, new AudioPosition(id, path,
					attribute(attrs, "autoplay") != null, attribute(attrs, "loop") != null));
		}
		return map;
	}

	private static String attribute(String attrs, String name) {
		Matcher m = Pattern.compile("(?:^|\\s)" + name + "(?:\\s*=\\s*(\"([^\"]*)\"|'([^']*)'))?(?=[\\s/]|$)", Pattern.CASE_INSENSITIVE).matcher(attrs);
		if (!m.find()) {
			return null;
		}
		return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : "";
	}

	private final Runnable audioWatcher = new Runnable() {
		@Override
		public void run() {
			if (audioPlayer == null || currentAudio == null || !audioPlayer.isPlaying()) {
				return;
			}
			if (audioListener != null) {
				audioListener.updateCurrentPlayingPosition(currentAudio.getId(), audioPlayer.getCurrentPosition() / 1000.0);
			}
			uiHandler.postDelayed(this, 500);
		}
	};

	/** The audio the next play/seek commands mean. */
	public void setCurrentAudio(AudioPosition audio) {
		if (audio != currentAudio) {
			stopAudioPlayer();
		}
		currentAudio = audio;
	}

	/** Plays an audio element from where it stopped. */
	public void playAudioContent(AudioPosition audio) {
		if (audio == null) {
			return;
		}
		try {
			if (audio != currentAudio || audioPlayer == null) {
				setCurrentAudio(audio);
				audioPlayer = new MediaPlayer();
				audioPlayer.setDataSource(audio.src);
				audioPlayer.prepare();
				audio.setDuration(audioPlayer.getDuration() / 1000.0);
				audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						AudioPosition done = currentAudio;
						stopAudioPlayer();
						if (done != null && audioListener != null) {
							done.position = 0;
							audioListener.didFinishAudioItem(done.getId());
							audioListener.didFinishAudio(done.getId());
						}
					}
				});
			}
			audioPlayer.setLooping(audio.isLoop());
			audioPlayer.seekTo((int) (audio.position * 1000));
			audioPlayer.start();
		} catch (IOException e) {
			LogUtil2.debug(TAG, "audio " + audio.src + ": " + e.getMessage());
			stopAudioPlayer();
			return;
		}
		markAudio(audio.getId(), true);
		if (audioListener != null) {
			audioListener.didPlayAudio(audio.getId(), audio.position);
		}
		uiHandler.postDelayed(audioWatcher, 500);
	}

	public void pauseAudio(AudioPosition audio) {
		if (audio == null || audio != currentAudio || audioPlayer == null) {
			return;
		}
		saveAudioPosition(audio);
		if (audioPlayer.isPlaying()) {
			audioPlayer.pause();
		}
		uiHandler.removeCallbacks(audioWatcher);
		if (audioListener != null) {
			audioListener.didPauseAudio(audio.getId(), audio.position);
		}
	}

	/** Keeps where the audio is, so playing resumes there. */
	public void saveAudioPosition(AudioPosition audio) {
		if (audio != null && audio == currentAudio && audioPlayer != null) {
			audio.position = audioPlayer.getCurrentPosition() / 1000.0;
		}
	}

	/** Moves the audio with this id by seconds (negative = back). */
	public void seekAudio(String id, double seconds) {
		if (currentAudio == null || audioPlayer == null || !currentAudio.getId().equals(id)) {
			return;
		}
		int target = (int) (audioPlayer.getCurrentPosition() + seconds * 1000);
		target = Math.max(0, Math.min(target, audioPlayer.getDuration()));
		audioPlayer.seekTo(target);
		currentAudio.position = target / 1000.0;
		if (audioListener != null) {
			audioListener.updateCurrentPlayingPosition(id, currentAudio.position);
		}
	}

	/** Stops the audio; loop is kept as its repeat setting. */
	public void stopAudio(AudioPosition audio, boolean loop) {
		if (audio == null) {
			return;
		}
		audio.setLoop(loop || audio.isRepeatLocked());
		audio.position = 0;
		if (audio == currentAudio) {
			stopAudioPlayer();
		}
	}

	/** Forgets where the audio stopped and stops it. */
	public void clearAudioPosition(AudioPosition audio) {
		stopAudio(audio, audio != null && audio.isLoop());
	}

	/** Stops the audio and drops it as the current one. */
	public void clearAudioContent(AudioPosition audio) {
		clearAudioPosition(audio);
		if (audio == currentAudio) {
			currentAudio = null;
		}
	}

	public void removeAudioHighlight(AudioPosition audio, String id) {
		markAudio(id, false);
	}

	public void setAudioRepeat(AudioPosition audio, boolean repeat) {
		if (audio == null) {
			return;
		}
		audio.setLoop(repeat || audio.isRepeatLocked());
		if (audio == currentAudio && audioPlayer != null) {
			audioPlayer.setLooping(audio.isLoop());
		}
	}

	public boolean isRepeatSupported() {
		return true;
	}

	private void stopAudioPlayer() {
		uiHandler.removeCallbacks(audioWatcher);
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
		if (currentAudio != null) {
			markAudio(currentAudio.getId(), false);
		}
	}

	private void markAudio(String id, boolean on) {
		webView.evaluateJavascript("if(window.feelingkPage){feelingkPage.markAudio(" + JSONObject.quote(id == null ? "" : id) + "," + on + ");}", null);
	}

	// ---- files ----

	/** Absolute path of an href relative to the package folder. */
	private String toFilePath(String href) {
		return book.getPublicationPath() + "/" + href;
	}

	private int indexOfSpine(String href) {
		if (href == null) {
			return -1;
		}
		for (int i = 0; i < spineHrefs.size(); i++) {
			if (sameHref(spineHrefs.get(i), href)) {
				return i;
			}
		}
		return -1;
	}

	private int indexOfFile(File file) {
		String target;
		try {
			target = file.getCanonicalPath();
		} catch (IOException e) {
			return -1;
		}
		for (int i = 0; i < spineHrefs.size(); i++) {
			try {
				if (new File(toFilePath(spineHrefs.get(i))).getCanonicalPath().equalsIgnoreCase(target)) {
					return i;
				}
			} catch (IOException e) {
				// skip the unreadable entry
			}
		}
		return -1;
	}

	/** Hrefs name the same file when they agree without case, ignoring a leading "./" or "/". */
	private static boolean sameHref(String a, String b) {
		return strip(a).equalsIgnoreCase(strip(b));
	}

	private static String strip(String href) {
		int hash = href.indexOf('#');
		if (hash != -1) {
			href = href.substring(0, hash);
		}
		while (href.startsWith("./") || href.startsWith("/")) {
			href = href.substring(href.startsWith("./") ? 2 : 1);
		}
		return href;
	}

	private File userFile(String name) {
		return new File(bookPath, name);
	}

	private void writeText(String name, String text) {
		if (bookPath == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(userFile(name));
			try {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtil2.debug(TAG, "write failed : " + name);
		}
	}

	private String readText(String name) {
		File file = userFile(name);
		if (!file.isFile()) {
			return null;
		}
		try {
			return BookHelper.readChapterFile(file.getPath());
		} catch (IOException e) {
			return null;
		}
	}

	private JSONObject readJson(String name) {
		String text = readText(name);
		try {
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** Bookmark and annotation files hold their list under a key, as the sync reads and writes them. */
	private JSONArray readList(String name, String key) {
		JSONObject json = readJson(name);
		return json == null ? null : json.optJSONArray(key);
	}
}
