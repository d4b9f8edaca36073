/*
 * Merges several adapters into one list where each section adds a title row followed by its
 * adapter's rows, in the order sections were added. Positions are resolved by walking the sections
 * and subtracting each one's size. With sections A of 2 items and B of 3 there are 7 rows, and
 * position 4 passes A's 3 rows to become 1 in B, B's first item.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 목차/북마크 목록을 제목 줄로 나누어 보여 주는 어댑터: 구역마다 제목 한 줄 + 그 구역의 어댑터.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	private final Context context;

	public SeparatedListAdapter(Context context) {
		this.context = context;
	}

	public void addSection(String section, Adapter adapter) {
		// Adding an existing title replaces its adapter but keeps the section's first place.
		sections.put(section, adapter);
	}

	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	public Object getItem(int position) {
		for (Map.Entry<String, Adapter> e : sections.entrySet()) {
			int size = e.getValue().getCount() + 1;
			if (position == 0) {
				return e.getKey();
			}
			if (position < size) {
				return e.getValue().getItem(position - 1);
			}
			position -= size;
		}
		// Positions past the last row give null.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows are disabled; a child item that is a String equal to a section title is
		// disabled as well.
		return !(getItem(position) instanceof String) || !sections.containsKey(getItem(position));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		for (Map.Entry<String, Adapter> e : sections.entrySet()) {
			int size = e.getValue().getCount() + 1;
			if (position == 0) {
				// Titles are built anew on every call, and child adapters always get a null
				// convertView, so no row view is reused.
				TextView header = new TextView(context);
				header.setText(e.getKey());
				return header;
			}
			if (position < size) {
				return e.getValue().getView(position - 1, null, parent);
			}
			position -= size;
		}
		return null;
	}
}
