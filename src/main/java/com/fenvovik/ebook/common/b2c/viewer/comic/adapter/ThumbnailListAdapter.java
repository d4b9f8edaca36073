/*
 * Supplies a RecyclerView strip of page thumbnails. Each entry's path is read as bytes through
 * ComicDataSource and decoded by Glide, and tapping an image reports its adapter position to a
 * PageSelectListener. Each holder sizes its image from the available screen width in portrait or
 * height in landscape, one fifth wide and one quarter tall. Entries with an empty path act as
 * blank slots that cannot be tapped.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.viewer.framework.comic.page.ThumbnailEntry;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.comic.listener.PageSelectListener;
import com.garrevio.viewer.control.comic.util.ViewerUtils;
import com.garrevio.viewer.framework.data.ComicDataSource;

import java.util.ArrayList;

public class ThumbnailListAdapter extends RecyclerView.Adapter<ThumbnailListAdapter.ThumbnailViewHolder> {

    /**
     * Declared as an inner class so that it can read the adapter's context field when sizing the
     * image.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);

            // Example: an available width of 1080 in portrait gives a 216 x 270 image. Any other
            // orientation value keeps the layout params from the XML.
            if (ViewerUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(ViewerUtils.getAvailableWidth(context) / 5, ViewerUtils.getAvailableWidth(context) / 4));

            } else if (ViewerUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(ViewerUtils.getAvailableHeight(context) / 5, ViewerUtils.getAvailableHeight(context) / 4));

            }
        }
    }

    private Context context;
    private ArrayList<ThumbnailEntry> items;
    private PageSelectListener listener;
    private ComicDataSource thumbnailSource;

    public ThumbnailListAdapter(Context context, ArrayList<ThumbnailEntry> items, PageSelectListener listener, ComicDataSource source) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.thumbnailSource = source;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
        // An empty path binds a transparent colour and clears the click listener of an earlier bind.
        if(this.items.get(position).getPath().isEmpty()) {
            // The Glide options skip the memory cache while keeping every disk cache stage, so a
            // recycled view decodes again from the disk cache rather than reusing a bitmap held in
            // memory.
            Glide.with(this.context).asBitmap().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)).load(R.color.transparent).into(holder.thumbnail);
            holder.thumbnail.setOnClickListener(null);
        }
        else {
            // The bytes are fetched on every bind, before Glide runs, so scrolling back to a row
            // reads its file again.
            Glide.with(this.context).asBitmap().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                    .load(this.thumbnailSource.loadBytes(this.items.get(position).getPath())).into(holder.thumbnail);

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position reported is the one this bind received.
                    if (listener != null)
                        listener.onPageSelected(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_thumbnail_list, viewGroup, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
        return holder;
    }
}
