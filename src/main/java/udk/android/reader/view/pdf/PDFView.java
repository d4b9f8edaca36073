/*
 * Shows one PDF and the text search and annotation services built on it. Touches go to freehand
 * drawing or clear mode when one is active, and otherwise to the gesture detector, which turns
 * taps, long presses and flings into selection and page moves. Each page move goes through page(),
 * which drops the text and annotation selection and the cached page bitmap. onDraw renders the
 * current page lazily at the zoom from getZoom, then draws annotations, the ink being drawn, the
 * read-aloud highlight, search hits and the text selection over it. Page points are in page units
 * at zoom 1 and are mapped to view pixels through pageLeft, pageTop and the zoom.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.Outline;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFException;
import udk.android.reader.pdf.TextParagraph;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.pdf.action.PlayableMediaInfo;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.util.LogUtil;
import udk.android.util.Workable;
import udk.android.util.vo.menu.MenuCommand;

/**
 * The view of an opened PDF: shows the current page (or two pages side by side), turns pages on
 * a swipe, selects text on a long press, selects annotations on a tap, draws freehand strokes
 * and erases annotations. Pages are drawn by PDF (PDFBox); page numbers are 1-based.
 */
public class PDFView extends View {

	public interface OnPageChangeInBackgroundListener {
		void onPageChangeInBackground(int page);
	}

	public interface OnFullScreenVideoListener {
		void onFullScreenVideoStart(Uri uri);
	}

	public interface MediaPlayStateListener {
		void onActivate(boolean isMulti);

		void onDeactivate();

		void onPlayStateChanged();
	}

	/**
	 * Events of freehand drawing. A code of 0 means the user ended it.
	 */
	public interface OnAnnotationFreehandCreatingListener {
		void onStart(int code, String value);

		void onNewLineStart();

		void onNewLine(String value);

		void onUndo(String value);

		void onRedo(String value);

		void onEndConfirm(String value);

		void onEndCancel(int code, String value);
	}

	public interface OnClearAnnotationDragListener {
		void onClearDragStart(MotionEvent event);

		void onClearDragMove(MotionEvent event);

		void onClearDragEnd(MotionEvent event);
	}

	/** fitting mode: the page fills the width */
	public static final int FITTING_WIDTH = 1;
	/** fitting mode: the whole page is seen */
	public static final int FITTING_PAGE = 3;

	/**
	 * The search and annotation services are built on this one PDF instance. It is final, so
	 * openPDF and closePDF reuse it and never replace it.
	 */
	private final PDF pdf = new PDF();
	private final TextSearchService textSearchService = new TextSearchService(pdf);
	private final AnnotationService annotationService = new AnnotationService(pdf);
	/**
	 * Gets touches only when neither freehand drawing nor clear mode is active (see onTouchEvent).
	 */
	private final GestureDetector gestureDetector;

	private PDFViewListener listener;
	private PDFViewListenerEx listenerEx;
	private PDFViewContextMenuListener contextMenuListener;
	private OnPageChangeInBackgroundListener pageChangeInBackgroundListener;
	private OnFullScreenVideoListener fullScreenVideoListener;
	private MediaPlayStateListener mediaPlayStateListener;
	private OnAnnotationFreehandCreatingListener freehandListener;
	private OnClearAnnotationDragListener clearDragListener;
	private AnimationDrawable loadingAnimation;
	private final List<MenuCommand> selectedTextCommands = new ArrayList<MenuCommand>();

	/**
	 * The current page, 1-based. In double page viewing it is the left page of the shown pair.
	 */
	private int page = 1;
	private int fittingMode = FITTING_PAGE;
	private boolean doublePageViewing;
	private boolean doublePageCoverExists;
	private boolean continuousAudioPlayMode;
	private boolean mediaRepeat;
	/**
	 * Scroll offsets in view pixels. They are subtracted from the centred page origin in pageLeft
	 * and pageTop and are never clamped.
	 */
	private int scrollX;
	private int scrollY;

	/**
	 * Cache of the current page drawn at pageBitmapZoom. currentBitmap treats it as valid only
	 * while both the page and the zoom still match, and requestRendering nulls it to force a new
	 * render.
	 */
	private Bitmap pageBitmap;
	private int pageBitmapPage;
	private float pageBitmapZoom;

	// text highlight (read aloud)
	private int highlightPage;
	/**
	 * Rects of the paragraph being read aloud, in page units. They are drawn only on
	 * highlightPage, and null means no highlight.
	 */
	private List<RectF> highlightRanges;

