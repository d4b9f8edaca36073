/*
 * Runs the app's launch sequence: one-time setting migrations, the tutorial, permission prompts,
 * the app lock, content migration, rewriting a stored session value, server checks for version,
 * notice and hub data, a refresh-token check, and finally the start of MainActivity. The steps are
 * chained through goToStep. Each step calls the next index directly, after a delay, or from an
 * activity result, a permission observer or a network callback. onCreate enters at step 0 for an
 * ordinary start or a locked app, and jumps to step 7 for download results and several scheme
 * launches. The launch intent is kept in a field because later steps and goNextActivity read its
 * extras again.
 */
package com.fenvovik.ebook.common.b2c.ui.intro;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dalrinex.m.util.FmgLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.web.WebConfig;
import com.fenvovik.ebook.common.b2c.manager.PushSettingsManager;
import com.fenvovik.ebook.common.b2c.model.AppNoticeInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.HubInfo;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.model.VersionInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.ui.main.lock.KActivityAppLock;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;
import com.fenvovik.ebook.common.b2c.util.PermissionModel;
import com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker;
import com.fenvovik.ebook.common.b2c.util.SecretCipher;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;

import app.db.BookDao;

import androidx.core.content.ContextCompat;

import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import kotlin.Unit;

import logging.AppLog;

import orientation.ScreenOrientationHelper;

import org.json.JSONObject;

import app.prefs.AppPreferences;

import com.google.gson.reflect.TypeToken;

import viewer.ToastHelper;

/**
 * Leaves either by starting MainActivity in goNextActivity and finishing, or by finishing after a
 * denied permission, a forced-update close, a store jump or the isDebugging check.
 */
public class IntroActivity extends BaseAppCompatActivity {

    // Dialogs
    private Dialog updateDialog = null;    // 업데이트 팝업
    /**
     * This field and updateDialog above each hold the open popup, so the matching show method can
     * dismiss an earlier one before replacing it; the popup's own listeners also dismiss through
     * the field.
     */
    private Dialog noticeDialog = null;    // 공지 팝업
    private final Dialog limitDialog  = null;

    // Version state
    private String requiredBaseVersion = "0.0.00";

    // Toggle for local boolean values
    private final boolean flagTrue = true;
    private final boolean flagFalse = false;

    // UI toggle states
    private boolean noticeChecked = false; // 앱 공지 "오늘은 그만 보기" 체크 상태

    // Data
    private ArrayList<HubInfo> hubList = null;
    /**
     * Set from the BOOKINFO serializable extra only when the launch carries the download-complete
     * extra; goNextActivity reads its bookID, freeYn, freeCategoryCd and userId to fill the
     * history tiers.
     */
    private BookInfo bookInfo;
    /**
     * Loaded from BookDao in onCreate; step 2 tests it again to decide whether the lock screen is
     * shown, and a null value makes onCreate clear user data.
     */
    private SettingInfo settingInfo;
    /**
     * The same object as getIntent(), stored in onCreate; onActivityResult, goNextActivity and
     * reportPushMessage read it, so they rely on onCreate having passed the isDebugging check.
     */
    private Intent launchIntent;
    /**
     * Used by validateRefreshToken at step 7, so it is created before any entry step is chosen.
     */
    private IntroViewModel viewModel;

    // Intent flags
    private boolean directWakeup = false;
    private boolean loginPage = false;
    private boolean trLibrary = false;

