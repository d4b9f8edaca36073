/*
 * Runs a ChainedTask's continuation on the finished task, then either reports the failure to the
 * completion source or subscribes the chained task to the task the continuation returns.
 */
package tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

final class ContinuationRunnable implements Runnable {
    final ChainedTask owner;
    final Task task;

    ContinuationRunnable(ChainedTask chainedTask, Task task) {
        this.owner = chainedTask;
        this.task = task;
    }

    @Override
    public final void run() {
        Task task;
        try {
            task = (Task) ChainedTask.getContinuation(owner).a(this.task);
        } catch (RuntimeExecutionException e) {
            // Report the wrapped cause instead of the wrapper when there is one.
            if (e.getCause() instanceof Exception) {
                ChainedTask.getCompletionSource(owner).t((Exception) e.getCause());
            } else {
                // Reached when the cause is null or is not an Exception, for example an Error.
                ChainedTask.getCompletionSource(owner).t(e);
            }
            return;
        } catch (Exception e2) {
            ChainedTask.getCompletionSource(owner).t(e2);
            return;
        }
        // A null result cannot be subscribed to, so it becomes a NullPointerException sent through
        // owner.onFailure.
        if (task == null) {
            owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // The same owner is passed three times because it implements several listener interfaces,
        // all run on TaskExecutors.b.
        Executor executor = TaskExecutors.b;
        task.f(executor, owner);
        task.d(executor, owner);
        task.a(executor, owner);
    }
}
