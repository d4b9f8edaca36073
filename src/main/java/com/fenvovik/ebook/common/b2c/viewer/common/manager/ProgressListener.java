/*
 * Callbacks a font download uses to report its progress and outcome.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

interface ProgressListener {
    void onPreparing();

    void onProgress(int progress);

    void onFailed();

    void cancel();

    void onComplete();
}
