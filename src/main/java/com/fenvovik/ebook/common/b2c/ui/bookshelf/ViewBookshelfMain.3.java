package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInBookshelfInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.model.ScheduleRecord;
import com.fenvovik.ebook.common.b2c.model.SchemeRecord;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DateUtils;
import com.fenvovik.ebook.common.b2c.util.NetworkUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;
import java.util.ArrayList;

public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener, ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {


    //서재 전체 데이터
    private ArrayList<BookshelfNewInfo> newShelfInfos;

    //서재의 도서 목록 정보
    private ArrayList<BookInfo> bookList;

    private Context context;

    private CustomViewPager viewPager;

    private SwipeRefreshLayout refreshLayout;

    private LinearLayout editButton;   // 편집
    private LinearLayout filterButton; // 필터
    private View loadingView;            // 필터 버튼 배경 뷰

    private LinearLayout deleteButton; // 삭제
    private LinearLayout footerLayout;  // 옮기기

    private LinearLayout bottomBar;               // 전체 다 밑으로 내리기
    private LinearLayout bookshelfNameLayout;     // 카테고리와 정렬방식을 표현하는 레이아웃

    private LinearLayout editActionButton;        // 편집 선택된 책 개수 / 전체 버튼을 클릭하는 버튼
    private TextView selectedCountText; // 편집 선택된 책 개수
    private View selectAllButton; // 편집 '전체' 버튼

    private LinearLayout leftLayout;  // 좌측 통계 버튼 레이아웃
    private TextView seriesCountText; // 좌측 몇 종 표시
    private TextView countText;       // 좌측 몇 권 표시

    private TextView titleText;        // 서재 카테고리 제목 표시
    private ImageView coverImage;      // 도서 정렬 방식 표시

    private TextView backButton;
    private TextView loginButton;
    private View emptyView;  // 인플레이트된 루트 뷰
    private LinearLayout listLayout; // 도서 불러오는 중 안내 레이아웃
    private ImageView animationImage;

    private String viewType = "aligh.view.type.thumbnail";  // 뷰 타입
    private String sortType = "";    // 정렬방식
    private String filterType = "";  // 필터타입

    public static CategoryVO currentCategory;  // 현재 카테고리 아이템
    private ArrayList<SchemeRecord> categoryList;   // 서재 동기화 데이터
    private ArrayList<ScheduleRecord> bookChanges;   // 도서 동기화 데이터

    private ViewBookshelfMainSeriesList seriesList;  // 시리즈 리스트

    private BookshelfHandler handler;   // 핸들러
    private BookshelfPagerAdapter pagerAdapter;   // 뷰 페이저 어댑터

    public static BookshelfNewInfo currentBookshelf; // 현재 선택된 서재 아이템

    private int bookshelfMode = 0; // 서재 모드

    private String bookInBookshelfActionType = ""; // 서재에 책이 어떻게 저장되는지 동기화시 체크(옮기기/삭제)

    private ArrayList<BookInfo> selectedBooks = null; // 선택된 도서들

    private int bookshelfIndex = 0;
    private ArrayList<BookshelfNewInfo> bookshelfList2 = null;

    private void initView(Context context) {
        this.context = context;
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_bookshelf_main, this);
        refreshLayout = emptyView.findViewById(R.id.bookshelf_main_empty_logout_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener2);

        editButton = emptyView.findViewById(R.id.btn_bookshelf_main_edit);   // 편집
        filterButton = emptyView.findViewById(R.id.btn_bookshelf_main_filter); // 필터
        loadingView = emptyView.findViewById(R.id.btn_bookshelf_main_filter_view);
        deleteButton = emptyView.findViewById(R.id.btn_bookshelf_main_delete); // 삭제
        footerLayout = emptyView.findViewById(R.id.btn_bookshelf_main_move);  // 옮기기
        bottomBar = emptyView.findViewById(R.id.btn_bookshelf_main_all_down);               // 전체 다 밑으로 내리기

        editButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        footerLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);

        // The plain filter background is shown only for "all_book"; any other stored filter shows
        // the enabled background.
        if (AppPreferences.getFilterBy().equals("all_book")) {
            loadingView.setBackgroundResource(R.drawable.btn_filter_bg);
        } else {
            loadingView.setBackgroundResource(R.drawable.btn_filter_enabled_bg);
        }

        bookshelfNameLayout = emptyView.findViewById(R.id.bookshelf_main_category_layout);     // 카테고리와 정렬방식을 표현하는 레이아웃
        bookshelfNameLayout.setOnClickListener(this);
        coverImage = emptyView.findViewById(R.id.bookshelf_main_sorting_iv);                 // 도서 정렬 방식 표시
        titleText = emptyView.findViewById(R.id.bookshelf_main_category_tv);               // 서재 카테고리 제목 표시

        editActionButton = emptyView.findViewById(R.id.bookshelf_main_selected_book_count_layout); // 편집 선택된 책 개수 / 전체 버튼을 클릭하는 버튼
        selectAllButton = emptyView.findViewById(R.id.bookshelf_main_selected_book_check_box);
        selectedCountText = emptyView.findViewById(R.id.bookshelf_main_selected_book_count_tv); // 편집 선택된 책 개수 텍스트
        // The selected count starts at 0 until books are picked in edit mode.
        selectedCountText.setText(String.format(this.context.getString(R.string.selected_book_count), 0));
        editActionButton.setOnClickListener(this);//  listener 추가
        leftLayout = emptyView.findViewById(R.id.bookshelf_main_series_book_title_layout);  // 좌측 통계 버튼 레이아웃
        seriesCountText = emptyView.findViewById(R.id.bookshelf_main_series_book_title_count_tv); // 좌측 몇 종 표시
        countText = emptyView.findViewById(R.id.bookshelf_main_series_book_title_tv);       // 좌측 몇 권 표시
        leftLayout.setOnClickListener(this);

        backButton = emptyView.findViewById(R.id.bookshelf_main_empty_logout_free_ebook_view_btn);
        loginButton = emptyView.findViewById(R.id.bookshelf_main_empty_login_view_btn);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        listLayout = emptyView.findViewById(R.id.bookshelf_main_progresslayout); // 도서 불러오는 중 안내 레이아웃
        animationImage = emptyView.findViewById(R.id.bookshelf_main_imgAnimation);

        seriesList = emptyView.findViewById(R.id.bookshelf_main_series_list_layout);  // 시리즈 리스트
        clearCategory();
        clearBookCovers();

        // bookshelfList2 must hold at least one shelf before this runs; its first entry becomes
        // the current shelf.
        currentBookshelf = bookshelfList2.get(0);

        // currentCategory and currentBookshelf are static, so every instance of this view shares
        // and overwrites them.
        currentCategory = new CategoryVO("000", context.getString(R.string.field_all_str), "", "0", false); // 전체에 해당하는 카테고리 아이템을 만듦.
        viewType = AppPreferences.getAlignViewType();           // 뷰 타입
        sortType = AppPreferences.getSortBy();                  // 정렬방식
        filterType = AppPreferences.getFilterBy();             // 필터 타입

        // 뷰 페이저
        pagerAdapter = new BookshelfPagerAdapter(this.context);
        viewPager = emptyView.findViewById(R.id.bookshelf_main_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.i(pageChangeListener);
        handler = new BookshelfHandler();
    }

    /**
     * Converts locally changed shelves and book placements into sync records (categoryList,
     * bookChanges).
     */
    private void buildSyncChanges() {
        if (newShelfInfos != null && newShelfInfos.size() > 0) {
            categoryList = new ArrayList<>();

            for (int i = 0; i < newShelfInfos.size(); i++) {
                // 생성
                if (newShelfInfos.get(i).serverChgeDttm == null || newShelfInfos.get(i).serverChgeDttm.equals("")) {
                    SchemeRecord record = new SchemeRecord();
                    record.setFirst(newShelfInfos.get(i).getBookshelfSeq());
                    record.setSecond(newShelfInfos.get(i).getBookshelfName());
                    record.setThird(newShelfInfos.get(i).getArngNo());
                    record.setFourth("C");
                    record.setFifth(newShelfInfos.get(i).getDeviceChgeDttm());
                    categoryList.add(record);
                }
                // 어플에서 수정이 발생했을 때
                if (newShelfInfos.get(i).deviceChgeDttm != null && newShelfInfos.get(i).deviceChgeDttm.length() > 0 &&
                    (newShelfInfos.get(i).serverChgeDttm != null && newShelfInfos.get(i).serverChgeDttm.length() > 0) &&
                      Long.valueOf(newShelfInfos.get(i).deviceChgeDttm) > Long.valueOf(newShelfInfos.get(i).serverChgeDttm)) {
                    SchemeRecord record;
                    if (newShelfInfos.get(i).dltYn.equals("Y")) {
                        record = new SchemeRecord();
                        record.setFirst(newShelfInfos.get(i).getBookshelfSeq());
                        record.setSecond(newShelfInfos.get(i).getBookshelfName());
                        record.setThird(newShelfInfos.get(i).getArngNo());
                        record.setFourth("D");
                    } else {
                        record = new SchemeRecord();
                        record.setFirst(newShelfInfos.get(i).getBookshelfSeq());
                        record.setSecond(newShelfInfos.get(i).getBookshelfName());
                        record.setThird(newShelfInfos.get(i).getArngNo());
                        record.setFourth("U");
                    }
                    record.setFifth(newShelfInfos.get(i).getDeviceChgeDttm());
                    categoryList.add(record);
                }
            }

            // The shelf list is consumed here; a later call skips this block until the list is
            // assigned again.
            newShelfInfos = null;
        }

        if (bookList != null && bookList.size() > 0) {
            bookChanges = new ArrayList<>();

            for (int i = 0; i < bookList.size(); i++) {
                // 생성
                if (bookList.get(i).bookshelfServerChgeDttm == null || bookList.get(i).bookshelfServerChgeDttm.equals("")) {
                    ScheduleRecord record = new ScheduleRecord();
                    record.setFirst(String.valueOf(bookList.get(i).bookshelfOid));
                    record.setSecond(bookList.get(i).rep_barcode);
                    record.setThird("C");
                    record.setFourth(bookList.get(i).bookshelfDeviceChgeDttm);
                    record.setFifth(bookList.get(i).isDeviceBookshelfSeq);
                    bookChanges.add(record);
                }

                if (bookList.get(i).bookshelfDeviceChgeDttm != null && bookList.get(i).bookshelfServerChgeDttm != null) {
                    // An empty time on either side means the placement cannot be compared, so
                    // nothing more is queued. A create record may already have been added above.
                    if (bookList.get(i).bookshelfDeviceChgeDttm.equals("") || bookList.get(i).bookshelfServerChgeDttm.equals("")) {
                        continue;
                    }

                    if ((bookList.get(i).bookshelfDeviceChgeDttm != null && bookList.get(i).bookshelfServerChgeDttm != null)
                            && Long.valueOf(bookList.get(i).bookshelfDeviceChgeDttm) > Long.valueOf(bookList.get(i).bookshelfServerChgeDttm)) {
                        ScheduleRecord record;
                        if (bookList.get(i).bookshelfDltYn.equals("Y")) {
                            record = new ScheduleRecord();
                            record.setFirst(String.valueOf(bookList.get(i).bookshelfOid));
                            record.setSecond(bookList.get(i).rep_barcode);
                            record.setThird("D");
                        } else {
                            record = new ScheduleRecord();
                            record.setFirst(String.valueOf(bookList.get(i).bookshelfOid));
                            record.setSecond(bookList.get(i).rep_barcode);
                            record.setThird("U");
                        }

                        record.setFourth(bookList.get(i).bookshelfDeviceChgeDttm);
                        record.setFifth(bookList.get(i).isDeviceBookshelfSeq);
                        bookChanges.add(record);
                    }
                }
            }

            // The book list is consumed the same way as the shelf list above.
            bookList = null;
        }
    }

    /**
     * Notified with the position and shelf when the shown shelf changes.
     */
    public interface BookshelfItemListener {

        void onBookshelfChanged(int position, BookshelfNewInfo info);

    }

    /**
     * Notified with the book a user picks.
     */
    public interface OnBookSelectedListener {

        void onBookSelected(BookInfo info);

    }

    /**
     * Copies read progress, file path, download progress and download status from childBookInfo
     * onto rootBookInfo and saves it. Failures are only printed, so the copied fields stay on
     * rootBookInfo even if the save fails.
     */
    private void updateBookInfo(BookInfo rootBookInfo, BookInfo childBookInfo) {

        try {
            rootBookInfo.readPercent = childBookInfo.readPercent;
            rootBookInfo.rootPath = childBookInfo.rootPath;
            rootBookInfo.progress = childBookInfo.progress;
            rootBookInfo.fileDownStatus = childBookInfo.fileDownStatus;
            BookDao.getInstance().updateBookInfoNormal(rootBookInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the pending action in bookInBookshelfActionType ("U" move, "D" delete) to
     * selectedBooks for the given shelf. It then syncs or refreshes the screen depending on
     * connectivity.
     */
    private void updateBookshelf(long bookshelfOid) {
        try {
            ArrayList<BookInBookshelfInfo> bookInShelfList = new ArrayList<>();

            for (int i = 0; i < selectedBooks.size(); i++) {
                BookInBookshelfInfo bookInShelf = new BookInBookshelfInfo();
                // "U" keeps the placement (dltYn "N") and "D" marks it deleted (dltYn "Y"). Any
                // other action type leaves dltYn unset.
                if(bookInBookshelfActionType.equals("U")) {
                    bookInShelf.setDltYn("N");
                } else if(bookInBookshelfActionType.equals("D")) {
                    bookInShelf.setDltYn("Y");
                }
                bookInShelf.setBookshelfSeq(bookshelfOid);
                // rep_barcode is used when set and non-empty; otherwise barCode identifies the
                // book.
                bookInShelf.setRepBarcode(selectedBooks.get(i).rep_barcode != null && !selectedBooks.get(i).rep_barcode.equals("") ? selectedBooks.get(i).rep_barcode : selectedBooks.get(i).barCode);
                // The device change time is written now in yyyyMMddHHmmss, the same format
                // buildSyncChanges compares numerically against the server time.
                bookInShelf.setDeviceChgeDttm(DateUtils.formatNow("yyyyMMddHHmmss"));
                bookInShelf.setServerChgeDttm(selectedBooks.get(i).bookshelfServerChgeDttm);

                bookInShelfList.add(bookInShelf);
            }
            AppLog.errorIfEnabled("ViewBookshelfMain", "updateBookshelf bookList size : " + bookInShelfList.size());
            // Each built entry is written to the database only for the selected books whose
            // barcode matches it.
            if (bookInShelfList.size() > 0 && selectedBooks != null && selectedBooks.size() > 0) {
                String dieffect = AppPreferences.getDecryptedDieffect();
                for (int i = 0; i < bookInShelfList.size(); i++) {
                    BookInBookshelfInfo tempBook = bookInShelfList.get(i);
                    for (int j = 0; j < selectedBooks.size(); j++) {
                        BookInfo selectedItems = selectedBooks.get(j);

                        if ((selectedItems.rep_barcode != null && selectedItems.rep_barcode.equals(tempBook.getRepBarcode())) || (selectedItems.barCode != null && selectedItems.barCode.equals(tempBook.getRepBarcode()))) {
                            AppLog.errorIfEnabled("ViewBookshelfMain", "matched tempBook bookshelfSeq : " + tempBook.getBookshelfSeq() + ", repBarcode : " + tempBook.getRepBarcode() + ", devChgeDttm : " + tempBook.getDeviceChgeDttm() + ", serverChgeDttm : " + tempBook.getServerChgeDttm());
                            AppLog.errorIfEnabled("ViewBookshelfMain", "matched selectedItems bookshelfSeq : " + selectedItems.bookshelfOid + ", repBarcode : " + selectedItems.rep_barcode + ", barcode : " + selectedItems.barCode + ", bookId : " + selectedItems.bookID + ", title : " + selectedItems.title);
                            selectedItems.bookshelfRemove = "";

                            String deleteYn = "N";
                            // When moving, "Y" is passed to updateBookshelfOid; a delete passes
                            // "N".
                            if (bookInBookshelfActionType.equals("U")) {	// 책을 옮기는지
                                deleteYn = "Y";
                            }
                            BookDao.getInstance().updateBookshelfOid(tempBook, selectedItems, deleteYn, bookInBookshelfActionType, dieffect);
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppLog.error5("updateBookshelf : " + e.toString());

        } finally {
            // Shelf 1 is sent as no shelf (null). Being in finally, this sync step runs even after
            // an exception above.
            ArrayList<ScheduleRecord> items = buildSyncItems(bookshelfOid == 1 ? null : String.valueOf(bookshelfOid), selectedBooks, null);
            if (NetworkUtil.isConnected()) {
                // With pending sync items, requestBookManage takes over. The edit mode reset,
                // reload and selection clearing below happen only when there is nothing to send.
                if (items != null && items.size() > 0) {
                    requestBookManage(items, bookInBookshelfActionType);
                } else {
                    // Books removed from a shelf are reassigned to shelf 1 locally, because no
                    // server request is sent for them.
                    if (bookInBookshelfActionType.equals("D")) {
                        try {
                            for (int i = 0; i < selectedBooks.size(); i++) {
                                BookDao.getInstance().updateBookShelfOid(selectedBooks.get(i), 1L);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_from_bookshelf_msg), Toast.LENGTH_SHORT).show();

                    } else if (bookInBookshelfActionType.equals("U")) {
                        Toast.makeText(context, String.format(context.getString(R.string.move_complete_selected_books_msg), selectedBooks.size()), Toast.LENGTH_SHORT).show();
                    }

                    if(isReady()) {
                        setEditMode(false);
                    }

                    if(bookInBookshelfActionType.equals("U")) {
                        // After a move, the pager returns to the shelf at bookshelfIndex before
                        // the list is reloaded.
                        viewPager.setCurrentItem(bookshelfIndex);
                    }
                    getBookItems();
                    selectedBooks = null;
                }
            } else {
                // In mode 21003 each selected book is stamped with the current device time and
                // stored by the offline update, so buildSyncChanges can queue it later. This mode
                // shows no toast.
                if(bookshelfMode == 21003) {
                    if (selectedBooks != null && selectedBooks.size() > 0) {
                        for (BookInfo temp : selectedBooks) {
                            try {
                                temp.deviceChgeDttm = DateUtils.formatNow("yyyyMMddHHmmss");
                                BookDao.getInstance().updateBookshelfOidOffline(temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (bookInBookshelfActionType.equals("D")) {
                        Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_from_bookshelf_msg), Toast.LENGTH_SHORT).show();
                    } else if (bookInBookshelfActionType.equals("U")) {
                        Toast.makeText(context, String.format(context.getString(R.string.move_complete_selected_books_msg), selectedBooks.size()), Toast.LENGTH_SHORT).show();
                    }
                }

                if (isReady()) {
                    setEditMode(false);
                }

                if(bookInBookshelfActionType.equals("U")) {
                    viewPager.setCurrentItem(bookshelfIndex);
                }

                getBookItems();
                selectedBooks = null;
            }
            // Reset on every path, including after an exception, once the action has been handled.
            AppPreferences.setHistoryThirdTier("");
        }

    }

}
