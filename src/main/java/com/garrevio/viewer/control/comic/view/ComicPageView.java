/*
 * Shows a comic as a single-column vertical RecyclerView of pages, with its own pinch and
 * double-tap zoom and drag panning on top of normal scrolling. It also keeps the reading position,
 * bookmarks and per-page sound effects in step with the page on screen. The constructor only wires
 * the gesture detectors, the scroll listener and the layout manager. load() then reads saved
 * positions and bookmarks before building the adapter, because setupAdapter ends by restoring the
 * position from readPositions. The scroll listener, the goTo methods and moveToPercent all write
 * currentIndex, currentPageNumber and currentFileName, which updateProgress, saveReadPosition and
 * the sound player read.
 */
package com.garrevio.viewer.control.comic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.viewer.control.comic.data.ComicControlSetting;
import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;
import com.garrevio.viewer.framework.data.ComicServiceFormatType;
import com.garrevio.viewer.framework.data.InputRegionType;
import com.garrevio.viewer.control.comic.adapter.ComicScrollAdapter;
import comicviewer.engine.core.api.listener.BookmarkRegionListener;
import comicviewer.engine.core.api.listener.PageEventListener;
import comicviewer.engine.core.api.listener.PageTouchListener;
import comic.viewer.engine.content.data.model.ComicContent;
import com.garrevio.viewer.framework.data.ComicAudioData;
import segment.RunList;
import com.garrevio.viewer.framework.comic.annotation.ReadPositionInfo;
import audio.BgmController;
import com.garrevio.viewer.framework.comic.page.PageItem;
import com.garrevio.viewer.framework.data.ComicDataSource;
import com.garrevio.viewer.framework.comic.page.MediaEntry;
import text.ViewerUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicPageView extends RecyclerView {

    private GridLayoutManager layoutManager;
    private Context context;

    /**
     * One RunList per page, in adapter order, so a RecyclerView position is also an index here; it
     * is replaced each time setupAdapter runs.
     */
    private ArrayList<RunList> pages = new ArrayList();
    private PageTouchListener touchListener;
    private BookmarkRegionListener bookmarkIndicator;
    private ComicAudioData soundCallback;

    private ArrayList<MediaEntry> sourceItems;
    private ArrayList<ReadPositionInfo> readPositions;
    private ArrayList<ComicBookmarkInfo> bookmarks;
    private ComicControlSetting controlSetting;

    private BgmController soundPlayer;
    private ComicContent dataSource;
    private ComicDataSource fileReader;
    private ComicScrollAdapter pageAdapter;
    private GestureDetector tapDetector;

    private ScaleGestureDetector scaleDetector;
    private PageEventListener progressListener;

    private final int invalidIndex = -1;
    /**
     * Id of the pointer whose movement drives panning, or invalidIndex when no finger is down.
     */
    private int activePointerId = invalidIndex;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Translation applied in dispatchDraw after scaling; ACTION_MOVE keeps each offset between its
     * minOffset and 0, so panning never shows space beyond the left or top edge.
     */
    private float offsetX;
    private float offsetY;
    private float viewWidth;
    private float viewHeight;
    private float zoomScale = 1.f;
    /**
     * Most negative allowed offset, set from the view size and zoom: a 1000 px wide view at zoom 2
     * gives 1000 - 2000 = -1000, which puts the scaled right edge on the view's right edge.
     */
    private float minOffsetX = 0.f;
    private float minOffsetY = 0.f;
    private float minZoom = 1.f;
    private float maxZoom = 3.f;
    private float doubleTapZoom = 2.0f;
    /**
     * A quarter of the free screen height; the first visible page counts as current only while its
     * scaled bottom sits at or below this line.
     */
    private double bottomThreshold = 0.f;
    /**
     * Set by the idle handler when the list cannot scroll further, and cleared by every
     * onScrolled, so a limit is reported only when an idle follows no movement.
     */
    private boolean reachedEnd;
    private boolean reachedStart;
    private ArrayList<PageItem> imageItems = new ArrayList<>();
    private boolean soundEffectOn = false;
    private int currentIndex = 0;
    private int currentPageNumber = 0;
    private String currentFileName = "";
    private int pageCount = 0;
    /**
     * Page index seen at the last settle or scroll step; comparing it with currentIndex tells a
     * real page change apart from a repeated idle at the same place.
     */
    private int lastSettledIndex = invalidIndex;



    /**
     * Nothing is read from storage here: initView only takes the page image list and builds the
     * detectors, and load() must follow before the view has pages.
     */
    public ComicPageView(Context context, ComicContent dataSource, ComicDataSource fileReader, PageEventListener progressListener, ComicControlSetting controlSetting) {
        super(context);
        this.context = context;
        this.dataSource = dataSource;
        this.controlSetting = controlSetting;
        this.fileReader = fileReader;
        this.progressListener = progressListener;
        initView();
    }

    /**
     * Call this before load() and before enabling sound: for non-WEBTOON content the restore in
     * load reaches bookmarkIndicator, and the sound player receives soundCallback only when it is
     * created.
     */
    public void setListeners(PageTouchListener touchListener, BookmarkRegionListener bookmarkIndicator, ComicAudioData soundCallback) {
        this.touchListener = touchListener;
        this.bookmarkIndicator = bookmarkIndicator;
        this.soundCallback = soundCallback;
    }

    /**
     * Positions and bookmarks are loaded first because setupAdapter restores the position from
     * readPositions, and the progress update it triggers looks up bookmarks.
     */
    public void load() {
        loadReadPositions();
        loadBookmarks();
        setupAdapter();
    }

    /**
     * If both flags are set, only onFirstPage fires.
     */
    private void notifyScrollLimit() {
        if (this.progressListener != null) {
            if (reachedStart) {
                this.progressListener.onFirstPage();
            } else if (reachedEnd) {
                this.progressListener.onLastPage();
            }
        }
    }

    /**
     * minOffsetX and minOffsetY keep their last values; dispatchDraw zeroes the offsets anyway
     * while the scale is 1.
     */
    private void resetZoom() {
        zoomScale = minZoom;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Fallback when the content has no JSON page list: each page's bytes are read through
     * fileReader and decoded for bounds only, giving width and height without building a bitmap.
     * An empty image list returns early and leaves the previous pages in place.
     */
    private void loadPageSizesFromFiles() {
        if (imageItems.isEmpty()) return;
        BitmapFactory.Options bm = null;
        InputStream in = null;
        pageCount = imageItems.size();
        pages = new ArrayList<RunList>();
        for (int i = 0, c = imageItems.size(); i != c; ++i) {
            bm = new BitmapFactory.Options();
            // Only the bounds are decoded to read each page's size.
            bm.inJustDecodeBounds = true;
            // A sample size of 1 makes outWidth and outHeight the full image dimensions rather
            // than scaled-down ones.
            bm.inSampleSize = 1;
            in = new ByteArrayInputStream(this.fileReader.loadBytes(imageItems.get(i).getPath()));

            BitmapFactory.decodeStream(in, null, bm);
            RunList runList = new RunList();
            runList.addRun(imageItems.get(i).getPath(), bm.outWidth, bm.outHeight, 0, i + 1, i);
            pages.add(runList);
        }
    }

    /**
     * pageCount comes from the JSON array length here, not from imageItems. Each entry's FILE_NAME
     * is joined to the session root path, and WIDTH and HEIGHT arrive as strings that are parsed
     * to int.
     */
    private void loadPageSizesFromJson() {
        if (imageItems.isEmpty()) return;
        final JSONArray contentsJson = dataSource.getPageListData().getPageArray();
        final int count = contentsJson.length();
        pageCount = count;
        pages = new ArrayList<RunList>();
        JSONObject page = null;
        for (int i = 0; i != count; i++) {
            try {
                page = contentsJson.getJSONObject(i);
                String name = dataSource.getSession().getRootPath() + "/" + page.getString("FILE_NAME");
                int width = Integer.parseInt(page.getString("WIDTH"));
                int height = Integer.parseInt(page.getString("HEIGHT"));
                RunList runList = new RunList();
                runList.addRun(name, width, height, 0, i + 1, i);
                pages.add(runList);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }


    /**
     * The list is re-sorted by file path after each insert. The annotation store is marked and the
     * bookmarks are saved even when the list is null.
     */
    private void addBookmark(ComicBookmarkInfo comicBookmarkInfo) {
        if (bookmarks != null) {
            bookmarks.add(comicBookmarkInfo);
            Collections.sort(bookmarks, new Comparator<ComicBookmarkInfo>() {
                @Override
                public int compare(ComicBookmarkInfo first, ComicBookmarkInfo second) {
                    return first.getFilePath().compareTo(second.getFilePath());
                }
            });
        }
        this.dataSource.getSession().getAnnotationStore().markRead(comicBookmarkInfo.getUniqueId());
        saveBookmarks();
    }

    /**
     * Returns a share of pageCount in percent, for example 5 of 20 pages gives 25.0; with
     * pageCount 0 the double division yields infinity or NaN rather than throwing.
     */
    private double percentOf(int val) {
        return (double) (val) / pageCount * 100.f;
    }

    /**
     * Exact match on the stored percent location, which createBookmark fills with the page run's
     * size value, so the same value finds the bookmark again; returns the first match or null.
     */
    private ComicBookmarkInfo findBookmarkAt(int percent) {
        ComicBookmarkInfo result = null;
        for (ComicBookmarkInfo info : bookmarks) {
            if (info.getPercentLocation() == percent) {
                result = info;
                break;
            }
        }
        return result;
    }

    /**
     * Refreshes the bookmark indicator, persists the position, then reports the run's size value,
     * the page count and a truncated percent: value 3 of 8 pages gives (int) 37.5 = 37.
     */
    private void updateProgress() {
        updateBookmarkIndicator();
        saveReadPosition();
        if (this.progressListener != null) {
            this.progressListener.onPageChanged(pages.get(currentIndex).getRuns().get(0).getSize(), pageCount, (int) ((pages.get(currentIndex).getRuns().get(0).getSize() * 1.0 / pageCount) * 100));
        }
    }

    private void initView() {
        this.imageItems = this.dataSource.getPageImageData().getList();
        bottomThreshold = ViewerUtils.getFreeHeight(context) * 0.25;
        this.tapDetector = new GestureDetector(context, new ComicGestureListener());
        this.scaleDetector = new ScaleGestureDetector(getContext(), new ComicScaleListener());
        addOnScrollListener(scrollListener);
        // A GridLayoutManager with span 1 and vertical orientation lays pages out as a plain
        // vertical list.
        layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
    }

    /**
     * The JSON page list wins whenever it is present. Each call builds a new adapter over the new
     * pages list and then scrolls to the saved position.
     */
    private void setupAdapter() {
        if (this.dataSource.getPageListData().getPageArray() != null) {
            loadPageSizesFromJson();
        } else {
            loadPageSizesFromFiles();
        }
        sourceItems = this.dataSource.getSoundEffectData().getSoundEffectList();
        this.pageAdapter = new ComicScrollAdapter(context, pages, fileReader);
        setAdapter(this.pageAdapter);
        restoreReadPosition();
    }

    private void loadReadPositions() {
        this.readPositions = this.dataSource.getSession().getReadPositionStore().loadReadPositions(this.dataSource.getSession().getReadPositionPath());
    }

    /**
     * The creation time in milliseconds doubles as the unique id used by removeBookmark and the
     * annotation store; only the file name part of the page path is stored.
     */
    private ComicBookmarkInfo createBookmark(RunList.Run item) {
        ComicBookmarkInfo result = new ComicBookmarkInfo();
        long now = System.currentTimeMillis();
        result.setUniqueId(now);
        result.setFilePath(ViewerUtils.getFileName(item.getName()));
        result.setDateTime(ViewerUtils.formatTime(now, "yyyy-MM-dd HH:mm:ss"));
        result.setPercentLocation(item.getSize());
        return result;
    }

    /**
     * Only the first stored entry is used. A comic-type entry with no file opens page 1. One
     * naming a .jpeg, .jpg or .png image is matched to a page by file name, ignoring case. Other
     * file names leave the position untouched, and entries of any other type fall back to their
     * total percent.
     */
    private void restoreReadPosition() {
        ReadPositionInfo position = readPositions.get(0);
        if (position.getDataType().equalsIgnoreCase("FLK_DATA_TYPE_READPOSITION_COMIC")) {
            if (position.getFile().isEmpty()) {
                currentPageNumber = 1;
                currentIndex = 0;
                currentFileName = imageItems.get(0).getPath();
                scrollToPosition(0);
                updateProgress();
            } else {
                String lowerBookName = position.getFile().toLowerCase();
                if (lowerBookName.endsWith(".jpeg") || lowerBookName.endsWith(".jpg") || lowerBookName.endsWith(".png")) {
                    // Matching compares only file names, and ViewerUtils.findPageIndex then turns
                    // the matched path into an index in pages.
                    for(PageItem item : imageItems) {
                        if (item.getFileName().equalsIgnoreCase(ViewerUtils.getFileName(position.getFile()))) {
                            currentIndex = ViewerUtils.findPageIndex(pages, item.getPath());
                            currentPageNumber = currentIndex + 1;
                            currentFileName = item.getPath();
                            scrollToPosition(currentIndex);
                            updateProgress();
                        }
                    }
                }
            }
        } else {
            moveToPercent((int) position.getTotalPercent());
        }
    }

    /**
     * Maps 0–100 onto page indexes, rounding to the nearest page: with 11 pages, 50 gives
     * round(0.1 × 50) = 5, that is page 6, while 0 and 100 give the first and last page.
     */
    public void moveToPercent(int progress) {
        currentIndex = (int) Math.round(((pageCount - 1) / 100.0) * progress);
        currentPageNumber = currentIndex + 1;
        currentFileName = imageItems.get(currentIndex).getPath();
        scrollToPosition(currentIndex);
        updateProgress();
    }

    /**
     * The file name is taken from the first page run rather than from imageItems.
     */
    public void goToFirstPage() {
        currentPageNumber = 1;
        currentIndex = 0;
        currentFileName = pages.get(0).getRuns().get(0).getName();
        scrollToPosition(currentIndex);
        updateProgress();
    }

    /**
     * Pausing keeps the player usable for playCurrentSound or a later resume, whereas stopSound
     * releases it.
     */
    public void stopSoundPlayer() {
        if (soundPlayer != null) {
            soundPlayer.pause();
        }
    }

    public void playCurrentSound() {
        if (soundPlayer != null) {
            soundPlayer.start(currentFileName);
        }
    }

    /**
     * Stopping the scroll first keeps a running fling from firing scroll callbacks while pages and
     * adapter are rebuilt. The position is restored from the readPositions already in memory, not
     * reread from storage.
     */
    public void reload() {
        stopScroll();
        resetZoom();
        setupAdapter();
    }

    public void saveBookmarks() {
        this.dataSource.getSession().getAnnotationStore().saveBookmarks(this.dataSource.getSession().getBookmarkPath(), bookmarks);
    }

    /**
     * Mutates the first stored entry in place and writes it back. The total percent is derived
     * through percentOf, while the chapter percent gets the run's raw size value.
     */
    public void saveReadPosition() {
        ReadPositionInfo lastPosition = readPositions.get(0);
        RunList.Run currentPage = pages.get(currentIndex).getRuns().get(0);
        lastPosition.setTotalPercent(percentOf(currentPage.getSize()));
        lastPosition.setChapterPercent(currentPage.getSize());
        lastPosition.setFile(ViewerUtils.getFileName(currentPage.getName()));
        this.dataSource.getSession().getReadPositionStore().saveReadPosition(this.dataSource.getSession().getReadPositionPath(), lastPosition);
    }

    public void stopSound() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    /**
     * Zoom and pan are applied to the whole canvas, not to each child: the scale runs first from
     * the top-left, then the translation shifts the result. At scale 1 the offsets are forced to
     * 0, so zooming out always realigns the pages. save and restore keep the transform from
     * leaking into later drawing.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        if (zoomScale == 1.f) {
            offsetX = 0.f;
            offsetY = 0.f;
        }
        canvas.translate(offsetX, offsetY);
        canvas.scale(zoomScale, zoomScale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * The tap detector sees every event before the children do, so double taps, long presses and
     * confirmed single taps are detected even when a page view consumes the touch. An
     * IllegalArgumentException from either call is swallowed and the event is reported as
     * unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            this.tapDetector.onTouchEvent(event);
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {

        }
        return false;
    }

    public boolean getCurrentMediaPlayerStatus() {
        boolean result = false;
        if (soundPlayer != null) {
            result = soundPlayer.isPlaying();
        }
        return result;
    }

    public void setPageColor(String colorCode) {
        // The setting holds the viewer's PageColorType name; the viewer paints that colour on the container behind this view.
        setBackgroundColor(colorCode.startsWith("#") ? Color.parseColor(colorCode) : Color.TRANSPARENT);
    }

    /**
     * WEBTOON content shows no bookmark indicator at all; otherwise the right bookmark region is
     * shown or hidden for the current page.
     */
    public void updateBookmarkIndicator() {
        if(this.dataSource.getSession().getFormatType() == ComicServiceFormatType.WEBTOON) {
            return;
        }
        ComicBookmarkInfo item = findBookmarkAt(pages.get(currentIndex).getRuns().get(0).getSize());
        if (item != null) {
            bookmarkIndicator.onBookmarkShow(InputRegionType.RIGHT_BOOKMARK);
        } else {
            bookmarkIndicator.onBookmarkHide(InputRegionType.RIGHT_BOOKMARK);
        }
    }

    /**
     * Matches by unique id and removes only the first hit; the break is needed because continuing
     * a for-each after remove would throw ConcurrentModificationException.
     */
    public void removeBookmark(ComicBookmarkInfo bookmark) {
        for (ComicBookmarkInfo info : bookmarks) {
            if (info.getUniqueId() == bookmark.getUniqueId()) {
                bookmarks.remove(info);
                break;
            }
        }
        this.dataSource.getSession().getAnnotationStore().markUnread(bookmark.getUniqueId());
        saveBookmarks();
        updateBookmarkIndicator();
    }

    /**
     * Keeps the measured size so the zoom handlers can compute minOffsetX and minOffsetY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = widthSize;
        viewHeight = heightSize;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * super runs first so the RecyclerView still scrolls; the scale detector and the manual pan
     * then work on the same event. Returning true keeps the rest of the gesture coming to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        float x;
        float y;
        int pointerIndex;

        scaleDetector.onTouchEvent(event);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // For ACTION_MOVE the pointer-index bits are zero, so this always reads the first
                // pointer.
                pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                x = event.getX(pointerIndex);
                y = event.getY(pointerIndex);
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;
                offsetX += dx;
                offsetY += dy;
                // Clamping example: at zoom 2 in a 1000 px wide view, minOffsetX is -1000, so a
                // drag that would reach -1200 stops at -1000.
                if (offsetX > 0) {
                    offsetX = 0;
                } else if (offsetX < minOffsetX) {
                    offsetX = minOffsetX;
                }
                if (offsetY > 0) {
                    offsetY = 0;
                } else if (offsetY < minOffsetY) {
                    offsetY = minOffsetY;
                }
                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                activePointerId = invalidIndex;
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = invalidIndex;
                break;

            // When the tracked finger lifts, panning moves to the other pointer, and its position
            // becomes the new reference so the next move does not jump.
            case MotionEvent.ACTION_POINTER_UP: {
                pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId != activePointerId) {
                    break;
                }
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                lastTouchX = event.getX(newPointerIndex);
                lastTouchY = event.getY(newPointerIndex);
                activePointerId = event.getPointerId(newPointerIndex);
                break;
            }
        }
        return true;
    }

    /**
     * Adds or removes the bookmark for the current page, using the same size-value lookup as the
     * indicator, and shows or hides the given region.
     */
    public void toggleBookmark(InputRegionType type) {
        RunList.Run currentPage = pages.get(currentIndex).getRuns().get(0);
        ComicBookmarkInfo found = findBookmarkAt(currentPage.getSize());
        if (found != null) {
            removeBookmark(found);
            if (bookmarkIndicator != null) {
                bookmarkIndicator.onBookmarkHide(type);
            }
        } else {
            addBookmark(createBookmark(currentPage));
            if (bookmarkIndicator != null) {
                bookmarkIndicator.onBookmarkShow(type);
            }
        }
    }

    public void releaseResources() {
        stopSound();
        if (pageAdapter != null) {
            pageAdapter.cancelLoading();
        }
    }

    public void setComicControlSetting(ComicControlSetting setting) {
        this.controlSetting = setting;
        setPageColor(this.controlSetting.getPageColorType());
    }


    /**
     * The player is built lazily from the content's sound list with the callback set at that
     * moment. Enabling resumes sound for the current page; disabling only sets the flag.
     */
    public void setSoundEffectOnOff(boolean on) {
        soundEffectOn = on;
        if (soundPlayer == null) {
            this.soundPlayer = new BgmController(this.dataSource.getSoundEffectData().getSoundEffectList());
            this.soundPlayer.setListener(this.soundCallback);
        }
        this.soundPlayer.setEnabled(soundEffectOn);
        if (soundEffectOn) {
            this.soundPlayer.resume(currentFileName);
        }
    }

    public void loadBookmarks() {
        this.bookmarks = this.dataSource.getSession().getAnnotationStore().loadBookmarks(this.dataSource.getSession().getBookmarkPath(), this.dataSource.getPageImageData().getList());
        // The bookmark store is bound to the content folder by ComicSession (no contents id to set):
        // this.dataSource.getBookmarkManager().setContentsId(this.dataSource.getContentsId());
    }

    /**
     * p is 1-based. scrollToPositionWithOffset with offset 0 puts the page's top at the view's
     * top, whereas scrollToPosition only makes the page visible. Zoom is reset first so the page
     * is shown unscaled.
     */
    public void goToPage(int p) {
        resetZoom();
        currentPageNumber = p;
        currentIndex = currentPageNumber - 1;
        currentFileName = pages.get(currentIndex).getRuns().get(0).getName();
        this.layoutManager.scrollToPositionWithOffset(currentIndex, 0);
        updateProgress();
    }

    /**
     * Every scroll state change hides the menu. On idle, a second idle at the top with no scroll
     * between, or any idle after the end was reached, reports the limit; at the end it also pins
     * the position to the last page. Otherwise the end, the top, or the page crossing
     * bottomThreshold decides the current page.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            if (progressListener != null) {
                progressListener.onHideMenu();
            }

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if ((lastSettledIndex == currentIndex && reachedStart) || reachedEnd ) {
                        notifyScrollLimit();
                        if (reachedEnd) {
                            currentPageNumber = pageCount;
                            currentIndex = currentPageNumber - 1;
                            saveReadPosition();
                        }
                        return;
                    }
                    lastSettledIndex = currentIndex;

                    // No further downward scroll means the last page is current whatever else is
                    // visible.
                    if (!recyclerView.canScrollVertically(1)) {
                        reachedEnd = true;
                        currentIndex = pages.size() - 1;
                        currentPageNumber = currentIndex + 1;
                        if (progressListener == null) {
                            saveReadPosition();
                            return;
                        }
                    } else {
                        reachedEnd = false;
                        View firstChild = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
                        // The first child's top is scaled and panned like dispatchDraw does, so a
                        // zoomed and panned view at list position 0 does not count as the start.
                        final double offset = firstChild.getTop() * zoomScale + offsetY;
                        if (recyclerView.canScrollVertically(-1)
                                || offset != 0) {
                            reachedStart = false;
                            // Example: free height 2000 gives a threshold of 500; if the first
                            // visible page's bottom lands at 300, less than a quarter of the
                            // screen shows it, so the next page becomes current.
                            if ((layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getBottom() * zoomScale) + offsetY >= bottomThreshold) {
                                currentIndex = layoutManager.findFirstVisibleItemPosition();
                            } else {
                                currentIndex = layoutManager.findFirstVisibleItemPosition() + 1;
                                // currentIndex is limited to pageCount here; the check below then
                                // limits it to the last image index.
                                if (currentIndex > pageCount) {
                                    currentIndex = pageCount;
                                }
                            }
                            if (currentIndex >= imageItems.size()) {
                                currentIndex = imageItems.size() - 1;
                            }
                            currentPageNumber = currentIndex + 1;
                            currentFileName = imageItems.get(currentIndex).getPath();
                            if (progressListener != null) {
                                progressListener.onPageChanged(pages.get(currentIndex).getRuns().get(0).getSize(), pageCount, (int) ((pages.get(currentIndex).getRuns().get(0).getSize() * 1.0 / pageCount) * 100));
                            }
                            saveReadPosition();
                            super.onScrollStateChanged(recyclerView, newState);
                            return;
                        } else {
                            reachedStart = true;
                            currentIndex = 0;
                            currentPageNumber = currentIndex + 1;
                            if (progressListener == null) {
                                saveReadPosition();
                                return;
                            }
                        }
                    }
                    // Reached only for the end or the start with a listener present; both the
                    // report and the save use the index pinned above.
                    progressListener.onPageChanged(pages.get(currentIndex).getRuns().get(0).getSize(), pageCount, (int) ((pages.get(currentIndex).getRuns().get(0).getSize() * 1.0 / pageCount) * 100));
                    saveReadPosition();
                    return;
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            reachedStart = false;
            reachedEnd = false;
            lastSettledIndex = currentIndex;

            if((layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getBottom() * zoomScale) + offsetY >= bottomThreshold) {
                currentIndex = layoutManager.findFirstVisibleItemPosition();
            } else {
                currentIndex = layoutManager.findFirstVisibleItemPosition() + 1;
            }

            if (currentIndex >= imageItems.size()) {
                currentIndex = imageItems.size() - 1;
            }
            currentPageNumber = currentIndex + 1;
            currentFileName = imageItems.get(currentIndex).getPath();
            // On a page change the running sound stops and, when effects are on, restarts for the
            // new page, and the bookmark indicator is refreshed.
            if(lastSettledIndex != invalidIndex && lastSettledIndex != currentIndex) {
                if (soundPlayer != null) {
                    soundPlayer.stopPlayback();
                }
                if (soundEffectOn && soundPlayer != null) {
                    soundPlayer.resume(currentFileName);
                }
                updateBookmarkIndicator();
                lastSettledIndex = currentIndex;
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private class ComicGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Toggles between minZoom and doubleTapZoom, keeping the tapped point fixed. Example:
         * offset 0, tap at x 300, zoom 1 to 2 gives ratio 2 and offset (0 - 300) × 1 = -300, so
         * content x 300 still draws at -300 + 2 × 300 = 300.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float targetScale = zoomScale;
            zoomScale = zoomScale > minZoom ? minZoom : doubleTapZoom;
            minOffsetX = viewWidth - viewWidth * zoomScale;
            minOffsetY = viewHeight - viewHeight * zoomScale;
            targetScale = zoomScale / targetScale;
            offsetX += (offsetX - e.getX())*(targetScale-1);
            offsetY += (offsetY - e.getY())*(targetScale-1);
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (touchListener != null) {
                touchListener.onThumbnailRequest();
            }
            super.onLongPress(e);
        }

        /**
         * Only the centre and right bookmark regions are passed to the touch listener; taps in any
         * other region do nothing here.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            InputRegionType type = ViewerUtils.detectInputRegion(ComicPageView.this, e.getX(), e.getY(),
                    controlSetting.getPageTurnInputRegionType(),
                    controlSetting.getPageTurnLayoutType());
            if (type == InputRegionType.CENTER) {
                if (touchListener != null) {
                    touchListener.onRegionTap(type);
                }
            } else if (type == InputRegionType.RIGHT_BOOKMARK) {
                if (touchListener != null) {
                    touchListener.onRegionTap(type);
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Pinch zoom is clamped to minZoom..maxZoom, and the ratio actually applied, not the raw
     * factor, moves the offsets. At 2.8 with factor 1.2, the clamp gives 3 and a ratio of about
     * 1.071, so the focus point stays put. The offsets are not clamped here; the next ACTION_MOVE
     * clamps them.
     */
    private class ComicScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float previousScale = zoomScale;
            zoomScale *= detector.getScaleFactor();
            zoomScale = Math.max(minZoom, Math.min(zoomScale, maxZoom));
            float targetScale = zoomScale / previousScale;
            minOffsetX = viewWidth - viewWidth * zoomScale;
            minOffsetY = viewHeight - viewHeight * zoomScale;


            float focusX = scaleDetector.getFocusX();
            float focusY = scaleDetector.getFocusY();
            offsetX += (offsetX - focusX)*(targetScale-1);
            offsetY += (offsetY - focusY)*(targetScale-1);
            invalidate();

            return true;
        }
    }
}
