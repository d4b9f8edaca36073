/*
 * Records which force-finish flag to set when the user removes the app's task. onStartCommand
 * stores the direction extra, and onTaskRemoved writes the matching preference and stops the
 * service.
 */
package com.fenvovik.ebook.common.b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.prefs.AppPreferences;

import logging.AppLog;

public class UnCatchTaskService extends Service {

    private String direction;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        direction = intent.getStringExtra("direction");
        AppLog.warnTagged("UnCatchTaskService", "direction - "+direction);

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Needs onStartCommand to have run with a direction extra first; only the exact string LTR
        // sets the forward flag, and any other value sets the reverse one.
        AppLog.errorTagged("UnCatchTaskService", "onTaskRemoved - ");

        // 강제 종료시 저장을 한다.
        if(direction.equals("LTR")){
            AppPreferences.Companion.getInstance().setForceFinish(true);
        } else {
            AppPreferences.Companion.getInstance().setReverseForceFinish(true);
        }


        stopSelf();
    }
}
