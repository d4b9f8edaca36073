/*
 * Builds, shows, resizes and closes the e-book viewer's popups and wires their buttons to the
 * EPubViewer activity. The popups are book info, table of contents, bookmarks, search with a
 * dictionary tab, font size, settings, page-turn effect, last page and a text style panel.
 * showPopup first closes any open popup, then setPopupView inflates the layout for the chosen
 * PopupType and the device type in StateManager, and a PopupWindow is then sized and placed for
 * that type. The search view is the exception: it is added into the viewer's own layout and only
 * made visible. The built view, window, type and anchor button stay in fields until closePopup
 * runs its type-specific cleanup and clears them, so at most one popup is tracked at a time. Field
 * listeners save preferences, set window brightness, run text searches and load a dictionary page,
 * and a static Handler receives bookmark sync results.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.reader.common.ParsingInfo;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderStringUtil;
import com.fenvovik.ebook.common.b2c.reader.epub.CustomEditText;
import com.fenvovik.ebook.common.b2c.reader.epub.EPubViewer;
import com.fenvovik.ebook.common.b2c.reader.epub.IViewHelper;
import com.fenvovik.ebook.common.b2c.reader.epub.ReaderCommon;
import com.fenvovik.ebook.common.b2c.reader.epub.ViewHelper;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.BookContentsAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.BookmarkAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.EffectSettingAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.SearchListAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.data.BookmarkData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.UserData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager.DeviceState;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager.OrientationState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <pre>
 * viewer의 Popup 정리
 * </pre>
 * 
 */
public class PopupManager {	

	/**
	 * One value per popup. setPopupView switches on it to pick the layout, showPopup switches on
	 * it to size and place the window, and mCurrentShowingPopup holds it while that popup is open.
	 */
	public enum PopupType {
		BOOKINFO_POPUP,
		CONTENT_POPUP,
		BOOKMARK_POPUP,
		SEARCH_POPUP,
		FONT_POPUP,
		SETTING_POPUP,
		LAST_PAGE_POPUP,
		EFFECT_SETTING_POPUP,
		STYLE_POPUP
	}
	
	/**
	 * Static map of bookmarks keyed by string that deleteQueuedBookmarks walks. Nothing in this
	 * class assigns it, so it must be set before that method runs or the size call throws.
	 */
	public static HashMap<String, BookmarkData> bookMakrDeleteList;
	
	/**
	 * Root view of the popup built last. setPopupView overwrites it and closePopup nulls it.
	 * keywordWatcher, setFontSizeOnClick, setDictionaryWebview and the sync handler find their
	 * child views through it, so they only work while a popup is up.
	 */
	private View mPopupView;
	/**
	 * Window hosting mPopupView. showPopup creates it after the view is built and closePopup
	 * dismisses it. For the search popup it is created but never shown, because that view lives
	 * inside the viewer layout instead.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Type of the open popup, or null when none is open. updatePopupWindow, closePopup and the
	 * sync handler branch on it.
	 */
	private PopupType mCurrentShowingPopup;	
	
	private ListView mBookmarkList;
	private BookContentsAdapter mBookContentsAdapter;
	private BookmarkAdapter mBookmarkAdapter;
	/**
	 * Button the popup was opened from. It is marked selected while the popup is open and is
	 * reused as the anchor when the setting and effect popups switch to each other.
	 */
	private View mCurrentPopupBtn;
	private SearchListAdapter mSearchListAdapter;
    /**
     * Set by the search branch of setPopupView. It is read by startSearchWord, openKeyPad,
     * clearKeyPad and the back-key listener, and it outlives closePopup.
     */
    public CustomEditText mSearchEditText;
    private LinearLayout searchListScrollbar;
    /**
     * Shown by listScrollListener during a fling and hidden again by the delayed task in
     * searchListScrollBar.
     */
    private LinearLayout searchListScrollbarTouch;
    /**
     * Pending hide task, kept so listScrollListener can cancel it when the user starts
     * touch-scrolling again.
     */
    private Runnable scrollBarRunnable;
    public RelativeLayout mSearchlistTopLayout;
    /**
     * Result list of the search popup. The phone dictionary tab hides it and the contents tab
     * shows it again.
     */
    private ListView mSearchList;
    
	// android App Context
	private Context mContext;
	// 핸들러 관련
	public LinearLayout mSyncProgressLayout;
	/**
	 * Static so the sync code can post its result here. initSyncHandler replaces it each time a
	 * bookmark popup is built. A message with what 1 means success and what 0 means failure.
	 */
	public static Handler mBookmarkSyncHandler = null;
	
	/**
	 * True while the dictionary tab of the search popup is selected. startSearchWord then reloads
	 * the dictionary page for the new word as well as running the book search.
	 */
	private boolean isDictionaryMode = false;

	
	/** 
	 * @brief : 생성자
	 */
	public PopupManager(Context activity) {		
		// The Context is cast to Activity and to EPubViewer throughout the class, so it must be an
		// EPubViewer instance.
		this.mContext = activity;
	}	
	
	/** 
	 * @brief : 현재 팝업의 타입 return
	 * @return : mCurrentShowingPopup
	 */
	public PopupType getCurrentShowingPopupType() {
		// Null when no popup is open.
		return mCurrentShowingPopup;
	}
	
	
	public void setCurrentShowingPopupType(PopupType PopUpName) {
		// Changes only the recorded type, without building or closing anything. closePopup's
		// per-type cleanup follows whatever value is set here.
		mCurrentShowingPopup = PopUpName;
	}
	
	
	/** 
	 * @brief : 팝업 View Setting
	 * @param bookData 전자책 데이터
	 * @param PopupType 팝업 타입
	 * @return View 생성된 팝업
	 */
	public View setPopupView(PopupType PopUpType, CurrentBookData bookData) {
		
		// Any Exception or OutOfMemoryError while building is logged and turned into a null
		// return, which showPopup reports as false.
		try {
			// Every case inflates a tablet or a phone layout depending on
			// StateManager.mCurrentDevice. The book data is only read by the book info, contents
			// and font cases, so other types may be built with null.
			switch (PopUpType) {
				case BOOKINFO_POPUP : {					
					
					//팝업
					if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
						// The tablet book info layout has no separate window size of its own;
						// showPopup stretches it over the anchor's great-grandparent view.
						mPopupView = View.inflate(mContext, R.layout.reader_bookinfo_popup, null);
						
						LinearLayout mainLayout = (LinearLayout) mPopupView.findViewById(R.id.popup_info_main_layout);
						// The outer layout is a translucent backdrop, and tapping anywhere on it
						// closes the popup just like the close button does.
						mainLayout.setBackgroundColor(Color.parseColor("#96000000"));
						mainLayout.setOnClickListener(closeBtnClick);						
						
						LinearLayout layout = (LinearLayout)mPopupView.findViewById(R.id.popup_info_layout);
						
						View BookInfoPopupCloseBtn = (View) mPopupView.findViewById(R.id.popup_close_btn);
						BookInfoPopupCloseBtn.setOnClickListener(closeBtnClick);
						
						//커버
						File coverImg = new File(bookData.getRootPath()+"/cover");
						ImageView bookinfoPopupCover = (ImageView)mPopupView.findViewById(R.id.reader_bookinfo_popup_bookcover);
						
						//타이틀
						TextView bookinfoPopupTitle = (TextView)mPopupView.findViewById(R.id.reader_bookinfo_title);
						//저자
						TextView bookinfoPopupAuthor = (TextView)mPopupView.findViewById(R.id.reader_bookinfo_author);
						//출판사
						TextView bookinfoPopupPublisher = (TextView)mPopupView.findViewById(R.id.reader_bookinfo_publish);
						//분류
						TextView bookinfoPopupGenre = (TextView)mPopupView.findViewById(R.id.reader_bookinfo_genre);						
						
						//cover 세팅
						if(coverImg.isFile()){
							// The cover is loaded only when a file named cover exists under the
							// book's root path. Otherwise the tablet layout keeps its own default
							// image.
							Drawable drawable = Drawable.createFromPath(bookData.getRootPath()+"/cover");
							bookinfoPopupCover.setScaleType(ScaleType.FIT_XY);
							bookinfoPopupCover.setImageDrawable(drawable);
						}				
						
						//title 세팅
						bookinfoPopupTitle.setText(bookData.getBookTitle());
						
						//Author 세팅
						ReaderStringUtil.textColor(bookinfoPopupAuthor, ": ", bookData.getBookAuthor(), "#9b9fad", "#4c4c4c");
		
						//Publish 세팅
						ReaderStringUtil.textColor(bookinfoPopupPublisher, ": ", bookData.getBookPublisher(), "#9b9fad", "#4c4c4c");
						
						//Genre 세팅
						ReaderStringUtil.textColor(bookinfoPopupGenre, ": ", bookData.getBookGenre(), "#9b9fad", "#4c4c4c");
						
					}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
						// The phone book info layout has a close button but no backdrop listener.
						mPopupView = View.inflate(mContext, R.layout.bookinfo, null);
						
						//팝업닫기
						View BookInfoPopupCloseBtn = (View) mPopupView.findViewById(R.id.popup_close_btn);
						BookInfoPopupCloseBtn.setOnClickListener(closeBtnClick);
						
						//커버
						File coverImg = new File(bookData.getRootPath()+"/cover");
						ImageView bookinfoPopupCover = (ImageView)mPopupView.findViewById(R.id.reader_bookinfo_popup_bookimg);
						
						TextView bookinfoPopupTitle = (TextView)mPopupView.findViewById(R.id.reader_bookinfo_title);
						TextView bookinfoPopupAuthor = (TextView)mPopupView.findViewById(R.id.reader_bookinfo_author);
						TextView bookinfoPopupPublisher = (TextView)mPopupView.findViewById(R.id.reader_bookinfo_publish);
						TextView bookinfoPopupFeild = (TextView)mPopupView.findViewById(R.id.reader_bookinfo_field);	
						
						//coverImg
						if(coverImg.isFile()){
							
							Drawable drawable = Drawable.createFromPath(bookData.getRootPath()+"/cover");
							
							bookinfoPopupCover.setScaleType(ScaleType.FIT_XY);
							bookinfoPopupCover.setImageDrawable(drawable);
						}else{
							// Unlike the tablet, the phone shows a bundled sample cover when the
							// book has no cover file.
							bookinfoPopupCover.setImageResource(R.drawable.bookcover_sample);
						}					
						
						// The phone shows the raw values, while the tablet prefixes each value
						// through ReaderStringUtil.textColor with a ": " separator and two colors.
						bookinfoPopupTitle.setText(bookData.getBookTitle());
						bookinfoPopupAuthor.setText(bookData.getBookAuthor());
						bookinfoPopupPublisher.setText(bookData.getBookPublisher());
						bookinfoPopupFeild.setText(bookData.getBookGenre());
						
					}					
					
					break;
				}
				case CONTENT_POPUP : {
				
					// Finds the first TOC entry whose file name equals that of the current
					// chapter, and index stays -1 when none matches. For example, if entry 2 of a
					// four-entry TOC names the current chapter's file, the list is scrolled to row
					// 2.
					int index = -1;
					for (int i = 0; i < bookData.getTocDataList().size(); i++) {						
						// The current chapter index must be valid for the chapter list, or get
						// throws and setPopupView returns null.
						if (((ParsingInfo) bookData.getTocDataList().get(i)).getFileName().equals(((ChapterData) bookData.getChapterDataList().get(bookData.getNowChapterIndex())).getFileName())) {
							index = i;
							break;
						}
					}
					
					//tablet
					if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
						
						// The tablet contents popup has no close button. It is closed by showing
						// another popup or by calling closePopup.
						mPopupView = View.inflate(mContext, R.layout.reader_contents_popup, null); // view.inflate을 이용하여 Popup Layout 생성
						
						ListView contentsList = (ListView) mPopupView.findViewById(R.id.reader_contents_popup_list); // popup layout의 ListView 선언
						// The tablet adapter is kept in a field, while the phone adapter below is
						// a local.
						mBookContentsAdapter = new BookContentsAdapter((Activity)mContext, R.layout.reader_contents_item, bookData); // 클릭한 책의 목차 List를 출력하기 위한 adapter생성
						contentsList.setAdapter(mBookContentsAdapter);
						contentsList.setSelection(index);
						
						TextView emptyText = (TextView) mPopupView.findViewById(R.id.empty);
						contentsList.setEmptyView(emptyText);
						
					}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
						mPopupView = View.inflate(mContext, R.layout.contents_popup, null);
						
						//팝업닫기
						View ContentsPopupCloseBtn = (View) mPopupView.findViewById(R.id.popup_close_btn);
						ContentsPopupCloseBtn.setOnClickListener(closeBtnClick);
						
						//popup layout의 ListView 선언
						ListView contentsList = (ListView) mPopupView.findViewById(R.id.reader_contents_popup_list);
						
						// Same adapter as on the tablet, but with the phone row layout.
						BookContentsAdapter contentsAdapter = new BookContentsAdapter((Activity)mContext, R.layout.contents_item, bookData); // 클릭한 책의 목차 List를 출력하기 위한 adapter생성
						contentsList.setAdapter(contentsAdapter);
						contentsList.setSelection(index);						

						TextView emptyText = (TextView) mPopupView.findViewById(R.id.empty);
						contentsList.setEmptyView(emptyText);
						
					}
					
