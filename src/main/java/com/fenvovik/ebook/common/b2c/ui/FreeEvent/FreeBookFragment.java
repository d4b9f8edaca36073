/*
 * Shows the free-book shelf as a grid-like list, filtered by category tabs, and opens a chosen
 * book in the viewer. On creation, or on pull-to-refresh while online, it requests the free list
 * from the server through FreeBookRequestListener. Offline, or when a tab is tapped, it rebuilds
 * the list from the local database in setBookListByCategory. A cell tap goes through
 * verifyLockAndOpen, then checkExpiryAndOpen, then openViewer, and any of these may instead hand
 * the book to bookOpenListener for downloading. Viewer callbacks come back through ViewerBridge to
 * save progress and reload the list. Expired books are removed by BookDeleteTask using the shared
 * booksToDelete and deleteMode fields.
 */
package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.util.LoadingDialogFragment;
import com.fenvovik.ebook.common.b2c.manager.BitmapCache;
import com.fenvovik.ebook.common.b2c.manager.ReviewManager;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfoList;
import com.fenvovik.ebook.common.b2c.model.FileInfo;
import com.fenvovik.ebook.common.b2c.model.FreeBookInfo;
import com.fenvovik.ebook.common.b2c.model.SeriesBookInfoList;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.ActivityBookLock;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.ViewBookshelfMain;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.util.BookFileChecker;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;

import app.db.BookDao;
import app.drm.DrmUtil;
import app.prefs.AppPreferences;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.Endpoint;
import logging.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

/**
 * Fragment that owns the free-book list UI and also serves as the ViewerBridge listener. It gets
 * viewer close events, viewer status codes and requests to open another book while a viewer is
 * active.
 */
public class FreeBookFragment extends Fragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, ViewerBridge.ViewerCloseListener, ViewerBridge.ViewerStatusListener, ViewerBridge.DownloadRequester {

    private static final String TAG = "FreeFragment";
    /**
     * Taken from getActivity() in onCreate; later used to build the ReviewManager and to style the
     * category tabs.
     */
    private Context context;

    private View rootView;

    /**
     * Two refresh containers: one wraps the book list and the other wraps the empty-state layout.
     * setBookListByCategory keeps exactly one of them visible, and both run the same refresh
     * logic.
     */
    SwipeRefreshLayout swipeRefreshLayout, emptySwipeRefreshLayout;
    private LinearLayout emptyLayout;
    private ListView bookListView;
    private HorizontalScrollView categoryScrollView;
    private TextView allTab, generalTab, romanceTab, fantasyTab, comicsTab;
    private FreeBooksAdapter bookListAdapter;

    /**
     * Each dialog reference is kept so a dialog already on screen can be dismissed before a new
     * one replaces it, and so its own button handlers can close it.
     */
    private Dialog expiryDialog = null, alertDialog = null, loadingDialog = null;
    private final Dialog pendingDialog = null;
    /**
     * Timestamps handed to MainActivity.throttleTime by verifyLockAndOpen and checkExpiryAndOpen.
     * The returned value overwrites the field, and a return of -1 makes the caller skip the open.
     */
    private long lastLockCheckTime = 0, lastExpiryCheckTime = 0;

    private BookOpenListener bookOpenListener;
    private FreeViewModeListener viewModeListener;
    private ReviewManager inAppReviewManager;
    /**
     * Rebuilt on every setBookListByCategory call, so it holds real books plus blank BookInfo
     * padding entries; indices refer to this padded list.
     */
    private ArrayList<BookInfo> bookList = new ArrayList<>();
    private final ArrayList<BookInfo> bookBuffer = new ArrayList<>();

    /**
     * Set to 22000 for the all tab and 22001 to 22004 for the other tabs, in onCreateView and
     * onClick.
     */
    private int selectedCategoryTabId = 0;
    /**
     * Null means all categories; otherwise "1" to "4" as set by onClick. The offline refresh path
     * reuses it so the current tab survives a refresh.
     */
    String selectedCategoryCode = null;

    private final ArrayList<BookInfo> selectedBookBuffer = new ArrayList<>();
    /**
     * Filled with the single expired book by the expiry dialog's delete button. BookDeleteTask
     * iterates it and sets it back to null when the loop finishes without an exception.
     */
    private ArrayList<BookInfo> booksToDelete = null;

    /**
     * Holds the database record of the last tapped cell and is passed to
     * ViewerBridge.setCurrentBook.
     */
    private BookInfo selectedBook = null;

    /**
     * Chooses the branch in BookDeleteTask: 21000 and 21002 update database rows, while 21000 and
     * 21001 remove files. Only 21000 is assigned in this class.
     */
    private int deleteMode = 0;
    /**
     * Set from outside through setPendingViewerBarcode. It is read once after the next non-empty
     * list build to open a matching book automatically, then cleared.
     */
    private String pendingViewerBarcode = null;

