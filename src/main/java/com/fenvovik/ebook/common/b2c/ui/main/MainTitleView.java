/*
 * Title bar for the main screen that swaps between a main layout with action buttons and a
 * sub-title layout with a name label. Taps on the buttons and menu areas are mapped in onClick to
 * fixed integer ids and passed to one OnMainTitleClickListener, including id 0 for an unmatched
 * view. Tapping the main title text fifteen times in quick succession opens a hidden setup dialog
 * from DevSettings. setMainTitleText marks the title with a server label read from AppPreferences.
 */
package com.fenvovik.ebook.common.b2c.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;

import app.prefs.AppPreferences;
import logging.AppLog;

public class MainTitleView extends FrameLayout implements View.OnClickListener {

    private final Context context;

    private View rootView = null;
    private RelativeLayout mainTitleLayout;
    private RelativeLayout subTitleLayout;
    private LinearLayout menuBtn;
    private LinearLayout searchBtn;
    private LinearLayout samBtn;
    private LinearLayout storeBtn;
    private LinearLayout bookDreamBtn;

    private TextView mainTitleText;
    private ImageButton backBtn;
    private TextView titleName;

    private View menuBtnLayout;
    private View subMenuBtnLayout;

    private OnMainTitleClickListener listener;

    public MainTitleView(final Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private final int clickThreshold = 15;
    private int clickCount = 0;
    /**
     * Kept as one instance so removeCallbacks can cancel the reset already queued. Field
     * initializers run before the constructor body, so it exists by the time initViews wires the
     * title tap.
     */
    private final Runnable resetClickCount = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
        }
    };

    /**
     * Each tap pushes the reset to 3000 ms past the latest tap, so taps only need to be under 3
     * seconds apart. The dialog opens on exactly the 15th tap and not again on the 16th or later,
     * until the count resets to 0.
     */
    private synchronized void countTitleClick(View titleView) {
        try {
            clickCount++;

            titleView.removeCallbacks(resetClickCount);
            titleView.postDelayed(resetClickCount, 3000);

            if (clickCount == clickThreshold) {
                DevSettings.showHiddenSetupDialog(context);
            }
        }
        catch(Exception e){
            AppLog.errorWithTrace(null, e);
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_main_title, this);

        mainTitleLayout = (RelativeLayout) rootView.findViewById(R.id.main_title_layout);
        subTitleLayout = (RelativeLayout) rootView.findViewById(R.id.sub_title_layout);

        menuBtn = (LinearLayout) rootView.findViewById(R.id.main_title_btn_menu);
        searchBtn = (LinearLayout) rootView.findViewById(R.id.main_title_btn_search);
        samBtn = (LinearLayout) rootView.findViewById(R.id.main_title_btn_sam);
        storeBtn = (LinearLayout) rootView.findViewById(R.id.main_title_btn_store);
        bookDreamBtn = (LinearLayout) rootView.findViewById(R.id.main_title_btn_book_dream);

        menuBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        samBtn.setOnClickListener(this);
        storeBtn.setOnClickListener(this);
        bookDreamBtn.setOnClickListener(this);

        // Each of these two buttons is shown only for its own ProjectType value and is otherwise
        // removed from the layout.
        samBtn.setVisibility(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) ? View.VISIBLE : View.GONE);
        bookDreamBtn.setVisibility(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) ? View.VISIBLE : View.GONE);

        mainTitleText = (TextView) rootView.findViewById(R.id.main_title_textview);
        mainTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countTitleClick( v );
            }
        });

        backBtn = (ImageButton) rootView.findViewById(R.id.title_btn_back);
        titleName = (TextView) rootView.findViewById(R.id.title_txt_name);

        menuBtnLayout = rootView.findViewById(R.id.main_title_menu_btn_layout);
        subMenuBtnLayout = rootView.findViewById(R.id.sub_title_menu_btn_layout);
        // Menu area shares the same handler as menuBtn, and both report id 20000.
        menuBtnLayout.setOnClickListener(this);

        bindButtons();
    }

    private void bindButtons() {
        StoreLauncher.applyHandPointer(context, menuBtn, searchBtn, storeBtn, samBtn, bookDreamBtn);
    }

    /**
     * Hiding the sub title clears the name text to an empty string and ignores titleString. The
     * sub menu area only gets its click handler here, so before the first call its taps do
     * nothing.
     */
    public void showSubTitle(final boolean isShow, final String titleString) {
        String title = "";
        if (isShow) {
            mainTitleLayout.setVisibility(View.GONE);
            subTitleLayout.setVisibility(View.VISIBLE);
            title = titleString;
        }
        else {
            mainTitleLayout.setVisibility(View.VISIBLE);
            subTitleLayout.setVisibility(View.GONE);
        }

        titleName.setText(title);
        subMenuBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // An unmatched view keeps id 0 and is still delivered to the listener.
        int btnId = 0;
        if (v == searchBtn) {
            btnId = 20001;
        }
        else if (v == samBtn) {
            btnId = 20005;
        }
        else if (v == storeBtn) {
            btnId = 20002;
        }
        else if (v == bookDreamBtn) {
            btnId = 20004;
        }
        else if(v == menuBtnLayout || v == menuBtn) {
            btnId = 20000;
        }
        else if(v == subMenuBtnLayout) {
            btnId = 20003;
        }

        if (listener != null) {
            listener.onMainTitleBtnClick(btnId);
        }
    }

    public void setMainTitleBtnClickListener(final OnMainTitleClickListener listener) {
        this.listener = listener;
    }

    public void setMainTitleText(final String title) {
        // Value 1 adds a development server suffix and 2 a staging server suffix; any other value
        // leaves the title unchanged. The setting is read on each call, so a change shows only
        // when this is called again.
        int cheatServer = AppPreferences.companion.getInstance().getCheatServer();
        if(cheatServer == 1) {
            mainTitleText.setText( title + " (개발서버)" );
        }
        else if(cheatServer == 2){
            mainTitleText.setText( title + " (스테이지서버)" );
        }else{
            mainTitleText.setText( title);
        }
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public interface OnMainTitleClickListener {
        void onMainTitleBtnClick(final int buttonId);
    }
}
