/*
 * Builds the download notifications: a progress notification handed back to the caller, and
 * completion and error notifications that open IntroActivity with extras describing the outcome.
 * One NotificationCompat.Builder, created in the constructor, is reused by every method, so values
 * set in one call, such as the title or large icon, stay on it for later calls unless overwritten.
 * On Android O and later the constructor first registers a low-importance channel and ties the
 * builder to it.
 */
package download;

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

import com.belnovex.android.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.ui.intro.IntroActivity;

import java.util.ArrayList;

public class DownloadNotifier {

    private final Bitmap largeIcon;
    private final Context context;
    private final NotificationManager notificationManager;
    private final NotificationCompat.Builder builder;
    private Notification notification;

    public DownloadNotifier(Context context){
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 채널을 생성하는 과정
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // ID and name are the same fixed string; creating a channel whose ID already exists
            // does not add a second one.
            String channelId = "다운로드";
            String channelName = "다운로드";

            // 채널 생성
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

            // Notification 생성의 처리
            builder = new NotificationCompat.Builder(context, channel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // Decoded once here and reused by each notification that sets a large icon.
        largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }


    public void cancelNotification(int notification_id) {
        // The ID must match the one used to post: 9999999 for completion, 9000000 for errors, or
        // whatever ID the caller used for the progress notification.
        notificationManager.cancel(notification_id);
    }

    /** 다운로드 완료 */
    public void showCompleteNotification(BookInfo bookInfo) {
        // Intent 및 PendingIntent 생성.
        Intent intent = new Intent(context, IntroActivity.class);
        // CLEAR_TASK together with NEW_TASK starts IntroActivity in a fresh task with earlier
        // activities removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("com.fenvovik.ebook.download.complete", true);
        intent.putExtra("BOOKINFO", bookInfo);

        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The book ID narrowed to int is the request code, so different books get separate
            // PendingIntents while FLAG_UPDATE_CURRENT refreshes extras for the same book; IDs
            // beyond int range wrap, so 4294967297 becomes 1. Android S and later require a
            // mutability flag, hence FLAG_IMMUTABLE.
            pendingIntent = PendingIntent.getActivity(context, (int) bookInfo.bookID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, (int) bookInfo.bookID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentText("다운로드가 완료되었습니다.")
                .setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? com.fenvovik.ebook.common.b2c.R.drawable.push_white : com.fenvovik.ebook.common.b2c.R.drawable.push_color)
                .setLargeIcon(largeIcon)
                .setProgress(0, 0, false)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // A fixed ID means each completion notification replaces the previous one.
        notificationManager.notify(9999999, builder.build());
    }

    /** 다운로드시 오류 발생 */
    public void showErrorNotification(ArrayList<BookInfo>  errorInfoList) {
        // Intent 및 PendingIntent 생성.
        Intent intent =new Intent(context,IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("com.fenvovik.ebook.download.error", true);
        intent.putExtra("ERROR_LIST", errorInfoList);

        PendingIntent pendingIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The list must hold at least one book, since get(0) throws on an empty list; the
            // first book's ID becomes the request code.
            pendingIntent = PendingIntent.getActivity(context, (int) errorInfoList.get(0).bookID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, (int) errorInfoList.get(0).bookID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // No title or large icon is set here, so those keep whatever the builder last held.
        builder.setContentText("다운로드 중 오류가 발생하였습니다.")
                .setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? com.fenvovik.ebook.common.b2c.R.drawable.push_white : com.fenvovik.ebook.common.b2c.R.drawable.push_color)
                .setProgress(0, 0, false)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        notificationManager.notify(9000000, builder.build());
    }

    /** 다운로드 중 퍼센트 업데이트 */
    public  Notification  updateProgressNotification(BookInfo bookInfo, int progress) {
        builder.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? com.fenvovik.ebook.common.b2c.R.drawable.push_white : com.fenvovik.ebook.common.b2c.R.drawable.push_color)
                .setLargeIcon(largeIcon)
                .setTicker("다운로드 중입니다.")
                .setProgress(100, progress, false)
                .setContentTitle((bookInfo.sd.equals("A")) ? bookInfo.title + " | " + bookInfo.repTitle : bookInfo.title)
                .setContentText("다운로드 중입니다.");

        // Built but not posted here: the caller posts it, and the same object is kept in the
        // notification field.
        notification = builder.build();
        return notification;
    }

}
