/*
 * Checks the refresh token on a new background thread. It opens endPoint with 10-second connect
 * and read timeouts, parses a 200 answer with Gson into ValidRefreshTokenModel, and stores the
 * returned token and expiry in AppPreferences. Any other status, an answer without a token, or an
 * exception leaves the stored values unchanged, and exceptions are only logged. The connection is
 * closed before onDone is posted.
 */
package com.fenvovik.ebook.common.b2c.ui.intro;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;

import com.fenvovik.ebook.common.b2c.model.ValidRefreshTokenModel;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.prefs.AppPreferences;
import kotlin.jvm.functions.Function0;
import logging.AppLog;

/**
 * Intro state: checks the stored refresh token at endPoint (GET, answer ValidRefreshTokenModel) and
 * keeps the renewed token and expiry when the answer carries one. onDone runs on the main thread
 * in every case.
 */
public class IntroViewModel extends ViewModel {
    private static final String TAG = "IntroViewModel";

    public void checkRefreshToken(String endPoint, Function0<?> onDone) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(endPoint).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ValidRefreshTokenModel model = new Gson().fromJson(
                            new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), ValidRefreshTokenModel.class);
                    if (model != null && model.getResultData() != null && model.getResultData().getToken() != null) {
                        AppPreferences.Companion.getInstance().setLoginRefreshToken(model.getResultData().getToken());
                        String expires = model.getResultData().getExpires();
                        // A missing expiry is stored as an empty string, so a new token is never
                        // paired with the previous token's expiry.
                        AppPreferences.Companion.getInstance().setLoginRefreshTokenExpires(expires != null ? expires : "");
                    }
                }
            } catch (Exception e) {
                AppLog.logError(TAG, "checkRefreshToken : " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Sits outside the try block, so it runs after success, after non-200 answers and
            // after caught exceptions alike.
            new Handler(Looper.getMainLooper()).post(() -> onDone.invoke());
        }).start();
    }
}
