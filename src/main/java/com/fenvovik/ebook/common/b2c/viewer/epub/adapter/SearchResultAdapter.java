/*
 * Binds EPUB search hits to list rows, one row per hit. Each row shows the matched sentence with
 * the keyword shaded, and the hit's position as a percentage. getView inflates a row or reuses
 * one, keeping its two text views in a ViewHolder stored as the row's tag. It also stores the
 * SearchResult on the page view's tag so the touch listener can read it back. Releasing a touch on
 * a row returns that hit to the hosting activity as its result and finishes the activity, so the
 * context passed in must be an Activity.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub.adapter;

import viewer.NumberUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norronex.epub.viewer.SearchResult;
import com.fenvovik.ebook.common.b2c.R;

import java.util.ArrayList;

public class SearchResultAdapter extends ArrayAdapter<SearchResult>
{
	private Context context = null;
	private int layoutResId = -1;
	/**
	 * -1 means the hit's percent is shown as is; any other value is a divisor that rescales the
	 * percent into a percentage.
	 */
	int totalCount = -1;
	/**
	 * The constructor passes this same list to the superclass, so getCount and getView index the
	 * same items.
	 */
	public ArrayList<SearchResult> results = new ArrayList<SearchResult>();
	
	public void setKeyword(String keyword)
	{  
	}
	
	@Override
	public int getCount()
	{
		return super.getCount();
	}
	  
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
			
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} 		
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Binder 
		SearchResult searchResult = results.get(position);
		// This is set before the null check; the ACTION_UP handler reads the hit back from this
		// tag.
		holder.getPageView().setTag(searchResult);
		
		if (searchResult != null)
		{
			TextView pageView = holder.getPageView();
			TextView sentenceView = holder.getSentenceView();
			
			// keyword offset in the text once line breaks are removed
			String searchText = searchResult.text;
			int searched = searchResult.currentKeywordIndex;
			// Each newline before the keyword shifts its start left by one once newlines are
			// stripped. For example, in "ab\ncd" a keyword at index 4 sits after the newline at
			// index 2, so offset becomes 3, which points at 'd' in "abcd". A newline exactly at
			// the keyword's start is not counted.
			int offset = searched; 

			for (int i = -1; (i = searchText.indexOf("\n", i + 1)) != -1; ) {
				if (searched >= i) {
					if (searched > i){
						offset--;
					}
				}else break;
			}
			searchText = searchText.replace("\n", "");

			// -1 means the hit has no keyword position, so the text is shown without spans.
			if(searched != -1)
			{
				SpannableString spannableString = new SpannableString(searchText);

				BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(0x80919191); // 텍스트 배경색
				ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(0xFF000000); // 텍스트 색

				spannableString.setSpan(backgroundSpan, offset, offset+searchResult.keyword.length(), 0);
				spannableString.setSpan(foregroundSpan, offset, offset+searchResult.keyword.length(), 0);
				sentenceView.setText(spannableString);
			}
			else
			{
				sentenceView.setText(searchText);
			}

			if (this.totalCount == -1) {
				pageView.setText(NumberUtil.roundToTwoDecimals(searchResult.percent)+"%");
			}else {
				
				// For example, percent 25 with totalCount 200 shows 12.5 before the percent sign.
				pageView.setText(NumberUtil.roundToTwoDecimals(((double)searchResult.percent/this.totalCount*100))+"%");
			}
		}		
		
		// A new listener is attached on every bind, replacing the one set for the row's previous
		// item. It returns true for every action, so it consumes the whole touch.
		convertView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.rgb(231, 232, 237));
						break;
						
					case MotionEvent.ACTION_MOVE:
						v.setBackgroundColor(Color.rgb(231, 232, 237));
						break;
						
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(Color.WHITE);
						break;
						
					case MotionEvent.ACTION_UP:
						v.setBackgroundColor(Color.WHITE);
						
						// touch list
						ViewHolder holder = (ViewHolder) v.getTag();
						TextView pageView = holder.getPageView();
						SearchResult searchResult = (SearchResult) pageView.getTag();
						
						// 책 검색 화면에서 사용자가 선택한 스캔결과 페이지로 이동함.
						// Selected page
						Activity activity = (Activity) context;
						// The hit is added to the activity's own launching intent, which is then
						// handed back as the result.
						Intent intent = activity.getIntent();
						intent.putExtra("resultType", "search");
						intent.putExtra("focusText", searchResult);
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();

						return true;
					case MotionEvent.ACTION_OUTSIDE:
						v.setBackgroundColor(Color.WHITE);
						break;
				}
				
				return true;
			}
		});	
		
		return convertView;
	}	
	
	/**
	 * Looks up each text view on its first request and keeps it, so a reused row skips the lookup.
	 */
	private class ViewHolder
	{
		private TextView pageView;
		private TextView sentenceView;
		private View rootView;
		
		ViewHolder(View rootView)
		{
			this.rootView = rootView;
		}
		
		TextView getPageView()
		{
			if (pageView == null)
				pageView = (TextView) rootView.findViewById(R.id.viewer_searchlist_page);
			
			return pageView;
		}
		
		TextView getSentenceView()
		{
			if (sentenceView == null)
				sentenceView = (TextView) rootView.findViewById(R.id.viewer_searchlist_sentence);
			
			return sentenceView;
		}
	}
	
	public SearchResultAdapter(Context context, int layoutResId, ArrayList<SearchResult> objects, int totalCount)
	{
		super(context, layoutResId, objects);
		
		this.context = context;
		this.layoutResId = layoutResId;
		this.results = objects;
		this.totalCount = totalCount;
	}	
}
