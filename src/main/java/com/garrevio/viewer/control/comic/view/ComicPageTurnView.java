/*
 * Shows comic pages in two ImageView slots that split a horizontal row; in one-page layout only
 * slot 0 is visible. currentIndex is the 0-based first page of the spread shown, and the
 * navigation calls all end in showPage, which snaps the index to its spread, loads the slot
 * images, reports 1-based numbers to the PageEventListener, refreshes the bookmark region
 * indicators and saves the read position. Spread math adds blankOffset to an index and rounds down
 * to a multiple of pagesPerView, so a blank start shifts every two-page spread by one page.
 * Bookmarks are matched to pages by image path.
 */
package com.garrevio.viewer.control.comic.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garrevio.viewer.control.comic.data.ComicControlSetting;
import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;
import com.garrevio.viewer.framework.comic.annotation.ReadPositionInfo;
import com.garrevio.viewer.framework.comic.page.PageItem;
import com.garrevio.viewer.framework.data.ComicAudioData;
import com.garrevio.viewer.framework.data.ComicDataSource;
import com.garrevio.viewer.framework.data.InputRegionType;
import com.garrevio.viewer.framework.data.PageReadDirectionType;
import com.garrevio.viewer.framework.data.PageTurnLayoutType;
import com.garrevio.viewer.framework.data.PageTurnStartType;

import comic.viewer.engine.content.data.model.ComicContent;
import comicviewer.engine.core.api.listener.BookmarkRegionListener;
import comicviewer.engine.core.api.listener.PageEventListener;
import comicviewer.engine.core.api.listener.PageTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Page-turn view of the comic control: one page, or two pages side by side (TWOPAGE), turned by
 * taps on the side regions, by a sideways swipe, or by the host. A tap in a top corner is a
 * bookmark region. Pages are counted from 1 towards the host; bookmarks keep the page number in
 * their percent location and the page image path as file path.
 */
public class ComicPageTurnView extends FrameLayout {
    private ComicContent content;
    private ComicDataSource dataSource;
    private PageEventListener pageEventListener;
    private PageTouchListener touchListener;
    private BookmarkRegionListener regionListener;
    private ComicAudioData errorListener;
    private ComicControlSetting setting;
    private ImageView[] slots = new ImageView[2];
    private GestureDetector gestureDetector;
    // index of the first page of the spread shown (0-based)
    private int currentIndex = 0;

