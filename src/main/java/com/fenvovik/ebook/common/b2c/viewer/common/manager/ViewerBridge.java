/*
 * Singleton that sits between the book list screens and the ePub, PDF, comic and audio viewer
 * activities. openBook prepares shared reading state, runs an open sync through
 * SynchronizationManager when the book qualifies, and launches the matching viewer; onCloseViewer
 * runs the close sync, and synchronize, the SyncListener callback, hands the outcome to the
 * registered listeners. A VIEWER state of READY, OPEN or CLOSE, together with the openPending and
 * finishing flags, orders these steps, so a resume asked for during a close sync waits until that
 * sync ends. The bridge also follows activity lifecycle events to know which viewer screen is
 * live, forwards read-aloud and media-key handling to AudioService and the viewer, and keeps the
 * screen on for a bounded time. It reports open errors to the server and the user, and store-side
 * helpers fetch file details for a book and write the resulting rows through BookDao.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norronex.epub.parser.ocf.EpubFileSystemException;
import com.norronex.epub.parser.opf.XmlPackageException;
import com.norronex.epub.parser.ops.XmlNavigationException;
import com.norronex.epub.viewer.BookHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ActivityLifecycleTracker;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.Endpoint;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.ElectronicFileType;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.drm.dalrinex.DRMException;
import app.drm.DrmUtil;
import com.fenvovik.ebook.common.b2c.manager.BookShelfCoverManager;
import com.fenvovik.ebook.common.b2c.manager.CoverCacheUtil;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.FileZipInfo;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.service.EarphoneReceiver;
import com.fenvovik.ebook.common.b2c.service.SyncService;
import com.fenvovik.ebook.common.b2c.ui.download.DownloadErrorActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker;
import com.fenvovik.ebook.common.b2c.util.InstallException;
import com.fenvovik.ebook.common.b2c.util.BookFileChecker;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import orientation.ScreenOrientationHelper;
import com.fenvovik.ebook.common.b2c.viewer.audio.AudioListActivity;
import com.fenvovik.ebook.common.b2c.viewer.audio.AudioPlayActivity;
import com.fenvovik.ebook.common.b2c.viewer.comic.ComicBookmarkListActivity;
import com.fenvovik.ebook.common.b2c.viewer.comic.ComicSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.comic.ViewerComicMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.ImageShareActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.PageSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.ReadCompleteActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.RegionSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.setting.ViewerSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.speeechMode.SpeechModeListener;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SyncListener;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FileUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingDialog;
import com.fenvovik.ebook.common.b2c.viewer.epub.CommentsListActivity;
import com.fenvovik.ebook.common.b2c.viewer.epub.ContentsListActivity;
import com.fenvovik.ebook.common.b2c.viewer.epub.ImageViewer;
import com.fenvovik.ebook.common.b2c.viewer.epub.SearchResultActivity;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerMemoActivity;
import com.fenvovik.ebook.common.b2c.viewer.pdf.ViewerPdfMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.BCPdfView;
import viewer.ErrorMessages;
import viewer.WindowHelper;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements SyncListener so that the SynchronizationManager built in initViewer, which is given
 * this bridge, reports every sync result back through synchronize.
 */
public class ViewerBridge implements SyncListener{

    private static final String TAG = "ViewerBridge";
    /**
     * READY lets resumeViewer open at once and makes finishCurrentViewer do nothing. OPEN is set
     * by initViewer and resumeViewer, and CLOSE is set by onCloseViewer until synchronize delivers
     * the close data.
     */
    public enum VIEWER{READY, START, OPEN, CLOSE, SYNC}
    /**
     * The single shared instance is made lazily by getInstance and keeps a Context and activities
     * in its fields, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static ViewerBridge instance = null;
    /**
     * Context of the last initViewer call. showDownloadError casts it to Activity, and synchronize
     * stops SyncService through it.
     */
    private Context context = null;
    /**
     * Error popup made by showDownloadError; its button handlers dismiss it and, for two of them,
     * also null it.
     */
    private Dialog dialog;
    /**
     * Book prepared by initViewer; resumeViewer and the open-sync result in synchronize relaunch
     * the viewer with it.
     */
    private BookInfo bookInfo;
    /**
     * Receives reading results after a close sync, and onCloseViewer does nothing while it is
     * null. setOnViewerCloseListener replaces it with a wrapper that adds the played audio ids.
     */
    private CloseDataListener closeDataListener;
    /**
     * Called from synchronize when a close sync ends, with the book id, rounded progress, bookmark
     * count, lock and last-updated value held in ViewerState and ViewerSettings.
     */
    public interface CloseDataListener{
        void onCloseData(long bookId, double currentPage, long bookmarkCount, String bookLock, Date date);
    }

    private ResultListener resultListener;
    /**
     * True for 2000 ms after a press passes checkClickDelay, so repeated play/pause presses in
     * that window are dropped.
     */
    private boolean clickDelayed = false;
    /**
     * Shared BookInfo2 singleton that setBookInfo refills for each book. It goes to the viewer in
     * the start intent and to the open sync.
     */
    private BookInfo2 viewerInfo;
    /**
     * Made per book in initViewer. openOrSync and onCloseViewer use it, so they assume an earlier
     * initViewer.
     */
    private SynchronizationManager syncManager;
    private LoadingDialog progressDialog;
    /**
     * Lifecycle type code last recorded together with detectedActivity; it is 0 after a type 6
     * event.
     */
    private int detectedType;
    /**
     * Viewer given through setViewerActivity or onViewerCreated. The pause, TTS, finish and page
     * methods act on it; it is separate from detectedActivity, which the lifecycle callbacks keep.
     */
    private Activity viewerActivity = null;
    /**
     * Viewer or audio screen last seen through lifecycle events. openBook and startViewerActivity
     * check it to hand a book to an audio player that is already running.
     */
    private Activity detectedActivity = null;
    public SyncDataListener syncDataListener;
    private SpeechModeListener speechListener;
    private ComponentName componentName;
    private AudioManager audioManager;
    private EarphoneReceiver headsetReceiver;
    private Handler displayHandler;
    /**
     * Clears keep-screen-on when the delay from getScreenTimeout runs out. It is made once per
     * lock cycle and dropped by releaseDisplayLock.
     */
    Runnable displayLockRunnable;
    /**
     * Last text given to setCurrentSpeechText, returned by getCurrentText.
     */
    private String currentText;
    /**
     * Static read-aloud flag, set by onAudioPlay and cleared by onAudioFinished; togglePlayTts
     * reads it to choose between pausing and playing.
     */
    public static boolean ttsPlaying = false;
    private VIEWER viewerState = VIEWER.READY;
    /**
     * Set when resumeViewer is called while an open or close is in flight; the CLOSE branch of
     * synchronize then resumes the viewer.
     */
    private boolean openPending = false;
    /**
     * Set just before the bridge itself finishes a viewer. onCloseViewer skips the close sync
     * while it is set and clears it on every call.
     */
    private boolean finishing = false;

    /**
     * Told 3000 when an open sync ends with that code, in which case the viewer is not started.
     */
    public interface ResultListener {
        void onResult(int code);
    }

    public interface SyncDataListener{
        void onSyncDataReady(String viewPosition, String bookmark, String annotation, String options, boolean screenIsNightMode);
    }

    /**
     * Close data as CloseDataListener gives it, plus the ids of the books played in the audio
     * player since the last close.
     */
    public interface ViewerCloseListener {
        void closeViewerData(long bookKey, double percent, long bookmarkCount, String lockpw, Date readCompleteDate, Set<Long> idSet);
    }

    public interface ViewerStatusListener {
        void onViewerStatusChanged(int respCode);
    }

    /**
     * The host screen that can find, download and open another book, asked for by the audio list,
     * the audio player and the read complete screens.
     */
    public interface DownloadRequester {
        void onOpenBookRequested(String barcode, String subBarcode, String fileType, String showType, boolean isDownload);
    }

    public DownloadRequester downloadRequester;
    /**
     * Grows through saveBookKeys. The close wrapper made by setOnViewerCloseListener hands the
     * whole set over and starts a new one.
     */
    private Set<Long> playedBookKeys = new HashSet<Long>();
    /**
     * Set when a call pauses the viewer; the end of the call resumes reading only when it is set.
     */
    private boolean interrupted = false;


