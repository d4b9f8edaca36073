/*
 * A slide-out panel lets the user choose what the bookshelf screen lists: a category, which may
 * expand into genres, from an expandable list, or a user-made bookshelf from a drag-sortable list.
 * A choice is recorded in static TabMenu fields and in SQLiteBooksDatabase or BookShelf calls, and
 * then mSlideoutHelper.close() is called. Shelf rows come from the static
 * BookshelfInfoList.bookShelfList, which initBookShelfData clears and reloads. Edit mode reveals
 * per-row rename, delete and move controls, and the TouchListView drop, click and focus callbacks
 * are handed to BookShelfAdapter. Renames and the new order are written back to the database only
 * when edit mode is left and every visible name passes checkBookShelfName.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.BookshelfInfo;
import com.fenvovik.ebook.common.b2c.common.BookshelfInfoList;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.util.ArrayList;

public class BookShelfCategory extends Activity implements TouchListView.DropListener, TouchListView.ClickListener, TouchListView.FocusListener, BookShelfSlideoutHelper.SlideOpenComplateListener, EditTextBox.BackKeyListener{

	/**
	 * Assigned to the running activity in onCreate, so other classes can reach it through this
	 * static field.
	 */
	public static BookShelfCategory instance = null;
	public static BookShelfCategory getInstance() {
		if(instance == null) {
			synchronized(BookShelfCategory.class) {
				instance = new BookShelfCategory();
			}
		}
		return instance;
	}

	/**
	 * Category codes compared against getCateCode(). The "all" and "mybook" groups select directly
	 * when tapped. The other three are passed to countBookInfoByCategory and expand into genre
	 * children.
	 */
	private static final String CATEGORY_ALL		= "all";
	private static final String CATEGORY_EBOOK		= "1";
	private static final String CATEGORY_GENRE		= "3";
	private static final String CATEGORY_SERIES		= "4";
	public static final String CATEGORY_MYBOOK	= "mybook";
	
	private BookShelfSlideoutHelper mSlideoutHelper;
	private LinearLayout btnCategory;
	private LinearLayout btnBookShelf;
	private Button btnBookShelfEdit;
	private Button btnBookShelfMake;
	
	private LinearLayout categoryLayout = null;
	private CategoryAdapter categoryAdapter = null;	
	private ExpandableListView categoryListView = null;
	private ArrayList<XmlStoreParserDataSub> categoryListData = new ArrayList<XmlStoreParserDataSub>();
	
	private BookShelfAdapter bookShelfAdapter = null;
	private TouchListView bookShelfListView = null;
	private LinearLayout bookShelfLayout = null;
	
	private RelativeLayout backLayout = null;
	private Button btnBack = null;

	/**
	 * Starts true and is set false only in closeSlideLayout. The title box's focus-loss handler
	 * returns early while it is false, so closing the panel raises no name-check dialogs.
	 */
	private boolean isSlideOpen = true;
	
	/**
	 * Read by BookShelfAdapter.getView to decide which row controls show, and passed to
	 * TouchListView.setEditMode whenever it changes.
	 */
	private boolean isEditMode = false;
	/**
	 * Set true by backKey when the user dismisses the keyboard with back; while true, a title box
	 * gaining focus does not reopen the keyboard. OnFocusItemControl resets it when a title is
	 * tapped.
	 */
	private boolean isKeypad_cancel = false;
	/**
	 * Points at the title edit box bound most recently by getView or OnFocusItemControl.
	 * openKeyPad and closeKeyPad aim at it, and both do nothing while it is still null before the
	 * first row is bound.
	 */
	EditTextBox edit_title = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("###","BookShelfCategory :: onCreate");
		setContentView(R.layout.bookshelf_category_slideout);		
		
		// Replaces the static instance with the activity Android actually created.
		instance = this;
		
		categoryLayout = (LinearLayout)findViewById(R.id.category_layout);
		btnCategory = (LinearLayout)findViewById(R.id.btn_catagory);
		btnCategory.setOnClickListener(new catagoryButtonClick());

		bookShelfLayout = (LinearLayout)findViewById(R.id.bookshelf_layout);
		btnBookShelf = (LinearLayout)findViewById(R.id.btn_bookshelf);
		btnBookShelf.setOnClickListener(new bookShelfButtonClick());
		btnBookShelfMake = (Button) findViewById(R.id.btn_bookshelf_make);
		btnBookShelfMake.setOnClickListener(new bookShelfMakeButtonClick());
		btnBookShelfEdit = (Button) findViewById(R.id.btn_bookshelf_edit);
		btnBookShelfEdit.setOnClickListener(new bookShelfEditButtonClick());
		
		backLayout = (RelativeLayout)findViewById(R.id.back_layout);
		btnBack = (Button) findViewById(R.id.btn_back);
		
		// Both lists are built before the slide helper exists, because closeSlideLayout and the
		// other handlers assume bookShelfAdapter and categoryAdapter are set.
		initCategoryLayout();
		initBookShelfLayout();
		
		
		// The panel is activated and opened at once. slideOpenComplate is called back when the
		// opening finishes and wires the back button.
		mSlideoutHelper = new BookShelfSlideoutHelper(this);
		mSlideoutHelper.setSlideOpenCompleteListener(this);
		mSlideoutHelper.activate();
		mSlideoutHelper.open();
		
		LinearLayout slideoutPlaceholder	= (LinearLayout)findViewById(R.id.slideout_placeholder);
		slideoutPlaceholder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.e("####","#### placeholder");
				}
			});
		ImageView slideoutCover  	= (ImageView)findViewById(R.id.slideout_cover);
		slideoutCover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					Log.e("###", "#### slide part");
					// Taps on the cover are ignored until its animation has ended, so a close
					// cannot start in the middle of a slide.
					if(mSlideoutHelper.mCover.getAnimation().hasEnded()){
						closeSlideLayout();
					}
				}
			});
		
		Log.e("###","### "+TabMenu.categoryTabSelected);
		// TabMenu.categoryTabSelected is set true by a category group tap and false by a shelf
		// tap, so the panel reopens on whichever tab was used last.
		if(TabMenu.categoryTabSelected) {
			btnCategory.setSelected(true);
			btnBookShelf.setSelected(false);
			categoryLayout.setVisibility(View.VISIBLE);
			bookShelfLayout.setVisibility(View.GONE);
		}else {
			btnCategory.setSelected(false);
			btnBookShelf.setSelected(true);
			categoryLayout.setVisibility(View.GONE);
			bookShelfLayout.setVisibility(View.VISIBLE);
		}
		
		
		closeKeyPad();
	}
	
	private void closeSlideLayout(){
		// isSlideOpen is cleared before the keyboard closes and the list reloads, so the focus
		// loss that follows skips name validation and shows no dialog.
		isSlideOpen = false;
		backLayout.setVisibility(View.GONE);
		
		closeKeyPad();
		// Reloading through initBookShelfList drops unsaved rename and delete state and re-reads
		// the shelves from the database before the panel closes.
		bookShelfAdapter.initBookShelfList();
		mSlideoutHelper.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean keyHandled = false;
		
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			// Back is consumed only once the cover animation has ended. During the animation the
			// method returns false without calling super, so the key is ignored. This path closes
			// the helper directly, without closeSlideLayout, so isSlideOpen and the shelf rows are
			// left as they are.
			if(mSlideoutHelper.mCover.getAnimation().hasEnded()){
				BookShelf.getInstance().noMyBook = false;
				mSlideoutHelper.close();
				keyHandled=true;
			}
		}else {
			keyHandled=super.onKeyDown(keyCode, event);
		}
		
		return keyHandled;
	}

	private class catagoryButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
				// Acts only when the category tab is not already selected, so repeated taps do
				// nothing.
				if(!btnCategory.isSelected()) {
					btnCategory.setSelected(true);
					categoryLayout.setVisibility(View.VISIBLE);
					btnBookShelf.setSelected(false);
					bookShelfLayout.setVisibility(View.GONE);
					
					closeKeyPad();
				}
		}
	}
	
	private class bookShelfButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(!btnBookShelf.isSelected()) {
				btnCategory.setSelected(false);
				categoryLayout.setVisibility(View.GONE);
				btnBookShelf.setSelected(true);
				bookShelfLayout.setVisibility(View.VISIBLE);
				
				// Switching to the shelf tab always leaves edit mode: the button states are reset
				// and the rows are reloaded from the database, dropping unsaved edits.
				isEditMode = false;

				btnBookShelfMake.setEnabled(true);
				btnBookShelfEdit.setSelected(false);
				
				bookShelfAdapter.initBookShelfList();
				bookShelfListView.setEditMode(isEditMode);

				closeKeyPad();
			}
		}
	}
	
	private class bookShelfMakeButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			closeKeyPad();
			
			Intent intent = new Intent(BookShelfCategory.this,BookShelfCategoryMakeBookShelf.class);
			startActivity(intent);
		}
		
	}
	
	private class bookShelfEditButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The button's selected state marks edit mode, so a tap while it is selected means
			// leaving edit mode.
			if(btnBookShelfEdit.isSelected()){
				closeKeyPad();
				isEditMode = false;
				btnBookShelfEdit.setSelected(false);
				btnBookShelfMake.setEnabled(true);
				// Names and order are saved only when every visible name is valid.
				// updatetBookShelfALL copies the names and positions into the list,
				// udpateBookShelfListData writes each shelf, and initBookShelfData re-reads them.
				// If any name fails, initBookShelfList below reloads the stored values and the
				// edits are lost.
				if(checkBookShelfName()){
					bookShelfAdapter.updatetBookShelfALL();
					udpateBookShelfListData();
					initBookShelfData();
				}
				bookShelfListView.setEditMode(isEditMode);
				bookShelfAdapter.initBookShelfList();
			}else{
				closeKeyPad();
				isEditMode = true;
				btnBookShelfEdit.setSelected(true);
				// Creating a shelf is disabled while editing, so no new shelf is added to a list
				// that is being reordered.
				btnBookShelfMake.setEnabled(false);
				bookShelfListView.setEditMode(isEditMode);
				bookshelfRefresh();
			}
		}
		
	}
	
	/**
	 * Validates only the rows currently attached to the list view; rows scrolled out of view are
	 * not checked. Each name must be non-empty and either equal to that row's stored name or
	 * unused in the database (countBookShelfbyName is 0). The loop stops at the first failure and
	 * returns false. With no child rows it returns true. Example: a row stored as "Novels" retyped
	 * as "Default", while a shelf named "Default" exists, gives false.
	 */
	private boolean checkBookShelfName(){
		boolean bookShelfNameCheck = true;
		
		for(int i=0; i< bookShelfListView.getChildCount(); i++) {
			View checkView = bookShelfListView.getChildAt(i);
			BookshelfInfo checkItem = (BookshelfInfo)checkView.getTag();
			EditTextBox checkEdit = (EditTextBox)checkView.findViewById(R.id.bookshelf_title_edit);
			checkEdit.setBackKeyListener(this);
			if(checkEdit.getText() != null && !checkEdit.getText().toString().equals("")){
				if(	checkEdit.getText().toString().equals(checkItem.name) ||
						SQLiteBooksDatabase.getInstance().countBookShelfbyName(checkEdit.getText().toString()) == 0){
					bookShelfNameCheck = true;
				}else{
					bookShelfNameCheck = false;
					break;
				}
			}else{
				bookShelfNameCheck = false;
				break;
			}
		}
		return bookShelfNameCheck;
	}

	/*************************************************************
	 * 카테고리 리스트를 구성한다.
	 *************************************************************/
	void initCategoryLayout() {
		// 전체 카테고리 추가
		XmlStoreParserDataSub category = new XmlStoreParserDataSub();
		// The "all" group is always added first, and getChildrenCount relies on that to give group
		// 0 no children.
		category.mXi.setCateCode(CATEGORY_ALL);
		category.mXi.setCateName("전체");
		categoryListData.add(category);

		// EBOOK 추가
		if(SQLiteBooksDatabase.getInstance().countBookInfoByCategory(CATEGORY_EBOOK) >= 1) {
			category = new XmlStoreParserDataSub();
			category.mXi.setCateCode(CATEGORY_EBOOK);
			category.mXi.setCateName("eBook");
			categoryListData.add(category);
		}

		// 장르소설 추가
		if(SQLiteBooksDatabase.getInstance().countBookInfoByCategory(CATEGORY_GENRE) >= 1) {
			category = new XmlStoreParserDataSub();
			category.mXi.setCateCode(CATEGORY_GENRE);
			category.mXi.setCateName("장르소설");
			categoryListData.add(category);
		}

		// 연재 추가
		if(SQLiteBooksDatabase.getInstance().countBookInfoByCategory(CATEGORY_SERIES) >= 1) {
			category = new XmlStoreParserDataSub();
			category.mXi.setCateCode(CATEGORY_SERIES);
			category.mXi.setCateName("연재");
			categoryListData.add(category);
		}
		
		// My Book 추가
		category = new XmlStoreParserDataSub();
		// My Book is always appended last, even when no book has that category.
		category.mXi.setCateCode(CATEGORY_MYBOOK);
		category.mXi.setCateName("My Book");
		categoryListData.add(category);

		categoryAdapter = new CategoryAdapter(this);
		categoryListView = (ExpandableListView) findViewById(R.id.category_listview);
		categoryListView.setAdapter(categoryAdapter);
		// The default expand indicator is removed; getGroupView sets its own arrow image for each
		// group instead.
		categoryListView.setGroupIndicator(null);
		
		categoryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Tapping any group switches the remembered tab to categories and clears the shelf
				// selection and the expanded-but-unselected code before the branch below sets new
				// values.
				TabMenu.categoryTabSelected = true;
				
				TabMenu.selectedBookShelfOid = "";
				TabMenu.currentCategoryCode = "";
				XmlStoreParserDataSub selectCateGroup = (XmlStoreParserDataSub)v.getTag();

				// The "all" group re-applies the saved sort order, selects everything, collapses
				// every open group and closes the panel. Returning true stops ExpandableListView
				// from expanding or collapsing the group on its own.
				if(selectCateGroup.mXi.getCateCode().equals(CATEGORY_ALL)) {
					SQLiteBooksDatabase.getInstance().bookSortBy(HandlePreference.getBookSortBy());
					BookShelf.getInstance().noMyBook = false;

					TabMenu.selectedCategoryCode = CATEGORY_ALL;
					TabMenu.selectedCategoryGenre = "";
					((TextView)v.findViewById(R.id.group_title_txt)).setPressed(true);
					for(int i = 0 ; i < categoryListView.getCount() ; i++) {
						if(categoryListView.isGroupExpanded(i)) {
							categoryListView.collapseGroup(i);
						}
					}
					categoryRefresh();
					mSlideoutHelper.close();
					
					return true;
				} else if(selectCateGroup.mXi.getCateCode().equals(CATEGORY_MYBOOK)) {
					SQLiteBooksDatabase.getInstance().selectCategoryFromBookInfo(selectCateGroup.mXi.getCateCode());
					// noMyBook is set only when no My Book entries exist; this branch does not
					// reset it to false.
					if(SQLiteBooksDatabase.getInstance().countBookInfoByCategory(CATEGORY_MYBOOK) == 0) {
						BookShelf.getInstance().noMyBook = true;
					}
					BookShelf.getInstance().mybookImport();
					TabMenu.selectedCategoryCode = CATEGORY_MYBOOK;
					TabMenu.selectedCategoryGenre = CATEGORY_MYBOOK;
					((TextView)v.findViewById(R.id.group_title_txt)).setPressed(true);
					for(int i = 0 ; i < categoryListView.getCount() ; i++) {
						if(categoryListView.isGroupExpanded(i)) {
							categoryListView.collapseGroup(i);
						}
					}
					categoryRefresh();
					mSlideoutHelper.close();
					
					return true;
				} else {
					for(int i=0; i < categoryListView.getCount(); i++ ){
					   if(i == groupPosition){
						   
							TabMenu.currentCategoryCode = categoryListData.get(i).mXi.getCateCode();
							if(!categoryListView.isGroupExpanded(i)){
								categoryListView.expandGroup(i);
								((TextView)v.findViewById(R.id.group_title_txt)).setPressed(true);
							}else{
								if(categoryListView.isGroupExpanded(i)){
									categoryListView.collapseGroup(i);
								}
							}
						}
					}
					return true;
				}
			}
		});
		
		categoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// The tag is the BookInfo that getChildView attached, so its genre picks the books
				// to show. The selected category code comes from the group that owns the child.
				BookInfo selectCategory = (BookInfo)v.getTag();
				SQLiteBooksDatabase.getInstance().selectBookInfoByGenre(selectCategory.genre);
				BookShelf.getInstance().noMyBook = false;
				
				mSlideoutHelper.close();
				
				TabMenu.selectedCategoryCode = categoryListData.get(groupPosition).mXi.getCateCode();
				TabMenu.selectedCategoryGenre = selectCategory.genre;
				// currentCategoryCode is cleared so that getGroupView's auto-expand rule can apply
				// to the selected group.
				TabMenu.currentCategoryCode = "";
				
				((TextView)v.findViewById(R.id.child_content_txt)).setPressed(true);
				categoryRefresh();
				return true;
			}
		});
		
		categoryListView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every move event rebinds the category rows so their pressed states are
				// recomputed from TabMenu. Returning false leaves scrolling and clicks to the list
				// view.
				switch(event.getAction()){
				case MotionEvent.ACTION_MOVE :
					categoryRefresh();
					break;
				case MotionEvent.ACTION_UP :
					
					break;
				}
				return false;
			}
			
		});
	}
	
	void initBookShelfLayout() {
		// The shelf data is loaded before the adapter exists. The bookshelfRefresh inside
		// initBookShelfData does nothing at that point because bookShelfAdapter is still null.
		initBookShelfData();

		bookShelfAdapter = new BookShelfAdapter(this);
		bookShelfListView = (TouchListView) findViewById(R.id.bookshelf_listview);
		bookShelfListView.setAdapter(bookShelfAdapter);
		bookShelfListView.setDropListener(this);
		bookShelfListView.setClickListener(this);
		bookShelfListView.setFocusListener(this);
		bookShelfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// A shelf tap clears the category selection so that only the shelf stays marked
				// the next time the panel opens.
				TabMenu.categoryTabSelected = false;
				
				TabMenu.selectedCategoryGenre = "";
				TabMenu.selectedCategoryCode = "";
				// In edit mode row taps select nothing; the rename, delete and move controls
				// handle input through the TouchListView callbacks instead.
				if(!isEditMode) {
					BookInfoList.bookList.clear();
					
					// The position indexes the same static list that the adapter displays.
					BookshelfInfo bookShelfInfo = BookshelfInfoList.bookShelfList.get(position);
					TabMenu.selectedBookShelfOid = String.valueOf(bookShelfInfo.bookshelfID);
					BookShelf.getInstance().noMyBook = false;
					
					for(int i=0 ; i < bookShelfListView.getCheckedItemPosition(); i++) {
						View view = bookShelfListView.getChildAt(i);						
						((TextView)view.findViewById(R.id.bookshelf_title_text)).setPressed(false);
					}
					
					(v.findViewById(R.id.bookshelf_title_text)).setPressed(true);
					// Rebinding sets each row's pressed state from TabMenu.selectedBookShelfOid,
					// so the tapped shelf stays marked.
					bookshelfRefresh();
					mSlideoutHelper.close();
					
				}
			}
		});
		bookShelfListView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_MOVE :
					// Refreshes the category adapter on every move event and returns false, so the
					// touch still reaches the list.
					categoryRefresh();
					break;
				case MotionEvent.ACTION_UP :
					
					break;
				}
				return false;
			}
			
		});
	}

	/**
	 * Writes every shelf in the in-memory list, including the one at index 0, using the names and
	 * seq values that updatetBookShelfALL set just before.
	 */
	public void udpateBookShelfListData() {
		for(int i=0; i < BookshelfInfoList.bookShelfList.size(); i++) {
			BookshelfInfo updateInfo = BookshelfInfoList.bookShelfList.get(i);
			SQLiteBooksDatabase.getInstance().UpdateBookShelfInfoStatement(updateInfo);
		}
	}
	
	public void initBookShelfData() {
		
		// The list is cleared and then read again right after selectBookShelfList, so that call
		// has to refill it. Each shelf's bookCount is then fetched separately by its ID for the
		// "name ( count )" label.
		BookshelfInfoList.bookShelfList.clear();
		SQLiteBooksDatabase.getInstance().selectBookShelfList();
		for(int i=0; i<BookshelfInfoList.bookShelfList.size(); i++) {
			BookshelfInfo bookShelfInfo = BookshelfInfoList.bookShelfList.get(i);
			bookShelfInfo.bookCount = SQLiteBooksDatabase.getInstance().countBookInfoByBookShelfOid(bookShelfInfo.bookshelfID);
			BookshelfInfoList.bookShelfList.set(i, bookShelfInfo);
		}
		bookshelfRefresh();
	}

	private void categoryRefresh() {
		if (categoryAdapter != null)
			categoryAdapter.notifyDataSetChanged();
	}

	private void bookshelfRefresh() {
		if(bookShelfAdapter != null) {
			bookShelfAdapter.notifyDataSetChanged();
		}
	}
	
	private void openKeyPad(){
		if(edit_title != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edit_title, 0);
		}
	}
	
	private void closeKeyPad(){
		if(edit_title != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_title.getApplicationWindowToken(), 0);
		}
	}
	
	/**
	 * Groups are the fixed entries in categoryListData. Children are genre BookInfo rows that are
	 * queried from the database on every call, so counts stay current without a separate cache.
	 */
	private class CategoryAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		
		/*************************************************************
		 * CategorAdapter 생성자(초기화작업)
		 *************************************************************/
		public CategoryAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater)mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/*************************************************************
		 * 카테고리 그룹 정보 리턴
		 * @param groupPosition, 그룹 위치(인덱스)
		 *************************************************************/
		@Override
		public Object getGroup(int groupPosition) {
			return categoryListData.get(groupPosition);
		}

		/*************************************************************
		 * 카테고리 그룹 수 리턴
		 *************************************************************/		
		@Override
		public int getGroupCount() {
			return categoryListData.size();
		}

		/*************************************************************
		 * 카테고리 그룹 아이디 리턴
		 * @param groupPosition, 그룹 위치(인덱스)
		 *************************************************************/		
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/*************************************************************
		 * 카테고리 그룹 뷰 생성
		 * @param groupPosition, 그룹 위치(인덱스)
		 * @param isExpanded, 확장 여부
		 * @param convertView, 줄 객체
		 * @param parent, 부모 객체
		 *************************************************************/
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// The group data is stored in the row's tag, and onGroupClick reads it from there.
			XmlStoreParserDataSub categoryGroup = categoryListData.get(groupPosition);
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.category_item_group, null);
			}
			convertView.setTag(categoryGroup);
			if(categoryListData != null) {
				ImageView group_arrow = (ImageView)convertView.findViewById(R.id.group_arrow);
				TextView title_text = (TextView)convertView.findViewById(R.id.group_title_txt);
				title_text.setPressed(false);

				String categoryGroupName = categoryGroup.mXi.getCateName();
				// "all" shows the total of countBookShelfAll and My Book shows its own category
				// count, both with the plain arrow. Other groups pick an arrow by content: arrow01
				// when empty, otherwise arrow03 when expanded and arrow02 when collapsed.
				if(categoryGroup.mXi.getCateCode().equals(CATEGORY_ALL)) {
					group_arrow.setImageResource(R.drawable.category_arrow01);
					
					categoryGroupName += " ( " + SQLiteBooksDatabase.getInstance().countBookShelfAll() + " ) ";
				} else if(categoryGroup.mXi.getCateCode().equals(CATEGORY_MYBOOK)) {
					group_arrow.setImageResource(R.drawable.category_arrow01);
					
					categoryGroupName += " ( " + SQLiteBooksDatabase.getInstance().countBookInfoByCategory(categoryGroup.mXi.getCateCode()) + " ) ";
				} else {
					int categoryCount = SQLiteBooksDatabase.getInstance().countBookInfoByCategory(categoryGroup.mXi.getCateCode());
					if(categoryCount <= 0){
						group_arrow.setImageResource(R.drawable.category_arrow01);
					}else{
						if(isExpanded){
							group_arrow.setImageResource(R.drawable.category_arrow03);
						}else{
							group_arrow.setImageResource(R.drawable.category_arrow02);
						}
					}
					categoryGroupName += " ( " + categoryCount + " ) ";
				}

				TextView title = (TextView)convertView.findViewById(R.id.group_title_txt);
				title.setText(categoryGroupName);				

				// The title is marked pressed when the group is either the selected or the
				// expanded-only category and no genre is selected. Once a genre is chosen, the
				// child row carries the mark instead.
				if((TabMenu.selectedCategoryCode.equals(categoryGroup.mXi.getCateCode()) || TabMenu.currentCategoryCode.equals(categoryGroup.mXi.getCateCode()))
					&&	(TabMenu.selectedCategoryGenre == null || TabMenu.selectedCategoryGenre.equals(""))) {
					title_text.setPressed(true);
				}
				// When a genre category is selected, binding that group expands it again, so the
				// selected genre stays visible after the list is rebuilt. It is skipped when the
				// group is also currentCategoryCode, because the user toggled that group by hand.
				if(!TabMenu.selectedCategoryCode.equals(CATEGORY_ALL) &&
					!TabMenu.selectedCategoryCode.equals(CATEGORY_MYBOOK)){
					
					if(TabMenu.selectedCategoryCode.equals(categoryGroup.mXi.getCateCode())) {
						if(!TabMenu.selectedCategoryCode.equals(TabMenu.currentCategoryCode)) {
							categoryListView.expandGroup(groupPosition);
						}
					}
					
				}
			}
			
			return convertView;
		}

		/*************************************************************
		 * 카테고리 아이템 정보 리턴
		 * @param groupPosition, 그룹 위치(인덱스)
		 * @param childPosition, 아이템 위치(인덱스)
		 *************************************************************/
		@Override
		public BookInfo getChild(int groupPosition, int childPosition) {
			XmlStoreParserDataSub categoryGroup = categoryListData.get(groupPosition);
			// The genre list is queried again on each call. A position past its end returns an
			// empty BookInfo instead of throwing. Example: two genres and childPosition 2 gives 1
			// < 2, so new BookInfo().
			ArrayList<BookInfo> childList = SQLiteBooksDatabase.getInstance().selectCategoryFromBookInfo(categoryGroup.mXi.getCateCode());
			if(childList.size()-1 < childPosition)
				return new BookInfo();
			else
				return childList.get(childPosition);
		}

		/*************************************************************
		 * 카테고리 아이템 아이디 리턴
		 *************************************************************/
		@Override
		public long getChildId(int groupPosition, int childPosition) {
		
			return childPosition;
		}

		/*************************************************************
		 * 카테고리 아이템 뷰 생성
		 * @param groupPosition, 그룹 위치(인덱스)
		 * @param childPosition, 아이템 위치(인덱스)
		 * @param isLastChild, 마지막 아이템 여부
		 * @param convertView, 아이템 객체
		 * @param parent, 부모 객체
		 *************************************************************/		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.category_item_child, null);
			}
			// The child BookInfo becomes the row tag, and onChildClick reads its genre from there.
			BookInfo childList = getChild(groupPosition, childPosition);
			convertView.setTag(childList);
			if(categoryListData != null) {
				String genreName = childList.genre;
				XmlStoreParserDataSub categoryGroup = categoryListData.get(groupPosition);
				// The count shown is for this genre within this group's category, not across all
				// categories.
				int genreCount = SQLiteBooksDatabase.getInstance().countGenreFromBookShelf(categoryGroup.mXi.getCateCode(), childList.genre);
				genreName +=	" ( " + genreCount +	" ) ";

				TextView title = (TextView) convertView.findViewById(R.id.child_content_txt);
				title.setText(genreName);
				title.setPressed(false);

				// A child is marked pressed only when a non-empty selected genre equals its own
				// genre.
				if(TabMenu.selectedCategoryGenre != null && !TabMenu.selectedCategoryGenre.equals("")){
					if(childList.genre.equals(TabMenu.selectedCategoryGenre)){
						title.setPressed(true);
					}
				}
				
			}
			return convertView;
		}
		
		/*************************************************************
		 * 카테고리 하위 아이템 수 리턴
		 * @param groupPosition, 그룹 위치(인덱스)
		 *************************************************************/		
		@Override
		public int getChildrenCount(int groupPosition) {
			int countGenre = 0;
			// Group 0 is always "all" and has no children. Every other group, My Book included,
			// gets its number of genres from countGenreFromCategory.
			switch(groupPosition) {
				case 0:
					countGenre = 0;
					break;
				default:
					XmlStoreParserDataSub categoryGroup = categoryListData.get(groupPosition);
					countGenre = SQLiteBooksDatabase.getInstance().countGenreFromCategory(categoryGroup.mXi.getCateCode());
					break;
			}

			return countGenre;
		}

		/*************************************************************
		 * Adapter Id 고정 여부
		 *************************************************************/		
		@Override
		public boolean hasStableIds() {
			// Group and child IDs are just positions, which change when groups are added or genres
			// change, so they are not stable.
			return false;
		}

		/*************************************************************
		 * 자식 요소 선택 가능 설정
		 * @param groupPosition, 그룹 위치(인덱스)
		 * @param childPosition, 자식 위치(인덱스)
		 *************************************************************/		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Adapter over the static BookshelfInfoList.bookShelfList. Row 0 is the default shelf: it
	 * never shows edit, delete or move controls, and the update loops leave it unchanged.
	 */
	public class BookShelfAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * The shelf whose delete button is showing in edit mode, or null. Rows are matched by
		 * bookshelfID, so the marker survives a reload that creates new objects.
		 */
		private BookshelfInfo deleteItem;
		/**
		 * The shelf whose row shows the title edit box, or null. It is also matched by
		 * bookshelfID.
		 */
		private BookshelfInfo focusInItem;

		public BookShelfAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater)mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
			deleteItem = null;
			focusInItem = null;
		}

		@Override
		public int getCount() {
			return BookshelfInfoList.bookShelfList.size();
		}

		@Override
		public Object getItem(int position) {
			return BookshelfInfoList.bookShelfList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Removes only from the in-memory list; the database row is deleted separately by the
		 * caller.
		 */
		public void removeItem(int position) {
			BookshelfInfoList.bookShelfList.remove(position);
			notifyDataSetChanged();
		}

		public void moveItem(int from, int to) {//드래그 앤 드랍으로 아이템 위치 변경
			// The item is taken out first, so `to` indexes the shortened list. Example: [A,B,C]
			// with from 0 and to 2 becomes [B,C] and then [B,C,A]. No refresh happens here; drop()
			// notifies afterwards.
			BookshelfInfo item = BookshelfInfoList.bookShelfList.get(from);
			BookshelfInfoList.bookShelfList.remove(from);
			BookshelfInfoList.bookShelfList.add(to, item);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.category_bookshelf_item, null);
			}
			if(BookshelfInfoList.bookShelfList != null) {
				BookshelfInfo bookShelfInfo = BookshelfInfoList.bookShelfList.get(position);
				convertView.setTag(bookShelfInfo);
				
				Button btnEditDelete = (Button)convertView.findViewById(R.id.btn_edit_delete);
				btnEditDelete.setSelected(false);
				btnEditDelete.setTag(bookShelfInfo);
				
				TextView text_title = (TextView)convertView.findViewById(R.id.bookshelf_title_text);
				text_title.setText(bookShelfInfo.name+" ( "+ bookShelfInfo.bookCount +" ) ");
				text_title.setTag(bookShelfInfo);
				text_title.setVisibility(View.VISIBLE);
				text_title.setPressed(false);
				
				// Rebinding any row repoints the shared edit_title field at that row's box, so
				// keyboard calls aim at the row bound last.
				edit_title = (EditTextBox)convertView.findViewById(R.id.bookshelf_title_edit);
				edit_title.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				edit_title.setBackKeyListener(BookShelfCategory.this);
				edit_title.setText(bookShelfInfo.name);
				edit_title.setTag(bookShelfInfo);
				edit_title.setVisibility(View.GONE);
				edit_title.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						BookshelfInfo focusInOutItem = (BookshelfInfo)v.getTag();
						final EditTextBox focusInOutEdit = (EditTextBox)v;
						// On gaining focus the cursor goes to the end of the text, and the
						// keyboard opens unless back was just used to dismiss it.
						if(hasFocus){
							focusInOutEdit.setSelection(focusInOutEdit.length(), focusInOutEdit.length());
							if(!isKeypad_cancel){
								openKeyPad();
							}
						}else{
							// After the panel has started closing, focus loss skips validation, so
							// no dialog appears over the closing panel.
							if(!isSlideOpen){
								return;
							}
							// Uses the same rule as checkBookShelfName. A valid name is stored on
							// the row's BookshelfInfo and in the in-memory list only; the database
							// is written when edit mode is left. An empty or duplicate name shows
							// a dialog and leaves the stored name unchanged.
							if(focusInOutEdit.getText() != null && !focusInOutEdit.getText().toString().equals("")){
								if(	focusInOutEdit.getText().toString().equals(focusInOutItem.name) ||
										SQLiteBooksDatabase.getInstance().countBookShelfbyName(focusInOutEdit.getText().toString()) == 0){
									focusInOutItem.name = focusInOutEdit.getText().toString();
									updatetBookShelf(focusInOutItem);
								}else{
									CustomAlertDialog.showAlertDialog(BookShelfCategory.this, CustomAlertDialog.CATEGORY_MAKE_BOOKSHELF_DUE);
								}
							}else{
								CustomAlertDialog.showAlertDialog(BookShelfCategory.this, CustomAlertDialog.CATEGORY_MAKE_BOOKSHELF_NONAME);
							}
						}
						// Rebinds after each focus change so the row's text and edit views match
						// the current state.
						notifyDataSetChanged();
					}
				});
				
				edit_title.setOnEditorActionListener(new TextView.OnEditorActionListener(){
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Done ends the rename: the row goes back to plain text and the list
						// view's edit position is cleared. Returning false lets the editor run its
						// default handling too.
						if(actionId == EditorInfo.IME_ACTION_DONE){
							focusInItem = null;
							bookShelfListView.setEditPosition(-1);
							notifyDataSetChanged();
							closeKeyPad();
						}
						return false;
					}
				});
				
				if(TabMenu.selectedBookShelfOid != null && !TabMenu.selectedBookShelfOid.equals("")) {
					if(String.valueOf(bookShelfInfo.bookshelfID).equals(TabMenu.selectedBookShelfOid)) {
						text_title.setPressed(true);
					}
				}
				
				ImageView arrow = (ImageView)convertView.findViewById(R.id.bookshelf_arrow);
				arrow.setVisibility(View.VISIBLE);
				
				LinearLayout layoutMove = (LinearLayout)convertView.findViewById(R.id.layout_move);
				layoutMove.setVisibility(View.GONE);
				
				Button btnDelete = (Button)convertView.findViewById(R.id.btn_delete);
				btnDelete.setTag(bookShelfInfo);
				btnDelete.setVisibility(View.GONE);
				
				// Row 0, the default shelf, never gets edit controls. Other rows in edit mode show
				// the edit-delete toggle and the move handle instead of the arrow.
				if(isEditMode && position > 0) {
					btnEditDelete.setVisibility(View.VISIBLE);
					layoutMove.setVisibility(View.VISIBLE);
					layoutMove.setFocusable(true);
					arrow.setVisibility(View.GONE);
					
					// In delete state the move handle is swapped for the delete button.
					if(deleteItem != null && deleteItem.bookshelfID == bookShelfInfo.bookshelfID) {
						btnEditDelete.setSelected(true);
						layoutMove.setVisibility(View.GONE);
						btnDelete.setVisibility(View.VISIBLE);
					}
					
					// In rename state the text is swapped for the edit box, which takes focus and
					// so triggers the focus listener above.
					if(focusInItem != null && focusInItem.bookshelfID == bookShelfInfo.bookshelfID) {
						
						text_title.setVisibility(View.GONE);
						edit_title.setVisibility(View.VISIBLE);
						edit_title.requestFocus();
					}
				} else {
					btnEditDelete.setVisibility(View.GONE);
					layoutMove.setVisibility(View.GONE);
					arrow.setVisibility(View.VISIBLE);
					edit_title.setVisibility(View.GONE);
					text_title.setVisibility(View.VISIBLE);
				}
			}
			
			return convertView;
		}

		public void OnClickItemControl(final int position, View v, View ctrlView) {
			Button btnEditDelete = (Button)v.findViewById(R.id.btn_edit_delete);
			final Button btnDelete = (Button)v.findViewById(R.id.btn_delete);
			final BookshelfInfo item = (BookshelfInfo)v.getTag();
			
			if(item != null) {
				// The edit-delete toggle reveals or hides the delete button for this row. Only one
				// row can be in delete state at a time, and any rename in progress is ended.
				if(ctrlView.getId() == btnEditDelete.getId()) {
					if(deleteItem != null && deleteItem.bookshelfID == item.bookshelfID) {
						deleteItem = null;
					} else {
						deleteItem = item;
					}
					focusInItem = null;
					notifyDataSetChanged();
				} else if(ctrlView.getId() == btnDelete.getId()) {
					new AlertDialog.Builder(BookShelfCategory.this).setMessage("책장 삭제 시엔 책장 안의 도서가 기본책장으로 이동됩니다. \n책장을 삭제 하시겠습니까?")
																	.setPositiveButton("확인", new DialogInterface.OnClickListener(){
																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			int delete_pos = getItemPosition(item.bookshelfID);
																			if(delete_pos <= bookShelfAdapter.getCount()){
																				removeItem(delete_pos);
																			}
																			SQLiteBooksDatabase.getInstance().DeleteBookShelfInfoStatement(item.bookshelfID);
																			SQLiteBooksDatabase.getInstance().updateBookInfoByDeleteBookShelfOid(item.bookshelfID);
																			// If the deleted shelf was the selected one, the
																			// selection moves to the shelf in the first visible
																			// row, or to "1" when that row has no tag.
																			if(TabMenu.selectedBookShelfOid.equals(String.valueOf(item.bookshelfID))) {
																				if(bookShelfListView == null
																					|| bookShelfListView.getChildAt(0).getTag() == null) {
																					TabMenu.selectedBookShelfOid = "1";
																				} else {
																					TabMenu.selectedBookShelfOid = String.valueOf(((BookshelfInfo)bookShelfListView.getChildAt(0).getTag()).bookshelfID);
																				}
																			}
																			// Reloading from the database replaces the local
																			// removal with stored data and refreshes both lists,
																			// since category counts can change too.
																			initBookShelfData();
																			bookshelfRefresh();	
																			categoryRefresh();
																		}
																	})
																	.setNegativeButton("취소", new DialogInterface.OnClickListener(){
																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			dialog.dismiss();
																		}
																	}).show();
				}
			}
		}

		public void OnFocusItemControl(final int position, View v, View ctrlView){
			TextView text_title = (TextView)v.findViewById(R.id.bookshelf_title_text);
			
			edit_title = (EditTextBox)v.findViewById(R.id.bookshelf_title_edit);
			edit_title.setBackKeyListener(BookShelfCategory.this);
			
			final BookshelfInfo item = (BookshelfInfo)v.getTag();
			if(item != null){
				// Focus on the title text starts a rename for that row and re-allows the keyboard.
				// Focus on any other control ends the rename and hides the keyboard.
				if(ctrlView.getId() == text_title.getId()) {
					focusInItem = item;
					isKeypad_cancel = false;
				} else {
					focusInItem = null;
					closeKeyPad();
				}
				notifyDataSetChanged();  
			}
		}
		
		/**
		 * The search starts at index 1 because the default shelf is never deleted. It returns the
		 * matching index, or the last index when nothing matches, or -1 when the list has one
		 * entry or none. Example: size 4 with no match gives 3.
		 */
		private int getItemPosition(int currentOid){
			int position = -1;
			for(int i = 1; i< BookshelfInfoList.bookShelfList.size(); i++){
				BookshelfInfo currentInfo = BookshelfInfoList.bookShelfList.get(i);
				position = i;

				if(currentInfo.bookshelfID == currentOid){
					break;
				}
			}
			return position;
		}
		
		private void updatetBookShelf(BookshelfInfo currentBookShelf){
			// Replaces the list entry that has the same bookshelfID. Index 0 is skipped, so the
			// default shelf is never replaced here.
			for(int i = 1; i< BookshelfInfoList.bookShelfList.size(); i++){
				BookshelfInfo currentInfo = BookshelfInfoList.bookShelfList.get(i);
				if(currentInfo.bookshelfID == currentBookShelf.bookshelfID){
					BookshelfInfoList.bookShelfList.set(i, currentBookShelf);
					break;
				}
			}
		}
		
		/**
		 * Reads names from the visible rows (the default shelf's row shows its own name), then sets
		 * each shelf's seq, skipping row 0, to its list position; the list order becomes the saved
		 * order.
		 */
		public void updatetBookShelfALL(){
			for(int i = 0; i < bookShelfListView.getChildCount(); i++){
				View view = bookShelfListView.getChildAt(i);
				EditTextBox edit = (EditTextBox)view.findViewById(R.id.bookshelf_title_edit);
				edit.setBackKeyListener(BookShelfCategory.this);
				BookshelfInfo info = (BookshelfInfo)view.getTag();
				// The text is read from the edit box even when it is hidden; getView fills it with
				// the stored name, so untouched rows keep their names.
				info.name = edit.getText().toString();
				updatetBookShelf(info);
			}
			for(int i = 1; i < BookshelfInfoList.bookShelfList.size(); i++){
				BookshelfInfoList.bookShelfList.get(i).seq = i;
			}
		}
		
		public void initBookShelfList(){
			// Resets the delete and rename state and the list view's edit position before
			// reloading, so no row stays in a half-edited state.
			deleteItem = null;
			focusInItem = null;
			bookShelfListView.setEditPosition(-1);
			initBookShelfData();
		}
	}

	/**********************************
	 *	Touch ListView Interface Method
	 *********************************/
	@Override
	public void drop(int from, int to) {
		// TouchListView reports a finished drag, and the order changes in memory only. The new
		// order is saved when edit mode is left and updatetBookShelfALL sets each shelf's seq.
		bookShelfAdapter.moveItem(from, to);
		bookShelfAdapter.notifyDataSetChanged();
	}

	@Override
	public void click(int position, View itemview, View ctrlview) {
		bookShelfAdapter.OnClickItemControl(position, itemview, ctrlview);
	}

	@Override
	public void focus(int position, View itemview, View ctrlview) {
		bookShelfAdapter.OnFocusItemControl(position, itemview, ctrlview);
	}

	@Override
	public void slideOpenComplate() {
		// The back button is shown and wired only after the opening slide completes, so it cannot
		// start a close while the panel is still opening.
		backLayout.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeSlideLayout();
			}
		});
	}

	@Override
	public void backKey() {
		// Called by EditTextBox when back dismisses its keyboard; the next focus gain will not
		// reopen the keyboard.
		isKeypad_cancel = true;
	}
}
