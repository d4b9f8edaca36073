/*
 * Fills a table-of-contents list from the shared CurrentBookData. Each row shows an entry title
 * and one of three page labels: ">>" when the entry points at the same file as the entry before
 * it, the start page of the first chapter with a matching file while
 * StateManager.isCalculatedTotalPage is false, or an empty label otherwise. A row whose matched
 * chapter index equals the current chapter index gets the check icon and black text. On touch
 * release the row stores the chosen chapter and section in CurrentBookData and calls webViewChange
 * on the hosting activity, which must be an EPubViewer.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.ParsingInfo;
import com.fenvovik.ebook.common.b2c.reader.epub.EPubViewer;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager.DeviceState;

/************************************************
 * 설    명 : 목차 리스트 어댑터
**************************************************/
public class BookContentsAdapter extends ArrayAdapter<ParsingInfo> {

	/**
	 * Cast to EPubViewer in the touch handler, so only that activity can host this adapter.
	 */
	private Activity mActivity;
	private CurrentBookData mData = null;
	private int mItemLayoutId; 
	
	public BookContentsAdapter(Activity a, int textViewResourceId, CurrentBookData data) {
		// The TOC list is the backing list, so the row count is the number of TOC entries, not the
		// number of chapters.
		super(a, textViewResourceId, data.getTocDataList());
		mActivity = a;
		mData = data;
		mItemLayoutId = textViewResourceId;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	/**
	 * Rows are inflated without a parent, which is what the suppressed lint warning is about.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		// ChapterList 가 비어 있을 때 해당 뷰를 NULL 반환.
		if ( mData.getChapterDataList().size() <= 0 ) return null;
		ListViewWrapper viewWrapper;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) mActivity.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE); 
			v = vi.inflate(mItemLayoutId, null);
			
			// The wrapper is stored as the row's tag so a recycled row reuses its looked-up child
			// views.
			viewWrapper = new ListViewWrapper(v);
			v.setTag(viewWrapper);
			
		} else { 
			viewWrapper = (ListViewWrapper) v.getTag();
		}
		
		if(mData != null) {
		
			TextView chapterTitle = viewWrapper.getChapterTitleText();
			TextView page = viewWrapper.getPageText();
			ImageView checkIcon = viewWrapper.getCheckIcon();
			
			// Stays -1 for ">>" rows, blank-page rows and unmatched files, so those rows are
			// highlighted only if the current chapter index is itself -1.
			int viewIdx = -1;
			String title = mData.getTocDataList().get(position).getChapTitle();
			String fileName = mData.getTocDataList().get(position).getFileName();
			
			// The TOC entry is attached to the page view so the touch handler can find it from the
			// row alone, even after recycling.
			page.setTag(mData.getTocDataList().get(position)); 
			
			chapterTitle.setText(title);
			
			// 이전의 TOC 인덱스와 해당 TOC 인덱스와 파일명을 비교 후 TOC에서 ">>"를 보여줄지 안보여줄지 결정.
			if(position != 0 && fileName.equals(mData.getTocDataList().get(position-1).getFileName())){

				page.setText( "   >>" );
			}
			// 각 TOC의 새로운 파일명을 만날때 해당 TOC의 파일명이 존재하는 챕터의 startpage 부분의 페이지를 보여준다.
			else if(!StateManager.isCalculatedTotalPage){ 
				
				// Linear scan that stops at the first chapter whose file name matches. If none
				// matches, the page text is not set in this pass.
				for(int i=0 ; i<mData.getChapterDataList().size() ; i++){
					
					if(mData.getChapterDataList().get(i).getFileName().equals(fileName)){
					
						// The start page is shown one-based: a chapter with startPage 4 is
						// labelled "p.5".
						page.setText("p." + (mData.getChapterDataList().get(i).getStartPage()+1));
						viewIdx = i;
						break;
					}
				}
			}
			// 그 외에는 쪽수를 비워둔다.
			else{
				
				page.setText(""); 
			}
			
			// 현재 보고 있는 챕터와 TOC의 챕터가 일치할 경우 해당 TOC는 검은색 글씨와 마크가 붙게 된다.  
			if(viewIdx == mData.getNowChapterIndex() ) {
				
				checkIcon.setVisibility(View.VISIBLE);
				
				chapterTitle.setTextColor(Color.parseColor("#000000"));
				page.setTextColor(Color.parseColor("#000000"));
				
				// The highlight background is applied only on tablets; phones get only the icon
				// and black text.
				if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
					
					v.setBackgroundColor(Color.parseColor("#eff0f3"));
				} 
			} 
			else {  

				checkIcon.setVisibility(View.INVISIBLE);  
				
				// 이 상태가 아닐 경우 리스트의 글씨 색깔을 회색 계열로 바꾸며 마크를 안붙이게 된다.
				// DEVICE 구분
				if(StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE){
					
					chapterTitle.setTextColor(Color.parseColor("#737373"));
					page.setTextColor(Color.parseColor("#535353"));
					// Non-current tablet rows are reset to white, so a recycled row does not keep
					// an earlier highlight.
					v.setBackgroundColor(Color.parseColor("#ffffff")); 
				}
				else if(StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE){
					
					page.setTextColor(Color.rgb(97, 99, 104)); 
					chapterTitle.setTextColor(Color.rgb(139, 145, 154)); 
				}
			} 
		}
		
		// 클릭되었을 때 배경색 설정.
		v.setOnTouchListener(new View.OnTouchListener() { 			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The pressed tint is shown on down and move and cleared on cancel, outside and
				// up.
				switch (event.getAction()) {

				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.rgb(231, 232, 237)); 
					break; 
				case MotionEvent.ACTION_MOVE:
					v.setBackgroundColor(Color.rgb(231, 232, 237)); 
					break;
				case MotionEvent.ACTION_OUTSIDE:
					v.setBackgroundColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.WHITE);
					
					// The view passed to onTouch is the row, whose tag is the wrapper set in
					// getView.
					ListViewWrapper viewWrapper = (ListViewWrapper) v.getTag();
					
					String fileName = ((ParsingInfo)viewWrapper.getPageText().getTag()).getFileName();
					
					// Maps the entry back to a chapter index by file name. If no chapter matches,
					// the selected chapter index is left unchanged.
					for(int i=0 ; i<mData.getChapterDataList().size() ; i++){
						
						if(mData.getChapterDataList().get(i).getFileName().equals(fileName)){
						
							mData.setSelectedChapterIndex(i);
							break;
						} 
					}
					
					// "no" marks an entry without a section, so the selected section id is
					// replaced only for entries that have one.
					if(!((ParsingInfo)viewWrapper.getPageText().getTag()).getSectionId().equals("no")){
					
						mData.setSelectedSectionId(((ParsingInfo)viewWrapper.getPageText().getTag()).getSectionId());
					}
					
					// 본문 화면으로 이동.
					((EPubViewer)mActivity).webViewChange();
					break;
				}
				
				// Every event is consumed, so the row's own touch and click handling never runs.
				return true; 
			}
		});
 
		return v;
 
	}   
	
	public class ListViewWrapper {
	 
		private TextView mPageText;
		private TextView mChapterTitleText;
		private ImageView mCheckIcon; 
		private View mBaseView;
		
		/**
		 * Looks up each child view on its first request and caches it for later binds.
		 */
		public ListViewWrapper(View base) {

			mBaseView = base;
		}
 
		public TextView getPageText() {

			if(mPageText == null) {
				mPageText = (TextView) mBaseView.findViewById(R.id.reader_contents_page);
			}
			return mPageText;
		}
		
		public TextView getChapterTitleText() {
			
			if(mChapterTitleText == null){
				mChapterTitleText = (TextView) mBaseView.findViewById(R.id.reader_contents_title);
			}
		    return mChapterTitleText;
		}
		
		public ImageView getCheckIcon(){ 
			
			if(mCheckIcon == null) {
				mCheckIcon = (ImageView) mBaseView.findViewById(R.id.reader_contents_icon);
			}
			return mCheckIcon;
		}
	}
}
