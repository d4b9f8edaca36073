/*
 * Forwards each activity lifecycle callback of the application to registered listeners as numbered
 * events, and derives a foreground/background state from a count of started activities. The single
 * instance is built lazily by the holder class on the first getInstance call, and its constructor
 * registers with the static application, so setApplication must run first or construction fails
 * with a NullPointerException. A screen on/off receiver is registered too, but only screen-off
 * reaches listeners, as onStateChanged with a null activity. Listeners live in a copy-on-write
 * list, so adding one while events are being dispatched does not disturb the iteration.
 */
package com.fenvovik.ebook.common.b2c.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvovik.ebook.module.util.AppLog;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Per-activity events and derived foreground/background changes arrive through separate
     * methods, so a listener may get both for one callback.
     */
    public interface LifecycleListener {
        /**
         * @param event ActivityLifecycleCallbacks에 대응하여
         *              1(생성), 2(시작), 3(재개), 4(일시정지), 5(정지), 6(소멸), 7(상태 저장) 이 된다.
         */
        void onEvent(Activity activity, Bundle bundle, int event);

        /**
         * @param event 2(포그라운드 전환 또는 화면 꺼짐), 3(백그라운드 전환), 4(소멸)
         */
        void onStateChanged(Activity activity, boolean inBackground, int event);
    }

    /**
     * INSTANCE is created only when the holder class is first initialized, which the JVM does once
     * and thread-safely on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final ActivityLifecycleTracker INSTANCE = new ActivityLifecycleTracker();
    }

    public static ActivityLifecycleTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CopyOnWriteArrayList<LifecycleListener> listeners;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; moving from 0 to 1
     * means foreground, and moving from 1 to 0 means background.
     */
    private int startedCount;
    /**
     * Starts true because no activity has started when the tracker is created.
     */
    private boolean inBackground = true;
    /**
     * Static so it can be set before the singleton exists, which the constructor requires.
     */
    private static Application application;
    public static void setApplication(Application app){
        application = app;
    }

    private ActivityLifecycleTracker() {
        application.registerActivityLifecycleCallbacks(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Field initializers run before the constructor body, so screenReceiver is already
        // assigned when it is registered here.
        application.registerReceiver(screenReceiver, intentFilter);

        listeners = new CopyOnWriteArrayList<>();
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.error4("", "action:" + action);
            if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                for(LifecycleListener listener : listeners) {
                    // Reports the unchanged inBackground flag with a null activity and reuses code
                    // 2, so listeners must accept a null activity for this event.
                    listener.onStateChanged(null, inBackground, 2);
                }
            }
        }
    };

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleListener listener : listeners) {
            listener.onEvent(activity, savedInstanceState, 1);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (LifecycleListener listener : listeners) {
            // Destroying does not change startedCount, so the current flag is passed with code 4,
            // and it reaches each listener before that listener's event 6.
            listener.onStateChanged(activity, inBackground, 4);
            listener.onEvent(activity, null, 6);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onEvent(activity, null, 4);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onEvent(activity, null, 3);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (LifecycleListener listener : listeners) {
            listener.onEvent(activity, outState, 7);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 시작된 첫 액티비티이면 포그라운드로 전환된 것으로 본다.
        if (++startedCount == 1) {
            inBackground = false;
            // State listeners hear about the switch to foreground before the per-activity start
            // event for the same activity.
            for (LifecycleListener listener : listeners) {
                listener.onStateChanged(activity, inBackground, 2);
            }
        }
        for (LifecycleListener listener : listeners) {
            listener.onEvent(activity, null, 2);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 시작된 액티비티가 더 없으면 백그라운드로 전환된 것으로 본다.
        if (--startedCount == 0) {
            inBackground = true;
            for (LifecycleListener listener : listeners) {
                listener.onStateChanged(activity, inBackground, 3);
            }
        }
        for (LifecycleListener listener : listeners) {
            listener.onEvent(activity, null, 5);
        }
    }
}
