package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 무료도서 서재의 도서 정보
 *
 */
public class FreeBookInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so adding, removing or retyping a field changes the default
     * one. Copies written with Java serialization before the change then fail to read back.
     */
    @Expose
    @SerializedName("author")
    private String author;

    @Expose
    @SerializedName("barcode")
    private String barcode;

    @Expose
    @SerializedName("categoryCd")
    private String categoryCd;

    @Expose
    @SerializedName("categoryName")
    private String categoryName;

    @Expose
    @SerializedName("coverUrl")
    private String coverUrl;

    @Expose
    @SerializedName("expyDttm")
    private String expyDttm;

    /**
     * This list starts as null, not empty, and stays null if the payload has no fileInfo key.
     * Callers must check for null before iterating.
     */
    @Expose
    @SerializedName("fileInfo")
    private List<FileInfo> fileInfo = null;

    @Expose
    @SerializedName("freeCategoryCd")
    private String freeCategoryCd;

    /**
     * Fields ending in Yn keep the raw string as received. Nothing here limits them to "Y" or "N",
     * so compare them with equals and treat null as its own case.
     */
    @Expose
    @SerializedName("hdYn")
    private String hdYn;

    @Expose
    @SerializedName("nochType")
    private String nochType;

    /**
     * Unlike FileZipInfo, pageDirection and pageScroll have no fallback here, so a missing key
     * leaves them null.
     */
    @Expose
    @SerializedName("pageDirection")
    private String pageDirection;

    @Expose
    @SerializedName("pageScroll")
    private String pageScroll;

    @Expose
    @SerializedName("repBarcode")
    private String repBarcode;

    @Expose
    @SerializedName("subBarcode")
    private String subBarcode;

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * The page count is kept as text. Parse it before doing arithmetic, and expect null or
     * non-numeric values.
     */
    @Expose
    @SerializedName("totalPage")
    private String totalPage;

    @Expose
    @SerializedName("ttsYn")
    private String ttsYn;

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
     * @return the coverUrl
     */
    public String getCoverUrl() {
        return coverUrl;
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
        // Returns the held list itself, not a copy, so changes made by the caller show up in this
        // object.
        return fileInfo;
    }

    /**
     * @return the freeCategoryCd
     */
    public String getFreeCategoryCd() {
        return freeCategoryCd;
    }

    /**
     * @return the hdYn
     */
    public String getHdYn() {
        return hdYn;
    }

    /**
     * @return the nochType
     */
    public String getNochType() {
        return nochType;
    }

    /**
     * @return the pageDirection
     */
    public String getPageDirection() {
        return pageDirection;
    }

    /**
     * @return the pageScroll
     */
    public String getPageScroll() {
        return pageScroll;
    }

    /**
     * @return the repBarcode
     */
    public String getRepBarcode() {
        return repBarcode;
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
     * @param coverUrl the coverUrl to set
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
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
     * @param freeCategoryCd the freeCategoryCd to set
     */
    public void setFreeCategoryCd(String freeCategoryCd) {
        this.freeCategoryCd = freeCategoryCd;
    }

    /**
     * @param hdYn the hdYn to set
     */
    public void setHdYn(String hdYn) {
        this.hdYn = hdYn;
    }

    /**
     * @param nochType the nochType to set
     */
    public void setNochType(String nochType) {
        this.nochType = nochType;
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
     * @param repBarcode the repBarcode to set
     */
    public void setRepBarcode(String repBarcode) {
        this.repBarcode = repBarcode;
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
}
