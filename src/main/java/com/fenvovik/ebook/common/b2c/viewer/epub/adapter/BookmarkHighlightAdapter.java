/*
 * Fills a list of the reader's bookmarks and highlights, one row per entry, and lets the user
 * delete an entry after a confirmation popup. getView reuses recycled rows through a ViewHolder
 * kept in the row tag, then passes the entry to bindBookmark or bindHighlight; any entry that is
 * not a Bookmark is treated as a Highlight. The delete button leads to confirmDelete, whose
 * confirm action runs deleteItem. deleteItem removes and saves the entry through the viewer
 * container held statically by ViewerEpubMainActivity, then drops it from items and redraws the
 * list through setItems.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub.adapter;

import viewer.NumberUtil;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.Highlight;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FormatUtil;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;
import com.fenvovik.ebook.module.util.AppLog;

import java.util.ArrayList;

/**
 * [ePub] Bookmark, Highlight 어댑터
 */
public class BookmarkHighlightAdapter extends ArrayAdapter<Object> {

	// ====================================================================================================
		// SYSTEM VALUES
		// ====================================================================================================

	    /** 디버깅 TAG */
	    private static final String TAG = BookmarkHighlightAdapter.class.getSimpleName();

	    /** 컨텍스트 */
	    private Context context = null;

	    /** layout resource (ex R.layout.xxx) */
	    private int layoutResId =-1;

	    /** 데이터 목록 */
	    private ArrayList<Object> items = new ArrayList<Object>();

	    /** LayoutInflater */
	    private LayoutInflater inflater = null;
	    
	    /** 다이얼로그 */
	    private Dialog dialog = null;
	    
	    /** 최대 페이지 */
	    private int totalPages;
	    
	    /** 페이지 표시 모드 (구분선 기준인지 페이지 번호 기준인지*/
	    private boolean showPageNumber;

	    // ====================================================================================================
	    // CONSTRUCTOR
	    // ====================================================================================================

	    public BookmarkHighlightAdapter(Context context, int ResId, ArrayList<Object> Items, int totalPages, boolean showPageNumber) {
	        // The same list goes to ArrayAdapter and into items. getCount, getView and deleteItem
	        // all read items rather than ArrayAdapter's own storage, so the row count follows this
	        // list.
	        super(context, ResId, Items);

	        this.context = context;
	        this.items = Items;
	        this.layoutResId = ResId;

	        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // totalPages is read only by bindBookmark, and only when showPageNumber is true, as
	        // the divisor that turns a bookmark's percentInBook into a percentage.
	        this.totalPages = totalPages;
	        // showPageNumber also decides whether a bookmark's or highlight's page is passed to
	        // the page label; when it is false, 0 is passed instead.
	        this.showPageNumber = showPageNumber;
	    }

	    // ====================================================================================================
	    // INNER CLASS - ViewHolder
	    // ====================================================================================================

	    private static class ViewHolder {

	    	/**
	    	 * A recycled row may last have shown the other kind of entry, so bindBookmark and
	    	 * bindHighlight each set the visibility of every view they touch instead of relying on
	    	 * what the row already shows.
	    	 */
	    	View colorView;                 //하이라이트 색상뷰
	    	ImageButton deleteButton;   //삭제 버튼
			TextView titleText;       //제목(본문)
			TextView memoText;     //하이라이트 메모
			ImageView iconImage;     //하이라이트 아이콘
			TextView pageText;        //위치(페이지)
			TextView dateText;       //날짜

			private ViewHolder(){}

	    }


	    // ====================================================================================================
		// OVERRIDE METHODS
		// ====================================================================================================

