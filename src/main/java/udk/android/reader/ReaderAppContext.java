/*
 * Holds one process-wide reader context, created lazily by getInstance, with the app and UI
 * contexts, a UI handler, the open PDF list and an optional JavaScript service. start stores the
 * contexts and handler on every call but sets up the JavaScript service only when not already
 * started; end reverses this by dispatching app-destroyed, joining the service thread and clearing
 * references. documentOpen and documentClose keep the open list and forward events to the service.
 * The report methods hand problems to a registered PDFErrorLisener, or else show or log them
 * depending on LibConfiguration.USER_LOG_LEVEL and whether a UI context is set.
 */
package udk.android.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.jni.NativeLibraryService;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormService;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;
import udk.android.widget.Alerter;

@KeepName
public class ReaderAppContext {
    
    // instance
    
    private static volatile ReaderAppContext instance;
    
    @KeepName
    public static ReaderAppContext getInstance() {
        
        // Double-checked locking: the outer test avoids taking the class lock once the instance
        // exists, and the inner test stops two threads that both saw null from each creating one;
        // volatile makes the constructed object visible to threads that skip the lock.
        if (instance == null) {
            synchronized (ReaderAppContext.class) {
                if (instance == null) {
                    
                    instance = new ReaderAppContext();
                    
                }
            }
        }
        
        return instance;
    }
    
    // state
    private boolean started;
    
    // member
    private Context context; // application context
    /**
     * Set by start when it is given an Activity, or by setUIContext; while it is null the report
     * methods log instead of showing anything.
     */
    private Context uiContext; // ui context
    /**
     * Holds at most three pending alert messages and also serves as the lock for errMsgCount and
     * errAlertThread.
     */
    private List<String> errMsgBuffer = new ArrayList<String>();
    /**
     * Counts every message passed to alertError since the last flush, including those not kept in
     * the buffer, so the notice can say how many were left out.
     */
    private int errMsgCount = 0;
    /**
     * Non-null while a flush thread is pending; alertError starts a new thread only when this is
     * null.
     */
    private Thread errAlertThread;
    private Handler uiHandler;
    private JavaScriptService jss;
    /**
     * Guarded by synchronizing on the list itself; getActiveDocs hands out this same list, so
     * callers that iterate it need that lock too.
     */
    private List<PDF> opened = new ArrayList<PDF>();
    /**
     * When set, each report method forwards to it and skips both the log-level check and the
     * built-in alerts.
     */
    private PDFErrorLisener pdfErrorListener;
    
    // constructor
    
    private ReaderAppContext() {
    }
    
    // method - public
    
    public void documentClose(PDF pdf) {
        
        // Reads jss into a local once so a concurrent end setting the field to null between the
        // test and the call cannot leave a null reference.
        final JavaScriptService service = jss;
        if (service != null) {
            service.dispatchEventDocumentClosed(pdf);
        }
        
        // The close event is dispatched before removal, so while handlers run the document is
        // still found by getActiveDoc.
        synchronized (opened) {
            opened.remove(pdf);
        }
        
    }
    
    public void documentOpen(PDF pdf) {
        
        // Added before the open event is dispatched, so the document is already in the list when
        // the service handles it.
        synchronized (opened) {
            opened.add(pdf);
        }
        
        if (jss != null) {
            jss.dispatchEventDocumentOpened(pdf);
        }
        
    }
    
    public synchronized void end() {
        
        // A second end call, or one before any start, finds started false and does nothing.
        if (!started) {
            return;
        }
        
        started = false;
        
        uiHandler = null;
        context = null;
        uiContext = null;
        
        if (jss != null) {
            // Dispatches app-destroyed before asking the service to end, then joins its thread so
            // end returns only after it stops; a failed or interrupted join is logged and teardown
            // continues.
            jss.dispatchEventAppDestroyed();
            jss.requestEnd();
            
            try {
                jss.join();
            } catch (final Exception e) {
                LogUtil.e(e);
            }
            
            jss = null;
        }
    }
    
    public PDF getActiveDoc(String unsafeUid) {
        
        if (AssignChecker.isAssigned(opened)) {
            synchronized (opened) {
                for (final PDF pdf : opened) {
                    // A null uid matches nothing, so it always yields null; if several documents
                    // share a uid the first in open order is returned.
                    if (unsafeUid != null && unsafeUid.equals(pdf.getUnsafeUidForOpenTime())) {
                        return pdf;
                    }
                }
            }
        }
        
        return null;
        
    }
    