    /**
     * Does setup that must happen on every creation, then chooses the entry step. Step 0 is chosen
     * when an app lock password is set or for an ordinary start. Step 7 is chosen for download
     * results and for the shortcut, push and mystore scheme launches. Entering at 7 skips the
     * tutorial, permissions, lock, content migration and server checks.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 루팅된 단말기 혹은 앱 위변조 하거나 루팅한 단말기에서는 앱 이용이 불가능 하도록 함
        if (StoreLauncher.isDebugging()) {
            // Runs before the ViewModel and layout exist; finishAffinity closes the activities of
            // this task, and the return keeps the rest of onCreate from running, so no step is
            // ever started.
            AppLog.errorTagged("IntroActivity", "onCreate error not services");
            ToastHelper.showToast(this, "앱 보안 취약점이 강화되어 앱 위변조를 하거나 루팅한 단말기에서는 앱 이용이 불가합니다.");
            finishAffinity();
            return;
        }

        // Scoped to this activity; it must exist before any step runs because every entry path can
        // reach step 7.
        viewModel = new ViewModelProvider(this).get(IntroViewModel.class);

        setContentView(R.layout.activity_intro);
        ScreenOrientationHelper.applyOrientation(this);

        // Start Initialize.........................................................................
        BookDao.getInstance();
        // The CS UI flag is cleared on launch and the launch and server-down flags are reset
        // before anything below reads them.
        if (AppPreferences.Companion.getInstance().isCsUiActive()) {
            AppPreferences.Companion.getInstance().setCsUiActive(false);
        }
        AppPreferences.Companion.getInstance().setAppLaunch(true);
        AppPreferences.Companion.getInstance().setServerDownErrorYn(false);


        // Version Check
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            requiredBaseVersion = "";
        } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
            requiredBaseVersion = "";
        } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.B2C)) {
            requiredBaseVersion = "";
        }

        // Reads the stored current version before checkPermissions calls updateCurrentVersion, so
        // it sees the value stored before this launch; when isVersionNewer reports the base
        // version newer, stored user data is wiped.
        if (StringUtil2.isVersionNewer(requiredBaseVersion, AppPreferences.Companion.getInstance().getCurrentVersion())) {
            AppPreferences.Companion.getInstance().clearUserData();
        }
        // 페이지 넘김 효과 설정 이전
        if(AppPreferences.Companion.getInstance().getIsmigratePageTurnEffect()){
            // One-time page-turn migration: effect "3" is backed up and replaced by "2", any other
            // value is written back unchanged, and the migration flag is switched off in both
            // cases.
            String slideEffect = ViewerSettings2.getInstance().getPageEffect(this);
            if(slideEffect.equals("3")){
                ViewerSettings2.getInstance().setPageEffectBackup(this, slideEffect);
                ViewerSettings2.getInstance().setPageEffect(this, "2");
            } else{
                ViewerSettings2.getInstance().setPageEffect(this, slideEffect);
            }
            AppPreferences.Companion.getInstance().setMigratePageTurnEffectOff();
        }
        // End nitialize

        launchIntent = getIntent();
        // Each flag keeps its false default unless its extra is present; directWakeup later
        // suppresses the notice request, the hub request and the showHubActivity extra.
        if (launchIntent.hasExtra("direct_wakeup")) {
            directWakeup = launchIntent.getBooleanExtra("direct_wakeup", false);
        }
        AppLog.logError("IntroActivity", "mDirectWakeup : " + directWakeup);
        if (launchIntent.hasExtra("login_page")) {
            loginPage = launchIntent.getBooleanExtra("login_page", false);
        }
        if (launchIntent.hasExtra("trlibrary")) {
            trLibrary = launchIntent.getBooleanExtra("trlibrary", false);
        }
        // A failure is logged and swallowed, so the launch continues without the viewer bridge
        // initialised.
        try {
            ViewerBridge.getInstance().initialize();
        } catch (Exception e) {
            AppLog.logException(null, e);
        }

        // Log output is turned on only when both the report-log and CS UI preferences are set.
        FmgLog.setLog(AppPreferences.Companion.getInstance().isReportLogActive() && AppPreferences.Companion.getInstance().isCsUiActive());
        // A non-null record is copied into the SettingInfo singleton; a null one leaves the
        // singleton as it was.
        settingInfo = BookDao.getInstance().getSettingInfo();
        if (settingInfo != null) {
            SettingInfo.getInstance().setInfo(settingInfo);
        }

        // 잠금 설정을 했을 시
        if (settingInfo != null && settingInfo.getLock_yn().equals("Y") && settingInfo.getLock_pw().length() > 0) {
            // With a lock password the full chain runs from step 0 whatever the extras are,
            // because step 2 shows the lock screen and its result (65) repeats the download and
            // scheme routing of the else branch.
            goToStep(0);
        } else {                    // 잠금 설정을 하지 않았을 시
            if (settingInfo == null) {
                // With no settings record, stored user data is cleared before the routing below.
                AppPreferences.Companion.getInstance().clearUserData();
            }

            // Download notifications, shortcuts, the push scheme and mystore go straight to step
            // 7, skipping the tutorial, permission, migration and server steps.
            if (launchIntent.hasExtra("com.fenvovik.ebook.download.complete")) {
                // getSerializableExtra gives null when BOOKINFO is absent; goNextActivity then
                // fails on its fields, and its try block catches the failure.
                bookInfo = (BookInfo) launchIntent.getSerializableExtra("BOOKINFO");
                // Check token expires
                goToStep(7);
            } else if (launchIntent.hasExtra("com.fenvovik.ebook.download.error")) {
                goToStep(7);
            } else if (launchIntent.getAction().equals(Intent.ACTION_MAIN) && launchIntent.hasExtra("scheme_type") && launchIntent.getStringExtra("scheme_type") != null && launchIntent.getStringExtra("scheme_type").equals("shortcut"))
            {
                goToStep(7);
            } else if (launchIntent.getAction().equals(Intent.ACTION_MAIN) && launchIntent.hasExtra("scheme_type") && launchIntent.getStringExtra("scheme_type").equals("fromBelnoVex")) {
                // This is the one scheme branch that reports the push fields before routing.
                reportPushMessage();
                goToStep(7);
            } else if (launchIntent.getAction().equals(Intent.ACTION_MAIN) && launchIntent.hasExtra("scheme_type") && launchIntent.getStringExtra("scheme_type").equals("mystore")) {
                goToStep(7);
            } else {
                // Go step next
                goToStep(0);
            }
        }
    }

    /**
     * Resumes the chain after a screen started for a result: 60 is the permission explanation
     * screen, 61 the tutorial and 65 the lock screen. resultCode is not read, so each screen
     * continues the chain however it was closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 60) {
            // The runtime request waits until the explanation screen returns; its outcome arrives
            // in permissionCheckHandler.
            permissionManager.requestPermissions(BaseAppCompatActivity.PERMISSIONS, permissionCheckHandler);
        } else if (requestCode == 61) {
            // Turns the tutorial off so step 0 skips it on later launches, then continues with
            // permissions.
            AppPreferences.Companion.getInstance().setTutorialShowYn(false);
            goToStep(1);
        } else if (requestCode == 65) {
            // After unlocking, routes like onCreate's unlocked branch: downloads, shortcut and
            // mystore launches jump to step 7. The push scheme has no branch here, so it continues
            // like a plain start.
            if (launchIntent.hasExtra("com.fenvovik.ebook.download.complete")) {
                bookInfo = (BookInfo) launchIntent.getSerializableExtra("BOOKINFO");
                // Check token expires
                goToStep(7);
            } else if (launchIntent.hasExtra("com.fenvovik.ebook.download.error") ||
                       (launchIntent.getAction().equals(Intent.ACTION_MAIN) && launchIntent.hasExtra("scheme_type") && launchIntent.getStringExtra("scheme_type") != null && launchIntent.getStringExtra("scheme_type").equals("shortcut")) ||
                       (launchIntent.getAction().equals(Intent.ACTION_MAIN) && launchIntent.hasExtra("scheme_type") && launchIntent.getStringExtra("scheme_type").equals("mystore")))
            {
                goToStep(7);
            } else {
                // Uses the same 1.5 s delay before content migration that step 2 uses for an
                // unlocked app.
                new Handler().postDelayed(() -> showTermsAndContinue(), 1500);

            }
        }
    }

    /**
     * 메인 화면으로 이동
     */
    private void goNextActivity() {
        // Builds the MainActivity intent from the launch intent. History tier preferences choose
        // where MainActivity lands, selected extras and data are forwarded, and hubSkipped is
        // raised for downloads and the push scheme. Then all launch extras are copied, the hub
        // flag is decided, MainActivity starts and this activity finishes.
        ReadingTimeTracker.checkEndTime(0);
        Intent nextIntent = new Intent(this, MainActivity.class);
        // An exception anywhere in this block, such as a null bookInfo or a missing scheme extra,
        // is printed, and the launch goes on with whatever was already put on nextIntent.
        try {
            AppLog.logError("IntroActivity", "action : " + launchIntent.getAction()+", scheme : "+launchIntent.getScheme());
            if (launchIntent.hasExtra("com.fenvovik.ebook.download.complete")) {
                AppPreferences.Companion.getInstance().setHistoryFirstTier("history.first.bookshelf");
                // A second tier of length zero or exactly "bookshelf_." becomes "bookshelf_.1";
                // any other value is kept.
                if (AppPreferences.Companion.getInstance().getHistorySecondTier().length() == 0 || AppPreferences.Companion.getInstance().getHistorySecondTier().equals("bookshelf_.")) {
                    AppPreferences.Companion.getInstance().setHistorySecondTier("bookshelf_.1");
                }
                // The third tier names the viewer for the downloaded book; for example bookID 123
                // gives "viewer_.123".
                AppPreferences.Companion.getInstance().setHistoryThirdTier("viewer_." + bookInfo.bookID);
                if (bookInfo.freeYn.equals("") || bookInfo.freeCategoryCd.length() > 0) {
                    AppPreferences.Companion.getInstance().setHistoryUserId("FreeOrMyBook");
                } else {
                    AppPreferences.Companion.getInstance().setHistoryUserId(bookInfo.userId);
                }
                nextIntent.putExtra("com.fenvovik.ebook.download.complete", true);
                hubSkipped = true;
            } else if (launchIntent.hasExtra("com.fenvovik.ebook.download.error")) {
                hubSkipped = true;
            } else {
                // The push scheme forwards the launch URI's scheme under scheme_type, along with
                // its data; an ACTION_VIEW launch forwards only the scheme.
                if (launchIntent.hasExtra("scheme_type") && launchIntent.getStringExtra("scheme_type").equals("fromBelnoVex")) {
                    nextIntent.putExtra("scheme_type", launchIntent.getScheme());
                    nextIntent.setData(launchIntent.getData());
                    hubSkipped = true;
                } else if (launchIntent.getAction().equals(Intent.ACTION_VIEW)) {
                    nextIntent.putExtra("scheme_type", launchIntent.getScheme());
                } else if (launchIntent.getAction().equals(Intent.ACTION_MAIN)) {
                    if (launchIntent.hasExtra("scheme_type")) {
                        AppLog.logError("IntroActivity", "scheme_type : " + launchIntent.getStringExtra("scheme_type"));
                        if(launchIntent.getStringExtra("scheme_type").equals("shortcut")){
                            AppLog.logError("IntroActivity", "scheme : " + launchIntent.getScheme());
                            // The shortcut URI carries userId and book_id query parameters. The
                            // third tier opens that book unless, outside the hasFId case, a stored
                            // login exists whose decrypted id differs from userId; in that case it
                            // is set to "userID_not_matched".
                            if (launchIntent.getScheme() != null && launchIntent.getScheme().equals("kyobobookshortcut")) {
                                Uri parseUri = Uri.parse(launchIntent.getData().toString());
                                AppLog.logError("IntroActivity", "uri : " + parseUri.toString());
                                String userId = parseUri.getQueryParameter("userId");
                                AppLog.logError("IntroActivity", "userId : " + userId);
                                String hasFId = parseUri.getQueryParameter("");
                                AppLog.logError("IntroActivity", "" + hasFId);
                                if (hasFId.equals("")) {
                                    AppPreferences.Companion.getInstance().setHistoryUserId("FreeOrMyBook");
                                } else {
                                    AppPreferences.Companion.getInstance().setHistoryUserId(userId);
                                }
                                if ((AppPreferences.Companion.getInstance().hasUserCredentials() && AppPreferences.Companion.getInstance().getDecryptedDieffect().equals(userId)) || hasFId.equals("")) {
                                    AppPreferences.Companion.getInstance().setHistoryFirstTier("history.first.bookshelf");
                                    AppPreferences.Companion.getInstance().setHistorySecondTier("bookshelf_.1");
                                    AppPreferences.Companion.getInstance().setHistoryThirdTier("viewer_." + parseUri.getQueryParameter("book_id"));
                                } else if(AppPreferences.Companion.getInstance().hasUserCredentials() && !AppPreferences.Companion.getInstance().getDecryptedDieffect().equals(userId)){
                                    AppPreferences.Companion.getInstance().setHistoryFirstTier("history.first.bookshelf");
                                    AppPreferences.Companion.getInstance().setHistorySecondTier("bookshelf_.1");
                                    AppPreferences.Companion.getInstance().setHistoryThirdTier("userID_not_matched");
                                } else {
                                    AppPreferences.Companion.getInstance().setHistoryFirstTier("history.first.bookshelf");
                                    AppPreferences.Companion.getInstance().setHistorySecondTier("bookshelf_.1");
                                    AppPreferences.Companion.getInstance().setHistoryThirdTier("viewer_." + parseUri.getQueryParameter("book_id"));
                                }
                                AppLog.logError("IntroActivity", "getHistoryFirst : " + AppPreferences.Companion.getInstance().getHistoryFirstTier());
                                AppLog.logError("IntroActivity", "getHistorySecond : " + AppPreferences.Companion.getInstance().getHistorySecondTier());
                                AppLog.logError("IntroActivity", "getHistoryThird : " + AppPreferences.Companion.getInstance().getHistoryThirdTier());

                                nextIntent.setData(launchIntent.getData());
                                nextIntent.putExtra("scheme_type", launchIntent.getStringExtra("scheme_type"));
                                nextIntent.putExtra("", true);
                            }
                        }else if(launchIntent.getStringExtra("scheme_type").equals("download") || launchIntent.getStringExtra("scheme_type").equals("freeDownload")){
                            // Download and free-download launches forward their serializable
                            // scheme_data together with the type.
                            nextIntent.putExtra("scheme_type", launchIntent.getStringExtra("scheme_type"));
                            nextIntent.putExtra("scheme_data", launchIntent.getSerializableExtra("scheme_data"));

                            nextIntent.putExtra("", true);
                        } else if (launchIntent.getStringExtra("scheme_type").equals("mystore")) {
                            nextIntent.setData(launchIntent.getData());
                        } else if (launchIntent.getScheme().equals("content") || launchIntent.getScheme().equals("file")) {
                            AppPreferences.Companion.getInstance().setHistoryFirstTier("history.first.bookshelf");
                            nextIntent.setData(launchIntent.getData());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The launch extras are copied last, and putExtras overwrites keys already on nextIntent,
        // so a launch extra named scheme_type replaces the value set above.
        Bundle bndl = launchIntent.getExtras();
        AppLog.logDebug("IntroActivity", "goNextActivity bndl==>"+bndl);
        if (bndl != null) {
            nextIntent.putExtras(bndl);
        }

        // MainActivity is told to show the hub only when all of these hold: no direct wakeup, both
        // hub preferences equal the compared literal, hubSkipped is unset, the network is
        // available with checkLock passing, and the hub check is due.
        if (!directWakeup && "".equals(AppPreferences.Companion.getInstance().getHubpageYn()) &&
                "".equals(AppPreferences.Companion.getInstance().getExecExprYsno()) && !hubSkipped &&
                NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock() && AppPreferences.Companion.getInstance().isHubPageCheckDue()) {
            nextIntent.putExtra("showHubActivity", true);
        }

        startActivity(nextIntent);
        // Shortcut launches start MainActivity with no transition animation;
        // overridePendingTransition has to follow startActivity to apply to it.
        if (nextIntent.hasExtra("scheme_type") && nextIntent.getStringExtra("scheme_type").equals("shortcut")) {
            overridePendingTransition(0, 0);
        }
        finish();
    }

    /**
     * permissionResultHandler receives the notification permission result on Android 13 and later,
     * and permissionCheckHandler receives the runtime permission result.
     */
    private final Observer<PermissionModel> permissionResultHandler = result -> onPermissionResult(result);
    private final Observer<PermissionModel> permissionCheckHandler  = result -> onPermissionRequested(result);

    /**
     * Run permission check
     */
    private void checkPermissions() {
        AppLog.logError("IntroActivity", "currentversion : " + AppPreferences.Companion.getInstance().getCurrentVersion());
        // When the stored version differs from the installed app version, the LTR and RTL update
        // flags are reset; this comparison must run before updateCurrentVersion so that it sees
        // the earlier stored value.
        if(!AppPreferences.Companion.getInstance().getCurrentVersion().equals(DeviceUtil.Companion.getAppVersion())){
            AppPreferences.Companion.getInstance().setAppUpdateLtrBook(false);
            AppPreferences.Companion.getInstance().setAppUpdateRtlBook(false);
        }
        AppPreferences.Companion.getInstance().updateCurrentVersion();

        // When the explanation screen is enabled it opens after 2 s and the request waits for
        // result 60; otherwise the runtime request starts at once.
        if (AppPreferences.Companion.getInstance().isPermissionShowYn()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(IntroActivity.this, PermissionActivity.class);
                    IntroActivity.this.startActivityForResult(intent, 60);
                }
            }, 2000);
        } else {
            permissionManager.requestPermissions(BaseAppCompatActivity.PERMISSIONS, permissionCheckHandler);
        }
    }

    /**
     * Set from the notLoadingHub extra in showTermsAndContinue and forced true in goNextActivity
     * for downloads and the push scheme; a true value keeps showHubActivity off the MainActivity
     * intent. Entries at step 7 from onCreate never reach showTermsAndContinue, so on those paths
     * only goNextActivity sets it.
     */
    private boolean hubSkipped = false;

    /**
     * Reads notLoadingHub, runs the content migration when it is not marked done, and moves to
     * step 3, either at once or from the migration callback.
     */
    private void showTermsAndContinue() {
        hubSkipped = getIntent().getBooleanExtra("notLoadingHub", false);
        if(! AppPreferences.Companion.getInstance().getContentMigrationYn()){
            new ContentMigrator(this, new ContentMigrator.MigrationListener() {
                @Override
                public void onMigrationComplete() {
                    // User data is cleared first, so the sort and filter defaults, the migration
                    // flag and the stored version written after it are kept; step 3 waits for this
                    // callback.
                    AppPreferences.Companion.getInstance().clearUserData();
                    AppPreferences.Companion.getInstance().setSortBy("access_date");
                    AppPreferences.Companion.getInstance().setFilterBy("all_book");
                    AppPreferences.Companion.getInstance().setContentMigrationYn(true);
                    AppPreferences.Companion.getInstance().updateCurrentVersion();
                    goToStep(3);
                }
            }).startMigration();
        } else{
            goToStep(3);
        }
    }

    private void showWorkThrough() {
        // When the tutorial preference is on, the tutorial opens after 1 s and the chain continues
        // from result 61; otherwise it goes straight to step 1.
        if (AppPreferences.Companion.getInstance().isTutorialShowYn()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(IntroActivity.this, WorkThroughActivity.class);
                    startActivityForResult(intent, 61);
                }
            }, 1000);
        } else {
            goToStep(1);
        }
    }

    /**
     * 저장된 값을 복호화한 뒤 다시 암호화하여 저장하고 다음 단계로 이동
     */
    private void restoreSession() {
        // A stored value is decrypted, trimmed of surrounding whitespace and encrypted again with
        // the same DefaultCipher; a decryption that StringUtil2 finds invalid leaves the stored
        // value untouched.
        if (!AppPreferences.Companion.getInstance().getWpEffect().equals("")) {
            String decrypted = new SecretCipher.DefaultCipher().decrypt(AppPreferences.Companion.getInstance().getWpEffect());
            if (StringUtil2.isValid(decrypted)) {
                String trimmed = decrypted.trim();
                String encrypted = new SecretCipher.DefaultCipher().encrypt(trimmed);
                AppPreferences.Companion.getInstance().setWpEffect(encrypted);
            }
        }
        // Without network, or when checkLock fails, the server checks are skipped and step 7
        // follows.
        goToStep(NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock() ? 4 : 7);
    }


    /**
     * Handle permission check result
     *
     * @param result Request result
     */
    private void onPermissionResult(PermissionModel result) {
        // The result is not inspected, so a refused notification permission still continues to
        // step 2.
        goToStep(2);
    }

    /**
     * Handle the permission request result
     *
     * @param result Request result
     */
    private void onPermissionRequested(PermissionModel result) {
        // Every runtime permission must be granted. On Android 13 (TIRAMISU) and later the
        // notification permission is asked next and its observer moves to step 2; earlier versions
        // move there directly.
        if (result.isAllGranted()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionManager.requestNotificationPermission().observe(this, permissionResultHandler);
            } else {
                goToStep(2);
            }
        } else {
            onPermissionDenied();
        }
    }

    /**
     * The app cannot run without the permissions: the notice explains it, and either button
     * closes the app.
     */
    private void onPermissionDenied() {
        Dialog dialog = CommonDialogs.showConfirmPopup(this, false, getString(R.string.noti_str),
                getString(R.string.alert_permission_denied), view -> finish(), view -> finish());
    }

    /**
     * 앱 공지사항 가져오기
     */
    private void requestAppNotice() {
        // Parses the body as JSON and shows the notice only for resultCode "0000" with non-null
        // content. Any other answer moves to step 6 and a thrown exception to step 7. A response
        // for another endpoint is ignored, and the chain does not advance.
        ApiCallback handler = new ApiCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                try {
                    if (response.getEndpoint() == Endpoint.EtcEndpoints.noticeApp) {
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson    = builder.create();

                        JSONObject dataObj  = new JSONObject(response.getBody());
                        AppNoticeInfo dataVO = null;

                        String resultCode = dataObj.optString("resultCode");
                        // optString gives an empty string for a missing field, which Gson reads as
                        // null, so the null check sends that case to step 6.
                        resultCode = gson.fromJson(resultCode, String.class);
                        if (resultCode != null && resultCode.equals("0000")) {
                            String dataList = dataObj.optString("resultData");
                            dataVO = gson.fromJson(dataList, AppNoticeInfo.class);
                            if (dataVO != null && dataVO.getContent() != null) {
                                showAppNotice(dataVO);
                            } else {
                                goToStep(6);
                            }
                        } else {
                            goToStep(6);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logError("IntroActivity", "requestAppNotice : " + e);
                    goToStep(7);
                }
            }
        };

        // The chain pauses here until the callback runs.
        ApiClient.request(this, new ApiRequest(Endpoint.EtcEndpoints.noticeApp), false, handler);

    }

    /**
     * 배너 정보 가져오기
     */
    private void requestHubPage() {
        // Stores hub preferences from the bannerHub answer and then moves to step 7 for that
        // endpoint, whether the answer succeeded, failed or threw.
        ApiCallback handler = new ApiCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void  onResponse(ApiResponse response) {
                try {
                    if (response.getEndpoint() == Endpoint.EtcEndpoints.bannerHub) {
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson    = builder.create();

                        JSONObject dataObj  = new JSONObject(response.getBody());
                        ArrayList<HubInfo> dataVO;

                        String resultCode = dataObj.optString("resultCode");
                        resultCode = gson.fromJson(resultCode, String.class);
                        if (resultCode != null && resultCode.equals("0000")) {
                            // For a Collection type token Gson builds an ArrayList, and the
                            // unchecked assignment to ArrayList<HubInfo> relies on that.
                            Type collectionType = new TypeToken<Collection<HubInfo>>(){}.getType();
                            String dataList = dataObj.optString("resultData");
                            dataVO = gson.fromJson(dataList, collectionType);
                            hubList = dataVO;
                            if (hubList != null && hubList.size() > 0) {
                                HubInfo hubInfo = new HubInfo();
                                // Keeps the last entry whose hubYn passes the comparison. With no
                                // match, hubInfo stays a new HubInfo, and a null hubYn on any
                                // entry throws into the catch.
                                for (int i = 0; i < hubList.size(); i++) {
                                    if (hubList.get(i).getHubYn().equals("")) {
                                        hubInfo = hubList.get(i);
                                    }
                                }

                                String hubYn =      hubInfo.getHubYn();
                                String startDate =  hubInfo.getStartDate();
                                String execExpYn =  hubInfo.getExecExpYn();
                                String deviceCd =   hubInfo.getDeviceCd();

                                // A matching entry stores its start date, execution flag and
                                // device code; otherwise only the hub flag and date are written.
                                if (hubYn != null && "".equalsIgnoreCase(hubYn)) {
                                    AppPreferences.Companion.getInstance().setHubpageYn("");
                                    AppPreferences.Companion.getInstance().setVerDate(startDate);
                                    AppPreferences.Companion.getInstance().setExecExprYsno(execExpYn);
                                    AppPreferences.Companion.getInstance().setDvcDvcd(deviceCd);
                                } else {
                                    AppPreferences.Companion.getInstance().setHubpageYn("");
                                    AppPreferences.Companion.getInstance().setVerDate("");
                                }
                            } else {
                                AppPreferences.Companion.getInstance().setHubpageYn("");
                                AppPreferences.Companion.getInstance().setVerDate("");
                            }
                        } else {
                            AppPreferences.Companion.getInstance().setHubpageYn("");
                            AppPreferences.Companion.getInstance().setVerDate("");
                        }

                        goToStep(7);
                    }
                } catch (Exception e) {
                    // A failure writes the same hub flag and date as an unsuccessful answer before
                    // step 7.
                    AppLog.logError("IntroActivity", "requestHubPage : " + e);
                    AppPreferences.Companion.getInstance().setHubpageYn("");
                    AppPreferences.Companion.getInstance().setVerDate("");
                    goToStep(7);
                }
            }
        };

        ApiClient.request(this, new ApiRequest(Endpoint.EtcEndpoints.bannerHub), false, handler);
    }

    /**
     * 버전 정보 가져오기
     */
    private void requestVersionInfo() {
        // Branches on the versionApp answer. A required version newer than the stored one forces
        // the update popup. A newer app version shows the optional popup only when network,
        // checkLock and the update check being due all pass. resultCode "9999" skips to step 7,
        // any other answer continues to step 5, and a thrown exception goes to step 7.
        ApiCallback handler = new ApiCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    if (response.getEndpoint() == Endpoint.EtcEndpoints.versionApp) {
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();

                        JSONObject dataObj  = new JSONObject(response.getBody());
                        VersionInfo dataVO = null;

                        String resultCode = dataObj.optString("resultCode");
                        resultCode = gson.fromJson(resultCode, String.class);
                        String dataList = dataObj.optString("resultData");
                        dataVO = gson.fromJson(dataList, VersionInfo.class);
                        if (dataVO != null && resultCode != null && resultCode.equals("0000")) {
                            AppLog.logDebug("IntroActivity", "currentVersion : " + AppPreferences.Companion.getInstance().getCurrentVersion() + ", requiredVersion : " + dataVO.getRequiredVersion() + ", appVersion : " + dataVO.getAppVersion());
                            // The server's app version is stored before the comparisons, whichever
                            // branch follows.
                            AppPreferences.Companion.getInstance().setServerNewVersion(dataVO.getAppVersion());
                            if ((dataVO.getRequiredVersion() != null) && (StringUtil2.isVersionNewer(dataVO.getRequiredVersion(), AppPreferences.Companion.getInstance().getCurrentVersion()))) {
                                showUpdateDialog(true, dataVO);
                            } else {
                                if (dataVO.getAppVersion() != null) {
                                    if (StringUtil2.isVersionNewer(dataVO.getAppVersion(), AppPreferences.Companion.getInstance().getCurrentVersion())) {
                                        if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock() && AppPreferences.Companion.getInstance().getAppUpdateCheckDue()) {
                                            showUpdateDialog(false, dataVO);
                                        } else {
                                            goToStep(5);
                                        }
                                    } else {
                                        goToStep(5);
                                    }
                                } else {
                                    goToStep(5);
                                }
                            }
                        } else if (dataVO != null && resultCode != null && resultCode.equals("9999")) {
                            goToStep(7);
                        } else {
                            goToStep(5);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logError("IntroActivity", "requestVersionInfo : " + e);
                    goToStep(7);
                }
            }
        };

        ApiClient.request(this, new ApiRequest(Endpoint.EtcEndpoints.versionApp), false, handler);
    }

    /**
     * 디스플레이 컷아웃 크기 값 갱신
     */
    private void updateCutoutInset() {
        // Root window insets exist from API 23 and the cutout from API 28. Below that, or when the
        // decor view is not attached and the insets are null, the stored cutout size is left
        // unchanged.
        int      SDK = Build.VERSION.SDK_INT;
        WindowInsets insets = null;

        if (SDK >= Build.VERSION_CODES.M) {
            insets = getWindow().getDecorView().getRootWindowInsets();
        }

        if (insets != null && SDK >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            int cutoutSize       = getCutoutInset(cutout);
            AppPreferences.Companion.getInstance().setDisplayCutoutSize(cutoutSize);
        }
    }

    /**
     * 디스플레이 Cutout의 사이즈/Inset 값 계산
     *
     * @param cutout 기기 정보가 담긴 Cutout 정보 객체
     */
    private int getCutoutInset(DisplayCutout cutout) {
        // Stores the largest of the four safe insets; for example top 80 with the rest 0 gives 80,
        // and a null cutout gives 0.
        return ((cutout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? Math.max(Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()), cutout.getSafeInsetLeft()), cutout.getSafeInsetRight()) : 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes happen once the window is attached, so this is where the root insets can
        // be read and the stored size refreshed.
        updateCutoutInset();
    }

    /**
     * 앱 공지사항 팝업 생성
     *
     * @param vo 공지 정보
     */
    private void showAppNotice(AppNoticeInfo vo) {
        // The chain pauses while the notice is open; only the close button moves on, to step 6.
        String content = vo.getContent();
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        noticeDialog = CommonDialogs.showAppNoticePopup(this, content, new View.OnClickListener() {
            // 오늘은 그만 보기
            @Override
            public void onClick(View view) {
                // Each tap flips the state; checked stores the current time in milliseconds and
                // unchecked stores 0.
                noticeChecked = !noticeChecked;

                // The lookup searches the clicked view and its children, so the check image must
                // be that view or inside it.
                ImageView imgCheck = (ImageView) view.findViewById(R.id.check_app_notice);

                if (noticeChecked) {
                    imgCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box_pre));
                    AppPreferences.Companion.getInstance().setAppNotificationUserCheck(System.currentTimeMillis());
                } else {
                    imgCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box_s_nor));
                    AppPreferences.Companion.getInstance().setAppNotificationUserCheck(0L);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step call comes before dismiss, so the hub request has already started when
                // the popup closes.
                goToStep(6);           // 앱 공지사항 팝업 닫기
                noticeDialog.dismiss();
            }
        });
    }

    /**
     * 업데이트 할 새 버전이 있을 시 업데이트 팝업 생성
     *
     * @param versionVO 버전 정보
     */
    private void showUpdateDialog(final boolean isForce, VersionInfo versionVO) {
        String header = "";
        String body   = "";
        // The two variants differ in the header and in the first button, which closes the app when
        // forced and otherwise continues to step 5; the second button opens the store page and
        // finishes in both.
        if (isForce) {
            header = getString(R.string.alert_app_update_required);
        } else {
            header = getString(R.string.alert_app_update_normal);
        }

        // 공통
        body = String.format(getString(R.string.alert_app_update_version_notice), versionVO.getAppVersion());

        String content = versionVO.getContent();
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        updateDialog = CommonDialogs.showAppVersionPopup(this, header, body, content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isForce) {
                    // finish ends this activity without MainActivity ever having been started on
                    // this path.
                    finish();
                } else {
                    goToStep(5);
                }
                updateDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreLauncher.openStorePage(context);
                finish();
                updateDialog.dismiss();
            }
        });
    }

    /**
     * 푸시 메시지 수신 정보 전달
     */
    private void reportPushMessage() {
        // A missing extra becomes an empty string before the three values go to
        // PushSettingsManager.
        String msgTag = launchIntent.hasExtra("msgTag") ? launchIntent.getStringExtra("msgTag") : "";
        String mode = launchIntent.hasExtra("mode") ? launchIntent.getStringExtra("mode") : "";
        String labelCode = launchIntent.hasExtra("labelCode") ? launchIntent.getStringExtra("labelCode") : "";

        PushSettingsManager.getInstance().checkPush(context, msgTag, mode, labelCode);
    }

    /**
     * Refresh Token 검증 -> 완료 후 메인으로 이동
     */
    private void validateRefreshToken() {
        // With a stored refresh token, the check URL is built from the dev or release string
        // resource with the token as its format argument, and MainActivity starts from the
        // ViewModel callback; without a token it starts at once.
        String refreshToken = AppPreferences.Companion.getInstance().getLoginRefreshToken();
        if (! refreshToken.isEmpty()) {
            // The dev resource is chosen only when WebConfig reports the server prefix that
            // matches the literal compared here.
            String endPoint = getString(WebConfig.Companion.getServerPrefix().equals("ndev.") ?
                                    R.string.api_valid_refresh_token_dev : R.string.api_valid_refresh_token, refreshToken);
            viewModel.checkRefreshToken(endPoint, () -> goNextAfterRefresh());
        } else {
            goNextActivity();
        }
    }

    /**
     * Adapts goNextActivity to the Kotlin callback type that checkRefreshToken takes; the value
     * returned is null.
     */
    private Unit goNextAfterRefresh() {
        goNextActivity();
        return null;
    }

    /**
     * Go to the next step
     *
     * @param index Step index
     */
    public void goToStep(int index) {
        // Step order: 0 tutorial, 1 permissions, 2 lock or content migration, 3 session value
        // rewrite, 4 version check, 5 notice, 6 hub, 7 refresh token and MainActivity. Each step
        // calls the next index directly or waits for a delay, activity result, observer or network
        // callback. An index outside 0 to 7 does nothing.
        switch (index) {
            case 0:

                // The E-ink project type never shows the tutorial.
                if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                    goToStep(1);
                } else {
                    showWorkThrough();
                }

                break;
            case 1:
                checkPermissions();
                break;
            case 2:
                // Uses the same lock test as onCreate. With a lock, result 65 in onActivityResult
                // resumes the chain; without one, content migration starts after 1.5 s.
                if (settingInfo != null && settingInfo.getLock_yn().equals("Y") && settingInfo.getLock_pw().length() > 0) {
                    Intent intent = new Intent(IntroActivity.this, KActivityAppLock.class);
                    intent.putExtra("mode", KActivityAppLock.Mode.UNLOCK_ALL);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a lock screen already in the task and closes
                    // the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 65);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTermsAndContinue();
                        }
                    }, 1500);
                }
                break;
            case 3:
                restoreSession();
                break;
            case 4:
                // Repeats the network test that restoreSession made before calling this step.
                if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
                    requestVersionInfo();
                } else {
                    goToStep(7);
                }
                break;
            case 5:
                // The notice is requested only with network, checkLock passing, a due notice check
                // and no direct wakeup.
                if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock() && AppPreferences.Companion.getInstance().getAppNotificationCheckDue() && !directWakeup) {
                    requestAppNotice();
                } else {
                    goToStep(7);
                }
                break;
            case 6:
                // For the project type tested here the hub is never requested; both hub
                // preferences are written directly and step 7 follows.
                if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
                    AppPreferences.Companion.getInstance().setHubpageYn("");
                    AppPreferences.Companion.getInstance().setExecExprYsno("");
                    goToStep(7);
                } else {
                    // Otherwise the hub is requested only with network, checkLock passing, no
                    // direct wakeup, and neither of the two excluded project types.
                    if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock() && !directWakeup && !EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) && !EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
                        requestHubPage();
                    } else {
                        goToStep(7);
                    }
                }
                break;
            case 7:
                // Final step; validateRefreshToken leads to goNextActivity, either at once or
                // after the token check.
                validateRefreshToken();
                break;
        }
    }

}
