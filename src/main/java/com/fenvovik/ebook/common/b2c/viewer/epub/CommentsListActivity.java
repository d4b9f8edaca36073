/*
 * Shows a book's reading notes in a four-page tabbed pager whose pages are CommentTabFragment
 * instances, and lets the user re-sort them, pull to sync them with the server, and share a
 * selected highlight as an image, as text or as a sentence post. onCreate reads the book and
 * viewer state from the intent extras, then initTopBar and initViews wire the widgets and create
 * the SynchronizationManager. A pull gesture runs onManualSync, and its result comes back through
 * synchronize. That callback, sorting and edit results all refresh the tabs by rebuilding every
 * fragment. Leaving through onBackPressed reports the close and any sync to
 * ViewerEpubMainActivity.currentActivity.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.comment.CommentTabFragment;
import app.prefs.AppPreferences;

import com.norronex.epub.viewer.Highlight;
import com.google.android.material.tabs.TabLayout;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.ui.CustomSwipeRefreshLayout;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseActivity;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.viewer.common.ImageShareActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReaderState;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;

import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;

import logging.AppLog;

import org.json.JSONObject;

import java.util.ArrayList;

import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SyncListener;

import viewer.BrightnessHelper;

import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;

/**
 * Implements SyncListener so that the SynchronizationManager built in initViews, which receives
 * this activity as its listener, reports results through synchronize.
 */
public class CommentsListActivity extends BaseActivity implements SyncListener {
    private static final String TAG = CommentsListActivity.class.getSimpleName();
    private final int mode = 1;
    /**
     * Public and static, so it always refers to the layout of the most recently initialised
     * instance. It is assigned in initViews and used by stopRefreshing.
     */
    public static CustomSwipeRefreshLayout swipeRefreshLayout;
    private CommentsPagerAdapter commentsAdapter = null;
    private CustomViewPager viewPager = null;
    private TabLayout tabLayout = null;
    private BookInfo2 bookInfo;
    private SynchronizationManager syncManager;

    private Dialog syncDialog;

    private final ListView listView = null;
    private final ArrayList<Object> items = new ArrayList<>();

    /**
     * Set in the constructor, so getInstance returns the most recently constructed activity;
     * nothing in this class clears it.
     */
    private static CommentsListActivity instance;
    private Dialog networkDialog;
    /**
     * Both start as the book's group name and description in initViews and are overwritten by
     * synchronize with its msg and code arguments.
     */
    private String resultCode = "";
    private String resultMessage = "";
    /**
     * Set from outside through setNeedsTabReload and consumed by the next tab selection, which
     * rebuilds the pages once and clears the flag.
     */
    private boolean needsTabReload = false;
    private String selectedText;
    private int pageCount;
    /**
     * Read from the CURRENT_READ_PAGE extra and handed back to ViewerBridge in onPause, so the
     * saved reading position matches what the viewer passed in.
     */
    private double currentReadPage = 0.0;
    private boolean fixedLayout;
    /**
     * Set after a sync that reloaded annotations; onBackPressed forwards it once to the viewer
     * through onCommentsSynced and then resets it.
     */
    private boolean hasSynced = false;
    private RelativeLayout shareLayout;
    private String memo;
    /**
     * Starts from the intent extra and is turned on by loadingFinishedReceiver. Fragments read it
     * only when the adapter creates them, so existing pages keep the old value until the next
     * rebuild.
     */
    private boolean viewerLoadingFinished;

    private Dialog shareConfirmDialog = null;
    private Dialog shareNetworkDialog = null;

    /**
     * Wired to the swipe layout in initViews, so a pull-to-refresh gesture starts a manual sync.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener =
            () -> onManualSync();

    /**
     * Handles the sentence-share button. With stored credentials it goes straight to
     * showShareDialog; otherwise it asks the user to log in first.
     */
    private class ShareClickListener implements View.OnClickListener {

        /**
         * Kept as a field so the nested click handlers can dismiss the popup that
         * showConfirmCancelPopup returned.
         */
        private Dialog shareDialog;

