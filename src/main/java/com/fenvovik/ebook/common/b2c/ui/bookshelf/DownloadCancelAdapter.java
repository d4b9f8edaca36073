package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the download cancel menu (MainActivity.showCancelMenu): one label a row; the click is matched by the label.
 */
public class DownloadCancelAdapter extends ArrayAdapter<String> {

	public DownloadCancelAdapter(Context context, ArrayList<String> labels) {
		super(context, android.R.layout.simple_list_item_1, labels);
	}
}
