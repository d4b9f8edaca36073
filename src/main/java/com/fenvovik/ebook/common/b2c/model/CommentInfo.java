/*
 * Plain record of one comment tied to a piece of content, with barcodes, file and save-file
 * details, user, comment and device type, progress and date all held as strings. The full
 * constructor also writes every field to the debug log under the tag "test" each time it runs.
 * Objects built with the empty constructor and filled through setters produce no log output.
 * Nothing here validates or converts any value.
 */
package com.fenvovik.ebook.common.b2c.model;

import logging.AppLog;

public class CommentInfo {
    private String barCode;                 // 컨텐츠 바코드
    private String subBarcode;              // 컨텐츠 서브 바코드
    private String fileType;                // 파일 구분
    private String userId;                  // 사용자 고유값
    private String saveFileType;            // 저장파일 확장자
    private String saveFileSize;            // 저장파일 크기
    private String commentType;             // 코멘트 유형
    private String deviceType;              // 단말 유형
    private String currentProgress;         // 컨텐츠 현재 진행률
    private String date;                    // 등록일시


    /**
     * Leaves all ten fields null and logs nothing, unlike the full constructor.
     */
    public CommentInfo() {
    }

    /**
     * Arguments are stored first and logged afterwards, so the log shows exactly what the object
     * holds. Passing null stores null, and it prints as null.
     */
    public CommentInfo(String barCode, String subBarcode, String fileType, String userId, String saveFileType, String saveFileSize, String commentType, String deviceType, String currentProgress, String date) {
        this.barCode = barCode;
        this.subBarcode = subBarcode;
        this.fileType = fileType;
        this.userId = userId;
        this.saveFileType = saveFileType;
        this.saveFileSize = saveFileSize;
        this.commentType = commentType;
        this.deviceType = deviceType;
        this.currentProgress = currentProgress;
        this.date = date;


        // The dashed lines above and below frame one object's dump, so several objects logged back
        // to back can be told apart.
        AppLog.debugTagged("test","----------------------------------------");
        AppLog.debugTagged("test","barCode : " + barCode);
        AppLog.debugTagged("test","subBarcode : " + subBarcode);
        AppLog.debugTagged("test","fileType" + fileType);
        AppLog.debugTagged("test","userId : " + userId);
        AppLog.debugTagged("test","saveFileType : " + saveFileType);
        AppLog.debugTagged("test","saveFileSize : " + saveFileSize);
        AppLog.debugTagged("test","commentType : " + commentType);
        AppLog.debugTagged("test","deviceType : " + deviceType);
        AppLog.debugTagged("test","currentProgress : " + currentProgress);
        // The date is logged as the raw string it was given. No parsing or formatting happens
        // here.
        AppLog.debugTagged("test","date : " + date);
        AppLog.debugTagged("test","----------------------------------------");
    }

    /**
     * The getters return the stored strings unchanged. No value is trimmed, defaulted or checked.
     */
    public String getBarCode() {
        return barCode;
    }

    public String getCommentType() {
        return commentType;
    }

    public String getCurrentProgress() {
        return currentProgress;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFileType() {
        return fileType;
    }

    public String getSaveFileSize() {
        return saveFileSize;
    }

    public String getSaveFileType() {
        return saveFileType;
    }

    public String getSubBarcode() {
        return subBarcode;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Setters change fields without any logging, so values changed after construction never show
     * up in the constructor's debug dump.
     */
    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public void setCurrentProgress(String currentProgress) {
        this.currentProgress = currentProgress;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setSaveFileSize(String saveFileSize) {
        this.saveFileSize = saveFileSize;
    }

    public void setSaveFileType(String saveFileType) {
        this.saveFileType = saveFileType;
    }

    public void setSubBarcode(String subBarcode) {
        this.subBarcode = subBarcode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
