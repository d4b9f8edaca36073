/*
 * Shows the user's books in a grid with pull-to-refresh, or an empty-state container when there
 * are none, and passes taps, long presses, scroll direction and refresh gestures on to optional
 * outer listeners. setData fills the bookInfoList this view owns and chooses which of the two
 * SwipeRefreshLayouts is visible. removeBook and the paging code then change that same list. When
 * the grid is scrolled to its last item and the list size is a non-zero multiple of 120, a worker
 * thread fetches the next page and posts it to GridMessageHandler, which appends it on the thread
 * that created the view. The loadingMore and hasMorePages flags gate that path, and editMode turns
 * taps from opening a book into toggling its check mark.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfoList;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;

import java.util.ArrayList;
import java.util.Vector;

import app.db.BookDao;
import logging.AppLog;
import app.prefs.AppPreferences;

public class BookshelfGridView extends LinearLayout implements AppBarLayout.OnOffsetChangedListener {

    private View rootView;
    private Context context;
    private LinearLayout emptyBookshelfLayout;
    private BookCaseView bookCaseView;
    private SeriesBookListAdapter adapter;
    private GridMessageHandler handler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout emptySwipeRefreshLayout;

    /**
     * Null until the first setData. After that, setData clears and refills it, removeBook deletes
     * from it, GridMessageHandler appends paged rows to it, and its size is the offset of the next
     * page.
     */
    private ArrayList<BookInfo> bookInfoList;
    /**
     * Both are kept from setData so that a later page query uses the same shelf info and category
     * as the first page.
     */
    private BookshelfNewInfo bookshelfNewInfo;
    private CategoryVO category;

    /**
     * While true, a tap flips the book's isChecked, long presses are not forwarded, and
     * pull-to-refresh stays disabled.
     */
    private boolean editMode = false;
    /**
     * Set on the UI thread just before a page thread starts and cleared only in
     * GridMessageHandler, so onScroll starts no second load while one is pending.
     */
    private boolean loadingMore = false;
    /**
     * Reset to true by setData and set false when a page comes back with no rows.
     */
    private boolean hasMorePages = true;

    private GridEmptyButtonClickListener emptyBtnListener;
    private GridItemClickListener itemClickListener;
    private GridItemDownloadListener downloadBtnListener;
    private GridItemLongClickListener itemLongClickListener;
    private GridScrollChangeListener scrollChangeListener;
    private GridSwipeRefreshedListener swipeRefreshedListener;

    /**
     * Turns an Enter key release into an item click on the selected cell, so key input goes
     * through the same itemClickHandler as a tap. Other keys and key-down events return false and
     * fall through to default handling.
     */
    private final View.OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    int pocition = bookCaseView.getSelectedItemPosition();
                    if (pocition != AdapterView.INVALID_POSITION) {
                        // A fresh cell is built from the adapter with no convertView and passed as
                        // the clicked view. itemClickHandler casts that view to BookshelfGridItem
                        // and reads the book and position from it, not from the position argument.
                        bookCaseView.performItemClick(adapter.getView(pocition, null, bookCaseView)
                                , pocition, adapter.getItemId(pocition));
                    }
                    // The Enter release is consumed even when nothing is selected.
                    return true;
                }
            }
            return false;
        }
    };

    private final AdapterView.OnItemClickListener itemClickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row index used below comes from the cell's own getPosition, not from the i
            // argument.
            BookshelfGridItem itemView = (BookshelfGridItem) view;
            if (editMode) {
                int position = itemView.getPosition();
                // Flips the check mark in bookInfoList, tells the listener, then redraws so the
                // cell shows the new state.
                bookInfoList.get(position).isChecked = !bookInfoList.get(position).isChecked;

                if (itemClickListener != null) {
                    itemClickListener.onBookClick(itemView.getBookInfo());
                }

                adapter.notifyDataSetChanged();

            } else {
                if (itemClickListener != null) {
                    itemClickListener.onBookClick(itemView.getBookInfo());
                }
            }
        }
    };

    private final AdapterView.OnItemLongClickListener itemLongClickHandler = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long presses are ignored in edit mode. Returning true either way consumes the press,
            // so no regular click follows it.
            if (!editMode) {
                BookshelfGridItem itemView = (BookshelfGridItem) view;
                if (itemLongClickListener != null) {
                    itemLongClickListener.onBookLongClick(itemView.getBookInfo());
                }
            }
            return true;
        }
    };

    /**
     * Registered on both the grid container and the empty-state container, so a pull on either
     * reaches the same outer listener.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshHandler = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (swipeRefreshedListener != null) {
                swipeRefreshedListener.onRefresh();
            }
        }
    };

    private final AbsListView.OnScrollListener scrollHandler = new AbsListView.OnScrollListener() {
        // currentDirection starts at 0 and keeps its last value between calls. lastPosition is the
        // offset recorded at the last direction change.
        private int currentDirection = 0, lastPosition = 0;
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            int topRowVerticalPosition = 0;
            View firstChild = listView.getChildAt(0);
            if (firstChild != null) {
                // Estimates the scrolled distance as the part of the first child above the top
                // edge plus its height times the first visible position. For example, top -30,
                // position 2 and height 200 give 30 + 400 = 430.
                topRowVerticalPosition = (-firstChild.getTop()) + (listView.getFirstVisiblePosition() * firstChild.getHeight());
            }

            // 6020: scrolled down, 6021: scrolled up
            if (topRowVerticalPosition > lastPosition + 10) {
                // Direction changes only when the offset moves more than 10 pixels from
                // lastPosition. With lastPosition 430, an offset of 436 keeps the old direction,
                // while 445 lands here, sets 6020 and records 445.
                currentDirection = 6020;
                lastPosition = topRowVerticalPosition;
            } else if (topRowVerticalPosition < lastPosition - 10) {
                currentDirection = 6021;
                lastPosition = topRowVerticalPosition;
            }

            // The listener is called on every scroll callback, even when the direction has not
            // changed. It receives the direction code, not an AbsListView scroll state.
            if (scrollChangeListener != null) {
                scrollChangeListener.onScrollPositionChanged(currentDirection, topRowVerticalPosition);
            }

            // Load the next page when the end is reached and the list holds full pages of 120
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && (!loadingMore) && hasMorePages && bookInfoList != null && bookInfoList.size() > 0
                    && (bookInfoList.size() % 120) == 0) {
                // Reached only when the last item is on screen, no load is pending, more pages may
                // exist and the list holds a non-empty multiple of 120 rows. So 240 rows start a
                // load at offset 240, while 250 rows mean the last page was short and nothing more
                // is asked for. The offset is taken here on the UI thread, so the worker never
                // reads bookInfoList.
                final int offset = bookInfoList.size();
                loadingMore = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Holds this page's rows apart from the shared list until the handler
                        // appends them on the view's own thread.
                        ArrayList<BookInfo> loaded = new ArrayList<>();
                        try {
                            System.gc();
                            if (BookDao.getInstance() == null) {
                                AppLog.logError("ViewBookshelfMainGrid", "BOOK SHELF INSTANCE NULL!!");
                            }

                            // Nothing is taken from a return value here. The page is read back
                            // right afterwards from the static BookInfoList.bookList, so whatever
                            // that list holds at that moment is what gets appended.
                            BookDao.getInstance().findBooksByPage(category,
                                    AppPreferences.Companion.getInstance().getSortBy(),
                                    AppPreferences.Companion.getInstance().getFilterBy(), bookshelfNewInfo, offset);

                            Vector<BookInfo> allBookLists = BookInfoList.bookList;
                            AppLog.logError("ViewBookshelfMainGrid", "allBookLists size : " + allBookLists.size() +
                                    ", mBookInfoArrayList size : " + offset);
                            for (int i = 0; i < allBookLists.size(); i++) {
                                loaded.add(allBookLists.get(i));
                            }
                        } catch (Exception e) {
                            AppLog.logMessage("ViewBookshelfMainGrid Load More : " + e);
                        } finally {
                            // Posting from finally means the adapter refresh runs even when
                            // loading threw. The handler appends the loaded rows and clears
                            // loadingMore; a page that brought no rows (none left, or the load
                            // threw) ends the loads until setData brings a new list.
                            Message msg = handler.obtainMessage();
                            msg.what = 20500;
                            msg.obj = loaded;
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * The only constructor takes just a Context, so the view cannot be inflated from XML with
     * attributes. It must run on a thread with a Looper, because initViews creates
     * GridMessageHandler with Handler's no-argument constructor.
     */
    public BookshelfGridView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_bookshelf_main_grid_view, this);
        swipeRefreshLayout = rootView.findViewById(R.id.bookshelf_main_grid_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(refreshHandler);

        emptySwipeRefreshLayout = rootView.findViewById(R.id.bookshelf_main_grid_empty_swipe_refresh_layout);
        emptySwipeRefreshLayout.setOnRefreshListener(refreshHandler);
        emptyBookshelfLayout = rootView.findViewById(R.id.bookshelf_main_grid_empty_bookshelf_layout);

        adapter = new SeriesBookListAdapter(this.context);
        bookCaseView = rootView.findViewById(R.id.bookshelf_main_grid_view);
        bookCaseView.setGravity(Gravity.BOTTOM);
        bookCaseView.setAdapter(adapter);
        bookCaseView.setOnScrollListener(scrollHandler);
        bookCaseView.setOnItemClickListener(itemClickHandler);
        bookCaseView.setOnItemLongClickListener(itemLongClickHandler);
        bookCaseView.setOnKeyListener(keyListener);
        bookCaseView.scrollTo(0, 0);

        handler = new GridMessageHandler();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh is allowed only while the app bar offset is 0 and edit mode is off.
        swipeRefreshLayout.setEnabled(verticalOffset == 0 && !editMode);
    }

    public ArrayList<BookInfo> getBookInfoList() {
        // Returns the live list, not a copy, and null before the first setData.
        return bookInfoList;
    }

    /**
     * Unchecks every book but does not redraw; call notifyDataChanged afterwards to update visible
     * cells.
     */
    public void clearBookSelection() {
        if (bookInfoList != null) {
            for (int i = 0; i < bookInfoList.size(); i++) {
                if (bookInfoList.get(i).isChecked) {
                    BookInfo bookInfo = bookInfoList.get(i);
                    bookInfo.isChecked = false;
                    bookInfoList.set(i, bookInfo);
                }
            }
        }
    }

    public void addBook(BookInfo bookInfo) {
        // Goes straight to the adapter; bookInfoList is not changed here.
        adapter.addBook(bookInfo);
    }

    public void updateBook(BookInfo bookInfo) {
        adapter.updateBookInfo(bookInfo);
    }

    public void removeBook(BookInfo bookInfo) {
        if (bookInfoList != null && bookInfoList.size() > 0) {
            // Removes every row whose bookID equals the given one, and i-- re-checks the slot
            // after the shift. So ids 5, 5, 7 with 5 removed leave just 7. The adapter is not
            // notified here.
            for (int i = 0; i < bookInfoList.size(); i++) {
                if (bookInfo.bookID == bookInfoList.get(i).bookID) {
                    bookInfoList.remove(bookInfoList.get(i));
                    i--;
                }
            }

            // No books left: hide the grid and show the empty layout for a logged-in user.
            if (bookInfoList == null || bookInfoList.size() <= 0) {
                boolean isUserLogIn = AppPreferences.Companion.getInstance().hasUserCredentials();
                swipeRefreshLayout.setVisibility(GONE);
                // A logged-out user with no books left sees neither container.
                emptySwipeRefreshLayout.setVisibility(isUserLogIn ? VISIBLE : GONE);
            }
        }
    }

    public void setCheckBookItem(boolean checked) {
        // Enters or leaves edit mode by the argument, but marks every book checked either way.
        // Each book is then bound to one item view made here, which is never added to the layout.
        editMode = checked;
        adapter.setEditable(editMode);
        String dieffectBookTypes = AppPreferences.Companion.getInstance().getDecryptedDieffect();
        BookshelfGridItem gridView = new BookshelfGridItem(context);
        swipeRefreshLayout.setEnabled(!editMode);
        if (bookInfoList != null) {
            for (int i = 0; i < bookInfoList.size(); i++) {
                bookInfoList.get(i).isChecked = true;
                gridView.bindFull(bookInfoList.get(i), i, editMode, dieffectBookTypes);
            }
        }
    }

    public void setEditMode(boolean editorMode) {
        editMode = editorMode;
        adapter.setEditable(editMode);
        // Leaving edit mode re-enables refresh without looking at the app bar offset and unchecks
        // every book. No redraw is requested here beyond adapter.setEditable.
        if (editMode) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            swipeRefreshLayout.setEnabled(true);
            if (bookInfoList != null) {
                for (int i = 0; i < bookInfoList.size(); i++) {
                    if (bookInfoList.get(i).isChecked) {
                        bookInfoList.get(i).isChecked = false;
                    }
                }
            }
        }
    }

    public void setOnEmptyBtnClickListener(GridEmptyButtonClickListener listener) {
        this.emptyBtnListener = listener;
    }

    public void setOnGridItemClickListener(GridItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnGridItemDownloadBtnClickListener(GridItemDownloadListener listener) {
        this.downloadBtnListener = listener;
    }

    public void setOnGridItemLongClickListener(GridItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnListScrollChangeListener(GridScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    public void setOnSwipeRefreshedListener(GridSwipeRefreshedListener listener) {
        this.swipeRefreshedListener = listener;
    }

    public void setData(BookshelfNewInfo bookshelfInfo, ArrayList<BookInfo> bookInfoArrayList, CategoryVO categoryVO, boolean isLogin) {
        // The column count follows WindowUtil.getScreenSizeCode on every call, so a new size code
        // takes effect on the next setData.
        bookCaseView.setNumColumns(WindowUtil.getScreenSizeCode());
        bookshelfNewInfo = bookshelfInfo;
        category = categoryVO;
        // A new data set may be paged again, even if the previous one had run out.
        hasMorePages = true;

        // A null or empty list is replaced with a new ArrayList, and a non-empty one is cleared in
        // place. Either way the rows are copied in with addAll, so later adds or removals on the
        // caller's list do not reach this view.
        if (bookInfoList != null && bookInfoList.size() > 0) {
            bookInfoList.clear();
        } else {
            bookInfoList = new ArrayList<>();
        }

        if (bookInfoArrayList != null && bookInfoArrayList.size() > 0) {
            bookInfoList.addAll(bookInfoArrayList);
            // The isLogin flag becomes the edit mode, which also decides whether pull-to-refresh
            // is enabled.
            editMode = isLogin;
            swipeRefreshLayout.setEnabled(!editMode);
            swipeRefreshLayout.setVisibility(VISIBLE);
            emptySwipeRefreshLayout.setVisibility(GONE);

            adapter.setBookList(bookInfoList, editMode);
            adapter.setDownloadListener(new SeriesBookListAdapter.SeriesDownloadListener() {
            });
        } else {
            // With no books, the empty container is shown whatever the login state, and the
            // adapter keeps its previous list.
            swipeRefreshLayout.setVisibility(GONE);
            emptySwipeRefreshLayout.setVisibility(VISIBLE);
        }
    }

    public void scrollToTop() {
        // Focus is cleared first and setSelection is posted, so it runs on a later pass of the
        // message queue after the current work finishes.
        bookCaseView.clearFocus();
        bookCaseView.post(new Runnable() {
            @Override
            public void run() {
                bookCaseView.setSelection(0);
            }
        });
    }

    public void stopRefreshing() {
        // Only the visible container has its spinner stopped; if neither is visible, nothing
        // happens.
        if (swipeRefreshLayout.getVisibility() == View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(false);
        } else if (emptySwipeRefreshLayout.getVisibility() == View.VISIBLE) {
            emptySwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Bound to the Looper of the thread that created the view, so page results from the worker are
     * applied there.
     */
    public class GridMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // load more complete
                case 20500:
                    // Appends the page, ends paging if the page was empty, redraws, and only then
                    // clears loadingMore so that onScroll can ask for the next page.
                    bookInfoList.addAll((ArrayList<BookInfo>) msg.obj);
                    hasMorePages = !((ArrayList<BookInfo>) msg.obj).isEmpty();
                    adapter.notifyDataSetChanged();
                    loadingMore = false;
                    break;
            }
        }
    }

    /**
     * Has no methods; setOnEmptyBtnClickListener only stores the instance.
     */
    public interface GridEmptyButtonClickListener {

    }

    public interface GridItemClickListener {
        void onBookClick(BookInfo bookInfo);
    }

    /**
     * Has no methods; setOnGridItemDownloadBtnClickListener only stores the instance.
     */
    public interface GridItemDownloadListener {

    }

    public interface GridItemLongClickListener {
        void onBookLongClick(BookInfo bookInfo);
    }

    public interface GridScrollChangeListener {
        /**
         * scrollState receives the direction code from scrollHandler: 0 before any move, 6020
         * after scrolling down, 6021 after scrolling up. position is the estimated pixel offset.
         */
        void onScrollPositionChanged(int scrollState, int position);
    }

    public interface GridSwipeRefreshedListener {
        void onRefresh();
    }
}
