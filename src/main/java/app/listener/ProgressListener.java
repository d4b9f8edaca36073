/*
 * Single callback that receives progress updates as an int percent.
 */
package app.listener;

public interface ProgressListener {

    void onProgress(int percent);
}
