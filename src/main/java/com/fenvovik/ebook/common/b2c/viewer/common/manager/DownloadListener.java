/*
 * Callbacks a font download reports: start, progress percent, success, error and cancel.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

interface DownloadListener
{
    void cancel();
    
    void onError();
    
    void onProgress(final int progress);
    
    void onStart();
    
    void onSuccess();
}
