/*
 * Shows the user's books as a vertical list with pull-to-refresh, swapping to an empty-state
 * container when there are none, and passes taps, long presses, scroll direction and refresh
 * gestures on to optional outer listeners. setData copies rows into the bookInfoList this view
 * owns and feeds it to BookInfoListAdapter. It also installs the adapter callbacks through which
 * taps and long presses reach the outer listeners; the ListView itself gets only the scroll and
 * key listeners. Reaching the last row of a list whose size is a non-zero multiple of 120 starts a
 * worker thread that fetches the next page and posts it to ListMessageHandler, which appends it on
 * the view's own thread. loadingMore and hasMorePages gate that path, and editMode turns taps into
 * check-mark toggles.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfoList;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;

import java.util.ArrayList;
import java.util.Vector;

import app.db.BookDao;
import logging.AppLog;
import app.prefs.AppPreferences;

public class BookshelfListView extends LinearLayout implements AppBarLayout.OnOffsetChangedListener {

    private View rootView;
    private Context context;
    private LinearLayout emptyBookshelfLayout;
    private BookInfoListAdapter adapter;
    private ListMessageHandler handler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout emptySwipeRefreshLayout;

    private ListView listView;
    /**
     * Null until the first setData. It is then cleared and refilled by setData, shrunk by
     * removeBook and extended by ListMessageHandler, and its size is the offset of the next page.
     */
    private ArrayList<BookInfo> bookInfoList;
    /**
     * Both are stored by setData so that the page query in scrollHandler uses the same shelf info
     * and category.
     */
    private BookshelfNewInfo bookshelfNewInfo;
    private CategoryVO category;

    /**
     * Read by the adapter tap and long-press callbacks at the moment of the gesture, and also
     * decides whether pull-to-refresh is enabled.
     */
    private boolean editMode = false;
    /**
     * Set before the page thread starts and cleared by ListMessageHandler once the page is
     * appended, so scrolling cannot start two loads at once.
     */
    private boolean loadingMore = false;
    /**
     * setData resets it to true, and an empty page sets it false, which stops paging for the
     * current data set.
     */
    private boolean hasMorePages = true;

    private ListItemClickListener itemClickListener;
    private ListEmptyButtonClickListener emptyBtnListener;
    private ListItemDownloadListener downloadBtnListener;
    private ListItemLongClickListener itemLongClickListener;
    private ListScrollChangeListener scrollChangeListener;
    private ListSwipeRefreshedListener swipeRefreshedListener;

    /**
     * On an Enter release, calls clickLayout on the selected row view, so key input follows the
     * row's own click path. It returns true for that release even when nothing is selected, and
     * false for all other keys and actions.
     */
    private final View.OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    View selectedView = listView.getSelectedView();
                    if (selectedView != null) {
                        ((BookshelfListItemView) selectedView).clickLayout();
                    }
                    return true;
                }
            }
            return false;
        }
    };

    private final AdapterView.OnItemClickListener itemClickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (editMode) {
                BookshelfListItemView itemView = (BookshelfListItemView) view;
                int position = itemView.getPosition();
                bookInfoList.get(position).isChecked = !bookInfoList.get(position).isChecked;

                if (itemClickListener != null) {
                    itemClickListener.onBookClick(itemView.getBookInfo());
                }

                adapter.notifyDataSetChanged();

            } else {
                BookshelfListItemView itemView = (BookshelfListItemView) view;
                if (itemClickListener != null) {
                    itemClickListener.onBookClick(itemView.getBookInfo());
                }
            }
        }
    };

    private final AdapterView.OnItemLongClickListener itemLongClickHandler = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!editMode) {
                BookshelfListItemView itemView = (BookshelfListItemView) view;
                if (itemLongClickListener != null) {
                    itemLongClickListener.onBookLongClick(itemView.getBookInfo());
                }
            }
            return true;
        }
    };

    /**
     * Shared by the list container and the empty-state container, so pulling either one reaches
     * the same outer listener.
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
        // Scroll state kept across callbacks. currentDirection is 0 until the first move past the
        // dead band, and lastPosition is the offset at the last change.
        private int currentDirection = 0, lastPosition = 0;
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            int topRowVerticalPosition = 0;
            View firstChild = listView.getChildAt(0);
            if (firstChild != null) {
                // Approximates pixels scrolled as the hidden part of the first child plus its
                // height times the first visible position. For example, top -12, position 5 and
                // height 150 give 12 + 750 = 762.
                topRowVerticalPosition = (-firstChild.getTop()) + (listView.getFirstVisiblePosition() * firstChild.getHeight());
            }

            // 6020: scrolled down, 6021: scrolled up
            if (topRowVerticalPosition > lastPosition + 10) {
                // Only a forward move of more than 10 pixels past lastPosition records a downward
                // direction and resets the reference point.
                currentDirection = 6020;
                lastPosition = topRowVerticalPosition;
            } else if (topRowVerticalPosition < lastPosition - 10) {
                // Moving back more than 10 pixels flips to 6021. From lastPosition 762, an offset
                // of 755 changes nothing, while 750 lands here and records 750.
                currentDirection = 6021;
                lastPosition = topRowVerticalPosition;
            }

            // Called on every scroll callback with the last known direction code, not an
            // AbsListView scroll state.
            if (scrollChangeListener != null) {
                scrollChangeListener.onScrollPositionChanged(currentDirection, topRowVerticalPosition);
            }

            // Load the next page when the end is reached and the list holds full pages of 120
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && (!loadingMore) && hasMorePages && bookInfoList != null && bookInfoList.size() > 0
                    && (bookInfoList.size() % 120) == 0) {
                // For example, 120 rows with the last row visible start a load, while 119 or 0
                // rows never do. The flag is set before the thread starts, so further scroll
                // callbacks skip this block until the handler clears it.
                loadingMore = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Stays empty if the query throws, so the handler then sees an empty page
                        // and stops paging.
                        final ArrayList<BookInfo> loadedBooks = new ArrayList<>();
                        try {
                            System.gc();
                            if (BookDao.getInstance() == null) {
                                AppLog.logError("ViewBookshelfMainList", "BOOK SHELF INSTANCE NULL!!");
                            }

                            // The offset is bookInfoList.size() as read on the worker thread. The
                            // page's rows are read back from the static BookInfoList.bookList
                            // afterwards, not taken from a return value.
                            BookDao.getInstance().findBooksByPage(category,
                                    AppPreferences.Companion.getInstance().getSortBy(),
                                    AppPreferences.Companion.getInstance().getFilterBy(), bookshelfNewInfo, bookInfoList.size());

                            Vector<BookInfo> allBookLists = BookInfoList.bookList;
                            AppLog.logError("ViewBookshelfMainList", "allBookLists size : " + allBookLists.size() +
                                    ", mBookInfoArrayList size : " + bookInfoList.size());
                            for (int i = 0; i < allBookLists.size(); i++) {
                                loadedBooks.add(allBookLists.get(i));
                            }
                        } catch (Exception e) {
                            AppLog.logMessage("ViewBookshelfMainList Load More : " + e);
                        } finally {
                            // Posted from finally so the adapter refresh runs even if loading
                            // threw. The handler appends the loaded rows and clears loadingMore;
                            // a page with no rows (none left, or the load threw) ends the loads
                            // until setData brings a new list.
                            Message msg = handler.obtainMessage();
                            msg.what = 20501;
                            msg.obj = loadedBooks;
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * Context-only constructor, so the view is built in code. It must run on a thread with a
     * Looper, because initViews creates ListMessageHandler with Handler's no-argument constructor.
     */
    public BookshelfListView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // With this as the root, the inflated children are attached to this LinearLayout, and
        // rootView is this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_bookshelf_main_list_view, this);
        swipeRefreshLayout = rootView.findViewById(R.id.bookshelf_main_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(refreshHandler);

        emptySwipeRefreshLayout = rootView.findViewById(R.id.bookshelf_main_list_empty_swipe_refresh_layout);
        emptySwipeRefreshLayout.setOnRefreshListener(refreshHandler);
        emptyBookshelfLayout = rootView.findViewById(R.id.bookshelf_main_list_empty_bookshelf_layout);

        adapter = new BookInfoListAdapter(this.context);
        listView = rootView.findViewById(R.id.bookshelf_main_list_view);
        // Only scroll and key listeners are set on the ListView; taps arrive through the adapter
        // callbacks installed in setData.
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollHandler);
        listView.setOnKeyListener(keyListener);

        // Created on the constructing thread, which is where page results are later applied.
        handler = new ListMessageHandler();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh follows only the app bar offset here, so returning to offset 0 turns it
        // back on even in edit mode.
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    public ArrayList<BookInfo> getBookInfoList() {
        // Returns the live list, not a copy, or null before setData has run.
        return bookInfoList;
    }

    /**
     * Clears every check mark without redrawing; follow with notifyDataChanged to update the
     * visible rows.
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
        // The adapter receives the book with null as its second argument; bookInfoList is not
        // changed here.
        adapter.addBook(bookInfo, null);
    }

    public void updateBook(BookInfo bookInfo) {
        adapter.updateBook(bookInfo);
    }

    public void removeBook(BookInfo bookInfo) {
        // Removes by index every row whose bookID matches, stepping i back so the row shifted into
        // that slot is checked too. So ids 3, 3, 9 with 3 removed leave 9. The adapter is not
        // notified here.
        if (bookInfoList != null && bookInfoList.size() > 0) {
            for (int i = 0; i < bookInfoList.size(); i++) {
                if (bookInfo.bookID == bookInfoList.get(i).bookID) {
                    bookInfoList.remove(i);
                    i--;
                }
            }

            // No books left: hide the list and show the empty layout for a logged-in user.
            if (bookInfoList == null || bookInfoList.size() <= 0) {
                boolean isUserLogIn = AppPreferences.Companion.getInstance().hasUserCredentials();
                swipeRefreshLayout.setVisibility(GONE);
                // For a logged-out user, both containers end up hidden once the last book is gone.
                emptySwipeRefreshLayout.setVisibility(isUserLogIn ? VISIBLE : GONE);
            }
        }
    }

    public void setCheckBookItem(boolean checked) {
        // Edit mode follows the argument, but every book is marked checked regardless. Each book
        // is bound to a single item view created here and never added to the layout.
        editMode = checked;
        adapter.setEditMode(editMode);
        String dieffectBookTypes = AppPreferences.Companion.getInstance().getDecryptedDieffect();
        BookshelfListItemView listItemView = new BookshelfListItemView(context);
        swipeRefreshLayout.setEnabled(!editMode);
        if (bookInfoList != null) {
            for (int i = 0; i < bookInfoList.size(); i++) {
                bookInfoList.get(i).isChecked = true;
                listItemView.bindBookDetailed(bookInfoList.get(i), i, false, editMode, dieffectBookTypes);
            }
        }
    }

    public void setEditMode(boolean editorMode) {
        editMode = editorMode;
        adapter.setEditMode(editMode);
        // Entering edit mode only disables refresh. Leaving it re-enables refresh and unchecks
        // every book, with no redraw beyond adapter.setEditMode.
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

    public void setOnEmptyBtnClickListener(ListEmptyButtonClickListener listener) {
        this.emptyBtnListener = listener;
    }

    public void setOnListItemClickListener(ListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnListItemDownloadBtnClickListener(ListItemDownloadListener listener) {
        this.downloadBtnListener = listener;
    }

    public void setOnListItemLongClickListener(ListItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnListScrollChangeListener(ListScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    public void setOnSwipeRefreshedListener(ListSwipeRefreshedListener listener) {
        this.swipeRefreshedListener = listener;
    }

    public void setData(BookshelfNewInfo bookshelfInfo, ArrayList<BookInfo> bookInfoArrayList, CategoryVO categoryVO, boolean isLogin) {
        // Unlike the grid version, no column count is set; shelf info and category are replaced
        // for later page queries.
        bookshelfNewInfo = bookshelfInfo;
        category = categoryVO;
        // A fresh data set may be paged again even if the last one had run out.
        hasMorePages = true;

        // A null or empty list is replaced, and a non-empty one is cleared in place. Either way
        // the rows are copied in, so the caller's list can change afterwards without affecting
        // this view.
        if (bookInfoList != null && bookInfoList.size() > 0) {
            bookInfoList.clear();
        } else {
            bookInfoList = new ArrayList<>();
        }

        if (bookInfoArrayList != null && bookInfoArrayList.size() > 0) {
            bookInfoList.addAll(bookInfoArrayList);
            // The isLogin argument becomes the edit mode, and pull-to-refresh is enabled only when
            // it is false.
            editMode = isLogin;
            swipeRefreshLayout.setEnabled(!editMode);
            swipeRefreshLayout.setVisibility(VISIBLE);
            emptySwipeRefreshLayout.setVisibility(GONE);

            adapter.setData(bookInfoList, false, editMode);
            // Tap callback. In edit mode, every row whose bookID matches is flipped, so duplicate
            // entries of one book toggle together; then the outer listener is told and the list
            // redraws. Outside edit mode, the tap is only forwarded.
            adapter.setOnItemClickListener(new BookInfoListAdapter.BookInfoClickListener() {
                @Override
                public void onBookClick(BookInfo bookInfo) {
                    // editMode is the field read at tap time, so later setEditMode calls change
                    // how taps behave without a new setData.
                    if (editMode) {
                        for (int i = 0; i <bookInfoList.size(); i++) {
                            if (bookInfo.bookID == bookInfoList.get(i).bookID) {
                                bookInfoList.get(i).isChecked = !bookInfoList.get(i).isChecked;
                            }
                        }

                        if (itemClickListener != null) {
                            itemClickListener.onBookClick(bookInfo);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onBookClick(bookInfo);
                        }
                    }
                }
            });
            // Long presses reach the outer listener only outside edit mode, checked when the press
            // happens.
            adapter.setOnItemLongClickListener(new BookInfoListAdapter.BookInfoLongClickListener() {
                @Override
                public void onBookLongClick(BookInfo bookInfo) {
                    if (!editMode) {
                        if (itemLongClickListener != null) {
                            itemLongClickListener.onBookLongClick(bookInfo);
                        }
                    }
                }
            });
            // Redraws once the data and both callbacks are in place.
            adapter.notifyDataSetChanged();
        } else {
            // With no books, the empty container is shown regardless of login, and the adapter
            // keeps whatever it showed before.
            swipeRefreshLayout.setVisibility(GONE);
            emptySwipeRefreshLayout.setVisibility(VISIBLE);
        }
    }

    public void scrollToTop() {
        // Clears focus, then posts setSelection(0) so it runs on a later message-queue pass
        // instead of inside the current call.
        listView.clearFocus();
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
    }

    public void stopRefreshing() {
        // Stops the spinner only on the visible container; if both are hidden, the call does
        // nothing.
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
     * Runs on the Looper of the thread that built the view, so the worker's page is appended there
     * rather than on the worker thread.
     */
    public class ListMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // load more complete
                case 20501:
                    // Appends the page and stops paging if it was empty, then logs the new size
                    // and redraws. loadingMore is cleared last, so onScroll may request another
                    // page.
                    bookInfoList.addAll((ArrayList<BookInfo>) msg.obj);
                    hasMorePages = !((ArrayList<BookInfo>) msg.obj).isEmpty();
                    AppLog.logError("ViewBookshelfMainList", "MSG_THREAD_BOOK_IFNO_LOAD_MORE_COMPLETE : " + bookInfoList.size());
                    adapter.notifyDataSetChanged();
                    loadingMore = false;
                    break;
            }
        }
    }

    public interface ListItemClickListener {
        void onBookClick(BookInfo bookInfo);
    }

    /**
     * Has no methods; setOnListItemDownloadBtnClickListener only stores the instance.
     */
    public interface ListItemDownloadListener {

    }

    public interface ListItemLongClickListener {
        void onBookLongClick(BookInfo bookInfo);
    }

    /**
     * Has no methods; setOnEmptyBtnClickListener only stores the instance.
     */
    public interface ListEmptyButtonClickListener {

    }

    public interface ListScrollChangeListener {
        /**
         * scrollState carries scrollHandler's direction code (0 before any move, 6020 down, 6021
         * up), and position carries the estimated pixel offset.
         */
        void onScrollPositionChanged(int scrollState, int position);
    }

    public interface ListSwipeRefreshedListener {
        void onRefresh();
    }
}
