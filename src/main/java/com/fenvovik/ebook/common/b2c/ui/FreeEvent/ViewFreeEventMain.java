/*
 * Hosts the free-book screen as a one-page ViewPager with a hidden tab strip, inflated into this
 * LinearLayout. The context must be a BaseAppCompatActivity, whose support fragment manager backs
 * the pager adapter. Tab and page selection both store the current second history tier in
 * AppPreferences. setHistoryTiers restores a saved tab and parks a third-tier barcode that getItem
 * hands to the fragment once. Other calls reach the single FreeBookFragment through the adapter to
 * refresh from the server, reapply its category, update a book or open a downloaded one.
 */
package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs.AppPreferences;

import com.google.android.material.tabs.TabLayout;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;

import logging.AppLog;

import java.util.WeakHashMap;

public class ViewFreeEventMain extends LinearLayout implements TabLayout.OnTabSelectedListener {

    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    private FreePagerAdapter pagerAdapter;

    private OnItemDownloadClickListener downloadClickListener;
    private OnScrollViewChangeListener scrollListener;

    /**
     * Pending restore values set by setHistoryTiers; each is cleared after it has been applied
     * once.
     */
    private String historySecondTier = null;
    private String historyThirdTier = null;

    public interface OnItemDownloadClickListener {
        void onItemDownloadClick(BookInfo bookInfo);
    }

    public interface OnScrollViewChangeListener {
        void onScrolled(int pos);
    }

