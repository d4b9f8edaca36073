/*
 * Holds the link values as plain mutable fields with no logic of its own: each setter stores its
 * argument unchanged, and each getter returns one field. A reader sees whatever the last setter
 * call left, or the field's initializer when no setter ran for that key. Several getters are named
 * for what the caller wants rather than for the field they read. For example, getBookSeq reads
 * divSeq and getPageCount reads page, so trace a value by its field and not by the getter name.
 * Nothing is synchronized, so filling an instance on one thread and reading it on another needs
 * ordering from outside.
 */
package com.fenvovik.ebook.common.b2c.util;

/**
 * Values of a store link (kyoboebook:// scheme query) as BookParamParser reads them; HubActivity and SchemeReceiver copy
 * them into SchemeData. Keys the query lacks stay "" (div_seq 0).
 */
public class SchemeParams {
    /**
     * The "" initializers are the only defaults; a setter called with null replaces them, and the
     * matching getter then returns null instead of "".
     */
    private String audioYn = "";
    private String author = "";
    private String barcode = "";
    private String cateCode = "";
    private String classCode = "";
    private String className = "";
    private String coverUrl = "";
    /**
     * The only int field, so it starts at Java's default 0 instead of ""; it is read back through
     * getBookSeq, since there is no getDivSeq.
     */
    private int divSeq;
    private String dwldExcpYn = "";
    private String dwldUrl = "";
    private String eduPdfFileSize = "";
    private String eduPdfFileYn = "";
    private String einkUrl = "";
    /**
     * Read back through getDownEndDate, not a getEndDate.
     */
    private String endDate = "";
    private String epubFileSize = "";
    private String fileType = "";
    /**
     * isExistEpub, isExistPdf and isExistZip are read through getEpubFileYn, getPdfFileYn and
     * getZipFileYn respectively.
     */
    private String isExistEpub = "";
    private String isExistPdf = "";
    private String isExistZip = "";
    private String logout = "";
    private String orderNo = "";
    private String orderSeq = "";
    /**
     * Kept as text exactly as given and read back through getPageCount, which parses nothing, so a
     * caller needing a number must convert it and handle "" itself.
     */
    private String page = "";
    private String pageDirection = "";
    private String pageScroll = "";
    private String param = "";
    private String passwd = "";
    private String pdfFileSize = "";
    private String playTime = "";
    private String publisher = "";
    /**
     * Both getRepBarcode and getRepbarcode return this one field.
     */
    private String repBarcode = "";
    private String repTitle = "";
    private String samYn = "";
    private String saveId = "";
    private String savePassword = "";
    private String sd = "";
    private String serviceType = "";
    private String storeUrl = "";
    private String stp = "";
    private String subBarcode = "";
    private String title = "";
    private String totPlayTime = "";
    private String ttsYn = "";
    private String url = "";
    private String userId = "";
    private String userPassword = "";
    private String voiceActorNm = "";
    private String zipFileSize = "";

