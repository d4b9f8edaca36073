/*
 * Runs one worker thread that executes script jobs against the native engine in the order they
 * were queued, and answers the engine's callbacks for alerts, debug output and page or form
 * access. Dispatch methods wrap native notifications in Runnables and hand them to requestJob,
 * which queues them only after dispatchEventAppInited and only while JavaScript is enabled. run
 * takes the jobs one at a time under the execReqs lock. Alert callbacks post a dialog to the UI
 * thread and block the calling thread until a listener marks it done. requestEnd stops the loop
 * once the queue has drained.
 */
package udk.android.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.LinkedList;

import text.LogMessageBuilder;
import udk.android.code.KeepName;
import udk.android.jni.NativeLibraryService;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormService;
import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;

/**
 * Thread that runs queued JavaScript jobs against the native script engine.
 */
@KeepName
public class JavaScriptService extends Thread {
    
    /**
     * Dialog types passed to callbackAlert; 10 and 11 forward the message to the viewer instead of
     * showing a dialog.
     */
    private static final int ALERT_TYPE_OK = 0;
    private static final int ALERT_TYPE_OKCANCEL = 1;
    private static final int ALERT_TYPE_YESNO = 2;
    private static final int ALERT_TYPE_YESNOCANCEL = 3;
    private static final int ALERT_TYPE_CUSTOM_MESSAGE_TO_EXTERNAL_APP = 10;
    private static final int ALERT_TYPE_CUSTOM_MESSAGE_TO_INTERNAL_APP = 11;

    /**
     * Codes that callbackAlert returns; the button listeners write these same numbers (1 to 4)
     * directly into the result.
     */
    private static final int ALERT_RETURN_OK = 1;
    private static final int ALERT_RETURN_CANCEL = 2;
    private static final int ALERT_RETURN_NO = 3;
    private static final int ALERT_RETURN_YES = 4;


    static {
        // Runs when the class is first initialised; if the library fails to load, USE_JAVASCRIPT
        // becomes false and requestJob drops every job.
        NativeLibraryService.initEzpdfJs();
    }
    
    /**
     * FIFO of pending jobs; it is also the monitor on which run waits and requestJob notifies.
     */
    private LinkedList<Runnable> execReqs;
    
    ReaderAppContext rac;
    
    private boolean continueLoop;
    
    /**
     * Gates requestJob: it is set true before the init job is queued so that job gets in, and is
     * then replaced by the native init result.
     */
    private boolean inited;
    
    private TextView consoleResult;
    
    /**
     * Wait timeout in milliseconds; run sets it to Long.MAX_VALUE, so an idle thread sleeps until
     * it is notified.
     */
    private long threadSleepTerm;
    
    protected JavaScriptService(ReaderAppContext rac) {
        super();
        
        this.rac = rac;
        execReqs = new LinkedList<Runnable>();
    }
    
    private native void nativeExecuteScriptWithCurrentDocument(String jscode); 
    
    private native void nativeNotifyAppDestroyed();
    
    private native boolean nativeNotifyAppInited(String appscript);
    
    private native void nativeNotifyDocumentClosed(String docUid);
    
    private native void nativeNotifyDocumentOpened(String docUid);
    
    private native void nativeNotifyFieldScriptExcute(String action, String finalName, String docUid, String name);
    
    /**
     * A null job adds nothing but still notifies, which requestEnd uses to wake an idle run loop;
     * jobs that arrive before dispatchEventAppInited, or while JavaScript is disabled, are
     * silently dropped.
     */
    private void requestJob(Runnable job) {
        synchronized (execReqs) {
            if (job != null) {
                if (inited && LibConfiguration.USE_JAVASCRIPT) {
                    execReqs.addLast(job);
                }
            }
            
            execReqs.notify();
        }
    }
    