    public List<PDF> getActiveDocs() {
        
        // Returns the internal list itself, not a copy, so changes made through it bypass
        // documentOpen, documentClose and their events.
        return opened;
        
    }
    
    public Context getContext() {
        return context;
    }
    
    public FormService getFormService(PDF PDF) {
        return PDF.getFormService();
    }
    
    public JavaScriptService getJavaScriptService() {
        return jss;
    }
    
    public Context getUIContext() {
        return uiContext;
    }
    
    @KeepName
    public void reportError(String category, int position, String description) {
        
        if (pdfErrorListener != null) {
            
            pdfErrorListener.onError(category, position, description);
            
        } else {
            
            // Errors are dropped when USER_LOG_LEVEL is above 50, warnings above 40 and fatals
            // above 60; for example level 55 drops warnings and errors but still reports fatals.
            if (LibConfiguration.USER_LOG_LEVEL > 50) {
                return;
            }
            
            // Built with HTML breaks and font tags because alertError renders it through
            // Html.fromHtml; when only logged, the raw tags stay in the text.
            StringBuffer msg = new StringBuffer();
            msg.append("Problem is reported on this PDF - Error<br><br>");
            msg.append("Category : " + category + "<br>");
            msg.append("Position : " + position + "<br>");
            msg.append("Message : <font color='yellow'>" + description + "</font>");
            
            if (uiContext == null) {
                LogUtil.e(new Exception(msg.toString()));
            } else {
                alertError(uiContext, msg.toString());
            }
            
            
        }
        
    }
    
    @KeepName
    public void reportError(String category, int position, byte[] bb) {
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        reportError(category, position, new String(bb));
    }
    
