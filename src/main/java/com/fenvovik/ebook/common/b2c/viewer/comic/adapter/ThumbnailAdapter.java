/*
 * Shows a RecyclerView of comic page thumbnails, one ImageView per ThumbnailEntry, and reports
 * taps to a ThumbnailClickListener. Entries with an empty path get a transparent placeholder and
 * no click action. Other entries have their image loaded through Glide from the source that
 * ComicDataSource returns for the path, and a tap passes the bound position to the listener. Each
 * view holder sizes its image once, when it is created, from the screen size in the current
 * orientation.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.comic.listener.ThumbnailClickListener;
import com.garrevio.viewer.control.comic.util.ViewUtils;
import com.garrevio.viewer.framework.comic.page.ThumbnailEntry;
import com.garrevio.viewer.framework.data.ComicDataSource;

import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

    private Context context;
    /**
     * Kept as the list that was passed in, so edits made elsewhere show only after the usual
     * RecyclerView notify calls.
     */
    private ArrayList<ThumbnailEntry> items;
    private ComicDataSource dataSource;
    private ThumbnailClickListener listener;

    public ThumbnailAdapter(Context context, ArrayList<ThumbnailEntry> items, ThumbnailClickListener listener, ComicDataSource dataSource) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.dataSource = dataSource;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail_list, parent, false);
        return new ThumbnailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, final int position) {
        // An empty path is the only sign that a page has no thumbnail.
        if (items.get(position).getPath().isEmpty()) {
            // No thumbnail for this page: show a transparent placeholder without a click action
            Glide.b(context)
                    .f()
                    .apply(
                            new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.b)
                                    .a(true)
                    )
                    .load(R.color.transparent)
                    .into(holder.thumbnailView);
            // Recycled holders can keep a click listener from an earlier bind, so it is cleared
            // here to stop taps on a placeholder.
            holder.thumbnailView.setOnClickListener(null);
        } else {
            // The image request takes the source that ComicDataSource builds from the entry path.
            Glide.b(context)
                    .f()
                    .apply(
                            new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.b)
                                    .a(true)
                    )
                    .a(dataSource.getThumbnailSource(items.get(position).getPath()))
                    .into(holder.thumbnailView);
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null, and then a tap does nothing.
                    if (listener != null) {
                        listener.onThumbnailClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Placeholder entries are counted too, so positions match indexes in the list.
        return items.size();
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);

            // In portrait on a 1080-pixel-wide screen the thumbnail is 216 by 270, a fifth of the
            // width by a quarter.
            if (ViewUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getScreenWidth(context) / 5, ViewUtils.getScreenWidth(context) / 4));
            } else if (ViewUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape uses the screen height the same way; any other orientation keeps the
                // size from the layout file.
                thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getScreenHeight(context) / 5, ViewUtils.getScreenHeight(context) / 4));
            }
        }
    }
}
