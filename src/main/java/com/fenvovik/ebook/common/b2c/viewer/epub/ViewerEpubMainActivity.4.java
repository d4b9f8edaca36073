package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.api.ApiCallback;
import com.fenvovik.ebook.common.b2c.api.ApiClient;
import com.fenvovik.ebook.common.b2c.api.ApiEndpoint;
import com.fenvovik.ebook.common.b2c.api.ApiRequest;
import com.fenvovik.ebook.common.b2c.api.ApiResponse;
import com.fenvovik.ebook.common.b2c.drm.dalrinex.DRMException;
import com.fenvovik.ebook.common.b2c.drm.dalrinex.DrmUtil;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.DialogTouchHelper;
import com.fenvovik.ebook.common.b2c.util.NetworkUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.DrmEncryptor;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SyncListener;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FormatUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingDialog;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToastUtil;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;

import tts.core.data.TtsData;

public class ViewerEpubMainActivity extends Activity implements Runnable {
    /**
     * Static and shared by the whole class. Every method here assumes it is set before use.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;
    private BookInfo2 bookInfo;
    ImageButton eInkHideButton;
    private LinearLayout bottomBar;
    RelativeLayout rootLayout;
    private boolean audioEnabled = false;
    private boolean endOfBook;
    private int contextMenuPosition;
    private int pendingPage = 0;
    private Handler handler = new Handler();
    private Dialog dialog = null;
    private boolean autoTurning = false;
    private boolean chapterChanged = false;
    private int currentPage2;
    private int currentPage3;
    private boolean isPageChanged;
    private int pageCount;
    private String chapterTitle;
    private double readingProgress;
    Boolean isFixedLayout2;
    private String bookPath;
    private TextView chapterText;
    private float fontScale;
    private LoadingDialog loadingDialog;
    private ImageView bookmarkButton;
    private ImageView bookmarkIcon;
    private ImageButton bottomButton;
    private ImageButton backButton;
    private ImageButton menuButton;
    private TextView authorText;
    private TextView titleText;
    private TextView leftArrowText;
    private TextView fontSizeText;
    private SeekBar pageSeekBar;
    private ArrayList<TtsData> ttsDataList;
    /**
     * -1 means no sentence is being read. 9999 marks that reading aloud reached the last page.
     */
    private int speechPosition = -1;
    private boolean autoPlay = true;
    private long elapsedTime = 0L;
    private boolean isAutoScroll = false;
    private boolean isAutoBookmark = true;
    private Dialog dialog2 = null;
    private ImageView pageImage;
    private ImageView thumbnailView;
    private ImageButton optionButton;
    private ImageView highlightBadge;
    private ImageView noteBadge;
    private Integer bookmarkState;
    private PopupWindow popupWindow = null;
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    private RelativeLayout touchGuideLayout;
    boolean isTtsActive = false;
    private RelativeLayout searchLayout;
    private RelativeLayout bottomGuideArea;
    private ImageView backgroundImage;
    private RelativeLayout bottomPanel;
    private RelativeLayout contentLayout;
    /**
     * Page info updates and button margin changes depend on this flag.
     */
    boolean isReady = false;

    private void releaseViewerResources() {

    }

    private void initTouchGuideViews() {
        AppLog.info2(logTag, " globalPageRegionType ");
        touchGuideLayout = findViewById(R.id.viewer_touch_guide_layout);
        highlightBadge = findViewById(R.id.img_arrow_left);
        noteBadge = findViewById(R.id.img_arrow_right);

        leftArrowText = findViewById(R.id.txt_arrow_left);
        chapterText = findViewById(R.id.txt_arrow_right);

        bottomPanel = findViewById(R.id.viewer_touch_tb_guide_layout);
        searchLayout = findViewById(R.id.tb_left_guide_layout);
        bottomGuideArea = findViewById(R.id.tb_right_guide_layout);
        pageImage = findViewById(R.id.img_tb_arrow_left);
        thumbnailView = findViewById(R.id.img_tb_arrow_right);

        fontSizeText = findViewById(R.id.txt_tb_arrow_left);
        authorText = findViewById(R.id.txt_tb_arrow_right);

        final String pageDirection;
        // Left-to-right books use the normal region type and all others the reversed one. The
        // stored string must exactly match a PageTurnInputRegionType constant name, or valueOf
        // throws.
        if (viewerContainer.getViewerPageDirection().equals(ViewerContainer.PageDirection.LTR)) {
            pageDirection = ViewerSettings.getInstance().getRegionType(this);
        } else {
            pageDirection = ViewerSettings.getInstance().getReverseRegionType(this);
        }

        viewerContainer.setPageTurnInputRegionType(BookHelper.PageTurnInputRegionType.valueOf(pageDirection));
    }

