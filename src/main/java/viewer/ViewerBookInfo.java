/*
 * A plain holder for one book's values, with a getter and setter per field. Each String field
 * starts as "" and each number at 0, so a new instance gives empty values rather than null. No
 * accessor checks, converts or copies anything: each one only reads or writes its own field.
 * Because it is Serializable and holds only String and primitive fields, the whole object can go
 * into a Bundle as one extra.
 */
package viewer;

import java.io.Serializable;

/**
 * The book as the viewers see it: the values the viewer screens and the library book record
 * (model.BookInfo) pass to each other.
 */
public class ViewerBookInfo implements Serializable {
    /**
     * The "" start values last only until a setter runs. A setter given null stores null, and its
     * getter then returns null.
     */
    private String barcode = "";
    private String title = "";
    private String author = "";
    private String publisher = "";
    private String genre = "";
    /**
     * The page count is a long. It stays 0 when never set, and a reader cannot tell that apart
     * from a book that was set to 0 pages.
     */
    private long totalPage;
    private String category = "";
    private String rootPath = "";
    private String subBarcode = "";
    private String userId = "";
    /**
     * drmType and serviceType are longs with 0 as the unset value, while fileType is kept as text;
     * this class maps no codes between them.
     */
    private long drmType;
    private long serviceType;
    private String orderNo = "";
    /**
     * bookId is a long but bookSeq is an int, so a caller holding a long must cast it down before
     * calling setBookSeq.
     */
    private long bookId;
    private String fileType = "";
    private String stp = "";
    private String sd = "";
    /**
     * repBarcode and repTitle are separate from barcode and title; setting one pair leaves the
     * other pair unchanged.
     */
    private String repBarcode = "";
    private String repTitle = "";
    private String tts = "";
    private int bookSeq;
    private String coverUrl = "";
    private String freeYn = "";
    private String freeCategoryCd = "";
    private String pageDirection = "";
    private String pageScroll = "";

    /**
     * Returns the stored reference as it is: "" until setBarcode runs.
     */
    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public long getTotalPage() {
        return totalPage;
    }

    /**
     * Any long is accepted, negatives included; no range check is made.
     */
    public void setTotalPage(long totalPage) {
        this.totalPage = totalPage;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getSubBarcode() {
        return subBarcode;
    }

    public void setSubBarcode(String subBarcode) {
        this.subBarcode = subBarcode;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * No validation is done, so an empty userId looks the same as one that was never set.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getDrmType() {
        return drmType;
    }

    public void setDrmType(long drmType) {
        this.drmType = drmType;
    }

    public long getServiceType() {
        return serviceType;
    }

    public void setServiceType(long serviceType) {
        this.serviceType = serviceType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getStp() {
        return stp;
    }

    public void setStp(String stp) {
        this.stp = stp;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getRepBarcode() {
        return repBarcode;
    }

    public void setRepBarcode(String repBarcode) {
        this.repBarcode = repBarcode;
    }

    public String getRepTitle() {
        return repTitle;
    }

    public void setRepTitle(String repTitle) {
        this.repTitle = repTitle;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    public int getBookSeq() {
        return bookSeq;
    }

    public void setBookSeq(int bookSeq) {
        this.bookSeq = bookSeq;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getFreeYn() {
        return freeYn;
    }

    public void setFreeYn(String freeYn) {
        this.freeYn = freeYn;
    }

    public String getFreeCategoryCd() {
        return freeCategoryCd;
    }

    public void setFreeCategoryCd(String freeCategoryCd) {
        this.freeCategoryCd = freeCategoryCd;
    }

    public String getPageDirection() {
        return pageDirection;
    }

    public void setPageDirection(String pageDirection) {
        this.pageDirection = pageDirection;
    }

    public String getPageScroll() {
        return pageScroll;
    }

    public void setPageScroll(String pageScroll) {
        this.pageScroll = pageScroll;
    }
}
