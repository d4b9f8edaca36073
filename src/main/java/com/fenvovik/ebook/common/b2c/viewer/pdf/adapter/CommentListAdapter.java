/*
 * Feeds a ListView with a PDF book's comment entries, one row per BookmarkItem from the list given
 * to the constructor or to setItems. getView hands each row to bindView. bindView reuses a
 * recycled row when it carries a CommentViewHolder tag, and otherwise inflates
 * viewerpdf_comments_item. Each row shows the item's position through pdfView's pageToPercent and
 * page count, plus its time, its name and a delete button tagged with the item id. A caller sets
 * one shared click listener with setClickListener before rows are bound, and reads the button's
 * tag to know which entry was pressed.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.pdf.files.ViewerTextUtils;
import eb.BookmarkItem;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.BCPdfView;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
    /**
     * Private copy of the rows. setItems replaces its contents, so later changes to the caller's
     * list do not show until setItems is called again.
     */
    private ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>();
    private LayoutInflater inflater;
    private BCPdfView pdfView;
    private View.OnClickListener clickListener;
    /**
     * Read once in the constructor. It is true only when the viewer's page-info setting is exactly
     * the string "true", and then each row adds the "(page/count p)" suffix.
     */
    boolean showPageNumber;

    public CommentListAdapter(Context context, ArrayList<BookmarkItem> values, BCPdfView view) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showPageNumber = (ViewerSettings.getInstance().getPageInfo(context).equals("true"))? true : false;
        this.pdfView = view;
        setItems(values);
    }



    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        // A recycled row without a holder tag is not reused, because the cast below needs a
        // CommentViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            CommentViewHolder holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        }

        CommentViewHolder holder = (CommentViewHolder) convertView.getTag();
        BookmarkItem item = getItem(position);
        if (item != null) {
            // The page number is held as text. A non-numeric page counts as page 0. For
            // example, page "12" in a 200-page book shows "N% (12/200p)", where N is whatever
            // toPercent returns.
            holder.getPageView().setText(pdfView.pageToPercent(ViewerTextUtils.parseIntOrZero(item.getPage())) + "% " + (showPageNumber?  "(" + item.getPage() + "/" + pdfView.getPageCount() + "p)" : ""));
            holder.getDateView().setText(item.getItemTime());
            // The time view is hidden on every row, and the date view carries getItemTime instead.
            holder.getTimeView().setVisibility(View.GONE);
            holder.getNameView().setText(item.getItemName());
            // The id on the tag lets one shared listener tell the rows apart. While clickListener
            // is still null, a recycled button keeps whatever listener it had before.
            holder.getDeleteButton().setTag(item.getItemId());
            if (clickListener != null) {
                holder.getDeleteButton().setOnClickListener(clickListener);
            }
        }

        return convertView;
    }

    @Override
    public BookmarkItem getItem(int position) {
        // Returns null only for an empty list. Otherwise a position outside 0..size-1 throws
        // IndexOutOfBoundsException from ArrayList.get.
        if (items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * values must not be null, since addAll reads it. The adapter keeps its own list and does not
     * hold the caller's.
     */
    public void setItems(ArrayList<BookmarkItem> values) {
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
        // Ids are the row positions, so they shift whenever the list changes. -1 is returned for
        // an empty list.
        if (items.size() > 0) {
            return position;
        } else {
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.viewerpdf_comments_item);
    }
    /**
     * Caches one row's child views. Each getter calls findViewById on first use and returns the
     * stored view after that.
     */
    private class CommentViewHolder {
        private View itemView;
        private TextView pageView;
        private TextView dateView;
        private TextView timeView;
        private TextView nameView;
        private Button deleteButton;

        CommentViewHolder(View convertView) {
            this.itemView = convertView;

        }

        TextView getDateView() {
            if (dateView == null) {
                dateView = (TextView) itemView.findViewById(R.id.commentDate);
            }
            return dateView;
        }
        TextView getDeleteButton(){
            if (deleteButton == null) {
                deleteButton = (Button) itemView.findViewById(R.id.btnCommentDelete);
            }
            return deleteButton;
        }
        TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.commentName);
            }
            return nameView;
        }
        TextView getPageView() {
            if (pageView == null) {
                pageView = (TextView) itemView.findViewById(R.id.commentPage);
            }
            return pageView;
        }
        TextView getTimeView() {
            if (timeView == null) {
                timeView = (TextView) itemView.findViewById(R.id.commentTime);
            }
            return timeView;
        }

    }
}
