/*
 * Builds a book search screen inside the sub-contents layout and hides the main contents while it
 * is shown. A search term runs SQLiteBooksDatabase.bookSearchAndSortBy, whose result is -1 when
 * nothing matched. After each query the shared BookInfoList.bookList is copied into
 * allSearchBookItems, which the list adapter displays. A sort dialog in the result header re-runs
 * the query with another column. initView must run first, because every other method uses the
 * views it looks up; pressPreviousOrBack removes the screen and shows the main contents again.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.CustomArcCircleView;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Extends View, but nothing in this class adds the instance to a layout; it uses View's static
 * inflate and View.OnClickListener, and its fields keep the screen's state between calls.
 */
public class BookShelfSearchView  extends View{
    
    private LinearLayout optionMainContentsLayout;
    private LinearLayout optionSubContentsLayout;
    private LinearLayout bookshelfSearchMain = null;
    private LinearLayout bookshelfSearchInputwordsLayout;
    private FrameLayout bookshelfSearchListviewLayout;
    private RelativeLayout bookshelfSearchListviewHeader = null;
    private ListView bookshelfSearchListview;
    private LinearLayout searchItemView;
    private Button bookshelfSearchTopGoback;
    private ImageView bookshelfTopSearchClear;
    private LinearLayout bookshelfSearchListviewNobookItems;
    private TextView bookshelfSearchMiddleTxt;
    private TextView bookshelfSearchMiddleTxtSorting;
    private LinearLayout bookshelfSearchMiddleBtnSorting;
    private TextView bookshelfTopSearchWords;
    private Button bookshelfTopSearchDo;
    /**
     * Backing list for the adapter; it stays null until the first search and is afterwards only
     * cleared and refilled in place.
     */
    private ArrayList<BookInfo> allSearchBookItems;
    /**
     * Raw Vector that points at BookInfoList.bookList; its elements are cast to BookInfo when
     * copied.
     */
    private Vector allSearchBookLists;
    private SearchListViewAdapter searchListViewAdapter;
    /**
     * Result of the last query; -1 means no book matched, which selects the empty panel and
     * changes what the clear button does. It starts at 0.
     */
    private int returnSearchItemsNum;
    private Context context;
    private AlertDialog.Builder sortAlertBuilder;
    /**
     * Kept as a field so the dialog's item listener can dismiss it after a choice.
     */
    private AlertDialog sortAlert;
    
    public BookShelfSearchView(Context context) {
        super(context);
        
        this.context = context;
    }
    
