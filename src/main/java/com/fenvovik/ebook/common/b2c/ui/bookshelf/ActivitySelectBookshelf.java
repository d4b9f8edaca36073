/*
 * Lets the user pick a target bookshelf for moving a book and returns that shelf to the caller.
 * onCreate takes the current shelf id from the bookshelfOid extra and wires the views. It binds
 * the adapter to filteredBookshelves before loadBookshelves fills that list, so both work on the
 * same list object. loadBookshelves also replaces the shared
 * BookshelfNewInfoList.bookshelfNewInfoList with a fresh copy from BookDao and leaves the default
 * shelf and the book's current shelf out of the shown list. A row click marks one shelf and
 * records its position; the complete button returns RESULT_OK, while the back button or back key
 * returns RESULT_CANCELED.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import adapter.BookshelfSelectAdapter;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfoList;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import app.db.BookDao;
import logging.AppLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * [책장선택] UI 화면을 정의한다.
 */
public class ActivitySelectBookshelf extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Sequence of the book's current shelf as a string, compared with getBookshelfSeq. It stays
     * "1" when the intent has no extras; with extras but no bookshelfOid, Bundle.getLong yields 0,
     * giving "0".
     */
    private String selectedOid = "1";
    /**
     * Index of the chosen shelf in the full list, derived in the item click listener; stays -1
     * until a row is clicked.
     */
    private int selectedPosition = -1;

    private View backButton;
    private View completeButton;

    private Vector allBookshelves = null;                       // 전체 책장 목록

    private ArrayList<BookshelfNewInfo> filteredBookshelves = null;   // 책장 목록
    private BookshelfNewInfo selectedBookshelf = null;

    /**
     * Full-list index of the current shelf minus one, or -1 when it is not found; used to map
     * filtered positions back to the full list.
     */
    private int currentBookshelfIndex = -1;

    private ListView listView;
    private BookshelfSelectAdapter bookshelfAdapter;
    private LinearLayout emptyLayout;


    /**
     * Requires listView, emptyLayout and filteredBookshelves to exist, so onCreate calls it last.
     * Any exception is logged, and whatever was added to the list before the failure stays there.
     */
    private void loadBookshelves() {
        try {
            // 책장 목록 조회.
            BookshelfNewInfoList.bookshelfNewInfoList = new Vector<>(BookDao.getInstance().loadBookshelves());
            allBookshelves = BookshelfNewInfoList.bookshelfNewInfoList;

            // 책장 > 책장명, 책장 키 추출.
            if (allBookshelves != null && allBookshelves.size() > 0) {
                BookshelfNewInfo info;

                // Each shelf either joins filteredBookshelves or, when it is the current shelf,
                // sets currentBookshelfIndex to i - 1; the default shelf never joins the list.
                for (int i = 0; i < allBookshelves.size(); i++) {
                    info = (BookshelfNewInfo) allBookshelves.get(i);

                    // 기본책장만 제외하고 보여준다.
                    if (!info.getBookshelfName().equals("\uae30\ubcf8\ucc45\uc7a5")) {
                        // 현재 이동할 책의 책장을 제외하고 보여준다.
                        if (!info.getBookshelfSeq().equals(selectedOid))
                            filteredBookshelves.add(info);
                        else
                            currentBookshelfIndex = i - 1;
                    } else {
                        // 기본책장이 현재 책의 책장이라면 그 위치를 기록한다.
                        if (info.getBookshelfSeq().equals(selectedOid))
                            currentBookshelfIndex = i - 1;
                    }
                }
            }

            // 책장 목록이 존재할 경우 리스트를 보여준다.
            if (filteredBookshelves.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLog.logError("ActivitySelectBookshelf", "selectBookshelfList : " + e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v == completeButton) {
            Intent intent = new Intent();
            // Without a selection the result is still RESULT_OK, but the intent carries neither
            // extra, so the caller has to check for them.
            if (selectedBookshelf != null) {
                intent.putExtra("selected_position", selectedPosition);
                intent.putExtra("selected_bookshelf", selectedBookshelf);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Unchecks every row before checking the clicked one, so at most one shelf is checked
            // at a time.
            int size = filteredBookshelves.size();

            for (int i = 0; i < size; i++) {
                filteredBookshelves.get(i).isChecked = false;
            }
            filteredBookshelves.get(position).isChecked = true;

            selectedBookshelf = filteredBookshelves.get(position);

            // Shifts the filtered position past the removed current shelf, then adds one. Take a
            // full list of default, A, B and C with B as the current shelf: currentBookshelfIndex
            // is 1 and the filtered list is A, C. Clicking C (position 1) gives 1, bumped to 2, so
            // selectedPosition is 3, which is C's full-list index. Clicking A (position 0) gives
            // 1.
            int selectIdx = position;
            if (currentBookshelfIndex != -1 && currentBookshelfIndex <= selectIdx)
                selectIdx++;

            selectedPosition = selectIdx + 1;

            bookshelfAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bookshelf);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            long bookshelfOid = intent.getExtras().getLong("bookshelfOid");
            selectedOid = String.valueOf(bookshelfOid);
            AppLog.info5("bookshelfOid ==> " + selectedOid);
        }

        backButton = findViewById(R.id.sub_title_menu_btn_layout);
        backButton.setOnClickListener(this);

        completeButton = findViewById(R.id.title_btn_complete);
        completeButton.setVisibility(View.VISIBLE);
        completeButton.setOnClickListener(this);

        TextView title = (TextView)findViewById(R.id.title_txt_name);
        title.setText(getString(R.string.select_bookshelf_title));

        emptyLayout = (LinearLayout)findViewById(R.id.select_bookshelf_empty_layout);

        // Created before the adapter so that the adapter and loadBookshelves share this one list
        // instance.
        filteredBookshelves = new ArrayList<>();
        bookshelfAdapter = new BookshelfSelectAdapter(this, filteredBookshelves);

        listView = (ListView)findViewById(R.id.select_bookshelf_list_view);
        listView.setAdapter(bookshelfAdapter);
        listView.setOnItemClickListener(itemClickListener);

        loadBookshelves();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        return false;
    }
}
