/*
 * Shows detail tabs for one book passed in the launching intent's extras. onCreate reads the
 * parcelled book and a starting tab index, and fills three text views with the book introduction,
 * the author introduction and the table of contents. It then adds one tab for each text that
 * passed StringUtil.getStringCheck, always in that order. The three flags carry each check's
 * result from the filling step to the tab-building step. TabIndicator supplies each tab's
 * icon-and-label header.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

public class StoreBookDetailInfo extends TabActivity {
	// 선택한 도서 상세 정보
	XmlStoreParserDataSub mRcvBookInfo;

	/**
	 * Each flag is true only when the matching text passed the check, and it decides whether that
	 * tab is added.
	 */
	private boolean isBookInfo;
	private boolean isAuthorInfo;
	private boolean isContentInfo;
	/**
	 * Index into the tabs actually added, not the three possible ones: with no author text, index
	 * 1 selects the table of contents.
	 */
	int mTabIndex;

	Button mBookIntroBtnCtrl, mAuthorIntroBtnCtrl, mContentBtnCtrl;

	TextView mBookTitleTxtCtrl, mBookItemIntroTxtCtrl;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_book_detail_info);
		
		Bundle rcvBundle = this.getIntent().getExtras();
		
		// Requires the launching intent to carry extras with a parcelled book under
		// keyDetailBookInfo.
		mRcvBookInfo = (XmlStoreParserDataSub) rcvBundle.getParcelable("keyDetailBookInfo");
		mTabIndex = rcvBundle.getInt("tabIndex");
		
		TextView top_title = (TextView)findViewById(R.id.txt_bdi_book_title);
		TextView book_intro = (TextView)findViewById(R.id.txt_bdi_book_intro);
		TextView author_intro = (TextView)findViewById(R.id.txt_bdi_author_intro);
		TextView content_intro = (TextView)findViewById(R.id.txt_bdi_content_intro);
		
		top_title.setText(mRcvBookInfo.mXi.getTitle());
		
		if (!StringUtil.getStringCheck(mRcvBookInfo.mXi.getBookInfo())) {
			isBookInfo = false;
			book_intro.setVisibility(View.GONE);
		} else {
			// The text goes through StringUtil.ReplaceString twice, first with \r to <br> and then
			// with \n to <p>, before Html.fromHtml renders it as markup.
			book_intro.setText(Html.fromHtml(StringUtil.ReplaceString(StringUtil.ReplaceString(mRcvBookInfo.mXi.getBookInfo(), "\r", "<br>"), "\n", "<p>")));
			book_intro.setVisibility(View.VISIBLE);
			isBookInfo = true;
		}
		if (!StringUtil.getStringCheck(mRcvBookInfo.mXi.getAuthorInfo())) {
			author_intro.setVisibility(View.GONE);
			isAuthorInfo = false;
		} else {
			author_intro.setText(Html.fromHtml(StringUtil.ReplaceString(StringUtil.ReplaceString(mRcvBookInfo.mXi.getAuthorInfo(), "\r", "<br>"), "\n", "<p>")));
			author_intro.setVisibility(View.VISIBLE);
			isAuthorInfo = true;
		}
		if (!StringUtil.getStringCheck(mRcvBookInfo.mXi.getToc())) {
			content_intro.setVisibility(View.GONE);
			isContentInfo = false;
		} else {
			content_intro.setText(Html.fromHtml(StringUtil.ReplaceString(StringUtil.ReplaceString(mRcvBookInfo.mXi.getToc(), "\r", "<br>"), "\n", "<p>")));
			content_intro.setVisibility(View.VISIBLE);
			isContentInfo = true;
		}
		
		TabHost tabHost = getTabHost();
		
		if (isBookInfo) {
			TabHost.TabSpec BookSpec = tabHost.newTabSpec("책소개");
			BookSpec.setIndicator(new TabIndicator(this, "책 소개",R.drawable.store_icon_book_intro));
			// setContent points the tab at the text view filled above by its id, so the tab shows
			// exactly that view.
			BookSpec.setContent(R.id.txt_bdi_book_intro);
			tabHost.addTab(BookSpec);
		}
		if (isAuthorInfo) {
			TabHost.TabSpec authorSpec = tabHost.newTabSpec("저자소개");
			authorSpec.setIndicator(new TabIndicator(this, "저자 소개",R.drawable.store_icon_author_intro));
			authorSpec.setContent(R.id.txt_bdi_author_intro);
			tabHost.addTab(authorSpec);

		}
		if (isContentInfo) {
			TabHost.TabSpec contentSpec = tabHost.newTabSpec("책목차");
			contentSpec.setIndicator(new TabIndicator(this, "책목차",R.drawable.store_icon_book_index));
			contentSpec.setContent(R.id.txt_bdi_content_intro);
			tabHost.addTab(contentSpec);
		}
		
		// With all three tabs present, 2 opens the table of contents; with fewer tabs, the same
		// index refers to a different tab.
		tabHost.setCurrentTab(mTabIndex);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			// Runs on every tab switch made after the listener is set, whether by the user or by
			// code.
			public void onTabChanged(String tabId) {
				EffectUtil.vibrate();
				
			}
		});
		
	}
	
	/**
	 * Tab header view that inflates R.layout.tabcontrol into itself, then sets the given icon
	 * resource and label.
	 */
	public class TabIndicator extends LinearLayout {

		public TabIndicator (Context context, String label, int rscId) {

		super(context);

		LayoutInflater.from(context).inflate(R.layout.tabcontrol, this);

		ImageView imgView = (ImageView)findViewById(R.id.tabimg);

		imgView.setImageResource(rscId);

		TextView tv = (TextView)findViewById(R.id.tablabel);

		tv.setText(label);

		}

		}

}
