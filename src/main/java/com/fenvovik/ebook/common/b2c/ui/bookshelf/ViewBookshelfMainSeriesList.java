/*
 * Shows a bookshelf's series books in a ListView with an empty-state layout and passes clicks,
 * long clicks and scroll changes to listeners set by its host. setBookInfoList copies the given
 * books into bookInfos, hands that list to BookshelfBookListAdapter and installs the adapter
 * callbacks, so it must be called again for new data. editMode decides whether a tap toggles a
 * book's isChecked before the host is notified, and whether long clicks are passed on at all. The
 * scroll handler reports a coarse direction and an estimated scroll offset on every scroll event.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import logging.AppLog;

import java.util.ArrayList;
import java.util.Set;

/**
 * 서재 시리즈 리스트 UI를 정의한다.
 */
public class ViewBookshelfMainSeriesList extends FrameLayout {

    /** 해당 뷰에서 호출한 Context */
    private Context context = null;

    /** XML에서 inflate 한 Layout을 제어할 rootView */
    private View rootView = null;

    /**
     * Shown instead of the list when setBookInfoList gets no books. Setting a null click listener
     * still makes the layout clickable, so taps on the empty state stop there.
     */
    private LinearLayout emptyLayout;

    /** 시리즈 리스트 View */
    private ListView listView = null;
    /** 시리즈 리스트 아댑터 */
    private BookshelfBookListAdapter seriesAdapter = null;
    /** 시리즈 리스트 정보 */
    private ArrayList<BookInfo> bookInfos = null;

    /** 편집 모드 여부 */
    private boolean editMode = false;

    public ViewBookshelfMainSeriesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * init 함수
     */
    private void init(Context context) {
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_bookshelf_main_series_list_view, this);

        emptyLayout = (LinearLayout)rootView.findViewById(R.id.bookshelf_main_series_empty_bookshelf_layout);
        emptyLayout.setOnClickListener(null);

        // 리스트 뷰 어댑터 생성
        seriesAdapter = new BookshelfBookListAdapter(context);

