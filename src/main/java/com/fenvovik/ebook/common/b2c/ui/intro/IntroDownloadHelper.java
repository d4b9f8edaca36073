package com.fenvovik.ebook.common.b2c.ui.intro;

import android.content.Context;

import com.fenvovik.ebook.common.b2c.util.NetworkUtils;

public class IntroDownloadHelper {

    // The folder the splash screen (IntroImages) reads the downloaded intro image from.
    public static final String INTRO_DIR = IntroImages.INTRO_DIR;

    /**
     * Starts a download only when the network is connected over Wi-Fi; otherwise nothing happens.
     * Note that the task constructor takes heightType before deviceType; IntroImages keeps the
     * height bucket in introDeviceType.
     */
    public static void downloadIntro(Context context) {

        if (NetworkUtils.isNetworkConnected() && NetworkUtils.isWifiAvailable()) {

            IntroDownloadTask introdownloadTask = new IntroDownloadTask(context, IntroImages.introFileName, IntroImages.introDeviceType, IntroImages.introHeightType);
            introdownloadTask.execute();
        }
    }
}
