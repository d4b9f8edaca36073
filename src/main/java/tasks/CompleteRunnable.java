/*
 * Delivers a finished task to the listener of a CompleteListenerTask, reading and calling that
 * listener while holding the owner's lock so the null check and the call happen under one lock.
 */
package tasks;

final class CompleteRunnable implements Runnable {
    final CompleteListenerTask owner;
    final Task task;

    CompleteRunnable(CompleteListenerTask completeListenerTask, Task task) {
        this.owner = completeListenerTask;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (CompleteListenerTask.getLock(owner)) {
            if (CompleteListenerTask.getListener(owner) != null) {
                CompleteListenerTask.getListener(owner).onComplete(this.task);
            }
        }
    }
}
