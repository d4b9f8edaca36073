/*
 * A bookshelf options sub-screen that replaces the main options panel with five collapsible help
 * sections. initView hides the main panel, shows the sub panel and inflates the section layout
 * into it. It then wires each section's header row to useInfoMenuClickListener and fills each
 * description from string resources. The handler expands the tapped section and collapses the
 * other four, or collapses the tapped section if it is already open. pressPreviousOrBack undoes
 * initView, so initView must run first, because both other methods use the fields it sets.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;

public class BookShelfOptionUseInfo extends View {

	private Context context;

	private LinearLayout bookshelfOptionSubUseinfo;

	private LinearLayout optionMainContentsLayout;
	private LinearLayout optionSubContentsLayout;

	private Button optionTopButton;
	private TextView optionTopTitle;

	private RelativeLayout buyebookLayout;
	private ImageView buyebookArrow;
	private TextView buyebookDescription;

	private RelativeLayout ebookdownLayout;
	private ImageView ebookdownArrow;
	private TextView ebookdownDescription;

	private RelativeLayout libraryUseLayout;
	private ImageView libraryUseArrow;
	private TextView libraryUseDescription;

	private RelativeLayout viewerUseLayout;
	private ImageView viewerUseArrow;
	private TextView viewerUseDescription;

	private RelativeLayout syncLayout;
	private ImageView syncArrow;
	private TextView syncDescription;

	public BookShelfOptionUseInfo(Context context) {
		super(context);
		this.context = context;
	}

	public void initView(LinearLayout optionMainContentsLayout, LinearLayout optionSubContentsLayout) {
		this.optionMainContentsLayout = optionMainContentsLayout;
		this.optionSubContentsLayout = optionSubContentsLayout;

		optionMainContentsLayout.setVisibility(View.GONE);
		optionSubContentsLayout.setVisibility(View.VISIBLE);

		// The static View.inflate with a non-null root attaches the layout to
		// optionSubContentsLayout and returns that root, so this field is the sub panel itself and
		// each findViewById below searches the whole panel.
		bookshelfOptionSubUseinfo = (LinearLayout) inflate(context, R.layout.bookshelf_option_sub_useinfo, optionSubContentsLayout);

		optionTopButton = (Button) bookshelfOptionSubUseinfo.findViewById(R.id.option_top_button);
		// The header's back button reuses the same exit path as pressPreviousOrBack, restoring the
		// main panel.
		optionTopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pressPreviousOrBack();
			}
		});
		optionTopTitle = (TextView) bookshelfOptionSubUseinfo.findViewById(R.id.option_top_title);
		// The header title is a fixed string set here rather than taken from a resource.
		optionTopTitle.setText("이용안내");

		buyebookLayout = (RelativeLayout) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_buyebook_layout);
		// All five header rows share one listener method, which uses the clicked view's id to
		// decide which section to toggle.
		buyebookLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				useInfoMenuClickListener(v);
			}
		});
		buyebookArrow = (ImageView) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_buyebook_arrow);
		buyebookDescription = (TextView) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_buyebook_description);
		buyebookDescription.setText(R.string.bookshelf_option_sub_useinfo_buyebook_text);

		ebookdownLayout = (RelativeLayout) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_ebookdown_layout);
		ebookdownLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				useInfoMenuClickListener(v);
			}
		});
		ebookdownArrow = (ImageView) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_ebookdown_arrow);
		ebookdownDescription = (TextView) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_ebookdown_description);
		ebookdownDescription.setText(R.string.bookshelf_option_sub_useinfo_ebookdown_text);

		libraryUseLayout = (RelativeLayout) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_libraryuse_layout);
		libraryUseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				useInfoMenuClickListener(v);
			}
		});
		libraryUseArrow = (ImageView) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_libraryuse_arrow);
		libraryUseDescription = (TextView) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_libraryuse_description);
		libraryUseDescription.setText(R.string.bookshelf_option_sub_useinfo_libraryuse_text);

		viewerUseLayout = (RelativeLayout) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_vieweruse_layout);
		viewerUseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				useInfoMenuClickListener(v);
			}
		});
		viewerUseArrow = (ImageView) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_vieweruse_arrow);
		viewerUseDescription = (TextView) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_vieweruse_description);
		viewerUseDescription.setText(R.string.bookshelf_option_sub_useinfo_vieweruse_text);

		syncLayout = (RelativeLayout) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_sync_layout);
		syncLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				useInfoMenuClickListener(v);
			}
		});
		syncArrow = (ImageView) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_sync_arrow);
		syncDescription = (TextView) bookshelfOptionSubUseinfo.findViewById(R.id.option_sub_useinfo_sync_description);
		syncDescription.setText(R.string.bookshelf_option_sub_useinfo_sync_text);

	}

	/**
	 * Each branch works the same way. If the tapped section's description is showing, it is hidden
	 * and its arrow deselected. Otherwise it is shown with its arrow selected, and all four other
	 * descriptions are hidden with their arrows deselected. For example, tapping the sync row
	 * while the buy section is open shows sync and hides buy. An id that matches none of the five
	 * rows does nothing.
	 */
	public void useInfoMenuClickListener(View view) {
		if (view.getId() == R.id.option_sub_useinfo_buyebook_layout) {
			// isShown is true only if the view and all its ancestors are visible and it is
			// attached to a window, so it is stricter than checking this view's own visibility.
			if (buyebookDescription.isShown()) {
				buyebookArrow.setSelected(false);
				buyebookDescription.setVisibility(View.GONE);
			} else {
				buyebookArrow.setSelected(true);
				buyebookDescription.setVisibility(View.VISIBLE);

				ebookdownArrow.setSelected(false);
				ebookdownDescription.setVisibility(View.GONE);
				libraryUseArrow.setSelected(false);
				libraryUseDescription.setVisibility(View.GONE);
				viewerUseArrow.setSelected(false);
				viewerUseDescription.setVisibility(View.GONE);
				syncArrow.setSelected(false);
				syncDescription.setVisibility(View.GONE);
			}
		} else if (view.getId() == R.id.option_sub_useinfo_ebookdown_layout) {
			if (ebookdownDescription.isShown()) {
				ebookdownArrow.setSelected(false);
				ebookdownDescription.setVisibility(View.GONE);
			} else {
				ebookdownArrow.setSelected(true);
				ebookdownDescription.setVisibility(View.VISIBLE);

				buyebookArrow.setSelected(false);
				buyebookDescription.setVisibility(View.GONE);
				libraryUseArrow.setSelected(false);
				libraryUseDescription.setVisibility(View.GONE);
				viewerUseArrow.setSelected(false);
				viewerUseDescription.setVisibility(View.GONE);
				syncArrow.setSelected(false);
				syncDescription.setVisibility(View.GONE);
			}
		} else if (view.getId() == R.id.option_sub_useinfo_libraryuse_layout) {
			if (libraryUseDescription.isShown()) {
				libraryUseArrow.setSelected(false);
				libraryUseDescription.setVisibility(View.GONE);
			} else {
				libraryUseArrow.setSelected(true);
				libraryUseDescription.setVisibility(View.VISIBLE);

				buyebookArrow.setSelected(false);
				buyebookDescription.setVisibility(View.GONE);
				ebookdownArrow.setSelected(false);
				ebookdownDescription.setVisibility(View.GONE);
				viewerUseArrow.setSelected(false);
				viewerUseDescription.setVisibility(View.GONE);
				syncArrow.setSelected(false);
				syncDescription.setVisibility(View.GONE);
			}
		} else if (view.getId() == R.id.option_sub_useinfo_vieweruse_layout) {
			if (viewerUseDescription.isShown()) {
				viewerUseArrow.setSelected(false);
				viewerUseDescription.setVisibility(View.GONE);
			} else {
				viewerUseArrow.setSelected(true);
				viewerUseDescription.setVisibility(View.VISIBLE);

				buyebookArrow.setSelected(false);
				buyebookDescription.setVisibility(View.GONE);
				ebookdownArrow.setSelected(false);
				ebookdownDescription.setVisibility(View.GONE);
				libraryUseArrow.setSelected(false);
				libraryUseDescription.setVisibility(View.GONE);
				syncArrow.setSelected(false);
				syncDescription.setVisibility(View.GONE);
			}
		} else if (view.getId() == R.id.option_sub_useinfo_sync_layout) {
			if (syncDescription.isShown()) {
				syncArrow.setSelected(false);
				syncDescription.setVisibility(View.GONE);
			} else {
				syncArrow.setSelected(true);
				syncDescription.setVisibility(View.VISIBLE);

				buyebookArrow.setSelected(false);
				buyebookDescription.setVisibility(View.GONE);
				ebookdownArrow.setSelected(false);
				ebookdownDescription.setVisibility(View.GONE);
				libraryUseArrow.setSelected(false);
				libraryUseDescription.setVisibility(View.GONE);
				viewerUseArrow.setSelected(false);
				viewerUseDescription.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the main panel again and empties the sub panel. The next initView then inflates into
	 * an empty container, while the fields here still point at the removed views until then.
	 */
	public void pressPreviousOrBack() {
		optionMainContentsLayout.setVisibility(View.VISIBLE);

		optionSubContentsLayout.setVisibility(View.GONE);
		// Removing the views also drops the click listeners attached in initView.
		optionSubContentsLayout.removeAllViews();
	}
}
