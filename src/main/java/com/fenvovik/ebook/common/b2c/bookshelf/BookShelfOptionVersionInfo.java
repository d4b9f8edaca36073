/*
 * A version-info options sub-screen that swaps the main options panel for a page comparing the
 * installed app version with a version string stored in preferences. initView inflates the page
 * into the sub panel and shows both values with a "V " prefix. It shows an update button only when
 * the stored version is newer, and otherwise shows a "no newer version" text in place of the
 * latest-version row. The button opens this app's store page, and pressPreviousOrBack restores the
 * main panel.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.EBookOsInfo;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;

public class BookShelfOptionVersionInfo extends View {

	private Context context;

	private LinearLayout optionSubVersioninfo;

	private LinearLayout optionMainContentsLayout;
	private LinearLayout optionSubContentsLayout;

	private Button optionTopButton;
	private TextView optionTopTitle;

	private TextView optionSubVersionCurrent;
	private RelativeLayout optionSubVersionLatestLayout;
	private TextView optionSubVersionLatest;
	private TextView optionSubVersionNoLatestVersion;
	private Button optionSubVersionUpdate;

	private String versionNumber;
	private String latestVersionNumber;

	public BookShelfOptionVersionInfo(Context context) {
		super(context);
		this.context = context;
	}

	public void initView(LinearLayout optionMainContentsLayout, LinearLayout optionSubContentsLayout) {
		this.optionMainContentsLayout = optionMainContentsLayout;
		this.optionSubContentsLayout = optionSubContentsLayout;

		optionMainContentsLayout.setVisibility(View.GONE);
		optionSubContentsLayout.setVisibility(View.VISIBLE);

		// With a non-null root, inflate attaches the layout and returns optionSubContentsLayout
		// itself, so later lookups search the whole sub panel.
		optionSubVersioninfo = (LinearLayout) inflate(context, R.layout.bookshelf_option_sub_versioninfo, optionSubContentsLayout);

		optionTopButton = (Button) optionSubVersioninfo.findViewById(R.id.option_top_button);
		optionTopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pressPreviousOrBack();
			}
		});
		optionTopTitle = (TextView) optionSubVersioninfo.findViewById(R.id.option_top_title);
		optionTopTitle.setText("버전정보");

		optionSubVersionCurrent = (TextView) optionSubVersioninfo.findViewById(R.id.bookshelf_option_sub_version_current);
		versionNumber = EBookOsInfo.getDeviceAppVersion();
		optionSubVersionCurrent.setText("V " + versionNumber);

		optionSubVersionLatestLayout = (RelativeLayout) optionSubVersioninfo.findViewById(R.id.bookshelf_option_sub_version_latest_layout);
		optionSubVersionNoLatestVersion = (TextView) optionSubVersioninfo.findViewById(R.id.bookshelf_option_sub_version_no_latest_version);
		optionSubVersionLatest = (TextView) optionSubVersioninfo.findViewById(R.id.bookshelf_option_sub_version_latest_version);
		// The latest version comes from stored preferences, not from a network check made here, so
		// it is only as current as whatever last wrote that preference.
		latestVersionNumber = HandlePreference.getCurrentVersion();
		optionSubVersionLatest.setText("V " + latestVersionNumber);

		optionSubVersionUpdate = (Button) optionSubVersioninfo.findViewById(R.id.bookshelf_option_sub_version_update);

		// Compares the dot-separated segments numerically, so "1.10" sorts after "1.9". It
		// throws if either value is null.
		if (compareVersions(versionNumber, latestVersionNumber) < 0) {
			// Only the button is changed in this branch; the latest-version row and the no-latest
			// text keep the visibility set in the layout.
			optionSubVersionUpdate.setVisibility(View.VISIBLE);
		} else {
			optionSubVersionLatestLayout.setVisibility(View.GONE);
			optionSubVersionNoLatestVersion.setVisibility(View.VISIBLE);
			optionSubVersionUpdate.setVisibility(View.GONE);
		}

		// The listener is attached in both cases, but it can only fire when the button is visible.
		optionSubVersionUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Opens this app's own store page by its package name. The explicit component
			    // means the intent only resolves if the store app provides that activity. If it
			    // does not, the page is opened by any app that handles the link instead.
			    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + context.getPackageName()));
			    intent.setComponent(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
			    try {
			        context.startActivity(intent);
			    } catch (ActivityNotFoundException e) {
			        intent.setComponent(null);
			        try {
			            context.startActivity(intent);
			        } catch (ActivityNotFoundException e2) {
			            // No app can open the store page.
			        }
			    }
			}
		});
	}

	/**
	 * Returns a negative, zero or positive result, comparing segment by segment after splitting on
	 * dots. A missing segment counts as "0", so "1.2" equals "1.2.0". Segments are compared as
	 * longs, so for "1.9" vs "1.10" the first segments tie at 1 and then 9 < 10 gives a negative
	 * result. If either segment is not a plain number, whether because of letters, an empty
	 * segment or overflow, the two strings are compared lexically instead.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			// Trimming lets segments with stray spaces, such as " 2", still parse as numbers.
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Restores the main panel and clears the sub panel so a later initView starts from an empty
	 * container.
	 */
	public void pressPreviousOrBack() {
		optionMainContentsLayout.setVisibility(View.VISIBLE);

		optionSubContentsLayout.setVisibility(View.GONE);
		optionSubContentsLayout.removeAllViews();
	}
}
