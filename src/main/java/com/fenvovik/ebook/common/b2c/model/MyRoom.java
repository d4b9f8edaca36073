package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 도서 정보
 *
 */
public class MyRoom implements Serializable {

    /**
     * No serialVersionUID is declared, so changing the field set changes the default one and old
     * serialized copies fail to read. This number is a string, so ordering by it compares text:
     * "10" sorts before "9".
     */
    @Expose
    @SerializedName("arngNo")
    private String arngNo;

    /**
     * Fields ending in Yn hold the raw string. Nothing in this class restricts them to "Y" or "N",
     * and each is null until set.
     */
    @Expose
    @SerializedName("audioYn")
    private String audioYn;

    @Expose
    @SerializedName("author")
    private String author;

    @Expose
    @SerializedName("barcode")
    private String barcode;

    /**
     * Like arngNo and orderSeq, this sequence is text. Convert it to a number before comparing or
     * incrementing.
     */
    @Expose
    @SerializedName("bookshelfSeq")
    private String bookshelfSeq;

    @Expose
    @SerializedName("buyDttm")
    private String buyDttm;

    @Expose
    @SerializedName("categoryCd")
    private String categoryCd;

    @Expose
    @SerializedName("categoryName")
    private String categoryName;

    @Expose
    @SerializedName("contentType")
    private String contentType;

    @Expose
    @SerializedName("coverUrl")
    private String coverUrl;

    @Expose
    @SerializedName("downloadUrl")
    private String downloadUrl;

    @Expose
    @SerializedName("epubChngYn")
    private String epubChngYn;

    @Expose
    @SerializedName("expyDttm")
    private String expyDttm;

    /**
     * Starts as null, not an empty list, and stays null when the payload has no fileInfo key.
     * Check before iterating.
     */
    @Expose
    @SerializedName("fileInfo")
    private List<FileInfo> fileInfo = null;

    @Expose
    @SerializedName("freeYn")
    private String freeYn;

    @Expose
    @SerializedName("hdYn")
    private String hdYn;

    @Expose
    @SerializedName("nsfuYn")
    private String nsfuYn;

    @Expose
    @SerializedName("orderNo")
    private String orderNo;

    @Expose
    @SerializedName("orderSeq")
    private String orderSeq;

    /**
     * No fallback here, unlike FileZipInfo, whose getters turn null into "N" and "LTR".
     */
    @Expose
    @SerializedName("pageDirection")
    private String pageDirection;

    @Expose
    @SerializedName("pageScroll")
    private String pageScroll;

    @Expose
    @SerializedName("pdfChngYn")
    private String pdfChngYn;

    /**
     * Play times are strings with no unit or format enforced here. Parse them before any
     * arithmetic or comparison.
     */
    @Expose
    @SerializedName("playTime")
    private String playTime;

    @Expose
    @SerializedName("printYn")
    private String printYn;

    @Expose
    @SerializedName("repBarcode")
    private String repBarcode;

    @Expose
    @SerializedName("samUnlimitedYn")
    private String samUnlimitedYn;

    @Expose
    @SerializedName("samYn")
    private String samYn;

    @Expose
    @SerializedName("scholarlyCode")
    private String scholarlyCode;

    @Expose
    @SerializedName("serviceType")
    private String serviceType;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("subBarcode")
    private String subBarcode;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("totPlayTime")
    private String totPlayTime;

    /**
     * The page count is text and may be null or non-numeric.
     */
    @Expose
    @SerializedName("totalPage")
    private String totalPage;

    @Expose
    @SerializedName("ttsYn")
    private String ttsYn;

    @Expose
    @SerializedName("voiceActorNm")
    private String voiceActorNm;

    @Expose
    @SerializedName("zipChngYn")
    private String zipChngYn;

    /**
     * repTitle, repCoverUrl and serverChgeDttm start as "" when the object is created with new. A
     * setter call with null still makes them null, because their getters return the field
     * unchanged.
     */
    @Expose
    @SerializedName("repTitle")
    private String repTitle = ""; // 대표 바코드 제목

    @Expose
    @SerializedName("repCoverUrl")
    private String repCoverUrl = ""; // 대표 커버 URL

    @Expose
    @SerializedName("serverChgeDttm")
    private String serverChgeDttm = ""; // 서버 변경 일시

    /**
     * @return the arngNo
     */
    public String getArngNo() {
        return arngNo;
    }

