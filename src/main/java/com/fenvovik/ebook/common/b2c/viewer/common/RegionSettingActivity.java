/*
 * Popup screen for choosing which tap regions turn pages back or forward, kept apart for
 * left-to-right and right-to-left books. onCreate asks ViewerBridge which viewer is open: for the
 * EPUB viewer the direction comes from its static container, otherwise the comic setting and
 * direction come from the launching intent. The direction decides which static flag, which stored
 * setting and which radio labels are used; a selection is saved, sent to UnCatchTaskService with
 * its direction, applied to the open viewer and logged to analytics. Closing returns both flags as
 * extras.
 */
package com.fenvovik.ebook.common.b2c.viewer.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.service.UnCatchTaskService;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.viewer.comic.ViewerComicMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;
import com.garrevio.viewer.control.comic.data.ComicControlSetting;
import com.garrevio.viewer.framework.data.PageReadDirectionType;
import com.garrevio.viewer.framework.data.PageTurnInputRegionType;

import logging.AppLog;

import viewer.BrightnessHelper;
import viewer.WindowHelper;

public class RegionSettingActivity extends BaseAppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = RegionSettingActivity.class.getSimpleName();

    TextView rtlDescription;
    RadioGroup regionGroup;
    RadioButton radioPrevNext;
    RadioButton radioNextPrev;
    RadioButton radioNextNext;
    RadioButton radioTopBottom;
    /**
     * Static region names for left-to-right and right-to-left reading, shared by every instance
     * and returned to the caller on close.
     */
    public static String regionTypeFlag;
    public static String reverseRegionTypeFlag;
    /**
     * Each name must match a constant of both region enums, since applyRegionType converts it with
     * valueOf, which throws IllegalArgumentException for an unknown name.
     */
    public String regionPrevNext = "LeftOrRight_PREV_NEXT";
    public String regionNextPrev = "LeftOrRight_NEXT_PREV";
    public String regionNextNext = "LeftOrRight_NEXT_NEXT";
    public String regionTopBottom = "TopOrBottom";

    private Activity viewerActivity;
    /**
     * Only one of pageDirection and pageReadDirection is set by onCreate, depending on which
     * viewer is open; the other stays null, so the direction tests check both.
     */
    private ViewerContainer.PageDirection pageDirection;

    private PageReadDirectionType pageReadDirection;
    private ComicControlSetting comicControlSetting;
    private String ltrRegionType;
    private String rtlRegionType;

    //뷰어에서 영역설정 후 해당 설정값 적용
    private void applyRegionType(String RgType) {
        Intent regionTypeIntent = new Intent(this, UnCatchTaskService.class);

        // The radios are refreshed from the static flags, so callers set the flag before calling.
        updateRegionRadios();
        // Left-to-right writes the normal setting; any other case, including neither direction
        // being LTR, writes the reverse setting.
        if( pageDirection == ViewerContainer.PageDirection.LTR || pageReadDirection == PageReadDirectionType.LTR ) {
            ViewerSettings2.getInstance().setRegionType(this, RgType);
            regionTypeIntent.putExtra("direction", "LTR");
        }
        else {
            ViewerSettings2.getInstance().setReverseRegionType(this, RgType);
            regionTypeIntent.putExtra("direction", "RTL");
        }

        // The service is started with only the direction; the region name itself goes through
        // ViewerSettings2.
        startService(regionTypeIntent);

        FrameLayout targetLayout = null;
        // Any viewer other than the EPUB one is treated as the comic viewer, whose static control
        // is laid out again and whose setting from the intent gets the new type.
        if( viewerActivity instanceof ViewerEpubMainActivity ) {
            targetLayout = ViewerEpubMainActivity.viewerContainer;
            ViewerEpubMainActivity.viewerContainer.setPageTurnInputRegionType(BookHelper.PageTurnInputRegionType.valueOf(RgType));
        }
        else {
            targetLayout = ViewerComicMainActivity.comicControl;
            comicControlSetting.setPageTurnInputRegionType(PageTurnInputRegionType.valueOf(RgType));
        }
        targetLayout.requestLayout();
    }

    private void updateRegionRadios() {
        if( pageDirection == ViewerContainer.PageDirection.LTR || pageReadDirection == PageReadDirectionType.LTR ) {
            // Left-to-right: each name checks its own button and clears the other three.
            if( regionTypeFlag.equals(regionPrevNext) ) { // 좌우 영역 - 이전쪽, 다음쪽
                radioPrevNext.setChecked(true);
                radioNextPrev.setChecked(false);
                radioNextNext.setChecked(false);
                radioTopBottom.setChecked(false);
            }
            else if( regionTypeFlag.equals(regionNextPrev) ) { // 좌우 영역 - 다음쪽, 이전쪽
                radioPrevNext.setChecked(false);
                radioNextPrev.setChecked(true);
                radioNextNext.setChecked(false);
                radioTopBottom.setChecked(false);
            }
            else if( regionTypeFlag.equals(regionNextNext) ) {  //좌우 영역 - 다음쪽, 다음쪽
                radioPrevNext.setChecked(false);
                radioNextPrev.setChecked(false);
                radioNextNext.setChecked(true);
                radioTopBottom.setChecked(false);
            }
            else if( regionTypeFlag.equals(regionTopBottom) ) { // 상하 영역 - 이전쪽, 다음쪽
                radioPrevNext.setChecked(false);
                radioNextPrev.setChecked(false);
                radioNextNext.setChecked(false);
                radioTopBottom.setChecked(true);
            }
        }
        else {
            // In right-to-left mode the first two buttons swap meaning: a reverse flag of
            // NEXT_PREV checks the first button and PREV_NEXT the second, matching the swapped
            // labels set in onCreate. A flag matching no name leaves the buttons as they are.
            if( reverseRegionTypeFlag.equals(regionNextPrev) ) { // 좌우 영역 - 다음쪽, 이전쪽
                radioPrevNext.setChecked(true);
                radioNextPrev.setChecked(false);
                radioNextNext.setChecked(false);
                radioTopBottom.setChecked(false);
            }
            else if( reverseRegionTypeFlag.equals(regionPrevNext) ) { // 좌우 영역 - 이전쪽, 다음쪽
                radioPrevNext.setChecked(false);
                radioNextPrev.setChecked(true);
                radioNextNext.setChecked(false);
                radioTopBottom.setChecked(false);
            }
            else if( reverseRegionTypeFlag.equals(regionNextNext) ) { // 좌우 영역 - 다음쪽, 다음쪽
                radioPrevNext.setChecked(false);
                radioNextPrev.setChecked(false);
                radioNextNext.setChecked(true);
                radioTopBottom.setChecked(false);
            }
            else if( reverseRegionTypeFlag.equals(regionTopBottom) ) { // 상하 영역 - 이전쪽, 다음쪽
                radioPrevNext.setChecked(false);
                radioNextPrev.setChecked(false);
                radioNextNext.setChecked(false);
                radioTopBottom.setChecked(true);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Sets both flags as the result on any back event without finishing; closing is left to
        // the superclass's handling of the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = getIntent();
            intent.putExtra("regionTypeFlg", regionTypeFlag);
            intent.putExtra("reverseRegionTypeFlg", reverseRegionTypeFlag);
            setResult( RESULT_OK, intent );
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String firebaseKey = "";
        String firebaseValue = "";

        // Maps the checked button to a region name for the current direction; an unlisted id keeps
        // the previous name.
        if( pageDirection == ViewerContainer.PageDirection.LTR || pageReadDirection == PageReadDirectionType.LTR ) {
            if( regionGroup.getCheckedRadioButtonId() == R.id.reader_region_radio_btn1 ) {
                ltrRegionType = "LeftOrRight_PREV_NEXT";

                firebaseKey = "Default_RegionTypeUseCount";
                firebaseValue = "Prev_Next";
            }
            else if( regionGroup.getCheckedRadioButtonId() == R.id.reader_region_radio_btn2 ) {
                ltrRegionType = "LeftOrRight_NEXT_PREV";

                firebaseKey = "Next_Prev_RegionTypeUseCount";
                firebaseValue = "Next_Prev";
            }
            else if( regionGroup.getCheckedRadioButtonId() == R.id.reader_region_radio_btn3 ) {
                ltrRegionType = "LeftOrRight_NEXT_NEXT";

                firebaseKey = "Next_Next_RegionTypeUseCount";
                firebaseValue = "Next_Next";
            }
            else if( regionGroup.getCheckedRadioButtonId() == R.id.reader_region_radio_btn4 ) {
                ltrRegionType = "TopOrBottom";

                firebaseKey = "Top_Bottom_RegionTypeUseCount";
                firebaseValue = "Top_Bottom";
            }


            regionTypeFlag = ltrRegionType;
            applyRegionType(ltrRegionType);
        }
        else {
            // Mirrors the swapped RTL labels: the first button means NEXT_PREV and the second
            // PREV_NEXT, e.g. the second button stores "LeftOrRight_PREV_NEXT" in
            // reverseRegionTypeFlag and logs "RTL_Prev_Next_RegionTypeUseCount".
            if( regionGroup.getCheckedRadioButtonId() == R.id.reader_region_radio_btn1 ) {
                rtlRegionType = "LeftOrRight_NEXT_PREV";

                firebaseKey = "RTL_Next_Prev_RegionTypeUseCount";
                firebaseValue = "Next_Prev";
            }
            else if( regionGroup.getCheckedRadioButtonId() == R.id.reader_region_radio_btn2 ) {
                rtlRegionType = "LeftOrRight_PREV_NEXT";

                firebaseKey = "RTL_Prev_Next_RegionTypeUseCount";
                firebaseValue = "Prev_Next";
            }
            else if( regionGroup.getCheckedRadioButtonId() == R.id.reader_region_radio_btn3 ) {
                rtlRegionType = "LeftOrRight_NEXT_NEXT";

                firebaseKey = "RTL_Next_Next_RegionTypeUseCount";
                firebaseValue = "Next_Next";
            }
            else if( regionGroup.getCheckedRadioButtonId() == R.id.reader_region_radio_btn4 ) {
                rtlRegionType = "TopOrBottom";

                firebaseKey = "RTL_Top_Bottom_RegionTypeUseCount";
                firebaseValue = "Top_Bottom";
            }

            reverseRegionTypeFlag = rtlRegionType;
            applyRegionType(rtlRegionType);
        }

        // Analytics are sent after the setting has been applied, with the same property name for
        // both directions.
        EBookCaseApplication.getInstance().logFirebaseEvent(firebaseKey);
        EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerRegionType", firebaseValue);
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
            // Full screen only in landscape, and before the layout is inflated.
            WindowHelper.setFullScreen(this);
        }

        setContentView(R.layout.viewer_region_setup_popup);

        rtlDescription = (TextView)findViewById(R.id.direction_rtl_description);
        regionGroup = (RadioGroup)findViewById(R.id.reader_region_rg);
        radioPrevNext = (RadioButton)findViewById(R.id.reader_region_radio_btn1);
        radioNextPrev = (RadioButton)findViewById(R.id.reader_region_radio_btn2);
        radioNextNext = (RadioButton)findViewById(R.id.reader_region_radio_btn3);
        radioTopBottom = (RadioButton)findViewById(R.id.reader_region_radio_btn4);

        // The direction has to be known before the flags and labels below are chosen.
        viewerActivity = ViewerBridge.getInstance().getViewerActivity();
        if( viewerActivity instanceof ViewerEpubMainActivity ) {
            pageDirection = ViewerEpubMainActivity.viewerContainer.getViewerPageDirection();
        }
        else {
            // Comic viewer: the control setting and reading direction arrive as intent extras, and
            // the EPUB direction stays null.
            comicControlSetting = (ComicControlSetting)getIntent().getSerializableExtra("COMIC_CONTROL_SETTING");
            pageReadDirection = (PageReadDirectionType)getIntent().getExtras().get("COMIC_PAGE_DIRECTION");
        }

        // Only the flag for this direction is loaded, and only when storage holds a non-null
        // value; the other static flag keeps whatever it held.
        if( (pageDirection == ViewerContainer.PageDirection.RTL) || (pageReadDirection == PageReadDirectionType.RTL) ) {

            if( ViewerSettings2.getInstance().getReverseRegionType(this) != null ) {
                reverseRegionTypeFlag = ViewerSettings2.getInstance().getReverseRegionType(this);
            }

            rtlDescription.setVisibility(View.VISIBLE);
            // Right-to-left relabels the first two buttons in swapped order and replaces the icons
            // of all four buttons.
            radioPrevNext.setText(getString(R.string.viewer_region_next_prev));
            radioNextPrev.setText(getString(R.string.viewer_region_default));
            radioNextNext.setText(getString(R.string.viewer_region_next_next));
            radioTopBottom.setText(getString(R.string.viewer_region_top_bottom));

            radioPrevNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_x_prenext,0,0,0);
            radioNextPrev.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_x_nextpre,0,0,0);
            radioNextNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_x_nextnext,0,0,0);
            radioTopBottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_x_td_prenext,0,0,0);
        }
        else {
            if( ViewerSettings2.getInstance().getRegionType(this) != null ) {
                regionTypeFlag = ViewerSettings2.getInstance().getRegionType(this);
            }
        }

        // The radios are checked before the listener is attached, so restoring the saved choice
        // neither saves nor logs anything.
        updateRegionRadios();


        regionGroup.setOnCheckedChangeListener(this);

        ((ImageButton)findViewById(R.id.viewer_popup_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                //지정한 영역의 타입값을 적용
                intent.putExtra("regionTypeFlg", regionTypeFlag);
                // Both flags are returned whichever direction is active, so the caller can read
                // either.
                intent.putExtra("reverseRegionTypeFlg", reverseRegionTypeFlag);

                setResult( RESULT_OK, intent );
                finish();
            }
        });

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

        // Negated form of the LTR test used elsewhere: reloads only the flag for the active
        // direction, keeping the current one when storage returns null; the radios are not touched
        // here.
        if( pageDirection != ViewerContainer.PageDirection.LTR && pageReadDirection != PageReadDirectionType.LTR ) {
            if( ViewerSettings2.getInstance().getReverseRegionType(this) != null ) {
                reverseRegionTypeFlag = ViewerSettings2.getInstance().getReverseRegionType(this);
            }
        }
        else {
            if( ViewerSettings2.getInstance().getRegionType(this) != null ) {
                regionTypeFlag = ViewerSettings2.getInstance().getRegionType(this);
            }
        }

        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }
}