        public void onClick(View v) {
            shareLayout.setVisibility(View.GONE);

            if (AppPreferences.INSTANCE.getInstance().hasUserCredentials()) {
                showShareDialog();
                return ;
            } else {
                // Login prompt: two of the three handlers dismiss the popup and show a cancel
                // toast, and the remaining one opens the store login page.
                shareDialog = CommonDialogs.showConfirmCancelPopup(activityContext,
                        false,
                        true,
                        "",
                        getString(R.string.share_login),
                        getString(R.string.cancel_str),
                        getString(R.string.confirm_login),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                shareDialog.dismiss();
                                Toast.makeText(activityContext, "공유하기가 취소되었습니다.", Toast.LENGTH_SHORT).show();
                            }
                        },
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                shareLayout.setVisibility(View.GONE);

                                // 로그인 페이지로 이동
                                Intent intent = new Intent(activityContext, KStoreHubActivity.class);
                                intent.putExtra("URL", DevSettings.storeLoginUrl);
                                startActivityForResult(intent, 8000);
                                shareDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                shareDialog.dismiss();
                                Toast.makeText(activityContext, "공유하기가 취소되었습니다.", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
            }
        }
    }

    /**
     * Returns the instance recorded by the constructor, which lets other classes reach this
     * activity without holding a reference.
     */
    public static CommentsListActivity getInstance() {
        return instance;
    }

    public CommentsListActivity() {
        instance = this;
    }

    /**
     * Builds a plain-text share from the highlight chosen in showShareLayout. That method must run
     * first because it sets selectedText, memo and shareLayout.
     */
    private void shareText() {
        EBookCaseApplication.getInstance().logFirebaseEvent("Text_SNSShareCount");
        shareLayout.setVisibility(View.GONE);

        String barcode = "";
        // The product identifier depends on the device type. For example, type "G" uses the book
        // URL, and any other type uses the barcode.
        if(bookInfo.getDeviceType().equals("G")) {
            barcode = bookInfo.getBookUrl();
        }else{
            barcode = bookInfo.getBarcode();
        }

        // The store link is built from that identifier and the device kind, with an empty second
        // argument. The share text template is then filled with the selected text, memo, title and
        // link, in that order.
        String product_url = StoreLauncher.buildLinkUri(activityContext, barcode, "", bookInfo.getDeviceKind()).toString();
        String shareText = getString(R.string.share_text_context, selectedText, memo, bookInfo.getTitle(), product_url);

        Intent viewInt = new Intent();
        viewInt .setAction(Intent.ACTION_SEND);
        viewInt.putExtra(Intent.EXTRA_TEXT, shareText);
        viewInt.setType("text/plain");
        // Wrapping the send intent in a chooser lets the user pick the target app each time
        // instead of using a default.
        startActivity(Intent.createChooser(viewInt, getString(R.string.share)));
    }
    /**
     * Sets the fixed title and removes the title's touch listener when the book id is blank or
     * getLastReadTime returns 3.
     */
    private void initTopBar() {
        ((TextView) findViewById(R.id.optionTopTitle)).setText("   독서메모   ");
        if("".equals(bookInfo.getBookId().trim()) || bookInfo.getLastReadTime() == 3 ){
            ((TextView) findViewById(R.id.optionTopTitle)).setOnTouchListener(null);
        }

        ((Button) findViewById(R.id.optionBtnSubTopView)).setOnClickListener(v -> onTopBackClick(v));


        // The sort button always shows the stored sort-order text; onSortClick changes the
        // preference and then relabels the button from it.
        Button sortButton = findViewById(R.id.optionBtnSubSort);
        sortButton.setText(AppPreferences.INSTANCE.getInstance().getCommentSortCheck());
        sortButton.setOnClickListener(v -> onSortClick(sortButton, v));
    }

