package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvovik.ebook.common.b2c.R;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.module.util.AppLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 책장 메인 리스트 뷰
 * 책장 메인 뷰에서 책장 목록을 리스트 형태로 표시
 */
public class BookshelfMainListView extends LinearLayout implements AppBarLayout.OnOffsetChangedListener {
    private Context context; // 컨텍스트
    private View rootView; // 루트 뷰

    private ListView listView; // 책 목록 리스트 뷰
    private SwipeRefreshLayout swipeRefreshLayout; // 스와이프 해서 목록 새로고침 하는 refresh layout
    private SwipeRefreshLayout emptySwipeRefreshLayout; // 책이 없을 때 표시되는 레이아웃의 refresh layout

    private BookshelfBookListAdapter adapter; // 책 목록 어댑터
    private boolean editMode = false; // 편집 모드 여부

    private ArrayList<BookInfo> bookInfoList; // 책 목록 데이터 리스트
    private BookshelfNewInfo bookshelfInfo; // 책장 정보
    private boolean loadingMore = false; // 책장 목록 더보기 로딩 여부
    private boolean hasMorePages = true; // 더 불러올 책이 남았는지 여부

    private SwipeRefreshedListener swipeRefreshedListener; // 스와이프로 새로고침 리스너
    private ItemClickListener itemClickListener; // 책 목록 item 클릭 listener
    private ItemLongClickListener itemLongClickListener; // 책 목록 item 롱 클릭 listener
    private ListScrollChangeListener scrollChangeListener; // 책 목록 스크롤 listener
    private CategoryVO category; // 선택한 카테고리정보

    /**
     * Bound to the Looper of the thread that constructs this view. The load-more thread posts its
     * completion message here so that notifyDataSetChanged runs on that thread.
     */
    private LoadMoreHandler handler;

