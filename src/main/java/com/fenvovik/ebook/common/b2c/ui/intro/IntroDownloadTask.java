/*
 * Fetches the current splash image description from the server and keeps only that image in the
 * intro folder. doInBackground recovers the year and month from the name of an existing intro file
 * matching fileName and sends them with heightType to the intro endpoint. The callback parses
 * resultData into IntroInfo and passes it to saveIntroImage, which downloads the image and then
 * calls deleteOtherIntroFiles. deviceType is only written to the debug log.
 */
package com.fenvovik.ebook.common.b2c.ui.intro;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.Endpoint;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import com.fenvovik.ebook.common.b2c.model.IntroInfo;
import com.fenvovik.ebook.common.b2c.util.FileUtil;
import com.fenvovik.ebook.common.b2c.util.ScreenUtil;
import com.fenvovik.ebook.module.util.AppLog;

import org.json.JSONObject;

public class IntroDownloadTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String fileName;
    private int deviceType;
    private int heightType;


    public IntroDownloadTask(Context context, String fileName, int heightType, int deviceType) {

        this.context = context;
        this.fileName = fileName;
        this.heightType = heightType;
        this.deviceType = deviceType;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... voids) {

        String year = "";
        String month;

        AppLog.debugIfEnabled("IntroDownloadTask", "IntroDownloadTask-fileName = " + fileName);

        try {
            String findFile = FileUtil.findFileNameContaining(IntroDownloadHelper.INTRO_DIR, fileName);

            AppLog.debugIfEnabled("IntroDownloadTask", "FileName = " + findFile);

            // 연도는 월까지 읽은 뒤에만 반영
            String yearPart = findFile.substring(0, findFile.indexOf("."));
            month = findFile.substring(findFile.indexOf(".") + 1, findFile.indexOf("_"));
            year = yearPart;
        } catch (Exception e) {
            month = "";
        }

        AppLog.debugIfEnabled("IntroDownloadTask", "deviceType = " + deviceType + "     heightType = " + heightType + "     year = " + year + "     month = " + month);

        // Get IntroList
        ApiRequest request = new ApiRequest(Endpoint.IntroEndpoints.intro);
        request.addParam("year", year);
        request.addParam("month", month);
        request.addParam("hdpiType", String.valueOf(heightType));


        ApiClient.send(context, request, false, new ApiCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                try {
                    // Only responses for the intro endpoint are handled. Any parse, download-setup
                    // or save exception is logged and then dropped.
                    if (response.getEndpoint() == Endpoint.IntroEndpoints.intro) {

                        JSONObject obj = new JSONObject(response.getBody());
                        Gson gson = new GsonBuilder().create();
                        // optString returns "" when resultData is absent, and Gson maps an empty
                        // string to null, which saveIntroImage logs and ignores.
                        IntroInfo indexInfo = gson.fromJson(obj.optString("resultData"), IntroInfo.class);

                        saveIntroImage(indexInfo);

                    }

                } catch (final Exception e) {
                    AppLog.errorIfEnabled("IntroDownloadTask", "requestIntro" + e.toString());
                }
            }
        }, true);

        return null;
    }

    private Void saveIntroImage(IntroInfo indexInfo) {

        if (indexInfo == null) {
            AppLog.errorIfEnabled("IntroDownloadTask", "IntroDownloadTask Data is Null");
            return null;
        }

        // The saved name starts with the server's year and month. For example, year "ab" and month
        // "cd" give "ab.cd_splash_01.png", which lets the next run's name parsing recover them.
        String yyyyMM = indexInfo.getYear() + "." + indexInfo.getMonth() + "_";
        AppLog.debug3("yyyyMM : " + yyyyMM + ", url : " + indexInfo.getImgUrl());

        // 다운로드
        try {
            FileUtil.downloadImage(yyyyMM + "splash_01.png", indexInfo.getImgUrl(), IntroDownloadHelper.INTRO_DIR, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
        } catch (Exception e) {
            AppLog.error4("IntroDownloadTask", "parserData : " + e.toString());
            // Returning here skips the deletion, so the previous intro files are kept when the
            // download fails.
            return null;
        }

        // 기존 파일 삭제
        deleteOtherIntroFiles(yyyyMM + "splash_01.png");

        return null;
    }

    /**
     * Deletes every entry in the intro folder whose name differs from keepName, and ignores the
     * result of each delete. A missing folder lists as null, and the method returns.
     */
    private void deleteOtherIntroFiles(String keepName) {
        File[] files = new File(IntroDownloadHelper.INTRO_DIR).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().equals(keepName)) {
                file.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);
    }
}
