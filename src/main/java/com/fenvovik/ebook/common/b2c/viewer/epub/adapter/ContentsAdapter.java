/*
 * Lists the book's table of contents with one row per ChapterInfo, showing each chapter's title,
 * position percent and nesting depth, and marks the chapter the viewer is on. getView looks up a
 * row's views into shared fields, then calls updatePageText, updateDepthVisibility and
 * updateTitleStyle, which write to those fields. These helpers therefore work on the right row
 * only right after getView has set the fields for it. Percent and current-chapter data come from
 * the viewer container held statically by ViewerEpubMainActivity.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub.adapter;

import viewer.NumberUtil;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norronex.epub.parser.common.ItemList;
import com.norronex.epub.viewer.data.ChapterInfo;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;

/**
 * [ePub] 목차(Contents) Adapter
 */
public class ContentsAdapter extends BaseAdapter {
	
	// ====================================================================================================
	// LOCAL VALUES
	// ====================================================================================================
	private TextView pageView;
	/**
	 * These views belong to whichever row getView bound last; they are overwritten on every call
	 * rather than kept per row.
	 */
	private TextView titleView;
	private View iconView;
	private View depth2Line;
	private View depth3Line;
	private View bottomLine;
	
	// ====================================================================================================
	// SYSTEM VALUES
	// ====================================================================================================	
	
	/** 인플레이션을 위한 컨텍스트 */
	private Context context = null;
	
	/** Chapter List */
	private ItemList<ChapterInfo> chapters = new ItemList<ChapterInfo>();
	
	/**
	 * This starts true and fixedLayout starts false, so the three-argument constructor shows
	 * percents.
	 */
	private boolean chapterLoaded = true;

	private boolean fixedLayout;

	/** LayoutInflater */
	private LayoutInflater inflater = null;

	
	// ====================================================================================================
	// CONSTRUCTOR
	// ====================================================================================================	
	/**
	 * Contents Adapter
	 * 
	 * @param context
	 * @param resId
	 * @param chapters
	 */
	public ContentsAdapter(Context context, int resId, ItemList<ChapterInfo> chapters){
		this.context = context;
		this.chapters = chapters;
		
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** chapterLoaded: the viewer has finished its page layout; fixedLayout: a fixed-layout book. */
	public ContentsAdapter(Context context, int resId, ItemList<ChapterInfo> chapters, boolean chapterLoaded, boolean fixedLayout){
		this(context, resId, chapters);
		this.chapterLoaded = chapterLoaded;
		this.fixedLayout = fixedLayout;
	}

	/** The viewer finished its page layout: the rows are drawn again. */
	public void refresh(){
		// The flag is set before notifyDataSetChanged, so the redraw shows percents unless
		// fixedLayout is set.
		this.chapterLoaded = true;
		notifyDataSetChanged();
	}
 
	// ====================================================================================================
	// OVERRIDE METHODS
	// ====================================================================================================		
	@Override
	public int getCount() {
		return chapters.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads chapters itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.viewer_contents_item, null);
		}
		
		ChapterInfo item = chapters.get(position);

		if(item != null) {
			pageView = (TextView)convertView.findViewById(R.id.viewerContentsPage);
			titleView = (TextView)convertView.findViewById(R.id.viewerContentsTitle);
			iconView = (View)convertView.findViewById(R.id.viewerContentsIcon);
			depth2Line = (View)convertView.findViewById(R.id.viewerContentsDepth2);
			depth3Line = (View)convertView.findViewById(R.id.viewerContentsDepth3);
			// The bottom line's visibility is set here by position and its color later by depth,
			// so the first row hides the line whatever its depth.
			bottomLine = (View)convertView.findViewById(R.id.viewerContentsBottonLine);
			
			// 첫번째 아이템은 바텀 라인을 표시하지 않는다.
			bottomLine.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
			
			// 페이지 정보 표시
			updatePageText(item);
			
			// 깊이 표시
			updateDepthVisibility(item);

			// 목차 제목 표시
			updateTitleStyle(item);
		}

		return convertView;
	}

	/**
	 * 페이지 정보 표시
	 * @param item
	 */
	private void updatePageText(ChapterInfo item){
		// No percent is shown before the page layout is finished, or for a fixed-layout book.
		if(!chapterLoaded || fixedLayout){
			pageView.setText("");
			return;
		}
		
		double value = 0;
		try {
			// If getting the location fails, value stays 0, so the row shows 0 with a percent sign
			// instead of failing the bind.
			value = ViewerEpubMainActivity.viewerContainer.getChapterLocation(item).getPercent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pageView.setText(NumberUtil.roundToTwoDecimals(value)+"%");
	}
	
	/**
	 * 목차 제목 표시
	 * @param item
	 */
	private void updateTitleStyle(ChapterInfo item){
		// A row counts as current only when both chapter file and chapter id match the viewer's
		// current chapter. It then gets a visible icon and title color #365fdd; other rows get an
		// INVISIBLE icon, which keeps its space, and #1a1a1a.
		if(ViewerEpubMainActivity.viewerContainer.getCurrentChapterInfo().getChapterFile().equals(item.getChapterFile())
				&& ViewerEpubMainActivity.viewerContainer.getCurrentChapterInfo().getChapterId().equals(item.getChapterId())){
			titleView.setText(item.getTitle());
			iconView.setVisibility(View.VISIBLE);
			titleView.setTextColor(Color.parseColor("#365fdd"));
		}else{
			titleView.setText(item.getTitle());
			iconView.setVisibility(View.INVISIBLE);
			titleView.setTextColor(Color.parseColor("#1a1a1a"));
		}
	}
	
	/**
	 * 깊이에 따른 바 표시
	 * @param item
	 */
	private void updateDepthVisibility(ChapterInfo item){
		// A negative depth returns at once and leaves the recycled row's lines and bottom color as
		// they were.
		if(item.getDepth() < 0){
			return;
		}
		
		// Depth 0 hides both lines and uses color_bbbbbb for the bottom line. Depth 1 shows only
		// depth2Line, depth 2 or more shows both lines, and every depth above 0 uses color_eaeaea.
		if(item.getDepth() > 0){
			depth2Line.setVisibility(View.VISIBLE);
		}else{
			depth2Line.setVisibility(View.GONE);
		}
		
		if(item.getDepth() > 1){
			depth3Line.setVisibility(View.VISIBLE);
		}else{
			depth3Line.setVisibility(View.GONE);
		}
		
		if(item.getDepth() == 0){
			bottomLine.setBackgroundResource(R.color.color_bbbbbb);
		}else{
			bottomLine.setBackgroundResource(R.color.color_eaeaea);
		}
	}

}