    private void sendSnsShareSentence() {
        ApiRequest request = new ApiRequest(ApiEndpoint.ViewerEndpoints.bookOneLine);
        request.addParam("barcode", this.bookInfo.getFilePath());
        request.addParam("subBarcode", this.bookInfo.getBookTitle());
        request.addParam("content", chapterTitle);

        ApiClient.send(this, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // The event is counted before the body is parsed, so it is logged even when
                    // parsing fails.
                    EBookCaseApplication.getInstance().logEvent("ABookinSentence_SNSShareCount");
                    // A malformed body or missing keys only get logged. No toast is shown then.
                    JSONObject resultJson = new JSONObject(response.getBody());
                    String resultCode = resultJson.getString("resultCode");
                    String resultMsg = resultJson.getString("resultMsg");
                    if (response.getEndpoint() == ApiEndpoint.ViewerEndpoints.bookOneLine) {
                        // Any code other than "0000" shows the server's message instead of the
                        // success text.
                        if (!resultCode.equals("0000")) {
                            Toast.makeText(ViewerEpubMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(ViewerEpubMainActivity.this, "책 속 한 문장 등록이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    AppLog.error2(logTag, e.getMessage());
                }
            }
        });
    }

    private void clearPageTurnGuide() {
    }

    private void onGlobalBackgroundChanged() {
        AppLog.info2(logTag, "globalSettingBackgroundChanged");
        final String globalSettingBackground = ViewerSettings.getInstance().getBackgroundColor(this);
        AppLog.info2(logTag, "globalSettingBackgroundChanged backgroundColor= "+globalSettingBackground);
        int bgColor = 0xffffff;
        boolean isDay = true;

        // Only "0" passes true to the container. Any other value passes false, and an unknown
        // value keeps white with day mode.
        if ("0".equals(globalSettingBackground)) {
            viewerContainer.setViewerBackground(0xffffff, true);
        } else {
            if ("1".equals(globalSettingBackground)) {
                bgColor = 0x100000;
                isDay = false;
            } else if ("2".equals(globalSettingBackground)) {
                bgColor = 0xd1d1d1;
            } else if ("3".equals(globalSettingBackground)) {
                bgColor = 0xf4e6e9;
            } else if ("4".equals(globalSettingBackground)) {
                bgColor = 0xe4e6f2;
            } else if ("5".equals(globalSettingBackground)) {
                bgColor = 0xddead6;
            } else if ("6".equals(globalSettingBackground)) {
                bgColor = 0xeee6ca;
            } else if ("7".equals(globalSettingBackground)) {
                bgColor = 0x584a3d;
                isDay = false;
            }
            viewerContainer.setViewerBackground(bgColor, false);
        }
        // Night mode is set only for "1" and "7".
        BookHelper.nightMode = isDay ? 0 : 1;
        BookHelper.setBackgroundColor(bgColor);
        final int finalBgColor = bgColor;

        // The stored color has no alpha byte, so views get it with full opacity, e.g. 0xd1d1d1
        // becomes 0xFFD1D1D1. BookHelper keeps the plain RGB value.
        backgroundImage.setBackgroundColor(finalBgColor | 0xFF000000);

        contentLayout.setBackgroundColor(finalBgColor | 0xFF000000);
        viewerContainer.setBackgroundColor(finalBgColor | 0xFF000000);
    }

    private void runSynchronization(SynchronizationManager.SYNC_TYPE sync_type) {
        // Progress callbacks from the sync are ignored.
        SynchronizationManager synchronizationManager = new SynchronizationManager(this, new BookInfo(bookInfo), new SyncListener() {

            @Override
            public void synchronize(Context context, int progressValue,
                                    String addCount, String deleteCount,
                                    String updateCount, boolean isDemo) {

            }
        });
        synchronizationManager.startSync(sync_type, bookInfo);
    }

    private void registerVideoInfoListener() {
        viewerContainer.setOnVideoInfoListener(new ViewerContainer.OnVideoInfoListener() {
            @Override
            public void onVideoInfo(String name) {
                // Every video info request shows the same unsupported-feature toast.
                ToastUtil.show(ViewerEpubMainActivity.this, "이용중인 Android 버전에서 지원하지 않는 기능입니다.");
            }
        });
    }

    private void onGlobalHighlightChanged() {
        final String globalSettingHighlight = ViewerSettings.getInstance().getHighlightColor(this);
        AppLog.info2(logTag, "globalSettingHighlightChanged backgroundColor= " +globalSettingHighlight);
        // The stored setting must be a decimal integer. Otherwise parseInt throws, and nothing
        // here catches it.
        BookHelper.highlightColor = Integer.parseInt(globalSettingHighlight);
    }

    final void updateEInkButtonVisibility() {
		// The button is hidden on E-Ink builds and shown on every other build.
		eInkHideButton.setVisibility(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)
				? View.GONE : View.VISIBLE);
    }

