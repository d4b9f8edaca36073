/*
 * Binds bookmark rows to a list view and runs the add, rename and delete dialogs for them, keeping
 * the in-memory list and the bookmark table in step. Each dialog asks first. Then a private helper
 * writes to SQLiteBooksDatabase and changes the list only when the call returns a non-negative
 * result, followed by notifyDataSetChanged so the list redraws. The list passed to the constructor
 * is the same object handed to ArrayAdapter, so adds and removes here change what the adapter
 * shows. adapterMode decides whether edit and delete buttons appear and whether row touches are
 * consumed.
 */
package com.fenvovik.ebook.common.b2c.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookAlertDialog;
import com.fenvovik.ebook.common.b2c.common.BookmarkInfo;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;

import java.util.ArrayList;

/**********************************************************************************************************
 * 
 * 내  용 : 북마크 리스트 뷰 어댑터 및 이벤트처리
 * 
 **********************************************************************************************************/
public final class BookmarkAdapter extends ArrayAdapter<BookmarkItem> {
	/**
	 * Same list object the superclass holds; the add and delete helpers change it directly.
	 */
	private ArrayList<BookmarkItem> bookmarkItems;
	/**
	 * Above zero, every row shows the edit and delete buttons; exactly 1 also makes rows consume
	 * touch events.
	 */
	private int adapterMode;
	/**
	 * The add dialog currently shown, kept so its button handlers and the empty-title retry can
	 * close it; replaced each time AlertAddConfirm runs.
	 */
	private AlertDialog mDlg_addConfirmPop = null;
	private Context mContext;
	/**
	 * Title saved just before a rename so updateBookmarkItem can put it back when the database
	 * call throws.
	 */
	private String mPrevBookmarkTitle;
	int textWidth;
	public BookmarkAdapter(Context context, int textViewResourceId, ArrayList<BookmarkItem> items, int _mode) {
		super(context, textViewResourceId, items);
		this.mContext = context;
		this.bookmarkItems = items;
		this.adapterMode = _mode;
		this.textWidth=0;
	}
	/**
	 * Only rows bound afterwards use the new mode; rePaintAdapter rebinds the visible rows.
	 */
	public void setAdapterViewMode(int _mode){
		this.adapterMode = _mode;
	}
	public int getAdapterViewMode(){
		return this.adapterMode;
	}
	public int getAdapterBookmarkSize(){
		return bookmarkItems.size();
	}
	public void rePaintAdapter(){
		// Skips the redraw for an empty list, where getView builds no row anyway.
		if (bookmarkItems.size() > 0) {
			notifyDataSetChanged();
		}
	}
	/**********************************************************************************************************
	* 
	* BookmarkItem을 삭제하는 함수
	*           
	* @param _position 삭제하고자 하는 아이템의 위치
	* @param _index 삭제하고자 하는 북마크 인덱스
	* 
	**********************************************************************************************************/
	private void clearBookmarkItem(int _position, long _index) {
		try {
			//북마크 아이템 DB에서 삭제
			long _result = SQLiteBooksDatabase.getInstance().DeleteBookmarkInfoStatement(_index);
			
			ReaderCommon.debug("BookmarkAdapter >> clearBookmarkItem _index : "+_index+" / Result : " + _result );
			
			// The database delete runs first, and the row leaves the list only on a non-negative
			// result, so a failed delete leaves the list unchanged.
			if(_result >= 0 ){
				bookmarkItems.remove(_position);
				notifyDataSetChanged();
			}
			
		} catch (Exception err) {
			// Any exception, including an out-of-range position on remove, is logged and
			// swallowed, and the user sees no message.
			ReaderCommon.debug(err.toString());
		}
	}
	
