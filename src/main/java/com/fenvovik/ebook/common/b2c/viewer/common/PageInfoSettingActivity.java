/*
 * Popup screen where the reader picks how page information is shown, as a mode code from "0" to
 * "4" mapped to five radio buttons. The saved code is read from ViewerSettings2 in onCreate and
 * again in onResume, where the matching button is checked. Each change of selection logs an
 * analytics event and user property and saves the code at once. Closing through the close button
 * or the back key hands the current code back to the caller as the "pageInfoMode" result extra.
 */
package com.fenvovik.ebook.common.b2c.viewer.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.prefs.AppPreferences;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.viewer.comic.ViewerComicMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.pdf.ViewerPdfMainActivity;

import logging.AppLog;

import viewer.BrightnessHelper;

public class PageInfoSettingActivity extends BaseAppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = PageSettingActivity.class.getSimpleName();

    RadioGroup pageInfoGroup;
    /**
     * Mode code "0" to "4"; stays null until a stored value or a selection sets it.
     */
    private String pageInfoMode;
    RadioButton radioPercentage;
    RadioButton radioPageNumber;
    RadioButton radioPercentagePageNumber;
    RadioButton radioTimestamp;
    RadioButton radioNone;

    /**
     * Builds the analytics event name from the running viewer's type and the mode's label, e.g.
     * mode "1" in the PDF viewer gives "PDFViewer_PageNumber"; an unknown viewer or code leaves
     * that part empty, as in "_PageNumber".
     */
    private String buildPageInfoKey(String pageInfoValue) {
        Activity activity = ViewerBridge.getInstance().getViewerActivity();
        String pageInfoText = "";
        String viewerName = "";

        if( activity instanceof ViewerEpubMainActivity ) {
            viewerName = "ePUBViewer";
        }
        else if( activity instanceof ViewerPdfMainActivity ) {
            viewerName = "PDFViewer";
        }
        else if( activity instanceof ViewerComicMainActivity ) {
            viewerName = "ZIPViewer";
        }

        switch (pageInfoValue) {
            case "0":
                pageInfoText = "ProgressCount";
                break;
            case "1":
                pageInfoText = "PageNumber";
                break;
            case "2":
                pageInfoText = "ProgressNumber";
                break;
            case "3":
                pageInfoText = "Clock";
                break;
            case "4":
                pageInfoText = "NoInfo";
                break;
        }
        return viewerName+"_"+pageInfoText;
    }

    /**
     * 쪽정보표시 값을 세팅한다.
     * @param index 쪽정보표시구분값
     */
    private void savePageInfoMode(String index) {
        ViewerSettings2.getInstance().setPageInfo(this, index);
    }

    /**
     * Checks the button for the current code; since the group listener is attached in onCreate,
     * checking a button that was not already checked also runs onCheckedChanged, which logs and
     * saves the same code again. A code outside "0" to "4" checks nothing.
     */
    private void selectSavedPageInfo() {
        switch( pageInfoMode ) {
            case "0":
                radioPercentage.setChecked(true);
                break;

            case "1":
                radioPageNumber.setChecked(true);
                break;
            case "2":
                radioPercentagePageNumber.setChecked(true);
                break;
            case "3":
                radioTimestamp.setChecked(true);
                break;
            case "4":
                radioNone.setChecked(true);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on release of the back key, returning the code and finishing; the event still
        // goes on to the superclass.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                Intent intent = getIntent();
                intent.putExtra("pageInfoMode", pageInfoMode);
                setResult( RESULT_OK, intent );
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Maps the checked button to its code; an id not listed here keeps the previous code.
        if(checkedId == R.id.page_info_radio_btn_page_number) {/* 쪽번호 */
            pageInfoMode = "1";
        }
        else if(checkedId == R.id.page_info_radio_btn_percentage) {/* 진행률(%) */
            pageInfoMode = "0";
        }
        else if(checkedId == R.id.page_info_radio_btn_percentage_page_number) {/* 진행률(%,쪽번호) */
            pageInfoMode = "2";
        }
        else if (checkedId == R.id.page_info_radio_btn_timestamp) { /* 시계 */
            pageInfoMode = "3";
        }
        else if(checkedId == R.id.page_info_radio_btn_none) { /* 표시 안 함 */
            pageInfoMode = "4";
        }


        RadioButton rb = (RadioButton)findViewById(checkedId);

        String viewerPageInfoKey = buildPageInfoKey(pageInfoMode);
        EBookCaseApplication.getInstance().logFirebaseEvent(viewerPageInfoKey);
        // The user property records the chosen button's visible label rather than the code.
        EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerPageInfoUse", rb.getText().toString());

        // Saved on every change, so the stored setting is already current whichever way the screen
        // is left.
        savePageInfoMode(pageInfoMode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.infoTagged(TAG, "Activity Create");

        setContentView(R.layout.viewer_page_info_setup_popup);

        pageInfoGroup = (RadioGroup)findViewById(R.id.page_info_rg);
        radioPercentage = (RadioButton)findViewById(R.id.page_info_radio_btn_percentage);
        radioPageNumber = (RadioButton)findViewById(R.id.page_info_radio_btn_page_number);
        radioPercentagePageNumber = (RadioButton)findViewById(R.id.page_info_radio_btn_percentage_page_number);
        radioTimestamp = (RadioButton)findViewById(R.id.page_info_radio_btn_timestamp);
        radioNone = (RadioButton)findViewById(R.id.page_info_radio_btn_none);

        ((ImageButton)findViewById(R.id.viewer_popup_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as the back key: the current code goes back in the launching intent.
                Intent intent = getIntent();
                intent.putExtra("pageInfoMode", pageInfoMode);
                setResult( RESULT_OK, intent );
                finish();
            }
        });

        // Only a non-null stored value replaces the field; the buttons are checked later, in
        // onResume.
        if( ViewerSettings2.getInstance().getPageInfo(this) != null ) {
            this.pageInfoMode = ViewerSettings2.getInstance().getPageInfo(this);
        }

        pageInfoGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restores screen brightness from the system-brightness preference, then reloads the
        // stored code so the checked button matches storage each time the screen returns to the
        // foreground.
        BrightnessHelper.restoreBrightness(this, AppPreferences.Companion.getInstance().getSystemBrightnessCheck());

        if( ViewerSettings2.getInstance().getPageInfo(this) != null ) {
            this.pageInfoMode = ViewerSettings2.getInstance().getPageInfo(this);
        }

        selectSavedPageInfo();

        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }
}
