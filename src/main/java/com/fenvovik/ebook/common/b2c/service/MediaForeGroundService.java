/*
 * Runs as a foreground service under notification id 1 and exchanges messages with a bound client
 * over a pair of Messengers. onBind hands out the binder of an inbound Messenger whose handler
 * answers requests. A message with what 0 supplies the client's own Messenger, which sendMessage
 * then uses for every reply; until that arrives, replies are dropped.
 */
package com.fenvovik.ebook.common.b2c.service;

import android.app.Notification;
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

public class MediaForeGroundService extends Service {

    /**
     * The client's reply channel, taken from msg.obj of a what 0 message; it is not the Messenger
     * created in onBind.
     */
    private Messenger messenger = null;

    public MediaForeGroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        Messenger messenger = new Messenger(new IncomingHandler());
        // Each bind returns the binder of a new Messenger; this local shadows the field, which
        // holds the client's Messenger instead.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes foreground as soon as the service is created, so the notification is up before any
        // command or bind.
        startForeground(1, createNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    public Notification createNotification() {
        // From API 26 the notification is posted with channel id tts; older versions use the
        // compat builder without a channel and with default priority.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return new Notification.Builder(this, "tts")
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("test")
                    .setAutoCancel(true)
                    .build();
        }

        return new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("test")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .build();
    }

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    messenger = (Messenger) msg.obj;
                    break;
                case 2:
                    MediaForeGroundService.this.sendMessage(2, "test");
                    break;
                default:
                    // Any what other than 0 or 2 is answered with what 1.
                    MediaForeGroundService.this.sendMessage(1, "TEST");
            }
        }
    }

    public void sendMessage(int what, String contents){
        // No client has registered yet, so nothing is sent.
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