    @KeepName
    public int callbackAlert(final String message, int app, int type, final String docUid)
    {
        final PDF doc;

        // Custom-message types never show a dialog: the message goes to the viewer of the document
        // with this uid, and the result is YES, or NO when no such document is open.
        if (type == ALERT_TYPE_CUSTOM_MESSAGE_TO_EXTERNAL_APP || type == ALERT_TYPE_CUSTOM_MESSAGE_TO_INTERNAL_APP)
        {
            doc = rac.getActiveDoc(docUid);
            if (doc == null)
            {
                return ALERT_RETURN_NO;
            }

            if (type == ALERT_TYPE_CUSTOM_MESSAGE_TO_EXTERNAL_APP)
            {
                doc.getViewer().jsMessageCallbackExternal(message);
            }
            else if (type == ALERT_TYPE_CUSTOM_MESSAGE_TO_INTERNAL_APP)
            {
                doc.getViewer().jsMessageCallbackInternal(message);
            }

            return ALERT_RETURN_YES;
        }
        else
        {
            // The result starts at OK and is overwritten by whichever listener fires; AlertTask
            // decides which buttons each type gets.
            final StateObject s = new StateObject(ALERT_RETURN_OK);
            final StateObject done = new StateObject(false);

            rac.runOnUIThread(new AlertTask(this, message, type, s, done, docUid));

            // block the script thread until the dialog has been answered
            while (!(boolean) done.value)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                    LogUtil.e(e);
                }
            }