    /**
     * Registered only for the B2C project type; stays null otherwise.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher = null;

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();

        // Launcher registration is limited to B2C builds. When a launched activity finishes with
        // RESULT_OK, the callback builds a ReviewManager and asks it for a review.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.B2C)) {
            // 이 메소드는 onCreateView() 메소드가 호출되기 전에만 호출될 수 있음. 즉 onCreate --> onCreateView 순으로 호출되어야 함.
            activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                AppLog.debugTagged(TAG, "Show in-app review popup");
                                inAppReviewManager = new ReviewManager(context);
                                inAppReviewManager.requestReview();
                            }
                        }
                    });
        }
    }

    /**
     * Inflates the layout and wires both refresh containers and the five category tabs. It starts
     * with the all tab selected, then loads books from the server with the cache flag set when
     * online, or from the database when offline.
     */
    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_free, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.free_swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 네트워크 연결 여부 확인
                if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable())
                    loadBooksFromServer(false);
                else {
                    setBookListByCategory(selectedCategoryCode);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        emptySwipeRefreshLayout = rootView.findViewById(R.id.free_empty_swipe_layout);
        emptySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 네트워크 연결 여부 확인
                if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable())
                    loadBooksFromServer(false);
                else {
                    setBookListByCategory(selectedCategoryCode);
                    emptySwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        emptyLayout = rootView.findViewById(R.id.free_fragment_empty_layout);
        bookListView = rootView.findViewById(R.id.free_fragment_item_list_view);
        // The list itself does not take clicks or focus, while setItemsCanFocus(true) lets the
        // cells inside each row receive focus and handle their own clicks.
        bookListView.setClickable(false);

        // 리스트 뷰에 스크롤 이벤트 처리
        bookListView.setOnScrollListener(bookListScrollListener);
        bookListView.setFocusable(false);

        // 루트 포커싱 해제
        bookListView.setFocusableInTouchMode(false);
        bookListView.setItemsCanFocus(true);

        categoryScrollView = rootView.findViewById(R.id.free_fragment_category);
        // The category tabs are hidden on the EINK project type and shown otherwise; the list
        // still filters by selectedCategoryCode either way.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            categoryScrollView.setVisibility(View.GONE);
        } else {
            categoryScrollView.setVisibility(View.VISIBLE);
        }

        allTab = rootView.findViewById(R.id.free_fragment_category_tab_all);
        generalTab = rootView.findViewById(R.id.free_fragment_category_tab_general);
        romanceTab = rootView.findViewById(R.id.free_fragment_category_tab_romance);
        fantasyTab = rootView.findViewById(R.id.free_fragment_category_tab_fantasy);
        comicsTab = rootView.findViewById(R.id.free_fragment_category_tab_comics);

        allTab.setOnClickListener(this);
        generalTab.setOnClickListener(this);
        romanceTab.setOnClickListener(this);
        fantasyTab.setOnClickListener(this);
        comicsTab.setOnClickListener(this);

        // 도서 리스트 초기 설정
        selectedCategoryTabId = 22000;
        allTab.setTypeface(Typeface.create(allTab.getTypeface(), Typeface.BOLD));
        selectedCategoryCode = null;

        // The first load asks the server with isCache true. Offline, the list comes straight from
        // the local database.
        if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable())
            loadBooksFromServer(true);
        else
            setBookListByCategory(selectedCategoryCode);
        updateCategoryTabs();
        allTab.requestFocus();
        return rootView;
    }



    // 도서 리스트의 스크롤을 감시하여 상단 뷰모드 전환 상태에 영향을 주는 리스너
    private final AbsListView.OnScrollListener bookListScrollListener = new AbsListView.OnScrollListener() {
        // 마지막 스크롤 Y좌표
        private int lastScrollY;
        // 현재 스크롤 방향
        private int scrollDirection = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(final AbsListView view,
                             final int firstVisibleItem,
                             final int visibleItemCount,
                             final int totalItemCount) {
            // With an empty list there is no child, so the offset stays 0.
            final View child = view.getChildAt(0);
            int currentScrollY = 0;
            if (child != null)
                currentScrollY = -child.getTop() + view.getFirstVisiblePosition() * child.getHeight();
            // 아래로 스크롤. 임계값은 10
            if (currentScrollY > lastScrollY + 10) {
                scrollDirection = 6020;
                lastScrollY = currentScrollY;
            } else if (currentScrollY < lastScrollY - 10) {
                // 위로 스크롤
                scrollDirection = 6021;
                lastScrollY = currentScrollY;
            }
            // 뷰 모드 변경은 리스너를 통해 전달됨
            if (viewModeListener != null) {
                viewModeListener.onViewModeChanged(scrollDirection);
            }
        }
    };

    /**
     * 도서 서재 갱신
     */
    public void updateBookItem(BookInfo book) {
        if (book == null) {
            if (bookListAdapter == null)
                return;
            bookListAdapter.notifyDataSetChanged();
        } else {
            if (bookList != null && bookList.size() > 0) {
                for (int i = 0; i < bookList.size(); i++) {
                    // 바코드로 책위치 찾기
                    if (book.barCode.equals(bookList.get(i).barCode) &&
                            book.subBarcode.equals(bookList.get(i).subBarcode)) {
                        bookList.set(i, book);

                        bookListAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 서버로부터 도서 목록 조회
     */
    public void loadBooksFromServer(boolean isCache) {
        Endpoint path = Endpoint.LibraryEndpoints.ebookCheckListOrFree;
        ApiRequest req = new ApiRequest(path);
        ApiClient.request(getActivity(), req, isCache, new FreeBookRequestListener(this, isCache));
    }

    /**
     * 카테고리별 도서 목록 설정
     */
    public void setBookListByCategory(String category) {
        try {
            final int itemsPerRow = WindowUtil.getScreenSizeCode(); // 한 행에 들어갈 책의 수
            bookList = BookDao.getInstance().selectFreeBookList(category,itemsPerRow);

            // 무료 도서가 없을 때 처리
            if (bookList == null || bookList.size() <= 0) {
                swipeRefreshLayout.setVisibility(View.GONE);
                emptySwipeRefreshLayout.setVisibility(View.VISIBLE);
            } else {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                emptySwipeRefreshLayout.setVisibility(View.GONE);
                // Inserting a blank at i shifts the current book to i+1, where it is checked
                // again, so the rest of the first row fills with blanks. With 3 per row and [X(5),
                // A(1), B(1)], the result is [X, blank, blank, A, B]: the first row holds only
                // category "5" books and the others start on row two.
                for (int i = 0; i < itemsPerRow && i < bookList.size(); i++) {
                    if(!bookList.get(i).freeCategoryCd.equals("5")){
                        BookInfo book = new BookInfo();
                        bookList.add(i, book);
                    }
                }

                // 마지막 행의 빈 셀을 메꾸기 위해 더미 BookInfo 객체를 추가
                if (bookList.size() % itemsPerRow > 0) {
                    int cntDummies = itemsPerRow - bookList.size() % itemsPerRow;
                    for (int i = 0; i < cntDummies;i++) {
                        BookInfo book = new BookInfo();
                        bookList.add(book);
                    }
                }

                // A new adapter is built on every call, so the tap handler below always sees the
                // current bookList.
                bookListAdapter = new FreeBooksAdapter(getActivity(), bookList, itemsPerRow);

                bookListAdapter.setOnFreeBookClickListener(new FreeBooksAdapter.OnFreeBookClickListener() {
                    @Override
                    public void onBookClick(BookInfo bookInfo) {

                        // selectedBook is the general record and downLoadBookInfo is this user's
                        // own record for the same barcode, sub-barcode and file type. When found,
                        // the user record is replaced by the barcode lookup if that returns a row.
                        selectedBook = BookDao.getInstance().selectBookInfo(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType);
                        BookInfo downLoadBookInfo = BookDao.getInstance().selectUserBookInfo(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType,AppPreferences.Companion.getInstance().getDecryptedDieffect());
                        ViewerBridge.getInstance().setCurrentBook(selectedBook, getContext());

                        if(downLoadBookInfo != null) {
                            BookInfo results = BookDao.getInstance().selectBookInfoByBarcode(downLoadBookInfo.barCode, downLoadBookInfo.subBarcode);
                            if(results != null)
                                downLoadBookInfo = results;
                        }
                        AppLog.logError("FreeFragment", "info isFreeBookYn : "+bookInfo.isFreeBookYn+", : " + bookInfo);
                        AppLog.logError("FreeFragment", "selectedBookItem isFreeBookYn : "+selectedBook.isFreeBookYn+", : " + selectedBook);
                        // Only a user record with status "1" is checked for local files. Any other
                        // case goes straight to bookOpenListener with the list entry.
                        if (downLoadBookInfo != null && downLoadBookInfo.status.equals("1")) {
                            AppLog.logError("FreeFragment", "bookInfo isFreeBookYn : "+downLoadBookInfo.isFreeBookYn+", : " + downLoadBookInfo);

                            // rootPath is replaced with the path that BookFileChecker resolves
                            // before the directory is inspected.
                            downLoadBookInfo.rootPath = BookFileChecker.checkFileExists(downLoadBookInfo, true).rootPath;
                            File bkpathFile = new File(downLoadBookInfo.rootPath);
                            File coverPathFile = new File(downLoadBookInfo.rootPath, "cover");
                            File repcoverPathFile = new File(downLoadBookInfo.rootPath, "repcover");

                            // The directory must hold more entries than the cover images alone.
                            // With both "cover" and "repcover" it needs more than 3 entries, with
                            // only one of them more than 2, and with neither more than 1.
                            if (bkpathFile.exists() && (repcoverPathFile.exists() && coverPathFile.exists() && bkpathFile.list().length > 3
                                    || !coverPathFile.exists() && bkpathFile.list().length > 2
                                    || !repcoverPathFile.exists() && (coverPathFile.exists() && bkpathFile.list().length > 2
                                    || !coverPathFile.exists() && bkpathFile.list().length > 1))) {

                                // Files that are present are not enough on their own: the viewer
                                // opens only when fileDownStatus is 7 and progress is 101, and the
                                // lock check runs first.
                                if (downLoadBookInfo.fileDownStatus == 7 && downLoadBookInfo.progress == 101) {
                                    // 뷰어 실행
                                    verifyLockAndOpen(downLoadBookInfo);
                                    return;
                                }
                            }

                            // Incomplete or missing files go to the listener with the tapped list
                            // entry rather than the database record.
                            if (bookOpenListener == null) return;
                            bookOpenListener.onBookSelected(bookInfo);
                        } else {
                            if (bookOpenListener == null) return;
                            bookOpenListener.onBookSelected(bookInfo);
                        }
                    }
                });
                bookListView.setAdapter(bookListAdapter);

                // Only a value starting with "viewer_." is used. The prefix is stripped, the first
                // list entry with that barCode is looked up in the database and opened through the
                // lock check, and the field is cleared whether or not a match was found.
                if (pendingViewerBarcode != null && pendingViewerBarcode.length() > 0 && pendingViewerBarcode.startsWith("viewer_" + ".")) {
                    String barcode = pendingViewerBarcode.replace("viewer_" + ".", "");
                    for (int i = 0; i < bookList.size(); i++) {
                        if (bookList.get(i).barCode.equals(barcode)) {
                            BookInfo bookInfo = BookDao.getInstance().getBookInfo(bookList.get(i).barCode, bookList.get(i).subBarcode, bookList.get(i).fileType);
                            if (bookInfo != null) {
                                verifyLockAndOpen(bookInfo);
                            }
                            break;
                        }
                    }
                    pendingViewerBarcode = null;
                }
            }
        } catch (Exception e) {
            // Any failure while building the list falls back to the empty-state view.
            AppLog.errorTagged(TAG, "setFreeBookIList : " + e);
            swipeRefreshLayout.setVisibility(View.GONE);
            emptySwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes effect only on the next setBookListByCategory call that finds at least one book.
     */
    public void setPendingViewerBarcode(String pendingViewerBarcode) {
        this.pendingViewerBarcode = pendingViewerBarcode;
    }

    /**
     * BookOpenListener를 설정하는 메소드
     */
    public void setBookOpenListener(BookOpenListener listener) {
        this.bookOpenListener = listener;
    }

    /**
     * FreeViewModeListener를 설정하는 메소드
     */
    public void setViewModeListener(FreeViewModeListener listener) {
        this.viewModeListener = listener;
    }

    /**
     * 책 잠금 여부를 확인하는 메소드
     */
    private void verifyLockAndOpen(BookInfo bookInfo) {
        if ((lastLockCheckTime = MainActivity.throttleTime(
                MainActivity.scrollUpThreshold, lastLockCheckTime)) == -1) {
            return;
        }

        // 책 잠금 여부 확인 후 책 열기
        if (bookInfo.lockpw == null || bookInfo.lockpw.length() != 4) {
            checkExpiryAndOpen(bookInfo);
        } else {
            Intent intent = new Intent(getActivity(), ActivityBookLock.class);
            intent.putExtra("mode", 82);
            intent.putExtra("selected_item", bookInfo);
            getActivity().startActivityForResult(intent, 23000);
        }
    }

    /**
     * FreeBookInfo를 BookInfo로 변환
     */
    final BookInfo convertFreeBookInfo(FreeBookInfo freeBookInfo, int idx, String category) {
        BookInfo bookInfo = new BookInfo();

        try {
            bookInfo.barCode = freeBookInfo.getBarcode();
            bookInfo.subBarcode = freeBookInfo.getSubBarcode();
            if (freeBookInfo.getRepBarcode() != null)
                bookInfo.rep_barcode = freeBookInfo.getRepBarcode();
            else bookInfo.rep_barcode = "";

            bookInfo.category = freeBookInfo.getCategoryCd();
            bookInfo.genre = freeBookInfo.getCategoryName();
            bookInfo.title = freeBookInfo.getTitle() != null ? freeBookInfo.getTitle() : freeBookInfo.getBarcode();
            bookInfo.pageScroll = freeBookInfo.getPageScroll() != null ? freeBookInfo.getPageScroll() : "N";
            bookInfo.pageDirection = freeBookInfo.getPageDirection() != null ? freeBookInfo.getPageDirection() : "LTR";

            if (freeBookInfo.getAuthor() != null)
                bookInfo.author = freeBookInfo.getAuthor();
            else bookInfo.author = "";

            if (freeBookInfo.getTotalPage() != null)
                bookInfo.totalPage = Long.valueOf(freeBookInfo.getTotalPage());
            else bookInfo.totalPage = 0L;

            // Every book converted here gets service_type 9; expireDate is copied as-is for the
            // later expiry check.
            bookInfo.service_type = 9L;
            bookInfo.expireDate = freeBookInfo.getExpyDttm();  // 무료 도서의 소유 만료일

            // 파일 타입에 따른 DRM 형태 설정
            FileInfo fileInfo = freeBookInfo.getFileInfo().get(idx);
            if (fileInfo.getFileType() != null) {
                bookInfo.fileType = fileInfo.getFileType();
                // File types "5", "1", "8", "7" and "9" get drmType 2, which later makes
                // BookDeleteTask delete a license. All other types, and a missing type, get 0.
                if (fileInfo.getFileType().equals("5") || fileInfo.getFileType().equals("1") || fileInfo.getFileType().equals("8") ||
                        fileInfo.getFileType().equals("7") || fileInfo.getFileType().equals("9")) {
                    bookInfo.drmType = 2L; // 암호화 DRM형태
                } else {
                    bookInfo.drmType = 0;
                }
            } else
                bookInfo.drmType = 0;

            // 파일 설정 값들 기본 값 설정
            if (fileInfo.getFileSize() != null) bookInfo.fileSize = fileInfo.getFileSize();
            if (fileInfo.getFileChgeDttm() != null)
                bookInfo.fileChgeDttm = fileInfo.getFileChgeDttm();
            if (fileInfo.getMultiYn() != null) bookInfo.multiYn = fileInfo.getMultiYn();
            if (freeBookInfo.getCoverUrl() != null) bookInfo.coverUrl = freeBookInfo.getCoverUrl();
            if (fileInfo.getDwldExcpYn() != null) bookInfo.dwldExcpYn = fileInfo.getDwldExcpYn();
            if (fileInfo.getDwldUrl() != null) bookInfo.dwldUrl = fileInfo.getDwldUrl();
            bookInfo.bookshelfOid = 0;

            if (freeBookInfo.getTtsYn() != null) bookInfo.tts = freeBookInfo.getTtsYn();
            if (freeBookInfo.getHdYn() != null) bookInfo.hdYn = freeBookInfo.getHdYn();

            //다른 정보 세팅
            bookInfo.userId = "";
            // rootPath is derived from the category argument, so the same book converted under a
            // different category gets a different directory.
            bookInfo.generateRootPath(category);

            bookInfo.samYn = "N";
            bookInfo.audioYn = "N";
            bookInfo.totPlayTime = 0;
            bookInfo.playTime = 0;
            bookInfo.voiceActorNm = "";

            if (freeBookInfo.getFileInfo() != null && freeBookInfo.getFileInfo().size() > 0) {
                // With several file types, the viewer type is a type this user has a record for
                // with progress 101 and a matching showType; if several match, the last one in
                // list order wins. Otherwise the first present of "8", "5", "1", "7" is used, else
                // "9". For example, types "1" and "5" with nothing completed give "5".
                if (freeBookInfo.getFileInfo().size() > 1) { // 한 상품에 대해 파일 타입이 2개 이상일 경우 읽기 완료된 파일타입의 뷰어를 선택하도록

                    boolean readComplete = false, milkt = false, fb2 = false, xhtml = false, mobi = false;
                    String selectFileType = "";

                    String userId = AppPreferences.Companion.getInstance().getDecryptedDieffect();
                    for (int i = 0; i < freeBookInfo.getFileInfo().size(); i++) {
                        String curFileType = freeBookInfo.getFileInfo().get(i).getFileType();

                        BookInfo downLoadBookInfo = BookDao.getInstance().selectUserBookInfo(bookInfo.barCode, bookInfo.subBarcode, curFileType, userId);
                        if (downLoadBookInfo != null && downLoadBookInfo.showType.equals(curFileType) && downLoadBookInfo.progress == 101) {
                            selectFileType = downLoadBookInfo.showType;
                            readComplete = true;
                        }
                        if (freeBookInfo.getFileInfo().get(i).getFileType().equals("5"))
                            xhtml = true;
                        if (freeBookInfo.getFileInfo().get(i).getFileType().equals("1"))
                            milkt = true;
                        if (freeBookInfo.getFileInfo().get(i).getFileType().equals("8"))
                            mobi = true;
                        if (freeBookInfo.getFileInfo().get(i).getFileType().equals("7"))
                            fb2 = true;
                    }

                    if (readComplete) {
                        bookInfo.showType = selectFileType;
                    } else if (mobi) {
                        bookInfo.showType = "8";
                    } else if (xhtml) {
                        bookInfo.showType = "5";
                    } else if (milkt) {
                        bookInfo.showType = "1";
                    } else if (fb2) {
                        bookInfo.showType = "7";
                    } else {
                        bookInfo.showType = "9";
                    }
                } else { // 파일 타입이 하나일 경우 해당 파일 타입에게 직접 설정
                    bookInfo.showType = freeBookInfo.getFileInfo().get(0).getFileType();
                }

                // Set only when the file list is non-empty, which is always true once the idx
                // lookup above succeeded. isFreeBookYn "Y" marks every book converted here.
                bookInfo.freeCategoryCd = freeBookInfo.getFreeCategoryCd(); // 무료 도서가 어떤 카테고리인 지에 대한 정보
                if (freeBookInfo.getNochType() != null) bookInfo.nochType = freeBookInfo.getNochType();
                bookInfo.isFreeBookYn = "Y";
            }
        } catch (Exception e) {
            AppLog.error("" + e);
        }

        return bookInfo;
    }

    /**
     * 책을 열기 전 만료 여부를 확인하는 메소드
     */
    public void checkExpiryAndOpen(BookInfo bookInfo) {
        if ((lastExpiryCheckTime = MainActivity.throttleTime(
                MainActivity.scrollUpThreshold, lastExpiryCheckTime)) == -1) {
            return;
        }
        // 제목, 만료일 등 도서 정보를 로깅
        AppLog.debugTagged(TAG, "title : " + bookInfo.title + ", expire date : " + bookInfo.expireDate + ", service type : " + bookInfo.service_type + ", stp : " + bookInfo.stp);
        try {
            // 도서 만료여부 확인
            if (bookInfo.expireDate != null && !bookInfo.expireDate.equals("299912312359") && !bookInfo.expireDate.equals("2999.12.31 23:59")
                    && !bookInfo.expireDate.equals("") && bookInfo.freeCategoryCd.length() > 0) {

                if (TimeUtil.getBookRemainDays(bookInfo) < 0) {
                    if (expiryDialog != null) expiryDialog.dismiss();
                    expiryDialog = CommonDialogs.showConfirmCancelPopup(getActivity(), false, true,
                            getString(R.string.noti_str),
                            getString(R.string.expire_free_noti_msg),
                            getString(R.string.cancel_str),
                            getString(R.string.delete_list_str),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    expiryDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The expired book is queued alone with mode 21000, so
                                    // BookDeleteTask both updates its database row and removes its
                                    // files.
                                    booksToDelete = new ArrayList<>();
                                    booksToDelete.add(bookInfo);

                                    deleteMode = 21000;
                                    new BookDeleteTask().execute();
                                    expiryDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    expiryDialog.dismiss();
                                }
                            });
                    return;
                }
            }

            openViewer(bookInfo);

            AppLog.debugTagged("", "bookInfo.bookID : " + bookInfo.bookID + " BookInfoList.last_book : " + BookInfoList.last_book);
        } catch (Exception e) {
            AppLog.errorWithTrace("Viewer Open", e);
        }
    }

    // 책을 여는 메소드
    private void openViewer(BookInfo bookInfo) {
        try {
            ReadingTimeTracker.checkStartTime(11);
            ReadingTimeTracker.checkStartTime(8);
            ReadingTimeTracker.checkStartTime(10);

            boolean userCred = AppPreferences.Companion.getInstance().hasUserCredentials();
            // 로그인 사용자의 본인 도서(내 도서 제외) 또는 비로그인 상태의 무료 카테고리 도서만 파일 상태를 확인
            if ((userCred && AppPreferences.Companion.getInstance().getDecryptedDieffect().equals(bookInfo.userId) && !bookInfo.category.equals("mybook"))
                    || (!userCred && bookInfo.freeYn.equals("Y") && bookInfo.freeCategoryCd != null && bookInfo.freeCategoryCd.length() > 0)) {

                File bkpathFile = new File(bookInfo.rootPath);
                File coverPathFile = new File(bookInfo.rootPath, "cover");
                File repcoverPathFile = new File(bookInfo.rootPath, "repcover");

                AppLog.debugTagged(TAG, "file is exist : " + bkpathFile.exists());

                if (bkpathFile.exists()) {
                    AppLog.debugTagged(TAG, "file.list().length : " + bkpathFile.list().length);
                    for(int i=0; i < bkpathFile.list().length; i++){
                        String file = bkpathFile.list()[i];
                        AppLog.debugTagged(TAG, "file list : " + file);
                    }
                }

                // The inverse of the tap handler's file test: the book counts as unusable if the
                // directory is missing, holds too few entries for the cover images present,
                // fileDownStatus is not 7, or progress is not 101.
                if (!bkpathFile.exists()
                        || repcoverPathFile.exists() && (coverPathFile.exists() && bkpathFile.list().length <= 3
                        || !coverPathFile.exists() && bkpathFile.list().length <= 2)
                        || !repcoverPathFile.exists() && (coverPathFile.exists() && bkpathFile.list().length <= 2
                        || !coverPathFile.exists() && bkpathFile.list().length <= 1)
                        || bookInfo.fileDownStatus != 7 || bookInfo.progress != 101) {
                    // Statuses 0 to 6 and 8 go back to bookOpenListener so the download can run
                    // again. Any other status reaching this point, such as 7 with missing files,
                    // shows the missing-file dialog instead.
                    if(bookInfo.fileDownStatus == 0 || bookInfo.fileDownStatus == 3 || bookInfo.fileDownStatus == 6
                            || bookInfo.fileDownStatus == 5 || bookInfo.fileDownStatus == 8 || bookInfo.fileDownStatus == 2
                            || bookInfo.fileDownStatus == 4 || bookInfo.fileDownStatus == 1) {
                        // 다운 재시도 필요
                        if (bookOpenListener == null) return;
                        bookOpenListener.onBookSelected(bookInfo);
                        return;
                    }
                    if (alertDialog != null)
                        alertDialog.dismiss();
                    alertDialog = CommonDialogs.showConfirmCancelPopup(getActivity(), false, true,
                            getString(R.string.noti_str),
                            getString(R.string.alert_book_file_not_exist_msg),
                            getString(R.string.cancel_str),
                            getString(R.string.confirm_str),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Confirming resets fileDownStatus and progress to 0 on this
                                    // object before handing it to the listener, so the download
                                    // starts from scratch.
                                    bookInfo.fileDownStatus = 0;
                                    bookInfo.progress = 0;
                                    if (bookOpenListener != null)
                                        bookOpenListener.onBookSelected(bookInfo);
                                    alertDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });
                    return;
                }
            }
        } catch (Exception e) {
            AppLog.errorWithTrace(null, e);
        }

        // 뷰어 인터페이스 설정 후 실행
        ViewerBridge viewerBridge = ViewerBridge.getInstance();
        viewerBridge.setOnViewerCloseListener(this);
        viewerBridge.setOnViewerStatusListener(this);
        viewerBridge.setDownloadRequester(this);

        AppLog.info("Viewer Open - BookID : " + bookInfo.bookID + ", Title : " + bookInfo.title);
        viewerBridge.openViewer(getActivity(), bookInfo);
    }

    /**
     * Receives the scroll direction from bookListScrollListener: 0 before any movement, 6020 for
     * downward and 6021 for upward scrolling.
     */
    public interface FreeViewModeListener {
        void onViewModeChanged(int mode);
    }


    private void updateCategoryTabs() {
        // Applies StoreLauncher's hand-pointer styling to all five category tabs.
        StoreLauncher.applyHandPointer(context, allTab, generalTab, romanceTab, fantasyTab, comicsTab);
    }

    public String getSelectedCategoryCode() {
        return selectedCategoryCode;
    }

    /**
     * Listener that can be used in the book list elements clicks..
     */
    public interface BookOpenListener {
        void onBookSelected(BookInfo bookInfo);
    }

    /**
     * Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0), so scrolling
     * the bar does not start a refresh.
     */
    @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    /**
     * Every status code clears both history tiers. Only 3000 shows a popup; its first button
     * reloads from the server with the cache flag and does not dismiss the popup, and its second
     * button only closes it.
     */
    @Override public void onViewerStatusChanged(int respCode) {
        AppPreferences.Companion.getInstance().setHistorySecondTier("");
        AppPreferences.Companion.getInstance().setHistoryThirdTier("");
        if (respCode == 3000) {
            if (alertDialog != null)
                alertDialog.dismiss();
            alertDialog = CommonDialogs.showConfirmPopup(getActivity(), false,
                    getActivity().getString(R.string.noti_str),
                    getActivity().getString(R.string.purchase_refund_viewing_rejected),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadBooksFromServer(true);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    }
            );
            return;
        }
    }

    /**
     * Resets all five tabs to normal weight and bolds the tapped one. It maps all to a null code
     * and general, romance, fantasy and comics to "1" to "4", then rebuilds from the local
     * database only, without a server request.
     */
    @Override public void onClick(View v) {
        if (v == allTab || v == generalTab || v == romanceTab || v == fantasyTab || v == comicsTab) {
            allTab.setTypeface(Typeface.create(allTab.getTypeface(), Typeface.NORMAL));
            generalTab.setTypeface(Typeface.create(generalTab.getTypeface(), Typeface.NORMAL));
            romanceTab.setTypeface(Typeface.create(romanceTab.getTypeface(), Typeface.NORMAL));
            fantasyTab.setTypeface(Typeface.create(fantasyTab.getTypeface(), Typeface.NORMAL));
            comicsTab.setTypeface(Typeface.create(comicsTab.getTypeface(), Typeface.NORMAL));

            String categoryKey = null;
            if (v == allTab) {
                selectedCategoryTabId = 22000;
                allTab.setTypeface(Typeface.create(allTab.getTypeface(), Typeface.BOLD));
            } else if (v == generalTab) {
                selectedCategoryTabId = 22001;
                generalTab.setTypeface(Typeface.create(generalTab.getTypeface(), Typeface.BOLD));
                categoryKey = "1";
            } else if (v == romanceTab) {
                selectedCategoryTabId = 22002;
                romanceTab.setTypeface(Typeface.create(romanceTab.getTypeface(), Typeface.BOLD));
                categoryKey = "2";
            } else if (v == fantasyTab) {
                selectedCategoryTabId = 22003;
                fantasyTab.setTypeface(Typeface.create(fantasyTab.getTypeface(), Typeface.BOLD));
                categoryKey = "3";
            } else if (v == comicsTab) {
                selectedCategoryTabId = 22004;
                comicsTab.setTypeface(Typeface.create(comicsTab.getTypeface(), Typeface.BOLD));
                categoryKey = "4";
            } else {
                return;
            }
            selectedCategoryCode = categoryKey;
            setBookListByCategory(categoryKey);
        }
    }

    /**
     * Runs when the viewer closes. It clears both history tiers, marks the book closed and reads
     * its record before the progress update. A percent of 0 or more saves progress, then writes
     * the password fields from that earlier record; a negative percent resets progress by
     * rep_barcode and barcode. The list is then reloaded from the server when online.
     */
    @Override public void closeViewerData(long bookKey, double percent, long bookmarkCount, String lockpw, Date readCompleteDate, Set<Long> idSet) {
        AppLog.debug("Viewer Interface closeViewerData bookKey : " + bookKey);
        AppLog.debug("Viewer Interface closeViewerData percent : " + percent);
        AppLog.debug("Viewer Interface closeViewerData bookmarkCoount : " + bookmarkCount);
        AppLog.verboseTagged("test", "closeViewerEpubData lockpw set : " + (lockpw != null && lockpw.length() > 0));
        AppLog.debug("Viewer Interface closeViewerData readCompleteDate : " + readCompleteDate);
        AppPreferences.Companion.getInstance().setHistorySecondTier("");
        AppPreferences.Companion.getInstance().setHistoryThirdTier("");
        try {
            BookDao.getInstance().markBookClosed(bookKey);
            BookInfo bookInfo = BookDao.getInstance().selectBookInfoById(bookKey);
            if (percent >= 0.0) {
                BookDao.getInstance().updateReadingProgress(bookKey, percent, bookmarkCount, lockpw, readCompleteDate);
                if (bookInfo != null) {
                    BookDao.getInstance().updateBookPassword(bookInfo.bookID, bookInfo.barCode, bookInfo.subBarcode, bookInfo.service_type, bookInfo.orderNo, bookInfo.lockpw);
                }
            } else {
                BookDao.getInstance().resetReadingProgress(bookInfo.rep_barcode, bookInfo.barCode, bookKey);
            }
            if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable())
                loadBooksFromServer(true);
        } catch (Exception e) {
            AppLog.errorWithTrace("Viewer Interface", e);
        }
    }

    /**
     * Opens another book on the viewer's request. The user's record is looked up by barcode,
     * sub-barcode, file and show type; if the viewer is READY it goes straight to the expiry
     * check, otherwise ViewerReadyWaiter polls first. No record means nothing happens.
     */
    @Override public void onOpenBookRequested(String barcode, String subBarcode, String fileType, String showType, boolean isDownload) {
        try {
            BookInfo bookInfo = BookDao.getInstance().selectViewerBookInfo(barcode, subBarcode, fileType, showType, AppPreferences.Companion.getInstance().getDecryptedDieffect());
            if (bookInfo != null) {
                // 뷰어가 준비되지 않았으면 준비될 때까지 기다린 후 실행
                if (ViewerBridge.getInstance().getViewerState() == ViewerBridge.VIEWER.READY)
                    checkExpiryAndOpen(bookInfo);
                else
                    new ViewerReadyWaiter(bookInfo).execute();
            }
        } catch (Exception e) {
            AppLog.errorWithTrace("Viewer Interface", e);
        }
    }

    // 뷰어가 준비될 때까지 최대 15초 대기 후 책 열기
    class ViewerReadyWaiter extends AsyncTask<Void, Void, Boolean> {
        private final BookInfo bookInfo;
        private int maxRemainTime = 0;

        public ViewerReadyWaiter(BookInfo bookInfo) {
            this.bookInfo = bookInfo;
        }

        @Override protected Boolean doInBackground(Void... voids) {
            try {
                do {
                    maxRemainTime += 100;
                    if (maxRemainTime >= 15 * 1000) {
                        return false;
                    } else {
                        Thread.sleep(100);
                    }
                } while (ViewerBridge.getInstance().getViewerState() != ViewerBridge.VIEWER.READY);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * The result is not checked: the expiry check and open run whether the viewer became READY
         * or the wait timed out.
         */
        @Override protected void onPostExecute(Boolean aBoolean) {
            if (bookInfo != null)
                checkExpiryAndOpen(bookInfo);
        }
    }

    // 도서 삭제
    private class BookDeleteTask extends AsyncTask<Object, Object, Object> {
        private final LoadingDialogFragment progressDialog = new LoadingDialogFragment();

        @Override
        protected Object doInBackground(Object... args) {
            try {
                String userId = AppPreferences.Companion.getInstance().getDecryptedDieffect();
                for (final BookInfo bookInfo : booksToDelete) {
                    long deleteResult = -1;
                    // drmType 2 is the value convertFreeBookInfo gives to encrypted file types, so
                    // only those have their license deleted first.
                    if (2L == bookInfo.drmType)
                        DrmUtil.deleteBookLicense(bookInfo);
                    if (deleteMode == 21002 || deleteMode == 21000) {
                        // Fills the shared SeriesBookInfoList.seriesBookList used just below. This
                        // runs only when both rep_barcode and title are non-empty, so otherwise
                        // the list keeps whatever it held before.
                        if (bookInfo.rep_barcode != null && bookInfo.rep_barcode.length() > 0 && bookInfo.title != null && bookInfo.title.length() > 0)
                            BookDao.getInstance().loadSeriesBooksByRepBarcode(bookInfo.rep_barcode, bookInfo.title,userId);
                        // For sd values S, D, G or A, the whole series list loaded just above is
                        // marked with status "2". This happens only when it has more than one book
                        // and ViewBookshelfMain.bypassSeriesCheck is false.
                        if (bookInfo.sd.equals("S") || bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) {
                            if (!ViewBookshelfMain.bypassSeriesCheck && SeriesBookInfoList.seriesBookList.size() > 1) {
                                for (int i = 0; i < SeriesBookInfoList.seriesBookList.size(); i++) {
                                    BookInfo book = (BookInfo) SeriesBookInfoList.seriesBookList.get(i);
                                    BookDao.getInstance().updateBookInfoStatus(book.barCode, book.subBarcode, book.service_type, book.orderNo, "2");
                                }
                            } else {
                                if (!bookInfo.freeCategoryCd.equals("") && bookInfo.isFreeBookYn.equals("N")) {
                                    // 무료 도서는 BOOK_INFO에서 삭제
                                    BookDao.getInstance().deleteFreeBookInfo(bookInfo.barCode, bookInfo.subBarcode);
                                } else
                                    BookDao.getInstance().updateBookInfoStatus(bookInfo.barCode, bookInfo.subBarcode, bookInfo.service_type, bookInfo.orderNo, "2");
                            }
                        } else {
                            // A book with a free category code and isFreeBookYn "N" has its row
                            // deleted outright; every other book is kept with status "2".
                            if (!bookInfo.freeCategoryCd.equals("") && bookInfo.isFreeBookYn.equals("N")) {
                                // 무료 도서는 BOOK_INFO에서 삭제
                                BookDao.getInstance().deleteFreeBookInfo(bookInfo.barCode, bookInfo.subBarcode);
                            } else
                                BookDao.getInstance().updateBookInfoStatus(bookInfo.barCode, bookInfo.subBarcode, bookInfo.service_type, bookInfo.orderNo, "2");
                        }
                        deleteResult = 0;
                    } else if (deleteMode == 21001) {
                        deleteResult = 0;
                    }

                    // deleteResult is set to 0 in each branch that reaches here, so for modes
                    // 21000 and 21001 the book is always dropped from the in-memory list, its
                    // cached cover and its directory.
                    if ((deleteMode == 21001 || deleteMode == 21000) && deleteResult >= 0) {
                        BookInfoList.bookList.remove(bookInfo);
                        BitmapCache.getInstance().remove(bookInfo.rootPath + File.separator + "cover");
                        DirectoryRemover.deleteDirectory(new File(bookInfo.rootPath));
                        // If the removed book was the remembered last book, the preference is
                        // reset to 0 and BookInfoList.last_book is reloaded from it, so both
                        // agree.
                        if (bookInfo.bookID == BookInfoList.last_book) {
                            AppPreferences.Companion.getInstance().setUseLastBook(0L);
                            BookInfoList.last_book = AppPreferences.Companion.getInstance().getUseLastBook();
                        }
                        // After the book directory is deleted, its parent is removed too when
                        // nothing else is left in it.
                        File parentFile = new File(bookInfo.rootPath).getParentFile();
                        if (parentFile != null && parentFile.exists()) {
                            File[] files = parentFile.listFiles();
                            if (files.length <= 0) {
                                DirectoryRemover.deleteDirectory(parentFile);
                            }
                        }
                    }
                }
                // Cleared only after all books were processed; an exception skips this and leaves
                // the list set.
                booksToDelete = null;
            } catch (Exception e) {
                AppLog.errorWithTrace(null, e);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            // The loading dialog cannot be cancelled, so the user waits for the deletion to
            // finish.
            progressDialog.show(getActivity().getFragmentManager(), null);
        }

        @Override
        protected void onPostExecute(Object param) {
            // Exceptions here are ignored, for example when the fragment has lost its activity by
            // the time the task finishes and getActivity() returns null.
            try {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getActivity().getString(R.string.delete_complete_selected_books_msg), Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }
    }

}