    /**
     * A null setting counts as one-page layout with no blank start, because isTwoPage checks for
     * null.
     */
    public ComicPageTurnView(Context context, ComicContent content, ComicDataSource dataSource, PageEventListener pageEventListener, ComicControlSetting setting) {
        super(context);
        this.content = content;
        this.dataSource = dataSource;
        this.pageEventListener = pageEventListener;
        this.setting = setting;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new ComicPageImageView(context);
            slots[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Width 0 with weight 1 gives each visible slot an equal share of the row.
            row.addView(slots[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report taps, long
                // presses and flings.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // as in the scroll view: a long press asks the host for the thumbnail list
                if (touchListener != null) {
                    touchListener.onThumbnailRequest();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings are not consumed and do not turn.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // a swipe to the left shows what lies right of the page: the next page left to right
                turnTowards(velocityX < 0);
                return true;
            }
        });
    }

    public void setListeners(PageTouchListener touchListener, BookmarkRegionListener regionListener, ComicAudioData errorListener) {
        this.touchListener = touchListener;
        this.regionListener = regionListener;
        this.errorListener = errorListener;
    }

    public void setComicControlSetting(ComicControlSetting setting) {
        this.setting = setting;
        // The current index is snapped again, so a layout change realigns the shown spread.
        showPage(currentIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        int w = getWidth();
        int h = getHeight();
        InputRegionType region;
        // The top tenth of the height is for bookmarks in its outer 15% on each side; in a
        // 1000x2000 view, a tap with y below 200 and x below 150 hits the left bookmark region.
        // Below that, the width is split into thirds.
        if (y < h / 10f && x < w * 0.15f) {
            region = InputRegionType.LEFT_BOOKMARK;
        } else if (y < h / 10f && x > w * 0.85f) {
            region = InputRegionType.RIGHT_BOOKMARK;
        } else if (x < w / 3f) {
            region = InputRegionType.LEFT;
        } else if (x > w * 2 / 3f) {
            region = InputRegionType.RIGHT;
        } else {
            region = InputRegionType.CENTER;
        }
        if (touchListener != null) {
            touchListener.onRegionTap(region);
        }
        // Every tap is reported first, but only the two side thirds turn pages.
        if (region == InputRegionType.LEFT || region == InputRegionType.RIGHT) {
            turnTowards(region == InputRegionType.RIGHT);
        }
    }

    // towardsRight: the reader asks for the page lying to the right
    private void turnTowards(boolean towardsRight) {
        boolean ltr = content.getSession().getReadDirection() != PageReadDirectionType.RTL;
        // Right means next when reading left to right; in RTL, a right tap or a leftward fling
        // goes to the previous page.
        if (towardsRight == ltr) {
            nextPage();
        } else {
            previousPage();
        }
    }

    private boolean isTwoPage() {
        return setting != null && setting.getPageTurnLayoutType() == PageTurnLayoutType.TWOPAGE;
    }

    // in two-page layout with a blank start the first page stands alone on the second half
    private int blankOffset() {
        // The offset is 1 only in two-page layout with a blank start; otherwise 0.
        return isTwoPage() && setting.getPageTurnStartType() == PageTurnStartType.BLANK ? 1 : 0;
    }

    private int pagesPerView() {
        return isTwoPage() ? 2 : 1;
    }

    // first virtual slot of the spread holding the page
    private int spreadStart(int index) {
        int v = index + blankOffset();
        // In two-page layout with a blank start, index 0 gives slot 0, index 2 gives 2 and index 3
        // gives 4; in one-page layout the index itself comes back.
        return v - v % pagesPerView();
    }

    public void nextPage() {
        // The first page after this spread: with a blank start, index 0 gives 0+2-1=1 and index 1
        // gives 2+2-1=3; in one-page layout it is the current index plus 1.
        int next = spreadStart(currentIndex) + pagesPerView() - blankOffset();
        if (next >= content.getPageCount()) {
            pageEventListener.onLastPage();
            return;
        }
        if (touchListener != null) {
            // The host hears of the turn start only when a turn really happens.
            touchListener.onPageTurnStart();
        }
        showPage(next);
    }

    public void previousPage() {
        // This is the spread's first real page; with a blank start, index 0 gives -1, which is the
        // first spread.
        int start = spreadStart(currentIndex) - blankOffset();
        if (start <= 0) {
            pageEventListener.onFirstPage();
            return;
        }
        if (touchListener != null) {
            touchListener.onPageTurnStart();
        }
        // With a blank start at index 3, start is 3, so page 1 is shown and showPage snaps it to
        // the spread holding pages 1 and 2.
        showPage(Math.max(0, start - pagesPerView()));
    }

    public void goToStart() {
        jumpToPage(1);
    }

    /**
     * pageNo counts from 1; out-of-range numbers stop at the first or last page.
     */
    public void jumpToPage(int pageNo) {
        // Page 0 opens the first page and too large a number the last; showPage then snaps to that
        // page's spread. With no pages, the index becomes 0.
        showPage(Math.max(0, Math.min(pageNo - 1, content.getPageCount() - 1)));
    }

    /**
     * Opens at the page kept in the content's read position (by its image file name, as the scroll
     * view keeps it; another kind of entry by its total percent), page 1 when none is kept.
     */
    public void reloadComic() {
        // Only the first loaded read position entry is used.
        ReadPositionInfo position = content.getSession().getReadPositionStore()
                .loadReadPositions(content.getSession().getReadPositionPath()).get(0);
        ArrayList<PageItem> pages = content.getPageImageData().getList();
        if (!position.getDataType().equalsIgnoreCase("FLK_DATA_TYPE_READPOSITION_COMIC")) {
            currentIndex = Math.max(0, Math.min(pages.size() - 1,
                    (int) Math.round((pages.size() - 1) / 100.0 * position.getTotalPercent())));
        } else {
            for (int i = 0; i < pages.size(); i++) {
                // Names compare without case, and the loop continues, so the last match wins; with
                // no match currentIndex keeps its previous value.
                if (pages.get(i).getFileName().equalsIgnoreCase(position.getFile())) {
                    currentIndex = i;
                }
            }
        }
        showPage(currentIndex);
    }

    // keeps the shown page (page number, percent, image file name) as the content's read position
    private void saveReadPosition(int current, int total) {
        ReadPositionInfo position = content.getSession().getReadPositionStore()
                .loadReadPositions(content.getSession().getReadPositionPath()).get(0);
        // Total percent is a double (page 3 of 12 gives 25.0), while the chapter percent field
        // holds the 1-based page number.
        position.setTotalPercent(total > 0 ? current * 100.0 / total : 0);
        position.setChapterPercent(current);
        // The file saved is that of the spread's first page, which reloadComic looks up again.
        position.setFile(content.getPageImageData().getList().get(currentIndex).getFileName());
        content.getSession().getReadPositionStore().saveReadPosition(content.getSession().getReadPositionPath(), position);
    }

    public void refresh() {
        showPage(currentIndex);
    }

    public void onPageSettled() {
        // This redraws the images and bookmark regions without reporting a page change or saving
        // the position.
        loadImages();
        updateBookmarkRegions();
    }

    private void showPage(int index) {
        // The negative start of a blank-start first spread is clamped to 0.
        currentIndex = Math.max(0, spreadStart(index) - blankOffset());
        loadImages();
        int total = content.getPageCount();
        int current = currentIndex + 1;
        // The percent is an integer division: page 1 of 3 reports 33.
        pageEventListener.onPageChanged(current, total, total > 0 ? current * 100 / total : 0);
        updateBookmarkRegions();
        // With no pages, nothing is saved.
        if (total > 0) {
            saveReadPosition(current, total);
        }
    }

    // page index shown in a slot (left slot 0, right slot 1), or -1 for none
    private int pageAtSlot(int slot) {
        // Slot 1 has no page in one-page layout.
        if (slot >= pagesPerView()) {
            return -1;
        }
        boolean rtl = content.getSession().getReadDirection() == PageReadDirectionType.RTL;
        // In RTL two-page layout the slots swap, so for a spread of pages 4 and 5, the left slot
        // shows 5 and the right shows 4.
        int order = rtl && isTwoPage() ? 1 - slot : slot;
        int index = spreadStart(currentIndex) + order - blankOffset();
        // This gives -1 for the blank slot before the first page and for the empty second slot of
        // a final odd spread.
        return index >= 0 && index < content.getPageCount() ? index : -1;
    }

    private void loadImages() {
        ArrayList<PageItem> pages = content.getPageImageData().getList();
        for (int slot = 0; slot < slots.length; slot++) {
            int index = pageAtSlot(slot);
            // Visibility is set before the image so that slot 1 is hidden in one-page layout even
            // when it has no page.
            slots[slot].setVisibility(slot < pagesPerView() ? View.VISIBLE : View.GONE);
            if (index < 0) {
                slots[slot].setImageDrawable(null);
                continue;
            }
            // The bytes are read here through the data source, then handed to Glide for decoding
            // into the slot.
            byte[] bytes = dataSource.loadBytes(pages.get(index).getPath());
            Glide.with(getContext()).load(bytes).into(slots[slot]);
        }
    }

    private InputRegionType regionOfSlot(int slot) {
        // In one-page layout the single slot uses the right bookmark region, which is also where a
        // right-hand page in two-page layout goes.
        return isTwoPage() && slot == 0 ? InputRegionType.LEFT_BOOKMARK : InputRegionType.RIGHT_BOOKMARK;
    }

    private ComicBookmarkInfo findBookmark(int index) {
        String path = content.getPageImageData().getList().get(index).getPath();
        for (ComicBookmarkInfo bookmark : content.getBookmarkData().getBookmarkList()) {
            // The first bookmark with the page's image path is taken.
            if (path.equals(bookmark.getFilePath())) {
                return bookmark;
            }
        }
        return null;
    }

    public void updateBookmarkRegions() {
        if (regionListener == null) {
            return;
        }
        // Each visible slot shows or hides its own region, so the two halves of a spread are
        // marked separately.
        for (int slot = 0; slot < pagesPerView(); slot++) {
            int index = pageAtSlot(slot);
            if (index >= 0 && findBookmark(index) != null) {
                regionListener.onBookmarkShow(regionOfSlot(slot));
            } else {
                regionListener.onBookmarkHide(regionOfSlot(slot));
            }
        }
    }

    /**
     * Adds or removes the bookmark of the page under the bookmark region; the list is saved at once.
     */
    public void toggleBookmarkAt(InputRegionType type) {
        // This is the reverse of regionOfSlot: the left region picks slot 0 in two-page layout,
        // and any other case picks the last visible slot.
        int slot = isTwoPage() && type == InputRegionType.LEFT_BOOKMARK ? 0 : pagesPerView() - 1;
        int index = pageAtSlot(slot);
        if (index < 0) {
            return;
        }
        ComicBookmarkInfo bookmark = findBookmark(index);
        ArrayList<ComicBookmarkInfo> bookmarks = content.getBookmarkData().getBookmarkList();
        if (bookmark != null) {
            // An existing bookmark is removed. Otherwise a new one gets the current time as its
            // id, a timestamp text, the image path and the 1-based page number as its percent
            // location.
            bookmarks.remove(bookmark);
        } else {
            bookmark = new ComicBookmarkInfo();
            bookmark.setUniqueId(System.currentTimeMillis());
            bookmark.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            bookmark.setFilePath(content.getPageImageData().getList().get(index).getPath());
            bookmark.setPercentLocation(index + 1);
            bookmarks.add(bookmark);
        }
        saveBookmarks();
        updateBookmarkRegions();
    }

    public void removeBookmark(ComicBookmarkInfo bookmarkInfo) {
        ArrayList<ComicBookmarkInfo> bookmarks = content.getBookmarkData().getBookmarkList();
        // Walking backwards lets every entry with the same id be removed without skipping the one
        // after a removal.
        for (int i = bookmarks.size() - 1; i >= 0; i--) {
            if (bookmarks.get(i).getUniqueId() == bookmarkInfo.getUniqueId()) {
                bookmarks.remove(i);
            }
        }
        saveBookmarks();
        updateBookmarkRegions();
    }

    public void loadBookmarks() {
        // The store fills the bookmarks against the page list; the indicators are refreshed
        // afterwards so they match what was loaded.
        content.getSession().getAnnotationStore().loadBookmarks(content.getSession().getBookmarkPath(), content.getPageImageData().getList());
        updateBookmarkRegions();
    }

    public void saveBookmarks() {
        // The whole current list is written to the bookmark path.
        content.getSession().getAnnotationStore().saveBookmarks(content.getSession().getBookmarkPath(), content.getBookmarkData().getBookmarkList());
    }
}
