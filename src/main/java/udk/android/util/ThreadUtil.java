/*
 * Moves Runnables between the main thread and worker threads by comparing Looper.myLooper() with
 * the main looper, and runs a task on a new thread behind a progress indicator, finishing on the
 * UI thread. The indicator is a ProgressDialog unless setCustomProgress has stored a
 * CustomProgress, whose onStart precedes the task and onEnd follows it. Other helpers poll for
 * layout, sleep, wait or join with interruptions logged, and list threads.
 */
package udk.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import udk.android.code.KeepName;

@KeepName
public class ThreadUtil {

    /**
     * Shared by every caller; null selects the ProgressDialog path.
     */
    private static CustomProgress customProgress;
    
    public static void setCustomProgress(CustomProgress customProgress) {
    	ThreadUtil.customProgress = customProgress;
    }
    
    public static void checkAndRunOnBackgroundThread(Runnable r) {
        Looper mainLooper = Looper.getMainLooper();
        Looper currentLooper = Looper.myLooper();
        // A thread with no looper also differs from the main looper, so r runs inline on any
        // worker; only the main thread starts a new thread, and the call returns without waiting.
        if (mainLooper!=currentLooper) {
            r.run();
        } else {
            Thread backThread = new Thread(r);
            backThread.start();
        }
    }

    /**
     * On the UI thread r runs on a new thread, but the caller still blocks in join until it
     * finishes.
     */
    public static void checkAndRunOnBackgroundThreadWithJoin(Runnable r) {
        if (isUiThread()) {
            Thread backThread = new Thread(r);
            backThread.start();
            ThreadUtil.joinQuietly(backThread);
        } else {
            r.run();
        }
    }

    public static void checkAndRunOnUiThread(Runnable r) {
        Looper mainLooper = Looper.getMainLooper();
        Looper currentLooper = Looper.myLooper();
        // Off the main thread r is posted to the main looper, so this returns before r runs.
        if (mainLooper==currentLooper) {
            r.run();
        } else {
            Handler h = new Handler(mainLooper);
            h.post(r);
        }
    }

    @KeepName
    public static boolean isUiThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void asyncUiExecuteAfterViewLayouted(final View v, final Runnable r) {
        Thread t = new Thread() {
            public final void run() {
                // Daemon thread polls every 100 ms until both width and height are at least 1,
                // then posts r so it runs on the UI thread.
                while (v.getWidth()<1 || v.getHeight()<1) {
                    ThreadUtil.sleepQuietly(100);
                }
                v.post(r);
            }
        };
        t.setDaemon(true);
        t.start();
    }
    
    public static void backgroundExecuteWithProgressDialog(final Context mc, final String msg, final Runnable task, final Runnable afterTask) {
	    Runnable checkThenExecute = new Runnable() {
		    public final void run() {
		    	uiBackgroundExecuteWithProgressDialog(mc, msg, task, afterTask);
		    }
	    };
	    // Wraps the call so the dialog is created on the UI thread whatever thread calls this.
	    checkAndRunOnUiThread(checkThenExecute);
    }
    
    public static void uiBackgroundExecuteWithProgressDialog(final Context mc, String msg, final Runnable task, final Runnable afterTask) {
    	// Must run on the UI thread. task runs on a new thread; afterwards dismissal or onEnd,
    	// then afterTask if not null, run on the UI thread.
    	if (customProgress==null) {
		    final ProgressDialog cProDialog = ProgressDialog.show(mc, null, msg, true, false);
		    Thread t = new Thread() {
		        public final void run() {
		            task.run();
		            checkAndRunOnUiThread(new Runnable() {
		                public void run() {
		                    cProDialog.dismiss();
		                    if (afterTask!=null)
		                        afterTask.run();
		                }
		            });
		
		        }
		    };;
		    t.start();
    	} else {
    		customProgress.onStart();
    		Thread t = new Thread() {
		        public final void run() {
		            task.run();
		            checkAndRunOnUiThread(new Runnable() {
		                public void run() {
		                	customProgress.onEnd();
		                    if (afterTask!=null)
		                        afterTask.run();
		                }
		            });
		
		        }
		    };;
		    t.start();
    	}
    }
    
    public static void waitQuietly(Object o, long timeout) {
        try {
            // The caller must hold o's monitor or wait throws IllegalMonitorStateException; a
            // timeout of 0 waits until notified, and an interrupt is logged and returns early.
            o.wait(timeout);
        } catch(InterruptedException ex) {
            LogUtil.e(ex);
        }
    }

    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch(InterruptedException ex) {
            LogUtil.e(ex);
        }
    }

    public static void joinQuietly(Thread joinThread) {
        try {
            // Like sleepQuietly, an interrupt is logged and swallowed, and the join ends early.
            joinThread.join();
        } catch(InterruptedException ex) {
            LogUtil.e(ex);
        }
    }

    public static Map<Thread, StackTraceElement[]> getAllRunningThreadStackTrace() {
        return Thread.getAllStackTraces();
    }

    public static List<Thread> getAllRunningThreads() {

        List<Thread> threads = null;
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        ThreadGroup ntg = null;
        // Climbs to the root group so enumerate, with recursion on, covers every group.
        while ( (ntg = tg.getParent()) != null) {
            tg = ntg;
        }
        int size = tg.activeCount();
        Thread threadList[];
        // Grow the array until enumerate no longer fills it completely.
        while (true) {
            threadList = new Thread[size];
            // A count equal to the array length may mean truncation: activeCount 10 and 10
            // returned doubles size to 20; 12 returned then ends the loop, and the null slots are
            // dropped below.
            if (tg.enumerate(threadList, true) != threadList.length) {
                break;
            }
            size = threadList.length * 2;
        }
        threads = new ArrayList<Thread>();
        for (int i=0;i<threadList.length;i++) {
            if (threadList[i] != null)
                threads.add(threadList[i]);
        }
        return threads;
    }
    
    /**
     * Replacement indicator: onStart before the task starts, onEnd on the UI thread after it
     * returns.
     */
    public interface CustomProgress {
    	void onStart();
    	void onEnd();
    }
}