    /**
     * constructor
     *
     * @param context
     */
    public BookshelfMainListView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 레이아웃 구성
     *
     * @param context
     */
    private void initViews(Context context) {
        this.context = context;

        this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_bookshelf_main_list_view, this);
        this.swipeRefreshLayout = rootView.findViewById(R.id.bookshelf_main_list_swipe_refresh_layout);
        // The list layout and the empty layout share one listener, so a swipe on either one
        // reaches the same SwipeRefreshedListener.
        this.swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);

        this.emptySwipeRefreshLayout = rootView.findViewById(R.id.bookshelf_main_list_empty_swipe_refresh_layout);
        this.emptySwipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        LinearLayout mEmptyBookshelfLayout = rootView.findViewById(R.id.bookshelf_main_list_empty_bookshelf_layout);

        adapter = new BookshelfBookListAdapter(this.context);

        listView = rootView.findViewById(R.id.bookshelf_main_list_view);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        handler = new LoadMoreHandler();
    }

    /**
     * LoadMoreHandler 생성
     */
    public class LoadMoreHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 더보기 로딩 완료 메시지
            if (msg.what == 20501) {
                bookInfoList.addAll((ArrayList<BookInfo>) msg.obj);
                hasMorePages = !((ArrayList<BookInfo>) msg.obj).isEmpty();
                AppLog.debugIfEnabled("ViewBookshelfMainList", "MSG_THREAD_BOOK_IFNO_LOAD_MORE_COMPLETE : " + bookInfoList.size());
                adapter.notifyDataSetChanged();
                loadingMore = false;
            }
        }
    }

    /**
     * 엡바 스크롤에 따른 스와이프 리프레시 레이아웃 활성/비활성 설정
     *
     * @param appBarLayout
     * @param verticalOffset
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh works only while the app bar is at offset 0. Any collapse of the app bar
        // disables it.
        swipeRefreshLayout.setEnabled(verticalOffset == 0 && !editMode);
    }

    /**
     * 책 목록 아이템 클릭 리스너
     */
    public interface ItemClickListener {
        void onItemClick(BookInfo data);
    }

    /**
     * 책 목록 아이템 클릭 버튼 리스너 설정
     *
     * @param listener 실제 클릭 이벤트를 처리해줄 리스너
     */
    public void setOnListItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 책 목록 아이템 롱 클릭 버튼 리스너
     */
    public interface ItemLongClickListener {
        void onItemLongClick(BookInfo data);
    }

    /**
     * 책 목록 아이템 롱 클릭 리스너 설정
     *
     * @param listener 실제 클릭 이벤트를 처리해줄 리스너
     */
    public void setOnListItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * 책 목록 아이템 다운로드 버튼 리스너
     */
    public interface DownloadButtonClickListener {
    }

    /**
     * 책장 empty 일 때 버튼 리스너
     */
    public interface EmptyButtonClickListener {
    }

    /**
     * 책 목록 아이템 다운로드 버튼 리스너 설정
     *
     * @param listener 실제 클릭 이벤트를 처리해줄 리스너
     */
    public void setOnListItemDownloadBtnClickListener(DownloadButtonClickListener listener) {
    }

    /**
     * 책장 empty 일 때 버튼 리스너 설정
     *
     * @param listener 실제 클릭 이벤트를 처리해줄 리스너
     */
    public void setOnEmptyBtnClickListener(EmptyButtonClickListener listener) {
    }

    /**
     * 책 목록 아이템 스크롤 리스너
     */
    public interface ListScrollChangeListener {
        void onListScroll(int direction, int offset);
    }

    /**
     * 책 목록 스크롤 리스너 설정
     *
     * @param listener 실제 클릭 이벤트를 처리해줄 리스너
     */
    public void setOnListScrollChangeListener(ListScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    /**
     * 스와이프 해서 목록 새로고침 리스너
     */
    public interface SwipeRefreshedListener {
        void onRefresh();
    }

    /**
     * 스와이프 해서 목록 새로고침 리스너 설정
     *
     * @param listener 실제 클릭 이벤트를 처리해줄 리스너
     */
    public void setOnSwipeRefreshedListener(SwipeRefreshedListener listener) {
        this.swipeRefreshedListener = listener;
    }

    /**
     * 책 목록 스와이프 해서 새로고침 하는 리스너 생성
     */
    private final SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // With no listener set, the refresh gesture reaches no one.
            if (swipeRefreshedListener != null) {
                swipeRefreshedListener.onRefresh();
            }
        }
    };

    /**
     * 책 목록 스크롤 리스너 생성
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Holds the offset at the last direction change, not the last callback, so movements of 10
        // px or less never flip the direction.
        private int previousOffset;
        private int direction = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // 현재 스크롤 위치
            int offset = 0;
            View child = view.getChildAt(0);
            if (child != null) {
                // Estimates the offset by assuming every row has the first visible child's height.
                // Example: position 3, height 200 and top -50 give 50 + 600 = 650.
                offset = -child.getTop() + (view.getFirstVisiblePosition() * child.getHeight());
            }

            // 10픽셀 이상 이동했을때만 반응
            if (offset > previousOffset + 10) {
                // 6020 marks an offset that grew by more than 10 and 6021 one that shrank by more
                // than 10. Between those, the previous value is kept.
                direction = 6020;
                previousOffset = offset;
            } else if (offset < previousOffset - 10) {
                direction = 6021;
                previousOffset = offset;
            }

            if (scrollChangeListener != null) {
                // Called on every scroll callback, even when the direction did not change. The
                // direction stays 0 until the first move of more than 10 px.
                scrollChangeListener.onListScroll(direction, offset);
            }

            // Load more only when the last row is visible, no load is already running and the last
            // page brought rows.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && !loadingMore && hasMorePages) {
                // Only a nonzero multiple of 120 counts as possibly having more rows. With 240
                // loaded, the next request starts at offset 240; with 250 loaded, nothing is
                // requested.
                if (bookInfoList != null && bookInfoList.size() > 0 && bookInfoList.size() % 120 == 0) {
                    // Set before the thread starts so that further scroll callbacks cannot start a
                    // second load.
                    loadingMore = true;

                    // 더보기 쓰레드 실행
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            final ArrayList<BookInfo> fetched = new ArrayList<>();
                            try {
                                System.gc();
                                if (BookDao.getInstance() == null) {
                                    AppLog.debugIfEnabled("ViewBookshelfMainList", "BOOK SHELF INSTANCE NULL!!");
                                }
                                // The current size is passed as the paging offset. The fetched
                                // rows are then read from CacheHolder.entries, not from a return
                                // value.
                                BookDao.getInstance().bookSortByPaging(category, AppPreferences.getSortBy(),
                                        AppPreferences.getFilterBy(), bookshelfInfo, bookInfoList.size());
                                Vector<BookInfo> tempList = CacheHolder.entries;
                                AppLog.debugIfEnabled("ViewBookshelfMainList", "allBookLists size : " + tempList.size() + ", mBookInfoArrayList size : " + bookInfoList.size());
                                fetched.addAll(tempList);
                            } catch (Exception e) {
                                AppLog.error5("ViewBookshelfMainList Load More : " + e.toString());
                            } finally {
                                // In finally, so the list is refreshed and loadingMore is reset
                                // (by the handler, after the rows are added) even when loading
                                // throws. A page with no rows (none left, or the load threw)
                                // ends the loads until setBookshelfData brings a new list.
                                Message message = handler.obtainMessage();
                                message.what = 20501;
                                message.obj = fetched;
                                handler.sendMessage(message);
                            }
                        }
                    });

                    thread.start();
                }
            }
        }
    };

    /**
     * 책장 정보를 기준으로 책장 아이템 목록 표시
     *
     * @param bookshelfInfo   화면에 표시할 책장 정보
     * @param bookInfoList    화면에 표시할 책 목록
     * @param category        선택된 카테고리 정보
     * @param isMoveToTopList 편집 모드 여부
     */
    public void setBookshelfData(BookshelfNewInfo bookshelfInfo, ArrayList<BookInfo> bookInfoList, CategoryVO category, boolean isMoveToTopList) {
        this.bookshelfInfo = bookshelfInfo;
        this.category = category;
        this.hasMorePages = true;

        // The items are copied from the argument, so later changes to the caller's list do not
        // affect this view. A list that already has items is cleared and reused rather than
        // replaced.
        if (this.bookInfoList != null && this.bookInfoList.size() > 0) {
            this.bookInfoList.clear();
        } else {
            this.bookInfoList = new ArrayList<>();
        }

        if (bookInfoList != null && bookInfoList.size() > 0) {
            this.bookInfoList.addAll(bookInfoList);
            // editMode and the refresh state change only for non-empty data. An empty list keeps
            // the previous mode.
            editMode = isMoveToTopList;

            this.swipeRefreshLayout.setEnabled(!editMode);
            this.swipeRefreshLayout.setVisibility(VISIBLE);
            this.emptySwipeRefreshLayout.setVisibility(GONE);

            adapter.setBookList(this.bookInfoList, false, editMode);

            adapter.setDownloadListener(new BookshelfBookListAdapter.BookshelfDownloadListener() {
                @Override
                public void onDownload(BookInfo bookInfo) {
                    // In edit mode a tap toggles isChecked on every entry with that bookID. The
                    // click listener is still told, and then the rows are redrawn.
                    if (editMode) {
                        for (int i = 0; i < BookshelfMainListView.this.bookInfoList.size(); i++) {
                            if (bookInfo.bookID == BookshelfMainListView.this.bookInfoList.get(i).bookID) {
                                BookshelfMainListView.this.bookInfoList.get(i).isChecked = !BookshelfMainListView.this.bookInfoList.get(i).isChecked;
                            }
                        }
                        if (itemClickListener != null) itemClickListener.onItemClick(bookInfo);

                        adapter.notifyDataSetChanged();
                    } else {
                        if (itemClickListener != null) itemClickListener.onItemClick(bookInfo);
                    }
                }
            });

            adapter.setLongClickListener(new BookshelfBookListAdapter.BookshelfLongClickListener() {
                @Override
                public void onLongClick(BookInfo bookInfo) {
                    // Long clicks are dropped while in edit mode.
                    if (!editMode && itemLongClickListener != null)
                        itemLongClickListener.onItemLongClick(bookInfo);
                }
            });

            adapter.notifyDataSetChanged();
        } else {
            // With no books, the adapter is left as is and only the empty layout is shown.
            this.swipeRefreshLayout.setVisibility(GONE);
            this.emptySwipeRefreshLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 리스트 아이템의 체크박스 상태값 설정
     */
    public void setCheckBookItem(boolean mode) {
        // Every book ends up checked, whatever the value of mode.
        this.editMode = mode;
        adapter.setEditable(mode);

        String deid = AppPreferences.getDecryptedDieffect();
        BookshelfListItemView bookItemView = new BookshelfListItemView(context);

        swipeRefreshLayout.setEnabled(!editMode);

        if (bookInfoList != null) {
            for (int i = 0; i < bookInfoList.size(); i++) {

                // 무조건 체크함
                bookInfoList.get(i).isChecked = true;
                bookItemView.bindBookDetailed(bookInfoList.get(i), i, false, editMode, deid);
            }
        }
    }

    /**
     * 편집 모드 설정
     *
     * @param mode 편집 모드 여부
     */
    public void setEditMode(boolean mode) {
        this.editMode = mode;
        adapter.setEditable(mode);

        // Entering edit mode keeps existing checks. Only leaving it clears them.
        if (mode) {

            swipeRefreshLayout.setEnabled(false);

        } else {

            swipeRefreshLayout.setEnabled(true);

            // 체크 해제
            if (bookInfoList != null) {
                for (int i = 0; i < bookInfoList.size(); i++) {
                    if (bookInfoList.get(i).isChecked) {
                        bookInfoList.get(i).isChecked = false;
                    }
                }
            }
        }
    }

    /**
     * 북쉘프 책 목록 보여주는 listview 최상단으로 스크롤
     */
    public void scrollToTop() {
        listView.setSelection(0);
    }

    /**
     * 스와이프 해서 새로고침 하는 프로그래스바 표시 종료
     */
    public void stopRefreshing() {
        // Stops only the spinner of whichever layout is visible. If neither is visible, nothing
        // happens.
        if (swipeRefreshLayout.getVisibility() == VISIBLE) {
            swipeRefreshLayout.setRefreshing(false);
        } else if (emptySwipeRefreshLayout.getVisibility() == VISIBLE) {
            emptySwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns the live list, not a copy, and null before setBookshelfData has run.
     */
    public ArrayList<BookInfo> getBookInfoList() {
        return bookInfoList;
    }

    /**
     * 체크된 항목을 모두 해제
     */
    public void clearCheckedItems() {
        if (bookInfoList != null) {
            for (int i = 0; i < bookInfoList.size(); i++) {
                if (bookInfoList.get(i).isChecked) {
                    BookInfo tempBook = bookInfoList.get(i);
                    tempBook.isChecked = false;
                    bookInfoList.set(i, tempBook);
                }
            }
        }
    }

    public void addItem(BookInfo bookInfo) {
        // Only the adapter is updated; bookInfoList here is unchanged.
        adapter.updateBookInfo(bookInfo);
    }

    public void removeItem(BookInfo bookInfo) {
        adapter.updateBookInfoById(bookInfo);
    }

    /**
     * 리스트에서 bookId 에 해당하는 책을 제거함
     *
     * @param bookInfo
     */
    public void removeBookById(BookInfo bookInfo) {
        // Removes entries whose bookID matches without notifying the adapter; notifyDataChanged
        // does that.
        if (bookInfoList != null && bookInfoList.size() > 0) {
            for (int i = 0; i < bookInfoList.size(); i++) {
                if (bookInfo.bookID == bookInfoList.get(i).bookID) {
                    bookInfoList.remove(i);
                    i--;
                }
            }

            if (bookInfoList == null || bookInfoList.size() <= 0) {
                boolean hasBook = AppPreferences.hasDeviceIdentifiers();
                this.swipeRefreshLayout.setVisibility(GONE);
                // Once the list is empty, the empty layout is shown only when hasDeviceIdentifiers
                // is true. Otherwise both layouts are hidden.
                this.emptySwipeRefreshLayout.setVisibility(hasBook ? VISIBLE : GONE);
            }
        }
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }
}
