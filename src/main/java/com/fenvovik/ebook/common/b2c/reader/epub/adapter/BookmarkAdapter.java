/*
 * Lists bookmarks with a page number and the chapter title, and offers an edit mode that replaces
 * each bookmark icon with a delete button. The page is derived from the bookmark's position within
 * its chapter plus that chapter's start page, both read from the CurrentBookData singleton. The
 * delete button removes the bookmark through a new UserDataManager and then refreshes the list.
 * Releasing a touch copies the tapped bookmark into the BookmarkData singleton and calls
 * webViewChange on the hosting activity, which must be an EPubViewer.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.epub.EPubViewer;
import com.fenvovik.ebook.common.b2c.reader.epub.PercentageCtrl;
import com.fenvovik.ebook.common.b2c.reader.epub.data.BookmarkData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;

import java.util.ArrayList;

/************************************************
 * 설    명 : 북마크 리스트 어댑터
**************************************************/
public class BookmarkAdapter extends ArrayAdapter<BookmarkData> { 

	private int mItemLayoutId; 
	private ArrayList<BookmarkData> mBookmarkItems;
	private boolean mIsEditMode;
	private Activity mActivity;
	int textWidth;
	public float mStartX = -1f;

	public BookmarkAdapter(Activity a, int textViewResourceId, ArrayList<BookmarkData> items) {
		
		super(a, textViewResourceId, items);
		
		mActivity = a;
		// The same list is handed to ArrayAdapter, so getAdapterBookmarkSize and getView read the
		// list the adapter displays.
		mBookmarkItems = items;
		textWidth = 0;
		mItemLayoutId = textViewResourceId;
		mIsEditMode = false;
	}
	
	public int getAdapterBookmarkSize(){
		
		return mBookmarkItems.size();
	}
	
	public void setEditMode(boolean v) {

		mIsEditMode = v;
		// Redraws at once so every visible row switches between icon and delete button.
		rePaintAdapter();
	}

	public void rePaintAdapter() {

		// An empty list is not redrawn here, so rows are refreshed only while at least one
		// bookmark exists.
		if(mBookmarkItems.size()>0){
			
			notifyDataSetChanged();
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		
		ReaderDebug.Debug("READER_DEBUG", "BookmarkAdapter >> onWindowFocusChanged >> Call");
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int location, View convertView, ViewGroup parent) {

		View v = convertView;
		// An empty list yields a null row instead of an inflated view.
		if (mBookmarkItems.size() <= 0) return null;
		ListViewWrapper viewWrapper;
		
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) mActivity.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mItemLayoutId, null);
			
			viewWrapper = new ListViewWrapper(v);
			v.setTag(viewWrapper);
		} 
		else {
			viewWrapper = (ListViewWrapper) v.getTag();
		}

		// Final so the delete listener created below captures this row's bookmark.
		final BookmarkData item = mBookmarkItems.get(location);
		
		if(item != null) { 
			
			TextView Page = viewWrapper.getPageText();
			// The bookmark is attached to the page view so the touch handler can recover it after
			// the row is recycled.
			Page.setTag(item); 
			TextView Title = viewWrapper.getTitleText();
			ImageButton bookMarkDelete = viewWrapper.getDeleteBtn();
			ImageView bookMarkIcon = viewWrapper.getBookmarkIcon(); 
			
			// 챕터 내 북마크 위치와 챕터 시작 페이지로 본문 화면과 일치하는 북마크 페이지를 계산한다.
			int page = PercentageCtrl.getPageIndex4StartPer(item.getBookmarkPerInChapter(), CurrentBookData.getInstance().getChapterDataList().get(item.getBookmarkChapterIndex()).getHavePage());
			// The in-chapter page index from PercentageCtrl is shifted by the chapter's start page
			// and made one-based: an index of 2 in a chapter starting at 10 shows "p.13".
			page = page + CurrentBookData.getInstance().getChapterDataList().get(item.getBookmarkChapterIndex()).getStartPage() + 1;
			
			Page.setText("p."+page);
			Title.setText(item.getChapterTitle()); 
			
			// The listener is replaced on every bind, so a recycled row's button deletes the
			// bookmark now shown in that row.
			bookMarkDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					UserDataManager userDataManager = new UserDataManager();
					userDataManager.removeBookmarkObject(item);
					notifyDataSetChanged();
				}
			});
			
			// Edit mode shows the delete button instead of the bookmark icon. Hidden views use
			// GONE, so the row keeps no empty space for them.
			if(mIsEditMode) { 
				
				bookMarkIcon.setVisibility(View.GONE);
				bookMarkDelete.setVisibility(View.VISIBLE);
			}
			else {
				
				bookMarkIcon.setVisibility(View.VISIBLE);
				bookMarkDelete.setVisibility(View.GONE);
			}
		}
		
		// 클릭되었을 때 배경색 설정.
		v.setOnTouchListener(new View.OnTouchListener() { 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				float mCurrentX = event.getX();
				
				switch (event.getAction()) {

 
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.rgb(231, 232, 237));
					mStartX = mCurrentX;
					break; 
				case MotionEvent.ACTION_MOVE:
					v.setBackgroundColor(Color.rgb(231, 232, 237));
					break;
				case MotionEvent.ACTION_OUTSIDE:
					v.setBackgroundColor(Color.WHITE);
					mStartX = -1f;
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.WHITE);
					
					// The row's tag is the wrapper, and the wrapper's page view holds this row's
					// bookmark.
					ListViewWrapper viewWrapper = (ListViewWrapper) v.getTag();

					// The tapped bookmark's data is copied into the shared BookmarkData instance
					// before the viewer changes screens.
					BookmarkData.getInstance().setBookmarkData((BookmarkData)viewWrapper.getPageText().getTag());
					
					// 본문 화면으로 이동.
					((EPubViewer)mActivity).webViewChange();
					
					break;
				}
				
				// All events are consumed, so the row's own touch and click handling is skipped.
				return true; 
			}
		});
		
		return v;
	}
	
	// 리스트 항목의 뷰를 보관하는 클래스
	public class ListViewWrapper {

		private TextView mPageText;
		private TextView mTitleText;
		private ImageView mBookmarkIcon;
		private ImageButton mDeleteBtn;
		
		private View mBaseView;

		/**
		 * Each child view is looked up on its first request and cached.
		 */
		public ListViewWrapper(View base) {

			mBaseView = base;
		}

		public TextView getPageText() {

			if(mPageText == null) {
				mPageText = (TextView) mBaseView.findViewById(R.id.reader_bookmark_page);
			}
			return mPageText;
		}

		
		public TextView getTitleText() {
			
			if(mTitleText == null){
				mTitleText = (TextView) mBaseView.findViewById(R.id.reader_bookmark_title);
			}
		    return mTitleText;
		}
		
		public ImageView getBookmarkIcon(){ 
			
			if(mBookmarkIcon == null) {
				mBookmarkIcon = (ImageView) mBaseView.findViewById(R.id.reader_bookmark_icon);
			}
			return mBookmarkIcon;
		}
		
		public ImageButton getDeleteBtn(){
			
			if(mDeleteBtn == null){
				mDeleteBtn = (ImageButton) mBaseView.findViewById(R.id.reader_bookmark_delete);
			}
			return mDeleteBtn;
		}
	}
}
