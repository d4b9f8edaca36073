/*
 * Shows search results grouped by chapter. Each row shows a chapter header, which is hidden when
 * the previous result is in the same chapter, a one-based page number, and the sentence with the
 * search text highlighted by ReaderStringUtil. Binding a row computes the hit's page from its
 * percentage within the chapter and the chapter's start page, writes it back into the SearchData,
 * and records position-to-chapter entries in mChapterIndexMap. setSearchText should be called
 * before rows bind, since the highlight reads mSearchText. Releasing a touch passes the row's
 * SearchData to moveSearchPage on the context, which must be an EPubViewer.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderStringUtil;
import com.fenvovik.ebook.common.b2c.reader.epub.EPubViewer;
import com.fenvovik.ebook.common.b2c.reader.epub.PercentageCtrl;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.SearchData;

import java.util.ArrayList;
import java.util.HashMap;

/************************************************
 * 설    명 : 본문검색 결과 리스트 어댑터
**************************************************/
public class SearchListAdapter extends ArrayAdapter<SearchData>{
	
	private Context mContext = null;
	private int mItemLayoutId = -1;
	/**
	 * Replaced in the constructor by the list given to ArrayAdapter, so both read the same
	 * results.
	 */
	private ArrayList<SearchData> mData = new ArrayList<SearchData>();
	private String mSearchText = null;
	/**
	 * Filled only during getView, so it holds entries only for positions that have been bound
	 * since the last clear.
	 */
	private HashMap<Integer, Integer> mChapterIndexMap = new HashMap<Integer, Integer>();
	
	 
	public SearchListAdapter(Context context, int itemLayoutID, ArrayList<SearchData> data) {
		super(context, itemLayoutID, data);
		
		mContext		= context;
		mItemLayoutId	= itemLayoutID;
		mData			= data;
	}
	
	public void setChapterIndexClear() {
		
		mChapterIndexMap.clear();
	}
	
	public void setSearchText(String str) {
		
		mSearchText = str;
	}
	
	public String getSearchText() {
		
		return mSearchText;
	}
	 
	
	
	@Override
	public int getCount() 
	{
		return super.getCount();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		ListViewWrapper viewWrapper;

		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mItemLayoutId, null);
			
			viewWrapper = new ListViewWrapper(v);
			v.setTag(viewWrapper);
		}
		else
		{
			viewWrapper = (ListViewWrapper) v.getTag();
		}

		final SearchData sData = mData.get(position);
		
		if(sData != null)
		{
			// Recorded before the empty-sentence check, so positions with a blank sentence still get an
			// entry.
			mChapterIndexMap.put(position, sData.getChapterIndex());
			
			if ( sData.getSentence() == null || sData.getSentence().trim().length() == 0 ) 
			{
				// A blank sentence shows an empty row; the reused view is cleared so it keeps no
				// earlier content or touch handling.
				viewWrapper.getChapterLayout().setVisibility(View.GONE);
				viewWrapper.getPageText().setText("");
				viewWrapper.getSentenceText().setText("");
				v.setBackgroundColor(Color.WHITE);
				v.setOnTouchListener(null);
				return v;
			}
			
			LinearLayout chapterLayout	= viewWrapper.getChapterLayout();
			TextView chapterText 		= viewWrapper.getChapterText();
			TextView pageText 			= viewWrapper.getPageText();
			TextView sentenceText 		= viewWrapper.getSentenceText();
			
			// 챕터 내 검색 위치와 챕터 시작 페이지로 본문 화면과 일치하는 검색 페이지를 계산한다.
			int page = PercentageCtrl.getPageIndex4StartPer(sData.getPercentage(), CurrentBookData.getInstance().getChapterDataList().get(sData.getChapterIndex()).getHavePage());
			// The stored page is zero-based. An index of 3 in a chapter starting at 20 is stored
			// as 23 and shown as "p.24".
			page = page + CurrentBookData.getInstance().getChapterDataList().get(sData.getChapterIndex()).getStartPage(); 
			sData.setPage(page);
			// The page is written back so the SearchData passed to moveSearchPage carries it.
			mData.set(position, sData);
			
			// The result is attached to the page view so the touch handler can recover it from the
			// recycled row.
			pageText.setTag(sData);
			
			chapterText.setText("ch." +sData.getChapterIndex()  + "  " + sData.getChapterTitle() );
			pageText.setText("p." + String.valueOf(page + 1));
			sentenceText.setText(ReaderStringUtil.highlightText(sData.getSentence(), mSearchText));

			if(position != 0 )
			{
				// Only the first result of each run of the same chapter shows a header: for
				// results in chapters 2, 2 and 5, rows 0 and 2 show one.
				if(sData.getChapterIndex() == mData.get(position-1).getChapterIndex())
				{
					chapterLayout.setVisibility(View.GONE);
				}
				else
				{
					chapterLayout.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				chapterLayout.setVisibility(View.VISIBLE);
			} 
			// Resets any pressed tint left on a recycled row.
			v.setBackgroundColor(Color.WHITE);
		}
		
		// 클릭되었을 때 배경색 설정.
		v.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) 
				{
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
					
					ListViewWrapper viewWrapper = (ListViewWrapper) v.getTag(); 
					
					 
					// Tag set during binding. Rows with a blank sentence have no listener, so they
					// never reach this point.
					SearchData sData =  (SearchData)viewWrapper.getPageText().getTag();
					
					((EPubViewer)mContext).moveSearchPage(sData);
					
					break;  
				default: 
					break;
				}
				// Every event is consumed, so the row's own click handling does not fire.
				return true; 
			}
		});
		return v;
	}

    public class ListViewWrapper
    {
		private View mBaseView;
		private LinearLayout mChapterLayout;
		private TextView mChapterText;
		private TextView mPageText;
		private TextView mSentenceText;
		
		/**
		 * Child views are looked up on first request and cached for the life of the row.
		 */
		public ListViewWrapper(View base)
		{
			mBaseView = base;
		}
		
		public LinearLayout getChapterLayout()
		{
			if(mChapterLayout == null)
			{
				mChapterLayout = (LinearLayout) mBaseView.findViewById(R.id.reader_searchlist_chapter_layout);
			}
			return mChapterLayout;
		}

		public TextView getChapterText()
		{
			if(mChapterText == null)
			{
				mChapterText = (TextView) mBaseView.findViewById(R.id.reader_searchlist_chapter);
			}
			return mChapterText;
		}
		
		public TextView getPageText()
		{
			if(mPageText == null)
			{
				mPageText = (TextView) mBaseView.findViewById(R.id.reader_searchlist_page);
			}
			return mPageText;
		}

		public TextView getSentenceText()
		{
			if(mSentenceText == null)
			{
				mSentenceText = (TextView) mBaseView.findViewById(R.id.reader_searchlist_sentence);
			}
			return mSentenceText;
		}
    }
}
