/*
 * Builds download notifications for books with one NotificationCompat.Builder that every method
 * reuses, so settings from one call carry into the next. updateProgress only returns a progress
 * Notification for the caller to post. notifyDownloadComplete and notifyDownloadError post under
 * fixed IDs, each with a PendingIntent that opens IntroActivity and carries the book or the error
 * list in extras.
 */
package com.fenvovik.ebook.common.b2c.ui.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.ui.intro.IntroActivity;

import java.util.ArrayList;

public class DownloadNotifier {
    private Notification notification;
    private NotificationCompat.Builder builder;
    private Bitmap largeIcon;

    private Context context;
    private NotificationManager notificationManager;

    public DownloadNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel, so a low-importance channel is created;
        // creating an existing channel ID again leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("다운로드", "다운로드", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this.context, notificationChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(this.context);
        }

        this.largeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher);
    }

    public Notification updateProgress(BookInfo bookInfo, int progress) {
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.push_white : R.drawable.push_color);

        builder.setLargeIcon(this.largeIcon);
        builder.setTicker("다운로드 중입니다.");
        // Max is 100 and indeterminate is false, so progress reads as a percentage: 45 draws the
        // bar 45% full.
        builder.setProgress(100, progress, false);

        // When sd is "A", the two titles are joined, e.g. title "X" and repTitle "Y" give "X | Y".
        // sd must not be null here.
        String title = bookInfo.sd.equals("A") ? bookInfo.title + " | " + bookInfo.repTitle : bookInfo.title;
        builder.setContentTitle(title);
        builder.setContentText("다운로드 중입니다.");

        notification = builder.build();
        return notification;
    }

    public void cancelNotification(int notifyId) {
        notificationManager.cancel(notifyId);
    }

    public void notifyDownloadComplete(BookInfo bookInfo) {
        Intent intent = new Intent(this.context, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("com.fenvovik.ebook.download.complete", true);
        intent.putExtra("BOOKINFO", bookInfo);
        // The bookID cast to int is the request code, so each book gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, (int) bookInfo.bookID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentText("다운로드가 완료되었습니다.");
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.push_white : R.drawable.push_color);
        builder.setLargeIcon(largeIcon);
        // setProgress(0, 0, false) removes the bar that updateProgress left on the shared builder.
        builder.setProgress(0, 0, false);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        // Because the ID is fixed, each completion replaces the previous completion notification
        // instead of stacking.
        notificationManager.notify(9999999, builder.build());
    }

    public void notifyDownloadError(ArrayList<BookInfo> errorList) {
        Intent intent = new Intent(this.context, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("com.fenvovik.ebook.download.error", true);
        intent.putExtra("ERROR_LIST", errorList);

        // errorList must hold at least one book, since its first bookID gives the request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, (int) errorList.get(0).bookID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // No title or large icon is set here, so whatever earlier calls left on the builder is
        // shown.
        builder.setContentText("다운로드 중 오류가 발생하였습니다.");
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.push_white : R.drawable.push_color);
        builder.setProgress(0, 0, false);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        notificationManager.notify(9000000, builder.build());
    }
}