	    /**
	     * 하이라이트 색상 정보별 아이콘 타입 리턴
	     * @param colorIndex
	     * @return
	     */
		private int getHighlighterResource(int colorIndex) {

	    	// E-ink builds return this highlighter_v drawable for every color index before the
	    	// switch runs. Otherwise 1, 2, 3 and 4 each map to their own drawable, and any other
	    	// index, such as 0 or 5, falls to highlighter_o.
	    	int ResourceType = R.drawable.highlighter_v;
	    	
	    	if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)){
	    		return ResourceType;
	    	} 
	    	
	        switch(colorIndex) {

	            case 1:

	            	ResourceType = R.drawable.highlighter_p;

	                break;

	            case 2:

	            	ResourceType = R.drawable.highlighter_y;

	                break;

	            case 3:

	            	ResourceType = R.drawable.highlighter_g;

	                break;

	            case 4:

	            	ResourceType = R.drawable.highlighter_v;

	                break;

	            default:

	            	ResourceType = R.drawable.highlighter_o;

	                break;

	        }

	        return ResourceType;
	    }

	    /** 
	     * 아이템 삭제
	     */    
	    private void deleteItem(int position) {
	    	
	    	// position is the value the row's delete listener captured at bind time. The entry is
	    	// read first so that the same object can be removed from both the viewer container and
	    	// items.
	    	Object item = items.get(position);
	    	
	    	// Bookmarks are removed, saved and then refreshed in the viewer, while highlights are
	    	// only removed and saved. Every entry that is not a Bookmark is cast to Highlight.
	    	if(item instanceof Bookmark){
	    		AppLog.debug2(TAG, "" + ((Bookmark)item).chapterId);
	    		AppLog.debug2(TAG, "" + ((Bookmark)item).chapterFile);
	    		AppLog.debug2(TAG, "" + ((Bookmark)item).text);
				ViewerEpubMainActivity.viewerContainer.removeBookmark((Bookmark)item);
				ViewerEpubMainActivity.viewerContainer.saveBookmarks();
				ViewerEpubMainActivity.viewerContainer.refreshBookmark();
	    	}else{
				ViewerEpubMainActivity.viewerContainer.removeHighlight((Highlight)item);
				ViewerEpubMainActivity.viewerContainer.saveHighlights();
	    	}
	    	
	    	// Removal is by object, not index, so List.remove drops the first equal entry.
	    	// setItems then redraws the rows and raises the AppPreferences refresh flag.
	    	items.remove(item);
			setItems(items);
	    }


	    /**
	     * 삭제 확인 - 다이얼로그 처리
	     * @param position
	     */
	    private void confirmDelete(final int position) {

	    	// With a null or empty list, no popup is shown and nothing is deleted.
	    	if(items != null && items.size() > 0){

	    		// The returned dialog is stored in the field because the three listeners below
	    		// read it to dismiss. Only the middle listener deletes, and it deletes before it
	    		// dismisses. Opening a second popup replaces the field.
	    		dialog = PopupDialogs.showConfirmCancelPopup(context, true, context.getString(R.string.noti_str),
	    				context.getString(R.string.annotation_delete),
	    				context.getString(R.string.cancel_str),
	    				context.getString(R.string.confirm_str),
	            		new View.OnClickListener() {
	    					@Override
	    					public void onClick(View arg0) {

	    						dialog.dismiss();

	    					}
	    				}, new View.OnClickListener() {
	    					@Override
	    					public void onClick(View arg0) {

	    						deleteItem(position);
	    						dialog.dismiss();
	    					}
	    				}, new View.OnClickListener() {
	    					@Override
	    					public void onClick(View arg0) {

	    						dialog.dismiss();

	    					}
	    				});
	        }


	    }
	    
	    /**
	     * 개별 북마크 아이템 bind
	     * @param holder
	     * @param bookmarkItem
	     */
	    private void bindBookmark(ViewHolder holder, Bookmark bookmarkItem){
	    	
	    	double percent;
	    	String pageLabel;
	    	
	    	// The displayed date comes from uniqueID converted by NumberUtil.toMillis, not from
	    	// creationTime.
	    	long milsec = NumberUtil.toMillis(bookmarkItem.uniqueID);

	    	// Bookmarks have no memo and no pen color. The color view is made INVISIBLE rather
	    	// than GONE, so it still takes up its space in the row.
	    	holder.memoText.setVisibility(View.GONE);                        //지정 메모
	    	holder.titleText.setText(bookmarkItem.text);                      //본문 텍스트
	    	holder.colorView.setVisibility(View.INVISIBLE);                   //색상
	    	holder.iconImage.setBackgroundResource(R.drawable.memo_icon_c);   //아이콘 - 북마크
	    	
	    	//페이지 번호 기준 방식일 경우 percent 계산법
	    	if(showPageNumber){
	    		// With page numbers on, percentInBook is divided by totalPages: 50 and 200 give
	    		// 0.25, and times 100 that is 25. The casts make this a double division, so a
	    		// totalPages of 0 gives Infinity or NaN instead of throwing.
	    		percent = ((double)bookmarkItem.percentInBook / (double)totalPages) * 100;
	    	}else{
	    		// Otherwise percentInBook is shown as a percentage exactly as stored.
	    		percent = bookmarkItem.percentInBook;
	    	}

	        // The setting is stored as a string, and only the exact value "true" turns page
	        // display mode on.
	        boolean pageDisplayMode = ViewerSettings.getInstance().getPageNumberDisplay(context).equals("true") ? true: false;
	        // The label is built from the raw percentInBook, not the percent computed above,
	        // together with the viewer's total page count. The bookmark's page is passed only when
	        // showPageNumber is true, and 0 otherwise.
	        pageLabel = FormatUtil.getPageLabel(bookmarkItem.percentInBook, ViewerState.getTotalPageCount(), showPageNumber ? bookmarkItem.page: 0, pageDisplayMode);

	    	// The row text is the rounded percent, a percent sign and the label appended with no
	    	// separator.
	    	holder.pageText.setText(NumberUtil.roundToTwoDecimals(percent) + "%" + pageLabel);   //위치(페이지) - %
	    	holder.dateText.setText(BookHelper.formatDate(milsec, "yyyy.MM.dd HH:mm"));     //날짜 - yyyy.MM.dd HH:mm

            // These debug lines multiply uniqueID by 1000 and treat it as seconds, but only for
            // logging; the displayed date uses toMillis above.
            AppLog.debug2(TAG, "comment : "+bookmarkItem.percentInBook +", "+NumberUtil.roundToTwoDecimals(percent));
	    	AppLog.debug2(TAG, "#boomarkItem.page : " + bookmarkItem.page);
	    	AppLog.debug2(TAG, "# boomarkItem.creationTime : " + bookmarkItem.creationTime);
	    	AppLog.debug2(TAG, "# chapter file : " + bookmarkItem.chapterFile);
	    	AppLog.debug2(TAG, "# boomarkItem.path : " + bookmarkItem.path);
	    	AppLog.debug2(TAG, "# boomarkItem.text : " + bookmarkItem.text);
	    	AppLog.debug2(TAG, "# boomarkItem.uniqueID : " + bookmarkItem.uniqueID);
	    	AppLog.debug2(TAG, "# boomarkItem.uniqueID Date : " + BookHelper.formatDate(bookmarkItem.uniqueID * 1000L, "yyyy.MM.dd"));
	    	AppLog.debug2(TAG, "# boomarkItem.uniqueID Time : " + BookHelper.formatDate(bookmarkItem.uniqueID * 1000L, "HH:mm:ss"));
			
	    }
	    
	    /**
	     * 개별 하이라이트 아이템 bind
	     * @param holder
	     * @param highlightItem
	     */
	    private void bindHighlight(ViewHolder holder, Highlight highlightItem){
	    	
	    	String pageLabel;

	    	long milsec = NumberUtil.toMillis(highlightItem.uniqueID);
	    	
	    	
	    	// A highlight without a memo keeps this default icon. A non-null, non-empty memo
	    	// switches to memo_icon_m and shows the memo text.
	    	int iconResId = R.drawable.bookmark_icon;
	    	
	    	if((highlightItem.memo != null) && (highlightItem.memo.equals("") == false)){
	    		iconResId = R.drawable.memo_icon_m;
	    		holder.memoText.setText(highlightItem.memo);
	    		holder.memoText.setVisibility(View.VISIBLE);
	    	}else{
	    		// The memo view is hidden explicitly because a recycled row may still show another
	    		// highlight's memo.
	    		holder.memoText.setVisibility(View.GONE);                       //지정 메모
	    	}
	    	
	    	holder.colorView.setVisibility(View.VISIBLE);                      //색상

	    	// The pen drawable is chosen from colorIndex by getHighlighterResource; for example,
	    	// index 2 gives highlighter_y outside e-ink builds.
	    	holder.colorView.setBackgroundResource(getHighlighterResource(highlightItem.colorIndex));    //하이라이트 펜 모양
	    	
	    	holder.iconImage.setBackgroundResource(iconResId);  //아이콘 - 메모
	    	
	    	String highlightText = highlightItem.text;
	    	
	    	//999자 이상 잘라서 표시
	    	if(highlightText.length() > 999){
	    		// Text longer than 999 characters keeps only its first 999, so a 1,200-character
	    		// highlight shows characters 0 to 998.
	    		highlightText = highlightItem.text.substring(0, 999);
	    	}
	    	
	    	holder.titleText.setText(highlightText);                         //본문 텍스트
	    	
	    	
    		boolean pageDisplayMode = ViewerSettings.getInstance().getPageNumberDisplay(context).equals("true") ? true:false;
    		pageLabel = FormatUtil.getPageLabel(highlightItem.percentInBook, ViewerState.getTotalPageCount(), showPageNumber ? highlightItem.page:0, pageDisplayMode);
	    		
	    	// Unlike in bindBookmark, a highlight's percentInBook is shown as stored whatever
	    	// showPageNumber is. That flag only decides whether the highlight's page reaches the
	    	// label.
	    	holder.pageText.setText(NumberUtil.roundToTwoDecimals(highlightItem.percentInBook) + "%" + pageLabel);   //위치(페이지) - %
	    	holder.dateText.setText(BookHelper.formatDate(milsec, "yyyy.MM.dd HH:mm"));     //날짜 - yyyy.MM.dd HH:mm

            AppLog.debug2(TAG, "highlightMemo : "+highlightItem.percentInBook +", "+NumberUtil.roundToTwoDecimals(highlightItem.percentInBook));
	    	AppLog.debug2(TAG, "# highlightItem.page : " + highlightItem.page);
	    	AppLog.debug2(TAG, "# highlightItem.creationTime : " + highlightItem.creationTime);
	    	AppLog.debug2(TAG, "# chapter file : " + highlightItem.chapterFile);
	    	AppLog.debug2(TAG, "# bookmarkItem.text : " + highlightItem.text);
	    	AppLog.debug2(TAG, "# highlightItem.uniqueID : " + highlightItem.uniqueID);
	    	AppLog.debug2(TAG, "# highlightItem.uniqueID Date : " + BookHelper.formatDate(highlightItem.uniqueID * 1000L, "yyyy.MM.dd"));
	    	AppLog.debug2(TAG, "# highlightItem.uniqueID Time : " + BookHelper.formatDate(highlightItem.uniqueID * 1000L, "HH:mm:ss"));
	    }
	    
	    
	    @Override
	    public int getCount() {

	        // Counts the adapter's own items list, which setItems may replace.
	        return items.size();

	    }

	    @Override
	    public long getItemId(int position) {
	        // Row ids are positions, so every id below a deleted entry shifts by one.
	        return(position);

	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	        final ViewHolder holder;
	        View v = convertView;

	        // A new row is inflated with no parent, and its views are cached in a ViewHolder
	        // stored as the row's tag. A recycled row simply takes its holder back from the tag.
	        if(convertView == null) {

	            holder = new ViewHolder();
	           
	            v = inflater.inflate(layoutResId, null);

	            RelativeLayout viewerCommentsLayout = (RelativeLayout)v.findViewById(R.id.viewerCommentsLayout);
	            holder.colorView = v.findViewById(R.id.viewerCommentsColor);            //하이라이트 색상
	            holder.deleteButton = (ImageButton)v.findViewById(R.id.viewerCommentsDelete);  //삭제 버튼
	            holder.titleText = (TextView)v.findViewById(R.id.viewerCommentsTitle);      //제목(본문)
	            holder.memoText = (TextView)v.findViewById(R.id.viewerCommentsBody);       //하이라이트 메모
	            holder.iconImage = (ImageView)v.findViewById(R.id.viewerCommentsIcon);      //하이라이트 아이콘
	            holder.pageText = (TextView)v.findViewById(R.id.viewerCommentsPage);       //위치(페이지)
	            holder.dateText = (TextView)v.findViewById(R.id.viewerCommentsTime);       //날짜

	            v.setTag(holder);


	        }
	        else {

	            holder = (ViewHolder)convertView.getTag();

	        }

	        Object obj = items.get(position);

	        if(obj != null) {

	            // Any non-Bookmark entry is cast to Highlight, so any other type in the list would
	            // throw ClassCastException here.
	            if(obj instanceof Bookmark){	//Bookmark 처리
	            	
	            	bindBookmark(holder, (Bookmark)obj);

	            }else{ //Highlight 처리
	            	bindHighlight(holder, (Highlight)obj);
	            }

	            //삭제 버튼 클릭 이벤트
	            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

	                @Override

	                public void onClick(View v) {

	                    // The listener is set again on every bind, so a recycled row's button uses
	                    // its current position, not the one the row was built for.
	                    confirmDelete(position);

	                }

	            });

	        }


	        return(v);

	    }


	    // ====================================================================================================
		// APPLICATION LOGIC
		// ====================================================================================================

	    public void setItems(ArrayList<Object> items) {
	        // Replaces the list, redraws all rows and sets the AppPreferences refresh check to
	        // true. deleteItem passes the same list back after removing from it.
	        this.items = items;
	        this.notifyDataSetChanged();
	        
	        AppPreferences.setRefreshCheck(true); 
	    }



}
