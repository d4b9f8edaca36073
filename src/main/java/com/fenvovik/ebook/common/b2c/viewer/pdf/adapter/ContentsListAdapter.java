/*
 * Feeds a ListView with the PDF outline, one row per ContentsItem. bindView reuses a recycled row
 * that carries a ContentsViewHolder tag, or else inflates viewerpdf_contents_item. It then sets
 * the row's indent, bottom line, title and page text from the item. The row whose index equals the
 * currentPage value given to the constructor is drawn as selected: its icon is shown, and its
 * label is bold and blue. Other rows get a hidden icon and dark plain text. For every row, the
 * page text is pdfView.pageToPercent of the item's page.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.pdf.files.ViewerTextUtils;
import eb.ContentsItem;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.BCPdfView;
import com.fenvovik.ebook.module.util.AppLog;

import java.util.ArrayList;

public class ContentsListAdapter extends BaseAdapter {
    private static final String TAG = ContentsListAdapter.class.getSimpleName();
    private ArrayList<ContentsItem> items = new ArrayList<ContentsItem>();
    private LayoutInflater inflater;
    private BCPdfView pdfView;
    /**
     * List index of the highlighted row. It is taken as-is from the constructor's currentPage
     * argument and is not changed anywhere else in this class. A value of 0 highlights the first
     * row.
     */
    private int selectedPosition = 0;

    public ContentsListAdapter(Context context, ArrayList<ContentsItem> values, int currentPage, BCPdfView view) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = currentPage;
        this.pdfView = view;
        setItems(values);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            ContentsViewHolder holder = new ContentsViewHolder(convertView);
            convertView.setTag(holder);
        }

        ContentsViewHolder holder = (ContentsViewHolder) convertView.getTag();

        final View BottomLineView = holder.getBottomLineView();
        // Row 0 hides its bottom line view and every other row shows it. Both cases are set
        // because a recycled row keeps its old visibility.
        if(position == 0) {
            BottomLineView.setVisibility(View.GONE);
        }else{
            BottomLineView.setVisibility(View.VISIBLE);
        }

        ContentsItem item = getItem(position);

        // getDepth is the outline depth. A value of 1 or less shows no indent, 2 shows
        // the depth-2 indent, and 3 or more shows both indents.
        if (item != null) {
            // depth indentation
            if (item.getDepth() > 1){
                // Inside this branch the depth is at least 2, so the depth-2 indent is always
                // visible and the depth-3 indent shows only from depth 3 up. Example: depth 2
                // gives VISIBLE for the depth-2 indent and GONE for the depth-3 indent.
                holder.getDepth2View().setVisibility(item.getDepth() > 1 ? View.VISIBLE : View.GONE);
                holder.getDepth3View().setVisibility(item.getDepth() > 2 ? View.VISIBLE : View.GONE);

                // Page and percent views are made visible at every depth, so a recycled row cannot
                // keep them hidden.
                holder.getPageView().setVisibility(View.VISIBLE);
                holder.getPercentView().setVisibility(View.VISIBLE);

            }else{
                holder.getPageView().setVisibility(View.VISIBLE);
                holder.getPercentView().setVisibility(View.VISIBLE);

                // A recycled row may come from a deeper item, so both indents are reset to GONE
                // here.
                holder.getDepth2View().setVisibility(View.GONE);
                holder.getDepth3View().setVisibility(View.GONE);
            }

            // Only depth exactly 1 gets the darker bbbbbb line colour. Any other depth, 0
            // included, gets eaeaea.
            holder.getBottomLineView().setBackgroundResource((item.getDepth() == 1 ? R.color.color_bbbbbb : R.color.color_eaeaea));

            // Icon, text style and colour are set in both branches, so a recycled row never keeps
            // the highlight of the row it last showed.
            if (selectedPosition == position) {
                holder.getIconView().setVisibility(View.VISIBLE);
                holder.getTitleView().setText(ViewerTextUtils.boldText(item.getLabel()));
                holder.getTitleView().setTextColor(Color.parseColor("#365fdd"));
                // getPage holds the page number. A non-numeric page is treated as page 0.
                holder.getPageView().setText(pdfView.pageToPercent(ViewerTextUtils.parseIntOrZero(item.getPage())) + "");
            } else {
                holder.getIconView().setVisibility(View.INVISIBLE);
                holder.getTitleView().setText(item.getLabel());
                holder.getTitleView().setTextColor(Color.parseColor("#1a1a1a"));
                holder.getPageView().setText(pdfView.pageToPercent(ViewerTextUtils.parseIntOrZero(item.getPage())) + "");
            }

            // Logs the depth of every bound item through AppLog.errorIfEnabled, once per bind.
            AppLog.errorIfEnabled(TAG, item.getDepth() + "");

        }
        return convertView;
    }

    @Override
    public ContentsItem getItem(int position) {
        // Returns null only when the list is empty. Otherwise an out-of-range position throws from
        // ArrayList.get.
        if (items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Copies values into the adapter's own list and refreshes the list. values must not be null.
     */
    public void setItems(ArrayList<ContentsItem> values) {
        items.clear();
        items.addAll(values);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they do not stay the same across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.viewerpdf_contents_item);
    }

    /**
     * Lazily looks up each child view of one row the first time its getter runs, and caches it so
     * later binds skip findViewById.
     */
    private class ContentsViewHolder {
        private View itemView;
        private View iconView;
        private TextView titleView;
        private TextView pageView;
        private TextView percentView;
        private View depth2View;
        private View depth3View;
        private View bottomLineView;


        ContentsViewHolder(View convertView) {
            this.itemView = convertView;
        }

        View getIconView() {
            if (iconView == null) {
                iconView = (View) itemView.findViewById(R.id.viewerContentsIcon);
            }
            return iconView;
        }

        TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) itemView.findViewById(R.id.viewerContentsTitle);
            }
            return titleView;
        }

        TextView getPageView() {
            if (pageView == null) {
                pageView = (TextView) itemView.findViewById(R.id.viewerContentsPage);
            }
            return pageView;
        }
        TextView getPercentView() {
            if (percentView == null) {
                percentView = (TextView) itemView.findViewById(R.id.percent);
            }
            return percentView;
        }

        // indent view for depth 2
        View getDepth2View() {
            if (depth2View == null) {
                depth2View = (View) itemView.findViewById(R.id.viewerContentsDepth2);
            }
            return depth2View;
        }

        // indent view for depth 3
        View getDepth3View() {
            if (depth3View == null) {
                depth3View = (View) itemView.findViewById(R.id.viewerContentsDepth3);
            }
            return depth3View;
        }

        View getBottomLineView() {
            if (bottomLineView == null) {
                bottomLineView = (View) itemView.findViewById(R.id.viewerContentsBottonLine);
            }
            return bottomLineView;
        }
    }
}
