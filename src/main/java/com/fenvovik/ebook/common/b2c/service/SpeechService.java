/*
 * Keeps text-to-speech playback alive as a foreground service and talks to a bound client through
 * Messengers. Binding returns a Messenger backed by SpeechMessageHandler, and a what=0 message
 * hands over the client's own Messenger. sendMessage later uses that Messenger for replies. Each
 * start request, if either TTS flag in ViewerBridge is on, promotes the service with a
 * notification and forwards a numeric command chosen by the intent action. Destroying the service
 * drops the notification and clears ViewerBridge's interrupted flag.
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
import com.fenvovik.ebook.common.b2c.viewer.common.lockscreen.ScreenReceiver;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;

public class SpeechService extends Service {

    private ScreenReceiver screenReceiver = null;

    /**
     * Set only by a what=0 message from a bound client; until then sendMessage drops every reply.
     */
    private Messenger clientMessenger;

    public Notification createNotification(){

        NotificationCompat.Builder mBuilder;

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // From Android O a notification must name a channel, so a low-importance channel is
        // created and handed to the builder; older versions use the channel-less builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String id = "tts_Play";
            CharSequence name = "tts_Play";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            notificationManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(this, mChannel.getId());
        } else{
            mBuilder = new NotificationCompat.Builder(this);
        }

        // Lollipop and later get the white icon, earlier versions the colored one.
        mBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                R.drawable.push_white : R.drawable.push_color)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("TTS 재생 중입니다.")
                .setTicker("TTS 재생 중입니다.")
                .setAutoCancel(true);

        return mBuilder.build();
    }

    /**
     * A RemoteException, e.g. when the client process has died, is printed and not rethrown.
     */
    public void sendMessage(int what, String text){
        if(clientMessenger != null){
            Message msg = new Message();
            msg.what = what;
            msg.obj = text;

            try {
                clientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private class SpeechMessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // what=0 stores the client's reply Messenger from msg.obj; what=2 is answered with
            // what 2, and every other code with what 1.
            switch(msg.what){
                case 0:
                    clientMessenger = (Messenger)msg.obj;
                    break;
                case 2:
                    SpeechService.this.sendMessage(2, "test");
                    break;
                default:
                    SpeechService.this.sendMessage(1, "TEST");
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a new handler, but all of them write the same clientMessenger field.
        return new Messenger(new SpeechMessageHandler()).getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debugWithTag(SpeechService.class.getSimpleName(), "===== onCreate =====");

        // Either TTS flag being true is enough; notification id 1 matches the one in
        // onStartCommand, so the notification is replaced rather than duplicated.
        if(ViewerBridge.getInstance().isTtsEnabled(true) || ViewerBridge.getInstance().isTtsEnabled(false))
            startForeground(1, createNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        AppLog.infoWithTag(SpeechService.class.getSimpleName(), "===== onStartCommand =====");

        if(ViewerBridge.getInstance().isTtsEnabled(true) || ViewerBridge.getInstance().isTtsEnabled(false)){
            startForeground(1, createNotification());

            // The select-listen action sends command 104 to ViewerBridge; any other action sends
            // 1001.
            if(intent.getAction().equals("TTS_SELECT_LISTEN")){
                ViewerBridge.getInstance().sendTtsCommand(104);
            } else {
                ViewerBridge.getInstance().sendTtsCommand(1001);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.errorWithTag("SpeechService", "===== onDestroy =====");
        // Passing true also removes the notification.
        stopForeground(true);
        ViewerBridge.getInstance().setInterrupted(false);
    }

}
