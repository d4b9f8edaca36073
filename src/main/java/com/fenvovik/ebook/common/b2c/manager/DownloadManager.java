/*
 * Process-wide singleton that turns download requests into Intents for DownloadService. Each
 * Intent carries a Bundle whose int ACTION_ID tells the service what to do. It also holds the
 * shared book lists and an enabled flag. Several senders check isDownloading first and send
 * nothing while the flag is false, so setEnabled must have been called with true for them to act.
 * The list getters return the live fields, so changes made through them are seen by every caller.
 */
package com.fenvovik.ebook.common.b2c.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

public class DownloadManager {

    /**
     * Defaults to false; only setEnabled changes it.
     */
    private boolean enabled;
    private ArrayList<BookInfo> books = new ArrayList<>();
    private List<BookInfo> queuedBooks = new ArrayList<>();
    private ArrayList<BookInfo> pausedBooks = new ArrayList<>();
    private ArrayList<BookInfo> activeBooks = new ArrayList<>();
    private ArrayList<BookInfo> completedBooks = new ArrayList<>();

    public static DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Sent even when DownloadManager is disabled, unlike cancelDownloadWhileDownloading.
     */
    public void cancelDownload(Context context, BookInfo bookInfo, boolean userCancel) {
        // With no book given, the head of the download queue is used. On an empty queue get(0)
        // throws, the exception is logged, and the intent is still sent with a null DOWNLOAD_VO.
        if (bookInfo == null) {
            try {
                bookInfo = getInstance().getDownloadQueue().get(0);
            } catch (Exception e) {
                AppLog.info("cancel error IndexOutOfBoundsException");
            }
        }
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        // Action 5 is the plain cancel; cancelDownloadWhileDownloading sends 9 instead.
        bundle.putInt("ACTION_ID", 5);
        bundle.putBoolean("USER_CANCEL", userCancel);
        bundle.putSerializable("DOWNLOAD_VO", bookInfo);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public void cancelDownloadWhileDownloading(Context context, BookInfo bookInfo, boolean userCancel) {
        // Nothing is sent, not even the queue lookup, unless the enabled flag is true.
        if (getInstance().isDownloading()) {
            if (bookInfo == null) {
                try {
                    bookInfo = getInstance().getDownloadQueue().get(0);
                } catch (Exception e) {
                    AppLog.info("cancel error IndexOutOfBoundsException");
                }
            }
            Intent intent = new Intent(context, DownloadService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ACTION_ID", 9);
            bundle.putBoolean("USER_CANCEL", userCancel);
            bundle.putSerializable("DOWNLOAD_VO", bookInfo);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    public void notifyComplete(Context context, BookInfo bookInfo) {
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION_ID", 4);
        bundle.putSerializable("DOWNLOAD_VO", bookInfo);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public void updateProgress(Context context, BookInfo bookInfo, int progress) {
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION_ID", 6);
        bundle.putSerializable("DOWNLOAD_VO", bookInfo);
        // The int is boxed and stored as a Serializable Integer under PROGRESS.
        bundle.putSerializable("PROGRESS", progress);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public void resumeBook(Context context, long id) {
        if (getInstance().isDownloading()) {
            Intent intent = new Intent(context, DownloadService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ACTION_ID", 7);
            // Identifies the book by its long ID rather than passing a BookInfo.
            bundle.putLong("ID", id);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    public void notifyBatchComplete(Context context, BookInfo bookInfo) {
        // Action 8 carries the BookInfo; like resumeBook, it is dropped while the flag is false.
        if (getInstance().isDownloading()) {
            Intent intent = new Intent(context, DownloadService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ACTION_ID", 8);
            intent.putExtras(bundle);
            bundle.putSerializable("DOWNLOAD_VO", bookInfo);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * Returns the list itself; the same holds for the other list getters below.
     */
    public ArrayList<BookInfo> getActiveBooks() {
        return activeBooks;
    }

    public List<BookInfo> getPendingBooks() {
        return queuedBooks;
    }

    public ArrayList<BookInfo> getCancelledBooks() {
        return pausedBooks;
    }

    public ArrayList<BookInfo> getDownloadQueue() {
        return books;
    }

    public ArrayList<BookInfo> getCompletedBooks() {
        return completedBooks;
    }

    /**
     * Reports the flag set by setEnabled, not whether the service is actually running.
     */
    public boolean isDownloading() {
        return enabled;
    }

    public void syncBookshelf(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        // Action 802 is sent without any book and without the enabled check.
        bundle.putInt("ACTION_ID", 802);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void startAll(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        // Sends action 1 regardless of the enabled flag.
        bundle.putInt("ACTION_ID", 1);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }
}
