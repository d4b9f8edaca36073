/*
 * Settings screen built as a custom LinearLayout: it inflates layout_setting_main, attaches a
 * click handler to each row, toggle and action button, and draws every row's state from stored
 * preferences. The constructor runs initViews and then refreshView. Later, requestSyncSettings and
 * requestVersionInfo write server answers into preferences and redraw the affected controls. The
 * local toggles flip their button's selected state and drawable together and write the value to
 * AppPreferences, the shared SettingInfo record (persisted through BookDao) or ViewerSettings2, so
 * refreshView can redraw it from the same store. The auto-delete toggle asks the server first and
 * only flips on a success code.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.model.SyncSettingInfo;
import com.fenvovik.ebook.common.b2c.model.VersionInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.ui.main.lock.KActivityAppLock;
import com.fenvovik.ebook.common.b2c.ui.member.LoginActivity;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;
import com.fenvovik.ebook.common.b2c.util.StorageUtils;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.fenvovik.ebook.common.b2c.widget.CustomScrollView;

import app.db.BookDao;
import app.prefs.AppPreferences;

import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;

import androidx.core.content.ContextCompat;


import logging.AppLog;

import org.json.JSONObject;

/**
 * Callers configure the view through the setters at the end: the call and scroll listeners and the
 * two change gates. They can also re-run refreshView, requestSyncSettings and requestVersionInfo
 * to bring the rows back in line with stored and server state. The rows that use
 * startActivityForResult cast the context to BaseAppCompatActivity, so this view must live inside
 * one.
 */
public class ViewSettingMain extends LinearLayout {
    /**
     * Runs only after the user confirms the dialog opened by callButton; the view never places the
     * call itself, so the host supplies the action here.
     */
    public interface CallListener {
        void onCall();
    }

    /**
     * Receives the l argument of the scroll callback whenever scrollViewListener sees the gap
     * between oldl and maxScroll exceed scrollThreshold; optional, skipped when null.
     */
    public interface ScrollChangeListener {
        void onScrollChanged(int y);
    }

    /**
     * Context from the constructor; every Intent, Toast, popup and drawable lookup goes through
     * it, and the for-result navigation casts it to BaseAppCompatActivity.
     */
    private Context context;
    private final int baseValue = 0;
    private SettingInfo settingInfo;
    private boolean directWakeup = false;
    /**
     * Gate for the save-path row, set by setSavePathChange; while false the row shows a toast
     * instead of opening SavePathActivity.
     */
    private boolean savePathChangeable = true;
    /**
     * Gate for the mobile-download popup toggle, set by setLteDownChange; both the row and its
     * button check it, so a blocked change shows a toast and leaves SettingInfo untouched.
     */
    private boolean lteDownChangeable = true;
    private CustomScrollView scrollView;
    /**
     * Distance that the difference between oldl and maxScroll must strictly exceed, in either
     * direction, before scrollListener is notified.
     */
    private final int scrollThreshold = 10;
    private ScrollChangeListener scrollListener;
    /**
     * One toast reused by handleSupportTap; replacing its text instead of making a new toast per
     * tap keeps rapid taps from queuing a stack of messages.
     */
    private Toast toast = null;
    private CallListener callListener;
    private View rootView;
    /**
     * Holds the most recently opened popup; each popup's button listeners dismiss through this
     * field, so they close whatever dialog it refers to at click time.
     */
    private Dialog dialog;
    private RelativeLayout loginLayout;
    private TextView loginTitleText;
    private TextView storageText;
    private RelativeLayout devicesLayout;
    private TextView deviceTitleText;
    private RelativeLayout pushLayout;
    private TextView pushTitleText;
    private RelativeLayout syncLayout;
    private TextView syncTitleText;
    private RelativeLayout themeLayout;
    private TextView themeTitleText;
    private RelativeLayout refreshLayout;
    private TextView expirationTitleText;
    private RelativeLayout savePathLayout;
    private RelativeLayout expirationLayout;
    private ImageButton expirationButton;
    private Button callButton;
    private Button updateButton;
    private LinearLayout customerAdviceLayout;
    private LinearLayout customerCenterLayout;
    private Button hiddenButton;
    private RelativeLayout youthProtectionLayout;
    private RelativeLayout privacyLayout;
    private ImageButton popupBannerButton;
    private ImageButton downloadPopupButton;
    private RelativeLayout lockLayout;
    private RelativeLayout tempLayout;
    private RelativeLayout restoreLayout;
    private RelativeLayout helfLayout;
    private RelativeLayout hiddenLayout;
    private RelativeLayout viewerSoftkeyLayout;
    private RelativeLayout recentReadBookLayout;
    private ImageButton viewerSoftkeyButton;
    private ImageButton recentReadBookButton;
    private RelativeLayout downloadPopupLayout;
    private RelativeLayout popupBannerLayout;
    private RelativeLayout alarmLayout;
    private RelativeLayout guideLayout;

    private View popupBannerTopLine;
    private TextView popupBannerTitleText;
    private TextView popupBannerDescText;
    private TextView lockTitleText;
    private TextView popupTitleText;
    private TextView popupDescText;
    private TextView expirationDescText;
    private TextView tempTitleText;
    private TextView helfTitleText;
    private TextView restoreTitleText;
    private TextView privacyTitleText;
    private TextView versionText;

    private View pushArrowView;
    private View deviceArrowView;
    private View syncArrowView;
    private View themeArrowView;
    private View lockArrowView;
    private View tempArrowView;
    private View helfArrowView;
    private View restoreArrowView;
    private View privacyArrowView;