	/**********************************************************************************************************
	* 
	* 북마크 아이템을 추가하는 함수
	*     
	* @param BookmarkItem 추가하고자 하는 북마크 아이템
	* 
	**********************************************************************************************************/
	private void addBookmarkItem(BookmarkItem _item) {
		try {
			// The table receives the book ID, title, chapter title and start and end percentages,
			// and the value it returns becomes the new bookmark index.
			long result = SQLiteBooksDatabase.getInstance().insertBookmarkInfo(new BookmarkInfo(_item.getBookID(), _item.getBookmarkTitle() , _item.getChapterTitle(), _item.getBookmarkStartPer(), _item.getBookmarkEndPer()  ));
			if(result >= 0 ){
				// Gives the item the index from the insert so later rename and delete calls reach
				// that row in the table.
				_item.setBookmarkIndex(result);
				// Inserted at position 0 so the newest bookmark is listed first.
				bookmarkItems.add(0, _item);
				notifyDataSetChanged();
			}
		} catch (Exception err) {
			ReaderCommon.debug(err.toString());
		}
	}
	
	/**********************************************************************************************************
	 * 
	 * 북마크의 타이틀을 수정하는 함수
	 *           
	 * @param BookmarkItem 수정하고자 하는 북마크 아이템
	 * 
	 **********************************************************************************************************/
	private void updateBookmarkItem(BookmarkItem _item) {

		try {
			// An update that throws is logged, and the previous title is put back on the item.
			long _result = SQLiteBooksDatabase.getInstance().UpdateBookmarkInfoNameStatement(_item.getBookmarkIndex(), _item.getBookmarkTitle());	
			if(_result >= 0){
				notifyDataSetChanged();
			}
		} catch (Exception err) {
			ReaderCommon.debug(err.toString());
			_item.setBookmarkTitle(mPrevBookmarkTitle);
		}
	}
	/**
	 * Opens the add dialog; the item joins the list only after the user confirms a non-empty
	 * title.
	 */
	public void setBookmark(BookmarkItem _item) {
		AlertAddConfirm(mContext, _item);
	}
	/**
	 * Opens the rename dialog prefilled with the item's current title.
	 */
	public void updateBookmark(BookmarkItem _item) {
		AlertEditConfirm(mContext, _item);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		ReaderCommon.debug("BookmarkAdapter >> onWindowFocusChanged >> Call");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuses the recycled row when one is given and inflates a new one otherwise.
		View v = convertView;

		// With an empty list no row is built and null is returned.
		if (bookmarkItems.size() <= 0) {

			v = null;

		} else {

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.reader_bookmark_item, null);
			}

			// Final so the click and touch listeners below act on the bookmark bound at this
			// position.
			final BookmarkItem item = bookmarkItems.get(position);