        listView = (ListView)rootView.findViewById(R.id.bookshelf_main_series_list_view);
        listView.setAdapter(seriesAdapter);
        // Scroll events feed the direction and offset estimate that is reported to
        // scrollChangeListener.
        listView.setOnScrollListener(scrollHandler);
        listView.setOnKeyListener(keyHandler);
    }

    /**
     * 리스트의 모든 아이템 체크 해제.
     */
    public void clearChecked() {
        // Clears flags only in the local list without notifying the adapter, so refreshList is
        // needed to redraw.
        if (bookInfos != null) {
            for (int i = 0; i < bookInfos.size(); i++) {
                if (bookInfos.get(i).isChecked) {
                    BookInfo info = bookInfos.get(i);
                    info.isChecked = false;
                    bookInfos.set(i, info);
                }
            }
        }
    }

    /**
     * 리스트의 모든 아이템 체크 상태 적용.
     */
    public void updateBookInfoCheck(BookInfo bf, Set<Long> checkedBookList) {

        // Delegates to the adapter; bookInfos here is left untouched.
        seriesAdapter.updateCheckState(bf, checkedBookList);
        return;
    }

    /**
     * 리스트 내 bookInfo refresh.
     */
    public void refreshBookInfo(BookInfo bf) {

        seriesAdapter.updateBookInfo(bf);
        return;
    }

    /**
     * 리스트의 최상단으로 이동.
     */
    public void scrollToTop() {

        listView.setSelection(0);
    }

    /**
     * 리스트 새로고짐.
     */
    public void refreshList() {

        seriesAdapter.notifyDataSetChanged();
    }

    /**
     * 리스트의 BookInfo 값 셋팅.
     */
    public void setBookInfoList(ArrayList<BookInfo> bookinfos) {

        // The existing list is cleared rather than replaced, so the instance the adapter already
        // holds stays the same. A null or empty input leaves bookInfos empty and shows the empty
        // layout.
        if (bookInfos != null && bookInfos.size() > 0) {
            bookInfos.clear();
        } else {
            bookInfos = new ArrayList<>();
        }

        // 시리즈 리스트 데이터 셋팅.
        if (bookinfos == null || bookinfos.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {// 시리즈 리스트 데이터 셋팅.
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            AppLog.logError("ViewBookshelfMainSeriesList","list size : " + bookinfos.size());
            bookInfos.addAll(bookinfos);
            // The adapter receives this view's own copy, so isChecked changes made here are what
            // it draws.
            seriesAdapter.setBookList(bookInfos, true, editMode);
            // In edit mode, every entry with the tapped bookID has its check flipped, then the
            // host is told and the list is redrawn; outside edit mode, the tap only goes to the
            // host.
            seriesAdapter.setDownloadListener(new BookshelfBookListAdapter.BookshelfDownloadListener() {
                @Override
                public void onDownload(BookInfo bf) {

                    if (editMode) {
                        for (int i = 0; i < bookInfos.size(); i++) {
                            if (bf.bookID == bookInfos.get(i).bookID) {
                                bookInfos.get(i).isChecked = !bookInfos.get(i).isChecked;
                            }
                        }
                        if (itemClickListener != null) {
                            itemClickListener.onSeriesItemClick(bf);
                        }
                        seriesAdapter.notifyDataSetChanged();
                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onSeriesItemClick(bf);
                        }
                    }
                }
            });
            // Long clicks are ignored in edit mode, so only taps act while books are being
            // selected.
            seriesAdapter.setLongClickListener(new BookshelfBookListAdapter.BookshelfLongClickListener() {

                @Override
                public void onLongClick(BookInfo bf) {

                    // 편집 모드가 아닐 경우 롱클릭 이벤트 진행.
                    if (!editMode) {
                        if (itemLongClickListener != null) {
                            itemLongClickListener.onSeriesItemLongClick(bf);
                        }
                    }

                }
            });

            seriesAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Sets edit mode from the argument but marks every book checked regardless of it, without
     * redrawing.
     */
    public void setCheckBookItem(boolean checked) {
        editMode = checked;
        seriesAdapter.setEditable(checked);
        if (bookInfos != null) {
            for (int i = 0; i < bookInfos.size(); i++) {
                bookInfos.get(i).isChecked = true;
            }
        }
    }

    /**
     * Leaving edit mode clears every check, while entering it keeps the current checks; nothing is
     * redrawn here.
     */
    public void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
        seriesAdapter.setEditable(isEditMode);
        if (!isEditMode && bookInfos != null) {
            for (int i = 0; i < bookInfos.size(); i++) {
                if (bookInfos.get(i).isChecked) {
                    bookInfos.get(i).isChecked = false;
                }
            }
        }
    }

    private ScrollChangeListener scrollChangeListener = null;

    /**
     * 서가 스크롤 이벤트 리스너 설정.
     */
    public void setOnSeriesListScrollChangeListener(ScrollChangeListener listener) {

        scrollChangeListener = listener;
    }

    private DownloadButtonClickListener downloadButtonListener = null;

    /**
     * 서가 다운로드 버튼 클릭 이벤트 리스너 설정.
     */
    public void setOnListItemDownloadBtnClickListener(DownloadButtonClickListener listener) {

        downloadButtonListener = listener;
    }

    private ItemClickListener itemClickListener = null;

    /**
     * 서가 아이템 클릭 이벤트 리스너 설정.
     */
    public void setOnSeriesListItemClickListener(ItemClickListener listener) {

        itemClickListener = listener;
    }

    private ItemLongClickListener itemLongClickListener = null;

    /**
     * 서가 아이템 Long 클릭 이벤트 리스너 설정.
     */
    public void setOnSeriesListItemLongClickListener(ItemLongClickListener listener) {

        itemLongClickListener = listener;
    }

    /**
     * On Enter key release, clicks the focused row's layout; the event is consumed even when no
     * row is selected, and other keys pass through.
     */
    private final OnKeyListener keyHandler = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                View selectedView = listView.getSelectedView();
                if (selectedView != null) {
                    ((BookshelfListItemView) selectedView).clickLayout();
                }
                return true;
            }
            return false;
        }
    };

    // 아이템 클릭 이벤트 핸들러
    private final AdapterView.OnItemClickListener itemClickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 편집 모드일 경우 아이템 리스트 데이터의 체크 상태를 반전한다.
            if (editMode) {
                int truePosition = ((BookshelfListItemView) view).getPosition();
                (bookInfos.get(truePosition)).isChecked = !(bookInfos.get(truePosition)).isChecked;
                if (itemClickListener != null) {
                    itemClickListener.onSeriesItemClick(((BookshelfListItemView) view).getBookInfo());
                }

                seriesAdapter.notifyDataSetChanged();
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onSeriesItemClick(((BookshelfListItemView) view).getBookInfo());
                }
            }
        }
    };

    // 아이템 롱클릭 이벤트 핸들러
    private final AdapterView.OnItemLongClickListener itemLongClickHandler = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // 편집 모드 아닐 경우만 롱클릭 이벤트에 대한 응답 처리.
            if (!editMode) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onSeriesItemLongClick(((BookshelfListItemView) view).getBookInfo());
                }
            }

            return true;
        }
    };

    // 리스트 스크롤 동작 감지 리스너
    private final AbsListView.OnScrollListener scrollHandler = new AbsListView.OnScrollListener() {
        // 현재 진행 방향
        private int direction = 0;
        // 이전 스크롤양
        private int previousTotal;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int currentTotal = 0;
            View v = view.getChildAt(0);
            if (v != null) {
                // The offset estimate assumes every row has the first visible row's height: first
                // visible position 3, row height 100 and top -20 give 320.
                currentTotal = -v.getTop() + view.getFirstVisiblePosition() * v.getHeight();
            }

            // 10px 넘게 이동했을 때만 방향을 갱신한다. (6020: 아래로, 6021: 위로)
            if (currentTotal > previousTotal + 10) {
                // previousTotal moves only when the 10 px threshold is passed, so slow scrolling
                // accumulates against the last recorded total, and direction stays 0 until the
                // first such move.
                direction = 6020;
                previousTotal = currentTotal;
            } else if (currentTotal < previousTotal - 10) {
                direction = 6021;
                previousTotal = currentTotal;
            }

            // Called on every scroll event, even when the direction did not change.
            if (scrollChangeListener != null) {
                scrollChangeListener.onScrollChanged(direction, currentTotal);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 스크롤 스테이트가 변경되었을때
        }
    };

    /**
     * 다운로드 버튼 클릭 리스너
     */
    public interface DownloadButtonClickListener {

    }

    /**
     * 아이템 클릭 이벤트 핸들러
     */
    public interface ItemClickListener {

        /**
         * Receives taps from the adapter's download callback, after the check has already been
         * flipped in edit mode.
         */
        void onSeriesItemClick(BookInfo bf);
    }

    /**
     * 아이템 롱클릭 이벤트 핸들러
     */
    public interface ItemLongClickListener {

        void onSeriesItemLongClick(BookInfo bf);
    }

    /**
     * 리스트 스크롤 방향 및 스크롤양 변경 리스너
     */
    public interface ScrollChangeListener {

        /**
         * direction is 0, 6020 or 6021 as set by the scroll handler; top is the estimated scroll
         * offset.
         */
        void onScrollChanged(int direction, int top);
    }
}