            return (int) s.value;
        }
    }

    /**
     * Simplest alert: one confirm button, not cancelable, and the calling thread blocks until the
     * dialog is confirmed or cancelled.
     */
    @KeepName
    public void callbackAlert(final String a) {
        // qualified because Thread.State would shadow an import
        final udk.android.util.State b = new udk.android.util.State();
        // Stays true while the dialog is open; the poll loop below exits once either listener
        // clears it.
        b.booleanState = true;
        
        rac.runOnUIThread(new Runnable() {
            @Override
            public final void run() {
                AlertDialog ad = new AlertDialog.Builder(rac.getUIContext()).setMessage(a).setCancelable(false).setPositiveButton(Message.CONFIRM, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        b.booleanState = false;
                    }
                }).create();
                
                ad.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        b.booleanState = false;
                    }
                });
                ad.show();
            }
        });
        
        while (b.booleanState) {
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }
    
    @KeepName
    public void callbackDebuglog(final String a) {
        // Local copy, so clearing consoleResult when the console closes cannot turn the posted
        // append into a null access.
        final TextView console = consoleResult;
        if (console == null) {
            LogUtil.d("## JSDEBUG : " + a);
        }
        else {
            // TextView changes must run on the view's thread, hence post; when no console is open,
            // the text goes to the debug log.
            console.post(new Runnable() {

                @Override
                public final void run() {
                    console.append(a + "\n");
                }
            });
        }
    }
    
    @KeepName
    int callbackGetCurPage(String docUid) {
        return rac.getActiveDoc(docUid).getPage();
    }

    @KeepName
    public FormService callbackGetFormService(String docUid) {
        return rac.getFormService(rac.getActiveDoc(docUid));
    }
    
    @KeepName
    int callbackGetNumPages(String docUid) {
        return rac.getActiveDoc(docUid).getPageCount();
    }
    
    /**
     * Moves only to a page the document reports as valid, and tells the engine whether it moved.
     */
    @KeepName
    boolean callbackSetCurPage(String docUid, int page) {
        PDF doc = rac.getActiveDoc(docUid);
        if (doc.isValidPage(page)) {
            doc.updatePage(page);
            return true;
        }
        else {
            return false;
        }
    }
    
    public void dispatchEventAppDestroyed() {
        requestJob(new Runnable() {
            @Override
            public final void run() {
                LogUtil.d("## JS DISPATCH EVENT - APP DESTROYED");
                nativeNotifyAppDestroyed();
            }
        });
    }
    
    public void dispatchEventAppInited() {
        // Must come before requestJob, which drops jobs while inited is false.
        inited = true;
        
        requestJob(new Runnable() {
            @Override
            public final void run() {
                LogUtil.d("## JS DISPATCH EVENT - APP INITED");
                
                try {
                    InputStream appist = getClass().getResource("/udk/android/reader/ezpdf.js").openStream();                    
                    String appscript = IOUtil.readStringFromInputStream(appist, "UTF-8");
                    
                    // A false result closes the gate again, so later jobs are dropped until an
                    // init succeeds.
                    inited = nativeNotifyAppInited(appscript);
                }
                catch (Exception e) {
                    // Failing to read the bundled script also closes the gate.
                    inited = false;
                    LogUtil.e(e);
                }
            }
        });
    }
    
    public void dispatchEventCalculate(final String docUid, final String nodeName, final String expression) {
        requestJob(new Runnable() {
            @Override
            public final void run() {
                nativeNotifyFieldScriptExcute(docUid, nodeName, "C", expression);
            }
        });
    }
    
    public void dispatchEventDocumentClosed(final PDF doc) {
        requestJob(new Runnable() {
            @Override
            public final void run() {
                LogUtil.d(LogMessageBuilder.newBuilder("## JS DISPATCH EVENT - DOCUMENT CLOSED : #").append(doc.getUnsafeUidForOpenTime()).append("#").toString());
                nativeNotifyDocumentClosed(doc.getUnsafeUidForOpenTime());
            }
        });
    }
    
    public void dispatchEventDocumentOpened(final PDF doc) {
        requestJob(new Runnable() {
            @Override
            public final void run() {
                LogUtil.d(LogMessageBuilder.newBuilder("## JS DISPATCH EVENT - DOCUMENT OPENED : #").append(doc.getUnsafeUidForOpenTime()).append("#").toString());
                nativeNotifyDocumentOpened(doc.getUnsafeUidForOpenTime());
                
                // Document-level scripts run in list order right after the open notification, each
                // through the same native entry as ad hoc code; nothing runs when the list is
                // unassigned.
                String[] list = doc.getDocumentJavaScriptList();
                if (AssignChecker.isAssigned(list)) {
                    for ( String one : list ) {
                        nativeExecuteScriptWithCurrentDocument(one);
                    }
                }
            }
        });
    }
    
    public void dispatchEventFieldUserInteraction(final String docUid, final String nodeName, final String script) {
        requestJob(new Runnable() {
            @Override
            public final void run() {
                nativeNotifyFieldScriptExcute(docUid, nodeName, "U", script);
            }
        });
    }
    
    public void executeScriptWithCurrentDocuemnt(final String jscode) {
        requestJob(new Runnable() {
            @Override
            public final void run() {
                nativeExecuteScriptWithCurrentDocument(jscode);
            }
        });
    }
    
    public void requestEnd() {
        // The loop keeps going while jobs remain, so jobs already queued still run before the
        // thread ends; run resets this flag to true when it starts, so requestEnd only lasts if
        // called after run has begun.
        continueLoop = false;
        requestJob(null);
    }
    
    @Override
    public void run() {
        LogUtil.d("## JS THREAD START");
        
        Runnable r;
        
        threadSleepTerm = Long.MAX_VALUE;
        continueLoop = true;
        while (execReqs.size() > 0 || continueLoop) {
            r = null;
            synchronized(execReqs) {
                if (!execReqs.isEmpty()) {
                    r = execReqs.removeFirst();
                    // Jobs are taken under the execReqs lock but run after it is released, so
                    // requestJob on other threads does not wait for the current job.
                }
                else if (continueLoop) {
                    try {
                        // A notify from requestJob, or the timeout, wakes the thread; the outer
                        // loop then checks the queue and continueLoop again.
                        execReqs.wait(threadSleepTerm);
                    }
                    catch (Exception e) {
                        LogUtil.d(e);
                    }
                }
            }
            if (r != null) {
                r.run();
            }
        }
        
        LogUtil.d("## JS THREAD END");
    }
    
    /**
     * Opens a debug dialog with an editor, an Execute button and a scrolling output pane; while it
     * is open, callbackDebuglog appends to the pane instead of logging.
     */
    public void uiStartConsole(Context context) {
        ViewGroup root = LinearLayoutFactory.newLinearLayout(context, LinearLayout.VERTICAL);
        
        final EditText a = new EditText(context);
        a.setText("ezpdfjs.debuglog(\n\n);");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 0f;
        root.addView(a, lp);
        
        Button b = new Button(context);
        b.setText("Execute");
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Goes through the job queue, so the code runs on the script thread and only after
                // initialisation.
                executeScriptWithCurrentDocuemnt(a.getText().toString());
            }
        });
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 0f;
        root.addView(b, lp);
        
        ScrollView s = new ScrollView(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Editor and button keep their natural height with weight 0, while the scroll view gets
        // weight 1 and takes the remaining space.
        lp.weight = 1f;
        root.addView(s, lp);
        
        consoleResult = new TextView(context);
        s.addView(consoleResult);
        
        AlertDialog ad = new AlertDialog.Builder(context).setView(root).create();
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public final void onCancel(DialogInterface dialog) {
                // Detaching the pane sends later debug output back to the log.
                consoleResult = null;
            }
        });
        ad.show();
    }

}