    /**
     * Each setter assigns without trimming, checking or converting, so calling one twice keeps
     * only the last value.
     */
    public void setAudioYn(String audioYn) {
        this.audioYn = audioYn;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCateCode(String cateCode) {
        this.cateCode = cateCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Takes an already parsed int; turning the query text into a number, and dealing with
     * non-numeric text, happen before this call.
     */
    public void setDivSeq(int divSeq) {
        this.divSeq = divSeq;
    }

    public void setDwldExcpYn(String dwldExcpYn) {
        this.dwldExcpYn = dwldExcpYn;
    }

    public void setDwldUrl(String dwldUrl) {
        this.dwldUrl = dwldUrl;
    }

    public void setEduPdfFileSize(String eduPdfFileSize) {
        this.eduPdfFileSize = eduPdfFileSize;
    }

    public void setEduPdfFileYn(String eduPdfFileYn) {
        this.eduPdfFileYn = eduPdfFileYn;
    }

    public void setEinkUrl(String einkUrl) {
        this.einkUrl = einkUrl;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEpubFileSize(String epubFileSize) {
        this.epubFileSize = epubFileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setIsExistEpub(String isExistEpub) {
        this.isExistEpub = isExistEpub;
    }

    public void setIsExistPdf(String isExistPdf) {
        this.isExistPdf = isExistPdf;
    }

    public void setIsExistZip(String isExistZip) {
        this.isExistZip = isExistZip;
    }

    public void setLogout(String logout) {
        this.logout = logout;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPageDirection(String pageDirection) {
        this.pageDirection = pageDirection;
    }

    public void setPageScroll(String pageScroll) {
        this.pageScroll = pageScroll;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setPdfFileSize(String pdfFileSize) {
        this.pdfFileSize = pdfFileSize;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setRepBarcode(String repBarcode) {
        this.repBarcode = repBarcode;
    }

    public void setRepTitle(String repTitle) {
        this.repTitle = repTitle;
    }

    public void setSamYn(String samYn) {
        this.samYn = samYn;
    }

    public void setSaveId(String saveId) {
        this.saveId = saveId;
    }

    public void setSavePassword(String savePassword) {
        this.savePassword = savePassword;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public void setStp(String stp) {
        this.stp = stp;
    }

    public void setSubBarcode(String subBarcode) {
        this.subBarcode = subBarcode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotPlayTime(String totPlayTime) {
        this.totPlayTime = totPlayTime;
    }

    public void setTtsYn(String ttsYn) {
        this.ttsYn = ttsYn;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setVoiceActorNm(String voiceActorNm) {
        this.voiceActorNm = voiceActorNm;
    }

    public void setZipFileSize(String zipFileSize) {
        this.zipFileSize = zipFileSize;
    }

    /**
     * Getters return the stored reference directly; a key that no setter touched yields the
     * field's "" initializer.
     */
    public String getAudioYn() {
        return audioYn;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Spelled with a capital C while the setter is setBarcode; both touch the barcode field.
     */
    public String getBarCode() {
        return barcode;
    }

    /**
     * Returns divSeq, which is 0 when setDivSeq was never called.
     */
    public int getBookSeq() {
        return divSeq;
    }

    public String getCateCode() {
        return cateCode;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getClassName() {
        return className;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Returns endDate, the value passed to setEndDate.
     */
    public String getDownEndDate() {
        return endDate;
    }

    public String getDwldExcpYn() {
        return dwldExcpYn;
    }

    public String getDwldUrl() {
        return dwldUrl;
    }

    public String getEduPdfFileSize() {
        return eduPdfFileSize;
    }

    public String getEduPdfFileYn() {
        return eduPdfFileYn;
    }

    public String getEinkUrl() {
        return einkUrl;
    }

    public String getEpubFileSize() {
        return epubFileSize;
    }

    /**
     * Returns isExistEpub as stored, so the caller gets the link's text, not a boolean.
     */
    public String getEpubFileYn() {
        return isExistEpub;
    }

    public String getFileType() {
        return fileType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderSeq() {
        return orderSeq;
    }

    /**
     * Returns page as stored text, so it is "" when the key was absent, not 0.
     */
    public String getPageCount() {
        return page;
    }

    public String getPageDirection() {
        return pageDirection;
    }

    public String getPageScroll() {
        return pageScroll;
    }

    public String getPdfFileSize() {
        return pdfFileSize;
    }

    /**
     * Returns isExistPdf, the value passed to setIsExistPdf.
     */
    public String getPdfFileYn() {
        return isExistPdf;
    }

    public String getPlayTime() {
        return playTime;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getRepBarcode() {
        return repBarcode;
    }

    public String getRepTitle() {
        return repTitle;
    }

    /**
     * Reads the same field as getRepBarcode, so either name returns what setRepBarcode stored.
     */
    public String getRepbarcode() {
        return repBarcode;
    }

    public String getSamYn() {
        return samYn;
    }

    public String getSd() {
        return sd;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getStp() {
        return stp;
    }

    public String getSubBarcode() {
        return subBarcode;
    }

    public String getTitle() {
        return title;
    }

    public String getTotPlayTime() {
        return totPlayTime;
    }

    public String getTtsYn() {
        return ttsYn;
    }

    public String getUserId() {
        return userId;
    }

    public String getVoiceActorNm() {
        return voiceActorNm;
    }

    public String getZipFileSize() {
        return zipFileSize;
    }

    /**
     * Returns isExistZip, the value passed to setIsExistZip.
     */
    public String getZipFileYn() {
        return isExistZip;
    }
}
