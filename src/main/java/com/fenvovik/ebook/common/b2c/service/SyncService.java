/*
 * Hands a closed book's info to the viewer bridge while the process is held in the foreground
 * under notification id 2. Each start command posts a low-importance sync notification, reads a
 * BookInfo2 parcel from the viewerBookInfoVO extra and passes it to ViewerBridge.onCloseViewer. If
 * any of these steps throws, the service logs the exception and stops itself. A bound client can
 * also exchange messages: a what 0 message registers the client's reply Messenger, and later
 * requests are answered through it.
 */
package com.fenvovik.ebook.common.b2c.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;

import logging.AppLog;

import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;

public class SyncService extends Service {

    private Messenger messenger = null;

    public SyncService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        Messenger messenger = new Messenger(new IncomingHandler());
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.infoTagged("SyncService", "===== onDestroy =====");
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AppLog.errorTagged("SyncService", "===== onStartCommand =====");
        try {
            // Foreground is entered first, so the notification is shown before the close work
            // runs.
            startForeground(2, createNotification());

            BookInfo2 bookInfo = intent.getParcelableExtra("viewerBookInfoVO");

            // Runs inside the try, so a failure while reading the extra or inside onCloseViewer
            // ends in stopSelf instead of escaping onStartCommand.
            ViewerBridge.getInstance().onCloseViewer(bookInfo);
        } catch (Exception e){
            e.printStackTrace();
            AppLog.errorTagged("SyncService", "SyncService_Exception :: "+e);
            stopSelf();
        }
        // The system does not recreate the service after killing it, so an interrupted close
        // request is not replayed.
        return START_NOT_STICKY;
    }

    public Notification createNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder;
        // On API 26 and above the channel is registered on every call; its id and display name are
        // the same string, and creating a channel that already exists does not add a second one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            final String channelId = "독서메모 동기화";
            final CharSequence channelName = "독서메모 동기화";
            final int channelImportance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, channel.getId());
        } else builder = new NotificationCompat.Builder(this);

        // Lollipop and later get the white small icon, earlier versions the colored one.
        final int pushIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.push_white : R.drawable.push_color;
        builder.setSmallIcon(pushIcon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("동기화중입니다.")
                .setTicker("동기화중입니다.")
                .setAutoCancel(true);

        return builder.build();
    }

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    messenger = (Messenger) msg.obj;
                    break;
                case 2:
                    SyncService.this.sendMessage(2, "test");
                    break;
                default:
                    SyncService.this.sendMessage(1, "TEST");
            }
        }
    }

    public void sendMessage(int what, String contents){
        // Replies are dropped until a what 0 message has supplied the client's Messenger.
        if(messenger == null)
            return;

        Message message = new Message();
        message.what = what;
        message.obj = contents;
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
