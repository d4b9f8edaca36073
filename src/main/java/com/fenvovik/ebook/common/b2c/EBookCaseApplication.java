/*
 * Sets up process-wide state when the app starts: the night-mode choice, crash reporting, the
 * build variant taken from the package name, an activity lifecycle listener that wraps window
 * callbacks on e-ink builds, and the book storage location. Static fields such as instance,
 * context, currentActivity, currentUri and skipCheck hold state that other code reaches through
 * getInstance(). The static context is only assigned in onCreate, so the storage helpers that use
 * it must not run before then. Storage resolution runs getSdCardPath, then getExternalStoragePath,
 * then getSecondaryStorageDirs, and the resulting path feeds the AppPreferences space checks in
 * checkSdCardSpace, isStorageReady and onCreate. A lazily created FirebaseAnalytics instance is
 * shared by every analytics helper.
 */
package com.fenvovik.ebook.common.b2c;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.prefs.AppPreferences;

import com.belnovex.android.BelnoVexManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ActivityLifecycleTracker;
import com.fenvovik.ebook.common.b2c.common.lifecycle.TouchCountingWindowCallback;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.CrashHandler;
import com.fenvovik.ebook.common.b2c.util.SecretCipher;
import com.fenvovik.ebook.common.b2c.util.StorageUtils;

