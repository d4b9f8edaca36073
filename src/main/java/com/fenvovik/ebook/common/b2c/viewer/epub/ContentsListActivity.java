/*
 * Shows the book's table of contents as a list taken from the viewer container held statically by
 * ViewerEpubMainActivity, and hands the tapped chapter back to the caller as an activity result.
 * onCreate sets the layout, then initViews sets the title and close button and hides the sort
 * button, then setupContentsList reads the launch flags, builds the adapter and registers a local
 * broadcast receiver. Taps are refused until chapterLoaded is true, which comes either from a
 * launch extra or from the "on_viewer_loading_finished" broadcast. An early scroll callback
 * centres the list on the chapter the viewer is showing now.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;

import app.prefs.AppPreferences;
import logging.AppLog;
import com.norronex.epub.parser.common.ItemList;
import com.norronex.epub.viewer.data.ChapterInfo;
import com.fenvovik.ebook.common.b2c.viewer.epub.adapter.ContentsAdapter;
import viewer.BrightnessHelper;
import viewer.ToastHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ContentsListActivity extends BaseAppCompatActivity {

    private static final String TAG = "ContentsListActivity";
    private Button closeButton = null;

    private Button sortButton = null;

    private ContentsAdapter adapter = null;
    /**
     * Replaced by the container's list in setupContentsList; the empty default is kept only if
     * that call throws.
     */
    private ItemList<ChapterInfo> chapters = new ItemList<>();
    /**
     * One-shot flag so the centring in onScroll stops after it succeeds once, since onScroll fires
     * on every scroll and layout pass.
     */
    private boolean scrolledToCurrent = false;
    private boolean fixedLayout = false;

    /**
     * Gates item taps; set from the launch extra and switched to true by loadedReceiver.
     */
    private boolean chapterLoaded;

    private void initViews() {

        TextView titleView = (TextView) findViewById(R.id.optionTopTitle);
        titleView.setText(getString(R.string.viewer_bookindex_popup_title));

        closeButton = (Button) findViewById(R.id.optionBtnSubTopView);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sortButton = (Button) findViewById(R.id.optionBtnSubSort);
        sortButton.setVisibility(View.GONE);
    }

    private void setupContentsList() {

        // Registered before the early return below, so the unregister in onDestroy always has a
        // matching registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(loadedReceiver,
                new IntentFilter("on_viewer_loading_finished"));

        if (getIntent().getExtras() != null) {

            // Bundle.getBoolean defaults to false, so missing extras leave taps refused until the
            // broadcast arrives.
            chapterLoaded = getIntent().getExtras().getBoolean("onViewerLoadingFinished");
            fixedLayout = getIntent().getExtras().getBoolean("fixedLayout");

        }


        try {
            chapters = ViewerEpubMainActivity.viewerContainer.getChapterInfoList();
        } catch (Exception e) {
            // On failure a confirm popup is shown whose two buttons both close the activity, and
            // the list is never built.
            CommonDialogs.showConfirmPopup(this, false, "목차에러", "목차를 정상적으로 불러오지 못했습니다. 동일한 증상이 계속 발생되면 아래 고객센터 또는 이메일로 문의해주세요.", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }

        final ListView listView = (ListView) findViewById(R.id.contentsList);
        // The adapter receives the load state at construction; loadedReceiver calls refresh()
        // after the flag changes.
        adapter = new ContentsAdapter(this, R.layout.viewer_contents_item, chapters, chapterLoaded, fixedLayout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before loading finishes, a tap only shows a toast and is otherwise ignored.
                if (!chapterLoaded) {
                    ToastHelper.showToast(context, "페이지를 구성하고 있습니다. 잠시 후 다시 이용해주세요.");
                    return;
                }

                final ChapterInfo chapter = (ChapterInfo) chapters.get(position);
                // Entries whose name fails StringUtil2.isValid cannot be selected.
                if (!StringUtil2.isValid(chapter.getName())) return;

                try {
                    // finish() does not leave the method, so when the row icon is visible the
                    // result below is still set; an exception from looking up the icon is
                    // swallowed.
                    View viewerContentsIcon = view.findViewById(R.id.viewerContentsIcon);
                    if (viewerContentsIcon.getVisibility() == View.VISIBLE) {
                        finish();
                    }
                } catch (Exception e) {
                }


                // The launching intent is reused as the result, so the caller gets back its own
                // extras plus the move-chapter fields.
                Intent data = getIntent();
                data.putExtra("resultType", "MOVE_CHAPTER");
                data.putExtra("chapterFilePath", chapter.getFilePath());
                data.putExtra("chapterName", chapter.getName());
                data.putExtra("chapterDepth", chapter.getDepth());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // Searches for the row whose file path equals the viewer's current chapter;
                    // the first match wins, and with no match the flag stays false so the search
                    // repeats on the next scroll.
                    if (!scrolledToCurrent) {
                        for (int i = 0; i < chapters.size(); i++) {
                            final String currentChapterFilePath = ViewerEpubMainActivity.viewerContainer.getCurrentChapterInfo().getFilePath();
                            if (chapters.get(i).getFilePath().equals(currentChapterFilePath)) {
                                int listViewHeight = listView.getHeight();
                                // The first visible child's height stands in for the target row's
                                // height.
                                int itemHeight = listView.getChildAt(0).getHeight();
                                // Example: a 1000px list with 100px rows gives 500 - 50 = 450,
                                // placing the row's top 450px down so the row sits centred.
                                int itemTopGap = listViewHeight / 2 - itemHeight / 2;
                                listView.smoothScrollToPositionFromTop(i, itemTopGap);
                                scrolledToCurrent = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure, for example no child rows yet so getChildAt(0) is null, is logged
                    // and leaves the flag false so a later callback retries.
                    AppLog.errorWithTrace("chapter", e);
                }
            }
        });

    }

    private BroadcastReceiver loadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("on_viewer_loading_finished")) {
                chapterLoaded = true;
                // The null check covers a broadcast arriving before the adapter exists or after
                // the chapter list failed to load.
                if (adapter != null) {
                    adapter.refresh();
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.infoTagged(TAG, "Activity Create");
        setContentView(R.layout.viewer_contents_popup);
        initViews();
        setupContentsList();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brightness is reapplied on every resume using the saved system-brightness preference.
        BrightnessHelper.restoreBrightness(this, AppPreferences.Companion.getInstance().getSystemBrightnessCheck());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }
}