    public ViewFreeEventMain(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab 0 maps to the free tier and any other tab to the event tier, the same mapping
        // setHistoryTiers reads back.
        if(tab.getPosition() == 0){
            AppPreferences.Companion.getInstance().setHistorySecondTier("history.second.free");
        } else {
            AppPreferences.Companion.getInstance().setHistorySecondTier("history.second.event");
        }
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    public void updateBookItem(BookInfo bookInfo){
        // Does nothing until setPrimaryItem has recorded a current fragment, or when that fragment
        // is not a FreeBookFragment.
        if(pagerAdapter.getCurrentFragment() instanceof FreeBookFragment) {
            FreeBookFragment fragment = (FreeBookFragment) pagerAdapter.getCurrentFragment();
            fragment.updateBookItem(bookInfo);
        }
    }

    public void loadMainData(){
        if(pagerAdapter != null){
            pagerAdapter.refreshFreeBooks();
        }
    }

    public void pauseFragments(){
        if(pagerAdapter != null){
            pagerAdapter.restoreFragmentState();
        }
    }

    public void setHistoryTiers(String secondTire, String thirdTire){
        historySecondTier = secondTire;
        // The third tier is not applied here; it waits for the adapter's next getItem call, which
        // passes it to the fragment as a pending viewer barcode.
        historyThirdTier = thirdTire;

        AppLog.logDebug("ViewFreeEventMain", "ViewFreeEventMain historySecondTier : "+historySecondTier);
        AppLog.logDebug("ViewFreeEventMain", "ViewFreeEventMain historyThirdTier : "+historyThirdTier);
        // A null or empty second tier leaves the tab alone; any value other than
        // history.second.free selects position 1.
        if(historySecondTier != null && historySecondTier.length() > 0){
            int position = historySecondTier.equals("history.second.free") ? 0 : 1;
            setTabLayout(position);
            historySecondTier = null;
        }
    }

    public void updateDownloadedBook(BookInfo bookInfo){
        if(pagerAdapter.getCurrentFragment() instanceof FreeBookFragment) {
            ((FreeBookFragment)pagerAdapter.getCurrentFragment()).checkExpiryAndOpen(bookInfo);
        }
    }

    public void setOnItemDownloadClickListener(OnItemDownloadClickListener listener) {
        downloadClickListener = listener;
    }

    public void setOnScrollViewChangeListener(OnScrollViewChangeListener listener) {
        scrollListener = listener;
    }

    private void init(Context context) {

        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_free_event_main, this);

        // The cast requires this view to be created with a BaseAppCompatActivity context; any
        // other context throws ClassCastException.
        pagerAdapter = new FreePagerAdapter(((BaseAppCompatActivity) this.context).getSupportFragmentManager());
        viewPager = rootView.findViewById(R.id.free_event_viewpager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout = rootView.findViewById(R.id.free_event_tabs);
        viewPager.setOffscreenPageLimit(1);

        //탭 뷰 제거
        tabLayout.setVisibility(GONE);

        // The tab strip stays wired to the pager while hidden, so setTabLayout can still drive
        // selection through it.
        tabLayout.setupWithViewPager(viewPager);

        // Each tab selection, including one made by setTabLayout, runs onTabSelected, which stores
        // the tier and moves the pager.
        tabLayout.setOnTabSelectedListener(this);

    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Mirrors onTabSelected, so a swipe records the same tier as a tab tap.
            if(position == 0){
                AppPreferences.Companion.getInstance().setHistorySecondTier("history.second.free");
            } else {
                AppPreferences.Companion.getInstance().setHistorySecondTier("history.second.event");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public class FreePagerAdapter extends FragmentPagerAdapter {
        private final WeakHashMap<Integer, Fragment> fragmentCache = new WeakHashMap<>();

        /**
         * Set only in setPrimaryItem; read by updateBookItem and updateDownloadedBook.
         */
        private Fragment currentFragment;

        private FreeBookFragment freeFragment;

        public FreePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With a count of 1 the tab strip holds one tab, so setTabLayout's lookup of index 1
            // returns null and selects nothing.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? context.getString(R.string.free_tab) : context.getString(R.string.event_tab);
        }

        // 전환된 fragment 보관하기 위해 setPrimaryItem 함수 override
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the object the pager reports as primary, which getCurrentFragment returns.
            currentFragment = (Fragment) object;
        }

        @Override
        public Fragment getItem(int position) {
            AppLog.logError("ViewFreeEventMain", " adapter position : " + position);

            // The fragment is created once and reused on later calls; its open and view-mode
            // callbacks go to whichever outer listeners are set at the time they fire.
            if(freeFragment == null ) {
                freeFragment = new FreeBookFragment();
                freeFragment.setBookOpenListener(new FreeBookFragment.BookOpenListener() {
                    @Override
                    public void onBookSelected(BookInfo bookInfo) {
                        if (downloadClickListener != null){
                            downloadClickListener.onItemDownloadClick(bookInfo);
                        }
                    }
                });
                freeFragment.setViewModeListener(new FreeBookFragment.FreeViewModeListener() {
                    @Override
                    public void onViewModeChanged(int viewMode) {
                        if (scrollListener != null)
                            scrollListener.onScrolled(viewMode);
                    }
                });
            }

            // The pending third tier is consumed here, so it reaches the fragment only once.
            if(historyThirdTier != null && historyThirdTier.length() > 0){
                freeFragment.setPendingViewerBarcode(historyThirdTier);
                historyThirdTier = null;
            }

            return freeFragment;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        public void refreshFreeBooks() {
            if (freeFragment != null){
                // Server loading happens only when the network is available and
                // NetworkUtils.checkLock passes; otherwise the call does nothing.
                if (NetworkUtils.isNetworkAvailable()
                        && NetworkUtils.checkLock()
                        ){

                    freeFragment.loadBooksFromServer(false);
                }
            }
        }

        public void restoreFragmentState(){
            if (freeFragment != null){
                // Redraws the list with the fragment's own selected category, which may be null.
                freeFragment.setBookListByCategory(freeFragment.getSelectedCategoryCode() != null ? freeFragment.getSelectedCategoryCode() : null);
            }
        }
    }

    public void setTabLayout(int position) {
        // Any position other than 0 selects tab index 1, when that tab exists.
        TabLayout.Tab tab = tabLayout.getTabAt(position == 0 ? 0 : 1);
        if (tab != null) {
            tab.select();
        }

        // The adapter is notified after the selection attempt, even when no tab was found.
        pagerAdapter.notifyDataSetChanged();
    }
}
