/*
 * Shows comic pages in a RecyclerView, one image per page, sized to the screen width. Binding a
 * holder cancels that holder's earlier task and starts a PageLoadTask on AsyncTask's thread pool.
 * In the background the task fills a shared byte cache with pages near the bound position and
 * evicts pages outside that window. Then, on the UI thread, Glide decodes the cached bytes into
 * the holder's ImageView. Every task shares the one cache and locks on it.
 */
package com.garrevio.viewer.control.comic.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.comic.viewer.R;
import segment.RunList;
import text.ViewerUtils;
import com.garrevio.viewer.framework.data.ComicDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ComicScrollAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<RunList> pages;
    private ComicDataSource dataSource;
    /**
     * Maps page position to raw image bytes. Every PageLoadTask uses this map from several
     * threads, so each access locks on it.
     */
    private HashMap<Integer, byte[]> imageCache;
    /**
     * Half-width of the window kept in the cache: with 3, a page bound at position 10 keeps
     * positions 7 through 13.
     */
    private int preloadRange;
    /**
     * Holds only the most recently started task across all holders; earlier tasks are reachable
     * only through their holder's pageTask.
     */
    private AsyncTask<Void, Void, HashMap<Integer, byte[]>> loadTask;

    /**
     * Constructor.
     * @param context Context object
     * @param pages List of pages
     * @param dataSource ComicDataSource object
     */
    public ComicScrollAdapter(Context context, ArrayList<RunList> pages, ComicDataSource dataSource) {
        super();

        imageCache = new HashMap<Integer, byte[]>();
        preloadRange = 3;

        this.context = context;
        this.pages = pages;
        this.dataSource = dataSource;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Drops Glide's request for the recycled holder, so its ImageView does not keep the old
        // page while it waits for a new bind.
        clearImage((PageViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPage((PageViewHolder) holder, position);
    }

    /**
     * Create a view holder.
     * @param viewGroup ViewGroup object
     * @return ViewHolder object
     */
    public PageViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scroll_mode, viewGroup, false );
        return new PageViewHolder(view);
    }

    /**
     * Clear the specific ImageView object.
     * @param holder ViewHolder object
     */
    public void clearImage(PageViewHolder holder) {
        Glide.with(context).clear(holder.imageView);
    }

    /**
     * Bind the specific ImageView object, scaled to the screen width.
     * @param holder ViewHolder object
     * @param pos Page position
     */
    public void bindPage(PageViewHolder holder, int pos) {
        int screenWidth = ViewerUtils.getFreeWidth(context);
        // Keeps the first run's Y:X proportion at the screen width, using integer division. For
        // example, Y 1500, X 1000 and width 720 give 1500*720/1000 = 1080.
        int scaledHeight = (pages.get(pos).getRuns().get(0).getY() * screenWidth) / pages.get(pos).getRuns().get(0).getX();
        holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, scaledHeight));
        // A reused holder may still have a task for its old position. Once that task is cancelled,
        // AsyncTask skips onPostExecute, so the old page is never drawn into this ImageView.
        if (holder.pageTask != null) {
            holder.pageTask.cancel(false);
        }
        loadTask = new PageLoadTask(pos, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        holder.pageTask = loadTask;
    }

    /**
     * Cancel the latest image loading task.
     */
    public void cancelLoading() {
        if (loadTask != null) {
            // cancel(true) may interrupt the worker thread. The loops in loadPagesAround also stop
            // early once isCancelled turns true.
            loadTask.cancel(true);
        }
    }

    public class PageLoadTask extends AsyncTask<Void, Void, HashMap<Integer, byte[]>> {
        private int position;
        private PageViewHolder holder;

        public PageLoadTask(int position, PageViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        /**
         * Loads the images around the selected page into the cache and evicts the ones out of range.
         */
        public HashMap<Integer, byte[]> loadPagesAround(int selected) {
            // The upper bound is inclusive, so selected 10 loads pages 7 to 13. The range check
            // below admits 7 to 13, so it narrows nothing while preloadRange is 3.
            for (int i = selected - 3; i <= selected + 3 && !isCancelled(); i++) {
                if (i < 0 || i >= pages.size()) {
                    continue;
                }
                boolean missing;
                // The lock covers only the lookup and the put, not loadBytes, so other tasks can
                // use the cache while bytes load.
                synchronized (imageCache) {
                    missing = imageCache.get(i) == null;
                }
                if (missing && i >= selected - preloadRange && i <= selected + preloadRange) {
                    byte[] imageData = dataSource.loadBytes(pages.get(i).getRuns().get(0).getName());
                    synchronized (imageCache) {
                        imageCache.put(i, imageData);
                    }
                }
            }

            // Evicts every cached position outside the window around selected. If the task is
            // cancelled partway through, the remaining entries stay.
            synchronized (imageCache) {
                for (Iterator<Integer> keys = imageCache.keySet().iterator(); keys.hasNext() && !isCancelled();) {
                    int index = keys.next().intValue();
                    if (index == selected || (index >= selected - preloadRange && index <= selected + preloadRange)) {
                        continue;
                    }
                    keys.remove();
                    imageCache.remove(index);
                }
            }

            // Returns the shared cache itself, so displayImage must lock on it as well.
            return imageCache;
        }

        protected HashMap<Integer, byte[]> loadInBackground(Void ... params) {
            try {
                // Any exception during loading yields null, and displayImage then shows nothing.
                return loadPagesAround(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void displayImage(final HashMap<Integer, byte[]> pages) {
            super.onPostExecute(pages);

            // context must be an Activity. Nothing is shown once the task is cancelled, the
            // background load failed or the activity is finishing.
            if (pages != null && !isCancelled() && !((Activity) context).isFinishing()) {
                synchronized (pages) {
                    // Another task may have evicted this position after the background load. In
                    // that case the bytes are loaded again here, on the UI thread, before display.
                    if (pages.get(position) == null) {
                        byte[] imageData = dataSource.loadBytes(ComicScrollAdapter.this.pages.get(position).getRuns().get(0).getName());
                        pages.put(position, imageData);
                    }

                    Glide.with(context).asBitmap().load(pages.get(position)).into(holder.imageView);
                }
            }
        }

        @Override
        protected HashMap<Integer, byte[]> doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(final HashMap<Integer, byte[]> pages) {
            displayImage(pages);
        }
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        /**
         * The task most recently started for this holder, kept so the next bind can cancel it.
         */
        private AsyncTask<Void, Void, HashMap<Integer, byte[]>> pageTask;

        public PageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.img);
        }
    }
}