    // 고객지원 활성화 전이면 탭 횟수를 초기화
    private final Runnable resetTapCountTask = new Runnable() {
        // Fires 3 seconds after the latest support tap and zeroes the count, but only while
        // support is still inactive; once active the count is left as is, since further taps no
        // longer advance anything.
        @Override
        public void run() {
            if(!AppPreferences.Companion.getInstance().isCsUiActive()) {
                tapCount = 0;
            }
        }
    };
    /**
     * Counts taps on the customer advice row and unlocks the hidden support area on the tenth.
     * Taps 1 to 4 are silent, tap 5 reports 5 remaining, tap 9 reports 1, and tap 10 stores
     * csUiActive, shows hiddenLayout and scrolls to the bottom. Every tap restarts the 3-second
     * reset, so a longer pause sends the count back to 0. Once active, each tap only shows the
     * already-active toast. Any exception is logged instead of leaving the click handler.
     */
    private synchronized void handleSupportTap(View view) {
        String msg = "";

        try {
            if(AppPreferences.Companion.getInstance().isCsUiActive()) {
                msg = "이미 활성화 되었습니다.";

                if(toast == null) {
                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(msg);
                }

                toast.show();
            }

            // The count grows even when support is already active; the threshold check below
            // ignores it in that case.
            tapCount++;

            // 현재 예약된 초기화 작업을 제거하고 3초 뒤에 다시 예약
            view.removeCallbacks(resetTapCountTask);
            // Cancelling the pending reset before posting a new one puts the deadline 3 seconds
            // after the latest tap rather than the first, and keeps only one reset queued on this
            // view.
            view.postDelayed(resetTapCountTask, 3000);

            // 5회 이상 눌린 경우에만 알림을 준다.
            if ( tapCount >= 5 && !AppPreferences.Companion.getInstance().isCsUiActive() ) {
                // Reached from tap 5 onward while inactive: for 5 to 9 the message shows 10 minus
                // the count, so tapCount 7 gives 3 remaining, and tap 10 activates. After that the
                // flag is set, so this block is not entered again.
                if (tapCount < 10) {
                    msg = "고객지원 활성화가 " + (10 - tapCount) + "회 남았습니다.";
                }
                else if ( tapCount == 10 ) {
                    msg = "고객지원 활성화되었습니다.";

                    AppPreferences.Companion.getInstance().setCsUiActive(true);
                    hiddenLayout.setVisibility(View.VISIBLE);

                    // 숨겨진 영역이 표시되었으므로 아래로 스크롤
                    view.post(new Runnable() {
                        // Deferred with post so the scroll runs on a later turn of the UI thread,
                        // after this click has finished changing hiddenLayout's visibility.
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }});
                }

                if(toast == null) {
                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(msg);
                }

                toast.show();
            }
        } catch(Exception e) {
            AppLog.errorWithTrace(null, e);
        }
    }
    /**
     * Taps since the last reset; only handleSupportTap and resetTapCountTask touch it, both on the
     * view's UI thread.
     */
    private int tapCount = 0;

    /**
     * Used when the view is inflated from XML. initViews must run first because refreshView reads
     * the view fields it assigns; in the other order refreshView would hit null references.
     */
    public ViewSettingMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        refreshView();
    }
    //region :: initViews
    private void initViews(Context context) {
        // Stored before anything else because the click listeners and toggles created below read
        // this field, not the parameter.
        this.context = context;

        // Inflating with this view as root attaches the layout's children directly under this
        // LinearLayout and returns this view, so every findViewById below searches that tree.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_setting_main, this);

        loginLayout = rootView.findViewById(R.id.btnSettingLogin);
        loginTitleText = rootView.findViewById(R.id.txtLoginTitle);
        storageText = (TextView) rootView.findViewById(R.id.txtStorage);
        versionText = (TextView) rootView.findViewById(R.id.txtVersion);

        devicesLayout = rootView.findViewById(R.id.btnSettingDevice);
        deviceTitleText = (TextView) rootView.findViewById(R.id.device_title);
        pushLayout = rootView.findViewById(R.id.layout_setting_push);
        pushTitleText = (TextView) rootView.findViewById(R.id.push_title);
        popupBannerTitleText = (TextView) rootView.findViewById(R.id.popup_banner_title);
        popupBannerDescText = (TextView) rootView.findViewById(R.id.popup_banner_desc);

        syncLayout = rootView.findViewById(R.id.btnSync);
        syncTitleText = (TextView) rootView.findViewById(R.id.sync_title);

        lockTitleText = (TextView) rootView.findViewById(R.id.lock_title);
        themeTitleText = (TextView) rootView.findViewById(R.id.theme_title);
        popupTitleText = (TextView) rootView.findViewById(R.id.popup_title);
        popupDescText = (TextView) rootView.findViewById(R.id.popup_desc);
        expirationTitleText = (TextView) rootView.findViewById(R.id.expiration_title);
        expirationDescText = (TextView) rootView.findViewById(R.id.expiration_desc);

        tempTitleText = (TextView) rootView.findViewById(R.id.setting_temp_title);
        helfTitleText = (TextView) rootView.findViewById(R.id.setting_helf_title);
        restoreTitleText = (TextView) rootView.findViewById(R.id.setting_restore_title);
        privacyTitleText = (TextView) rootView.findViewById(R.id.privacy_title);

        pushArrowView = rootView.findViewById(R.id.push_arrow);
        deviceArrowView = rootView.findViewById(R.id.device_arrow);
        syncArrowView = rootView.findViewById(R.id.sync_arrow);
        themeArrowView = rootView.findViewById(R.id.theme_arrow);
        lockArrowView = rootView.findViewById(R.id.lock_arrow);
        tempArrowView = rootView.findViewById(R.id.setting_temp_arrow);
        helfArrowView = rootView.findViewById(R.id.setting_helf_arrow);
        popupBannerTopLine = rootView.findViewById(R.id.popupBannerTopLine);
        restoreArrowView = rootView.findViewById(R.id.setting_restore_arrow);
        privacyArrowView = rootView.findViewById(R.id.privacy_arrow);
        refreshLayout = rootView.findViewById(R.id.btnRefresh);
        savePathLayout = rootView.findViewById(R.id.btnSavePath);
        popupBannerLayout = rootView.findViewById(R.id.layoutPopupBanner);
        downloadPopupLayout = rootView.findViewById(R.id.layoutDownloadPopup);
        expirationLayout = rootView.findViewById(R.id.layoutExpiration);
        customerCenterLayout = rootView.findViewById(R.id.btnCustomerCenter);
        guideLayout = rootView.findViewById(R.id.btnGuide);
        alarmLayout = rootView.findViewById(R.id.btnSettingAlarm);
        restoreLayout = rootView.findViewById(R.id.btnRestore);
        helfLayout = rootView.findViewById(R.id.btnHelf);
        viewerSoftkeyLayout = rootView.findViewById(R.id.layoutViewerSoftkey);
        recentReadBookLayout = rootView.findViewById(R.id.layoutRecentReadBook);
        popupBannerButton = rootView.findViewById(R.id.btnPopupBanner);
        downloadPopupButton = rootView.findViewById(R.id.btnDownloadPopup);
        expirationButton = rootView.findViewById(R.id.btnExpiration);
        customerAdviceLayout = rootView.findViewById(R.id.btnCustomerAdvice);
        callButton = rootView.findViewById(R.id.btnCall);
        updateButton = rootView.findViewById(R.id.btnUpdate);
        privacyLayout = rootView.findViewById(R.id.btnPrivacy);
        youthProtectionLayout = rootView.findViewById(R.id.btnYouthProtection);
        themeLayout = rootView.findViewById(R.id.btnTheme);
        viewerSoftkeyButton = rootView.findViewById(R.id.btnViewerSoftkey);
        recentReadBookButton = rootView.findViewById(R.id.btnRecentReadBook);
        // The theme row appears only on Lollipop or later and never for the EINK project type;
        // refreshView does not change this visibility again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            themeLayout.setVisibility(View.VISIBLE);
        } else {
            themeLayout.setVisibility(View.GONE);
        }
        // The viewer softkey row appears only on devices that WindowUtil reports as having no back
        // key; like the rows around it, this is decided once at construction.
        if(WindowUtil.hasNoBackKey()) {
            viewerSoftkeyLayout.setVisibility(View.VISIBLE);
        } else {
            viewerSoftkeyLayout.setVisibility(View.GONE);
        }
        // Shown only where network info for the mobile type exists; a later change in that state
        // does not update the row until the view is rebuilt.
        if(NetworkUtils.hasNetworkInfo(ConnectivityManager.TYPE_MOBILE)) {
            downloadPopupLayout.setVisibility(View.VISIBLE);
        } else {
            downloadPopupLayout.setVisibility(View.GONE);
        }

        // 스크롤 뷰
        scrollView = (CustomScrollView)rootView.findViewById(R.id.svSetting);
        // Scroll events go to scrollViewListener, which forwards large enough moves to the
        // optional scrollListener.
        scrollView.setOnScrollListener(scrollViewListener);

        hiddenLayout = rootView.findViewById(R.id.layoutHidden);
        hiddenButton = (Button) rootView.findViewById(R.id.btnHidden);

        // 고객지원이 활성화된 경우에만 숨겨진 영역을 보인다.
        if (AppPreferences.Companion.getInstance().isCsUiActive()) {
            // Restores the unlocked support area on later launches, since handleSupportTap
            // persists the flag once at the tenth tap.
            hiddenLayout.setVisibility(View.VISIBLE);
        } else {
            hiddenLayout.setVisibility(View.GONE);
        }

        // EINK builds swap the push row for the refresh row; other builds keep the refresh row
        // hidden.
        if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {     // EINK 모드일 경우 푸시 설정 숨김
            pushLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
        }

        // Push settings open only with a connection and a passing NetworkUtils.checkLock;
        // otherwise a notice popup opens whose two buttons both just dismiss it.
        pushLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable() &&  NetworkUtils.checkLock()) {
                    Intent intent = new Intent(context, PushSettingActivity.class);
                    context.startActivity(intent);
                } else {
                    dialog = CommonDialogs.showConfirmPopup(context, false, context.getString(R.string.noti_str), context.getString(R.string.viewer_network_connection_error2),
                            new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            },
                            new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

        // Rows that carry a toggle delegate to the button's performClick, so the row and the
        // button share one handler and cannot drift apart.
        popupBannerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupBannerButton.performClick();
            }
        });

        // Checks lteDownChangeable itself, so a blocked tap shows the toast here and never reaches
        // performClick.
        downloadPopupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lteDownChangeable) {
                    downloadPopupButton.performClick();
                }
                else {
                    Toast.makeText(context, "다운로드 진행 중에는 변경할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        expirationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expirationButton.performClick();
            }
        });

        // The softkey and recent-read rows call their toggle methods directly, the same methods
        // their buttons call further down.
        viewerSoftkeyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViewerSoftkey();
            }
        });

        recentReadBookLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecentRead();
            }
        });

        // Without stored credentials on non-EINK builds, login happens in KStoreHubActivity at
        // DevSettings.storeLoginUrl; otherwise, including EINK and signed-in users, LoginActivity
        // opens. Request code 8000 routes the result to the hosting activity's onActivityResult,
        // and the cast throws ClassCastException if the context is not a BaseAppCompatActivity.
        loginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("LoginSettingCount");

                Intent intent;
                if(!AppPreferences.Companion.getInstance().hasUserCredentials() && !EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                    intent = new Intent(context, KStoreHubActivity.class);
                    intent.putExtra("URL", DevSettings.storeLoginUrl);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                }

                ((BaseAppCompatActivity)context).startActivityForResult(intent, 8000);
            }
        });

        // refreshView disables this row while signed out, so the handler only fires with
        // credentials; it starts for result with request code 8003 and needs the same activity
        // context as the login row.
        devicesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("DeviceManageCount");

                Intent intent = new Intent(context, DeviceListActivity.class);
                ((BaseAppCompatActivity)context).startActivityForResult(intent, 8003);
            }
        });

        viewerSoftkeyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViewerSoftkey();
            }
        });

        recentReadBookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecentRead();
            }
        });

        // Opened with plain startActivity, so nothing comes back to the host when the sync screen
        // closes.
        syncLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("AutoSyncSettingCount");

                Intent intent = new Intent(context, SyncSettingActivity.class);
                context.startActivity(intent);
            }
        });

        // Started for result with request code 8004, which again requires a BaseAppCompatActivity
        // context.
        themeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("ThemeSettingCount");

                Intent intent = new Intent(context, ThemeSettingActivity.class);
                ((BaseAppCompatActivity)context).startActivityForResult(intent, 8004);
            }
        });

        refreshLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RefreshSettingActivity.class);
                context.startActivity(intent);
            }
        });

        // The host can clear savePathChangeable while a download runs, turning this row into a
        // toast; otherwise SavePathActivity starts for result with request code 8001.
        savePathLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(savePathChangeable) {
                    Intent intent = new Intent(context, SavePathActivity.class);
                    ((BaseAppCompatActivity)context).startActivityForResult(intent, 8001);
                } else {
                    Toast.makeText(context, "다운로드 진행 중에는 저장 경로를 변경할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        lockLayout = rootView.findViewById(R.id.layoutLock);
        lockLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the setting record from BookDao on every click so the mode follows the
                // current password: an empty lock_pw starts KActivityAppLock in LOCK mode, any
                // other value in UNLOCK mode.
                settingInfo = BookDao.getInstance().getSettingInfo();

                Intent intent = new Intent(context, KActivityAppLock.class);
                intent.putExtra("mode", settingInfo.getLock_pw().equals("") ? KActivityAppLock.Mode.LOCK : KActivityAppLock.Mode.UNLOCK);
                context.startActivity(intent);
            }
        });

        // The temp, restore and help rows are disabled by refreshView while signed out, so these
        // handlers only fire with credentials.
        tempLayout = rootView.findViewById(R.id.layoutTemp);
        tempLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("TemporaryDateDeleteCount");

                Intent intent = new Intent(context, TemporaryActivity.class);
                context.startActivity(intent);
            }
        });

        // Passes this row as the View because handleSupportTap queues and cancels its reset
        // runnable on it.
        customerAdviceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSupportTap(view);
            }
        });

        // The notice, privacy and youth-policy links all go through openUrl, which picks between
        // the in-app hub and an external view intent by project type.
        alarmLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EBookCaseApplication.getInstance().logFirebaseEvent("NoticeCount");

                openUrl(context, DevSettings.noticeUrl);
            }
        });

        guideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EBookCaseApplication.getInstance().logFirebaseEvent("UsageCount");

                Intent intent = new Intent(context, GuideActivity.class);
                context.startActivity(intent);
            }
        });

        restoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EBookCaseApplication.getInstance().logFirebaseEvent("RestoreCount");

                Intent intent = new Intent(context, RestoreActivity.class);
                context.startActivity(intent);
            }
        });

        helfLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EBookCaseApplication.getInstance().logFirebaseEvent("1on1AskSendButtonCount");

                Intent intent = new Intent(context, HelpActivity.class);
                context.startActivity(intent);
            }
        });

        hiddenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CSActivity.class);
                context.startActivity(intent);
            }
        });

        popupBannerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopupBanner();
            }
        });

        // Repeats the lteDownChangeable check because the button can be tapped directly, not only
        // through the row's performClick.
        downloadPopupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lteDownChangeable) {
                    toggleLteAlarm();
                } else {
                    Toast.makeText(context, "다운로드 진행 중에는 변경할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // No gate here; toggleAutoDelete checks connectivity itself and resyncs the button when
        // offline.
        expirationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAutoDelete();
            }
        });

        // Confirming logs an analytics event and calls callListener.onCall before dismissing, so
        // the listener must be set or the confirm tap throws NullPointerException. Cancel and the
        // third listener only dismiss.
        callButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = CommonDialogs.showConfirmCancelPopup(context, false, true, context.getString(R.string.noti_str), context.getString(R.string.call_noti_msg),
                        context.getString(R.string.cancel_str), context.getString(R.string.confirm_str),
                        new OnClickListener() {     // 취소 클릭
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        },
                        new OnClickListener() {     // 확인 클릭
                            @Override
                            public void onClick(View v) {
                                EBookCaseApplication.getInstance().logFirebaseEvent("CSCenterDirectcallCount");
                                callListener.onCall();
                                dialog.dismiss();
                            }
                        },
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
        });

        // Visible only when refreshView finds a newer server version; the store page itself is
        // opened by StoreLauncher.
        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("VersionUpdateCount");
                StoreLauncher.openStorePage(context);
            }
        });

        // The address is DevSettings.onkServer plus a fixed path; the youth policy row below
        // builds its address the same way with its own path.
        privacyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("PrivacyCount");
                openUrl(context, DevSettings.onkServer + "/contents/privacy-policy");
            }
        });

        youthProtectionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("YouthCount");
                openUrl(context, DevSettings.onkServer + "/contents/youth-policy");
            }
        });
    }
    //endregion

    //region :: openUrl
    private void openUrl(Context context, String url) {
        // Builds other than EINK, SAMSUNG and ONESTORE open the address inside KStoreHubActivity
        // through its URL extra; those three get a URI from StoreLauncher.buildStoreUri wrapped in
        // an ACTION_VIEW intent. The activity is always started from the field context, while the
        // parameter only builds the in-app Intent.
        Uri uri;
        Intent appLinkIntent;
        if (!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) && !EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)&& !EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
            appLinkIntent = new Intent(context, KStoreHubActivity.class);
            appLinkIntent.putExtra("URL", url);
        } else {
            uri = StoreLauncher.buildStoreUri(url ,this.context, "", "", "");
            appLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
        }
        this.context.startActivity(appLinkIntent);
    }
    //endregion

    //region :: 자동삭제 변경 요청
    private void requestExpirationChange() {
        // Sends the opposite of the button's current state: a selected button requests N, an
        // unselected one Y. The button and stored flag change only after the server answers 0000,
        // so a failed request leaves the toggle where it was.
        ApiRequest request = new ApiRequest(Endpoint.MembershipEndpoints.expirationPost);
        request.addParam("expiration", this.expirationButton.isSelected() ? "N" : "Y");
        ApiClient.send(context, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                String resultCode = null;
                String resultMsg = null;

                try {
                    // getString throws when resultCode or resultMsg is missing, which sends the
                    // response to the catch below without touching the toggle.
                    JSONObject json = new JSONObject(response.getBody());
                    resultCode = json.getString("resultCode");
                    resultMsg = json.getString("resultMsg");

                    // Only the response of the expiration request is handled; any other endpoint
                    // is ignored.
                    if(response.getEndpoint() == Endpoint.MembershipEndpoints.expirationPost) {
                        if(resultCode != null) {
                            if(resultCode.equals("0000")) {    // 성공
                                // Flips the toggle and mirrors it into syncExpirationYn, keeping
                                // the preference that setBtnExpiration reads in step with the
                                // button.
                                if(expirationButton.isSelected()) {
                                    expirationButton.setSelected(false);
                                    expirationButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_nor));
                                    AppPreferences.Companion.getInstance().setSyncExpirationYn("N");
                                } else {
                                    expirationButton.setSelected(true);
                                    expirationButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_pre));
                                    AppPreferences.Companion.getInstance().setSyncExpirationYn("Y");
                                }

                                Toast.makeText(context, "자동 삭제 설정이 변경되었습니다.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other code shows the server's resultMsg and leaves the
                                // toggle unchanged.
                                Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // JSON errors are logged at debug level only; the toggle keeps its previous
                    // state.
                    AppLog.debug(null, e.getMessage());
                }
            }
        });
    }
    //endregion

    //region :: 동기화 설정 요청
    public void requestSyncSettings() {
        // Signed-out users never reach the server; their sync and expiration rows stay as
        // refreshView drew them.
        if(!AppPreferences.Companion.getInstance().hasUserCredentials()) {
            return;
        }

        ApiRequest request = new ApiRequest(Endpoint.MembershipEndpoints.settingInfoGet);
        // Unlike the expiration and version requests, this one goes through sendAsync.
        ApiClient.sendAsync(context, request, false, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    if(response.getEndpoint().equals(Endpoint.MembershipEndpoints.settingInfoGet)) {
                        JSONObject jsonData;

                        JSONObject json = new JSONObject(response.getBody());
                        String resultCode = json.getString("resultCode");
                        String resultMsg = json.getString("resultMsg");

                        // Any code other than 0000 leaves the stored sync flags untouched.
                        if (!resultCode.equals("0000")) {
                            return;
                        }

                        Gson gson = new GsonBuilder().create();

                        jsonData = new JSONObject(response.getBody());
                        // resultData is read as a JSON string and mapped by Gson to
                        // SyncSettingInfo; only a non-null result updates preferences or views.
                        SyncSettingInfo info = gson.fromJson(jsonData.optString("resultData"), SyncSettingInfo.class);
                        if (info != null) {
                            // Only an exact Y from getAntnSyncYn stores syncYn Y; null or any
                            // other value stores N. The expiration flag below follows the same
                            // rule.
                            if (info.getAntnSyncYn() != null && info.getAntnSyncYn().equals("Y")) {
                                AppPreferences.Companion.getInstance().setSyncYn("Y");
                            } else {
                                AppPreferences.Companion.getInstance().setSyncYn("N");
                            }

                            // After a successful read the sync row is enabled, and
                            // setBtnExpiration(true) then redraws the auto-delete toggle from the
                            // value just stored.
                            setItemEnabled(syncLayout, syncTitleText, syncArrowView, true);

                            if (info.getExpiration() != null && info.getExpiration().equals("Y")) {
                                AppPreferences.Companion.getInstance().setSyncExpirationYn("Y");
                            } else {
                                AppPreferences.Companion.getInstance().setSyncExpirationYn("N");
                            }
                            setBtnExpiration(true);
                        }
                    }
                } catch (Exception e) {
                    // Parsing and view errors are logged and the rows keep their previous state.
                    AppLog.error2("requestSuncSettingInfo : " + e);
                }
            }
        }, true);
    }
    //endregion :: requestSyncSetting

    //region :: 앱 버전정보 요청
    public void requestVersionInfo() {
        // Fetches app version info; on success the server's app version is stored and refreshView
        // redraws the version line and decides whether updateButton shows.
        ApiRequest request = new ApiRequest(Endpoint.EtcEndpoints.versionApp);
        ApiClient.send(context, request, false, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    if(response.getEndpoint() == Endpoint.EtcEndpoints.versionApp) {
                        Gson gson = new GsonBuilder().create();

                        // resultCode and resultData are both pulled with optString and converted
                        // by Gson; the code must equal 0000 and info must be non-null before
                        // anything is stored.
                        String resultCode = gson.fromJson(new JSONObject(response.getBody()).optString("resultCode"), String.class);
                        VersionInfo info = gson.fromJson(new JSONObject(response.getBody()).optString("resultData"), VersionInfo.class);
                        if (info != null && resultCode.equals("0000")) {
                            AppLog.logError("ViewSettingMain", "currentVersion : " + AppPreferences.Companion.getInstance().getCurrentVersion()
                                    + ", requiredVersion : " + info.getRequiredVersion() + ", appVersion : " + info.getAppVersion());

                            // 서버에서 내려받은 버전 정보를 저장하고 화면을 갱신한다.
                            AppPreferences.Companion.getInstance().setServerNewVersion(info.getAppVersion());

                            // A full refresh: besides the version line and update button, every
                            // row's state is read again.
                            refreshView();
                        }
                    }
                } catch (Exception e) {
                    AppLog.logError("ViewSettingMain", "requestVersionInfo : " + e);
                }
            }
        });
    }
    //endregion :: requestVersionInfo

    //region :: 스크롤 리스너 및 항목 상태
    private CustomScrollView.OnScrollListener scrollViewListener = new CustomScrollView.OnScrollListener() {
        // Notifies only when oldl and maxScroll differ by more than scrollThreshold in either
        // direction. Example: oldl 50 and maxScroll 30 give 20, above 10, so l is forwarded; oldl
        // 25 and maxScroll 30 give -5, whose magnitude 5 is not, so nothing is sent.
        @Override
        public void onScroll(int l, int t, int oldl, int oldt, int maxScroll) {
            int y = oldl - maxScroll;
            if (y > 0) {
                if (y > scrollThreshold) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(l);
                    }
                }
            } else {
                // Negating makes this branch compare the magnitude, so both directions use the
                // same threshold; a difference of exactly 10 notifies in neither.
                y = y * -1;
                if (y > scrollThreshold) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(l);
                    }
                }
            }
        }
    };

    /**
     * Turns a navigation row on or off as a unit: the layout loses both enabled and clickable
     * state, so its click listener cannot fire, and the title and arrow follow so they can render
     * the same state.
     */
    private void setItemEnabled(RelativeLayout layout, TextView titleText, View arrow, boolean enabled) {
        layout.setEnabled(enabled);
        layout.setClickable(enabled);

        titleText.setEnabled(enabled);
        arrow.setEnabled(enabled);
    }

    /**
     * Fills the storage line from the configured card path. If measuring throws, storage is
     * switched to internal and only the total is recomputed, so availableStorage keeps its initial
     * value in the text. The internal or external label is chosen after the try, so it reflects
     * that fallback.
     */
    private void updateStorageText() {
        String totalStorage;
        String availableStorage = "";
        try {
            long available = StorageUtils.getAvailableSize(EBookCaseApplication.getInstance().getSdCardPath());
            availableStorage = StorageUtils.formatSize(available);
            totalStorage = StorageUtils.getTotalSizeText(EBookCaseApplication.getInstance().getSdCardPath());
        } catch(Exception e) {
            // 에러 발생시 내부 저장소를 참조하도록
            AppPreferences.Companion.getInstance().setStorageInternal(true);
            totalStorage = StorageUtils.getTotalSizeText(EBookCaseApplication.getInstance().getSdCardPath());
        }

        String storageType = AppPreferences.Companion.getInstance().isStorageInternal() ? context.getString(R.string.option_storage_internal) : context.getString(R.string.option_storage_external);
        // The subtitle format takes three arguments in order: storage type label, available size,
        // total size.
        String storageInfo = String.format(context.getString(R.string.option_storage_subtitle), storageType, availableStorage, totalStorage);
        storageText.setText(storageInfo);
    }

    /**
     * With mode true the auto-delete controls are enabled and the toggle is drawn from
     * syncExpirationYn, where only N means off; with false they are disabled and the dimmed
     * drawable shows, leaving the selected state alone. refreshView passes the login state and
     * requestSyncSettings passes true.
     */
    private void setBtnExpiration(boolean mode) {
        if (mode) {
            expirationButton.setEnabled(true);
            expirationLayout.setEnabled(true);
            expirationTitleText.setEnabled(true);
            if(AppPreferences.Companion.getInstance().getSyncExpirationYn().equals("N")) {
                expirationButton.setSelected(false);
                expirationButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_nor));
            } else {
                expirationButton.setSelected(true);
                expirationButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_pre));
            }
        } else {
            expirationButton.setEnabled(false);
            expirationLayout.setEnabled(false);
            expirationButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_nor_dim));
            expirationTitleText.setEnabled(false);
        }
    }
    //endregion

    //region :: 토글들
    // 다운로드 팝업 토글
    private void toggleLteAlarm() {
        // Flips selected state and drawable, stores Y or N in the shared SettingInfo, then
        // persists the whole record through BookDao. A failed write is only logged, so the button
        // and in-memory SettingInfo keep the new value.
        if(downloadPopupButton.isSelected()) {
            downloadPopupButton.setSelected(false);
            downloadPopupButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_nor));
            SettingInfo.getInstance().setAll_lte_yn("N");

            EBookCaseApplication.getInstance().logFirebaseEvent("NetworkConnectAlarmPopupOff");

        } else {
            downloadPopupButton.setSelected(true);
            downloadPopupButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_pre));
            SettingInfo.getInstance().setAll_lte_yn("Y");

            EBookCaseApplication.getInstance().logFirebaseEvent("NetworkConnectAlarmPopupOn");
        }

        try {
            BookDao.getInstance().updateUserSetting(SettingInfo.getInstance());
        } catch (Exception e) {
            AppLog.errorWithTrace(null, e);
        }
    }

    // 자동삭제 토글
    private void toggleAutoDelete() {
        // The analytics event and user property describe the state being switched to: a selected
        // button logs Off and sets off before any request is made.
        if (expirationButton.isSelected()) {
            EBookCaseApplication.getInstance().logFirebaseEvent("ContentsAutoDeleteCountOff");
        } else {
            EBookCaseApplication.getInstance().logFirebaseEvent("ContentsAutoDeleteCountOn");
        }
        EBookCaseApplication.getInstance().setFirebaseUserProperty("SettingsAutoDelete", expirationButton.isSelected() ? "off" : "on");

        // 네트워크 연결 확인
        if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
            // Online, requestExpirationChange leaves the final state to the server's answer.
            requestExpirationChange();
        } else {
            // Offline, a popup offers cancel or a jump to Wi-Fi settings, and the button is
            // redrawn from syncExpirationYn so it matches the last confirmed value.
            dialog = CommonDialogs.showConfirmCancelPopup(context, false, true, context.getString(R.string.noti_str),
                    context.getString(R.string.viewer_network_connection_error2),
                    context.getString(R.string.cancel_str), context.getString(R.string.confirm_move_wifi),
                    new OnClickListener() {     // 취소 클릭
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    },
                    new OnClickListener() {     // WIFI 이동 클릭
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(intent);
                            dialog.dismiss();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            // Writing back the value just read leaves syncExpirationYn unchanged; only the button
            // is brought back in line with it.
            if(AppPreferences.Companion.getInstance().getSyncExpirationYn().equals("N")) {
                expirationButton.setSelected(false);
                expirationButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_nor));
                AppPreferences.Companion.getInstance().setSyncExpirationYn("N");
            } else {
                expirationButton.setSelected(true);
                expirationButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_pre));
                AppPreferences.Companion.getInstance().setSyncExpirationYn("Y");
            }
        }
    }

    // 팝업배너
    private void togglePopupBanner() {
        // Same pattern as toggleLteAlarm on the popup_banner field; the user property is set after
        // the flip, so it reports the new state.
        if(popupBannerButton.isSelected()) {
            popupBannerButton.setSelected(false);
            popupBannerButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_nor));

            EBookCaseApplication.getInstance().logFirebaseEvent("PopupBannerOff");
            SettingInfo.getInstance().setPopup_banner("N");
        } else {
            popupBannerButton.setSelected(true);
            popupBannerButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_toggle_pre));

            EBookCaseApplication.getInstance().logFirebaseEvent("PopupBannerOn");
            SettingInfo.getInstance().setPopup_banner("Y");
        }

        EBookCaseApplication.getInstance().setFirebaseUserProperty("SettingsPopupBanner", popupBannerButton.isSelected() ? "on" : "off");

        try {
            BookDao.getInstance().updateUserSetting(SettingInfo.getInstance());
        } catch (Exception e) {
            AppLog.errorWithTrace(null, e);
        }
    }

    // 최근 본 작품
    private void toggleRecentRead() {
        // Stored only in AppPreferences, which refreshView reads to redraw this toggle; no
        // analytics event is logged here, only the user property.
        if (recentReadBookButton.isSelected()) {
            recentReadBookButton.setSelected(false);
            recentReadBookButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
            AppPreferences.Companion.getInstance().setRecentReadBook(false);
        } else {
            recentReadBookButton.setSelected(true);
            recentReadBookButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
            AppPreferences.Companion.getInstance().setRecentReadBook(true);
        }
        EBookCaseApplication.getInstance().setFirebaseUserProperty("SettingsRecentContents", recentReadBookButton.isSelected() ? "on" : "off");
    }

    // 뷰어 소프트키
    private void toggleViewerSoftkey() {
        // The value is saved as the text true or false from String.valueOf, which is exactly what
        // refreshView compares against.
        if (viewerSoftkeyButton.isSelected()) {
            EBookCaseApplication.getInstance().logFirebaseEvent("ViewerSoftkeyOff");
            viewerSoftkeyButton.setSelected(false);
            viewerSoftkeyButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
        } else {
            EBookCaseApplication.getInstance().logFirebaseEvent("ViewerSoftkeyOn");
            viewerSoftkeyButton.setSelected(true);
            viewerSoftkeyButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
        }
        ViewerSettings2.getInstance().setSoftkeyHide(context, String.valueOf(viewerSoftkeyButton.isSelected()));
    }
    //endregion

    public void refreshView() {
        // Redraws everything from stored state. Rows that need an account (devices, push, sync,
        // temp, restore, help) are enabled only with credentials, the lock row is hidden without
        // them, and auto-delete goes through setBtnExpiration with the same flag. Each branch sets
        // both selected state and drawable, so repeated calls converge on the stored values.
        boolean isLogin = AppPreferences.Companion.getInstance().hasUserCredentials();
        String loginTitle;
        if (isLogin) {
            // The greeting is HTML font markup coloured from ThemeUtil and turned into styled text
            // by StringUtil2.fromHtml; signed-in users see the value of getDecryptedDieffect
            // between the two colour-21 parts.
            String beforeName = "<font color='" + ThemeUtil.getFenvovikColor21(context).data + "'>반갑습니다!</font> ";
            String loginName = "<font color='" + ThemeUtil.getFenvovikColor20(context).data + "'>" + AppPreferences.Companion.getInstance().getDecryptedDieffect() + "</font>";
            String afterName = "<font color='" + ThemeUtil.getFenvovikColor21(context).data + "'>님</font>";
            loginTitle = beforeName + loginName + afterName;
        } else {
            String beforeName = "<font color='" + ThemeUtil.getFenvovikColor21(context).data + "'>환영합니다!</font> ";
            String loginName = "<font color='" + ThemeUtil.getFenvovikColor20(context).data + "'>로그인</font>";
            String afterName = "<font color='" + ThemeUtil.getFenvovikColor21(context).data + "'>해주세요.</font>";
            loginTitle = beforeName + loginName + afterName;
        }
        loginTitleText.setText(StringUtil2.fromHtml(loginTitle));

        setItemEnabled(devicesLayout, deviceTitleText, deviceArrowView, isLogin);
        setItemEnabled(pushLayout, pushTitleText, pushArrowView, isLogin);

        // SAMSUNG, EINK and ONESTORE builds hide the popup banner row and its divider; others show
        // it and draw the toggle from SettingInfo, where only Y means on.
        if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) { // 삼성, EINK, 원스토어는 숨김
            popupBannerLayout.setVisibility(GONE);
            popupBannerTopLine.setVisibility(GONE);
        } else {
            popupBannerLayout.setVisibility(VISIBLE);
            popupBannerTopLine.setVisibility(VISIBLE);

            popupBannerButton.setEnabled(true);
            popupBannerLayout.setEnabled(true);
            if (SettingInfo.getInstance().getPopup_banner().equals("Y")) {
                popupBannerButton.setSelected(true);
                popupBannerButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
            } else {
                popupBannerButton.setSelected(false);
                popupBannerButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
            }
        }

        viewerSoftkeyButton.setEnabled(true);
        viewerSoftkeyButton.setClickable(true);
        // ViewerSettings2 returns the text written by toggleViewerSoftkey, so only the exact text
        // true selects the toggle.
        if(ViewerSettings2.getInstance().getSoftkeyHide(context).equals("true")) {
            viewerSoftkeyButton.setSelected(true);
            viewerSoftkeyButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
        } else {
            viewerSoftkeyButton.setSelected(false);
            viewerSoftkeyButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
        }

        recentReadBookButton.setEnabled(true);
        recentReadBookLayout.setEnabled(true);
        if (AppPreferences.Companion.getInstance().isRecentReadBook()) {
            recentReadBookButton.setSelected(true);
            recentReadBookButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
        } else {
            recentReadBookButton.setSelected(false);
            recentReadBookButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
        }

        setItemEnabled(syncLayout, syncTitleText, syncArrowView, isLogin);

        // Recomputed on every refresh, so the free space shown reflects the moment of the call.
        updateStorageText();

        downloadPopupButton.setEnabled(true);
        downloadPopupLayout.setEnabled(true);
        // Only Y in all_lte_yn selects the mobile-download toggle.
        if (SettingInfo.getInstance().getAll_lte_yn().equals("Y")) {
            downloadPopupButton.setSelected(true);
            downloadPopupButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
        } else {
            downloadPopupButton.setSelected(false);
            downloadPopupButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
        }

        setBtnExpiration(isLogin);
        if (isLogin) {
            lockLayout.setVisibility(View.VISIBLE);
        } else {
            lockLayout.setVisibility(View.GONE);
        }
        setItemEnabled(tempLayout, tempTitleText, tempArrowView, isLogin);
        setItemEnabled(restoreLayout, restoreTitleText, restoreArrowView, isLogin);
        setItemEnabled(helfLayout, helfTitleText, helfArrowView, isLogin);

        // Combines the installed version from DeviceUtil with the last server version stored by
        // requestVersionInfo.
        String versionName = "<font color='"+ ThemeUtil.getFenvovikColor21(context).data+"'>현재버전:V" + DeviceUtil.Companion.getAppVersion() +" / </font><font color='" + ThemeUtil.getFenvovikColor25(context).data+ "'>최신버전:V" + AppPreferences.Companion.getInstance().getServerNewVersion() + "</font>";
        versionText.setText(StringUtil2.fromHtml(versionName));
        // isVersionNewer gets the server version first and the current one second; when it returns
        // true the update button shows.
        if(StringUtil2.isVersionNewer(AppPreferences.Companion.getInstance().getServerNewVersion(), AppPreferences.Companion.getInstance().getCurrentVersion())) {
            updateButton.setVisibility(View.VISIBLE);
        } else {
            updateButton.setVisibility(View.GONE);
        }

        // Applies pointer icons to all the clickable rows and buttons in one call; a new clickable
        // row needs adding to this list to get the same treatment.
        StoreLauncher.applyPointerIconByState(context, loginLayout, devicesLayout, pushLayout, popupBannerLayout, downloadPopupLayout,
                expirationLayout, viewerSoftkeyLayout, recentReadBookLayout, refreshLayout, themeLayout, syncLayout, savePathLayout,
                lockLayout, tempLayout, alarmLayout, guideLayout, restoreLayout, helfLayout, callButton, hiddenButton, privacyLayout,
                youthProtectionLayout, updateButton);
    }

    //region :: Getter Setter

    public void setOnCallListener(CallListener callListener) {
        // Replaces any earlier listener; only one is kept.
        this.callListener = callListener;
    }

    public void setDirectWakeup(boolean directWakeup) {
        this.directWakeup = directWakeup;
    }

    /**
     * Takes effect on the next tap of the save-path row; nothing is redrawn.
     */
    public void setSavePathChange(boolean changeable) {
        savePathChangeable = changeable;
    }

    public void requestLoginFocus() {
        this.loginLayout.requestFocus();
    }

    /**
     * Read on each tap of the mobile-download row and button; the toggle's drawn state is left as
     * it is.
     */
    public void setLteDownChange(boolean changeable) {
        lteDownChangeable = changeable;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications, since scrollViewListener
     * checks for null.
     */
    public void setOnScrollViewChangeListener(ScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    /**
     * The same scroll that handleSupportTap performs after unlocking the support area.
     */
    public void scrollToBottom() {
        this.scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Scrolls to a y equal to the scroll view's top within its parent, which is 0 when it sits at
     * the parent's top edge.
     */
    public void scrollToTop() {
        this.scrollView.scrollTo(0, this.scrollView.getTop());
    }
    //endregion
}