    /**
     * Registers the loading-finished receiver before anything else so a broadcast sent while the
     * screen is being set up still sets viewerLoadingFinished; onDestroy unregisters it.
     */
    private void initViews() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                loadingFinishedReceiver,
                new IntentFilter("on_viewer_loading_finished"));

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        tabLayout = (TabLayout) findViewById(R.id.comment_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("전체"));
        tabLayout.addTab(tabLayout.newTab().setText("형광펜"));
        tabLayout.addTab(tabLayout.newTab().setText("메모"));
        tabLayout.addTab(tabLayout.newTab().setText("책갈피"));

        // setupTabs must run after the four tabs are added, because the tab count sets both the
        // adapter's page count and the off-screen limit. With 4 tabs, all 4 pages stay alive.
        viewPager = (CustomViewPager) findViewById(R.id.tab_comment_pager);

        setupTabs();

        // Copies fields from bookInfo into the BookInfo model that SynchronizationManager is built
        // with, and fixes the file type as epub.
        BookInfo info = new BookInfo();
        info.barCode = bookInfo.getBarcode();
        info.bookID = bookInfo.getBookStatus();
        info.fileType = "epub";
        info.rootPath = bookInfo.getDownloadUrl();
        info.subBarcode = bookInfo.getSubBarcodeValue();
        info.userId = bookInfo.getBookId();

        syncManager = new SynchronizationManager(this, info, this);
        ((LinearLayout) findViewById(R.id.comment_empty_layout)).setVisibility(View.GONE);

        resultCode = bookInfo.getGroupName();
        resultMessage = bookInfo.getDescription();
    }

    /**
     * Links the pager and tab bar in both directions. A page swipe moves the tab indicator through
     * TabLayoutOnPageChangeListener, and a tab tap moves the pager in onTabSelected.
     */
    private void setupTabs() {
        commentsAdapter = new CommentsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(commentsAdapter);
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // A pending reload is applied on the first tab selection after
                // setNeedsTabReload(true); later selections skip it until the flag is set again.
                if (needsTabReload) {
                    commentsAdapter.notifyDataSetChanged();
                    needsTabReload = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returning POSITION_NONE from getItemPosition makes every notifyDataSetChanged destroy and
     * recreate all pages. That is how sort changes, sync results and edit results reach the
     * fragments.
     */
    public class CommentsPagerAdapter extends FragmentStatePagerAdapter {
        private final int tabCount;

        public CommentsPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public int getCount() { return tabCount; }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is created with its tab position (0 to 3), the current layout and
            // page-count values, the loading flag and the color-filter and sort preferences as
            // they stand at creation time.
            return CommentTabFragment.newInstance(
                    position,
                    fixedLayout,
                    pageCount,
                    viewerLoadingFinished,
                    AppPreferences.INSTANCE.getInstance().getCommentHighlightColorCheck(),
                    AppPreferences.INSTANCE.getInstance().getCommentMemoColorCheck(),
                    AppPreferences.INSTANCE.getInstance().getCommentSortCheck()
            );
        }
    }

    private void onTopBackClick(View v) {
        onBackPressed();
    }

    /**
     * Toggles the stored sort order. If it equals the first literal it becomes the second; any
     * other value, including one never set, becomes the first. The button is then relabelled and
     * all pages are rebuilt so they sort again.
     */
    private void onSortClick(Button sortButton, View v){
        String sortOrder = AppPreferences.INSTANCE.getInstance().getCommentSortCheck();

        if(sortOrder.equals("등록순")){
            AppPreferences.INSTANCE.getInstance().setCommentSortCheck("목차순");
        }else{
            AppPreferences.INSTANCE.getInstance().setCommentSortCheck("등록순");
        }
        sortButton.setText(AppPreferences.INSTANCE.getInstance().getCommentSortCheck());
        commentsAdapter.notifyDataSetChanged();
    }

    private void onShareCloseClick(View v) {
        shareLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the share panel and hands the selected text, memo, book metadata and the whole
     * BookInfo2 parcelable to ImageShareActivity, which does the rendering.
     */
    private void onShareImageClick(View v) {
        EBookCaseApplication.getInstance().logFirebaseEvent("Image_SNSShareCount");
        shareLayout.setVisibility(View.GONE);

        Intent intent = new Intent(activityContext, ImageShareActivity.class);

        intent.putExtra("selectedText", selectedText);
        intent.putExtra("barcode", bookInfo.getBarcode());
        intent.putExtra("title", bookInfo.getTitle());
        intent.putExtra("author", bookInfo.getAuthor());
        intent.putExtra("viewerBookInfoVO", bookInfo);
        intent.putExtra("MEMO_TEXT", memo);
        startActivity(intent);
    }

    private void onShareTextClick(View v) {
        shareText();
    }

    /**
     * Syncs only when getVersion is empty and getLastReadTime is not 3; otherwise it shows a
     * toast. With no network or a failed checkLock, it stops the spinner, shows the network dialog
     * and returns early.
     */
    private void onManualSync() {
        AppLog.infoTagged(TAG, "수동 동기화");
        EBookCaseApplication.getInstance().logFirebaseEvent("EPUBViewer_MemoSync_PullToRefreshCount");
        if (bookInfo.getVersion().equals("") && bookInfo.getLastReadTime() != 3) {
            if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
                // Annotations are hidden in the viewer while syncing; synchronize makes them
                // visible again in both of its outcomes.
                ViewerEpubMainActivity.currentActivity.setAnnotationVisibility(false);
                syncManager.startSync(SynchronizationManager.SYNC_TYPE.SYNC, bookInfo);
                // Any exception from dismissing syncDialog is only printed, so the flow continues.
                try {
                    syncDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                stopRefreshing();
                showNetworkDialog();
                return;
            }

        } else {
            Toast.makeText(this, getString(R.string.sync_no_free_or_mybook), Toast.LENGTH_SHORT).show();
        }

        // Runs as soon as startSync returns, before the result arrives, so the spinner does not
        // wait for the server; synchronize stops it again later.
        stopRefreshing();
    }

    /**
     * Both error-popup buttons lead here or to onErrorMailClick, and each one simply closes the
     * activity.
     */
    private void onErrorHomeClick(View v) {
        finish();
    }

    private void onErrorMailClick(View v) {
        finish();
    }

    /**
     * Posts the selected highlight text to the sentence-collection endpoint with the barcode,
     * sub-barcode and the value of getCoverUrl as the order number. It is reached only from the
     * confirm button in showShareDialog after a network check.
     */
    private void sendSentenceShare() {
        ApiRequest request = new ApiRequest(Endpoint.ViewerEndpoints.bookOneLine);
        request.addParam("barcode", bookInfo.getBarcode());
        request.addParam("subBarcode", bookInfo.getSubBarcodeValue());
        request.addParam("content", selectedText);
        request.addParam("orderNo", bookInfo.getCoverUrl());

        /*****
         * api call
         */
        ApiClient.request(activityContext, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    EBookCaseApplication.getInstance().logFirebaseEvent("BookinSentence_SNSShareCount");

                    // A body that is not JSON, or that lacks resultCode or resultMsg, throws here;
                    // the catch below only logs it, so the user sees no toast.
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    String resultCode = jsonObject.getString("resultCode");
                    String resultMsg = jsonObject.getString("resultMsg");

                    if (response.getEndpoint() == Endpoint.ViewerEndpoints.bookOneLine) {
                        // Only "0000" counts as success. Any other code shows the server's own
                        // message and returns before the success toast.
                        if (!resultCode.equals("0000")) {
                            Toast.makeText(activityContext, resultMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(activityContext, "문장수집 등록이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    AppLog.logDebug(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Rebuilds every tab page, because the adapter reports POSITION_NONE for each fragment.
     */
    private void refreshComments() {
        commentsAdapter.notifyDataSetChanged();
    }

    /**
     * Lets another screen ask for a deferred rebuild that happens on the next tab selection
     * instead of immediately.
     */
    public void setNeedsTabReload(boolean value) {
        needsTabReload = value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.warnTagged(TAG, "onActivityResult resultCode = " + resultCode);

        // A missing result intent ends handling here, even with RESULT_OK, so the viewer is not
        // notified and the tabs are not refreshed.
        if(data == null) return;

        if (resultCode == RESULT_OK) {
            String resultType = data.getStringExtra("resultType");
            // Only request code 1 with RESULT_OK is handled. A non-empty resultType is shown as a
            // toast, and then the viewer is told about the edit and the tabs are rebuilt.
            if (requestCode == 1) {
                if (resultType == null || resultType.equals("")) {
                } else {
                    Toast.makeText(activityContext, resultType, Toast.LENGTH_SHORT).show();
                }
                ViewerEpubMainActivity.currentActivity.onCommentEditResult();
                refreshComments();
            }
        }
    }

    /**
     * Uses the static layout, so it stops the spinner of whichever instance last ran initViews.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Success and failure each show their own toast; synchronize passes true only when the result
     * code is 0.
     */
    private void showSyncResultToast(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(this, getString(R.string.viewer_alert_txt_menual_sync_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.viewer_alert_txt_menual_sync_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers to open the system Wi-Fi settings. The popup is stored in networkDialog so its
     * handlers can dismiss it, and any exception while building it is logged instead of thrown.
     */
    private void showNetworkDialog() {

        try {

            networkDialog = CommonDialogs.showConfirmCancelPopup(this,
                    true,
                    true,
                    getString(R.string.noti_str),
                    getString(R.string.viewer_network_connection_error2),
                    getString(R.string.cancel_str),
                    getString(R.string.confirm_move_wifi),
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            networkDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                            networkDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        public void onClick(View v) {
                            networkDialog.dismiss();
                        }
                    }
            );
        } catch (Exception e) {
            AppLog.errorWithTrace(TAG, e);
        }
    }


    /**
     * Confirms the sentence share. On confirm it checks the network again and either sends the
     * share or shows a Wi-Fi popup; both other buttons cancel with a toast.
     */
    private void showShareDialog() {

        shareConfirmDialog = CommonDialogs.showConfirmCancelPopup(activityContext,
                false,
                true,
                "",
                getString(R.string.viewer_share_sns_fenvovik_alert),
                getString(R.string.confirm_str),
                getString(R.string.cancel_str),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        shareConfirmDialog.dismiss();
                        if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
                            sendSentenceShare();
                        } else {

                            shareNetworkDialog = CommonDialogs.showConfirmCancelPopup(activityContext,
                                    false,
                                    true,
                                    getString(R.string.noti_str),
                                    getString(R.string.viewer_network_connection_error2),
                                    getString(R.string.cancel_str),
                                    getString(R.string.confirm_move_wifi),
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            shareNetworkDialog.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                            startActivity(intent);
                                            shareNetworkDialog.dismiss();
                                        }
                                    }, new View.OnClickListener() {
                                        public void onClick(View v) {
                                            shareNetworkDialog.dismiss();
                                        }
                                    }
                            );
                        }
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View v) {
                        shareConfirmDialog.dismiss();

                        Toast.makeText(activityContext, "공유하기가 취소되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View v) {
                        shareConfirmDialog.dismiss();
                        Toast.makeText(activityContext, "공유하기가 취소되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * Entry point for sharing one highlight. It shows the panel, stores the highlight's text and
     * its memo, with a null memo stored as an empty string, and rebinds all four buttons on each
     * call.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showShareLayout(Highlight item) {

        shareLayout = findViewById(R.id.viewer_share_layout);
        shareLayout.setVisibility(View.VISIBLE);

        selectedText = item.text;
        memo = item.memo == null ? "" : item.memo;

        ImageButton btnClose = findViewById(R.id.btn_share_close);
        ImageButton btnImage = findViewById(R.id.btn_share_img);
        ImageButton btnText = findViewById(R.id.btn_share_txt);
        ImageButton btnSentence = findViewById(R.id.btn_share_sen);

        btnClose.setOnClickListener(v -> onShareCloseClick(v));
        btnImage.setOnClickListener(v -> onShareImageClick(v));
        btnText.setOnClickListener(v -> onShareTextClick(v));
        btnSentence.setOnClickListener(new ShareClickListener());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    /**
     * Saves the reading position through ViewerBridge whenever the screen is paused. It uses the
     * page received at launch and the book id and title from ReaderState.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ViewerBridge.getInstance().saveReadingPosition(true, currentReadPage, ReaderState.getBookId(), ReaderState.getBookTitle());
    }

    /**
     * Applies the brightness preference again on each resume, so returning from other screens
     * keeps the viewer's brightness setting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BrightnessHelper.restoreBrightness(this, AppPreferences.INSTANCE.getInstance().getSystemBrightnessCheck());
    }

    /**
     * Unregisters the receiver and sets the field to null so a second pass cannot unregister it
     * twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingFinishedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loadingFinishedReceiver);
            loadingFinishedReceiver = null;
        }
    }

    /**
     * Resets both comment color filters to 0 and reports the close to the viewer, and also reports
     * a sync when one happened. Any exception shows a data-error popup whose buttons close the
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try{
            AppPreferences.INSTANCE.getInstance().setCommentHighlightColorCheck(0);
            AppPreferences.INSTANCE.getInstance().setCommentMemoColorCheck(0);

            ViewerEpubMainActivity.currentActivity.onCommentsListClosed();

            if(hasSynced){
                ViewerEpubMainActivity.currentActivity.onCommentsSynced();
                hasSynced = false;
            }
            finish();
        }
        catch (Exception e){
            AppLog.errorWithTrace("comments error",e);

            CommonDialogs.showConfirmPopup(this, false, "데이터 오류", "데이터를 정상적으로 처리하지 못했습니다. 동일한 증상이 계속 발생되면 아래 고객센터 또는 이메일로 문의해주세요.", new View.OnClickListener() {
                public void onClick(View v) {
                    onErrorHomeClick(v);
                }
            }, new View.OnClickListener() {
                public void onClick(View v) {
                    onErrorMailClick(v);
                }
            });
        }
    }

    /**
     * Sync result callback. It dismisses and stops the progress UI and swallows any exception from
     * that. Except for the early case below, it reloads, redraws and shows the viewer annotations
     * and rebuilds the tabs. Code 0 gives the success toast and any other code the error toast,
     * for example code 1 reloads and reports failure. hasSynced is set either way.
     */
    @Override
    public void synchronize(Context call, int resultCode, String msg, String code,
                     String resultMsg, boolean requiredConfirm) {

        try {
            syncDialog.dismiss();
            stopRefreshing();
        }catch (Exception e){}

        AppLog.infoTagged(TAG, "수동 동기화 Result : requestSynchronizationResult");

        // Result code 2 with "serverSyncNo" shows a toast and the hidden annotations again. They are
        // not reloaded and hasSynced stays unchanged.
        if (resultCode == 2 && msg.equals("serverSyncNo")) {
            ViewerEpubMainActivity.currentActivity.setAnnotationVisibility(true);
            Toast.makeText(this, getString(R.string.sync_server_no), Toast.LENGTH_SHORT).show();
            return;
        }

        // 동기화 통신시 받은 결과값...
        ViewerEpubMainActivity.currentActivity.reloadAnnotations();
        ViewerEpubMainActivity.currentActivity.redrawAnnotations();
        ViewerEpubMainActivity.currentActivity.setAnnotationVisibility(true);
        items.clear();     //받아낸 값을 클리어함.
        // The field this.resultCode takes the string msg, not the int parameter of the same name
        // that the method branches on.
        this.resultCode = msg;
        this.resultMessage = code;

        //댓글/메모 리스트에 반영.
        refreshComments();
        showSyncResultToast(resultCode == 0);
        hasSynced = true;
    }

    // region(1). check viewer loading status
    private BroadcastReceiver loadingFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if(action.equals("on_viewer_loading_finished")) {
                viewerLoadingFinished = true;
            }
        }
    };
    // endregion(1)


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Extras are read before initTopBar and initViews because both use bookInfo. pageCount
     * defaults to 0 when its extra is missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.infoTagged(TAG, "Activity Create");

        setContentView(R.layout.viewer_comments_popup);

        if(getIntent().getExtras() != null) {
            bookInfo = getIntent().getExtras().getParcelable("VIEWER_BOOKINFOVO");
            currentReadPage = getIntent().getExtras().getDouble("CURRENT_READ_PAGE");
            pageCount = getIntent().getIntExtra("pageCount", 0);
            fixedLayout = getIntent().getExtras().getBoolean("fixedLayout");
            viewerLoadingFinished = getIntent().getExtras().getBoolean("onViewerLoadingFinished");
        }

        initTopBar();
        initViews();
    }
}
