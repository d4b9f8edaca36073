/*
 * Popup screen for choosing the page-turn effect: none, slide or fade-in, stored as code "0", "1"
 * or "2". The code lives in the static pageEffectFlag, loaded from ViewerSettings2 in onCreate and
 * onResume and shown by updateEffectRadios. A new selection logs analytics, saves the code and
 * pushes the effect straight into the EPUB viewer's static container; closing returns the code as
 * the "pgEffectFlg" extra.
 */
package com.fenvovik.ebook.common.b2c.viewer.common;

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
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;

import logging.AppLog;

import viewer.BrightnessHelper;
import viewer.WindowHelper;

public class PageSettingActivity extends BaseAppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = PageSettingActivity.class.getSimpleName();

    RadioGroup effectGroup;
    RadioButton radioNoEffect;
    RadioButton radioSlide;
    RadioButton radioSlowly;
    /**
     * Static, so the last code is shared by every instance of this screen and readable from
     * outside it.
     */
    public static String pageEffectFlag;

    private int selectedEffect;

    /**
     * Refreshes the radios, persists the effect as its decimal string, then applies it to the EPUB
     * viewer's static container and requests a new layout so the change shows without reopening
     * the book.
     */
    private void applyPageEffect(int effect, String popupMessage) {
        updateEffectRadios();

        ViewerSettings2.getInstance().setPageEffect(this, String.valueOf(effect));

        ViewerEpubMainActivity.viewerContainer.setPageEffect(effect);
        ViewerEpubMainActivity.viewerContainer.requestLayout();
    }

    /**
     * Each button is checked exactly when the stored code equals its own; with a code outside "0"
     * to "2" all three end up unchecked.
     */
    private void updateEffectRadios() {
        radioNoEffect.setChecked(pageEffectFlag.equals("0"));
        radioSlide.setChecked(pageEffectFlag.equals("1"));
        radioSlowly.setChecked(pageEffectFlag.equals("2"));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Sets the result on every back event, down and up, without finishing; finishing is left
        // to the superclass's handling of the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            intent.putExtra("pgEffectFlg", pageEffectFlag);
            setResult(RESULT_OK, intent);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String firebaseKey = "";
        String firebaseValue = "";
        // Reads the group's checked id; for example the second button gives effect 1, event
        // "Slide_PagingEffectUseCount" and code "1". An unlisted id keeps the previous effect and
        // logs an empty event name.
        if( effectGroup.getCheckedRadioButtonId() == R.id.reader_effect_radio_btn1 ) {
            selectedEffect = 0;
            firebaseKey = "None_PagingEffectUseCount";
            firebaseValue = "효과 없음";
        }
        else if( effectGroup.getCheckedRadioButtonId() == R.id.reader_effect_radio_btn2 ) {
            selectedEffect = 1;
            firebaseKey = "Slide_PagingEffectUseCount";
            firebaseValue = "슬라이드";
        }
        else if( effectGroup.getCheckedRadioButtonId() == R.id.reader_effect_radio_btn3 ) {
            selectedEffect = 2;
            firebaseKey = "Slowly_PagingEffectUseCount";
            firebaseValue = "서서히 나타남";
        }

        EBookCaseApplication.getInstance().logFirebaseEvent(firebaseKey);
        EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerPagingEffect", firebaseValue);

        // The static code is updated before applyPageEffect, which reads it to refresh the radios.
        pageEffectFlag = String.valueOf(selectedEffect);

        applyPageEffect(selectedEffect, "");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.infoTagged(TAG, "Activity Create");

        Configuration config = getResources().getConfiguration();

        /* 가로방향인 경우 */
        if( config.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            // Full screen is set only in landscape, and before the layout is inflated.
            WindowHelper.setFullScreen(this);
        }

        setContentView(R.layout.viewer_effect_setup_popup);

        effectGroup = (RadioGroup)findViewById(R.id.reader_effect_rg);
        radioNoEffect = (RadioButton)findViewById(R.id.reader_effect_radio_btn1);
        radioSlide = (RadioButton)findViewById(R.id.reader_effect_radio_btn2);
        radioSlowly = (RadioButton)findViewById(R.id.reader_effect_radio_btn3);

        ((ImageButton)findViewById(R.id.viewer_popup_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("pgEffectFlg", pageEffectFlag);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        if( ViewerSettings2.getInstance().getPageEffect(this) != null ) {
            this.pageEffectFlag = ViewerSettings2.getInstance().getPageEffect(this);
        }

        effectGroup.setOnCheckedChangeListener(this);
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
        BrightnessHelper.restoreBrightness(this, AppPreferences.Companion.getInstance().getSystemBrightnessCheck());

        if( ViewerSettings2.getInstance().getPageEffect(this) != null ) {
            this.pageEffectFlag = ViewerSettings2.getInstance().getPageEffect(this);
        }

        // Re-checks the radios from the reloaded code on every return to the foreground; the
        // listener is already attached, so a button whose state changes here also runs
        // onCheckedChanged.
        updateEffectRadios();

        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }
}