    private void setDefaultBookFlags() {
        // feature bit mask for the viewer engine
        BookHelper.viewerOptions = -2137943663;
    }

    private void registerBookmarkListener() {
        viewerContainer.setOnPageBookmark(new ViewerContainer.OnPageBookmarkListener() {
            @Override
            public void onAdd(Bookmark bookmark, boolean result) {
                // Adding a bookmark shares the update path. The log line comes after the UI
                // change.
                onUpdate(result);
                AppLog.info2(logTag, "setOnPageBookmark::onAdd");
            }

            @Override
            public void onUpdate(boolean result) {
                AppLog.debug2(logTag, "setOnPageBookmark "+result);
                if (result) {
                    bookmarkButton.setTag(0);
                    bookmarkButton.setImageResource(2131230926);
                    EBookCaseApplication.getInstance().logEvent("ABookmarkAddTryingCount");
                    bookmarkButton.setContentDescription("북마크 삭제");
                } else {
                    bookmarkButton.setTag(8);
                    bookmarkButton.setImageResource(R.drawable.viewer_btn_bookmark_selector);
                    bookmarkButton.setContentDescription("북마크 추가");
                }

				// When a bookmark is set and the icon is already visible, the icon is left as it
				// is. Every other case passes the result on.
				if (bookmarkIcon.getVisibility() == View.VISIBLE && result){
					AppLog.debug2(logTag, "setOnPageBookmark 3d nottrue");
				}else {
					setBookmarkVisible(result);
				}
            }
        });
    }

    private void updateScrollEffect() {

    }

    private void onGlobalScrollEffectChanged() {
        AppLog.info2(logTag, "globalSettingScrollEffectChanged ");
        String scrollEffect = ViewerSettings.getInstance().getScrollEffect(this);
        // Fixed-layout books always use effect "1", whatever the setting says. A null
        // isFixedLayout2 throws on unboxing.
        if (isFixedLayout2)
            scrollEffect = "1";
        AppLog.info2(logTag, "scrollEffect = " + scrollEffect);

        applyPageEffect(scrollEffect);
    }

