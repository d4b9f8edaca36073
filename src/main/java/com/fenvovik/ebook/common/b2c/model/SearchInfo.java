/*
 * Gson-mapped record for one book entry: author, barcode, subBarcode, repBarcode, cover URL,
 * title, category, ebookType, contentType, freeYn, totalPage and nsfuYn. Gson writes the private
 * fields through their serialized names, and callers use getters and setters that copy values
 * without defaulting or checking. Unlike ReadCompleteNextInfo, getContentType here returns null
 * when the key was absent, so callers that compare the result must guard for null.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchInfo {
    @SerializedName("author")
    @Expose
    private String author;

    @SerializedName("subBarcode")
    @Expose
    private String subBarcode;

    @SerializedName("barcode")
    @Expose
    private String barcode;

    @SerializedName("coverUrl")
    @Expose
    private String coverUrl;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * repBarcode is stored unchanged alongside barcode and subBarcode and is not derived from
     * either one.
     */
    @SerializedName("repBarcode")
    @Expose
    private String repBarcode;

    @SerializedName("category")
    @Expose
    private String category;

    @SerializedName("ebookType")
    @Expose
    private String ebookType;

    @SerializedName("contentType")
    @Expose
    private String contentType;

    /**
     * freeYn is stored as received, and nothing here limits it to particular values.
     */
    @SerializedName("freeYn")
    @Expose
    private String freeYn;

    /**
     * totalPage is text, so a page count must be parsed before use and may be null or non-numeric.
     */
    @SerializedName("totalPage")
    @Expose
    private String totalPage;

    @SerializedName("nsfuYn")
    @Expose
    private String nsfuYn;

    public String getAuthor() {
        return author;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getCategory() {
        return category;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getEbookType() {
        return ebookType;
    }

    public String getFreeYn() {
        return freeYn;
    }

    public String getNsfuYn() {
        return nsfuYn;
    }

    public String getRepBarcode() {
        return repBarcode;
    }

    public String getSubBarcode() {
        return subBarcode;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setEbookType(String ebookType) {
        this.ebookType = ebookType;
    }

    public void setFreeYn(String freeYn) {
        this.freeYn = freeYn;
    }

    public void setNsfuYn(String nsfuYn) {
        this.nsfuYn = nsfuYn;
    }

    public void setRepBarcode(String repBarcode) {
        this.repBarcode = repBarcode;
    }

    public void setSubBarcode(String subBarcode) {
        this.subBarcode = subBarcode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }


}
