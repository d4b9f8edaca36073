/*
 * Runs on the CancelTask's executor and, while holding that task's lock, calls a() on its listener
 * if one is set.
 */
package tasks;

final class CancelRunnable implements Runnable {
    final CancelTask owner;

    CancelRunnable(CancelTask cancelTask) {
        this.owner = cancelTask;
    }

    @Override
    public final void run() {
        synchronized (CancelTask.getLock(owner)) {
            if (CancelTask.getListener(owner) != null) {
                CancelTask.getListener(owner).a();
            }
        }
    }
}