			if (item != null) {
	
				
				//============== 수정 버튼 ===============			
				ImageButton button1 = (ImageButton) v.findViewById(R.id.reader_bookmarkBtn_edit);
				
				// A new listener is set on every bind, replacing the one left on a recycled row.
				button1.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						updateBookmark(item);
					}
				});

				
				//============= 텍스트뷰 ================
				TextView titleView = (TextView) v.findViewById(R.id.reader_bookmark_toptext);				
				TextView descView = (TextView) v.findViewById(R.id.reader_bookmark_bottomtext);
	
				// Both branches start the marquee scroll; only the edit button's visibility
				// depends on the mode.
				if(adapterMode > 0){			
					button1.setVisibility(View.VISIBLE);					
					titleView.setSelected(true); //가로 스크롤
					titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE); //가로 스크롤		
				}else{				
					button1.setVisibility(View.GONE);					
					titleView.setSelected(true); //가로 스크롤
					titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE); //가로 스크롤				
				}
				
				// The row buttons are made non-focusable so they do not take focus away from the
				// list row.
				button1.setFocusable(false);
				
				//=============== 삭제 버튼 ================
				ImageButton button2 = (ImageButton) v.findViewById(R.id.reader_bookmarkBtn_del);
				
				button2.setOnClickListener(new View.OnClickListener() {					
					@Override					
					public void onClick(View v) {
						// Passes the position and index captured when this row was bound to the
						// delete dialog.
						AlertDelConfirm(mContext, position, item.getBookmarkIndex());
					}
				});
				
				if(adapterMode > 0){					
					button2.setVisibility(View.VISIBLE);
				}else{					
					button2.setVisibility(View.GONE);
				}
				button2.setFocusable(false);

				if (titleView != null) {
					// An empty title shows the fixed placeholder text instead of a blank line; the
					// chapter title below follows the same rule.
					titleView.setText((item.getBookmarkTitle().length() > 0) ? item.getBookmarkTitle() : "내용없음"); // 북마크 백터에서 받아온 값을 텍스트뷰의 글자를 바꿀 때 사용
				}
				if (descView != null) {
					descView.setText((item.getChapterTitle().length() > 0) ? item.getChapterTitle() : "내용없음"); // 북마크 백터에서 받아온 값을 텍스트뷰의 글자를 바꿀 때 사용
				}

				// Returning true in mode 1 consumes the touch so nothing further handles it, and
				// every other mode passes it on.
				v.setOnTouchListener(new View.OnTouchListener() {			
					@Override					
					public boolean onTouch(View v, MotionEvent event) {						
						// 모드가 1이면 터치 이벤트를 소비한다
						if(adapterMode == 1){
							return true;
						}else{
							return false;
						}	
					}
				});				
				
			}
		}
		return v;
	}
	

	/**********************************************************************************************************
	 * 
	 * 북마크 삭제할것인지 물어보는 알림창 팝업
	 *           
	 * @param Context 이 액티비티를 실행한 Activity의 context
	 * @param _position 삭제하고자 하는 아이템의 위치
	 * @param _index 삭제하고자 하는 북마크 인덱스
	 * 
	 **********************************************************************************************************/	
	private void AlertDelConfirm(Context _context, final int _position, final long _index) {
	
		//타이틀 넣기
		LayoutInflater inflater = LayoutInflater.from(_context);
		// Shows the title of the item read from the adapter at _position so the user sees which
		// bookmark is about to go.
		final View textEntryView = inflater.inflate(R.layout.reader_bookmark_delpop, null);
		TextView _title_textbox = (TextView) textEntryView.findViewById(R.id.reader_bookmarklist_del_title);
		final BookmarkItem _item = getItem(_position);
		_title_textbox.setText(_item.getBookmarkTitle());
		
		new AlertDialog.Builder(_context)
		.setIcon(R.drawable.menu_icon_bookmark)
		.setTitle(R.string.reader_bookmark_popup_alertpopup_del_title)
		.setView(textEntryView)
		.setPositiveButton(R.string.common_alertdialog_btn_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) 
					{
						// Only OK deletes, and Cancel just closes the dialog.
						clearBookmarkItem(_position, _index);
					}
				})
				.setNegativeButton(R.string.common_alertdialog_btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) 
							{
								
							}
						}).show();
	}
	
	/**********************************************************************************************************
	* 
	* 북마크 아이템의 타이틀 수정 알림창 팝업
	*           
	* @param Context 이 액티비티를 실행한 Activity의 context
	* @param BookmarkItem 수정하고자 하는 북마크 아이템
	* 
	**********************************************************************************************************/
	
	private void AlertEditConfirm(Context _context, final BookmarkItem _item) {
		LayoutInflater inflater = LayoutInflater.from(_context);
		// Reuses the add dialog's layout, with the comment text changed to the edit wording.
		final View textEntryView = inflater.inflate(R.layout.reader_bookmark_addpop, null);
		EditText _title_textbox = (EditText) textEntryView.findViewById(R.id.reader_bookmarklist_add_textbox);
		_title_textbox.setText(_item.getBookmarkTitle());
		TextView _title_comment = (TextView) textEntryView.findViewById(R.id.reader_bookmarklist_add_comment);

		_title_comment.setText(R.string.reader_bookmark_popup_alertpopup_edit_comment);

		AlertDialog _dlg_editDlg = new AlertDialog.Builder(_context)
				.setIcon(R.drawable.menu_icon_bookmark)
				.setTitle(R.string.reader_bookmark_popup_alertpopup_edit_title)
				.setView(textEntryView)
				.setPositiveButton(R.string.common_alertdialog_btn_ok,
						new DialogInterface.OnClickListener() {
					
							public void onClick(DialogInterface dialog, int whichButton) {

								EditText m_title_textbox = (EditText) textEntryView.findViewById(R.id.reader_bookmarklist_add_textbox);
								// Unlike the add dialog, an empty title is accepted here and
								// saved.
								mPrevBookmarkTitle = _item.getBookmarkTitle();
								String _title = m_title_textbox.getText().toString();								
								_item.setBookmarkTitle(_title);
								updateBookmarkItem(_item);								
							}
						}).setNegativeButton(R.string.common_alertdialog_btn_cancel,
								new DialogInterface.OnClickListener() {
		
									public void onClick(DialogInterface dialog, int whichButton) {
										
									}
								}).show();
		
		// show() returns the dialog it creates, so its window exists when the fullscreen flag is
		// applied.
		_dlg_editDlg.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	
	
	/**********************************************************************************************************
	 * 
	 * 북마크를 추가할 때 북마크 타이틀을 바꿔주는 알림창 팝업
	 *           
	 * @param Context 이 액티비티를 실행한 Activity의 context
	 * @param BookmarkItem 추가하고자 하는 북마크 아이템
	 * 
	 **********************************************************************************************************/
	
	public void AlertAddConfirm(final Context _context, final BookmarkItem _item) {	   
		LayoutInflater localLayoutInflater = LayoutInflater.from(_context);
		final View textEntryView = localLayoutInflater.inflate(R.layout.reader_bookmark_addpop, null);
		
		EditText _title_textbox = (EditText) textEntryView.findViewById(R.id.reader_bookmarklist_add_textbox);
		// Prefilled with the item's current title for the user to accept or change.
		_title_textbox.setText(_item.getBookmarkTitle());
		
		// Stored in the field so the OK, Cancel and retry handlers can close this dialog.
		mDlg_addConfirmPop = new AlertDialog.Builder(_context)
		.setIcon(R.drawable.menu_icon_bookmark)
		.setTitle(R.string.reader_bookmark_popup_alertpopup_add_title)			
		.setView(textEntryView)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override			
			public void onCancel(DialogInterface dialog) {
				
			}
		})
		.setPositiveButton(R.string.common_alertdialog_btn_ok,
				new DialogInterface.OnClickListener() {				
					
					public void onClick(DialogInterface dialog, int whichButton) {			                   
						EditText m_title_textbox = (EditText) textEntryView.findViewById(R.id.reader_bookmarklist_add_textbox);					
						String _title = m_title_textbox.getText().toString();
						
						// Only a non-empty title is saved. Submitting an empty field takes the
						// else branch, which warns and then reopens this dialog.
						if(_title != null && _title.length() > 0){
							_item.setBookmarkTitle(_title);
							addBookmarkItem(_item);
							
							if(mDlg_addConfirmPop!=null) {
									mDlg_addConfirmPop.dismiss();
									mDlg_addConfirmPop.cancel();
							}
						}else{
							// An anonymous subclass of BookAlertDialog shows the empty-title
							// warning.
							BookAlertDialog dlg_emptyAlert = new BookAlertDialog(mContext){};
				    		dlg_emptyAlert.setPositiveButton(mContext.getString(R.string.common_alertdialog_btn_ok),
				    				new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int id) {
				    				if (dialog != null) {
										dialog.cancel();
									}
								
				    				if(mDlg_addConfirmPop!=null) {
				    					mDlg_addConfirmPop.dismiss();
				    					mDlg_addConfirmPop.cancel();
				    				}
				    				
				    				// Reopens the add dialog for the same item, prefilled from its
				    				// unchanged stored title, so each empty submit leads to a
				    				// fresh dialog.
				    				AlertAddConfirm(_context, _item);
				    			}
				    		});
				    		
				    		dlg_emptyAlert.getDialog(mContext.getString(R.string.common_alertdialog_title), mContext.getString(R.string.reader_bookmark_alert_empty_content));
				    		dlg_emptyAlert.show();		
						}
					}
				})
				.setNegativeButton(R.string.common_alertdialog_btn_cancel,
						new DialogInterface.OnClickListener() {						
							public void onClick(DialogInterface dialog, int whichButton) {
								// Cancel closes the dialog and adds nothing.
								if(mDlg_addConfirmPop!=null) {
									mDlg_addConfirmPop.dismiss();
									mDlg_addConfirmPop.cancel();
								}
							}
						}).show();
		
		// Runs after show(), so mDlg_addConfirmPop already refers to the dialog just built.
		mDlg_addConfirmPop.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		
		
	}
	
	
}
