/*
 * Shows the user's downloaded books as a thumbnail grid or a list, with an edit mode for moving or
 * deleting the selected books, a search view, sorting, and callbacks for a free-download event,
 * bookmark sync and file import. onCreate first cleans up a download that did not finish, then
 * copies the sorted book list from BookInfoList.bookList into allBookItems and builds the widgets
 * and both views. onResume sets the title from TabMenu's static state and redraws through
 * refreshBookitem and setAlignView. In edit mode, editPopUpSelectedItems fills moveOrDeleteItems
 * with positions into allBookItems, and doMoveOrDelete then either opens BookShelfRegisterBook or
 * runs the delete task. State is shared through the static instance, TabMenu flags, BookInfoList
 * and HandlePreference.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookAlertDialog;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.BookshelfInfo;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.JSONFileManager;
import com.fenvovik.ebook.common.b2c.common.RemoveDir;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderBridge;
import com.fenvovik.ebook.common.b2c.reader.epub.EpubViewHelper;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookMyBookImport;
import com.fenvovik.ebook.common.b2c.store.model.app.FreeDownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookMyBookImport;
import com.fenvovik.ebook.common.b2c.store.model.app.IFreeDownloadComplete;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequestError;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * My Book
 */

public class BookShelf extends Activity implements
		IFreeDownloadComplete,IBookmarkSync,IEBookMyBookImport {
	/**
	 * Set to the running activity in onCreate, so other classes can call back into the shelf, for
	 * example editPopUpSelectedItems and the public views.
	 */
	public static BookShelf instance = null;

	/**
	 * Returns the activity stored by onCreate. Only when nothing is stored yet is a new object
	 * constructed and stored.
	 */
	public static BookShelf getInstance() {
		if (instance == null) {
			synchronized (BookShelf.class) {
				instance = new BookShelf();
			}
		}
		return instance;
	}

	private static int ALIGN_THUMBNAIL = 0;
	private static int ALIGN_LIST = 1;
	private int alignType;

	/**
	 * Labels shown in the sort text. initSearchEditSortButton picks the label that matches the
	 * column name saved in HandlePreference.getBookSortBy().
	 */
	public static String SORT_DOWN = "다운로드순";
	public static String SORT_TITLE = "책제목순";
	public static String SORT_AUTHOR = "저자명순";
	public static String SORT_READ = "읽은순";
	
	/**
	 * Column names saved as the sort preference and passed to SQLiteBooksDatabase.bookSortBy; for
	 * example a saved "import_date" shows the SORT_DOWN label.
	 */
	public static String SORT_COLUMN_TITLE = "title";
	public static String SORT_COLUMN_AUTHOR = "author";
	public static String SORT_COLUMN_IMPORT_DATE = "import_date";
	public static String SORT_COLUMN_ACCESS_DATE = "access_date";
	
	private LinearLayout bookShelfListLayout = null;
	private LinearLayout bookShelfThumbnailLayout = null;
	private LinearLayout bookShelfNoMyBookLayout = null;
	private LinearLayout bookshelfSearchviewLayout = null;
	private LinearLayout bookshelfNormalviewLayout = null;

	public BookShelfThumbnailView bookShelfThumbnailView = null;
	public BookShelfListView bookShelfListView = null;
	private BookShelfSearchView bookShelfSearchView = null;
	private Button topBtnCategory;
	private Button topBtnSearch;
	private CheckBox middleCheckboxEdit;
	private RadioGroup middleRadioAlign;

	private View editPopupView;
	public PopupWindow editPopupWindow;
	/**
	 * Keyed by the item's index in allBookItems, so selecting the same position twice overwrites
	 * one entry. It is created lazily in editPopUp and cleared whenever edit mode is switched off.
	 */
	public HashMap<Integer, BookInfo> moveOrDeleteItems; // key is position, list is
													// values
	private TextView bookshelfBookMove;
	private TextView bookshelfBookDelete;
	/**
	 * Set by whichever popup button was pressed and read by doMoveOrDelete to choose between the
	 * move path and the delete path.
	 */
	private boolean bookMoveOrDelete; // true : 책장이동, false : 삭제

	/**
	 * Pixel width passed to BookShelfSlideoutHelper.prepare: 48 dip scaled by screen density, e.g.
	 * 48 px at density 1.0 and 96 px at 2.0.
	 */
	public int width;
	/**
	 * Refers to the shared BookInfoList.bookList; allBookItems is a per-refresh copy of it.
	 */
	private Vector allBookLists;
	
	/**
	 * Set by chkMybookList when the "mybook" category holds no books; setAlignView then shows the
	 * empty-shelf layout instead of either view.
	 */
	public boolean noMyBook = false;
	
	TextView middleTxtSorting;
	private LinearLayout middleBtnSorting;

	AlertDialog sortAlert;
	AlertDialog.Builder sortAlertBuilder;
	
	
	private TextView topTxtBookshelf;
	
	// Free Download 탬플릿 이벤트 무료보기
	String mSaveFreeDownBarcode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugSet.Debug("test", "BookShelf onCreate!");
		
		boolean isSdCard = chkSdCard();
		if(isSdCard){
			if (HandlePreference.getIsDownloadSuccess() == false) {
				if (HandlePreference.getIsChkDownloadBookId() != null
						&& !"".equals(HandlePreference.getIsChkDownloadBookId())) {
					try {
						String bookId = HandlePreference.getIsChkDownloadBookId();
						// The id is parsed as an int, so a non-numeric or too-large value throws;
						// the empty catch then leaves both preference flags unchanged, and the
						// cleanup is tried again on the next start.
						long longBookId = Integer.valueOf(bookId).longValue();
						
						BookInfo book = SQLiteBooksDatabase.getInstance().selectBookInfoByOid(longBookId);
						long res = SQLiteBooksDatabase.getInstance().DeleteBookInfoStatement(longBookId);
						
						// The folder is removed only when the database delete returned a
						// non-negative result.
						if(res >= 0){
							RemoveDir.DeleteDir(new File(book.rootPath));
						}
						
						// Clearing both flags stops the same cleanup from repeating on every
						// launch.
						HandlePreference.setIsDownloadSuccess(true);
						HandlePreference.setIsChkDownloadBookId("");
						
					} catch (Exception e) {
						
					}
				}
			}
		}
		
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.bookshelf_main);

		// The book list must be loaded before the views are built, because setAlignView hands
		// allBookItems to whichever view it shows.
		getAllBookItems();
		
		initWidget();
		
		bookShelfThumbnailView = new BookShelfThumbnailView(instance);
		bookShelfListView = new BookShelfListView(instance);
	}

	@Override
	protected void onResume() {
		Log.e("###", "## onResume");

		if (TabMenu.categoryTabSelected) {

			if ("mybook".equals(TabMenu.selectedCategoryGenre)) {
				topTxtBookshelf.setText("My Book");
			} else {
				if (!"".equals(TabMenu.selectedCategoryGenre)
						&& !"전체".equals(TabMenu.selectedCategoryGenre)) {
					topTxtBookshelf.setText(TabMenu.selectedCategoryGenre);
				} else {
					topTxtBookshelf.setText("내서재");
				}
			}

		} else {

			if (TabMenu.selectedBookShelfOid.length() != 0) {
				int bookShelfOid = Integer
						.parseInt(TabMenu.selectedBookShelfOid);

				BookshelfInfo bookShelfInfo = SQLiteBooksDatabase
						.getInstance().selectBookShelfInfoByOid(bookShelfOid);

				if (bookShelfInfo != null && !bookShelfInfo.name.equals("")) {
					topTxtBookshelf.setText(bookShelfInfo.name);
				} else {
					topTxtBookshelf.setText("내서재");
				}

			} else {
				topTxtBookshelf.setText("내서재");
			}

		}

		// Redraws before the buttons are rebound; initSearchEditSortButton looks up the views and
		// attaches new listeners on every resume.
		refreshBookitem();

		initSearchEditSortButton();
		
		super.onResume();
	}

	/**
	 * Binds the search button, the edit checkbox and the sort button, then sets the sort label
	 * from the saved preference. An empty or unknown column name leaves the label as it is.
	 */
	public void initSearchEditSortButton(){
		/* Search Button */
		topBtnSearch = (Button) findViewById(R.id.top_btn_search);
		topBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is switched off first, which dismisses the popup and clears the
				// selection before the normal view is hidden.
				if (HandlePreference.getEditButton() == true) {
					middleCheckboxEdit.setChecked(false);
				}
				bookshelfNormalviewLayout.setVisibility(View.GONE);
				bookshelfSearchviewLayout.setVisibility(View.VISIBLE);

				if (bookShelfSearchView == null) {
					bookShelfSearchView = new BookShelfSearchView(instance);
				}
				
				// refreshBookitem reads this flag to send later refreshes to the search view
				// instead of reloading the shelf.
				TabMenu.isSearchLayoutVisible = true;
				bookShelfSearchView.initView(
						bookshelfNormalviewLayout,
						bookshelfSearchviewLayout);
			}
		});

		/* CheckBoxEdit */
		middleCheckboxEdit = (CheckBox) findViewById(R.id.middle_checkbox_edit);
		middleCheckboxEdit
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The checked state is saved to HandlePreference. Checking shows the edit
						// popup; unchecking dismisses it and empties the selection.
						if (isChecked) {
							HandlePreference.setEditButton(true);
							editPopUp();
						} else {
							HandlePreference.setEditButton(false);

							editPopupWindow.dismiss();

							if (moveOrDeleteItems != null
									&& moveOrDeleteItems.size() != 0) {
								moveOrDeleteItems.clear();
							}
						}

						// The current layout is redrawn after every toggle, using whichever radio
						// button is checked.
						int page = middleRadioAlign
								.getCheckedRadioButtonId();
						setAlignView(page);
					};
				});
		
		middleTxtSorting = (TextView)findViewById(R.id.middle_txt_sorting);
		middleBtnSorting = (LinearLayout)findViewById(R.id.middle_btn_sorting);
		middleBtnSorting.setOnClickListener(new BookShelfClosure3(this));

		String sortName = HandlePreference.getBookSortBy();
		if(sortName != null && !sortName.equals("")){
			if(SORT_COLUMN_IMPORT_DATE.equals(sortName)){			//다운로드순
				middleTxtSorting.setText(SORT_DOWN);
			}else if(SORT_COLUMN_TITLE.equals(sortName)){ 			//책제목순
				middleTxtSorting.setText(SORT_TITLE);
			}else if(SORT_COLUMN_AUTHOR.equals(sortName)){ 			//저자명순
				middleTxtSorting.setText(SORT_AUTHOR);
			}else if(SORT_COLUMN_ACCESS_DATE.equals(sortName)){ 	//읽은순
				middleTxtSorting.setText(SORT_READ);
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts to any request code. A "COMPLATE" resultType, such as one returned after the move
		// screen started by doMoveOrDelete, leaves edit mode.
		if (resultCode == RESULT_OK) {
			String type = data.getStringExtra("resultType");
			if (type.equals("COMPLATE")) {
				middleCheckboxEdit.setChecked(false);
			}
		}
	}

	/**
	 * Returns true only when HandlePreference.checkSDCard reports neither SD_CARD_NONE nor
	 * SD_CARD_NO_SPACE. In those two cases it shows the matching alert and returns false.
	 */
	public boolean chkSdCard(){
		boolean result = false;
		
		int chk =  HandlePreference.checkSDCard();
		if(chk == HandlePreference.SD_CARD_NONE){
			// 외부 메모리 없음
			CustomAlertDialog.showAlertDialog(this, CustomAlertDialog.NOT_SD_CARD);
		}else if(chk == HandlePreference.SD_CARD_NO_SPACE){
			// UnMounted
			CustomAlertDialog.showAlertDialog(this, CustomAlertDialog.SD_CARD_NO_SPACE);
		}else{
			// 정상일 때...
			result = true;
		}
		
		return result;
	}
	
	/**
	 * widget obj create.
	 */
	private void initWidget() {
		
		bookshelfNormalviewLayout = (LinearLayout) findViewById(R.id.bookshelf_normalview_layout);
		bookShelfThumbnailLayout = (LinearLayout) findViewById(R.id.bookshelf_thunmailview);
		bookShelfListLayout = (LinearLayout) findViewById(R.id.bookshelf_listview);
		
		// mybook 등록시 싱크되는데 아무것도 없을 때 보여줘야하는 화면
		bookShelfNoMyBookLayout = (LinearLayout) findViewById(R.id.bookshelf_nomybook);
		
		bookshelfSearchviewLayout = (LinearLayout) findViewById(R.id.bookshelf_searchview_layout);
		
		/* Category Button */
		topBtnCategory = (Button) findViewById(R.id.top_btn_category);

		topBtnCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Edit mode is closed before the slide-out, so the popup does not stay on screen
				// above the category screen.
				System.gc();

				if (HandlePreference.getEditButton() == true) {
					middleCheckboxEdit.setChecked(false);
				}

				// The slide-out setup and the start of BookShelfCategory are posted to run after
				// this click handler returns, without animation.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						width = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
										.getDisplayMetrics());
						BookShelfSlideoutHelper.prepare(BookShelf.this,
								R.id.bookshelf_inner_content, width);

						Intent i = new Intent(BookShelf.this,
								BookShelfCategory.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						startActivity(i);
					}
				});

			}
		});

		/* Category Text View */
		topTxtBookshelf = (TextView) findViewById(R.id.top_txt_bookshelf);
		
		/* 중간탭 Radio Button */
		middleRadioAlign = (RadioGroup) findViewById(R.id.middle_radio_align);
		middleRadioAlign
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching the layout ends edit mode first, so selections keyed by
						// positions in the old layout are cleared.
						if (HandlePreference.getEditButton() == true) {
							middleCheckboxEdit.setChecked(false);
						}
						setAlignView(checkedId);
					}
				});
	}

	/**
	 * 중간탭 Radio Button checked
	 * 
	 * @param checkedId
	 */
	private void setAlignView(int checkedId) {
		
		// Only the thumbnail container is emptied when it exists. The list container is emptied
		// only when the thumbnail container is null.
		if(bookShelfThumbnailLayout != null){
			bookShelfThumbnailLayout.removeAllViews();
		} else {
			bookShelfListLayout.removeAllViews();
		}

		if (noMyBook) {
			// mybook 등록시 싱크되는데 아무것도 없을 때 보여줘야하는 화면 show 
			bookShelfNoMyBookLayout.setVisibility(View.VISIBLE);
			bookShelfListLayout.setVisibility(View.GONE);
			bookShelfThumbnailLayout.setVisibility(View.GONE);

		} else {
			// Only the thumbnail button's id selects the thumbnail view. Any other id, including
			// -1 when no button is checked, falls through to the list view.
			if (checkedId == R.id.middle_btn_thumbnail) {
				// My Bookshelf View Thumbnail
				bookShelfListLayout.setVisibility(View.GONE);
				bookShelfThumbnailLayout.setVisibility(View.VISIBLE);
				// mybook 등록시 싱크되는데 아무것도 없을 때 보여줘야하는 화면 hidden
				bookShelfNoMyBookLayout.setVisibility(View.GONE);

				bookShelfThumbnailView.initView(
						instance,
						bookShelfThumbnailLayout,
						allBookItems);
				bookShelfThumbnailView.refresh();
			} else {
				// My Bookshelf View List
				bookShelfListLayout.setVisibility(View.VISIBLE);
				bookShelfThumbnailLayout.setVisibility(View.GONE);
				// mybook 등록시 싱크되는데 아무것도 없을 때 보여줘야하는 화면 hidden
				bookShelfNoMyBookLayout.setVisibility(View.GONE);

				bookShelfListView.initView(
						instance,
						bookShelfListLayout,
						allBookItems);
				bookShelfListView.refresh();
			}
		}
	}
	
	private ArrayList<BookInfo> allBookItems;
	
	/**
	 * The sort call uses the saved column, and then BookInfoList.bookList is copied into a new
	 * ArrayList. Positions in this copy are the keys used by editPopUpSelectedItems.
	 */
	private void getAllBookItems() {
		
		// 저장된 Sort 방법으로 정렬
		SQLiteBooksDatabase.getInstance().bookSortBy(HandlePreference.getBookSortBy());
		
		allBookLists = BookInfoList.bookList;
		allBookItems = new ArrayList<BookInfo>();
		for (int i = 0; i < allBookLists.size(); i++) {
			allBookItems.add((BookInfo)allBookLists.get(i));
			Log.e("###", "### BookShelf Item All From DB "
					+ String.valueOf(allBookItems.get(i)));
		}
	}

	public int getDeviceDensity() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		return metrics.densityDpi;
	}

	/**
	 * Popup height in pixels is 71, or 94 when densityDpi is above 240 (for example 320 gives 94
	 * and 240 gives 71). The popup is created without focus and shown at the bottom only while the
	 * edit flag is set.
	 */
	private void editPopUp() {
		int height = 71;

		if (getDeviceDensity() > 240) {
			height = 94;
		}

		editPopupView = View.inflate(instance, R.layout.bookshelf_edit_popup,
				null);
		editPopupWindow = new PopupWindow(editPopupView,
				LayoutParams.FILL_PARENT, height, false);

		if (HandlePreference.getEditButton() == true) {
			editPopupWindow.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0,
					0);
		}

		bookshelfBookMove = (TextView) editPopupView
				.findViewById(R.id.bookshelf_book_move);
		bookshelfBookDelete = (TextView) editPopupView
				.findViewById(R.id.bookshelf_book_delete);

		// Both buttons start disabled; editPopUpSelectedItems enables them once something is
		// selected.
		bookshelfBookMove.setEnabled(false);
		bookshelfBookDelete.setEnabled(false);

		// An existing selection map is kept, so positions chosen earlier remain when the popup is
		// rebuilt.
		if (moveOrDeleteItems == null) {
			moveOrDeleteItems = new HashMap<Integer, BookInfo>();
		}

		bookshelfBookMove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookMoveOrDelete = true;
				// With nothing selected the press does nothing. Moving starts without
				// confirmation, while deleting first asks in a dialog that shows the count.
				if (moveOrDeleteItems.size() != 0) {
					doMoveOrDelete();
				}
			}
		});

		bookshelfBookDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookMoveOrDelete = false;
				if (moveOrDeleteItems.size() != 0) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							instance);
					alert.setMessage("선택하신 " + moveOrDeleteItems.size()
							+ " 개의 eBook을 삭제하시겠습니까?");

					alert.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									doMoveOrDelete();
								}
							});

					alert.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					alert.show();
				}
			}
		});
	}

	/**
	 * Move sends the selected bookIDs as strings in the "moveItems" extra to
	 * BookShelfRegisterBook, using request code 0, and onActivityResult handles the result. Delete
	 * runs BookItmeDeleteAsynTask, which works through moveOrDeleteItems off the UI thread.
	 */
	private void doMoveOrDelete() {

		if (bookMoveOrDelete) { // 책장이동
			if (moveOrDeleteItems != null) {
				try {
					ArrayList<String> moveArrayList = new ArrayList<String>();
					Iterator<BookInfo> iter = moveOrDeleteItems.values()
							.iterator();

					while (iter.hasNext()) {
						BookInfo bookInfo = iter.next();
						moveArrayList.add(String.valueOf(bookInfo.bookID));
					}

					Intent i = new Intent(this, BookShelfRegisterBook.class);
					i.putExtra("moveItems", moveArrayList);
					startActivityForResult(i, 0);

				} catch (Exception e) {
					DebugSet.Error("KYB_EB",
							"BookShelf:doMoveOrDelete() BookShelf clearBookItem Exception "
									+ e.getMessage());
				}
			}
		} else { // 삭제

			if (moveOrDeleteItems != null) {
				try {
					BookItmeDeleteAsynTask asynTask = new BookItmeDeleteAsynTask();
			        asynTask.execute();
				} catch (Exception e) {
					DebugSet.Error("KYB_EB",
							"BookShelf:doMoveOrDelete() BookShelf clearBookItem Exception "
									+ e.getMessage());
				}
			}

		}
	}

	/**
	 * Edit Popup 선택 시 moveOrDeleteItems 아이템들을 관리한다. 그렇게 해서 선택된 아이템들에 대한 이동과 삭제,
	 * Popup 관리를 해준다.
	 * 
	 * @param position
	 * @param addOrDelete
	 */
	public void editPopUpSelectedItems(Integer position, boolean addOrDelete) {

		// Adds or removes the entry for this index in allBookItems. The button text then shows the
		// selection size; for example, 3 selected outside the category tab gives "책장이동(3)" and
		// "삭제(3)".
		if (addOrDelete) {
			moveOrDeleteItems.put(position, allBookItems.get(position));
			
		} else {
			moveOrDeleteItems.remove(position);
		}

		Iterator<BookInfo> iter = moveOrDeleteItems.values().iterator();
		while (iter.hasNext()) {
			BookInfo bookInfo = iter.next();
			Log.e("##", "## Move OR Delete Items " + bookInfo);
		}

		if (moveOrDeleteItems.size() != 0) {

			// With the category tab selected, only delete is enabled; moving stays disabled,
			// whatever the count.
			if (TabMenu.categoryTabSelected) {

				bookshelfBookMove.setEnabled(false);
				bookshelfBookMove.setText("책장이동");
				bookshelfBookMove
						.setBackgroundResource(R.drawable.bookshelf_edit_popup_move_selector);

				bookshelfBookDelete.setEnabled(true);
				bookshelfBookDelete.setText("삭제("
						+ moveOrDeleteItems.size() + ")");
				bookshelfBookDelete
						.setBackgroundResource(R.drawable.bookshelf_edit_popup_delete_active_selector);
			} else {

				bookshelfBookMove.setEnabled(true);
				bookshelfBookMove.setText("책장이동("
						+ moveOrDeleteItems.size() + ")");
				bookshelfBookMove
						.setBackgroundResource(R.drawable.bookshelf_edit_popup_move_active_selector);

				bookshelfBookDelete.setEnabled(true);
				bookshelfBookDelete.setText("삭제("
						+ moveOrDeleteItems.size() + ")");
				bookshelfBookDelete
						.setBackgroundResource(R.drawable.bookshelf_edit_popup_delete_active_selector);
			}
		} else {
			// An empty selection puts both buttons back to disabled, with plain labels and the
			// inactive backgrounds.
			bookshelfBookMove.setEnabled(false);
			bookshelfBookMove.setText("책장이동");
			bookshelfBookMove
					.setBackgroundResource(R.drawable.bookshelf_edit_popup_move_selector);

			bookshelfBookDelete.setEnabled(false);
			bookshelfBookDelete.setText("삭제");
			bookshelfBookDelete
					.setBackgroundResource(R.drawable.bookshelf_edit_popup_delete_selector);
		}
	}

	/**
	 * open viewer
	 * 
	 * @param p_currentBookInfo
	 */
	public void openViewer(BookInfo p_currentBookInfo) {

		try {
			// Opens ReaderBridge with the bookID and noBooks=false; a failure is only logged.
			Intent i = new Intent(this, ReaderBridge.class);
			i.putExtra("noBooks", false);
			i.putExtra("bookID", p_currentBookInfo.bookID);
			startActivity(i);

			DebugSet.Debug("",
					"bookInfo.bookID : " + p_currentBookInfo.bookID
							+ " BookInfoList.last_book : "
							+ BookInfoList.last_book);

		} catch (Exception e) {
			DebugSet.Error("KYB_EB_COMMON", "BookShelf.openViewer() " + e.getMessage());
		}
	}

	/**
	 * 외부 앱 연동을 위한 Book open 함수
	 * 
	 * @param barCode
	 */
	public void outsideBookOpen(String barCode, String subBarcode) {

		// For an external request, the book is looked up by barcode and sub-barcode. When found,
		// it is recorded as the last book in both HandlePreference and BookInfoList.last_book, and
		// then the device vibrates and the reader opens. A null or empty barcode, or no match,
		// does nothing.
		if (barCode != null && !"".equals(barCode)) {

			// 파라메타로 넘어온 barCode 와 subBarcode 값으로 디비를 조회한다.
			BookInfo bookInfo = SQLiteBooksDatabase.getInstance()
					.selectBookInfoBySubBarCode(barCode, subBarcode);

			if (bookInfo != null) {

				HandlePreference.setLastBook(bookInfo.bookID);
				BookInfoList.last_book = bookInfo.bookID;

				boolean chkFile = true;

				if (!chkFile) {
					try {
						CustomAlertDialog
								.showAlertDialog(this, CustomAlertDialog.SDCARD_CHK_FROM_DB);
					} catch (Exception e) {
						DebugSet.Error("KYB_EB_COMMON", "BookShelf.outsideBookOpen() "
								+ e.getMessage());
					}
				} else {
					try {
						
						EffectUtil.vibrate();

						Intent i = new Intent(this, ReaderBridge.class);
						i.putExtra("noBooks", false);
						i.putExtra("bookID", bookInfo.bookID);

						startActivity(i);

					} catch (Exception e) {
						DebugSet.Error("KYB_EB_COMMON", "BookShelf.outsideBookOpen() "
								+ e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Book Item 새로고침
	 */
	public void refreshBookitem() {
		// While the search view is visible and exists, it re-runs its query. In every other case
		// the shelf is reloaded and redrawn with the checked layout.
		if(TabMenu.isSearchLayoutVisible == true) {
			if(bookShelfSearchView != null)
				bookShelfSearchView.changeViewandSearchQuery();
			else{
				getAllBookItems();
				setAlignView(middleRadioAlign.getCheckedRadioButtonId());
			}
		}else{
			getAllBookItems();
			setAlignView(middleRadioAlign.getCheckedRadioButtonId());
		}
		
		
	}

	// Free Event Free Download
	public int getFreeDownBarcode() {
		// Reloads mSaveFreeDownBarcode from preferences and counts its comma-separated entries,
		// e.g. "A,B" gives 2 and an empty value gives 0. Trailing empty parts are dropped by
		// split, so "A," gives 1.
		String[] barcodes = null;

		mSaveFreeDownBarcode = HandlePreference.getFreeDownloadBarcode();
		if (!mSaveFreeDownBarcode.equals("")) {
			if (mSaveFreeDownBarcode.indexOf(",") >= 0) {
				barcodes = mSaveFreeDownBarcode.split(",");
			} else {
				// 콤마가 하나도 없을 때
				barcodes = new String[] { mSaveFreeDownBarcode };
			}
		}

		return (barcodes == null) ? 0 : barcodes.length;
	}

	/**
	 * Works from mSaveFreeDownBarcode and appends the barcode only when it is not already present,
	 * e.g. "A,B" plus "C" gives "A,B,C" and "A,B" plus "B" gives "A,B". Callers must store the
	 * result back into the field so that repeated calls accumulate.
	 */
	private String addFreeDownBarcode(String selBarcode) {
		String saveBarcode = mSaveFreeDownBarcode;
		boolean isdown = false;
		if (!saveBarcode.equals("")) {
			if (saveBarcode.indexOf(",") >= 0) {
				String[] barcodes = saveBarcode.split(",");
				for (int i = 0; i < barcodes.length; i++) {
					if (barcodes[i].equals(selBarcode)) {
						isdown = true;
					}
				}
			} else {
				if (saveBarcode.equals(selBarcode)) {
					isdown = true;
				}
			}
		}
		if (!isdown) {
			if (saveBarcode.equals("")) {
				saveBarcode = selBarcode;
			} else {
				saveBarcode += "," + selBarcode;
			}
		}
		return saveBarcode;
	}

	@Override
	public void requestSuccess4FreeDownloadComplete(
			ArrayList<XmlStoreParserDataSub> requestDataList) {
		DebugSet.Debug( "TAG","requestSuccess4FreeDownloadComplete");
		// The result is read from the second element; a list of one or no elements is ignored.
		if (requestDataList.size() > 1) {
			if (!requestDataList.get(1).mXi.getResult().equals("OK")) {
				String saveDownBarcode = "";
				String freeDownBarcode = requestDataList.get(1).mXi.getNok_barcode();
				
				String[] freeEventErrList;
				if (freeDownBarcode.indexOf(",") >= 0) {
					freeEventErrList = freeDownBarcode.split(",");
				} else {
					// 콤마가 하나도 없을 때
					freeEventErrList = new String[] { freeDownBarcode };		
				}

				// The field is reset so that the failed barcodes are rebuilt from scratch. Entries
				// look like "code:barcode", and only codes "001" and "004" are kept, e.g.
				// "001:X,002:Y,004:Z" gives "X,Z".
				mSaveFreeDownBarcode = "";
				for (int i = 0; i < freeEventErrList.length; i++) {
					if (freeEventErrList[i].indexOf(":") >= 0) {
						String[] freeEventErrBook = freeEventErrList[i].split(":");
						if (freeEventErrBook.length > 1) {
							if (freeEventErrBook[0].equals("001")|| freeEventErrBook[0].equals("004")) {
								saveDownBarcode = addFreeDownBarcode(freeEventErrBook[1]);
								mSaveFreeDownBarcode = saveDownBarcode;
							}
						}
					}
				}
				
				// If no entry matched, an empty string is saved and no dialog is shown.
				HandlePreference.setFreeDownloadBarcode(saveDownBarcode);
				mSaveFreeDownBarcode = HandlePreference.getFreeDownloadBarcode();
				if (mSaveFreeDownBarcode != null && !mSaveFreeDownBarcode.equals("")) {
					BookAlertDialog dialog = new BookAlertDialog(this) {};
					dialog.setPositiveButton(getString(R.string.alert_txt_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The retry runs only when the user is logged in (auto-login,
									// or a saved ID and password), free download is on and not yet
									// completed. It resends the pending barcodes with their count.
									if ((HandlePreference.getAutoLogin()
											|| !HandlePreference.getLoginID()
													.equals("") && !HandlePreference
											.getLoginPW().equals(""))
											&& HandlePreference
													.getFreeDownload()
											&& !HandlePreference
													.getFreeDownloadCompleted()) {
										int BarCount = getFreeDownBarcode();
										FreeDownloadComplete fdown = new FreeDownloadComplete(
												BookShelf.this,
												BookShelf.this,
												mSaveFreeDownBarcode, BarCount);
										fdown.checkFreeDownloadCompleted();
									}
									dialog.dismiss();
								}
							});
					dialog.setNegativeButton(getString(R.string.alert_txt_cancle),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.getDialog(getString(R.string.alert_txt_freeEventPopupErr_title),
							getString(R.string.alert_txt_freeEventPopupErr_msg));
					dialog.show();
				}
			} else {
				// An "OK" result ends the event: the flag is turned off, completion is marked and
				// the pending barcodes are cleared.
				HandlePreference.setFreeDownload(false);
				HandlePreference.setFreeDownloadCompleted(true);
				HandlePreference.setFreeDownloadBarcode("");
			}
		}
	}

	@Override
	public void requestError4FreeDownloadComplete(final String errorCode) {
		DebugSet.Debug( "TAG","requestError4FreeDownloadComplete");
		BookAlertDialog dialog = new BookAlertDialog(this) {};
		dialog.setPositiveButton(getString(R.string.alert_txt_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same retry condition as in the success callback, resending
						// mSaveFreeDownBarcode.
						if ((HandlePreference.getAutoLogin()
								|| !HandlePreference.getLoginID().equals("") && !HandlePreference
								.getLoginPW().equals(""))
								&& HandlePreference.getFreeDownload()
								&& !HandlePreference
										.getFreeDownloadCompleted()) {
							int BarCount = getFreeDownBarcode();
							FreeDownloadComplete fdown = new FreeDownloadComplete(
									BookShelf.this, BookShelf.this,
									mSaveFreeDownBarcode, BarCount);
							fdown.checkFreeDownloadCompleted();
						}
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(getString(R.string.alert_txt_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// On cancel, a server message takes priority. Otherwise an error code not
						// starting with "00" is parsed as an int and shown through
						// CustomAlertDialog, and any other code goes to EbookHttpRequestError.
						String returnMsg = EbookHttpRequest.getReturnMsg();
						if(StringUtil.getStringCheck(returnMsg)){
							CustomAlertDialog.showAlertDialog(BookShelf.this, "알림", returnMsg);
						}else{
							if(StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")){
								int errCode = Integer.valueOf(errorCode).intValue();
								CustomAlertDialog.showAlertDialog(BookShelf.this, errCode);
							}else{
								EbookHttpRequestError.ebookHttpRequestError(errorCode ,BookShelf.this);
							}
							
							dialog.dismiss();
						}
					}
				});
		dialog.getDialog(getString(R.string.alert_txt_freeEventPopupErr_title),
				getString(R.string.alert_txt_freeEventPopupErr_msg));
		dialog.show();
	}

	@Override
	public String getLastSyncInfo(String bookKey, String rootPath) {

		CommentInfo commentInfo = JSONFileManager.getInstance().getLastBookmarkInfoJSON(rootPath);
		
		StringBuffer lastSyncInfo = new StringBuffer();
		if(commentInfo != null) { // 로컬북마크 에서 싱크기록을 가져와서 반환한다.
			if(!"".equals(commentInfo.getDeviceType())) {
				lastSyncInfo.append(commentInfo.getDeviceType());
			}
			
			lastSyncInfo.append(" ");
			
			if(!"".equals(commentInfo.getDate())) {
				String datetime = commentInfo.getDate().replace("-", ".");
				// 날짜 구분자를 '.'로 바꾸고 끝의 5글자는 잘라낸다.
				datetime = datetime.substring(0, datetime.length() - 5);
				lastSyncInfo.append(datetime);
			}
		}
		
		return lastSyncInfo.toString();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Only the key-down event is handled here; the matching key-up and all other keys go
			// to super.dispatchKeyEvent.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Back leaves the search view; otherwise the exit dialog is shown. Either way the
				// key is consumed.
				if(bookshelfSearchviewLayout.isShown()){
					bookShelfSearchView.pressPreviousOrBack();
					ret = true;
				}else{
					TabMenu.instance.appExitDialog();
					ret = true;
				}
			}
			break;
		}
		
		return ret == true ? ret : super.dispatchKeyEvent(event);
	}
	
	/**
	 * Deletes the EPUB content using the barcode from the book's comment JSON, then removes the
	 * cache working directory named by a string resource. Any exception is only printed, so the
	 * caller goes on to delete the database row.
	 */
	public void deleteEBook(BookInfo item) {
		try {
			JSONFileManager jsonFileManager = JSONFileManager.getInstance();
			CommentInfo commentInfo = jsonFileManager.getCommentInfoJSON(item.rootPath);
			
			EpubViewHelper epubViewHelper  = new  EpubViewHelper();
			epubViewHelper.deleteEpubBook(item.rootPath, commentInfo.getBarCode());
			
			// 작업 디렉토리 삭제.
			String cache = EBookCaseApplication.Instance().getResources().getString(R.string.current_book_directory);
			File cacheDir = new File(EBookCaseApplication.Instance().getCacheDir() + "/" + cache);
			FileUtil.deleteDir(cacheDir);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each task object makes its own progress dialog, tied to this activity when it is
	 * constructed.
	 */
	private class BookItmeDeleteAsynTask extends AsyncTask<Object, Object, Object> {
		
		private ProgressDialog dialog = new ProgressDialog(BookShelf.this);
		
		@Override
		protected void onPreExecute() {			
			dialog.setMessage("삭제중입니다. 잠시만 기다려주세요.");			
			// The dialog cannot be cancelled, so the user cannot dismiss it while the deletion
			// runs.
			dialog.setCancelable(false);
			dialog.show();
		}
		
	      @Override
	      protected Object doInBackground(Object... params) {
	  		// For each selected book, the files are deleted and then the database row. Only when
	  		// the row delete succeeds is the book removed from the shared BookInfoList.bookList
	  		// and its folder deleted.
	  		Iterator<BookInfo> iter = moveOrDeleteItems.values().iterator();
			while (iter.hasNext()) {
				
				BookInfo bookInfo = iter.next();
				
				deleteEBook(bookInfo);
				
				long result = SQLiteBooksDatabase.getInstance()
						.DeleteBookInfoStatement(bookInfo.bookID);
				if (result >= 0) {
					
					BookInfoList.bookList.remove(bookInfo);
					RemoveDir.DeleteDir(new File(bookInfo.rootPath));
					
					// 마지막으로 읽은 책이면 초기화
					if (bookInfo.bookID == BookInfoList.last_book) {
						// Deleting the last-read book sets the last book to 0 in preferences and
						// reloads the field from there.
						HandlePreference.setLastBook(0);
						BookInfoList.last_book = HandlePreference.getLastBook();
					}
				}
			}
		
	         return null;
	      }

	      @Override
	      protected void onPostExecute(Object result) {
	    	  
	    	// 먼저 edit 체크 해제.
			middleCheckboxEdit.setChecked(false);
			
			refreshBookitem();
			initWidget();
			
			// progress bar 종료
			dialog.dismiss();
			
	      }

	   }
	
	void mybookImport(){
		// The import folder sits under the internal SD path and is created when missing. Only
		// "epub" files are imported, and EBookMyBookImport reports back through
		// request4ExecuteFileImport.
		File importFilePath = new File(HandlePreference.getInternalSDPath() + File.separator + getString(R.string.mybook_import_directory) );
		
		if(!importFilePath.exists()){
			FileUtil.makeSDCardImportDirctory();
		}
		
		String[] importFileFormat = {"epub"};
		
		EBookMyBookImport mybookImport = new EBookMyBookImport(this, importFilePath, importFileFormat, this);
		mybookImport.executeFileImport();
	}

	@Override
	public void request4ExecuteFileImport(List<String> errorFileNameList) {
		
		DebugSet.Debug("test", "request4ExecuteFileImport - errorFileNameList : " + errorFileNameList.size());
		
		// Each failed file name is added on its own line after the error text, and a single dialog
		// lists them all.
		if(errorFileNameList != null && errorFileNameList.size() > 0){
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.mybook_import_error));
			for (int i = 0; i < errorFileNameList.size(); i++) {
				sb.append("\n\r - " + errorFileNameList.get(i));
			}
			CustomAlertDialog.showAlertDialog(this, "알림", sb.toString());
		}
		
		// mybook
		chkMybookList();
	}
	
	/**
	 * A zero count in the "mybook" category sets noMyBook, which makes setAlignView show the
	 * empty-shelf layout. onResume is then called directly to update the title and redraw.
	 */
	private void chkMybookList(){
		SQLiteBooksDatabase.getInstance().selectBookInfoByGenre("mybook");
		// mybook의 자료가 0건이면...
		if (SQLiteBooksDatabase.getInstance().countBookInfoByCategory(
				"mybook") == 0) {
			noMyBook = true;
		} else {
			noMyBook = false;
		}
		
		onResume();
	}
	
}
