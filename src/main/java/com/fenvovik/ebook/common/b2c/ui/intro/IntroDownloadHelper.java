package com.fenvovik.ebook.common.b2c.ui.intro;

import android.content.Context;
import android.os.Environment;

import com.fenvovik.ebook.common.b2c.util.NetworkUtils;

import java.io.File;

public class IntroDownloadHelper {

    public static final String INTRO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "Acme" + File.separator + "Intro"
            + File.separator + "AcmeReader";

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
