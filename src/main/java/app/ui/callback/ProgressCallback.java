/*
 * Declares a callback that supplies a label, accepts payloads and exposes a String-producing task
 * as its result source.
 */
package app.ui.callback;

import tasks.Task;

public interface ProgressCallback {
    interface Payload {
    }

    String getLabel();

    void onPayload(Payload payload);

    Task<String> getResultSource();
}
