/*
 * Shows a menu of help topics, where each tapped row opens GuideSubActivity with a string code in
 * the "TYPE" extra that selects the topic. onCreate sets the layout and orientation, then
 * initViews finds each row and binds its click listener. One row is made visible only for a
 * particular application project type, and the file-add row is always hidden at the end of
 * initViews.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import orientation.ScreenOrientationHelper;

public class GuideActivity extends BaseAppCompatActivity {

    private RelativeLayout allBooksLayout;
    private RelativeLayout bookshelfLayout;
    private RelativeLayout downloadLayout;
    private RelativeLayout fileAddLayout;
    private RelativeLayout viewerLayout;
    private RelativeLayout audioViewerLayout;
    private RelativeLayout syncLayout;
    private RelativeLayout ttsLayout;
    private RelativeLayout drmLayout;
    private RelativeLayout restoreLayout;
    /**
     * Made visible only when the application's project type matches; otherwise it keeps the
     * visibility the layout gives it.
     */
    private RelativeLayout samsungBookDreamLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        ScreenOrientationHelper.applyOrientation(this);

        initViews();
    }

    private void initViews() {
        setTitle(R.string.setting_setting_guide_title);
        View menuButton = findViewById(R.id.sub_title_menu_btn_layout);
        // Finishes without setting a result, unlike the device list screen.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        allBooksLayout = (RelativeLayout) findViewById(R.id.layoutAllBooks);
        bookshelfLayout = (RelativeLayout) findViewById(R.id.layoutBookshelf);
        downloadLayout = (RelativeLayout) findViewById(R.id.layoutDownload);
        fileAddLayout = (RelativeLayout) findViewById(R.id.layoutFileAdd);
        viewerLayout = (RelativeLayout) findViewById(R.id.layoutViewer);
        audioViewerLayout = (RelativeLayout) findViewById(R.id.layoutAudioViewer);
        syncLayout = (RelativeLayout) findViewById(R.id.layoutSync);
        ttsLayout = (RelativeLayout) findViewById(R.id.layoutTTS);
        drmLayout = (RelativeLayout) findViewById(R.id.layoutDRM);
        restoreLayout = (RelativeLayout) findViewById(R.id.layoutRestore);
        samsungBookDreamLayout = (RelativeLayout) findViewById(R.id.layoutSamsungBookDream);

        if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)){
            samsungBookDreamLayout.setVisibility(View.VISIBLE);
        }

        // Codes are passed as fixed strings and don't follow row order: the audio viewer row sends
        // "12", restore sends "10" and the project-specific row sends "9". Each code must stay
        // paired with its row.
        allBooksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("1");
            }
        });

        bookshelfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("2");
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("3");
            }
        });

        fileAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("4");
            }
        });

        viewerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("5");
            }
        });

        audioViewerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("12");
            }
        });

        syncLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("6");
            }
        });

        ttsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("7");
            }
        });

        drmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("8");
            }
        });

        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("10");
            }
        });

        samsungBookDreamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideSub("9");
            }
        });

        // Hidden after its listener is attached, so the listener exists but the row cannot be
        // tapped while it is gone.
        fileAddLayout.setVisibility(View.GONE);

    }

    /**
     * Starts a new GuideSubActivity on each tap without finishing this one, so back returns to the
     * topic menu.
     */
    private void openGuideSub(String type) {
        Intent intent = new Intent(s, GuideSubActivity.class);
        intent.putExtra("TYPE", type);
        startActivity(intent);
    }

}
