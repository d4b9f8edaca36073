/*
 * Shows the signed-in user's purchased books as a paged list, with a search mode and three sort
 * orders. onResume checks the network and login state, then shows a login panel, runs a pending
 * free-download completion check, or calls ConnectMyLibrary. ConnectMyLibrary requests one page;
 * requestSuccess4MyLibraryList reads paging counters from the first returned element, appends the
 * rest to the list shared with the adapter, and sets up paging as the user scrolls. Each row's
 * download button starts a file download, and its success callback reports completion, registers
 * the book with the EPUB view helper and writes a comment JSON file. The scrollLock flag is raised
 * when a request starts and lowered in its callbacks, and most header buttons ignore taps while it
 * is raised.
 */
package com.fenvovik.ebook.common.b2c.buylist;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.StartMainNetrowkChk;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelfLogin;
import com.fenvovik.ebook.common.b2c.common.BookAlertDialog;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.ConverNumberForamt;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EBookClientNetworkChk;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.JSONFileManager;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.reader.epub.EpubViewHelper;
import com.fenvovik.ebook.common.b2c.reader.epub.IViewHelper;
import com.fenvovik.ebook.common.b2c.store.BitmapManager;
import com.fenvovik.ebook.common.b2c.store.ILoginControl;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookFiledownload;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookFiledownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookMyLibraryList;
import com.fenvovik.ebook.common.b2c.store.model.app.FreeDownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookFiledownload;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookFiledownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookMyLibraryList;
import com.fenvovik.ebook.common.b2c.store.model.app.IFreeDownloadComplete;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequestError;
import com.fenvovik.ebook.common.b2c.store.parser.dto.EbookHttpUrl;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 나의 서재 화면
 */