import einktwo.EinkDeviceTwo;
import einkone.EinkDeviceOne;
import logging.AppLog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EBookCaseApplication extends MultiDexApplication
{
    /**
     * Assigned once by initProjectType during onCreate; while it is still null, isProjectType
     * returns false for every argument.
     */
    private ProjectType projectType;
    /**
     * Stays null unless the package is the e-ink one and one of the two device classes reports
     * that it is available.
     */
    private  Object einkDevice;
    /**
     * Activities whose window callback has been wrapped, kept so that a repeated create event does
     * not wrap the same window twice.
     */
    private List<Activity> eInkActivities;

    public EBookCaseApplication()
    {
        // Setting instance in the constructor lets getInstance() answer as soon as the framework
        // builds the Application, before attachBaseContext and onCreate; context-dependent methods
        // still need onCreate to have run.
        instance = this;
    }

    /**
     * Compares the package name for exact equality, so any package not listed, including
     * differently suffixed variants, falls through to B2C.
     */
    private void initProjectType()
    {
        if (this.getPackageName().equals("com.fenvovik.ebook.samsung"))
        {
            projectType = ProjectType.SAMSUNG;
        }
        else if (this.getPackageName().equals("com.fenvovik.ebook.eink"))
        {
            projectType = ProjectType.EINK;
            AppLog.debugTagged("ebookcse", "Boyue = " + EinkDeviceOne.isAvailable());
            AppLog.debugTagged("ebookcse", "Haoqing = " + EinkDeviceTwo.isAvailable());
            // Device one is checked before device two, so device one wins when both report
            // available; if neither does, projectType is EINK while einkDevice stays null.
            if(EinkDeviceOne.isAvailable())
            {
                einkDevice = EinkDeviceOne.getDevice();
            }
            else if(EinkDeviceTwo.isAvailable())
            {
                einkDevice = EinkDeviceTwo.getDevice();
            }
        }
        else if (this.getPackageName().equals("com.fenvovik.ebook.onestore"))
        {
            projectType = ProjectType.ONESTORE;
        }
        else
        {
            projectType = ProjectType.B2C;
        }

    }

    /**
     * Returns the download folder on removable storage, or null when none is found; getSdCardPath
     * turns null into "nosdcard".
     */
    public static String getExternalStoragePath()
    {
        String downloadRoot = AppConfig.downloadRoot;
        String[] paths = getSecondaryStorageDirs();
        if (paths != null && paths.length > 0)
        {
            // The substring drops the last character of downloadRoot, so downloadRoot must not be
            // empty. If downloadRoot were "/x/" and paths[0] "/storage/AB", the result would be
            // "/storage/AB/x/x/".
            return paths[0] + downloadRoot.substring(0, downloadRoot.length() - 1) + downloadRoot;
        }

        // The mounted-volume fallback runs only on API 19 exactly; every other release returns
        // null once no secondary directory was found.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        {
            String[] mountVolumes = StorageUtils.getMountedVolumes().toArray(new String[0]);
            for (String storagePath : mountVolumes)
            {
                // The first volume that differs from the internal path stored by onCreate is
                // taken, so volume order decides which card is used.
                if (!storagePath.equals(AppPreferences.Companion.getInstance().getInternalSd()))
                {
                    String mountPoint = storagePath;
                    // A raw "media_rw" mount is mapped to its /storage alias: lastIndexOf keeps
                    // the leading slash, so "/mnt/media_rw/AB" becomes "/storage/AB".
                    if (mountPoint.contains("media_rw"))
                    {
                        String lastPath = mountPoint.substring(mountPoint.lastIndexOf("/"));
                        mountPoint = "/storage" + lastPath;
                    }
                    return mountPoint + downloadRoot;
                }
            }
        }

        return null;
    }

    /**
     * Lists the root directories of secondary or removable storage; it reads the static context,
     * so it only works after onCreate has set that.
     */
    public static String[] getSecondaryStorageDirs()
    {
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");

        String[] rval;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            List<String> results = new ArrayList<String>();

            // Yields one entry per storage volume, and an entry can be null when its volume is not
            // mounted; null entries are skipped below.
            File[] externalDirs = context.getExternalFilesDirs(null);
            if (externalDirs == null)
            {
                return null;
            }

            for (File file : externalDirs)
            {
                if (file != null)
                {
                    // Cuts the app-specific suffix, for example
                    // "/storage/AB/Android/data/pkg/files" becomes "/storage/AB".
                    String path = file.getPath().split("/Android")[0];
                    boolean added = false;

                    // On API 21 and later a removable volume is accepted directly; otherwise the
                    // path must appear inside the SECONDARY_STORAGE variable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file))
                    {
                        results.add(path);
                        added = true;
                    }

                    // The added flag stops a root that was both removable and listed in the
                    // variable from being added twice.
                    if (!added && secondaryStorage != null && secondaryStorage.contains(path))
                    {
                        results.add(path);
                    }
                }
            }

            rval = results.toArray(new String[0]);
        }
        else
        {
            // Before API 19 only the environment variable is used, split on the path separator.
            // The HashSet removes duplicates but does not keep their order, so paths[0] in the
            // caller is not guaranteed to be the first listed.
            Set<String> paths = new HashSet<String>();

            if (!TextUtils.isEmpty(secondaryStorage))
            {
                Collections.addAll(paths, secondaryStorage.split(File.pathSeparator));
            }

            rval = paths.toArray(new String[paths.size()]);
        }

        return rval;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context, so it must come after super.attachBaseContext.
        MultiDex.install(this);
    }


    /**
     * Returns 0 when there is room, 99009 when no card is present and 20 when space is short; any
     * other nonzero result from the preference check maps to 20. On error the message and code are
     * also written into bookInfo.
     */
    public int checkSdCardSpace(Context context, long fileSize, BookInfo bookInfo, boolean isDialogShow, boolean mIsReDownload)
    {
        // storage status: 0 = enough space, 2 = no SD card, anything else = not enough space
        int nRet = AppPreferences.Companion.getInstance().checkSdCardSpace(fileSize);
        String strMsg = "";
        // For a re-download the size-based result is replaced by a plain space check of the
        // current storage path, so fileSize plays no part in that case.
        if(mIsReDownload)
        {
            String path = EBookCaseApplication.getInstance().getSdCardPath();
            nRet = AppPreferences.Companion.getInstance().checkPathSpace(path);
        }

        if(nRet == 2)
        {
            strMsg = "SD 카드가 존재 하지 않습니다.\nSD 카드 확인 후 다운로드를 진행해주세요.";
            bookInfo.fileDownError = strMsg;
            nRet = 99009;
            bookInfo.fileDownErrorCode = String.valueOf( nRet );
        }
        else if(nRet != 0)
        {
            // The message is based on bookInfo.fileSize, which must parse as a number of bytes,
            // not on the fileSize argument. The figure is at least 50 MB: 10,000,000 bytes is
            // raised to 52,428,800 and shown as "50.0MB", while 104,857,600 bytes shows as
            // "100.0MB".
            double fSize = Double.parseDouble(bookInfo.fileSize);
            if (fSize < 52428800) {
                fSize = 52428800;
            }
            fSize = fSize / (1024 * 1024);
            strMsg = String.format(Locale.getDefault(), "해당 기기의 저장공간이 부족합니다.\n해당 도서를 다운로드 받으려면 %.1fMB의 공간이 필요합니다.\n공간 확보 후 다운로드를 진행해주세요.", fSize);
            bookInfo.fileDownError = strMsg;
            nRet = 20;
            bookInfo.fileDownErrorCode = String.valueOf( nRet );
        }

        AppLog.info("sd card = " + strMsg);

        // After the mapping above nRet can only be 0, 20 or 99009, so nRet > 0 means an error.
        if(nRet > 0 && isDialogShow)
        {
            final String finalStrMsg = strMsg;
            // Posting to the main looper lets download threads call this method; the UI work runs
            // on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The shared dialog field is dismissed first, so repeated failures leave only
                    // one popup on screen.
                    if(dialog != null)
                        dialog.dismiss();

                    // Both buttons only close the popup; the caller acts on the returned code.
                    dialog = CommonDialogs.showConfirmPopup(context, false, getString(R.string.noti_str), finalStrMsg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

        return nRet;
    }

    /**
     * Prefers the external cache and uses internal cache storage when getExternalCacheDir returns
     * null.
     */
    public String getCachePath()
    {
        File cacheDir;
        if (getExternalCacheDir() == null)
        {
            cacheDir = getCacheDir();
        }
        else
        {
            cacheDir = getExternalCacheDir();
        }
        return cacheDir.getAbsolutePath();
    }

    public String getCertPath()
    {
        return new File(getAppDataDir(), "cert").getAbsolutePath();
    }

    public String getLicPath()
    {
        return new File(getAppDataDir(), "lic").getAbsolutePath();
    }

    /**
     * The parent of the files dir is the app's private data directory; the cert, lic and
     * shared_prefs paths all sit directly under it.
     */
    public String getAppDataDir()
    {
        return getFilesDir().getParent();
    }

    public String getBookDbPath()
    {
        return getDatabasePath("sbooks.db").getAbsolutePath();
    }

    public String getFilesPath()
    {
        return getFilesDir().getAbsolutePath();
    }

    public String getLogPath()
    {
        return new File(getFilesPath(), "log").getAbsolutePath();
    }

    public String getSharedPrefsPath()
    {
        return new File(getAppDataDir(), "shared_prefs").getAbsolutePath();
    }

    public Activity getCurrentActivity()
    {
        return currentActivity;
    }

    public static EBookCaseApplication getInstance()
    {
        return instance;
    }

    /**
     * Each call builds a new cipher; the static encryptor is built by this method once, when the
     * class loads.
     */
    public static SecretCipher createConfig()
    {
        return new SecretCipher.DefaultCipher();
    }

    /**
     * Returns the same object as getInstance().
     */
    public static EBookCaseApplication Instance()
    {
        return instance;
    }

    public static SecretCipher getEncryptor()
    {
        return encryptor;
    }

    /**
     * Synchronized so that concurrent first calls create only one FirebaseAnalytics reference;
     * later calls reuse it.
     */
    public synchronized FirebaseAnalytics getFirebaseAnalytics()
    {
        if ( firebaseAnalytics == null )
        {
            firebaseAnalytics = FirebaseAnalytics.getInstance( this );
        }
        return firebaseAnalytics;
    }


    @Override public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );

        AppLog.logDebug( "test", "Application onConfigurationChanged fontScale: " + newConfig.fontScale );
        AppLog.logDebug( "test", "Application onConfigurationChanged keyboardHidden: " + newConfig.keyboardHidden );
        AppLog.logDebug( "test", "Application onConfigurationChanged locale: " + newConfig.locale );
        AppLog.logDebug( "test", "Application onConfigurationChanged orientation: " + newConfig.orientation );
        AppLog.logDebug( "test", "Application onConfigurationChanged screenLayout: " + newConfig.screenLayout );
    }

    /**
     * Each step below relies on the ones before it; see the comments further down for the specific
     * dependencies.
     */
    @Override public void onCreate()
    {
        super.onCreate();

        // theme setting 1 selects dark mode
        if(AppPreferences.Companion.getInstance().getTheme() == 1)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // The dark mode choice above comes before this, and the steps below depend on order.
        // eInkActivities and context must exist before the tracker listener and the storage calls
        // use them.
        // FirebaseInitProvider does this before onCreate on a device; it returns the app already made.
        FirebaseApp.initializeApp(this);
        // Crashlytics is reached only after FirebaseApp.initializeApp, so the default app exists
        // when collection is enabled.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        AppLog.info("EBookCaseApplication Create");

        AppPreferences.Companion.getInstance().setAppPackageName(this.getPackageName());

        // Must run before the lifecycle listener is added, because onEvent checks for the EINK
        // type.
        initProjectType();

        eInkActivities = new ArrayList<>();

        // From here getSdCardPath and getSecondaryStorageDirs can use the static context.
        context = getApplicationContext();
        // The crash handler receives the previous default handler along with the base context and
        // content resolver.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getBaseContext(), getContentResolver(), Thread.getDefaultUncaughtExceptionHandler()));

        // Crash reports carry the decrypted stored value, or "non-login" when it is null.
        FirebaseCrashlytics.getInstance()
                .setUserId((AppPreferences.Companion.getInstance().getDecryptedDieffect() != null) ? AppPreferences.Companion.getInstance().getDecryptedDieffect() : "non-login");

        // ViewerBridge adds its own listener when it is created (see ViewerBridge()).
        ActivityLifecycleTracker.setApplication(this);
        ActivityLifecycleTracker.getInstance().addListener(new ActivityLifecycleTracker.LifecycleListener()
        {
            @Override
            public void onStateChanged(Activity activity, boolean isBackground, int reason)
            {
                AppLog.logError("ebookcse", "isBackground:"+isBackground + "   REASON : " +reason );
            }

            @Override
            public void onEvent(Activity activity, Bundle savedInstanceState, int nAction)
            {
                AppLog.logError("ebookcse", "activity:"+activity.getLocalClassName() + "   TYPE : " + nAction);

                if ( isProjectType(ProjectType.EINK) )
                {
                    // 2: activity created, 6: activity destroyed
                    if ( nAction == 2 )
                    {
                        // Ignoring an activity that is already tracked keeps a second wrapper from
                        // stacking on its window callback.
                        if ( eInkActivities.contains( activity ) )
                        {
                            return;
                        }
                        eInkActivities.add( activity );
                        Window window = activity.getWindow();
                        Window.Callback currentCallback = window.getCallback();
                        // The new callback wraps the current one, so touch counting sits in front
                        // of the activity's own window handling.
                        window.setCallback( new TouchCountingWindowCallback( currentCallback ) );
                    }
                    else if ( nAction == 6 )
                    {
                        eInkActivities.remove(activity);
                        // On destroy the activity is untracked and its window callback is cleared.
                        activity.getWindow().setCallback(null);
                    }
                }
            }
        });

        DevSettings.configureServerUrls();

        File sd = context.getExternalFilesDir( null );
        // Stored with a trailing separator; the KITKAT branch of getExternalStoragePath skips the
        // volume equal to this value.
        AppPreferences.Companion.getInstance().setInternalSd( sd.getAbsolutePath() + File.separator );

        AppLog.warnTagged( tag, "sd : " + sd.getAbsolutePath() );

        String filePath = getSdCardPath();
        // checkPathSpace answers 0 when the path is ready, 1 when space is short and 2 when no
        // card is found.
        int nResult = AppPreferences.Companion.getInstance().checkPathSpace( filePath );
        // When storage is missing or full, the BelnoVex setup, setSkipCheck(false) and
        // setCurrentActivity(null) below are all skipped.
        if ( nResult == 2 || nResult == 1 ) // sd card not found or not enough space
        {
            return;
        }

        BelnoVexManager.setAppKey( "YOUR_BELNOVEX_APP_KEY" );
        BelnoVexManager.setAppSecret( "YOUR_BELNOVEX_APP_SECRET" );

        // skipCheck and currentActivity are static, so these resets affect every reader in the
        // process.
        setSkipCheck( false );
        setCurrentActivity( null );
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        AppLog.logDebug( "test", "Application onLowMemory" );
    }

    @Override public void onTerminate()
    {
        super.onTerminate();
    }

    public Uri getCurrentUri()
    {
        return currentUri;
    }

    public void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }

    public void setCurrentUri(Uri uri)
    {
        currentUri = uri;
    }

    /**
     * category must not be null, and any category starting with "47" qualifies; "5".equals also
     * handles a null fileType without throwing.
     */
    public boolean isCategory47FileType5(BookInfo bookInfo)
    {
        if(bookInfo.category.startsWith("47") && "5".equals(bookInfo.fileType))
            return true;
        else
            return false;
    }

    /**
     * Same category test as above, with fileType "1".
     */
    public boolean isCategory47FileType1(BookInfo bookInfo)
    {
        if(bookInfo.category.startsWith("47") && "1".equals(bookInfo.fileType))
            return true;
        else
            return false;
    }

    /** True when the book storage is found and has room (checkPathSpace answers 0), as onCreate checks it. */
    public boolean isStorageReady()
    {
        return AppPreferences.Companion.getInstance().checkPathSpace(getSdCardPath()) == 0;
    }

    // Link requests SchemeReceiver hands on (trlibrary / login hosts, a content:// or file:// book to import).
    private boolean openTrLibraryRequested;
    private boolean openLoginRequested;
    private boolean importedFromIntent;
    private Uri importedUri;

    /**
     * This setter and the two below only store their flag for later reads.
     */
    public void setOpenTrLibraryRequested(boolean requested)
    {
        openTrLibraryRequested = requested;
    }

    public void setOpenLoginRequested(boolean requested)
    {
        openLoginRequested = requested;
    }

    public void setImportedFromIntent(boolean imported)
    {
        importedFromIntent = imported;
    }

    public void setImportedUri(Uri uri)
    {
        importedUri = uri;
    }

    public Uri getImportedUri()
    {
        return importedUri;
    }

    /**
     * Writes the static field, so the value is shared process-wide rather than held per instance.
     */
    public void setSkipCheck(boolean skipCheck)
    {
        EBookCaseApplication.skipCheck = skipCheck;
    }

    public boolean getSkipCheck()
    {
        return skipCheck;
    }

    /**
     * The argument must not be null; a null this.projectType simply yields false.
     */
    public boolean isProjectType(ProjectType projectType)
    {
        return projectType.equals(this.projectType);
    }

    public ViewerHelper getViewerHelper()
    {
        return viewerHelper;
    }

    /**
     * Screen helper of the E-ink build: refreshScreen redraws the whole window of the screen in
     * front, which makes the panel do a full refresh.
     */
    public class ViewerHelper
    {
        /**
         * Does nothing when no current activity is set, as is the case right after onCreate;
         * invalidate only schedules the redraw.
         */
        public void refreshScreen()
        {
            Activity activity = getCurrentActivity();
            if (activity != null)
            {
                activity.getWindow().getDecorView().invalidate();
            }
        }
    }

    public  Object getEinkDevice()
    {
        return einkDevice;
    }

    /**
     * Returns the app's external files dir with a trailing separator when internal storage is
     * chosen; otherwise it returns the external download path and records it in preferences. It
     * returns "nosdcard" when no external path exists or when any step throws.
     */
    public String getSdCardPath()
    {
        String path = "nosdcard";
        try
        {
            AppLog.debugTagged(tag, "AppPreference.getIsStorageInInternal() = " +AppPreferences.Companion.getInstance().isStorageInternal());
            if ( AppPreferences.Companion.getInstance().isStorageInternal() )
            {
                // Any exception, such as a null files dir, is caught below and leaves the result
                // as "nosdcard".
                path = context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
            }
            else
            {
                String sdPath = getExternalStoragePath();

                if ( sdPath != null )
                {
                    AppPreferences.Companion.getInstance().setExternalSd( sdPath );
                    path = sdPath;

                }
                else
                {
                    return "nosdcard";
                }
            }
        }
        catch (Exception e)
        {
        }
        AppLog.logDebug(tag, "getSDCardPath = " + path);
        return path;
    }

    /**
     * Moves rootPath under the files dir, starting at its first "Android" segment, or else at
     * "FenvovikEBookStore". For example, ".../Android/data/x" becomes filesPath + "/Android/data/x".
     * rootPath must contain one of the two tags, or indexOf gives -1 and substring throws.
     */
    public String getBookFilePath(BookInfo bookInfo) {
        String tag = "Android";
        int index;
        if (bookInfo.rootPath.contains("Android")) {
            index = bookInfo.rootPath.indexOf(tag);
        } else {
            tag = "FenvovikEBookStore";
            index = bookInfo.rootPath.indexOf(tag);
        }
        return EBookCaseApplication.getInstance().getFilesPath() + File.separator + bookInfo.rootPath.substring(index);
    }

    private static EBookCaseApplication instance   = null;
    /**
     * Built at class load through createConfig, so it exists before any instance does.
     */
    private static final SecretCipher encryptor = createConfig();
    private static boolean      skipCheck  = false;
    private static final String emptyValue = null;
    private static Context context = null;
    private static Activity currentActivity = null;
    private static Uri currentUri = null;
    private static final String tag = EBookCaseApplication.class.getSimpleName();
    private boolean background = false;
    /**
     * Popup shared by checkSdCardSpace; it is only touched inside runnables on the main thread.
     */
    private Dialog dialog;
    private final ViewerHelper viewerHelper = new ViewerHelper();

    private boolean analyticsEnabled = false;
    private FirebaseAnalytics firebaseAnalytics = null;
    private final HashMap extras = new HashMap();

    /**
     * Runs at class load, before any instance exists, so vector resources are enabled before the
     * first view inflates.
     */
    static
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
        {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled( true );
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of the string's bytes in the platform default charset, or
     * "" when anything fails. A null input throws inside the try, so it also returns "".
     */
    public String hashSha256(String s)
    {
        String hashtext = "";

        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            // calculate the message digest of the input string
            byte[] messageDigest = md.digest(s.getBytes());

            // Convert byte array into signum representation
            BigInteger no = new BigInteger(1, messageDigest);

            // Convert message digest into hex value
            hashtext = String.format("%064x", no);

            AppLog.debugTagged(tag, "hashSHA256 - " + hashtext);
        }
        catch (Exception e)
        {
            AppLog.errorTagged(tag, "hashSHA256 error - " + e);
        }
        return hashtext;
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled)
    {
        this.analyticsEnabled = analyticsEnabled;
    }

    public void setBackground(boolean background)
    {
        this.background = background;
    }

    public void logFirebaseEvent(String eventString)
    {
        logFirebaseEvent(eventString, new Bundle());
    }

    /**
     * When the field is null, getFirebaseAnalytics fills it, so the logEvent call below always has
     * an instance.
     */
    public void logFirebaseEvent(String eventString, Bundle eventBundle)
    {
        if (firebaseAnalytics == null)
        {
            getFirebaseAnalytics();
        }

        firebaseAnalytics.logEvent(eventString, eventBundle);
        AppLog.debugTagged(tag, "setLogFirebaseAnalytics event: " + eventString);
    }

    public void setFirebaseUserProperty(String key, String value)
    {
        if (firebaseAnalytics == null)
        {
            getFirebaseAnalytics();
        }

        firebaseAnalytics.setUserProperty(key,value);
        AppLog.debugTagged(tag, "setUserPropertyFirebaseAnalytics key: " + key + ", value: " + value);
    }

    /**
     * Chosen from the package name in initProjectType; B2C covers every unlisted package.
     */
    public enum ProjectType
    {
        B2C,
        SAMSUNG,
        EINK,
        ONESTORE
    }

    /** An analytics event with one value (e.g. "on"/"off", a colour name). */
    public void logEvent(String eventString, String value)
    {
        // The single value travels under the key "value" in the event bundle.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("value", value);
        logFirebaseEvent(eventString, eventBundle);
    }
}
