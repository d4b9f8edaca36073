/*
 * Bottom bar with three tabs, indexed 0 to 2 in the order bookshelf, free event, setting, inflated
 * into this LinearLayout. A tap goes through onClick, which maps the tapped layout to its index,
 * redraws the selection through setTabClicked and then passes the index to the registered
 * OnTabClickListener. Selection is kept in currentTab and shown by disabling the chosen tab's icon
 * and label. setTabClockable switches all three tabs between tappable and inert together.
 */
package com.fenvovik.ebook.common.b2c.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;

public class BottomTabView extends LinearLayout implements View.OnClickListener {

    private final Context context;

    /**
     * Index of the selected tab; it only changes in setTabClicked, which does not check the range.
     */
    private int currentTab = 0;

    private View rootView = null;
    private LinearLayout tabBookshelf;
    private LinearLayout tabFreeEvent;
    private LinearLayout tabSetting;
    private ImageView bookshelfImage;
    private ImageView freeEventImage;
    private ImageView settingImage;
    private TextView bookshelfText;
    private TextView freeEventText;
    private TextView settingText;

    private OnTabClickListener tabClickListener;

    public BottomTabView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        /* Initialize tab views. */
        rootView = LayoutInflater.from(context).inflate(R.layout.view_bottom_tab, this);

        tabBookshelf = (LinearLayout) rootView.findViewById(R.id.tab_bookshelf);
        tabFreeEvent = (LinearLayout) rootView.findViewById(R.id.tab_free_event);
        tabSetting = (LinearLayout) rootView.findViewById(R.id.tab_setting);

        tabBookshelf.setOnClickListener(this);
        tabFreeEvent.setOnClickListener(this);
        tabSetting.setOnClickListener(this);

        // Pointer icon is applied only after the three tab layouts are looked up, since they are
        // the views passed to StoreLauncher.
        setPointerIcon(true);

        bookshelfImage = (ImageView) rootView.findViewById(R.id.tab_bookshelf_image);
        freeEventImage = (ImageView) rootView.findViewById(R.id.tab_free_event_image);
        settingImage = (ImageView) rootView.findViewById(R.id.tab_setting_image);

        bookshelfText = (TextView) rootView.findViewById(R.id.tab_bookshelf_text);
        freeEventText = (TextView) rootView.findViewById(R.id.tab_free_event_text);
        settingText = (TextView) rootView.findViewById(R.id.tab_setting_text);
    }

    private void setPointerIcon(final boolean value) {
        StoreLauncher.applyPointerIcon(context, value, tabBookshelf, tabFreeEvent, tabSetting);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onClick(final View v) {
        // 0 = bookshelf, 1 = free event, 2 = setting
        int tabId = 0;
        if (v == tabBookshelf) {
            tabId = 0;
        }
        else if (v == tabFreeEvent) {
            tabId = 1;
        }
        else if (v == tabSetting) {
            tabId = 2;
        }
        // Selection is redrawn before the listener runs, so a listener that reads getCurrentTab
        // sees the new index.
        setTabClicked(tabId);
        if (tabClickListener != null) {
            tabClickListener.onTabClicked(tabId);
        }
    }

    public void setTabClickListener(final OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * Enabled means not selected: for tabId 1 the bookshelf and setting parts stay enabled while
     * the free event icon and label are disabled. An index outside 0 to 2 is still stored and
     * leaves all parts enabled. Unlike onClick, this does not notify the listener.
     */
    public void setTabClicked(final int tabId) {
        currentTab = tabId;
        bookshelfImage.setEnabled(tabId != 0);
        bookshelfText.setEnabled(tabId != 0);

        freeEventImage.setEnabled(tabId != 1);
        freeEventText.setEnabled(tabId != 1);

        settingImage.setEnabled(tabId != 2);
        settingText.setEnabled(tabId != 2);
    }

    /**
     * Passing false disables each tab and drops its click listener, so onClick is not reached
     * until this is called again with true.
     */
    public void setTabClockable(boolean state) {
        tabBookshelf.setEnabled(state);
        tabBookshelf.setClickable(state);
        tabBookshelf.setOnClickListener(state ? this : null);

        tabFreeEvent.setEnabled(state);
        tabFreeEvent.setClickable(state);
        tabFreeEvent.setOnClickListener(state ? this : null);

        tabSetting.setEnabled(state);
        tabSetting.setClickable(state);
        tabSetting.setOnClickListener(state ? this : null);

        setPointerIcon(state);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public interface OnTabClickListener {
        void onTabClicked(final int tabId);
    }
}