public class BuyList extends ListActivity 
					implements IEBookMyLibraryList, IEBookFiledownload, 
					IEBookFiledownloadComplete, ILoginControl, IFreeDownloadComplete {
	/**
	 * DEFAULT is the plain purchase list and SEARCH is used while the search bar is open. The mode
	 * decides whether a new sort reruns runSearch or ConnectMyLibrary, which empty-state child is
	 * shown, and whether the result-count text is written.
	 */
	private enum BUYLIST_TYPE {
		DEFAULT,SEARCH,
	};
	
	/** 구매일순 정렬 값 */
	public static final String SORTTXT_BUYDATE  = "구매일순";
	/** 책제목순 정렬 값 */
	public static final String SORTTXT_TITLE  = "책제목순";
	/** 저자명순 정렬 값 */
	public static final String SORTTXT_AUTHOR = "저자명순";
	
	/** 정렬 종류 - 구매일 */
	private static final String SORTTYPE_BUYDATE ="1";
	/** 정렬 종류 - 제목 */
	private static final String SORTTYPE_TITLE = "2";
	/** 정렬 종류 - 저자 */
	private static final String SORTTYPE_AUTHOR = "3";
	/** 정렬 타입 - 내림차순 값 */
	private static final String SORTORDER_DESENDING = "1";
	/** 정렬 타입 - 오름차순 값 */
	private static final String SORTORDER_ASCENDING = "0";

	/**
	 * Static handle to the most recently created BuyList, assigned in onCreate.
	 */
	public static BuyList instance;

	/**
	 * The framework list with id android.R.id.list; its footer is the BuyListMoreItem view added
	 * in create().
	 */
	private ListView mListItemLstCtrl;
	
	/** 리스트 아이템 담기는 어레이 */ 
	private ArrayList<XmlStoreParserDataSub> maryRcvListItem = new ArrayList<XmlStoreParserDataSub>();
	
	/** ListView 호출하는 어댑터*/
	private BookMyLibraryItemAdapter bookMyLibraryItemAdapter;
	/** 데이터 없을시 레이아웃 */
	private LinearLayout noBookLayout;
	
	private View mBuyListTopDefaultLayout;
	private View mBuyListTopSearchLayout;

	private Button  mBuyListBookSearchBtnCtrl;	/** 도서 검색 창 열기 버튼 컨트럴 */
	private Button  mBuyListBookSearchRunBtnCtrl;	/** 도서 검색 버튼 컨트럴 */
	private EditText mBuyListBookSearchRunTxtCtrl; /** 도서 검색 입력창 컨트럴 */
	private Button  mBuyListBookSearchBackBtnCtrl; /** 도서 검색 창 닫기 버튼 컨트럴 */
	private ImageButton mBuyListBookSearchClearBtnCtrl; /** 도서 검색 입력창 리셋 버튼 컨트럴 */
	
	private View mBuyListMiddleLayout; /** 도서 검색 후 결과 레아이웃 */
	private TextView middleTxtGuideResultCtrl;	/** 도서 검색 후 결과 텍스트 출력 */
	private View mBuyListMiddleSortLayoutCtrl;	/** 도서 정렬 버튼 레이아웃 */
	private View mBuyListInputwordLayoutCtrl;	/** 도서 검색 레이아웃 */
	private TextView mBuyListMiddleSortTextCtrl;	/** 도서 정렬 텍스트 출력 */

	Bundle sndBundle = new Bundle();
	
	/** 검색어 */
	private String txtSearchValue = "";
	 
	/** 최대페이지 */
	private int maxPage = -1;
	
	/** 현재페이지 */
	private int curPage = 1;
	
	/** 총개수 */
	private int totalCount = -1;
	
	/** 현재페이지 아이템수 */
	private int curCount = -1; 
	
	/** 현재 구매내역 타입 */
	private BUYLIST_TYPE curBuyListType = null;
	
	/** 현재 구매내역 소트타입 */
	private String curBuyListSortType = null;
	
	/** 스크롤락 */
	private boolean scrollLock = true;
	
	/** MoreView 컨트럴 */ 
	private BuyListMoreItem moreItem = null;
	
	/** 도서 정렬 창 */
	private AlertDialog sortAlert;
	
	private BookShelfLogin bookShelfLogin;
	
	private ConverNumberForamt converNumberForamt;

	private LinearLayout listMainContentsLayout;
	private LinearLayout listMainSubcontentsLayout;

	/** 데이터 적재 */
	private ArrayList<XmlStoreParserDataSub> parserList;
	
	/**
	 * Created in onResume; the handler below dismisses it, and for message 1 it first switches to
	 * the home tab.
	 */
	private ProgressDialog waitProgDialog;	
	private Handler waitDialogHandler;
	
	/**
	 * Comma-separated barcodes of free-download items still pending, mirrored from
	 * HandlePreference by getFreeDownBarcode.
	 */
	private String mSaveFreeDownBarcode = "";
	
	/**
	 * Set by requestSuccess4FiledownloadComplete. The next onResume then only refreshes the
	 * adapter's downloaded-book data instead of reloading the list, and it clears the flag again.
	 */
	private boolean isDownloading = false;
	
	/**
	 * The footer is shown when either the rows already listed or the page just received reach this
	 * count.
	 */
	private final int FOOTER_VISIBLE_MIN_SIZE = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		// Makes sure a server address is chosen before any request is built from EbookHttpUrl.
		if(EbookHttpUrl.STOREMAIN_XML == null || EbookHttpUrl.STOREMAIN_XML.equals("")) {
			EbookHttpUrl.changeServer();
		}
		
		setContentView(R.layout.buylist);
		
		// 창 세팅
		create();

		converNumberForamt = new ConverNumberForamt();

	}

	/**
	 * 창 세팅
	 */
	private void create() {
		// Must run after setContentView, since every view is looked up here. Opens in default
		// mode: top bar shown, search input panel hidden, sort set to purchase date, and empty
		// search text.
		noBookLayout = (LinearLayout) findViewById(R.id.buylist_no_book_backgound);
		
		mBuyListMiddleLayout = findViewById(R.id.buylist_middle_layout);
		mBuyListMiddleSortLayoutCtrl = findViewById(R.id.buylist_middle_btn_sorting);
		mBuyListMiddleSortTextCtrl = (TextView) findViewById(R.id.buylist_middle_txt_sorting);
		mBuyListInputwordLayoutCtrl = findViewById(R.id.buylist_search_inputwords_layout);
		
		//TOP
		mBuyListTopDefaultLayout = findViewById(R.id.buylist_top_default_layout);
		mBuyListBookSearchBtnCtrl = (Button) findViewById(R.id.buylist_btn_search);
		//TOP
		mBuyListTopSearchLayout = findViewById(R.id.buylist_top_search_layout);
		mBuyListBookSearchRunBtnCtrl = (Button) findViewById(R.id.buylist_btn_search_run);
		mBuyListBookSearchRunTxtCtrl = (EditText) findViewById(R.id.buylist_top_search_words);
		mBuyListBookSearchBackBtnCtrl = (Button) findViewById(R.id.buylist_search_top_goback);
		mBuyListBookSearchClearBtnCtrl = (ImageButton) findViewById(R.id.buylist_top_search_clear);
		
		//MIDDLE MESSAGE
		mBuyListInputwordLayoutCtrl.setVisibility(View.GONE);
		mBuyListTopDefaultLayout.setVisibility(View.VISIBLE);
		mBuyListTopSearchLayout.setVisibility(View.GONE);
		
		mListItemLstCtrl = (ListView) findViewById(android.R.id.list);
		moreItem = new BuyListMoreItem(this);
		// The footer is added before setAdapter, which older ListView versions require. It stays
		// hidden until a response shows enough rows.
		mListItemLstCtrl.addFooterView(moreItem.getView());

		moreItem.setVisibility(View.GONE);
		
		// 뷰 초기화
		ArrayList<BookInfo> bookinfolist = SQLiteBooksDatabase.getInstance().getBookInfoList();

		bookMyLibraryItemAdapter = new BookMyLibraryItemAdapter(this, maryRcvListItem, bookinfolist);
		mListItemLstCtrl.setAdapter(bookMyLibraryItemAdapter);
		// Rows have no item click; the only action in a row is its download button.
		mListItemLstCtrl.setOnItemClickListener(null);
		mListItemLstCtrl.setFocusable(false);
		mListItemLstCtrl.setFooterDividersEnabled(false);
		
		txtSearchValue = "";
		curBuyListType = BUYLIST_TYPE.DEFAULT;
		curBuyListSortType = SORTTYPE_BUYDATE;
		mBuyListMiddleSortTextCtrl.setText(SORTTXT_BUYDATE);
		
		middleTxtGuideResultCtrl = (TextView) findViewById(R.id.middle_txt_guideresult);
		middleTxtGuideResultCtrl.setText(Html.fromHtml(getString(R.string.buylist_middle_txt_guide)));
		
		
		mBuyListBookSearchRunTxtCtrl.addTextChangedListener(searchTextWatcher);
		//엔터키 리스너
		mBuyListBookSearchRunTxtCtrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard search action behaves like the search-run button, but it is not
				// gated by scrollLock or duplicateRun. Returning false lets the default editor
				// action handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mListItemLstCtrl.setSelectionFromTop(0, 0);
					bookMyLibraryItemAdapter.clearList();
					// Concatenating with "" turns the Editable into a String snapshot of the
					// field.
					txtSearchValue = "" + mBuyListBookSearchRunTxtCtrl.getText();
					curPage = 1;
					mListItemLstCtrl.setFooterDividersEnabled(false);
					runSearch();
				}
				return false;
			}
		});
		
		//검색버튼
		mBuyListBookSearchBtnCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request is running and when TabMenu.duplicateRun
				// refuses a repeated tap. The work runs 100 ms later through postDelayed.
				if (!scrollLock) {
					if(TabMenu.duplicateRun()){
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								mListItemLstCtrl.setSelectionFromTop(0, 0);
								bookMyLibraryItemAdapter.clearList();
								goBuyListSearch();
								
							}
						}, 100);
					}
				}
			}
		});
		//돌아가기
		mBuyListBookSearchBackBtnCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!scrollLock) {
					if(TabMenu.duplicateRun()){
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								mListItemLstCtrl.setSelectionFromTop(0, 0);
								bookMyLibraryItemAdapter.clearList();
								goBuyListDefault();
								
							}
						}, 100);
					}
				}
			}
		});
		
		//검색초기화
		mBuyListBookSearchClearBtnCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other header buttons, clearing the search field is not gated by
				// scrollLock or duplicateRun.
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListItemLstCtrl.setSelectionFromTop(0, 0);
						bookMyLibraryItemAdapter.clearList();
						setBuyListSearchReset();
					}
				}, 100);
			}
		});
		//검색하기버튼
		mBuyListBookSearchRunBtnCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!scrollLock) {
					if(TabMenu.duplicateRun()){
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								mListItemLstCtrl.setSelectionFromTop(0, 0);
								bookMyLibraryItemAdapter.clearList();
								txtSearchValue = ""+mBuyListBookSearchRunTxtCtrl.getText();
								curPage = 1;
								mListItemLstCtrl.setFooterDividersEnabled(false);
								runSearch();
								
							}
						}, 100);
					}
				}
			}
		});
		
		//소트버튼
		mBuyListMiddleSortLayoutCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!scrollLock) {
					if(TabMenu.duplicateRun()){
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								showSortAlert();
								
							}
						}, 100);
					}
				}
			}
		});
		
		// Switches the tab host to tab index 1.
		findViewById(R.id.buylist_link_to_store).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 스토어 탭으로 이동
				TabMenu.instance.getTabHost().setCurrentTab(1);
			}
		});
	}
	
	/**
	 * Keeps the clear button visible only while the search field has text, e.g. "" hides it and
	 * "a" shows it.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                // The clear button follows the current field length.
                if(s.length()==0){
                	mBuyListBookSearchClearBtnCtrl.setVisibility(View.GONE);
                }else{
                	mBuyListBookSearchClearBtnCtrl.setVisibility(View.VISIBLE); 
                }
        }

        public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
	};
	
	/**
	 * 도서 구매내역 정렬 함수
	 */
	private void showSortAlert(){
				// Preselects the current sort. For example "3" gives index 2, and a null or
				// non-numeric value makes parseInt throw, which falls back to index 0.
				final CharSequence[] items = { SORTTXT_BUYDATE, SORTTXT_TITLE, SORTTXT_AUTHOR };

				int selectedItem = 0;
				
				try {
					selectedItem = Integer.parseInt(curBuyListSortType) - 1;
				} catch(Exception ex) {
					selectedItem = 0;
				}

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setTitle("정렬");
				alertBuilder.setSingleChoiceItems(items, selectedItem,
						                                  new DialogInterface.OnClickListener() {
						                                        public void onClick(DialogInterface dialog, int sel) {
											mListItemLstCtrl.setSelectionFromTop(0, 0);
						                                        	bookMyLibraryItemAdapter.clearList();
											 
											// Dialog index 0, 1 or 2 becomes "1", "2" or "3". The
											// block below then maps "2" to title, any other value
											// except "1" to author, and everything else to
											// purchase date, setting the label to match.
											curBuyListSortType = String.valueOf(sel + 1);
												
											// Paging restarts at page 1 with an empty list, so the
											// next response replaces the rows instead of appending
											// to them.
											maryRcvListItem.clear();
											curPage = 1;		
											moreItem.setVisibility(View.GONE);
												
											if (curBuyListSortType != null && !"".equals(curBuyListSortType) && !curBuyListSortType.equals(SORTTYPE_BUYDATE)) {
												if(curBuyListSortType.equals(SORTTYPE_TITLE)) {
													mBuyListMiddleSortTextCtrl.setText(SORTTXT_TITLE);
												} else {
													curBuyListSortType = SORTTYPE_AUTHOR;
													mBuyListMiddleSortTextCtrl.setText(SORTTXT_AUTHOR);
												}
											} else {
												curBuyListSortType = SORTTYPE_BUYDATE;
												mBuyListMiddleSortTextCtrl.setText(SORTTXT_BUYDATE);
											}
											
											mListItemLstCtrl.setFooterDividersEnabled(false);
											// In search mode the current search text is reused; if
											// it is blank, runSearch only shows an alert and sends
											// no request.
											if (curBuyListType == BUYLIST_TYPE.SEARCH){
												runSearch();
											}else{
												ConnectMyLibrary();
											}								                                      
						                                   dialog.dismiss();
						                               }
											});
		    sortAlert = alertBuilder.create();
		    sortAlert.show(); 
	}
	
	/**
	 * 구매내역 검색창으로 전환
	 */
	private void goBuyListSearch(){
		// Enters search mode with the sort reset to purchase date and the results cleared. No
		// request is sent until the user runs a search.
		curBuyListType = BUYLIST_TYPE.SEARCH;	
		
		mBuyListTopDefaultLayout.setVisibility(View.GONE);
		mBuyListTopSearchLayout.setVisibility(View.VISIBLE);
		
		mBuyListMiddleSortTextCtrl.setText(SORTTXT_BUYDATE);
		curBuyListSortType = SORTTYPE_BUYDATE;
		setBuyListSearchReset();
		openKeypad();
	}
	
	/**
	 * 구매내역창으로 전환
	 */
	private void goBuyListDefault() {	
		
		// Leaves search mode and restores the default header, guide text and purchase-date sort.
		// It empties the search text before requesting page 1, so the request is unfiltered.
		TabMenu.instance.ClearKeyPad();
		
		curPage = 1;
		mListItemLstCtrl.setFooterDividersEnabled(false);
		moreItem.setVisibility(View.GONE);
		
		curBuyListType = BUYLIST_TYPE.DEFAULT;
		
		mBuyListTopDefaultLayout.setVisibility(View.VISIBLE);
		mBuyListTopSearchLayout.setVisibility(View.GONE);
		mBuyListMiddleLayout.setVisibility(View.VISIBLE);
		middleTxtGuideResultCtrl.setVisibility(View.VISIBLE);
		
		mBuyListInputwordLayoutCtrl.setVisibility(View.GONE);
		mListItemLstCtrl.setVisibility(View.VISIBLE);
		
		mBuyListMiddleSortTextCtrl.setText(SORTTXT_BUYDATE);
		middleTxtGuideResultCtrl.setText(Html.fromHtml(getString(R.string.buylist_middle_txt_guide)));
		
		curBuyListSortType = SORTTYPE_BUYDATE;
		mBuyListBookSearchRunTxtCtrl.setText("");
		txtSearchValue = "";
		
		maryRcvListItem.clear();
		ConnectMyLibrary();
	}
	/**
	 * 도서 검색 창을 리셋한다.
	 */
	private void setBuyListSearchReset() {
		// Clears results and search text, then swaps the list for the search input panel without
		// sending a request.
		mListItemLstCtrl.setFooterDividersEnabled(false);
		moreItem.setVisibility(View.GONE);
		curPage = 1;
		mBuyListBookSearchRunTxtCtrl.setText("");
		
		txtSearchValue = "";
		mBuyListInputwordLayoutCtrl.setVisibility(View.VISIBLE);
		mListItemLstCtrl.setVisibility(View.GONE);
		middleTxtGuideResultCtrl.setVisibility(View.GONE);
		mBuyListMiddleLayout.setVisibility(View.GONE);
		middleTxtGuideResultCtrl.setText("");
		
		maryRcvListItem.clear();
	}
	/**
	 * 검색하기
	 */
	private void runSearch() {
		// A query made only of spaces trims to length 0, so it shows an alert and sends nothing.
		// Otherwise the untrimmed text stays in txtSearchValue and is sent by ConnectMyLibrary.
		moreItem.setVisibility(View.GONE);
		maryRcvListItem.clear();
		if(txtSearchValue.trim().length() == 0){
			// 입력한 검색 정보가 없습니다.
			CustomAlertDialog.showAlertDialog(this,  CustomAlertDialog.BUYLIST_SEARCH_VALUE_NOTFOUND);
		}else{
			TabMenu.instance.ClearKeyPad();
			mBuyListMiddleLayout.setVisibility(View.VISIBLE);
			mListItemLstCtrl.setVisibility(View.VISIBLE);
			middleTxtGuideResultCtrl.setVisibility(View.VISIBLE);
			mBuyListInputwordLayoutCtrl.setVisibility(View.GONE);
			ConnectMyLibrary();
		}
	}
	/**
	 *  키패드 열기
	 */
	private void openKeypad(){
		// The field gets focus before showSoftInput so the keyboard attaches to it.
		mBuyListBookSearchRunTxtCtrl.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mBuyListBookSearchRunTxtCtrl, 0);
	}
	
	/**
	 * Back key-down is always consumed. If the login panel is showing, Back goes to the login
	 * view. In search mode, an empty field closes the search and a filled field is cleared. In
	 * every other case the app-exit dialog opens.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {

		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:

				if(listMainSubcontentsLayout.isShown()){

					bookShelfLogin.pressPreviousOrBack();

					return true;

				}else{
					if(curBuyListType == BUYLIST_TYPE.SEARCH && mBuyListBookSearchRunTxtCtrl != null && mBuyListBookSearchRunTxtCtrl.getText().toString().trim().length()==0){
						mBuyListBookSearchBackBtnCtrl.performClick();
						return true;
					}else if(curBuyListType == BUYLIST_TYPE.SEARCH && mBuyListBookSearchRunTxtCtrl != null && mBuyListBookSearchRunTxtCtrl.getText().toString().trim().length()!=0){
						mBuyListBookSearchClearBtnCtrl.performClick();
						return true;
					}else{						
						// Otherwise Back shows the exit dialog and is consumed.
						TabMenu.instance.appExitDialog();
						return true;
					}
				}
			}
		// Non-Back key-down events fall through to here and, like every key-up, reach the default
		// dispatch.
		default:
			break;
		}

		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new handler is made on each resume. Every message dismisses the progress dialog if one
		// exists, and message 1 first switches to tab 0.
		waitDialogHandler = new Handler(){
			public void handleMessage(Message msg) {
			  super.handleMessage(msg);
			  
			  if(msg.what == 1){
				  // 홈 탭으로 이동
				  TabMenu.instance.tabHost.setCurrentTab(0);			  
			  }
			  
			  if(waitProgDialog != null)
				  waitProgDialog.dismiss();
			}
		 };
		
		if(EBookClientNetworkChk.chkClientNetwork()){
			
			waitProgDialog = new ProgressDialog(this);
			waitProgDialog.setMessage("잠시만 기다려 주세요.");
			
			// Only the first resume after a download skips this login and reload decision. For
			// example, auto-login with an empty stored ID shows the login panel; a stored ID with
			// a pending free download runs the completion check; any other stored ID reloads the
			// list from page 1.
			if(!isDownloading){
				boolean isAutoLogin = HandlePreference.getAutoLogin();
				listMainContentsLayout = (LinearLayout)findViewById(R.id.list_main_contents_layout);
				listMainSubcontentsLayout = (LinearLayout)findViewById(R.id.list_main_subcontents_layout);
						
				if(isAutoLogin || TabMenu.mIsLogin){
					if("".equals(HandlePreference.getLoginID())){
						// Message 0 only dismisses the progress dialog.
						waitDialogHandler.sendEmptyMessage(0);
						if(bookShelfLogin==null){
							//loginID 검사를 앞단에서 했는데 혹시나 이문제가 생기면 innitView에서 loginID 를 다시 검사해서
							// 가능할지 어떨지는 모르겠음......
							// loginID가 없는 이유는 혹시 로그아웃을 하고 왔을경우를 생각해서 
							bookShelfLogin = new BookShelfLogin(this);
						}
						bookShelfLogin.initView(listMainContentsLayout, listMainSubcontentsLayout);
						
					}else{
						// getFreeDownBarcode reloads mSaveFreeDownBarcode from preferences and
						// counts its entries. The completion callbacks call ConnectMyLibrary
						// afterwards, so the list still loads.
						if(HandlePreference.getFreeDownload() && !HandlePreference.getFreeDownloadCompleted()) { 
							
							int barCount = getFreeDownBarcode(); 
							
							FreeDownloadComplete fdown = new FreeDownloadComplete(BuyList.this, this, mSaveFreeDownBarcode, barCount);
							fdown.checkFreeDownloadCompleted();
							
						}else{
							maryRcvListItem.clear();
							ConnectMyLibrary();
						}
					}
				}else{
					waitDialogHandler.sendEmptyMessage(0);
					
					// 자동 로그인이 되어 있지않아 로그인 창을 알린다
					if("".equals(HandlePreference.getLoginID())){
						if(bookShelfLogin==null){
							bookShelfLogin = new BookShelfLogin(this);
						}

						bookShelfLogin.initView(listMainContentsLayout, listMainSubcontentsLayout);

					}else{
						maryRcvListItem.clear();
						ConnectMyLibrary();
					}
					// 로그인이 이미 했으면 mIsLogin 값이 true이다
				}
			}else{
				// Returning from a download only rebinds the SQLite book list, so the new book's
				// button is disabled without reloading any pages.
				updateMyLibraryAdapter();
			}
			isDownloading = false;
		}else{
			// 네트워크 연결상태를 확인하여 주십시오
			CustomAlertDialog.checkLoginDialog(this, 17, true);
			// Without a network the alert is shown and message 1 moves to the home tab.
			waitDialogHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * 나의 서재 - 도서 리스트 요청
	 */
	public synchronized void ConnectMyLibrary(){
		
		// Blocks buttons and scroll paging until a callback clears the flag. curBuyListSortType
		// must be non-null here; create() sets it first.
		scrollLock = true;
		String reqSortOrder;
		
		// Purchase-date sort sends SORTORDER_ASCENDING ("0"), and title or author sort sends
		// SORTORDER_DESENDING ("1").
		if(curBuyListSortType.equals(SORTTYPE_BUYDATE)){
			reqSortOrder = SORTORDER_ASCENDING;
		}else{
			reqSortOrder = SORTORDER_DESENDING;
		}
		
		// The page, sort type, order and search text go out together, and the reply arrives in
		// requestSuccess4MyLibraryList or requestError4MyLibraryList.
		EBookMyLibraryList eml = new EBookMyLibraryList(this,this,
				String.valueOf(curPage), curBuyListSortType, reqSortOrder, txtSearchValue);
		eml.eBookMyLibraryList();
	}
	
	public void updateMyLibraryAdapter() {
		// Refreshes only the downloaded-book data used to disable buttons; the loaded rows stay as
		// they are.
		if(bookMyLibraryItemAdapter != null){
			ArrayList<BookInfo> bookinfolist = SQLiteBooksDatabase.getInstance().getBookInfoList();
			bookMyLibraryItemAdapter.setBookInfoList(bookinfolist);
		}
	}
	
	/**
	 * 받은 도서 목록을 리스트에 반영
	 */

	private void SetBuyBookList(){
		
		// parserList has already lost its header element, so it holds only books. An empty page
		// shows the empty layout: child 0 in search mode and child 1 otherwise.
		if (parserList.size() != 0) {
			noBookLayout.setVisibility(View.GONE);	
			for(int i=0; i < parserList.size(); i++){
				maryRcvListItem.add(parserList.get(i));
			}
			listInit();
		}else {
			noBookLayout.setVisibility(View.VISIBLE);
			if(curBuyListType == BUYLIST_TYPE.SEARCH){
				noBookLayout.getChildAt(0).setVisibility(View.VISIBLE);
				noBookLayout.getChildAt(1).setVisibility(View.GONE);
			}else{
				noBookLayout.getChildAt(0).setVisibility(View.GONE);
				noBookLayout.getChildAt(1).setVisibility(View.VISIBLE);
			}
		}
		
		if(curBuyListType == BUYLIST_TYPE.SEARCH) {
			// The "#" in the result string is replaced by the total; with totalCount 23 it becomes
			// "23".
			middleTxtGuideResultCtrl.setText(this.getString(R.string.buylist_txt_search_result).replace("#", String.valueOf(totalCount)));
		}
	}
	
		
	
	/**
	 * If pages remain, the footer shows a "more" state and scrolling to the end loads the next
	 * page. On the last page the footer becomes a scroll-to-top control and the scroll listener is
	 * removed.
	 */
	private void listInit(){
		if(curPage < maxPage){
			moreItem.setOnTouchListener(null);		
			moreItem.showMore(curPage, curCount, totalCount);
			mListItemLstCtrl.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Example: totalItemCount 21 (20 rows plus the footer) and 8 visible give
					// count 13, so reaching item 13 requests the next page. totalItemCount counts
					// the footer, and the zero check skips an empty list.
					int count = totalItemCount - visibleItemCount;
					if(firstVisibleItem >= count && totalItemCount != 0){			
						if (!scrollLock) {
							// The lock is set before curPage++, so repeated onScroll calls during
							// the request do not skip a page or request it twice.
							scrollLock = true;
							curPage++;	
							ConnectMyLibrary();
						}
					}									
				}
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
			});				
		}else{
			moreItem.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Each of the footer's first three children is pressed along with the footer
					// while touched. On release the list scrolls to the top 100 ms later, and
					// returning true consumes every touch.
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						((LinearLayout)v).getChildAt(0).setPressed(true);
						((LinearLayout)v).getChildAt(1).setPressed(true);
						((LinearLayout)v).getChildAt(2).setPressed(true);
						v.setPressed(true);	
						break;
					case MotionEvent.ACTION_UP:
						((LinearLayout)v).getChildAt(0).setPressed(false);
						((LinearLayout)v).getChildAt(1).setPressed(false);
						((LinearLayout)v).getChildAt(2).setPressed(false);
						v.setPressed(false);
						v.postDelayed(new Runnable() {
					        public void run() {
					        	mListItemLstCtrl.setSelectionFromTop(0, 0);
					        }
					    }, 100);
						break;
					default:
						((LinearLayout)v).getChildAt(0).setPressed(false);
						((LinearLayout)v).getChildAt(1).setPressed(false);
						((LinearLayout)v).getChildAt(2).setPressed(false);
						v.setPressed(false);
						break;
					}			
					return true;
				}
			});	
			moreItem.showScrollUp();
			mListItemLstCtrl.setOnScrollListener(null);
		}
		//버튼 클릭시나 데이터 갱신 시 리스트 변경
		bookMyLibraryItemAdapter.notifyDataSetChanged();
	}	
	
	private long lastClickTime = 0;
	/**
	 * Returns true when the call is allowed. The first call is allowed, and later calls are
	 * allowed only when more than 1500 ms have passed since the last allowed one; refused calls do
	 * not move lastClickTime. Example: calls at T, T+1000 and T+1600 return true, false, true.
	 */
	public boolean duplicateRun(){
		
		boolean isDuplication = false;
		
		long clickTime = System.currentTimeMillis();
		
		if(lastClickTime == 0 || (clickTime - lastClickTime) > 1500){
			lastClickTime = clickTime;
			isDuplication = true;
		}else{
			isDuplication = false;
		}
		
		return isDuplication;
	}
	
	/**
	 * 도서 아이템 Adapter
	 */

	private class BookMyLibraryItemAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private SimpleDateFormat dateFormat;

		private Date parsedDate;

		/**
		 * Books already on the device, compared with each row by barcode and sub-barcode in
		 * getView.
		 */
		private ArrayList<BookInfo> mDownBookList;

		/** 디테일화면 넘어가는 도서 데이터 */ 
		private ArrayList<XmlStoreParserDataSub> maryBookMyLibraryListItem = new ArrayList<XmlStoreParserDataSub>();		
		
		public BookMyLibraryItemAdapter(Context context, ArrayList<XmlStoreParserDataSub> items,ArrayList<BookInfo> downbooklist){

			parsedDate = null;
			
			mContext = context;
			// This is the activity's maryRcvListItem itself, so both sides see the same rows.
			maryBookMyLibraryListItem = items;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dateFormat = new SimpleDateFormat("yyyy.MM.dd' 'HH:mm");
			mDownBookList = downbooklist;
		}
		
		/**
		 *  아이템 추가 후 리스트 갱신
		 * 
		 */
		@SuppressWarnings("unused")
		private void DataSetChanged(XmlStoreParserDataSub xmlData) {
			maryBookMyLibraryListItem.add(xmlData);
			notifyDataSetChanged();
		}
		
		/**
		 * bookInfo List 갱신 해주는 함수
		 * downbooklist: 갱신된 bookinfo의 list
		 */
		private void setBookInfoList(ArrayList<BookInfo> downbooklist) {
			// Replaces the downloaded-book list and redraws, so the download buttons are evaluated
			// again.
			mDownBookList = downbooklist;
			notifyDataSetChanged();
		}
		
		/**
		 * 데이터 초기화
		 */
		public void clearList(){
			// Also empties the activity's maryRcvListItem, since both names refer to one list.
			maryBookMyLibraryListItem.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public XmlStoreParserDataSub getItem(int position) {
			return maryBookMyLibraryListItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Counts only book rows; the ListView adds the footer on top of this count.
			return maryBookMyLibraryListItem.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			// A fresh row is inflated for each position instead of reusing convertView, so the
			// listener below always belongs to a new view.
			view = mInflater.inflate( R.layout.store_my_library_list_item, null);		
			
			view.setFocusable(false);

			XmlStoreParserDataSub item = getItem(position);
			
			/** 해당 아이템이 NULL이 아닐 때*/ 
			if (item != null) {
				
				ImageView bookCuromiImgCtrl;//큐로미 북이냐 아니냐.
				ImageView bookCoverImgCtrl;
				TextView bookTitleTxtCtrl;
				TextView bookAuthorTxtCtrl;
				ImageView bookLine;
				TextView bookPublisherTxtCtrl;
				TextView bookDownEnableEndDateTxtCtrl;

				ImageButton bookDownBtnCtrl;			
				
				//큐로미 여부
				boolean curomi = false; 
				
				//다운가능 유효 기간 보여줄지 유무
				boolean showEndDateYn = false;
				
				//상태값이 5인 경우 다운로드 버튼 비활성화
				boolean status5 = false;
				
				// Three flags come from the row data: a sub-barcode starting with "481" shows the
				// marker image, ShowEndDateYn "Y" shows the end-date row, and status "5" disables
				// the download button. Null and empty values leave a flag false.
				if(item.mXi.getSubBarcode() != null && !"".equals(item.mXi.getSubBarcode())){ 
					if(item.mXi.getSubBarcode().startsWith("481")) curomi = true; 
				}
				
				if(item.mXi.getShowEndDateYn() != null && !"".equals(item.mXi.getShowEndDateYn())){
					if(item.mXi.getShowEndDateYn().equals("Y")) showEndDateYn = true;
				}
				
				if(item.mXi.getStatus() != null && !"".equals(item.mXi.getStatus())){
					if(item.mXi.getStatus().equals("5")) status5 = true;
				}
				
				bookCuromiImgCtrl = (ImageView)view.findViewById(R.id.img_curomi);
				bookCoverImgCtrl = (ImageView)view.findViewById(R.id.img_mlli_book_cover);
				bookTitleTxtCtrl = (TextView)view.findViewById(R.id.txt_mlli_book_title);
				bookAuthorTxtCtrl = (TextView)view.findViewById(R.id.txt_mlli_book_author);
				bookLine = (ImageView) view.findViewById(R.id.txt_mlli_book_line);
				bookPublisherTxtCtrl = (TextView)view.findViewById(R.id.txt_mlli_book_publisher);
				bookDownEnableEndDateTxtCtrl = (TextView)view.findViewById(R.id.txt_mlli_book_end_date);
				bookDownBtnCtrl = (ImageButton)view.findViewById(R.id.btn_mlli_book_down);
				
				if(curomi) bookCuromiImgCtrl.setVisibility(View.VISIBLE);
				else bookCuromiImgCtrl.setVisibility(View.GONE);
				
				// The text view's parent is toggled, so the whole end-date row is hidden, not only
				// the text.
				if(showEndDateYn) ((View)bookDownEnableEndDateTxtCtrl.getParent()).setVisibility(View.VISIBLE);
				else ((View)bookDownEnableEndDateTxtCtrl.getParent()).setVisibility(View.GONE);

				if(status5) bookDownBtnCtrl.setEnabled(false);
				else bookDownBtnCtrl.setEnabled(true);
				
				//Image Cacche가 되어 있지 않은 경우 디폴트 이미지 셋팅
				BitmapManager.SetBookCover(item.mXi.getCoverUrl(), bookCoverImgCtrl, BitmapManager.ImageType.NONE_REFLECTION);
				
				//도서 제목 
				bookTitleTxtCtrl.setText(item.mXi.getTitle());
				
				//도서 저자 
				bookAuthorTxtCtrl.setText(item.mXi.getAuthor());
				
				//도서 출판사
				bookPublisherTxtCtrl.setText(item.mXi.getPublisher());
				
				// The divider between author and publisher appears only when both are non-blank
				// after trimming.
				if(item.mXi.getAuthor().trim().length()!= 0 && item.mXi.getPublisher().trim().length() != 0) bookLine.setVisibility(View.VISIBLE);
				else bookLine.setVisibility(View.GONE);

				//구매내역인경우 다운가능유효기한에 다운로드 가능일을 적용하기 위함
				bookDownEnableEndDateTxtCtrl.setText(item.mXi.getDownEndDate());
				// Starts at 1 and becomes 3 when any downloaded book matches: same barcode and
				// either the same sub-barcode, an empty stored sub-barcode, or an empty row
				// sub-barcode. For example, row barcode B with sub-barcode "" matches a stored B
				// with sub-barcode S.
				int down_typeR = 1;
				
				for (int i = 0; i < mDownBookList.size(); i++) {
					BookInfo bookInfo = mDownBookList.get(i); 
					if (bookInfo.barCode.equals(item.mXi.getBarCode()) && bookInfo.subBarcode.equals(item.mXi.getSubBarcode())) {
						bookDownBtnCtrl.setEnabled(false);
						down_typeR = 3;
					} else if(bookInfo.barCode.equals(item.mXi.getBarCode()) && bookInfo.subBarcode.equals("")) { //sub바코드가 없을 경우
						bookDownBtnCtrl.setEnabled(false);
						down_typeR = 3;
					} else if(bookInfo.barCode.equals(item.mXi.getBarCode()) && item.mXi.getSubBarcode().equals("")) {
						bookDownBtnCtrl.setEnabled(false);  //item sub바코드가 없을경우
						down_typeR = 3;
					}
				}

				// The listener below is an anonymous class, so it captures this final copy.
				final int down_type = down_typeR;
				
				bookDownBtnCtrl.setFocusable(true);
				bookDownBtnCtrl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type 2 shows the download-problem alert and type 3 the re-download
						// alert; any other type starts the file download of this row's item.
						if(TabMenu.duplicateRun()){
							if(down_type == 2) {
								CustomAlertDialog.showAlertDialog(BuyList.this, CustomAlertDialog.DOWNLOAD_PROBLEM);
							} else if (down_type == 3) {
								CustomAlertDialog.showAlertDialog(BuyList.this, CustomAlertDialog.RE_DOWNLOAD_PROBLEM);
							} else {
								EBookFiledownload efd = new EBookFiledownload(BuyList.this,BuyList.this, item, 1);
								efd.eBookFiledownload();
							}
						}
					}
				});
			}
			return view;
		}
	}		
	
	/**
	 * 나의 서재 요청 성공
	 */
	@Override
	public void requestSuccess4MyLibraryList(ArrayList<XmlStoreParserDataSub> requestDataList) {
		
		// deleteCachedBitmap is called before the new page's covers bind.
		BitmapManager.deleteCachedBitmap();
		
		parserList = requestDataList;
		
		// The first element carries paging metadata in mXis, not a book; it is read here and
		// removed below. Each counter is overwritten only when its field is non-blank.
		XmlStoreParserDataSub item = parserList.get(0);
		
		String mCount = item.mXis.getCount();
		String mTotalCount = item.mXis.getTotalCount();
		String mMaxItemPosition = item.mXis.getMaxItemPosition();
		String mCurrentItemPosition = item.mXis.getCurrentItemPosition();
		
		if( mCount != null && mCount.trim().length() != 0 ){
			curCount = Integer.parseInt(mCount);
		}
		if( mTotalCount != null && mTotalCount.trim().length() != 0 ){
			totalCount = Integer.parseInt(mTotalCount);
		}
		if( mMaxItemPosition != null && mMaxItemPosition.trim().length() != 0) {
			// Example: count "20", total "45", max "3" and current "1" give curPage 1 < maxPage 3,
			// so listInit sets up paging.
			maxPage = Integer.parseInt(mMaxItemPosition);
		}
		if( mCurrentItemPosition != null && mCurrentItemPosition.trim().length() != 0) {
			curPage = Integer.parseInt(mCurrentItemPosition);
		}
		
		parserList.remove(0);
		
		// maryRcvListItem has not had this page appended yet, so it holds the earlier pages.
		// Example: 0 earlier and 8 new rows hide the footer; 0 earlier and 10 new rows show it.
		if((maryRcvListItem!= null && maryRcvListItem.size()>=FOOTER_VISIBLE_MIN_SIZE) || (parserList!=null && parserList.size()>=FOOTER_VISIBLE_MIN_SIZE)){
			moreItem.setVisibility(View.VISIBLE);
			mListItemLstCtrl.setFooterDividersEnabled(true);
		}else{
			moreItem.setVisibility(View.GONE);
			mListItemLstCtrl.setFooterDividersEnabled(false);
		}
		
		SetBuyBookList();

		// Released only after the rows are in place, which re-enables the buttons and scroll
		// paging.
		scrollLock = false;
		
		// If the launching intent carries rcvBookData and the receive status is book or gift
		// download, the matching book from this page is downloaded. The status is reset to NONE in
		// the download callbacks, which stops later pages from repeating it.
		Bundle mRcvBundle = this.getIntent().getExtras();
		
		if(mRcvBundle != null){
			
			XmlStoreParserDataSub xmlData = new XmlStoreParserDataSub();
			xmlData = mRcvBundle.getParcelable("rcvBookData");
			
			if(xmlData != null){
				
				if( StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.BOOKDOWN || StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.GIFTICONDOWN ){
					outisdeDownLoad(xmlData);
				}
			}
		}
	}
	/**
	 * 외부에서 요청된 도서를 목록에서 찾아 다운로드
	 */
	private void outisdeDownLoad(XmlStoreParserDataSub xmlData){
		
		// Searches only the page just received, and stops at the first barcode match; if nothing
		// matches, nothing happens.
		for(int i = 0; i < parserList.size(); i++){
			XmlStoreParserDataSub item = parserList.get(i);
			if( xmlData.mXi.getBarCode().equals(item.mXi.getBarCode()) ){
				EBookFiledownload efd = new EBookFiledownload(BuyList.this, BuyList.this, item, 1);
				efd.eBookFiledownload();
				break;
			}
		}		
	}

	/**
	 * 나의 서재 요청 실패
	 */
	@Override
	public void requestError4MyLibraryList(String errorCode){
		// Released first so the screen is usable again after the alert.
		scrollLock = false;
		String returnMsg = EbookHttpRequest.getReturnMsg();
		
		// A server message takes priority. Otherwise a non-blank code not starting with "00" is
		// shown as a numeric alert and any other code goes to the shared error handler; only in
		// that branch does the screen also move to tab 0.
		if(StringUtil.getStringCheck(returnMsg)){
			CustomAlertDialog.showAlertDialog(this,"알림",returnMsg);
		}else{
			// 에러코드와 인풋텍스트만을 판단한다.
			if(StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")){
				CustomAlertDialog.showAlertDialog(this, Integer.valueOf(errorCode));
			} else {
				EbookHttpRequestError.ebookHttpRequestError(errorCode, this);
			}
			
			if(TabMenu.instance != null && TabMenu.instance.getTabHost() != null){
				TabMenu.instance.getTabHost().setCurrentTab(0);
			}
			
		}
	}
	/**
	 * 도서 다운로드 성공
	 */
	@Override
	public void requestSuccess4Filedownload(XmlStoreParserDataSub selectedData) {

		// Completion type 5 is used when the app was launched for a book download, and 2
		// otherwise. Resetting the receive status afterwards stops outisdeDownLoad from firing
		// again on later pages.
		EBookFiledownloadComplete fdc =	new EBookFiledownloadComplete(BuyList.this,BuyList.this, selectedData);

		if(StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.BOOKDOWN ){
			fdc.setDownloadCompliteType(5);		
		}else{
			fdc.setDownloadCompliteType(2);		
		}
		
		fdc.eBookFiledownloadComplete();
		
		// 다운로드 완료 요청 후 수신 타입 초기화
		StartMainNetrowkChk.mRcvStatus = StartMainNetrowkChk.ReceiveType.NONE;
		IViewHelper epubViewHelper = new EpubViewHelper();
		
		BookInfo info = SQLiteBooksDatabase.getInstance().selectBookInfoBySubBarCode(selectedData.mXi.getBarCode(),selectedData.mXi.getSubBarcode());
		// The reader key is the barcode unless the sub-barcode starts with "489", in which case
		// the sub-barcode is used. Example: barcode B with sub-barcode "489S" gives key "489S".
		// The length check keeps substring(0,3) from throwing on shorter values.
		String bookkey = info.barCode;
		if(!info.subBarcode.equals("") && info.subBarcode.length() >= 3)
		{
			if(info.subBarcode.substring(0,3).equals("489") == true)
				bookkey = info.subBarcode;
		}
		
		// Registers the stored book's path and details with the EPUB helper under the current
		// login ID, then writes its comment data into the same root path.
		epubViewHelper.addEpubBook(info.rootPath, bookkey, info.title, info.author, info.publisher, "", info.genre, "0", "drm", info.category, "",HandlePreference.getLoginID());
		commentDataInit(selectedData.mXi.getBarCode(), selectedData.mXi.getSubBarcode(), selectedData.mXi.getDownFileType(), info.rootPath);
	}
	/**
	 * 도서 다운로드 실패
	 */
	@Override
	public void requestError4Filedownload(String errorCode) {
		// "OVER_SIZE" gets no alert here. For other errors the receive status is reset only when
		// no server message was shown.
		if(errorCode != null && errorCode.equals("OVER_SIZE")){
			// 용량 초과는 여기서 따로 알리지 않는다
		}else{
			String returnMsg = EbookHttpRequest.getReturnMsg();
			
			if(StringUtil.getStringCheck(returnMsg)){
				CustomAlertDialog.showAlertDialog(this,"알림",returnMsg);
			}else{
				// 에러코드와 인풋텍스트만을 판단한다.
				if(StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")){
					CustomAlertDialog.showAlertDialog(this, Integer.valueOf(errorCode));
				} else {
					EbookHttpRequestError.ebookHttpRequestError(errorCode, this);
				}
				StartMainNetrowkChk.mRcvStatus = StartMainNetrowkChk.ReceiveType.NONE;
			}
		}
	}
	/**
	 * 도서 다운로드 완료 결과 성공
	 */
	@Override
	public void requestSuccess4FiledownloadComplete(XmlStoreParserDataSub selectedData) {
		// The next onResume then refreshes the download markers instead of reloading the list.
		isDownloading = true;
	}
	
	/**
	 * 도서 다운로드 완료 결과 실패
	 */
	@Override
	public void requestError4FiledownloadComplete(String errorCode) {
	}
	
	@Override
	public void processAfterLogin(int sel) {
		
		// Records the selected tab in TabMenu. A pending free download runs its completion check
		// first, which reloads the list in its callbacks; otherwise the login panel is swapped for
		// the list and page 1 is requested.
		TabMenu.instance.TAB_NUMBER = sel;
		
		if(HandlePreference.getFreeDownload() && !HandlePreference.getFreeDownloadCompleted()) { 
			
			int barCount = getFreeDownBarcode(); 
			
			FreeDownloadComplete fdown = new FreeDownloadComplete(BuyList.this, this, mSaveFreeDownBarcode, barCount);
			fdown.checkFreeDownloadCompleted();
			
		}else {
		
			listMainContentsLayout.setVisibility(View.VISIBLE);
			listMainSubcontentsLayout.setVisibility(View.GONE);

			ConnectMyLibrary();
		}
	}

	/**
	 * 기본 다운로드 완료 전문의 성공
	 */
	@Override
	public void requestSuccess4FreeDownloadComplete(ArrayList<XmlStoreParserDataSub> requestDataList) {
		DebugSet.Debug("TAG", "requestSuccess4FreeDownloadComplete");
		// Element 1 holds the result. "OK" clears all free-download preferences. Otherwise
		// nok_barcode is read as comma-separated "code:barcode" entries, and codes "001" and "004"
		// are collected again. ConnectMyLibrary runs at the end in every case.
		if(requestDataList.size() > 1) {
			if(requestDataList.get(1).mXi.getResult().equals("OK")) {
				HandlePreference.setFreeDownload(false);
				HandlePreference.setFreeDownloadCompleted(true);
				HandlePreference.setFreeDownloadBarcode("");
			} else {
				String [] freeEventErrList;
				String [] freeEventErrBook; 
				String freeDownBarcode = requestDataList.get(1).mXi.getNok_barcode();
				String saveDownBarcode = "";
				
				if(freeDownBarcode.indexOf(",") >= 0) {
					freeEventErrList = freeDownBarcode.split(","); 
				} else {
					freeEventErrList = new String[]{freeDownBarcode};
				}
				
				// Cleared so that addFreeDownBarcode rebuilds the pending list from this response
				// alone.
				mSaveFreeDownBarcode = "";
				
				// Example: "001:A,002:B,004:C" collects A and C into "A,C". Entries without a
				// colon, or with other codes, add nothing.
				for(int i = 0; i < freeEventErrList.length; i++) {
					if(freeEventErrList[i].indexOf(":") >= 0) {
						freeEventErrBook = freeEventErrList[i].split(":");
						if(freeEventErrBook.length > 1 && freeEventErrBook[0].equals("001")) {
							saveDownBarcode = addFreeDownBarcode(freeEventErrBook[1]);
						}else if(freeEventErrBook.length > 1 && freeEventErrBook[0].equals("004")){
							saveDownBarcode = addFreeDownBarcode(freeEventErrBook[1]);
						}
						// 다음 항목이 누적된 바코드에 이어 붙도록 갱신
						mSaveFreeDownBarcode = saveDownBarcode;
					}
				}
				
				// The rebuilt list is persisted, and the field is reloaded from preferences so
				// both agree.
				HandlePreference.setFreeDownloadBarcode(saveDownBarcode);
				mSaveFreeDownBarcode =	HandlePreference.getFreeDownloadBarcode();
				
				// The dialog opens only when barcodes remain. Its OK button retries the completion
				// check when credentials are available and the download is still pending.
				if(mSaveFreeDownBarcode != null && !mSaveFreeDownBarcode.equals("")) {
					BookAlertDialog dialog = new BookAlertDialog(this){};
					dialog.setPositiveButton(getString(R.string.alert_txt_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {	
							if(HandlePreference.getAutoLogin() || (!HandlePreference.getLoginID().equals("") && !HandlePreference.getLoginPW().equals(""))){
								if(HandlePreference.getFreeDownload() && !HandlePreference.getFreeDownloadCompleted()) {
									int BarCount = getFreeDownBarcode(); 
									FreeDownloadComplete fdown = new FreeDownloadComplete(BuyList.this,  BuyList.this, mSaveFreeDownBarcode, BarCount);
									fdown.checkFreeDownloadCompleted();
								}
							}
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton(getString(R.string.alert_txt_cancle), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					dialog.getDialog(getString(R.string.alert_txt_freeEventPopupErr_title), getString(R.string.alert_txt_freeEventPopupErr_msg));
					dialog.show();
				}
			}
		}

		ConnectMyLibrary();
	}
	
	/**
	 * 기본 다운로드 완료 전문의 실패
	 */
	@Override
	public void requestError4FreeDownloadComplete(final String errorCode) {
		// The OK button retries the completion check on the same conditions as the success path,
		// and Cancel reports the error. ConnectMyLibrary runs straight away without waiting for
		// either choice.
		DebugSet.Debug("TAG", "requestError4FreeDownloadComplete");
		BookAlertDialog dialog = new BookAlertDialog(this){};
		dialog.setPositiveButton(getString(R.string.alert_txt_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {	
				if(HandlePreference.getAutoLogin() || (!HandlePreference.getLoginID().equals("") && !HandlePreference.getLoginPW().equals(""))){
					if(HandlePreference.getFreeDownload() && !HandlePreference.getFreeDownloadCompleted()) {
						int BarCount = getFreeDownBarcode(); 
						FreeDownloadComplete fdown = new FreeDownloadComplete(BuyList.this, BuyList.this, mSaveFreeDownBarcode, BarCount);
						fdown.checkFreeDownloadCompleted();
					}
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.alert_txt_cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String returnMsg = EbookHttpRequest.getReturnMsg();
				
				if(StringUtil.getStringCheck(returnMsg)){
					CustomAlertDialog.showAlertDialog(BuyList.this, "알림",returnMsg);
				}else{
					// 에러코드와 인풋텍스트만을 판단한다.
					if(StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")){
						CustomAlertDialog.showAlertDialog(BuyList.this, Integer.valueOf(errorCode));
					} else {
						EbookHttpRequestError.ebookHttpRequestError(errorCode, BuyList.this);
					}
					dialog.dismiss();
				}
			}
		});
		dialog.getDialog(getString(R.string.alert_txt_freeEventPopupErr_title), getString(R.string.alert_txt_freeEventPopupErr_msg));
		dialog.show();
		ConnectMyLibrary();
	}
	/**
	 * Reloads mSaveFreeDownBarcode from preferences as a side effect, then counts its entries.
	 * Examples: "" gives 0, "A" gives 1, "A,C" gives 2, and "A," gives 1 because split drops
	 * trailing empty strings.
	 */
	private int getFreeDownBarcode(){
		int count = 0;
		String [] freeEventList = null; 
		
		mSaveFreeDownBarcode = HandlePreference.getFreeDownloadBarcode();
		
		if(!mSaveFreeDownBarcode.equals("")) {
			if(mSaveFreeDownBarcode.indexOf(",") >= 0) {
				freeEventList = mSaveFreeDownBarcode.split(",");
			} else { 
				freeEventList = new String[]{mSaveFreeDownBarcode};
			}
		}
		
		if(freeEventList != null) count = freeEventList.length;
		
		return count;
	}
	/**
	 * Returns mSaveFreeDownBarcode with selBarcode appended unless it is already there, and leaves
	 * the field for the caller to assign. Examples: "A" plus "C" gives "A,C"; "A,C" plus "A" stays
	 * "A,C"; "" plus "C" gives "C".
	 */
	private String addFreeDownBarcode(String selBarcode) {
		boolean isdown = false;
		String saveBarcode = mSaveFreeDownBarcode;
		
		if(!saveBarcode.equals("")) {
			if(saveBarcode.indexOf(",") >= 0) {
				String[] barcodes = saveBarcode.split(",");
				for(int i = 0; i < barcodes.length; i++) {
					if(barcodes[i].equals(selBarcode)) isdown = true;
				}				
			} else {
				if(saveBarcode.equals(selBarcode)) isdown = true;
			}
		}
		
		if(!isdown) {
			if(saveBarcode.equals("")) {
				saveBarcode = selBarcode;
			} else { 
				saveBarcode += ","+selBarcode;
			}
		}
		
		return saveBarcode;
	}
	/**
	 * Builds the comment record for the downloaded book with fixed file, comment and device types
	 * and the current login ID, then writes it as JSON under rootpath. Exceptions are printed and
	 * swallowed, so a failure here does not stop the download success flow.
	 */
	private void commentDataInit(String barCode, String subBarCode, String downFileType, String rootpath){
		try{
			CommentInfo commentinfo = new CommentInfo();
			commentinfo.setBarCode(barCode);
			commentinfo.setSubBarcode(subBarCode);
			commentinfo.setUserId(HandlePreference.getLoginID());
			commentinfo.setFileType("epub");
			commentinfo.setCommentType("B");
			commentinfo.setDeviceType("2");
			
			JSONFileManager.getInstance().makeCommentInfoJSON(rootpath, commentinfo);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
