/*
 * Mutable holder for one bookshelf change: an action type together with the shelf's order number,
 * name, sequence and device change time. Every value is kept as a string and is read or written
 * only through plain getters and setters.
 */
package com.fenvovik.ebook.common.b2c.model;

public class BookshelfManagerInfo {

    private String actionType;      // 액션 타입
    private String arngNo;          // 정렬 번호
    private String bookshelfName;   // 책장 이름
    private String bookshelfSeq;    // 책장 시퀀스
    private String deviceChgeDttm;  // 단말 변경 일시
    
    /**
     * Leaves every field null. Callers fill it through the setters, and nothing here checks that a
     * field was set before its getter is read.
     */
    public BookshelfManagerInfo() { }

    public String getActionType() { return actionType; }

    public String getArngNo() {
        return arngNo;
    }

    public String getBookshelfName() {
        return bookshelfName;
    }

    public String getBookshelfSeq() {
        return bookshelfSeq;
    }

    public String getDeviceChgeDttm() {
        return deviceChgeDttm;
    }

    public void setActionType(String actionType) { this.actionType = actionType; }

    public void setArngNo(String arngNo) {
        this.arngNo = arngNo;
    }

    public void setBookshelfName(String bookshelfName) {
        this.bookshelfName = bookshelfName;
    }

    public void setBookshelfSeq(String bookshelfSeq) {
        this.bookshelfSeq = bookshelfSeq;
    }

    public void setDeviceChgeDttm(String deviceChgeDttm) {
        this.deviceChgeDttm = deviceChgeDttm;
    }
}
