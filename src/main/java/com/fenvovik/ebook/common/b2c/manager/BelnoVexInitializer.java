/*
 * Keeps one shared initializer that registers the device with the BelnoVex manager and then binds
 * a caller-supplied identity to it. Calling init starts the device registration, whose listener
 * decides from the returned code whether to go on with the identity step. The identity call is
 * made when registration reports 200 or 201, or fails with 504; any other outcome ends after
 * logging. Both stages only log their results, so callers get no callback and no return value.
 */
package com.fenvovik.ebook.common.b2c.manager;

import android.app.Activity;

import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.NetworkUtility;
import com.fenvovik.ebook.module.util.AppLog;

import org.json.JSONObject;

/**
 * 설명 : 핑거푸시 초기화 클래스
 */
public class BelnoVexInitializer {
    private static BelnoVexInitializer instance;
    private final String tag = getClass().getSimpleName();

    /**
     * Creates the instance lazily on the first call; every later call returns the same object.
     */
    public static synchronized BelnoVexInitializer getInstance() {
        if (instance == null) {
            synchronized (BelnoVexInitializer.class) {
                if (instance == null)
                    instance = new BelnoVexInitializer();
            }
        }

        return instance;
    }

    /**
     * Returns at once, because both stages run through asynchronous listeners; the activity is
     * captured so that each stage can look up the manager again.
     */
    public void init(final Activity activity, final String identity) {
        BelnoVexManager.getInstance(activity).setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject obj) {
                AppLog.debug("initBelnoVex onComplete code = [" + code + "] message = [" + message + "]");
                // Codes are compared as strings, so a null code would throw here; only 200 or 201
                // go on to the identity step.
                if (code.equals("200") || code.equals("201")) {
                    // Registration succeeded, so the identity is attached; its own outcome is only
                    // logged and never retried.
                    BelnoVexManager.getInstance(activity).setUniqueIdentity(identity, false, null, new NetworkUtility.ObjectListener() {
                        @Override
                        public void onComplete(String code, String message, JSONObject obj) {
                            AppLog.debug("ident onComplete code = [" + code + "] message = [" + message + "]");
                        }

                        @Override
                        public void onError(String code, String message) {
                            AppLog.debug("ident onError code = [" + code + "] message = [" + message + "]");
                        }
                    });
                }
            }

            @Override
            public void onError(String code, String message) {
                AppLog.debug("initBelnoVex onError code = [" + code + "] message = [" + message + "]");
                // A 504 error is treated like success and still goes on to bind the identity;
                // every other error code stops after the log line.
                if (code.equals("504")) {
                    BelnoVexManager.getInstance(activity).setUniqueIdentity(identity, false, null, new NetworkUtility.ObjectListener() {
                        @Override
                        public void onComplete(String code, String message, JSONObject obj) {
                            AppLog.debug("ident onComplete code = [" + code + "] message = [" + message + "]");
                        }

                        @Override
                        public void onError(String code, String message) {
                            AppLog.debug("ident onError code = [" + code + "] message = [" + message + "]");
                        }
                    });
                }
            }
        });
    }
}
