/*
 * Shows the notice list as a panel inside the options screen: initView hides the main menu,
 * inflates the notice layout into the sub container, and starts a server request. The success
 * callback keeps the response list and builds an expandable list in which each notice is a group
 * with one child that shows its title and HTML contents. Group views show a "new" icon until the
 * notice is opened; the opened notice's seq is recorded in HandlePreference, which hides the icon
 * afterwards. Only one group stays expanded at a time, and pressPreviousOrBack restores the main
 * menu and empties the sub container.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.store.model.app.BookShelfOptinNoticeList;
import com.fenvovik.ebook.common.b2c.store.model.app.IBookShelfOptionNoticeList;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequestError;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public class BookShelfOptionNotice extends View implements IBookShelfOptionNoticeList {
	private Context context;
	private LinearLayout optionMainContentsLayout;
	private LinearLayout optionSubContentsLayout;
	
	private LinearLayout optionSubNotice;
	private Button optionTopButton;
	private TextView optionTopTitle;
	
	/**
	 * Set from the first successful response only and kept for this object's lifetime, so
	 * reopening the panel through the same instance shows that first list again.
	 */
	private ArrayList<XmlStoreParserDataSub> noticeListArrayList;
	private ExpandableListView noticeExpandablelistview;
	private ArrayList<XmlStoreParserDataSub> groups;
	/**
	 * One entry per group, each pointing to the same notice list. getChild picks an item from it
	 * by group position.
	 */
	private ArrayList<ArrayList<XmlStoreParserDataSub>> children;
	private BookShelfOptinNoticeList bookShelfOptinNoticeList;
	
    public BookShelfOptionNotice(Context context) {
        super(context);
        this.context = context;
    }
	
    public void initView(LinearLayout optionMainContentsLayout, LinearLayout optionSubContentsLayout){
    	this.optionMainContentsLayout = optionMainContentsLayout;
		this.optionSubContentsLayout = optionSubContentsLayout;
    	this.optionMainContentsLayout.setVisibility(LinearLayout.GONE);
    	this.optionSubContentsLayout.setVisibility(LinearLayout.VISIBLE);
 			
    	// Passing the sub container as root attaches the inflated layout to it, so removeAllViews
    	// in pressPreviousOrBack discards it.
    	optionSubNotice = (LinearLayout) inflate(context, R.layout.bookshelf_option_sub_notice, optionSubContentsLayout);
    	
    	optionTopButton = (Button)optionSubNotice.findViewById(R.id.option_top_button);
    	optionTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	pressPreviousOrBack();
            }
        });
        
    	optionTopTitle = (TextView)optionSubNotice.findViewById(R.id.option_top_title);
    	optionTopTitle.setText("공지사항");
    	
    	getAnnouncementListFromServer();
    }
    
    /**
     * 공지사항 셋 호출
     */
    private void getAnnouncementListFromServer() {
    	// A new request object is made on each call, with this panel as its callback receiver.
    	bookShelfOptinNoticeList = new BookShelfOptinNoticeList(context, this);
    	bookShelfOptinNoticeList.bookShelfOptinNoticeList();
    }
    
	@Override
	public void requestSuccess4NoticeList(
			ArrayList<XmlStoreParserDataSub> requestDataList) {
		// Later responses are ignored once a list is held, but the list view is rebuilt each time.
		if(noticeListArrayList == null){
    		noticeListArrayList = new ArrayList<XmlStoreParserDataSub>();
    		noticeListArrayList = requestDataList;
    		// The first item is dropped from the response list itself, because the field refers to
    		// that same list object rather than a copy.
    		noticeListArrayList.remove(0);
    	}
    	initExpandableListView();
	}

	@Override
	public void requestError4NoticeList(String errorCode) {
		// A server message, if present, takes priority. Next comes a numeric error code not
		// starting with "00", which selects a predefined dialog. Anything else goes to the generic
		// HTTP error handler.
		String returnMsg = EbookHttpRequest.getReturnMsg();
		
		if(StringUtil.getStringCheck(returnMsg)){
			CustomAlertDialog.showAlertDialog(context, "알림", returnMsg);
		}else{
			if(StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")){
				CustomAlertDialog.showAlertDialog(context, Integer.valueOf(errorCode).intValue());
			}else{
				EbookHttpRequestError.ebookHttpRequestError(errorCode, context);
			}
		}
	}
	
    private void initExpandableListView() {
    	noticeExpandablelistview = (ExpandableListView)optionSubNotice.findViewById(R.id.bookshelf_option_sub_notice_expandablelistview);
    	
    	//공지사항
    	//그룹 클릭시 이벤트 (펼침/닫힘)
    	noticeExpandablelistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int position, long id) {
				// The tag is the notice seq that getGroupView sets on each group row.
				String optionSeq = v.getTag().toString();   //상세 공지사항
				
				ExpandableListAdapter adapter = parent.getExpandableListAdapter();
				XmlStoreParserDataSub xmlStoreParserDataSub = (XmlStoreParserDataSub)adapter.getGroup(position);
				
				//new 표시 제거
        		String newFlag = xmlStoreParserDataSub.mXi.getNewFlag();
                if ("Y".equals(newFlag)) {
                	HandlePreference.setOptionNewIconCheck(optionSeq, true);   //new 표시 제거
                }
				// Returning false lets the list perform its normal expand or collapse.
				return false;
			}
		});
        
        groups = noticeListArrayList;
        children = new ArrayList<ArrayList<XmlStoreParserDataSub>>();
        
        for (int i = 0; i < groups.size(); i++) {
            children.add(noticeListArrayList);
        }
        
        noticeExpandablelistview.setAdapter(new MyExpandableListAdapter());
    }
    
    /**
     * Restores the menu and empties the container. The notice list field is kept, so the next
     * initView does not replace it.
     */
    public void pressPreviousOrBack(){
    	optionMainContentsLayout.setVisibility(LinearLayout.VISIBLE);
    	optionSubContentsLayout.setVisibility(LinearLayout.GONE);
    	optionSubContentsLayout.removeAllViews();
    }
    
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    	private LinearLayout groupItemView;
        private LinearLayout childItemView;
        
        private ImageView noticeGroupNewicon;
        private TextView noticeGroupText;
        private TextView noticeGroupDate;
        private ImageView noticeGroupArrow;
        
		private TextView subNoticeSubtitle;
		private TextView subNoticeSubContent;
		
        /**
         * Starts at 0, so the first expansion of any other group also calls collapse on group 0,
         * which has no effect if that group is closed.
         */
        private int lastExpandedGroupPosition;

		@Override
		public XmlStoreParserDataSub getChild(int groupPosition,
				int childPosition) {
			 // Uses the group position as the item index, so each group's single child shows that
			 // same notice's title and contents.
			 return children.get(groupPosition).get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each notice has exactly one detail child.
			return 1;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
                // Inflated with no parent. The list attaches the returned view itself.
                childItemView = (LinearLayout) inflate(context, R.layout.bookshelf_option_sub_notice_child_layout, null);
            } else {
                childItemView = (LinearLayout) convertView;
            }
            
			subNoticeSubtitle = (TextView)childItemView.findViewById(R.id.bookshelf_option_sub_notice_subtitle);
	    	subNoticeSubtitle.setText(getChild(groupPosition, childPosition).mXi.getTitle());
	    	
			subNoticeSubContent = (TextView)childItemView.findViewById(R.id.bookshelf_option_sub_notice_subcontent);
			subNoticeSubContent.setText(Html.fromHtml(getChild(groupPosition, childPosition).mXi.getContents()));

			return childItemView;
		}

		@Override
		public XmlStoreParserDataSub getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
                groupItemView = (LinearLayout) inflate(context, R.layout.bookshelf_option_sub_notice_group_layout, null);
            } else {
                groupItemView = (LinearLayout) convertView;
            }
			  
			groupItemView.setTag(getGroup(groupPosition).mXi.getSeq());
			
        	noticeGroupNewicon = (ImageView)groupItemView.findViewById(R.id.option_sub_notice_newicon);
        	// The icon is shown only when the server marks the notice new and its seq has not yet
        	// been recorded as opened.
        	if("Y".equals(getGroup(groupPosition).mXi.getNewFlag())){
        		if (HandlePreference.getOptionNewIconCheck(getGroup(groupPosition).mXi.getSeq())) {
        			noticeGroupNewicon.setVisibility(View.GONE); 
        		} else {
        			noticeGroupNewicon.setVisibility(View.VISIBLE);
                }
        	}else{
        		// When the server no longer marks it new, any stored record for that seq is
        		// deleted, so the preferences do not keep entries for old notices.
        		if(HandlePreference.getOptionNewIconCheck(getGroup(groupPosition).mXi.getSeq())){
                	HandlePreference.removeOptionNewIconCheck(getGroup(groupPosition).mXi.getSeq());
                }
        		noticeGroupNewicon.setVisibility(View.GONE);
        	}
        	
        	noticeGroupText = (TextView)groupItemView.findViewById(R.id.option_sub_notice_group_title);
        	// Notices with top flag "Y" get a bold title.
        	if("Y".equals(getGroup(groupPosition).mXi.getTopYn())){
        		noticeGroupText.setTypeface(Typeface.DEFAULT_BOLD);
        	}else{
        		noticeGroupText.setTypeface(Typeface.DEFAULT);
        	}
        	noticeGroupText.setText(getGroup(groupPosition).mXi.getTitle());
        	
        	noticeGroupDate = (TextView)groupItemView.findViewById(R.id.option_sub_notice_group_date);
        	noticeGroupDate.setText(StringUtil.replace8StringtoDotDate(getGroup(groupPosition).mXi.getNoticeRegDate()));
        	
        	noticeGroupArrow = (ImageView)groupItemView.findViewById(R.id.option_sub_notice_group_arrow);
			
            // The arrow's selected state follows expansion, so a selector drawable can show the
            // open or closed arrow.
            if (isExpanded) {
            	noticeGroupArrow.setSelected(true);
            } else {
            	noticeGroupArrow.setSelected(false);
            }
            
            return groupItemView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions, which stay the same only while the group list is unchanged.
			return true;
		}

		@Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            // Collapses the previously expanded group so that only the newly expanded one stays
            // open.
            if (groupPosition != lastExpandedGroupPosition) {
                noticeExpandablelistview.collapseGroup(lastExpandedGroupPosition);
            }
            lastExpandedGroupPosition = groupPosition;
        }
	}
}
