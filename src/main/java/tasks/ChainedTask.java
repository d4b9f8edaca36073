/*
 * Links a continuation to a TaskCompletionSource. onComplete hands the finished task to a
 * ContinuationRunnable on the given executor. The task that the continuation returns then calls
 * back into the success, failure and a() methods here, which pass results on to the completion
 * source through u, t and v. The static getters let ContinuationRunnable reach the private fields.
 */
package tasks;

import java.util.concurrent.Executor;

final class ChainedTask<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnCanceledListener, OnFailureListener, OnCompleteListener {
    private final Continuation continuation;
    private final Executor executor;
    private final TaskCompletionSource completionSource;

    public ChainedTask(Executor executor, Continuation continuation, TaskCompletionSource taskCompletionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = taskCompletionSource;
    }

    static Continuation getContinuation(ChainedTask chainedTask) {
        return chainedTask.continuation;
    }

    static TaskCompletionSource getCompletionSource(ChainedTask chainedTask) {
        return chainedTask.completionSource;
    }

    @Override
    public final void a() {
        this.completionSource.v();
    }

    @Override
    public final void onComplete(Task task) {
        this.executor.execute(new ContinuationRunnable(this, task));
    }

    /**
     * Also called directly by ContinuationRunnable when the continuation returns null.
     */
    @Override
    public final void onFailure(Exception exc) {
        this.completionSource.t(exc);
    }

    @Override
    public final void onSuccess(TContinuationResult tContinuationResult) {
        this.completionSource.u(tContinuationResult);
    }
}
