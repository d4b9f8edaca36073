package com.garrevio.viewer.control.comic.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garrevio.viewer.control.comic.data.ComicControlSetting;
import com.garrevio.viewer.control.comic.data.PageList;
import com.garrevio.viewer.control.comic.view.ComicPageView2;
import com.garrevio.viewer.control.comic.view.ComicZoomableLinearView;
import com.garrevio.viewer.framework.data.ComicDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Backs the page-turn mode. Keeps a view for each position the pager currently holds: added in
 * instantiateItem and dropped in destroyItem.
 */
public class ComicPagerAdapter extends PagerAdapter {
    private HashMap<Integer, ComicZoomableLinearView> pageViews;
    private ComicZoomableLinearView currentView;
    private int currentPosition;
    private Context context;
    private ComicControlSetting setting;
    private ComicPageView2.PageHandler listener;
    private ComicDataSource comicData;
    private ArrayList<PageList> pages;

    /**
     * Constructor.
     * @param context Context object
     * @param list List of pages
     * @param listener PageHandler object
     * @param comicData ComicDataSource object
     * @param setting ComicControlSetting object
     */
    public ComicPagerAdapter(Context context, ArrayList<PageList> list, ComicPageView2.PageHandler listener, ComicDataSource comicData, ComicControlSetting setting) {
        super();
        this.context = context;
        this.comicData = comicData;
        this.pages = list;
        this.listener = listener;
        this.pageViews = new HashMap<Integer, ComicZoomableLinearView>();
        this.setting = setting;
    }

    /**
     * Get the set of view keys.
     * @return Set of view keys, or null if there is no view.
     */
    public Set<Integer> getViewKeys() {
        if (pageViews != null && pageViews.size() > 0) {
            return pageViews.keySet();
        }

        // Returns null instead of an empty set, so callers must check for null as refreshViews
        // does.
        return null;
    }

    /**
     * Get the map of zoomable page views
     * @return Map of zoomable page views
     */
    public HashMap<Integer, ComicZoomableLinearView> getPageViews() {
        return pageViews;
    }

    /**
     * Get the current view
     * @return Current view
     */
    public ComicZoomableLinearView getCurrentView() {
        return currentView;
    }

    /**
     * Get the current position
     * @return Current position
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

        if (pageViews != null && pageViews.size() > 0) {
            // The int is boxed to an Integer key, so this removes the entry keyed by position, not
            // an entry at an index.
            pageViews.remove(position);
        }
    }

    /**
     * Refresh the view objects.
     */
    public void refreshViews() {
        Set<Integer> keysSet = getViewKeys();

        if (keysSet != null) {
            for (Integer position : keysSet) {
                getPageViews().get(position).refresh();
            }
        }
    }

    @Override
    public int getCount() {
        if (pages != null)
            return pages.size();

        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built for every instantiation; views are not reused after destroyItem.
        ComicZoomableLinearView pageView = new ComicZoomableLinearView(context, pages.get(position), listener, comicData, setting);
        container.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pageViews.put(position, pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key object, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Set by the pager to the page it shows. Before the first call currentView is null and
        // currentPosition is 0.
        currentView = (ComicZoomableLinearView) object;
        currentPosition = position;
    }
}
