/*
 * Declares a runner that executes a task and returns that task's typed result.
 */
package app.task;

public interface TaskRunner {
    <T> T runTask(Task<T> task);

    interface Task<T> {
        T execute();
    }
}