	// text selection: [selectionStart, selectionEnd) in the characters of selectionPage
	private int selectionPage;
	/**
	 * -1 means no selection. Drawing, getSelectedText and the highlight action all check for
	 * selectionStart >= 0 first.
	 */
	private int selectionStart = -1;
	private int selectionEnd = -1;

	private int highlightDrawingColor = 0x80F3E894;
	private int freehandColor = Color.RED;
	private float freehandWidth = 2f;
	/**
	 * Non-null exactly while freehand drawing runs. onTouchEvent and handleLongPress test it to
	 * switch modes.
	 */
	private InkAnnotation creatingInk;
	/**
	 * Points of the stroke under the finger, in page units. They are not yet part of creatingInk
	 * until the finger lifts.
	 */
	private List<PointF> currentStroke;

	private boolean clearMode;
	/**
	 * Annotation types that clear mode may remove. Null is passed on to hit to mean every type.
	 */
	private List<Class> clearTypes;

	public PDFView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Returning true from onDown makes the detector's onTouchEvent return true for
			// ACTION_DOWN. The view then keeps receiving the rest of the gesture, which taps and
			// flings need.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				handleSingleTap(e);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap is reported only when the library configuration enables it.
				if (listener != null && LibConfiguration.ENABLE_USERACTION_DOUBLETAP) {
					listener.onDoubleTapUp(event(page));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				handleLongPress(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only mostly horizontal flings turn pages. Vertical ones return false and fall
				// through to super.onTouchEvent. For example, velocityX -1200 with velocityY 300
				// is a leftward fling, so forward, and calls nextPage; in a right-to-left book the
				// same fling calls prevPage.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					boolean forward = velocityX < 0;
					if (isBookReadDirectionR2L()) {
						forward = !forward;
					}
					if (forward) {
						nextPage();
					} else {
						prevPage();
					}
					return true;
				}
				return false;
			}
		});
	}

	public void setPDFViewListener(PDFViewListener listener) {
		this.listener = listener;
	}

	public void setPDFViewListenerEx(PDFViewListenerEx listener) {
		this.listenerEx = listener;
	}

	public void setPDFViewContextMenuListener(PDFViewContextMenuListener listener) {
		this.contextMenuListener = listener;
	}

	public void setOnPageChangeInBackgroundListener(OnPageChangeInBackgroundListener listener) {
		this.pageChangeInBackgroundListener = listener;
	}

	public void setOnFullScreenVideoListener(OnFullScreenVideoListener listener) {
		this.fullScreenVideoListener = listener;
	}

	public void setMediaPlayStateListener(MediaPlayStateListener listener) {
		this.mediaPlayStateListener = listener;
	}

	public void setOnAnnotationFreehandCreatingListener(OnAnnotationFreehandCreatingListener listener) {
		this.freehandListener = listener;
	}

	public void setOnClearAnnotationDragListener(OnClearAnnotationDragListener listener) {
		this.clearDragListener = listener;
	}

	public void setLoadingAnimation(AnimationDrawable drawable) {
		this.loadingAnimation = drawable;
	}

	public void setContinuousAudioPlayMode(boolean continuous) {
		this.continuousAudioPlayMode = continuous;
	}

	public TextSearchService getTextSearchService() {
		return textSearchService;
	}

	public AnnotationService getAnnotationService() {
		return annotationService;
	}

	public PDF getPDF() {
		return pdf;
	}

	/**
	 * The zoom is read through getZoom at the moment the event is built.
	 */
	private PDFViewEvent event(int page) {
		PDFViewEvent e = new PDFViewEvent();
		e.page = page;
		e.zoom = getZoom();
		return e;
	}

	// ---- open / close

	/**
	 * Opens the document at the page (outside the document: page 1) and reports onOpenCompleted.
	 */
	public void openPDF(InputStream input, int startPage) throws PDFException {
		pdf.open(input);
		// A start page that is not valid for the document falls back to 1, for example startPage 0
		// or one beyond the page count.
		page = pdf.isValidPage(startPage) ? startPage : 1;
		// Drops the bitmap of the previously open document so onDraw renders the new one.
		pageBitmap = null;
		invalidate();
		if (listener != null) {
			listener.onOpenCompleted(event(page));
		}
	}

	public boolean isOpened() {
		return pdf.isOpened();
	}

	public void closePDF() {
		// Stops a running search before the document it reads is closed.
		if (textSearchService.isSearchingNow()) {
			textSearchService.disposeSearch();
		}
		pdf.close();
		pageBitmap = null;
		disposeTextSelection();
	}

	// ---- pages

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pdf.getPageCount();
	}

	public int getPageWidth(int page, float zoom) {
		return pdf.getPageWidth(page, zoom);
	}

	public int getPageHeight(int page, float zoom) {
		return pdf.getPageHeight(page, zoom);
	}

	public boolean isBookReadDirectionR2L() {
		return pdf.isOpened() && pdf.isBookReadDirectionR2L();
	}

	/**
	 * 1 for right-to-left books, 0 for left-to-right.
	 */
	public int getBookDirection() {
		return isBookReadDirectionR2L() ? 1 : 0;
	}

	/**
	 * The zoom that fits the current page into the view by the fitting mode (1 before layout).
	 */
	public float getZoom() {
		// Before layout the view size is 0, and dividing by it would give no usable zoom, so 1 is
		// returned instead.
		if (!pdf.isOpened() || getWidth() <= 0 || getHeight() <= 0) {
			return 1f;
		}
		// In double page viewing the fit uses twice the current page's width. Example: a 600x800
		// page in a 1080x1920 view gives zw 1.8 and zh 2.4, so FITTING_PAGE returns 1.8; doubled,
		// pw is 1200 and zw is 0.9.
		float pw = pdf.getPageWidth(page, 1f) * (doublePageViewing ? 2 : 1);
		float ph = pdf.getPageHeight(page, 1f);
		float zw = getWidth() / pw;
		// Any mode other than FITTING_WIDTH is treated as fitting the whole page.
		if (fittingMode == FITTING_WIDTH) {
			return zw;
		}
		return Math.min(zw, getHeight() / ph);
	}

	public void setFittingMode(int mode) {
		fittingMode = mode;
		requestRendering();
	}

	public void pageScrollTo(int x, int y) {
		scrollX = x;
		scrollY = y;
		invalidate();
	}

	public void setDoublePageViewing(boolean doublePage) {
		// The page is re-rendered only when the setting actually changes.
		if (doublePageViewing != doublePage) {
			doublePageViewing = doublePage;
			requestRendering();
		}
	}

	public void setDoublePageCoverExists(boolean coverExists) {
		doublePageCoverExists = coverExists;
	}

	/**
	 * In double page viewing the pages pair up as (1,2), (3,4) … or, with a cover page shown
	 * alone, 1, (2,3), (4,5) …; the first page of a pair is the left one.
	 */
	public boolean isLeftInDoublePageView(int page) {
		// The last page is never a left page, since it has no partner to its right. Example with
		// 10 pages and no cover: pages 1, 3, 5, 7 and 9 are left pages. With a cover, pages 2, 4,
		// 6 and 8 are, and page 1 stands alone.
		if (!doublePageViewing || page >= getPageCount()) {
			return false;
		}
		return doublePageCoverExists ? page % 2 == 0 : page % 2 == 1;
	}

	private int pageStep() {
		// Steps over the partner only when standing on a left page; a page shown alone steps by 1.
		return doublePageViewing && isLeftInDoublePageView(page) ? 2 : 1;
	}

	/**
	 * Moves to a page. Listeners hear the tried page first (also one beyond the document, which
	 * then is not moved to) and then the change.
	 */
	public void page(int newPage) {
		if (!pdf.isOpened()) {
			return;
		}
		// The tried page is reported before it is checked. nextPage on the last page therefore
		// reports page count + 1 and then does nothing more.
		if (listenerEx != null) {
			listenerEx.onPageChangeTried(event(newPage));
		}
		// An invalid page or the current page ends here without onPageChanged.
		if (!pdf.isValidPage(newPage) || newPage == page) {
			return;
		}
		// Text and annotation selections belong to the old page, so both are cleared before the
		// page number changes.
		disposeTextSelection();
		annotationService.deselect();
		page = newPage;
		requestRendering();
		if (listener != null) {
			listener.onPageChanged(event(page));
		}
	}

	public void nextPage() {
		page(page + pageStep());
	}

	public void prevPage() {
		// Steps back 2 only when page - 2 is a left page. Without a cover, page 5 goes to 3. With
		// a cover, page 2 has no page 0 to pair with, so it steps 1 to the cover page 1, while
		// page 4 goes to 2.
		int step = doublePageViewing && page - 2 >= 1 && isLeftInDoublePageView(page - 2) ? 2 : 1;
		page(page - step);
	}

	/**
	 * Drops the drawn page so it is drawn again.
	 */
	public void requestRendering() {
		pageBitmap = null;
		invalidate();
	}

	private Bitmap currentBitmap(float zoom) {
		// Renders again when the page or the zoom has changed since the cached bitmap was made.
		if (pageBitmap == null || pageBitmapPage != page || pageBitmapZoom != zoom) {
			try {
				pageBitmap = pdf.render(page, zoom);
				pageBitmapPage = page;
				pageBitmapZoom = zoom;
			} catch (PDFException e) {
				LogUtil.e(e);
				// A failed render leaves the cache null. onDraw then draws only the overlays, and
				// the next draw tries rendering again.
				pageBitmap = null;
			}
		}
		return pageBitmap;
	}

	/**
	 * The page drawn at the width (keeping its proportions).
	 */
	public Bitmap thumbnail(int page, int width, boolean keepAnnotations, boolean lowQuality) throws PDFException {
		// Zoom scales the page to the width; for example, width 300 over a page width of 600 gives
		// zoom 0.5.
		float zoom = width / (float) pdf.getPageWidth(page, 1f);
		Bitmap bitmap = pdf.render(page, zoom);
		if (keepAnnotations) {
			// Annotations are drawn onto a mutable ARGB_8888 copy, because a Canvas needs a
			// mutable bitmap. On the current page this also draws the ink being drawn, search hits
			// and the text selection.
			Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			drawAnnotations(new Canvas(copy), page, zoom, 0, 0);
			return copy;
		}
		return bitmap;
	}

	public Outline getOutline() {
		return pdf.getOutline();
	}

	// ---- text

	/**
	 * Text of the page, one line a line.
	 */
	public String getPageStyledText(int page) {
		return pdf.getPageText(page);
	}

	public List<TextParagraph> getTextParagraphList(int page) {
		// The paragraphs are built again from the page's characters on every call.
		return TextParagraph.build(pdf.getPageChars(page));
	}

	public void highlightPageText(int page, TextParagraph paragraph) {
		highlightPage = page;
		highlightRanges = paragraph.getRanges();
		// postInvalidate lets callers on other threads, such as a read-aloud loop, request the
		// redraw.
		postInvalidate();
	}

	public void clearPageTextHighlight() {
		highlightRanges = null;
		postInvalidate();
	}

	public void addMenuCommandsForSelectedText(List<MenuCommand> commands, boolean clear) {
		// With clear false the commands are appended to the ones already registered.
		if (clear) {
			selectedTextCommands.clear();
		}
		selectedTextCommands.addAll(commands);
	}

	/**
	 * Selects the characters [start, end) of the page and asks for the context menu.
	 */
	public void selectText(int page, int start, int end) {
		List<PDF.TextChar> chars = pdf.getPageChars(page);
		selectionPage = page;
		// The range is clamped to the page's characters. For example, start -3 and end 500 on a
		// page of 120 characters selects [0, 120).
		selectionStart = Math.max(0, start);
		selectionEnd = Math.min(chars.size(), end);
		invalidate();
		// The context menu is asked for only when the clamped range is not empty.
		if (contextMenuListener != null && selectionEnd > selectionStart) {
			RectF bounds = toView(selectionBounds(), page);
			contextMenuListener.onActivateContextMenuForSelectedText(bounds);
		}
	}

	private RectF selectionBounds() {
		List<PDF.TextChar> chars = pdf.getPageChars(selectionPage);
		RectF r = new RectF();
		for (int i = selectionStart; i < selectionEnd; i++) {
			// The first character sets the rect, and each later one widens it to include its box.
			if (r.isEmpty()) {
				r.set(chars.get(i).bounds);
			} else {
				r.union(chars.get(i).bounds);
			}
		}
		return r;
	}

	public String getSelectedText() {
		if (selectionStart < 0 || selectionEnd <= selectionStart) {
			return "";
		}
		List<PDF.TextChar> chars = pdf.getPageChars(selectionPage);
		StringBuilder sb = new StringBuilder();
		for (int i = selectionStart; i < selectionEnd; i++) {
			// A space joins the lines. For example, "foo" ending one line and "bar" starting the
			// next give "foo bar".
			if (chars.get(i).lineStart && i > selectionStart) {
				sb.append(' ');
			}
			sb.append(chars.get(i).text);
		}
		return sb.toString();
	}

	public void disposeTextSelection() {
		// onDeactivateContextMenu is sent only when a selection existed, so clearing an empty
		// selection stays silent.
		boolean had = selectionStart >= 0;
		selectionStart = -1;
		selectionEnd = -1;
		postInvalidate();
		if (had && contextMenuListener != null) {
			contextMenuListener.onDeactivateContextMenu();
		}
	}

	// ---- annotations

	public void setHighlightAnnotationDrawingColor(int argb) {
		highlightDrawingColor = argb;
	}

	/**
	 * Adds a highlight over the selected text, one rect a line, and ends the selection.
	 */
	public void addAnnotationHighlightForSelectedText() {
		if (selectionStart < 0 || selectionEnd <= selectionStart) {
			return;
		}
		Annotation a = new Annotation(selectionPage, Annotation.SUBJECT_HIGHLIGHT);
		// A fully opaque colour gets alpha 0x80 so the text below stays visible; for example,
		// 0xFFFF0000 becomes 0x80FF0000. Colours that are already translucent are kept as they
		// are.
		a.setArgb(Color.alpha(highlightDrawingColor) == 0xFF ? (0x80000000 | (highlightDrawingColor & 0xFFFFFF)) : highlightDrawingColor);
		List<PDF.TextChar> chars = pdf.getPageChars(selectionPage);
		RectF line = null;
		for (int i = selectionStart; i < selectionEnd; i++) {
			PDF.TextChar c = chars.get(i);
			// A new rect starts at each line start, and the following characters widen it. A
			// selection spanning two lines therefore yields two rects.
			if (c.lineStart || line == null) {
				if (line != null) {
					a.getRects().add(line);
				}
				line = new RectF(c.bounds);
			} else {
				line.union(c.bounds);
			}
		}
		if (line != null) {
			a.getRects().add(line);
		}
		// The selection is ended before the annotation is added, which also hides the text context
		// menu.
		disposeTextSelection();
		annotationService.add(a);
		postInvalidate();
	}

	public String getSelectedAnnotationId() {
		Annotation a = annotationService.getSelected();
		return a == null ? null : a.getId();
	}

	/**
	 * The subject of the annotation ("" when there is none with the id).
	 */
	public String getAnnotationSubject(int page, String id) {
		Annotation a = annotationService.find(page, id);
		return a == null ? "" : a.getSubject();
	}

	/**
	 * The annotation's colour, opaque (0 when there is none with the id).
	 */
	public int getAnnotationColor(int page, String id) {
		Annotation a = annotationService.find(page, id);
		// Alpha is forced to 0xFF; for example, a stored 0x80F3E894 is returned as 0xFFF3E894.
		return a == null ? 0 : (0xFF000000 | a.getArgb());
	}

	public void updateAnnotationColor(int page, String id, int color) {
		Annotation a = annotationService.find(page, id);
		if (a != null) {
			// The stored alpha is kept and only the RGB part is replaced. Stored 0x80FFFF00 with
			// color 0xFF0000FF becomes 0x800000FF.
			a.setArgb((a.getArgb() & 0xFF000000) | (color & 0xFFFFFF));
			annotationService.update(a);
			postInvalidate();
		}
	}

	public void deleteAnnotation(int page, String id) {
		Annotation a = annotationService.find(page, id);
		if (a != null) {
			annotationService.remove(a);
			postInvalidate();
		}
	}

	public void deleteAllAnnotation() {
		annotationService.removeAll();
		postInvalidate();
	}

	public void exportXFDF(Writer writer) throws Exception {
		annotationService.exportXFDF(writer);
	}

	public void importXFDF(InputStream input) throws Exception {
		annotationService.importXFDF(input);
		postInvalidate();
	}

	// ---- freehand

	public void setFreehandAnnotationDrawingColor(int color) {
		freehandColor = color;
	}

	public void setFreehandAnnotationDrawingStrokeWidth(float width) {
		freehandWidth = width;
	}

	public void addAnnotationFreehandStart() {
		addAnnotationFreehandStart(true);
	}

	/**
	 * Starts freehand drawing on the current page; touches then draw strokes.
	 */
	public void addAnnotationFreehandStart(boolean notify) {
		// Freehand and clear mode exclude each other, so starting one turns off the other.
		clearMode = false;
		creatingInk = new InkAnnotation(page);
		// The colour and width are copied at start, so later setter calls do not affect the ink
		// already being drawn.
		creatingInk.setArgb(freehandColor);
		creatingInk.setBorderWidth(freehandWidth);
		if (notify && freehandListener != null) {
			freehandListener.onStart(0, null);
		}
	}

	public boolean isNowCreatingAnnotationFreehand() {
		return creatingInk != null;
	}

	public boolean addAnnotationFreehandCanUndo() {
		return creatingInk != null && creatingInk.canUndo();
	}

	/**
	 * Keeps the drawn strokes as an ink annotation and ends freehand drawing.
	 */
	public void addAnnotationFreehandEndConfirm() {
		InkAnnotation ink = creatingInk;
		creatingInk = null;
		currentStroke = null;
		// The ink is added only when canUndo reports true, so a session with nothing to undo adds
		// nothing. onEndConfirm still fires either way, with null when no session was running.
		if (ink != null && ink.canUndo()) {
			annotationService.add(ink);
			postInvalidate();
		}
		if (freehandListener != null) {
			freehandListener.onEndConfirm(ink == null ? null : ink.getId());
		}
	}

	/**
	 * Drops the drawn strokes and ends freehand drawing.
	 */
	public void addAnnotationFreehandEndCancel() {
		boolean was = creatingInk != null;
		creatingInk = null;
		currentStroke = null;
		postInvalidate();
		// onEndCancel fires only when a freehand session was actually running.
		if (was && freehandListener != null) {
			freehandListener.onEndCancel(0, null);
		}
	}

	// ---- erasing

	/**
	 * Starts clear mode: dragging removes the annotations of the given types (all when null)
	 * under the finger.
	 */
	public void clearAnnotationStart(Object unused, List<Class> types) {
		// Starting clear mode drops an ink being drawn without adding it and without telling the
		// freehand listener.
		creatingInk = null;
		clearMode = true;
		clearTypes = types;
	}

	public void clearAnnotationEnd() {
		clearMode = false;
		clearTypes = null;
	}

	// ---- media: the engine finds no playable media in a document

	public void asyncGetMultimediaPlayList(final Workable<PlayableMediaInfo[]> workable) {
		// The callback runs later from the view's message queue, never inside this call, and it
		// always receives null.
		post(new Runnable() {
			@Override
			public void run() {
				workable.work(null);
			}
		});
	}

	public boolean isMediaActivated() {
		return false;
	}

	public int getMediaCurrentPosition() {
		return 0;
	}

	public boolean isMediaActivatedAsPlaying() {
		return false;
	}

	public boolean isMediaActivatedAsPausing() {
		return false;
	}

	public int getMediaDuration() {
		return 0;
	}

	public void setMediaRepeat(boolean repeat) {
		mediaRepeat = repeat;
	}

	public boolean isMediaRepeat() {
		return mediaRepeat;
	}

	public void mediaSeekTo(int milliseconds) {
	}

	public void mediaPause() {
	}

	public void mediaResume() {
	}

	public void mediaStop() {
	}

	public void playFirstAudioFromPage(int page) {
	}

	// ---- touch

	private float pageLeft() {
		float zoom = getZoom();
		int w = Math.round(pdf.getPageWidth(page, zoom) * (doublePageViewing ? 2 : 1));
		// Centres the page, or the page pair, when it is narrower than the view, and otherwise
		// starts at 0, then subtracts the scroll. Example: a view 1080 wide with a 600-wide page
		// gives 240 - scrollX.
		return Math.max(0, (getWidth() - w) / 2f) - scrollX;
	}

	private float pageTop() {
		float zoom = getZoom();
		int h = pdf.getPageHeight(page, zoom);
		return Math.max(0, (getHeight() - h) / 2f) - scrollY;
	}

	private RectF toView(RectF r, int page) {
		float zoom = getZoom();
		// A page other than the current one is placed one current-page width to the right, as the
		// right page of a pair.
		float left = pageLeft() + (page != this.page ? pdf.getPageWidth(this.page, zoom) : 0);
		float top = pageTop();
		return new RectF(left + r.left * zoom, top + r.top * zoom, left + r.right * zoom, top + r.bottom * zoom);
	}

	private PointF toPage(float x, float y) {
		float zoom = getZoom();
		// Inverse of toView for the current page; it always maps into the left page.
		return new PointF((x - pageLeft()) / zoom, (y - pageTop()) / zoom);
	}

	private void handleSingleTap(MotionEvent e) {
		if (!pdf.isOpened()) {
			return;
		}
		// A tap while text is selected only ends the selection and does nothing else.
		if (selectionStart >= 0) {
			disposeTextSelection();
			return;
		}
		PointF p = toPage(e.getX(), e.getY());
		// The tolerance in view pixels is divided by the zoom to get page units; for example, 20
		// at zoom 2 is 10.
		Annotation hit = annotationService.hit(page, p.x, p.y, LibConfiguration.ANNOTATION_CLEAR_TOLERANCE / getZoom(), null);
		// When select refuses the hit, the tap falls through to the deselect path and is reported
		// as a plain tap.
		if (hit != null && annotationService.select(hit)) {
			invalidate();
			if (contextMenuListener != null) {
				contextMenuListener.onActivateContextMenuForSelectedAnnotation(toView(hit.area(1f), page));
			}
			return;
		}
		if (annotationService.getSelected() != null) {
			annotationService.deselect();
			invalidate();
			if (contextMenuListener != null) {
				contextMenuListener.onDeactivateContextMenu();
			}
		}
		if (listener != null) {
			listener.onSingleTapUp(event(page));
		}
	}

	/**
	 * Selects the line of text under the finger.
	 */
	private void handleLongPress(MotionEvent e) {
		if (!pdf.isOpened() || creatingInk != null || clearMode) {
			return;
		}
		// onLongPress is reported before the hit test, even when no character lies under the
		// finger.
		if (listener != null) {
			listener.onLongPress(event(page));
		}
		PointF p = toPage(e.getX(), e.getY());
		List<PDF.TextChar> chars = pdf.getPageChars(page);
		// Tracks where the line of the scanned character starts; a line runs to the next lineStart
		// character. Example: lines at 0–9 and 10–19, and a press on character 14 selects [10,
		// 20).
		int lineStart = 0;
		for (int i = 0; i < chars.size(); i++) {
			if (chars.get(i).lineStart) {
				lineStart = i;
			}
			RectF b = chars.get(i).bounds;
			if (p.y >= b.top && p.y <= b.bottom && p.x >= b.left && p.x <= b.right) {
				int end = i + 1;
				while (end < chars.size() && !chars.get(end).lineStart) {
					end++;
				}
				selectText(page, lineStart, end);
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Freehand drawing takes every touch. The gesture detector is skipped, so no taps, long
		// presses or page turns happen meanwhile.
		if (creatingInk != null) {
			PointF p = toPage(e.getX(), e.getY());
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				currentStroke = new ArrayList<PointF>();
				currentStroke.add(p);
				if (freehandListener != null) {
					freehandListener.onNewLineStart();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentStroke != null) {
					currentStroke.add(p);
				}
				break;
			// A lifted finger commits the stroke to the ink and reports onNewLine.
			case MotionEvent.ACTION_UP:
				if (currentStroke != null) {
					currentStroke.add(p);
					creatingInk.addStroke(currentStroke);
					currentStroke = null;
					if (freehandListener != null) {
						freehandListener.onNewLine(creatingInk.getId());
					}
				}
				break;
			default:
				break;
			}
			// Redraws on each event so the growing stroke is shown while it is drawn.
			invalidate();
			return true;
		}
		if (clearMode) {
			PointF p = toPage(e.getX(), e.getY());
			// Each touch event, including the down and up, removes at most one annotation under
			// the finger.
			Annotation hit = annotationService.hit(page, p.x, p.y, LibConfiguration.ANNOTATION_CLEAR_TOLERANCE / getZoom(), clearTypes);
			if (hit != null) {
				annotationService.remove(hit);
				invalidate();
			}
			if (clearDragListener != null) {
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					clearDragListener.onClearDragStart(e);
					break;
				case MotionEvent.ACTION_MOVE:
					clearDragListener.onClearDragMove(e);
					break;
				case MotionEvent.ACTION_UP:
					clearDragListener.onClearDragEnd(e);
					break;
				default:
					break;
				}
			}
			return true;
		}
		// Outside both modes, events the detector does not consume go to the default View
		// handling.
		return gestureDetector.onTouchEvent(e) || super.onTouchEvent(e);
	}

	// ---- drawing

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size changes the fitting zoom, so the cached bitmap is dropped.
		requestRendering();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE9E9E9);
		if (!pdf.isOpened()) {
			return;
		}
		float zoom = getZoom();
		Bitmap bitmap = currentBitmap(zoom);
		float left = pageLeft();
		float top = pageTop();
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, left, top, null);
		}
		drawAnnotations(canvas, page, zoom, left, top);
		// The right page of a pair is rendered again on every draw and is not cached.
		if (doublePageViewing && isLeftInDoublePageView(page)) {
			try {
				float left2 = left + pdf.getPageWidth(page, zoom);
				canvas.drawBitmap(pdf.render(page + 1, zoom), left2, top, null);
				drawAnnotations(canvas, page + 1, zoom, left2, top);
			} catch (PDFException e) {
				LogUtil.e(e);
			}
		}
	}

	private void drawAnnotations(Canvas canvas, int page, float zoom, float left, float top) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Drawing order is annotations, then the ink being drawn, read-aloud highlight, search
		// hits and text selection, so later layers cover earlier ones.
		for (Annotation a : annotationService.getAnnotations(page)) {
			paint.setColor(a.getArgb());
			if (a instanceof InkAnnotation) {
				InkAnnotation ink = (InkAnnotation) a;
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(ink.getBorderWidth() * zoom);
				for (List<PointF> stroke : ink.getStrokes()) {
					drawStroke(canvas, stroke, zoom, left, top, paint);
				}
				continue;
			}
			paint.setStyle(Paint.Style.FILL);
			for (RectF r : a.getRects()) {
				RectF v = new RectF(left + r.left * zoom, top + r.top * zoom, left + r.right * zoom, top + r.bottom * zoom);
				if (Annotation.SUBJECT_UNDERLINE.equals(a.getSubject())) {
					// An underline is drawn as a bar at the rect's bottom, max(1, zoom) pixels
					// tall; at zoom 2 it is 2 px.
					canvas.drawRect(v.left, v.bottom - Math.max(1, zoom), v.right, v.bottom, paint);
				} else {
					canvas.drawRect(v, paint);
				}
			}
		}
		// The ink being drawn exists only on the current page, so it is skipped for the right page
		// of a pair.
		if (page == this.page && creatingInk != null) {
			paint.setColor(creatingInk.getArgb());
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(creatingInk.getBorderWidth() * zoom);
			for (List<PointF> stroke : creatingInk.getStrokes()) {
				drawStroke(canvas, stroke, zoom, left, top, paint);
			}
			if (currentStroke != null) {
				drawStroke(canvas, currentStroke, zoom, left, top, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		if (page == highlightPage && highlightRanges != null) {
			paint.setColor(LibConfiguration.AUDIO_TEXT_HIGHLIGHT_COLOR);
			for (RectF r : highlightRanges) {
				canvas.drawRect(left + r.left * zoom, top + r.top * zoom, left + r.right * zoom, top + r.bottom * zoom, paint);
			}
		}
		paint.setColor(0x66919191);
		for (RectF r : textSearchService.getHitBounds(page)) {
			canvas.drawRect(left + r.left * zoom, top + r.top * zoom, left + r.right * zoom, top + r.bottom * zoom, paint);
		}
		if (page == selectionPage && selectionStart >= 0) {
			paint.setColor(0x553399FF);
			List<PDF.TextChar> chars = pdf.getPageChars(page);
			for (int i = selectionStart; i < selectionEnd; i++) {
				RectF r = chars.get(i).bounds;
				canvas.drawRect(left + r.left * zoom, top + r.top * zoom, left + r.right * zoom, top + r.bottom * zoom, paint);
			}
		}
	}

	private void drawStroke(Canvas canvas, List<PointF> stroke, float zoom, float left, float top, Paint paint) {
		Path path = new Path();
		// The first point starts the path and each later point adds a line segment, all mapped
		// from page units to view pixels.
		for (int i = 0; i < stroke.size(); i++) {
			float x = left + stroke.get(i).x * zoom;
			float y = top + stroke.get(i).y * zoom;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * The page of the PDF file drawn at the width, without a view (BookImporter's cover of an imported PDF).
	 */
	public static Bitmap thumbnailWithNoView(Context context, String filePath, int page, int width) throws Exception {
		PDF doc = new PDF();
		// The stream is closed by try-with-resources, and the finally block closes the document
		// even when opening or rendering fails.
		try (InputStream in = new java.io.FileInputStream(filePath)) {
			doc.open(in);
			return doc.render(page, width / (float) doc.getPageWidth(page, 1f));
		} finally {
			doc.close();
		}
	}
}