    /**
     * Hears every activity's lifecycle from ActivityLifecycleTracker (the application registers the
     * tracker in onCreate, before any screen creates this bridge).
     */
    private ViewerBridge() {
        // The constructor runs only for the single instance, so this listener is registered once
        // per process. Creation-type events go to onActivityDetected, and background changes go to
        // removeDetectedActivity.
        ActivityLifecycleTracker.getInstance().addListener(new ActivityLifecycleTracker.LifecycleListener() {
            @Override
            public void onEvent(Activity activity, Bundle bundle, int event) {
                notifyActivityEvent(activity, event);
            }

            @Override
            public void onStateChanged(Activity activity, boolean inBackground, int event) {
                notifyBackgroundChanged(activity, inBackground, event);
            }
        });
    }

    /**
     * Creates the bridge on the first call, which also registers the lifecycle listener, and
     * returns the same object afterwards.
     */
    public static ViewerBridge getInstance() {
        if (instance == null)
            instance = new ViewerBridge();
        return instance;
    }

    /**
     * Launches the viewer class that matches the book's file type, with viewerInfo as
     * VIEWER_BOOKINFOVO. When the audio player is the detected screen, it broadcasts
     * actionDownPlay instead so that screen takes the book. Types with no case return without
     * launching. An exception puts the state back to READY, so a later resumeViewer can open
     * again.
     */
    private void startViewerActivity(Context context, BookInfo bookinfo) {
        Intent intent = new Intent();
        FileType.Type type;
        try {
            // The type depends on stp, fileType, samYn and audioYn together. The analytics event
            // name embeds it, for example "A" + PDF + "Viewer_StartCount".
            type = FileType.getFileType(bookinfo.stp, bookinfo.fileType, bookinfo.samYn, bookinfo.audioYn);
            EBookCaseApplication.getInstance().logFirebaseEvent("A" + type + "Viewer_StartCount");
            Class<?> viewerClass;
            switch (type) {
                case ePUB:
                case MOVIE:
                case KIDS:
                    viewerClass = ViewerEpubMainActivity.class;
                    break;
                case PDF:
                    viewerClass = ViewerPdfMainActivity.class;
                    break;
                case ZIP:
                    // For comic and audio books the loading dialog is closed before launching; the
                    // ePub and PDF types leave it to other dismissProgress calls.
                    dismissProgress();
                    viewerClass = ViewerComicMainActivity.class;
                    break;
                case MP3:
                case WMA:
                    dismissProgress();
                    viewerClass = AudioPlayActivity.class;
                    break;
                default:
                    return;
            }
            intent.setClass(context, viewerClass);
            intent.putExtra("VIEWER_BOOKINFOVO", viewerInfo);
            // With the audio player in front, the book travels over a local broadcast and the
            // intent built above is never started.
            if (detectedActivity != null && detectedActivity instanceof AudioPlayActivity) {
                Intent audioDownPlay = new Intent(AudioService.actionDownPlay);
                audioDownPlay.putExtra("BOOKINFO", bookinfo);
                LocalBroadcastManager.getInstance(context).sendBroadcast(audioDownPlay);
            } else {
                // NEW_TASK lets the start work from a non-Activity context such as the
                // application.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            AppLog.error3(TAG, "Viewer", e);
            viewerState = VIEWER.READY;
        }
    }

    /**
     * Makes sure an SNS upload counter row and an auto SNS counter row exist for this user and
     * book, inserting a zero-count row only when its count query returns 0. Without device
     * identifiers nothing is written. Errors are only logged, so openBook carries on.
     */
    private void updateBookStatus(BookInfo bookinfo){
        try {
            if (AppPreferences.hasDeviceIdentifiers()) {
                String userId = AppPreferences.getDecryptedDieffect();
                BookDao dao = BookDao.getInstance();
                int count = dao.countSnsCount(userId, bookinfo.barCode, bookinfo.subBarcode, (int) bookinfo.service_type, bookinfo.fileType);
                int autoCount = dao.checkAutoSnsCountExist(userId, bookinfo.barCode, bookinfo.subBarcode, (int) bookinfo.service_type, bookinfo.fileType);
                if (count == 0)
                    dao.insertSnsUploadCount(userId, bookinfo.barCode, bookinfo.subBarcode, (int) bookinfo.service_type, 0, bookinfo.fileType);
                if (autoCount == 0)
                    dao.insertAutoSnsUploadCount(userId, bookinfo.barCode, bookinfo.subBarcode, (int) bookinfo.service_type, bookinfo.fileType);
            }
        } catch (Exception e) {
            AppLog.error3(TAG, "Viewer", e);
        }
    }

    /**
     * Asks the server for the book's file details and, on result code "0000", writes a BookDao row
     * built from a clone of the given book. The call is asynchronous and nothing here waits for
     * it. The barcode parameters are added only when both are non-null.
     */
    private void requestFileInfo(final BookInfo bookinfo, final Context context){
        AppLog.debug2(TAG, "requestFileInfo = " + bookinfo.barCode + "    " + bookinfo.subBarcode);
        ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.myroomFileInfo);
        if (bookinfo.barCode != null && bookinfo.subBarcode != null) {
            request.addParam("barcode", bookinfo.barCode);
            request.addParam("subBarcode", bookinfo.subBarcode);
        }
        ApiClient.request(context, request, false, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response)
            {
                try {
                    AppLog.debug2(TAG, "file info done");
                    // A null response ends the callback with no row written.
                    if (response == null)
                        return;
                    // The row edits in updateBookFromFile go to this clone and leave the caller's
                    // object alone; updateFreeBookState below does change the original.
                    BookInfo book = bookinfo.clone();

                    // The endpoint check makes sure the body belongs to the file-info request
                    // before it is parsed.
                    if (response.getEndpoint() == (Endpoint.LibraryEndpoints.myroomFileInfo)) {
                        JSONObject json = new JSONObject(response.getBody());
                        String resultCode = json.optString("resultCode");
                        Gson gson = new GsonBuilder().create();
                        AppLog.debug2(TAG, "file info = " + resultCode);
                        if (resultCode.equals("0000")) {
                            Type listType = new TypeToken<FileZipInfo>() {}.getType();
                            FileZipInfo fileInfo;
                            // resultData is parsed as a FileZipInfo. Any JSON or mapping error
                            // lands in the catch and is only printed.
                            fileInfo = gson.fromJson(new JSONObject(response.getBody()).optString("resultData"), listType);
                            updateBookFromFile(fileInfo, book);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Takes one of two paths. A ZIP row whose direction and scroll are both "NON" is
            // updated in place with the server's size, direction and scroll and drmType 2.
            // Anything else is stored as a new row with the server's file type, size, change time,
            // direction and scroll, and then the free-book marking runs. bookID is set to 0 on
            // both paths before writing.
            private void updateBookFromFile(FileZipInfo pageFile, BookInfo book) throws InstallException {
                if (pageFile == null)
                    return;
                if (book.pageDirection.equals("NON")
                        && book.pageScroll.equals("NON")
                        && book.fileType.equals(ElectronicFileType.ZIP.getTypeNumber1())) {
                    book.rootPath = EBookCaseApplication.getInstance().getSdCardPath()
                            + book.generateRootPath("");
                    book.fileSize = pageFile.getFileSize();
                    book.pageDirection = pageFile.getPageDirection();
                    book.pageScroll = pageFile.getPageScroll();
                    book.drmType = 2;
                    book.bookID = 0;
                    BookDao.getInstance().updateBookInfo(book);
                } else {
                    // On the insert path an isFreeBookYn of "N" becomes "Y" on the clone only; the
                    // original keeps its value for updateFreeBookState to test.
                    if(book.isFreeBookYn.equals("N")) book.isFreeBookYn="Y";
                    book.fileType = pageFile.getFileType();
                    book.rootPath = EBookCaseApplication.getInstance().getSdCardPath()
                            + book.generateRootPath("");
                    book.fileSize = pageFile.getFileSize();
                    book.fileChgeDttm = pageFile.getFileChgeDttm();
                    book.pageDirection = pageFile.getPageDirection();
                    book.pageScroll = pageFile.getPageScroll();
                    book.bookID = 0;
                    BookDao.getInstance().insertBookInfo(book);
                    updateFreeBookState();
                }
            }

            // Acts on the original book only when its isFreeBookYn is "Y". It sets isFreeBookYn
            // "N", freeYn "Y", shelf 1, status "2", service type 9 and the current time as recent
            // and rent date. It then inserts the book once with its existing userId and again
            // under the decrypted user id when one is present.
            private void updateFreeBookState(){
                if (bookinfo.isFreeBookYn.equals("Y")) {
                    bookinfo.bookshelfOid = 1;
                    bookinfo.isFreeBookYn = "N";
                    bookinfo.freeYn = "Y";
                    bookinfo.status = "2";
                    bookinfo.service_type = 9;
                    bookinfo.recentDate = TimeUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
                    bookinfo.rent_date = TimeUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
                    BookDao.getInstance().insertBookInfo(bookinfo);
                    if ((AppPreferences.getDecryptedDieffect() != null) && (AppPreferences.getDecryptedDieffect().length() >0) ) {
                        bookinfo.userId = AppPreferences.getDecryptedDieffect();
                        BookDao.getInstance().insertBookInfo(bookinfo);
                    }
                }
            }

        }, false);
    }


    private void setPageText(String text) {
        currentText = text;
    }

    /**
     * Seeds ViewerState for a new open. The book id stored through setLastSyncTime comes back as
     * the first argument of onCloseData, the root path becomes the base path and the newBook flag
     * the ready flag. The last-updated value is cleared so an earlier book's value is not reported
     * at close.
     */
    private void initReadingState(BookInfo bookinfo){
        ViewerState.setLastSyncTime(bookinfo.bookID);
        ViewerState.setBasePath(bookinfo.rootPath);
        ViewerState.setReady(isNewBook(bookinfo));
        ViewerState.setUnused(bookinfo.service_type);
        ViewerState.setLastUpdated(null);
    }

    /**
     * Points ReaderState at the book's root path, makes sure the settings file exists, stores the
     * book's lock password and fills missing defaults. The stored lock is what saveReadPosition
     * and the close data report. It uses the context field, so initViewer must run first, as
     * openBook does.
     */
    private void resetViewerState(BookInfo bookinfo){
        ReaderState.setBookId(bookinfo.rootPath);
        ViewerSettings.getInstance().ensureFileExists();
        ViewerSettings.getInstance().setViewerLock(bookinfo.lockpw);
        ViewerSettings.getInstance().initDefaultsIfMissing(context);
    }

    /**
     * Only the exact string "Y" counts as new.
     */
    private boolean isNewBook(BookInfo bookinfo) {
        return bookinfo.newBook.equals("Y");
    }

    /**
     * Marks the bridge OPEN, keeps the context, fixes the book's root path for its storage kind
     * and builds a SynchronizationManager bound to this book. For books where
     * isCategory47FileType5 is true and that sit under the app's files directory, the path is
     * rebuilt with buildLocalPath. Service type 3 skips the file check, and every other book goes
     * through BookFileChecker.
     */
    private void initViewer(Context context, BookInfo bookinfo){
        viewerState = VIEWER.OPEN;
        this.context=context;
        boolean isType5 = EBookCaseApplication.getInstance().isCategory47FileType5(bookinfo);
        AppLog.debug2(TAG, "initViewer path  = " + bookinfo.rootPath);
        if(isType5 && bookinfo.rootPath.contains(EBookCaseApplication.getInstance().getFilesDir().getAbsolutePath())){
            bookinfo.rootPath = buildLocalPath(bookinfo.rootPath, true);
        }else if(bookinfo.service_type == 3){
            AppLog.debug2(TAG, "SERVICE_TYPE_MYBOOK pass");
        }
        else{
            BookFileChecker.checkFileExists(bookinfo,false);
        }

        this.bookInfo=bookinfo;
        syncManager = new SynchronizationManager(context, bookInfo, this);
        AppLog.debug2(TAG, "ViewerBridge::startViewer");
    }

    /**
     * Resets the state to READY. It finishes the current viewer only if it is an ePub viewer not
     * yet destroyed or a PDF viewer whose view is open; comic and audio viewers are left running.
     * The finishing flag is set around finish() and cleared right after it.
     */
    public void finishRecentViewerLimit() {
        try {
            viewerState = VIEWER.READY;
            if (viewerActivity instanceof  ViewerEpubMainActivity) {
                if (((ViewerEpubMainActivity) viewerActivity).wasDestroyed()) {
                    return;
                } else {
                    finishing = true;
                    AppLog.info2(TAG, "epub recentViewerInfoLimit");
                    viewerActivity.finish();
                }
                finishing = false;
            } else if ((viewerActivity instanceof  ViewerPdfMainActivity)) {
                if (((ViewerPdfMainActivity)viewerActivity).getPdfView() == null || !((ViewerPdfMainActivity)viewerActivity).getPdfView().isOpened())
                    return;
                else {
                    finishing = true;
                    AppLog.info2(TAG, "pdf recentViewerInfoLimit");
                    viewerActivity.finish();
                }
                finishing = false;
            }
        } catch (Exception e) {
            AppLog.error3(TAG, "Viewer", e);
        }
    }

    /**
     * Closes the previous viewer before another book opens, but only while the state is not READY.
     * The audio player is kept. finishing stays set here, so if the finished viewer then reports
     * through onCloseViewer, that call skips the close sync.
     */
    private void finishCurrentViewer(){
        if (viewerState != VIEWER.READY) {
            AppLog.info2(TAG, "activity finishCurrentViewer = " + viewerActivity);
            if (viewerActivity == null)
                return;
            if ((viewerActivity instanceof ViewerEpubMainActivity) && !((ViewerEpubMainActivity) viewerActivity).wasDestroyed()) {
                finishing = true;
                viewerActivity.finish();
            } else if ((viewerActivity instanceof ViewerPdfMainActivity)
                    && ((ViewerPdfMainActivity) viewerActivity).getPdfView() != null && ((ViewerPdfMainActivity) viewerActivity).getPdfView().isOpened()) {
                finishing = true;
                viewerActivity.finish();
            } else if (viewerActivity instanceof ViewerComicMainActivity) {
                finishing = true;
                viewerActivity.finish();
            } else if (viewerActivity instanceof AudioPlayActivity) {
                return;
            } else {
                AppLog.info2(TAG, "activity = " + viewerActivity.getComponentName());
            }
        }
    }

    /**
     * Runs an open sync when the book qualifies and otherwise starts the viewer at once; with a
     * sync, the viewer is started later from synchronize. A book qualifies with an empty version
     * and a lastReadTime other than 3, the same test showProgress, setBookInfo and onCloseViewer
     * use.
     */
    private void openOrSync(Context context, BookInfo bookinfo) {
        if(viewerInfo!=null && viewerInfo.getVersion().equals("") && viewerInfo.getLastReadTime()!=3) {
            syncManager.startSync(SynchronizationManager.SYNC_TYPE.OPEN, viewerInfo);
        }
        else {
            AppLog.error4(TAG, "syncBookData free book or mybook is no sync");
            startViewerActivity(context, bookinfo);
        }
    }

    /**
     * Debounce that needs a thread with a Looper for its Handler. The first call returns false and
     * arms a 2000 ms window, and calls inside that window return true. For example, with presses
     * at 0 ms and 1500 ms the second is dropped, and one at 2100 ms passes again.
     */
    private boolean checkClickDelay(){
        if(clickDelayed) {
            AppLog.errorIfEnabled(TAG, "clickDelayed = true");
            return true;
        }
        clickDelayed = true;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                clickDelayed = false;
            }
        }, 2000);
        return false;
    }

    /**
     * Clears the synced note string and deletes the book's readposition.flk (a synced book's is in
     * its per-user folder); failures are only logged.
     */
    private void deleteReadPosition(){
        try {
            // The note string cleared here is the one synchronize stores from highlightNote, so a
            // resumed open does not reuse it.
            viewerInfo.setImagePath("");
            String path = FileUtil.joinPath(bookInfo.rootPath, BookHelper.readPositionFile);
            File readPositionFile = new File(path);
            if (readPositionFile.exists()){
                if(!readPositionFile.delete()){
                    AppLog.error4(TAG, "readPositionFile.delete failed");
                }
            }
        } catch (Exception e) {
            AppLog.error3(TAG, "Viewer", e);
        }
    }

    /**
     * Acts only for sync-eligible books, using the same test as openOrSync. If a loading dialog is
     * already showing it is dismissed rather than replaced; otherwise a new one is made and shown.
     */
    private void showProgress(Context context) {
        if ((viewerInfo != null) && (viewerInfo.getVersion().equals("")) && (viewerInfo.getLastReadTime() != 3)) {
            if ((progressDialog != null) && (progressDialog.isShowing()))
                progressDialog.dismiss();
            else {
                progressDialog = new LoadingDialog(context);
                progressDialog.showLoadingMessage();
            }
        }
    }

    /**
     * Does nothing when no dialog was made or it is already hidden.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the reading position in ViewerState and writes progress, bookmark count, lock and
     * last-updated through BookDao. currentPage is rounded, so 42.5 becomes 43 and 42.4 becomes
     * 42. The bookmark count comes from the ePub container when isEpub is true and from the comic
     * control otherwise, so non-ePub callers need a comic open. Errors are only logged.
     */
    public void saveReadPosition(boolean isEpub, double currentPage,String rootPath,String readPosition) {
        try {
            if (isEpub)
                ViewerEpubMainActivity.viewerContainer.prepareReadPosition();
            ViewerState.setBasePath(rootPath);
            ViewerState.setCurrentPath(readPosition);
            int progress = (int) Math.round(currentPage);
            AppLog.debug2(TAG, "currentReadPage : " + currentPage + ", " + progress);
            ViewerState.setProgress(progress);
            ViewerState.setPageCount(isEpub ? ViewerEpubMainActivity.viewerContainer.getBookMarks().size() : ViewerComicMainActivity.comicControl.getBookmarkInfo().size());
            BookDao.getInstance()
                    .updateReadingProgress(viewerInfo.getBookStatus(), ViewerState.getProgress(), ViewerState.getPageCount(), ViewerSettings.getInstance().getViewerLock(), ViewerState.getLastUpdated());
        } catch (Exception e) {
            AppLog.error3(TAG, "Viewer", e);
        }
    }

    /**
     * Shows the open-error popup on the UI thread, which needs the context field to be an
     * Activity. confirm_ok closes and clears the popup. error opens DownloadErrorActivity with the
     * book, whose fileDownError carries the message, then closes the popup. confirm_cancel only
     * dismisses it.
     */
    private void showDownloadError(final BookInfo bookinfo){
        AppLog.error4(TAG, "error message = " + bookinfo.fileDownError);
        try {
            if (context == null)
                return;

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View.OnClickListener confirm_ok = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null)
                                dialog.dismiss();
                            dialog = null;
                        }
                    };
                    View.OnClickListener error = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DownloadErrorActivity.class);
                            intent.putExtra("ERROR_INFO", bookinfo);
                            context.startActivity(intent);
                            if (dialog != null)
                                dialog.dismiss();
                            dialog = null;
                        }
                    };
                    View.OnClickListener confirm_cancel = new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    };

                    dialog = PopupDialogs.showConfirmCancelPopup(context, false, context.getString(R.string.noti_str),
                            context.getString(R.string.alert_viewer_open_error_msg),"확인","오류보기", confirm_ok, error,confirm_cancel);

                }
            });
        }catch (Exception e){
            AppLog.error2("Viewer Error", e);
        }
    }

    /**
     * Rebases a path on another storage root. It keeps the part from "Android" when present,
     * otherwise from "FenvovikEBookStore", and puts the files path (changeExternal true) or the SD
     * card path in front. For example, with files path F, "/sd/Android/data/x/book" becomes
     * "F/Android/data/x/book".
     */
    private String buildLocalPath(String rootPath, boolean changeExternal){
        int index = rootPath.indexOf(!rootPath.contains("Android") ? "FenvovikEBookStore" : "Android");
        StringBuilder sb = new StringBuilder();
        if(changeExternal)
            sb.append(EBookCaseApplication.getInstance().getFilesPath());
        else
            sb.append(EBookCaseApplication.getInstance().getSdCardPath());
        return sb.append(File.separator).append(rootPath.substring(index)).toString();
    }


    /**
     * Gives the delay after which setDisplayLock releases keep-screen-on: 600000 ms minus the
     * system screen-off timeout, so the screen may go dark about 600000 ms after the lock. For
     * example, a system value of 60000 gives 540000. A system value of 600000 or more gives 1, and
     * a failed settings read gives 0.
     */
    private int getScreenTimeout(){
        int time = 0;
        try {
            time = 600000;
            ContentResolver cr = EBookCaseApplication.getInstance().getApplicationContext().getContentResolver();
            AppLog.debug3("BRIGHTNESS_TIMEOUT time = " + time);

            int system_timeout = Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT);
            AppLog.debug3("system_timeout = " + system_timeout);

            if(time > system_timeout){
                time = time - system_timeout;
            }else{
                time = 1;
            }
        }catch (Exception e){
            time = 0;
            AppLog.error2("Viewer", e);
        }
        return time;
    }

    /**
     * Returns the lifecycle-detected screen, which may be the audio player, not the activity given
     * to setViewerActivity.
     */
    public Activity getViewerActivity() {
        return detectedActivity;
    }

    public void setViewerActivity(Activity activity) {
        this.viewerActivity = activity;
    }

    public void setCloseDataListener(CloseDataListener listener) {
        closeDataListener = listener;
    }

    /**
     * Called for every lifecycle event. For the ePub, PDF and comic viewers, the audio player and
     * the audio list, type 6 forgets the record, types 4, 5 and 7 leave it as it is, and any other
     * type records the activity. On E-ink builds a type 1 event also applies
     * ScreenOrientationHelper's orientation. The listed viewer sub-screens get the same
     * orientation step on type 1 under E-ink.
     */
    public void onActivityDetected(Activity activity, int type) {
        if (activity instanceof ViewerEpubMainActivity || activity instanceof ViewerPdfMainActivity || activity instanceof ViewerComicMainActivity || activity instanceof AudioPlayActivity || activity instanceof AudioListActivity) {
            if (type == 6) {
                detectedType = 0;
                detectedActivity = null;
                return;
            }
            else if (type == 4 || type == 5 || type == 7)
                return;
            else if(type == 1 && EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK))
                ScreenOrientationHelper.applyOrientation(activity);
            detectedType = type;
            detectedActivity = activity;
            AppLog.debug2(TAG, "detectedActivity ==> " + detectedActivity + ", type :: " + type);

        }
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            if (activity instanceof ImageShareActivity
                    || activity instanceof ReadCompleteActivity
                    || activity instanceof ViewerSettingActivity
                    || activity instanceof CommentsListActivity
                    || activity instanceof ContentsListActivity
                    || activity instanceof ImageViewer
                    || activity instanceof SearchResultActivity
                    || activity instanceof ViewerMemoActivity
                    || activity instanceof PageSettingActivity
                    || activity instanceof ComicSettingActivity
                    || activity instanceof ComicBookmarkListActivity
                    || activity instanceof RegionSettingActivity) {
                if (type == 1)
                    ScreenOrientationHelper.applyOrientation(activity);
            }
        }
    }

    // Forgets the detected activity once the viewer (type 4) or the audio player goes away.
    public void removeDetectedActivity(Activity activity, boolean inBackground, int type) {
        if (detectedActivity != null) {
            // A record that is not one of the three viewers is handled only when both the record
            // and the reporting screen are the audio player; an audio list record is never cleared
            // here.
            if (!(detectedActivity instanceof ViewerEpubMainActivity) && !(detectedActivity instanceof ViewerPdfMainActivity)
                    && !(detectedActivity instanceof ViewerComicMainActivity)) {
                if (!(detectedActivity instanceof AudioPlayActivity) || !(activity instanceof AudioPlayActivity))
                    return;
                // Type 4 clears the record at once. Any other type clears it only when the
                // app is in the background and the last recorded type was not 6.
                if (type == 4)
                    detectedActivity = null;
                if (detectedType == 6 || !inBackground)
                    return;
            } else {
                // Outside type 4, an ePub or PDF record survives while that viewer reads aloud, so
                // the detected screen stays set in the background.
                if (type != 4) {
                    if ((detectedActivity instanceof ViewerEpubMainActivity || detectedActivity instanceof ViewerPdfMainActivity) && isViewerTtsActive())
                        return;
                }
                if (activity == null)
                    return;
                boolean isViewer = activity instanceof ViewerEpubMainActivity || activity instanceof ViewerPdfMainActivity
                        || activity instanceof ViewerComicMainActivity;
                // Otherwise the viewer record is cleared only by a type 4 event that comes from a
                // viewer screen itself.
                if (type != 4 || !isViewer)
                    return;
            }
            detectedActivity = null;
        }
    }

    /**
     * Keeps the screen on and schedules its release after getScreenTimeout; E-ink builds skip
     * this. The handler and runnable are reused until releaseDisplayLock clears them, so repeated
     * calls post the same runnable again.
     */
    public void setDisplayLock(final Activity activity) {
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            AppLog.debug3("Viewer.setDisplayLock() return");
            return;
        }
        AppLog.debug3("Viewer.setDisplayLock()");
        // Bound to the calling thread's Looper.
        if (displayHandler == null)
            displayHandler = new Handler();
        if (displayLockRunnable == null) {
            displayLockRunnable = new Runnable() {
                @Override
                public void run() {
                    AppLog.debug3("Viewer.setDisplayLock() release");
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            };
        }
        // The flag goes on before the release is posted. After a settings failure the delay is 0
        // and the release follows almost at once.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        displayHandler.postDelayed(displayLockRunnable, getScreenTimeout());
        AppLog.debug3("setDisplayLock time = " + getScreenTimeout());
    }

    /**
     * Cancels the pending release, clears keep-screen-on at once and drops the handler and
     * runnable, so the next setDisplayLock starts fresh. It does nothing when no lock was set
     * since the last release.
     */
    public void releaseDisplayLock(Activity activity) {
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            AppLog.debug3("Viewer.setDisplayRelease() return");
            return;
        }

        AppLog.debug3("Viewer.setDisplayRelease()");
        if (displayHandler != null) {
            displayHandler.removeCallbacks(displayLockRunnable);
            displayHandler = null;
            displayLockRunnable = null;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setSpeechListener(SpeechModeListener listener) {
        this.speechListener = listener;
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    public void setSyncDataListener(SyncDataListener listener) {
        syncDataListener = listener;
    }

    /**
     * Hands the text to the speech listener if one is set.
     */
    public void speakText(String text) {
        if (speechListener != null)
            speechListener.onSpeechStart(text);
    }

    public void playAudioSegment(Context context, String audioPath, boolean autoplay) {
        context.getClass().equals(ViewerEpubMainActivity.class);
        AudioService.getInstance().initViewer(audioPath, autoplay, -1);
    }

    /**
     * Tells the speech listener the play state and starts or stops ScreenService to match. Several
     * pause paths call it with false.
     */
    public void setSpeechEnabled(boolean enabled) {
        if (speechListener != null)
            speechListener.onPlayStateChanged(enabled);
        // While reading aloud ScreenService keeps the screen-off receiver that opens the speech screen.
        Intent screenService = new Intent(EBookCaseApplication.getInstance(), com.fenvovik.ebook.common.b2c.viewer.common.lockscreen.ScreenService.class);
        if (enabled) EBookCaseApplication.getInstance().startService(screenService);
        else EBookCaseApplication.getInstance().stopService(screenService);
    }

    /**
     * Keeps the text for getCurrentText before notifying the listener, so a screen that asks later
     * gets the same text.
     */
    public void setCurrentSpeechText(String text) {
        setPageText(text);
        if (speechListener != null)
            speechListener.onTextChanged(text);
    }

    /**
     * Refills the shared BookInfo2 from a BookInfo, and later code reads the fields back under the
     * BookInfo2 names. getFilePath is the barcode (openBook's same-book test), getVersion is
     * freeCategoryCd and getLastReadTime is service_type (the sync test), and getDownloadUrl is
     * rootPath. It then points BookHelper's static file names into a per-user folder for
     * sync-eligible books, so user u gets u/bookmark.flk, and uses plain names otherwise.
     */
    public void setBookInfo(BookInfo info) {
        viewerInfo = BookInfo2.getInstance();
        viewerInfo.clear();
        viewerInfo.setBookNo((int) info.bookID);
        viewerInfo.setFilePath(info.barCode);
        viewerInfo.setBookTitle(info.subBarcode);
        viewerInfo.setBookId(info.userId);
        viewerInfo.setCoverUrl(info.orderNo);
        viewerInfo.setPubDate(info.fileType);
        viewerInfo.setCategory(info.title);
        viewerInfo.setTocPath(info.author);
        viewerInfo.setLastReadTime(info.service_type);
        viewerInfo.setSourceUrl(info.genre);
        viewerInfo.setFontName(info.publisher);
        viewerInfo.setDownloadUrl(info.rootPath);
        viewerInfo.setFileSize(info.drmType);
        viewerInfo.setUpdateTime(info.totalPage);
        viewerInfo.setUrl(info.stp);
        viewerInfo.setOwnerId(info.tts);
        viewerInfo.setSubtitle(info.category);
        viewerInfo.setLanguage(info.repTitle);
        viewerInfo.setMemo(info.sd);
        viewerInfo.setPubDate(info.fileType);
        viewerInfo.setBookType(info.bookSeq);
        viewerInfo.setVersion(info.freeCategoryCd);
        viewerInfo.setIsFree(info.freeYn);
        viewerInfo.setCoverPath(info.rep_barcode);
        viewerInfo.setBookUrl(info.coverUrl);
        viewerInfo.setStartDate(info.pageDirection);
        viewerInfo.setEndDate(info.pageScroll);
        viewerInfo.setSdCardPath(info.newBook);
        viewerInfo.setProgressRate(info.serverReadPosition);
        // Same sync-eligibility test as openOrSync: an empty version and a lastReadTime
        // (service_type) other than 3.
        if (viewerInfo.getVersion().equals("") && viewerInfo.getLastReadTime() != 3) {
            if (AppPreferences.hasDeviceIdentifiers()) {
                String userId = AppPreferences.getDecryptedDieffect() + File.separator;
                if (!userId.equals("")) {
                    // The per-user folder under the book root is created before BookHelper's names
                    // point into it.
                    File imgDir = new File(viewerInfo.getDownloadUrl() + File.separator + userId);
                    if (!imgDir.exists())
                        imgDir.mkdirs();
                    BookHelper.bookmarkFile = userId + "bookmark.flk";
                    BookHelper.bookmarkHistoryFile = userId + "bookmarkhistory.flk";
                    BookHelper.readPositionFile = userId + "readposition.flk";
                    BookHelper.annotationFile = userId + "annotation.flk";
                    BookHelper.annotationHistoryFile = userId + "annotationhistory.flk";
                    BookHelper.optionsFile = userId + "options.flk";
                }
            }
        } else {
            BookHelper.bookmarkFile = "bookmark.flk";
            BookHelper.bookmarkHistoryFile = "bookmarkhistory.flk";
            BookHelper.readPositionFile = "readposition.flk";
            BookHelper.annotationFile = "annotation.flk";
            BookHelper.annotationHistoryFile = "annotationhistory.flk";
            BookHelper.optionsFile = "options.flk";
        }
        AppLog.debug2(TAG, "userId : " + info.userId);
    }

    /**
     * Ends an open or close sync. With result 3000 it reports to resultListener during an open or
     * delivers close data during a close, then goes READY and returns without stopping
     * SyncService. Any other result during an open copies the synced group, highlight, note and
     * night flag into viewerInfo and starts the viewer, leaving the state OPEN. During a close it
     * delivers close data, goes READY and runs a pending resume.
     */
    @Override
    public void synchronize(Context context, int resultCode, String groupName, String highlight, String highlightNote, boolean isNight)
    {
        AppLog.debug2(TAG, "requestSynchronizationResult - CODE : [" + resultCode + "]");
        ReadingTimeTracker.checkEndTime(5);
        ReadingTimeTracker.checkStartTime(6);
        try {
            dismissProgress();
        } catch (Exception e) {
            AppLog.error4(TAG, "requestSynchronizationResult - ERROR : " + e);
        }

        if (resultCode == 3000) {
            if (viewerState == VIEWER.OPEN) {
                if (resultListener != null)
                    resultListener.onResult(3000);
            } else if (viewerState == VIEWER.CLOSE) {
                // closeDataListener was non-null when onCloseViewer entered CLOSE, since that
                // method enters CLOSE only then.
                closeDataListener.onCloseData(ViewerState.getLastSyncTime(), ViewerState.getProgress(), ViewerState.getPageCount(), ViewerSettings.getInstance().getViewerLock(), ViewerState.getLastUpdated());
            }
            viewerState = VIEWER.READY;
            return;
        } else {
            if (viewerState == VIEWER.OPEN){
                viewerInfo.setGroupName(groupName);
                viewerInfo.setDescription(highlight);
                // Night mode is stored as "Y" or "N" in the font-type slot.
                viewerInfo.setFontType(isNight ? "Y" : "N");
                viewerInfo.setImagePath(highlightNote);
                startViewerActivity(context, bookInfo);
            }else if (viewerState == VIEWER.CLOSE){
                closeDataListener.onCloseData(ViewerState.getLastSyncTime(), ViewerState.getProgress(), ViewerState.getPageCount(), ViewerSettings.getInstance().getViewerLock(), ViewerState.getLastUpdated());
                viewerState = VIEWER.READY;
                // The state is READY by now, so resumeViewer reopens instead of setting
                // openPending again.
                if(openPending)
                    resumeViewer(context);
            }
        }
        // Uses the context field set by initViewer, not the context parameter.
        Intent intent = new Intent(this.context, SyncService.class);
        this.context.stopService(intent);
    }

    /**
     * When READY, goes OPEN, clears last-updated, the ready flag and the stored read position, and
     * starts the viewer for bookInfo without a sync. In any other state it only marks the open as
     * pending for synchronize. Being synchronized stops two callers from both passing the READY
     * check.
     */
    public synchronized void resumeViewer(Context context){
        if (viewerState == VIEWER.READY) {
            viewerState = VIEWER.OPEN;
            openPending = false;
            ViewerState.setLastUpdated(null);
            ViewerState.setReady(false);
            deleteReadPosition();
            startViewerActivity(context, bookInfo);
        }else{
            openPending = true;
        }
    }

    /**
     * Starts the close flow when a close listener is set and the bridge is not finishing the
     * viewer itself. Sync-eligible close info starts a close sync; other info only switches the
     * manager to CLOSE.
     */
    public void onCloseViewer(BookInfo2 closeInfo) {
        AppLog.debug2(TAG, "ViewerBridge :: onCloseViewer()");
        AppLog.debug2(TAG, "readingPercentage " + ViewerState.getProgress());
        AppLog.debug2(TAG, "bookmarkCount " + ViewerState.getPageCount());
        AppLog.debug2(TAG, "ReadCompleteDate " + ViewerState.getLastUpdated());
        if (closeDataListener != null && !finishing) {
            viewerState = VIEWER.CLOSE;
            // The loading dialog is shown again only while the app's task runs and only if an
            // earlier showProgress made it.
            if (StoreLauncher.isAppTaskRunning(context)) {
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.showLoadingMessage();
            }
            // Same eligibility test as openOrSync, applied to the info the viewer hands back.
            if (closeInfo != null && closeInfo.getVersion().equals("") && closeInfo.getLastReadTime() != 3) {
                syncManager.startSync(SynchronizationManager.SYNC_TYPE.CLOSE, closeInfo);
            } else {
                AppLog.error4(TAG, "synvBookData free book or mybook is no sync on close");
                syncManager.setSyncType(SynchronizationManager.SYNC_TYPE.CLOSE);
            }
        }
        finishing = false;
    }

    /**
     * Main entry for opening a book. It returns early when the same barcode is already in an ePub,
     * PDF or comic viewer, when the audio list is detected, or when the book lies under the comic
     * copy path, in which case a toast is shown. If the audio player is up, the book is broadcast
     * to it. Otherwise the old viewer is finished while the state is still set, then initViewer
     * runs and ViewerState, BookInfo2 and the settings are seeded before openOrSync reads them.
     */
    public void openBook(Context context, BookInfo bookinfo){
        if(detectedActivity!=null && (detectedActivity instanceof ViewerEpubMainActivity || detectedActivity instanceof ViewerPdfMainActivity || detectedActivity instanceof ViewerComicMainActivity) && viewerInfo!=null && viewerInfo.getFilePath().equals(bookinfo.barCode))
            return;
        // Cover caches are dropped and a garbage collection is requested before a viewer opens.
        BookShelfCoverManager.getInstance().clearCovers();
        CoverCacheUtil.clear();
        System.gc();
        if (detectedActivity != null && detectedActivity instanceof AudioListActivity) return;

        // This path fills ViewerState and BookInfo2 but not the state or the
        // SynchronizationManager, so no sync runs for it.
        if (detectedActivity != null && detectedActivity instanceof AudioPlayActivity
                || viewerActivity != null && viewerActivity instanceof AudioPlayActivity) {
            initReadingState(bookinfo);
            setBookInfo(bookinfo);
            Intent intent = new Intent(AudioService.actionDownPlay);
            intent.putExtra("BOOKINFO", bookinfo);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return;
        }

        // An empty comic copy path turns this check off.
        if(!AppPreferences.getComicCopyPath().equals("") && bookinfo.rootPath.contains(AppPreferences.getComicCopyPath())) {
            Toast.makeText(context, "잠시 후에 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
            return;
        }
        finishCurrentViewer();
        updateBookStatus(bookinfo);
        initViewer(context, bookinfo);
        showProgress(context);
        AppLog.debug2(TAG, "accessdate" + bookinfo.accessDate);
        openPending = false;
        initReadingState(bookinfo);
        setBookInfo(bookinfo);
        resetViewerState(bookinfo);
        openOrSync(context, bookinfo);
    }

    /**
     * Registers the headset-plug receiver on the activity and EarphoneReceiver as the media button
     * receiver through AudioManager. The receiver object is reused across calls, and errors are
     * only printed.
     */
    public void registerMediaButton(final Activity activity) {
        try {
            if (headsetReceiver == null) {
                AppLog.debugIfEnabled(TAG, "registerMediaButtonEventReceiver");
                headsetReceiver = new EarphoneReceiver();
            }
            activity.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            componentName = new ComponentName(activity.getPackageName(), EarphoneReceiver.class.getName());
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.registerMediaButtonEventReceiver(componentName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes registerMediaButton. The finally block drops the receiver and AudioManager even when
     * unregistering throws, so the next register starts fresh.
     */
    public void unregisterMediaButton(final Activity activity) {

        try
        {
            AppLog.debugIfEnabled(TAG, "unregisterMediaButtonEventReceiver");

            if(headsetReceiver!=null) {
                activity.unregisterReceiver(headsetReceiver);
                audioManager.unregisterMediaButtonEventReceiver(componentName);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            headsetReceiver = null;
            audioManager = null;
        }
    }

    /**
     * Pauses what the current viewer plays and returns true if that viewer could take it: an ePub
     * not yet destroyed, a PDF with an open view (which also turns speech off), or a comic that is
     * not closing. With no viewer, or one that is not ready, it logs and returns false.
     */
    public boolean pauseCurrentViewer() {
        String log;
        if (viewerActivity == null) {
            log = "activity is null ";
        } else {
            if (viewerActivity instanceof ViewerEpubMainActivity) {
                ViewerEpubMainActivity epub = (ViewerEpubMainActivity)  viewerActivity;
                if (!epub.wasDestroyed()) {
                    epub.onViewerPaused();
                    return true;
                }
            } else if (viewerActivity instanceof ViewerPdfMainActivity) {
                ViewerPdfMainActivity pdf = (ViewerPdfMainActivity)  viewerActivity;
                if (pdf.getPdfView() != null && pdf.getPdfView().isOpened()) {
                    pdf.pauseMedia(false);
                    setSpeechEnabled(false);
                    return true;
                }
            } else if (viewerActivity instanceof ViewerComicMainActivity) {
                ViewerComicMainActivity comic = (ViewerComicMainActivity)  viewerActivity;
                if (comic.isClosing() == false) {
                    comic.stopSoundIfPlaying();
                    return true;
                }
            }
            log = "epub not opened ";
        }

        AppLog.info2(TAG, log);
        return false;
    }

    /**
     * Used by togglePlayTts while ttsPlaying is set. For a live ePub with AudioService present, or
     * a PDF reading aloud with an open view, it pauses AudioService, turns speech off and returns
     * true; otherwise it logs and returns false. isBackgroundKey is passed through to pausePlayer.
     */
    public boolean startTtsPlayback(boolean isBackgroundKey) {
        String log;
        if (viewerActivity == null) {
            log = "activity is null ";
        } else {
            if (viewerActivity instanceof ViewerEpubMainActivity) {
                ViewerEpubMainActivity epub = (ViewerEpubMainActivity)  viewerActivity;
                if (!epub.wasDestroyed() && AudioService.getInstance() != null) {
                    AudioService.getInstance().pausePlayer(isBackgroundKey, false);
                    setSpeechEnabled(false);
                    return true;
                }
            } else if (viewerActivity instanceof ViewerPdfMainActivity) {
                ViewerPdfMainActivity pdf = (ViewerPdfMainActivity)  viewerActivity;
                if (pdf.isTtsPlaying() && pdf.getPdfView().isOpened()) {
                    AudioService.getInstance().pausePlayer(isBackgroundKey, false);
                    setSpeechEnabled(false);
                    return true;
                }
            }
            log = "epub and pdf not opened ";
        }

        AppLog.info2(TAG, log);
        return false;
    }

    /**
     * Passes command to AudioService.play when the current viewer is a live ePub with AudioService
     * present, or a PDF reading aloud with an open view. togglePlayTts sends 1001, and
     * setViewerStatus sends its status.
     */
    public boolean sendTtsCommand(int command) {
        String log;
        if (viewerActivity == null) {
            log = "activity is null ";
        } else {
            boolean sent = false;
            if (viewerActivity instanceof ViewerEpubMainActivity) {
                ViewerEpubMainActivity epub = (ViewerEpubMainActivity)  viewerActivity;
                if (!epub.wasDestroyed() && AudioService.getInstance() != null) {
                    sent = true;
                }
            } else if (viewerActivity instanceof ViewerPdfMainActivity) {
                ViewerPdfMainActivity pdf = (ViewerPdfMainActivity)  viewerActivity;
                if (pdf.isTtsPlaying() && pdf.getPdfView().isOpened()) {
                    sent = true;
                }
            }

            if (sent) {
                AudioService.getInstance().play(command);
            }
            log = "epub and pdf not opened ";
        }

        AppLog.info2(TAG, log);
        return false;
    }

    /**
     * Play/pause entry. Within 2000 ms of the last accepted press it returns true without acting;
     * otherwise it pauses when ttsPlaying is set and sends 1001 when it is not. It shares this
     * instance's monitor with resumeViewer.
     */
    public synchronized boolean togglePlayTts()
    {
        if (checkClickDelay()) {
            return true;
        }

        AppLog.info2(TAG, "isPlayTTS = " + ttsPlaying);
        if (ttsPlaying) {
            return startTtsPlayback(false);
        } else {
            return sendTtsCommand(1001);
        }
    }

    public String getCurrentText() {
        return currentText;
    }

    public boolean isPlayingTts() {
        return ttsPlaying;
    }

    /**
     * An ePub counts as active while its media overlay is active and a PDF while its TTS plays;
     * any other viewer, or none, gives false. removeDetectedActivity uses it to keep a viewer that
     * reads aloud recorded.
     */
    public boolean isViewerTtsActive() {
        if (viewerActivity == null) {
            AppLog.info2(TAG, "activity is null ");
            return false;
        }
        if (viewerActivity instanceof ViewerEpubMainActivity) {
            return ((ViewerEpubMainActivity)  viewerActivity).isMediaOverlayActive();
        } else if (viewerActivity instanceof ViewerPdfMainActivity) {
            return ((ViewerPdfMainActivity)  viewerActivity).isTtsPlaying();
        }
        return false;
    }

    /**
     * Returns -1 without a viewer. Otherwise it casts by isEpub, so the caller must pass the flag
     * that matches the current viewer kind; getTtsState always asks as PDF.
     */
    public int getTtsHandlerStatus(boolean isEpub) {
        if (viewerActivity == null) {
            AppLog.info2(TAG, "getTTSHandlerStatus null ");
            return -1;
        }

        return isEpub
                ? ((ViewerEpubMainActivity) viewerActivity).getDisplayMode()
                : ((ViewerPdfMainActivity) viewerActivity).getTtsWhat();
    }

    public BookInfo2 getViewerInfo() {
        return viewerInfo;
    }

    public VIEWER getViewerState(){
        return viewerState;
    }

    /**
     * Updates the local row for a store book and skips "mybook" books. For books where
     * isCategory47FileType5 or isCategory47FileType1 holds, it looks up the ZIP row, per user when
     * isFreeBookYn is neither "Y" nor "N". A row with a real direction or scroll needs no request,
     * only a per-user copy when isFreeBookYn is "N" and that copy is missing. A "NON" row is sent
     * to requestFileInfo. Without a ZIP row, the book's own row, if found, replaces the argument.
     */
    public void openBookFromStore(BookInfo bookinfo, Context context){
        try {
            if (bookinfo.category.equals("mybook")) {
                AppLog.debug3("my book return");
                return;
            }
            if (EBookCaseApplication.getInstance().isCategory47FileType5(bookinfo) || EBookCaseApplication.getInstance().isCategory47FileType1(bookinfo)) {
                String userId = AppPreferences.getDecryptedDieffect();
                BookInfo book;
                if (!bookinfo.isFreeBookYn.equals("Y") && !bookinfo.isFreeBookYn.equals("N"))
                    book = BookDao.getInstance().selectUserBookInfo(bookinfo.barCode, bookinfo.subBarcode, ElectronicFileType.ZIP.getTypeNumber1(), userId);
                else
                    book = BookDao.getInstance().selectBookInfo(bookinfo.barCode, bookinfo.subBarcode, ElectronicFileType.ZIP.getTypeNumber1());
                if(book!=null) {
                    if (!book.pageDirection.equals("NON") || !book.pageScroll.equals("NON"))
                    {
                        // The copy is inserted first with an empty userId and again under the
                        // decrypted user id when one exists.
                        if(bookinfo.isFreeBookYn.equals("N") && BookDao.getInstance().selectBookInfo(book.barCode, book.subBarcode, book.fileType, userId) == null){
                            BookInfo bookInfo = bookinfo.clone();
                            bookInfo.fileType = ElectronicFileType.ZIP.getTypeNumber1();
                            bookInfo.rootPath = EBookCaseApplication.getInstance().getSdCardPath() + bookInfo.generateRootPath("");
                            bookInfo.userId = "";
                            BookDao.getInstance().insertBookInfo(bookInfo);
                            if ((AppPreferences.getDecryptedDieffect() != null) && (AppPreferences.getDecryptedDieffect().length() >0) ) {
                                bookInfo.userId = AppPreferences.getDecryptedDieffect();
                                BookDao.getInstance().insertBookInfo(bookInfo);
                            }
                        }
                        return;
                    }
                    else{
                        requestFileInfo(book, context);
                        return;
                    }
                }
                else
                {
                    if (!bookinfo.isFreeBookYn.equals("Y") && !bookinfo.isFreeBookYn.equals("N"))
                        book = BookDao.getInstance().selectUserBookInfo(bookinfo.barCode, bookinfo.subBarcode, bookinfo.fileType, userId);
                    else
                        book = BookDao.getInstance().selectBookInfo(bookinfo.barCode, bookinfo.subBarcode, bookinfo.fileType);
                    if(book!=null)
                        bookinfo = book;
                }
            } else if (!bookinfo.fileType.equals("8") || !bookinfo.pageDirection.equals("NON") || !bookinfo.pageScroll.equals("NON")) {
                return;
            }
            requestFileInfo(bookinfo, context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns an open failure into a user message. A DRM error uses its code with errorType "1", and
     * the three parser exceptions use theirs with errorType "2". Any other exception leaves both
     * empty and gets the fixed generic message, as a null exception does at once. When both the
     * network and Wi-Fi are up, the code is also sent to the server and the reply is ignored.
     */
    public void handleViewerError(Exception e, final BookInfo bookinfo){
        try {
            if (e == null) {
                bookinfo.fileDownError = "알 수 없는 오류가 발생하였습니다.";
                showDownloadError(bookinfo);
                return;
            }

            String errorType = "";
            String message = "";

            if (e instanceof DRMException) {
                DRMException de = (DRMException) e;
                AppLog.error4(TAG, "Viewer Error : DRMException (" + de.getErrorCode() + ")");
                AppLog.error4(TAG, "Viewer Error : DRMException (" + de.getMessage() + ")");
                message = de.getErrorCode();
                errorType = "1";
            } else if (e instanceof EpubFileSystemException) {
                EpubFileSystemException efe = (EpubFileSystemException) e;
                AppLog.error4(TAG, "Viewer Error : EpubException (" + efe.getErrorCode() + ")");
                AppLog.error4(TAG, "Viewer Error : EpubException (" + efe.getMessage() + ")");
                // File-system codes are shown in hex, so 255 becomes "ff"; the other parser codes
                // stay decimal.
                message = Integer.toHexString(efe.getErrorCode());
                errorType = "2";
            } else if (e instanceof XmlPackageException) {
                XmlPackageException pe = (XmlPackageException) e;
                AppLog.error4(TAG, "Viewer Error : PackageException (" + pe.getErrorCode() + ")");
                AppLog.error4(TAG, "Viewer Error : PackageException (" + pe.getMessage() + ")");
                message = Integer.toString(pe.getErrorCode());
                errorType = "2";
            } else if (e instanceof XmlNavigationException) {
                XmlNavigationException ne = (XmlNavigationException) e;
                AppLog.error4(TAG, "Viewer Error : NavigationException (" + ne.getErrorCode() + ")");
                AppLog.error4(TAG, "Viewer Error : NavigationException (" + ne.getMessage() + ")");
                message = Integer.toString(ne.getErrorCode());
                errorType = "2";
            }

            if(NetworkUtils.isNetworkAvailable() && NetworkUtils.isWifiAvailable()){
                ApiRequest request = new ApiRequest(Endpoint.EtcEndpoints.hiddenDrm);
                request.addParam("barcode", bookinfo.barCode);
                request.addParam("subBarcode", bookinfo.subBarcode);
                request.addParam("drmErrCode", String.valueOf(message));
                request.addParam("errorType", errorType);
                ApiClient.send(context, request, false, new ApiCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                    }
                });
            }
            // Type "1" parses the DRM code as an int for DrmUtil, so a non-numeric code throws
            // into the catch and no popup is shown.
            bookinfo.fileDownError = errorType.equals("2") ? ErrorMessages.getErrorMessage(message) : errorType.equals("1") ? DrmUtil.errorMessage(Integer.parseInt(message)) : "알 수 없는 오류가 발생하였습니다.";
            showDownloadError(bookinfo);
        }catch (Exception ex){
            AppLog.error3(TAG, "ViewerError", ex);
        }
    }

    /**
     * Puts the bridge back to READY at app start, so a state left from a killed process does not
     * hold later opens.
     */
    public void initialize() {
        viewerState = VIEWER.READY;
        openPending = false;
        finishing = false;
        detectedActivity = null;
        viewerActivity = null;
    }

    public void openViewer(Context context, BookInfo bookinfo) {
        openBook(context, bookinfo);
    }

    public void setCurrentBook(BookInfo bookinfo, Context context) {
        openBookFromStore(bookinfo, context);
    }

    /**
     * Replaces any listener set by setCloseDataListener. Each close hands over the current played
     * set and starts a new empty one, so each id is reported once and the bridge no longer touches
     * the set it gave away.
     */
    public void setOnViewerCloseListener(final ViewerCloseListener listener) {
        closeDataListener = new CloseDataListener() {
            @Override
            public void onCloseData(long bookId, double currentPage, long bookmarkCount, String bookLock, Date date) {
                Set<Long> idSet = playedBookKeys;
                playedBookKeys = new HashSet<Long>();
                listener.closeViewerData(bookId, currentPage, bookmarkCount, bookLock, date, idSet);
            }
        };
    }

    /**
     * Replaces any listener set by setResultListener and passes codes through unchanged.
     */
    public void setOnViewerStatusListener(final ViewerStatusListener listener) {
        resultListener = new ResultListener() {
            @Override
            public void onResult(int code) {
                listener.onViewerStatusChanged(code);
            }
        };
    }

    public void setDownloadRequester(DownloadRequester requester) {
        downloadRequester = requester;
    }

    /**
     * Keeps the ids of the books the audio player played, for the next close data.
     */
    public void saveBookKeys(BookInfo2 info, Set<Long> bookKeys) {
        AppLog.debug2(TAG, "saveBookKeys " + bookKeys);
        // Ids already waiting are not added twice.
        playedBookKeys.addAll(bookKeys);
    }

    /**
     * Entry points for the lifecycle listener registered in the constructor.
     */
    public void notifyActivityEvent(Activity activity, int type) {
        onActivityDetected(activity, type);
    }

    public void notifyBackgroundChanged(Activity activity, boolean inBackground, int type) {
        removeDetectedActivity(activity, inBackground, type);
    }

    public void onCloseViewer2(BookInfo2 closeInfo) {
        onCloseViewer(closeInfo);
    }

    public void clearDisplayLock(Activity activity) {
        releaseDisplayLock(activity);
    }

    public void updateSystemUi(Activity activity) {
        WindowHelper.setImmersive(activity);
    }

    public void handleOpenError(Exception e, BookInfo bookinfo) {
        handleViewerError(e, bookinfo);
    }

    public int getTtsState() {
        return getTtsHandlerStatus(false);
    }

    public void setTtsEnabled(boolean enabled) {
        setSpeechEnabled(enabled);
    }

    public void saveReadingPosition(boolean isEpub, double currentPage, String rootPath, String readPosition) {
        saveReadPosition(isEpub, currentPage, rootPath, readPosition);
    }

    /**
     * The ePub media overlay counts as reading aloud while its audio plays, so the play/pause key
     * and the speech screen follow it.
     */
    public void onAudioPlay(Activity activity) {
        ttsPlaying = true;
        setSpeechEnabled(true);
    }

    public void onAudioFinished(Activity activity) {
        ttsPlaying = false;
        setSpeechEnabled(false);
    }

    /**
     * Sends the current viewer to its first page.
     */
    public void moveToStartPage(Activity activity) {
        try {
            if (viewerActivity instanceof ViewerEpubMainActivity) {
                // The ePub container is given 0, while the comic control and the PDF view are
                // given 1.
                ViewerEpubMainActivity.viewerContainer.goToPage(0);
            } else if (viewerActivity instanceof ViewerComicMainActivity) {
                ViewerComicMainActivity.comicControl.goToPage(1);
            } else if (viewerActivity instanceof ViewerPdfMainActivity) {
                ((ViewerPdfMainActivity) viewerActivity).getPdfView().movePage(1, BCPdfView.PAGE_MOVE_TYPE.NORMAL_MOVE);
            }
        } catch (Exception e) {
            AppLog.error3(TAG, "Viewer", e);
        }
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    /**
     * At the end of a call (1002) the reading that the call paused is started again.
     */
    public void setViewerStatus(int status) {
        // The flag is cleared before sending, so a second status with no new interruption does
        // nothing.
        if (interrupted) {
            interrupted = false;
            sendTtsCommand(status);
        }
    }

    public void saveReadingHistory(boolean isEpub, double currentPage, String rootPath, String readPosition) {
        saveReadPosition(isEpub, currentPage, rootPath, readPosition);
    }

    /**
     * Runs the close flow of onCloseViewer; nothing is stored here directly.
     */
    public void saveBookInfo(BookInfo2 closeInfo) {
        onCloseViewer(closeInfo);
    }

    public void reportError(Exception e, BookInfo bookinfo) {
        handleViewerError(e, bookinfo);
    }

    /**
     * Viewer lifecycle hooks. Creation records the viewer for the pause, TTS and page methods,
     * resume and pause bracket the keep-screen-on lock, and destruction releases the media
     * buttons.
     */
    public void onViewerCreated(Activity activity) {
        setViewerActivity(activity);
    }

    public void onViewerResumed(Activity activity) {
        setDisplayLock(activity);
    }

    public void onViewerPaused(Activity activity) {
        releaseDisplayLock(activity);
    }

    public void onViewerDestroyed(Activity activity) {
        unregisterMediaButton(activity);
    }

    public boolean isTtsEnabled() {
        return isViewerTtsActive();
    }

    /**
     * True when the current viewer is of the given kind (ePub or PDF) and is reading aloud.
     */
    public boolean isTtsEnabled(boolean isEpub) {
        if (isEpub ? viewerActivity instanceof ViewerEpubMainActivity : viewerActivity instanceof ViewerPdfMainActivity)
            return isViewerTtsActive();
        return false;
    }

    public boolean isProgressVisible() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Has no effect until showProgress has made a dialog.
     */
    public void setProgressText(String text) {
        if (progressDialog != null)
            progressDialog.showMessage(text);
    }
}