    @KeepName
    public void reportFatal(final String category, final int position, String description) {
        
        if (pdfErrorListener != null) {
            
            pdfErrorListener.onFatal(category, position, description);
            
        } else {
            
            if (LibConfiguration.USER_LOG_LEVEL > 60) {
                return;
            }
            
            // Fatal text uses plain newlines rather than HTML because it goes straight into the
            // dialog message and notice without Html.fromHtml.
            final StringBuffer msg = new StringBuffer();
            msg.append("Problem is reported on this PDF - Fatal\n\n");
            msg.append("Category : " + category + "\n");
            msg.append("Position : " + position + "\n");
            msg.append("Message : " + description);
            
            if (uiContext == null) {
                
                LogUtil.e(new Exception(msg.toString()));
                
            } else {
                
                // Shared flag that either dialog callback sets and the polling loop below reads.
                final StateObject<Boolean> dismissed = new StateObject<Boolean>(Boolean.FALSE);
                
                // The notice and dialog are built inside the Runnable because Android views and
                // dialogs must be created on the UI thread.
                ThreadUtil.checkAndRunOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Alerter.shortNotice(uiContext, msg.toString());
                        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(uiContext);
                        // setCancelable(false) blocks back-press dismissal, so the OK button
                        // normally sets dismissed; the cancel listener also sets it if the dialog
                        // is cancelled some other way.
                        dlgBuilder.setMessage(msg.toString()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dismissed.value = Boolean.TRUE;

                                }
                            }).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {

                                    dismissed.value = Boolean.TRUE;

                                }
                            }).show();
                    }
                    
                });
                
                // block the calling worker thread until the dialog is dismissed
                if (!ThreadUtil.isUiThread()) {
                    // Polls every 100 ms with no timeout, so the caller waits until the user taps
                    // OK; on the UI thread it cannot wait, because the click callback runs there
                    // and would never fire.
                    while (!dismissed.value) {
                        
                        ThreadUtil.sleepQuietly(100);
                        
                    }
                }
            }
            
            
        }
        
    }
    
    @KeepName
    public void reportFatal(String category, int position, byte[] bb) {
        // Decoded with the platform default charset, as in the error overload.
        reportFatal(category, position, new String(bb));
    }
    
    @KeepName
    public void reportWarning(String category, int position, String description) {
        
        if (pdfErrorListener != null) {
        
        // Warnings, like errors and fatals, go only to the listener when one is set.
        pdfErrorListener.onWarning(category, position, description);
        
        } else {
            
            if (LibConfiguration.USER_LOG_LEVEL > 40) {
                return;
            }
            
            StringBuffer msg = new StringBuffer();
            msg.append("Problem is reported on this PDF - Warning<br><br>");
            msg.append("Category : " + category + "<br>");
            msg.append("Position : " + position + "<br>");
            msg.append("Message : <font color='yellow'>" + description + "</font>");
            
            
            if (uiContext == null) {
                LogUtil.e(new Exception(msg.toString()));
            } else {
                alertError(uiContext, msg.toString());
            }
            
            
        }
        
    }
    
    @KeepName
    public void reportWarning(String category, int position, byte[] bb) {
        reportWarning(category, position, new String(bb));
    }
    
    public void runOnUIThread(Runnable runnable) {
        
        // Requires start to have run and end not yet: otherwise uiHandler is null and the post
        // throws a NullPointerException.
        uiHandler.post(runnable);
        
    }
    
    @SuppressWarnings("unused")
    public void setPdfErrorListener(PDFErrorLisener pdfErrorListener) {
        this.pdfErrorListener = pdfErrorListener;
    }

    public synchronized void setUIContext(Context uiContext) {
        // Changes where later error and warning alerts and fatal dialogs appear; passing null
        // makes the report methods log instead.
        this.uiContext = uiContext;
    }

    public synchronized void start(Context context, Handler uiHandler) {
        
        // Contexts and handler are replaced on every call, even when already started, so a new
        // Activity can take over; only the JavaScript setup below waits for a fresh start.
        this.context = context;
        // A non-Activity context leaves any earlier uiContext in place rather than clearing it.
        if (context instanceof Activity) {
            this.uiContext = context;
        }
        this.uiHandler = uiHandler;
        
        if (started) {
            return;
        }
        
        started = true;
        
        if (LibConfiguration.USE_JAVASCRIPT) {
            // The service is created only when JavaScript is enabled, none exists yet and the
            // native JS library initialises; if initEzpdfJs returns false, jss stays null and each
            // dispatch site skips it.
            if (jss == null &&
                NativeLibraryService.initEzpdfJs()) {
                
                jss = new JavaScriptService(this);
                jss.start();
                
                jss.dispatchEventAppInited();
                
            }
        }
    }
    
    // method - private
    
    // collects messages for a short while and shows up to three of them in one notice
    private void alertError(final Context _context, final String msg) {
        
        // Buffer, count and thread reference are changed only under the errMsgBuffer lock, here
        // and in the flush thread.
        synchronized (errMsgBuffer) {
            errMsgCount++;
            // Only the first three messages are kept while every call is counted; five calls in
            // one window keep three and the notice ends with "and 2 more exceptions".
            if (errMsgBuffer.size() < 3) {
                errMsgBuffer.add(msg);
            }
            // Only one flush thread exists at a time; calls arriving while it sleeps just add to
            // the buffer.
            if (errAlertThread == null) {
                errAlertThread = new Thread() {
                    
                    @Override
                    public final void run() {
                        
                        // The 500 ms wait happens outside the lock, so alertError calls during it
                        // can still add messages to this batch.
                        ThreadUtil.sleepQuietly(500);
                        
                        synchronized (errMsgBuffer) {
                            
                            String totalMsg = null;
                            
                            if (errMsgBuffer.size() > 0) {
                                totalMsg = errMsgBuffer.get(0);
                            }
                            if (errMsgBuffer.size() > 1) {
                                for (int i = 1; i < errMsgBuffer.size(); i++) {
                                    totalMsg += "<br><br>" + errMsgBuffer.get(i);
                                }
                            }
                            
                            if (errMsgBuffer.size() < errMsgCount) {
                                totalMsg += "<br><br>and " + "<font color='yellow'>" + (errMsgCount - errMsgBuffer.size()) + "</font>" + " more exceptions";
                            }
                            
                            if (AssignChecker.isAssigned(totalMsg)) {
                                
                                // Uses the context captured when the first message of the batch
                                // arrived, not the current uiContext.
                                Alerter.shortNotice(_context, Html.fromHtml(totalMsg));
                                
                            }
                            
                            // Reset under the lock so the next alertError after this point starts
                            // a fresh batch with a new thread.
                            errMsgCount = 0;
                            errMsgBuffer.clear();
                            errAlertThread = null;
                            
                        }
                    }
                    
                };
                errAlertThread.start();
            }
        }
        
    }
    
    /**
     * Once set through setPdfErrorListener it receives every report in place of the built-in
     * alerts; onFatal runs on the reporting thread without the dialog or blocking wait.
     */
    public interface PDFErrorLisener 
    {
    	public void onError(String category, int position,  String description);
    	public void onWarning(String category, int position,  String description);
    	public void onFatal(String category, int position,  String description);
    }
}