    private void registerDecodeListener() {
        // DRM decoding is enabled before the decoder is registered.
        viewerContainer.setIgnoreDrm(false);
        viewerContainer.setOnDecodeContent(new ViewerContainer.OnDecodeContentListener() {
            @Override
            public String decode(String s, String file) {
                AppLog.debug2(logTag, "Viewer DecodeFile : " + file);
                BookInfo info = null;
                try {
                    String result;
                    // A non-empty key takes the DrmEncryptor path. An empty key builds a BookInfo
                    // and decrypts through DrmUtil, so info stays null on the first path and
                    // handleViewerError receives null there.
                    if (!"".equals(s)) {
                        Log.e("TAG", "returnString .ncx==>" + file.substring(file.length() - 4));
                        result = "";
                        // A file name shorter than four characters throws here. The final catch
                        // handles it, and the activity finishes.
                        if (file.substring(file.length() - 4).equals(".ncx")) {
                            try (BufferedReader ncx = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                                String returnString;
                                while ((returnString = ncx.readLine()) != null) {
                                    result = result + returnString;
                                }
                            }
                        }

                        // When the .ncx read produced no text (any other file type, or an empty
                        // .ncx), the content is decrypted through DrmEncryptor. Text read from an
                        // .ncx is returned as is.
                        if (result.equals("") && !result.contains("<?xm")) {
                            byte[] buffer = DrmEncryptor.getInstance().decryptBook(s, file, "");
                            result = new String(buffer, 0, buffer.length, StandardCharsets.UTF_8);
                        }
                    } else {
                        info = new BookInfo();
                        info.userId = bookInfo.getBookId();
                        info.barCode = bookInfo.getFilePath();
                        info.subBarcode = bookInfo.getBookTitle();
                        info.orderNo = bookInfo.getCoverUrl();
                        info.fileType = bookInfo.getPubDate();
                        info.service_type = bookInfo.getLastReadTime();
                        info.title = bookInfo.getCategory();
                        info.drmType = bookInfo.getFileSize();
                        File temp = new File(file);
                        result = DrmUtil.decrypt(temp, info);
                    }
                    return result;
                } catch (DRMException e) {
                    ViewerBridge.getInstance().handleViewerError(e, info);
                    AppLog.info2(logTag, "setDRMFileOpen DRMException");
                    // Only a DRM failure leaves the activity open, and only while auto scroll is
                    // on. Every other failure below always finishes it. All of them return null to
                    // the viewer.
                    if (!isAutoScroll) {
                        finish();
                    }
                    return null;
                } catch (UnsupportedEncodingException e) {
                    AppLog.error2(logTag, e);
                    ViewerBridge.getInstance().handleViewerError(e, info);
                    AppLog.info2(logTag, "setDRMFileOpen UnsupportedEncodingException");
                    finish();
                    return null;
                } catch (NetworkOnMainThreadException e) {
                    AppLog.info2(logTag, "eDALRINEX_CERT_FAIL_LIC_NO_EXCEPTION");
                    String msg;
                    // Both messages ask the user to pick the content again. The second one is
                    // shown only when the network is not both connected and available.
                    if (NetworkUtil.isConnected() && NetworkUtil.isAvailable())
                        msg = "컨텐츠를 다시 한번 선택해 주세요.";
                    else
                        msg = "네트워크 연결이 불안정합니다.\n네트워크 정상 연결 하신 후 컨텐츠를 다시 한 번 선택해 주세요.";

                    Toast.makeText(ViewerEpubMainActivity.this, msg, Toast.LENGTH_LONG).show();

                    finish();
                    return null;
                } catch (Exception e) {
                    AppLog.error3(logTag, "Viewer", e);
                    ViewerBridge.getInstance().handleViewerError(e, info);
                    AppLog.info2(logTag, "setDRMFileOpen Exception");
                    finish();
                    return null;
                }
            }
        });
    }