					break;
				}
				case BOOKMARK_POPUP : {
					
					if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
						
						// The tablet bookmark popup lists UserData.bookmarkList and also carries
						// the sync controls and an edit-mode toggle.
						mPopupView = View.inflate(mContext, R.layout.reader_bookmarklist_popup, null);		
					
						mBookmarkList = (ListView) mPopupView.findViewById(R.id.reader_bookmark_popup_list);

						TextView emptyText = (TextView) mPopupView.findViewById(R.id.empty);
						mBookmarkList.setEmptyView(emptyText);

						// The adapter is built straight over UserData.bookmarkList, so the list
						// reflects that shared list each time the adapter is notified.
						mBookmarkAdapter = new BookmarkAdapter((Activity)mContext, R.layout.reader_bookmark_item, UserData.bookmarkList);							
						mBookmarkList.setAdapter(mBookmarkAdapter);

						FrameLayout syncLayout = (FrameLayout)mPopupView.findViewById(R.id.reader_bookmark_sync_layout);
						
						// The whole sync area is shown only when StateManager.isBookmarkSync is
						// true.
						if( StateManager.isBookmarkSync == true){
							syncLayout.setVisibility(View.VISIBLE);
						}else{
							syncLayout.setVisibility(View.GONE);
						}
						
						//마지막 북마크 동기화 정보 세팅
						setLastBookmarkSyncInfo();
					
					
						//핸들러 초기화
						mSyncProgressLayout = (LinearLayout)mPopupView.findViewById(R.id.reader_bookmark_popup_sync_layout);
						// Runs after mSyncProgressLayout is assigned, because the new handler
						// hides that layout when a result arrives.
						initSyncHandler();
							
						
						ImageButton bookmarkSyncBtn = (ImageButton) mPopupView.findViewById(R.id.reader_bookmark_popup_sync_btn);
						bookmarkSyncBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) { //북마크 동기화 버튼								
								// Disables the button so repeated taps during a sync do not start
								// another one. The sync handler makes it clickable again when the
								// result arrives.
								v.setClickable(false);								
								((EPubViewer)mContext).syncBookmarkData();
								
								mSyncProgressLayout.setVisibility(View.VISIBLE);
								ProgressBar progress = (ProgressBar)mPopupView.findViewById(R.id.reader_bookmark_popup_sync_progress);
								progress.showContextMenu();										
								
							}
						});	
						
						
						//북마크 동기화
						if( StateManager.mBookmarkSyncState == true ){
							// If a sync is already running when the popup is rebuilt, the button
							// stays disabled and the progress layout stays visible until the
							// handler reports back.
							bookmarkSyncBtn.setClickable(false);
							mSyncProgressLayout.setVisibility(View.VISIBLE);
						}else{
							bookmarkSyncBtn.setClickable(true);
							mSyncProgressLayout.setVisibility(View.INVISIBLE);
						}						

						View BookmarkPopupEditBtn = (View)mPopupView.findViewById(R.id.bookmark_edit_btn);
						BookmarkPopupEditBtn.setOnClickListener(new OnClickListener() {
							// The edit flag lives in this listener instance, so every rebuild of
							// the popup starts in normal mode.
							boolean mBookmarkEditMode = false;
							
							@Override
							public void onClick(View v) {
								// Edit mode toggles only while the adapter holds at least one
								// bookmark. With an empty list a tap forces the mode off and
								// clears the button's selected state.
								if(mBookmarkAdapter.getAdapterBookmarkSize() > 0){									
									if(mBookmarkEditMode){
										mBookmarkEditMode = false;
										v.setSelected(false);
									}else{
										mBookmarkEditMode = true;
										v.setSelected(true);
									}		
									mBookmarkAdapter.setEditMode(mBookmarkEditMode);
								}else{
									mBookmarkEditMode = false;
									v.setSelected(false);
								}
							}
						});							
						
					}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
						// The phone bookmark popup repeats the tablet wiring with a close button,
						// phone row layout and a differently named edit button.
						mPopupView = View.inflate(mContext, R.layout.bookmarklist_popup, null);

						//BookmarkPopUpCloseBtn
						View BookmarkPopupCloseBtn = (View) mPopupView.findViewById(R.id.popup_close_btn);
						BookmarkPopupCloseBtn.setOnClickListener(closeBtnClick);						
						
						mBookmarkList = (ListView) mPopupView.findViewById(R.id.reader_bookmark_popup_list);
						
						mBookmarkAdapter = new BookmarkAdapter((Activity)mContext, R.layout.bookmark_item, UserData.bookmarkList);						
						mBookmarkList.setAdapter(mBookmarkAdapter);

						TextView emptyText = (TextView) mPopupView.findViewById(R.id.empty);
						mBookmarkList.setEmptyView(emptyText);
						
						FrameLayout syncLayout = (FrameLayout)mPopupView.findViewById(R.id.reader_bookmark_sync_layout);
						
						if( StateManager.isBookmarkSync == true){
							syncLayout.setVisibility(View.VISIBLE);
						}else{
							syncLayout.setVisibility(View.GONE);
						}
						
						
						//마지막 북마크 동기화 정보 세팅
						setLastBookmarkSyncInfo();
					
						//핸들러 초기화
						mSyncProgressLayout = (LinearLayout)mPopupView.findViewById(R.id.reader_bookmark_popup_sync_layout);
						initSyncHandler();
						
						
						
						ImageButton bookmarkSyncBtn = (ImageButton) mPopupView.findViewById(R.id.reader_bookmark_popup_sync_btn);
						// Same sync button behavior as the tablet branch.
						bookmarkSyncBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								v.setClickable(false);								
								((EPubViewer)mContext).syncBookmarkData();
								
								mSyncProgressLayout.setVisibility(View.VISIBLE);
								ProgressBar progress = (ProgressBar)mPopupView.findViewById(R.id.reader_bookmark_popup_sync_progress);
								progress.showContextMenu();										
								
							}
						});	
						
						
						//북마크 동기화
						if( StateManager.mBookmarkSyncState == true ){
							bookmarkSyncBtn.setClickable(false);
							mSyncProgressLayout.setVisibility(View.VISIBLE);
						}else{
							bookmarkSyncBtn.setClickable(true);
							mSyncProgressLayout.setVisibility(View.INVISIBLE);
						}
						
						//북마크 편집 버튼					
						View BookmarkPopupEditBtn = (View)mPopupView.findViewById(R.id.btn_bookmark_edit);
						// Same edit-mode toggle as the tablet branch, with its own flag per build.
						BookmarkPopupEditBtn.setOnClickListener(new View.OnClickListener() {							
							boolean mBookmarkEditMode = false;
							@Override
							public void onClick(View v) {

								if(mBookmarkAdapter.getAdapterBookmarkSize() > 0){
									
									if(mBookmarkEditMode){
										mBookmarkEditMode = false;
										v.setSelected(false);
									}else{
										mBookmarkEditMode = true;
										v.setSelected(true);
									}
									
									mBookmarkAdapter.setEditMode(mBookmarkEditMode);	
								}else{
									mBookmarkEditMode = false;
									v.setSelected(false);
								}
								
								
							}
						});	
						
					}
				
					break;
				}
				case SEARCH_POPUP : {					
					
					if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
						// The tablet search popup has a contents tab with the result list and a
						// dictionary tab backed by a WebView.
						mPopupView = View.inflate(mContext, R.layout.reader_searchlist_popup1, null);
						
						FrameLayout layout = (FrameLayout)((Activity) mContext).findViewById(R.id.reader_viewer_search_popup_layout);
						// The search view is added into the activity's own layout instead of a
						// window, and closePopup removes it again. It starts GONE until showPopup
						// makes it visible.
						layout.addView(mPopupView);
						mPopupView.setVisibility(View.GONE);
						
						// Returning true consumes every touch on the search view, so taps on it do
						// not fall through to the viewer views beneath it in the same frame.
						mPopupView.setOnTouchListener(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {								
								return true;
							}
						});
						
						final LinearLayout searchEditLayout = (LinearLayout) mPopupView.findViewById(R.id.reader_searchlist_search_edit_layout);
						
						final FrameLayout searchContentsLayout = (FrameLayout) mPopupView.findViewById(R.id.reader_search_contents_tab);
						searchContentsLayout.setVisibility(View.VISIBLE);
						// The dictionary view starts hidden, and SearchWebViewClient handles its
						// page load errors.
						final WebView mSearchDictionary = (WebView) mPopupView.findViewById(R.id.reader_search_dictionary_tab);
						mSearchDictionary.setWebViewClient(new SearchWebViewClient());
						mSearchDictionary.setVisibility(View.GONE);
						
						final ImageButton searchContentsBtn = (ImageButton) mPopupView.findViewById(R.id.search_contents_TabBtn);					
						final ImageButton searchDictionaryBtn = (ImageButton) mPopupView.findViewById(R.id.search_dictionary_TabBtn);
						
						// Each time the popup is built it opens on the contents tab with
						// dictionary mode off.
						searchContentsBtn.setSelected(true);
						searchDictionaryBtn.setSelected(false);
						isDictionaryMode = false;						
						
						searchContentsBtn.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								searchContentsBtn.setSelected(true);
								searchDictionaryBtn.setSelected(false);	
								isDictionaryMode = false;
								searchContentsLayout.setVisibility(View.VISIBLE);
								mSearchDictionary.setVisibility(View.GONE);
								searchEditLayout.setVisibility(View.VISIBLE);
							}
						});
						
						// Switching to the dictionary tab loads the dictionary page for whatever
						// text is in the search field at that moment.
						searchDictionaryBtn.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								searchContentsBtn.setSelected(false);
								searchDictionaryBtn.setSelected(true);	
								isDictionaryMode = true;
								searchContentsLayout.setVisibility(View.GONE);
								mSearchDictionary.setVisibility(View.VISIBLE);
								searchEditLayout.setVisibility(View.VISIBLE);
								setDictionaryWebview(mSearchDictionary);
							}
						});
						
						mSearchEditText = (CustomEditText)mPopupView.findViewById(R.id.reader_searchlist_search_edit);
						
						mSearchEditText.requestFocus();
	    				mSearchEditText.setOnClickListener(new OnClickListener() {					
	    					public void onClick(View view) {
	    						// The private IME options are set again on every tap of the field,
	    						// just before the keypad is forced open.
	    						mSearchEditText.setPrivateImeOptions("defaultInputmode=korea;symbol=true");
	    						openKeyPad();
	    					}
	    				});				
	    				// keywordWatcher shows or hides the cancel button as the text changes.
	    				mSearchEditText.addTextChangedListener(keywordWatcher);	
					
	    				if (mSearchEditText != null) {
							// searchKeyClick starts the search on the Search or Enter key.
							mSearchEditText.setOnKeyListener(searchKeyClick);
						}

						final ImageButton searchBtn = (ImageButton)mPopupView.findViewById(R.id.reader_searchlist_search_btn);
						searchBtn.setOnClickListener(searchBtnClick);
						
						mSearchList = (ListView) mPopupView.findViewById(R.id.reader_searchlist_popup_list);
						
						
						// With no stored results a fresh adapter is made for the current text.
						// Otherwise the adapter from an earlier search build is reused and its
						// text is put back into the field, so a reopened popup shows the previous
						// results. This relies on mSearchListAdapter having been created by that
						// earlier build.
						if(UserData.searchDatas.isEmpty()){
							mSearchListAdapter = new SearchListAdapter(mContext, R.layout.reader_searchlist_item1, UserData.searchDatas);
							mSearchListAdapter.setSearchText(mSearchEditText.getText().toString());
							mSearchList.setAdapter(mSearchListAdapter);
						}else{
							mSearchEditText.setText(mSearchListAdapter.getSearchText());
							mSearchList.setAdapter(mSearchListAdapter);
						}
						
						mSearchEditText.setHint(mContext.getResources().getString(R.string.reader_search_length_hint));
						
						TextView emptyText = (TextView) mPopupView.findViewById(R.id.empty);
						// Before any search the empty view shows the no-keyword message, and
						// startSearchWord swaps it for the no-data message once a search runs.
						emptyText.setText(R.string.alert_txt_noSearchKeyword);						
						mSearchList.setEmptyView(emptyText);	
						
						if(StateManager.mCurrentOrientation == OrientationState.LANDSCAPE){
							// In landscape, 200 px of bottom padding lifts the empty message
							// higher in the shorter view.
							emptyText.setPadding(0, 0, 0, 200);
						}
						
						final ImageButton searchCancelBtn = (ImageButton)mPopupView.findViewById(R.id.reader_searchlist_search_cancel);					
						searchCancelBtn.setOnClickListener(new OnClickListener() {			
							@Override
							public void onClick(View v) {
								// Cancel clears the field, the stored results and the highlights
								// in the book. It then reloads the dictionary view, which now
								// loads the base page because the text is empty, and redraws the
								// list.
								mSearchEditText.setText("");
								removeSearchData();
								((EPubViewer)mContext).removeSearchHighlight();									
								setDictionaryWebview(mSearchDictionary);	
								updateSearchAdapter();
							}
						});			
						
					}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){						
						
						// The phone search popup has a top bar that is hidden in landscape to
						// leave room for the keypad.
						mPopupView = View.inflate(mContext, R.layout.searchlist_popup, null);
						
						mSearchlistTopLayout = ((RelativeLayout)mPopupView.findViewById(R.id.reader_searchlist_top_layout));
						if(StateManager.mCurrentOrientation == OrientationState.LANDSCAPE){
							mSearchlistTopLayout.setVisibility(View.GONE);
						}
						
						FrameLayout layout = (FrameLayout)((Activity) mContext).findViewById(R.id.reader_viewer_search_popup_layout);
						layout.addView(mPopupView);
						mPopupView.setVisibility(View.GONE);
						
						mPopupView.setOnTouchListener(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {								
								return true;
							}
						});
						
						final LinearLayout searchEditLayout = (LinearLayout) mPopupView.findViewById(R.id.reader_searchlist_search_edit_layout);
						
						//닫기
						View SearchPopupCloseBtn = (View) mPopupView.findViewById(R.id.popup_close_btn);
						SearchPopupCloseBtn.setOnClickListener(closeBtnClick);
						
						mSearchEditText = (CustomEditText)mPopupView.findViewById(R.id.reader_searchlist_search_edit);
						mSearchEditText.requestFocus();
						// The pre-IME back listener restores the top bar and drops focus when back
						// is pressed while the keypad is up.
						mSearchEditText.setOnKeyPreImeListener(onSystemBackKey); 
	    				mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {							
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								ReaderDebug.debug("READER_DEBUG", "editText onFocusChange hasFocus : "+hasFocus);
								// In landscape, gaining focus hides the top bar and opens the
								// keypad. Losing focus in any orientation shows the top bar again.
								if(hasFocus){
									if(StateManager.mCurrentOrientation == OrientationState.LANDSCAPE){
										mSearchlistTopLayout.setVisibility(View.GONE);
										// 키패드 보이게
										openKeyPad();
									}
								}else{
									mSearchlistTopLayout.setVisibility(View.VISIBLE);
								}
							}
						});
	    				
	    				mSearchEditText.addTextChangedListener(keywordWatcher);
							
						if (mSearchEditText != null) {
							mSearchEditText.setOnKeyListener(searchKeyClick);
						}

						final ImageButton searchBtn = (ImageButton)mPopupView.findViewById(R.id.reader_searchlist_search_btn);
						searchBtn.setOnClickListener(searchBtnClick);
						
						mSearchList = (ListView) mPopupView.findViewById(R.id.reader_searchlist_popup_list);
						
						// Same adapter reuse rule as the tablet branch, with the phone row layout.
						if(UserData.searchDatas.isEmpty()){
							mSearchListAdapter = new SearchListAdapter(mContext, R.layout.searchlist_item, UserData.searchDatas);
							mSearchListAdapter.setSearchText(mSearchEditText.getText().toString());
							mSearchList.setAdapter(mSearchListAdapter);
						}else{
							mSearchEditText.setText(mSearchListAdapter.getSearchText());
							mSearchList.setAdapter(mSearchListAdapter);
						}
						
						mSearchEditText.setHint(mContext.getResources().getString(R.string.reader_search_length_hint));
						
						TextView emptyText = (TextView) mPopupView.findViewById(R.id.empty);
						emptyText.setText(R.string.alert_txt_noSearchKeyword);						
						mSearchList.setEmptyView(emptyText);
						
						// On the phone the dictionary view is wired after the list, but it still
						// starts hidden.
						final WebView mSearchDictionary = (WebView) mPopupView.findViewById(R.id.reader_search_dictionary_tab);
						mSearchDictionary.setWebViewClient(new SearchWebViewClient());
						mSearchDictionary.setVisibility(View.GONE);
						
						final ImageButton searchCancelBtn = (ImageButton)mPopupView.findViewById(R.id.reader_searchlist_search_cancel);					
						searchCancelBtn.setOnClickListener(new OnClickListener() {			
							@Override
							public void onClick(View v) {
								// The phone cancel button also hides itself, and keywordWatcher
								// shows it again once text is typed.
								searchCancelBtn.setVisibility(View.GONE);
								mSearchEditText.setText("");
								removeSearchData();
								updateSearchAdapter();
								((EPubViewer)mContext).removeSearchHighlight();
							}
						});
						
						final ImageButton searchListContentsBtn = (ImageButton) mPopupView.findViewById(R.id.btn_reader_searchlist_contents);					
						final ImageButton searchListDictionaryBtn = (ImageButton) mPopupView.findViewById(R.id.btn_reader_searchlist_dictionary);
						
						// The popup starts on the contents tab. The selected flags swap only when
						// the other tab was selected, but visibility is set on every tap.
						searchListContentsBtn.setSelected(true);
						isDictionaryMode = false;
						
						searchListContentsBtn.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								if(searchListDictionaryBtn.isSelected()){
									searchListDictionaryBtn.setSelected(false);
									searchListContentsBtn.setSelected(true);	
									isDictionaryMode = false;
								}
								mSearchList.setVisibility(View.VISIBLE);
								mSearchDictionary.setVisibility(View.GONE);
								searchEditLayout.setVisibility(View.VISIBLE);
							}
						});
						
						searchListDictionaryBtn.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								if(searchListContentsBtn.isSelected()){
									searchListContentsBtn.setSelected(false);
									searchListDictionaryBtn.setSelected(true);							
									isDictionaryMode = true;
								}
								// The dictionary tab hides the result list, shows the WebView and
								// loads the page for the current field text.
								mSearchList.setVisibility(View.GONE);
								mSearchDictionary.setVisibility(View.VISIBLE);
								searchEditLayout.setVisibility(View.VISIBLE);
								setDictionaryWebview(mSearchDictionary);
							}
						});						
						
					}
										
					break;
				}
				case FONT_POPUP:{

					if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){						
						// The tablet uses ImageButtons and the phone uses Buttons, but both share
						// setFontSizeOnClick, which tells them apart by id.
						mPopupView = View.inflate(mContext, R.layout.reader_font_popup, null);
						
						ImageButton fontSizeMinus = (ImageButton)mPopupView.findViewById(R.id.popup_font_minus_btn);	
						ImageButton fontSizePlus = (ImageButton)mPopupView.findViewById(R.id.popup_font_plus_btn);							
						
						// This sets the initial enabled look of the two buttons. An index below 1
						// greys out minus, and an index at or past length minus 1 greys out plus.
						// With five sizes, index 0 greys out minus, index 4 greys out plus, and 1
						// to 3 leave both enabled. Because of the else-if, at most one button is
						// greyed out.
						if(bookData.getFontSizeIndex() < 1){
							fontSizeMinus.setBackgroundResource(R.drawable.btn_txt_small_dis);
						}else if(bookData.getFontSizeIndex() >= ReaderCommon.getReaderFontSizeArray().length - 1){
							fontSizePlus.setBackgroundResource(R.drawable.btn_txt_large_dis);
						}
						fontSizeMinus.setOnClickListener(setFontSizeOnClick);
						fontSizePlus.setOnClickListener(setFontSizeOnClick);			
						
					}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
						
						// The phone inflates through LayoutInflater with a null parent, the same
						// as View.inflate does.
						LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						mPopupView = inflater.inflate(R.layout.reader_fontsize_popup, null);		
						
						Button fontSizeMinus = (Button)mPopupView.findViewById(R.id.popup_font_minus_btn);	
						Button fontSizePlus = (Button)mPopupView.findViewById(R.id.popup_font_plus_btn);	
						
						if(bookData.getFontSizeIndex() < 1){
							fontSizeMinus.setBackgroundResource(R.drawable.btn_txt_small_dis);
						}else if(bookData.getFontSizeIndex() >= ReaderCommon.getReaderFontSizeArray().length - 1){
							fontSizePlus.setBackgroundResource(R.drawable.btn_txt_large_dis);
						}
											
						fontSizeMinus.setOnClickListener(setFontSizeOnClick);
						fontSizePlus.setOnClickListener(setFontSizeOnClick);						
						
					}
					
					break;
				}
				case SETTING_POPUP : {
					
					if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
						
						// The tablet settings popup holds brightness, background colors, sound,
						// continue-reading and a row that opens the page-turn effect popup.
						mPopupView = View.inflate(mContext, R.layout.reader_setup_popup, null);
						
						SeekBar brightSeek = (SeekBar) mPopupView.findViewById(R.id.reader_setup_brightness_seekbar);
						// The 0 to 255 range matches the system brightness scale, and
						// setBrightness divides by 255.
						brightSeek.setMax(255);
						
						// A stored level of -1 means none was saved, so the system screen
						// brightness is read instead. Any failure leaves the default of 100.
						int bright = 100;
						try {
							int tmpBright = ReaderPreference.getViewerBrightLevel();
							if(tmpBright == -1){
								bright = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
							}else{
								bright = tmpBright;
							}
						}catch (Exception e) {
						}
						
						//배경색
						RelativeLayout layout = (RelativeLayout)mPopupView.findViewById(R.id.set_bg_layout);
						
						brightSeek.setProgress(bright);
						brightSeek.setOnSeekBarChangeListener(brightSeekListener);	
						
						ArrayList<ImageButton> bgColorBtnList = new ArrayList<ImageButton>();
						
						// Each color button is tagged with its array index, which setupBgOnClick
						// later saves as the preference. The button at the saved index starts
						// selected.
						for (int i = 0; i < ReaderCommon.getBackgroungColorBtnIdArr().length; i++) {
							ImageButton bgColor = (ImageButton) mPopupView.findViewById(ReaderCommon.getBackgroungColorBtnIdArr()[i]);
							bgColor.setTag(i);
							bgColor.setOnClickListener(setupBgOnClick);
							
							if(i == ReaderPreference.getBackgroundColor()){
								bgColor.setSelected(true);
							}
							
							bgColorBtnList.add(bgColor);
						}
						
						CheckBox soundEffectBtn = (CheckBox) mPopupView.findViewById(R.id.reader_viewer_set_sound_check);	
						CheckBox continueBtn = (CheckBox) mPopupView.findViewById(R.id.reader_viewer_set_continue_check);	
						
						LinearLayout effectLayout = (LinearLayout)mPopupView.findViewById(R.id.reader_viewer_setup_effect);
						// Opens the effect popup over this one. mCurrentPopupBtn is read before
						// showPopup's closePopup clears it, so the same button anchors the new
						// popup.
						effectLayout.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								showPopup(PopupType.EFFECT_SETTING_POPUP, mCurrentPopupBtn, null);
							}
						});
						
						TextView effectValue = (TextView)mPopupView.findViewById(R.id.reader_viewer_setup_effect_value);
						// Shows the label of the saved scroll effect next to the effect row.
						effectValue.setText(ReaderCommon.getReaderScrollTypeValue(ReaderPreference.getScrollEffect()));
						
						soundEffectBtn.setChecked(ReaderPreference.getSoundEffect());
						// Both checkboxes share setupPopoupOnClick, which tells them apart by view
						// id.
						soundEffectBtn.setOnClickListener(setupPopoupOnClick);		
						
						continueBtn.setChecked(ReaderPreference.isContinueRead());
						continueBtn.setOnClickListener(setupPopoupOnClick);	
						
					}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
						
						mPopupView = View.inflate(mContext, R.layout.setup_popup, null);
						
						//닫기
						View SetupPopupCloseBtn = (View) mPopupView.findViewById(R.id.popup_close_btn);
						SetupPopupCloseBtn.setOnClickListener(closeBtnClick);
						
						// The preview text view exists only in the phone layout. setupBgOnClick
						// repaints it, and only on phones.
						settingPreview = (TextView) mPopupView.findViewById(R.id.reader_setup_preview);
						
						// The preview background is the color value at the saved index with 5 px
						// rounded corners. Index 0 gets white text and every other index gets
						// black text.
						int color = Color.parseColor(ReaderCommon.getReaderBackgroundColorValue()[ReaderPreference.getBackgroundColor()]);
						PaintDrawable drawable = new PaintDrawable(color);
						drawable.setCornerRadius(5);
						settingPreview.setBackgroundDrawable(drawable);
						
						if(ReaderPreference.getBackgroundColor() == 0){
							settingPreview.setTextColor(Color.rgb(255, 255, 255));
						}else{									
							settingPreview.setTextColor(Color.rgb(0, 0, 0));
						}
						
						CheckBox soundEffectBtn = (CheckBox) mPopupView.findViewById(R.id.reader_viewer_set_sound_check);							
						CheckBox continueBtn = (CheckBox) mPopupView.findViewById(R.id.reader_viewer_set_continue_check);	
						
						LinearLayout effectLayout = (LinearLayout)mPopupView.findViewById(R.id.reader_viewer_setup_effect);
						effectLayout.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								showPopup(PopupType.EFFECT_SETTING_POPUP, mCurrentPopupBtn, null);
								
							}
						});
						
						TextView effectValue = (TextView)mPopupView.findViewById(R.id.reader_viewer_setup_effect_value);
						effectValue.setText(ReaderCommon.getReaderScrollTypeValue(ReaderPreference.getScrollEffect()));						
						
						// Same brightness seeding as the tablet branch.
						SeekBar brightnessSeekBar = (SeekBar) mPopupView.findViewById(R.id.reader_setup_brightness_seekbar);
						brightnessSeekBar.setMax(255);
						
						int bright = 100;
						try {
							int tmpBright = ReaderPreference.getViewerBrightLevel();
							if(tmpBright == -1){
								bright = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
							}else{
								bright = tmpBright;
							}
						}catch (Exception e) {
						}
					
						brightnessSeekBar.setProgress(bright);
						brightnessSeekBar.setOnSeekBarChangeListener(brightSeekListener);					
						
						ArrayList<ImageButton> bgColorBtnList = new ArrayList<ImageButton>();
						
						for (int i = 0; i < ReaderCommon.getBackgroungColorBtnIdArr().length; i++) {
							ImageButton bgColor = (ImageButton) mPopupView.findViewById(ReaderCommon.getBackgroungColorBtnIdArr()[i]);
							bgColor.setTag(i);
							bgColor.setOnClickListener(setupBgOnClick);
							
							if(i == ReaderPreference.getBackgroundColor()){
								bgColor.setSelected(true);
							}
							
							bgColorBtnList.add(bgColor);
						}
						
						soundEffectBtn.setChecked(ReaderPreference.getSoundEffect());						
						soundEffectBtn.setOnClickListener(setupPopoupOnClick);						
						
						continueBtn.setChecked(ReaderPreference.isContinueRead());
						continueBtn.setOnClickListener(setupPopoupOnClick);						
						
					}
					
					break;
				}
				
				case LAST_PAGE_POPUP: {
					
					if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
						
						// As with book info, tapping the tablet backdrop layout closes the
						// last-page popup.
						mPopupView = View.inflate(mContext, R.layout.reader_lastpage_popup, null);
						
						LinearLayout mainLayout = (LinearLayout) mPopupView.findViewById(R.id.popup_lastpage_main_layout);
						mainLayout.setOnClickListener(closeBtnClick);
						
						Button lastPagePopupCloseBtn = (Button) mPopupView.findViewById(R.id.popup_close_btn);
						lastPagePopupCloseBtn.setOnClickListener(closeBtnClick);					
						
						// Both action buttons share lastPagePopoupOnClick, which branches on id.
						Button goToFirstPageBtn = (Button) mPopupView.findViewById(R.id.reader_lastpopup_goto_firstpage_btn);
						goToFirstPageBtn.setOnClickListener(lastPagePopoupOnClick);
						
						Button closeViewerBtn = (Button) mPopupView.findViewById(R.id.reader_lastpopup_close_viewer_btn);
						closeViewerBtn.setOnClickListener(lastPagePopoupOnClick);
						
					}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
						
						// The phone last-page layout closes only through its close button.
						mPopupView = View.inflate(mContext, R.layout.reader_read_lastpage, null);
						
						Button lastPagePopupCloseBtn = (Button) mPopupView.findViewById(R.id.popup_close_btn);
						lastPagePopupCloseBtn.setOnClickListener(closeBtnClick);
						
						Button goToFirstPageBtn = (Button) mPopupView.findViewById(R.id.reader_lastpopup_goto_firstpage_btn);
						goToFirstPageBtn.setOnClickListener(lastPagePopoupOnClick);
						
						Button closeViewerBtn = (Button) mPopupView.findViewById(R.id.reader_lastpopup_close_viewer_btn);
						closeViewerBtn.setOnClickListener(lastPagePopoupOnClick);
						
					}
					
					break;
				}
				
				case EFFECT_SETTING_POPUP: {
					
					if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
						mPopupView = View.inflate(mContext, R.layout.reader_effect_setup_popup, null);
						
						View effectPopupCloseBtn = (View) mPopupView.findViewById(R.id.popup_close_btn);
						// The effect popup's close button goes back to the settings popup instead
						// of just closing. showPopup closes this one first.
						effectPopupCloseBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showPopup(PopupType.SETTING_POPUP, mCurrentPopupBtn, null);
							}
						});					
						
						ListView effectListView = (ListView) mPopupView.findViewById(R.id.reader_effect_setup_list); // popup layout의 ListView 선언					
						// One row per scroll type from ReaderCommon, through EffectSettingAdapter.
						EffectSettingAdapter effectAdapter = new EffectSettingAdapter(mContext, R.layout.reader_effect_setup_item, ReaderCommon.getReaderScrollTypeArray());  // 페이지 넘김 효과 List를 출력하기 위한 adapter생성
						effectListView.setAdapter(effectAdapter);
						
					}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){				
						mPopupView = View.inflate(mContext, R.layout.effect_setup_popup, null);
						View effectPopupCloseBtn = (View) mPopupView.findViewById(R.id.popup_close_btn);
						effectPopupCloseBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showPopup(PopupType.SETTING_POPUP, mCurrentPopupBtn, null);
							}
						});					
						
						ListView effectListView = (ListView) mPopupView.findViewById(R.id.reader_effect_setup_list); // popup layout의 ListView 선언					
						EffectSettingAdapter effectAdapter = new EffectSettingAdapter(mContext, R.layout.effect_setup_item, ReaderCommon.getReaderScrollTypeArray());  // 페이지 넘김 효과 List를 출력하기 위한 adapter생성
						effectListView.setAdapter(effectAdapter);
					}
					
					break;
				}
				
				
				case STYLE_POPUP : {
					
					// The style panel uses the same layout on both devices and is the only popup
					// shown focusable, so its number fields can take keyboard input.
					mPopupView = View.inflate(mContext, R.layout.reader_style, null);
					Button indent = (Button)mPopupView.findViewById(R.id.indent_btn);				
					Button lineSpace = (Button)mPopupView.findViewById(R.id.linespace_btn);
					Button letterSpace = (Button)mPopupView.findViewById(R.id.letterspace_btn);
					Button unitSpace = (Button)mPopupView.findViewById(R.id.unitspace_btn);
					Button margin = (Button)mPopupView.findViewById(R.id.margin_btn);
					Button close = (Button)mPopupView.findViewById(R.id.close_btn);
					
					close.setOnClickListener(closeBtnClick);				
					
					indent.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Empty fields are skipped, and non-numeric or too-large text is
							// ignored.
							if(!"".equals(((EditText)mPopupView.findViewById(R.id.indent_value)).getText().toString())){
								try {
									int indent = Integer.parseInt(((EditText)mPopupView.findViewById(R.id.indent_value)).getText().toString());	
									((EPubViewer)mContext).changeIndent(indent);
								} catch (NumberFormatException e) {
								}
							}							
						}
					});			
					
					// Line spacing, letter spacing, unit spacing and margin follow the indent
					// pattern. Each one reads its own EditText and passes the parsed int to its
					// EPubViewer method.
					lineSpace.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!"".equals(((EditText)mPopupView.findViewById(R.id.linespace_value)).getText().toString())){
								try {
									int space = Integer.parseInt(((EditText)mPopupView.findViewById(R.id.linespace_value)).getText().toString());	
									((EPubViewer)mContext).changeLineSpace(space);
								} catch (NumberFormatException e) {
								}
							}
						}
					});			
					
					letterSpace.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							if(!"".equals(((EditText)mPopupView.findViewById(R.id.letterspace_value)).getText().toString())){
								try {
									int space = Integer.parseInt(((EditText)mPopupView.findViewById(R.id.letterspace_value)).getText().toString());	
									((EPubViewer)mContext).changeLetterSpcae(space);
								} catch (NumberFormatException e) {
								}
							}
						}
					});	
					
					unitSpace.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							if(!"".equals(((EditText)mPopupView.findViewById(R.id.unitspace_value)).getText().toString())){
								try {
									int space = Integer.parseInt(((EditText)mPopupView.findViewById(R.id.unitspace_value)).getText().toString());	
									((EPubViewer)mContext).changeUnitSpcae(space);
								} catch (NumberFormatException e) {
								}
							}
						}
					});	
					
					margin.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							if(!"".equals(((EditText)mPopupView.findViewById(R.id.margin_value)).getText().toString())){
								try {
									int margin = Integer.parseInt(((EditText)mPopupView.findViewById(R.id.margin_value)).getText().toString());	
									((EPubViewer)mContext).changeMargin(margin);
								} catch (NumberFormatException e) {
								}
							}
						}
					});						
					
					
					
					break;
				}
			}
		// Returns the view stored in mPopupView, which every case above assigns.
		return mPopupView;
		
		} catch (OutOfMemoryError e) {	
			Log.e("PopupManager", "setPopupView failed", e);
			// A null result makes showPopup return false without touching any state.
			return null;
		} catch (Exception e) {	
			Log.e("PopupManager", "setPopupView failed", e);
			return null;
		}
		
	}	
		
	/** 
	 * @brief : 팝업창이 없을 때, 팝업창 불러오기
	 * @param PopupType 팝업 타입
	 * @param view : 팝업앵커의 버튼 뷰
	 * @return boolean : 팝업창 오픈/ 미오픈 여부
	 */
	public boolean showPopup(PopupType type, View view, CurrentBookData bookData) {
		
		// Closing first keeps at most one popup tracked, and it runs the outgoing popup's cleanup,
		// such as the font reload or background refresh.
		closePopup();
		// On failure, the fields stay as closePopup left them, so no popup is recorded as open.
		if (setPopupView(type, bookData) == null)
			return false;
		mCurrentShowingPopup = type;
		mCurrentPopupBtn = view;				
		// The anchor view must be non-null. It stays selected until closePopup clears it.
		mCurrentPopupBtn.setSelected(true);
		
		switch(type) {
		
			case BOOKINFO_POPUP : {					
				
				if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
					// The tablet book info covers the anchor's great-grandparent view, sized to
					// its width and height and placed at 0,0.
					View parent = (View)view.getParent().getParent().getParent();
					mPopupWindow = new PopupWindow(mPopupView, parent.getWidth(), parent.getHeight(), false);				
					mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);					
				}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
					// Phone full-screen popups are the display height minus 38 px and shown 38 px
					// down, leaving the top 38 px uncovered. On an 800 px tall display the window
					// spans y 38 to 800.
					mPopupWindow = new PopupWindow(mPopupView, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() - 38, false);
				
					mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 38);
				}				
				
				break;
			}
			case CONTENT_POPUP : {
				
				
				if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
					// For a 370 by 507 window, showAsDropDown gets x offset -(370-60) = -310 and y
					// offset -(507+20) = -527. The window's bottom edge then sits 20 px above the
					// anchor's bottom, and its right edge sits 60 px right of the anchor's left
					// edge.
					mPopupWindow = new PopupWindow(mPopupView, 370, 507, false);
					mPopupWindow.showAsDropDown(view, -(mPopupWindow.getWidth() - 60), -(mPopupWindow.getHeight() + 20));					
				}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
					mPopupWindow = new PopupWindow(mPopupView, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() - 38, false);
				
					mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 38);
				}

				break;
			}
			
			case BOOKMARK_POPUP : {

				if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
					// Same size and placement as the tablet contents popup.
					mPopupWindow = new PopupWindow(mPopupView, 370, 507, false);
					mPopupWindow.showAsDropDown(view, -(mPopupWindow.getWidth() - 60), -(mPopupWindow.getHeight() + 20));
				}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
					mPopupWindow = new PopupWindow(mPopupView, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() - 38, false);
				
					mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 38);
				}
				
				break;
			}
			
			case SEARCH_POPUP : {
				
				// Search text preparation runs only while StateManager reports that search data is
				// not yet ready.
				if(StateManager.mSearchDataState == false){
					((EPubViewer)mContext).readySearchText();					
				}
				
				// 검색 팝업은 뷰어 레이아웃에 직접 붙어 있으므로 창을 띄우지 않고 보이게만 한다
				if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){	
					mPopupWindow = new PopupWindow(mPopupView, 370, 566, false);
				}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){					
					mPopupWindow = new PopupWindow(mPopupView, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() - 38, false);
				}							
				
				mPopupView.setVisibility(View.VISIBLE);
				// Focusing the field before forcing the keypad lets typing start at once.
				mSearchEditText.requestFocus();
				
				// 키패드 보이게
				openKeyPad();
				break;
			}
			case FONT_POPUP: {				
				
				if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
					// The tablet font bar is 360 by 107, with offsets -(360-90) = -270 and
					// -(107+20) = -127. Its bottom edge is 20 px above the anchor's bottom, and
					// its right edge is 90 px past the anchor's left edge.
					mPopupWindow = new PopupWindow(mPopupView, 360, 107, false);
					mPopupWindow.showAsDropDown(view, -(mPopupWindow.getWidth() -90), -(mPopupWindow.getHeight() + 20));//fontsize as drop down 
				}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){					

					mPopupWindow = new PopupWindow(mPopupView, 394, 115, false);				
					// The phone font bar is centred over the anchor and its bottom sits 15 px
					// above the anchor's top. For a 60 by 40 anchor, the offsets are -(197-30) =
					// -167 and -(115+40+15) = -170.
					mPopupWindow.showAsDropDown(view, -(mPopupWindow.getWidth()/2 - view.getWidth()/2), -(mPopupWindow.getHeight() + view.getHeight() + 15));
					
				}
				break;
			}
			
			case SETTING_POPUP : {
				
				if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
					// The tablet settings popup is 370 by 522, with offsets -320 and -542. Its
					// right edge is 50 px past the anchor's left edge and its bottom is 20 px
					// above the anchor's bottom.
					mPopupWindow = new PopupWindow(mPopupView, 370, 522, false);
					mPopupWindow.showAsDropDown(view, -(mPopupWindow.getWidth() - 50), -(mPopupWindow.getHeight() + 20));
				}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
					mPopupWindow = new PopupWindow(mPopupView, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() - 38, false);				
					mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 38);
				}
				
				break;
			}			
			
			case LAST_PAGE_POPUP: {				
				
				if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
					// The tablet last-page popup is full display size, placed at 0,0 in the window
					// of the anchor's great-grandparent.
					View parent = (View)view.getParent().getParent().getParent();
					mPopupWindow = new PopupWindow(mPopupView, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight(), false);
					mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
				}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
					mPopupWindow = new PopupWindow(mPopupView, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight(), false);
				
					// The phone last-page popup also fills the whole display, with no 38 px top
					// strip.
					mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
				}			
				
				break;
			}
			
			case EFFECT_SETTING_POPUP : {				
				
				if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
					// The effect popup uses the settings popup's horizontal offset with its own
					// 256 px height, giving y offset -276.
					mPopupWindow = new PopupWindow(mPopupView, 370, 256, false);
					mPopupWindow.showAsDropDown(view, -(mPopupWindow.getWidth() - 50), -(mPopupWindow.getHeight() + 20));
				}else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
					mPopupWindow = new PopupWindow(mPopupView, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() - 38, false);		
					mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 38);
				}
				
				break;
			}
			
			case STYLE_POPUP : {				
				
				// The last argument true makes this window focusable, which its EditText fields
				// need. Every other popup passes false.
				mPopupWindow = new PopupWindow(mPopupView, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() - 38, true);				
				mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 38);
				
				break;
			}
			
		}
	// Reached for every type once the view was built, including the search popup, whose window is
	// never shown.
	return true;
	}
	
	
	
	/** 
	 * @brief : 팝업창의 컨텐츠 변경시, 팝업창 갱신
	 */
	public void updatePopupWindow() {
		
		// With no popup open, orientation or content changes need nothing here.
		if (mCurrentShowingPopup != null) {
			
			if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
				
				// The phone last-page popup is resized to the full new display size.
				if (mCurrentShowingPopup == PopupType.LAST_PAGE_POPUP) {
					mPopupWindow.update(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight());	
				}else if (mCurrentShowingPopup == PopupType.BOOKINFO_POPUP) {
					// Book info and font popups on the phone are closed instead of resized.
					// Closing the font popup also triggers its reload in closePopup.
					closePopup();
				}else if (mCurrentShowingPopup == PopupType.FONT_POPUP) {
					closePopup();
				}else if(mCurrentShowingPopup == PopupType.SEARCH_POPUP) {
					// In portrait the search top bar always shows. In landscape it is hidden only
					// while the field has focus, and the keypad is reopened.
					if(StateManager.mCurrentOrientation == OrientationState.PORTRAIT){
						mSearchlistTopLayout.setVisibility(View.VISIBLE);
					}else if(StateManager.mCurrentOrientation == OrientationState.LANDSCAPE){
						if(mSearchEditText.isFocused()){
							mSearchlistTopLayout.setVisibility(View.GONE);
							
							// 키패드 보이게
							openKeyPad();
						}
					}					
				}else{
					// The remaining phone popups are resized to the display size minus the 38 px
					// top strip.
					mPopupWindow.update(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() - 38);	
				}				
				
			}else if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){				
				// On tablets only the two popups sized to the screen are resized. Anchored
				// drop-downs keep their fixed size.
				if(mCurrentShowingPopup == PopupType.LAST_PAGE_POPUP || mCurrentShowingPopup == PopupType.BOOKINFO_POPUP){
					mPopupWindow.update(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight());	
				}			
			}
		}
	}
	
	
	/** 
	 * @brief : 팝업창을 닫을 때 사용
	 * @return boolean : 팝업창 닫기 성공/실패
	 */
	public boolean closePopup() {		
		
		// Nothing to close, so the caller gets false. showPopup ignores this result.
		if (mPopupView == null || mCurrentPopupBtn == null) {
			return false;
		}else if(mCurrentShowingPopup == PopupType.FONT_POPUP){
			((EPubViewer)mContext).changeFontSizeNReLoading();				
		}else if(mCurrentShowingPopup == PopupType.SEARCH_POPUP){
			// The search view is hidden, focus and keypad are dropped so the keyboard does not
			// linger, and the view is then removed from the viewer layout.
			mPopupView.setVisibility(View.GONE);
			mSearchEditText.clearFocus();
			clearKeyPad();
			((FrameLayout)((Activity) mContext).findViewById(R.id.reader_viewer_search_popup_layout)).removeView(mPopupView);
		}else if(mCurrentShowingPopup == PopupType.SETTING_POPUP){
			((EPubViewer)mContext).setBackgroundIn3DMode();
		}
		
		// Common teardown for every type: the anchor is deselected and the window dismissed. For
		// the search popup the window was never shown.
		mCurrentPopupBtn.setSelected(false);
		mPopupWindow.dismiss();
		
		mPopupView.destroyDrawingCache();
		
		// Clearing these makes later closePopup calls return false. mSearchEditText, the adapters
		// and mPopupWindow are kept.
		mPopupView = null;	
		mCurrentShowingPopup = null;		
		mCurrentPopupBtn = null;
		
		return true;
	}
	
	/**
	 * Removes each bookmark in bookMakrDeleteList through UserDataManager, logging the count
	 * first.
	 */
	private void deleteQueuedBookmarks(){
		
		Log.e("##", "size "+bookMakrDeleteList.size());
		
		for(BookmarkData bookmarkData : bookMakrDeleteList.values()){
			// A new UserDataManager is made for each bookmark in the map.
			UserDataManager userDataManager = new UserDataManager();
			userDataManager.removeBookmarkObject(bookmarkData);
		}
	}
	
	
	/*보기편한 설정 시작 */
	private TextView settingPreview;
	
	
	/**
	 * Shared by every close button and backdrop layout. It simply runs closePopup.
	 */
	OnClickListener closeBtnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			closePopup();
		}
	};
		
	
	/**
	 * Shows the cancel button whenever the field has text. When the field becomes empty it hides
	 * the button and restores the length hint. The button is found through mPopupView, so this
	 * only works while the search view exists.
	 */
	TextWatcher keywordWatcher = new TextWatcher() {
	
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			ReaderDebug.debug("TAG", "onTextChanged : "+s);
			ImageButton searchCancelBtn = (ImageButton)mPopupView.findViewById(R.id.reader_searchlist_search_cancel);
			if(s.length() > 0){
				searchCancelBtn.setVisibility(View.VISIBLE);				
			}else{			
				searchCancelBtn.setVisibility(View.GONE);
				mSearchEditText.setHint(mContext.getResources().getString(R.string.reader_search_length_hint));
			}
		}
	
		// Logs only.
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			ReaderDebug.debug("TAG", "beforeTextChanged : "+s);
		}
	
		// Logs only.
		public void afterTextChanged(Editable s) {
			ReaderDebug.debug("TAG", "afterTextChanged : "+s);
		}
	};
	
	/**
	 * Runs before the IME handles the key. On back it restores the top bar and drops focus, and
	 * returning false lets the back event carry on to the IME.
	 */
	CustomEditText.OnKeyPreImeListener onSystemBackKey = new CustomEditText.OnKeyPreImeListener() {

		@Override
		public boolean onSystemBackKey(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				mSearchlistTopLayout.setVisibility(View.VISIBLE);
				mSearchEditText.clearFocus();
			} 
			return false;
		}
	};	
	
	// popup lastpage goToFirstPage / closeViewer Button Click Event
	OnClickListener lastPagePopoupOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Page turning is stopped before jumping to page 0, and then the popup closes. The
			// close-viewer button calls closeView without closePopup.
			if(v.getId() == R.id.reader_lastpopup_goto_firstpage_btn){
				//마지막 페이지에서 처음으로
				((EPubViewer)mContext).prevent3DPageTurn();
				((EPubViewer)mContext).goToPage(0);
				closePopup();
			}else if(v.getId() == R.id.reader_lastpopup_close_viewer_btn){
				//뷰어 닫기
				((EPubViewer)mContext).closeView();
			}			
		}
	};
	
	// 팝업창 글꼴설정 부분 시작
	OnClickListener setFontSizeOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			// Stepping down always leaves room to go up, so the plus button gets its enabled look
			// back first.
			if(v.getId() == R.id.popup_font_minus_btn){
				mPopupView.findViewById(R.id.popup_font_plus_btn).setBackgroundResource(R.drawable.reader_font_plus_btn);	
				
				// This check reads the index before changeFontSize runs. An index of 1 or less
				// greys out minus, so a tap from index 1 leaves the button grey.
				if(CurrentBookData.getInstance().getFontSizeIndex() <= 1){					
					v.setBackgroundResource(R.drawable.btn_txt_small_dis);
				}else{					
					v.setBackgroundResource(R.drawable.reader_font_minus_btn);
				}
				
				((EPubViewer)mContext).changeFontSize(0);
												
			}else if(v.getId() == R.id.popup_font_plus_btn){				
				mPopupView.findViewById(R.id.popup_font_minus_btn).setBackgroundResource(R.drawable.reader_font_minus_btn);
				//결국 마지막으로 오게 된다면 버튼을 비활성화해준다
				if(CurrentBookData.getInstance().getFontSizeIndex() >= ReaderCommon.getReaderFontSizeArray().length - 2){
					v.setBackgroundResource(R.drawable.btn_txt_large_dis);
				}else{					
					v.setBackgroundResource(R.drawable.reader_font_plus_btn);
				}				
				((EPubViewer)mContext).changeFontSize(1);
			}
		}
	};
	
	// 팝업창 배경색설정 부분
	OnClickListener setupBgOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// All children of the button's RelativeLayout parent are deselected, so the color
			// buttons must be its direct children.
			RelativeLayout parent = (RelativeLayout)v.getParent();
			
			// Tapping the color that is already selected does nothing.
			if(!v.isSelected()){
				
				for (int i = 0; i < parent.getChildCount(); i++) {
					parent.getChildAt(i).setSelected(false);	
				}
				
				v.setSelected(true);
				// Saves the tag index set when the popup was built, which is an index into
				// ReaderCommon's background color arrays.
				ReaderPreference.setBackgroundColor((Integer)v.getTag());
				
				// Only the phone layout has the preview, and on tablets settingPreview is never
				// assigned.
				if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){									
					int color = Color.parseColor(ReaderCommon.getReaderBackgroundColorValue()[(Integer)v.getTag()]);
					PaintDrawable drawable = new PaintDrawable(Color.parseColor(ReaderCommon.getReaderBackgroundColorValue()[(Integer)v.getTag()]));
					drawable.setCornerRadius(5);
					settingPreview.setBackgroundDrawable(drawable);
					
					if((Integer)v.getTag() == 0){
						settingPreview.setTextColor(Color.rgb(255, 255, 255));
					}else{									
						settingPreview.setTextColor(Color.rgb(0, 0, 0));
					}
				}
				
				((EPubViewer)mContext).webViewChange();
			}
		}
	};
	
	
	//팝업창 체크박스 클릭 이벤트
	OnClickListener setupPopoupOnClick= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The sound checkbox updates both the static EffectUtil flag and the stored
			// preference, so the new value applies at once and after a restart.
			if(v.getId() == R.id.reader_viewer_set_sound_check){
				if(((CheckBox)v).isChecked()){
					EffectUtil.isSoundEffect = true;
					ReaderPreference.setsoundEffect(true);
				}else{
					EffectUtil.isSoundEffect = false;
					ReaderPreference.setsoundEffect(false);
				}
			}else if(v.getId() == R.id.reader_viewer_set_continue_check){
				// The continue-reading checkbox only updates the stored preference.
				if(((CheckBox)v).isChecked()){
					ReaderPreference.setContinueRead(true);
				}else{
					ReaderPreference.setContinueRead(false);
				}
			}
		}
	};
	
	/**
	 * Applies brightness while the bar moves, whether the change came from the user or from code.
	 * The start and stop callbacks do nothing.
	 */
	SeekBar.OnSeekBarChangeListener brightSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			int bri = 0;
			
			// Clamps the value to 1 through 255, so 0 becomes 1. setBrightness then raises it
			// further to its own minimum.
			if(progress < 1){
				bri = 1;
			}else{
				bri = progress;
			}
			
			if(bri > 255){
				bri = 255;
			}
			
			setBrightness(bri);			
		}
	};

	
	/**
	 * Sets only this window's brightness, not the system setting, with a floor of 3. A progress of
	 * 128 gives 128/255, about 0.50. The level is saved so the next settings popup starts the bar
	 * there.
	 */
	private void setBrightness(int progress){
		
		ReaderDebug.Debug("READER_DEBUG","setBrightness() progress : "+progress);
		if(progress <= 3){
			progress = 3;
		}
		
		float bright = (float)progress / 255;
		WindowManager.LayoutParams laypam = ((Activity) mContext).getWindow().getAttributes();
		laypam.screenBrightness = bright;
		((Activity) mContext).getWindow().setAttributes(laypam);
		ReaderPreference.setViewerBrightLevel(progress);		
	}
	
	/* 보기편한 설정 끝 */
	
	// 검색
	View.OnKeyListener searchKeyClick = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			ReaderDebug.debug("READER_DEBUG", "search OnKeyListener KeyCode "+keyCode);
				
			// Search or Enter on the first press only, with repeat count 0. Key down runs the
			// search and consumes the event. Key up returns false.
			if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) && event.getRepeatCount() == 0 ) {
				
				if (event.getAction() == KeyEvent.ACTION_DOWN) { 
					
					startSearchWord((EditText)v);				
					return true;
				}
				return false;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				ReaderDebug.debug("READER_DEBUG", "search OnKeyListener KeyCode Back : "+keyCode);
				// Back only hides the search view. mCurrentShowingPopup stays SEARCH_POPUP until
				// closePopup runs.
				mPopupView.setVisibility(View.GONE);
				
				return true;
			}
			
			return false;
		}
	};
	
	/**
	 * Starts a book search for the field text, or for the adapter's stored text when no popup view
	 * exists. Text must have at least 2 characters: "a" is rejected and "ab" is searched.
	 */
	public void startSearchWord(EditText view){		
		
		if(mPopupView == null){
			// With no popup view, the argument is not read and the last searched text is run
			// again.
			String txt = mSearchListAdapter.getSearchText();
			
			if(txt.equals("") || txt.length() <= 1){
			}else{
				removeSearchData();
				mSearchListAdapter.setSearchText(txt);
				((EPubViewer)mContext).startSearch(txt);
			}			
		}else{
			
			TextView emptyText = (TextView) mPopupView.findViewById(R.id.empty);
			WebView mSearchDictionary = (WebView) mPopupView.findViewById(R.id.reader_search_dictionary_tab);
			
			String txt = view.getText().toString();		
			
			
			
			// Rejected text restores the hint and the no-keyword message and redraws the list.
			// Previous results are left in place.
			if(txt.equals("") || txt.length() <= 1){
				view.setHint(this.mContext.getResources().getString(R.string.reader_search_length_hint));
				emptyText.setText(this.mContext.getResources().getString(R.string.alert_txt_noSearchKeyword));
				mSearchListAdapter.notifyDataSetChanged();
			}else{
				// The empty view switches to the no-data message before the search, so an empty
				// result shows that message.
				emptyText.setText(this.mContext.getResources().getString(R.string.alert_txt_noSearchData));
				removeSearchData();
				mSearchListAdapter.setSearchText(txt);
				((EPubViewer)mContext).startSearch(txt);
				
				// The keypad is hidden and focus is dropped, so the results list is visible once
				// the search starts.
				clearKeyPad();
				mSearchEditText.clearFocus();
				
				// In dictionary mode the dictionary page is also reloaded for the new word.
				if(isDictionaryMode){
					setDictionaryWebview(mSearchDictionary);
				}
			}
		}
	}

		
	//검색 리스트뷰 버튼 클릭	
	OnClickListener searchBtnClick = new OnClickListener() {		
		@Override
		public void onClick(View view) {
			
			// The search button does the same as pressing Enter in the field.
			startSearchWord(mSearchEditText);
		}
	};	
	
	
	/**
	 * Clears the stored results and their index data, and the adapter's rows, only when results
	 * exist. The chapter index reset and redraw always run. mSearchListAdapter must already exist.
	 */
	private void removeSearchData(){		
		
		// 검색 데이터 있을경우
		if(UserData.searchDatas.isEmpty()){
			
		}else{
			UserData.searchDatas.clear();
			UserData.searchListIndexorDatas.clear();
			mSearchListAdapter.clear();
		}
		
		mSearchListAdapter.setChapterIndexClear();
		mSearchListAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Redraws the search list from the adapter's current data. It needs a search popup to have
	 * been built once.
	 */
	public void updateSearchAdapter(){
		mSearchListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Redraws the bookmark list. It needs a bookmark popup to have been built once.
	 */
	public void updateBookmarkAdapter(){
		mBookmarkAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Hides the soft keyboard for the search field's window. It does nothing before any search
	 * popup has set the field.
	 */
	public void clearKeyPad() {
		if (mSearchEditText != null) {
			InputMethodManager imm = (InputMethodManager)((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
		}
	}
	
	private void openKeyPad() {
		// SHOW_FORCED asks for the keypad even without a user tap. The search field must already
		// be set.
		InputMethodManager imm = (InputMethodManager)((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_FORCED);		
	}
	
	/**
	 * Schedules the touch scrollbar to be hidden 1500 ms after the list stops scrolling.
	 */
	private void searchListScrollBar(){				
		scrollBarRunnable = new Runnable() {
			
			@Override
			public void run() {
				searchListScrollbarTouch.setVisibility(View.GONE);				 
			}
		};
		
		searchListScrollBarHandler.postDelayed(scrollBarRunnable, 1500);				
	}
	
	/**
	 * Created when PopupManager is constructed, on that thread's Looper, and used only for the
	 * scrollbar hide delay.
	 */
	private Handler searchListScrollBarHandler = new Handler();
	
	// SearchListView 스크롤바 핸들러 정의
    OnScrollListener listScrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Idle schedules the hide, a new touch scroll cancels a pending hide, and a fling
            // shows the touch scrollbar.
            switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                searchListScrollBar();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            	searchListScrollBarHandler.removeCallbacks(scrollBarRunnable);
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
            	searchListScrollbarTouch.setVisibility(View.VISIBLE);
                break;
            }
        }
    };
	
	
	/**
	 * Loads the dictionary page for the search field's text, or the dictionary's front page when
	 * the text is empty. It reads the field through mPopupView, so a search popup must be built.
	 */
	private void setDictionaryWebview(WebView view){
		
		EditText searchText = (EditText)mPopupView.findViewById(R.id.reader_searchlist_search_edit);			
		String keyWord = searchText.getText().toString();
		String loadUrl = "http://small.dic.daum.net/";		
		
		if(keyWord != null && keyWord.length() > 0){
			// The keyword is percent-encoded by Uri.encode, so "a b" becomes "a%20b" in the query.
			loadUrl = "http://small.dic.daum.net/search.do?q="+Uri.encode(keyWord);
		}
		
		view.loadUrl(loadUrl);
	}
	
	
	/**
	 * Handles dictionary load failures.
	 */
	private class SearchWebViewClient extends WebViewClient{
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){			
			
			ReaderDebug.error("READER_ERROR", "SearchWebViewClient onReceivedError errorCode : "+errorCode);
			
			ReaderDebug.error("READER_ERROR", "SearchWebViewClient onReceivedError failingUrl : "+failingUrl);
			
			// Replaces the failed page with a blank page before telling the user.
			view.loadUrl("about:blank");
			
			// The dialog only reports the network error, and its OK button just dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.dictionary_network_error);
			builder.setPositiveButton(R.string.alert_txt_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();			
			
			// Passes the error on to the default WebViewClient handling after the dialog is shown.
			super.onReceivedError(view, errorCode, description, failingUrl);
		}		
	}
	
	
	/**
	 * Puts the last sync text for the current book, looked up by barcode and root path, into the
	 * bookmark popup. An empty result shows the no-sync-data string instead. mPopupView must be a
	 * bookmark popup.
	 */
	public void setLastBookmarkSyncInfo(){
		IViewHelper helper = new ViewHelper();
		TextView lastSyncInfoTxt = (TextView)mPopupView.findViewById(R.id.reader_bookmark_popup_sync_msg);
		String lastSyncInfo = helper.requestLastSyncData(CurrentBookData.getInstance().getBookBarCode(), CurrentBookData.getInstance().getRootPath());
		
		if(lastSyncInfo.equals("")){
			lastSyncInfo = this.mContext.getResources().getString(R.string.no_bookmark_sync_data);
		}
		
		lastSyncInfoTxt.setText(lastSyncInfo);
	}

	//북마크 동기화 핸들러 초기화
	public void initSyncHandler(){
		
		// Any exception while creating the handler is only logged, and the previous handler, if
		// any, stays in place.
		try {
			
			// new Handler() binds to the calling thread's Looper, so results posted from the sync
			// code are handled on that thread.
			mBookmarkSyncHandler = new Handler(){	
				
				public void handleMessage(Message msg) {
	
					// Success updates the viewer through complateBookmarkSync and shows a toast,
					// and failure shows another toast. Any other what value shows nothing but
					// still runs the reset below.
					if(msg.what == 1){
						((EPubViewer)mContext).complateBookmarkSync();	
						
						Toast.makeText(mContext, "북마크 정보 동기화가 완료되었습니다.", Toast.LENGTH_SHORT).show();
						
					}else if(msg.what == 0){
						Toast.makeText(mContext, "북마크 정보 동기화가 실패하였습니다.", Toast.LENGTH_SHORT).show();
					}
					
					// The sync is marked finished for every message, so a bookmark popup built
					// later starts with the button enabled.
					StateManager.mBookmarkSyncState = false;
					
					// The popup views are touched only if the bookmark popup is still the one
					// open.
					if(getCurrentShowingPopupType() != null && getCurrentShowingPopupType().equals(PopupType.BOOKMARK_POPUP)){
						
						ImageButton bookmarkSyncBtn = (ImageButton)mPopupView.findViewById(R.id.reader_bookmark_popup_sync_btn);
						bookmarkSyncBtn.setClickable(true);						
						
						//마지막 북마크 동기화 정보 세팅
						setLastBookmarkSyncInfo();						
						
						mSyncProgressLayout.setVisibility(View.INVISIBLE);
						
						ReaderDebug.Debug("READER_DEBUG","complate sync bookmarkList size: "+UserData.bookmarkList.size());
						
						// A new adapter over the synced UserData.bookmarkList replaces the old
						// one, using the row layout for the device type, and is attached to the
						// list.
						if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
							mBookmarkAdapter = new BookmarkAdapter((Activity)mContext, R.layout.reader_bookmark_item, UserData.bookmarkList);
						}else{
							mBookmarkAdapter = new BookmarkAdapter((Activity)mContext, R.layout.bookmark_item, UserData.bookmarkList);
						}
						
						mBookmarkList.setAdapter(mBookmarkAdapter);
					}				
					
				};
			};
		
		} catch (Exception e) {
			// Creation failures are only logged.
			ReaderDebug.Debug("READER_DEBUG", "initSyncHandler() : "+e.getMessage());
		}
		
	}
	
	
}
