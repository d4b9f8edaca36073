/*
 * Receives each new messaging token and only logs it, at error level under tag "TAG".
 */
package com.fenvovik.ebook.common.b2c.fcm;

import logging.AppLog;

public class FirebaseInstanceIDService extends KFirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        AppLog.logError("TAG", "onTokenRefresh getToken=" + token);
    }
}
