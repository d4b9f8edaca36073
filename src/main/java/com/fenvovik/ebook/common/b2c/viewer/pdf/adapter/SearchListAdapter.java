/*
 * Feeds a ListView with the PDF search results that pdfView holds when the adapter is built, one
 * row per ContentsItem2, each keyed by a page number held as text. setItems copies the results and
 * builds chapterPositions. That map marks the first result for each distinct page that
 * getOutlinePage returns, and bindView shows a chapter header with the outline title above those
 * rows. bindView reuses a recycled row that carries a SearchViewHolder tag, or else inflates
 * viewerpdf_searchlist_item. It then fills the header, the page value from pdfView.pageToPercent
 * and the result text.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.pdf.files.ViewerTextUtils;
import eb.ContentsItem2;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.BCPdfView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter {
    private ArrayList<ContentsItem2> items = new ArrayList<ContentsItem2>();
    private LayoutInflater inflater;
    private BCPdfView pdfView;
    /**
     * Maps a result's list position to the outline page found for it. Only the first result
     * reaching each page is kept, and only rows listed here show the chapter header.
     */
    private Map<Integer, Integer> chapterPositions = new HashMap<Integer, Integer>();

    public SearchListAdapter(Context context, BCPdfView view) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pdfView = view;
        setItems(view.getSearchResults());
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            SearchViewHolder holder = new SearchViewHolder(convertView);
            convertView.setTag(holder);
        }

        SearchViewHolder holder = (SearchViewHolder) convertView.getTag();
        ContentsItem2 item = getItem(position);
        if (item != null) {
            LinearLayout chapterLayout = holder.getChapterLayout();
            TextView chapterView = holder.getChapterView();
            TextView pageView = holder.getPageView();
            TextView textView = holder.getSentenceView();
            if (chapterPositions.containsKey(position)) {
                chapterLayout.setVisibility(View.VISIBLE);
                // The key is parsed here with Integer.parseInt, which throws NumberFormatException
                // for non-numeric text.
                chapterView.setText(pdfView.getOutlineTitle(Integer.parseInt(item.getKey())));
            } else {
                // The header is hidden explicitly because a recycled row may still show the header
                // of the row it held before.
                chapterLayout.setVisibility(View.GONE);
            }
            pageView.setText("" + pdfView.pageToPercent(ViewerTextUtils.parseIntOrZero(item.getKey())));
            textView.setText(item.getText());
        }

        return convertView;
    }

    /**
     * Walks the results in list order. Example: keys "5", "7" and "20", with getOutlinePage giving
     * 3, 3 and 18, store {0:3, 2:18}, so headers appear above rows 0 and 2 only. A negative page
     * skips that result. A non-numeric key throws from Integer.parseInt, which leaves the map
     * partly built and stops setItems before notifyDataSetChanged.
     */
    private synchronized void buildChapterPositions(ArrayList<ContentsItem2> values) {
        int page = -1;
        for (int i = 0; i < values.size(); i++) {
            ContentsItem2 item = values.get(i);
            page = pdfView.getOutlinePage(Integer.parseInt(item.getKey()));
            if (page >= 0 && !chapterPositions.containsValue(page)) {
                chapterPositions.put(i, page);
            }
        }
    }

    @Override
    public ContentsItem2 getItem(int position) {
        if (items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Empties the rows and refreshes the list. chapterPositions is not touched and stays as it is
     * until the next setItems.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<ContentsItem2> values) {
        items.clear();
        items.addAll(values);
        // Cleared before rebuilding because positions from the previous result set would point at
        // unrelated rows.
        chapterPositions.clear();
        buildChapterPositions(values);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.viewerpdf_searchlist_item);
    }

    private class SearchViewHolder {
        private View itemView;
        private LinearLayout chapterLayout;
        private TextView chapterView;
        private TextView pageView;
        private TextView sentenceView;

        SearchViewHolder(View convertView) {
            this.itemView = convertView;
        }

        LinearLayout getChapterLayout() {
            if (chapterLayout == null) {
                chapterLayout = (LinearLayout) itemView.findViewById(R.id.viewer_searchlist_chapter_layout);
            }
            return chapterLayout;
        }

        TextView getChapterView() {
            if (chapterView == null) {
                chapterView = (TextView) itemView.findViewById(R.id.viewer_searchlist_chapter);
            }
            return chapterView;
        }

        TextView getPageView() {
            if (pageView == null) {
                pageView = (TextView) itemView.findViewById(R.id.viewer_searchlist_page);
            }
            return pageView;
        }

        TextView getSentenceView() {
            if (sentenceView == null) {
                sentenceView = (TextView) itemView.findViewById(R.id.viewer_searchlist_sentence);
            }
            return sentenceView;
        }
    }
}