    /**
     * @return the audioYn
     */
    public String getAudioYn() {
        return audioYn;
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @return the barcode
     */
    public String getBarcode() {
        return barcode;
    }

    /**
     * @return the bookshelfSeq
     */
    public String getBookshelfSeq() {
        return bookshelfSeq;
    }

    /**
     * @return the buyDttm
     */
    public String getBuyDttm() {
        return buyDttm;
    }

    /**
     * @return the categoryCd
     */
    public String getCategoryCd() {
        return categoryCd;
    }

    /**
     * @return the categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        // Null becomes "", so callers can call equals on the result directly. The setter still
        // stores null as given.
        if (contentType == null)
            return "";
        return contentType;
    }

    /**
     * @return the coverUrl
     */
    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * @return the downloadUrl
     */
    public String getDownloadUrl() {
        // Returned exactly as stored and may be null.
        return downloadUrl;
    }

    /**
     * @return the epubChngYn
     */
    public String getEpubChngYn() {
        return epubChngYn;
    }

    /**
     * @return the expyDttm
     */
    public String getExpyDttm() {
        return expyDttm;
    }

    /**
     * @return the fileInfo
     */
    public List<FileInfo> getFileInfo() {
        // Returns the held list itself, so caller changes affect this object.
        return fileInfo;
    }

    /**
     * @return the freeYn
     */
    public String getFreeYn() {
        return freeYn;
    }

    /**
     * @return the hdYn
     */
    public String getHdYn() {
        return hdYn;
    }

    /**
     * @return the nsfuYn
     */
    public String getNsfuYn() {
        return nsfuYn;
    }

    /**
     * @return the orderNo
     */
    public String getOrderNo() {
        return orderNo;
    }

    /**
     * @return the orderSeq
     */
    public String getOrderSeq() {
        return orderSeq;
    }

    /**
     * @return the pageDirection
     */
    public String getPageDirection() {
        // May return null, unlike FileZipInfo.getPageDirection.
        return pageDirection;
    }

    /**
     * @return the pageScroll
     */
    public String getPageScroll() {
        return pageScroll;
    }

    /**
     * @return the pdfChngYn
     */
    public String getPdfChngYn() {
        return pdfChngYn;
    }

    /**
     * @return the playTime
     */
    public String getPlayTime() {
        return playTime;
    }

    /**
     * @return the printYn
     */
    public String getPrintYn() {
        return printYn;
    }

    /**
     * @return the repBarcode
     */
    public String getRepBarcode() {
        return repBarcode;
    }

    /**
     * @return the repCoverUrl
     */
    public String getRepCoverUrl() {
        // Returns null if setRepCoverUrl(null) was called. The "" initial value gives no lasting
        // guarantee.
        return repCoverUrl;
    }

    /**
     * @return the repTitle
     */
    public String getRepTitle() {
        return repTitle;
    }

    /**
     * @return the samUnlimitedYn
     */
    public String getSamUnlimitedYn() {
        return samUnlimitedYn;
    }

    /**
     * @return the samYn
     */
    public String getSamYn() {
        return samYn;
    }

    /**
     * @return the scholarlyCode
     */
    public String getScholarlyCode() {
        return scholarlyCode;
    }

    /**
     * @return the serverChgeDttm
     */
    public String getServerChgeDttm() {
        // Returns the field unchanged. It is "" only until a setter or parser assigns something
        // else.
        return serverChgeDttm;
    }

    /**
     * @return the serviceType
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the subBarcode
     */
    public String getSubBarcode() {
        return subBarcode;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the totPlayTime
     */
    public String getTotPlayTime() {
        return totPlayTime;
    }

    /**
     * @return the totalPage
     */
    public String getTotalPage() {
        return totalPage;
    }

    /**
     * @return the ttsYn
     */
    public String getTtsYn() {
        return ttsYn;
    }

    /**
     * @return the voiceActorNm
     */
    public String getVoiceActorNm() {
        return voiceActorNm;
    }

    /**
     * @return the zipChngYn
     */
    public String getZipChngYn() {
        return zipChngYn;
    }

    /**
     * @param arngNo the arngNo to set
     */
    public void setArngNo(String arngNo) {
        this.arngNo = arngNo;
    }

    /**
     * @param audioYn the audioYn to set
     */
    public void setAudioYn(String audioYn) {
        this.audioYn = audioYn;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * @param barcode the barcode to set
     */
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * @param bookshelfSeq the bookshelfSeq to set
     */
    public void setBookshelfSeq(String bookshelfSeq) {
        this.bookshelfSeq = bookshelfSeq;
    }

    /**
     * @param buyDttm the buyDttm to set
     */
    public void setBuyDttm(String buyDttm) {
        this.buyDttm = buyDttm;
    }

    /**
     * @param categoryCd the categoryCd to set
     */
    public void setCategoryCd(String categoryCd) {
        this.categoryCd = categoryCd;
    }

    /**
     * @param categoryName the categoryName to set
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @param coverUrl the coverUrl to set
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * @param downloadUrl the downloadUrl to set
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * @param epubChngYn the epubChngYn to set
     */
    public void setEpubChngYn(String epubChngYn) {
        this.epubChngYn = epubChngYn;
    }

    /**
     * @param expyDttm the expyDttm to set
     */
    public void setExpyDttm(String expyDttm) {
        this.expyDttm = expyDttm;
    }

    /**
     * @param fileInfo the fileInfo to set
     */
    public void setFileInfo(List<FileInfo> fileInfo) {
        // Stores the reference as given and accepts null.
        this.fileInfo = fileInfo;
    }

    /**
     * @param freeYn the freeYn to set
     */
    public void setFreeYn(String freeYn) {
        this.freeYn = freeYn;
    }

    /**
     * @param hdYn the hdYn to set
     */
    public void setHdYn(String hdYn) {
        this.hdYn = hdYn;
    }

    /**
     * @param nsfuYn the nsfuYn to set
     */
    public void setNsfuYn(String nsfuYn) {
        this.nsfuYn = nsfuYn;
    }

    /**
     * @param orderNo the orderNo to set
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * @param orderSeq the orderSeq to set
     */
    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    /**
     * @param pageDirection the pageDirection to set
     */
    public void setPageDirection(String pageDirection) {
        this.pageDirection = pageDirection;
    }

    /**
     * @param pageScroll the pageScroll to set
     */
    public void setPageScroll(String pageScroll) {
        this.pageScroll = pageScroll;
    }

    /**
     * @param pdfChngYn the pdfChngYn to set
     */
    public void setPdfChngYn(String pdfChngYn) {
        this.pdfChngYn = pdfChngYn;
    }

    /**
     * @param playTime the playTime to set
     */
    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    /**
     * @param printYn the printYn to set
     */
    public void setPrintYn(String printYn) {
        this.printYn = printYn;
    }

    /**
     * @param repBarcode the repBarcode to set
     */
    public void setRepBarcode(String repBarcode) {
        this.repBarcode = repBarcode;
    }

    /**
     * @param repCoverUrl the repCoverUrl to set
     */
    public void setRepCoverUrl(String repCoverUrl) {
        this.repCoverUrl = repCoverUrl;
    }

    /**
     * @param repTitle the repTitle to set
     */
    public void setRepTitle(String repTitle) {
        this.repTitle = repTitle;
    }

    /**
     * @param samUnlimitedYn the samUnlimitedYn to set
     */
    public void setSamUnlimitedYn(String samUnlimitedYn) {
        this.samUnlimitedYn = samUnlimitedYn;
    }

    /**
     * @param samYn the samYn to set
     */
    public void setSamYn(String samYn) {
        this.samYn = samYn;
    }

    /**
     * @param scholarlyCode the scholarlyCode to set
     */
    public void setScholarlyCode(String scholarlyCode) {
        this.scholarlyCode = scholarlyCode;
    }

    /**
     * @param serverChgeDttm the serverChgeDttm to set
     */
    public void setServerChgeDttm(String serverChgeDttm) {
        this.serverChgeDttm = serverChgeDttm;
    }

    /**
     * @param serviceType the serviceType to set
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @param subBarcode the subBarcode to set
     */
    public void setSubBarcode(String subBarcode) {
        this.subBarcode = subBarcode;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param totPlayTime the totPlayTime to set
     */
    public void setTotPlayTime(String totPlayTime) {
        this.totPlayTime = totPlayTime;
    }

    /**
     * @param totalPage the totalPage to set
     */
    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * @param ttsYn the ttsYn to set
     */
    public void setTtsYn(String ttsYn) {
        this.ttsYn = ttsYn;
    }

    /**
     * @param voiceActorNm the voiceActorNm to set
     */
    public void setVoiceActorNm(String voiceActorNm) {
        this.voiceActorNm = voiceActorNm;
    }

    /**
     * @param zipChngYn the zipChngYn to set
     */
    public void setZipChngYn(String zipChngYn) {
        this.zipChngYn = zipChngYn;
    }

    @Override
    public String toString() {
        // Prints only expiry and barcode. Null fields print as "null", so a new object gives
        // "MyRoom null:null".
        return "MyRoom " + expyDttm + ":" + barcode;
    }
}
