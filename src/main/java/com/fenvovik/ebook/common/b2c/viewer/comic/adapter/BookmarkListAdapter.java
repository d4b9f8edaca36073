/*
 * Binds comic bookmarks into RecyclerView rows, each with a thumbnail, a location label and a
 * timestamp, and passes delete, tap and long-press events on a row to a listener with that row's
 * position. The list is typed as plain Objects, and each item is cast to ComicBookmarkInfo when it
 * is bound. Thumbnails are looked up in a directory read once from
 * ViewerComicMainActivity.comicControl. Their bytes are read through the given ComicDataSource
 * only when the file is found; otherwise the row shows a placeholder drawable.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.comic.ViewerComicMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.comic.listener.BookmarkActionListener;
import text.ViewerUtils;
import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;
import com.garrevio.viewer.framework.data.ComicDataSource;

import java.io.File;
import java.util.ArrayList;

public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.BookmarkViewHolder> {

    public class BookmarkViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ImageButton deleteButton;
        private TextView locationText;
        private TextView timestampText;

        public BookmarkViewHolder(View itemView) {
            super(itemView);

            thumbnail       = itemView.findViewById(R.id.iv_thumbnail);
            deleteButton    = itemView.findViewById(R.id.ibtn_bookmark_delete);
            locationText    = itemView.findViewById(R.id.tv_bookmark_location);
            timestampText   = itemView.findViewById(R.id.tv_bookmark_timestamp);
        }
    }


    private Context context;
    private ArrayList<Object> items;
    private BookmarkActionListener listener;
    /**
     * Runs during construction, so the static comicControl must already be set before any adapter
     * is created.
     */
    private String thumbnailDirectory = ViewerComicMainActivity.comicControl.getThumbnailDirectory();
    private ComicDataSource thumbnailSource;
    private int totalPages = 0;

    public BookmarkListAdapter(Context context, ArrayList<Object> items, int totalPages, BookmarkActionListener listener, ComicDataSource source) {
        this.context = context;
        this.items = items;
        this.totalPages = totalPages;
        this.listener = listener;
        this.thumbnailSource = source;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkViewHolder holder, final int position) {

        // Any element that is not a ComicBookmarkInfo throws ClassCastException here.
        ComicBookmarkInfo item = (ComicBookmarkInfo) items.get(position);

        String fileName = ViewerUtils.getFileName(item.getFilePath());

        // The thumbnail name is "thumb_" followed by whatever ViewerUtils.getFileName returns for
        // the bookmark's path, placed under the shared thumbnail directory.
        File thumbnailFile = new File(thumbnailDirectory + "/thumb_" + fileName);

        if(thumbnailFile.isFile() && thumbnailFile.exists())
            Glide.with(context).asBitmap().load(thumbnailSource.loadBytes(thumbnailFile.getPath())).into(holder.thumbnail);
        else
            Glide.with(context).asBitmap().load(R.drawable.no_img).into(holder.thumbnail);


        // 현재 페이지 / 총 페이지 컬럼 조정 -> x/n 부분에 사용
        double tmpLocationPercent   = (double) item.getPercentLocation();
        // The value from getPercentLocation is used as a page number: page 15 of 60 gives 15.0 /
        // 60 * 100 = 25, truncated to int. With totalPages 0 the double division gives Infinity,
        // which casts to Integer.MAX_VALUE, or NaN for page 0, which casts to 0.
        int locationPercent         = (int)((tmpLocationPercent * 1) / totalPages * 100);

        // For page 15 of 60 this yields "25%(15/60P)".
        String locationText = String.format("%d%%(%d/%dP)", locationPercent, (int) item.getPercentLocation(), totalPages);

        holder.locationText.setText(locationText);
        holder.timestampText.setText(ViewerUtils.reformatDate(item.getDateTime()));

        // The click reports the position captured when this row was bound, not the holder's
        // current adapter position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDeleteClick(position);
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(position);
            }
        });

        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null)
                    listener.onItemLongClick(position);

                // Returning false leaves the long press unconsumed, so the view's ordinary click
                // handling can still run when the touch is released.
                return false;
            }
        });
    }

    @NonNull
    @Override
    public BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bookmark_list, viewGroup, false);
        return new BookmarkViewHolder(view);
    }

    /**
     * Only swaps the reference; the caller must notify the adapter so the rows refresh.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }
}
