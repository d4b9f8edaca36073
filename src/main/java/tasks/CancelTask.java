/*
 * Listens for task completion and, when task.o() is true, posts a CancelRunnable to its executor
 * so that the stored listener is notified there.
 */
package tasks;

import java.util.concurrent.Executor;

final class CancelTask implements OnCompleteListener {
    private final Executor executor;
    private OnFailureListener listener;
    private final Object lock = new Object();

    public CancelTask(Executor executor, OnFailureListener onFailureListener) {
        this.executor = executor;
        this.listener = onFailureListener;
    }

    static OnFailureListener getListener(CancelTask cancelTask) {
        return cancelTask.listener;
    }

    static Object getLock(CancelTask cancelTask) {
        return cancelTask.lock;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.o()) {
            // Skips posting any work when no listener is set; CancelRunnable checks again under
            // the same lock before calling it.
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new CancelRunnable(this));
        }
    }
}