    /**
     * 검색 화면을 구성.
     */
    public void initView(LinearLayout optionMainContentsLayout, LinearLayout optionSubContentsLayout) {
        this.optionMainContentsLayout = optionMainContentsLayout;
        this.optionSubContentsLayout = optionSubContentsLayout;
        this.optionMainContentsLayout.setVisibility(View.GONE);
        this.optionSubContentsLayout.setVisibility(View.VISIBLE);
        
        bookshelfSearchMain = (LinearLayout)inflate(context, R.layout.bookshelf_search_main, optionSubContentsLayout);
        
        bookshelfSearchTopGoback = (Button)bookshelfSearchMain.findViewById(R.id.bookshelf_search_top_goback);
        bookshelfSearchTopGoback.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TabMenu.instance.ClearKeyPad();
                pressPreviousOrBack();
            }
        });
        
        bookshelfSearchInputwordsLayout = (LinearLayout)bookshelfSearchMain.findViewById(R.id.bookshelf_search_inputwords_layout);
        bookshelfSearchInputwordsLayout.setVisibility(View.VISIBLE);
        
        bookshelfSearchListviewLayout = (FrameLayout)bookshelfSearchMain.findViewById(R.id.bookshelf_search_listview_layout);
        bookshelfSearchListview = (ListView)bookshelfSearchMain.findViewById(R.id.bookshelf_search_listview);
        bookshelfSearchListview.setOnItemClickListener(new listviewOnItemClickListener());
        bookshelfSearchListviewNobookItems = (LinearLayout)bookshelfSearchMain.findViewById(R.id.bookshelf_search_listview_nobook_items);
        
        bookshelfTopSearchWords = (TextView)bookshelfSearchMain.findViewById(R.id.bookshelf_top_search_words);
        // The watcher is attached before the text is cleared, so the clearing below also goes
        // through onTextChanged.
        bookshelfTopSearchWords.addTextChangedListener(new SearchWordTextWatcher());
        if(bookshelfTopSearchWords.length() != 0) {
            bookshelfTopSearchWords.setText("");
        }
        
        bookshelfTopSearchWords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                
                // Only the keyboard's search action is consumed; any other action returns false so
                // the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
                    changeViewandSearchQuery();
                    handled = true;
                }
                return handled;
            }
        });
        
        bookshelfTopSearchClear = (ImageView)bookshelfSearchMain.findViewById(R.id.bookshelf_top_search_clear);
        bookshelfTopSearchClear.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                bookshelfTopSearchWords.setText(""); //입력해놓은 단어를 지우기
                // After a search that found nothing, the empty panel is swapped back for the input
                // panel; after a search with results, the result list stays visible.
                if(returnSearchItemsNum == -1) { //검색안된 것도 지우고, 화면을 입력화면으로 바꾸기
                    bookshelfSearchListviewNobookItems.setVisibility(View.GONE);
                    bookshelfSearchInputwordsLayout.setVisibility(View.VISIBLE);
                }
                showKeyPad();
            }
        });
        
        bookshelfTopSearchDo = (Button)bookshelfSearchMain.findViewById(R.id.bookshelf_top_search_do);
        bookshelfTopSearchDo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                changeViewandSearchQuery();
            }          
        });
        
        // The keypad opens at once, and any results left from an earlier search are cleared before
        // the screen is used.
        showKeyPad();
        refreshListviewItems();
    }
    
    //검색 화면과 검색 결과 화면 변경 및 DB쿼리 수행
    public void changeViewandSearchQuery() {
        //검색어를 키보드로 입력했으면 검색결과를 보여줌.
        if(bookshelfTopSearchWords.length() >= 1) {
            bookshelfSearchInputwordsLayout.setVisibility(View.GONE);
            bookshelfSearchListviewLayout.setVisibility(View.VISIBLE);
            searchListQuery(bookshelfTopSearchWords.getText().toString().trim());
            TabMenu.instance.ClearKeyPad();
        } else {//검색어를 입력하지 않으면, 검색 화면 유지 
            bookshelfSearchListviewLayout.setVisibility(View.GONE);
            bookshelfSearchInputwordsLayout.setVisibility(View.VISIBLE);
            showKeyPad();
        }
    }
    
    //검색 단어 입력시 키보드 출현
    private void showKeyPad() {
        bookshelfTopSearchWords.requestFocus();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(bookshelfTopSearchWords, 0);
    }
    
    //검색 단어로 쿼리하기
    private void searchListQuery(String searchWords) {
        // The column comes from the header's current label, so a new search keeps the order the
        // user last picked.
        returnSearchItemsNum = (int) SQLiteBooksDatabase.getInstance().bookSearchAndSortBy(searchWords, getCurrentSortColumn());
        setSearchListItems();
        if(returnSearchItemsNum != -1) {
            bookshelfSearchListview.setVisibility(View.VISIBLE);
            bookshelfSearchListviewNobookItems.setVisibility(View.GONE);
        } else {
            bookshelfSearchListview.setVisibility(View.GONE);
            bookshelfSearchListviewNobookItems.setVisibility(View.VISIBLE);
            refreshListviewItems();
        }
        setSearchListAdapterAndAlignView();
        TabMenu.instance.ClearKeyPad();
    }
    
    /**
     * The list is created on first use and otherwise emptied before every element of the shared
     * Vector is copied in, so it ends with the same order and size as BookInfoList.bookList; each
     * title is also logged.
     */
    private void setSearchListItems() {
        allSearchBookLists = BookInfoList.bookList;
        if(allSearchBookItems == null) {
            allSearchBookItems = new ArrayList<BookInfo>();
        } 
        if(!allSearchBookItems.isEmpty()) {
            allSearchBookItems.clear();
        }
            
        for(int i=0; i < allSearchBookLists.size(); i++) {
            // An element that is not a BookInfo would throw ClassCastException here.
            allSearchBookItems.add((BookInfo) allSearchBookLists.get(i));
            Log.e("###", "#### "+allSearchBookItems.get(i).title);
        }
    }
    
    /**
     * The header is looked up once and cached until pressPreviousOrBack resets it; its child views
     * are looked up on every call. The count text reads allSearchBookItems.size(), so the list
     * must already be filled or cleared, e.g. three copied books give "검색결과 (총 3건)".
     */
    private void setSearchListAdapterAndAlignView() {
        if(bookshelfSearchListviewHeader == null) {
            bookshelfSearchListviewHeader = (RelativeLayout)bookshelfSearchMain.findViewById(R.id.bookshelf_search_result_layout);
        }
        bookshelfSearchMiddleTxt = (TextView)bookshelfSearchListviewHeader.findViewById(R.id.bookshelf_search_middle_txt);
        bookshelfSearchMiddleTxt.setText("검색결과 (총 "+allSearchBookItems.size()+"건)");
        
        bookshelfSearchMiddleTxtSorting = (TextView)bookshelfSearchListviewHeader.findViewById(R.id.bookshelf_search_middle_txt_sorting);
        bookshelfSearchMiddleBtnSorting = (LinearLayout)bookshelfSearchListviewHeader.findViewById(R.id.bookshelf_search_middle_btn_sorting);
        
        // With an empty field there is nothing to re-sort, so the sort button is disabled.
        if(bookshelfTopSearchWords.length() == 0) {
            bookshelfSearchMiddleBtnSorting.setEnabled(false);
        } else {
            bookshelfSearchMiddleBtnSorting.setEnabled(true);
        }
        
        // Each call sets a new listener, replacing the one from the previous call.
        bookshelfSearchMiddleBtnSorting.setOnClickListener(new OnClickListener() {
            
            // These fields belong to the anonymous listener and keep their values across clicks.
            private String sortFromDB;
            private String sortName;
            private String selectedItem;
            
            public void onClick(View v) {
                
                // The order here defines the index given to the dialog and mapped back from the
                // chosen item.
                final CharSequence[] items = {BookShelf.SORT_DOWN, BookShelf.SORT_TITLE, BookShelf.SORT_AUTHOR, BookShelf.SORT_READ};
                if (sortAlertBuilder == null) {
                    sortAlertBuilder = new AlertDialog.Builder(BookShelfSearchView.this.context);
                }
                // The header label picks the preselected index; any label other than the first
                // three maps to 3.
                int selected=0;
                if(bookshelfSearchMiddleTxtSorting.getText().equals(BookShelf.SORT_DOWN)) {
                    selected = 0;
                } else if(bookshelfSearchMiddleTxtSorting.getText().equals(BookShelf.SORT_TITLE)) {
                    selected = 1;
                } else if(bookshelfSearchMiddleTxtSorting.getText().equals(BookShelf.SORT_AUTHOR)) {
                    selected = 2;
                } else {
                    selected = 3;
                }
                sortAlertBuilder.setTitle("정렬");
                // A choice maps the display label to its DB column, writes the label into the
                // header so later searches use it, and re-runs the query with the current term.
                sortAlertBuilder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                   
                    public void onClick(DialogInterface dialog, int item) {
                        selectedItem = (String) items[item];
                        sortName = selectedItem;
                        if(BookShelf.SORT_DOWN.equals(sortName)) {
                            sortFromDB = BookShelf.SORT_COLUMN_IMPORT_DATE;
                            bookshelfSearchMiddleTxtSorting.setText(BookShelf.SORT_DOWN);
                        } else if(BookShelf.SORT_TITLE.equals(sortName)) {
                            sortFromDB = BookShelf.SORT_COLUMN_TITLE;
                            bookshelfSearchMiddleTxtSorting.setText(BookShelf.SORT_TITLE);
                        } else if(BookShelf.SORT_AUTHOR.equals(sortName)) {
                            sortFromDB = BookShelf.SORT_COLUMN_AUTHOR;
                            bookshelfSearchMiddleTxtSorting.setText(BookShelf.SORT_AUTHOR);
                        } else {
                            sortFromDB = BookShelf.SORT_COLUMN_ACCESS_DATE;
                            bookshelfSearchMiddleTxtSorting.setText(BookShelf.SORT_READ);
                        }
                        
                        // With an empty field no query runs and the result list is simply cleared.
                        if(bookshelfTopSearchWords.length() != 0) {
                            
                            // On a match the shared list is copied again; on -1 the displayed list
                            // is emptied.
                            if((int)SQLiteBooksDatabase.getInstance().bookSearchAndSortBy(bookshelfTopSearchWords.getText().toString().trim(), sortFromDB) != -1) {
                                setSearchListItems();
                            } else {
                                refreshListviewItems();
                            }
                            
                        } else {
                            refreshListviewItems();
                        }
                        // The header count and adapter are refreshed before the stored dialog is
                        // dismissed.
                        setSearchListAdapterAndAlignView();
                        sortAlert.dismiss();
                    }
                });
                
                // The builder is reused, but a new dialog is created on each click with the
                // current preselected index.
                sortAlert = sortAlertBuilder.create();
                sortAlert.show();
            }
            
        });
        
        // The adapter is created once; it is set on the ListView and notified on every call.
        if(searchListViewAdapter == null) {
            searchListViewAdapter = new SearchListViewAdapter();
        }
        bookshelfSearchListview.setAdapter(searchListViewAdapter);
        refreshSearchAdpater();
    }
    
    public void refreshSearchAdpater() { 
        searchListViewAdapter.notifyDataSetChanged();
    }
    
    //헤더에 표시된 정렬 라벨에 맞는 컬럼, 헤더가 없으면 가져온 날짜 순
    private String getCurrentSortColumn() {
        if(bookshelfSearchListviewHeader == null || bookshelfSearchMiddleTxtSorting == null) {
            return BookShelf.SORT_COLUMN_IMPORT_DATE;
        }
        String label = bookshelfSearchMiddleTxtSorting.getText().toString();
        if(BookShelf.SORT_TITLE.equals(label)) {
            return BookShelf.SORT_COLUMN_TITLE;
        } else if(BookShelf.SORT_AUTHOR.equals(label)) {
            return BookShelf.SORT_COLUMN_AUTHOR;
        } else if(BookShelf.SORT_READ.equals(label)) {
            return BookShelf.SORT_COLUMN_ACCESS_DATE;
        }
        return BookShelf.SORT_COLUMN_IMPORT_DATE;
    }
    
    /**
     * Clears the list in place and does nothing while it is still null; it does not notify the
     * adapter itself.
     */
    private void refreshListviewItems() {
        if(allSearchBookItems != null) {
            if(!allSearchBookItems.isEmpty()) {
                allSearchBookItems.clear();
            }
        }
    }
    
    /**
     * The position indexes allSearchBookItems, which is the list the adapter shows.
     */
    private class listviewOnItemClickListener implements AdapterView.OnItemClickListener {
        BookInfo openBookInfo;
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openBookInfo = allSearchBookItems.get(position);
            // An empty lock password opens the viewer, but only when the edit button state is off;
            // a locked book goes to the lock process whatever that state is.
            if(openBookInfo.lockpw.length() == 0) {
                if (!HandlePreference.getEditButton()) {
                    if (openBookInfo != null) {
                        BookShelf.getInstance().openViewer(openBookInfo);
                    }
                }
            } else {
               TabMenu.instance.doLockBookProcess(openBookInfo);
            }
        }
    }
    
    /**
     * Reads allSearchBookItems directly, so getCount needs the list to exist; it is created in
     * setSearchListItems before the adapter is first set.
     */
    private class SearchListViewAdapter extends BaseAdapter {

        private BookInfo bookItem;
        private TextView searchListviewTitle;
        private TextView searchListviewAuthor;
        private TextView searchListviewPublisher;
        private TextView searchListviewPercentage;
        private ImageView searchListviewInfoBar;
        private CustomArcCircleView searchListviewReadingGraph;
        private ImageView searchListviewBookcover;
        private File coverImgRoot;
        private BitmapDrawable drawable;

        @Override
        public int getCount() {
            return allSearchBookItems.size();
        }

        @Override
        public Object getItem(int position) {
            return allSearchBookItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, since the items carry no other id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set on each call to overwrite
            // values left from another book.
            if (convertView == null) {
                searchItemView = (LinearLayout) inflate(context, R.layout.bookshelf_search_listview_item, null);
            } else {
                searchItemView = (LinearLayout) convertView;
            }
            bookItem = allSearchBookItems.get(position);

            if (bookItem != null) {

                searchListviewBookcover = (ImageView) searchItemView.findViewById(R.id.bookshelf_search_listview_bookcover);
                // Locked books always show the lock cover; other books use the file "cover" under
                // rootPath when it is a regular file, and the default cover otherwise.
                if(bookItem.lockpw.length() != 0) {
                    searchListviewBookcover.setImageResource(R.drawable.bookcover_lock);
                } else {
                    coverImgRoot = new File(bookItem.rootPath + "/cover");
                    if (coverImgRoot.isFile()) {
                        drawable = (BitmapDrawable) BitmapDrawable.createFromPath(bookItem.rootPath + "/cover");
                        searchListviewBookcover.setScaleType(ImageView.ScaleType.FIT_XY);
                        searchListviewBookcover.setImageDrawable(drawable);
                    } else {
                        searchListviewBookcover.setImageResource(R.drawable.defaultcover);
                    }
                }
                
                searchListviewTitle = (TextView) searchItemView.findViewById(R.id.bookshelf_search_listview_title);
                searchListviewTitle.setText(bookItem.title);
                searchListviewInfoBar = (ImageView) searchItemView.findViewById(R.id.search_listview_info_bar);
                searchListviewAuthor = (TextView) searchItemView.findViewById(R.id.bookshelf_search_listview_author);
                searchListviewPublisher = (TextView) searchItemView.findViewById(R.id.bookshelf_search_listview_publisher);

                // The info bar between author and publisher is shown only when both are non-empty,
                // e.g. an author with an empty publisher hides it.
                if (bookItem.author.length() == 0) {
                    searchListviewAuthor.setText("");
                    if (bookItem.publisher.length() == 0) {
                        searchListviewPublisher.setText("");
                    } else {
                        searchListviewPublisher.setText(bookItem.publisher);
                    }
                    searchListviewInfoBar.setVisibility(View.GONE);
                    
                } else {
                    searchListviewAuthor.setText(bookItem.author);
                    if (bookItem.publisher.length() == 0) {
                        searchListviewPublisher.setText("");
                        searchListviewInfoBar.setVisibility(View.GONE);
                    } else {
                        searchListviewPublisher.setText(bookItem.publisher);
                        searchListviewInfoBar.setVisibility(View.VISIBLE);
                    }
                }

                // The same whole-number value feeds both the percentage text and the arc graph.
                int percent = (int) StringUtil.getBigDecimal4Double(bookItem.readPercent, 0, "U");

                searchListviewPercentage = (TextView) searchItemView.findViewById(R.id.bookshelf_search_listview_percentage);
                searchListviewPercentage.setText(String.valueOf(percent));

                searchListviewReadingGraph = (CustomArcCircleView) searchItemView.findViewById(R.id.bookshelf_search_listview_reading_graph);
                // Both branches pass the same value to the graph.
                if (percent != 0) {
                    searchListviewReadingGraph.setValue(percent);
                } else {
                    searchListviewReadingGraph.setValue(0);
                }
            }
            return searchItemView;
        }

    }
    
    /**
     * Keeps the clear button in step with the field's text; only onTextChanged does any work.
     */
    private class SearchWordTextWatcher implements TextWatcher {
   
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When the field becomes empty the clear button is hidden and the keypad is
            // requested; while text remains the button is shown.
            if(s.length() == 0) {
                showKeyPad();
                bookshelfTopSearchClear.setVisibility(View.GONE);
            } else {
                bookshelfTopSearchClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
        
    }
    
    /**
     * Clears the results, resets the search flag, refreshes the bookshelf items, removes the
     * inflated views and restores the main buttons before swapping the two layouts back.
     */
    public void pressPreviousOrBack() {
        refreshListviewItems();
            
        TabMenu.isSearchLayoutVisible = false;
        BookShelf.instance.refreshBookitem();
        // Resetting the cached header makes the next screen look up its new header, and
        // getCurrentSortColumn falls back to import date until then.
        bookshelfSearchListviewHeader = null;
        bookshelfSearchMain.removeAllViews();
        optionSubContentsLayout.removeAllViews();
        BookShelf.instance.initSearchEditSortButton();
        
        // The empty panel is already detached by the removals above, so hiding it only resets that
        // view's state.
        bookshelfSearchListviewNobookItems.setVisibility(View.GONE);
        
        optionMainContentsLayout.setVisibility(View.VISIBLE);
        optionSubContentsLayout.setVisibility(View.GONE);
    }
    
}
