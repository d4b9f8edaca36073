/*
 * Pages through the book's images one at a time. onCreate takes the shared ViewerContainer from
 * ViewerEpubMainActivity and the start path from AppPreferences, and closes at once if either is
 * missing. setupPages fetches the container's image list, drops .svg entries, finds the index of
 * the start image and disables a button at either end. PageButtonListener then moves currentIndex
 * and calls showImage, which decodes the file into currentBitmap and closes the activity on any
 * decode failure, including running out of memory.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;
import com.fenvovik.ebook.common.b2c.viewer.epub.view.ZoomInOutImageView;

import java.util.Iterator;

import app.prefs.AppPreferences;
import logging.AppLog;
import com.norronex.epub.parser.common.ItemList;
import viewer.BitmapLoader;
import viewer.WindowHelper;

public class ImageViewer extends BaseAppCompatActivity {
    private static final String TAG = "ImageViewer";

    ZoomInOutImageView imageView;
    Bitmap currentBitmap;
    ImageView linkBackView;
    ItemList<String> imageList = new ItemList<>();
    /**
     * Index into imageList; stays 0 when the start path matches no entry.
     */
    private int currentIndex;
    private ViewerContainer viewerContainer;
    private Button prevButton;
    private Button nextButton;
    /**
     * Last path shown, used to decode the image again after a configuration change.
     */
    private String currentPath;

    /**
     * Shared by both buttons and branching on view id; each branch first re-enables the opposite
     * button, since a move away from one end makes that direction possible again.
     */
    private class PageButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // 이전페이지
            if (v.getId() == R.id.btnPrev) {

                if (!nextButton.isEnabled()) {
                    nextButton.setEnabled(true);
                }

                // Example: from index 2 it moves to 1 and returns with prev still enabled; from 1
                // it moves to 0 and falls through to disable prev; at 0 it only disables prev and
                // shows the first image again.
                if (currentIndex != 0) {
                    currentIndex--;
                    showImage(imageList.get(currentIndex));
                    if (currentIndex != 0) {
                        return;
                    }
                }

                prevButton.setEnabled(false);
                if (imageList.size() > 0) {
                    showImage(imageList.get(0));
                }
                return;
            }

            //다음페이지
            else if (v.getId() == R.id.btnNext) {
                if (!prevButton.isEnabled()) {
                    prevButton.setEnabled(true);
                }

                // Advances only when not already on the last item.
                if (currentIndex < (imageList.size() - 1)) {
                    currentIndex++;
                    showImage(imageList.get(currentIndex));
                }

                // Also true for a one-image list, where index 0 equals size - 1.
                if (currentIndex == (imageList.size() - 1)) {
                    // 마지막 페이지 일 경우
                    nextButton.setEnabled(false);
                }
            }

        }
    }

    private void showImage(String filePath) {
        try {
            AppLog.debugTagged(TAG, "Viewer ImageViewer FileName : " + filePath);
            currentPath = filePath;
            // The previous bitmap is passed to the loader together with the new path.
            currentBitmap = BitmapLoader.decodeBitmapSafely(currentBitmap, filePath);
            imageView.setImageBitmap(currentBitmap);
        } catch (OutOfMemoryError | Exception e) {
            AppLog.errorWithTrace(TAG, e);
            finish();
        }
    }

    private void setupPages(String filePath) {

        try {
            imageList = viewerContainer.getImageList();

            // Removal goes through the iterator so the list can be edited while it is being
            // walked.
            Iterator itr = imageList.iterator();
            while (itr.hasNext()) {
                String item = (String) itr.next();
                if (item.endsWith(".svg")) {
                    itr.remove();
                }
            }
        } catch (Exception e) {
            AppLog.errorWithTrace(TAG, e);
            finish();
            return;
        }

        AppLog.debugTagged(TAG, "size " + imageList.size());
        AppLog.debugTagged(TAG, "size " + imageList);

        for (int i = 0; i < imageList.size(); i++) {
            // Matching uses contains, so an entry only needs to include filePath; the first match
            // wins, and without a match no button is disabled here.
            if (imageList.get(i).contains(filePath)) {
                currentIndex = i;
                if (currentIndex == 0) {
                    prevButton.setEnabled(false);
                }

                if (currentIndex == (imageList.size() - 1)) {
                    nextButton.setEnabled(false);
                }
                break;
            }
        }

        // Displays the requested path itself rather than the matched list entry.
        showImage(filePath);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped when nothing has been shown yet.
        if (currentPath != null) {
            showImage(currentPath);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.infoTagged(TAG, "Activity Create");
        // Full screen is applied only when the activity is created in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowHelper.setFullScreen(this);
        }
        setContentView(R.layout.viewer_imageviewer);
        viewerContainer = ViewerEpubMainActivity.viewerContainer;

        // Closes before any view lookup when the viewer container is not available.
        if (viewerContainer == null) {
            finish();
            return;
        }


        imageView = (ZoomInOutImageView) findViewById(R.id.imageView);
        linkBackView = (ImageView) findViewById(R.id.linkBack);
        linkBackView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prevButton = (Button) findViewById(R.id.btnPrev);
        nextButton = (Button) findViewById(R.id.btnNext);

        prevButton.setText(StringUtil2.fromHtml("< 이전"));
        nextButton.setText(StringUtil2.fromHtml("다음 >"));

        prevButton.setOnClickListener(new PageButtonListener());
        nextButton.setOnClickListener(new PageButtonListener());


        final String imageViewerPath = AppPreferences.Companion.getInstance().getImageViewerPath();
        // A null or empty start path leaves nothing to show, so the activity closes.
        if (imageViewerPath == null || imageViewerPath.equals("")) {
            finish();
            return;
        }

        setupPages(imageViewerPath);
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
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }


}