    private void registerPageScrollListener() {
        viewerContainer.setOnPageScroll(new ViewerContainer.OnPageScrollListener() {
            @Override
            public void onScrollAfter(int page, int currentPage, int pagecount, double totalpossition) {
                AppLog.debug2(logTag, "onScrollAfter current page : " + page);
                AppLog.debug2(logTag, "onScrollAfter readingPage page : " + currentPage);
                AppLog.debug2(logTag, "onScrollAfter pageCount : " + pagecount);
                AppLog.debug2(logTag, "onScrollAfter currentPercent : " + totalpossition);

                DialogTouchHelper.sendEvent(13);

                // Failures while dismissing the popup are ignored so the rest of the page update
                // still runs.
                if (popupWindow != null && popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {
                    }
                }

                if (!chapterChanged && isTtsActive) {
                    // Reading aloud restarts only when no sentence is in progress. That is -1
                    // before any speech, size() after the last sentence, or 9999 once the last
                    // page was reached.
                    if (speechPosition == ttsDataList.size() || speechPosition == -1 || speechPosition == 9999) {
                        viewerContainer.readPageAloud();
                        // 9999 marks that reading aloud reached the last page
                        if (currentPage == pagecount) {
                            speechPosition = 9999;
                        }
                    }
                }

                // This is a one-shot flag: the refresh runs on the first scroll after it is set,
                // then clears it.
                if (isPageChanged) {
                    isPageChanged = false;
                    viewerContainer.refreshPage();
                }
                currentPage3 = page;
                pageCount = pagecount;
                // elapsedTime is still 0 only before the first scroll, so ViewerState receives the
                // fixed-layout page count once.
                if (isFixedLayout2 && elapsedTime == 0) {
                    ViewerState.setElapsedTime(pageCount);
                }

                elapsedTime = isFixedLayout2 ? pageCount : bookInfo.getUpdateTime();

                // For fixed layout, page 5 of 20 gives 25.0. Otherwise the engine's percentage is
                // used as is. A page count of 0 yields NaN or Infinity rather than an exception.
                readingProgress = isFixedLayout2 ? (double) (currentPage3 / (double) pageCount * 100) : totalpossition;
                if (isReady) {
                    onPageInfoChanged(readingProgress);
                }

                AppLog.debug2(logTag, "onScrollAfter : " + page + " | " + currentPage);

                if (autoPlay) {
                    viewerContainer.startAutoPlay();
                }

                // 마지막 페이지에서 진행률는 100%로 표시
                if (isFixedLayout2 && page == pagecount) {
                    // The clamp happens after onPageInfoChanged has already received the unclamped
                    // value. Only the seek bar and the texts below see 100.
                    readingProgress = 100d;
                }
                updatePageInfoText();
                viewerContainer.updatePage();

                // The rounded progress is scaled by 100 and then reduced by one before it is
                // passed to the seek bar.
                pageSeekBar.setProgress((int) (FormatUtil.round(readingProgress) * 100.0) - 1);

                if (!isFixedLayout2) {
                    resumeAfterPause();
                }
                setLoadingVisible(false);
                DialogTouchHelper.sendEvent(11);
                backgroundImage.setVisibility(View.GONE);

                if (ViewerBridge.getInstance().isProgressVisible()) {
                    String readingTimeText = "";
                    // Reading time text is appended only when elapsedTime is positive. Otherwise
                    // the progress text ends with a trailing space.
                    if (elapsedTime > 0) {
                        readingTimeText = FormatUtil.formatReadingTime(
                                readingProgress,
                                elapsedTime,
                                isFixedLayout2 ? currentPage3 : 0,
                                isAutoBookmark);
                    }
                    // This uses the engine's raw percentage, not readingProgress, so the
                    // fixed-layout 100% clamp does not apply here. For example, 42.6 prints as
                    // "43%".
                    String progress = String.format(Locale.getDefault(), "%.0f%%", totalpossition);
                    ViewerBridge.getInstance().setProgressText(
                            progress + " " + readingTimeText);
                }

                // Auto turning covers a single scroll and is cleared after each one.
                if (autoTurning) {
                    autoTurning = false;
                }
            }

            @Override
            public void onScrollBefore(int arg0) {
                AppLog.debug2(logTag, "onScrollBefore current page : " + arg0);
            }

            @Override
            public void onPageEdge(int page) {
                // Edge buttons are left untouched while reading aloud.
                if (isTtsActive) {
                    return;
                }
                // An edge of -1 shows only the menu button, 1 shows only the bottom button, and
                // any other value hides both.
                menuButton.setVisibility(page == -1 ? View.VISIBLE : View.GONE);
                bottomButton.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
                adjustButtonMargins(isReady);
            }
        });
    }
}
